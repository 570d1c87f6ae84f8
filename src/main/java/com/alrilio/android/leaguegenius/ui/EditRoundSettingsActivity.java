/*
 * Lists the league's rounds with a checkbox for one round setting, chosen by the
 * round_settings_name extra, and sends each toggle to the background service. onCreate shows a
 * progress dialog and starts a service task that fetches the rounds. When onServiceResult gets
 * code 4 with no action extra, it builds RoundSettingsAdapter and starts the cursor loader; code 5
 * shows the empty view instead. The adapter checks each row from the column matching the setting.
 * Each checkbox gets a CheckClickListener that flips the box and starts an update task with the
 * round id, setting name and new value. Static fields let the static adapter reach the font and
 * the current instance.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;

import io.fabric.sdk.android.Fabric;

/**
 *  The activity containing a list of the rounds to edit a round setting for.
 * 
 * @see ListView
 *
 */
public class EditRoundSettingsActivity extends GeniusActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String SERVICE_CLIENT_TAG = "round_settings";

    /**
     * The int constants are indexes into PROJECTION, and index 0 is _id for CursorAdapter. Keep
     * both in step.
     */
    interface RoundSettingsQuery {
        String[] PROJECTION = new String[] {
                "_id", "round_id", "round_name",
                "pretty_date",
                "round_real_time_mode",
                "tournaments_in_progress",
                "teesheet_released"
        };

        int ROUND_ID = 1;
        int NAME = 2;
        int PRETTY_DATE = 3;
        int REAL_TIME_MODE = 4;
        int TOURNAMENTS_IN_PROGRESS = 5;
        int TEESHEET_RELEASED = 6;
    }

    /**
     * Intent extra naming the setting to edit. Its value is compared with the three
     * ROUND_SETTINGS_ constants, which pick the title, the column read in bindView and the
     * parameter name sent on update.
     */
    public static final String EXTRA_ROUND_SETTINGS_NAME = "round_settings_name";
    public static final String ROUND_SETTINGS_REAL_TIME_MODE = "real_time_mode";
    public static final String ROUND_SETTINGS_TOURNAMENTS_IN_PROGRESS = "tournaments_in_progress";
    public static final String ROUND_SETTINGS_TEESHEET_RELEASED = "teesheet_released";


    private TextView mEmpty;
    private ProgressDialog mProgressDialog;
    private RoundSettingsAdapter mAdapter;
    private String mSettingsName;

    //Back arrow
    private TextView backArrow;
    /**
     * Static so the static RoundSettingsAdapter.newView can apply it; it is set in onCreate.
     */
    private static Typeface proximaNovaFont;
    private Typeface proximaNovaFontBold;
    /**
     * Current instance, read by the checkbox touch callback and cleared in onDestroy.
     */
    private static EditRoundSettingsActivity editRoundSettingsActivity;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static SharedPreferences mLeagueColors;
    private String red_code;
    private String blue_code;
    private String green_code;
    private static int leagueColor;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_edit_round_settings);

        // Read first, because the title choice below and the adapter's bindView depend on it.
        mSettingsName = getIntent().getStringExtra(EXTRA_ROUND_SETTINGS_NAME);

        Fabric.with(this, new Crashlytics());

        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception e) {}

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // If the name matches none of the three constants, setTitle is not called here.
        if (ROUND_SETTINGS_REAL_TIME_MODE.equals(mSettingsName)) {
            actionBar.setTitle(R.string.edit_round_settings_title_real_time_mode);
        } else if (ROUND_SETTINGS_TOURNAMENTS_IN_PROGRESS.equals(mSettingsName)) {
            actionBar.setTitle(R.string.edit_round_settings_title_tournaments_in_progress);
        } else if (ROUND_SETTINGS_TEESHEET_RELEASED.equals(mSettingsName)) {
            actionBar.setTitle(R.string.edit_round_settings_title_teesheet_released);
        }
        // The action bar is hidden, but the title chosen above is copied into the layout's title
        // view below.
        getSupportActionBar().hide();

        backArrow = (TextView) findViewById(R.id.menu_img);
        Typeface iconsFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(iconsFont);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));

        editRoundSettingsActivity = this;

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        title.setText(actionBar.getTitle().toString());

        // Get league's colors.
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);
        // The three colour parts must already be stored as decimal strings under red_code,
        // green_code and blue_code; Integer.parseInt throws on null or non-numeric text.
        leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        backArrow.setTextColor(leagueColor);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The touch listener adds press feedback; the click listener above still handles the
        // click.
        backArrow.setOnTouchListener(getOnTouchListenerEffect());

        // Indeterminate, non-cancelable dialog, dismissed when the fetch reports code 4 or 5.
        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.dashboard_loading), true, false);

        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.rounds_empty);

        // Hide the empty view just before the tasks are fired off.
        mEmpty.setVisibility(View.GONE);

        // Fetches the league's rounds in settings mode; the result comes back through
        // onServiceResult.
        final Intent roundSettingsIntent = new Intent(EditRoundSettingsActivity.this,
                GeniusService.class);
        roundSettingsIntent.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
        roundSettingsIntent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
        roundSettingsIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE",
                "settings");
        startGeniusTask(roundSettingsIntent);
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
    public void onServiceResult(ServiceTask serviceTask, int statusCode, Bundle data) {
        // The base class handles each result before the codes below are checked.
        super.onServiceResult(serviceTask, statusCode, data);

        switch (statusCode) {
            // Code 3 needs no action here.
            case 3:
                break;

            case 4:
                // Only results without an action extra rebuild the list; results that carry one
                // leave it as is.
                if (data.getString("action") == null) {
                    // Initial data fetch task is done.
                    final ListView listView = (ListView) findViewById(android.R.id.list);
                    // The scroll position is captured before the adapter is replaced. For example,
                    // with row 3 first visible, its top at 40 and top padding 10, itemTop is 30,
                    // and setSelectionFromTop puts row 3 back 30 px below the padding. With no
                    // visible child the offset is 0.
                    final int pos = listView.getFirstVisiblePosition();
                    final View item = listView.getChildAt(0);
                    final int itemTop = item == null ? 0 : (item.getTop() - listView.getPaddingTop());

                    mAdapter = new RoundSettingsAdapter(this);
                    listView.setAdapter(mAdapter);
                    listView.setSelectionFromTop(pos, itemTop);

                    // The loader starts only after mAdapter exists, because onLoadFinished and
                    // onLoaderReset call it directly. initLoader reuses loader 0 if it already
                    // exists.
                    getSupportLoaderManager().initLoader(0, null, this);

                    // Any exception from dismissing the dialog is ignored.
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
                break;

             case 5:
                 // Code 5 shows the empty view and closes the dialog without building the list.
                 mEmpty.setVisibility(View.VISIBLE);
                 try {
                     mProgressDialog.dismiss();
                 } catch (Exception ex) {
                 }
                 break;

             default:
                 break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows come back ordered by _id.
        return new CursorLoader(this,
                GeniusModel.League.buildLeagueRoundsUri(mLeagueId),
                RoundSettingsQuery.PROJECTION,
                null,
                null,
                "_id");
    }

    /**
     * Grey background on press, white on release. Returning false lets the click listener still
     * fire.
     */
    private View.OnTouchListener getOnTouchListenerEffect() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
        // The empty view shows only after the first task has finished and the cursor is null or
        // has no rows.
        if (mFinishedFirstTask && (cursor == null || !cursor.moveToFirst())) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor closes the previous cursor, so the adapter holds none after a reset.
        mAdapter.changeCursor(null);
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points to this instance, so a newer
        // instance keeps its own.
        if (editRoundSettingsActivity == this) {
            editRoundSettingsActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Starts with no cursor; rows appear once the loader hands one over through changeCursor.
     */
    public static class RoundSettingsAdapter extends CursorAdapter {

        public static class ViewHolder {
            TextView name;
            TextView prettyDate;
            CheckedTextView check;
        }

        private LayoutInflater mInflater;
        /**
         * Held so each bind can read mSettingsName and each click listener can start update tasks.
         */
        private EditRoundSettingsActivity mActivity;

        public RoundSettingsAdapter(EditRoundSettingsActivity activity) {
            super(activity, null, false);
            mActivity = activity;
            mInflater = LayoutInflater.from(activity);

        }

        /**
         * Returns the round_id column, falling back to the position when there is no cursor. It
         * moves the cursor to that position.
         */
        @Override
        public long getItemId(int position) {
            final Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getLong(RoundSettingsQuery.ROUND_ID);
            } else {
                return position;
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            holder.name.setText(cursor.getString(RoundSettingsQuery.NAME));
            holder.prettyDate.setText(cursor.getString(RoundSettingsQuery.PRETTY_DATE));
            // Only the column for the current setting is read: a value of 1 checks the box, and
            // any other value unchecks it. If the name matches none of the three, the recycled
            // view keeps its previous check state.
            if (ROUND_SETTINGS_REAL_TIME_MODE.equals(mActivity.mSettingsName)) {
                holder.check.setChecked(cursor.getInt(RoundSettingsQuery.REAL_TIME_MODE) == 1 ? true : false);
            } else if (ROUND_SETTINGS_TOURNAMENTS_IN_PROGRESS.equals(mActivity.mSettingsName)) {
                holder.check.setChecked(cursor.getInt(RoundSettingsQuery.TOURNAMENTS_IN_PROGRESS) == 1 ? true : false);
            } else if (ROUND_SETTINGS_TEESHEET_RELEASED.equals(mActivity.mSettingsName)) {
                holder.check.setChecked(cursor.getInt(RoundSettingsQuery.TEESHEET_RELEASED) == 1 ? true : false);
            }

            // A new listener is set on every bind, so a recycled row's checkbox sends this row's
            // round id.
            final long roundId = cursor.getLong(RoundSettingsQuery.ROUND_ID);
            holder.check.setOnClickListener(
                    new CheckClickListener(mActivity, roundId, mActivity.mSettingsName));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_edit_round_settings, null, false);
            final ViewHolder holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.round_settings_item_name);
            holder.prettyDate = (TextView) view.findViewById(R.id.round_settings_item_pretty_date);

            // Uses the static font set in onCreate.
            holder.name.setTypeface(proximaNovaFont);
            holder.prettyDate.setTypeface(proximaNovaFont);

            holder.check = (CheckedTextView) view.findViewById(R.id.round_settings_item_check);
            // A press turns the box grey, and 200 ms later the border drawable is restored on the
            // main thread. The Thread serves only as a Runnable for postDelayed and is never
            // started; it does nothing once the static instance is null. Returning false keeps the
            // click listener working.
            holder.check.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.check.setBackgroundColor(Color.rgb(213, 213, 213));

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (EditRoundSettingsActivity.editRoundSettingsActivity == null) return;
                                EditRoundSettingsActivity.editRoundSettingsActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.check.setBackground(EditRoundSettingsActivity.editRoundSettingsActivity.getResources().getDrawable(R.drawable.listview_item_border));
                                    }
                                });

                            }
                        });
                        holder.check.postDelayed(t, 200);
                    }

                    return false;
                }
            });

            view.setTag(holder);

            return view;
        }

    }

    /**
     * Click handler for one round's checkbox, bound to that round's id.
     */
    public static class CheckClickListener  implements View.OnClickListener {

        private EditRoundSettingsActivity mActivity;
        private long mRoundId;

        public CheckClickListener(EditRoundSettingsActivity activity, long roundId, String
                settingsName) {
            mActivity = activity;
            mRoundId = roundId;
        }

        @Override
        public void onClick(View v) {
            final CheckedTextView view = (CheckedTextView) v;
            // The box is flipped before the request is built, so the state now shown is the value
            // sent as the parameter.
            view.setChecked(!view.isChecked());

            final Intent serviceIntent = new Intent(mActivity, GeniusService.class);
            serviceIntent.setAction("com.alrilio.android.leaguegenius.action.UPDATE_ROUND_SETTINGS");
            serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
            serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
            // The settings name doubles as the parameter name. Its three values match the column
            // names in RoundSettingsQuery.PROJECTION, except that real_time_mode is read from
            // round_real_time_mode (the round table's real_time_mode is always 1).
            serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_SETTINGS_PARAM_NAME",
                    mActivity.mSettingsName);
            serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_SETTINGS_PARAM_VALUE",
                    view.isChecked());
            // Runs as a service task through the activity, like the initial round fetch.
            mActivity.startGeniusTask(serviceIntent);
        }
    }

}
