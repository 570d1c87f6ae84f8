package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A course of the club with its tees. Courses travel in the "COURSE_LIST" and "SELECTED_COURSE"
 * extras.
 */
public class Course implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("tees")
    private List<Tee> tees;

    public String getName() {
        return name;
    }

    public List<Tee> getTees() {
        return tees;
    }
}
