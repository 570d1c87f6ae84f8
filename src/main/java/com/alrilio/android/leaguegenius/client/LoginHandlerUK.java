/*
 * Sends a club-product login, using email and password or, for deep links, a customer key and
 * member id. The reply is parsed into a ResponseUK holding the user and a list of Club objects.
 * The result and the error message live in static fields, so every instance shares them and the
 * latest parsed reply wins. Callers read them through the static getters after onContentReady has
 * run.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.torsaza.Model.Club;
import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * API: login
 * Return: user
 */
public class LoginHandlerUK extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

    private static final String URL_LOGIN = GeniusApi.URL_BASE + "/club_product/user?";
    /**
     * Static, so this value carries over between logins and is shared by all instances.
     */
    private static String errorMessage;
    private static ResponseUK responseUK;

    // User info
    private String mUserEmail;
    private String mUserPassword;

    private String ggid;
    private boolean is_deeplink;

    private String mFirstName;
    private String mLastName;
    private String mCdhNumber;
    private String mTeeTime;

    public LoginHandlerUK(String userEmail, String userPassword, String ggid) {
        this.mUserEmail = userEmail;
        this.mUserPassword = userPassword;
        this.ggid = ggid;
        is_deeplink = false;
    }

    public LoginHandlerUK(String userEmail, String userPassword, String ggid, String first_name, String last_name, String cdh, String tee_time) {
        this.mUserEmail = userEmail;
        this.mUserPassword = userPassword;
        this.ggid = ggid;
        this.mFirstName = first_name;
        this.mLastName = last_name;
        this.mCdhNumber = cdh;
        this.mTeeTime = tee_time;
        is_deeplink = true;
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        // Nothing is written to the content provider; results are read through the static getters.
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {

        return null;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // A null credential reaches the URL as the text "null", because encodeParam returns null
        // and concatenation prints it that way.
        String uri = URL_LOGIN + "email=" + encodeParam(mUserEmail) +
                "&password=" + encodeParam(mUserPassword) + "&source=android&api_version=2";
        if (is_deeplink) {
            // Deep links reuse the email and password arguments as customer_api_key and member_id.
            uri = URL_LOGIN + "customer_api_key=" + encodeParam(mUserEmail) +
                    "&member_id=" + encodeParam(mUserPassword) + "&source=android&api_version=2";
        }
        return new ContentRequest(uri, this);
    }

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
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {

            JSONObject obj = new JSONObject(json);

            // A missing "status" field means a successful response
            try {
                // A status of "error" records the message. Any status present, error or not,
                // clears responseUK.
                if (obj.getString("status").equals("error")) {
                    errorMessage = obj.getString("message");
                }
                responseUK = null;
            } catch (Exception e) {
                // Success resets the message to "" rather than null, so callers can test for
                // emptiness.
                errorMessage = "";
                responseUK = new ResponseUK(obj);
            }

        } catch (JSONException e) {
            // Only unparseable JSON reaches here, and both static fields keep their previous
            // values.
            Log.e("GTG", "Error parsing JSON", e);
        }

    }

    public static String errorMessage() {
        return errorMessage;
    }

    public static ResponseUK getUkResponse() {
        return responseUK;
    }

    /**
     * A missing "user" still produces a UkUser with default fields. A club entry that fails to
     * parse is skipped on its own, so the remaining clubs are kept.
     */
    public static class ResponseUK {
        public ArrayList<Club> ukClubs;
        public UkUser ukUser;

        public ResponseUK(JSONObject jsonObject) {
            ukClubs = new ArrayList<>();

            JSONObject object_user = jsonObject.optJSONObject("user");
            JSONArray clubsJsonArray = jsonObject.optJSONArray("clubs");
            ukUser = new UkUser(object_user);

            if (clubsJsonArray != null) {
                for (int i = 0; i < clubsJsonArray.length(); i++) {
                    try {
                        JSONObject object = clubsJsonArray.getJSONObject(i);
                        Club club = new Club(object);
                        ukClubs.add(club);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static class UkUser {
        public String id;
        public String email;
        public String ggid;
        public boolean need_upgrade;
        public String ggid_type;
        public boolean can_mobile_apps;
        public boolean show_summary_confirmation_button;
        public String first_name;
        public String last_name;
        public String photo;

        public UkUser(JSONObject object) {

            // A null object leaves every field null or false. optString with a null fallback keeps
            // absent keys null instead of "".
            if (object != null) {
                try {
                    id = object.optString("id", null);
                    email = object.optString("email", null);
                    ggid = object.optString("ggid", null);
                    // need_upgrade is always false here, whatever the reply contains.
                    need_upgrade = false;
                    ggid_type = object.optString("ggid_type", null);
                    can_mobile_apps = object.optBoolean("can_mobile_apps", false);

                    try {
                        // A missing or non-boolean "summary_confirmation_button" falls back to
                        // false.
                        show_summary_confirmation_button = object.getBoolean("summary_confirmation_button");
                    } catch (Exception e) {
                        show_summary_confirmation_button = false;
                    }

                    first_name = object.optString("first_name", null);
                    last_name = object.optString("last_name", null);
                    photo = object.optString("photo", null);
                } catch (Exception e) {
                    Log.e("GTG", "Error parsing user JSON", e);
                }
            }
        }
    }
}
