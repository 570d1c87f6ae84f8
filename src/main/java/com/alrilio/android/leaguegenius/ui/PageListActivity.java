/*
 * Lists the pages of one section named by the launching intent and opens a tapped page in
 * WebActivity, as either a page URL or a pagelet URL. onCreate reads the section id and name,
 * builds a back arrow tinted with the league colour kept in shared preferences, attaches the
 * adapter, starts a cursor loader over the section's pages, and asks GeniusService to fetch that
 * section's detail. When a load yields a single page after the first task has finished, that page
 * opens directly and this screen closes. The nested adapter binds titles and hands thumbnail
 * loading, keyed by row position, to an image worker with a memory cache.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.utils.ImageCache;
import com.alrilio.android.leaguegenius.utils.ImageFetcher;
import com.alrilio.android.leaguegenius.utils.ImageResizer;
import com.alrilio.android.leaguegenius.utils.ImageWorker;
import com.alrilio.android.leaguegenius.utils.Utils;

import io.fabric.sdk.android.Fabric;

/**
 * An activity representing a list of pages. This activity presents the list of pages
 * in a {@link ListView}, which when tapped navigates to a {@link WebActivity} displaying page's
 * web view.
 */
public class PageListActivity extends GeniusActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private static final String SERVICE_CLIENT_TAG = "page_list";

    // Intent Extras
    public static final String EXTRA_SECTION_ID = "com.alrilio.android.leaguegenius.extra.section_id";
    /**
     * Both extras are filled by MemberPortalActivity.launchSection. When absent, the id defaults
     * to 0 and the name to null.
     */
    public static final String EXTRA_SECTION_NAME = "com.alrilio.android.leaguegenius.extra.section_name";
    private long mSectionId;
    private String mSectionName;

    private PageAdapter mAdapter;

    private TextView backArrow;
    private TextView title;
    private Typeface proximaNovaFont;
    private Typeface proximaNovaFontBold;
    /**
     * Static handle on the live instance, read by the adapter's delayed row reset. onDestroy
     * clears it only if it still points here.
     */
    private static PageListActivity pageListActivity;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static SharedPreferences mLeagueColors;
    /**
     * The channel values are read from the preferences as strings and parsed in onCreate.
     */
    private String red_code;
    private String blue_code;
    private String green_code;
    /**
     * Static, so it keeps the last computed league colour between instances; each onCreate
     * recomputes it.
     */
    private static int leagueColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_list);

        Fabric.with(this, new Crashlytics());

        // set Crashlytics values
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception ignored) {
        }

        // hide default app bar
        getSupportActionBar().hide();

        // get passed extras
        mSectionId = getIntent().getLongExtra(EXTRA_SECTION_ID, 0);
        // The section name becomes the header title.
        mSectionName = getIntent().getStringExtra(EXTRA_SECTION_NAME);

        // set menu back arrow
        backArrow = (TextView) findViewById(R.id.menu_img);
        Typeface navIcons = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(navIcons);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        // Here leagueColor still holds the value from an earlier instance, or 0 on first use; it
        // is set again below after being recomputed.
        backArrow.setTextColor(leagueColor);

        // set activity font
        PageListActivity.pageListActivity = this;
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        title.setText(mSectionName);

        // Mode 0 is MODE_PRIVATE.
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, 0);
        // A missing channel means Integer.parseInt(null), which throws NumberFormatException, as
        // does a non-numeric string; either sends control to the fallback. The channels go in red,
        // green, blue order: stored values 200, 16 and 46 give Color.rgb(200, 16, 46).
        try {
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            // The fallback depends on the running package name: that one package gets the red
            // resource, and any other gets the orange one.
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }
        // Applies the colour just computed or chosen as a fallback.
        backArrow.setTextColor(leagueColor);

        // handle back arrow
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The touch effect returns false, so the click listener above still receives the tap.
        backArrow.setOnTouchListener(getOnTouchListenerEffect());

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        mAdapter = new PageAdapter(this, null);
        listView.setAdapter(mAdapter);
        getSupportLoaderManager().initLoader(0, null, this);

        // launch intent service to fetch pages
        Intent fetchSection = new Intent(this, GeniusService.class);
        fetchSection.setAction("com.alrilio.android.leaguegenius.action.FETCH_ATTENDANCE_DETAIL");
        fetchSection.putExtra("com.alrilio.android.leaguegenius.extra.SECTION_ID", mSectionId);
        startGeniusTask(fetchSection);
    }

    /**
     * Grey on press, white on release; any other action leaves the background as it is.
     */
    private View.OnTouchListener getOnTouchListenerEffect() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                        break;
                    case MotionEvent.ACTION_UP:
                        backArrow.setBackgroundColor(Color.WHITE);
                        break;
                }
                return false;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemID = item.getItemId();
        switch (itemID) {
            // A home selection just closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id here is page_id, supplied by PageAdapter.getItemId. The title and pagelet flag
        // are read from the same row by position.
        String title = mAdapter.getPageTitle(position);
        boolean isPagelet = mAdapter.isPagelet(position);
        launchPage(title, id, isPagelet);
    }


    /**
     * Launch intent.
     */
    public void launchPage(String title, long pageId, boolean isPagelet) {
        // allow_landscape is always sent as true for WebActivity to read.
        final Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", title);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);

        // The is_pagelet flag picks one of the two GeniusApi URL templates, and the page id is
        // formatted into whichever is chosen.
        if (isPagelet)
            intent.setData(Uri.parse(String.format(GeniusApi.URL_PAGELET, pageId)));
        else
            intent.setData(Uri.parse(String.format(GeniusApi.URL_PAGE, pageId)));

        startGeniusActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Pages of mSectionId ordered by _id, with the five columns that PageQuery's indexes point
        // into.
        return new CursorLoader(this, GeniusModel.Section.buildSectionPagesUri(mSectionId), PageQuery.PROJECTION,
                null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A page opens directly only when mFinishedFirstTask is set and the cursor holds exactly
        // one row. An is_pagelet value of exactly 1 marks a pagelet.
        if (mFinishedFirstTask && data != null && data.getCount() == 1 && data.moveToFirst()) {
            // if only one page returned, go right to it
            boolean isPagelet = data.getInt(PageQuery.IS_PAGELET) == 1;
            launchPage(data.getString(PageQuery.TITLE), data.getLong(PageQuery.PAGE_ID), isPagelet);
            // Closing after launch means going back from the page skips this list.
            finish();
        } else {
            // Otherwise the rows are shown; this screen toggles no empty view.
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps no reference to data the loader is releasing.
        mAdapter.changeCursor(null);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this instance, because a newer PageListActivity may
        // already have replaced it and must keep its reference.
        if (PageListActivity.pageListActivity == this) {
            PageListActivity.pageListActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * The index constants must match the PROJECTION order.
     */
    interface PageQuery {

        String[] PROJECTION = {
                "_id",           //0
                "page_id",       //1
                "page_title",    //2
                "logo_url",      //3
                "is_pagelet"     //4
        };

        int PAGE_ID = 1;
        int TITLE = 2;
        int LOGO_URL = 3;
        int IS_PAGELET = 4;
    }

    public static class PageAdapter extends CursorAdapter implements ImageWorker.ImageWorkerAdapter {
        private LayoutInflater mInflater;
        private ImageResizer mImageWorker;

        /**
         * Auto-requery is off; the loader supplies each new cursor through changeCursor.
         */
        public PageAdapter(FragmentActivity activity, Cursor c) {
            super(activity, c, false);
            mInflater = LayoutInflater.from(activity);

            // Image Cache
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("page_thumbs");
            // The memory cache gets a fifth of the app's memory class, in bytes. A class of 64
            // gives 64 * 1024 * 1024 / 5 = 13,421,772 bytes, with the fraction dropped by integer
            // division.
            cacheParams.memCacheSize = Utils.getMemoryClass(activity) * 1024 * 1024 / 5; // 1/5 Heap

            int imageThumbSize = 180;
            // The fetcher is built with 180 as its thumbnail size. setAdapter gives the worker
            // this adapter's getImageUrl and getImageCount.
            mImageWorker = new ImageFetcher(activity, imageThumbSize);
            mImageWorker.setAdapter(this);
            mImageWorker.setImageCache(ImageCache.findOrCreateCache(activity, cacheParams));
        }

        @Override
        public long getItemId(int position) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getLong(PageQuery.PAGE_ID);
            }
            return position;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.title.setText(cursor.getString(PageQuery.TITLE));
            // The worker receives the row position, not a URL; getImageUrl maps that position to
            // the row's logo_url.
            mImageWorker.loadImage(cursor.getPosition(), holder.thumb);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_page, null, false);
            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.page_item_title);
            holder.thumb = (ImageView) view.findViewById(R.id.page_item_thumb);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // On press the row turns light grey, and a posted runnable restores the border
                    // drawable 200 ms later on the UI thread. Returning false lets the ListView
                    // still fire onItemClick.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));

                        Thread thread = new Thread(new Runnable(){
                            public void run() {
                                // The delayed reset is skipped when no instance is registered, for
                                // example after onDestroy has cleared the field.
                                if (pageListActivity == null) return;
                                pageListActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        holder.relativeLayout.setBackground(pageListActivity.getResources().getDrawable(R.drawable.listview_item_border));
                                    }
                                });
                            }
                        });
                        holder.relativeLayout.postDelayed(thread, 200);
                    }
                    return false;
                }
            });
            view.setTag(holder);
            return view;
        }

        /**
         * Null when no cursor is attached; otherwise the page_title at that position. This moves
         * the adapter's cursor.
         */
        public String getPageTitle(int position) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getString(PageQuery.TITLE);
            }
            return null;
        }

        /**
         * Only a stored value of 1 counts as a pagelet. Any other value, or no cursor at all,
         * gives false.
         */
        public boolean isPagelet(int position) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getInt(PageQuery.IS_PAGELET) == 1;
            }
            return false;
        }

        public static class ViewHolder {
            TextView title;
            ImageView thumb;
            RelativeLayout relativeLayout;
        }

        @Override
        public Object getImageUrl(int i) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(i);
                return cursor.getString(PageQuery.LOGO_URL);
            }
            return null;
        }

        @Override
        public int getImageCount() {
            return getCount();
        }
    }

}
