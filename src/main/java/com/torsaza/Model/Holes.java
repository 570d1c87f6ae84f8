package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Per-hole data of the tee played, in hole order: yardage, par and stroke index (handicap).
 */
public class Holes implements Serializable {

    @SerializedName("yardage")
    private List<Integer> yardage;

    @SerializedName("par")
    private List<Integer> par;

    @SerializedName("handicap")
    private List<Integer> handicap;

    public List<Integer> getYardage() {
        return yardage;
    }

    public List<Integer> getPar() {
        return par;
    }

    public List<Integer> getHandicap() {
        return handicap;
    }
}
