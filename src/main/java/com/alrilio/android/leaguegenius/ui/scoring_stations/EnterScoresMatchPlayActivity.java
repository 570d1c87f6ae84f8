/*
 * Lets a scoring-station user enter one hole's scores for a group's players on an on-screen
 * keypad, verify them and send them to a background service, while a banner rotates through
 * match-play statuses. A CursorLoader reads the round's scorecards and HoleAdapter.changeCursor
 * turns the rows into group and player models. onLoadFinished then picks the current group,
 * overlays scores from the shared FoursomeHandler lists, chooses the hole and adds one row per
 * player. Edits are kept as strings in currentHoleScores and compared with originalHoleScores to
 * detect unsaved changes. Changing hole, cancelling verification or clearing restarts this
 * activity with its state carried in intent extras.
 */
package com.alrilio.android.leaguegenius.ui.scoring_stations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.MatchplayStatus;
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.utils.NextHoleHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The navigation-listener callback always returns true and does nothing else; the loader callbacks
 * drive all data loading for the screen.
 */
public class EnterScoresMatchPlayActivity extends GeniusActivity implements
        ActionBar.OnNavigationListener,LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Returned from getServiceClientTag so results from GeniusService tasks started here are
     * delivered back to onServiceResult.
     */
    private static final String SERVICE_CLIENT_TAG = "scorecard";

    private static final String FOURSOME_ID_TAG = "foursome_id";
    private static final String PLAYER_NAME_TAG = "player_name";
    private static final String PLAYER_FOURSOME_ID_TAG = "player_foursome_id";

    /**
     * Read in onCreate into mRoundId; the round id selects the scorecards URI and the leaderboard
     * URL.
     */
    public static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";
    /**
     * Carries currentPlayerNo across restarts; -1 (absent) makes onCreate compute it from the
     * group id instead.
     */
    public static final String EXTRA_NEXT_PLAYER_NUMBER = "next_player_number";

    /**
     * These action strings select the branch in goToHole, in the touch highlight listener and in
     * the unsaved-scores dialog.
     */
    public static final String ACTION_GO_TO_RESULTS = "go_to_results";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_EXIT_ACTIVITY = "exit";


    private com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresMatchPlayActivity.HoleAdapter mAdapter;
    /**
     * Both fields point at the static FoursomeHandler lists themselves, so the sort in onCreate
     * and the writes in saveScores change the data every other user of those lists sees.
     */
    private List<ContentValues> mFoursomesValuesArray = FoursomeHandler.mFoursomesValues;
    private List<ContentValues> mPlayersArray = FoursomeHandler.mPlayersValues;

    /**
     * Keypad entry buffer; it is cleared when focus moves to another field or a complete score has
     * been typed.
     */
    private String value = "";

    /**
     * mCurrentFoursomeId comes from the intent but is reassigned at the end of loadCurrentHole
     * from the player at currentPlayerNo.
     */
    private long mCurrentFoursomeId, mRoundId;
    private static final String SCORING_STATIONS_ID_COUNTER = "ss_id_counter";
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static SharedPreferences ssIdCounter, mLeagueColors;
    private String mDistanceUnitsAbv;

    private LinearLayout hideLinearLayout, listLinearLayout, rotatingLeaderboard, headerSS, loadingDotsLayout,
            hiddenLoadingDotsLayout, keyboardLayout;
    private LinearLayout verifyScoresView;

    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnC, btnX, btnClearScores,
            btnVerifyScores, cancelVerifyScores, sendScores;
    /**
     * True while the current hole's scores match what was loaded; any text change clears it, and
     * the back, results and exit paths recompute it by comparing the two score lists.
     */
    private boolean scoresFromServer = true;

    /**
     * Set by the text watcher once a field holds a complete score, telling afterTextChanged to
     * move focus to the next empty field.
     */
    private boolean focusOnNextHole;
    /**
     * When true the text watcher stops translating field text into currentHoleScores and stops
     * moving focus.
     */
    private boolean isClearScoresButtonTapped;

    /**
     * Last focused view seen by the text watcher; a change of focus resets the value buffer so
     * digits from one field do not carry into another.
     */
    private View currentFocus;

    private TextView title, leftName, rightName, thru, score, hiddenThru, hiddenScore;
    private TextView currentHoleTextView, currentParYds, next, next2, prev, prev2, verifyScoresMsg, resultsBtn, backArrow;
    private LinearLayout scoreBox, hiddenScoreBox;

    private GifImageView gifImageView, hiddenGifImageView;

    // originalHoleScores is compared against currentHoleScores to detect edited scores
    private ArrayList<String> currentHoleScores, originalHoleScores;
    /**
     * One-based hole number; score arrays are indexed with currentHole - 1.
     */
    private int currentHole;
    /**
     * Inclusive bounds of the scoring station's holes, copied from scoringStationRange.
     */
    private int from, to;
    private boolean canEdit;
    /**
     * Count of holes in the station, e.g. from 10 to 18 gives 18 - 10 + 1 = 9.
     */
    public int holesNo, currentPlayerNo;
    private GeniusModel.Foursome currentFoursome;
    private List<GeniusModel.Player> playersList;
    private ScoringStationRange scoringStationRange;
    private String red_code, blue_code, green_code, hole_text, results_text;
    /**
     * Index into matchplayStatuses of the status on screen; -1 means none yet, so the first flip
     * moves it to 0.
     */
    int leagueColor, currentMatchStatusDisplayed = -1;

    /**
     * True only inside saveScores while it clicks the next label, so the next listener skips the
     * unsaved-scores dialog and goToHole skips the slide animation.
     */
    private boolean saveScoresStart = false;
    /**
     * Set by the C key before it rewrites the field, so afterTextChanged refocuses the same field
     * instead of jumping ahead.
     */
    private boolean sourceBtnIsC = false;
    /**
     * Whether the all-matches-complete dialog may appear; cleared by the dialog's negative button
     * and passed on restarts as the showEndOfMatchPopUp extra.
     */
    private boolean showEndOfMatchPopUp;

    private ScrollView listScrollView;

    /**
     * Raw JSON array of statuses, taken from the intent or a service result and forwarded to the
     * next instance on restart.
     */
    private String matchStatusesResponse;
    private List<MatchplayStatus> matchplayStatuses = new ArrayList<>();

    private final Handler mRotateHandler = new Handler();
    /**
     * Flips the banner to the next status and reposts itself every 5000 ms;
     * setUpRotatingLeaderboard schedules it and onDestroy removes it.
     */
    private final Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotatingLeaderboard.performClick();
            mRotateHandler.postDelayed(this, 5000);
        }
    };

    private MenuItem mMenuLeaderboard;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final Configuration config = getResources().getConfiguration();
        // Screens smaller than large are locked to portrait; this is done before super.onCreate so
        // the first layout already uses that orientation.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setStatusBar(R.color.white, true);
        }

        // Crash reporting gets the league and login as keys; any exception while setting them is
        // ignored so reporting never stops the screen opening.
        Fabric.with(this, new Crashlytics());

        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        }
        catch(Exception e) { /* Catch exceptions */}

        results_text = getString(R.string.results_txt);
        hole_text = getString(R.string.hole_text);

        mDistanceUnitsAbv = LoginActivity.getDistanceUnits(this, true);
        // The range must be present; it is dereferenced right away for the sort and the hole
        // bounds.
        scoringStationRange = (ScoringStationRange)getIntent().getSerializableExtra("scoringStation");
        final Map<String, int[]> cFoursomeIdToPP = new HashMap<>();

        // Builds a map from group id to its pace values, parsed from a comma string into a fixed
        // 70-slot array; slots past the string stay 0, e.g. "3,5,2" fills slots 0 to 2.
        for (int i = 0; i < mFoursomesValuesArray.size(); i++) {
            int[] paceOfPlay = new int[70];
            String[] pops =  String.valueOf(mFoursomesValuesArray.get(i).get("pace_of_play")).split(",");
            for (int j = 0; j < pops.length; j++) {
                paceOfPlay[j] = Integer.valueOf(pops[j]);
            }
            cFoursomeIdToPP.put(
                    String.valueOf(mFoursomesValuesArray.get(i).get("foursome_id")),
                    paceOfPlay
            );
        }

        // Zero-based index of the station's last hole, e.g. getTo() = 18 gives 17.
        final int lastHole = scoringStationRange.getTo() - 1;
        // Orders the shared player list by their group's pace value at the last hole, smallest
        // first; every player's group id must appear in the foursome list or the map lookup yields
        // null.
        Collections.sort(mPlayersArray, new Comparator<ContentValues>() {
            public int compare(ContentValues o1, ContentValues o2) {
                int pace1 = cFoursomeIdToPP.get(String.valueOf(o1.get("player_foursome_id")))[lastHole];
                int pace2 = cFoursomeIdToPP.get(String.valueOf(o2.get("player_foursome_id")))[lastHole];
                return pace1 - pace2;
            }
        });

        // The soft keyboard is kept hidden and the action bar hidden because scores are typed on
        // the custom keypad and the header is drawn by the layout.
        setContentView(R.layout.page_enter_scores_match_play);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // disabled keyboard display
        actionBar.hide();

        title = (TextView)findViewById(R.id.title);
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/proxima_nova_bold.otf");
        title.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/proxima_nova_bold.otf"));


        hideLinearLayout = (LinearLayout)findViewById(R.id.linearLayout_focus);
        listLinearLayout = (LinearLayout)findViewById(R.id.list_linear_layout);
        listScrollView = (ScrollView) findViewById(R.id.list_scroll_view_matchplay);
        RelativeLayout ssBckg = (RelativeLayout) findViewById(R.id.enter_scores_ss);
        ssBckg.setBackgroundColor(Color.rgb(243, 243,243));
        listLinearLayout.setBackgroundColor(Color.rgb(243, 243,243));

        // A missing group id defaults to 0, which matches no group.
        mCurrentFoursomeId = getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0);
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        // The can_edit extra must be present as a string; only the exact text "true" enables
        // editing of already saved scores.
        canEdit = ((String) getIntent().getSerializableExtra("can_edit")).equals("true");

        holesNo = scoringStationRange.getTo() - scoringStationRange.getFrom() + 1;
        from = scoringStationRange.getFrom();
        to = scoringStationRange.getTo();

        // Defaults to true; the cancel button of the verify view restarts with false so the
        // restored edits count as unsaved.
        scoresFromServer = getIntent().getBooleanExtra("scoresFromServer", true);

        currentHoleTextView = (TextView)findViewById(R.id.ss_currentHoleNumber);
        currentParYds = (TextView) findViewById(R.id.current_par_yds);
        next = (TextView)findViewById(R.id.ss_next);
        prev = (TextView)findViewById(R.id.ss_prev);
        next2 = (TextView)findViewById(R.id.ss_next2);
        prev2 = (TextView)findViewById(R.id.ss_prev2);
        keyboardLayout = (LinearLayout)findViewById(R.id.keyboardLayout);
        verifyScoresView = (LinearLayout)findViewById(R.id.ss_verify_scores_view);
        verifyScoresMsg = (TextView)findViewById(R.id.ss_text_verify_scores);
        cancelVerifyScores = (Button)findViewById(R.id.btn_cancel_verify_scores);
        sendScores = (Button)findViewById(R.id.btn_send_scores);
        leftName = (TextView)findViewById(R.id.leftName);
        rightName = (TextView)findViewById(R.id.rightName);
        score = (TextView)findViewById(R.id.score);
        hiddenScore = (TextView)findViewById(R.id.hidden_score);
        thru = (TextView)findViewById(R.id.thru);
        hiddenThru = (TextView)findViewById(R.id.hidden_thru);

        // The thru labels stay invisible until a match status has been loaded into them.
        thru.setVisibility(View.INVISIBLE);
        hiddenThru.setVisibility(View.INVISIBLE);

        scoreBox = (LinearLayout)findViewById(R.id.scorebox);
        hiddenScoreBox = (LinearLayout)findViewById(R.id.hidden_scorebox);
        rotatingLeaderboard = (LinearLayout)findViewById(R.id.rotating_leaderboard);
        rotatingLeaderboard.setSoundEffectsEnabled(false);
        headerSS = (LinearLayout)findViewById(R.id.header_ss);
        resultsBtn = (TextView)findViewById(R.id.view_results_btn);
        backArrow = (TextView)findViewById(R.id.back_image);
        loadingDotsLayout = (LinearLayout) findViewById(R.id.loading_dots_layout);
        loadingDotsLayout.setVisibility(View.INVISIBLE);
        hiddenLoadingDotsLayout = (LinearLayout) findViewById(R.id.hidden_loading_dots_layout);
        hiddenLoadingDotsLayout.setVisibility(View.INVISIBLE);

        // The loading-dots GIF resets on each completed loop so it keeps animating; it goes into
        // the visible view on small screens and the hidden one on large screens. Any failure is
        // ignored and leaves both views without a drawable.
        try {
            final GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading_dots);
            gifFromResource.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    gifFromResource.reset();
                }
            });

            gifImageView = (GifImageView) findViewById(R.id.loading_dots_gif);
            hiddenGifImageView = (GifImageView) findViewById(R.id.hidden_loading_dots_gif);
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                gifImageView.setImageDrawable(gifFromResource);
            } else {
                hiddenGifImageView.setImageDrawable(gifFromResource);
            }
        } catch (Exception e) {
        }

        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/proxima_nova_regular.otf");

        resultsBtn.setTypeface(typeface);
        currentHoleTextView.setTypeface(typeface);
        currentParYds.setTypeface(typeface);
        next.setTypeface(typeface);
        prev.setTypeface(typeface);
        cancelVerifyScores.setTypeface(typeface);
        sendScores.setTypeface(typeface);
        leftName.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/proxima_nova_bold.otf"));
        rightName.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/proxima_nova_bold.otf"));

        // These touch listeners only change colours on press and release and return false, so the
        // click listeners below still receive the tap.
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));

        // Back arrow: any position where current and original scores differ shows the
        // unsaved-scores dialog, otherwise the activity finishes. Both lists are filled in
        // onLoadFinished, so this relies on the loader having finished.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoresFromServer = true;

                for(int i = 0; i < originalHoleScores.size(); i++) {
                    if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))) {
                        scoresFromServer = false;
                        break;
                    }
                }

                if(!scoresFromServer) {
                    showUnsavedScoresDialog(ACTION_EXIT_ACTIVITY);
                }

                else {
                    finish();
                }
            }
        });

        // Banner flip: rotates rotationX from 360 to 270 in 150 ms, then in onAnimationEnd
        // advances the index, loads that status and rotates back from 90 to 0. With 3 statuses and
        // index 2, the index wraps to -1 then becomes 0. An empty list does nothing.
        rotatingLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(matchplayStatuses.size() > 0) {
                    ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(rotatingLeaderboard, "rotationX", 360, 270);
                    slideUpAnim.setDuration(150);
                    slideUpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    slideUpAnim.start();
                    slideUpAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (currentMatchStatusDisplayed == matchplayStatuses.size() - 1) {
                                currentMatchStatusDisplayed = -1;
                                currentMatchStatusDisplayed++;
                                loadMatchStatus(currentMatchStatusDisplayed);
                            } else {
                                currentMatchStatusDisplayed++;
                                loadMatchStatus(currentMatchStatusDisplayed);
                            }

                            ObjectAnimator slideDownAnim = ObjectAnimator.ofFloat(rotatingLeaderboard, "rotationX", 90, 0);
                            slideDownAnim.setDuration(150);
                            slideDownAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                            slideDownAnim.start();

                            thru.setVisibility(View.VISIBLE);
                            hiddenThru.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }
            }
        });

        // Results: the same unsaved check as the back arrow; with no edits it opens the round
        // leaderboard page, formatting mRoundId into the URL and passing the league colour.
        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoresFromServer = true;

                for(int i = 0; i < originalHoleScores.size(); i++) {
                    if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))) {
                        scoresFromServer = false;
                        break;
                    }
                }

                if(!scoresFromServer) {
                    showUnsavedScoresDialog(ACTION_GO_TO_RESULTS);
                }

                else {
                    Intent intent = new Intent(EnterScoresMatchPlayActivity.this, WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                    intent.putExtra("scoringStation", "true");
                    intent.putExtra("leagueColor", leagueColor);
                    intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                    startGeniusActivity(intent);
                }
            }
        });

        // init keyboard
        InitKeyboard();

        // The adapter reads playersList, currentHoleScores and leagueColor from this activity, so
        // its rows can only be built after onLoadFinished sets them.
        mAdapter = new com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresMatchPlayActivity.HoleAdapter(this, scoringStationRange, holesNo);

        // -1 means the extra was absent (first open), so the index is searched in the sorted
        // shared player list; restarts pass the previous index.
        if(getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, -1) == -1) {
            currentPlayerNo = computePlayerNumber(mCurrentFoursomeId, mPlayersArray);
        } else {
            currentPlayerNo = getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, -1);
        }

        // Large screens always show the hidden score box in place of the plain one.
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            scoreBox.setVisibility(View.GONE);
            hiddenScoreBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner loop so the runnable does not keep clicking views of a destroyed
        // activity.
        mRotateHandler.removeCallbacks(mRotateRunnable);
        super.onDestroy();
    }

    /**
     * Returns the index of the first player whose group id equals the given id, or 0 when none
     * does; the Long is unboxed, so ids compare by value.
     */
    private int computePlayerNumber(long currentFoursomeId, List<ContentValues> cPlayers) {

        for (int i=0; i<cPlayers.size(); i++) {
            Long pid = (Long) cPlayers.get(i).get("player_foursome_id");
            if (pid == currentFoursomeId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; initLoader reuses loader 0 when it already exists instead of
        // starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onBackPressed() {
        // With neither keypad nor verify view open, back behaves like the back arrow. Otherwise
        // this press only hides both panels, since the two lines below run in every case.
        if(keyboardLayout.getVisibility() == View.GONE &&
                verifyScoresView.getVisibility() == View.GONE) {

            scoresFromServer = true;

            for(int i = 0; i < originalHoleScores.size(); i++) {
                if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))) {
                    scoresFromServer = false;
                    break;
                }
            }

            if(!scoresFromServer) {
                showUnsavedScoresDialog(ACTION_EXIT_ACTIVITY);
            }

            else {
                finish();
            }
        }

        keyboardLayout.setVisibility(View.GONE);
        verifyScoresView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is consumed without any action.
            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // CursorLoader -------------------------------------------------------------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loads every scorecard row of the round, ordered by group id then position, so players
        // reach changeCursor in seat order.
        Uri uri = GeniusModel.Round.buildRoundScorecardsUri(mRoundId);
        return new CursorLoader(this, uri , FoursomeListScoringStationsActivity.ScoreQuery.PROJECTION,
                null, null, "foursome._id, position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor must run first: it rebuilds mAdapter.mFoursomes, which getPlayers and
        // loadCurrentHole read.
        mAdapter.changeCursor(cursor);

        if (mFoursomesValuesArray != null) {
            listLinearLayout.removeAllViews();
            final int adapterCount = mFoursomesValuesArray.size();
            List<GeniusModel.Foursome> foursomes = mAdapter.mFoursomes;
            // Order matters: playersList has to be set before loadCurrentHole,
            // getCurrentHoleScores and the row building, which all read it; getPlayers returns
            // null when the group is missing.
            playersList = getPlayers(foursomes);
            loadCurrentHole(foursomes);


            // Replaces each player's cursor scores with the comma string held in the shared player
            // list.
            computeScoresForPlayers(playersList);

            // A restart after cancel or clear passes both lists; otherwise both are taken from the
            // model. Being separate lists with equal contents, nothing counts as edited at first.
            currentHoleScores = getIntent().getStringArrayListExtra("currentHoleScores");
            originalHoleScores = getIntent().getStringArrayListExtra("originalHoleScores");

            if(currentHoleScores == null || originalHoleScores == null) {
                currentHoleScores = getCurrentHoleScores(currentHole);
                originalHoleScores = getCurrentHoleScores(currentHole);
            }

            hideLinearLayout.requestFocus();
            next.setOnClickListener(getNextPrevListener(ACTION_NEXT));
            prev.setOnClickListener(getNextPrevListener(ACTION_PREV));
            setLeagueColor();

            // The keypad starts hidden when every player already has a score on this hole.
            if(allScoresAreSet()) {
                keyboardLayout.setVisibility(View.GONE);
            }

            // Adds one row per player; loadFoursome ignores positions at or past getCount, so the
            // last pass adds nothing.
            int foursomePosition = 0;
            for (int fPos = 0; fPos <= playersList.size(); fPos++) {
              loadFoursome(foursomePosition);
              foursomePosition++;
            }
        }

        // Focus is set 300 ms later so the new rows have been laid out; the scroll distance uses a
        // row's measured height.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusOnFirstEmptyHole(0, "init");
            }
        }, 300);

        thru.setVisibility(View.VISIBLE);
        hiddenThru.setVisibility(View.VISIBLE);

        // Statuses passed by the previous instance are shown at once. A fresh fetch is only
        // started when make_match_status_request is absent, which is the case on first open and
        // after a save.
        matchStatusesResponse = getIntent().getStringExtra("match_statuses");
        setUpRotatingLeaderboard();

        if(!getIntent().getBooleanExtra("make_match_status_request", false)) {
            Intent i = new Intent(this, GeniusService.class);
            i.setAction("com.alrilio.android.genius.action.FETCH_MATCH_STATUS");
            i.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
            i.putExtra("com.alrilio.android.leaguegenius.extra.FOURSOME_ID", mCurrentFoursomeId);

            startGeniusTask(i);
        }
    }

    /**
     * Shows status pos: each name splits at its first space onto two lines, e.g. "Ann Lee Smith"
     * becomes "Ann" over "Lee Smith". A thru text over 10 characters drops to 10sp.
     */
    private void loadMatchStatus(int pos) {
        thru.setTextColor(Color.rgb(211, 221, 221));
        String leftNames[] = matchplayStatuses.get(pos).getLeftName().split(" ", 2);
        String rightNames[] = matchplayStatuses.get(pos).getRightName().split(" ", 2);

        if(leftNames.length == 1) {
            leftName.setText(leftNames[0]);
        }

        else {
            leftName.setText(leftNames[0] + "\n" + leftNames[1]);
        }

        if(rightNames.length == 1) {
            rightName.setText(rightNames[0]);
        }

        else {
            rightName.setText(rightNames[0] + "\n" + rightNames[1]);
        }

        if(matchplayStatuses.get(pos).getThru().length() > 10) {
            thru.setTextSize(10);
            hiddenThru.setTextSize(10);
        }

        // An all-square score goes to the plain score box, won by default shows the won text in
        // the hidden box, and any other score goes to the hidden box, shrunk to 20sp when longer
        // than 7 characters.
        if(matchplayStatuses.get(pos).getScore().equals(getString(R.string.as_text))) {
            score.setText(getString(R.string.as_text));
            thru.setText(matchplayStatuses.get(pos).getThru());
        }

        else if(matchplayStatuses.get(pos).getScore().equals(getString(R.string.won_by_default))) {
            hiddenScore.setText(getString(R.string.won_text));
            hiddenThru.setText(matchplayStatuses.get(pos).getThru());
        }

        else {
            hiddenScore.setText(matchplayStatuses.get(pos).getScore());
            if(matchplayStatuses.get(pos).getScore().length() > 7) {
                hiddenScore.setTextSize(20);
            }
            hiddenThru.setText(matchplayStatuses.get(pos).getThru());
        }

        // The winning side sets the arrow drawable and name colours (left red, right blue); draw
        // and tie use gray on large screens, and small screens fall back to the plain box. Any
        // other value leaves the previous colours in place.
        switch(matchplayStatuses.get(pos).getWinning()) {
            case "left":
                if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    scoreBox.setVisibility(View.GONE);
                    hiddenScoreBox.setVisibility(View.VISIBLE);
                    hiddenScoreBox.setBackground(getResources().getDrawable(R.drawable.matchplay_red_arrow_8));
                    leftName.setBackgroundColor(getResources().getColor(R.color.match_play_red));
                    leftName.setTextColor(Color.WHITE);
                    rightName.setBackgroundColor(Color.WHITE);
                    rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
                }

                else {
                    scoreBox.setVisibility(View.GONE);
                    hiddenScoreBox.setVisibility(View.VISIBLE);
                    hiddenScoreBox.setBackground(getResources().getDrawable(R.drawable.matchplay_red_arrow_8));
                    leftName.setBackgroundColor(getResources().getColor(R.color.match_play_red));
                    leftName.setTextColor(Color.WHITE);
                    rightName.setBackgroundColor(Color.WHITE);
                    rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
                }

                break;
            case "right":
                if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    scoreBox.setVisibility(View.GONE);
                    hiddenScoreBox.setVisibility(View.VISIBLE);
                    hiddenScoreBox.setBackground(getResources().getDrawable(R.drawable.matchplay_blue_arrow_8));
                    rightName.setBackgroundColor(getResources().getColor(R.color.match_play_blue));
                    rightName.setTextColor(Color.WHITE);
                    leftName.setBackgroundColor(Color.WHITE);
                    leftName.setTextColor(getResources().getColor(R.color.match_play_red));
                }

                else {
                    scoreBox.setVisibility(View.GONE);
                    hiddenScoreBox.setVisibility(View.VISIBLE);
                    hiddenScoreBox.setBackground(getResources().getDrawable(R.drawable.matchplay_blue_arrow_8));
                    rightName.setBackgroundColor(getResources().getColor(R.color.match_play_blue));
                    rightName.setTextColor(Color.WHITE);
                    leftName.setBackgroundColor(Color.WHITE);
                    leftName.setTextColor(getResources().getColor(R.color.match_play_red));
                }

                break;
            case "draw":
                if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    scoreBox.setVisibility(View.GONE);
                    hiddenScoreBox.setVisibility(View.VISIBLE);
                    hiddenScore.setText(matchplayStatuses.get(pos).getScore());
                    hiddenThru.setText(matchplayStatuses.get(pos).getThru());
                    hiddenScoreBox.setBackgroundColor(getResources().getColor(R.color.match_play_gray));
                    leftName.setBackgroundColor(Color.WHITE);
                    rightName.setBackgroundColor(Color.WHITE);
                    leftName.setTextColor(getResources().getColor(R.color.match_play_red));
                    rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
                }

                else {
                    scoreBox.setVisibility(View.VISIBLE);
                    hiddenScoreBox.setVisibility(View.GONE);
                    scoreBox.setBackgroundColor(getResources().getColor(R.color.match_play_gray));
                    leftName.setBackgroundColor(Color.WHITE);
                    rightName.setBackgroundColor(Color.WHITE);
                    leftName.setTextColor(getResources().getColor(R.color.match_play_red));
                    rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
                }

                break;
            case "tie":
                if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    scoreBox.setVisibility(View.GONE);
                    hiddenScoreBox.setVisibility(View.VISIBLE);
                    hiddenScore.setText(matchplayStatuses.get(pos).getScore());
                    hiddenThru.setText(matchplayStatuses.get(pos).getThru());
                    hiddenScoreBox.setBackgroundColor(getResources().getColor(R.color.match_play_gray));
                    leftName.setBackgroundColor(Color.WHITE);
                    rightName.setBackgroundColor(Color.WHITE);
                    leftName.setTextColor(getResources().getColor(R.color.match_play_red));
                    rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
                }

                else {
                    scoreBox.setVisibility(View.VISIBLE);
                    hiddenScoreBox.setVisibility(View.GONE);
                    thru.setText(matchplayStatuses.get(pos).getThru());
                    leftName.setBackgroundColor(Color.WHITE);
                    leftName.setTextColor(getResources().getColor(R.color.match_play_red));
                    rightName.setBackgroundColor(Color.WHITE);
                    rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
                }

                break;
        }
    }

    /**
     * For each shown player, finds the shared row with the same player id (compared as strings)
     * and parses its comma scores into ints; a non-numeric entry throws NumberFormatException, and
     * players with no shared row keep their cursor scores.
     */
    private void computeScoresForPlayers(List<GeniusModel.Player> pList) {

        for (int i=0; i<pList.size(); i++) {
            for (int j=0; j<mPlayersArray.size(); j++) {
                String pId = mPlayersArray.get(j).get("player_id").toString();
                if (String.valueOf(pList.get(i).playerId).equals(pId)) {
                    String scores[] = mPlayersArray.get(j).get("scores").toString().split(",");
                    int[] sc = new int[scores.length];
                    for (int s=0; s<scores.length; s++) {
                        sc[s] = Integer.parseInt(scores[s]);
                    }
                    pList.get(i).scores = sc;
                    break;
                }
            }
        }
    }

    /**
     * Returns the players list object of the group matching mCurrentFoursomeId, not a copy, or
     * null when no group matches.
     */
    private List<GeniusModel.Player> getPlayers(List<GeniusModel.Foursome> foursomes) {

        for (int i=0; i<foursomes.size(); i++) {
            GeniusModel.Foursome fsome = foursomes.get(i);
            if (fsome.foursomeId == mCurrentFoursomeId) {
                return fsome.players;
            }
        }
        return null;
    }

    /**
     * Returns the third leaf of the row list's view tree, counted as getAllChildren flattens it.
     */
    private View getFirstEditText() {
        List<View> allViews = getAllChildren(listLinearLayout);
        View editText = allViews.get(2);
        return editText;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor empties the adapter's group list.
        mAdapter.changeCursor(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The leaderboard action view opens the round leaderboard page with the same URL format as
        // the results button.
        getMenuInflater().inflate(R.menu.activity_edit_score, menu);

        mMenuLeaderboard = menu.findItem(R.id.edit_score_menu_leaderboard);
        final TextView actionView = (TextView) mMenuLeaderboard.getActionView();

        if (actionView != null) {
            actionView.setText(R.string.edit_score_menu_leaderboard);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(EnterScoresMatchPlayActivity.this,
                            WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title",
                            results_text);
                    intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD,
                            mRoundId)));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape",
                            true);
                    startGeniusActivity(intent);
                }
            });
        }
        return true;
    }

    // GeniusService -------------------------------------------------------------------------------
    @Override
    public void onServiceResult(final ServiceTask task, final int resultCode, final Bundle bundle) {
        super.onServiceResult(task, resultCode, bundle);

        switch (resultCode) {
            case 3: // request in progress
                loadingDotsLayout.setVisibility(View.VISIBLE);
                hiddenLoadingDotsLayout.setVisibility(View.VISIBLE);
                loadingDotsLayout.bringToFront();
                hiddenLoadingDotsLayout.bringToFront();
                gifImageView.bringToFront();
                hiddenGifImageView.bringToFront();

                break;
            case 4: // match statuses received
                loadingDotsLayout.setVisibility(View.INVISIBLE);
                hiddenLoadingDotsLayout.setVisibility(View.INVISIBLE);
                // A new list replaces the old one before parsing, so the banner never mixes old
                // and new statuses.
                matchplayStatuses = new ArrayList<>();
                matchStatusesResponse = bundle.getString("match_statuses");
                setUpRotatingLeaderboard();

                break;
        }
    }

    /**
     * Rebuilds matchplayStatuses from the JSON array; each object needs name_left, name_right,
     * winning, score, thru and complete, otherwise a JSONException is logged and the list keeps
     * the entries parsed so far.
     */
    private void setUpRotatingLeaderboard() {
        try {
            // The list is cleared here, then the statuses are appended.
            matchplayStatuses.clear();
            JSONArray matchStatuses = new JSONArray(matchStatusesResponse);

            for (int i = 0; i < matchStatuses.length(); i++) {
                JSONObject jsonObject = matchStatuses.getJSONObject(i);
                String leftName = jsonObject.getString("name_left");
                String rightName = jsonObject.getString("name_right");
                String winning = jsonObject.getString("winning");
                String score = jsonObject.getString("score");
                String thru = jsonObject.getString("thru");
                boolean complete = jsonObject.getBoolean("complete");
                MatchplayStatus matchStatus = new MatchplayStatus(leftName, rightName, winning, score, thru, complete);
                matchplayStatuses.add(matchStatus);
            }

            // First open (no statuses in the intent) flips the banner to index 0. A restart
            // advances the index by one, unless the intent carries the saved index, which then
            // wins: e.g. a saved 2 shows status 2.
            if(getIntent().getStringExtra("match_statuses") == null) {
                rotatingLeaderboard.performClick();
            }

            else {
                currentMatchStatusDisplayed++;
                if(getIntent().getIntExtra("current_match_status_displayed", -1) != -1) {
                    currentMatchStatusDisplayed = getIntent().getIntExtra("current_match_status_displayed", 0);
                }

                loadMatchStatus(currentMatchStatusDisplayed);
            }

            // The loop is removed before rescheduling so repeated results never stack two
            // runnables; a single status stays still.
            mRotateHandler.removeCallbacks(mRotateRunnable);
            if(matchplayStatuses.size() > 1) {
                mRotateHandler.postDelayed(mRotateRunnable, 5000);
            }

            // The popup is allowed unless a previous instance passed the do_not_show marker.
            showEndOfMatchPopUp = getIntent().getStringExtra("showEndOfMatchPopUp") == null;

            // An empty array leaves this flag true.
            boolean allMatchesComplete = true;

            for(int i = 0; i < matchplayStatuses.size(); i++) {
                if(!matchplayStatuses.get(i).isComplete()) {
                    allMatchesComplete = false;
                    break;
                }
            }

            // When every match is complete, the positive button finishes the activity and the
            // negative one keeps it open and stops the dialog for this and later instances.
            if(allMatchesComplete && showEndOfMatchPopUp) {
                new AlertDialog.Builder(this).setMessage(getString(R.string.match_play_end_of_match_dialog_message))
                        .setPositiveButton(getString(R.string.match_play_end_of_match_dialog_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               finish();
                            }
                        }).setNegativeButton(getString(R.string.match_play_end_of_match_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               showEndOfMatchPopUp = false;
                            }
                        }).show();
            }
        }

        catch(JSONException e) {
            Log.d("MatchPlay", "Something went wrong when parsing match statuses");

            Log.d("MatchPlay", e.toString());
        }

        catch(Exception e) {
            // other errors are ignored
        }
    }

    /**
     * Asks before leaving only when the hole has an edited non-empty score, the scores are not
     * marked unchanged, and no save is driving the click; otherwise it moves straight to the hole.
     */
    private View.OnClickListener getNextPrevListener(final String src) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentHoleHasAtLeastOneScore() && !scoresFromServer && !saveScoresStart) {
                    showUnsavedScoresDialog(src);
                }

                else {
                    goToHole(src);
                }
            }
        };
    }

    /**
     * Gives the four labels a pressed grey while the finger is down and restores their colours on
     * release; cancelled touches keep the grey.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String clickSource) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (clickSource) {
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.rgb(213, 213, 213));
                                next.setTextColor(Color.rgb(113, 116, 116));
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.rgb(213, 213, 213));
                                prev.setTextColor(Color.rgb(113, 116, 116));
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        switch (clickSource) {
                            case ACTION_NEXT:
                                next.setBackgroundColor(0);
                                next.setTextColor(Color.rgb(211, 221, 221));
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(0);
                                prev.setTextColor(Color.rgb(211, 221, 221));
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.WHITE);
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.WHITE);
                                break;
                        }

                        break;
                }

                return false;
            }
        };
    }

    /**
     * True when some player's score is set (not "-1") and differs from the loaded one, e.g.
     * original ["4","-1"] and current ["4","5"]. Clearing a saved score back to "-1" alone does
     * not count.
     */
    private boolean currentHoleHasAtLeastOneScore() {
        for(int i = 0; i < currentHoleScores.size(); i++) {
            if(!currentHoleScores.get(i).equals("-1") && !originalHoleScores.get(i).equals(currentHoleScores.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the current group (which must exist) and reads its last_hole_mobile and shotgun_hole
     * from the shared group values; ids are unboxed so they compare by value.
     */
    private void loadCurrentHole(List<GeniusModel.Foursome> foursomes) {
        GeniusModel.Foursome foursome = null;
        for (int i=0; i<foursomes.size(); i++) {
            Long id = foursomes.get(i).foursomeId;
            if (id == mCurrentFoursomeId) {
                foursome = foursomes.get(i);
                break;
            }
        }

        GeniusModel.Foursome credentials = null;
        List<ContentValues> fsValues = FoursomeHandler.mFoursomesValues;
        for (int i = 0; i < fsValues.size(); i++) {
            ContentValues cValue = fsValues.get(i);
            Long id = (Long) cValue.get("foursome_id");
            if (id == mCurrentFoursomeId) {
                credentials = new GeniusModel.Foursome(
                        ((Integer) cValue.get("last_hole_mobile")).intValue(),
                        ((Integer) cValue.get("shotgun_hole")).intValue()
                );
                break;
            }
        }

        GeniusModel.Player[] players = new GeniusModel.Player[foursome.players.size()];
        for (int i = 0; i < foursome.players.size(); i++) {
            players[i] = foursome.players.get(i);
        }

        // lastHole is passed on restarts; -1 means first open, so the hole comes from
        // NextHoleHelper over hole indices 0 to 17 that some player may edit, and one is added to
        // its result.
        currentHole = getIntent().getIntExtra("lastHole", -1);

        if(currentHole == -1) {
            int h_num = 18;
            int h_num_start = 0;

            List<Integer> availableHolesFromEvent = computeAvailableHoles(foursome.players, h_num_start, h_num);

            currentHole = NextHoleHelper.recomputeCurrentHole(
                    availableHolesFromEvent,
                    credentials.last_hole_mobile,
                    credentials.shotgun_hole,
                    players
            ) + 1;
        }

        // Clamps into the station: a hole past to wraps to from and is flagged, one before from
        // becomes from. With range 10 to 18, 19 becomes 10 with the flag set.
        boolean currentHoleExceeded = false;
        if (currentHole > scoringStationRange.getTo()) {
            currentHole = scoringStationRange.getFrom();
            currentHoleExceeded = true;
        }

        if (currentHole < scoringStationRange.getFrom()) {
            currentHole = scoringStationRange.getFrom();
        }

        // Copies shared scores into the current group's player arrays in place, stopping once as
        // many matching rows as players have been seen; each array must be at least as long as the
        // parsed string.
        List<ContentValues> pArray = FoursomeHandler.mPlayersValues;
        boolean scoresNotSet = false;
        int setFoursomes = 0;
        for (int j = 0; j < pArray.size() && setFoursomes != playersList.size(); j++) {
            ContentValues pc = pArray.get(j);
            Long fId = (Long) pc.get("player_foursome_id");
            if (fId == mCurrentFoursomeId) {
                setFoursomes++;
                for (int p = 0; p < playersList.size(); p++) {
                    if (playersList.get(p).playerId ==
                            ((Long) pc.get("player_id")).longValue()) {
                        String[] scs = pc.get("scores").toString().split(",");
                        for (int s = 0; s < scs.length; s++) {
                            playersList.get(p).scores[s] = Integer.parseInt(scs[s]);
                        }
                        break;
                    }
                }
            }
        }

        // Scans holes from up to to - 1 (to itself is excluded) for a player with no score (-1).
        // After a wrap the first such hole becomes current, e.g. range 1 to 9 with hole 4 unscored
        // gives 4.
        int start = from;
        boolean foundHoleWithNoScores = false;
        while (start < to && !foundHoleWithNoScores) {
            for (int i = 0; i < playersList.size(); i++) {
                if (playersList.get(i).scores[start-1] == -1) {
                    if (currentHoleExceeded) {
                        currentHole = start;
                    }
                    foundHoleWithNoScores = true;
                    scoresNotSet = true;
                    break;
                }
            }
            start++;
        }

        // On first open with no unscored hole before to, the last station hole is shown.
        if(!scoresNotSet && getIntent().getIntExtra("lastHole", -1) == -1) {
            currentHole = to;
        }

        computeHoles(currentHole);

        // Re-derives the group id from the player at currentPlayerNo in the sorted shared list;
        // later restarts and saves use this value.
        mCurrentFoursomeId = (Long) mPlayersArray.get(currentPlayerNo).get("player_foursome_id");
    }

    /**
     * Returns 1 + last_hole_mobile, e.g. 5 gives 6, or from when that lies outside the station. If
     * currentFoursome is null the exception is ignored and the hole stays 1.
     */
    private int computeCurrentHoleByLastHoleMobile() {
        int hole = 1;

        try {
            hole += currentFoursome.last_hole_mobile;
        }
        catch(Exception e) { /* Catch exceptions */ }

        if(hole < from || hole > to) {
            return from;
        }

        else {
            return hole;
        }
    }

    /**
     * Returns the zero-based indices in [start, finish) where at least one player's regime entry
     * equals "editable", e.g. players editable at 0 and 2 give [0, 2]. Null arrays and entries are
     * skipped; non-null arrays must have at least finish entries.
     */
    public static List<Integer> computeAvailableHoles(final List<GeniusModel.Player> availablePlayers,
                                                      final int start, final int finish) {
        final List<Integer> holes = new ArrayList<Integer>();
        int i = start;
        while (i < finish) {
            Boolean foundHole = false;
            for (final GeniusModel.Player p : availablePlayers) {
                if(p.scoring_regime_array != null && p.scoring_regime_array[i] != null && p.scoring_regime_array[i].equals("editable")) {
                    foundHole = true;
                }
            }
            if(foundHole)
                holes.add(i);

            i++;
        }

        return holes;
    }

    /**
     * Sets the hole title and neighbour labels: hole 12 gives "<hole_text> 13 >" and "<
     * <hole_text> 11", with next hidden on the station's last hole and prev on its first.
     */
    private void computeHoles(int hole) {
        next.setVisibility(View.VISIBLE);
        prev.setVisibility(View.VISIBLE);

        currentHoleTextView.setText(hole_text + " " + String.valueOf(hole));
        currentHoleTextView.setTypeface(null, Typeface.BOLD);

        if(hole == scoringStationRange.getTo()) { //check if we are at last hole we can score on
            next.setVisibility(View.INVISIBLE);
        }

        else {
            next.setText(hole_text + " " + String.valueOf(hole + 1) + " " + ">");
        }

        if(hole == scoringStationRange.getFrom()) { //check if we are at first hole we can score on
            prev.setVisibility(View.INVISIBLE);
        }

        else {
            prev.setText("<" + " " + hole_text + " " + String.valueOf(hole - 1));
        }
    }

    /**
     * Linear search by group id; returns null when absent.
     */
    private GeniusModel.Foursome getFoursome(long foursomeId, List<GeniusModel.Foursome> foursomes){

        for (int i=0; i<foursomes.size(); i++) {
            Long id = foursomes.get(i).foursomeId ;
            if (id == foursomeId) {
                return foursomes.get(i);
            }
        }
        return null;
    }


    /**
     * Builds a fresh row for the position and appends it; positions at or past the player count
     * are ignored.
     */
    public void loadFoursome(int position) {
        if (mAdapter.getCount() > position) {
            View v = mAdapter.getView(position,null,null);
            listLinearLayout.addView(v);
        }
    }

    /**
     * Restarts this activity with the round, group, player index, range, banner state and edit
     * permission, then finishes without a transition. NEXT and PREV change currentHole before
     * storing it as lastHole; "" keeps the hole and passes originalHoleScores as both lists,
     * dropping edits.
     */
    public void showSsEnterScoresActivity(String src) {
        Intent intent = new Intent(this, EnterScoresMatchPlayActivity.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);

        // Outside a save the next instance reuses the statuses passed here instead of fetching
        // them again.
        if(!saveScoresStart) {
            intent.putExtra("make_match_status_request", true);
        }

        intent.putExtra("match_statuses", matchStatusesResponse);
        intent.putExtra("current_match_status_displayed", currentMatchStatusDisplayed);

        if(!showEndOfMatchPopUp) {
            intent.putExtra("showEndOfMatchPopUp", "do_not_show");
        }

        intent.putExtra("can_edit", String.valueOf(canEdit));

        if(src.equals(ACTION_NEXT)) {
            intent.putExtra("lastHole", ++currentHole);
        }

        if(src.equals(ACTION_PREV)) {
            intent.putExtra("lastHole", --currentHole);
        }

        if(src.equals("")) {
            intent.putExtra("lastHole", currentHole);
            intent.putExtra("originalHoleScores", originalHoleScores);
            intent.putExtra("currentHoleScores", originalHoleScores);
        }

        intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);
        intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
        startGeniusActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    // keyboard code
    public View.OnClickListener getKeyboardButtonListener(final String sBtn) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (sBtn) {
                    // C removes the last character; sourceBtnIsC is set before setText so
                    // afterTextChanged keeps focus on this field.
                    case "C":
                        if (getCurrentFocus() instanceof EditText)
                        {
                            EditText focusedEditText = (EditText) getCurrentFocus();
                            value = focusedEditText.getText().toString();
                            if (value != null && value.length() > 0)
                                value = value.substring(0, value.length()-1);

                            sourceBtnIsC = true;

                            focusedEditText.setText(value);
                        }

                        break;
                    case "X":
                        // X replaces any text except "1" with "X"; the empty-text test is covered
                        // by the second test.
                        if (getCurrentFocus() instanceof EditText)
                        {
                            EditText focusedEditText = (EditText) getCurrentFocus();
                            if(focusedEditText.getText().toString().equals("") || !focusedEditText.getText().toString().equals("1")) {
                                focusedEditText.setText("X");
                            }
                        }

                        break;
                    case "verify_scores":
                        // Shows the verify view when any score differs from the loaded one; with
                        // no edits the button does nothing.
                        for(int i = 0; i < originalHoleScores.size(); i++) {
                            if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))) {
                                showVerifyScoresView();
                            }
                        }

                        break;
                    case "clear_scores":
                        // Clear asks for confirmation when there are edits, or when saved scores
                        // may be changed; otherwise it does nothing.
                        Boolean sc = false;
                        for(int i = 0; i < originalHoleScores.size(); i++) {
                            if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))) {
                                sc = true;
                            }
                        }

                        if(sc) {
                            showClearScoresDialog();
                        }

                        else if(canEdit) {
                            showClearScoresDialog();
                        }

                        break;
                    case "0":
                        // 0 is only accepted as a second digit: "1" becomes "10" and "X1" becomes
                        // "X10"; in any other case the key is ignored.
                        if (getCurrentFocus() instanceof EditText)
                        {
                            EditText focusedEditText = (EditText) getCurrentFocus();
                            if (focusedEditText.getText().toString().equals("1") || focusedEditText.getText().toString().equals("X1")) {
                                value = focusedEditText.getText().toString() + "0";
                                focusedEditText.setText(focusedEditText.getText().toString() + "0");
                            }
                        }

                        break;
                    default:
                        // Digits 1 to 9 append after "X", "1", "X1" or an empty field and replace
                        // anything else: "" then 4 gives "4", "4" then 5 gives "5", "1" then 2
                        // gives "12", "X" then 1 then 3 gives "X13".
                        if (getCurrentFocus() instanceof EditText)
                        {
                            EditText focusedEditText = (EditText) getCurrentFocus();
                            if(focusedEditText.getText().toString().equals("X") && !sBtn.equals("0")) {
                                value = focusedEditText.getText().toString() + sBtn;
                                focusedEditText.setText(value);
                            }

                            else if(focusedEditText.getText().toString().equals("1") || focusedEditText.getText().toString().equals("") || focusedEditText.getText().toString().equals("X1")) {
                                value = focusedEditText.getText().toString() + sBtn;
                                focusedEditText.setText(value);
                            }

                            else {
                                value = sBtn + "";
                                focusedEditText.setText(value);
                            }
                        }

                        break;
                }
            }
        };
    }

    /**
     * Binds the twelve keys and two action buttons to keypad listeners; only the digits, C, clear
     * and verify get the regular font.
     */
    private void InitKeyboard() {
        btn1 = (Button) findViewById(R.id.btn_1);
        btn2 = (Button) findViewById(R.id.btn_2);
        btn3 = (Button) findViewById(R.id.btn_3);
        btn4 = (Button) findViewById(R.id.btn_4);
        btn5 = (Button) findViewById(R.id.btn_5);
        btn6 = (Button) findViewById(R.id.btn_6);
        btn7 = (Button) findViewById(R.id.btn_7);
        btn8 = (Button) findViewById(R.id.btn_8);
        btn9 = (Button) findViewById(R.id.btn_9);
        btnC = (Button) findViewById(R.id.btn_c);
        btn0 = (Button) findViewById(R.id.btn_0);
        btnX = (Button) findViewById(R.id.btn_x);
        btnClearScores = (Button) findViewById(R.id.btn_clear_scores);
        btnVerifyScores = (Button) findViewById(R.id.btn_verify_scores);

        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/proxima_nova_regular.otf");

        btnClearScores.setTypeface(typeface);
        btnVerifyScores.setTypeface(typeface);
        btn1.setTypeface(typeface);
        btn2.setTypeface(typeface);
        btn3.setTypeface(typeface);
        btn4.setTypeface(typeface);
        btn5.setTypeface(typeface);
        btn6.setTypeface(typeface);
        btn7.setTypeface(typeface);
        btn8.setTypeface(typeface);
        btn9.setTypeface(typeface);
        btn0.setTypeface(typeface);
        btnC.setTypeface(typeface);

        btn1.setOnClickListener(getKeyboardButtonListener("1"));
        btn2.setOnClickListener(getKeyboardButtonListener("2"));
        btn3.setOnClickListener(getKeyboardButtonListener("3"));
        btn4.setOnClickListener(getKeyboardButtonListener("4"));
        btn5.setOnClickListener(getKeyboardButtonListener("5"));
        btn6.setOnClickListener(getKeyboardButtonListener("6"));
        btn7.setOnClickListener(getKeyboardButtonListener("7"));
        btn8.setOnClickListener(getKeyboardButtonListener("8"));
        btn9.setOnClickListener(getKeyboardButtonListener("9"));

        btnC.setOnClickListener(getKeyboardButtonListener("C"));
        btn0.setOnClickListener(getKeyboardButtonListener("0"));
        btnX.setOnClickListener(getKeyboardButtonListener("X"));
        btnClearScores.setOnClickListener(getKeyboardButtonListener("clear_scores"));
        btnVerifyScores.setOnClickListener(getKeyboardButtonListener("verify_scores"));
    }

    /**
     * Builds leagueColor from three stored strings, passed to Color.rgb as red, green, blue; the
     * colour and back-arrow glyph are applied only when all three exist, otherwise leagueColor
     * keeps its previous value. Each string must parse as an int.
     */
    public void setLeagueColor() {
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);

        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        if(red_code != null && blue_code != null && green_code != null) {
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(leagueColor));
            btnClearScores.setTextColor(leagueColor);
            btnVerifyScores.setBackgroundColor(leagueColor);
            cancelVerifyScores.setTextColor(leagueColor);
            sendScores.setBackgroundColor(leagueColor);
            resultsBtn.setTextColor(leagueColor);

            Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
            backArrow.setTypeface(fontAwesome);
            backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
            backArrow.setTextColor(leagueColor);
        }

        headerSS.setBackgroundColor(Color.rgb(255, 255, 255));
    }

    /**
     * Flattens a view tree depth first into its leaves only; ViewGroups are not included and empty
     * ones add nothing. The focus code indexes this list as two leaves per row, so row p's score
     * field is at (p + 1) * 2 - 1, e.g. row 2 at 5.
     */
    private List<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            List<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }


    /**
     * Hides navigation and keypad, shows the verify panel and disables every score field so
     * nothing changes while confirming.
     */
    private void showVerifyScoresView() {
        resultsBtn.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        prev.setVisibility(View.INVISIBLE);
        backArrow.setVisibility(View.INVISIBLE);
        keyboardLayout.setVisibility(View.GONE);
        verifyScoresView.setVisibility(View.VISIBLE);

        List<View> children = getAllChildren(listLinearLayout);

        for(int i = 0; i < children.size(); i++) {
            if(children.get(i) instanceof EditText) {
                ((EditText) children.get(i)).setEnabled(false);
            }
        }

        String verifyScoresString = "";

        // The message differs only in the sentence about later changes; the league colour is
        // written as six hex digits, e.g. 0xFF1A2B3C becomes "#1A2B3C".
        if(canEdit) {
            verifyScoresString = "<b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + getString(R.string.please_verify_the_scores) + "</b> <br/>" +
                    getString(R.string.match_play_once_the_scores_are_saved) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">\"" + getString(R.string.save_scores) + "\"</b>. <br/>" +
                    getString(R.string.if_scores_incorrect_tap_on_message) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">\"" + getString(R.string.cancel_text) + "\"</b> " +
                    getString(R.string.to_adjust);
        }

        else {
            verifyScoresString = "<b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + getString(R.string.please_verify_the_scores) + "</b> <br/>" +
                    getString(R.string.match_play_once_the_scores_are_saved_no_more_changes) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">\"" + getString(R.string.save_scores) + "\"</b>. <br/>" +
                    getString(R.string.if_scores_incorrect_tap_on_message) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">\"" + getString(R.string.cancel_text) + "\"</b> " +
                    getString(R.string.to_adjust);
        }

        verifyScoresMsg.setText(Html.fromHtml(verifyScoresString));
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_regular.otf");
        verifyScoresMsg.setTypeface(typeface);

        // Cancel restarts on the same hole with both score lists, so the edits come back as
        // unsaved (scoresFromServer false) and can be adjusted.
        cancelVerifyScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterScoresMatchPlayActivity.this, EnterScoresMatchPlayActivity.class);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);

                intent.putExtra("can_edit", String.valueOf(canEdit));
                intent.putExtra("originalHoleScores", originalHoleScores);
                intent.putExtra("currentHoleScores", currentHoleScores);
                intent.putExtra("lastHole", currentHole);
                intent.putExtra("scoresFromServer", false);
                intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);

                intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
                startGeniusActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Send runs saveScores, which queues the upload and moves to the next hole, then shows the
        // success toast.
        sendScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScores();
                Toast.makeText(getBaseContext(), R.string.edit_score_save_success, Toast.LENGTH_SHORT).show();
            }
        });

        cancelVerifyScores.setTypeface(typeface);
        sendScores.setTypeface(typeface);
    }

    /**
     * Continue carries out the requested move without saving; cancel keeps the user on the hole.
     */
    private AlertDialog showUnsavedScoresDialog(final String source) {
        String dialogMessage = getString(R.string.ss_unsaved_scores_dialog_message);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                goToHole(source);
                            }
                        }).setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // do nothing
                            }
                        }).show();

        return alertDialog;
    }

    /**
     * Continue restarts on the same hole with the loaded scores, discarding this hole's edits.
     */
    private AlertDialog showClearScoresDialog() {
        String dialogMessage = getString(R.string.match_play_clear_scores_dialog_message);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(getString(R.string.match_play_clear_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showSsEnterScoresActivity("");
                            }
                        }).setNegativeButton(getString(R.string.match_play_clear_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // do nothing
                            }
                        }).show();

        return alertDialog;
    }

    /**
     * NEXT and PREV animate the labels sliding one place and restart the activity when the slide
     * ends; during a save the restart happens at once with no animation.
     */
    private void goToHole(String source) {
        switch(source) {
            case ACTION_NEXT:
                if(!saveScoresStart) {
                    prev.setVisibility(View.GONE);
                    currentParYds.setVisibility(View.GONE);
                    currentHoleTextView.setTypeface(null, Typeface.NORMAL);
                    String currHole = currentHoleTextView.getText().toString();

                    currentHoleTextView.setText("< " + currHole);
                    currentHoleTextView.setTextColor(Color.rgb(211, 221, 221));
                    currentHoleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    // A second upcoming label appears unless the next hole is the station's last
                    // one; its text is currentHole + 2.
                    if(currentHole != (to - 1)) {
                        next2.setVisibility(View.VISIBLE);
                    }

                    else {
                        next2.setVisibility(View.INVISIBLE);
                    }

                    next2.setText(hole_text + " " + (currentHole + 2) + " >");
                    String currentNextText = next.getText().toString();
                    // Drops the trailing " >" from the next label, e.g. "<hole_text> 13 >" becomes
                    // "<hole_text> 13".
                    currentNextText = currentNextText.substring(0, currentNextText.length() - 2);
                    next.setText(currentNextText);

                    // Offsets come from the labels' current positions: the horizontal gap between
                    // the current and prev labels and half their vertical gap.
                    ObjectAnimator slide1 = ObjectAnimator.ofFloat(currentHoleTextView,"translationX",0,-((int) (0.995 * (currentHoleTextView.getX()-prev.getX()))));
                    ObjectAnimator slide2 = ObjectAnimator.ofFloat(currentHoleTextView, "translationY", (-((prev.getY()-currentHoleTextView.getY())/2)), 0);
                    ObjectAnimator slide3 = ObjectAnimator.ofFloat(next, "translationX", 0, -((currentHoleTextView.getX() - prev.getX())));
                    ObjectAnimator slide4 = ObjectAnimator.ofFloat(next, "translationY", 0, (-((prev.getY()-currentHoleTextView.getY())/2)));
                    ObjectAnimator slide5 = ObjectAnimator.ofFloat(next2, "translationX", ((currentHoleTextView.getX() - prev.getX())), 0);

                    slide1.setDuration(300);
                    slide2.setDuration(300);
                    slide3.setDuration(300);
                    slide4.setDuration(300);
                    slide5.setDuration(300);

                    slide1.start();
                    slide2.start();
                    slide4.start();
                    slide3.start();
                    slide5.start();

                    // The listener is added after start but before the 300 ms slide can end, so
                    // its end callback still fires.
                    slide3.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showSsEnterScoresActivity(ACTION_NEXT);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }

                else {
                    showSsEnterScoresActivity(ACTION_NEXT);
                }

                break;
            case ACTION_PREV:
                if(!saveScoresStart) {
                    next.setVisibility(View.GONE);
                    currentParYds.setVisibility(View.GONE);
                    currentHoleTextView.setTypeface(null, Typeface.NORMAL);
                    String currHole = currentHoleTextView.getText().toString();

                    currentHoleTextView.setText(currHole + " >");
                    currentHoleTextView.setTextColor(Color.rgb(211, 221, 221));
                    currentHoleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    // Mirror of NEXT: the far label is hidden when the previous hole is the first,
                    // and prev shows currentHole - 1 without its arrow.
                    if(currentHole != from + 1) {
                        prev2.setVisibility(View.VISIBLE);
                    }

                    else {
                        prev2.setVisibility(View.INVISIBLE);
                    }

                    prev2.setText("< " + hole_text + " " + (currentHole - 2));

                    prev.setText(hole_text + " " + (currentHole - 1));

                    ObjectAnimator slide1 = ObjectAnimator.ofFloat(currentHoleTextView,"translationX", 0, (int) (0.995 * (currentHoleTextView.getX()-prev.getX())));
                    ObjectAnimator slide2 = ObjectAnimator.ofFloat(currentHoleTextView, "translationY", (-((prev.getY()-currentHoleTextView.getY())/2)), 0);
                    ObjectAnimator slide3 = ObjectAnimator.ofFloat(prev, "translationX", 0, (currentHoleTextView.getX() - prev.getX()));
                    ObjectAnimator slide4 = ObjectAnimator.ofFloat(prev, "translationY", 0, (-((prev.getY()-currentHoleTextView.getY())/2)));
                    ObjectAnimator slide5 = ObjectAnimator.ofFloat(prev2, "translationX",((-((currentHoleTextView.getX() - prev.getX()))) ), 0);

                    slide1.setDuration(300);
                    slide2.setDuration(300);
                    slide3.setDuration(300);
                    slide4.setDuration(300);
                    slide5.setDuration(300);

                    slide1.start();
                    slide2.start();
                    slide4.start();
                    slide3.start();
                    slide5.start();

                    slide3.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showSsEnterScoresActivity(ACTION_PREV);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }

                else {
                    showSsEnterScoresActivity(ACTION_PREV);
                }

                break;
            case ACTION_GO_TO_RESULTS:
                final Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                intent.putExtra("scoringStation", "true");
                intent.putExtra("leagueColor", leagueColor);
                intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                startGeniusActivity(intent);

                break;
            case ACTION_EXIT_ACTIVITY:
                finish();

                break;
        }
    }

    /**
     * Focuses and scrolls to an empty enabled field, first in rows at or after pos, then in any
     * row. The scroll target is (fields seen - 1) times one row's height.
     */
    private void focusOnFirstEmptyHole(int pos, String source) {
        List<View> allEdits = getAllChildren(listLinearLayout);
        Boolean focused = false;
        int editTexts = 0;

        if(pos < mAdapter.getCount()) {
            for (int i = 0; i < allEdits.size(); i++) {
                if (allEdits.get(i) instanceof EditText) {
                    editTexts++;
                    EditText edit = (EditText) allEdits.get(i);
                    if (edit.getText().toString().equals("") &&
                            edit.isEnabled() && ((i + 1) / 2) > pos) {
                        ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(),
                                (editTexts - 1) * (edit.getRootView()
                                        .findViewById(R.id.hole_container_matchplay).getHeight()))
                                .setDuration(500).start();
                        edit.requestFocus();
                        focused = true;
                        break;
                    }
                }
            }
        }

        if (!focused) {
            editTexts = 0;
            for (int i = 0; i < allEdits.size(); i++) {
                if (allEdits.get(i) instanceof EditText) {
                    editTexts++;
                    EditText edit = (EditText) allEdits.get(i);
                    if (edit.getText().toString().equals("") && edit.isEnabled()) {
                        ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(),
                                (editTexts - 1) * (edit.getRootView().findViewById(R.id.hole_container_matchplay).getHeight()))
                                .setDuration(500).start();
                        edit.requestFocus();
                        focused = true;
                        break;
                    }
                }
            }
        }

        // With no empty field, the initial call scrolls to the top and parks focus on the hidden
        // layout; a call from a row keeps focus on that row's field, and a missing index is
        // ignored.
        if (!focused) {
            if(source.equals("init")){
                ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), 0)
                        .setDuration(500).start();
                hideLinearLayout.requestFocus();
            }

            else {    // fall back to the score field at this position
                int nextHoleToScoreOn = ((pos + 1) * 2) - 1;
                try {
                    EditText edit = (EditText) allEdits.get(nextHoleToScoreOn);
                    edit.requestFocus();
                } catch (IndexOutOfBoundsException ex) {
                }
            }
        }
    }

    /**
     * True when every player has a score (not -1) on currentHole; playersList must already be set.
     */
    private boolean allScoresAreSet() {
        boolean setAllScores = true;

        for(int i = 0; i < playersList.size(); i++) {
            if(playersList.get(i).scores[currentHole - 1] == -1) {
                setAllScores = false;
                break;
            }
        }

        return setAllScores;
    }

    /**
     * Builds a new list of the players' scores for the hole as strings, e.g. [4, -1] gives ["4",
     * "-1"]; each call returns a separate list, which keeps the current and original lists
     * independent.
     */
    private ArrayList<String> getCurrentHoleScores(int hole) {
        ArrayList<String> currentHoleScores = new ArrayList<>();
        for (int i = 0; i < playersList.size(); i++) {
            currentHoleScores.add(String.valueOf(playersList.get(i).scores[hole - 1]));
        }

        return currentHoleScores;
    }

    /**
     * Marks the group list for resync, builds the upload request from currentHoleScores, writes
     * the hole and scores into the shared lists, starts the upload task, then moves to the next
     * hole.
     */
    private void saveScores() {

        FoursomeListScoringStationsActivity.resyncFoursomes = true;
        final GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();
        request.foursomeId = mCurrentFoursomeId;
        request.holeNumber = currentHole;

        StringBuilder player_ids_sb = new StringBuilder();
        StringBuilder scores_sb = new StringBuilder();
        for (int i = 0; i < playersList.size(); i++) {
            player_ids_sb.append(playersList.get(i).playerId).append(',');
            scores_sb.append(currentHoleScores.get(i)).append(',');
        }

        // The trailing comma is removed only when there are players, so an empty group yields
        // empty strings.
        if (player_ids_sb.length() > 0) {
            player_ids_sb.deleteCharAt(player_ids_sb.length() - 1);
            scores_sb.deleteCharAt(scores_sb.length() - 1);
        }

        String[] player_ids = player_ids_sb.toString().split(",");
        long[] playerIDS = new long[playersList.size()];
        for (int i = 0; i < player_ids.length; i++) {
            playerIDS[i] = Long.valueOf(player_ids[i]);
        }
        String[] sces = scores_sb.toString().split(",");
        int[] scs = new int[playersList.size()];
        for (int i = 0; i < sces.length; i++) {
            scs[i] = Integer.parseInt(sces[i]);
        }
        request.playerIds = playerIDS;
        request.scores = scs;

        String[] scores = scores_sb.toString().split(",");
        // Records the saved hole as the group's last_hole_mobile in the shared values.
        List<ContentValues> fsValuesArray = FoursomeHandler.mFoursomesValues;
        for (int i = 0; i < fsValuesArray.size(); i++) {
            ContentValues cValue = fsValuesArray.get(i);
            Long id = (Long) cValue.get("foursome_id");
            if (id == mCurrentFoursomeId) {
                FoursomeHandler.mFoursomesValues.get(i).remove("last_hole_mobile");
                FoursomeHandler.mFoursomesValues.get(i).put("last_hole_mobile", currentHole);
                break;
            }
        }

        // Every player must appear in the shared list; the inner search has no other stop
        // condition.
        for (int i = 0; i < playersList.size(); i++) {
            for (int k = 0; ; k++) {
                ContentValues pc = mPlayersArray.get(k);
                String pId = String.valueOf(pc.get("player_id"));

                if (String.valueOf(playersList.get(i).playerId).equals(pId)) {
                    String[] playerScores = pc.get("scores").toString().split(",");
                    playerScores[currentHole - 1] = scores[i];

                    String scoresWithoutIs = "";
                    for(int s = 0; s < playerScores.length; s++) {
                        // A score cleared to "-1" keeps its previously loaded value in the shared
                        // list, e.g. original "5" and current "-1" stores "5".
                        if(s == currentHole - 1 && !playerScores[s].equals(originalHoleScores.get(i)) && playerScores[s].equals("-1")) {
                            scoresWithoutIs += originalHoleScores.get(i) + ",";
                        }

                        else {
                            scoresWithoutIs += playerScores[s] + ",";
                        }
                    }

                    if(scoresWithoutIs.length() > 0) {
                        scoresWithoutIs = scoresWithoutIs.substring(0, scoresWithoutIs.length() - 1);
                    }

                    FoursomeHandler.mPlayersValues.get(k).remove("scores");
                    FoursomeHandler.mPlayersValues.get(k).put("scores", scoresWithoutIs);
                    break;
                }
            }
        }

        Intent i = new Intent(this, GeniusService.class);
        i.setAction("com.alrilio.android.leaguegenius.action.UPDATE_SCORES");
        i.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", request);
        startGeniusTask(i);

        // The flag makes the next click skip the dialog and animation. performClick runs the
        // listener even when next is hidden on the last hole; lastHole then becomes to + 1 and
        // loadCurrentHole wraps back to from.
        saveScoresStart = true;
        next.performClick();
        saveScoresStart = false;
    }

    /**
     * Splits a delimited string into ints, e.g. "4,x,5" gives [4, 0, 5]; an entry that fails to
     * parse becomes 0, and a null or empty string returns null.
     */
    public static int[] unpackIntegerHash(String fields, String delim) {
        if (TextUtils.isEmpty(fields)) {
            return null;
        }

        final String[] farr = fields.split(delim);
        final int[] result = new int[farr.length];
        for (int i = 0; i < farr.length; i++) {
            try {
                result[i] = Integer.parseInt(farr[i]);
            }
            catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }


    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return true;
    }

    /**
     * Plain model holder shaped like a list adapter; its count comes from the activity's
     * playersList and every row view is built fresh.
     */
    public class HoleAdapter {

        private Context mContext;
        private ScoringStationRange scoringStationRange;
        private int holesNo;
        private LayoutInflater mInflater;

        public List<GeniusModel.Foursome> mFoursomes;

        public HoleAdapter(Context context, final ScoringStationRange scoringStationRange, final int holesNo) {

            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFoursomes = new ArrayList<GeniusModel.Foursome>();
            this.scoringStationRange = scoringStationRange;
            this.holesNo = holesNo;
        }

        public int getCount() {

            // Depends on playersList from onLoadFinished; calling it before then has no list to
            // count.
            return playersList.size();
        }

        public Object getItem(int position) {
            return 1;
        }

        /**
         * Returns the group id at that index, or 1 when the index is out of range.
         */
        public long getItemId(int position) {

            if (mFoursomes.size() > 0 && position <  mFoursomes.size()) {
                return mFoursomes.get(position).foursomeId;
            }
            else {
                return 1;
            }
        }

        /**
         * Builds a player row; convertview and parent are ignored. Each call also rewrites the
         * shared par and yardage label for currentHole, so the current group must exist with its
         * tee arrays loaded.
         */
        public View getView(final int position, View convertview, ViewGroup parent) {

            GeniusModel.Foursome thisFoursome = getFoursome(mCurrentFoursomeId, mFoursomes);
            View vi = mInflater.inflate(R.layout.item_player, null, false);
            vi.setVisibility(View.VISIBLE);


            TextView playerName = (TextView) vi.findViewById(R.id.hole_number);
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/proxima_nova_regular.otf");
            playerName.setTypeface(typeface);

            playerName.setText(playersList.get(position).name);
            currentParYds.setText(getString(R.string.par_text) + " " + thisFoursome.tee.pars[currentHole - 1] + " \u2022 " + thisFoursome.tee.yardages[currentHole - 1] + mDistanceUnitsAbv);

            final EditText enterScore = (EditText) vi.findViewById(R.id.enterScoreSS);
            final LinearLayout centerUnderline = (LinearLayout) vi.findViewById(R.id.center_line);
            final LinearLayout leftUnderline = (LinearLayout) vi.findViewById(R.id.left_line);
            final LinearLayout rightUnderline = (LinearLayout) vi.findViewById(R.id.right_line);

            // Underlines use the league colour at alpha 80 of 255 and switch to the full colour
            // while the field has focus.
            int alpha80PercentLeague = ColorUtils.setAlphaComponent(leagueColor, 80);
            centerUnderline.setBackgroundColor(alpha80PercentLeague);
            leftUnderline.setBackgroundColor(alpha80PercentLeague);
            rightUnderline.setBackgroundColor(alpha80PercentLeague);

            enterScore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int backgroundColor = ColorUtils.setAlphaComponent(leagueColor, 80);

                    if(hasFocus) {
                        backgroundColor = leagueColor;
                    }

                    centerUnderline.setBackgroundColor(backgroundColor);
                    leftUnderline.setBackgroundColor(backgroundColor);
                    rightUnderline.setBackgroundColor(backgroundColor);
                }
            });

            enterScore.getBackground().setColorFilter(leagueColor, PorterDuff.Mode.SRC_ATOP);

            // Decodes the stored score: "-1" empty, "-2" a bare X, other negatives back to X plus
            // digits, e.g. -113 gives 113 % 100 = 13, "X13".
            String holeScore = String.valueOf(currentHoleScores.get(position));
            switch(holeScore) {
                case "-1":
                    enterScore.setText("");
                    break;
                case "-2":
                    enterScore.setText("X");
                    break;
                default:
                    if(holeScore.contains("-")) {
                        enterScore.setText("X" + String.valueOf(Integer.toString(-1 * Integer.parseInt(holeScore) % 100)));
                    }

                    else {
                        enterScore.setText(holeScore);
                    }

                    break;
            }

            // Without edit rights, a field holding an unchanged saved score is locked and its
            // underline hidden; new or edited scores stay editable.
            if(!canEdit && !enterScore.getText().toString().equals("") && currentHoleScores.get(position).
                    equals(originalHoleScores.get(position))) {
                enterScore.setEnabled(false);
                centerUnderline.setVisibility(View.INVISIBLE);
                leftUnderline.setVisibility(View.INVISIBLE);
                rightUnderline.setVisibility(View.INVISIBLE);
            }

            // TYPE_NULL keeps the system keyboard away; touching the field shows the keypad unless
            // the verify panel is open, and returning false lets the touch still focus the field.
            enterScore.setInputType(InputType.TYPE_NULL);
            enterScore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(verifyScoresView.getVisibility() == View.GONE) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                    }

                    return false;
                }
            });

            // Added after the initial setText, so filling in the saved score does not mark the
            // hole as edited.
            enterScore.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    scoresFromServer = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(!isClearScoresButtonTapped) {
                        if(!s.toString().equals("X")) {
                            if(s.toString().contains("X")) {
                                // Encodes X-scores as -(n + 100), e.g. "X13" gives -113 and "X4"
                                // gives -104; getView reverses this.
                                currentHoleScores.set(position, String.valueOf((Integer.parseInt(s.toString().replace("X", "")) + 100) * -1));
                            }

                            else {
                                currentHoleScores.set(position, s.toString());
                            }
                        }

                        else {
                            currentHoleScores.set(position, "-2");
                        }

                        if(currentFocus != getCurrentFocus()) {
                            value = "";
                        }

                        currentFocus = getCurrentFocus();

                        // "1", "X" and "X1" can still take another digit and "" has none, so only
                        // other texts count as complete and trigger the move to the next empty
                        // field.
                        if(!s.toString().equals("1") && !s.toString().equals("") && !s.toString().equals("X") &&
                                !s.toString().equals("X1")) {
                            value = "";
                            focusOnNextHole = true;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field stores "-1", the empty marker used throughout.
                    if(enterScore.getText().length() == 0) {
                        currentHoleScores.set(position, "-1");
                    }

                    if(focusOnNextHole && !sourceBtnIsC) {
                        if(!isClearScoresButtonTapped) {
                            if(!enterScore.getText().toString().equals("1")
                                    && !enterScore.getText().toString().equals("X")
                                    && !enterScore.getText().toString().equals("X1")) {
                                focusOnFirstEmptyHole(position, "other");
                            }
                        }
                    }

                    else {
                        // After C, focus goes back to this row's score field, found at (position +
                        // 1) * 2 - 1 in the flattened row list.
                        if(sourceBtnIsC) { //if c button was pressed
                            List<View> editTexts = getAllChildren(listLinearLayout);
                            EditText searchEditText = (EditText) editTexts.get(((position + 1) * 2) - 1);
                            searchEditText.requestFocus();
                        }

                        sourceBtnIsC = false;
                    }
                }
            });

            // While the verify panel is shown, building a row keeps the keypad hidden.
            if(verifyScoresView.getVisibility() == View.VISIBLE) {
                keyboardLayout.setVisibility(View.GONE);
            }

            return vi;
        }

        //method used to update the model
        public void changeCursor(Cursor cursor) {

            mFoursomes.clear();

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {

                        long rowFoursomeId = cursor.getLong(0);

                        // find if Foursome already exists
                        GeniusModel.Foursome matchFoursome = null;
                        for (GeniusModel.Foursome fsome : mFoursomes) {

                            if (fsome.foursomeId == rowFoursomeId) {
                                matchFoursome = fsome;
                                break;
                            }

                            // currentFoursome is picked up while earlier-built groups are scanned
                            // for a later row, so a group that no later row scans past is not
                            // assigned here.
                            if(fsome.foursomeId == mCurrentFoursomeId) {
                                currentFoursome = fsome;
                            }
                        }

                        if (matchFoursome == null) {

                            matchFoursome = new GeniusModel.Foursome();
                            matchFoursome.foursomeId = rowFoursomeId;
                            matchFoursome.canEdit = cursor.getInt(1) == 1;

                            matchFoursome.tee.handicaps = unpackIntegerHash(cursor.getString(10), ",");
                            matchFoursome.tee.pars = unpackIntegerHash(cursor.getString(9), ",");
                            matchFoursome.tee.yardages = unpackIntegerHash(cursor.getString(8), ",");
                            matchFoursome.last_hole_mobile = cursor.getInt(13);
                            matchFoursome.shotgun_hole = cursor.getInt(16);
                            matchFoursome.pace_of_play = unpackIntegerHash(cursor.getString(17), ",");
                            matchFoursome.foursome_position = cursor.getInt(18);
                            matchFoursome.extra_holes = cursor.getString(20);

                            // Hole labels arrive as a bracketed list; the brackets are stripped
                            // and the rest split on commas.
                            matchFoursome.tee.hole_labels = cursor.getString(15)
                                    .replace("[", "").replace("]", "").split(",");

                            mFoursomes.add(matchFoursome);
                        }

                        //set the players in each Foursome
                        GeniusModel.Player matchPlayer = new GeniusModel.Player();
                        matchPlayer.position = cursor.getInt(2);
                        matchPlayer.name = cursor.getString(4);
                        matchPlayer.last_name = cursor.getString(12);
                        matchPlayer.playerId = cursor.getLong(19);
                        matchPlayer.courseHandicap = cursor.getString(6);
                        matchPlayer.scores = unpackIntegerHash(cursor.getString(3), ",");
                        // The regime text is a quoted JSON-style array; dropping two characters at
                        // each end and splitting on "," gives its items, e.g. ["a","b"] becomes a
                        // and b.
                        if (cursor.getString(14) != null) {
                            String att = cursor.getString(14);
                            matchPlayer.scoring_regime_array = att.substring(2, att.length() - 2)
                                    .split("\",\"");
                        }
                        matchFoursome.players.add(matchPlayer);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
    }
}
