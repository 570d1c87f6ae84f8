/*
 * Asks the server to reset the password for an e-mail address and publishes the server's reply
 * message through the static message field, which all instances share, for the UI to read. No
 * local rows change, so both provider hooks return null.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordHandler extends GeniusApi.RemoteHandler
        implements ContentRequest.OnContentReadyListener {

    private String mEmail;
    public static String message;

    private static final String URL_RESET_PASSWORD = GeniusApi.URL_RESET_PASSWORD +"/?email=%1$s";

    public ResetPasswordHandler(String email) {
        mEmail  = email;
        Log.v("email", mEmail);
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        return null;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // The e-mail goes into the query string, so it has to be URL-encoded.
        String email = mEmail;
        if (email != null) {
            try {
                email = URLEncoder.encode(email, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("GTG", "Error encoding e-mail", e);
            }
        }
        String url = String.format(URL_RESET_PASSWORD, email);
        return new ContentRequest(url, this);
    }

    @Override
    public void onContentReady(String response) {
        // An empty reply returns early and leaves message as an earlier request set it.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            // Expects a "reset" object holding a "message" string; on a parse error message is not
            // changed.
            JSONObject resetObj = new JSONObject(response).getJSONObject("reset");

            message = resetObj.getString("message");
            Log.v("reset",message);
        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
        }
    }

}
