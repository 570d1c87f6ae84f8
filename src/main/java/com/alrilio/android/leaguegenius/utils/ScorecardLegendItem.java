package com.alrilio.android.leaguegenius.utils;

/**
 * One legend row: a title and the drawable that shows it (e.g. "Birdie" and its circle).
 */
public class ScorecardLegendItem {
    private String title;
    private int imageId;

    public ScorecardLegendItem(String title, int imageId) {
        this.title = title;
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }
}
