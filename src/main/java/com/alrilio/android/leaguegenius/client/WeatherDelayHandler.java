/*
 * Fetches a round's weather-delay message with a plain ContentRequest, with no custom HTTP request
 * built here. The "message" field of the JSON reply is stored in a static field of
 * FoursomeListScoringVerificationActivity for that screen to show. Nothing is written to the
 * provider and no URIs are notified.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDelayHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener{

	private long roundId;
	private String URL_WEATHER_DELAY = GeniusApi.URL_BASE + "rounds/";

	public WeatherDelayHandler(long roundId) {
		this.roundId = roundId;
	}

	@Override
    public NetworkRequest getNetworkRequest() {
		// E.g. round 42 gives URL_BASE + "rounds/42/weather_delay_message".
		final String url = URL_WEATHER_DELAY + roundId + "/weather_delay_message";
		return new ContentRequest(url, this);
	}
	
	@Override
	public void onContentReady(String content) {

		if (TextUtils.isEmpty(content))
            return;

        try {
            JSONObject result = new JSONObject(content);
            // A missing "message" key throws and is silently dropped, leaving the previous message
            // in place; a JSON null becomes the text "null" through toString.
            FoursomeListScoringVerificationActivity.weatherDelayMessage = result.get("message").toString();
        } catch (JSONException e) {

        }
	}

	@Override
	public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
		return null;
	}

	@Override
	public List<Uri> getChangeNotificationUris() {
		return null;
	}
}
