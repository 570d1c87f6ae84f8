package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a supplemental score: the tee's holes, the hole type (front_9, back_9 or all_18) and the
 * scores saved so far.
 */
public class ScoreData {

    @SerializedName("holes")
    private Holes holes;

    @SerializedName("hole_type")
    private String holeType;

    @SerializedName("scores")
    private List<Hole> scores;

    public Holes getHoles() {
        return holes;
    }

    public String getHoleType() {
        return holeType;
    }

    public List<Hole> getScores() {
        return scores;
    }
}
