/*
 * Maps a foursome received as JSON through Gson, usually wrapped in RetrofitFoursome, including
 * its players, handicap map, tee and display settings. updateScores writes new scores into the
 * matching PlayerModel entries in place. computeStatusDCP checks a selected set of hole indexes
 * across all players and reports "E" when none is scored, "C" when all are scored and "P"
 * otherwise.
 */
package com.alrilio.android.leaguegenius.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FoursomeModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("players")
    private ArrayList<PlayerModel> players;

    @SerializedName("handicap_information")
    private HashMap<String, HandicapInfo> handicapInfo;

    @SerializedName("foursome_order")
    private int foursome_order;

    @SerializedName("mobile_pages")
    private HashMap<String, ArrayList<String>> mobile_pages;

    @SerializedName("hole")
    private String hole;

    @SerializedName("extra_holes")
    private ArrayList<String> extra_holes;

    @SerializedName("course_name")
    private String course_name;

    @SerializedName("shotgun_hole")
    private String shotgun_hole;

    @SerializedName("real_time_mode")
    private String real_time_mode;

    @SerializedName("tee_at")
    private String tee_at;

    @SerializedName("can_edit")
    private String can_edit;

    @SerializedName("pace_of_play")
    private HashMap<String, Integer> pace_of_play;

    @SerializedName("f_id")
    private String f_id;

    @SerializedName("is_completed")
    private boolean is_completed;

    @SerializedName("last_hole_mobile")
    private String last_hole_mobile;

    @SerializedName("mobile_banners")
    private HashMap<String, String> mobile_banners;

    @SerializedName("tee")
    private TeeModel teeModel;

    @SerializedName("round_has_digital_scorecard")
    private boolean round_has_digital_scorecard;

    // Getters

    public String getId() {
        return id;
    }

    public ArrayList<PlayerModel> getPlayers() {
        return players;
    }

    public HashMap<String, HandicapInfo> getHandicapInfo() {
        return handicapInfo;
    }

    public int getFoursomePosition() {
        return foursome_order;
    }

    /**
     * Only the exact string "true" counts; can_edit must be non-null.
     */
    public boolean canEdit() {
        return this.can_edit.equals("true");
    }

    /**
     * index is the 0-based hole slot; scores is paired with player_ids by position. Each player's
     * String id is parsed with Long.valueOf, so it must be numeric, and players not in player_ids
     * are left unchanged.
     */
    public void updateScores(int index, ArrayList<Long> player_ids, ArrayList<Integer> scores) {
        for (int i = 0; i < this.players.size(); i++) {
            if (player_ids.contains(Long.valueOf(this.players.get(i).getId()))) {
                int score_index = player_ids.indexOf(Long.valueOf(this.players.get(i).getId()));
                this.players.get(i).updateScore(index, String.valueOf(scores.get(score_index)));
            }
        }
    }

    /**
     * A selected score other than "-1" clears empty and sets di to "P", and a "-1" clears partial,
     * so partial stays true only when every selected hole is scored. The selected 0-based indexes
     * are: "single" gives [6,9) with _S_, otherwise [3,6) with _B_ or [0,3); else _F_ and _B_ give
     * [0,9) with _S_ or [0,6); _F_ alone with _S_ gives 0-2 and 6-8; _B_ and _S_ without _F_ give
     * 3-8; any other mix selects nothing and returns "E".
     */
    public String computeStatusDCP(String mod, boolean _F_, boolean _B_, boolean _S_) {
        boolean empty = true;
        boolean partial = true;

        String di = "E";

        for (PlayerModel p: this.getPlayers()) {
            for (int i = 0; i < p.getScoresSize(); i++) {
                if (mod.equals("single")) {
                    // A single three-hole segment starting at hole index 0, 3 or 6
                    int start, shift, range = 3;
                    if (_B_) {
                        shift = range;
                    } else {
                        shift = 0;
                    }

                    if (_S_) {
                        start = 6;
                    } else {
                        start = shift;
                    }
                    // Example: _B_ true and _S_ false give start 3, so indexes 3, 4 and 5 are
                    // checked.
                    if (i >= start && i < start + range) {
                        if (!p.getScore(i).equals("-1")) {
                            empty = false;
                            di = "P";
                        } else {
                            partial = false;
                        }
                    }
                } else {
                    if (_F_) {
                        if (_B_) {
                            int start;
                            if (_S_) {
                                start = 9;
                            } else {
                                start = 6;
                            }
                            if (i < start) {
                                if (!p.getScore(i).equals("-1")) {
                                    empty = false;
                                    di = "P";
                                } else {
                                    partial = false;
                                }
                            }
                        } else {
                            if (_S_ && !((i >= 3) && (i <= 5)) && !(i >= 9)) {
                                if (!p.getScore(i).equals("-1")) {
                                    empty = false;
                                    di = "P";
                                } else {
                                    partial = false;
                                }
                            }
                        }
                    } else if (_B_ && _S_ && !(i < 3) && !(i >= 9)) {
                        if (!p.getScore(i).equals("-1")) {
                            empty = false;
                            di = "P";
                        } else {
                            partial = false;
                        }

                    }
                }
            }
        }

        // With indexes 0-5 selected and all scored the result is "C"; if index 4 is "-1" the
        // result is "P".
        if (empty == true) {
            return "E";
        } else {
            if (partial == true && di.equals("P")) {
                return "C";
            } else {
                return di;
            }
        }
    }
}
