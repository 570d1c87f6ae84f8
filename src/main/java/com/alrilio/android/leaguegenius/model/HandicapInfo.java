/*
 * Gson-mapped handicap figures for one player, read from the handicap_information map in
 * FoursomeModel and kept as strings as received. The class has no setters, so its fields are
 * filled by Gson.
 */
package com.alrilio.android.leaguegenius.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HandicapInfo implements Serializable {

    @SerializedName("playing_handicap")
    private String playingHandicap;

    @SerializedName("playing_handicap_info")
    private String[] playingHandicapInfo;

    @SerializedName("handicap_index")
    private String handicapIndex;

    @SerializedName("course_handicap")
    private String courseHandicap;

    public String getPlayingHandicap() {
        return playingHandicap;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this object.
     */
    public String[] getPlayingHandicapInfo() {
        return playingHandicapInfo;
    }

    public String getHandicapIndex() {
        return handicapIndex;
    }

    public String getCourseHandicap() {
        return courseHandicap;
    }
}
