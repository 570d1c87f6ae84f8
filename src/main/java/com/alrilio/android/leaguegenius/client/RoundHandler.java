/*
 * Downloads the rounds of one league for a given mode and replaces the matching local Round rows.
 * onContentReady turns the JSON array into mRoundsValues. buildContentProviderOperations then
 * emits one delete filtered by mode, followed by one insert per parsed round. The mode is both
 * sent to the server and used to choose which local rows are replaced.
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

    private long mLeagueId;
    private String mMode;
    private String mMobile;
    private List<ContentValues> mRoundsValues;

    /**
     * Mode values sent to the server; only scores, teesheets and statistics narrow the local
     * delete.
     */
    public static final String MODE_SCORES = "scores";
    public static final String MODE_SETTINGS = "settings";
    public static final String MODE_TEESHEETS = "teesheets";
    public static final String MODE_STATISTICS = "statistics";

    private static final String URL_ROUNDS = GeniusApi.URL_BASE + "leagues/%1$d/rounds?mode=%2$s";

    public RoundHandler(long leagueId, String mode, String mobile) {
        mLeagueId = leagueId;
        mMode = mode;
        mMobile = mobile;
        mRoundsValues = new ArrayList<ContentValues>();
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        List<Uri> ret = new ArrayList<Uri>();
        ret.add(GeniusModel.Round.CONTENT_URI);
        ret.add(GeniusModel.League.buildLeagueRoundsUri(mLeagueId));
        return ret;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder opBuilder =
                ContentProviderOperation.newDelete(GeniusModel.League.buildLeagueRoundsUri(mLeagueId));
        // The filter limits the delete to rows this mode owns: scores removes rows with
        // real_time_mode 1, teesheets removes those with teesheet_released 1, and statistics
        // removes those with statistics 1. Settings, or any other mode, removes all of the
        // league's rounds.
        if (MODE_SCORES.equals(mMode)) {
            opBuilder.withSelection("real_time_mode=1", null);
        } else if (MODE_TEESHEETS.equals(mMode)) {
            opBuilder.withSelection("teesheet_released=1", null);
        } else if (MODE_STATISTICS.equals(mMode)) {
            opBuilder.withSelection("statistics=1", null);
        }
        ops.add(opBuilder.build());
        for (ContentValues cv : mRoundsValues) {
            ops.add(ContentProviderOperation.newInsert(GeniusModel.Round.CONTENT_URI).withValues(cv).build());
        }
        return ops;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        String url = String.format(Locale.US, URL_ROUNDS, mLeagueId, mMode);
        // League 7 in scores mode with mobile "1" gives "leagues/7/rounds?mode=scores&mobile=1"
        // after the base.
        if (null != mMobile) {
            url += "&mobile=" + mMobile;
        }

        return new ContentRequest(url, this);
    }

    @Override
    public void onContentReady(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            mRoundsValues.clear();
            // Each array element wraps its fields in a "round" object; a JSONException stops the
            // loop and keeps the rounds already added.
            JSONArray root = new JSONArray(response);
            for (int i = 0; i < root.length(); i++) {
                JSONObject jRound = root.getJSONObject(i).getJSONObject("round");
                ContentValues values = new ContentValues();
                values.put("round_league_id", mLeagueId);
                values.put("round_id", jRound.getLong("id"));
                values.put("round_name", jRound.getString("name"));
                values.put("pretty_date", jRound.getString("pretty_date"));
                // This read throws JSONException when real_time_mode is missing or not a boolean,
                // which ends the parse.
                jRound.getBoolean("real_time_mode");
                // Every stored row gets real_time_mode 1, which the scores delete selects on; the
                // server's own flag is kept in round_real_time_mode.
                values.put("real_time_mode", 1);
                values.put("round_real_time_mode", jRound.getBoolean("real_time_mode") ? 1 : 0);
                values.put("tournaments_in_progress", jRound.getBoolean("tournaments_in_progress") ? 1 : 0);
                values.put("teesheet_released", jRound.getBoolean("teesheet_released") ? 1 : 0);
                values.put("most_recent", jRound.getBoolean("most_recent") ? 1 : 0);
                // Set from the request mode, not from the reply, so the statistics delete matches
                // only rows loaded in statistics mode.
                values.put("statistics", MODE_STATISTICS.equals(mMode) ? 1 : 0);
                // pin is optional; a missing value is stored as the empty string.
                try{
                    values.put("pin", jRound.getString("pin"));
                }catch (Exception e){
                    values.put("pin", "");
                }
                mRoundsValues.add(values);
            }
        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
        }
    }
}
