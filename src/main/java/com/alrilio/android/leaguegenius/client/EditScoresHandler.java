/*
 * Uploads the scores for one hole of one foursome and records whether the server accepted them.
 * getNetworkRequest builds a form-encoded POST from the EditScoreRequest, and onContentReady sets
 * that request's status from the reply. buildContentProviderOperations then writes the status to
 * the stored rows matching the foursome and hole, so it must run after the callback to record the
 * outcome. Observers of the edit-request URI are then notified.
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

public class EditScoresHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {
  private static final String URL_POST_SCORES = GeniusApi.URL_BASE + "holes";

  /**
   * Shared by all three steps: read to build the body, given a status by the reply, then read
   * again for the update.
   */
  private GeniusModel.EditScoreRequest mEditScoreRequest;

  public EditScoresHandler(GeniusModel.EditScoreRequest editScoreRequest) {
    mEditScoreRequest = editScoreRequest;
  }

  @Override
  public NetworkRequest getNetworkRequest() {
    return new ContentRequest(URL_POST_SCORES, this) {
      @Override
      public HttpUriRequest getHttpUriRequest() {
        HttpPost request = new HttpPost(URL_POST_SCORES);

        try {
          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

          nameValuePairs.add(new BasicNameValuePair("hole_number", Integer.toString(mEditScoreRequest.holeNumber)));
          nameValuePairs.add(new BasicNameValuePair("foursome_id", Long.toString(mEditScoreRequest.foursomeId)));

          // playerIds and scores are parallel arrays read by index, so scores needs at least as
          // many entries as playerIds. Hole 4 of foursome 12, with players 3 and 5 scoring 4 and
          // 6, gives hole_number=4, foursome_id=12, player_ids[]=3, scores[]=4, player_ids[]=5,
          // scores[]=6.
          for (int i = 0; i < mEditScoreRequest.playerIds.length; i++) {
            nameValuePairs.add(new BasicNameValuePair("player_ids[]", Long.toString(mEditScoreRequest.playerIds[i])));
            nameValuePairs.add(new BasicNameValuePair("scores[]", Integer.toString(mEditScoreRequest.scores[i])));
          }

					// Digital scorecard uploads add a flag plus note ids and note scores. The two
					// note arrays are looped separately, so their lengths are not tied to each
					// other, and the ids go under the singular "my_note_player_id[]" key.
					if (mEditScoreRequest.digital_scorecard) {
            nameValuePairs.add(new BasicNameValuePair("digital_scorecard", "true"));
						for (int i = 0; i < mEditScoreRequest.noteIds.length; i++) {
							nameValuePairs.add(new BasicNameValuePair("my_note_player_id[]",
																												String.valueOf(mEditScoreRequest.noteIds[i])));
						}
						for (int i = 0; i < mEditScoreRequest.notes.length; i++) {
							nameValuePairs.add(new BasicNameValuePair("my_note_scores[]",
																												String.valueOf(mEditScoreRequest.notes[i])));
						}
					}
          request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        } catch (UnsupportedEncodingException e) {
          Log.e("GTG", "Error encoding score POST body", e);
        }

        return request;
      }
    };
  }

  @Override
  public void onContentReady(String jsonString) {
    // 2 = completed, 1 = failed
    if ("OK".equals(jsonString)) {
      mEditScoreRequest.status = 2;
    } else {
      mEditScoreRequest.status = 1;
    }

    Log.v("GTG", "updated scores " + jsonString);
  }

  @Override
  public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    // Rows are matched by foursome and hole only, so every stored request for that hole receives
    // the same status.
    operations.add(ContentProviderOperation.newUpdate(GeniusModel.EditScoreRequest.CONTENT_URI)
        .withSelection("foursome_id=? AND hole_number=?",
            new String[] { Long.toString(mEditScoreRequest.foursomeId), Integer.toString(mEditScoreRequest.holeNumber) })
        .withValue("status", mEditScoreRequest.status).build());

    return operations;
  }

  @Override
  public List<Uri> getChangeNotificationUris() {
    ArrayList<Uri> uris = new ArrayList<Uri>();
    uris.add(GeniusModel.EditScoreRequest.CONTENT_URI);

    return uris;
  }
}
