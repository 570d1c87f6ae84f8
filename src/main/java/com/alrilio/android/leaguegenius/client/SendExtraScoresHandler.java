/*
 * Posts one foursome's extra-hole scores to the "playoff_holes" endpoint as a URL-encoded form,
 * then records in the local provider whether the server accepted them. getNetworkRequest builds
 * the POST from the EditScoreRequest and the two hole strings. onContentReady turns the reply text
 * into a status on that same EditScoreRequest object. buildContentProviderOperations writes
 * whatever status that object holds at the time it is called, so the stored row reflects the reply
 * only when it runs after onContentReady.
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

public class SendExtraScoresHandler extends GeniusApi.RemoteHandler implements
	ContentRequest.OnContentReadyListener {

    private static final String URL_POST_SCORES = GeniusApi.URL_BASE + "playoff_holes";
    
    /**
     * Shared by all three callbacks: read for the form, mutated by onContentReady, then read again
     * for the row update.
     */
    private GeniusModel.EditScoreRequest mEditScoreRequest;
    private String mHole_position;
    private String mActual_hole_number;
	
	public SendExtraScoresHandler(GeniusModel.EditScoreRequest editScoreRequest, String holePosition, String actualHoleNumber) {
		super();
		mEditScoreRequest = editScoreRequest;
		mHole_position = holePosition;
		mActual_hole_number = actualHoleNumber;
	}
	
	@Override
	public NetworkRequest getNetworkRequest() {
		return new ContentRequest(URL_POST_SCORES, this) {
            @Override
            public HttpUriRequest getHttpUriRequest() {
                HttpPost request = new HttpPost(URL_POST_SCORES);
                try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("foursome_id",
							Long.toString(mEditScoreRequest.foursomeId)));
					// Pairs each player with the score at the same index, so scores must have at
					// least as many entries as playerIds or this throws; e.g. playerIds {11, 12}
					// and scores {4, 5} give player_ids[]=11, scores[]=4, player_ids[]=12,
					// scores[]=5.
					for (int i = 0; i < mEditScoreRequest.playerIds.length; i++) {
						nvps.add(new BasicNameValuePair("player_ids[]",
								Long.toString(mEditScoreRequest.playerIds[i])));
						nvps.add(new BasicNameValuePair("scores[]",
								Integer.toString(mEditScoreRequest.scores[i])));
					}
					nvps.add(new BasicNameValuePair("hole_position",
							mHole_position));
					nvps.add(new BasicNameValuePair("actual_hole_number",
							mActual_hole_number));
                    // If encoding fails the exception is only logged, and the POST below is still
                    // returned without a body.
                    request.setEntity(new UrlEncodedFormEntity(nvps));
                } catch (UnsupportedEncodingException e) {
                    Log.e("GTG", "Error encoding score POST body", e);
                }
                return request;
            }
        };
	}

	@Override
	public void onContentReady(String content) {
		// Status 2 if 'OK' is returned, otherwise 1
		if ("OK".equals(content)) {
			mEditScoreRequest.status = 2;
		} else {
			mEditScoreRequest.status = 1;
		}
		Log.v("GTG","extra scores sent" + content);
	}

	@Override
	public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
		// The row is matched on foursome id and holeNumber from the request; neither hole string
		// passed to the constructor is used here.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Update request status
		ops.add(ContentProviderOperation
				.newUpdate(GeniusModel.EditScoreRequest.CONTENT_URI)
				.withSelection("foursome_id=? AND hole_number=?",
						new String[] {
								Long.toString(mEditScoreRequest.foursomeId),
								Integer.toString(mEditScoreRequest.holeNumber) })
				.withValue("status", mEditScoreRequest.status)
				.build());

		return ops;
	}

	@Override
	public List<Uri> getChangeNotificationUris() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Observers of the EditScoreRequest URI are told to reload after the status update.
		uris.add(GeniusModel.EditScoreRequest.CONTENT_URI);
		return uris;
	}
}
