package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event of today that the member can register for, check in to or enter scores for. getId() is
 * the round id sent on check-in, getEventId() the league id used for registration, and
 * getMemberStatus() one of not_registered, not_checked_in, not_in_tee_sheet,
 * mobile_score_entry_disabled or can_enter_scores.
 */
public class Event implements Serializable {

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("member_status")
    private String memberStatus;

    @SerializedName("event_id")
    private Long eventId;

    @SerializedName("event_member_id")
    private Long eventMemberId;

    @SerializedName("ggid")
    private String ggid;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public Long getEventId() {
        return eventId;
    }

    public Long getEventMemberId() {
        return eventMemberId;
    }

    public String getGgid() {
        return ggid;
    }
}
