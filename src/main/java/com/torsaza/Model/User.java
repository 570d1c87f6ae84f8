/*
 * Holds the user's fields as read, with no setters: Gson fills them by the JSON keys named in
 * @SerializedName, or the constructor fills them all at once, and after that the getters only read
 * them.
 */
package com.torsaza.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user of the club product. It is built from the login reply's "user" object (or
 * from the values stored in USER_PREFS) and travels between screens in the "USER" extra.
 */
public class User implements Serializable {

    /**
     * Boxed, so a reply with no "id" leaves it null, and getId then returns null rather than zero.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("email")
    private String email;

    @SerializedName("ggid")
    private String ggId;

    /**
     * Primitive, so a reply without "need_upgrade" leaves it false; its getter is needsUpgrade,
     * not a get or is form.
     */
    @SerializedName("need_upgrade")
    private boolean needUpgrade;

    @SerializedName("ggid_type")
    private String ggIdType;

    @SerializedName("can_mobile_apps")
    private boolean canMobileApps;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("photo")
    private String photo;

    /**
     * Arguments follow the order the fields are declared in; Gson does not call this constructor
     * when it parses a reply.
     */
    public User(Integer id, String email, String ggId, boolean needUpgrade, String ggIdType,
                boolean canMobileApps, String firstName, String lastName, String photo) {
        this.id = id;
        this.email = email;
        this.ggId = ggId;
        this.needUpgrade = needUpgrade;
        this.ggIdType = ggIdType;
        this.canMobileApps = canMobileApps;
        this.firstName = firstName;
        this.lastName = lastName;
        this.photo = photo;
    }

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGgId() {
        return ggId;
    }

    public boolean needsUpgrade() {
        return needUpgrade;
    }

    public String getGgIdType() {
        return ggIdType;
    }

    public boolean getCanMobileApps() {
        return canMobileApps;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }
}
