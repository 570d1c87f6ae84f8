/*
 * Shows the current league's photo albums as a list and opens the photo upload screen for the
 * album a user taps. onCreate sets up fonts, the hamburger button and the list, then starts a
 * cursor loader over the league's albums. onLoadFinished hands the cursor to AlbumAdapter, or
 * skips the list when there is exactly one album. AlbumAdapter binds each row's name and asks an
 * image fetcher for its cover, and the fetcher calls back into getImageUrl for that row's URL. A
 * static reference to the live activity lets the adapter's delayed touch feedback reach the UI
 * thread, and it is cleared on destroy.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.utils.ImageCache;
import com.alrilio.android.leaguegenius.utils.ImageFetcher;
import com.alrilio.android.leaguegenius.utils.ImageResizer;
import com.alrilio.android.leaguegenius.utils.ImageWorker;
import com.alrilio.android.leaguegenius.utils.Utils;

import io.fabric.sdk.android.Fabric;

/**
 *  The activity containing the league's album list.
 * 
 * @see ListView
 *
 */
public class AlbumListActivity extends GeniusActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String SERVICE_CLIENT_TAG = "album_list";

    /**
     * Column list for the album query. The int constants are indexes into PROJECTION, so both must
     * change together if columns are added or reordered. Index 0 is _id, which CursorAdapter
     * needs.
     */
    interface AlbumQuery {
        String[] PROJECTION = new String[] {
                "_id", "album_name",
                "album_id", "cover_url",
        };

        int NAME = 1;
        int ALBUM_ID = 2;
        int COVER_URL = 3;

    }

    private AlbumAdapter mAdapter;
    private TextView mEmpty;
    /**
     * Static so the static AlbumAdapter.newView can apply it. It is set in onCreate, so rows must
     * not be created before then.
     */
    private static Typeface proximaNovaFont;
    // Hamburger icon
    private TextView menuImage;
    private TextView title;

    /**
     * Current instance, read by the row touch callback to post work to the UI thread; it is null
     * when no instance is alive.
     */
    private static AlbumListActivity albumListActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_album);
        // The action bar is hidden; the layout's own title view and menu button take its place.
        getSupportActionBar().hide();
        albumListActivity = this;

        Fabric.with(this, new Crashlytics());

        // Crash reports are tagged with the league id, league name and login value. Any exception
        // while tagging is swallowed, so it cannot stop the screen from opening.
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception e) {}

        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.albums_empty);

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);

        // Replace back arrow with Hamburger icon
        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface iconsFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(iconsFont);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                // CLEAR_TOP returns to a dashboard already in the back stack instead of stacking a
                // new one, and the league id goes with it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                startGeniusActivity(i);
            }
        });

        final ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        mAdapter = new AlbumAdapter(this, null);
        listView.setAdapter(mAdapter);

        // Loader 0 queries the league's albums, and its results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points to this instance, so destroying
        // an older instance does not wipe a newer one's.
        if (albumListActivity == this) {
            albumListActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the album_id returned by AlbumAdapter.getItemId, not the row's _id.
        launchUpload(id);
    }

    /**
     * Opens the upload screen for one album with its back button shown. onLoadFinished also calls
     * it to skip the list.
     */
    public void launchUpload(final long id) {
        final Intent intent = new Intent(this, UploadPhotoActivity.class);
        intent.putExtra("show_back_btn", true);
        intent.putExtra("album_id", id);
        startGeniusActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Albums are sorted by album_id descending, so the highest id comes first.
        return new CursorLoader(this,
                GeniusModel.League.buildLeagueAlbumsUri(mLeagueId),
                AlbumQuery.PROJECTION,
                null,
                null,
                "album_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Once the first task has finished, a league with exactly one album goes straight to that
        // album's upload screen and this activity finishes. In that case the cursor is never given
        // to the adapter and the list is never shown.
        if (mFinishedFirstTask && cursor != null && cursor.getCount() == 1) {
            if (cursor.moveToFirst()) {
                launchUpload(cursor.getLong(AlbumQuery.ALBUM_ID));
                finish();
                return;
            }
        }

        mAdapter.changeCursor(cursor);
        // The empty view appears only when the first task has finished and the cursor is null or
        // has no rows, since moveToFirst returns false on zero rows. Before that, zero rows leave
        // it hidden.
        if (mFinishedFirstTask && (cursor == null || !cursor.moveToFirst())) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor closes the previous cursor, so the adapter holds no cursor after a reset.
        mAdapter.changeCursor(null);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Cursor-backed row adapter that also acts as the image worker's source of cover URLs and
     * image count.
     */
    public static class AlbumAdapter extends CursorAdapter implements ImageWorker.ImageWorkerAdapter {

        private LayoutInflater mInflater;
        private ImageResizer mImageWorker;

        public AlbumAdapter(FragmentActivity activity, Cursor c) {
            // Passing false turns off automatic requery, so new data comes only through
            // changeCursor from the loader.
            super(activity, c, false);

            mInflater = LayoutInflater.from(activity);

            final ImageCache.ImageCacheParams imgCacheParams =
                    new ImageCache.ImageCacheParams("page_thumbs");

            // The memory cache gets a fifth of the app's memory class, in bytes. For example, a
            // memory class of 64 gives 1024 * 1024 * 64 = 67108864, then / 5 = 13421772 in int
            // arithmetic.
            imgCacheParams.memCacheSize =
                    1024 * 1024 * Utils.getMemoryClass(activity) / 5;

            mImageWorker = new ImageFetcher(activity, 180);
            // The fetcher calls back into this adapter for URLs by position, so the adapter is
            // attached before any loadImage call.
            mImageWorker.setAdapter(this);
            mImageWorker.setLoadingImage(R.drawable.league_placeholder);
            mImageWorker.setImageCache(ImageCache.findOrCreateCache(activity, imgCacheParams));
        }

        /**
         * Returns the album_id column, so list click ids are album ids. With no cursor it falls
         * back to the position. It moves the shared cursor, as getImageUrl does.
         */
        @Override
        public long getItemId(int position) {
            final Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getLong(AlbumQuery.ALBUM_ID);
            } else {
                return position;
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.name.setText(cursor.getString(AlbumQuery.NAME));
            // Loads by row position; the worker resolves the actual URL through getImageUrl.
            mImageWorker.loadImage(cursor.getPosition(), holder.thumb);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_album, null, false);

            final ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.album_item_name);
            holder.name.setTypeface(proximaNovaFont);

            holder.thumb = (CustomImageView) view.findViewById(R.id.album_item_thumb);

            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);

            view.setTag(holder);

            // Touch feedback: a press turns the row grey, and 200 ms later the border drawable is
            // restored. Returning false leaves the touch to the list, so item clicks still work.
            holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));

                        // The Thread serves only as a Runnable: postDelayed runs its run() on the
                        // main thread, and it is never started. It reads the static instance
                        // because the adapter holds no activity reference, and it does nothing
                        // once that is null.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final AlbumListActivity activity = AlbumListActivity.albumListActivity;
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.relativeLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.listview_item_border));
                                    }
                                });

                            }
                        });

                        holder.relativeLayout.postDelayed(t, 200);
                    }

                    return false;
                }
            });

            return view;
        }

        class ViewHolder {
            TextView name;
            ImageView thumb;
            RelativeLayout relativeLayout;
        }

        /**
         * Gives the image worker the cover_url at a position, or null when there is no cursor.
         * Moving the cursor here shares position state with getItemId.
         */
        @Override
        public Object getImageUrl(int position) {
            final Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getString(AlbumQuery.COVER_URL);
            } else {
                return null;
            }
        }

        /**
         * The image count equals the adapter's row count.
         */
        @Override
        public int getImageCount() {
            return getCount();
        }

    }

}
