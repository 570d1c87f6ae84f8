/*
 * Fetches the match-play status of one foursome in one round and keeps the raw reply text for
 * callers to read through getResponse. getNetworkRequest builds the URL from the round and
 * foursome ids, and onContentReady stores the reply. No rows are written to the content provider
 * and no URIs are notified, since both of those hooks return null.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MatchStatusHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener, Serializable {

    private static String URL_FETCH_MATCH_STATUS = GeniusApi.URL_BASE;
    private String response;
    private String mRoundId;

    public String getmRoundId() {
        return mRoundId;
    }

    public String getmFoursomeId() {
        return mFoursomeId;
    }

    private String mFoursomeId;

    public MatchStatusHandler(String roundId, String foursomeId) {
        this.mRoundId = roundId;
        this.mFoursomeId=foursomeId;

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
        // The path is appended to a static field that every instance shares, so the field is reset
        // to the base right after use; otherwise a second call would build onto the previous path.
        URL_FETCH_MATCH_STATUS+="rounds/"+getmRoundId()+"/foursomes/"+getmFoursomeId()+"/match_play_status";
        String url = String.format(Locale.US, URL_FETCH_MATCH_STATUS);
        URL_FETCH_MATCH_STATUS = GeniusApi.URL_BASE;
        return new ContentRequest(url, this);
    }

    @Override
    public void onContentReady(String response) {
        // An empty reply returns early and keeps the response from an earlier request.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
