/*
 * Reads and records pace-of-play observations for one foursome at one checkpoint, choosing the
 * HTTP call from the method string: "get" fetches the currently-playing state, "post" creates an
 * observation and "patch" updates one. The post and patch calls carry last_synced_time in the
 * query. onContentReady writes the reply straight into static fields and the static
 * previousObservations list on PaceOfPlayActivity, which is how the screen receives the results;
 * nothing goes through the content provider. method must be non-null, because both switches throw
 * NullPointerException on null.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.service.HttpPatch;
import com.alrilio.android.leaguegenius.ui.pace_of_play.PaceOfPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaceOfPlayCurrentlyPlayingHandler extends GeniusApi.RemoteHandler
        implements ContentRequest.OnContentReadyListener {

    private String URL_FOURSOMES = GeniusApi.URL_BASE + "rounds/" ;

    private long roundId;
    private long foursomeId;
    private long pace_of_play_checkpoint_id;
    private long observationId;
    private String method;
    private String last_synced_time;


    public PaceOfPlayCurrentlyPlayingHandler(long roundId,long foursomeId,long pace_of_play_checkpoint_id,String method,String last_synced_time,long observationId) {
        this.roundId = roundId;
        this.foursomeId = foursomeId;
        this.pace_of_play_checkpoint_id = pace_of_play_checkpoint_id;
        this.method = method;
        this.last_synced_time = last_synced_time;
        this.observationId = observationId;
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        return null;
    }

    @Override
    public NetworkRequest getNetworkRequest() {

        NetworkRequest request;

        // Shared prefix for every method: round 5, foursome 9 and checkpoint 3 give URL_BASE +
        // "rounds/5/foursomes/9/pace_of_play_checkpoints/3".
        String url = URL_FOURSOMES + roundId + "/foursomes/" + foursomeId + "/pace_of_play_checkpoints/" + pace_of_play_checkpoint_id;

        switch (method) {
            case "get": {
                url += "/currently_playing";
                request = new ContentRequest(url, PaceOfPlayCurrentlyPlayingHandler.this);
                break;
            }

            case "post":{
                final String post_url = url + "/pace_of_play_observations?time=" + last_synced_time;
                // The ContentRequest keeps the prefix URL, but getHttpUriRequest is overridden, so
                // the request actually sent is a POST to post_url with no body.
                request = new ContentRequest(url, PaceOfPlayCurrentlyPlayingHandler.this) {
                    @Override
                    public HttpUriRequest getHttpUriRequest() {
                        return new HttpPost(post_url);
                    }
                };
                break;
            }

            case "patch": {
                // Same pattern as post: the request sent is a PATCH to the observation's update
                // URL, so observation 17 adds "/pace_of_play_observations/17/update?time=..." to
                // the prefix.
                final String patch_url = url + "/pace_of_play_observations/" + observationId + "/update?time=" + last_synced_time;
                request = new ContentRequest(url, PaceOfPlayCurrentlyPlayingHandler.this) {
                    @Override
                    public HttpUriRequest getHttpUriRequest() {
                        return new HttpPatch(patch_url);
                    }
                };
                break;
            }

            // Any other method string sends a plain ContentRequest to the prefix itself, without
            // the "/currently_playing" suffix.
            default: {
                request = new ContentRequest(url, PaceOfPlayCurrentlyPlayingHandler.this);
                break;
            }
        }
        return request;
    }

    @Override
    public void onContentReady(String content) {
        // An empty reply returns before anything is cleared, so every static field keeps its
        // earlier value.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // The list is cleared before parsing, so if parsing fails partway it holds only the
            // observations read so far, not the previous set.
            PaceOfPlayActivity.previousObservations.clear();

            JSONObject jsonObject = new JSONObject(content);
            JSONArray previousArr = jsonObject.getJSONArray("previous_observations");

            for (int i = 0; i < previousArr.length(); i++) {
                JSONObject observationObj = previousArr.getJSONObject(i);

                PaceOfPlayActivity.PreviousObservation prev_obs = new PaceOfPlayActivity.PreviousObservation(observationObj.getString("hole"),
                        observationObj.getString("times"),
                        observationObj.getBoolean("miss")
                );

                PaceOfPlayActivity.previousObservations.add(prev_obs);
            }

            // completed is optional; when it is absent or not a boolean, the field keeps whatever
            // value it had.
            try {
                PaceOfPlayActivity.completed = jsonObject.getBoolean("completed");
            } catch (Exception ex) {
            }

            // These five keys are required for every method; a missing one throws JSONException
            // and skips the rest, so fields set before it are updated and later ones are left
            // unchanged.
            PaceOfPlayActivity.recorded_time = jsonObject.getString("recorded_time");
            PaceOfPlayActivity.status = jsonObject.getString("status");
            PaceOfPlayActivity.miss_count = jsonObject.getInt("miss_count");
            PaceOfPlayActivity.is_editable = jsonObject.getBoolean("is_editable");
            PaceOfPlayActivity.observation_id = jsonObject.getString("observation_id");

            // Only some replies carry extra fields; a "patch" reply sets nothing beyond the common
            // ones.
            switch (method) {
                case "get": {
                    PaceOfPlayActivity.expected_time = jsonObject.getString("expected_time");
                    PaceOfPlayActivity.interval_time = jsonObject.getString("interval_time");
                    PaceOfPlayActivity.recorded_time = jsonObject.getString("recorded_time");
                    PaceOfPlayActivity.group_margin = jsonObject.getInt("group_margin");
                    break;
                }
                case "post" : {
                    PaceOfPlayActivity.is_miss = jsonObject.getBoolean("is_miss");
                    break;
                }
            }

        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
        }
    }

}
