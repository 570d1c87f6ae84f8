/*
 * Builds a login request, optionally tied to a ggid, and parses the JSON reply into user fields,
 * an error message and a Parcelable GgidResponse. The GgidResponse describes what the ggid refers
 * to. The two constructors choose between the normal login URL and a deep-link URL that also
 * carries name, cdh and tee-time details. getNetworkRequest passes this object to a ContentRequest
 * as its listener, and onContentReady fills the private fields. The getters only return meaningful
 * values after a reply has been parsed, and the handler never writes to the content provider.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * API: login
 * Return: user
 */
public class LoginHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

    private static final String URL_LOGIN = GeniusApi.URL_BASE
            + "user?source=android&version=%1$d&email=%2$s&password=%3$s&api_version=%4$s&product=%5$s&language=%6$s"
            + "&ggid=%7$s";
    private static final String URL_LOGIN_DEEP_LINKS = GeniusApi.URL_BASE
            + "club_product/user?source=android&api_version=2&customer_api_key=";
    private String mGgid;

    /**
     * Set only by the constructors. It chooses the URL form in getNetworkRequest and whether the
     * ggid is taken back from the reply.
     */
    private boolean is_deeplink;
    private String mErrorMsg;
    /**
     * Taken from the "open_gtg" flag of a top-level error object and exposed through
     * shouldOpenAlriLio.
     */
    private boolean mOpenAlriLio;

    /**
     * Holds the parsed "ggid" object so it can be passed between Android components as a
     * Parcelable. Only some of its fields cross the parcel.
     */
    public static class GgidResponse implements Parcelable {

        public final static String TYPE_ERROR = "error";
        public final static String TYPE_EVENT = "event";
        public final static String TYPE_LEAGUE = "league";
        public final static String TYPE_ROUND = "round";
        public final static String TYPE_PLAYER = "player";

        public String ggid;
        public String ggidType;

        public boolean allow_to_change_markers;
        public int number_of_markers;
        public String marker_for_message;
        public String player_marker_message;
        public boolean is_manager_choice;

        public boolean show_players_in_pairs;
        public int number_of_players_in_pairs;

        public ArrayList<ContentValues> players = new ArrayList<ContentValues>();

        public String leagueName;
        public String roundDate;
        public String roundLabel;
        public String player1;
        public String player2;
        public String player3;
        public String player4;
        public String player5;
        public String player6;
        public String courseName;
        public String scoringRange;
        public String roundId;
        public String canEdit;
        public String roundName;
        public String scoringType;
        public String message;
        public String extraHolesType;
        public String canMobileApps;
        public String is_verification_station;
        public String can_enter_after_verification;
        public String display_existing_scores;
     public   boolean  show_summary_confirmation_button;
        public Boolean is_pace_of_play;
        public String  distance_units;
        public String digital_scorecard_id;
        public String player_name;
        public String player_id;
        public long   foursome_id;
        public long pace_of_play_checkpoint_id;
        public Boolean id_dcp;
        public Boolean dcp_skill_chip;
        public Boolean dcp_skill_putt;
        public Boolean dcp_skill_drive;
        public String dcp_type;
        public Boolean real_time_mode;

        //Handicap information
        public String course_handicap;
        public String handicap_index;
        public String playing_handicap;
        public String[] playing_handicap_info;


        public GgidResponse() {
        }

        /**
         * Reads values in exactly the order writeToParcel writes them. A field added to one method
         * must go in at the same position in the other, or every later value shifts. Booleans
         * travel as strings: Boolean.valueOf turns "true" into true and anything else into false.
         * Players, the marker and pair settings, foursome_id, player_name, player_id,
         * digital_scorecard_id, is_manager_choice and show_summary_confirmation_button are not
         * written, so they come back at their defaults.
         */
        public GgidResponse(Parcel in) {
            ggid = in.readString();
            leagueName = in.readString();
            ggidType = in.readString();
            message = in.readString();
            roundDate = in.readString();
            roundLabel = in.readString();
            player1 = in.readString();
            player2 = in.readString();
            player3 = in.readString();
            player4 = in.readString();
            player5 = in.readString();
            player6 = in.readString();
            courseName = in.readString();
            scoringRange = in.readString();
            roundId = in.readString();
            canEdit = in.readString();
            roundName = in.readString();
            scoringType = in.readString();
            extraHolesType = in.readString();
            canMobileApps = in.readString();
            is_verification_station = in.readString();
            can_enter_after_verification = in.readString();
            display_existing_scores = in.readString();
            distance_units = in.readString();
            is_pace_of_play =  Boolean.valueOf(in.readString());
            pace_of_play_checkpoint_id = in.readLong();
            id_dcp =  Boolean.valueOf(in.readString());
            dcp_skill_chip =  Boolean.valueOf(in.readString());
            dcp_skill_putt =  Boolean.valueOf(in.readString());
            dcp_skill_drive =  Boolean.valueOf(in.readString());
            dcp_type = in.readString();
            real_time_mode = Boolean.valueOf(in.readString());

            course_handicap = in.readString();
            handicap_index = in.readString();
            playing_handicap = in.readString();
            playing_handicap_info = in.createStringArray();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ggid);
            dest.writeString(leagueName);
            dest.writeString(ggidType);
            dest.writeString(message);
            dest.writeString(roundDate);
            dest.writeString(roundLabel);
            dest.writeString(player1);
            dest.writeString(player2);
            dest.writeString(player3);
            dest.writeString(player4);
            dest.writeString(player5);
            dest.writeString(player6);
            dest.writeString(courseName);
            dest.writeString(scoringRange);
            dest.writeString(roundId);
            dest.writeString(canEdit);
            dest.writeString(roundName);
            dest.writeString(scoringType);
            dest.writeString(extraHolesType);
            dest.writeString(canMobileApps);
            dest.writeString(is_verification_station);
            dest.writeString(can_enter_after_verification);
            dest.writeString(display_existing_scores);
            dest.writeString(distance_units);
            // A null Boolean is written as "false", so the reader gets false instead of null.
            dest.writeString(is_pace_of_play == null? "false" : is_pace_of_play.toString());
            dest.writeLong(pace_of_play_checkpoint_id);
            dest.writeString(id_dcp == null? "false" : id_dcp.toString());
            dest.writeString(dcp_skill_chip == null ? "false" : dcp_skill_chip.toString());
            dest.writeString(dcp_skill_putt == null ? "false" : dcp_skill_putt.toString());
            dest.writeString(dcp_skill_drive == null ? "false" : dcp_skill_drive.toString());
            dest.writeString(dcp_type);
            // Unlike the fields above, a null here is written as "null", which Boolean.valueOf
            // also reads back as false.
            dest.writeString(String.valueOf(real_time_mode));

            dest.writeString(course_handicap);
            dest.writeString(handicap_index);
            dest.writeString(playing_handicap);
            dest.writeStringArray(playing_handicap_info);
        }

        /**
         * Parcelable requires this CREATOR to rebuild instances through the Parcel constructor.
         */
        public static final Parcelable.Creator<GgidResponse> CREATOR = new Parcelable.Creator<GgidResponse>() {
            public GgidResponse createFromParcel(Parcel in) {
                return new GgidResponse(in);
            }

            public GgidResponse[] newArray(int size) {
                return new GgidResponse[size];
            }
        };
    }

    // User info
    private long mUserId;
    private boolean mNeedUpgrade;
    private GgidResponse mGgidResponse;

    private String mUserEmail;
    private String mUserPassword;
    private int mLocalApiVersion;
    private String distance_units;

    private String mFirstName;
    private String mLastName;
    private String mCdhNumber;
    private String mTeeTime;

    /**
     * Initialize handler with the credentials and ggid used to build the
     * login request.
     */
    public LoginHandler(int localApiVersion, String userEmail, String userPassword, String ggid) {
        // The plain login leaves the name, cdh and tee-time fields null and turns the deep-link
        // path off.
        mLocalApiVersion = localApiVersion;
        mUserEmail = userEmail;
        mUserPassword = userPassword;
        mGgid = ggid;
        is_deeplink = false;
    }

    public LoginHandler(int localApiVersion, String userEmail, String userPassword, String ggid, String firstName, String lastName, String cdh, String teeTime) {
        mLocalApiVersion = localApiVersion;
        mUserEmail = userEmail;
        mUserPassword = userPassword;
        mGgid = ggid;
        mFirstName = firstName;
        mLastName = lastName;
        mCdhNumber = cdh;
        mTeeTime = teeTime;
        // In deep-link mode the email and password arguments are later sent as customer_api_key
        // and member_id.
        is_deeplink = true;
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        // Login results are read through the getters, so there are no URIs to notify and no
        // operations to apply.
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {

        return null;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        String language = GeniusActivity.getLanguage();
        // Placeholders in order: the local API version as a number, the encoded email, the encoded
        // password, a fixed api_version of "2", the product, the language and the ggid. This first
        // call formats the raw ggid and serves as the fallback if UTF-8 encoding throws.
        String uri = String.format(Locale.US, URL_LOGIN, mLocalApiVersion,
                encodeParam(mUserEmail), encodeParam(mUserPassword), "2", "golfgenius", language,
                mGgid);

        String ggid = mGgid;
        try {
            // URLEncoder writes spaces as "+", and this replacement turns them into "%20", so "AB
            // CD" becomes "AB%20CD". Only the ggid gets this treatment; encodeParam keeps "+".
            ggid = URLEncoder.encode(mGgid, "UTF-8").replace("+", "%20");
            uri = String.format(Locale.US, URL_LOGIN, mLocalApiVersion,
                    encodeParam(mUserEmail), encodeParam(mUserPassword), "2", "golfgenius", language,
                    ggid);
        } catch (UnsupportedEncodingException e) {
        }

        if (is_deeplink) {
            // The deep-link URL replaces the normal one entirely. The language is appended
            // unencoded, and the ggid in its encoded form. A null name, cdh or tee time turns into
            // the text "null" through concatenation.
            uri = URL_LOGIN_DEEP_LINKS + encodeParam(mUserEmail) + "&member_id=" + encodeParam(mUserPassword) + "&language=" + language + "&event_ggid=" + ggid;
            uri = uri + "&first_name=" + encodeParam(mFirstName) + "&last_name=" + encodeParam(mLastName) + "&cdh_number=" + encodeParam(mCdhNumber) + "&tee_time=" + encodeParam(mTeeTime);
        }
        return new ContentRequest(uri, this);
    }

    /**
     * Returns null for null input, which both String.format and concatenation print as "null". If
     * UTF-8 is not supported, the raw value is sent.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void onContentReady(String json) {
        // Null or empty content leaves every field from an earlier reply untouched.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);

            // The user block is optional, but once it is present, "id" and "need_upgrade" are
            // required. A missing one throws to the outer catch and skips both the ggid and the
            // error parsing.
            JSONObject user = obj.optJSONObject("user");
            if (user != null) {
                mUserId = user.getLong("id");
                mNeedUpgrade = user.getBoolean("need_upgrade");
                try {
                    // distance_units is optional; if it is absent, the previous value stays.
                    distance_units = user.getString("distance_units");
                } catch (Exception e) {

                }

            }

            // Get the ggid
            JSONObject ggidObj = obj.optJSONObject("ggid");

            // Build the ggid response
                GgidResponse ggidResponse = new GgidResponse();
            ggidResponse.players.clear();
            // A GgidResponse is built only when a non-empty ggid was supplied. Otherwise
            // mGgidResponse keeps its previous value, which is null on a new handler.
            if(mGgid != null && mGgid != "" && !mGgid.equals("")){
                ggidResponse.ggid = mGgid;
                if (ggidObj != null) {
                    // "ggid_type" and, further down, "message" are required. A missing one aborts
                    // the rest of the parse through the outer catch.
                    ggidResponse.ggidType = ggidObj.getString("ggid_type");
                    try {
                        ggidResponse.is_pace_of_play = ggidObj.getBoolean("is_pace_of_play");
                    }catch(Exception e){
                        ggidResponse.is_pace_of_play = false;
                    }

                    // The DCP keys are read as one group: if any of them fails, all four booleans
                    // become false. dcp_type keeps whatever was read before the failure, which is
                    // null when "id_dcp" itself is missing.
                    try {
                        ggidResponse.id_dcp = ggidObj.getBoolean("id_dcp");
                        ggidResponse.dcp_type = ggidObj.getString("dcp_type");
                        ggidResponse.dcp_skill_chip =  ggidObj.getBoolean("dcp_skill_chip");
                        ggidResponse.dcp_skill_putt =  ggidObj.getBoolean("dcp_skill_putt");
                        ggidResponse.dcp_skill_drive =  ggidObj.getBoolean("dcp_skill_drive");
                    }catch (Exception e){
                        ggidResponse.id_dcp = false;
                        ggidResponse.dcp_skill_chip = false;
                        ggidResponse.dcp_skill_putt = false;
                        ggidResponse.dcp_skill_drive = false;
                    }

                    ggidResponse.message = ggidObj.getString("message");
                    // optString returns "" for absent keys, so these fields end up as empty
                    // strings rather than null.
                    ggidResponse.leagueName = ggidObj.optString("league_name");
                    ggidResponse.roundDate = ggidObj.optString("round_date");
                    ggidResponse.roundLabel = ggidObj.optString("round_label");
                    ggidResponse.player1 = ggidObj.optString("player1");
                    ggidResponse.player2 = ggidObj.optString("player2");
                    ggidResponse.player3 = ggidObj.optString("player3");
                    ggidResponse.player4 = ggidObj.optString("player4");
                    ggidResponse.player5 = ggidObj.optString("player5");
                    ggidResponse.player6 = ggidObj.optString("player6");
                    ggidResponse.courseName = ggidObj.optString("course_name");
                    ggidResponse.scoringRange = ggidObj.optString("scoringRange");
                    ggidResponse.roundId = ggidObj.optString("round_id");
                    ggidResponse.canEdit = ggidObj.optString("can_edit");
                    ggidResponse.roundName = ggidObj.optString("round_name");
                    ggidResponse.scoringType = ggidObj.optString("scoring_type");
                    ggidResponse.extraHolesType = ggidObj.optString("extra_holes");
                    ggidResponse.canMobileApps = ggidObj.optString("can_mobile_apps");
                    ggidResponse.is_verification_station = ggidObj.optString("is_verification_station");
                    ggidResponse.display_existing_scores = ggidObj.optString("display_existing_scores");
                    // The server key "edit_after_verification" fills can_enter_after_verification.
                    ggidResponse.can_enter_after_verification  = ggidObj.optString("edit_after_verification");
                    try{
                        ggidResponse.show_summary_confirmation_button = ggidObj.getBoolean("summary_confirmation_button");
                    }catch (Exception e){
                        ggidResponse.show_summary_confirmation_button = false;
                    }
                    // real_time_mode defaults to true when the key is absent.
                    ggidResponse.real_time_mode = ggidObj.optBoolean("real_time_mode",true);
                    try {
                        ggidResponse.distance_units = ggidObj.optString("distance_units");
                    } catch (Exception e) {

                    }
                    ggidResponse.pace_of_play_checkpoint_id = ggidObj.optLong("pace_of_play_checkpoint_id");

                    if(is_deeplink){
                        // For deep links the ggid returned by the server replaces the one that was
                        // sent, and becomes "" if the reply has none.
                        ggidResponse.ggid = ggidObj.optString("ggid");
                    }

                    // An error-type ggid copies its message into mErrorMsg. A top-level error
                    // object parsed later overwrites it.
                    if (GgidResponse.TYPE_ERROR.equals(ggidResponse.ggidType)) {
                        mErrorMsg = ggidResponse.message;
                    }

                    // player info
                    if (ggidResponse.ggidType.equals(GgidResponse.TYPE_PLAYER)) {
                        ggidResponse.foursome_id = ggidObj.optLong("foursome_id");

                        try{
                            // The pair count is read only when the flag is true; otherwise it
                            // stays 0.
                            ggidResponse.show_players_in_pairs = ggidObj.optBoolean("show_players_in_pairs");
                            if (ggidResponse.show_players_in_pairs) {
                                ggidResponse.number_of_players_in_pairs = ggidObj.optInt("number_of_players_in_pairs");
                            }
                        }catch (Exception e){

                        }

                        ggidResponse.player_name = ggidObj.optString("player_name");
                        ggidResponse.player_id = ggidObj.optString("player_id");
                        ggidResponse.digital_scorecard_id = ggidObj.optString("digital_scorecard_id");
                        ggidResponse.is_manager_choice = ggidObj.optBoolean("is_manager_choice", false);
                        ggidResponse.number_of_markers = ggidObj.optInt("number_of_markers");
                        try{
                            // markers_messages is optional. A missing "markers_for" does not stop
                            // "player_marker" from being read, but a missing "player_marker"
                            // leaves that message null.
                            JSONObject markers_message_object = ggidObj.getJSONObject("markers_messages");
                            try {
                                ggidResponse.marker_for_message = markers_message_object.getString("markers_for");
                            }catch (Exception e){}
                            ggidResponse.player_marker_message = markers_message_object.getString("player_marker");
                        }catch (Exception e) {

                        }

                        // "players" is required for the player type: if it is missing, the whole
                        // parse aborts, mGgidResponse is not set and the error block is skipped.
                        // Each entry needs player_id, player_name and checked. Ids and names are
                        // stored via toString, so a numeric id 123 becomes "123".
                        JSONArray playersJson = (JSONArray) ggidObj.get("players");
                        for (int i = 0; i < playersJson.length(); i++) {
                            JSONObject eachPlayer = playersJson.getJSONObject(i);
                            ContentValues value = new ContentValues();
                            value.put("id", eachPlayer.get("player_id")
                                    .toString());
                            value.put("name", eachPlayer.get("player_name")
                                    .toString());
                            value.put("checked", eachPlayer.getBoolean("checked"));
                            ggidResponse.players.add(value);
                        }

                        try{
                            ggidResponse.allow_to_change_markers = ggidObj.getBoolean("allow_to_change_markers");
                        }catch (Exception e){
                            ggidResponse.allow_to_change_markers = false;
                        }

                        //Get handicap information
                        try {
                            JSONObject handicap_information = ggidObj.getJSONObject("handicap_information");
                            // Only the entry under the first key of handicap_information is used.
                            // An empty object throws NoSuchElementException, which is caught here
                            // and leaves every handicap field null.
                            JSONObject handicap = handicap_information.getJSONObject(handicap_information.keys().next());
                            JSONArray handicap_playing = handicap.getJSONArray("playing_handicap_info");
                            String[] handicap_info = new String[handicap_playing.length()];
                            for(int i = 0; i < handicap_playing.length();i++) {
                                handicap_info[i] = handicap_playing.getString(i);
                            }

                            // The info array is built before these assignments, so a bad array
                            // leaves all four fields null. The strings are assigned one by one, so
                            // a missing "playing_handicap" still leaves course_handicap set.
                            ggidResponse.course_handicap = handicap.getString("course_handicap");
                            ggidResponse.playing_handicap = handicap.getString("playing_handicap");
                            ggidResponse.handicap_index = handicap.getString("handicap_index");
                            ggidResponse.playing_handicap_info = handicap_info;

                        }catch (Exception e){}
                    }

                } else{
                    // Without a ggid object, the type comes from the user's "ggid_type", which is
                    // required whenever a user is present. With no user at all, the type is "".
                    String ggidType = "";
                    if (user != null) {
                        try{
                            ggidResponse.distance_units = user.optString("distance_units");
                        }catch (Exception e){

                        }
                        ggidType = user.getString("ggid_type");
                        ggidResponse.canMobileApps = user.optString("can_mobile_apps");
                        ggidResponse.real_time_mode = user.optBoolean("real_time_mode",true);
                    }
                    ggidResponse.ggidType = ggidType;
                }
                // The response is published only after it is fully built, so a failure partway
                // through leaves the previous one in place.
                mGgidResponse = ggidResponse;
            }

            // Get the error
            JSONObject error = obj.optJSONObject("error");
            // A top-level error object takes priority, and "open_gtg" is required inside it. The
            // status/message form below is the fallback; a reply with no "status" is the normal
            // case and is ignored.
            if (error != null) {
                mErrorMsg = error.getString("message");
                mOpenAlriLio = error.getBoolean("open_gtg");
            }
            else{
                try {
                    if (obj.getString("status").equals("error")) {
                        mErrorMsg = obj.getString("message");
                    }
                }catch (Exception e){

                }

            }

        } catch (JSONException e) {
            // Fields assigned before the failure keep their new values; the rest keep their old
            // ones.
            Log.e("GTG", "Error parsing JSON", e);
        }
    }

    public long getUserId() {
        return mUserId;
    }

    public String getDistanceUnits() {
        // Comes from the user object and is separate from the distance_units held in GgidResponse.
        return distance_units;
    }

    public boolean needUpgrade() {
        return mNeedUpgrade;
    }

    public String getErrorMessage() {
        return mErrorMsg;
    }

    public boolean shouldOpenAlriLio() {
        return mOpenAlriLio;
    }

    public GgidResponse getGgidResponse() {
        return mGgidResponse;
    }

}
