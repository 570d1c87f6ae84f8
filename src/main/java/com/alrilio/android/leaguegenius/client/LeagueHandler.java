/*
 * Downloads the sorted league list and turns each JSON entry into a ContentValues row.
 * buildContentProviderOperations then uses those rows to replace the whole League table.
 * onContentReady must run before buildContentProviderOperations, because the two share
 * mLeaguesValues and mParseFailed. A failed parse yields an empty batch, so the stored leagues are
 * kept.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.provider.GeniusModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * API: leagues
 * Return: list of leagues
 */
public class LeagueHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

    private static final String URL_LEAGUES = GeniusApi.URL_BASE + "leagues?sorted_list=true";
    /**
     * ContentValues for each parsed league
     */
    public List<ContentValues> mLeaguesValues = new ArrayList<ContentValues>();
    /**
     * True when the last response could not be parsed completely
     */
    private boolean mParseFailed;

    @Override
    public List<Uri> getChangeNotificationUris() {
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(GeniusModel.League.CONTENT_URI);
        return uris;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        // Clear, then insert results
        ArrayList<ContentProviderOperation> operationList;
        operationList = new ArrayList<ContentProviderOperation>();
        // A failed parse returns no operations, so the table is left as it was instead of being
        // cleared with nothing to refill it.
        if (mParseFailed) {
            return operationList;
        }
        // With three parsed leagues the batch holds four operations: one delete, then three
        // inserts. If no content ever arrived or the array was empty, the batch is the delete
        // alone and the table ends up empty.
        operationList.add(ContentProviderOperation
                .newDelete(GeniusModel.League.CONTENT_URI).build());
        for (ContentValues values : mLeaguesValues) {
            operationList
                    .add(ContentProviderOperation
                            .newInsert(GeniusModel.League.CONTENT_URI)
                            .withValues(values).build());
        }
        return operationList;
    }

    @Override
    public NetworkRequest getNetworkRequest() {

        return new ContentRequest(URL_LEAGUES, this);
    }

    @Override
    public void onContentReady(String json) {

        // Null or empty input returns before anything is reset, so rows and the failure flag from
        // an earlier response stay in place.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {

            // Both are reset before parsing so that a retry after a failure starts from a clean
            // state.
            mLeaguesValues.clear();
            mParseFailed = false;

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Create ContentValues from each league
                JSONObject jsonLeague = jsonArray.getJSONObject(i);
                // Each array element wraps its fields in a "league" object. Any missing key throws
                // and lands in the catch below.
                JSONObject jsonLeagueValues = jsonLeague.getJSONObject("league");
                ContentValues values = new ContentValues();
                values.put("league_id", jsonLeagueValues.getLong("id"));
                values.put("league_name", jsonLeagueValues.getString("name"));
                values.put("num_holes", jsonLeagueValues.getInt("number_of_holes"));
                // The boolean is stored as the integer 1 or 0.
                values.put("can_manage", jsonLeagueValues.getBoolean("can_manage") ? 1 : 0);
                values.put("red_code", jsonLeagueValues.getString("red_code"));
                values.put("green_code", jsonLeagueValues.getString("green_code"));
                values.put("blue_code", jsonLeagueValues.getString("blue_code"));
                values.put("logo_url", jsonLeagueValues.getString("logo_url"));
                values.put("branded_logo_url", jsonLeagueValues.getString("branded_logo_url"));
                mLeaguesValues.add(values);
            }

        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
            // Dropping the partly built list together with setting the flag keeps a half-parsed
            // response out of the database.
            mLeaguesValues.clear();
            mParseFailed = true;
        }

    }

}
