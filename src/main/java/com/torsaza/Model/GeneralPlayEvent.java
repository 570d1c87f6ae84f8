package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The member's general play round in progress. getType() is "general_play_total_score" for a total
 * score round; any other value is a hole-by-hole round.
 */
public class GeneralPlayEvent {

    @SerializedName("name")
    private String name;

    @SerializedName("thru")
    private Integer thru;

    @SerializedName("checked_in_at")
    private String checkedInAt;

    @SerializedName("type")
    private String type;

    @SerializedName("supplemental_score_id")
    private Long supplementalScoreId;

    public String getName() {
        return name;
    }

    public Integer getThru() {
        return thru;
    }

    public String getCheckedInAt() {
        return checkedInAt;
    }

    public String getType() {
        return type;
    }

    public Long getSupplementalScoreId() {
        return supplementalScoreId;
    }
}
