package com.alrilio.android.leaguegenius.model;

import java.io.Serializable;

/**
 * The holes a scoring station covers, from and to inclusive (e.g. 1 to 3); passed between
 * screens as the "scoringStation" extra.
 */
public class ScoringStationRange implements Serializable {
    private int from;
    private int to;

    public ScoringStationRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
