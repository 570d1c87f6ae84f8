package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A general play round after check-in: the reply of check_in, or one rebuilt by HomeActivity to
 * continue a round. It travels to the score screens in the "CHECK_IN" extra.
 */
public class CheckInData implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("supplemental_score_id")
    private Long supplementalScoreId;

    @SerializedName("hole_type")
    private String holeType;

    @SerializedName("holes")
    private Holes holes;

    public String getStatus() {
        return status;
    }

    public Long getSupplementalScoreId() {
        return supplementalScoreId;
    }

    public void setSupplementalScoreId(Long supplementalScoreId) {
        this.supplementalScoreId = supplementalScoreId;
    }

    public String getHoleType() {
        return holeType;
    }

    public void setHoleType(String holeType) {
        this.holeType = holeType;
    }

    public Holes getHoles() {
        return holes;
    }

    public void setHoles(Holes holes) {
        this.holes = holes;
    }
}
