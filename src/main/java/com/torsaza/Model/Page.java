package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a menu section. Pages open by id in the web view unless they carry an external link,
 * which opens in the browser.
 */
public class Page {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("external_link")
    private String externalLink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExternalLink() {
        return externalLink;
    }
}
