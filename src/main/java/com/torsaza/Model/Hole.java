package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One saved score of a supplemental score. getHole() is the zero-based hole position for a nine-hole
 * round and the score table column for an 18-hole round (column 9 is the Out total); a score of -2
 * is shown as "X".
 */
public class Hole {

    @SerializedName("hole")
    private Integer hole;

    @SerializedName("score")
    private Integer score;

    public Integer getHole() {
        return hole;
    }

    public Integer getScore() {
        return score;
    }
}
