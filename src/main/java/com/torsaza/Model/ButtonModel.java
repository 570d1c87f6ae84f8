package com.torsaza.Model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * One button of the bottom action bar. The buttons call returns an array of arrays, one per
 * button: [name, [link, ...], icon url ("" for none), [link name, ...], external link (boolean)].
 * A link is a page id or, for an external button, a full URL; the link names label the links
 * when a button has more than one.
 */
public class ButtonModel {

    private String name;

    private ArrayList<String> link;

    private String icon;

    private ArrayList<String> link_name;

    private boolean externalLink;

    public ButtonModel(String name, ArrayList<String> link, String icon) {
        this.name = name;
        this.link = link;
        this.icon = icon;
        this.link_name = new ArrayList<>();
        this.externalLink = false;
    }

    public ButtonModel(JsonArray button) {
        this.name = button.get(0).getAsString();
        this.link = new ArrayList<>();
        for (JsonElement element : button.get(1).getAsJsonArray()) {
            this.link.add(element.getAsString());
        }
        this.icon = button.get(2).getAsString();
        this.link_name = new ArrayList<>();
        for (JsonElement element : button.get(3).getAsJsonArray()) {
            this.link_name.add(element.getAsString());
        }
        this.externalLink = button.get(4).getAsBoolean();
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<String> getLink_name() {
        return link_name;
    }

    public boolean isExternalLink() {
        return externalLink;
    }
}
