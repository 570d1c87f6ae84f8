package com.alrilio.android.leaguegenius.ui;

/**
 * A row of the TV device list: the player's name and its status icon (a drawable id, or 0 for
 * none). The color is the league color at the time the row was made.
 */
public class FirestickDevice {
    private String name;
    private int photo;
    private int color;

    public FirestickDevice(String name, int photo) {
        this.name = name;
        this.photo = photo;
        this.color = RoundListActivity.leagueColor;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public int getColor() {
        return color;
    }
}
