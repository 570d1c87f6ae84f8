/*
 * Shows the leagues stored in the app's content provider as a searchable list and opens the
 * dashboard for the one the user picks. A CursorLoader queries the league table; each new search
 * text restarts that loader with a LIKE filter, and LeagueAdapter binds the rows and serves
 * per-row fields by position. Picking a league saves its RGB codes and branded logo URL to the
 * "league_colors" preferences, and onResume and onLoadFinished read those codes back to tint the
 * header and the list's scrollbar. A static reference to the live activity lets row touch handlers
 * reach the UI thread, and onDestroy clears it.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.utils.ImageCache;
import com.alrilio.android.leaguegenius.utils.ImageFetcher;
import com.alrilio.android.leaguegenius.utils.ImageWorker;
import com.alrilio.android.leaguegenius.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LeagueListActivity extends GeniusActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * One preferences file serves two roles: mState writes the chosen league's colors to it and
     * mLeagueColors reads them back.
     */
    private static final String STATE_PREFS_NAME = "league_colors";
    private static final String LEAGUE_RED_CODE = "red_code";
    private static final String LEAGUE_BLUE_CODE = "blue_code";
    private static final String LEAGUE_GREEN_CODE = "green_code";
    private static final String LEAGUE_BRANDED_LOGO_URL = "branded_logo_url";
    private ListView list;
    private LeagueAdapter mAdapter;
    private TextView mEmpty;
    private String mSearchQuery;
    private RelativeLayout alertArea;
    private TextView text1;
    private TextView text2;
    private TextView title;
    private SearchView searchView;
    private LinearLayout searchLiniarLayout;
    private Typeface proximaNovaFontBold;
    private String red_code;
    private String blue_code;
    private String green_code;
    /**
     * Static, so every instance of this activity shares the last colors read.
     */
    private static SharedPreferences mLeagueColors;
    private static int leagueColor;
    private SharedPreferences mState;
    private TextView menuImage;
    private static final String SERVICE_CLIENT_TAG = "league_list";
    /**
     * Static handle to the live activity, used by adapter touch handlers; it is only cleared by
     * the instance that set it.
     */
    private static LeagueListActivity leagueListActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_league_list);

        /* init the Crashlytics
      	 */
      	Fabric.with(this, new Crashlytics());
      	//Attach league and login info to crash reports
      	try {
      	    Crashlytics.setLong("league_id", mLeagueId);
      	    Crashlytics.setString("league_name", mLeagueName);
      	    Crashlytics.setString("login", LoginActivity.loginCredentials);
      	} catch (Exception ignore) {

      	}
        // The layout supplies its own title bar, so the action bar is hidden.
        getSupportActionBar().hide();

        proximaNovaFontBold = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_bold.otf");

        title = (TextView) findViewById(R.id.title);
        final Typeface proximaNovaFontSemibold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        title.setTypeface(proximaNovaFontSemibold);

        alertArea = (RelativeLayout) findViewById(R.id.alert);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text1.setTypeface(proximaNovaFontSemibold);
        text2.setTypeface(proximaNovaFontBold);

        menuImage = (TextView) findViewById(R.id.menu_img);
        // The menu "image" is text: the hamburger string is drawn as a glyph by the Font Awesome
        // typeface.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(font);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try {
                    // Opens the first league in the list; an empty cursor makes the row lookup
                    // throw, which is caught so the tap does nothing.
                    launchLeague(0);
                }
                catch (Exception e){

                }
            }
        });
        searchLiniarLayout = (LinearLayout) findViewById(R.id.search_layout);
        leagueListActivity = this;
        // Looks up the SearchView's internal search button by its framework id name, so that
        // tapping anywhere in the surrounding layout behaves like tapping the magnifier.
        int id = getResources().getIdentifier("android:id/search_button", null, null);
        searchView = (SearchView) findViewById(R.id.searchFoursome);
        final ImageView searchMagnifier = (ImageView) searchView.findViewById(id);
        searchLiniarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                searchMagnifier.performClick();
            }
        });
        list = (ListView) findViewById(android.R.id.list);
        list.setOnItemClickListener(this);
        mAdapter = new LeagueAdapter(this, null);
        list.setAdapter(mAdapter);

        // Loader id 0 is the only loader here; search() restarts this same id to apply a new
        // filter.
        getSupportLoaderManager().initLoader(0, null, this);
        mState = getSharedPreferences(STATE_PREFS_NAME, MODE_PRIVATE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the two static fetch flags on GgidActivity each time this screen comes back into
        // view.
        GgidActivity.roundsAreFetchd = false;
        GgidActivity.foursomesAreFetched = false;
        try
        {
            mLeagueColors = getSharedPreferences(STATE_PREFS_NAME, MODE_PRIVATE);
            red_code = mLeagueColors.getString(LEAGUE_RED_CODE, null);
            blue_code = mLeagueColors.getString(LEAGUE_BLUE_CODE, null);
            green_code = mLeagueColors.getString(LEAGUE_GREEN_CODE, null);
            // Integer.parseInt throws if any stored code is missing or not numeric, so in that
            // case the catch below leaves the default colors in place. Example: "34", "139", "34"
            // give Color.rgb(34, 139, 34); the argument order is red, green, blue, not the order
            // the strings were read in.
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code),Integer.parseInt(blue_code));
            alertArea.setBackgroundColor(leagueColor);
            // Reaches the framework's private scrollbar object through reflection to tint the
            // vertical thumb with the league color; if any field or method is missing on this
            // platform, the exception is only logged.
            Field f1 = View.class.getDeclaredField("mScrollCache");
            f1.setAccessible(true);
            Object scrollabilityCache = f1.get(list);
            Field f2 = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            f2.setAccessible(true);
            Object scrollBar = f2.get(scrollabilityCache);
            Method m = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            m.setAccessible(true);
            m.invoke(scrollBar,new ColorDrawable(leagueColor));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_foursomes_ss, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchView != null)
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
        // The query listener is attached only here, so typing does not filter the list until the
        // options menu has been created.
        searchView.setOnQueryTextListener(this);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.league_list_menu_logout:
                final Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("was_logged_out", true);
                // CLEAR_TOP returns to an existing login screen in the back stack, and finish()
                // removes this list so it cannot be reached again after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startGeniusActivity(intent);
                overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_activity_exit);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onQueryTextSubmit(final String query) {
        search(query);
        return true;
    }
    @Override
    public boolean onQueryTextChange(final String newText) {
        // Every keystroke restarts the loader, so the list filters live as the user types, not
        // only on submit.
        search(newText);
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        launchLeague(position);

    }
    public void search(final String query) {
        mSearchQuery = query;
        // restartLoader drops the old query and calls onCreateLoader again, which reads
        // mSearchQuery.
        getSupportLoaderManager().restartLoader(0, null, this);
    }
    public void launchLeague(int position)
    {
        // Each accessor moves the adapter's shared cursor to this position, so all the values
        // below come from the same row.
        long leagueIds = mAdapter.getItemId(position);
        String leagueName = mAdapter.getLeagueName(position);
        boolean canManage = mAdapter.canManage(position);
        String red_code = mAdapter.getLeagueRedCode(position);
        String green_code = mAdapter.getLeagueGreenCode(position);
        String blue_code = mAdapter.getLeagueBlueCode(position);
        String branded_logo_url = mAdapter.getBrandedLogoUrl(position);
        // commit() writes synchronously, so the new colors are on disk before the dashboard starts
        // and before this screen resumes.
        mState.edit().putString(LEAGUE_RED_CODE, red_code)
                .putString(LEAGUE_GREEN_CODE, green_code)
                .putString(LEAGUE_BLUE_CODE, blue_code)
                .putString(LEAGUE_BRANDED_LOGO_URL, branded_logo_url)
                .commit();
        final Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", leagueIds);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", leagueName);
        intent.putExtra("prev_activity_leagueList", true);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", canManage);
        // The dashboard gets an up button only when there is something to return to: more than one
        // league is listed, or a search filter is active. A single unfiltered league gives false.
        intent.putExtra("display_home_as_up", mAdapter.getCount() > 1 || !TextUtils.isEmpty(mSearchQuery));
        startActivity(intent);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = null;
        if (!TextUtils.isEmpty(mSearchQuery))
            selection = "league_name LIKE '%" + mSearchQuery.replace("'", "''") + "%'";
        // Rows come back in _id order, so position 0 is the league with the lowest _id among those
        // matching.
        return new CursorLoader(this, GeniusModel.League.CONTENT_URI, LeagueQuery.PROJECTION, selection, null, "_id");
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
        // Colors are re-applied only while no search has ever run. After the first search, even
        // one cleared to empty text, mSearchQuery is non-null and this block is skipped.
        if(mSearchQuery == null) {
            mLeagueColors = getSharedPreferences(STATE_PREFS_NAME, MODE_PRIVATE);
            red_code = mLeagueColors.getString(LEAGUE_RED_CODE, null);
            blue_code = mLeagueColors.getString(LEAGUE_BLUE_CODE, null);
            green_code = mLeagueColors.getString(LEAGUE_GREEN_CODE, null);
            // Fall back to the first league's colors only when there is a league to read
            if ((red_code == null || blue_code == null || green_code == null) && mAdapter.getCount() > 0) {
                red_code = mAdapter.getLeagueRedCode(0);
                blue_code = mAdapter.getLeagueBlueCode(0);
                green_code = mAdapter.getLeagueGreenCode(0);
            }
            try {
                leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
                alertArea.setBackgroundColor(leagueColor);
                Field f1 = View.class.getDeclaredField("mScrollCache");
                f1.setAccessible(true);
                Object scrollabilityCache = f1.get(list);
                Field f2 = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                f2.setAccessible(true);
                Object scrollBar = f2.get(scrollabilityCache);
                Method m = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
                m.setAccessible(true);
                m.invoke(scrollBar, new ColorDrawable(leagueColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            // Leaves the cursor on the first row after the adapter has taken it.
            cursor.moveToFirst();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's cursor so it no longer refers to data the loader is about to
        // close.
        mAdapter.changeCursor(null);
    }
    /**
     * Column indexes below must match the order of PROJECTION; index 0 (_id) is not read by index
     * anywhere here.
     */
    interface LeagueQuery {
        String[] PROJECTION = {
                "_id",
                "league_id",
                "league_name",
                "logo_url",
                "can_manage",
                "red_code",
                "green_code",
                "blue_code",
                "branded_logo_url"
        };

        int LEAGUE_ID = 1;
        int NAME = 2;
        int LOGO_URL = 3;
        int CAN_MANAGE = 4;
        int RED_CODE = 5;
        int GREEN_CODE = 6;
        int BLUE_CODE = 7;
        int BRANDED_LOGO_URL = 8;
    }
    /**
     * CursorAdapter for league rows that also acts as the image source for ImageFetcher, which
     * asks it for logo URLs and the item count by position.
     */
    public static class LeagueAdapter extends CursorAdapter implements ImageWorker.ImageWorkerAdapter {
        private LayoutInflater mInflater;
        private ImageFetcher mImageFetcher;
        public LeagueAdapter(FragmentActivity activity, Cursor cursor) {
            // Passing false turns off auto-requery; fresh data arrives only through changeCursor
            // from the loader callbacks.
            super(activity, cursor, false);
            mInflater = LayoutInflater.from(activity);
            // Prepare ImageFetcher
            final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("league_thumbs");
            // Gives the memory cache one fifth of the app's memory class, taken in megabytes.
            // Example: a memory class of 64 gives 64 × 1,048,576 / 5 = 13,421,772 bytes after
            // integer division.
            cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(activity) / 5;
            mImageFetcher = new ImageFetcher(activity, 180);
            mImageFetcher.setAdapter(this);
            // The placeholder is shown in each thumbnail until its logo has loaded.
            mImageFetcher.setLoadingImage(R.drawable.league_placeholder);
            mImageFetcher.setImageCache(ImageCache.findOrCreateCache(activity, cacheParams));
        }
        /**
         * Returns the league_id column rather than the row _id, so list clicks and launchLeague
         * receive the server league id; with no cursor, the position itself is returned.
         */
        @Override
        public long getItemId(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getLong(LeagueQuery.LEAGUE_ID);
            }
            return position;
        }
        public String getLeagueName(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(LeagueQuery.NAME);
            }
            return null;
        }
        public boolean canManage(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                // Only a stored value of exactly 1 grants manage rights; any other value, or a
                // missing cursor, gives false.
                return c.getInt(LeagueQuery.CAN_MANAGE) == 1;
            }
            return false;
        }
        public String getLeagueRedCode(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(LeagueQuery.RED_CODE);
            }
            return null;
        }
        public String getLeagueGreenCode(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(LeagueQuery.GREEN_CODE);
            }
            return null;
        }
        public String getLeagueBlueCode(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(LeagueQuery.BLUE_CODE);
            }
            return null;
        }
        public String getBrandedLogoUrl(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(LeagueQuery.BRANDED_LOGO_URL);
            }
            return null;
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.name.setText(cursor.getString(LeagueQuery.NAME));
            // The image is requested by cursor position; ImageFetcher turns that position into a
            // URL through getImageUrl.
            mImageFetcher.loadImage(cursor.getPosition(), holder.thumb);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup group) {
            View view = mInflater.inflate(R.layout.item_league, null, false);
            final ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.league_item_name);
            holder.thumb = (CustomImageView) view.findViewById(R.id.league_item_thumb);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            // Gives touch feedback by hand: on press the row turns light gray, and about 200 ms
            // later it is reset to the bordered background.
            holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) // briefly highlight the pressed row
                    {
                        holder.relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));// change the background color of the row
                        // The Thread object is only used as a Runnable: postDelayed runs its run()
                        // on the main thread, and no new thread is started.
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Skips the reset if the activity has been destroyed in the
                                // meantime, since its resources are needed to load the drawable.
                                if (leagueListActivity == null) return;
                                leagueListActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        holder.relativeLayout.setBackgroundDrawable(leagueListActivity.getResources().getDrawable(R.drawable.listview_item_border));
                                    }
                                });
                            }
                        });
                        (holder.relativeLayout).postDelayed(th, 200);
                    }
                    // Returning false leaves the event unconsumed, so the ListView still handles
                    // the tap and calls onItemClick.
                    return false;
                }
            });
            view.setTag(holder);
            return view;
        }

        /**
         * Caches the row's child views so bindView avoids repeated findViewById calls.
         */
        public static class ViewHolder {
            TextView name;
            CustomImageView thumb;
            RelativeLayout relativeLayout;
        }

        @Override
        public Object getImageUrl(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                // Thumbnails use the plain logo_url column; the branded logo URL is only saved to
                // preferences when a league is picked.
                return c.getString(LeagueQuery.LOGO_URL);
            }
            return null;
        }

        @Override
        public int getImageCount() {
            // Counts rows in the current cursor, so the image fetcher's range follows the active
            // search filter.
            return getCount();
        }
    }
    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so a newer
        // instance's reference is not removed.
        if (leagueListActivity == this) {
            leagueListActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getServiceClientTag() {
        // Supplies this screen's fixed tag, "league_list", to the base activity.
        return SERVICE_CLIENT_TAG;
    }
}
