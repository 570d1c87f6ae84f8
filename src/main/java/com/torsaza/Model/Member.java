/*
 * Holds one club membership as values set only by the constructor. The annotations name the JSON
 * keys Gson uses for these fields. Being Serializable, it can travel inside a Club through intent
 * extras.
 */
package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's membership in one club: the "member" object of a club. A handicap network id of -1
 * means the member has no WHS Membership Number yet.
 */
public class Member implements Serializable {

    @SerializedName("id")
    private Long id;

    @SerializedName("full_name")
    private String fullName;

    /**
     * Boxed, but Club(JSONObject) always passes a number here, using -1 when the key is absent or
     * null.
     */
    @SerializedName("handicap_network_id")
    private Integer handicapNetworkId;

    /**
     * Club(JSONObject) turns an absent handicap index into "", while the first and last names stay
     * null there.
     */
    @SerializedName("handicap_index")
    private String handicapIndex;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("member_uid")
    private String memberUid;

    /**
     * Stores each argument as given, with no checks. Defaults for missing keys are chosen by the
     * caller.
     */
    public Member(Long id, String fullName, Integer handicapNetworkId, String handicapIndex,
                  String firstName, String lastName, String memberUid) {
        this.id = id;
        this.fullName = fullName;
        this.handicapNetworkId = handicapNetworkId;
        this.handicapIndex = handicapIndex;
        this.firstName = firstName;
        this.lastName = lastName;
        this.memberUid = memberUid;
    }

    public Long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public Integer getHandicapNetworkId() {
        return handicapNetworkId;
    }

    public String getHandicapIndex() {
        return handicapIndex;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMemberUid() {
        return memberUid;
    }
}
