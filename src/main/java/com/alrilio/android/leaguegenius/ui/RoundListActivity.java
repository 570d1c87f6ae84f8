/*
 * Shows a league's rounds as a list filtered by the mode its launch extras pick, and sends the
 * chosen round on to a scorecard, leaderboard, tee sheet, launch-shows screen or foursome flow.
 * onCreate reads the extras, starts a cursor loader over the league's rounds and asks
 * GeniusService to fetch them. onLoadFinished fills RoundAdapter, or, when mFinishedFirstTask is
 * set and exactly one round matches, picks that round without showing the list. A picked round
 * goes through launchRound; in foursomes mode that starts a round-detail fetch, and
 * onServiceResult then reads the stored foursomes and players to choose the next screen. The
 * adapter reads the static clickSource, leagueColor and activity reference that onCreate sets, so
 * rows can only be built after onCreate has run.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;

import io.fabric.sdk.android.Fabric;

public class RoundListActivity extends GeniusActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Boolean extras that pick the destination. launchRound checks them in a fixed order (launch
     * shows, leaderboard, tee sheet), so when several are true only the first counts.
     */
    public static final String EXTRA_FORWARD_TO_LEADERBOARD
            = "com.alrilio.android.leaguegenius.extra.forward_to_leaderboard";

    public static final String EXTRA_FORWARD_TO_TEESHEET
            = "com.alrilio.android.leaguegenius.extra.forward_to_teesheet";

    public static final String EXTRA_FORWARD_TO_LAUNCH_SHOWS
            = "com.alrilio.android.leaguegenius.extra.forward_to_launch_shows";

    /**
     * A long extra; any value above 0 switches the screen into foursomes mode and is not used
     * otherwise.
     */
    public static final String EXTRA_FORWARD_TO_ROUND_ID
            = "com.alrilio.android.leaguegenius.extra.forward_to_round_id";

    /**
     * Returned by getServiceClientTag to label this screen's service tasks.
     */
    private static final String SERVICE_CLIENT_TAG = "round_list";

    private boolean mForwardToLeaderboard;
    private boolean mForwardToTeesheet;
    private boolean mForwardToLaunchShows;
    private long mForwardToRoundId;

    /**
     * Static so that the static RoundAdapter can read it in bindView; it is overwritten by each
     * new instance's onCreate and may be null when the extra is absent.
     */
    public static String clickSource;

    /**
     * True in foursomes mode, set either by a forward round id or by clickSource "enter_scores";
     * it makes launchRound start a round-detail fetch instead of opening a screen.
     */
    private boolean mForwardToFoursomesActivity = false;
    /**
     * Stays 0 until launchRound runs in foursomes mode; onServiceResult ignores results while it
     * is 0, so the initial round-list fetch never shows a dialog or opens a foursome screen.
     */
    private long mRoundId = 0;
    private String mRoundName = "";
    /**
     * Set from the tapped row in onItemClick and passed to ScorecardActivity; the single-round
     * shortcut in onLoadFinished passes it while it still holds the empty string.
     */
    private String mRealTimeMode = "";

    private RoundAdapter mAdapter;
    private TextView mEmpty;
    private ProgressDialog mProgressDialog;

    private Typeface proximaNovaFont;
    private TextView title;

    private TextView menuImage;
    private String show_arrow;

    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * Static, like leagueColor and roundListActivity, so the static adapter can reach per-screen
     * values without holding an activity reference of its own.
     */
    private static SharedPreferences mLeagueColors;
    private String red_code;
    private String blue_code;
    private String green_code;

    private static RoundListActivity roundListActivity;
    /**
     * Calendar icon tint in each list row and tint of the back arrow; computed once in onCreate.
     */
    public static int leagueColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_select_round);

        // Fabric init.
        Fabric.with(this, new Crashlytics());

        // Set custom keys for crash detection.
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception ex) { // NOSONAR
            // Empty catch block.
        }

        // The action bar is hidden, so the custom title and menu_img views in the layout act as
        // the toolbar.
        getSupportActionBar().hide();

        mForwardToLeaderboard = getIntent().getBooleanExtra(
                EXTRA_FORWARD_TO_LEADERBOARD, false);
        mForwardToTeesheet = getIntent().getBooleanExtra(
                EXTRA_FORWARD_TO_TEESHEET, false);
        mForwardToLaunchShows = getIntent().getBooleanExtra(
                EXTRA_FORWARD_TO_LAUNCH_SHOWS, false);
        // Read before the adapter is created, because bindView and the launch flow both branch on
        // this value.
        clickSource = getIntent().getStringExtra("click_source");
        // Published before any row can be built, since newView and bindView load fonts and strings
        // through this static reference.
        roundListActivity = this;

        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.rounds_empty);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Created with no cursor; the loader supplies one later through onLoadFinished.
        mAdapter = new RoundAdapter(this, null);
        listView.setAdapter(mAdapter);

        // Loader id 0 is the only loader here; onCreateLoader builds its query from the forward
        // flags read above, so those flags must be set first.
        getSupportLoaderManager().initLoader(0, null, this);

        String roundMode;
        // The mode sent to the fetch follows the same precedence as onCreateLoader's selection:
        // tee sheet, then leaderboard, then scores.
        if (mForwardToTeesheet) {
            roundMode = "teesheets";
        } else if (mForwardToLeaderboard) {
            roundMode = "statistics";
        } else {
            roundMode = "scores";
        }

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

        // Functional toolbar settings.
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        menuImage = (TextView) findViewById(R.id.menu_img);

        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(iconFont);

        Intent intent = getIntent();
        Boolean is_outlined = false;
        try {
            // An extra may be sent to determine if arrow icon is displayed.
            show_arrow = intent.getStringExtra("show_arrow");
            // When the show_arrow extra is missing, show_arrow is null and equals throws, so the
            // catch below installs the hamburger icon; only the string "true" gives the back arrow
            // and the "settings" mode.
            if (show_arrow.equals("true")) {
                title.setText(getString(R.string.select_round));
                // Overrides the mode chosen above, so a screen opened with show_arrow "true"
                // always fetches with mode "settings".
                roundMode = "settings";
            }

            // Arrow icon when needed from multiple places.
            if (show_arrow.equals("true")) {
                menuImage.setText(getString(R.string.scoring_stations_back_arrow_unicode));
                is_outlined = true;
            }
        } catch (Exception ex) {
            // Hamburger icon otherwise.
            menuImage.setText(getString(R.string.hamburger_icon));
            menuImage.setTextColor(Color.BLACK);
            menuImage.setTextSize(30);
        }

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null-checked here because show_arrow may be absent; the arrow returns to
                // RoundSettingsActivity and the hamburger to DashboardActivity, both with
                // CLEAR_TOP and the league id.
                if ((show_arrow != null) && show_arrow.equals("true")) {
                    Intent intent = new Intent(getApplicationContext(), RoundSettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                    startGeniusActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                    startGeniusActivity(intent);
                }
            }
        });

        // Get league colors from preferences.
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        // All three channels must be stored or the default color is used. Color.rgb takes red,
        // green, blue, so the stored strings are passed in that order: with red "10", blue "30",
        // green "20" the call is rgb(10, 20, 30).
        if (red_code != null && blue_code != null && green_code != null) {
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } else {
            leagueColor = getResources().getColor(R.color.genius_orange);
        }

        // Tint the back arrow with the league color.
        if (is_outlined) {
            // Only the back arrow takes the league color; the hamburger keeps the black set in the
            // catch above.
            menuImage.setTextColor(leagueColor);
        }

        mForwardToRoundId = getIntent().getLongExtra(
                EXTRA_FORWARD_TO_ROUND_ID, 0);
        // Both branches start the same FETCH_LEAGUE_ROUNDS task; the forward-round path only
        // forces foursomes mode and adds no "mobile" extra.
        if (mForwardToRoundId > 0) {
            mForwardToFoursomesActivity = true;

            Intent launchIntent = new Intent(this, GeniusService.class);
            launchIntent.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
            launchIntent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
            launchIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", roundMode);
            startGeniusTask(launchIntent);
        } else {
            // Opening from "enter_scores" also turns on foursomes mode, so a tapped round goes
            // through the round-detail fetch.
            if ("enter_scores".equals(clickSource)) {
                mForwardToFoursomesActivity = true;
            }

            Intent launchIntent = new Intent(this, GeniusService.class);
            // The "mobile" extra is sent as "off" for scorecards and "on" for enter_scores; any
            // other clickSource sends none.
            if ("scorecards".equals(clickSource)) {
                launchIntent.putExtra("mobile", "off");
            } else if ("enter_scores".equals(clickSource)) {
                launchIntent.putExtra("mobile", "on");
            }
            launchIntent.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
            launchIntent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
            launchIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", roundMode);
            startGeniusTask(launchIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the action bar hidden in onCreate, the home case is reached only if something shows
        // it again; it simply finishes this screen.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before launchRound so the scorecard branch can forward it. The id argument is the
        // round id, because RoundAdapter.getItemId reads the round_id column instead of _id.
        mRealTimeMode = mAdapter.getItemRealTimeMode(position);
        launchRound(id, mAdapter.getItemName(position), false);
    }

    public void launchRound(long roundId, String roundName, boolean fromRealTime) {
        // Destinations are tried in a fixed order, so the flags need not be exclusive; the
        // scorecard screen is the fallback when no flag holds.
        if (mForwardToLaunchShows) {
            Intent intent = new Intent(this, LaunchShowsActivity.class);
            intent.putExtra("round_id", String.valueOf(roundId));
            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", roundName);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
            // The tee sheet URL is built by filling GeniusApi.URL_TEESHEET with the league id and
            // then the round id.
            intent.setData(Uri.parse(String.format(GeniusApi.URL_TEESHEET, mLeagueId, roundId)));
            startGeniusActivity(intent);
        } else if (mForwardToLeaderboard) {
            Intent intent = new Intent(this, LeaderboardActivity.class);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", roundId);
            startGeniusActivity(intent);
        } else if (mForwardToTeesheet) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", roundName);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
            intent.setData(Uri.parse(String.format(GeniusApi.URL_TEESHEET, mLeagueId, roundId)));
            startGeniusActivity(intent);
        } else if (mForwardToFoursomesActivity) {
            // Kept in fields because the result arrives later in onServiceResult, which needs the
            // id to query foursomes and the name for the FoursomesActivity title.
            mRoundId = roundId;
            mRoundName = roundName;
            Intent intent = new Intent(this, GeniusService.class);
            intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
            intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
            // The fetch_source extra labels this round-detail request as coming from the foursomes
            // flow.
            intent.putExtra("fetch_source", "foursomes_activity");
            startGeniusTask(intent);
        } else {
            Intent intent = new Intent(this, ScorecardActivity.class);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", roundId);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.auto_select_first_editable", true);
            intent.putExtra("real_time_mode", mRealTimeMode);
            intent.putExtra("show_back_btn", true);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.round_name", roundName);
            startGeniusActivity(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String selection;
        // Filters rows by the same mode precedence used in onCreate; both the launch-shows and
        // scores modes fall to real_time_mode=1.
        if (mForwardToTeesheet) {
            selection = "teesheet_released=1";
        } else if (mForwardToLeaderboard) {
            selection = "statistics=1";
        } else {
            selection = "real_time_mode=1";
        }

        // Rows are sorted by _id, and the projection order must match the RoundQuery index
        // constants that the adapter and onLoadFinished read by position.
        return new CursorLoader(this, GeniusModel.League.buildLeagueRoundsUri(mLeagueId),
                RoundQuery.PROJECTION, selection, null,
                "_id");
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {
        // The superclass handles the result first; the cases below add the foursome flow on top.
        super.onServiceResult(task, resultCode, resultData);
        switch (resultCode) {
            case 3: {
                // A dialog is shown only for a fetch started by launchRound in foursomes mode, the
                // only place that sets a nonzero round id.
                if (mRoundId != 0) {
                    mProgressDialog = ProgressDialog.show(this, null,
                            getString(R.string.dashboard_loading), true, false);
                }
                break;
            }

            case 4: {
                if (mRoundId == 0) {
                    break;
                }
                // Dismissed in a try because the dialog may never have been shown, for instance
                // when case 3 did not run for this task, leaving it null.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) { // NOSONAR
                    // Empty catch block.
                }
                // Foursomes of the picked round are read back from the provider; their count
                // chooses the next screen: none gives a toast, exactly one goes straight to
                // scoring or foursomes, more than one opens the foursome list.
                Cursor c = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI,
                        FoursomesActivity.ScoreQuery.PROJECTION_F,
                        "foursome_round_id=" + mRoundId,
                        null, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() == 1) {
                        // Columns are read by position from PROJECTION_F: 0 foursome id, 1 the
                        // flag tested below, 2 tee id, 3 last mobile hole, 4 shotgun hole.
                        long foursomeId = c.getLong(0);
                        int lastHoleMobile = c.getInt(3);
                        int shotgunHole = c.getInt(4);
                        long teeId = c.getLong(2);

                        // Only the string "1" in column 1 leads to the player check; any other
                        // value opens FoursomesActivity as for several foursomes.
                        if (c.getString(1).equals("1")) {
                            Cursor cc = getContentResolver().query(GeniusModel.Player.CONTENT_URI,
                                    FoursomesActivity.ScoreQuery.PROJECTION_P,
                                    "player_foursome_id=" + foursomeId,
                                    null, null);
                            if (cc != null && cc.moveToFirst()) {
                                // Only the first player row is read; its column 0 is split on
                                // commas and the count of pieces picks the screen.
                                String[] scoresList = cc.getString(0).split(",");
                                int scoresListLength = scoresList.length;

                                // Above 21 pieces, say 22 from "4,5,3,…", the
                                // SelectScorecardActivity path is taken; 21 or fewer opens
                                // EnterScoresPagerActivity directly.
                                if (scoresListLength > 21) {
                                    // The foursome cursor is closed before c is reused for the tee
                                    // query, so the close after this block releases the tee
                                    // cursor.
                                    c.close();
                                    c = getContentResolver().query(GeniusModel.Tee.CONTENT_URI,
                                            FoursomesActivity.ScoreQuery.PROJECTION_T,
                                            "tee_id=" + teeId,
                                            null, null);
                                    if (c != null && c.moveToFirst()) {
                                        // Hole labels come from column 0 of the tee row matching
                                        // the foursome's tee id; with no tee row nothing is
                                        // started.
                                        String holeLabels = c.getString(0);

                                        Intent intent = new Intent(this, SelectScorecardActivity.class);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id",
                                                mRoundId);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.foursome_id",
                                                foursomeId);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.last_hole_mobile",
                                                lastHoleMobile);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.shotgun_hole",
                                                shotgunHole);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.hole_labels",
                                                holeLabels);
                                        // CLEAR_TASK together with NEW_TASK starts the scoring
                                        // screen in a fresh task, so back does not return to this
                                        // list.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startGeniusActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(this, EnterScoresPagerActivity.class);
                                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
                                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id",
                                            foursomeId);
                                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard",
                                            0);
                                    intent.putExtra("is_foursome_ggid", true);
                                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole",
                                            0);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startGeniusActivity(intent);
                                }
                            }
                            if (cc != null) {
                                cc.close();
                            }
                        } else {
                            // The static flag on GgidActivity is set before FoursomesActivity
                            // opens.
                            GgidActivity.foursomesAreFetched = true;
                            Intent intent = new Intent(this, FoursomesActivity.class);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", mRoundId);
                            intent.putExtra("show_back_btn", true);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", mRoundName);
                            startGeniusActivity(intent);
                        }
                    } else {
                        // Reached when moveToFirst fails, meaning no rows, or when more than one
                        // foursome exists.
                        if (c.getCount() == 0) {
                            Toast.makeText(this, getString(R.string.foursomes_no_pairings),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            GgidActivity.foursomesAreFetched = true;
                            Intent intent = new Intent(this, FoursomesActivity.class);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", mRoundId);
                            intent.putExtra("show_back_btn", true);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", mRoundName);
                            startGeniusActivity(intent);
                        }
                    }
                }
                // Closes whichever cursor c holds now, the foursome one or the tee one that
                // replaced it; if the tee query returned null there is nothing to close.
                if (c != null) {
                    c.close();
                }
                break;
            }

            case 5: {
                // A failed fetch only closes the dialog that status 3 showed.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) { // NOSONAR
                    // Empty catch block.
                }
                break;
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Choose a round by default.
        if (mFinishedFirstTask && cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
            if (mForwardToFoursomesActivity) {
                // In foursomes mode this starts the round-detail fetch, whose result is handled in
                // onServiceResult.
                launchRound(cursor.getLong(1), cursor.getString(2), true);
            }
            // Each recognised clickSource opens its screen directly with the single round,
            // bypassing launchRound's flag order.
            if (clickSource != null) {
                if (clickSource.equals("scorecards")) {
                    long roundId = cursor.getLong(1);
                    String roundName = cursor.getString(2);
                    Intent intent = new Intent(this, ScorecardActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", roundId);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.round_name", roundName);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.auto_select_first_editable", true);
                    intent.putExtra("real_time_mode", mRealTimeMode);
                    startGeniusActivity(intent);
                } else if (clickSource.equals("teesheets")) {
                    long roundId = cursor.getLong(1);
                    String roundName = cursor.getString(2);
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title", roundName);
                    intent.setData(Uri.parse(String.format(GeniusApi.URL_TEESHEET, mLeagueId, roundId)));
                    startGeniusActivity(intent);
                } else if (clickSource.equals("launch_shows")) {
                    long roundId = cursor.getLong(1);
                    String roundName = cursor.getString(2);
                    Intent intent = new Intent(this, LaunchShowsActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
                    intent.putExtra("round_id", String.valueOf(roundId));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title", roundName);
                    startGeniusActivity(intent);
                }
            }

            // The return comes before changeCursor, so the single row is never shown. In foursomes
            // mode the round is picked through launchRound, whose fetch result is routed by
            // onServiceResult, so this screen stays until then; a matching clickSource can start a
            // second screen as well.
            if (!mForwardToFoursomesActivity) {
                finish();
            }
            return;
        }

        // changeCursor closes the cursor the adapter held before.
        mAdapter.changeCursor(cursor);

        // The empty text is shown only after mFinishedFirstTask is set, so a list that is still
        // empty before that point does not show it.
        if (mFinishedFirstTask && (cursor == null || !cursor.moveToFirst())) {
            mEmpty.setVisibility(View.VISIBLE);
            // In foursomes mode an empty round list sends the user to the dashboard with
            // empty_rounds "true", the league id, name and manage flag; this screen is not
            // finished.
            if (mForwardToFoursomesActivity) {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("empty_rounds", "true");
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", mLeagueName);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", mCanManage);
                startActivity(intent);
            }
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader resets so rows no longer read from it.
        mAdapter.changeCursor(null);
    }

    @Override
    protected String getServiceClientTag() {
        // Labels this screen's service tasks as "round_list".
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Static nested adapter; it reaches the activity only through the static roundListActivity,
     * clickSource and leagueColor fields.
     */
    public static class RoundAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public RoundAdapter(Context context, Cursor c) {
            // autoRequery false; fresh cursors come from the loader through changeCursor.
            super(context, c, false);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getLong(RoundQuery.ROUND_ID);
            }
            return position;
        }

        /**
         * Moves the shared cursor to the row; returns null when no cursor is set.
         */
        public String getItemName(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(RoundQuery.NAME);
            }

            return null;
        }

        /**
         * Reads column 6, round_real_time_mode, not column 5, real_time_mode.
         */
        public String getItemRealTimeMode(int position) {
            Cursor c = getCursor();
            if (c != null) {
                c.moveToPosition(position);
                return c.getString(RoundQuery.ROUND_REAL_TIME_MODE);
            }

            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached by newView, so the views are not looked up again on rebind.
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.title.setText(cursor.getString(RoundQuery.NAME));
            holder.date.setText(cursor.getString(RoundQuery.PRETTY_DATE));
            // The pin line appears only for a non-empty pin and only when opened from
            // "launch_shows"; a pin "abc" shows as "GGID: ABC".
            if (!cursor.getString(RoundQuery.PIN).equals("") && "launch_shows".equals(clickSource)) {
                holder.pin.setVisibility(View.VISIBLE);
                holder.pin.setText("GGID: " + cursor.getString(RoundQuery.PIN).toUpperCase());
            } else {
                holder.pin.setVisibility(View.GONE);
            }

            // The font is loaded from assets on every bind through the static activity reference.
            Typeface tf = Typeface.createFromAsset(roundListActivity.getAssets(),
                    "fonts/proxima_nova_regular.otf");
            holder.title.setTypeface(tf);
            holder.date.setTypeface(tf);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with a null parent, so layout parameters come from the list when the row is
            // added.
            View view = mInflater.inflate(R.layout.item_round, null, false);
            final ViewHolder holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.round_item_title);
            holder.calendar = (TextView) view.findViewById(R.id.calendar);
            holder.date = (TextView) view.findViewById(R.id.round_item_subtitle);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            holder.pin = (TextView) view.findViewById(R.id.round_ggid);

            view.setTag(holder);

            // Pressed highlight using an event listener to catch touch down.
            holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Visual change on touch down.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));

                        // Change background color back to white after 200 msec.
                        Thread m = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                roundListActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.relativeLayout.setBackgroundColor(Color.WHITE);
                                    }
                                });
                            }
                        });
                        holder.relativeLayout.postDelayed(m, 200);
                    }
                    // Returning false leaves the event unconsumed, so the touch still reaches the
                    // list and onItemClick fires.
                    return false;
                }
            });

            // Calendar icons.
            Typeface tf = Typeface.createFromAsset(roundListActivity.getAssets(),
                    "fonts/fontawesome.ttf");
            holder.calendar.setTypeface(tf);
            // The calendar glyph comes from the icon font set just above and takes the league
            // color computed in onCreate.
            holder.calendar.setText(roundListActivity.getString(R.string.calendar_unicode));
            holder.calendar.setTextSize(20);
            holder.calendar.setTextColor(leagueColor);

            return view;
        }

        /**
         * Holds the row's views after the first lookup; newView fills it and bindView reads it
         * through the view tag.
         */
        public static class ViewHolder {
            TextView title;
            TextView calendar;
            TextView date;
            RelativeLayout relativeLayout;
            TextView pin;
        }
    }

    /**
     * Column lists and their positions; the constants must match the order in PROJECTION, since
     * the adapter and onLoadFinished read columns by index.
     */
    interface RoundQuery {
        String[] PROJECTION = {
                "_id",
                "round_id",
                "round_name",
                "pretty_date",
                "pin",
                "real_time_mode",
                "round_real_time_mode",
        };

        /**
         * Index 0 is _id, which CursorAdapter needs; the round's own id sits at 1.
         */
        int ROUND_ID = 1;
        int NAME = 2;
        int PRETTY_DATE = 3;
        int PIN = 4;
        int REAL_TIME_MODE = 5;
        int ROUND_REAL_TIME_MODE = 6;

        String[] PROJECTION_R = {
                "round_name",
        };

        String[] PROJECTION_R2 = {
                "round_id",
        };
    }
}
