/*
 * Looks up a user by name and GGID, sending the app's API version with the query. The id, email
 * and upgrade flag from the reply are kept for callers to read through the getters once the
 * request has finished. Nothing is written to the content provider.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for retrieving User information by name and GGID.
 */
public class FindUserHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {
	private static final String URL_FIND_USER = GeniusApi.URL_BASE + "user/find_user?source=android&version=%1$d&name=%2$s&ggid=%3$s";

	private long mUserId;
	private String mUserEmail;
	private boolean mNeedUpgrade;

	private int mLocalApiVersion;
	private String mName;
	private String mGgid;

	public FindUserHandler(int localApiVersion, String name, String ggid) {
		mLocalApiVersion = localApiVersion;
		mName = name;
		mGgid = ggid;
	}

	@Override
	public NetworkRequest getNetworkRequest() {
		// Locale.US keeps the version in ASCII digits, and the name and GGID are percent-encoded.
		// For example, version 3, name "Ann Lee" and ggid "AB12" give
		// ...&version=3&name=Ann%20Lee&ggid=AB12.
		String url = String.format(Locale.US, URL_FIND_USER, mLocalApiVersion, Uri.encode(mName), Uri.encode(mGgid));

		return new ContentRequest(url, this);
	}

	@Override
	public void onContentReady(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return;
		}
		try {
			// Without a "user" object the fields stay at 0, null and false. id and need_upgrade
			// are required and throw if absent, and a throw on need_upgrade leaves the id already
			// set. A missing email becomes an empty string.
			JSONObject userJSONObject = new JSONObject(jsonString).optJSONObject("user");
			if (userJSONObject != null) {
				mUserId = userJSONObject.getLong("id");
				mNeedUpgrade = userJSONObject.getBoolean("need_upgrade");
				mUserEmail = userJSONObject.optString("email");
			}
		} catch (JSONException e) {
			Log.e("GTG", "Error parsing JSON", e);
		}
	}

	public long getUserId() {
		return mUserId;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	public boolean needUpgrade() {
		return mNeedUpgrade;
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
