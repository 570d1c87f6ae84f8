/*
 * Matches a JSON body whose top-level "foursome" key holds the FoursomeModel; getFoursome returns
 * null when that key is absent.
 */
package com.alrilio.android.leaguegenius.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitFoursome implements Serializable {

    @SerializedName("foursome")
    private FoursomeModel mFoursome;

    public FoursomeModel getFoursome() {
        return mFoursome;
    }
}
