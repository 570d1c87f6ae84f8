/*
 * Lets a scoring-station operator enter or edit one player's scores for the run of holes described
 * by a ScoringStationRange, using an on-screen keypad instead of the system keyboard. On creation
 * it sorts the shared player list by pace of play at the station's last hole, picks the current
 * player, and keeps two parallel string lists of that player's per-hole scores: the original
 * values and the values being edited. A CursorLoader feeds round scorecards into HoleAdapter,
 * which builds one row per hole; each row's text watcher writes back into the edited list and
 * moves focus to the next empty hole. Moving to another player, clearing, or cancelling
 * verification restarts this same activity with new extras. Verified changes are written into the
 * shared player values and handed to GeniusService as a send-scores task.
 */
package com.alrilio.android.leaguegenius.ui.scoring_stations;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This activity is used to enter/edit the scores of a player for the holes of a scoring station
 */

public class EnterScoresScoringStationsActivityV2 extends GeniusActivity implements
        ActionBar.OnNavigationListener,
        LoaderManager.LoaderCallbacks<Cursor>{


    /**
     * Intent extra carrying the round id; used by the loader URI and the leaderboard links, and
     * passed on whenever this activity restarts itself.
     */
    public static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";
    private static final String FOURSOME_ID_TAG = "foursome_id";

    /**
     * Serves both as the SharedPreferences file name and as the key inside it for the counter that
     * numbers each send-scores request.
     */
    private static final String SCORING_STATIONS_ID_COUNTER = "ss_id_counter";
    private static final String PLAYER_FOURSOME_ID_TAG = "player_foursome_id";

    /**
     * Number of holes at the station, counting both ends: a station from hole 10 to hole 12 gives
     * 3.
     */
    public int holesNo;

    private static final String PLAYER_NAME_TAG = "player_name";
    /**
     * Index into the sorted shared player list, not a position within a foursome; next and prev
     * wrap around its ends.
     */
    public int currentPlayerNo;
    /**
     * When present, the player index to show; when absent (read as -1) the first player of the
     * intent's foursome is chosen.
     */
    public static final String EXTRA_NEXT_PLAYER_NUMBER = "next_player_number";

    private static final String ACTION_NEXT = "next";
    private static final String ACTION_PREV = "prev";
    private static final String ACTION_GO_TO_RESULTS = "go_to_results";
    private static final String ACTION_EXIT_ACTIVITY = "exit";

    private static final String LEAGUE_COLORS_PREFS="league_colors";

    LinearLayout listLinearLayout;
    LinearLayout hideLinearLayout;
    ScrollView listScrollView;

    private MenuItem mMenuLeaderboard;

    /**
     * These hold references to the static lists in FoursomeHandler, so the sort in onCreate and
     * the score write in saveScores change that shared data in place.
     */
    private List<ContentValues> mFoursomesValuesArray = FoursomeHandler.mFoursomesValues;
    private List<ContentValues> mPlayersArray = FoursomeHandler.mPlayersValues;
    private String red_code;
    private String blue_code;
    private String green_code;
    private LinearLayout keyboardLayout;
    private TextView title, playerName, next, prev, backArrow, resultsBtn;
    private Button btn0, btn1, btn2, btn3, btn4, btn5,
            btn6, btn7, btn8, btn9, btnC, btnX, btnClearScores, btnVerifyScores, cancelVerifyScores, sendScores;
    private LinearLayout headerSS, verifyScoresView;
    private TextView verifyScoresMsg;
    private String results_text;
    private String hole_text;
    private ScoringStationRange scoringStationRange;
    private long mCurrentFoursomeId, mRoundId;
    /**
     * Parsed from the string extra can_edit; when false, holes that already hold a saved score are
     * locked in getView.
     */
    private boolean canEdit;
    private String mDistanceUnitsAbv;
    /**
     * Inclusive first and last hole numbers; a hole number h maps to index h - 1 in the score
     * lists and in the tee arrays.
     */
    private int from, to;
    private static SharedPreferences mLeagueColors, ssIdCounter;
    /**
     * League accent color built in setLeagueColor; it stays 0 until all three RGB preferences
     * exist.
     */
    int leagueColor;
    private HoleAdapter mAdapter;
    /**
     * Text most recently written to the focused field by the keypad; reset when focus moves to
     * another field or a complete score is entered.
     */
    private String value ="";
    /**
     * Per-hole scores as strings indexed by hole number minus one: -1 is empty, -2 is a lone X,
     * and X followed by n is stored as -(100 + n), so X5 becomes -105. The original list is the
     * baseline that every unsaved-change check compares against.
     */
    private ArrayList<String> currentPlayerScores;
    private ArrayList<String> originalPlayerScores;
    /**
     * Cleared whenever any score field is about to change; the back, results and exit paths
     * recompute it by comparing the two score lists, while next and prev read it as it stands.
     */
    private boolean scoresFromServer = true;
    /**
     * Set only around the programmatic next click in saveScores, so that click skips the
     * unsaved-scores dialog.
     */
    private boolean saveScoresStart = false;
    /**
     * While set, the text watcher does not record edits into currentPlayerScores and does not
     * advance focus.
     */
    private boolean isClearScoresButtonTapped;
    /**
     * Marks that the last text change came from the C key, so afterTextChanged keeps focus on the
     * same hole instead of advancing.
     */
    private boolean sourceBtnIsC = false;
    private static final String SERVICE_CLIENT_TAG = "scorecard";
    /**
     * Field that last received keypad text; comparing it with the current focus tells when the
     * keypad has moved to a different hole.
     */
    private View currentFocus;
    private boolean focusOnNextHole;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Screens below the large size class are locked to portrait.
        int screenSizeMask = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSizeMask < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }
        // Crash reporting is started and tagged with league and login details; any failure while
        // setting these keys is ignored.
        Fabric.with(this, new Crashlytics());
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception e) {
        }
        results_text = getString(R.string.results_txt);
        hole_text = getString(R.string.hole_text);

        mDistanceUnitsAbv = LoginActivity.getDistanceUnits(this, true);
        // The station's hole range arrives as a serializable extra and must be present, since
        // every later range calculation reads from it.
        scoringStationRange = (ScoringStationRange) getIntent().getSerializableExtra("scoringStation");

        // Maps each foursome id, as a string, to its pace-of-play values, parsed from the
        // comma-separated pace_of_play field into a fixed 70-slot array; slots beyond the parsed
        // values stay 0.
        Map<String, int[]> cFoursomeIdToPP = new HashMap<>();
        if (mFoursomesValuesArray != null) {
            for (int i = 0; i < mFoursomesValuesArray.size(); i++) {
                int[] pp = new int[70];
                String[] ppSuperString = String.valueOf(mFoursomesValuesArray.get(i).get("pace_of_play")).split(",");
                for (int j = 0; j < ppSuperString.length; j++) {
                    pp[j] = Integer.valueOf(ppSuperString[j]);
                }
                cFoursomeIdToPP.put(String.valueOf(mFoursomesValuesArray.get(i).get(FOURSOME_ID_TAG)), pp);
            }
        }
        // Players are ordered ascending by their foursome's pace value at index to - 1, the slot
        // for the station's last hole; for a station ending at hole 6 this compares slot 5.
        // Because mPlayersArray is the shared list, the sort reorders it in place, and
        // currentPlayerNo is an index into this order. Each player's foursome id must appear in
        // the map.
        final int lastHole = scoringStationRange.getTo() - 1;
        Collections.sort(mPlayersArray, new Comparator<ContentValues>() {
            public int compare(ContentValues a, ContentValues b) {
                Integer valA, valB;
                valA = cFoursomeIdToPP.get(String.valueOf(a.get(PLAYER_FOURSOME_ID_TAG)))[lastHole];
                valB = cFoursomeIdToPP.get(String.valueOf(b.get(PLAYER_FOURSOME_ID_TAG)))[lastHole];
                return (valA - valB);
            }
        });
        setContentView(R.layout.page_enter_scores_scoring_stations);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The system soft keyboard stays hidden because scores are typed with the custom keypad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        actionBar.hide();
        hideLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_focus);
        listLinearLayout = (LinearLayout) findViewById(R.id.list_linear_layout);
        listScrollView = (ScrollView) findViewById(R.id.list_scroll_view);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.enter_scores_ss);
        mainLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        listLinearLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        mCurrentFoursomeId = getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0);
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        // canEdit is true only when the extra is exactly the string true.
        canEdit = ((String) getIntent().getSerializableExtra("can_edit")).equals("true");


        holesNo = scoringStationRange.getTo() - scoringStationRange.getFrom() + 1;
        from = scoringStationRange.getFrom();
        to = scoringStationRange.getTo();
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf"));
        playerName = (TextView) findViewById(R.id.ss_player_name);
        next = (TextView) findViewById(R.id.ss_next);
        prev = (TextView) findViewById(R.id.ss_prev);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboardLayout);
        verifyScoresView = (LinearLayout) findViewById(R.id.ss_verify_scores_view);
        verifyScoresMsg = (TextView) findViewById(R.id.ss_text_verify_scores);
        cancelVerifyScores = (Button) findViewById(R.id.btn_cancel_verify_scores);
        sendScores = (Button) findViewById(R.id.btn_send_scores);
        headerSS = (LinearLayout) findViewById(R.id.header_ss);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        backArrow = (TextView) findViewById(R.id.back_image);
        Typeface myRegTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        resultsBtn.setTypeface(myRegTypeface);
        playerName.setTypeface(myRegTypeface);
        next.setTypeface(myRegTypeface);
        prev.setTypeface(myRegTypeface);
        cancelVerifyScores.setTypeface(myRegTypeface);
        sendScores.setTypeface(myRegTypeface);
        // The touch listeners only tint the pressed control and return false, so the click
        // listeners set below still fire.
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));
        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
        backArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exiting compares every hole of the two score lists; any difference opens the
                // unsaved-scores dialog instead of finishing.
                scoresFromServer = true;
                for (int i = 0; i < originalPlayerScores.size(); i++) {
                    if (!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))){
                        scoresFromServer = false;
                        break;
                    }
                }
                if(!scoresFromServer) {
                    showUnsavedScoresDialog(ACTION_EXIT_ACTIVITY);
                } else {
                    finish();
                }
            }
        });
        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same change check as the back arrow; with no changes the round leaderboard opens
                // in a WebActivity flagged as a scoring-station view and tinted with the league
                // color.
                scoresFromServer = true;
                for (int i = 0; i < originalPlayerScores.size(); i++) {
                    if (!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))){
                        scoresFromServer = false;
                        break;
                    }
                }
                if(!scoresFromServer) {
                    showUnsavedScoresDialog(ACTION_GO_TO_RESULTS);
                } else {
                    final Intent resultsIntent = new Intent(EnterScoresScoringStationsActivityV2.this, WebActivity.class);
                    resultsIntent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                    resultsIntent.putExtra("scoringStation", "true");
                    resultsIntent.putExtra("leagueColor", leagueColor);
                    resultsIntent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                    resultsIntent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                    startGeniusActivity(resultsIntent);

                }
            }
        });
        // The keypad is wired before any rows exist; the adapter is built here but only gets data
        // when the loader finishes.
        InitKeyboard();
        mAdapter = new HoleAdapter(this, scoringStationRange, holesNo);
        // With no player number in the intent, the first player of the intent's foursome in the
        // sorted list is used; loadCurrentPlayer then sets mCurrentFoursomeId from that player.
        if(getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, -1) == -1) {
            currentPlayerNo = computePlayerNumber(mCurrentFoursomeId, mPlayersArray);
        } else {
            currentPlayerNo = getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, -1);
        }
        loadCurrentPlayer(mPlayersArray);
        // Score lists come back through extras when Cancel in the verify panel restarts the
        // activity, which keeps unsaved edits. Otherwise both are parsed separately from the
        // player's stored scores string, giving two independent lists that start equal.
        currentPlayerScores = getIntent().getStringArrayListExtra("currentPlayerScores");
        originalPlayerScores = getIntent().getStringArrayListExtra("originalPlayerScores");
        if(currentPlayerScores == null || originalPlayerScores == null) {
            currentPlayerScores = getCurrentPlayerScores(currentPlayerNo);
            originalPlayerScores = getCurrentPlayerScores(currentPlayerNo);
        }
        next.setOnClickListener(getNextPrevListener(ACTION_NEXT));
        prev.setOnClickListener(getNextPrevListener(ACTION_PREV));
    }

    /**
     * Defers entirely to the superclass; no extra handling is added here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the index of the first player whose foursome id matches, or 0 when none does.
     */
    private int computePlayerNumber(long foursomeId, List<ContentValues> cValues) {
        int playerNo = 0;
        for (int i = 0; i < cValues.size(); i++) {
            if ((Long)cValues.get(i).get(PLAYER_FOURSOME_ID_TAG) == foursomeId) {
                playerNo = i;
                break;
            }
        }
        return playerNo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts or reattaches loader 0, whose result rebuilds the hole rows in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
        setLeagueColor();
        // When every hole in the range already had a saved score, the keypad starts hidden; this
        // checks the original scores, not the edited ones.
        if(allScoresAreSet()) {
            keyboardLayout.setVisibility(View.GONE);
        }
        // Focus goes to the holder layout so no score field is focused until focusOnFirstEmptyHole
        // runs.
        hideLinearLayout.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the keypad or the verify panel; only when both are already hidden
        // does it run the unsaved-change check and possibly finish.
        if(keyboardLayout.getVisibility() == View.GONE && verifyScoresView.getVisibility() == View.GONE) {
            scoresFromServer = true;
            for (int i = 0; i < originalPlayerScores.size(); i++) {
                if (!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))) {
                    scoresFromServer = false;
                    break;
                }
            }
            if(!scoresFromServer){
                showUnsavedScoresDialog(ACTION_EXIT_ACTIVITY);
            } else {
                finish();
            }
        }
        keyboardLayout.setVisibility(View.GONE);
        verifyScoresView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed without action; all other items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads all scorecard rows of the round ordered by foursome and then player position; the
        // Query indices below must match the order of this projection.
        return new CursorLoader(this, GeniusModel.Round.buildRoundScorecardsUri(mRoundId),
                FoursomeListScoringStationsActivity.ScoreQuery.PROJECTION, null, null, "foursome._id, position");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter is refreshed before rows are rebuilt, since getView reads foursome tee data
        // from it. Rows are rebuilt only when the shared foursome list exists; j runs from 0 to
        // holesNo - 1 while i walks the hole numbers.
        mAdapter.changeCursor(cursor);
        if(mFoursomesValuesArray != null) {
            listLinearLayout.removeAllViews();
            for (int i = from, j = 0; i <= to; i++, j++) {
                loadFoursome(j);
            }
        }
        // The 300 ms delay runs the focus step after the new rows have had time to lay out,
        // because the scroll target is computed from a row's measured height.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                focusOnFirstEmptyHole(0, "init");
            }
        }, 300);

    }

    /**
     * Index 2 is the first row's score field, given that each row contributes three leaf views
     * with the score field third.
     */
    private View getFirstEditText() {
        return getAllChildren(listLinearLayout).get(2);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the foursome data is dropped; rows already added to the list stay in place.
        mAdapter.changeCursor(null);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return true;
    }


    /**
     * Adapter-style helper that is not attached to a list view: changeCursor groups scorecard rows
     * into foursomes, and getView builds one hole row on demand for loadFoursome. Rows read and
     * write the activity's score lists directly.
     */
    public class HoleAdapter {
        private Context mContext;
        public List<GeniusModel.Foursome> mFoursomes;
        private LayoutInflater mInflater;
        private ScoringStationRange scoringStationRange;
        private int holesNo;

        public HoleAdapter(Context context, ScoringStationRange scoringStationRange, int holesNo) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFoursomes = new ArrayList<>();
            this.scoringStationRange = scoringStationRange;
            this.holesNo = holesNo;
        }

        /**
         * Grouping uses a linear search of the foursomes already built, so each foursome id yields
         * exactly one Foursome. Tee and pace data are read from the first row of each foursome,
         * and every row, including that first one, adds one Player. A null or empty cursor leaves
         * the list empty.
         */
        public void changeCursor(Cursor cursor) {
            mFoursomes.clear();
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            do {
                GeniusModel.Foursome foursome = null;
                GeniusModel.Player playerFoursome = null;

                long foursomeId = cursor.getLong(Query.ID);
                for (GeniusModel.Foursome f : mFoursomes) {
                    if (f.foursomeId == foursomeId) {
                        foursome = f;
                        break;
                    }
                }

                if (foursome == null) {
                    foursome = new GeniusModel.Foursome();
                    foursome.foursomeId = foursomeId;
                    foursome.canEdit = cursor.getInt(Query.CAN_ENTER_SCORES) == 1;
                    foursome.tee.handicaps = unpackIntegerHash(cursor.getString(Query.TEE_HANDICAPS), ",");
                    foursome.tee.pars = unpackIntegerHash(cursor.getString(Query.TEE_PARS), ",");
                    foursome.tee.yardages = unpackIntegerHash(cursor.getString(Query.TEE_YARDAGES), ",");
                    foursome.last_hole_mobile = cursor.getInt(Query.LAST_HOLE_MOBILE);
                    foursome.shotgun_hole = cursor.getInt(Query.SHOTGUN_HOLE);
                    foursome.pace_of_play = unpackIntegerHash(cursor.getString(Query.PACE_OF_PLAY), ",");
                    foursome.foursome_position = cursor.getInt(Query.POSITION);
                    // Hole labels are the bracketed list with the brackets removed and split on
                    // commas, so [1,2,3] becomes the strings 1, 2 and 3.
                    foursome.tee.hole_labels = cursor.getString(Query.TEE_LABELS).replace("[" , "").replace("]", "").split(",");
                    mFoursomes.add(foursome);
                }
                playerFoursome = new GeniusModel.Player();
                playerFoursome.position = cursor.getInt(Query.PLAYER_POSITION);
                playerFoursome.name = cursor.getString(Query.PLAYER_NAME);
                playerFoursome.last_name = cursor.getString(Query.LAST_NAME);
                playerFoursome.courseHandicap = cursor.getString(Query.PLAYER_COURSE_HANDICAP);
                playerFoursome.scores = unpackIntegerHash(cursor.getString(Query.SCORES), ",");
                // The regime value loses two characters from each end and is split on the
                // quote-comma-quote separator, so ["a","b"] gives a and b.
                if (cursor.getString(Query.SCORING_REGIME_ARRAY) != null) {
                    String s = cursor.getString(Query.SCORING_REGIME_ARRAY);
                    playerFoursome.scoring_regime_array = s.substring(2, s.length() - 2).split("\",\"");
                }
                foursome.players.add(playerFoursome);
            } while (cursor.moveToNext());
        }

        /**
         * Equals holesNo: one row per hole of the station.
         */
        public int getCount() {
            return to - from + 1;
        }

        /**
         * Always returns the constant 1; no item object is kept per row.
         */
        public Object getItem(int position) {
            return 1;
        }

        /**
         * Falls back to 1 when no foursome exists at that position.
         */
        public long getItemId(int position) {
            if (mFoursomes.size() <= 0 || position >= mFoursomes.size())
                return 1;
            return mFoursomes.get(position).foursomeId;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Tee data come from the current player's foursome; if the cursor has not delivered
            // it, the par and yardage line stays blank.
            final GeniusModel.Foursome foursome = getFoursome(mCurrentFoursomeId, mFoursomes);
            final View holeView = mInflater.inflate(R.layout.item_ss_hole, null, false);
            holeView.setVisibility(View.VISIBLE);
            TextView tvHoleNo = ((TextView) holeView.findViewById(R.id.hole_number));
            Typeface myRegTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
            tvHoleNo.setTypeface(myRegTypeface);
            // Row position is zero-based from the station's first hole: with from = 10, position 0
            // shows hole 10 and reads the tee arrays at index 9.
            tvHoleNo.setText(hole_text + " " + (from + position));
            TextView tvParYds = ((TextView) holeView.findViewById(R.id.hole_par_yds));
            tvParYds.setTypeface(myRegTypeface);
            if (foursome != null && position < holesNo) {
                tvParYds.setText(getString(R.string.par_text) + " " + foursome.tee.pars[from + position - 1] + " / " + foursome.tee.yardages[from + position - 1] + mDistanceUnitsAbv);
            }
            final EditText enterScore = (EditText) holeView.findViewById(R.id.enterScoreSS);
            final LinearLayout leftUnderline = (LinearLayout) holeView.findViewById(R.id.left_line);
            final LinearLayout centerUnderline = (LinearLayout) holeView.findViewById(R.id.center_line);
            final LinearLayout rightUnderline = (LinearLayout) holeView.findViewById(R.id.right_line);
            // Underlines are drawn at alpha 80 of the league color and switch to full color while
            // the score field has focus.
            int leagueColorShade = ColorUtils.setAlphaComponent(leagueColor, 80);
            centerUnderline.setBackgroundColor(leagueColorShade);
            leftUnderline.setBackgroundColor(leagueColorShade);
            rightUnderline.setBackgroundColor(leagueColorShade);
            enterScore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    int underlineColor = ColorUtils.setAlphaComponent(leagueColor, 80);
                    if (hasFocus) {
                        underlineColor = leagueColor;
                    }
                    centerUnderline.setBackgroundColor(underlineColor);
                    leftUnderline.setBackgroundColor(underlineColor);
                    rightUnderline.setBackgroundColor(underlineColor);
                }
            });
            Drawable d = enterScore.getBackground();
            d.setColorFilter(leagueColor, PorterDuff.Mode.SRC_ATOP);
            //adds previously saved scores
            String score = currentPlayerScores.get(from + position - 1);
            // Stored values are decoded for display: -1 shows empty, -2 shows X, and any other
            // negative value shows X plus the value with its sign removed, taken modulo 100, so
            // -105 shows X5 and -112 shows X12.
            switch (score) {
                case "-1":
                    enterScore.setText("");
                    break;
                case "-2":
                    enterScore.setText("X");
                    break;
                default:
                    if (score.contains("-")) {
                        enterScore.setText("X" + Integer.toString(-Integer.parseInt(score) % 100));
                    } else {
                        enterScore.setText(score);
                    }
            }
            // For users who cannot edit, a hole is locked only if it shows a value equal to the
            // original, so already saved scores become read-only while scores typed in this
            // session stay editable.
            if (!canEdit && !enterScore.getText().toString().equals("") && currentPlayerScores.get(from + position - 1).equals(originalPlayerScores.get(from + position - 1))) {
                enterScore.setEnabled(false);
                centerUnderline.setVisibility(View.INVISIBLE);
                leftUnderline.setVisibility(View.INVISIBLE);
                rightUnderline.setVisibility(View.INVISIBLE);
            }
            // TYPE_NULL keeps the system keyboard from opening on this field; touching it shows
            // the custom keypad instead unless the verify panel is open, and returning false lets
            // the field still take focus.
            enterScore.setInputType(InputType.TYPE_NULL);
            enterScore.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (verifyScoresView.getVisibility() == View.GONE) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
            enterScore.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Any pending change marks the player's scores as no longer matching the
                    // server, which the next and prev checks read.
                    scoresFromServer = false;
                }

                @Override
                //every time the field is set (1, X...) saves the value
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // Each change is encoded into currentPlayerScores at index from + position -
                    // 1: plain digits as typed, a lone X as -2, and X with digits as -(100 + n),
                    // so X4 is stored as -104.
                    if (!isClearScoresButtonTapped) {
                        if (!s.toString().equals("X")) {
                            if (s.toString().contains("X")) {
                                currentPlayerScores.set(from + position - 1, String.valueOf(-1 * (100 + Integer.parseInt(s.toString().replace("X", "")))));

                            } else {
                                currentPlayerScores.set(from + position - 1, s.toString());
                            }
                        } else {
                            currentPlayerScores.set(from + position - 1, "-2");
                        }
                        // value is reset when the keypad's target field has changed since the last
                        // edit, so a partial entry does not carry over to another hole.
                        if (currentFocus != getCurrentFocus()) {
                            value = "";
                        }
                        currentFocus = getCurrentFocus();
                        // Texts 1, X and X1 can still be extended by another digit (1 to 10
                        // through 19, X to X5, X1 to X10 through X19), and empty text is no entry,
                        // so only other texts count as complete and request a move to the next
                        // hole.
                        if (!s.toString().equals("1") && !s.toString().equals("") && !s.toString().equals("X") && !s.toString().equals("X1")) {
                            value = "";
                            focusOnNextHole = true;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field is stored as -1, overriding whatever onTextChanged
                    // recorded.
                    if (enterScore.getText().length() == 0) {
                        currentPlayerScores.set(from + position - 1, "-1");
                    }
                    // After a C key edit, focus is put back on this row's score field, found at
                    // leaf index (position + 1) * 3 - 1, and the flag is cleared; while no entry
                    // has completed yet the method also stops here.
                    if (!focusOnNextHole || sourceBtnIsC) {
                        if(sourceBtnIsC) {
                            List<View> allChildren = getAllChildren(listLinearLayout);
                            EditText nextEditText = ((EditText)allChildren.get((position + 1) * 3 - 1));
                            nextEditText.requestFocus();
                        }
                        sourceBtnIsC = false;
                        return;
                    }
                    // Advances only for entries that cannot be extended; 1, X and X1 keep focus so
                    // a further digit can follow.
                    if (!isClearScoresButtonTapped && !enterScore.getText().toString().equals("1") && !enterScore.getText().toString().equals("X") && !enterScore.getText().toString().equals("X1")) {
                        focusOnFirstEmptyHole(position, "other");
                    }
                }
            });
            // While the verify panel is showing, building a row keeps the keypad hidden.
            if (verifyScoresView.getVisibility() == View.VISIBLE) {
                keyboardLayout.setVisibility(View.GONE);
            }
            return holeView;
        }
    }

    /**
     * adds the view of the hole at the given position to the list layout
     * @param position
     */
    public void loadFoursome(int position) {
        // Positions at or beyond the hole count are ignored.
        if (mAdapter.getCount() > position) {
            View item = mAdapter.getView(position, null, null);
            listLinearLayout.addView(item);
        }
    }
    /**
     * Restarts this activity for currentPlayerNo without score extras, so the new instance parses
     * scores again from the shared player list and unsaved edits are dropped; the transition
     * animation is suppressed.
     */
    public void showSsEnterScoresActivity() {
        final Intent intent = new Intent(this, EnterScoresScoringStationsActivityV2.class);
        intent.putExtra(EXTRA_ROUND_ID, mRoundId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
        intent.putExtra("can_edit", String.valueOf(canEdit));
        intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);
        intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
        startGeniusActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * sets the behaviour for the Keyboard according to each button pressed
     * @param sourceBtn
     * @return
     */

    public View.OnClickListener getKeyboardButtonListener(final String sourceBtn) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Becomes true when any hole differs from its original value.
                boolean scoresNotNull = false;
                //Depending on sourceBtn String, the following cases handle each button

                switch (sourceBtn) {
                    // C removes the last character of the focused field; sourceBtnIsC is set
                    // before setText so the text watcher keeps focus on this hole.
                    case "C":
                        //case for when C is pressed from keyboard
                        if (getCurrentFocus() instanceof EditText) {
                            EditText currentEditText = (EditText) getCurrentFocus();
                            value = currentEditText.getText().toString();
                            if(value != null && value.length()>0){
                                value = value.substring(0,value.length()-1);
                            }
                            sourceBtnIsC = true;
                            currentEditText.setText(value);
                        }
                        break;

                    // Clearing asks for confirmation when there are unsaved changes, or always for
                    // users who can edit; otherwise the button does nothing.
                    case "clear_scores":
                        for (int i = 0; i < originalPlayerScores.size(); i++) {
                            if (!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))) {
                                scoresNotNull = true;
                            }
                        }
                        if(scoresNotNull) {
                            showClearScoresDialog();
                        } else if(canEdit) {
                            showClearScoresDialog();
                        }
                    break;
                    // The verify panel opens only when at least one hole differs from its original
                    // value; it is invoked once per differing hole, each call setting the same
                    // state.
                    case "verify_scores":
                        for (int i = 0; i < originalPlayerScores.size(); i++) {
                            if (!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))) {
                                showVerifyScoresView();
                            }
                        }
                        break;
                    // 0 is accepted only as the second digit after 1 or X1, giving 10 or X10; on
                    // any other text it is ignored.
                    case "0":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText currentEditText = (EditText) getCurrentFocus();
                            if (currentEditText.getText().toString().equals("1") || currentEditText.getText().toString().equals("X1")) {
                                value = currentEditText.getText().toString() + 0;
                                currentEditText.setText(currentEditText.getText().toString() + 0);
                            }
                        }
                        break;
                    // X replaces any text other than 1, so a field holding 1 cannot be turned into
                    // X.
                    case "X":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText currentEditText = (EditText) getCurrentFocus();
                            if (currentEditText.getText().toString().equals("") || !currentEditText.getText().toString().equals("1")) {
                                currentEditText.setText("X");
                            }
                        }
                        break;
                    // Digit keys: after a lone X the digit is appended (X then 5 gives X5); on an
                    // empty field or after 1 or X1 it is also appended (1 then 2 gives 12); any
                    // other existing text is replaced, so 4 then 6 gives 6.
                    default:
                        if (getCurrentFocus() instanceof EditText) {
                            EditText currentEditText = (EditText) getCurrentFocus();
                            if (currentEditText.getText().toString().equals("X") && !sourceBtn.equals("0")) {
                                value = currentEditText.getText().toString() + sourceBtn;
                                currentEditText.setText(value);
                            } else if (!currentEditText.getText().toString().equals("1") && !currentEditText.getText().toString().equals("") && !currentEditText.getText().toString().equals("X1")) {
                                value = "" + sourceBtn;
                                currentEditText.setText(value);
                            } else {
                                value = currentEditText.getText().toString() + sourceBtn;
                                currentEditText.setText(value);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     *sets the view for the Keyboard
     */
    private void InitKeyboard() {

        // Each key is bound to the shared dispatcher with its label; clear_scores and
        // verify_scores go through the same listener factory.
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
        Typeface myRegTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        btnClearScores.setTypeface(myRegTypeface);
        btnVerifyScores.setTypeface(myRegTypeface);
        btn1.setTypeface(myRegTypeface);
        btn2.setTypeface(myRegTypeface);
        btn3.setTypeface(myRegTypeface);
        btn4.setTypeface(myRegTypeface);
        btn5.setTypeface(myRegTypeface);
        btn6.setTypeface(myRegTypeface);
        btn7.setTypeface(myRegTypeface);
        btn8.setTypeface(myRegTypeface);
        btn9.setTypeface(myRegTypeface);
        btn0.setTypeface(myRegTypeface);
        btnX.setTypeface(myRegTypeface);
        btnC.setTypeface(myRegTypeface);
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
     *sets the league color for the top banner and accent color changing buttons as text
     */
    public void setLeagueColor() {
        // The three components are stored as decimal strings; only when all three exist is the
        // color built, in red, green, blue order, so 30, 144 and 255 give 0xFF1E90FF. Otherwise
        // leagueColor and the control colors keep their previous values.
        mLeagueColors = this.getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);
        if ((red_code != null) && (blue_code != null) && (green_code != null)) {
            leagueColor = (Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code)));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(leagueColor));
            next.setTextColor(leagueColor);
            prev.setTextColor(leagueColor);
            btnClearScores.setTextColor(leagueColor);
            btnVerifyScores.setBackgroundColor(leagueColor);
            cancelVerifyScores.setTextColor(leagueColor);
            sendScores.setBackgroundColor(leagueColor);
            resultsBtn.setTextColor(leagueColor);
            Typeface faTypeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
            backArrow.setTypeface(faTypeface);
            backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
            backArrow.setTextColor(leagueColor);
        }
        // The header is set to white whether or not league colors were found.
        headerSS.setBackgroundColor(Color.rgb(255, 255, 255));
    }

    /**
     *method used to get all leaf children of a view, recursively
     * @param v
     * @return
     */
    private List<View> getAllChildren(View v) {
        // A non-group view is its own single leaf; groups contribute their children's leaves
        // depth-first in child order, and a group with no children contributes nothing. This order
        // is what the three-leaves-per-row index math elsewhere relies on.
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    private void showVerifyScoresView() {
        // Navigation controls and keypad are hidden and every score field is disabled, so values
        // cannot change while the user checks them.
        resultsBtn.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        prev.setVisibility(View.INVISIBLE);
        backArrow.setVisibility(View.INVISIBLE);
        keyboardLayout.setVisibility(View.GONE);
        verifyScoresView.setVisibility(View.VISIBLE);
        List<View> listAllItems = getAllChildren(listLinearLayout);
        for(int i = 0; i < listAllItems.size(); i++) {
            if (listAllItems.get(i) instanceof EditText) {
                EditText listAllItem = (EditText) listAllItems.get(i);
                listAllItem.setEnabled(false);
            }

        }
        // The message is HTML; the league color is written as a six-digit hex code by masking off
        // alpha, so 0xFF1E90FF becomes #1E90FF. The two variants differ only in the middle
        // sentence, chosen by canEdit.
        String verifyScoresMessage;
        if(canEdit) {
            verifyScoresMessage = "<b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + getString(R.string.please_verify_the_scores) + "</b> <br/>" +
                    getString(R.string.once_the_scores_are_saved_message) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + "\"" + getString(R.string.scoring_stations_verify_scores_dialog_save_scores) + "\"</b>. <br/>" +
                    getString(R.string.if_scores_incorrect_tap_on_message) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + "\"" + getString(R.string.cancel_text) + "\"</b> " + getString(R.string.to_adjust);
        } else {
            verifyScoresMessage = "<b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + getString(R.string.please_verify_the_scores) + "</b> <br/>" +
                    getString(R.string.once_the_scores_are_saved_and_no_longer_able_to_make_changes) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + "\"" + getString(R.string.scoring_stations_verify_scores_dialog_save_scores) + "\"</b>. <br/>" +
                    getString(R.string.if_scores_incorrect_tap_on_message) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + "\"" + getString(R.string.cancel_text) + "\"</b> " + getString(R.string.to_adjust);
        }

        verifyScoresMsg.setText(Html.fromHtml(verifyScoresMessage));
        Typeface myRegTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        verifyScoresMsg.setTypeface(myRegTypeface);
        // Cancel restarts this activity for the same player and passes both score lists, so
        // onCreate restores the unsaved edits with the fields enabled again.
        cancelVerifyScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(EnterScoresScoringStationsActivityV2.this, EnterScoresScoringStationsActivityV2.class);
                intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
                intent.putExtra("can_edit", String.valueOf(canEdit));
                intent.putExtra("originalPlayerScores", originalPlayerScores);
                intent.putExtra("currentPlayerScores", currentPlayerScores);
                intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);
                intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
                startGeniusActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Send saves and moves on to the next player; the toast is shown right after the send task
        // is started.
        sendScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScores();
                Toast.makeText(getBaseContext(), R.string.edit_score_save_success, Toast.LENGTH_SHORT).show();
            }
        });
        cancelVerifyScores.setTypeface(myRegTypeface);
        sendScores.setTypeface(myRegTypeface);
    }

    /**
     * Continue carries out the requested action through goToPlayer and so leaves the unsaved edits
     * behind; the negative button only dismisses.
     */
    private AlertDialog showUnsavedScoresDialog(final String bottomMenuItemAction) {
        String dialogMessage = getString(R.string.ss_unsaved_scores_dialog_message);
        return new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goToPlayer(bottomMenuItemAction);
                    }
                })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    /**
     * Continuing restarts the activity for the current player without score extras, which resets
     * all fields to the stored scores.
     */
    private AlertDialog showClearScoresDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(getString(R.string.scoring_stations_clear_scores_dialog_message))
                .setPositiveButton(getString(R.string.scoring_stations_clear_scores_dialog_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EnterScoresScoringStationsActivityV2.this.showSsEnterScoresActivity();
                    }
                })
                .setNegativeButton(getString(R.string.scoring_stations_clear_scores_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The leaderboard item, when it has a text action view, opens the round leaderboard
        // without the scoring-station extras that the results button adds.
        getMenuInflater().inflate(R.menu.activity_edit_score, menu);
        mMenuLeaderboard = menu.findItem(R.id.edit_score_menu_leaderboard);

        final TextView actionView = (TextView) mMenuLeaderboard.getActionView();
        if (actionView != null) {
            actionView.setText(R.string.edit_score_menu_leaderboard);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(EnterScoresScoringStationsActivityV2.this, WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                    intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                    startGeniusActivity(intent);
                }
            });
        }

        return true;
    }

    /**
     * Next and prev ask for confirmation only when there is a changed non-empty score,
     * scoresFromServer is false and no save is in progress; the save path relies on that last
     * condition for its programmatic click.
     */
    private View.OnClickListener getNextPrevListener(final String action) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(currentPlayerHasAtLeastOneScore() && !scoresFromServer && !saveScoresStart){
                    showUnsavedScoresDialog(action);
                } else {
                    goToPlayer(action);
                }
            }
        };
    }

    // set the color of the views from Bottom Menu depending on user interaction
    // using a switch statement to handle touching and no longer touching a view scenarios
    // variable num stores the id of a view which is then used to modify its parameters
    private View.OnTouchListener getOnTouchListenerEffect(final String clickSource){

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch(event.getAction()) {
                    // On press the control turns light grey; on release next and prev become
                    // transparent while results and back return to white. Other motion actions
                    // leave colors unchanged, and returning false lets the click still happen.
                    case MotionEvent.ACTION_DOWN: {
                       int num = -1;
                        switch (clickSource) {
                            case ACTION_NEXT:
                                num = 0;
                                break;
                            case ACTION_PREV:
                                num = 1;
                                break;
                            case ACTION_GO_TO_RESULTS:
                                num = 2;
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                num = 3;
                                break;
                        }
                        switch (num) {
                            case 0:
                                next.setBackgroundColor(Color.rgb(213,213,213));
                                break;
                            case 1:
                                prev.setBackgroundColor(Color.rgb(213,213,213));
                                break;
                            case 2:
                                resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case 3:
                                backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        int num = -1;
                        switch (clickSource) {
                            case ACTION_NEXT:
                                num = 0;
                                break;
                            case ACTION_PREV:
                                num = 1;
                                break;
                            case ACTION_GO_TO_RESULTS:
                                num = 2;
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                num = 3;
                                break;
                        }
                        switch (num) {
                            case 0:
                                next.setBackgroundColor(0);
                                break;
                            case 1:
                                prev.setBackgroundColor(0);
                                break;
                            case 2:
                                resultsBtn.setBackgroundColor(Color.WHITE);
                                break;
                            case 3:
                                backArrow.setBackgroundColor(Color.WHITE);
                                break;
                        }
                        break;
                        }

                }
                return false;
            }
        };
    }

    /**
     * True when some hole holds a non-empty value that differs from its original; emptying a saved
     * score does not count.
     */
    private boolean currentPlayerHasAtLeastOneScore() {
        boolean atLeastOne = false;
        for(int i = 0; i < currentPlayerScores.size(); i++) {
            if (!currentPlayerScores.get(i).equals("-1") && !originalPlayerScores.get(i).equals(currentPlayerScores.get(i))) {
                atLeastOne = true;
                break;
            }
        }

        return atLeastOne;
    }

    /**
     * Updates the shown name and makes mCurrentFoursomeId follow the selected player, so getView
     * reads the tee data of that player's foursome.
     */
    private void loadCurrentPlayer(List<ContentValues> cValues) {
       playerName.setText(cValues.get(currentPlayerNo).getAsString(PLAYER_NAME_TAG));
        mCurrentFoursomeId = (Long)cValues.get(currentPlayerNo).get(PLAYER_FOURSOME_ID_TAG);
    }
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Linear search by id; returns null when the foursome is absent.
     */
    private GeniusModel.Foursome getFoursome(long foursomeId, List<GeniusModel.Foursome> foursomes) {
        for (int i = 0; i < foursomes.size(); i++) {
            if (Long.valueOf(foursomes.get(i).foursomeId).longValue() == foursomeId) {
                return foursomes.get(i);
            }
        }
        return null;
    }

    /**
     * Next and prev wrap around the player list, so with 8 players next from index 7 goes to 0,
     * and both then restart the activity for the new player. Exit finishes; results opens the
     * leaderboard without finishing this screen.
     */
    private void goToPlayer(String bottomMenuItemAction) {
        int num = -1;
        switch (bottomMenuItemAction) {
            case ACTION_NEXT:
                num = 0;
                break;
            case ACTION_PREV:
                num = 1;
                break;
            case ACTION_GO_TO_RESULTS:
                num = 3;
                break;
            case ACTION_EXIT_ACTIVITY:
                num = 2;
                break;
        }
        switch (num) {
            case 0:
                if(currentPlayerNo == mPlayersArray.size() - 1) {
                    currentPlayerNo = 0;
                } else {
                    currentPlayerNo++;
                }
                loadCurrentPlayer(mPlayersArray);
                showSsEnterScoresActivity();
                break;
            case 1:
                if(currentPlayerNo == 0) {
                    currentPlayerNo = mPlayersArray.size() - 1;
                } else {
                    currentPlayerNo--;
                }
                loadCurrentPlayer(mPlayersArray);
                showSsEnterScoresActivity();
                break;
            case 2:
                finish();
                break;
            case 3:
                final Intent resultsIntent = new Intent(this, WebActivity.class);
                resultsIntent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                resultsIntent.putExtra("scoringStation", "true");
                resultsIntent.putExtra("leagueColor", leagueColor);
                resultsIntent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                resultsIntent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                startGeniusActivity(resultsIntent);
                break;
        }
    }

    /**
     * focuses the first empty hole after the given position, otherwise the first empty hole
     * @param position
     * @param focusOnNextHoleEmptySS
     */
    private void focusOnFirstEmptyHole(int position, String focusOnNextHoleEmptySS){
        // Score fields are found by walking the leaf list; counter is 2 at the first field and
        // grows by one per field, so (counter - 2) times a row's height is that row's scroll
        // offset, e.g. the third field scrolls to 2 row heights.
        List<View> listAllItems = getAllChildren(listLinearLayout);
        int counter = 1;
        boolean focusOnNextHoleEmptyEditText = false;
        if(position < mAdapter.getCount()) {
            for (int i = 0; i < listAllItems.size(); i++) {
                if (listAllItems.get(i) instanceof EditText) {
                    counter++;
                    final EditText enterScoreSS = (EditText) listAllItems.get(i);
                    if (enterScoreSS.getText().toString().equals("") && enterScoreSS.isEnabled()) {
                        // With three leaves per row, the field at leaf index i belongs to row (i +
                        // 1) / 3 - 1, so this test picks the first empty, enabled field at or
                        // after row position.
                        if ((i+1)/3 > position) {
                            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (counter - 2) * enterScoreSS.getRootView().findViewById(R.id.hole_container).getHeight());
                            scrollAnimator.setDuration(500).start();
                            enterScoreSS.requestFocus();
                            focusOnNextHoleEmptyEditText = true;
                            break;
                        }
                    }
                }
            }
        }

        // If nothing is empty from position onward, the search restarts from the first row.
        if (!focusOnNextHoleEmptyEditText) {
            counter = 1;
            for (int i = 0; i < listAllItems.size(); i++) {
                if (listAllItems.get(i) instanceof EditText) {
                    counter++;
                    final EditText enterScoreSS = (EditText) listAllItems.get(i);
                    if (enterScoreSS.getText().toString().equals("") && enterScoreSS.isEnabled()) {
                        ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (counter - 2) * enterScoreSS.getRootView().findViewById(R.id.hole_container).getHeight());
                        scrollAnimator.setDuration(500).start();
                        enterScoreSS.requestFocus();
                        focusOnNextHoleEmptyEditText = true;
                        break;
                    }
                }
            }
        }

        // With every field filled or locked, the initial call scrolls to the top and parks focus
        // on the holder layout; other calls keep focus on the row that was just edited.
        if (!focusOnNextHoleEmptyEditText) {
            if (focusOnNextHoleEmptySS.equals("init")) {
                ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), 0);
                scrollAnimator.setDuration(500).start();
                hideLinearLayout.requestFocus();
            } else {
                List<View> lastChildren = getAllChildren(listLinearLayout);
                ((EditText) lastChildren.get((position+1)*3-1)).requestFocus();
            }
        }
    }

    /**
     * Checks the original scores over the station's holes; from 4 to 6 reads indices 3, 4 and 5,
     * and any -1 means an empty hole.
     */
    private boolean allScoresAreSet() {
        for (int i = from ; i <= to; i++) {
            if (originalPlayerScores.get(i - 1).equals("-1")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the player's comma-separated scores string into one entry per hole; values stay
     * strings in their encoded form.
     */
    private ArrayList<String> getCurrentPlayerScores(int currentPlayerNo) {
        ArrayList<String> scores = new ArrayList<>();
        String [] scoresString = ((String)mPlayersArray.get(currentPlayerNo).get("scores")).split(",");
        for (String score : scoresString) {
            scores.add(score);
        }
        return scores;
    }

    /**
     * First writes a merged string into the shared player values: a hole the user emptied keeps
     * its original score, and every other hole takes the edited value.
     */
    private void saveScores() {
        String localScores = computeScoreString("local");//rewrite the locally held scores
        FoursomeHandler.mPlayersValues.get(currentPlayerNo).remove("scores");
        FoursomeHandler.mPlayersValues.get(currentPlayerNo).put("scores", localScores);

        // Unchanged holes are then set to -1 so the server string carries only changed holes.
        // Example: original 4,-1,5 and edited 4,6,-1 give local 4,6,5, then the edited list
        // becomes -1,6,-1, which is what gets sent.
        for(int i = 0; i < currentPlayerScores.size(); i++) {
            if(originalPlayerScores.get(i).equals(currentPlayerScores.get(i))) {
                currentPlayerScores.set(i, "-1");
            }
        }

        String serverScores = computeScoreString("server");

        // Each request carries the persisted counter value as its id; the counter is incremented
        // and committed only after the request is started.
        ssIdCounter = this.getSharedPreferences(SCORING_STATIONS_ID_COUNTER, MODE_PRIVATE);
        int id = ssIdCounter.getInt(SCORING_STATIONS_ID_COUNTER, 0);
        final Intent intent = new Intent(EnterScoresScoringStationsActivityV2.this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.SEND_SCORES_SS");
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("player_id", mPlayersArray.get(currentPlayerNo).getAsString("player_id"));
        // The score string travels under the extra key ending in PLAYER_ID, while the player's id
        // itself uses the player_id key.
        intent.putExtra("com.alrilio.android.leaguegenius.extra.PLAYER_ID", serverScores);
        startGeniusTask(intent);
        // The flag makes the programmatic next click skip the unsaved-scores dialog and go
        // straight to the next player, which restarts this activity.
        saveScoresStart = true;
        next.performClick();
        saveScoresStart = false;
        ssIdCounter.edit().putInt(SCORING_STATIONS_ID_COUNTER,id+1).commit();
    }

    /**
     * Joins scores with commas; in local mode a hole whose edited value is -1 but differs from the
     * original takes the original instead. The last character is cut to drop the trailing comma,
     * which assumes at least one hole.
     */
    private String computeScoreString(String stringType) {
        String scoreString = "";
        for(int i = 0; i < currentPlayerScores.size(); i++) {
            if (stringType.equals("local") && !originalPlayerScores.get(i).equals(currentPlayerScores.get(i)) && currentPlayerScores.get(i).equals("-1")) {
                scoreString = scoreString + originalPlayerScores.get(i) + ",";
            } else {
                scoreString = scoreString + currentPlayerScores.get(i) + ",";
            }
        }
        //remove comma from end of string
        scoreString = scoreString.substring(0, scoreString.length() - 1);
        return scoreString;
    }

    /**
     * Null or empty input yields null; entries that fail to parse stay 0, so 4,x,5 gives 4, 0, 5.
     * The separator is treated as a regular expression by String.split.
     */
    public static int[] unpackIntegerHash(String nibbleValue, String symbol){
        if(TextUtils.isEmpty(nibbleValue)){
            return null;
        }

        String[] array = nibbleValue.split(symbol);
        int[] integerArray = new int[array.length];

        for(int i = 0; i < array.length; i++) {
            try{
                integerArray[i] = Integer.parseInt(array[i]);
            }catch (NumberFormatException e){

            }

        }

        return integerArray;
    }

    /**
     * Column positions in the scorecard projection read by changeCursor; they are not contiguous,
     * so some projection columns are not read here, and each value must match the projection
     * order.
     */
    private static class Query{
        private static final int ID = 0;
        private static final int CAN_ENTER_SCORES = 1;
        private static final int PLAYER_POSITION = 2;
        private static final int SCORES = 3;
        private static final int PLAYER_NAME = 4;
        private static final int PLAYER_COURSE_HANDICAP = 6;
        private static final int TEE_HANDICAPS = 10;
        private static final int TEE_YARDAGES = 8;
        private static final int TEE_PARS = 9;
        private static final int LAST_HOLE_MOBILE = 13;
        private static final int LAST_NAME = 12;
        private static final int SCORING_REGIME_ARRAY = 14;
        private static final int TEE_LABELS = 15;
        private static final int PACE_OF_PLAY = 17;
        private static final int POSITION = 18;
        static final int SHOTGUN_HOLE = 16;

    }
}
