/*
 * Sends the note scores for players on a digital scorecard to the server as a form-encoded POST.
 * The constructor takes two parallel lists, player ids and note scores, and getNetworkRequest
 * pairs them by index into the body. The reply is ignored and nothing is written locally.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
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

public class DigitalScorecardsSaveNotes extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {
  private String URL_SAVE_NOTES = GeniusApi.URL_BASE + "rounds/";

  private String roundId;
  private String digital_scorecard_id;
  /**
   * Both initial lists are replaced by the constructor's arguments.
   */
  private ArrayList<String> score_notes = new ArrayList<String>();
  private ArrayList<String> ids = new ArrayList<String>();

  /**
   * ids and score_notes are read by index together, so score_notes must have at least as many
   * entries as ids or building the body throws.
   */
  public DigitalScorecardsSaveNotes(String roundId, String digital_scorecard_id,
                                    ArrayList<String> ids, ArrayList<String> score_notes) {
    this.roundId = roundId;
    this.digital_scorecard_id = digital_scorecard_id;
    this.ids = ids;
    this.score_notes = score_notes;
  }

  @Override
  public NetworkRequest getNetworkRequest() {
    String url = URL_SAVE_NOTES + roundId + "/digital_scorecards/" + digital_scorecard_id + "/save_my_note_scores";

    return new ContentRequest(url, this) {

      @Override
      public HttpUriRequest getHttpUriRequest() {
        HttpPost request = new HttpPost(url);
        try {
          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

          // Fields are interleaved per player, so each note follows its player id. For example,
          // ids ["7","9"] with notes ["3","4"] give my_note_player_ids[]=7, my_note_scores[]=3,
          // my_note_player_ids[]=9, my_note_scores[]=4.
          for (int i = 0; i < ids.size(); i++) {
            nameValuePairs.add(new BasicNameValuePair("my_note_player_ids[]", ids.get(i)));
            nameValuePairs.add(new BasicNameValuePair("my_note_scores[]", score_notes.get(i)));
          }
          request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
          Log.e("GTG", "Error encoding digital scorecard POST note scores body, ", e);
        }

        return request;
      }
    };
  }

  @Override
  public void onContentReady(String jsonString) {
    // The response is not used.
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
