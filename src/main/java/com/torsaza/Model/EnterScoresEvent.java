package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

/**
 * An event round the member is playing and can keep entering scores for, opened through its GGID.
 */
public class EnterScoresEvent {

    @SerializedName("name")
    private String name;

    @SerializedName("thru")
    private Integer thru;

    @SerializedName("checked_in_at")
    private String checkedInAt;

    @SerializedName("ggid")
    private String ggid;

    public String getName() {
        return name;
    }

    public Integer getThru() {
        return thru;
    }

    public String getCheckedInAt() {
        return checkedInAt;
    }

    public String getGgid() {
        return ggid;
    }
}
