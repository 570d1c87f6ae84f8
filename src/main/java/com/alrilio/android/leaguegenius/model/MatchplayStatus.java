/*
 * Immutable value holder for one match-play line: the two side names, who is winning, the score
 * text, the thru text and a completion flag, all set once in the constructor.
 */
package com.alrilio.android.leaguegenius.model;

public class MatchplayStatus {

    private String leftName, rightName, winning, score, thru;
    private boolean complete;

    /**
     * score is the fourth argument and thru the fifth, so swapping them at a call site would not
     * be caught by the compiler.
     */
    public MatchplayStatus(String leftName, String rightName, String winning, String score, String thru, boolean complete) {
        this.leftName = leftName;
        this.rightName = rightName;
        this.winning = winning;
        this.thru = thru;
        this.complete = complete;
        this.score = score;
    }

    public String getLeftName() {
        return leftName;
    }

    public String getRightName() {
        return rightName;
    }

    public String getWinning() {
        return winning;
    }

    public String getScore() {
        return score;
    }

    public String getThru() {
        return thru;
    }

    public boolean isComplete() {
        return complete;
    }
}
