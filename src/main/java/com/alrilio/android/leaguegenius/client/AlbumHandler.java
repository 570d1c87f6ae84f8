/*
 * Fetches the album list for one league and turns it into a batch that replaces the league's
 * stored albums. getNetworkRequest builds the GET URL, and the request calls back onContentReady
 * with the body. That callback fills mAlbumsValues and mParseFailed, which
 * buildContentProviderOperations later reads to delete and reinsert rows. The batch reflects the
 * response only if it is built after the callback has run.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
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
import org.json.JSONObject;

public class AlbumHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {
	private static final String URL_ALBUMS = GeniusApi.URL_BASE + "leagues/%d/albums";

	private long mLeagueId;
	private List<ContentValues> mAlbumsValues;
	/**
	 * Set when any album in the last response could not be read, so that a partly parsed list
	 * never replaces the stored albums.
	 */
	private boolean mParseFailed;

	public AlbumHandler(long leagueId) {
		mLeagueId = leagueId;
		mAlbumsValues = new ArrayList<ContentValues>();
	}

	@Override
	public List<Uri> getChangeNotificationUris() {
		List<Uri> uris = new ArrayList<Uri>();
		uris.add(GeniusModel.Album.CONTENT_URI);
		uris.add(GeniusModel.League.buildLeagueAlbumsUri(mLeagueId));
		return uris;
	}

	@Override
	public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		if (mParseFailed) {
			return operations;
		}
		
		// The delete comes first so the inserts that follow leave exactly the albums from the
		// response for this league.
		operations.add(ContentProviderOperation.newDelete(GeniusModel.League.buildLeagueAlbumsUri(mLeagueId)).build());

		for (ContentValues contentValues : mAlbumsValues) {
			operations.add(ContentProviderOperation.newInsert(GeniusModel.Album.CONTENT_URI).withValues(contentValues).build());
		}

		return operations;
	}

	@Override
	public NetworkRequest getNetworkRequest() {
		// For league 42 this gives the base URL followed by "leagues/42/albums".
		String url = String.format(URL_ALBUMS, mLeagueId);

		return new ContentRequest(url, this);
	}

	@Override
	public void onContentReady(String jsonString) {
		// An empty body leaves the previous parse untouched; on a fresh handler that is an empty
		// list, and the batch holds only the delete.
		if (TextUtils.isEmpty(jsonString)) {
			return;
		}
		try {
			// Reset before parsing so that a second response replaces the first rather than adding
			// to it.
			mParseFailed = false;
			mAlbumsValues.clear();

			JSONArray albumsJSONArray = new JSONArray(jsonString);
			for (int i = 0; i < albumsJSONArray.length(); i++) {
				// Each array element wraps its data in an "album" object; a missing key or field
				// throws and sends control to the catch.
				JSONObject albumJSONObject = albumsJSONArray.getJSONObject(i).getJSONObject("album");

				ContentValues albumValues = new ContentValues();
				albumValues.put("album_league_id", mLeagueId);
				albumValues.put("album_id", albumJSONObject.getLong("id"));
				albumValues.put("album_name", albumJSONObject.getString("name"));
				albumValues.put("cover_url", albumJSONObject.getString("cover_url"));
				mAlbumsValues.add(albumValues);
			}
		} catch (JSONException e) {
			mParseFailed = true;
			Log.e("GTG", "Error parsing JSON", e);
		}

	}

}
