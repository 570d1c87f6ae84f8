package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A menu section with its pages. The sections call returns items of the form
 * {"section": {...}}, so each parsed item holds the real section in getSection(). Sections built
 * in the app (rules of golf, terms, privacy, sign out) have no pages.
 */
public class Section {

    @SerializedName("section")
    private Section section;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("pages")
    private ArrayList<Page> pages;

    @SerializedName("deep_link")
    private boolean deepLink;

    public Section(String id, String name, boolean deepLink) {
        this.id = id;
        this.name = name;
        this.deepLink = deepLink;
        this.pages = new ArrayList<>();
    }

    public Section getSection() {
        return section;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public Page getPage(int position) {
        return pages.get(position);
    }

    public boolean isDeepLink() {
        return deepLink;
    }
}
