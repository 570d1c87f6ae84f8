package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tee of a course. getHoleType() is all_18, front_9 or back_9; getCourseHandicap() is the
 * member's playing handicap on this tee and getStory() the text that explains it.
 */
public class Tee implements Serializable {

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("hole_type")
    private String holeType;

    @SerializedName("course_handicap")
    private String courseHandicap;

    @SerializedName("story")
    private String story;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHoleType() {
        return holeType;
    }

    public String getCourseHandicap() {
        return courseHandicap;
    }

    public String getStory() {
        return story;
    }
}
