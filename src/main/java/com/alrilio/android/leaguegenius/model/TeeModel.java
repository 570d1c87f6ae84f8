/*
 * Gson-mapped tee with its id, full name, course id and per-hole lists for par, yardage, handicap
 * and hole labels. It declares no getters or setters, so its fields are reached only through
 * reflection such as Gson's.
 */
package com.alrilio.android.leaguegenius.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TeeModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("full_name")
    private String full_name;

    @SerializedName("course_id")
    private String course_id;

    @SerializedName("par")
    private ArrayList<String> par;

    @SerializedName("yardage")
    private ArrayList<String> yardage;

    @SerializedName("handicap")
    private ArrayList<String> handicap;

    @SerializedName("hole_labels")
    private ArrayList<String> hole_labels;
}
