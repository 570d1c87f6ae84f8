/*
 * Downloads the photo list of one album and keeps the entries in memory instead of writing to the
 * content provider. getNetworkRequest builds the album URL, the request calls back onContentReady
 * with the body, and callers read the result through getmPhotos.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.provider.GeniusModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryHandler extends GeniusApi.RemoteHandler implements
        ContentRequest.OnContentReadyListener {

    /**
     * %d is filled with the album id in getNetworkRequest.
     */
    private static final String URL_ALBUMS = GeniusApi.URL_BASE
            + "albums/%d/photos";

    private ArrayList<String> mPhotos;

    private long albumId;

    public GalleryHandler(long albumId) {
        this.albumId = albumId;
        mPhotos = new ArrayList<String>();
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        // Null rather than an empty list: this handler writes nothing to the database.
        return null;
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        final List<Uri> uris = new ArrayList<Uri>();
        uris.add(GeniusModel.Album.CONTENT_URI);
        // The album id is passed to the league albums URI builder unchanged.
        uris.add(GeniusModel.League.buildLeagueAlbumsUri(albumId));
        return uris;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        final String url = String.format(URL_ALBUMS, albumId);
        return new ContentRequest(url, this);
    }

    /**
     * Returns the live list itself, which keeps growing if content arrives more than once.
     */
    public ArrayList<String> getmPhotos() {
        return mPhotos;
    }

    @Override
    public void onContentReady(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            final JSONArray pictures = new JSONArray(content);
            for (int i = 0; i < pictures.length(); i++) {

                final String pic = pictures.getString(i);
                // The literal text "null", which is what getString gives for JSON null, is
                // skipped; on a parse error the photos read before it stay in the list.
                if (!"null".equals(pic)) {
                    mPhotos.add(pic);
                }
            }
        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
        }
    }
}
