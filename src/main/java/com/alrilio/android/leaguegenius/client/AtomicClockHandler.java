/*
 * Requests the league's atomic clock value from the server and stores it in a static field of the
 * score verification activity, where other code can read it; nothing is written to the content
 * provider.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AtomicClockHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

 private String league_id;

 public AtomicClockHandler(String league_id) {
	 this.league_id = league_id;
 }
	@Override
	public NetworkRequest getNetworkRequest() {
		String url = GeniusApi.URL_BASE + "leagues/" + league_id + "/get_atomic_clock";
		return new ContentRequest(url, this);
	}

	@Override
	public void onContentReady(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return;
		}
		try {
			JSONObject leagueJSONObject = new JSONObject(jsonString);
			// The value goes straight into a shared static, so the last successful response wins;
			// an empty body or a missing "atomic_clock" key leaves the earlier value in place.
			FoursomeListScoringVerificationActivity.atomicClock = leagueJSONObject.getString("atomic_clock");
		} catch (JSONException e) {
			Log.e("GTG", "Error parsing JSON", e);
		}
		
	}

	@Override
	public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
		// Returns null rather than an empty list, because this handler has no provider work to do.
		return null;
	}

	@Override
	public List<Uri> getChangeNotificationUris() {
		return null;
	}

}
