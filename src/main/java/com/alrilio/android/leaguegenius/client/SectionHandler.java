/*
 * Downloads the sections of one league and replaces that league's rows in the local Section table.
 * onContentReady parses the JSON array into mSectionsValues. buildContentProviderOperations turns
 * that list into a delete of the league's sections followed by one insert per kept section, so it
 * relies on the parse having run first.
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
import com.alrilio.android.leaguegenius.ui.GeniusActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

    private long mLeagueId;
    private List<ContentValues> mSectionsValues;

    private static final String URL_SECTIONS = GeniusApi.URL_BASE + "leagues/%d/sections";

    public SectionHandler(long leagueId) {
        mLeagueId = leagueId;
        mSectionsValues = new ArrayList<ContentValues>();
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        List<Uri> ret = new ArrayList<Uri>();
        ret.add(GeniusModel.League.buildLeagueSectionsUri(mLeagueId));
        ret.add(GeniusModel.Section.CONTENT_URI);
        return ret;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Deleting before inserting makes the league's sections match the last parsed reply
        // instead of adding duplicates.
        ops.add(ContentProviderOperation.newDelete(GeniusModel.League.buildLeagueSectionsUri(mLeagueId)).build());
        for (ContentValues cv : mSectionsValues) {
            ops.add(ContentProviderOperation.newInsert(GeniusModel.Section.CONTENT_URI).withValues(cv).build());
        }
        return ops;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // League 7 gives URL_BASE + "leagues/7/sections?language=" followed by the current
        // language.
        String url = String.format(URL_SECTIONS, mLeagueId)+"?language="+GeniusActivity.getLanguage();
        return new ContentRequest(url, this);
    }

    @Override
    public void onContentReady(String response) {
        // An empty reply returns before clearing, so earlier values stay and the next build would
        // insert them again.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            mSectionsValues.clear();
            // Each element wraps its fields in a "section" object; a JSONException stops the loop
            // and keeps the sections added before it.
            JSONArray root = new JSONArray(response);
            for (int i = 0; i < root.length(); i++) {
                JSONObject sectionObj = root.getJSONObject(i).getJSONObject("section");
                ContentValues values = new ContentValues();
                values.put("section_league_id", mLeagueId);
                values.put("section_id", sectionObj.getLong("id"));
                // The section name is stored in the course_name column.
                values.put("course_name", sectionObj.getString("name"));
                // Sections with an empty name are skipped: a reply of three sections, one named
                // "", stores two rows.
                if(!sectionObj.getString("name").isEmpty()){
                    mSectionsValues.add(values);
                }
            }
        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
        }
    }
}
