package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of course_details: the club's courses.
 */
public class CourseData {

    @SerializedName("courses")
    private List<Course> courses;

    public List<Course> getCourses() {
        return courses;
    }
}
