/*
 * Shows the league's member portal sections as a list and opens the chosen one in
 * PageListActivity. onCreate builds the header, a ten-colour palette and the list, starts a cursor
 * loader over the sections of mLeagueId, and asks GeniusService to fetch attendances for that
 * league. Each load result either replaces the adapter's cursor or, when exactly one section
 * exists after the first task has finished, opens that section directly and closes this screen.
 * The nested adapter draws each row's name and a coloured initial. It reaches the running activity
 * through a static reference to get its fonts and its UI thread.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;

import io.fabric.sdk.android.Fabric;

/**
 * An activity listing the member portal sections of the league.
 */
public class MemberPortalActivity extends GeniusActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Tag returned by getServiceClientTag; the page list screen returns a different one.
     */
    private static final String SERVICE_CLIENT_TAG = "section_list";

    /**
     * Static handle on the most recently created instance. LeagueAdapter is a static class and
     * reads the fonts and runOnUiThread through this field, so it must be set before any row is
     * bound.
     */
    private static MemberPortalActivity memberPortalActivity;
    private LeagueAdapter mAdapter;
    private TextView mEmpty;
    private TextView menuImage;
    /**
     * Palette index for the row being bound. It is static, so every adapter shares it, and each
     * bindView call resets it from that row's position.
     */
    private static int currentColor;
    /**
     * Ten row colours, filled in onCreate before the adapter is attached; bindView picks
     * colors[position % colors.length].
     */
    public static int[] colors;
    private Typeface proximaNovaFont;
    private Typeface proximaNovaFontBold;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_member_portal);

        // Fabric starts the Crashlytics kit first, so the custom keys set next are attached to
        // later crash reports.
        Fabric.with(this, new Crashlytics());

        // set Crashlytics values
        try {
            // Any exception thrown while setting these keys is caught and ignored, so tagging
            // cannot stop onCreate.
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception ignored) {
        }

        // hide default app bar
        getSupportActionBar().hide();

        // light status bar on Marshmallow and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        // set menu icon
        menuImage = (TextView) findViewById(R.id.menu_img);
        // The hamburger string shows as an icon only because this view uses the icon font loaded
        // here.
        Typeface navIcons = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(navIcons);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        // set activity font
        MemberPortalActivity.memberPortalActivity = this;
        getSupportActionBar().hide();
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        title.setText(getString(R.string.member_portal_title));

        // handle menu icon click
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With CLEAR_TOP, if a dashboard is already in this task, every activity above it,
                // this one included, is closed instead of a second dashboard being stacked on top.
                // The league id lets the dashboard open the same league.
                Intent intent = new Intent(MemberPortalActivity.this.getApplicationContext(), DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                startGeniusActivity(intent);
            }
        });

        // Rebuilt on every onCreate. The array is static, so a newer instance replaces the array
        // that older adapters read.
        colors = new int[10];
        colors[0] = Color.rgb(54, 195, 177);
        colors[1] = Color.rgb(234, 200, 0);
        colors[2] = Color.rgb(14, 182, 221);
        colors[3] = Color.rgb(173, 131, 255);
        colors[4] = Color.rgb(255, 123, 145);
        colors[5] = Color.rgb(255, 149, 128);
        colors[6] = Color.rgb(7, 221, 128);
        colors[7] = Color.rgb(154, 229, 124);
        colors[8] = Color.rgb(41, 215, 255);
        colors[9] = Color.rgb(255, 178, 85);

        // The text is set once here; onLoadFinished only toggles visibility.
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.member_portal_empty);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Starts with no cursor; rows appear when the loader delivers one through onLoadFinished.
        mAdapter = new LeagueAdapter(this, null);
        listView.setAdapter(mAdapter);

        // Loader id 0 is the only loader here. initLoader keeps an existing loader across
        // configuration changes and calls onCreateLoader only when none exists yet.
        getSupportLoaderManager().initLoader(0, null, this);

        // launch intent service to fetch league Attendances
        Intent fetchLeague = new Intent(this, GeniusService.class);
        // The loader shows whatever the provider already holds, and this fetch request runs
        // alongside it in GeniusService.
        fetchLeague.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ATTENDANCES");
        fetchLeague.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
        startGeniusTask(fetchLeague);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemID = item.getItemId();
        switch (itemID) {
            // The app bar is hidden, but a home selection still just closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id received here is the section_id column, not the row _id, because
        // LeagueAdapter.getItemId returns it.
        String name = mAdapter.getSectionName(position);
        launchSection(name, id);
    }

    /**
     * Launch intent.
     */
    public void launchSection(String name, long sectionId) {
        final Intent intent = new Intent(this, PageListActivity.class);
        intent.putExtra(PageListActivity.EXTRA_SECTION_ID, sectionId);
        intent.putExtra(PageListActivity.EXTRA_SECTION_NAME, name);
        startGeniusActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Sections of mLeagueId ordered by _id, with the three columns that SectionQuery's indexes
        // point into.
        return new CursorLoader(this, GeniusModel.League.buildLeagueSectionsUri(mLeagueId), SectionQuery.PROJECTION,
                null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Auto-open needs three conditions: mFinishedFirstTask is set, the cursor is non-null, and
        // the cursor has exactly one row. Before the flag is set, a single row is simply listed.
        if (mFinishedFirstTask && data != null && data.getCount() == 1 && data.moveToFirst()) {
            // if only one section found, go right to it
            launchSection(data.getString(SectionQuery.NAME), data.getLong(SectionQuery.SECTION_ID));
            // This screen is closed after launching, so going back from the section skips past it.
            finish();
        } else {
            // Replaces the adapter's cursor; a null cursor empties the list.
            mAdapter.changeCursor(data);
            // moveToFirst returns false only for zero rows. The empty text appears only after the
            // first task has finished with no rows, and it stays hidden while that task is still
            // pending, even if the cursor is empty.
            if (mFinishedFirstTask && (data == null || !data.moveToFirst())) {
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps no reference to data the loader is releasing.
        mAdapter.changeCursor(null);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * The index constants must match the PROJECTION order; the displayed name comes from the
     * course_name column.
     */
    interface SectionQuery {
        String[] PROJECTION = {
                "_id",           //0
                "section_id",    //1
                "course_name"    //2
        };

        int SECTION_ID = 1;
        int NAME = 2;
    }

    public static class LeagueAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        /**
         * Auto-requery is off, so fresh rows arrive only through changeCursor from the loader
         * callbacks.
         */
        public LeagueAdapter(FragmentActivity activity, Cursor c) {
            super(activity, c, false);
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public long getItemId(int position) {
            // Returns section_id so that list clicks carry the section id. With no cursor, the
            // position itself is returned. This moves the adapter's shared cursor as a side
            // effect.
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getLong(SectionQuery.SECTION_ID);
            }
            return position;
        }

        /**
         * Null when no cursor is attached; otherwise the course_name at that position. Like
         * getItemId, it moves the adapter's cursor.
         */
        public String getSectionName(int position) {
            String sectionName = null;
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                sectionName = cursor.getString(SectionQuery.NAME);
            }
            return sectionName;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.name.setText(cursor.getString(SectionQuery.NAME));

            // The logo letter is the name's first character, which the builder later uppercases.
            // An empty name gives an empty letter.
            String logoText = "";
            if (!holder.name.getText().equals("")) {
                logoText = holder.name.getText().toString().substring(0, 1);
            }

            // The image is cleared and rebuilt on every binding, so a recycled row shows the letter
            // of its current section, with a colour taken from the row position.
            currentColor = cursor.getPosition() % colors.length;
            holder.logo.setImageDrawable(null);
            if (holder.logo.getDrawable() == null) {
                // Draws a square-cornered tile (radius 0) with the letter in the palette colour,
                // in the bold font at size 90. For the row at position 13, 13 % 10 = 3 selects
                // colors[3], so rows 3, 13 and 23 share a colour.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(colors[currentColor])
                        .useFont(memberPortalActivity.proximaNovaFontBold)
                        .fontSize(90)
                        .toUpperCase()
                        .endConfig()
                        .buildRect(logoText, 0);
                holder.logo.setImageDrawable(drawable);
                holder.name.setTypeface(memberPortalActivity.proximaNovaFont);
                // The increment wraps 9 back to 0, but the next bindView overwrites currentColor
                // from its own row position, so colours depend only on position.
                currentColor++;
                if (currentColor == 10) {
                    currentColor = 0;
                }
                holder.logoSet = true;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent. The holder caches the three child views so that bindView
            // avoids repeated lookups on recycled rows.
            final View view = mInflater.inflate(R.layout.item_member_portal, null, false);
            final ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.section_item_title);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            holder.logo = (ImageView) view.findViewById(R.id.logo);
            holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // On press the row turns light grey, and 200 ms later the border drawable is
                    // restored. postDelayed calls the Thread object's run on the UI thread, which
                    // only forwards to runOnUiThread, so no separate thread is started.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                memberPortalActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        holder.relativeLayout.setBackground(memberPortalActivity.getResources().getDrawable(R.drawable.listview_item_border));
                                    }
                                });
                            }
                        });
                        holder.relativeLayout.postDelayed(thread, 200);
                    }
                    // Returning false leaves the event unconsumed, so the ListView still handles
                    // the touch and fires onItemClick.
                    return false;
                }
            });
            view.setTag(holder);
            return view;
        }

        public static class ViewHolder {
            TextView name;
            RelativeLayout relativeLayout;
            ImageView logo;
            boolean logoSet = false;
        }

    }

}
