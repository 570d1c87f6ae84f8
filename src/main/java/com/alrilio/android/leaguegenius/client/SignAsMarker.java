/*
 * Signs a digital scorecard by POSTing to
 * rounds/{round}/digital_scorecards/{scorecard}/sign_scores. The scorecard id is read from a
 * static field of DigitalScorecardsDescriptionActivity when getNetworkRequest runs, so it must be
 * set before then. The form carries the action type, every player id, the marker id and the player
 * ggid. The reply's "error" value is put in the static signError for other code to read. No
 * provider operations or notification URIs are produced; both methods return null.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignAsMarker extends GeniusApi.RemoteHandler implements
		ContentRequest.OnContentReadyListener {

	/**
	 * The initial empty list is replaced by the constructor argument, so a null argument leaves
	 * this null and the loop in the form builder would throw.
	 */
	private ArrayList<String> player_ids = new ArrayList<String>();
	private String action_type;
	private String marker_id;
	private String roundId;
	private String player_ggid;
	private String URL_SIGN = GeniusApi.URL_BASE + "rounds/";

	public SignAsMarker(Long roundId, String action_type, String marker_id,
			ArrayList<String> player_ids, String player_ggid) {
		this.action_type = action_type;
		this.marker_id = marker_id;
		this.player_ids = player_ids;
		// A null roundId becomes the text "null" in the URL, because String.valueOf receives an
		// Object.
		this.roundId = String.valueOf(roundId);
		this.player_ggid = player_ggid;
	}

	@Override
	public NetworkRequest getNetworkRequest() {
		// E.g. roundId 42 and scorecard id 7 give URL_BASE +
		// "rounds/42/digital_scorecards/7/sign_scores".
		final String url = URL_SIGN + roundId + "/digital_scorecards/"
				+ DigitalScorecardsDescriptionActivity.digital_scorecard_id + "/sign_scores";
		return new ContentRequest(url, this) {
			@Override
			public HttpUriRequest getHttpUriRequest() {
				HttpPost request = new HttpPost(url);
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("action_type", action_type));
					for (String player_id : player_ids) {
						nvps.add(new BasicNameValuePair("player_ids[]",
								player_id));
					}
					nvps.add(new BasicNameValuePair("marker_id", marker_id));
					nvps.add(new BasicNameValuePair("player_ggid", player_ggid));
					request.setEntity(new UrlEncodedFormEntity(nvps));
				} catch (UnsupportedEncodingException e) {
					Log.e("GTG", "Error encoding digital scorecard Sign As Marker, ",
							e);
				}
				return request;
			}
		};
	}

	/**
	 * Static, so it is shared by every instance; each parsed reply overwrites it, and an empty
	 * reply leaves the earlier value in place.
	 */
	public static String signError;

	@Override
	public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
		return null;
	}

	@Override
	public void onContentReady(String content) {

		if (TextUtils.isEmpty(content))
			return;
		try {
			JSONObject result = new JSONObject(content);
			// getString throws when the reply has no "error" key, so in that case signError keeps
			// its previous value and the exception is only logged.
			signError = result.getString("error");
		} catch (JSONException e) {
			Log.e("GTG", "Error parsing JSON", e);
		}
	}

	@Override
	public List<Uri> getChangeNotificationUris() {
		return null;
	}
}
