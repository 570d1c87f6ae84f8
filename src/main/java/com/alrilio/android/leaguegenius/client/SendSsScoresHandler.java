/*
 * Sends scores to the URL_SEND_SS_SCORES endpoint as a URL-encoded POST, choosing one of two form
 * shapes from the request object. When its player_ids list is empty, the form carries the single
 * playerId and scores strings. Otherwise it carries the player_ids and scoresArray lists as
 * parallel repeated keys. Both shapes include the id and, when checked_from_mobile is set, a
 * checked_from_mobile flag. The reply is not read, and the handler yields no provider operations
 * and no notification URIs, so it only transmits.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

class SendSsScoresHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

	private static final String URL_POST_SCORES = GeniusApi.URL_SEND_SS_SCORES;
	
    private GeniusModel.SendSsScoresRequest sendSsScoresRequest;
	
	public SendSsScoresHandler(GeniusModel.SendSsScoresRequest sendSsScoresRequest) {
		this.sendSsScoresRequest = sendSsScoresRequest;
	}
	
	@Override
	public NetworkRequest getNetworkRequest() {
		return new ContentRequest(URL_POST_SCORES, this) {
            @Override
            public HttpUriRequest getHttpUriRequest() {
                HttpPost request = new HttpPost(URL_POST_SCORES);
                // An empty list selects the single-player shape; e.g. id "9", playerId "11",
                // scores "4" gives id=9, player_ids[]=11, scores[]=4.
                if (sendSsScoresRequest.player_ids.size() == 0) {
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("id",
								(sendSsScoresRequest.id)));
						nvps.add(new BasicNameValuePair("player_ids[]",
								sendSsScoresRequest.playerId));
						nvps.add(new BasicNameValuePair("scores[]",
								(sendSsScoresRequest.scores)));
						// Only nullness is tested; whatever the field holds, the value sent is
						// always "true".
						if (sendSsScoresRequest.checked_from_mobile != null) {
							nvps.add(new BasicNameValuePair(
									"checked_from_mobile", "true"));
						}
						request.setEntity(new UrlEncodedFormEntity(nvps));
					} catch (UnsupportedEncodingException e) {
						Log.e("GTG", "Error encoding score POST body", e);
					}
               } else {
            	   try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("id",
								(sendSsScoresRequest.id)));
						// Index i of player_ids and scoresArray must belong to the same player,
						// and scoresArray needs at least as many entries or get(i) throws.
						for (int i = 0; i < sendSsScoresRequest.player_ids
								.size(); i++) {
							nvps.add(new BasicNameValuePair("player_ids[]",
									(sendSsScoresRequest.player_ids.get(i))));
							nvps.add(new BasicNameValuePair("scores[]",
									(sendSsScoresRequest.scoresArray.get(i))));
						}
						if (sendSsScoresRequest.checked_from_mobile != null) {
							nvps.add(new BasicNameValuePair(
									"checked_from_mobile", "true"));
						}
						request.setEntity(new UrlEncodedFormEntity(nvps));
					} catch (UnsupportedEncodingException e) {
						Log.e("GTG", "Error encoding score POST body", e);
					}
               }
                return request;
            }
        };
	}

	@Override
	public void onContentReady(String content) {
		
	}

	@Override
	public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
		// An empty list rather than null, so a caller applying the operations has nothing to
		// write.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		return ops;
	}

	@Override
	public List<Uri> getChangeNotificationUris() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		return uris;
	}
}
