/*
 * Lets a scorer enter verification scores for one player at a time on a two-row scorecard, with
 * holes 1–9 in the first row and 10–18 in the second, and rows for hole, par, optional existing
 * score and editable verify cells. onCreate reads the station range and flags from the launching
 * Intent, sorts the shared player list by pace of play, picks the current player and wires the
 * custom keypad. onResume then starts a cursor loader whose rows feed HoleAdapter, and
 * onLoadFinished rebuilds every row through loadFoursome. Verify entries are serialized by
 * computeVerificationScores into 18 comma-terminated values, saved in SharedPreferences under the
 * player's name, and carried in Intent extras whenever this activity restarts itself for a
 * rotation or a player switch. Running in, out and total sums live in fields that each verify
 * cell's TextWatcher keeps up to date.
 */
package com.alrilio.android.leaguegenius.ui.score_verification;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.FoursomeListScoringStationsActivity;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterVerificationScoresActivity extends GeniusActivity implements ActionBar.OnNavigationListener,
        LoaderManager.LoaderCallbacks<Cursor> {



    /**
     * Intent key for the round id; it is read in onCreate, used to build the loader URI and the
     * leaderboard URL, and passed on whenever the screen restarts itself.
     */
    public static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";

    /**
     * Carries currentPlayerNo into the restarted screen; onCreate treats a missing value, read as
     * -1, as "derive the player from the foursome id".
     */
    public static final String EXTRA_NEXT_PLAYER_NUMBER = "next_player_number";
    /**
     * SharedPreferences file whose "red_code", "green_code" and "blue_code" strings make up
     * leagueColor.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * Action tags shared by the keypad, the touch effect, goToPlayer and
     * showUnsavedVerificationScoresDialog; each consumer switches on the same strings, so renaming
     * one means changing every switch.
     */
    private static final String ACTION_CLEAR_SCORES = "clear_scores";
    private static final String ACTION_GO_TO_RESULTS = "go_to_results";
    private static final String ACTION_RESULTS = "results";
    private static final String ACTION_EXIT_ACTIVITY = "exit";
    private static final String ACTION_PREV = "prev";
    private static final String ACTION_NEXT = "next";

    /**
     * Index into mPlayersArray of the player on screen, which only makes sense against the sorted
     * order set up in onCreate.
     */
    public int currentPlayerNo;

    private long mRoundId;
    private long mCurrentFoursomeId;

    /**
     * Extras holding the strings "true" or "false"; the code compares them with equals, so any
     * other value counts as false.
     */
    private static final String CAN_ENTER_AFTER_VERIFICATION = "can_enter_after_verification";
    private static final String DISPLAY_EXISTING_SCORES = "display_existing_scores";

    /**
     * Keys read from each player's ContentValues record.
     */
    private static final String PLAYER_FOURSOME_ID_TAG = "player_foursome_id";
    private static final String PLAYER_VERIFIED = "player_verified";
    private static final String PLAYER_NAME_TAG = "player_name";

    /**
     * Both lists are the very list objects held by FoursomeHandler, so the in-place sort in
     * onCreate reorders FoursomeHandler.mPlayersValues as well.
     */
    private List<ContentValues> mFoursomesValuesArray = FoursomeHandler.mFoursomesValues;
    public static List<ContentValues> mPlayersArray = FoursomeHandler.mPlayersValues;

    private HoleAdapter mAdapter;
    /**
     * Number of holes in the station, inclusive of both ends, for example from 1 to 9 gives 9.
     */
    public int holesNo;
    private static final String SERVICE_CLIENT_TAG = "verification_scores";

    /**
     * Inclusive hole range of the scoring station, copied from the ScoringStationRange extra.
     */
    private int from;
    private int to;
    /**
     * Stays 0, a fully transparent colour, until InitKeyboard or setLeagueColor finds all three
     * colour codes in preferences.
     */
    int leagueColor;

    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btnX;
    /**
     * One string per hole parsed from the player's "scores" field, in the encoding that getScore
     * decodes; originalPlayerScores starts as a second list with the same content.
     */
    private ArrayList<String> currentPlayerScores;
    private ArrayList<String> originalPlayerScores;

    private ImageView mCheckedPlayer;
    private Button btnClearScores;
    private Button btnVerifyScores;
    private TextView title;
    private TextView playerName;
    private TextView next;
    private TextView prev;
    LinearLayout listLinearLayout, secondListLinearLayout, parLinearLayout, secondParLinearLayout, scoreLinearLayout, secondScoreLinearLayout, verifyLinearLayout, secondVerifyLinearLayout, headerLinearLayout, secondLinearLayout;
    private TextView totalScores;
    private RelativeLayout mKeyboard;
    private String par_text;
    private String hole_text;
    private String score_text;
    private String verify_text;
    private String results_text;
    private TextView resultsBtn;
    private Button btnC;
    private Button save_verification_scores;

    private String can_enter_after_verification;
    private String display_existing_scores;
    /**
     * Keeps the Intent's value, because onLoadFinished may switch display_existing_scores to
     * "true" for a locked verified player and the restart must pass on the unchanged flag.
     */
    private String original_display_existing;
    private TextView backArrow;
    private LinearLayout headerSS, legendLayout, legendLayoutTablet;
    private boolean canEdit;
    private static SharedPreferences mLeagueColors;
    private String red_code;
    private String blue_code;
    private String green_code;

    public int firstPlayerNo;
    /**
     * Sums of the existing scores as strings: mInScore covers holes 1–9, mOutScore holes 10–18,
     * and mTotalScore both.
     */
    private String mInScore;
    private String mOutScore;
    private String mTotalScore;
    private MenuItem mMenuLeaderboard;
    /**
     * Running sums of the verify entries kept by the cells' TextWatchers; the ...Out fields
     * collect the first row (holes 1–9) and the ...In fields the second row (holes 10–18).
     */
    private int mTotalVerificationIn;
    private int mTotalVerificationOut;
    private int mTotalParIn;
    private int mTotalParOut;
    private int mTotalVerification;
    private boolean player_verified = false;
    /**
     * Configuration orientation read in onCreate; 2 is Configuration.ORIENTATION_LANDSCAPE and
     * picks the landscape layout and sizes throughout.
     */
    private int orientation;
    private ImageView btnC_landscape;
    /**
     * Per-hole entries parsed from the current player's "scoring_regime_array" string, indexed by
     * hole number minus one; an entry equal to "disabled" greys that hole out and makes it skipped
     * by focus.
     */
    public String[] scoring_regime_array;
    private ScoringStationRange scoringStationRange;
    /**
     * Set from the "yellowMark" extra; when true, verify cells whose entry differs from the
     * existing score are painted yellow.
     */
    private boolean comes_from_verify = false;

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Order matters here: the player list is sorted before any index is chosen, InitKeyboard runs
     * before loadCurrentPlayer because the latter uses mCheckedPlayer, and the Next/Prev
     * visibility is set last, once currentPlayerNo is final.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is initialised before the Crashlytics keys are set; any exception from setting
        // them is swallowed so crash reporting never stops the screen from opening.
        Fabric.with(this, new Crashlytics());
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch (Exception e) {

        }
        // The orientation read here decides the layout once; a rotation rebuilds the screen
        // through onConfigurationChanged rather than reusing these views.
        orientation = this.getResources().getConfiguration().orientation;
        if (orientation == 2) {
            setContentView(R.layout.page_enter_verification_scores_landscape);
        } else {
            setContentView(R.layout.page_enter_verification_scores);
        }

        // The system action bar is hidden and the soft keyboard kept closed, because the layout
        // has its own header and number keypad.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ab.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }
        score_text = getString(R.string.score_text);
        par_text = getString(R.string.par_text);
        hole_text = getString(R.string.hole_text);
        verify_text = getString(R.string.verify_text);
        results_text = getString(R.string.results_txt);

        // The scoringStation extra is required: its range is used below to size and fill the
        // scorecard, and a missing value would throw at the holesNo line.
        scoringStationRange = (ScoringStationRange) getIntent().getSerializableExtra("scoringStation");
        comes_from_verify = getIntent().getBooleanExtra("yellowMark", false);

        // Pace of play per foursome, used to order the players by their time at the last hole of the station
        Map cFoursomeIdToPP = new HashMap();
        if (mFoursomesValuesArray != null) {
            for (int i = 0; i < mFoursomesValuesArray.size(); i++) {
                // Each foursome's comma-separated pace-of-play string is parsed into a zero-filled
                // 70-slot array, so "3,5,8" gives {3,5,8,0,...}; a non-numeric entry or more than
                // 70 values would throw here, outside the try block.
                int[] arrPP = new int[70];
                String[] ppStr = String.valueOf(mFoursomesValuesArray.get(i).get("pace_of_play")).split(",");
                for (int j = 0; j < ppStr.length; j++) {
                    arrPP[j] = Integer.valueOf(ppStr[j]);
                }
                cFoursomeIdToPP.put(String.valueOf(mFoursomesValuesArray.get(i).get("foursome_id")), arrPP);
            }
        }
        mPlayersArray = FoursomeHandler.mPlayersValues;
        try {
            // The pace array is indexed from 0, so station end hole 9 reads slot 8, the ninth
            // value.
            final int lastHole = scoringStationRange.getTo() - 1;
            // Players are sorted in ascending order of their foursome's pace value at that hole;
            // any exception in the comparison, for example a foursome id with no pace entry, is
            // caught and the screen continues with whatever order the list then has.
            Collections.sort(mPlayersArray, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues lhs, ContentValues rhs) {
                    Integer p1 = ((int[]) cFoursomeIdToPP.get(String.valueOf(lhs.get("player_foursome_id"))))[lastHole];
                    Integer p2 = ((int[]) cFoursomeIdToPP.get(String.valueOf(rhs.get("player_foursome_id"))))[lastHole];

                    int r = p1 - p2;
                    return r;
                }
            });
        } catch (Exception e) {

        }

        headerLinearLayout = (LinearLayout) findViewById(R.id.header_linear_layout);
        secondLinearLayout = (LinearLayout) findViewById(R.id.second_linear_layout);
        legendLayout = (LinearLayout) findViewById(R.id.legend);
        legendLayoutTablet = (LinearLayout) findViewById(R.id.legend_t);
        listLinearLayout = (LinearLayout) findViewById(R.id.hole_linear_layout);
        secondListLinearLayout = (LinearLayout) findViewById(R.id.hole_linear_layout_second);
        parLinearLayout = (LinearLayout) findViewById(R.id.par_linear_layout);
        secondParLinearLayout = (LinearLayout) findViewById(R.id.par_linear_layout_second);
        scoreLinearLayout = (LinearLayout) findViewById(R.id.score_linear_layout);
        secondScoreLinearLayout = (LinearLayout) findViewById(R.id.score_linear_layout_second);
        verifyLinearLayout = (LinearLayout) findViewById(R.id.verify_linear_layout);
        secondVerifyLinearLayout = (LinearLayout) findViewById(R.id.verify_linear_layout_second);
        // With comesFromVerify, a tablet in portrait shows legend_t, a phone in portrait or a
        // tablet in landscape shows legend, and the next block gives a phone in landscape
        // legend_t.
        if (comes_from_verify) {
            if (isTablet(this) || orientation != 2) {
                if (isTablet(this) && orientation == 1) {
                    legendLayoutTablet.setVisibility(View.VISIBLE);
                } else {
                    legendLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (comes_from_verify) {
            if (!isTablet(this) && orientation == 2) {
                legendLayoutTablet.setVisibility(View.VISIBLE);
            }
        }
        // On tablets the header is centred horizontally instead of using the layout's own
        // parameters.
        if (isTablet(this)) {
            FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            headerParams.gravity = Gravity.CENTER_HORIZONTAL;
            headerLinearLayout.setLayoutParams(headerParams);
        }

        totalScores = (TextView) findViewById(R.id.total_score);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.enter_scores_ss);
        mainLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        listLinearLayout.setBackgroundColor(leagueColor);
        secondListLinearLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        mCurrentFoursomeId = getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0L);
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0L);
        // can_edit arrives as the string form of a boolean, as showSsEnterScoresActivity writes
        // it; a missing extra would throw on equals.
        canEdit = ((String) getIntent().getSerializableExtra("can_edit")).equals("true");
        holesNo = scoringStationRange.getTo() - scoringStationRange.getFrom() + 1;
        from = scoringStationRange.getFrom();
        to = scoringStationRange.getTo();

        can_enter_after_verification = getIntent().getStringExtra(CAN_ENTER_AFTER_VERIFICATION);
        display_existing_scores = getIntent().getStringExtra(DISPLAY_EXISTING_SCORES);
        // The untouched copy is what gets forwarded on every restart and to VerificationScreen.
        original_display_existing = display_existing_scores;

        title = (TextView) findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        title.setTypeface(font);
        playerName = (TextView) findViewById(R.id.ss_player_name);
        next = (TextView) findViewById(R.id.ss_next);
        prev = (TextView) findViewById(R.id.ss_prev);
        save_verification_scores = (Button) findViewById(R.id.save_verification_score);
        headerSS = (LinearLayout) findViewById(R.id.header_ss);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        backArrow = (TextView) findViewById(R.id.back_image);
        Typeface tF = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

        resultsBtn.setTypeface(tF);
        playerName.setTypeface(tF);
        next.setTypeface(tF);
        prev.setTypeface(tF);
        save_verification_scores.setTypeface(tF);
        // These touch listeners only paint the pressed and released backgrounds and return false,
        // so the click listeners set further down still receive the taps.
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));

        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
        mKeyboard = (RelativeLayout) findViewById(R.id.ss_buttom_relative_layout);

        // Saving asks for confirmation first; on continue the entries are stored under the
        // player's name and the screen closes, and cancel leaves everything as it is.
        save_verification_scores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saveText = getString(R.string.ss_save_scores_locally);
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterVerificationScoresActivity.this);
                builder.setMessage(saveText)
                        .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                saveVerificationScoresLocally();
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 18 "-1," values are exactly what computeVerificationScores returns when
                // every verify cell is empty, so the screen closes silently only when nothing has
                // been typed.
                if(!computeVerificationScores().equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,")) {
                    String text = getString(R.string.leave_page_warning) + "\n";
                    showUnsavedVerificationScoresDialog(ACTION_EXIT_ACTIVITY, text);

                } else {
                    finish();
                }
            }
        });
        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same empty check as the back arrow; with no entries the round leaderboard opens
                // at once in WebActivity, the URL formatted with the round id.
                if(!computeVerificationScores().equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,")) {
                    String text = getString(R.string.leave_page_warning) + "\n";
                    showUnsavedVerificationScoresDialog(ACTION_RESULTS, text);

                } else {
                    Intent intent = new Intent(EnterVerificationScoresActivity.this, WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                    intent.putExtra("scoringStation", "true");
                    intent.putExtra("leagueColor", leagueColor);
                    intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                    startGeniusActivity(intent);
                }
            }
        });


        // InitKeyboard also computes leagueColor from preferences and finds the checked-player
        // icon used by loadCurrentPlayer.
        InitKeyboard();
        mAdapter = new HoleAdapter(this);
        // firstPlayerNo is normally the carried value, but computePlayerNumber overwrites it when
        // no next player number was passed.
        firstPlayerNo = getIntent().getIntExtra("first_player_no", 0);
        if(getIntent().getIntExtra("next_player_number",-1) == -1) {
            currentPlayerNo = computePlayerNumber(mCurrentFoursomeId, mPlayersArray);
        }
        else {
            currentPlayerNo = getIntent().getIntExtra("next_player_number",-1);
        }
        // Besides showing the name, this resets mCurrentFoursomeId from the player's own record
        // and sets player_verified, which loadFoursome and the cells read later.
        loadCurrentPlayer(mPlayersArray);

        // When either list is missing from the extras, both are parsed fresh from the current
        // player's record, giving two separate lists with the same content.
        currentPlayerScores =  getIntent().getStringArrayListExtra("currentPlayerScores");
        originalPlayerScores = getIntent().getStringArrayListExtra("originalPlayerScores");
        if (currentPlayerScores == null || originalPlayerScores == null) {
            currentPlayerScores = getCurrentPlayerScores(currentPlayerNo);
            originalPlayerScores = getCurrentPlayerScores(currentPlayerNo);
        }

        next.setOnClickListener(getNextPrevListener(ACTION_NEXT));
        prev.setOnClickListener(getNextPrevListener(ACTION_PREV));

        // The go_to_next_player extra makes the screen advance at once, and clickOnNextButton
        // skips players who are already verified.
        if (getIntent().getStringExtra("go_to_next_player") != null) {
            clickOnNextButton();
        }

        int n;
        int m;

        // n marks the last player of the foursome or of the whole list, and m the first player of
        // the foursome; for example, with firstPlayerNo 4 and three players, index 6 sets n and
        // index 4 sets m.
        if (currentPlayerNo == mPlayersArray.size() - 1 || currentPlayerNo == firstPlayerNo + FoursomeListScoringVerificationActivity.playersNumberInFoursome.get(mCurrentFoursomeId) - 1) {
            n = 1;
        } else {
            n = 0;
        }

        if (currentPlayerNo == firstPlayerNo) {
            m = 1;
        } else {
            m = 0;
        }

        // The last player hides Next and the first hides Prev; a player who is both first and last
        // takes only the n branch, so Prev stays visible and the middle players keep the layout's
        // defaults.
        if (n != 0) {
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.INVISIBLE);
        } else if (m != 0) {
            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repaints the verify cells after entries are restored or cleared: white by default, grey when
     * the row's regime entry (index 1 for the first row, 17 for the second) is "disabled", and
     * yellow when a non-empty entry differs from the existing score, with the matching score cell
     * also yellowed if existing scores are shown.
     */
    private void makeYellow() {
        // The first row has 11 children (label, nine holes, Out total), so the bound of childCount
        // - 1 visits children 1 to 9; the second row has a twelfth grand-total child, hence its
        // bound of childCount - 2.
        for (int i = 1; i < verifyLinearLayout.getChildCount() - 1; i++) {
            GradientDrawable gd3 = new GradientDrawable();
            gd3.setStroke(1, getResources().getColor(R.color.match_play_gray));
            gd3.setColor(Color.WHITE);
            if (scoring_regime_array[1].equals("disabled")) {
                gd3.setColor(getResources().getColor(R.color.gray_disabled));
            }
            EditText et = (EditText) verifyLinearLayout.getChildAt(i);
            TextView scoreTV = (TextView) scoreLinearLayout.getChildAt(i);
            // Compares against the activity-level getScore with a 0-based offset, so child 1 is
            // offset 0 in the first row and child 1 is offset 9 in the second.
            if(!et.getText().toString().equals(getScore(i - 1)) && !et.getText().toString().equals("")) {
                gd3.setColor(getResources().getColor(R.color.yellow));
                if (display_existing_scores.equals("true")) {
                    scoreTV.setBackground(gd3);
                }
            }
            et.setBackground(gd3);
        }
        for (int i = 1; i < secondVerifyLinearLayout.getChildCount() - 2; i++) {
            GradientDrawable gd3 = new GradientDrawable();
            gd3.setStroke(1, getResources().getColor(R.color.match_play_gray));
            gd3.setColor(Color.WHITE);
            if (scoring_regime_array[17].equals("disabled")) {
                gd3.setColor(getResources().getColor(R.color.gray_disabled));
            }
            EditText et = (EditText) secondVerifyLinearLayout.getChildAt(i);
            TextView scoreTV = (TextView) secondScoreLinearLayout.getChildAt(i);
            if (!et.getText().toString().equals(getScore(i + 9 - 1)) && !et.getText().toString().equals("")) {
                gd3.setColor(getResources().getColor(R.color.yellow));
                if (display_existing_scores.equals("true")) {
                    scoreTV.setBackground(gd3);
                }
            }
            et.setBackground(gd3);
        }
    }


    /**
     * Restarts this screen with the current entries in the Intent so that onCreate inflates the
     * layout for the new orientation without losing typed values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        showSsEnterScoresActivity(true);
    }

    /**
     * Expects at least 18 comma-separated values, the format of computeVerificationScores; value
     * i-1 goes to hole i, holes 10–18 land in second-row child i-9, and "-1" leaves the cell
     * untouched, so "4,-1,5,..." fills holes 1 and 3 only.
     */
    private void populateEditViews(String verify) {
        if (verify != null) {
            String[] verifyPlayerScores = verify.split(",");
            for (int i = 1; i < 19; i++) {
                if (i > 9) {
                    if (!verifyPlayerScores[i - 1].equals("-1")) {
                        EditText et = (EditText) secondVerifyLinearLayout.getChildAt(i - 9);
                        // setText fires the cell's TextWatcher, so restoring entries also rebuilds
                        // the running verify totals and can move focus forward.
                        et.setText(verifyPlayerScores[i - 1]);
                    }
                } else {
                    if (!verifyPlayerScores[i - 1].equals("-1")) {
                        EditText et = (EditText) verifyLinearLayout.getChildAt(i);
                        et.setText(verifyPlayerScores[i - 1]);
                    }
                }
            }
        }
    }

    /**
     * Name of the SharedPreferences file for locally saved entries; its keys are player display
     * names, so two players shown with the same name share one saved entry.
     */
    private static final String PLAYER_NAME = "verification_scores";
    private void saveVerificationScoresLocally() {
        SharedPreferences verificationScoresPreferences = getSharedPreferences(PLAYER_NAME, MODE_PRIVATE);
        SharedPreferences.Editor verificationScoresEditor = verificationScoresPreferences.edit();
        verificationScoresEditor.putString(playerName.getText().toString(), computeVerificationScores());
        verificationScoresEditor.apply();
    }

    /**
     * Reads verify children 1 to 9 of both rows, writes an empty cell as "-1", and appends the
     * whole first row before the second, so the result lists holes 1–18 in order, each followed by
     * a comma; for example, only hole 1 = "4" gives "4," followed by seventeen "-1," values.
     */
    private String computeVerificationScores() {
        String firstLine = "";
        String secondLine = "";
        for (int i = 1; i < 10; i++) {
            EditText e1 = (EditText) verifyLinearLayout.getChildAt(i);
            EditText e2 = (EditText) secondVerifyLinearLayout.getChildAt(i);
            if (e1.getText().toString().equals("")) {
                firstLine = firstLine + "-1" + ",";
            } else {
                firstLine = firstLine + e1.getText().toString() + ",";
            }
            if (e2.getText().toString().equals("")) {
                secondLine = secondLine + "-1" + ",";
            } else {
                secondLine = secondLine + e2.getText().toString() + ",";
            }
        }
        return firstLine + secondLine;
    }

    /**
     * Returns the first index whose foursome id matches and records it as firstPlayerNo; with no
     * match it returns 0 and leaves firstPlayerNo as it was.
     */
    private int computePlayerNumber(long currentFoursomeId, List<ContentValues> mPlayersArray) {
        for(int i = 0; i < mPlayersArray.size(); i++) {
            // The cast requires the foursome id in the player record to be stored as a Long.
            long fId = (Long) mPlayersArray.get(i).get(PLAYER_FOURSOME_ID_TAG);
            if(fId == currentFoursomeId) {
                firstPlayerNo = i;
                return i;
            }
        }
        return 0;
    }


    /**
     * initLoader reuses loader 0 if one already exists, so returning to the screen can deliver the
     * existing cursor to onLoadFinished again; the league colour is reapplied each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportLoaderManager().initLoader(0, null, this);
        setLeagueColor();


    }

    /**
     * The system back button closes the screen without the unsaved-entries prompt that the back
     * arrow shows.
     */
    @Override
    public void onBackPressed() {

        finish();
    }



    /**
     * Every navigation selection is reported as handled, with no effect.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button is consumed and does nothing.
            case android.R.id.home:


                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the round's scorecard rows with the scoring-stations query projection, ordered by
     * foursome id and then position, so changeCursor adds each foursome's players in seat order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                GeniusModel.Round.buildRoundScorecardsUri(mRoundId),
                FoursomeListScoringStationsActivity.ScoreQuery.PROJECTION,
                null,
                null,
                "foursome._id, position");
    }

    /**
     * Rebuilds the whole scorecard from scratch on every load; all eight rows are emptied first so
     * that a repeated delivery does not append a second set of cells.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);

        if (mFoursomesValuesArray != null) {

            listLinearLayout.removeAllViews();
            secondListLinearLayout.removeAllViews();
            parLinearLayout.removeAllViews();
            secondParLinearLayout.removeAllViews();
            scoreLinearLayout.removeAllViews();
            secondScoreLinearLayout.removeAllViews();
            verifyLinearLayout.removeAllViews();
            secondVerifyLinearLayout.removeAllViews();
            // A verified player who may not enter scores after verification and would otherwise
            // see no existing scores is switched to see them.
            if (can_enter_after_verification.equals("false") && display_existing_scores.equals("false") && player_verified) {
                display_existing_scores = "true";
            }
            int foursomeCounter = 0;
            // loadFoursome builds every row in full, so it is called only for counter 0.
            for (int i = from; i <= to; i++) {
                if (foursomeCounter == 0) {
                    loadFoursome(foursomeCounter);
                }
                foursomeCounter++;
            }

        }

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's foursome models when the loader's cursor goes away.
        mAdapter.changeCursor(null);
    }

    /**
     * Inflates the edit-score menu; its leaderboard view opens the round leaderboard in
     * WebActivity without the scoring-station extras that the results button adds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_score, menu);
        mMenuLeaderboard = menu.findItem(R.id.edit_score_menu_leaderboard);
        TextView leadersboardTV = (TextView) mMenuLeaderboard.getActionView();
        if (leadersboardTV != null) {
            leadersboardTV.setText(R.string.edit_score_menu_leaderboard);
            leadersboardTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EnterVerificationScoresActivity.this, WebActivity.class);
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
     * Next and Prev clicks both go through goToPlayer, which checks for unsaved entries before
     * moving.
     */
    private View.OnClickListener getNextPrevListener(final String sourceBtn) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlayer(sourceBtn);
            }
        };
    }


    /**
     * Gives the header controls a press effect: ACTION_DOWN paints them light grey (213,213,213),
     * and ACTION_UP restores transparent for Next/Prev and white for back and results; other
     * events leave the colour alone.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String s) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (s) {
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (s) {
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.WHITE);
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.WHITE);
                                break;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed so the click listener still fires.
                return false;
            }
        };
    }

    /**
     * Loads name, foursome id and verified flag of currentPlayerNo; the check icon is shown and
     * tinted only for a verified player and is not hidden again here, since each player switch
     * restarts the screen with fresh views.
     */
    private void loadCurrentPlayer(List<ContentValues> mPlayersArray) {
        playerName.setText(mPlayersArray.get(currentPlayerNo).getAsString(PLAYER_NAME_TAG));
        mCurrentFoursomeId = (Long) mPlayersArray.get(currentPlayerNo).get(PLAYER_FOURSOME_ID_TAG);
        // The verified flag is stored as the string "true"; any other value means not verified.
        player_verified = mPlayersArray.get(currentPlayerNo).getAsString(PLAYER_VERIFIED).equals("true");
        if (player_verified) {
            mCheckedPlayer.setVisibility(View.VISIBLE);
            mCheckedPlayer.setColorFilter(leagueColor, PorterDuff.Mode.SRC_IN);
        }

    }


    /**
     * Takes a 0-based hole offset counted from hole 1 and reads the stored score at that index, so
     * offset 0 reads index 0. "-1" shows as empty and "-2" as "X". Any other
     * negative value shows as "X" plus its absolute value modulo 100, so "-105" shows "X5" and
     * "-7" shows "X7". Other values show unchanged.
     */
    public String getScore(int no) {
        String scoreStr = currentPlayerScores.get(no);
        switch (scoreStr) {
            case "-1":
                return "";
            case "-2":
                return "X";
        }
        if (scoreStr.contains("-")) {
            return "X" + Integer.toString(-Integer.parseInt(scoreStr) % 100);
        }
        return scoreStr;
    }

    /**
     * Sums getScore over offsets 0–8 when isIn is set, otherwise over 9–17 when isOut is set, and
     * returns "0" when neither is set; blanks are skipped, "X" counts 1 and "Xn" counts n, so "4",
     * "X" and "X5" add up to 10.
     */
    public String getTotalScore(boolean isIn, boolean isOut) {
        int result = 0;
        if (isIn) {
            for (int i = 0; i < 9; i++) {
                String scoreStr = getScore(i);
                if (!scoreStr.equals("")) {
                    if (scoreStr.contains("X")) {
                        if (scoreStr.equals("X")) {
                            scoreStr = "1";
                        } else {
                            scoreStr = scoreStr.replace("X", "");
                        }
                    }
                    result += Integer.parseInt(scoreStr);
                }
            }
        } else if (isOut) {
            for (int i = 9; i < 18; i++) {
                String scoreStr = getScore(i);
                if (!scoreStr.equals("")) {
                    if (scoreStr.contains("X")) {
                        if (scoreStr.equals("X")) {
                            scoreStr = "1";
                        } else {
                            scoreStr = scoreStr.replace("X", "");
                        }
                    }
                    result += Integer.parseInt(scoreStr);
                }
            }
        }
        return String.valueOf(result);
    }

    /**
     * Builds every scorecard row for the current player, then restores entries, fills totals and
     * places focus; the totals are reset at the start because getView and the cells' TextWatchers
     * add into them while the rows are built.
     */
    public void loadFoursome(int position) {
        if (mAdapter.getCount() > position) {
            mTotalParIn = 0;
            mTotalParOut = 0;
            mTotalVerificationIn = 0;
            mTotalVerificationOut = 0;
            // The regime string is read from FoursomeHandler's player list, which is the same list
            // object as mPlayersArray.
            String regime_time = FoursomeHandler.mPlayersValues.get(currentPlayerNo).get("scoring_regime_array").toString();
            // Strips two characters from each end and splits on the quote-comma-quote sequence, so
            // ["p","q"] becomes the two entries p and q.
            scoring_regime_array = regime_time.substring(2, regime_time.length() - 2).split("\",\"");
            int size = 0;
            // Row height depends on orientation and device class, and all eight rows share the
            // same parameters.
            if (orientation == 2) {
                if (isTablet(this)) {
                    size = getResources().getDimensionPixelSize(R.dimen._17sdp);
                } else {
                    size = getResources().getDimensionPixelSize(R.dimen._30sdp);
                }
            } else {
                if (isTablet(this)) {
                    size = getResources().getDimensionPixelSize(R.dimen._20sdp);
                } else {
                    size = getResources().getDimensionPixelSize(R.dimen._30sdp);
                }
            }
            LinearLayout.LayoutParams scorecardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
            listLinearLayout.setLayoutParams(scorecardParams);

            secondListLinearLayout.setLayoutParams(scorecardParams);
            parLinearLayout.setLayoutParams(scorecardParams);
            secondParLinearLayout.setLayoutParams(scorecardParams);
            scoreLinearLayout.setLayoutParams(scorecardParams);
            secondScoreLinearLayout.setLayoutParams(scorecardParams);
            verifyLinearLayout.setLayoutParams(scorecardParams);
            secondVerifyLinearLayout.setLayoutParams(scorecardParams);

            // Each row gets 11 children in order: child 0 is the row label, children 1–9 are
            // holes, and child 10 is the Out or In total; later code reads cells by these child
            // indexes.
            for (int i = 0; i < 11; i++) {

                View hole = mAdapter.getView(i, hole_text, true, true, false);
                listLinearLayout.addView(hole, i);

                View par = mAdapter.getView(i, par_text, true, true, false);
                parLinearLayout.addView(par, i);

                // Score rows are built only when existing scores are shown; otherwise they stay
                // empty and getChildAt on them returns null, which clearAllScores and the focus
                // listener check.
                if (display_existing_scores.equals("true")) {
                    scoreLinearLayout.setVisibility(View.VISIBLE);
                    secondScoreLinearLayout.setVisibility(View.VISIBLE);
                    View score = mAdapter.getView(i, score_text, true, true, false);
                    scoreLinearLayout.addView(score, i);
                    View scoreSecond = mAdapter.getView(i, score_text, false, true, false);
                    secondScoreLinearLayout.addView(scoreSecond, i);
                }

                // Verify children 1–9 are EditTexts from getView; children 0 and 10 are plain
                // TextViews.
                View verify = mAdapter.getView(i, verify_text, true, true, false);
                verifyLinearLayout.addView(verify, i);
                View verify2 = mAdapter.getView(i, verify_text, false, true, false);
                secondVerifyLinearLayout.addView(verify2, i);

                View holeSecond = mAdapter.getView(i, hole_text, false, true, false);
                secondListLinearLayout.addView(holeSecond, i);

                View parSecond = mAdapter.getView(i, par_text, false, true, false);
                secondParLinearLayout.addView(parSecond, i);
            }

            // The second rows get a twelfth child at index 11 for the grand total; building with
            // createTotal false keeps the par cell at position 1 from being counted a second time.
            TextView holeTotalSecond = (TextView) mAdapter.getView(0, hole_text, false, false, false);
            holeTotalSecond.setText(getString(R.string.tvTotalScoreTotal));
            secondListLinearLayout.addView(holeTotalSecond, 11);

            TextView parTotalSecond = (TextView) mAdapter.getView(1, par_text, false, false, false);
            // Set after the loop, by which time getView has added every par into mTotalParIn and
            // mTotalParOut.
            parTotalSecond.setText(String.valueOf(mTotalParIn + mTotalParOut));
            secondParLinearLayout.addView(parTotalSecond, 11);

            TextView secondVerifyTotal = (TextView) mAdapter.getView(1, "", false, false, false);
            secondVerifyTotal.setText("");
            secondVerifyLinearLayout.addView(secondVerifyTotal, 11);

            // Entries carried in the Intent by a restart take priority over those saved in
            // preferences under the player's name.
            String verify = getIntent().getStringExtra("verification_scores");
            if (verify != null) {
                populateEditViews(verify);
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences(PLAYER_NAME, MODE_PRIVATE);

                populateEditViews(sharedPreferences.getString(playerName.getText().toString(), null));
            }
            // Tablets stack the two halves vertically; phones hide the label column of the second
            // rows because it sits beside the first rows' labels.
            if (isTablet(this)) {
                headerLinearLayout.setOrientation(LinearLayout.VERTICAL);
                secondLinearLayout.setPadding(0, 20, 0, 0);
            } else {
                secondListLinearLayout.getChildAt(0).setVisibility(View.GONE);
                secondParLinearLayout.getChildAt(0).setVisibility(View.GONE);
                if (display_existing_scores.equals("true")) {
                    secondScoreLinearLayout.getChildAt(0).setVisibility(View.GONE);
                }
                secondVerifyLinearLayout.getChildAt(0).setVisibility(View.GONE);
            }


            // Existing-score sums: the first row (holes 1–9) goes to mInScore and the second row
            // to mOutScore.
            mInScore = getTotalScore(true, false);
            mOutScore = getTotalScore(false, true);
            mTotalScore = String.valueOf(Integer.valueOf(mInScore) + Integer.valueOf(mOutScore));
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setStroke(1, getResources().getColor(R.color.match_play_gray));
            gd1.setColor(getResources().getColor(R.color.gray_disabled));

            if (display_existing_scores.equals("true")) {
                // The verification total is added to the label only when it is non-zero.
                if (mTotalVerification != 0) {

                    totalScores.setText(getResources().getString(R.string.btnTotalScore) + ": " + mTotalScore + getResources().getString(R.string.verification_total_score) + " " + mTotalVerification);
                } else {
                    totalScores.setText(getResources().getString(R.string.btnTotalScore) + ": " + mTotalScore);
                }
                TextView totalScoreSecond = (TextView) mAdapter.getView(1, score_text, false, false, false);
                totalScoreSecond.setText(mTotalScore);
                secondScoreLinearLayout.addView(totalScoreSecond, 11);
                TextView outScoreVal = (TextView) scoreLinearLayout.getChildAt(10);
                // The first row's total cell shows the holes 1–9 sum unless regime entry 1 is
                // disabled, in which case it is only greyed; the second row depends on entry 17 in
                // the same way.
                if (!scoring_regime_array[1].equals("disabled")) {
                    outScoreVal.setText(mInScore);
                } else {
                    outScoreVal.setBackground(gd1);
                }
                TextView inScoreValSecond = (TextView) secondScoreLinearLayout.getChildAt(10);
                if (!scoring_regime_array[17].equals("disabled")) {
                    inScoreValSecond.setText(mOutScore);
                } else {
                    inScoreValSecond.setBackground(gd1);
                }
            } else {
                if (mTotalVerification != 0) {
                    totalScores.setText(getResources().getString(R.string.btnTotalScore) + ": " + mTotalVerification);
                }
            }
            // Tablets hide the grand-total column, leaving the Out and In totals.
            if (isTablet(this)) {
                TextView holeTotal = (TextView) secondListLinearLayout.getChildAt(11);
                holeTotal.setVisibility(View.GONE);
                TextView parTotalIn = (TextView) secondParLinearLayout.getChildAt(11);
                parTotalIn.setVisibility(View.GONE);
                TextView verifyTotalIn = (TextView) secondVerifyLinearLayout.getChildAt(11);
                verifyTotalIn.setVisibility(View.GONE);

                if (display_existing_scores.equals("true")) {
                    TextView scoreTotal = (TextView) secondScoreLinearLayout.getChildAt(11);
                    scoreTotal.setVisibility(View.GONE);
                }
            }
            // The first row's par total holds mTotalParOut, the sum getView collected from
            // first-row pars; the second row shows mTotalParIn.
            TextView p = (TextView) parLinearLayout.getChildAt(10);
            if (!scoring_regime_array[1].equals("disabled")) {
                p.setText(mTotalParOut + "");
            } else {
                p.setBackground(gd1);
            }
            TextView pS = (TextView) secondParLinearLayout.getChildAt(10);
            if (!scoring_regime_array[17].equals("disabled")) {
                pS.setText(mTotalParIn + "");
            } else {
                pS.setBackground(gd1);
            }
            // populateEditViews has already run each restored cell's TextWatcher, so these sums
            // include restored entries.
            TextView verifyOut = (TextView) verifyLinearLayout.getChildAt(10);
            if (!scoring_regime_array[1].equals("disabled")) {
                verifyOut.setText(mTotalVerificationOut + "");

            } else {
                verifyOut.setBackground(gd1);
            }
            TextView verifyIn = (TextView) secondVerifyLinearLayout.getChildAt(10);
            if (!scoring_regime_array[17].equals("disabled")) {
                verifyIn.setText(mTotalVerificationIn + "");
            } else {
                verifyIn.setBackground(gd1);
            }
            TextView verifyTotal = (TextView) secondVerifyLinearLayout.getChildAt(11);

            mTotalVerification = mTotalVerificationIn + mTotalVerificationOut;
            // The grand-total cell uses the league colour at alpha 15 of 255, a faint tint.
            int color = Color.argb(15, Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor));
            GradientDrawable totalGD = new GradientDrawable();
            totalGD.setColor(color);
            totalGD.setStroke(1, getResources().getColor(R.color.match_play_gray));
            verifyTotal.setBackground(totalGD);
            verifyTotal.setText(mTotalVerification + "");

            // Focus goes to the first enabled hole unless the player is verified and entering
            // after verification is off.
            if (!player_verified) {
                focusOnNextHole(0, true);
            } else if (can_enter_after_verification.equals("true")) {
                focusOnNextHole(0, true);
            }
            // Yellow marks are reapplied only when arriving from the verification screen.
            if (comes_from_verify) {
                makeYellow();
            }
        }

    }


    /**
     * True for LARGE and XLARGE screen-size buckets, whose values are at or above LARGE within
     * SCREENLAYOUT_SIZE_MASK.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Restarts this screen with its state in extras, closes the current instance and suppresses
     * the transition; with saveManualScores false, as on a player switch, no entries are passed,
     * so the new player's cells are filled from preferences.
     */
    public void showSsEnterScoresActivity(boolean saveManualScores) {

        Intent intent = new Intent(EnterVerificationScoresActivity.this, EnterVerificationScoresActivity.class);
        if (saveManualScores) {
            intent.putExtra("verification_scores", computeVerificationScores());
            if (comes_from_verify) {
                intent.putExtra("yellowMark", true);
            }
        }
        intent.putExtra(EXTRA_ROUND_ID, mRoundId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
        intent.putExtra("can_edit", String.valueOf(canEdit));
        // The current index travels as next_player_number and firstPlayerNo goes with it, so
        // onCreate skips computePlayerNumber; go_to_next_player is not passed, so the new screen
        // does not advance by itself.
        intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);
        intent.putExtra(DISPLAY_EXISTING_SCORES, original_display_existing);
        intent.putExtra(CAN_ENTER_AFTER_VERIFICATION, can_enter_after_verification);
        intent.putExtra("first_player_no", firstPlayerNo);
        intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
        startGeniusActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Keypad input acts only on the focused EditText and is ignored when focus is elsewhere; every
     * setText runs that cell's TextWatcher, which updates totals and, through canRequestFocus,
     * moves focus once an entry cannot grow further.
     */
    public View.OnClickListener getKeyboardButtonListener(final String sourceBtn) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sourceBtn) {
                    // C removes the last character; on an empty cell it first moves focus back one
                    // cell and trims that cell instead, so "X5" becomes "X" and an empty hole 3
                    // trims hole 2.
                    case "C":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText myEditText = (EditText) EnterVerificationScoresActivity.this.getCurrentFocus();
                            value = myEditText.getText().toString();
                            if (value == null || value.length() <= 0) {
                                focusPreviews();
                                myEditText = (EditText) EnterVerificationScoresActivity.this.getCurrentFocus();
                                value = myEditText.getText().toString();
                                if (value != null && value.length() > 0) {
                                    value = value.substring(0, value.length() - 1);
                                }
                            } else {
                                value = value.substring(0, value.length() - 1);
                            }
                            myEditText.setText(value);

                        }

                        break;
                    case "X":
                        if (getCurrentFocus() instanceof EditText) {

                            EditText myEditText = (EditText) EnterVerificationScoresActivity.this.getCurrentFocus();

                            // X replaces any entry except exactly "1", so "1" stays as it is and
                            // "4" becomes "X".
                            if (myEditText.getText().toString().equals("") || !myEditText.getText().toString().equals("1")) {
                                myEditText.setText("X");
                            }

                        }
                        break;
                    case ACTION_CLEAR_SCORES:
                        // Clearing asks for confirmation, and only when at least one verify cell
                        // holds an entry.
                        if(!computeVerificationScores().equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,")) {
                            String text = getString(R.string.are_you_sure_you_want_to_clear_the_verification_scores);
                            showUnsavedVerificationScoresDialog(ACTION_CLEAR_SCORES, text);
                        }
                        break;
                    case "verify_scores":
                        goToVerificationScreen(); //open intent verify page

                        break;
                    case "0":
                        if (getCurrentFocus() instanceof EditText) {

                            EditText myEditText = (EditText) EnterVerificationScoresActivity.this.getCurrentFocus();
                            // Zero is accepted only as a second digit after "1" or "X1", giving
                            // "10" or "X10"; in any other cell it is ignored.
                            if (myEditText.getText().toString().equals("1") || myEditText.getText().toString().equals("X1")) {
                                value = myEditText.getText().toString() + "0";
                                myEditText.setText((myEditText.getText().toString()) + "0");
                            }
                        }
                        break;
                    default:
                        if (getCurrentFocus() instanceof EditText) {

                            EditText myEditText = (EditText) EnterVerificationScoresActivity.this.getCurrentFocus();

                            // A digit after "X" gives "Xd"; after "", "1" or "X1" it is appended,
                            // as in "1"+"2" = "12" or "X1"+"3" = "X13"; any other content is
                            // replaced by the digit.
                            if (myEditText.getText().toString().equals("X") && !sourceBtn.equals("0")) {
                                value = myEditText.getText().toString() + sourceBtn;
                                myEditText.setText(value);
                            } else if (myEditText.getText().toString().equals("1") || myEditText.getText().toString().equals("") || myEditText.getText().toString().equals("X1")) {
                                value = myEditText.getText().toString() + sourceBtn;
                                myEditText.setText(value);

                            } else {

                                value = sourceBtn + "";
                                myEditText.setText(value);
                            }
                        }
                        break;
                }

            }


        };
    }

    /**
     * Moves focus one verify cell back: within a row to the previous hole, from the first cell of
     * the second row to hole 9, and from hole 1 nowhere; found stops the loop after the first
     * move.
     */
    private void focusPreviews() {
        boolean found = false;

        for (int i = 1; i < 10; i++) {

            if (!found) {
                EditText e1 = (EditText) verifyLinearLayout.getChildAt(i);
                EditText e2 = (EditText) secondVerifyLinearLayout.getChildAt(i);

                if (e1.hasFocus()) {

                    if (!(i == 1)) {
                        e1 = (EditText) verifyLinearLayout.getChildAt(i - 1);
                        e1.requestFocus();
                        found = true;

                    }
                }
                if (e2.hasFocus()) {
                    if (!(i == 1)) {
                        e2 = (EditText) secondVerifyLinearLayout.getChildAt(i - 1);
                        e2.requestFocus();

                    } else {
                        e1 = (EditText) verifyLinearLayout.getChildAt(9);
                        e1.requestFocus();

                    }
                    found = true;
                }
            }
        }

    }

    /**
     * Opens VerificationScreen with the serialized entries, the existing scores and the
     * identifiers needed to come back, then closes this screen without animation; only tablets
     * also pass the total cell texts.
     */
    private void goToVerificationScreen() {

        TextView outForPar, outFor, inFor, inForPar;

        // Tablets read the child-10 total cells of the par and verify rows; the phone branch reads
        // children 0 and 1 of the first par row, and those values are not sent.
        if (isTablet(this)) {
            outForPar = (TextView) parLinearLayout.getChildAt(10);
            outFor = (TextView) verifyLinearLayout.getChildAt(10);
            inFor = (TextView) secondParLinearLayout.getChildAt(10);
            inForPar = (TextView) secondVerifyLinearLayout.getChildAt(10);
        } else {
            outForPar = (TextView) parLinearLayout.getChildAt(1);
            inFor = (TextView) parLinearLayout.getChildAt(1);
            outFor = (TextView) parLinearLayout.getChildAt(0);
            inForPar = (TextView) parLinearLayout.getChildAt(0);
        }
        Intent intent = new Intent(EnterVerificationScoresActivity.this, VerificationScreen.class);
        intent.putExtra("verify_scores", computeVerificationScores());
        intent.putStringArrayListExtra("player_scores", currentPlayerScores);
        intent.putExtra("can_edit", String.valueOf(canEdit));
        intent.putExtra("leagueColor", leagueColor);
        intent.putExtra("roundId", mRoundId);
        intent.putExtra("foursomeId", mCurrentFoursomeId);
        intent.putExtra("currentPlayerNo", currentPlayerNo);
        intent.putExtra("display_existing_scores", original_display_existing);
        intent.putExtra(CAN_ENTER_AFTER_VERIFICATION, can_enter_after_verification);
        intent.putExtra("firstPlayerNo", firstPlayerNo);
        intent.putExtra("total_verify", mTotalVerification);
        if (isTablet(this)) {
            intent.putExtra("total_verify_out", outFor.getText().toString());
            intent.putExtra("total_verify_in", inForPar.getText().toString());
            intent.putExtra("total_par_out", outForPar.getText().toString());
            intent.putExtra("total_par_in", inFor.getText().toString());
        }
        intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
        intent.putExtra("player_name", playerName.getText().toString());
        startGeniusActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Last text composed by the keypad listener; it is written just before setText and read only
     * inside that listener.
     */
    private String value = "";

    /**
     * Binds the keypad and action buttons and derives leagueColor; in landscape the C key with the
     * same id is an ImageView, so exactly one of btnC and btnC_landscape is set.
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
        Typeface tF = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        if (orientation != 2) {
            btnC = (Button) findViewById(R.id.btn_c);
            btnC.setTypeface(tF);
        } else {
            btnC_landscape = (ImageView) findViewById(R.id.btn_c);
        }
        btn0 = (Button) findViewById(R.id.btn_0);

        btnX = (Button) findViewById(R.id.btn_x);
        mCheckedPlayer = (ImageView) findViewById(R.id.checked_player);
        btnClearScores = (Button) findViewById(R.id.btn_clear_scores);
        btnVerifyScores = (Button) findViewById(R.id.btn_verify_scores);

        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, EnterVerificationScoresActivity.MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);
        if (red_code != null && blue_code != null && green_code != null) {
            // The codes are parsed as base-10 integers and passed in red, green, blue order; a
            // non-numeric code would throw here.
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        }
        if (orientation == 2) {

            // The landscape verify button's background must be a GradientDrawable, and its colour
            // is set directly; portrait gets the colour in setLeagueColor.
            GradientDrawable gd3 = (GradientDrawable) (btnVerifyScores.getBackground());
            gd3.setColor(leagueColor);
        }
        btnVerifyScores.setTypeface(tF);

        btn1.setOnClickListener(getKeyboardButtonListener("1"));
        btn2.setOnClickListener(getKeyboardButtonListener("2"));
        btn3.setOnClickListener(getKeyboardButtonListener("3"));
        btn4.setOnClickListener(getKeyboardButtonListener("4"));
        btn5.setOnClickListener(getKeyboardButtonListener("5"));
        btn6.setOnClickListener(getKeyboardButtonListener("6"));
        btn7.setOnClickListener(getKeyboardButtonListener("7"));
        btn8.setOnClickListener(getKeyboardButtonListener("8"));
        btn9.setOnClickListener(getKeyboardButtonListener("9"));

        btn0.setTypeface(tF);
        btn1.setTypeface(tF);
        btn2.setTypeface(tF);
        btn3.setTypeface(tF);
        btn4.setTypeface(tF);
        btn5.setTypeface(tF);
        btn6.setTypeface(tF);
        btn7.setTypeface(tF);
        btn8.setTypeface(tF);
        btn9.setTypeface(tF);
        btnX.setTypeface(tF);

        if (btnC != null) {
            btnC.setOnClickListener(getKeyboardButtonListener("C"));
        } else if (btnC_landscape != null) {
            btnC_landscape.setOnClickListener(getKeyboardButtonListener("C"));
        }
        btn0.setOnClickListener(getKeyboardButtonListener("0"));

        btnX.setOnClickListener(getKeyboardButtonListener("X"));
        btnClearScores.setOnClickListener(getKeyboardButtonListener(ACTION_CLEAR_SCORES));
        btnVerifyScores.setOnClickListener(getKeyboardButtonListener("verify_scores"));

    }

    /**
     * Reapplies the league colour to the header controls and buttons each time the screen resumes,
     * only when all three colour codes exist; the header background becomes white either way.
     */
    public void setLeagueColor() {
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, EnterVerificationScoresActivity.MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);
        if (red_code != null && blue_code != null && green_code != null) {
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
            ActionBar ab = getSupportActionBar();
            ab.setBackgroundDrawable(new ColorDrawable(leagueColor));
            next.setTextColor(leagueColor);
            prev.setTextColor(leagueColor);
            if (orientation != 2) {
                btnVerifyScores.setBackgroundColor(leagueColor);
                save_verification_scores.setTextColor(leagueColor);
            }
            btnClearScores.setTextColor(leagueColor);
            resultsBtn.setTextColor(leagueColor);
            Typeface font = Typeface.createFromAsset(EnterVerificationScoresActivity.this.getAssets(), "fonts/fontawesome.ttf");
            backArrow.setTypeface(font);
            backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
            backArrow.setTextColor(leagueColor);
        }
        headerSS.setBackgroundColor(Color.rgb(255, 255, 255));

    }

    /**
     * Empties all 18 verify cells, each setText running the TextWatcher so the running sums drop
     * back to zero, resets the score cells to their faint tint, moves focus and lets makeYellow
     * repaint every verify cell.
     */
    private void clearAllScores() {
        GradientDrawable veGD = new GradientDrawable();
        veGD.setStroke(1, getResources().getColor(R.color.match_play_gray));
        veGD.setColor(Color.argb(7, Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor)));
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(1, getResources().getColor(R.color.match_play_gray));

        for (int i = 1; i < 10; i++) {
            EditText scoreV = (EditText) verifyLinearLayout.getChildAt(i);
            scoreV.setText("");
            if (scoring_regime_array[1].equals("disabled")) {
                gd.setColor(Color.WHITE);
            } else {
                gd.setColor(getResources().getColor(R.color.gray_disabled));
            }
            scoreV.setBackground(gd);
            scoreV = (EditText) secondVerifyLinearLayout.getChildAt(i);
            scoreV.setText("");
            if (scoring_regime_array[17].equals("disabled")) {
                gd.setColor(Color.WHITE);
            } else {
                gd.setColor(getResources().getColor(R.color.gray_disabled));
            }
            scoreV.setBackground(gd);
            TextView ve = (TextView) scoreLinearLayout.getChildAt(i);
            // Score cells exist only when existing scores are displayed, so a null child is
            // skipped.
            if (ve != null) {
                ve.setBackground(veGD);
            }
            ve = (TextView) secondScoreLinearLayout.getChildAt(i);
            if (ve != null) {
                ve.setBackground(veGD);
            }
        }
        // focusOnNextHole starts its search at no + 1, so passing 1 moves focus to the first
        // enabled hole from hole 2 onward.
        focusOnNextHole(1, true);

        makeYellow();
    }

    /**
     * Shows a confirm dialog with the given text, or the default unsaved-scores message when text
     * is null; continue runs the action named by the tag and cancel only dismisses.
     */
    private AlertDialog showUnsavedVerificationScoresDialog(final String action, String text) {
        String messageText = text;
        if (text == null) {
            messageText = getString(R.string.ss_unsaved_scores_dialog_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        return builder.setMessage(messageText)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (action.equals(ACTION_NEXT)) {
                            clickOnNextButton();
                        } else if (action.equals(ACTION_PREV)) {
                            clickOnPrevButton();
                        } else if (action.equals(ACTION_CLEAR_SCORES)) {
                            clearAllScores();
                        } else if (action.equals(ACTION_EXIT_ACTIVITY)) {
                            finish();
                        } else if (action.equals(ACTION_RESULTS)) {
                            Intent intent = new Intent(EnterVerificationScoresActivity.this, WebActivity.class);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                            intent.putExtra("scoringStation", "true");
                            intent.putExtra("leagueColor", leagueColor);
                            intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                            startGeniusActivity(intent);
                        }

                    }
                })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * Moves forward one player; the last player of the whole list closes the screen, and the last
     * of the foursome closes it unless go_to_next_player asks to wrap to the foursome's first
     * unverified player.
     */
    private void clickOnNextButton() {
        boolean noNeedRedirectToScoringVerification = true;
        if (currentPlayerNo == mPlayersArray.size() - 1) {
            currentPlayerNo = firstPlayerNo;
            finish();
        } else if (currentPlayerNo == firstPlayerNo + FoursomeListScoringVerificationActivity.playersNumberInFoursome.get(mCurrentFoursomeId) - 1) {
            if (getIntent().getStringExtra("go_to_next_player") == null) {
                finish();
            } else {
                // With the auto-advance extra, verified players are skipped by recursing; each
                // recursive branch then finishes this instance, so only the call that finds an
                // unverified player restarts the screen.
                if (allPlayersChecked()) {
                    finish();
                } else {
                    currentPlayerNo = firstPlayerNo;
                    if (isPlayerChecked(currentPlayerNo)) {
                        clickOnNextButton();
                        finish();
                    } else {
                        noNeedRedirectToScoringVerification = false;
                    }
                }
            }

        } else {
            if (getIntent().getStringExtra("go_to_next_player") != null) {
                currentPlayerNo++;
                if (mPlayersArray.get(currentPlayerNo).get(PLAYER_VERIFIED).equals("true")) {
                    clickOnNextButton();
                    finish();
                } else {
                    noNeedRedirectToScoringVerification = false;
                }
            } else {
                currentPlayerNo++;
                noNeedRedirectToScoringVerification = false;
            }
        }
        // A player change refreshes the header fields and restarts the screen for the new index
        // without carrying the entries typed here.
        if (!noNeedRedirectToScoringVerification) {
            loadCurrentPlayer(mPlayersArray);
            showSsEnterScoresActivity(false);
        }
    }

    /**
     * True when the player at that index has the verified flag "true".
     */
    private boolean isPlayerChecked(int firstTempNo) {
        return mPlayersArray.get(firstTempNo).get(PLAYER_VERIFIED).equals("true");

    }


    /**
     * Checks the foursome's seats from firstPlayerNo for the count recorded in
     * playersNumberInFoursome, so firstPlayerNo 4 with three players checks 4, 5 and 6.
     */
    private boolean allPlayersChecked() {
        for (int i = this.firstPlayerNo; i < this.firstPlayerNo + FoursomeListScoringVerificationActivity.playersNumberInFoursome.get(mCurrentFoursomeId); i++) {
            if (!mPlayersArray.get(i).get(PLAYER_VERIFIED).equals("true")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves back one player; index 0 wraps to the last seat of the foursome, the foursome's first
     * seat closes the screen, and any other index steps down by one.
     */
    private void clickOnPrevButton() {
        boolean noNeedRedirectToScoringVerification = true;
        // Index 0 is tested before firstPlayerNo, so when the foursome starts at 0, Prev from the
        // first player wraps to its last seat instead of closing.
        if (currentPlayerNo == 0) {
            currentPlayerNo = firstPlayerNo + FoursomeListScoringVerificationActivity.playersNumberInFoursome.get(mCurrentFoursomeId) - 1;
            noNeedRedirectToScoringVerification = false;
        } else if (currentPlayerNo == firstPlayerNo) {
            finish();
        } else {
            currentPlayerNo--;
            noNeedRedirectToScoringVerification = false;
        }
        if (!noNeedRedirectToScoringVerification) {
            loadCurrentPlayer(mPlayersArray);
            showSsEnterScoresActivity(false);
        }
    }

    /**
     * Compares the current entries with the ones saved under the player's name; Next and Prev move
     * at once when nothing is saved and nothing is typed, or when the saved and current strings
     * match, and warn first otherwise.
     */
    private void goToPlayer(String action) {
        String savedScores = null;
        SharedPreferences sharedPreferences =  getSharedPreferences(PLAYER_NAME, MODE_PRIVATE);
        savedScores = sharedPreferences.getString(playerName.getText().toString(), null);
        String currentScores = computeVerificationScores();
        switch (action) {
            case ACTION_NEXT:
                if (savedScores == null && currentScores.equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,")) {
                    clickOnNextButton();
                } else {
                    if (savedScores != null) {
                        if (savedScores.equals(currentScores)) {
                            clickOnNextButton();
                        } else {
                            String text1 = getString(R.string.you_are_about_to_leave_score_verification_page) + "\n";
                            showUnsavedVerificationScoresDialog(ACTION_NEXT, text1);
                        }
                    } else {
                        String text1 = getString(R.string.you_are_about_to_leave_score_verification_page) + "\n";
                        showUnsavedVerificationScoresDialog(ACTION_NEXT, text1);
                    }
                }
                break;
            case ACTION_PREV:
                if (savedScores == null && currentScores.equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,")) {
                    clickOnPrevButton();
                } else {
                    if (savedScores != null) {
                        if (savedScores.equals(currentScores)) {
                            clickOnPrevButton();
                        } else {
                            String text1 = getString(R.string.you_are_about_to_leave_score_verification_page) + "\n";
                            showUnsavedVerificationScoresDialog(ACTION_PREV, text1);
                        }
                    } else {
                        String text1 = getString(R.string.you_are_about_to_leave_score_verification_page) + "\n";
                        showUnsavedVerificationScoresDialog(ACTION_PREV, text1);
                    }
                }
                break;
            case ACTION_EXIT_ACTIVITY:
                finish();
                break;
            case ACTION_GO_TO_RESULTS:
                Intent intent = new Intent(EnterVerificationScoresActivity.this, WebActivity.class);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                intent.putExtra("scoringStation", "true");
                intent.putExtra("leagueColor", leagueColor);
                intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                startGeniusActivity(intent);
                break;
        }

    }

    /**
     * Splits the player's comma-separated "scores" into one string per hole. HoleAdapter.getScore
     * indexes this list starting from `from`.
     */
    private ArrayList<String> getCurrentPlayerScores(int currentPlayerNo) {
        ArrayList<String> result = new ArrayList<>();
        // The player's "scores" value must be a String; split drops trailing empty values, so the
        // list may be shorter than the number of commas suggests.
        String temp = (String) mPlayersArray.get(currentPlayerNo).get("scores");
        for (String item : temp.split(",")) {
            result.add(item);
        }
        return result;
    }

    /**
     * False only for "1", "X" and "X1", the entries the keypad can still extend with a digit;
     * "12", "X10" and "4" return true, and the empty string also returns true though callers skip
     * it.
     */
    public boolean canRequestFocus(String editTextContent) {
        if (editTextContent.length() == 3) {
            return true;
        } else if (editTextContent.length() == 2) {
            if (!editTextContent.equals("X1")) {
                return true;
            }
            return false;
        } else if (editTextContent.equals("1") || editTextContent.equals("X")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves focus to the next enabled hole after the given one: no is the position within its row,
     * the second row adds 9, and 18 wraps to 0 so the search starts again at hole 1; the search
     * does not wrap beyond hole 18.
     */
    private void focusOnNextHole(int no, boolean isFirstRow) {
        // Only the size of this list, 18, is used, as the upper bound of the search.
        List<String> verificationScores = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            EditText et = (EditText) verifyLinearLayout.getChildAt(i);
            verificationScores.add(et.getText().toString());
        }
        for (int i = 1; i < 10; i++) {
            EditText et = (EditText) secondVerifyLinearLayout.getChildAt(i);
            verificationScores.add(et.getText().toString());
        }
        if (!isFirstRow) {
            no = no + 9;
        }
        if (no == 18) {
            no = 0;
        }
        boolean found = false;
        // For example, an entry at second-row position 3 (hole 12) searches from hole 13; holes
        // whose regime entry is "disabled" are skipped, and nothing gets focus if every later hole
        // is disabled.
        for (int i = no + 1; i < verificationScores.size() + 1 && !found; i++) {
            if (!scoring_regime_array[i - 1].equals("disabled")) {
                if (i > 9) {
                    EditText et = (EditText) secondVerifyLinearLayout.getChildAt(i - 9);
                    et.requestFocus();
                } else {
                    EditText et = (EditText) verifyLinearLayout.getChildAt(i);
                    et.requestFocus();
                }
                found = true;
            }
        }

    }

    /**
     * Splits a delimited string into ints; null or empty input returns null, and an unparseable
     * entry stays 0, so "4,a,5" gives {4,0,5}.
     */
    public static int[] unpackIntegerHash(String unpack, String delimiter) {
        int values[] = null;

        if (!TextUtils.isEmpty(unpack)) {
            String[] split_values = unpack.split(delimiter);
            values = new int[split_values.length];
            for (int i = 0; i < split_values.length; i++) {
                try {
                    values[i] = Integer.parseInt(split_values[i]);

                } catch (NumberFormatException nfe) {
                    // Ignore unparseable values...
                }
            }
        }
        return values;
    }


    /**
     * Builds the scorecard cells and groups the loader's rows into foursome models; it does not
     * extend an Android adapter class and is driven directly by loadFoursome.
     */
    private class HoleAdapter {
        public List<GeniusModel.Foursome> mFoursomes = new ArrayList<GeniusModel.Foursome>();

        public HoleAdapter(Context context) {

        }

        /**
         * Groups cursor rows into foursomes keyed by column 0, found by linear search; the
         * foursome-level columns are read only from the first row of each foursome, and every row
         * adds one player, so the column numbers must match ScoreQuery.PROJECTION.
         */
        public void changeCursor(Cursor cursor) {
            mFoursomes.clear();
            // A null or empty cursor leaves the foursome list empty.
            if (null == cursor || !cursor.moveToFirst()) {

                return;
            }

            do {
                long foursomeId = cursor.getLong(0);

                GeniusModel.Foursome foursome = null;
                for (GeniusModel.Foursome currentFoursome : mFoursomes) {
                    if (currentFoursome.foursomeId == foursomeId) {
                        foursome = currentFoursome;
                        break;
                    }
                }

                if (null == foursome) {
                    foursome = new GeniusModel.Foursome();
                    foursome.foursomeId = foursomeId;
                    foursome.canEdit = cursor.getInt(1) == 1;
                    foursome.tee.handicaps = unpackIntegerHash(cursor.getString(10), ",");
                    foursome.tee.pars = unpackIntegerHash(cursor.getString(9), ",");
                    foursome.tee.yardages = unpackIntegerHash(cursor.getString(8), ",");
                    foursome.last_hole_mobile = cursor.getInt(13);
                    foursome.shotgun_hole = cursor.getInt(16);
                    foursome.pace_of_play = unpackIntegerHash(cursor.getString(17), ",");
                    foursome.foursome_position = cursor.getInt(18);
                    // Hole labels arrive as a bracketed list, and removing the brackets before
                    // splitting on commas yields the individual labels.
                    foursome.tee.hole_labels = (cursor.getString(15)).replace("[", "").replace("]", "").split(",");
                    mFoursomes.add(foursome);
                }

                GeniusModel.Player player = new GeniusModel.Player();
                player.position = cursor.getInt(2);
                player.name = cursor.getString(4);
                player.last_name = cursor.getString(12);
                player.courseHandicap = cursor.getString(6);

                player.scores = unpackIntegerHash(cursor.getString(3), ",");
                player.player_verified = cursor.getString(5);
                player.multi_round_tournament_previous_score = cursor.getString(21);
                String temp;
                if (cursor.getString(14) != null) {
                    temp = cursor.getString(14);
                    // Parsed the same way as in loadFoursome: two characters are dropped from each
                    // end and the rest is split on quote-comma-quote.
                    player.scoring_regime_array = temp.substring(2, temp.length() - 2).split("\",\"");
                }

                foursome.players.add(player);
            } while (cursor.moveToNext());
        }

        /**
         * The station's hole count; loadFoursome builds only while this exceeds the position it is
         * given.
         */
        public int getCount() {
            return (to - from) + 1;
        }

        /**
         * Reads index from + no - 2 of the current player's scores; with from = 1, first-row
         * position 1 reads index 0 and the second row, which passes position + 9, reads index 9
         * for hole 10. Calls to getScore inside getView's listeners resolve to this method, not
         * the activity's.
         */
        public String getScore(int no) {
            String scoreStr = currentPlayerScores.get(from + no - 2);
            switch (scoreStr) {
                case "-1":
                    return "";
                case "-2":
                    return "X";
            }
            if (scoreStr.contains("-")) {
                return "X" + Integer.toString(-Integer.parseInt(scoreStr) % 100);
            }
            return scoreStr;
        }

        /**
         * Builds one cell: position 0 is the row label, 1–9 a hole, 10 the row total; isFirstRow
         * picks holes 1–9 or 10–18, and createTotal adds the par into the activity's par sums.
         * Only verify positions 1–9 return the EditText; every other call returns the TextView.
         */
        public View getView(int position, final String sourceData, boolean isFirstRow, boolean createTotal, boolean bold) {
            TextView tV = new TextView(EnterVerificationScoresActivity.this);
            final EditText editText = new EditText(EnterVerificationScoresActivity.this);
            GradientDrawable gd = new GradientDrawable();
            int size = 0;
            if (orientation == 2) {
                if (isTablet(EnterVerificationScoresActivity.this)) {
                    size = getResources().getDimensionPixelSize(R.dimen._27sdp);
                } else {
                    size = getResources().getDimensionPixelSize(R.dimen._40sdp);
                }

                // Text size comes from a dimension with a floor of 8; tablets in landscape use a
                // fixed 17.
                int phoneSize = getResources().getDimensionPixelSize(R.dimen._3sdp);
                if (phoneSize < 8) {
                    phoneSize = 8;
                }

                if (isTablet(EnterVerificationScoresActivity.this)) {
                    editText.setTextSize(17);
                    tV.setTextSize(17);
                } else {
                    editText.setTextSize(phoneSize);
                    tV.setTextSize(phoneSize);
                }
            } else {
                if (isTablet(EnterVerificationScoresActivity.this)) {
                    size = getResources().getDimensionPixelSize(R.dimen._24sdp);
                } else {
                    size = getResources().getDimensionPixelSize(R.dimen._40sdp);
                }

                int testSize = getResources().getDimensionPixelSize(R.dimen._3sdp);
                if (testSize < 8) {
                    testSize = 8;
                }
                if (!isTablet(EnterVerificationScoresActivity.this)) {
                    editText.setTextSize(testSize);
                    tV.setTextSize(testSize);
                } else {
                    // Portrait tablets use a fixed 14 for entries and 12 for labels when the
                    // dimension is below 10, otherwise the dimension plus one for entries.
                    if (testSize < 10) {
                        editText.setTextSize(14);
                        tV.setTextSize(12);
                    } else {
                        editText.setTextSize(testSize + 1);
                        tV.setTextSize(testSize);
                    }
                }
            }

            gd.setStroke(1, getResources().getColor(R.color.match_play_gray));
            tV.setBackground(gd);

            // Every cell gets the same fixed width and the row's full height.
            LinearLayout.LayoutParams initParams = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT);
            editText.setLayoutParams(initParams);
            tV.setLayoutParams(initParams);
            tV.setGravity(Gravity.CENTER);
            editText.setGravity(Gravity.CENTER);
            if (sourceData.equals(hole_text)) {
                if (position == 0) {
                    tV.setText(sourceData);

                } else {
                    // On the hole row, position 10 is labelled Out in the first row and In in the
                    // second, and other positions show the hole number, so second-row position 3
                    // reads "12".
                    if (position == 10) {
                        if (isFirstRow) {
                            tV.setText(getString(R.string.out));
                        } else {
                            tV.setText(getString(R.string.in));
                        }
                    } else {
                        if (isFirstRow) {
                            tV.setText(position + "");
                        } else {
                            tV.setText((position + 9) + "");
                        }
                    }

                }
                gd.setColor(leagueColor);
                tV.setTextColor(Color.WHITE);

            } else if (sourceData.equals(par_text)) {
                if (position == 0) {
                    tV.setText(sourceData);
                } else {
                    if (position != 10) {
                        if (isFirstRow) {
                            if (createTotal) {
                                // Pars come from the player's comma-separated "pars" string, where
                                // first-row position p reads entry p-1 and second-row position p
                                // reads entry p+8, so "4,3,5,..." at first-row position 3 gives 5.
                                EnterVerificationScoresActivity.this.mTotalParOut += Integer.parseInt(mPlayersArray.get(currentPlayerNo).get("pars").toString().split(",")[position - 1]);
                            }
                            tV.setText(mPlayersArray.get(currentPlayerNo).get("pars").toString().split(",")[position - 1]);
                        } else {
                            if (createTotal) {
                                EnterVerificationScoresActivity.this.mTotalParIn += Integer.parseInt(mPlayersArray.get(currentPlayerNo).get("pars").toString().split(",")[position + 9 - 1]);
                            }
                            tV.setText(mPlayersArray.get(currentPlayerNo).get("pars").toString().split(",")[position + 9 - 1]);
                        }
                    }
                }
                // Par cells use the league colour at alpha 40, and score cells below use alpha 7.
                int color = Color.argb(40, Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor));
                gd.setColor(color);
            } else if (sourceData.equals(score_text)) {
                if (position == 0) {
                    tV.setText(sourceData);
                } else {
                    if (position != 10) {
                        if (isFirstRow) {
                            tV.setText(getScore(position));
                        } else {
                            tV.setText(getScore(position + 9));
                        }
                    }
                }
                gd.setColor(Color.argb(7, Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor)));
            }

            // The verify label and total cells return the white-filled TextView; for hole cells
            // the drawable is attached to the EditText and then filled white, so the cell shows
            // white with the grey stroke.
            if (sourceData.equals(verify_text)) {
                if (position == 0) {
                    tV.setText(sourceData);
                    gd.setColor(Color.WHITE);
                    return tV;
                } else if (position == 10) {
                    gd.setColor(Color.WHITE);
                    return tV;
                }
                editText.setBackground(gd);
                gd.setColor(Color.WHITE);
            }

            // Runs for every cell built: a verified player who may not enter after verification
            // gets both verify rows hidden and editing disabled; otherwise the keypad is shown.
            if (!can_enter_after_verification.equals("true") && player_verified) {
                verifyLinearLayout.setVisibility(View.GONE);
                secondVerifyLinearLayout.setVisibility(View.GONE);
                editText.setEnabled(false);
            } else {
                mKeyboard.setVisibility(View.VISIBLE);
            }
            // regimeHole is the 1-based hole number, or 0 for the label column. The total column
            // at position 10 is not a hole and is skipped.
            // scoring_regime_array is 0-based, hence the -1.
            int regimeHole = position;
            if (!isFirstRow) {
                regimeHole = position + 9;
            }
            // A disabled hole disables and greys the EditText and blanks and greys the TextView,
            // except for the hole row and the four row labels, so par and score values for that
            // hole are hidden.
            if (regimeHole != 0 && position != 10 && scoring_regime_array[regimeHole - 1].equals("disabled")) {
                editText.setEnabled(false);
                GradientDrawable gd2 = new GradientDrawable();
                gd2.setStroke(1, getResources().getColor(R.color.match_play_gray));
                gd2.setColor(getResources().getColor(R.color.gray_disabled));

                editText.setBackground(gd2);
                if (!sourceData.equals(hole_text) &&
                        !tV.getText().toString().equals(hole_text) &&
                        !tV.getText().toString().equals(par_text) &&
                        !tV.getText().toString().equals(score_text) &&
                        !tV.getText().toString().equals(verify_text)) {
                    tV.setText("");
                    tV.setBackground(gd2);
                }
            }
            // Touch only requests focus and consumes the event, so EditText's own touch handling
            // does not run and input comes through the keypad buttons.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    editText.requestFocus();
                    return true;
                }
            });
            // A focused cell gets a 4-pixel stroke; on losing focus it gets a 1-pixel stroke and
            // its score cell is repainted with the faint tint, or yellow when the entry differs
            // from the existing score and the screen came from verification. The yellow test uses
            // HoleAdapter.getScore.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TextView scoreCell;
                    int hole = position;
                    if (!isFirstRow) {
                        scoreCell = (TextView) secondScoreLinearLayout.getChildAt(position);
                        hole = hole + 9;
                    } else {
                        scoreCell = (TextView) scoreLinearLayout.getChildAt(hole);
                    }
                    int color = Color.WHITE;
                    if (!editText.getText().toString().equals("")) {
                        if (!editText.getText().toString().equals(getScore(hole)) && comes_from_verify) {
                            color = EnterVerificationScoresActivity.this.getResources().getColor(R.color.yellow);
                        }
                    }
                    GradientDrawable gd1 = new GradientDrawable();
                    gd1.setStroke(1, getResources().getColor(R.color.match_play_gray));
                    gd1.setColor(Color.argb(7, Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor)));
                    GradientDrawable gdE = new GradientDrawable();
                    gdE.setColor(color);
                    if (hasFocus) {
                        gdE.setStroke(4, getResources().getColor(R.color.match_play_gray));
                        editText.setBackground(gdE);
                    } else {
                        gdE.setStroke(1, getResources().getColor(R.color.match_play_gray));
                        gdE.setColor(color);
                        // Score cells are absent when existing scores are not displayed, so a null
                        // cell is left alone.
                        if (scoreCell != null) {
                            if (color == Color.WHITE) {
                                scoreCell.setBackground(gd1);
                            } else {
                                scoreCell.setBackground(gdE);
                            }
                        }
                    }
                    editText.setBackground(gdE);
                }

            });
            // Keeps the running sums in step with edits: beforeTextChanged subtracts the old value
            // and afterTextChanged adds the new one, with "X" worth 1 and "Xn" worth n, so
            // changing "4" to "X5" subtracts 4 and then adds 5. The first row feeds the ...Out sum
            // and the second the ...In sum.
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (!s.toString().equals("")) {
                        String score;
                        if (s.toString().contains("X")) {
                            if (s.toString().equals("X")) {
                                score = "1";
                            } else {
                                score = s.toString().replace("X", "");
                            }
                        } else {
                            score = s.toString();
                        }
                        if (isFirstRow) {
                            EnterVerificationScoresActivity.this.mTotalVerificationOut -= Integer.parseInt(score);
                        } else {
                            EnterVerificationScoresActivity.this.mTotalVerificationIn -= Integer.parseInt(score);
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the cursor at the end so the next keypad digit appends.
                    editText.setSelection(editText.getText().length());
                    if (!s.toString().equals("")) {
                        String score;
                        if (s.toString().contains("X")) {
                            if (s.toString().equals("X")) {
                                score = "1";
                            } else {
                                score = s.toString().replace("X", "");
                            }
                        } else {
                            score = s.toString();
                        }
                        if (!score.equals("")) {
                            if (isFirstRow) {
                                EnterVerificationScoresActivity.this.mTotalVerificationOut += Integer.parseInt(score);
                            } else {
                                EnterVerificationScoresActivity.this.mTotalVerificationIn += Integer.parseInt(score);
                            }
                        }
                    }
                    if (!s.toString().equals("")) {
                        // Focus moves on only when the entry can no longer be extended, so "1"
                        // waits for a possible "10" through "19".
                        if (canRequestFocus(s.toString())) {
                            focusOnNextHole(position, isFirstRow);
                        }
                    }
                    // The total label and the row and grand-total cells are refreshed after each
                    // edit; a row total cell keeps its old text when regime entry 1 or 17 is
                    // disabled.
                    EnterVerificationScoresActivity.this.mTotalVerification = EnterVerificationScoresActivity.this.mTotalVerificationIn + EnterVerificationScoresActivity.this.mTotalVerificationOut;
                    if (display_existing_scores.equals("true")) {

                        totalScores.setText(getResources().getString(R.string.btnTotalScore) + ": " + mTotalScore + getResources().getString(R.string.verification_total_score) + " " + mTotalVerification);
                    } else {
                        totalScores.setText(getResources().getString(R.string.btnTotalScore) + ": " + mTotalVerification);
                    }
                    TextView verifyTotal = (TextView) verifyLinearLayout.getChildAt(10);
                    if (!scoring_regime_array[1].equals("disabled")) {
                        verifyTotal.setText(mTotalVerificationOut + "");
                    }
                    TextView verifyTotal2 = (TextView) secondVerifyLinearLayout.getChildAt(10);
                    if (!scoring_regime_array[17].equals("disabled")) {
                        verifyTotal2.setText(mTotalVerificationIn + "");
                    }
                    TextView verifyTotal3 = (TextView) secondVerifyLinearLayout.getChildAt(11);
                    verifyTotal3.setText(mTotalVerification + "");
                }

            });


            // Callers cast the result to TextView or EditText according to the row and position
            // they asked for.
            if (sourceData.equals(verify_text) && position != 0) {
                return editText;
            } else {
                return tV;
            }
        }


    }


}
