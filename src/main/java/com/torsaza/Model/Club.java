package com.torsaza.Model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A club the user belongs to, with the user's membership in it. Clubs come from the "clubs" array
 * of the club product login reply (Club(JSONObject)), from USER_PREFS / CLUBS_PREFS (the long
 * constructor) and travel between screens in the "SELECTED_CLUB" and "CLUB_LIST" extras.
 *
 * The members/{id} reply is read by Gson into a Club whose only filled field is club_data, an
 * object with the same keys as a login club; HomeActivity turns it into a Club again. club_data is
 * a Gson tree and not Serializable, so only clubs built by the constructors go into extras.
 */
public class Club implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("access_to_club_product")
    private boolean accessToClubProduct;

    @SerializedName("access_to_post_supplemental_scores")
    private boolean accessToPostSupplementalScores;

    @SerializedName("member")
    private Member member;

    // Also the league whose sections and buttons make up the club's menu and action bar.
    @SerializedName("registration_league_id")
    private String registrationLeagueId;

    @SerializedName("red_code")
    private String redCode;

    @SerializedName("green_code")
    private String greenCode;

    @SerializedName("blue_code")
    private String blueCode;

    @SerializedName("upcoming_events")
    private ArrayList<UpcomingEventsModel> upcomingEvents;

    @SerializedName("country")
    private String country;

    @SerializedName("distance_units")
    private String distanceUnits;

    @SerializedName("club_data")
    public JsonObject club_data;

    public Club() {
    }

    public Club(Integer id, String name, String logoUrl, boolean accessToClubProduct,
                boolean accessToPostSupplementalScores, Member member, String registrationLeagueId,
                String redCode, String greenCode, String blueCode,
                ArrayList<UpcomingEventsModel> upcomingEvents, String country, String distanceUnits) {
        this.id = id;
        this.name = name;
        this.logoUrl = logoUrl;
        this.accessToClubProduct = accessToClubProduct;
        this.accessToPostSupplementalScores = accessToPostSupplementalScores;
        this.member = member;
        this.registrationLeagueId = registrationLeagueId;
        this.redCode = redCode;
        this.greenCode = greenCode;
        this.blueCode = blueCode;
        this.upcomingEvents = upcomingEvents;
        this.country = country;
        this.distanceUnits = distanceUnits;
    }

    /**
     * Reads one club object. "id", "name" and "member" (with its "id") are required; a missing or
     * null colour code stays null, a missing handicap network id becomes -1, and the strings the
     * screens call methods on (logo url, league id, country, handicap index, member uid) become "".
     */
    public Club(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        logoUrl = optString(json, "logo_url", "");
        accessToClubProduct = json.optBoolean("access_to_club_product", false);
        accessToPostSupplementalScores = json.optBoolean("access_to_post_supplemental_scores", false);
        registrationLeagueId = optString(json, "registration_league_id", "");
        redCode = optString(json, "red_code", null);
        greenCode = optString(json, "green_code", null);
        blueCode = optString(json, "blue_code", null);
        country = optString(json, "country", "");
        distanceUnits = optString(json, "distance_units", null);

        JSONObject memberJson = json.getJSONObject("member");
        member = new Member(memberJson.getLong("id"),
                optString(memberJson, "full_name", null),
                memberJson.optInt("handicap_network_id", -1),
                optString(memberJson, "handicap_index", ""),
                optString(memberJson, "first_name", null),
                optString(memberJson, "last_name", null),
                optString(memberJson, "member_uid", ""));

        // The same Gson mapping that stores and restores the list in the preferences.
        upcomingEvents = new ArrayList<>();
        JSONArray events = json.optJSONArray("upcoming_events");
        if (events != null) {
            Type listType = new TypeToken<ArrayList<UpcomingEventsModel>>() {}.getType();
            upcomingEvents = new Gson().fromJson(events.toString(), listType);
        }
    }

    private static String optString(JSONObject json, String key, String fallback) throws JSONException {
        return json.isNull(key) ? fallback : json.getString(key);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean hasAccessToClubProduct() {
        return accessToClubProduct;
    }

    public boolean hasAccessToPostSupplementalScores() {
        return accessToPostSupplementalScores;
    }

    public Member getMember() {
        return member;
    }

    public String getRegistration_league_id() {
        return registrationLeagueId;
    }

    public String getLeagueId() {
        return registrationLeagueId;
    }

    public String getRedCode() {
        return redCode;
    }

    public String getGreenCode() {
        return greenCode;
    }

    public String getBlueCode() {
        return blueCode;
    }

    public ArrayList<UpcomingEventsModel> getUpcomingEvents() {
        return upcomingEvents;
    }

    public String getCountry() {
        return country;
    }

    public String getDistanceUnits() {
        return distanceUnits;
    }
}
