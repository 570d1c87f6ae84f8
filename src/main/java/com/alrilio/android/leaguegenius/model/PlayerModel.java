/*
 * Gson-mapped player in a foursome; of its many mapped fields, only id, name, last name and the
 * score list have accessors. Scores are strings indexed 0-based by hole, and a null entry is read
 * as "-1", which FoursomeModel.computeStatusDCP treats as unscored. updateScore, called from
 * FoursomeModel.updateScores, writes into that list in place.
 */
package com.alrilio.android.leaguegenius.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("position")
    private int position;

    @SerializedName("digital_scorecard_markers")
    private DigitalScorecardMarker digital_scorecard_markers;

    @SerializedName("usga_index")
    private String usga_index;

    @SerializedName("player_verified")
    private boolean player_verified;

    @SerializedName("par")
    private ArrayList<String> par;

    @SerializedName("strokes")
    private ArrayList<String> strokes;

    @SerializedName("combined_dots_by_hole")
    private ArrayList<String> combined_dots_by_hole;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("scoring_regime_array")
    private ArrayList<String> scoring_regime_array;

    @SerializedName("dots_by_hole")
    private ArrayList<String> dots_by_hole;

    @SerializedName("notes_score_array")
    private ArrayList<String> notes_score_array;

    @SerializedName("last_name")
    private String last_name;

    @SerializedName("team_name")
    private String team_name;

    @SerializedName("half_handicap_by_hole")
    private ArrayList<String> half_handicap_by_hole;

    @SerializedName("team_color")
    private String team_color;

    @SerializedName("score_array")
    private ArrayList<String> score_array;

    @SerializedName("player_ggid")
    private String player_ggid;

    @SerializedName("extra_scores")
    private ArrayList<String> extra_scores;

    @SerializedName("course_handicap")
    private String course_handicap;

    // Getters

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return last_name;
    }

    public ArrayList<String> getScores() {
        return score_array;
    }

    /**
     * score_array must be non-null; a response without score_array makes this call throw.
     */
    public int getScoresSize() {
        return score_array.size();
    }

    /**
     * A JSON null entry becomes "-1", the unscored code; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getScore(int hole) {
        if (score_array.get(hole) == null)
            return "-1";
        return score_array.get(hole);
    }

    /**
     * set replaces an existing slot and never grows the list, so hole must be below the current
     * size.
     */
    public void updateScore(int hole, String new_score) {
        score_array.set(hole, new_score);
    }
}
