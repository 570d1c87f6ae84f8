/*
 * Downloads the pages and pagelets of one section and replaces that section's rows in the local
 * Page table. onContentReady parses the reply into mPagesValues. buildContentProviderOperations
 * then turns that list into one delete of the section's pages followed by one insert per entry, so
 * it has to run after the content is parsed. The change URIs notify observers of both the
 * section's pages and all pages.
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

public class PageHandler extends GeniusApi.RemoteHandler implements ContentRequest.OnContentReadyListener {

    private long mSectionId;
    private List<ContentValues> mPagesValues;

    private static final String URL_PAGES = GeniusApi.URL_BASE + "sections/%1$d";

    public PageHandler(long sectionId) {
        mSectionId = sectionId;
        mPagesValues = new ArrayList<ContentValues>();
    }

    @Override
    public List<Uri> getChangeNotificationUris() {
        List<Uri> ret = new ArrayList<Uri>();
        ret.add(GeniusModel.Section.buildSectionPagesUri(mSectionId));
        ret.add(GeniusModel.Page.CONTENT_URI);
        return ret;
    }

    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The delete comes first so the inserts replace the section's pages instead of adding
        // duplicates.
        ops.add(ContentProviderOperation.newDelete(GeniusModel.Section.buildSectionPagesUri(mSectionId)).build());
        for (ContentValues cv : mPagesValues) {
            ops.add(ContentProviderOperation.newInsert(GeniusModel.Page.CONTENT_URI).withValues(cv).build());
        }
        return ops;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        // For section 12 this gives URL_BASE + "sections/12?language=" followed by the current
        // language.
        String url = String.format(URL_PAGES, mSectionId)+"?language="+ GeniusActivity.getLanguage();
        return new ContentRequest(url, this);
    }

    @Override
    public void onContentReady(String response) {
        // An empty reply returns before clearing, so values from an earlier parse are kept and
        // would be inserted again.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            // Cleared first so repeated calls do not pile up entries; a JSONException further on
            // leaves only the entries parsed before it.
            mPagesValues.clear();
            JSONObject sectionObj = new JSONObject(response).getJSONObject("section");

            // Pages
            JSONArray root = sectionObj.optJSONArray("pages");
            if (root != null) {
                for (int i = 0; i < root.length(); i++) {
                    JSONObject jSection = root.getJSONObject(i);
                    mPagesValues.add(parseJsonPage(jSection, false));
                }
            }

            // Pagelets
            root = sectionObj.optJSONArray("pagelets");
            if (root != null) {
                for (int i = 0; i < root.length(); i++) {
                    JSONObject jSection = root.getJSONObject(i);
                    mPagesValues.add(parseJsonPage(jSection, true));
                }
            }
        } catch (JSONException e) {
            Log.e("GTG", "Error parsing JSON", e);
        }
    }

    /**
     * Builds one Page row; the section id comes from this handler, not from the JSON, and a
     * missing id, title or logo_url throws.
     */
    private ContentValues parseJsonPage(JSONObject json, boolean isPagelet) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("page_section_id", mSectionId);
        values.put("page_id", json.getLong("id"));
        values.put("page_title", json.getString("title"));
        values.put("logo_url", json.getString("logo_url"));
        values.put("is_pagelet", isPagelet ? 1 : 0);
        return values;
    }
}
