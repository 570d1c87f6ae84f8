/*
 * Changes one boolean setting of a round on the server and mirrors it in the local Round row.
 * getNetworkRequest sends a form-encoded PUT to the round's URL. buildContentProviderOperations
 * writes the requested value to the matching column, and the change URIs notify both all rounds
 * and the league's rounds so lists reload. The reply is only logged, so the local value comes from
 * the requested value and not from anything the server returns.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.net.Uri;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.provider.GeniusModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class RoundSettingsHandler extends GeniusApi.RemoteHandler
        implements ContentRequest.OnContentReadyListener {

    private long mLeagueId;
    private long mRoundId;
    private String mParamName;
    private boolean mParamValue;

    /**
     * Parameter names sent as form fields; each value goes out as "true" or "false".
     */
    public static final String PARAM_REAL_TIME_MODE = "real_time_mode";
    public static final String PARAM_LAUNCH_SHOWS   = "launch_shows";
    public static final String PARAM_TEESHEET_RELEASED = "teesheet_released";
    public static final String PARAM_TOURNAMENTS_IN_PROGRESS = "tournaments_in_progress";
    public static final String PARAM_PIN = "pin";


    private String mUrl;

    private static final String URL_PUT_ROUND = GeniusApi.URL_BASE + "rounds/%d";

    /**
     * value is the new setting; leagueId is used only for the change URIs.
     */
    public RoundSettingsHandler(long leagueId, long roundId, String param, boolean value) {
        mLeagueId = leagueId;
        mRoundId = roundId;
        mParamName = param;
        mParamValue = value;
        // Built once here: round 42 gives URL_BASE + "rounds/42".
        mUrl = String.format(URL_PUT_ROUND, mRoundId);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // The same URL is passed to ContentRequest and used by the PUT; getHttpUriRequest is
        // overridden to attach the form body.
        return new ContentRequest(mUrl, this) {
            @Override
            public HttpUriRequest getHttpUriRequest() {
                HttpPut put = new HttpPut(mUrl);
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", Long.toString(mRoundId)));
                    // The body has two fields: for round 42 it reads "id=42&real_time_mode=true".
                    params.add(new BasicNameValuePair(mParamName, mParamValue ? "true" : "false"));
                    put.setEntity(new UrlEncodedFormEntity(params));
                } catch (UnsupportedEncodingException e) {
                    Log.e("GTG", "Error encoding round settings PUT body", e);
                }
                return put;
            }
        };
    }

    @Override
    public void onContentReady(String response) {
        Log.v("GTG", "updated round settings " + response);
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Only these four parameters map to local columns, each named the same as the parameter
        // except real_time_mode, whose server value RoundHandler keeps in round_real_time_mode.
        // Any other name, PARAM_PIN included, gets no local update, and the returned list is
        // empty.
        String column = null;
        if (PARAM_REAL_TIME_MODE.equals(mParamName)) {
            column = "round_real_time_mode";
        } else if (PARAM_TOURNAMENTS_IN_PROGRESS.equals(mParamName)) {
            column = "tournaments_in_progress";
        } else if (PARAM_TEESHEET_RELEASED.equals(mParamName)) {
            column = "teesheet_released";
        } else if (PARAM_LAUNCH_SHOWS.equals(mParamName)) {
            column = "launch_shows";
        }
        if (column != null) {
            // Written as 1 or 0, the form RoundHandler uses for these flags, to the Round URI with
            // the round id appended.
            ops.add(ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(GeniusModel.Round.CONTENT_URI, mRoundId))
                    .withValue(column, mParamValue ? 1 : 0)
                    .build());
        }
        return ops;
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        List<Uri> ret = new ArrayList<Uri>();
        ret.add(GeniusModel.Round.CONTENT_URI);
        ret.add(GeniusModel.League.buildLeagueRoundsUri(mLeagueId));
        return ret;
    }

}
