/*
 * Posts a player's check or uncheck as marker on a digital scorecard, or a change of markers, and
 * keeps the server's reply message and code in static fields. The constructor captures every form
 * value. getNetworkRequest picks the endpoint and builds a form-encoded POST from those values,
 * and onContentReady stores the result for callers to read after the request finishes. No provider
 * operations or change URIs are produced.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;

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

public class CheckToMarkHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {
  /**
   * The round id, scorecard id and endpoint suffix are appended to this prefix.
   */
  private String URL_CHECK = GeniusApi.URL_BASE + "rounds/";

  private String roundId;
  private String digital_scorecard_id;
  private ArrayList<String> player_ids;
  private String checked;
  private String marker_id;
  private boolean override_markers;

  /**
   * Static, so these hold the reply from whichever instance last parsed a response, shared across
   * all instances.
   */
  public static String checkToMarkMessage;
  public static int message_code;

	/**
	 * override_markers is unboxed on assignment, so a null there throws; player_ids must hold at
	 * least one id, because the single-player branch reads index 0.
	 */
	public CheckToMarkHandler(String roundId, String digital_scorecard_id, String marker_id, ArrayList<String> player_ids,
													String checked, Boolean override_markers) {
    this.roundId = roundId;
    this.digital_scorecard_id = digital_scorecard_id;
    this.marker_id = marker_id;
    this.player_ids = player_ids;
    this.checked = checked;
    this.override_markers = override_markers;
  }

  @Override
  public NetworkRequest getNetworkRequest() {
    String append = "/save_and_check_player_to_mark";
    // Setting override_markers selects the change-markers endpoint instead of the save-and-check
    // one.
    if (override_markers) {
      append = "/change_markers";
    }
    String url = URL_CHECK + roundId + "/digital_scorecards/" + digital_scorecard_id + append;

    return new ContentRequest(url, this) {

      @Override
      public HttpUriRequest getHttpUriRequest() {
        HttpPost request = new HttpPost(url);
        try {
          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
          nameValuePairs.add(new BasicNameValuePair("marker_id", marker_id));
          // Several players are always sent as repeated "player_ids[]" fields, so ids ["5","8"]
          // give player_ids[]=5&player_ids[]=8. A single player uses "player_ids[]" only for the
          // change-markers endpoint and "player_id" otherwise.
          if (player_ids.size() > 1) {
            for (String player_id : player_ids) {
              nameValuePairs.add(new BasicNameValuePair("player_ids[]", player_id));
            }
          } else {
            if (override_markers) {
              nameValuePairs.add(new BasicNameValuePair("player_ids[]", player_ids.get(0)));
            } else {
              nameValuePairs.add(new BasicNameValuePair("player_id", player_ids.get(0)));
            }
          }
          nameValuePairs.add(new BasicNameValuePair("checked", checked));
          request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
          Log.e("GTG", "Error encoding digital scorecard POST body, ", e);
        }
        return request;
      }
    };
  }

  @Override
  public void onContentReady(String jsonString) {
    if (TextUtils.isEmpty(jsonString)) {
      return;
    }

    // An empty body or a missing key leaves the previous static values in place; a missing
    // "message_code" after "message" is read updates only the message.
    try {
      JSONObject leagueJSONObject = new JSONObject(jsonString);
      checkToMarkMessage = leagueJSONObject.getString("message");
      message_code = leagueJSONObject.getInt("message_code");
    } catch (JSONException e) {
      Log.e("GTG", "Error parsing JSON", e);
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
