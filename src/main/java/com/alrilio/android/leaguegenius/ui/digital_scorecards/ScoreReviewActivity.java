/*
 * Shows a review screen where a marker checks and edits the hole scores of the players they mark,
 * or a player checks their own note scores against what their marker entered. populateViews splits
 * players from the shared FoursomeHandler.digitalScorecardFoursome into "start_count" team strings
 * in mTeams and copies each player's 18 encoded hole values into currentPlayerScores. It then
 * builds one table per team through MarkersAdapter and ScoreReviewAdapter. Entries typed on the
 * on-screen keypad reach currentPlayerScores through each cell's TextWatcher, and
 * areOriginalScores compares that map with the model to put navigation behind an unsaved-changes
 * dialog. sendScores and signAsMarker hand work to GeniusService, and onServiceResult updates sign
 * flags and rebuilds the tables. A Handler refreshes the round every 30 seconds and is paused
 * while a keypad is in use.
 */
package com.alrilio.android.leaguegenius.ui.digital_scorecards;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.model.HandicapInfo;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.DashboardActivity;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.EnterVerificationScoresActivity;
import com.alrilio.android.leaguegenius.utils.OnSwipeTouchListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ScoreReviewActivity extends GeniusActivity {
    /**
     * Holds the views of one inflated cell built in getBox. editText is shown when the cell is
     * editable and scoreText when it is not, and both get the same starting text.
     */
    static class ViewHolder {
        EditText editText;
        TextView scoreText;
        TextView dots_by_hole;
        LinearLayout parent;
        RelativeLayout editView;
        ImageView legend;
        ImageView scoringRegimeArray;
    }

    /**
     * Holds the views of one team table inflated in getTeamTable. mScoresAndNotesView receives
     * three children per player (separator, score row, note row), and markAndApplyLegend1 and
     * computeTotals find a player's rows by index playerPosition*3+1 and playerPosition*3+2.
     */
    static class MarkerViewHolder {
        Button certifyAsMarker;
        LinearLayout mHoleList;
        LinearLayout mYardageList;
        LinearLayout mStrokeList;
        LinearLayout mParList;
        LinearLayout mScoreList;
        LinearLayout mNoteList;
        LinearLayout mScoreBox, mScoresAndNotesView;
        TextView tvSignAsPlayer;
        LinearLayout signView;
        RelativeLayout relativeLayout;
        LinearLayout tableLayout, firstColumnView;
        HorizontalScrollView mHorizontalScroll;
        RelativeLayout tableView;
    }
    /**
     * Action keys handed to showUnsavedScoresDialog, whose switch matches them to decide what
     * "continue" runs. The keys "burger_button", "clear_scores" and "go_to_results" are passed as
     * plain literals instead.
     */
    private static final String ACTION_BACK_18 = "back_18";
    public static final String ACTION_MARKER = "go_to_marker";
    public static final String ACTION_MY_SCORES = "my_scores";
    public static final String ACTION_SIGN_SCORES = "sign_scores";

    private RelativeLayout actionBarLayout;
    private RelativeLayout pullToRefreshLayout;
    private RelativeLayout headerLayout;
    /**
     * Localized row labels read in onCreate. computeTotalInOut, getLineView and setBoxBackground
     * tell row kinds apart by string equality against these, so the row kind is carried around as
     * its label text.
     */
    private String note_text, notes_text, hole_text, par_text, score_text, yardage_text, last_refresh, leagueName,stroke_text;
    private Button btnSaveScores, btnClearScores, btnX, btn0, btn9, btn8, btn7,
            btn6, btn5, btn4, btn3, btn2, btn1, btnC, btnSignAsMarker;
    private ImageView btnCLandscape;
    private TextView menuImage, back_18_text;
    private Typeface awesomeFont, proximaNovaFont;
    private LinearLayout keyboardLayout, keyboardLayoutLandscape;
    private LinearLayout back_18;
    private ImageView legendView, rotateImage;
    private PullToRefreshLayout mPullToRefreshLayout;
    private LinearLayout mMarkersView;
    private LinearLayout.LayoutParams actionBarParams;
    /**
     * orientation holds Configuration values and is compared with the literals 1 (portrait) and 2
     * (landscape) elsewhere. number_of_holes is set only in real-time mode. pullToRefreshHeight is
     * saved by adaptScreen in landscape and restored in portrait.
     */
    private int orientation, number_of_holes, pullToRefreshHeight, refreshDelay, leagueColor;
    /**
     * Scratch text that the keypad listener builds before writing it into the focused EditText.
     */
    private String value = "";
    private TextView resultsBtn, submitedScoresMessage, emptyMessage;
    private TextView titleMyScores;
    private DigitalScorecardPlayer mMarker;
    /**
     * Read from column 5 of the round's foursome row, where 1 means true. When it is false no cell
     * is editable, note rows are hidden and the certify button stays hidden.
     */
    private boolean mRealTimeMode;
    private ScrollView mScrollView;
    private LinearLayout segment0, segment1;
    private ImageView circle;
    private TextView title;
    private MarkersAdapter mMarkersAdapter;
    private ScoreReviewAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * undo_changes_pressed is true only on the relaunch made by clearScores, and it suppresses the
     * status popup that onCreate otherwise opens.
     */
    private boolean undo_changes_pressed, comes_from_enter_scores;
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    private final static String SERVICE_CLIENT_TAG = "digital_scorecards_score_review";
    private final String HANDICAP_PREFS = "handicap_prefs";
    /**
     * Reloaded from the JSON in HANDICAP_PREFS for each player row in getTeamTable and keyed by
     * player id as a string.
     */
    private Map<String, HandicapInfo> handicapInfo;
    /**
     * Maps player id to 18 hole values in the getScoreValue encoding. In marker view they come
     * from getScores and in my-scores view from getNotesScore. The TextWatchers edit them,
     * areOriginalScores compares them with the model, and sendScores sends them and writes them
     * back.
     */
    private HashMap<Long, ArrayList<String>> currentPlayerScores = new HashMap<>();
    /**
     * my_scores_view false is the marker view over the marker list, where score rows are editable.
     * True is the player's own team from the foursome players, where note rows are editable.
     * display_my_scores_alert lets the review popup show only on the first switch to my scores in
     * this instance.
     */
    private boolean my_scores_view = false, display_my_scores_alert = true;

    /**
     * Team strings "start_count" produced by getTeams. The indexes point into whichever list the
     * current view uses, and in my-scores view the list holds just the one team returned by
     * getNotesTeam.
     */
    private ArrayList<String> mTeams = new ArrayList<>();

    /**
     * The legend icon is switched to its active image when the legend popup opens and is reset
     * here when the screen comes back.
     */
    protected void onResume() {
        super.onResume();
        if (legendView != null) {
            legendView.setImageResource(R.drawable.digital_scorecard_legend_inactive);
        }
        // Editing pauses the timer, so it is restarted only when neither keypad is open.
        if (keyboardLayout.getVisibility() != LinearLayout.VISIBLE && keyboardLayoutLandscape.getVisibility() != LinearLayout.VISIBLE) {
            handleDelay(true);
        }
    }

    /**
     * Stops the periodic refresh so no fetch is started while the screen is not in front.
     */
    protected void onPause() {
        super.onPause();
        handleDelay(false);
    }

    /**
     * Back first closes an open keypad and restarts the refresh timer, and leaves the screen only
     * when no keypad is shown.
     */
    public void onBackPressed() {
        if (keyboardLayout.getVisibility() == LinearLayout.VISIBLE || keyboardLayoutLandscape.getVisibility() == LinearLayout.VISIBLE) {
            keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
            keyboardLayout.setVisibility(LinearLayout.GONE);
            handleDelay(true);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digital_scorecards_score_review_layout);
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }
        // Keeps the system soft keyboard hidden, because values are typed on the keypad layouts
        // bound in initKeyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Fabric.with(this, new Crashlytics());
        hole_text = getString(R.string.hole_text);
        yardage_text = LoginActivity.getDistanceUnits(this, false);
        stroke_text = getString(R.string.stroke_text);
        par_text = getString(R.string.par_text);
        score_text = getString(R.string.score_text);
        note_text = getString(R.string.note_text);
        notes_text = getString(R.string.notes_text);
        leagueName = getIntent().getStringExtra("league_name");
        comes_from_enter_scores = getIntent().getBooleanExtra("comes_from_enter_scores", false);
        // The extras read here let clearScores relaunch this screen in the same state: same view
        // mode, same orientation, and no opening popup.
        undo_changes_pressed = getIntent().getBooleanExtra("undo_changes_pressed", false);
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        my_scores_view = getIntent().getBooleanExtra("my_scores", false);
        // Reads the real-time flag of the current round from column 5 of PROJECTION_F. With no row
        // the flag keeps its default of false.
        Cursor c = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI,
                DigitalScorecardsDescriptionActivity.ScoreQuery.PROJECTION_F,
                "foursome_round_id=" + DigitalScorecardsDescriptionActivity.mRoundId,
                null, null);
        if (c != null && c.getCount() != 0 && c.moveToFirst()) {
            mRealTimeMode = c.getInt(5) == 1;
        }
        if (c != null) c.close();
        // Stamps the creation time so the legend popup can show it, and each completed fetch
        // restamps it.
        lastRefresh();
        title = (TextView) findViewById(R.id.title);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        titleMyScores = (TextView) findViewById(R.id.view_leaderboard_btn);
        circle = (ImageView) findViewById(R.id.circle);
        segment0 = (LinearLayout) findViewById(R.id.segment0);
        segment1 = (LinearLayout) findViewById(R.id.segment1);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        menuImage = (TextView) findViewById(R.id.menu_img);
        back_18 = (LinearLayout) findViewById(R.id.back_18);
        back_18_text = (TextView) findViewById(R.id.back_18_text);
        btnSaveScores = (Button) findViewById(R.id.edit_score_btn_save);
        legendView = (ImageView) findViewById(R.id.legend);
        mMarkersView = (LinearLayout) findViewById(R.id.markers_view);
        btnSignAsMarker = (Button) findViewById(R.id.sign_as_marker);
        submitedScoresMessage = (TextView) findViewById(R.id.submited_scores_message);
        emptyMessage = (TextView) findViewById(R.id.empty_message);
        awesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

        // Real-time rounds get a button back to score entry, and its label is changed to hole 9
        // when the round does not have 18 holes.
        if (mRealTimeMode) {
            back_18.setVisibility(View.VISIBLE);
            number_of_holes = DigitalScorecardsEnterScoresActivity.numberOfHoles();
            if (number_of_holes != 18) {
                back_18_text.setText(hole_text + " 9");
            }
        }

        // Pulling down fetches the round again, and onServiceResult marks the refresh complete
        // when the fetch result arrives.
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(new OnRefreshListener() {
            @Override public void onRefreshStarted(View view) {
                getFoursomes();
            }
        }).setup(mPullToRefreshLayout);
        title.setText(getResources().getString(R.string.marker));
        titleMyScores.setText(getResources().getString(R.string.my_scores));
        menuImage.setText(getString(R.string.hamburger_icon));
        circle.setBackground(getResources().getDrawable(R.drawable.black_circle));
        menuImage.setTypeface(awesomeFont);
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        refreshHandler = new Handler();
        refreshDelay = 30000;
        // Fetches and then reposts itself every refreshDelay (30000 ms), until handleDelay(false)
        // removes it. The fetch is skipped while unsaved edits are kept, since it resets them.
        refreshRunnable = new Runnable() {

            @Override
            public void run() {
                if (areOriginalScores()) getFoursomes();
                refreshHandler.postDelayed(this, refreshDelay);
            }
        };
        // initKeyboard below calls handleDelay(true), which removes this post and posts it again,
        // so only one callback is pending.
        refreshHandler.postDelayed(refreshRunnable, refreshDelay);
        // initKeyboard binds rotateImage, mScrollView and the keypad layouts that the following
        // lines, onResume and onBackPressed use, so it must run before them.
        initKeyboard();
        setLeagueColor();
        populateViews();
        // Locks the screen to the orientation passed in. The rotate button then asks for the other
        // orientation and onConfigurationChanged updates the field.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rotateImage.setImageDrawable(getResources().getDrawable(R.drawable.digital_scorecard_rotate_device));
                break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotateImage.setImageDrawable(getResources().getDrawable(R.drawable.digital_scorecard_rotate_device_active));
            }
        }
        // Any exception thrown by adaptScreen is caught and dropped, so the screen still opens.
        try {
            adaptScreen(orientation);
        } catch (Exception e) {
        }
        // On a normal open with at least one team, a PopUp says whether every hole of every marker
        // team has a value.
        if (!undo_changes_pressed && mTeams.size() > 0) {
            if (allScoresEntered()) openDialog(getString(R.string.all_scores_are_entered));
            else
            openDialog(getString(R.string.scorecards_incomplete_message));
        }

        // Taps on the surrounding layouts close the keypad.
        mPullToRefreshLayout.setOnClickListener(hideKeyboard());
        pullToRefreshLayout.setOnClickListener(hideKeyboard());
        actionBarLayout.setOnClickListener(hideKeyboard());
        // Each navigation button checks areOriginalScores first. With pending edits it shows the
        // unsaved-changes dialog, whose continue runs the same action without saving.
        menuImage.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (areOriginalScores()) {
                    openDashboard();
                } else showUnsavedScoresDialog("burger_button", null);
            }
        });
        back_18.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (areOriginalScores()) {
                    goToEnterScores();
                } else showUnsavedScoresDialog(ACTION_BACK_18, null);
            }
        });
        // The legend popup also gets the time of the last refresh.
        legendView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                legendView.setImageResource(R.drawable.digital_scorecard_legend_active);
                Intent intent = new Intent(ScoreReviewActivity.this, PopUp.class);
                intent.putExtra("show_legend", true);
                intent.putExtra("last_refresh", last_refresh);
                startGeniusActivity(intent);
            }
        });
        // Only the requested orientation changes here, and orientation itself is updated in
        // onConfigurationChanged.
        rotateImage.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
        });
        resultsBtn.setVisibility(View.VISIBLE);
        resultsBtn.setTypeface(proximaNovaFont);
        resultsBtn.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (areOriginalScores()) {
                    goToResults();
                } else  showUnsavedScoresDialog("go_to_results", null);
            }
        });

        // The page-level certify button's background is cast to GradientDrawable and tinted, so it
        // must be a shape drawable.
        GradientDrawable gradientDrawable = (GradientDrawable) btnSignAsMarker.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.digital_scorecard_light_blue));

        btnSignAsMarker.setOnClickListener(new OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override public void onClick(View v) {
                // The click goes ahead only when the background alpha is not 90. With pending
                // edits, continue in the dialog leads to the same certify prompt.
                if (btnSignAsMarker.getBackground().getAlpha() != 90) {
                    if (areOriginalScores()) {
                        showCertifyMessage();
                        
                    } else  showUnsavedScoresDialog(ACTION_SIGN_SCORES, null);
                }
            }
        });

        // The title is the marker segment and titleMyScores is the my-scores segment, and both go
        // through the unsaved-edits check.
        title.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (areOriginalScores()) {
                    navigate(false);
                } else  showUnsavedScoresDialog(ACTION_MARKER, null);
            }
        });
        titleMyScores.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (areOriginalScores()){
                    navigate(true);
                } else showUnsavedScoresDialog(ACTION_MY_SCORES, null);
            }
        });
        // Swipes are routed through performClick so they use the same unsaved-edits check as
        // tapping a segment.
        mScrollView.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                title.performClick();
            }
            public void onSwipeLeft() {
                titleMyScores.performClick();
            }
        });
    }

    /**
     * Formats the current time as hh:mm AM/PM for the legend popup. Calendar.HOUR runs 0-11 and 0
     * is shown as 12, so 14:05 shows "02:05 PM" and 12:05 shows "12:05 PM".
     */
    private void lastRefresh() {
        Calendar rightNow = java.util.Calendar.getInstance();
        int hour = rightNow.get(Calendar.HOUR);
        if (hour == 0) hour = 12;
        int minute = rightNow.get(Calendar.MINUTE);
        String min = minute + "";
        String hr = hour + "";
        if (minute < 10) {
            min = "0" + min;
        }
        if (hour < 10) {
            hr = "0" + hr;
        }
        int amOrPm = rightNow.get(Calendar.AM_PM);
        String AMorPM;
        // Calendar.AM_PM is 0 for AM and 1 for PM.
        if (amOrPm == 1){
            AMorPM = "PM";
        }
        else {
            AMorPM = "AM";
        }
        last_refresh = hr + ":" + min + " " + AMorPM;
    }

    /**
     * With true it restarts the 30 s countdown from now, and removing the callbacks first keeps
     * the runnable from being queued twice. With false it stops the refresh, including the
     * runnable's own repost.
     */
    private void handleDelay(boolean active) {
        if (active) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, refreshDelay);
        } else {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Opens score entry on a chosen hole and finishes this screen: hole 18 when the back9 flag is
     * set, 9 on a 9-hole round, otherwise the stored lastHole.
     */
    private void goToEnterScores() {
        Intent intent = new Intent(ScoreReviewActivity.this, DigitalScorecardsEnterScoresActivity.class);
        intent.putExtra("league_name", mLeagueName);
        intent.putExtra("league_color", leagueColor);
        if (DigitalScorecardsEnterScoresActivity.back9) {
            intent.putExtra("holeNumber",18);
        }
        else if (number_of_holes == 9) {
            intent.putExtra("holeNumber",9);
        }
        else {
            if (DigitalScorecardsEnterScoresActivity.lastHole != 18) {
                intent.putExtra("holeNumber",DigitalScorecardsEnterScoresActivity.lastHole);
            }
            else {
                intent.putExtra("holeNumber", 18);
            }
        }
        startGeniusActivity(intent);
        finish();
    }

    /**
     * True only when every player of every marker team has a value other than "-1" on all 18
     * holes, or on the first 9 when number_of_holes is 9. With no teams it returns true.
     */
    private boolean allScoresEntered() {
        for (String team: mTeams) {
            String[] split = team.split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int currentNumberOfPlayers = Integer.parseInt(split[1]);
            ArrayList<DigitalScorecardPlayer> players = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
            ArrayList<DigitalScorecardPlayer> teamPlayers = getTeamPlayers(players, currentPosition, currentNumberOfPlayers);
            for (DigitalScorecardPlayer player: teamPlayers) {
                // Checks 9 holes on a 9-hole round and all 18 otherwise, and "-1" marks a hole
                // with no score.
                for(int i = 0; i < (number_of_holes == 9 ? 9 : 18); i++) {
                    if (player.getScores(i + 1).equals("-1")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Restarts the refresh timer and closes both keypads before switching view, since the tables
     * are rebuilt and any open cell goes away.
     */
    private void navigate(boolean myScoresAction) {
        handleDelay(true);
        keyboardLayout.setVisibility(LinearLayout.GONE);
        keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
        if (myScoresAction) {
            // The review reminder shows only the first time this instance switches to my scores.
            if (display_my_scores_alert) {
                openDialog(getString(R.string.review_your_scores));
                display_my_scores_alert = false;
            }
            goToMyScoresView("scores");
        } else {
            goToMarkerView("web");
        }
        if (mTeams.size() > 0) populateViews();
    }

    /**
     * In my-scores view the argument is ignored and the ids come from the single team in mTeams,
     * read from the foursome players, with action "player_sign". In marker view the given ids are
     * sent as "marker_sign", and the page-level showCertifyMessage() passes null.
     */
    private void signHandler(ArrayList<String> playerIds) {
        if (my_scores_view) {
            ArrayList<String> player_ids = new ArrayList<String>();
            String[] split = mTeams.get(0).split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int currentNumberOfPlayers = Integer.parseInt(split[1]);
            ArrayList<DigitalScorecardPlayer> players = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
            ArrayList<DigitalScorecardPlayer> teamPlayers = getTeamPlayers(players, currentPosition, currentNumberOfPlayers);
            for (DigitalScorecardPlayer currentPlayer : teamPlayers) {
                player_ids.add(String.valueOf(currentPlayer.getId()));
            }
            signAsMarker("player_sign", player_ids);
        }
        else {
            signAsMarker("marker_sign", playerIds);
        }
    }

    /**
     * Sends a SIGN_AS_MARKER task to GeniusService. The action_type comes back in the result data,
     * where onServiceResult (code 4) uses it to pick which signed flags change. marker_id is the
     * id of the same getPlayerNotes record held in mMarker.
     */
    private void signAsMarker(String actionType, ArrayList<String> playerIds) {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.SIGN_AS_MARKER");
        intent.putExtra("action_type", actionType);
        intent.putExtra("round_id", Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId));
        intent.putStringArrayListExtra("player_ids", playerIds);
        intent.putExtra("marker_id", String.valueOf(FoursomeHandler.digitalScorecardFoursome.getPlayerNotes().getId()));
        startGeniusTask(intent);
    }

    /**
     * Switches to my scores, rebuilds the tables and slides the table area in from the right by
     * animating translationX from getX() plus the screen width to 0 over 500 ms. The segment
     * colours change when the animation ends, and the listener added after start() still gets that
     * end because the animation finishes on later frames.
     */
    private void goToMyScoresView(String action) {
        if (action.equals("scores")) {
            my_scores_view = true;
            populateViews();
            btnSignAsMarker.setText(getResources().getString(R.string.certify_as_player));
            mPullToRefreshLayout.setVisibility(View.VISIBLE);
            mPullToRefreshLayout.bringToFront();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            ObjectAnimator animation = ObjectAnimator.ofFloat(mPullToRefreshLayout, "translationX", mPullToRefreshLayout.getX() + width, 0);
            animation.setDuration(500);
            animation.start();
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DigitalScorecardsEnterScoresActivity.performTextColorAnimation(getResources(), title, false, 1, title.getText().toString().length(), false);
                    DigitalScorecardsEnterScoresActivity.performTextColorAnimation(getResources(), titleMyScores, true, 1, titleMyScores.getText().toString().length(), false);
                    GradientDrawable shapeBlue = new GradientDrawable();
                    GradientDrawable shapeGrey = new GradientDrawable();
                    shapeBlue.setColor(leagueColor);
                    shapeBlue.setCornerRadius(30);
                    segment1.setBackground(shapeBlue);
                    shapeGrey.setColor(getResources().getColor(R.color.dark_gray_ios));
                    shapeGrey.setCornerRadius(30);
                    segment0.setBackground(shapeGrey);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Switches to the marker view, rebuilds and slides the table area in from the left, from
     * getX() minus the screen width back to getX(). When the animation ends the league colour
     * moves to segment0.
     */
    private void goToMarkerView(String action) {
        if (action.equals("web")) {
            btnSignAsMarker.setText(getResources().getString(R.string.certify_as_marker));
            my_scores_view = false;
            populateViews();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            mPullToRefreshLayout.setVisibility(View.VISIBLE);
            mPullToRefreshLayout.bringToFront();
            ObjectAnimator animation = ObjectAnimator.ofFloat(mPullToRefreshLayout, "translationX", mPullToRefreshLayout.getX() - width, mPullToRefreshLayout.getX());
            animation.setDuration(500);
            animation.start();
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DigitalScorecardsEnterScoresActivity.performTextColorAnimation(getResources(), title, false, title.getText().toString().length() - 1, title.getText().toString().length(), true);
                    DigitalScorecardsEnterScoresActivity.performTextColorAnimation(getResources(), titleMyScores, true, titleMyScores.getText().toString().length() - 1, titleMyScores.getText().toString().length(), true);
                    GradientDrawable shapeBlue = new GradientDrawable();
                    GradientDrawable shapeGrey = new GradientDrawable();
                    shapeBlue.setColor(leagueColor);
                    shapeBlue.setCornerRadius(30);
                    segment0.setBackground(shapeBlue);
                    shapeGrey.setColor(getResources().getColor(R.color.dark_gray_ios));
                    shapeGrey.setCornerRadius(30);
                    segment1.setBackground(shapeGrey);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Confirms certification from the page-level button and then calls signHandler(null), so in
     * my-scores view the ids are taken from the team.
     */
    private AlertDialog showCertifyMessage() {
        String message = getString(R.string.show_certify_message);
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                signHandler(null);
                            }
                        })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Confirms certification for a given list of player ids, used by a team table's certify button
     * and by the unsaved-changes dialog.
     */
    private AlertDialog showCertifyMessage(final ArrayList<String> player_ids) {
        String message = getString(R.string.show_certify_message);
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                signHandler(player_ids);
                            }
                        })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Continue runs the named action without saving. The handlers that rebuild the tables or
     * relaunch the screen drop the pending edits, and cancel keeps them. An unknown key does
     * nothing.
     */
    private AlertDialog showUnsavedScoresDialog(final String action, final ArrayList<String> player_ids) {
        String message = getString(R.string.ss_unsaved_scores_dialog_message);
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (action) {
                                    case "burger_button":
                                        openDashboard();
                                        break;
                                    case "clear_scores":
                                        clearScores();
                                        break;
                                    case "go_to_results":
                                        goToResults();
                                        break;
                                    case ScoreReviewActivity.ACTION_BACK_18:
                                        goToEnterScores();
                                        break;
                                    case ScoreReviewActivity.ACTION_SIGN_SCORES:
                                        // The ids passed in are forwarded, so a null from the
                                        // page-level button ends in signHandler(null).
                                        showCertifyMessage(player_ids);
                                        break;
                                    case ScoreReviewActivity.ACTION_MARKER:
                                        navigate(false);
                                        break;
                                    case ScoreReviewActivity.ACTION_MY_SCORES:
                                        navigate(true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    // Fetches the round detail again, used by pull to refresh and the periodic refresh
    private void getFoursomes() {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId));
        intent.putExtra("fetch_source", "ss_foursomes_activity");
        // A round id of 0 starts no fetch.
        if (Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId) != 0) {
            startGeniusTask(intent);
        }
    }

    /**
     * Shows a PopUp with the message and a continue button.
     */
    private void openDialog(String message) {
        Intent intent = new Intent(this, PopUp.class);
        intent.putExtra("message", message);
        intent.putExtra("continue_button", true);
        startGeniusActivity(intent);
    }

    /**
     * Splits a player list into teams written as "start_count", e.g. "2_2" for the players at
     * indexes 2 and 3. With the pairs setting on and no scoring regime array, teams are fixed
     * blocks of number_of_players_in_pairs. The last block is cut to the players left, so 5
     * players in pairs of 2 give "0_2", "2_2", "4_1". Otherwise a player whose regime string has
     * no "x" opens a team and each following "x" player joins it, so regimes a, x, b, x give
     * "0_2", "2_2". One player gives "0_1" and an empty list gives no teams.
     */
    private ArrayList<String> getTeams(ArrayList<DigitalScorecardPlayer> players) {
        int currentNumberOfPlayers = 0;
        int currentPosition = 0;
        ArrayList<String> teams = new ArrayList<String>();
        for (int i = 0; i < players.size(); i++) {
            // Fixed-size pairs are used only when the foursome has no scoring regime array and the
            // pairs setting is on. Otherwise teams follow the "x" markers in each player's regime
            // string.
            if (!FoursomeHandler.digitalScorecardFoursome.isScoringRegimeArray && LoginActivity.ggidResponse.show_players_in_pairs) {
                currentNumberOfPlayers = Math.min(LoginActivity.ggidResponse.number_of_players_in_pairs, players.size() - i);
                teams.add(currentPosition + "_" + currentNumberOfPlayers);
                currentPosition = i + currentNumberOfPlayers;
                // the loop increment moves i to the first player of the next team
                i = currentPosition - 1;
            } else {
                String s = players.get(i).getScoringRegimeArray();
                if (s.contains("x")) {
                    currentNumberOfPlayers++;
                    // A trailing "x" player closes the last team, since no later non-"x" player
                    // will.
                    if (i == players.size() - 1) teams.add(currentPosition + "_" + currentNumberOfPlayers);
                }
                else {
                    // The first non-"x" player opens a team. A one-player list skips this so the
                    // else branch records "0_1" right away.
                    if (currentNumberOfPlayers == 0 && players.size() != 1) {
                        currentNumberOfPlayers++;
                        currentPosition = i;
                    }
                    else {
                        // A later non-"x" player closes the open team and starts a new one at its
                        // own index, and on the last index it is also recorded as "i_1".
                        if (currentNumberOfPlayers != 0) teams.add(currentPosition + "_" + currentNumberOfPlayers);
                        if (i == players.size() - 1) teams.add(i + "_" + 1);
                        currentPosition = i;
                        currentNumberOfPlayers = 1;
                    }
                }
            }
        }
        return teams;
    }

    /**
     * Returns the team string whose range, read from the foursome players, contains mMarker's id,
     * or "" when no team holds it. It is called while mTeams still holds the teams of the foursome
     * players.
     */
    private String getNotesTeam() {
        for (String team: mTeams) {
            String[] split = team.split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int numberOfPlayers = Integer.parseInt(split[1]);
            ArrayList<DigitalScorecardPlayer> players = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
            for (int i = currentPosition; i < currentPosition + numberOfPlayers; i++) {
                DigitalScorecardPlayer player = players.get(i);
                if (player.getId() == mMarker.getId()) {
                    return team;
                }
            }
        }
        return "";
    }

    /**
     * Rebuilds every team table from the shared foursome model and resets currentPlayerScores, so
     * any unsaved edits are lost.
     */
    private void populateViews() {
        mMarkersView.removeAllViews();
        mMarkersAdapter = new MarkersAdapter(this);
        // mMarker is the getPlayerNotes record. Its id picks the my-scores team and its sign flags
        // decide which buttons and messages show.
        mMarker = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes();
        try {
            // In my-scores view all foursome players are split into teams and only the team
            // containing mMarker is kept.
            if (my_scores_view) {
                mTeams = getTeams(FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers());
                String lastTeam = getNotesTeam();
                mTeams.clear();
                mTeams.add(lastTeam);
            }
            else {
                mTeams = getTeams(FoursomeHandler.digitalScorecardFoursome.getMarkerList());
            }
            // Copies the model values into currentPlayerScores. This must come before the tables
            // are built, because cells and totals read from that map.
            if (mTeams.size() != 0) resetCurrentScores();
            // The page-level certify button shows only in a real-time my-scores view with at least
            // one team, and only while mMarker has not signed as player.
            if (mTeams.size() != 0 && mRealTimeMode) {
                if (my_scores_view) {
                    if (mMarker.player_signed()) {
                        btnSignAsMarker.setVisibility(View.GONE);
                    }
                    else {
                        btnSignAsMarker.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    btnSignAsMarker.setVisibility(View.GONE);
                }
            }
            else {
                btnSignAsMarker.setVisibility(View.GONE);
            }
            // The empty message is only for the marker view with no teams, since my-scores view
            // always keeps one entry.
            if (mTeams.size() == 0 && !my_scores_view) {
                emptyMessage.setVisibility(View.VISIBLE);
            }
            else emptyMessage.setVisibility(View.GONE);
            // all_signed is true only when every player in the shown teams has signed as player.
            boolean all_signed = true;
            for (String team: mTeams) {
                String[] split = team.split("_");
                int currentPosition = Integer.parseInt(split[0]);
                int numberOfPlayers = Integer.parseInt(split[1]);
                ArrayList<DigitalScorecardPlayer> players;
                if (my_scores_view) {
                    players = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
                }
                else {
                    players = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
                }
                for (int i = currentPosition; i < currentPosition + numberOfPlayers; i++) {
                    DigitalScorecardPlayer player = players.get(i);
                    if (!player.player_signed()) all_signed = false;
                }
            }
            // The submitted message needs all_signed plus mMarker's own flag, which is
            // player_signed in my-scores view and marker_signed in marker view.
            if (my_scores_view) {
                if (mMarker.player_signed() && all_signed) {
                    submitedScoresMessage.setVisibility(View.VISIBLE);
                }
                else{
                    submitedScoresMessage.setVisibility(View.GONE);
                }
            }
            else {
                if (mMarker.marker_signed() && all_signed) {
                    submitedScoresMessage.setVisibility(View.VISIBLE);
                }
                else{
                    submitedScoresMessage.setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < mTeams.size(); i++) {
                String[] split = mTeams.get(i).split("_");
                int currentPosition = Integer.parseInt(split[0]);
                int numberOfPlayers = Integer.parseInt(split[1]);
                ArrayList<DigitalScorecardPlayer> teamPlayers;
                if (my_scores_view) {
                    teamPlayers = getTeamPlayers(FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers(), currentPosition, numberOfPlayers);
                }
                else {
                    teamPlayers = getTeamPlayers(FoursomeHandler.digitalScorecardFoursome.getMarkerList(), currentPosition, numberOfPlayers);
                }
                // Totals are recomputed before each table, because the out, in and total columns
                // read them.
                FoursomeHandler.digitalScorecardFoursome.setTotals();
                LinearLayout view = (LinearLayout) mMarkersAdapter.getTeamTable(teamPlayers, i);
                mMarkersView.addView(view);
            }
            // Every table except the last hides its certify block and adds a 50 px top margin to
            // its sign-as-player text, so only the bottom table keeps the certify controls.
            for (int d = 0; d < mTeams.size() - 1; d++) {
                LinearLayout tableView = (LinearLayout) mMarkersView.getChildAt(d);
                View certifyYourScores = tableView.findViewById(R.id.cl_certify_your_scores);
                certifyYourScores.setVisibility(View.GONE);
                LinearLayout.LayoutParams certifyAsPlayerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                certifyAsPlayerLayout.topMargin = 50;
                TextView tvSignAsPlayer = (TextView) tableView.findViewById(R.id.sign_as_player);
                tvSignAsPlayer.setLayoutParams(certifyAsPlayerLayout);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the players at indexes start up to start plus count minus 1, for example (list, 2, 2)
     * gives the players at 2 and 3. A range past the end throws IndexOutOfBoundsException.
     */
    private ArrayList<DigitalScorecardPlayer> getTeamPlayers(ArrayList<DigitalScorecardPlayer> initialPlayers, int currentPosition, int numberOfPlayers) {
        ArrayList<DigitalScorecardPlayer> teamPlayers =  new ArrayList<>();
        for (int i = currentPosition; i < currentPosition + numberOfPlayers; i++) {
            teamPlayers.add(initialPlayers.get(i));
        }
        return teamPlayers;
    }

    /**
     * True when any comma-separated hole value is neither "-1" nor "0". For example "-1,0,4" gives
     * true and "-1,0,-1" gives false.
     */
    private boolean areScoresEntered(DigitalScorecardPlayer player) {
        String[] holeScores = player.getScores().split(",");
        for(String s : holeScores){
            if (!s.equals("-1")) {
                if (!s.equals("0")) return true;
            }
        }
        return false;
    }

    /**
     * Tells whether currentPlayerScores still matches the model, and with no teams it returns
     * true. My-scores view compares against getNotes(hole) and treats "0" and "-1" as equal, while
     * marker view compares with getScores(hole) exactly. So in marker view a cleared cell (stored
     * as "0") on a hole with "-1" counts as a change, and an index failure while reading the
     * my-scores team returns true.
     */
    private boolean areOriginalScores() {
        ArrayList<DigitalScorecardPlayer> playersFromTeam = new ArrayList<>();
        if (mTeams.size() > 0) {
            if (my_scores_view) {
                try {
                    String[] split = mTeams.get(0).split("_");
                    int currentPosition = Integer.parseInt(split[0]);
                    int numberOfPlayers = Integer.parseInt(split[1]);
                    ArrayList<DigitalScorecardPlayer> initialPlayers = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
                    for (int i = currentPosition; i < currentPosition + numberOfPlayers; i++) {
                        playersFromTeam.add(initialPlayers.get(i));
                    }
                } catch (Exception e) {
                    return true;
                }
            } else playersFromTeam = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
            if (my_scores_view) {
                for (int i = 0; i < playersFromTeam.size(); i++) {
                    ArrayList<String> currentScores =  currentPlayerScores.get(playersFromTeam.get(i).getId());
                    for (int j = 0; j < currentScores.size(); j++) {
                        String score = currentScores.get(j);
                        String s = playersFromTeam.get(i).getNotes(j + 1);
                        if (score.equals("0")) {
                            score = "-1";
                        }
                        if (s.equals("0")) {
                            s = "-1";
                        }
                        if (!score.equals(s)) return false;
                    }
                }
            }
            else {
                for (int i = 0; i < playersFromTeam.size(); i++) {
                    ArrayList<String> currentScores =  currentPlayerScores.get(playersFromTeam.get(i).getId());
                    for (int j = 0; j < currentScores.size(); j++) {
                        String score = currentScores.get(j);
                        if (!score.equals(playersFromTeam.get(i).getScores(j + 1))) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True when any of the 18 holes has a combined dots value other than "-1" and "0.0". An empty
     * dots string gives false, and getTeamTable uses the result to decide whether to add the
     * stroke index row.
     */
    private boolean areDots(DigitalScorecardPlayer player){
        for (int i = 0; i < 18; i++) {
            if (player.getCombinedDotsByHole().length() > 0) {
                if (!player.getCombinedDotsByHole(i).equals("-1")) {
                    if (!player.getCombinedDotsByHole(i).equals("0.0")) return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the click handler for one keypad key. Digit, X, 0 and C keys act on the focused
     * EditText when it is one, and each setText fires that cell's TextWatcher, which stores the
     * value and may move focus to the next hole.
     */
    public OnClickListener getKeyboardButtonListener(final String sourceBtn) {
        OnClickListener listener = new OnClickListener() {
            @Override public void onClick(View view) {
                String str;
                switch (sourceBtn) {
                    case "clear_scores":
                        if (areOriginalScores()) {
                            clearScores();
                        } else showUnsavedScoresDialog("clear_scores", null);
                        break;
                    // Saving goes straight to sendScores with no confirmation.
                    case "save_scores":
                        sendScores();
                        break;
                    // Deletes the last character of the focused cell, and empty text stays empty.
                    case "C":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText curView = (EditText) getCurrentFocus();
                            value = curView.getText().toString();
                            if (value != null && value.length() > 0) {
                                value = value.substring(0, value.length() - 1);
                            } else {
                                curView = (EditText) getCurrentFocus();
                                value = curView.getText().toString();
                                if (value != null && value.length() > 0) {
                                    value = value.substring(0, value.length() - 1);
                                }
                            }
                            curView.setText(value);
                        }
                        break;
                    // X replaces any text except exactly "1", so "1" then X keeps "1" while "5"
                    // then X gives "X".
                    case "X":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText curView = (EditText) getCurrentFocus();
                            str = curView.getText().toString();
                            if (str.equals("") || !str.equals("1")) {
                                curView.setText("X");
                            }
                        }
                        break;
                    // 0 only completes a two-digit value: "1" becomes "10" and "X1" becomes "X10".
                    // In any other state the key is ignored.
                    case "0":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText curView = (EditText) getCurrentFocus();
                            if (curView.getText().toString().equals("1") || curView.getText().toString().equals("X1")) {
                                value = curView.getText().toString() + "0";
                                curView.setText(curView.getText().toString() + "0");
                            }
                        }
                        break;
                    default:
                        if (getCurrentFocus() instanceof EditText) {
                            EditText curView = (EditText) getCurrentFocus();
                            // After a bare "X" the digit is appended, so "X" then 4 gives "X4".
                            if (curView.getText().toString().equals("X") && !sourceBtn.equals("0")) {
                                value = curView.getText().toString() + sourceBtn;
                                curView.setText(value);
                            }
                            else if (curView.getText().toString().equals("1") || curView.getText().toString().equals("") || curView.getText().toString().equals("X1")) {
                                value = curView.getText().toString() + sourceBtn;
                                curView.setText(value);
                            }
                            else {
                                value = sourceBtn + "";
                                curView.setText(value);
                            }
                        }
                }
            }
        };
        return listener;
    }

    /**
     * Makes the light-blue separator that opens each player's triplet in mScoresAndNotesView. It
     * reuses the given layout's LayoutParams object, so it takes the par row's size.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private View createNewLine(LinearLayout currentLayout) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) currentLayout.getLayoutParams();
        TextView line = new TextView(this);
        line.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_light_blue));
        line.setLayoutParams(lp);
        return line;
    }

    /**
     * Converts dp to whole pixels with rounding, for example 45 dp at density 2.0 gives 90 px.
     */
    private int toPixels(int dps) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics()));
    }


    private void setLeagueColor() {
        // The default colour depends on the app's package name, and the intent's league_color
        // extra overrides it.
        int leagueColorDefault = getPackageName().equals("com.golfgenius.android.usgatm") ? getResources().getColor(R.color.genius_red) : getResources().getColor(R.color.genius_orange);
        leagueColor =  getIntent().getIntExtra("league_color", leagueColorDefault);
        if (!my_scores_view) {
            segment0.setBackgroundColor(leagueColor);
            title.setTextColor(getResources().getColor(R.color.black));
            titleMyScores.setTextColor(getResources().getColor(R.color.dark_gray_ios));
        }
        else {
            segment1.setBackgroundColor(leagueColor);
            segment0.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
            titleMyScores.setTextColor(getResources().getColor(R.color.black));
            title.setTextColor(getResources().getColor(R.color.dark_gray_ios));
        }
        resultsBtn.setTextColor(leagueColor);
        // In portrait the save button gets a flat colour. The landscape save button's background
        // is cast to GradientDrawable and tinted instead, so it needs a shape background, and
        // initKeyboard must have bound the right button first.
        if (orientation == 1) {
            btnSaveScores.setBackgroundColor(leagueColor);
        }
        else {
            GradientDrawable bgShape = (GradientDrawable) btnSaveScores.getBackground();
            bgShape.setColor(leagueColor);
        }
    }

    /**
     * Opens the round leaderboard in WebActivity, with the URL formatted from the round id. This
     * screen stays open underneath.
     */
    private void goToResults() {
        Intent intent = new Intent(ScoreReviewActivity.this, WebActivity.class);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.results_txt));
        intent.putExtra("scoringStation", "true");
        intent.putExtra("leagueColor", leagueColor);
        intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId))));
        intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
        startGeniusActivity(intent);
    }
    
    /**
     * Opens the dashboard for this league and keeps this screen on the back stack.
     */
    private void openDashboard() {
        Intent intent = new Intent(ScoreReviewActivity.this, DashboardActivity.class);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
        intent.putExtra("league_name", leagueName);
        intent.putExtra("league_color", leagueColor);
        startGeniusActivity(intent);
    }

    /**
     * Drops edits by relaunching this screen with the same view mode, orientation and colour, with
     * undo_changes_pressed true so no status popup shows. A transition of 0, 0 makes the swap not
     * visible.
     */
    private void clearScores() {
        Intent intent = new Intent(ScoreReviewActivity.this, ScoreReviewActivity.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId));
        intent.putExtra("league_color", leagueColor);
        intent.putExtra("league_name", leagueName);
        intent.putExtra("comes_from_enter_scores", comes_from_enter_scores);
        intent.putExtra("undo_changes_pressed", true);
        intent.putExtra("my_scores",my_scores_view );
        intent.putExtra("orientation", orientation);
        startGeniusActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Binds the keypad for the current orientation, since portrait and landscape have separate
     * button sets: the portrait C key is a Button and the landscape one an ImageView.
     * btnSaveScores is rebound here too. It also restarts the refresh timer, and
     * onConfigurationChanged calls it again after a rotation.
     */
    private void initKeyboard() {
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboardLayout);
        keyboardLayoutLandscape = (LinearLayout) findViewById(R.id.keyboardLayout_landscape);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarLayout);
        headerLayout = (RelativeLayout) findViewById(R.id.layout);
        pullToRefreshLayout = (RelativeLayout) findViewById(R.id.pull_to_refresh);
        mScrollView = (ScrollView) findViewById(R.id.sroll_view);
        rotateImage = (ImageView) findViewById(R.id.rotation);
        handleDelay(true);
        keyboardLayout.setVisibility(LinearLayout.GONE);
        if (orientation == 1) {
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
            btnSaveScores = (Button) findViewById(R.id.edit_score_btn_save);
            btnC.setTypeface(proximaNovaFont);
            btnC.setOnClickListener(getKeyboardButtonListener("C"));
        } else {
            btn1 = (Button) findViewById(R.id.btn_1_landscape);
            btn2 = (Button) findViewById(R.id.btn_2_landscape);
            btn3 = (Button) findViewById(R.id.btn_3_landscape);
            btn4 = (Button) findViewById(R.id.btn_4_landscape);
            btn5 = (Button) findViewById(R.id.btn_5_landscape);
            btn6 = (Button) findViewById(R.id.btn_6_landscape);
            btn7 = (Button) findViewById(R.id.btn_7_landscape);
            btn8 = (Button) findViewById(R.id.btn_8_landscape);
            btn9 = (Button) findViewById(R.id.btn_9_landscape);
            btnCLandscape = (ImageView) findViewById(R.id.btn_c_landscape);
            btn0 = (Button) findViewById(R.id.btn_0_landscape);
            btnX = (Button) findViewById(R.id.btn_x_landscape);
            btnClearScores = (Button) findViewById(R.id.btn_clear_scores_landscape);
            btnSaveScores = (Button) findViewById(R.id.btn_verify_scores_landscape);
            btnCLandscape.setOnClickListener(getKeyboardButtonListener("C"));
        }
        btn1.setTypeface(proximaNovaFont);
        btn2.setTypeface(proximaNovaFont);
        btn3.setTypeface(proximaNovaFont);
        btn4.setTypeface(proximaNovaFont);
        btn5.setTypeface(proximaNovaFont);
        btn6.setTypeface(proximaNovaFont);
        btn7.setTypeface(proximaNovaFont);
        btn8.setTypeface(proximaNovaFont);
        btn9.setTypeface(proximaNovaFont);
        btnX.setTypeface(proximaNovaFont);
        btn0.setTypeface(proximaNovaFont);
        btnClearScores.setTypeface(proximaNovaFont);
        btnSaveScores.setTypeface(proximaNovaFont);
        btn1.setOnClickListener(getKeyboardButtonListener("1"));
        btn2.setOnClickListener(getKeyboardButtonListener("2"));
        btn3.setOnClickListener(getKeyboardButtonListener("3"));
        btn4.setOnClickListener(getKeyboardButtonListener("4"));
        btn5.setOnClickListener(getKeyboardButtonListener("5"));
        btn6.setOnClickListener(getKeyboardButtonListener("6"));
        btn7.setOnClickListener(getKeyboardButtonListener("7"));
        btn8.setOnClickListener(getKeyboardButtonListener("8"));
        btn9.setOnClickListener(getKeyboardButtonListener("9"));
        btn0.setOnClickListener(getKeyboardButtonListener("0"));
        btnX.setOnClickListener(getKeyboardButtonListener("X"));
        btnClearScores.setOnClickListener(getKeyboardButtonListener("clear_scores"));
        btnSaveScores.setOnClickListener(getKeyboardButtonListener("save_scores"));
    }

    /**
     * Gives the text of one cell in a row of 21 columns: column 9 is out, 19 is in and 20 is
     * total. Any other column shows hole position + offset + 1, with offset -1 after column 9, so
     * column 8 is hole 9 and column 10 is hole 10. Par, yardage and stroke values of "-1" show
     * blank, and an unknown row type gives "".
     */
    private String computeTotalInOut(DigitalScorecardPlayer player, String type, int position, int correspondingHoleInScores) {
        if (type.equals(hole_text)) {
            if (position == 9) {
                return getResources().getString(R.string.out);
            } else if (position == 19) {
                return getResources().getString(R.string.in);
            } else if (position == 20) {
                return getResources().getString(R.string.tvTotalScoreTotal);
            }
            else {
                return String.valueOf(position + correspondingHoleInScores + 1);
            }
        }
        if (type.equals(score_text)) {
            if (position == 9) {
                return String.valueOf(player.getTotalScoreOut());
            } else if (position == 19) {
                return String.valueOf(player.getTotalScoreIn());
            } else if (position == 20) {
                return String.valueOf(player.getTotalScore());
            }
            else {
                // Hole scores are stored encoded, so getScoreToDisplay turns them back into what
                // the player typed, for example "-105" becomes "X5".
                return getScoreToDisplay(player.getScores(position + correspondingHoleInScores + 1));
            }
        }
        if (type.equals(par_text)) {
            if (position == 9) {
                return String.valueOf(player.getTotalParOut());
            } else if (position == 19) {
                return String.valueOf(player.getTotalParIn());
            } else if (position == 20) {
                return String.valueOf(player.getTotalPar());
            }
            else {
                String parValue = player.getPar(position + correspondingHoleInScores + 1);
                if (parValue.equals("-1")) {
                    return "";
                }
                else {
                    return parValue;
                }
            }
        }
        if (type.equals(yardage_text)) {
            if (position == 9) {
                return String.valueOf(FoursomeHandler.digitalScorecardFoursome.getTotalYdsOut());
            } else if (position == 19) {
                return String.valueOf(FoursomeHandler.digitalScorecardFoursome.getTotalYdsIn());
            } else if (position == 20) {
                return String.valueOf(FoursomeHandler.digitalScorecardFoursome.getTotalYds());
            }
            else {
                String yardValue = FoursomeHandler.digitalScorecardFoursome.getYards(position + correspondingHoleInScores + 1);
                if (yardValue.equals("-1")) {
                    return "";
                }
                else {
                    return yardValue;
                }
            }
        }
        if (type.equals(getString(R.string.stroke_text))) {
            if (position == 9) {
                return String.valueOf(player.getTotalStrokeOut());
            }else if (position == 19) {
                return String.valueOf(player.getTotalStrokeIn());
            } else if (position == 20) {
                return String.valueOf(player.getTotalStroke());
            }
            else {
                // Stroke values are read from the getPlayerNotes record, not from the player
                // passed in.
                String strokeValue = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes().getStrokes(position + correspondingHoleInScores + 1);
                if (strokeValue.equals("-1")) {
                    return "";
                }
                else {
                    return strokeValue;
                }
            }
        }
        if (type.equals(notes_text) || type.equals(note_text)) {
            if (position == 9) {
                return String.valueOf(player.getTotalNoteOut());
            }else if (position == 19) {
                return String.valueOf(player.getTotalNoteIn());
            } else if (position == 20) {
                return String.valueOf(player.getTotalNote());
            }
            else {
                return player.getNotesScore(position + correspondingHoleInScores + 1);
            }
        }
        return "";
    }
    /**
     * Rebuilds currentPlayerScores from the model with 18 entries per player, even on 9-hole
     * rounds, in the getScoreValue encoding. My-scores view uses the single team's note scores and
     * marker view the marker list's scores, and the marker list is created first if it is still
     * null.
     */
    private void resetCurrentScores() {
        currentPlayerScores.clear();
        ArrayList<DigitalScorecardPlayer> playersFromTeam;
        if (my_scores_view) {
            String[] split = mTeams.get(0).split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int currentNumberOfPlayers = Integer.parseInt(split[1]);
            ArrayList<DigitalScorecardPlayer> initialPlayers = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
            playersFromTeam = getTeamPlayers(initialPlayers, currentPosition, currentNumberOfPlayers);
        } else {
            if (FoursomeHandler.digitalScorecardFoursome.getMarkerList() == null) {
                FoursomeHandler.digitalScorecardFoursome.createMarkerList();
            }
            playersFromTeam = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
        }
        for (DigitalScorecardPlayer player : playersFromTeam) {
            ArrayList<String> scores = new ArrayList<>();
            for (int i = 0; i < 18; i++) {
                if (my_scores_view) {
                    scores.add(getScoreValue(player.getNotesScore(i + 1)));
                }
                else
                {
                    scores.add(getScoreValue(player.getScores(i + 1)));
                }
            }
            currentPlayerScores.put(player.getId(), scores);
        }
    }

    /**
     * Picks the legend drawable by comparing a net score with par. With par 4: 6 or more is double
     * bogey, 5 bogey, 3 birdie, 1 or 2 eagle, and 4 par. Zero or negative values also get the par
     * drawable.
     */
    private Drawable getColorOfBackground(int currentScore, int parIndex) {
        if (currentScore >= parIndex + 2) {
            return getResources().getDrawable(R.drawable.digital_scorecard_legend_double_bogey_worse);
        }
        else if (currentScore == parIndex + 1) {
            return getResources().getDrawable(R.drawable.digital_scorecard_legend_bogey);
        }
        else if (currentScore == parIndex - 1) {
            return getResources().getDrawable(R.drawable.digital_scorecard_legend_birdie);
        }
        else if (currentScore > 0 && currentScore <= parIndex - 2) {
            return getResources().getDrawable(R.drawable.digital_scorecard_legend_eagle_better);
        }
        else if (currentScore == parIndex) {
            return getResources().getDrawable(R.drawable.digital_scorecard_legend_par);
        }
        else return getResources().getDrawable(R.drawable.digital_scorecard_legend_par);
    }

    /**
     * Recolours one hole column of one player after a change. The score and note cells are found
     * in the player's triplet, and in my-scores view the editable value is the note while the
     * read-only one is the score, the reverse of marker view. Holes with regime "x" or "disabled"
     * get fixed colours. When note rows are hidden only the legend is drawn, otherwise matching or
     * half-empty values get the legend and differing values are marked yellow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void markAndApplyLegend1 (MarkerViewHolder tableViewHolder, DigitalScorecardPlayer player, int playerPosition, int correspondingHoleInScores) {
        LinearLayout notesAndScoresBox = tableViewHolder.mScoresAndNotesView;
        LinearLayout scores = (LinearLayout) notesAndScoresBox.getChildAt((playerPosition * 3) + 1);
        LinearLayout notes = (LinearLayout) notesAndScoresBox.getChildAt((playerPosition * 3) + 2);
        LinearLayout firstScores = (LinearLayout) scores.getChildAt(0);
        LinearLayout firstNotes = (LinearLayout) notes.getChildAt(0);
        LinearLayout squareScore = (LinearLayout) firstScores.getChildAt(correspondingHoleInScores);
        LinearLayout squareNote = (LinearLayout) firstNotes.getChildAt(correspondingHoleInScores);

        // the "out" column sits at index 9, so later columns are one hole behind
        int correspondingHoleInDatabase;
        if (correspondingHoleInScores >= 9){
            correspondingHoleInDatabase = -1;
        }
        else {
            correspondingHoleInDatabase = 0;
        }

        // Counts the "•" bullets that setDots wrote into the score cell. Each bullet is a stroke
        // taken off the score before it is compared with par.
        String textDotsByHole = ((TextView) squareScore.findViewById(R.id.dots_by_hole)).getText().toString();
        int indexOfDot = 0;
        for (int i = 0; i < textDotsByHole.length(); i++) {
            String dotByHole = String.valueOf(textDotsByHole.charAt(i));
            if (dotByHole.equals("\u2022")) {
                indexOfDot += 1;
            }
        }

        // Par is read with the same column-to-hole shift, so column 12 reads hole 12.
        String par = FoursomeHandler.digitalScorecardFoursome.getPar(correspondingHoleInScores + 1 + correspondingHoleInDatabase);
        ImageView legend = (ImageView) squareScore.findViewById(R.id.legend);
        RelativeLayout scoreCell = (RelativeLayout) squareScore.findViewById(R.id.edit_view);
        RelativeLayout noteCell = (RelativeLayout) squareNote.findViewById(R.id.edit_view);

        String scoreValue = "";
        String noteValue = "";
        if (my_scores_view) {
            EditText scoreFromEditText = (EditText) squareNote.findViewById(R.id.edit_score);
            TextView scoreFromTextView = (TextView) squareScore.findViewById(R.id.text_score);
            noteValue = scoreFromEditText.getText().toString();
            scoreValue = scoreFromTextView.getText().toString();
        }
        else {
            EditText scoreFromEditText = (EditText) squareScore.findViewById(R.id.edit_score);
            TextView scoreFromTextView = (TextView) squareNote.findViewById(R.id.text_score);
            scoreValue = scoreFromEditText.getText().toString();
            noteValue = scoreFromTextView.getText().toString();
        }

        if (player.getScoringRegimeArray(correspondingHoleInScores + 1 + correspondingHoleInDatabase).equals("x") || player.getScoringRegimeArray(correspondingHoleInScores + 1 + correspondingHoleInDatabase).equals("disabled")) {
            noteCell.setBackgroundColor(getResources().getColor(R.color.white));
            scoreCell.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_edit_score_blue));
        }
        else if (firstNotes.getVisibility() == View.GONE) {
            if (!scoreValue.equals("")) {
                if (my_scores_view) {
                    legend.setVisibility(View.VISIBLE);
                    // The legend uses the net score, for example score "5" with two bullets on a
                    // par 4 gives 3, which is birdie.
                    legend.setImageDrawable(getColorOfBackground(Integer.valueOf(getScoreValueForLegend(scoreValue)) - indexOfDot, Integer.valueOf(par)));
                }
                else {
                    legend.setVisibility(View.VISIBLE);
                    legend.setImageDrawable(getColorOfBackground(Integer.valueOf(getScoreValueForLegend(scoreValue)) - indexOfDot, Integer.valueOf(par)));
                }
            }
        }
        else if (scoreValue.equals("") || noteValue.equals("")) {
            if (!scoreValue.equals("")) {
                if (my_scores_view) {
                    changeUnderlineBackground(noteCell, R.color.white);
                    scoreCell.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_edit_score_blue));
                }
                else {
                    changeUnderlineBackground(scoreCell, R.color.digital_scorecard_edit_score_blue);
                    noteCell.setBackground(null);
                }
                legend.setVisibility(View.VISIBLE);
                legend.setImageDrawable(getColorOfBackground(Integer.valueOf(getScoreValueForLegend(scoreValue)) - indexOfDot, Integer.valueOf(par)));
            }
            else {
                if (my_scores_view) {
                    changeUnderlineBackground(noteCell, R.color.white);
                    scoreCell.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_edit_score_blue));
                }
                else {
                    legend.setVisibility(View.GONE);
                    changeUnderlineBackground(scoreCell, R.color.digital_scorecard_edit_score_blue);
                    noteCell.setBackground(null);
                }
            }
        }
        else if (scoreValue.equals(noteValue)) {
            if (my_scores_view) {
                changeUnderlineBackground(noteCell, R.color.white);
                scoreCell.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_edit_score_blue));
            }
            else {
                changeUnderlineBackground(scoreCell, R.color.digital_scorecard_edit_score_blue);
                noteCell.setBackground(null);
            }
            legend.setVisibility(View.VISIBLE);
            legend.setImageDrawable(getColorOfBackground(Integer.valueOf(getScoreValueForLegend(scoreValue)) - indexOfDot, Integer.valueOf(par)));
        }
        else {
            if (my_scores_view) {
                scoreCell.setBackgroundColor(getResources().getColor(R.color.yellow));
                changeUnderlineBackground(noteCell, R.color.yellow);
                legend.setVisibility(View.GONE);
            }
            else {
                changeUnderlineBackground(scoreCell, R.color.yellow);
                noteCell.setBackgroundColor(getResources().getColor(R.color.yellow));
                legend.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Turns an entry into a number for the legend: "X5" gives "5", a bare "X" gives "1", "" gives
     * "0", and anything else is returned unchanged.
     */
    private String getScoreValueForLegend(String score) {
        if (score.contains("X")) {
            String noX = score.replace("X", "");
            if (noX.equals("")) return "1";
            return noX;
        }
        else if (score.equals("")) {
            return "0";
        }
        return score;
    }
    
    /**
     * Puts the underline drawable on the cell and recolours its first layer. If that layer is not
     * a GradientDrawable, the fallback tints the background as a ColorDrawable with a multiply
     * filter.
     */
    private void changeUnderlineBackground(RelativeLayout cell, int color) {
        cell.setBackground(getResources().getDrawable(R.drawable.edit_text_underline));
        try {
            LayerDrawable bgDrawable = (LayerDrawable) cell.getBackground();
            final GradientDrawable shape = (GradientDrawable) bgDrawable.getDrawable(0);
            shape.setColor(getResources().getColor(color));
        } catch (Exception e) {
            ColorDrawable colorInDrawable = (ColorDrawable) cell.getBackground();
            colorInDrawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The dots value reads as "d.f": the first character is the number of bullets and the text
     * from index 2 is a fractional part. For example "2.0" appends two bullets, and a non-zero
     * part is appended as HTML from decToFraction. The view is made visible whenever the player
     * has any dots string, and "-1" or "-1.0" adds nothing.
     */
    private void setDots(TextView dotsView, DigitalScorecardPlayer player, int position) {
        if (!player.getCombinedDotsByHole().equals("")) {
            dotsView.setVisibility(View.VISIBLE);
            String dotsToControl = player.getCombinedDotsByHole(position);
            if (!dotsToControl.equals("-1")) {
                if (!dotsToControl.equals("-1.0")) {
                    int decimalPart = Integer.valueOf(dotsToControl.substring(2, dotsToControl.length()));
                    int dotsCount = Math.round(Integer.valueOf(dotsToControl.substring(0, 1))) % 10;
                    for (int z = 0; z < dotsCount; z++) {
                        dotsView.append("\u2022");
                    }
                    if (decimalPart != 0) {
                        dotsView.append(Html.fromHtml(DigitalScorecardsEnterScoresActivity.decToFraction(decimalPart)));
                    }
                }
            }
        }
    }

    /**
     * Closes both keypads. The refresh timer restarts only if a keypad was open.
     */
    private View.OnClickListener hideKeyboard() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardLayout.getVisibility() == LinearLayout.VISIBLE || keyboardLayoutLandscape.getVisibility() == LinearLayout.VISIBLE) {
                    handleDelay(true);
                }
                keyboardLayout.setVisibility(LinearLayout.GONE);
                keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
            }
        };
        return listener;
    }

    /**
     * Sums the 18 edited values into out (holes 1-9) and in (holes 10-18). An X entry counts its
     * digits, for example "-105" counts 5, "-1" counts 0 and a bare X ("-2") counts 1. The sums go
     * into columns 9, 19 and 20 of the edited row, which is the note row in my-scores view and the
     * score row in marker view. For example nine 4s give out 36.
     */
    private void computeTotals(MarkerViewHolder tableViewHolder, DigitalScorecardPlayer player, int currentPlayer) {
        int totalIn = 0, totalOut = 0;

        for (int i = 0; i < 18; i++) {
            String score = currentPlayerScores.get(player.getId()).get(i);
            if (Integer.valueOf(score) < -100) {
                score = String.valueOf((0 - Integer.valueOf(score)) % 100);
            }
            else if (score.equals("-1")) {
                score = "0";
            }
            else if (score.equals("-2")) score = "1";
            if (i < 9) {
                totalOut += Integer.valueOf(score) < -100 ? (0 - Integer.valueOf(score)) % 100 : Integer.valueOf(score);
            }
            else {
                totalIn += Integer.valueOf(score) < -100 ? (0 - Integer.valueOf(score)) % 100 : Integer.valueOf(score);
            }
        }

        LinearLayout scoresToSelect;
        if (my_scores_view) {
            scoresToSelect = (LinearLayout) tableViewHolder.mScoresAndNotesView.getChildAt((currentPlayer * 3) + 2);
        }
        else {
            scoresToSelect = (LinearLayout) tableViewHolder.mScoresAndNotesView.getChildAt((currentPlayer * 3) + 1);
        }

        LinearLayout firstScores = (LinearLayout) scoresToSelect.getChildAt(0);
        LinearLayout outRelativeLayout = (LinearLayout) firstScores.getChildAt(9);
        LinearLayout inRelativeLayout = (LinearLayout) firstScores.getChildAt(19);
        LinearLayout totalRelativeLayout = (LinearLayout) firstScores.getChildAt(20);
        TextView outScore = (TextView) outRelativeLayout.findViewById(R.id.text_score);
        TextView inScore = (TextView) inRelativeLayout.findViewById(R.id.text_score);
        TextView totalScore = (TextView) totalRelativeLayout.findViewById(R.id.text_score);
        outScore.setText(totalOut+"");
        inScore.setText(totalIn+"");
        totalScore.setText(String.valueOf(totalIn + totalOut));

    }

    /**
     * Encodes an entry for storage: "X" becomes "-2", "X7" becomes "-107" (that is -100 minus the
     * digits), and "" becomes "0". Plain numbers, including values already encoded such as "-107",
     * are returned unchanged.
     */
    private String getScoreValue (String score) {
        if (score.contains("X")) {
            if (score.equals("X")) return "-2";
            String noX = score.replace("X", "");
            return String.valueOf(-100 - Integer.valueOf(noX));
        }
        else if (score.equals("")) {
            return "0";
        }
        return score;
    }

    /**
     * Reverses getScoreValue for display: values below -100 become "X" plus the magnitude mod 100,
     * so "-112" gives "X12". "-2" gives "X", and "-1" or "0" give blank. The input must be
     * numeric.
     */
    private String getScoreToDisplay (String scoreValue) {
        if (Integer.valueOf(scoreValue) < -100) {
            int  scoreInt = (0 - Integer.valueOf(scoreValue)) % 100;
            return "X" + String.valueOf(scoreInt);
        }
        else if (scoreValue.equals("-2")) {
            return "X";
        }
        else if (scoreValue.equals("-1") || scoreValue.equals("0")) {
            return "";
        }
        return scoreValue;
    }

    /**
     * Builds the 21-cell rows of a team table and wires each editable cell to the keypad and to
     * currentPlayerScores.
     */
    private class ScoreReviewAdapter {
        private Context mContext;
        public ScoreReviewAdapter(Context context) {
            this.mContext = context;
        }

        public int getCount() {
            return FoursomeHandler.digitalScorecardFoursome.getMarkerList().size();
        }

        /**
         * Builds one 45 dp row of 21 cells for a row type. Columns 9, 19 and 20 are never
         * editable. A note row is editable only in my-scores view and a score row only in marker
         * view, and the hole, yardage, stroke and par rows never are.
         */
        public LinearLayout getLineView(MarkerViewHolder tableViewHolder, DigitalScorecardPlayer player, final int currentPlayer, final int playerPosition, String type) {
            final DigitalScorecardPlayer finalPlayer = player;
            final String finalType = type;
            LinearLayout line = new LinearLayout(mContext);
            line.setOrientation(LinearLayout.HORIZONTAL);
            final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, toPixels(45));
            line.setLayoutParams(lineParams);
            for (int i = 0; i < 21; i++) {
                int correspondingScore = 0;
                boolean editable = true;
                // For a note row this is false only in marker view. For a score row it is false in
                // my-scores view, and for any other row it is always false.
                if (i == 9 || i == 19 || i == 20 || ((finalType.equals(note_text)) ? !my_scores_view : (!finalType.equals(score_text) || my_scores_view))) {
                    editable = false;
                }
                if (i > 9) {
                    correspondingScore = -1;
                }
                // In marker view a player who has signed, whose marker has also signed as marker,
                // can no longer be edited.
                if (finalPlayer.playerMarkerSignedAsMarker() && !my_scores_view && finalPlayer.player_signed()) {
                    editable = false;
                }
                if (!mRealTimeMode) {
                    editable = false;
                }
                // Holes whose regime value is "x" or "disabled" are read-only. The total columns
                // are skipped because they have no hole.
                if (i != 9 && i != 19 && i != 20) {
                    if (player.getScoringRegimeArray(i + 1 + correspondingScore).equals("x") || player.getScoringRegimeArray(i + 1 + correspondingScore).equals("disabled")) {
                        editable = false;
                    }
                }
                line.addView(getBox(tableViewHolder, currentPlayer, playerPosition, finalPlayer, finalType, i, editable));
                // Note rows are white and every other row gray, set on each pass of the loop.
                if (finalType.equals(note_text) || finalType.equals(score_text)) {
                    if (type.equals(note_text)) {
                        line.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    else if (type.equals(score_text)) {
                        line.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_gray));
                    }
                }
                else {
                    line.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_gray));
                }
            }
            return line;
        }

        /**
         * Inflates one cell, fills both its EditText and TextView with the same text and shows
         * just one of them depending on editable. Text is 13 sp on phones and 16 sp on tablets.
         */
        public View getBox(final MarkerViewHolder tableViewHolder, int currentPlayer, final int playerPosition, final DigitalScorecardPlayer player, final String type, int position, boolean editable) {
            final ViewHolder finalViewHolder = new ViewHolder();
            View gridView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.digital_scorecard_review_item, null, false);
            finalViewHolder.editText = (EditText) gridView.findViewById(R.id.edit_score);
            finalViewHolder.scoreText = (TextView) gridView.findViewById(R.id.text_score);
            finalViewHolder.dots_by_hole = (TextView) gridView.findViewById(R.id.dots_by_hole);
            finalViewHolder.parent = (LinearLayout) gridView.findViewById(R.id.parent_view);
            finalViewHolder.editView = (RelativeLayout) gridView.findViewById(R.id.edit_view);
            finalViewHolder.legend = (ImageView) gridView.findViewById(R.id.legend);
            finalViewHolder.scoringRegimeArray = (ImageView) gridView.findViewById(R.id.scoring_regime_array);
            int correspondingScore = 0;
            if (position > 9) {
                correspondingScore = -1;
            }
            if (!EnterVerificationScoresActivity.isTablet(mContext)) {
                finalViewHolder.scoreText.setTextSize(13);
                finalViewHolder.editText.setTextSize(13);
            }
            else {
                finalViewHolder.scoreText.setTextSize(16);
                finalViewHolder.editText.setTextSize(16);
            }
            // Totals are refreshed before computeTotalInOut reads the out, in and total values.
            player.setTotals();
            String textToDisplay = computeTotalInOut(player, type, position, correspondingScore);
            finalViewHolder.scoreText.setText(textToDisplay);
            // The text is set before the TextWatcher is attached below, so filling the cell does
            // not count as an edit.
            finalViewHolder.editText.setText(textToDisplay);
            if (type.equals(note_text) || type.equals(score_text)) {
                if (position != 9 && position != 19 && position != 20) {
                    setDots(finalViewHolder.dots_by_hole, player, position + correspondingScore);
                }
            }
            setBoxBackground(finalViewHolder, editable, type, position);
            if (position == 9 || position == 19 || position == 20) {
                finalViewHolder.scoreText.setTypeface(null, Typeface.BOLD);
            }
            else {
                // Holes with regime "x" show the regime marker icon.
                if (player.getScoringRegimeArray(position + 1 + correspondingScore).equals("x")) finalViewHolder.scoringRegimeArray.setVisibility(View.VISIBLE);
            }

            if (editable) {
                finalViewHolder.scoreText.setVisibility(View.GONE);
            }
            else {
                finalViewHolder.editText.setVisibility(View.GONE);
            }

            final int final_position = position;
            // Maps the column to a hole index, where columns after 9 shift back one (column 12 is
            // index 11, hole 12). The watcher stores the encoded text in currentPlayerScores,
            // recomputes the row totals and the legend, then moves focus when the entry is
            // complete. setSelection keeps the cursor at the end so keypad edits append.
            finalViewHolder.editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    finalViewHolder.editText.setSelection(finalViewHolder.editText.getText().length());
                    int pos = final_position;
                    if (final_position >= 9) {
                        pos = final_position - 1;
                    }
                    ArrayList<String> currentScoredByPlayer = new ArrayList<String>();
                    try {
                        currentScoredByPlayer = currentPlayerScores.get(player.getId());
                    } catch (Exception e) {}
                    final int currentScore = pos;
                    currentScoredByPlayer.set(currentScore, getScoreValue(s.toString()));
                    currentPlayerScores.put(player.getId(), currentScoredByPlayer);
                    computeTotals(tableViewHolder, player, playerPosition);
                    markAndApplyLegend1(tableViewHolder, player, playerPosition, final_position);
                    if (shouldMoveToNext(s.toString())) {
                        moveToNext(finalViewHolder.editText, final_position);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

            });

            // Returning true consumes the touch so the system keyboard does not open. The refresh
            // timer is paused while editing and the keypad for the current orientation is shown,
            // where 2 means landscape.
            finalViewHolder.editText.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleDelay(false);
                    finalViewHolder.editText.requestFocus();
                    if (orientation == 2) {
                        keyboardLayout.setVisibility(LinearLayout.GONE);
                        keyboardLayoutLandscape.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
                        keyboardLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                    finalViewHolder.editText.setSelection(finalViewHolder.editText.getText().length());
                    return true;
                }
            });
            // Leaving a cell applies the legend again, and any exception is caught and dropped.
            finalViewHolder.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            markAndApplyLegend1(tableViewHolder, player, playerPosition, final_position);
                        } catch (Exception e) {

                        }
                    }
                }
            });
            finalViewHolder.scoreText.setOnClickListener(hideKeyboard());
            return gridView;
        }

        /**
         * Says whether an entry is complete. "1", "X1" and blank wait, since a second digit may
         * follow, while "4", "12" and a bare "X" move on.
         */
        private boolean shouldMoveToNext(String score) {
            if (score.contains("X")) {
                String noX = score.replace("X", "");
                if (!noX.equals("1")) return true;
            }
            else if (!score.equals("1") && !score.trim().isEmpty()) return true;
            return false;
        }

        /**
         * The row is the cell's great-grandparent, and focus goes to column position+1 after these
         * adjustments. On 18 holes column 8 skips the out column to 10 and column 18 wraps to 0.
         * On 9-hole rounds column 8 wraps to 0 and columns 18 and later go to 10.
         */
        private void moveToNext(EditText curEdit, int position) {
            LinearLayout line = (LinearLayout) curEdit.getParent().getParent().getParent();
            if (number_of_holes == 9) {
                if (position > 8) {
                    if (position >= 18) {
                        position = 9;
                    }
                }
                else if (position == 8) {
                    position = -1;
                }
            }
            else {
                if (position == 8) position = position + 1;
                else if (position >= 18) {
                    position = -1;
                }
            }
            LinearLayout next = (LinearLayout) line.getChildAt(position + 1);
            ((EditText) next.findViewById(R.id.edit_score)).requestFocus();
        }
        
        /**
         * Read-only hole, yardage, stroke and par cells get no background. Read-only score cells
         * are blue except the out, in and total columns, and read-only note total columns are
         * gray.
         */
        private void setBoxBackground(final ViewHolder finalViewHolder, boolean editable, String type, int position) {
            if (editable) {
                if (type.equals(score_text)) {
                    if (position == 9 || position == 19 || position == 20) {
                        finalViewHolder.editView.setBackground(null);
                        finalViewHolder.legend.setVisibility(View.GONE);
                    }
                }
                else {
                    if (type.equals(note_text)) {
                        if (position == 9 || position == 19 || position == 20) {
                            finalViewHolder.editView.setBackground(null);
                        }
                    }
                }
            }
            else {
                if (type.equals(hole_text)) {
                    finalViewHolder.editView.setBackground(null);
                }
                else if (type.equals(yardage_text)) {
                    finalViewHolder.editView.setBackground(null);
                }
                else if (type.equals(stroke_text)) {
                    finalViewHolder.editView.setBackground(null);
                }
                else if (type.equals(par_text)) {
                    finalViewHolder.editView.setBackground(null);
                }
                else if (type.equals(score_text)) {
                    if (position == 9 || position == 19 || position == 20) {
                        finalViewHolder.editView.setBackground(null);
                    }
                    else {
                        finalViewHolder.editView.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_edit_score_blue));
                    }
                }
                else {
                    if (type.equals(note_text)) {
                        if (position == 9 || position == 19 || position == 20) {
                            finalViewHolder.editView.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_gray));
                        }
                        else {
                            finalViewHolder.editView.setBackground(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the full table for one team, and populateViews adds one per entry in mTeams.
     */
    public class MarkersAdapter {
        private Context mContext;

        public MarkersAdapter(Context context) {
            this.mContext = context;
        }
        public int getCount() {
            return FoursomeHandler.digitalScorecardFoursome.getMarkerList().size();
        }
        /**
         * Adds rows in a fixed order: hole, yardage, an optional stroke index, then par, all taken
         * from players.get(0), so players must not be empty. Then each player gets a header, a
         * score row and a note row. Each first-column label is added in step with its 45 dp row so
         * labels line up.
         */
        @TargetApi(21)
        public View getTeamTable(final ArrayList<DigitalScorecardPlayer> players, final int currentPlayer) {
            boolean addView = false, anySigned = false;
            final MarkerViewHolder tableViewHolder = new MarkerViewHolder();
            View teamTable = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.digital_scorecard_review_table, null, false);
            tableViewHolder.mScoresAndNotesView = (LinearLayout) teamTable.findViewById(R.id.score_and_notes);
            tableViewHolder.mScoreBox = (LinearLayout) teamTable.findViewById(R.id.scores);
            tableViewHolder.mHoleList = (LinearLayout) teamTable.findViewById(R.id.hole_list);
            tableViewHolder.mYardageList = (LinearLayout) teamTable.findViewById(R.id.yardage_list);
            tableViewHolder.mStrokeList = (LinearLayout) teamTable.findViewById(R.id.stroke_list);
            tableViewHolder.mParList = (LinearLayout) teamTable.findViewById(R.id.par_list);
            tableViewHolder.mScoreList = (LinearLayout) teamTable.findViewById(R.id.score_list);
            tableViewHolder.mNoteList = (LinearLayout) teamTable.findViewById(R.id.note_list);
            tableViewHolder.mHorizontalScroll = (HorizontalScrollView) teamTable.findViewById(R.id.horizontal_scroll);
            tableViewHolder.tvSignAsPlayer = (TextView) teamTable.findViewById(R.id.sign_as_player);
            tableViewHolder.signView = (LinearLayout) teamTable.findViewById(R.id.sign_as_player_view);
            tableViewHolder.relativeLayout = (RelativeLayout) teamTable.findViewById(R.id.relative_layout);
            tableViewHolder.firstColumnView = (LinearLayout) teamTable.findViewById(R.id.first_column);
            tableViewHolder.tableView = (RelativeLayout) teamTable.findViewById(R.id.table);
            tableViewHolder.tableLayout = (LinearLayout) teamTable.findViewById(R.id.table_view);
            tableViewHolder.certifyAsMarker = (Button) teamTable.findViewById(R.id.sign_as_marker);
            GradientDrawable gradientDrawable = (GradientDrawable) tableViewHolder.certifyAsMarker.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.digital_scorecard_light_blue));
            mAdapter = new ScoreReviewAdapter(ScoreReviewActivity.this);
            TextView hole = createFirstColumnBox(hole_text, false);
            tableViewHolder.firstColumnView.addView(hole);
            LinearLayout line = (LinearLayout) mAdapter.getLineView(tableViewHolder, players.get(0), currentPlayer, 0, hole_text);
            tableViewHolder.mHoleList.addView(line);
            TextView yards = createFirstColumnBox(yardage_text, false);
            tableViewHolder.firstColumnView.addView(yards);
            line = (LinearLayout) mAdapter.getLineView(tableViewHolder, players.get(0), currentPlayer, 0, yardage_text);
            tableViewHolder.mYardageList.addView(line);
            if (areDots(players.get(0))) {
                TextView strokeIndex = createFirstColumnBox(getString(R.string.stroke_index_new_line), false);
                tableViewHolder.firstColumnView.addView(strokeIndex);
                tableViewHolder.mStrokeList.setVisibility(View.VISIBLE);
                players.get(0).setTotalStroke();
                line = (LinearLayout) mAdapter.getLineView(tableViewHolder, players.get(0), currentPlayer, 0, stroke_text);
                tableViewHolder.mStrokeList.addView(line);
            }
            TextView par = createFirstColumnBox(par_text, false);
            tableViewHolder.firstColumnView.addView(par);
            line = (LinearLayout) mAdapter.getLineView(tableViewHolder, players.get(0), currentPlayer, 0, par_text);
            tableViewHolder.mParList.addView(line);
            // In my-scores view this finds the foursome player who lists mMarker's id in
            // getMarkerFor; when several do, the last one wins. It then looks for the team
            // containing that player.
            if (my_scores_view) {
                String markedByID = "";
                for (int i = 0; i < FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers().size(); i++) {
                    DigitalScorecardPlayer player = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers().get(i);
                    if (player.getMarkerFor().size() > 0) {
                        for (String s: player.getMarkerFor()) {
                            if (s.equals(String.valueOf(FoursomeHandler.digitalScorecardFoursome.getPlayerNotes().getId()))) {
                                markedByID = String.valueOf(player.getId());
                            }
                        }
                    }
                }
                if (!markedByID.equals("")) {
                    ArrayList<String> markersNames = new ArrayList<>();
                    ArrayList<String> teams = getTeams(FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers());
                    for (String team: teams) {
                        String markerTeam = getCurrentPlayerMarkersNames(team, markedByID);
                        if (!markerTeam.equals("")) {
                            break;
                        }
                    }
                }
            }
            // Ids of every player in this table, sent by the table's certify button.
            ArrayList<String> player_ids = new ArrayList<>();
            for (int i = 0; i < players.size(); i++) {
                final DigitalScorecardPlayer player = players.get(i);
                player.setTotals();
                boolean areScoresEntered = areScoresEntered(player);
                // addView becomes true once any player in the table has a score entered, and it
                // then stays true.
                addView = areScoresEntered ? true : addView;
                if (player.player_signed()) anySigned = true;
                player_ids.add(String.valueOf(player.getId()));
                // The table's certify button hides when any player's marker has signed as marker,
                // and always in my-scores view.
                if (player.playerMarkerSignedAsMarker() || my_scores_view) {
                    tableViewHolder.certifyAsMarker.setVisibility(View.GONE);
                }
                // In a real-time marker view, a player whose marker has signed but who has not
                // signed gets a sign-as-player panel. Its tap opens PopUp with request code 1, and
                // the names are joined as "A / B" after the trailing " / " is cut.
                if (player.playerMarkerSignedAsMarker() && !my_scores_view && !player.player_signed() && mRealTimeMode) {
                    tableViewHolder.signView.setVisibility(View.VISIBLE);
                    ImageView iconSwipe = (ImageView) tableViewHolder.signView.findViewById(R.id.iv_swipe_hand_score_review);
                    Drawable drawable = iconSwipe.getDrawable();
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.digital_scorecard_light_blue));
                    TextView playerCannotCertify = (TextView) tableViewHolder.signView.findViewById(R.id.player_cannot_certify);
                    playerCannotCertify.setTypeface(proximaNovaFont, Typeface.BOLD);
                    tableViewHolder.tvSignAsPlayer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> playerIds = new ArrayList<>();
                            String playerNames = "";
                            for (DigitalScorecardPlayer player: players) {
                                playerIds.add(String.valueOf(player.getId()));
                                playerNames = playerNames + player.getName() + " / ";
                            }
                            playerNames = playerNames.substring(0, playerNames.length() - 3);
                            Intent intent = new Intent(ScoreReviewActivity.this, PopUp.class);
                            intent.putExtra("message", getResources().getString(R.string.use_this_tool_to_cerfity_the_scores_on_behalf_of ) + " " + playerNames + getResources().getString(R.string.make_sure_the_player_can_see_the_scores_message));
                            intent.putExtra("sign_as_marker", true);
                            intent.putExtra("my_score_view", my_scores_view);
                            intent.putExtra("player_position", currentPlayer);
                            intent.putExtra("teams", mTeams);
                            intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId));
                            intent.putExtra("player_ids", playerIds);
                            startActivityForResult(intent, 1, null);
                        }
                    });
                }
                // The playing handicap comes from the JSON map in shared preferences, keyed by
                // player id. Any failure in the lookup leaves it empty, and the header then shows
                // only the name.
                SharedPreferences handicapPrefs = getSharedPreferences(HANDICAP_PREFS, MODE_PRIVATE);
                String temp = handicapPrefs.getString("handicap_info", "");
                Type type = new TypeToken<HashMap<String, HandicapInfo>>() {
                }.getType();
                Gson gson = new Gson();
                handicapInfo = gson.fromJson(temp, type);
                String handicap = "";
                try {
                    handicap = handicapInfo.get(String.valueOf(player.getId())).getPlayingHandicap();
                } catch (Exception e) {}
                String description;
                if (handicap.isEmpty()) {
                    description = player.getName() + "     ";
                }
                else {
                    description = player.getName() + " (" + handicap + ")     ";
                }
                // The header reads as the name with an optional handicap in parentheses, then the
                // total score. In my-scores view it adds a markers line, or else a waiting line
                // that also hides the page-level certify button.
                description = description + getString(R.string.btnTotalScore) + ": " + player.getTotalScore();
                if (DigitalScorecardsDescriptionActivity.player_marker_names != null && !DigitalScorecardsDescriptionActivity.player_marker_names.equals("") && my_scores_view) {
                    description = description + "\n" + getString(R.string.markers) + ": " + DigitalScorecardsDescriptionActivity.player_marker_names;
                }
                else if (my_scores_view){
                    btnSignAsMarker.setVisibility(View.GONE);
                    description = description + "\n" + getString(R.string.waiting_for_marker);
                }
                TextView scores = createFirstColumnBox(score_text, false);
                TextView notes = createFirstColumnBox(note_text, false);
                TextView header = createFirstColumnBox(description, true);
                tableViewHolder.firstColumnView.addView(header);
                tableViewHolder.firstColumnView.addView(scores);
                LinearLayout scoreBox = new LinearLayout(mContext);
                scoreBox.addView(mAdapter.getLineView(tableViewHolder, player, currentPlayer, i, score_text));
                LinearLayout noteBox = new LinearLayout(mContext);
                line = mAdapter.getLineView(tableViewHolder, player, currentPlayer, i, note_text);
                // Note rows hide in marker view once mMarker has signed as marker and any player
                // so far in this table has signed.
                if (mMarker.marker_signed() && !my_scores_view && anySigned) {
                    line.setVisibility(View.GONE);
                    notes.setVisibility(View.GONE);
                }
                if (!mRealTimeMode) {
                    line.setVisibility(View.GONE);
                    notes.setVisibility(View.GONE);
                }
                if (my_scores_view && player.player_signed()) {
                    line.setVisibility(View.GONE);
                    notes.setVisibility(View.GONE);
                }
                noteBox.addView(line);
                tableViewHolder.firstColumnView.addView(notes);
                // The triplet order separator, score row, note row must be kept, because player
                // i's rows are found at i*3+1 and i*3+2.
                tableViewHolder.mScoresAndNotesView.addView(createNewLine(tableViewHolder.mParList));
                tableViewHolder.mScoresAndNotesView.addView(scoreBox);
                tableViewHolder.mScoresAndNotesView.addView(noteBox);
            }
            // With no scores entered the certify buttons drop to alpha 90, which their click
            // handlers read as disabled. Once scores exist the page button gets full alpha back.
            if (!addView) {
                gradientDrawable.setAlpha(90);
                if (my_scores_view) {
                    GradientDrawable certify = (GradientDrawable) btnSignAsMarker.getBackground();
                    certify.setAlpha(90);
                }
            }
            else if (my_scores_view) {
                GradientDrawable certify = (GradientDrawable) btnSignAsMarker.getBackground();
                certify.setAlpha(255);
            }
            // The table's certify button works only when scores were entered, and with pending
            // edits it asks first.
            final boolean final_are_scores_entered = addView;
            tableViewHolder.certifyAsMarker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (final_are_scores_entered) {
                        if (areOriginalScores()) {
                            showCertifyMessage(player_ids);
                        } else  showUnsavedScoresDialog(ACTION_SIGN_SCORES, player_ids);
                    }
                }
            });
            // The label measured is the yardage label, or the stroke index label when dots exist
            // and the device language displays as "français". measure(0, 0) gives natural widths,
            // and the scroll area's left margin becomes 20 - column width + label width. For
            // example a 300 px column and a 120 px label give -160 px.
            TextView strokes;
            if (areDots(players.get(0)) && Locale.getDefault().getDisplayLanguage().equals("français")) {
                strokes = (TextView) tableViewHolder.firstColumnView.getChildAt(2);
            }
            else {
                strokes = (TextView) tableViewHolder.firstColumnView.getChildAt(1);
            }
            strokes.measure(0, 0);
            tableViewHolder.firstColumnView.measure(0, 0);
            int columnWidth = tableViewHolder.firstColumnView.getMeasuredWidth() , strokesWidth = strokes.getMeasuredWidth();
            RelativeLayout.LayoutParams horizontalScrollParams = (RelativeLayout.LayoutParams) tableViewHolder.mHorizontalScroll.getLayoutParams();
            horizontalScrollParams.setMargins(20 - columnWidth + strokesWidth, 0, 0 , 0);
            setTableBackground(tableViewHolder.tableView);
            // Legend colours are applied once the table exists, for columns 0-18 except the out
            // column.
            for (int b = 0; b < players.size(); b++) {
                final DigitalScorecardPlayer player = players.get(b);
                for (int i = 0; i < 19; i++) {
                    if (i != 9) {
                        markAndApplyLegend1(tableViewHolder, player, b, i);
                    }
                }
            }
            tableViewHolder.relativeLayout.setOnClickListener(hideKeyboard());
            tableViewHolder.tableLayout.setOnClickListener(hideKeyboard());
            return teamTable;
        }
        
        /**
         * Builds "A / B" from the second part of each member's name: after ", " when the name has
         * a comma, otherwise after the first space. It returns that only if the team contains
         * mergedByID, otherwise "". A name with neither separator is used whole.
         */
        private String getCurrentPlayerMarkersNames(String team, String mergedByID) {
            String[] split = team.split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int numberOfPlayers = Integer.parseInt(split[1]);
            String markerNames = "";
            boolean isFoundPlayer = false;
            for (int i = currentPosition; i < currentPosition + numberOfPlayers; i++) {
                DigitalScorecardPlayer teamPlayer = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers().get(i);
                String[] name;
                if (teamPlayer.getName().contains(",")) {
                    name = teamPlayer.getName().split(", ");
                }
                else {
                    name = teamPlayer.getName().split(" ");
                }
                // A one-part name is repeated so index 1 exists. "Smith, Ann" gives "Ann", "Ann
                // Smith" gives "Smith", and "Ann" gives "Ann".
                if (name.length < 2) name = new String[] {name[0], name[0]};
                if (i > currentPosition) {
                    markerNames = markerNames + " / " + name[1];
                }
                else {
                    markerNames = markerNames + name[1];
                }
                if (mergedByID.equals(String.valueOf(teamPlayer.getId()))) {
                    isFoundPlayer = true;
                }
            }
            if (isFoundPlayer) {
                return markerNames;
            }
            else return "";
        }

        /**
         * Gives the team table a dark blue fill with a 1 px black outline.
         */
        private void setTableBackground(RelativeLayout tableView) {
            GradientDrawable shape = new  GradientDrawable();
            shape.setStroke(1, getResources().getColor(R.color.black));
            shape.setColor(getResources().getColor(R.color.digital_scorecard_dark_blue));
            tableView.setBackground(shape);
        }
        /**
         * Makes a first-column label 45 dp tall, matching the row height so it lines up with its
         * row. A header gets a light-blue background, and tapping any label closes the keypad.
         */
        public TextView createFirstColumnBox(String text, boolean hasColor) {
            LinearLayout.LayoutParams firstColumnnLineParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, toPixels(45));
            TextView scores = new TextView(mContext);
            scores.setLayoutParams(firstColumnnLineParams);
            scores.setTextColor(getResources().getColor(R.color.white));
            scores.setGravity(Gravity.CENTER_VERTICAL);
            scores.setPadding(toPixels(15), 0, 0 ,0);
            if (hasColor){
                scores.setBackgroundColor(getResources().getColor(R.color.digital_scorecard_light_blue));
            }
            scores.setText(text);
            scores.setOnClickListener(hideKeyboard());
            return scores;
        }
    }

    /**
     * Sends the edited values of the shown players, one comma-joined 18-value string each.
     * My-scores view saves notes with the scorecard id. Marker view sends review scores and then
     * an "edit_scores" sign action, which onServiceResult uses to clear marker signed flags. The
     * edits are written into the model at once, before any result arrives, so areOriginalScores is
     * true afterwards.
     */
    private void sendScores() {
        ArrayList<String> player_ids = new ArrayList<>();
        ArrayList<String> scores = new ArrayList<>();
        ArrayList<DigitalScorecardPlayer> players;
        if (my_scores_view) {
            String[] split = mTeams.get(0).split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int currentNumberOfPlayers = Integer.parseInt(split[1]);
            ArrayList<DigitalScorecardPlayer> initialPlayers = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
            players = getTeamPlayers(initialPlayers, currentPosition, currentNumberOfPlayers);
        }
        else players = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
        for (int j = 0; j < players.size(); j++) {
            DigitalScorecardPlayer player = players.get(j);
            player_ids.add(String.valueOf(players.get(j).getId()));
            scores.add(convertScores(player));
        }
        final Intent sendScoresSS = new Intent(ScoreReviewActivity.this, GeniusService.class);
        if (my_scores_view) {
            sendScoresSS.setAction("com.alrilio.android.leaguegenius.action.SAVE_NOTES_SCORES");
            sendScoresSS.putExtra("digital_scorecard_id", DigitalScorecardsDescriptionActivity.digital_scorecard_id);
        }
        else sendScoresSS.setAction("com.alrilio.android.leaguegenius.action.SEND_DIGITAL_REVIEW_SCORES");
        sendScoresSS.putExtra("save_scores","true");
        sendScoresSS.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId));
        sendScoresSS.putExtra( "id", "0" );
        sendScoresSS.putStringArrayListExtra("player_ids", player_ids);
        sendScoresSS.putStringArrayListExtra("com.alrilio.android.leaguegenius.extra.PLAYER_ID", scores);
        // Offline, the send waits for a connection: it first checks after 10 s, then every 10 s on
        // its own Handler, and handleDelay does not stop it.
        if (isConnectedToInternet()) {
            startGeniusTask(sendScoresSS);
            if (!my_scores_view) {
                signAsMarker("edit_scores", player_ids);
            }
        }
        else {
            final Handler handler = new Handler();
            final ArrayList<String> final_player_ids = player_ids;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isConnectedToInternet()) {
                        startGeniusTask(sendScoresSS);
                        if (!my_scores_view) {
                            signAsMarker("edit_scores", final_player_ids);
                        }
                    } else {
                        // Still offline, try again in 10 seconds
                        handler.postDelayed(this, 10000);
                    }
                }
            }, 10000);
        }
        ArrayList<DigitalScorecardPlayer> originalPlayers = new ArrayList<>();
        if (my_scores_view) {
            String[] split = mTeams.get(0).split("_");
            int currentPosition = Integer.parseInt(split[0]);
            int currentNumberOfPlayers = Integer.parseInt(split[1]);
            ArrayList<DigitalScorecardPlayer> initialPlayers = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
            for (int i = currentPosition; i < currentPosition + currentNumberOfPlayers; i++) {
                originalPlayers.add(initialPlayers.get(i));
            }
        } else originalPlayers = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
        for (int i = 0; i < originalPlayers.size(); i++) {
            if (my_scores_view) {
                originalPlayers.get(i).setNotes(currentPlayerScores.get(originalPlayers.get(i).getId()));
            }
            else {
                // Marker view writes the scores back and my-scores view writes the notes. The
                // toast and the keypad closing happen whether or not the send has gone out yet.
                originalPlayers.get(i).setScores(currentPlayerScores.get(Long.valueOf(originalPlayers.get(i).getId())));
            }
        }
        Toast.makeText(ScoreReviewActivity.this, getString(R.string.scores_saved), Toast.LENGTH_LONG).show();
        keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
        keyboardLayout.setVisibility(LinearLayout.GONE);
        handleDelay(true);
    }
    
    /**
     * Joins the 18 stored values with commas. getScoreValue leaves encoded numbers unchanged, so
     * for example 4, -105, 0 become "4,-105,0" and so on. The player must have 18 entries in
     * currentPlayerScores.
     */
    private String convertScores(DigitalScorecardPlayer player) {
        ArrayList<String> scores = currentPlayerScores.get(player.getId());
        String newText= "";
        for (int i = 0; i < 18; i++) {
            String score = scores.get(i);
            if (i != 17) newText += getScoreValue(score) + ",";
            else newText += getScoreValue(score);
        }
        return newText;
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    private boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Result code 3 shows a blocking progress dialog unless the result carries save_scores without
     * action_type. Result code 4 handles completed fetches and sign actions, and code 5 (a failed
     * request) only closes the dialog.
     */
    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {
        super.onServiceResult(task, resultCode, resultData);
        switch (resultCode) {
            case 3:
                // Saves that carry save_scores and no action_type run without the dialog. A sign
                // task carries action_type and does show it.
                if (resultData.getString("save_scores") == null || resultData.getString("action_type") != null) {
                    mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);
                }
                break;
            case 5:
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 4: {
                // A fetch result restamps the refresh time, rereads the real-time flag, stops the
                // pull spinner, rebuilds the marker list and the tables. This rebuild drops edits,
                // which is why refreshRunnable skips fetches while edits exist.
                if (resultData.getString("fetch_source") != null) {
                    lastRefresh();
                    Cursor c = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI,
                            DigitalScorecardsDescriptionActivity.ScoreQuery.PROJECTION_F,
                            "foursome_round_id=" + DigitalScorecardsDescriptionActivity.mRoundId,
                            null, null);
                    if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                        mRealTimeMode = c.getInt(5) == 1;
                    }
                    if (c != null) c.close();
                    mPullToRefreshLayout.setRefreshComplete();
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    FoursomeHandler.digitalScorecardFoursome.createMarkerList();
                    populateViews();
                }
                else if (resultData.getString("action_type") != null) {
                    keyboardLayout.setVisibility(LinearLayout.GONE);
                    keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
                    for (String team: mTeams) {
                        String[] split = team.split("_");
                        int currentPosition = Integer.parseInt(split[0]);
                        int numberOfPlayers = Integer.parseInt(split[1]);
                        ArrayList<DigitalScorecardPlayer> players;
                        players = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
                        for (int i = currentPosition; i < currentPosition + numberOfPlayers; i++) {
                            DigitalScorecardPlayer player = players.get(i);
                            if (resultData.getString("action_type").equals("marker_sign")) {
                                DigitalScorecardPlayer marker = FoursomeHandler.digitalScorecardFoursome.getMarkerList().get(i);
                                ArrayList<String> player_ids = resultData.getStringArrayList("player_ids");
                                if (player_ids.contains(String.valueOf(marker.getId()))) {
                                    marker.setMarkerSignedScore(true);
                                    marker.setYourMarkerSignedAsMarker(true);
                                }
                                mMarker.setMarkerSignedScore(true);
                            }
                            else if (resultData.getString("action_type").equals("player_sign")) {
                                player.setPlayerSignedScore(true);
                                player.setYourMarkerSignedAsMarker(true);
                                mMarker.setPlayerSignedScore(true);
                            }
                            else if (resultData.getString("action_type").equals("edit_scores")) {
                                DigitalScorecardPlayer marker = FoursomeHandler.digitalScorecardFoursome.getMarkerList().get(i);
                                ArrayList<String> player_ids = resultData.getStringArrayList("player_ids");
                                if (player_ids.contains(String.valueOf(marker.getId()))) {
                                    marker.setMarkerSignedScore(false);
                                    marker.setYourMarkerSignedAsMarker(false);
                                }
                                mMarker.setMarkerSignedScore(false);
                            }
                            
                        }
                    }
                    mProgressDialog.dismiss();
                    populateViews();
                }
            }
        }
    }

    /**
     * Landscape saves the action bar params and the pull area height, then shrinks them to 40 dp
     * and 50 dp. Portrait puts the saved values back. On a first portrait call actionBarParams is
     * still null and the saved height 0, and both callers wrap this in a try.
     */
    private void adaptScreen(int orientation)
    {
        if (orientation == 1) {
            actionBarLayout.setLayoutParams(actionBarParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.setMargins(0, toPixels(10), 0, 0);
            headerLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParamsPull = (RelativeLayout.LayoutParams) pullToRefreshLayout.getLayoutParams();
            layoutParamsPull.height = pullToRefreshHeight;
            pullToRefreshLayout.setLayoutParams(layoutParamsPull);
        }
        else {
            actionBarParams= (LinearLayout.LayoutParams) actionBarLayout.getLayoutParams();
            LinearLayout.LayoutParams buttonLayoutParams= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) toPixels(40));
            actionBarLayout.setLayoutParams(buttonLayoutParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParamsPull = (RelativeLayout.LayoutParams) pullToRefreshLayout.getLayoutParams();
            pullToRefreshHeight = layoutParamsPull.height;
            layoutParamsPull.height = toPixels(50);
            pullToRefreshLayout.setLayoutParams(layoutParamsPull);

        }
    }

    /**
     * Handles a rotation without rebuilding the tables. It updates orientation, restarts the
     * timer, closes both keypads, rebinds the keypad for the new orientation, tints the newly
     * bound save button, swaps the rotate icon and adapts the header layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        handleDelay(true);
        keyboardLayoutLandscape.setVisibility(LinearLayout.GONE);
        keyboardLayout.setVisibility(LinearLayout.GONE);
        initKeyboard();
        setLeagueColor();
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rotateImage.setImageDrawable(getResources().getDrawable(R.drawable.digital_scorecard_rotate_device));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rotateImage.setImageDrawable(getResources().getDrawable(R.drawable.digital_scorecard_rotate_device_active));
        }
        try {
            adaptScreen(newConfig.orientation);
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds the tables when PopUp returns a player_position. With no result data the exception
     * is caught and nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            int playerPosition = data.getIntExtra("player_position", -1);
            if (playerPosition != -1) {
                populateViews();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands SERVICE_CLIENT_TAG to the base class for this screen's service tasks.
     */
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

}
