/*
 * Lets a scorer enter one hole's scores for each player in a foursome with an in-layout keypad,
 * then records them through the content provider and starts the update service. Each hole is its
 * own instance of the activity: Next, Prev and Clear relaunch it with the round, foursome,
 * scorecard and target hole as extras and finish the current one, while static fields such as the
 * current hole and the first and last available holes carry over between instances. A cursor
 * loader reads the foursome's player rows, changeCursor parses the per-hole arrays and picks the
 * hole, and onLoadFinished builds one score row per player plus parallel lists of loaded and
 * current scores that decide whether leaving needs an unsaved-changes dialog. Pressing Next first
 * steps through any web pages attached to the hole before moving on, a banner WebView shows a
 * per-hole banner, and a second panel, reached by swipe or tab, shows the round leaderboard in a
 * WebView.
 */
package com.alrilio.android.leaguegenius.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.utils.ComputeStrokeDots;
import com.alrilio.android.leaguegenius.utils.OnSwipeTouchListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own loader callback: initLoader in onCreate leads to onCreateLoader's query, and the
 * rows arrive in onLoadFinished.
 */
public class EnterScoresActivityV2 extends GeniusActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Action keys for showUnsavedScoresDialog, naming what to do once the user confirms dropping
     * edits; the click listeners pass the same literals ("back_pressed", "next", "prev"), and
     * getOnTouchListenerEffect matches ACTION_EXIT_ACTIVITY against the "exit" source string.
     */
    public static final String ACTION_BACK_PRESSED = "back_pressed";
    public static final String ACTION_CLEAR_SCORES = "clear_scores";
    public static final String ACTION_EXIT_ACTIVITY = "exit";
    public static final String ACTION_GO_TO_RESULTS = "go_to_results";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREV = "prev";

    /**
     * Round Id to enter scores for.
     */
    public static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";
    /**
     * Foursome Id to enter scores for.
     */
    public static final String EXTRA_FOURSOME_ID = "com.golfgenius.android.leaguegenius.extra.foursome_id";
    /**
     * Selected scorecard.
     */
    public static final String EXTRA_SELECTED_SCORECARD = "com.golfgenius.android.leaguegenius.extra.selected_scorecard";
    /**
     * Computed last hole available to foursome.
     */
    public static final String EXTRA_COMPUTED_LAST_HOLE = "com.golfgenius.android.leaguegenius.extra.computed_last_hole";

    /**
     * The currentHole for the intent
     */
    public static final String EXTRA_CURRENT_HOLE = "com.golfgenius.android.leaguegenius.extra.current_hole";


    /**
     * Par used by changeCursor when the par entry for the current hole is 0.
     */
    private static final int DEFAULT_PAR = 4;

    private static SharedPreferences mLeagueColors;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";

    private static final String SERVICE_CLIENT_TAG = "edit_scores";

    /**
     * Static position fields set in changeCursor: realPosition equals mCurrentHole, 0-based across
     * scorecards, and normalizedPosition is the 0-based hole within the selected card, e.g.
     * mCurrentHole 20 on scorecard 1 gives 20 + 1 - 18 - 1 = 2.
     */
    private static int normalizedPosition;

    private static int realPosition;

    /**
     * Hole passed in EXTRA_CURRENT_HOLE, reread in every onCreate; -1 means none was given, so
     * changeCursor falls back to the computed last hole or the foursome's last mobile hole.
     */
    private static int intentCurrentHole = -1;

    /**
     * Computed last hole from the intent; changeCursor starts at mComputedLastHole - 1 when no
     * current hole was passed, and every relaunch forwards it unchanged.
     */
    private int mComputedLastHole;
    /**
     * First and last editable 1-based hole numbers, replaced in changeCursor from
     * computeAvailableHoles. They are static, so before the first load they hold 1 and 18 or
     * whatever an earlier instance left, and next/prev navigation wraps between them.
     */
    private static int START_HOLE = 1;
    private static int FINAL_HOLE = 18;

    private long mFoursomeId;
    private long mRoundId;

    private List<EditScoreEntry> mEntries;

    private EnterScoresAdapter mAdapter;

    /**
     * 0-based index of the hole on screen, counted across scorecards, so hole 19 on the second
     * card is 18. Static and shared by all instances; each instance sets it in changeCursor and
     * the navigation methods read it to build the next launch.
     */
    private static int mCurrentHole;
    private int mPar;
    /**
     * Per-hole arrays filled in changeCursor from comma-separated cursor columns, each becoming
     * FINAL_HOLE zeros when the column is empty; mPars and mYardages are indexed by
     * normalizedPosition for the par and distance line.
     */
    private int mPars[];
    private int mYardages[];
    private int mHandicaps[];
    /**
     * Custom labels for the holes of the card; changeCursor blanks any label equal to its own
     * number, so a non-empty entry means the label replaces the number in every hole text.
     */
    private String mHoleLabels[];
    private String mDotsByHole[];
    private String mHalfHandicapByHole[];
    private long mCurrentFoursomeId;
    private String mDistanceUnitsAbv;
    private String hole_text;
    private TextView title;

    //Top bar buttons
    private TextView backArrow;
    private TextView resultsBtn;
    private TextView menuImage;
    private TextView currentHoleNumber;
    private TextView currentParYds;
    private TextView next;
    private TextView next2;
    private TextView prev;
    private TextView prev2;

    //Scrolable list parts
    private LinearLayout hideLinearLayout;
    private LinearLayout listLinearLayout;
    private ScrollView listScrollView;

    //Scrollable list bottom buttons
    private Button btnClearScores;
    private Button btnSaveScores;

    //Keyboard layout parts
    private LinearLayout keyboardLayout;

    //Keyboard buttons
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
    private Button btnC;
    private Button btnX;

    //Web page parts
    private GifImageView mGifImageView;
    private WebView mobile_banner_web_view;
    private RelativeLayout parent_relative_layout;
    private RelativeLayout mobile_banner_relative_layout;
    private RelativeLayout mobile_page_webview_content;
    private RelativeLayout edit_score_page_content;
    private Button continue_next_mobile_page;
    private WebView mWebView;

    //LB WebView
    private WebView lbWebView;
    private RelativeLayout enterScoresPartial;
    private LinearLayout lbWebViewLayout;
    private ProgressDialog mProgressDialog;
    private ValueCallback<Uri> mUploadMessage;

    //Mobile banners
    private HashMap<Long, String> foursome_mobile_banners_hash = new HashMap<Long, String>();
    private String current_hole_banners;
    /**
     * True while a mobile page is on screen; it stops the banner's load callback from revealing
     * the banner over the page.
     */
    private boolean activeMobilePage = false;

    //Mobile pages
    private int number_of_pages = 0;
    /**
     * Page stepping state: current_mobile_page is the next page index to show, -1 when back on the
     * scores, and next_page_exist[i] turns true once page i finishes loading; a page is shown only
     * after its flag is set.
     */
    private int current_mobile_page = -1;
    private boolean[] next_page_exist = new boolean[10];
    /**
     * Set to "btn_next" by goNext and to "btn_continue" after each continue-button press; the
     * continue handler leaves for the next hole only when one of these values is set and no page
     * is left to show.
     */
    private String clicked_action = "";
    private HashMap<Long, JSONArray> foursome_pages_hash = new HashMap<Long, JSONArray>();
    private JSONArray current_hole_pages;

    //OSVersion check
    private boolean isOsVersionLollipopOrHigher;
    /**
     * Set in onCreate from the screen size bucket; it picks the tablet layout, keypad ids and
     * banner ids.
     */
    private boolean isTablet = false;
    int lastHoleMobile;

    //LEague color
    int leagueColor;
    private String red_code;
    private String blue_code;
    private String green_code;

    /**
     * Per-player score strings for this hole, in player order, matching the rows: digits for a
     * typed score, "-1" for empty, "-2" for X and "x" when the player's scoring regime entry is
     * "x". originalPlayerScores keeps the loaded values and is not edited, so any difference means
     * unsaved input.
     */
    private ArrayList<String> currentPlayerScores = new ArrayList<String>();
    private ArrayList<String> originalPlayerScores = new ArrayList<String>();
    /**
     * Text the keypad is about to put into the focused field; onTextChanged records an edit only
     * while this is non-empty and afterTextChanged clears it, so text set by other paths is not
     * recorded as a score.
     */
    private String value = "";
    private GeniusModel.Player[] players;
    private boolean scoresFromServer = true;
    /**
     * Set by the C key so the following afterTextChanged stores an emptied field as "-1" and moves
     * focus one row on instead of searching for an empty hole.
     */
    private boolean sourceBtnIsC = false;
    /**
     * Set in onTextChanged once a typed value is complete, meaning anything other than "" or "1";
     * afterTextChanged then jumps to the next empty score.
     */
    private boolean focusOnNextHole;
    private View currentFocus;
    /**
     * Set by saveScores just before it clicks Next, so the Next handler skips the unsaved-scores
     * dialog; getView stops binding rows once it is set.
     */
    private boolean scoresSent = false;
    private boolean isFoursomeGgid = false;
    private int viewed_holes_counter = 0;

    //Boolean to see if state is started
    private boolean freshActivity = true;

    /**
     * True once the leaderboard page has finished loading; it stops the URL from loading again and
     * the loading dialog and rotate toast from showing again.
     */
    private boolean isLbSet = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size buckets below LARGE lock the activity to portrait; large and extra-large
        // screens count as tablets and keep their orientation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isTablet = true;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            isOsVersionLollipopOrHigher = true;
        } else {
            isOsVersionLollipopOrHigher = false;
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        if (isTablet) {
            setContentView(R.layout.page_enter_scores_v2_tablet);
        } else {
            setContentView(R.layout.page_enter_scores_v2);
        }

        Fabric.with(this, new Crashlytics());
        hole_text = getString(R.string.hole_text);
        // mCurrentFoursomeId and mFoursomeId both read EXTRA_FOURSOME_ID; a missing id, round,
        // scorecard or last hole reads as 0 and a missing current hole as -1.
        mCurrentFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        mSelectedScorecard = getIntent().getIntExtra(EXTRA_SELECTED_SCORECARD, 0);
        mComputedLastHole = getIntent().getIntExtra(EXTRA_COMPUTED_LAST_HOLE, 0);
        intentCurrentHole = getIntent().getIntExtra(EXTRA_CURRENT_HOLE, -1);

        if (mComputedLastHole > 36) {
            normalizedLastHole = mComputedLastHole - 36;
        } else {
            normalizedLastHole = mComputedLastHole;
        }
        if (mComputedLastHole > 18) {
            normalizedLastHole = mComputedLastHole - 18;
        } else {
            normalizedLastHole = mComputedLastHole;
        }
        mFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);

        // Starts the cursor load; players, hole data and score rows are only set once
        // onLoadFinished runs, so nothing in onCreate can read them.
        getSupportLoaderManager().initLoader(0, null, this);

        mAdapter = new EnterScoresAdapter(this);

        // Keeps the system keyboard hidden; scores come from the in-layout keypad, and getView
        // also gives each score field TYPE_NULL input.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mDistanceUnitsAbv = LoginActivity.getDistanceUnits(this, true);

        title = (TextView) findViewById(R.id.title);
        Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        backArrow = (TextView) findViewById(R.id.back_image);

        menuImage = (TextView) findViewById(R.id.menu_img);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        currentHoleNumber = (TextView) findViewById(R.id.currentHoleNumber);
        currentParYds = (TextView) findViewById(R.id.current_par_yds);
        next = (TextView) findViewById(R.id.edit_score_btn_next_hole);
        prev = (TextView) findViewById(R.id.edit_score_btn_prev_hole);

        //Scrollable List
        hideLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_focus);
        listLinearLayout = (LinearLayout) findViewById(R.id.list_linear_layout);
        listScrollView = (ScrollView) findViewById(R.id.scrollView);

        //Keyboard Buttons

        if (isTablet) {
            btn1 = (Button) findViewById(R.id.btn_1_t);
            btn2 = (Button) findViewById(R.id.btn_2_t);
            btn3 = (Button) findViewById(R.id.btn_3_t);
            btn4 = (Button) findViewById(R.id.btn_4_t);
            btn5 = (Button) findViewById(R.id.btn_5_t);
            btn6 = (Button) findViewById(R.id.btn_6_t);
            btn7 = (Button) findViewById(R.id.btn_7_t);
            btn8 = (Button) findViewById(R.id.btn_8_t);
            btn9 = (Button) findViewById(R.id.btn_9_t);
            btnC = (Button) findViewById(R.id.btn_c_t);
            btn0 = (Button) findViewById(R.id.btn_0_t);
            btnX = (Button) findViewById(R.id.btn_x_t);
            btnClearScores = (Button) findViewById(R.id.btn_clear_scores_t);
            btnSaveScores = (Button) findViewById(R.id.edit_score_btn_save_t);
            keyboardLayout = (LinearLayout) findViewById(R.id.keyboardLayout_t);
            findViewById(R.id.keyboardLayout).setVisibility(View.GONE);
        } else {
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
            keyboardLayout = (LinearLayout) findViewById(R.id.keyboardLayout);
            findViewById(R.id.keyboardLayout_t).setVisibility(View.GONE);
        }
        keyboardLayout.setVisibility(View.VISIBLE);

        next2 = (TextView) findViewById(R.id.next2);
        prev2 = (TextView) findViewById(R.id.prev2);

        // Same pattern for the banner: the container of the unused variant is hidden.
        if (isTablet) {
            mobile_banner_web_view = (WebView) findViewById(R.id.mobile_banner_web_view_t);
            mobile_banner_relative_layout = (RelativeLayout) findViewById(R.id.mobile_banner_relative_layout_t);
            RelativeLayout mobileBannerRelativeLayout = (RelativeLayout) findViewById(R.id.mobile_banner_relative_layout);
            mobileBannerRelativeLayout.setVisibility(View.GONE);
            mGifImageView = (GifImageView) findViewById(R.id.loading_dots_gif_t);
        } else {
            mobile_banner_web_view = (WebView) findViewById(R.id.mobile_banner_web_view);
            mobile_banner_relative_layout = (RelativeLayout) findViewById(R.id.mobile_banner_relative_layout);
            RelativeLayout mobileBannerRelativeLayout = (RelativeLayout) findViewById(R.id.mobile_banner_relative_layout_t);
            mobileBannerRelativeLayout.setVisibility(View.GONE);
            mGifImageView = (GifImageView) findViewById(R.id.loading_dots_gif);
        }

        mobile_page_webview_content = (RelativeLayout) findViewById(R.id.mobile_page_webview_content);
        edit_score_page_content = (RelativeLayout) findViewById(R.id.edit_score_page_content);
        parent_relative_layout = (RelativeLayout) findViewById(R.id.parent_relative_layout);

        //Set the font for the back image/hamburger menu
        Typeface fontawesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(fontawesome);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));

        segment0 = (LinearLayout) findViewById(R.id.segment0);
        segment1 = (LinearLayout) findViewById(R.id.segment1);
        circle = (ImageView) findViewById(R.id.circle);
        circle.setBackground(getResources().getDrawable(R.drawable.black_circle));

        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface fontawesome_menu = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(fontawesome_menu);
        menuImage.setText(getString(R.string.hamburger_icon));
        //Make icon bigger than normal font
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        // A foursome opened with is_foursome_ggid gets the hamburger menu, which opens the
        // dashboard, in place of the back arrow.
        isFoursomeGgid = getIntent().getBooleanExtra("is_foursome_ggid", false);
        if (isFoursomeGgid) {
            backArrow.setVisibility(View.GONE);
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
        }

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP returns to a dashboard already in the back stack, clearing the
                // activities above it; mLeagueId is an inherited field.
                Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
                dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                startGeniusActivity(dashboard);
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        resultsBtn.setTypeface(font);
        currentParYds.setTypeface(font);
        title.setTypeface(font);
        btnClearScores.setTextColor(leagueColor);
        next.setTypeface(font);
        prev.setTypeface(font);
        btnClearScores.setTypeface(font);
        btnSaveScores.setTypeface(font);

        //Keyboard
        btn1.setTypeface(font);
        btn2.setTypeface(font);
        btn3.setTypeface(font);
        btn4.setTypeface(font);
        btn5.setTypeface(font);
        btn6.setTypeface(font);
        btn7.setTypeface(font);
        btn8.setTypeface(font);
        btn9.setTypeface(font);
        btnX.setTypeface(font);
        btnC.setTypeface(font);
        btn0.setTypeface(font);
        btnClearScores.setTypeface(font);
        btnSaveScores.setTypeface(font);

        //Back button
        backArrow.setOnTouchListener(getOnTouchListenerEffect("exit"));
        // Leaves at once when every score matches what was loaded; otherwise the dialog asks
        // before the edits are dropped.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areOriginalScores()) {
                    finish();
                } else {
                    showUnsavedScoresDialog("back_pressed");
                }

            }
        });

        //Go to results button
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect("go_to_results"));
        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slides the leaderboard in, the same as a left swipe on the score list.
                goToWebView("scores");

            }
        });

        // Brings the score panel back, the same as a right swipe on the leaderboard.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScoresView("web");
            }
        });

        //Next button
        next.setOnTouchListener(getOnTouchListenerEffect("next"));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After saveScores has sent the hole, scoresSent lets Next go straight on even
                // though the current scores no longer equal the loaded ones.
                if (!areOriginalScores() && !scoresSent) {
                    showUnsavedScoresDialog("next");
                } else {
                    goNext();
                }
            }
        });

        //Prev button
        prev.setOnTouchListener(getOnTouchListenerEffect("prev"));
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchanged scores go straight to the previous hole; edited ones ask first.
                if (areOriginalScores()) {
                    goPrev();
                } else {
                    showUnsavedScoresDialog("prev");
                }
            }
        });

        //Set league color
        setLeagueColor();

        //Keyboard button onClick listeners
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
        btnClearScores.setOnClickListener(getKeyboardButtonListener(ACTION_CLEAR_SCORES));
        btnSaveScores.setOnClickListener(getKeyboardButtonListener("save_scores"));

        // With the "scores" source only a left swipe acts here, opening the leaderboard; a right
        // swipe calls goToScoresView, which ignores this source.
        listScrollView.setOnTouchListener(getSwipeListener(getApplicationContext(), "scores"));

        //LB Web views
        lbWebView = (WebView) findViewById(R.id.lb_webview);
        lbWebViewLayout = (LinearLayout) findViewById(R.id.lb_webview_layout);

        // The tag holds the last seen visibility so the layout listener reacts only when the
        // leaderboard's visibility actually changes, not on every layout pass.
        lbWebViewLayout.setTag(lbWebViewLayout.getVisibility());
        lbWebViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int visibility = lbWebViewLayout.getVisibility();
                        if ((Integer) lbWebViewLayout.getTag() != visibility) {
                            lbWebViewLayout.setTag(lbWebViewLayout.getVisibility());
                            // While the leaderboard shows, rotation follows the sensor, and hiding
                            // it forces portrait, tablets included; the loading dialog appears
                            // only until the page has loaded once.
                            if (visibility == View.VISIBLE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                                if (!isLbSet) {
                                    mProgressDialog = ProgressDialog.show(EnterScoresActivityV2.this, null,
                                            getString(R.string.loading_leaderboard_message), true, false);
                                }
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }
                });

        CookieSyncManager.createInstance(this);

        //Add the recent session cookie to handle lb authentication
        CookieManager.getInstance().setCookie(Uri.parse(GeniusApi.URL_BASE).getHost(),
                GeniusApi.getRecentSessionCookie(this));

        // Wide viewport with overview mode shows the leaderboard zoomed out to fit the screen, and
        // the zoom settings let the user enlarge it.
        final WebSettings webViewSettings = lbWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);

        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        lbWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // These openFileChooser variants are plain methods, not overrides; each keeps the callback
        // in mUploadMessage and opens a chooser with request code 1, which onActivityResult
        // answers.
        lbWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), 1);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.file_browser)), 1);
            }
        });

        lbWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page is loading start progress;
                showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stop progress
                showProgress(false);
                // mProgressDialog exists only if the layout listener created it; on the first
                // finished load the rotate toast shows and isLbSet blocks later reloads, and any
                // exception from the toast or dismiss is swallowed.
                if (mProgressDialog != null) {
                    try {
                        if (!isLbSet) {
                            Toast.makeText(EnterScoresActivityV2.this, getString(R.string.flip_your_device_message), Toast.LENGTH_LONG).show();
                            isLbSet = true;
                        }
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        //No op
                    }
                }
            }
        });

        enterScoresPartial = (RelativeLayout) findViewById(R.id.enter_scores_partial);
        // With the "web" source only a right swipe acts here, returning to the scores.
        lbWebViewLayout.setOnTouchListener(getSwipeListener(getApplicationContext(), "web"));
    }

    private LinearLayout segment0;
    private LinearLayout segment1;
    private ImageView circle;


    /**
     * Recolors a label one character per step, 20 ms apart, re-posting itself until done. With
     * beggin true it walks from index end-1 down to 0, painting dark gray when black is true and
     * black when false; with beggin false it grows a span over 0..start up to end, painting black
     * when black is true and gray when false. Each step copies the current text with its spans, so
     * earlier steps are kept.
     */
    private void performTextColorAnimation(final TextView txt, final boolean black, final int start, final int end, final boolean beggin) {
        if (beggin) {
            final Spannable wordToSpan = new SpannableString(txt.getText());
            if (black)
                wordToSpan.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.dark_gray_ios)), end - 1, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                wordToSpan.setSpan(new ForegroundColorSpan(
                        Color.BLACK), end - 1, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Example for a six-character label called with end 6: indexes 5, 4 and so on are
            // painted down to 0; the call with end 1 paints index 0 and stops because newEnd is 0.
            txt.postDelayed(new Runnable() {
                public void run() {
                    txt.setText(wordToSpan);
                    final int newEnd = end - 1;
                    if (newEnd > 0) {
                        performTextColorAnimation(txt, black, 0, newEnd, true);
                    }
                }
            }, 20);
        } else {
            final Spannable wordToSpan = new SpannableString(txt.getText());
            if (black)
                wordToSpan.setSpan(new ForegroundColorSpan(
                        Color.BLACK), 0, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                wordToSpan.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.dark_gray_ios)), 0, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Example with start 1 and end 6: spans 0..1, 0..2 up to 0..6 are applied, then it
            // stops because newStart would be 7.
            txt.postDelayed(new Runnable() {
                public void run() {
                    txt.setText(wordToSpan);
                    final int newStart = start + 1;
                    if (newStart <= end) {
                        performTextColorAnimation(txt, black, newStart, end, false);
                    }
                }
            }, 20);
        }
    }


    /**
     * Right swipes call goToScoresView and left swipes goToWebView; each target acts only for its
     * own source, so one listener type serves both panels.
     */
    private OnSwipeTouchListener getSwipeListener(Context context, final String source) {
        return new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                goToScoresView(source);
            }

            public void onSwipeLeft() {
                goToWebView(source);
            }
        };
    }

    /**
     * Slides the score panel back over the leaderboard and, when the slide ends, sweeps the title
     * to black and the results label to gray, makes segment0 the league-colored tab and hides the
     * leaderboard layout. Only the "web" source acts.
     */
    private void goToScoresView(String source) {
        if (source.equals("web")) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            enterScoresPartial.setVisibility(View.VISIBLE);
            enterScoresPartial.bringToFront();

            // Starts one screen width left of the panel's current x and ends at the leaderboard
            // layout's x, over 500 ms.
            ObjectAnimator partialAnimator = ObjectAnimator.ofFloat(enterScoresPartial, "translationX", enterScoresPartial.getX() - width, lbWebViewLayout.getX());
            partialAnimator.setDuration(500);
            partialAnimator.start();
            // The listener is attached right after start(); its end callback still arrives because
            // the animation runs over later frames.
            partialAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //nothing, yet
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    performTextColorAnimation(title, false, title.getText().toString().length() - 1, title.getText().toString().length(), true);
                    performTextColorAnimation(resultsBtn, true, resultsBtn.getText().toString().length() - 1, resultsBtn.getText().toString().length(), true);

                    GradientDrawable gb1 = new GradientDrawable();
                    GradientDrawable gb2 = new GradientDrawable();
                    gb1.setColor(leagueColor); // Changes this drawbale to use a single color instead of a gradient
                    gb1.setCornerRadius(30);
                    segment0.setBackground(gb1);
                    gb2.setColor(getResources().getColor(R.color.dark_gray_ios)); // Changes this drawbale to use a single color instead of a gradient
                    gb2.setCornerRadius(30);
                    segment1.setBackground(gb2);
                    lbWebViewLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    //nothing, yet
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    //nothing, yet

                }
            });
        }
    }

    /**
     * Shows the leaderboard layout and slides it in from one screen width to the right; when the
     * slide ends it loads the leaderboard if not yet loaded, sweeps the results label to black and
     * the title to gray, makes segment1 the league-colored tab and hides the score panel. Only the
     * "scores" source acts.
     */
    private void goToWebView(String source) {
        if (source.equals("scores")) {
            lbWebViewLayout.setVisibility(View.VISIBLE);
            lbWebViewLayout.bringToFront();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            ObjectAnimator webViewAnimator = ObjectAnimator.ofFloat(lbWebViewLayout, "translationX", lbWebViewLayout.getX() + width, 0);
            webViewAnimator.setDuration(500);
            webViewAnimator.start();
            webViewAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //nothing, yet
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // URL_ROUND_LEADERBOARD is formatted with the round id; once isLbSet is true
                    // the page already loaded is kept.
                    if (!isLbSet) {
                        lbWebView.loadUrl(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId));
                    }

                    performTextColorAnimation(title, false, 1, title.getText().toString().length(), false);
                    performTextColorAnimation(resultsBtn, true, 1, resultsBtn.getText().toString().length(), false);

                    GradientDrawable gb1 = new GradientDrawable();
                    GradientDrawable gb2 = new GradientDrawable();

                    gb1.setColor(leagueColor); // Changes this drawbale to use a single color instead of a gradient
                    gb1.setCornerRadius(30);
                    segment1.setBackground(gb1);
                    gb2.setColor(getResources().getColor(R.color.dark_gray_ios)); // Changes this drawbale to use a single color instead of a gradient
                    gb2.setCornerRadius(30);
                    segment0.setBackground(gb2);
                    enterScoresPartial.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    //nope
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    //nope
                }
            });
        }
    }

    private int normalizedLastHole;

    /**
     * Moves to the previous hole. On Lollipop and later it first slides the hole labels one slot
     * over (the current label toward prev's place, prev into the middle, prev2 into prev's slot)
     * and relaunches when leftToMiddle ends; on older versions it relaunches at once.
     */
    private void goPrev() {
        if (isOsVersionLollipopOrHigher) {
            next.setVisibility(View.GONE);
            currentParYds.setVisibility(View.GONE);

            currentHoleNumber.setTypeface(null, 0);
            String text = currentHoleNumber.getText().toString();
            currentHoleNumber.setText(text + " >");
            currentHoleNumber.setTextColor(Color.rgb(211, 221, 221));
            currentHoleNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // prev2 shows the hole two before the one on screen: the displayed hole is
            // mCurrentHole + 1, so mCurrentHole - 1 is two back. At or below START_HOLE it wraps
            // from FINAL_HOLE, e.g. with 1 and 18, mCurrentHole 1 (hole 2) gives 18 - (1 - 1) = 18
            // and mCurrentHole 0 gives 17.
            String nextHole = "< " + hole_text + " " + (mCurrentHole - 1);
            if (mCurrentHole <= START_HOLE) {
                nextHole = "< " + hole_text + " " + (FINAL_HOLE - ((START_HOLE) - mCurrentHole));
            }
            prev2.setVisibility(View.VISIBLE);
            prev2.setText(nextHole);

            // Offset 7 skips "< ", hole_text and a space when hole_text is four characters; the
            // parsed number becomes an index within the card and a custom label replaces it if one
            // exists, while a failed parse or index keeps the numeric text.
            try {
                int index = (Integer.parseInt(prev2.getText().toString().substring(7, prev2.length())) - 1) - (mSelectedScorecard * 18);
                if (!mHoleLabels[index].equals("")) {
                    prev2.setText("< " + hole_text + " " + mHoleLabels[index]);
                }
            } catch (Exception e) {
                //do nothing
            }
            // prev takes the hole just before the current one, which is mCurrentHole in 1-based
            // terms, or FINAL_HOLE when the current hole is the first available one.
            if (mCurrentHole == START_HOLE - 1) {
                prev.setText(hole_text + " " + FINAL_HOLE);
            } else {
                prev.setText(hole_text + " " + (mCurrentHole));
            }

            try {
                int index = (Integer.parseInt(prev.getText().toString().substring(5, prev.length())) - 1) - (mSelectedScorecard * 18);
                if (!mHoleLabels[index].equals("")) {
                    prev.setText(hole_text + " " + mHoleLabels[index]);
                }
            } catch (Exception e) {
                //do nothing
            }
            // Distances come from the label positions: horizontally the gap between the current
            // label and prev, vertically half their height difference, all over 300 ms.
            ObjectAnimator middleToLeft = ObjectAnimator.ofFloat(currentHoleNumber, "translationX", 0, (int) ((currentHoleNumber.getX() - prev.getX()) * 0.995));
            ObjectAnimator middleToLeftUp = ObjectAnimator.ofFloat(currentHoleNumber, "translationY", -1 * ((prev.getY() - currentHoleNumber.getY()) / 2), 0);

            ObjectAnimator leftToMiddle = ObjectAnimator.ofFloat(prev, "translationX", 0, currentHoleNumber.getX() - prev.getX());
            ObjectAnimator leftToMiddleDown = ObjectAnimator.ofFloat(prev, "translationY", 0, -1 * ((prev.getY() - currentHoleNumber.getY()) / 2));

            ObjectAnimator deadRightToRight = ObjectAnimator.ofFloat(prev2, "translationX", (currentHoleNumber.getX() - prev.getX()) * -1, 0);

            middleToLeft.setDuration(300);
            middleToLeftUp.setDuration(300);
            leftToMiddle.setDuration(300);
            leftToMiddleDown.setDuration(300);
            deadRightToRight.setDuration(300);

            middleToLeft.start();
            middleToLeftUp.start();
            leftToMiddleDown.start();
            leftToMiddle.start();
            deadRightToRight.start();

            // Only leftToMiddle's end triggers the relaunch; the other animators share its
            // duration.
            leftToMiddle.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //No-op
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    int prevCurrentHole;
                    // Wraps from the first available hole to the last: with START_HOLE 1 and
                    // FINAL_HOLE 18, mCurrentHole 0 goes to 17.
                    if (mCurrentHole == START_HOLE - 1) {
                        prevCurrentHole = FINAL_HOLE - 1;
                    } else {
                        prevCurrentHole = mCurrentHole - 1;
                    }
                    Intent prevActivity = new Intent(EnterScoresActivityV2.this, EnterScoresActivityV2.class);
                    prevActivity.putExtra(EXTRA_ROUND_ID, mRoundId);
                    prevActivity.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                    prevActivity.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                    prevActivity.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                    prevActivity.putExtra("is_foursome_ggid", isFoursomeGgid);
                    prevActivity.putExtra(EXTRA_CURRENT_HOLE, prevCurrentHole);

                    // The new instance gets the same round, foursome, scorecard and computed last
                    // hole; finish drops this one, and overridePendingTransition(0, 0) removes the
                    // window transition so only the label slide is seen.
                    startGeniusActivity(prevActivity);
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    //No-op
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    //No-op
                }
            });
        } else {
            // Same wrap and relaunch without the label animation.
            int prevCurrentHole;
            if (mCurrentHole == START_HOLE - 1) {
                prevCurrentHole = FINAL_HOLE - 1;
            } else {
                prevCurrentHole = mCurrentHole - 1;
            }
            Intent prevActivity = new Intent(this, EnterScoresActivityV2.class);
            prevActivity.putExtra(EXTRA_ROUND_ID, mRoundId);
            prevActivity.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
            prevActivity.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
            prevActivity.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
            prevActivity.putExtra("is_foursome_ggid", isFoursomeGgid);
            prevActivity.putExtra(EXTRA_CURRENT_HOLE, prevCurrentHole);

            startGeniusActivity(prevActivity);
            finish();
            overridePendingTransition(0, 0);
        }

    }

    /**
     * Moves on from the current hole. Loaded web pages for the hole come first, one per press;
     * only when none is left does it return to the scores and, on Lollipop and later, animate the
     * labels and relaunch for the next hole when middle_to_left ends. On older versions it shows
     * the page at current_mobile_page if loaded and otherwise relaunches at once.
     */
    private void goNext() {
        if (isOsVersionLollipopOrHigher) {
            clicked_action = "btn_next";
            clearMobileBannerWebView();
            boolean viewingMobileHolePages = false;
            // Shows the page at current_mobile_page once it has finished loading; otherwise that
            // index is skipped and the next one tried, and if that one is not ready either the
            // index resets to -1 and the scores come back.
            if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                viewCurrentPage();
                viewingMobileHolePages = true;
            } else {
                current_mobile_page = current_mobile_page + 1;
                if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                    viewCurrentPage();
                    viewingMobileHolePages = true;
                } else {
                    current_mobile_page = -1;
                    showScoresContent();
                    viewingMobileHolePages = false;
                }
            }
            // Navigation runs only in a press that did not show a page.
            if ((clicked_action == "btn_next" || clicked_action == "btn_continue") && !viewingMobileHolePages) {
                prev.setVisibility(View.GONE);
                currentParYds.setVisibility(View.GONE);

                currentHoleNumber.setTypeface(null, 0);
                String text = currentHoleNumber.getText().toString();
                currentHoleNumber.setText("< " + text);
                currentHoleNumber.setTextColor(Color.rgb(211, 221, 221));
                currentHoleNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                next2.setVisibility(View.VISIBLE);

                // next2 gets the hole two after the one on screen, mCurrentHole + 3 in 1-based
                // terms, wrapping past FINAL_HOLE: with 1 and 18, mCurrentHole 16 (hole 17) gives
                // 1 + (18 - 18) = 1 and mCurrentHole 17 gives 2.
                String deadLeftHole = hole_text + " " + (mCurrentHole + 3) + " >";
                if (mCurrentHole + 3 > FINAL_HOLE) {
                    deadLeftHole = hole_text + " " + ((START_HOLE) + ((mCurrentHole + 2) - FINAL_HOLE)) + " >";
                }
                next2.setText(deadLeftHole);

                try {
                    // Offset 5 and the trailing two characters frame the number in "hole_text N >"
                    // when hole_text is four characters; a custom label for that hole replaces the
                    // number, and a failed parse keeps it.
                    int index2 = (Integer.parseInt(next2.getText().toString().substring(5, next2.length() - 2)) - 1) - (mSelectedScorecard * 18);
                    if (!mHoleLabels[index2].equals("")) {
                        next2.setText(hole_text + " " + mHoleLabels[index2] + " >");
                    }
                } catch (Exception e) {
                    //do nothing
                }
                // Drops the trailing " >" from next, since that label moves into the middle slot.
                String nexties = next.getText().toString().substring(0, next.getText().length() - 2);
                next.setText(nexties);
                ObjectAnimator current_to_left = ObjectAnimator.ofFloat(currentHoleNumber, "translationX", 0, -1 * ((int) ((currentHoleNumber.getX() - prev.getX()) * 0.995)));
                ObjectAnimator current_to_left_down = ObjectAnimator.ofFloat(currentHoleNumber, "translationY", -1 * ((prev.getY() - currentHoleNumber.getY()) / 2), 0);

                ObjectAnimator middle_to_left = ObjectAnimator.ofFloat(next, "translationX", 0, -1 * (currentHoleNumber.getX() - prev.getX()));
                ObjectAnimator middle_to_left_up = ObjectAnimator.ofFloat(next, "translationY", 0, -1 * ((prev.getY() - currentHoleNumber.getY()) / 2));

                ObjectAnimator next2_to_middle = ObjectAnimator.ofFloat(next2, "translationX", currentHoleNumber.getX() - prev.getX(), 0);

                current_to_left.setDuration(300);
                current_to_left_down.setDuration(300);
                middle_to_left.setDuration(300);
                middle_to_left_up.setDuration(300);
                next2_to_middle.setDuration(300);

                current_to_left.start();
                current_to_left_down.start();
                middle_to_left_up.start();
                middle_to_left.start();
                next2_to_middle.start();

                middle_to_left.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        //No-op
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Wraps from the last available hole to the first: with FINAL_HOLE 18 and
                        // START_HOLE 1, mCurrentHole 17 becomes 0.
                        int nextCurrentHole;
                        if (mCurrentHole == FINAL_HOLE - 1) {
                            nextCurrentHole = START_HOLE - 1;
                        } else {
                            nextCurrentHole = mCurrentHole + 1;
                        }
                        Intent nextActivity = new Intent(EnterScoresActivityV2.this, EnterScoresActivityV2.class);
                        nextActivity.putExtra(EXTRA_ROUND_ID, mRoundId);
                        nextActivity.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                        nextActivity.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                        nextActivity.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                        nextActivity.putExtra("is_foursome_ggid", isFoursomeGgid);
                        nextActivity.putExtra(EXTRA_CURRENT_HOLE, nextCurrentHole);
                        startGeniusActivity(nextActivity);
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //No-op
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //No-op
                    }
                });
            }

        } else {
            // Without animation: a loaded page is shown if current_mobile_page points at one;
            // otherwise the next hole is launched directly.
            clicked_action = "btn_next";
            clearMobileBannerWebView();
            int nextCurrentHole;
            if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                viewCurrentPage();
            } else {
                if (mCurrentHole == FINAL_HOLE - 1) {
                    nextCurrentHole = START_HOLE - 1;
                } else {
                    nextCurrentHole = mCurrentHole + 1;
                }
                Intent nextActivity = new Intent(this, EnterScoresActivityV2.class);
                nextActivity.putExtra(EXTRA_ROUND_ID, mRoundId);
                nextActivity.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                nextActivity.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                nextActivity.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                nextActivity.putExtra("is_foursome_ggid", isFoursomeGgid);
                nextActivity.putExtra(EXTRA_CURRENT_HOLE, nextCurrentHole);
                startGeniusActivity(nextActivity);
                finish();
                overridePendingTransition(0, 0);
            }
        }


    }

    // load mobile pages on webview
    // pages alternate between two web views
    public void loadMobilePages(long round_id, long foursome_id, Integer current_hole) {
        // Prepares the web pages for a hole: both page WebViews are blanked, the count and flags
        // reset, and at most the first two pages loaded by parity, page 0 into view 1 and page 1
        // into view 2, each finished load setting its next_page_exist flag. current_hole is
        // 1-based across cards and reduced to the hole within the selected card.
        WebView webV1 = (WebView) findViewById(R.id.mobile_page_webview_1);
        WebView webV2 = (WebView) findViewById(R.id.mobile_page_webview_2);
        webV1.loadUrl("about:blank");
        webV2.loadUrl("about:blank");
        number_of_pages = 0;
        // Replaces the field with the map stored for this foursome in
        // FoursomeHandler.hole_pages_hash; with no map or no pages the count stays 0 and Next goes
        // straight to the next hole.
        foursome_pages_hash = FoursomeHandler.hole_pages_hash.get(foursome_id);
        if (current_mobile_page == -1) {
            current_mobile_page = 0;
        }
        for (int k = 0; k < next_page_exist.length; k++) {
            next_page_exist[k] = false;
        }
        if (foursome_pages_hash != null && !foursome_pages_hash.isEmpty()) {
            // Example: current_hole 20 on scorecard 1 looks up key 20 - 18 = 2.
            current_hole_pages = foursome_pages_hash.get(current_hole - (mSelectedScorecard * 18));
            if (current_hole_pages != null) {
                number_of_pages = current_hole_pages.length();
                // Only the first two pages load here; viewCurrentPage loads each later one.
                for (int j = 0; j < number_of_pages && j < 2; j++) {
                    try {
                        String page = current_hole_pages.get(j).toString();
                        String url = GeniusApi.BASE_URL + "mobile_pages/" + page;

                        if (url != null) {
                            final int i = j;
                            // Even pages go to mobile_page_webview_1 and odd ones to
                            // mobile_page_webview_2, the same parity showMobilePageContent and
                            // viewCurrentPage use.
                            if (j % 2 == 0) {
                                mWebView = (WebView) findViewById(R.id.mobile_page_webview_1);
                            } else {
                                mWebView = (WebView) findViewById(R.id.mobile_page_webview_2);
                            }
                            CookieSyncManager.createInstance(this);
                            CookieManager.getInstance().setCookie(Uri.parse(url).getHost(),
                                    GeniusApi.getRecentSessionCookie(this));
                            final WebSettings webViewSettings = mWebView.getSettings();
                            webViewSettings.setJavaScriptEnabled(true);
                            webViewSettings.setLoadWithOverviewMode(true);
                            webViewSettings.setUseWideViewPort(true);
                            // Sets whether the WebView should support zooming
                            // using its on-screen zoom controls and gestures.
                            // The particular zoom mechanisms that should be
                            // used can be set with setBuiltInZoomControls(boolean).
                            // This setting does not affect zooming performed using
                            // the zoomIn() and zoomOut() methods. The default is true.
                            webViewSettings.setSupportZoom(false);
                            webViewSettings.setBuiltInZoomControls(false);

                            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            mWebView.setWebChromeClient(new WebChromeClient());
                            if (Build.VERSION.SDK_INT >= 11) {
                                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                            mWebView.loadUrl(url);
                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // i is a final copy of the loop index, so each callback flags
                                    // its own page.
                                    next_page_exist[i] = true;
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //load mobile banners on webview
    private void loadMobileBanners() {
        // Shows this foursome's banner for the hole on screen in the banner WebView, with the
        // looping loading GIF visible until the page finishes. When the banner URL is already the
        // one loaded, the view is revealed without reloading; while a mobile page is active the
        // banner stays hidden.
        foursome_mobile_banners_hash = FoursomeHandler.hole_mobile_banners_hash.get(mFoursomeId);
        mobile_banner_web_view.setVisibility(View.GONE);
        String url = "null";
        if (foursome_mobile_banners_hash != null && !foursome_mobile_banners_hash.isEmpty()) {
            // Key is the 1-based hole within the card: mCurrentHole 18 on scorecard 1 gives 19 -
            // 18 = 1.
            current_hole_banners = foursome_mobile_banners_hash.get((mCurrentHole + 1) - (mSelectedScorecard * 18));
            if (current_hole_banners != null && !current_hole_banners.isEmpty()) {
                mobile_banner_relative_layout.setVisibility(View.VISIBLE);
                mGifImageView.setVisibility(View.VISIBLE);
                try {
                    // reset on each completed loop restarts the GIF so the dots keep moving while
                    // the banner loads; a decoding failure leaves the view without the animation.
                    final GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading_dots);
                    gifFromResource.addAnimationListener(new AnimationListener() {
                        public void onAnimationCompleted(int loopNumber) {
                            gifFromResource.reset();
                        }
                    });
                    mGifImageView.setImageDrawable(gifFromResource);
                } catch (Exception e) {

                }
                url = GeniusApi.BASE_URL + "mobile_banners/" + current_hole_banners;
                if (url != null) {
                    String oldURL = mobile_banner_web_view.getUrl();
                    // getUrl gives the page last loaded into this view, so a match skips the
                    // reload.
                    if (oldURL != null && oldURL.equals(url)) {
                        if (!activeMobilePage) {
                            mobile_banner_web_view.setVisibility(View.VISIBLE);
                            mGifImageView.setVisibility(View.GONE);
                        }
                    } else {
                        CookieSyncManager.createInstance(this);
                        CookieManager.getInstance().setCookie(Uri.parse(url).getHost(),
                                GeniusApi.getRecentSessionCookie(this));
                        final WebSettings webViewSettings = mobile_banner_web_view.getSettings();
                        webViewSettings.setJavaScriptEnabled(true);
                        webViewSettings.setDomStorageEnabled(true);
                        webViewSettings.setDatabaseEnabled(true);

                        webViewSettings.setLoadWithOverviewMode(true);
                        webViewSettings.setUseWideViewPort(true);
                        // Sets whether the WebView should support zooming
                        // using its on-screen zoom controls and gestures.
                        // The particular zoom mechanisms that should be
                        // used can be set with setBuiltInZoomControls(boolean).
                        // This setting does not affect zooming performed using
                        // the zoomIn() and zoomOut() methods. The default is true.
                        webViewSettings.setSupportZoom(false);
                        webViewSettings.setBuiltInZoomControls(false);
                        mobile_banner_web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        mobile_banner_web_view.setWebChromeClient(new WebChromeClient());
                        mobile_banner_web_view.loadUrl(url);
                        mobile_banner_web_view.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Revealed only after the load, so the GIF covers the blank view
                                // meanwhile; skipped while a mobile page is on screen.
                                if (!activeMobilePage) {
                                    mobile_banner_web_view.setVisibility(View.VISIBLE);
                                    mobile_banner_relative_layout.setBackgroundColor(getResources().getColor(R.color.light_gray_ios));
                                    mGifImageView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    clearMobileBannerWebView();
                    mobile_banner_web_view.loadUrl("about:blank");
                }
            }
        }
        if (url == null) {
            clearMobileBannerWebView();
            mobile_banner_web_view.loadUrl("about:blank");
        }
    }

    /**
     * Hides the banner and the GIF but leaves their container as it is.
     */
    public void clearMobileBannerWebView() {
        mobile_banner_web_view.setVisibility(View.GONE);
        mGifImageView.setVisibility(View.GONE);
    }

    /**
     * Gives the top-bar buttons a pressed look: ACTION_DOWN sets the gray pressed colors and any
     * other event, moves included, restores the idle colors.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String source) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (source) {
                        case ACTION_EXIT_ACTIVITY: {
                            backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                            break;
                        }
                        case "go_to_results": {
                            resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
                            break;
                        }
                        case "next": {
                            next.setBackgroundColor(Color.rgb(213, 213, 213));
                            next.setTextColor(Color.rgb(113, 116, 116));
                            break;
                        }
                        case "prev": {
                            prev.setBackgroundColor(Color.rgb(213, 213, 213));
                            prev.setTextColor(Color.rgb(113, 116, 116));
                            break;
                        }
                    }
                } else {
                    switch (source) {
                        case ACTION_EXIT_ACTIVITY: {
                            backArrow.setBackgroundColor(Color.WHITE);
                            break;
                        }
                        case "go_to_results": {
                            resultsBtn.setBackgroundColor(Color.WHITE);
                            break;
                        }
                        case "next": {
                            next.setBackgroundColor(Color.TRANSPARENT);
                            next.setTextColor(Color.rgb(211, 221, 221));
                            break;
                        }
                        case "prev": {
                            prev.setBackgroundColor(Color.TRANSPARENT);
                            prev.setTextColor(Color.rgb(211, 221, 221));
                            break;
                        }
                    }
                }
                // Returning false leaves the event to the view, so the click listeners still fire.
                return false;
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate and changes nothing; later resumes reset the title to
        // black and the results label to gray, the colors of the score tab.
        if (freshActivity) {
            freshActivity = false;
        } else {
            Spannable wordToSpan = new SpannableString(title.getText().toString());
            wordToSpan.setSpan(new ForegroundColorSpan(
                    Color.BLACK), 0, title.getText().toString().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spannable wordToSpan2 = new SpannableString(resultsBtn.getText().toString());
            wordToSpan2.setSpan(new ForegroundColorSpan(
                    getResources().getColor(R.color.dark_gray_ios)), 0, resultsBtn.getText().toString().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(wordToSpan);
            resultsBtn.setText(wordToSpan2);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 belongs to the leaderboard's file chooser. A cancelled pick or a missing
        // intent delivers null, and the callback is cleared so a later result cannot reach it.
        if (requestCode == 1) {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    /**
     * Reads the league's RGB components from the league_colors preferences; a missing or
     * non-numeric component makes parseInt throw, and the catch picks a resource color by
     * comparing EnterScoresPagerActivity.packageName. The color then goes to the back arrow, save
     * and clear buttons and segment0 as the active tab, with segment1 gray.
     */
    public void setLeagueColor() {
        try {
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, Context.MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            //set default color to be league color
            if (EnterScoresPagerActivity.packageName.equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }

        backArrow.setTextColor(leagueColor);
        btnSaveScores.setBackgroundColor(leagueColor);
        btnClearScores.setTextColor(leagueColor);

        GradientDrawable gb1 = new GradientDrawable();
        GradientDrawable gb2 = new GradientDrawable();
        gb1.setColor(leagueColor); // Changes this drawbale to use a single color instead of a gradient
        gb1.setCornerRadius(30);
        segment0.setBackground(gb1);
        gb2.setColor(getResources().getColor(R.color.dark_gray_ios)); // Changes this drawbale to use a single color instead of a gradient
        gb2.setCornerRadius(30);
        segment1.setBackground(gb2);
    }

    /**
     * Builds the listener for one keypad key. Digits write into whichever EditText has focus: a
     * field holding "" or "1" gets the digit appended, anything else is replaced, so entries run 1
     * to 9 and 10 to 19. Every edit goes through setText, so the row's TextWatcher records it.
     */
    public View.OnClickListener getKeyboardButtonListener(final String sourceBtn) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sourceBtn) {
                    case "C": {
                        // Backspace: value holds the shortened text, e.g. "12" becomes "1"; when
                        // the field ends empty value is "", so onTextChanged records nothing and
                        // afterTextChanged stores "-1" because sourceBtnIsC is set.
                        if (getCurrentFocus() instanceof EditText) {
                            EditText sourceEdittext = (EditText) getCurrentFocus();
                            value = sourceEdittext.getText().toString();
                                /*
                                Removing value inputted
                                 */
                            if (value != null && value.length() > 0) {
                                value = value.substring(0, value.length() - 1);
                            }
                            sourceBtnIsC = true;
                            sourceEdittext.setText(value);

                        }
                        break;
                    }
                    // X replaces the field unless it holds a lone "1", which stays open for a
                    // second digit; onTextChanged records X as "-2".
                    case "X": {
                        value = "X";
                        if (getCurrentFocus() instanceof EditText) {
                            EditText sourceEdittext = (EditText) getCurrentFocus();
                            if (!sourceEdittext.getText().toString().equals("1")) {
                                sourceEdittext.setText("X");
                            }
                        }
                        break;
                    }
                    // 0 only completes "1" into "10"; in any other field it does nothing.
                    case "0": {
                        if (getCurrentFocus() instanceof EditText) {
                            EditText sourceEdittext = (EditText) getCurrentFocus();
                            if (sourceEdittext.getText().toString().equals("1")) {
                                sourceEdittext.setText(sourceEdittext.getText().toString() + "0");
                            }
                        }
                        break;
                    }
                    // Sends this hole's scores and moves on to the next hole.
                    case "save_scores": {
                        saveScores();
                        break;
                    }
                    // Clear relaunches the same hole, so the stored scores come back and keypad
                    // edits are dropped; with edits pending the dialog asks first.
                    case ACTION_CLEAR_SCORES: {
                        if (areOriginalScores()) {
                            Intent intent = new Intent(EnterScoresActivityV2.this, EnterScoresActivityV2.class);
                            intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                            intent.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                            intent.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                            intent.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                            intent.putExtra(EXTRA_CURRENT_HOLE, mCurrentHole);
                            intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                            startGeniusActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            showUnsavedScoresDialog(ACTION_CLEAR_SCORES);
                        }
                        break;
                    }
                    // Example: an empty field pressed with 1 shows "1", then 4 makes "14"; a field
                    // holding "7" pressed with 3 becomes "3".
                    default: {
                        if (getCurrentFocus() instanceof EditText) {
                            EditText sourceEdittext = (EditText) getCurrentFocus();
                            if (sourceEdittext.getText().toString().equals("1") || sourceEdittext.getText().toString().equals("")) {
                                value = sourceEdittext.getText().toString() + sourceBtn;

                                sourceEdittext.setText(value);
                            } else {
                                value = "" + sourceBtn;
                                sourceEdittext.setText(value);

                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Compares loaded and current score strings position by position; true when all match, and
     * also when nothing has loaded, since the loop then does not run.
     */
    private boolean areOriginalScores() {
        for (int i = 0; i < originalPlayerScores.size(); i++) {
            if (!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks before dropping unsaved edits: continue runs the deferred action, cancel stays on this
     * hole with the edits. The returned dialog is already shown.
     */
    private AlertDialog showUnsavedScoresDialog(final String action) {
        String message = getString(R.string.ss_unsaved_scores_dialog_message);
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (action) {
                            // Relaunches the same hole, so the scores shown come back from the
                            // stored data.
                            case ACTION_CLEAR_SCORES: {
                                Intent intent = new Intent(EnterScoresActivityV2.this, EnterScoresActivityV2.class);
                                intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                                intent.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                                intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                                intent.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                                intent.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                                intent.putExtra(EXTRA_CURRENT_HOLE, mCurrentHole);
                                startGeniusActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                break;
                            }
                            case ACTION_PREV: {
                                goPrev();
                                break;
                            }
                            case ACTION_NEXT: {
                                goNext();
                                break;
                            }
                            case ACTION_BACK_PRESSED: {
                                finish();
                                break;
                            }
                            // Switches to the leaderboard at once, without the slide, loading it
                            // if it has not loaded yet.
                            case ACTION_GO_TO_RESULTS: {
                                enterScoresPartial.setVisibility(View.GONE);
                                lbWebViewLayout.setVisibility(View.VISIBLE);
                                if (!isLbSet) {
                                    lbWebView.loadUrl(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId));
                                }
                                title.setTextColor(getResources().getColor(R.color.dark_gray_ios));
                                resultsBtn.setTextColor(Color.BLACK);

                                GradientDrawable gb1 = new GradientDrawable();
                                GradientDrawable gb2 = new GradientDrawable();

                                gb1.setColor(leagueColor); // Changes this drawbale to use a single color instead of a gradient
                                gb1.setCornerRadius(30);
                                segment1.setBackground(gb1);
                                gb2.setColor(getResources().getColor(R.color.dark_gray_ios)); // Changes this drawbale to use a single color instead of a gradient
                                gb2.setCornerRadius(30);
                                segment0.setBackground(gb2);
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //no-op
                    }
                })
                .show();

    }

    /**
     * Records the hole and moves on: builds an EditScoreRequest, inserts it as a row through the
     * content provider, starts the UPDATE_SCORES service with the request, updates the local
     * player and foursome rows in the background, then clicks Next.
     */
    private void saveScores() {
        GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();
        request.foursomeId = mFoursomeId;
        // holeNumber is 1-based in the scores array, whose cards lie 21 entries apart: hole 19 on
        // scorecard 1 (mCurrentHole 18) gives 18 + 1 + 3 = 22, the entry at index 21.
        request.holeNumber = mCurrentHole + 1 + mSelectedScorecard * 3;
        // players and currentPlayerScores are filled in the same order in onLoadFinished, so index
        // i of playerIds and scores refers to the same player.
        long[] playerIds = new long[players.length];
        for (int i = 0; i < players.length; i++) {
            playerIds[i] = players[i].playerId;
        }
        request.playerIds = playerIds;

        // A non-editable "x" is sent as -1, while "-1" and "-2" pass through parseInt unchanged:
        // "4", "-2", "x", "-1" become 4, -2, -1, -1.
        int[] scores = new int[currentPlayerScores.size()];
        for (int i = 0; i < currentPlayerScores.size(); i++) {
            if (currentPlayerScores.get(i).equals("x")) {
                scores[i] = -1;
            } else {
                scores[i] = Integer.parseInt(currentPlayerScores.get(i));
            }
        }

        request.scores = scores;

        // Loop variables for toString and insertion into DB
        StringBuilder playerIdsString = new StringBuilder();
        // Joins the ids into "id1,id2,..." and removes the trailing comma; scores are joined the
        // same way below.
        for (long playerId : request.playerIds) {
            playerIdsString.append(playerId);
            playerIdsString.append(',');
        }
        if (playerIdsString.length() > 0) {
            playerIdsString.deleteCharAt(playerIdsString.length() - 1);
        }
        StringBuilder scoresString = new StringBuilder();
        for (int score : request.scores) {
            scoresString.append(score);
            scoresString.append(',');
        }
        if (scoresString.length() > 0) {
            scoresString.deleteCharAt(scoresString.length() - 1);
        }

        // Insert offline transaction into DB
        ContentValues values = new ContentValues();
        values.put("foursome_id", request.foursomeId);
        values.put("hole_number", request.holeNumber);
        values.put("player_ids", playerIdsString.toString());
        values.put("scores", scoresString.toString());
        values.put("status", 1);
        getContentResolver().insert(GeniusModel.EditScoreRequest.CONTENT_URI, values);

        // Execute the UPDATE_SCORES service as a task
        Intent serviceClientIntent = new Intent(this, GeniusService.class);
        // The request travels as an intent extra to GeniusService; startGeniusTask is inherited.
        serviceClientIntent.setAction("com.alrilio.android.leaguegenius.action.UPDATE_SCORES");
        serviceClientIntent.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", request);
        startGeniusTask(serviceClientIntent);

        asyncUpdateLocalScores(request);
        Toast.makeText(this, R.string.edit_score_save_success, Toast.LENGTH_SHORT).show();

        // Must be set before performClick: the Next listener checks scoresSent, and without it the
        // edited scores would bring up the unsaved-scores dialog.
        scoresSent = true;
        next.performClick();
    }

    /**
     * Runs as an AsyncTask so the provider work stays off the main thread: one updateLocalScore
     * per player, then last_hole_mobile on the foursome row set to request.holeNumber, then change
     * notifications on the round's scorecard URIs, one of which is the URI this activity's loader
     * queries.
     */
    private void asyncUpdateLocalScores(final GeniusModel.EditScoreRequest request) {
        new AsyncTask<GeniusModel.EditScoreRequest, Void, Void>() {
            @Override
            protected Void doInBackground(GeniusModel.EditScoreRequest... params) {
                GeniusModel.EditScoreRequest request = params[0];
                for (int i = 0; i < request.playerIds.length; i++) {
                    updateLocalScore(request.playerIds[i], request.scores[i], request.holeNumber);
                }
                ContentResolver cr = getContentResolver();

                //Update the foursome's last mobile hole in DB
                ContentValues values = new ContentValues();
                values.put("last_hole_mobile", request.holeNumber);
                String foursomeIdStr = Long.toString(mFoursomeId);
                String roundIdStr = Long.toString(mRoundId);
                cr.update(GeniusModel.Foursome.CONTENT_URI, values, "foursome_id=? AND foursome_round_id=?",
                        new String[]{foursomeIdStr, roundIdStr});

                // notify that scorecards for this round have changed
                cr.notifyChange(GeniusModel.Round.buildRoundScorecardsUri(mRoundId), null);
                cr.notifyChange(GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId), null);
                return null;
            }
        }.execute(request);
    }

    /**
     * Update local scores for a single foursome, player and hole number.
     *
     * @param playerId player whose score to update.
     */
    private void updateLocalScore(long playerId, int score, int holeNumber) {
        // Rewrites one entry of the player's comma-separated scores. A missing or short array is
        // grown to holeNumber entries with the gaps 0, so "4,5" with holeNumber 5 and score 3
        // becomes "4,5,0,0,3"; an unparsable stored entry comes back as 0. The where clause and
        // its arguments share one array, split with copyOfRange.
        final String[] where = {"player_foursome_id=? AND player_id=?",
                Long.toString(mFoursomeId),
                Long.toString(playerId)};
        String[] playerProjection = new String[]{"scores"};

        final ContentResolver cr = getContentResolver();
        Cursor playerCursor = cr.query(GeniusModel.Player.CONTENT_URI, playerProjection,
                where[0], Arrays.copyOfRange(where, 1, where.length), null);
        if (playerCursor != null) {
            if (playerCursor.moveToFirst()) {
                String scoresStr = playerCursor.getString(0);
                int[] scores = unpackIntegerHash(scoresStr, ",");
                if (scores == null) {
                    scores = new int[holeNumber];
                } else if (scores.length <= holeNumber - 1) {
                    scores = Arrays.copyOf(scores, holeNumber);
                }
                scores[holeNumber - 1] = score;

                // Loop variables for toString and insertion into DB
                StringBuilder scoresString = new StringBuilder();
                for (int scoreItem : scores) {
                    scoresString.append(scoreItem);
                    scoresString.append(',');
                }
                if (scoresString.length() > 0) {
                    scoresString.deleteCharAt(scoresString.length() - 1);
                }

                // update scores in player table
                ContentValues values = new ContentValues();
                values.put("scores", scoresString.toString());
                cr.update(GeniusModel.Player.CONTENT_URI, values, where[0],
                        Arrays.copyOfRange(where, 1, where.length));
            }

            playerCursor.close();
        }
    }

    /**
     * Shows the page at current_mobile_page, labels the continue button with its position when
     * there are at least two pages (index 0 of 3 ends in "1 / 3"), and advances the index. With
     * three pages: page 0 shows in view 1; page 1 shows in view 2 while page 2 loads into view 1;
     * page 2 then shows in view 1 once loaded.
     */
    private void viewCurrentPage() {
        if (number_of_pages >= 2) {
            String next_buttonStr = getString(R.string.match_play_clear_scores_dialog_continue) + " " + String.valueOf(current_mobile_page + 1) + " / " + String.valueOf(number_of_pages);
            continue_next_mobile_page.setText(next_buttonStr);
        } else {
            continue_next_mobile_page.setText(getString(R.string.match_play_clear_scores_dialog_continue));
        }
        showMobilePageContent();
        // From the second page on, the page after this one loads into the hidden WebView, which
        // held the page before this one.
        final int nextPage = current_mobile_page + 1;
        if (current_mobile_page >= 1 && nextPage < number_of_pages) {
            String nextUrl = GeniusApi.BASE_URL + "mobile_pages/" + current_hole_pages.optString(nextPage);
            WebView nextWebView = (WebView) findViewById(nextPage % 2 == 0 ? R.id.mobile_page_webview_1 : R.id.mobile_page_webview_2);
            CookieManager.getInstance().setCookie(Uri.parse(nextUrl).getHost(), GeniusApi.getRecentSessionCookie(this));
            nextWebView.loadUrl(nextUrl);
            nextWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    next_page_exist[nextPage] = true;
                }
            });
        }
        current_mobile_page = current_mobile_page + 1;
    }

    /**
     * Swaps the screen to the page view: scores, keypad, banner and GIF hidden, and the WebView
     * matching current_mobile_page's parity shown with the other hidden. It reads the index before
     * viewCurrentPage increments it.
     */
    private void showMobilePageContent() {
        mobile_page_webview_content.setVisibility(View.VISIBLE);
        parent_relative_layout.setBackgroundColor(Color.WHITE);
        edit_score_page_content.setVisibility(View.GONE);
        mGifImageView.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.GONE);
        if (current_mobile_page % 2 == 0) {
            WebView web_view_2 = (WebView) findViewById(R.id.mobile_page_webview_2);
            web_view_2.setVisibility(View.GONE);
            mWebView = (WebView) findViewById(R.id.mobile_page_webview_1);
        } else {
            WebView web_view_1 = (WebView) findViewById(R.id.mobile_page_webview_1);
            web_view_1.setVisibility(View.GONE);
            mWebView = (WebView) findViewById(R.id.mobile_page_webview_2);
        }
        mWebView.setVisibility(View.VISIBLE);

        mobile_banner_web_view.setVisibility(View.GONE);
        activeMobilePage = true;
    }

    /**
     * Returns from the pages to the scores; the keypad reopens only when some player's score is
     * still "-1".
     */
    private void showScoresContent() {
        mobile_page_webview_content.setVisibility(View.GONE);
        parent_relative_layout.setBackgroundColor(getResources().getColor(R.color.light_gray_ios));
        edit_score_page_content.setVisibility(View.VISIBLE);
        mGifImageView.setVisibility(View.GONE);
        mobile_banner_web_view.setVisibility(View.GONE);

        for (int i = 0; i < currentPlayerScores.size(); i++) {
            if (currentPlayerScores.get(i).equals("-1")) {
                keyboardLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        activeMobilePage = false;
    }

    /**
     * Hides the keypad when every loaded score is filled, X or non-editable; any "-1" leaves it
     * visible as onCreate set it.
     */
    private void computeKeyboardVisibility() {
        //Should the keyboard be open by default?
        boolean shouldBeClosed = true;

        for (int i = 0; i < originalPlayerScores.size(); i++) {
            if (originalPlayerScores.get(i).equals("-1")) {
                shouldBeClosed = false;
                break;
            }
        }

        if (shouldBeClosed) {
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the rows for this round and foursome sorted by position, using EnterScoresActivity's
     * projection; changeCursor reads columns by index, so that projection's column order matters.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        return new CursorLoader(this,
                GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId),
                EnterScoresActivity.EditScoreQuery.PROJECTION, null, null, "position");
    }

    /**
     * Column indexes changeCursor reads, which also reads 13, 15, 16 and 17 directly;
     * onCreateLoader passes EnterScoresActivity.EditScoreQuery.PROJECTION, so these indexes apply
     * to that projection's columns.
     */
    interface EditScoreQuery {
        String[] PROJECTION = {
                "player._id",
                "foursome_id",
                "last_hole_mobile",
                "player_id",
                "position",
                "scores",
                "player_name",
                "player_verified",
                "tee_pars",
                "tee_yardages",
                "tee_handicaps",
                "scoring_regime_array",
                "hole_labels",
                "dots_by_hole",
                "half_handicap_by_hole",
                "combined_dots_by_hole"
        };

        int FOURSOME_ID = 1;
        int LAST_HOLE_MOBILE = 2;
        int PLAYER_ID = 3;
        int POSITION = 4;
        int SCORES = 5;
        int PLAYER_NAME = 6;
        int PARS = 7;
        int YARDAGES = 8;
        int HANDICAPS = 9;
        int SCORING_REGIME_ARRAY = 10;
        int HOLE_LABELS = 11;
        int DOTS_BY_HOLE = 12;
        int HALF_HANDICAP_BY_HOLE = 13;
        int COMBINED_DOTS_BY_HOLE = 14;

    }

    /**
     * Back first closes the keypad, keeping its space (INVISIBLE); the next back leaves or asks
     * about unsaved scores.
     */
    @Override
    public void onBackPressed() {
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        } else {
            if (areOriginalScores()) {
                finish();
            } else {
                showUnsavedScoresDialog(ACTION_BACK_PRESSED);
            }
        }

    }


    /**
     * Runs after each load: changeCursor parses the rows, picks the hole and builds the entries;
     * then each player's loaded score is captured twice, one row per player is inflated into the
     * list, focus goes to the first empty score after 300 ms, and banners, pages and the continue
     * button are set up. Any exception ends the rest silently, e.g. when no row loaded and players
     * is still null.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);

        try {
            for (int i = 0; i < players.length; i++) {
                // Index into the per-player arrays is mCurrentHole plus 3 per earlier card, so
                // hole 19 on scorecard 1 reads index 18 + 3 = 21; a non-editable "x" is kept as
                // text, otherwise the stored number is used.
                String score = players[i].scoring_regime_array[mCurrentHole + (mSelectedScorecard * 3)];
                if (!score.equals("x")) {
                    score = String.valueOf(players[i].scores[mCurrentHole + (mSelectedScorecard * 3)]);
                }
                // A stored 0 is tracked as "-2", which the row shows as X.
                if (score.equals("0")) {
                    score = "-2";
                }
                originalPlayerScores.add(score);
                currentPlayerScores.add(score);
            }
            // Rows are added only while the index is below getCount; each getView call gets a null
            // view and inflates a new row.
            for (int i = 0; i <= players.length; i++) {
                if (mAdapter.getCount() > i) {
                    View playerLayout = mAdapter.getView(i, null, null);
                    listLinearLayout.addView(playerLayout);
                }
            }
            // The delay gives the new rows time to be laid out, since the scroll target is
            // computed from a row's measured height.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusOnFirstEmptyHole(0, "init");
                }
            }, 300);

            computeKeyboardVisibility();
            //load mobile banners
            loadMobileBanners();
            //load mobile pages
            loadMobilePages(mRoundId, mFoursomeId, mCurrentHole + 1);
            continue_next_mobile_page = (Button) findViewById(R.id.continue_next_mobile_page);
            continue_next_mobile_page.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf"));
            continue_next_mobile_page.setBackgroundColor(leagueColor);
            // Continue on a page repeats goNext's page stepping; when no page is left and the last
            // action was Next or Continue it leaves for the next hole, animated on Lollipop and
            // later. clicked_action becomes "btn_continue" after every press.
            continue_next_mobile_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean viewingMobileHolePages = false;
                    if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                        viewCurrentPage();
                        viewingMobileHolePages = true;
                    } else {
                        current_mobile_page = current_mobile_page + 1;
                        if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                            viewCurrentPage();
                            viewingMobileHolePages = true;
                        } else {
                            current_mobile_page = -1;
                            showScoresContent();
                            viewingMobileHolePages = false;
                        }
                    }
                    int nextCurrentHole;
                    if ((clicked_action == "btn_next" || clicked_action == "btn_continue") && !viewingMobileHolePages) {
                        if (isOsVersionLollipopOrHigher) {
                            prev.setVisibility(View.GONE);
                            currentParYds.setVisibility(View.GONE);

                            currentHoleNumber.setTypeface(null, 0);
                            String text = currentHoleNumber.getText().toString();
                            currentHoleNumber.setText("< " + text);
                            currentHoleNumber.setTextColor(Color.rgb(211, 221, 221));
                            currentHoleNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                            next2.setVisibility(View.VISIBLE);

                            String deadLeftHole = hole_text + " " + (mCurrentHole + 3) + " >";
                            if (mCurrentHole + 3 > FINAL_HOLE) {
                                deadLeftHole = hole_text + " " + ((START_HOLE) + ((mCurrentHole + 2) - FINAL_HOLE)) + " >";
                            }
                            next2.setText(deadLeftHole);

                            try {
                                int index2 = (Integer.parseInt(next2.getText().toString().substring(5, next2.length() - 2)) - 1) - (mSelectedScorecard * 18);
                                if (!mHoleLabels[index2].equals("")) {
                                    next2.setText(hole_text + " " + mHoleLabels[index2] + " >");
                                }
                            } catch (Exception e) {
                                //do nothing
                            }
                            String nexties = next.getText().toString().substring(0, next.getText().length() - 2);
                            next.setText(nexties);
                            ObjectAnimator current_to_left = ObjectAnimator.ofFloat(currentHoleNumber, "translationX", 0, -1 * ((int) ((currentHoleNumber.getX() - prev.getX()) * 0.995)));
                            ObjectAnimator current_to_left_down = ObjectAnimator.ofFloat(currentHoleNumber, "translationY", -1 * ((prev.getY() - currentHoleNumber.getY()) / 2), 0);

                            ObjectAnimator middle_to_left = ObjectAnimator.ofFloat(next, "translationX", 0, -1 * (currentHoleNumber.getX() - prev.getX()));
                            ObjectAnimator middle_to_left_up = ObjectAnimator.ofFloat(next, "translationY", 0, -1 * ((prev.getY() - currentHoleNumber.getY()) / 2));

                            ObjectAnimator next2_to_middle = ObjectAnimator.ofFloat(next2, "translationX", currentHoleNumber.getX() - prev.getX(), 0);

                            current_to_left.setDuration(300);
                            current_to_left_down.setDuration(300);
                            middle_to_left.setDuration(300);
                            middle_to_left_up.setDuration(300);
                            next2_to_middle.setDuration(300);

                            current_to_left.start();
                            current_to_left_down.start();
                            middle_to_left_up.start();
                            middle_to_left.start();
                            next2_to_middle.start();

                            middle_to_left.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    //No-op
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    int nextCurrentHole;
                                    if (mCurrentHole == FINAL_HOLE - 1) {
                                        nextCurrentHole = START_HOLE - 1;
                                    } else {
                                        nextCurrentHole = mCurrentHole + 1;
                                    }
                                    Intent nextActivity = new Intent(EnterScoresActivityV2.this, EnterScoresActivityV2.class);
                                    nextActivity.putExtra(EXTRA_ROUND_ID, mRoundId);
                                    nextActivity.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                                    nextActivity.putExtra("is_foursome_ggid", isFoursomeGgid);
                                    nextActivity.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                                    nextActivity.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                                    nextActivity.putExtra(EXTRA_CURRENT_HOLE, nextCurrentHole);
                                    startGeniusActivity(nextActivity);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    //No-op
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                    //No-op
                                }
                            });
                        } else {
                            if (mCurrentHole == FINAL_HOLE - 1) {
                                nextCurrentHole = START_HOLE - 1;
                            } else {
                                nextCurrentHole = mCurrentHole + 1;
                            }
                            Intent nextActivity = new Intent(EnterScoresActivityV2.this, EnterScoresActivityV2.class);
                            nextActivity.putExtra(EXTRA_ROUND_ID, mRoundId);
                            nextActivity.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                            nextActivity.putExtra("is_foursome_ggid", isFoursomeGgid);
                            nextActivity.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                            nextActivity.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                            nextActivity.putExtra(EXTRA_CURRENT_HOLE, nextCurrentHole);
                            startGeniusActivity(nextActivity);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                    clicked_action = "btn_continue";
                }
            });
        } catch (Exception e) {
            //Continue loading
        }
    }


    /**
     * Splits packedString on delimiter, a regex as String.split takes, into ints; null or empty
     * input returns null and an unparsable piece stays 0, so "4,x,5" gives [4, 0, 5].
     */
    public static int[] unpackIntegerHash(String packedString, String delimiter) {
        int arr[] = null;
        if (!TextUtils.isEmpty(packedString)) {
            String[] split = packedString.split(delimiter);
            arr = new int[split.length];

            for (int i = 0; i < split.length; i++) {
                try {
                    arr[i] = Integer.parseInt(split[i]);
                } catch (NumberFormatException e) {
                }
            }
        }

        return arr;
    }

    /**
     * Filled in changeCursor from computeAvailableHoles; its first and last entries become
     * START_HOLE and FINAL_HOLE.
     */
    public List<Integer> availableHoles;
    public int mSelectedScorecard;

    /**
     * Returns, in ascending order, the 1-based hole numbers on the selected card that at least one
     * player may edit, meaning their regime entry is "editable". Cards lie 21 entries apart in the
     * regime array, so card 1 scans indexes 21 to 38 and card 2 42 to 59, and subtracting 3 per
     * card maps back to hole numbers: index 42 on card 2 is 42 - 6 + 1 = 37.
     */
    private static List<Integer> computeAvailableHoles(GeniusModel.Player[] players, int mSelectedScorecard) {
        boolean canEdit;
        int startIndex = 0;
        int finalIndex = 18;
        if (mSelectedScorecard == 1) {
            startIndex = 21;
            finalIndex = 39;
        }
        if (mSelectedScorecard == 2) {
            startIndex = 42;
            finalIndex = 60;
        }

        List<Integer> availableHoles = new ArrayList<Integer>();
        for (int i = startIndex; i < finalIndex; i++) {
            canEdit = false;
            for (GeniusModel.Player player : players) {
                if (player.scoring_regime_array != null &&
                        player.scoring_regime_array[i] != null &&
                        player.scoring_regime_array[i].equals("editable")) {
                    canEdit = true;
                }
            }
            if (canEdit) {
                availableHoles.add(i - (mSelectedScorecard * 3) + 1);
            }
        }

        return availableHoles;
    }

    /**
     * Moves focus to an empty score and scrolls to it. First it looks for an empty, enabled,
     * visible EditText in a row after textChangedcurrentHole, then for the first such field from
     * the top. If none is empty, the "init" call scrolls to the top and parks focus on
     * hideLinearLayout, while other calls focus leaf (row + 1) × 2 - 1, e.g. 3 for row 1.
     */
    public void focusOnFirstEmptyHole(int textChangedcurrentHole, String source) {
        List<View> allChildren = getAllChildren(listLinearLayout);
        boolean happened = false;
        // A row index at or past the entry count skips straight to the search from the top.
        if (textChangedcurrentHole < mEntries.size()) {
            int counter = 0;
            for (int k = 0; k < allChildren.size(); k++) {
                View view = allChildren.get(k);
                if (view instanceof EditText) {
                    counter++;
                    EditText thisHole = (EditText) view;

                    if (thisHole.getText().toString().equals("")) {
                        if (thisHole.isEnabled()) {
                            // (k + 1) / 2 turns the leaf index into a row number, e.g. leaf 5
                            // counts as row 3, so only fields past the edited row qualify.
                            if (((k + 1) / 2) > textChangedcurrentHole) {
                                if (thisHole.getVisibility() == View.VISIBLE) {
                                    // Scroll target is the number of EditTexts before this one
                                    // times the height of the first hole_container found in the
                                    // window, so the third score field scrolls to 2 × that height.
                                    ObjectAnimator listViewAnimator = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (counter - 1) * (thisHole.getRootView().findViewById(R.id.hole_container).getHeight()));
                                    listViewAnimator.setDuration(500);
                                    listViewAnimator.start();
                                    thisHole.requestFocus();
                                    happened = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Search from the top, used when no empty field follows the edited row.
        if (!happened) {
            int counter2 = 0;
            for (int k = 0; k < allChildren.size(); k++) {
                View view = allChildren.get(k);
                if (view instanceof EditText) {
                    counter2++;
                    EditText thisHole = (EditText) view;

                    if (thisHole.getText().toString().equals("")) {
                        if (thisHole.isEnabled()) {
                            if (thisHole.getVisibility() == View.VISIBLE) {
                                ObjectAnimator listViewAnimator = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (counter2 - 1) * (thisHole.getRootView().findViewById(R.id.hole_container).getHeight()));
                                listViewAnimator.setDuration(500);
                                listViewAnimator.start();
                                thisHole.requestFocus();
                                happened = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!happened) {
            if (source.equals("init")) {
                ObjectAnimator listViewAnimator2 = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), 0);
                listViewAnimator2.setDuration(500);
                listViewAnimator2.start();
                hideLinearLayout.requestFocus();
            } else {
                int nextFocus = ((textChangedcurrentHole + 1) * 2) - 1;
                try {
                    EditText nextFocusView = (EditText) allChildren.get(nextFocus);
                    nextFocusView.requestFocus();
                } catch (Exception e) {
                    //nothing
                }

            }
        }
    }

    /**
     * Flattens the view tree depth first into its leaf views in layout order; ViewGroups
     * themselves are left out, so indexes count only leaves.
     */
    private List<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            result.addAll(getAllChildren(child));
        }
        return result;
    }

    /**
     * changeCursor returns at once for null, so players and the rows stay as they were.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    /**
     * Per-player data for the current hole that getView binds: oldScore from storage, -1 when
     * missing; newScore, which getView sets to oldScore or 0; the regime entry; and the three dot
     * arrays passed to ComputeStrokeDots.
     */
    public static class EditScoreEntry {
        String name;
        long playerId;
        int oldScore = -1;
        int newScore = -1;
        String scoringRegime;
        public String[] dots_by_hole;
        public String[] half_handicap_by_hole;
        public String[] combined_dots_by_hole;
    }


    /**
     * Not an Android Adapter, though it has the same method shapes: onLoadFinished calls getView
     * itself and adds each row to listLinearLayout. changeCursor parses the cursor into the
     * activity's fields and builds the entries.
     */
    public class EnterScoresAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        public List<GeniusModel.Foursome> mFoursomes;

        public EnterScoresAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * par goes into the activity's mPar, and a null list becomes empty so getView never reads
         * a null mEntries.
         */
        public void setEntries(List<EditScoreEntry> entries, int par) {
            mPar = par;
            mEntries = entries;
            if (mEntries == null) {
                mEntries = new ArrayList<EditScoreEntry>();
            }
        }

        /**
         * Parses the loaded rows into the activity: per-hole arrays from the first row, one Player
         * per row, then the current hole, its label and par line, the next/prev texts, the
         * available-hole bounds and one EditScoreEntry per player. A null or empty cursor changes
         * nothing.
         */
        public void changeCursor(Cursor cursor) {
            if (cursor == null) return;

            if (cursor.moveToFirst()) {

                // Column indexes follow the loader's projection
                lastHoleMobile = cursor.getInt(EditScoreQuery.LAST_HOLE_MOBILE);
                // An empty column yields an array of FINAL_HOLE zeros.
                mPars = unpackIntegerHash(cursor.getString(EditScoreQuery.SCORING_REGIME_ARRAY), ",");
                if (mPars == null) mPars = new int[FINAL_HOLE];

                mYardages = unpackIntegerHash(cursor.getString(EditScoreQuery.HOLE_LABELS), ",");
                if (mYardages == null) mYardages = new int[FINAL_HOLE];

                mHandicaps = unpackIntegerHash(cursor.getString(EditScoreQuery.DOTS_BY_HOLE), ",");
                if (mHandicaps == null) mHandicaps = new int[FINAL_HOLE];

                // Labels come from a bracketed list; brackets are stripped, the rest split on
                // commas and quotes removed below. Without the column the labels are "1" to "18".
                if (cursor.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE) == null) {
                    List<String> listItems = new ArrayList<>();
                    for (int i = 1; i <= 18; i++) {
                        listItems.add(i + "");
                    }
                    mHoleLabels = listItems.toArray(new String[listItems.size()]);
                } else {
                    String strFromDB = cursor.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE)
                            .replace("[", "")
                            .replace("]", "");
                    List<String> listItems = new ArrayList<>(Arrays.asList(strFromDB.split(",")));
                    mHoleLabels = listItems.toArray(new String[listItems.size()]);
                }
                // Example: ["1","2","10A"] yields "", "", "10A", since only the third label
                // differs from its position.
                for (int i = 0; i < mHoleLabels.length; i++) {
                    mHoleLabels[i] = mHoleLabels[i].replace("\"", "");
                    if (mHoleLabels[i].equals(String.valueOf(i + 1))) {
                        mHoleLabels[i] = "";
                    }
                }

                // One Player per row, stored at the cursor position; each scores entry starts at
                // -1 and is overwritten by its parsed value, so an unparsable piece stays -1.
                players = new GeniusModel.Player[cursor.getCount()];
                do {
                    GeniusModel.Player player = new GeniusModel.Player();

                    final String scoresStr = cursor.getString(EditScoreQuery.SCORES);
                    if (!TextUtils.isEmpty(scoresStr)) {
                        player.scores = new int[scoresStr.split(",").length];
                    } else {
                        player.scores = new int[FINAL_HOLE];
                    }
                    for (int i = 0; i < player.scores.length; i++) {
                        player.scores[i] = -1;
                    }
                    if (!TextUtils.isEmpty(scoresStr)) {
                        String[] scores = scoresStr.split(",");

                        for (int i = 0; i < scores.length; i++) {
                            try {
                                if (player.scores.length > i) {
                                    if (player.scores[i] == 0) {
                                        player.scores[i] = -2;
                                    } else {
                                        player.scores[i] = Integer.parseInt(scores[i]);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                //ignore
                            }
                        }
                    }
                    if (player.scores == null) {
                        player.scores = new int[FINAL_HOLE];
                    }
                    player.playerId = cursor.getLong(EditScoreQuery.PLAYER_ID);
                    player.name = cursor.getString(EditScoreQuery.PLAYER_NAME);
                    // Column 13 holds a quoted list: two characters are cut from each end and the
                    // rest split on "," between quotes, so ["a","b"] gives a and b.
                    if (cursor.getString(13) != null) {
                        String scoring_regime_array = cursor.getString(13);
                        scoring_regime_array = scoring_regime_array.substring(2, scoring_regime_array.length() - 2);
                        player.scoring_regime_array = (scoring_regime_array.split("\",\""));
                    }
                    // Columns 15 to 17 give the comma-separated per-hole arrays that getView
                    // passes to ComputeStrokeDots.
                    if (cursor.getString(15) != null) {
                        player.dots_by_hole = cursor.getString(15).split(",");
                    }
                    if (cursor.getString(16) != null) {
                        player.half_handicap_by_hole = cursor.getString(16).split(",");
                    }
                    if (cursor.getString(17) != null) {
                        player.combined_dots_by_hole = cursor.getString(17).split(",");
                    }
                    players[cursor.getPosition()] = player;

                } while (cursor.moveToNext());

                // Hole to show: the one from the intent, else the computed last hole minus 1, else
                // the foursome's last mobile hole; with no current hole and computed last hole 7
                // the index is 6, hole 7.
                if (EnterScoresActivityV2.intentCurrentHole != -1) {
                    EnterScoresActivityV2.mCurrentHole = EnterScoresActivityV2.intentCurrentHole;
                } else if (EnterScoresActivityV2.this.mComputedLastHole > 0) {
                    EnterScoresActivityV2.mCurrentHole = EnterScoresActivityV2.this.mComputedLastHole - 1;
                } else {
                    EnterScoresActivityV2.mCurrentHole = lastHoleMobile;
                }

                realPosition = mCurrentHole;
                // Example: mCurrentHole 20 on scorecard 1 gives realPosition 20 and
                // normalizedPosition 2, the third hole of that card.
                normalizedPosition = (mCurrentHole + 1 - (mSelectedScorecard * 18)) - 1;

                currentHoleNumber.setText(hole_text + " " + String.valueOf(realPosition + 1));

                try {
                    // Same label swap as for the other hole texts: "hole_text 19" on card 1 parses
                    // to 19 and maps to index 0 of mHoleLabels.
                    int index = (Integer.parseInt(currentHoleNumber.getText().toString().substring(5, currentHoleNumber.length())) - 1) - (mSelectedScorecard * 18);
                    if (!mHoleLabels[index].equals("")) {
                        currentHoleNumber.setText(hole_text + " " + mHoleLabels[index]);
                    }
                } catch (Exception e) {
                    //do nothing
                }
                // An index past the par or yardage array leaves the line unchanged.
                try {
                    currentParYds.setText(getString(R.string.par_text) + " "
                            + mPars[normalizedPosition] + " • "
                            + mYardages[normalizedPosition] + mDistanceUnitsAbv);
                } catch (Exception e) {
                    //nothing
                }
                // Called with the 1-based hole; START_HOLE and FINAL_HOLE still hold their earlier
                // values here, since they are recomputed just below.
                computeNextPrevTexts(realPosition + 1);

                // An empty availableHoles makes get(0) throw, which onLoadFinished's catch
                // absorbs, ending the load early.
                if (viewed_holes_counter == 0) {
                    availableHoles = computeAvailableHoles(players, mSelectedScorecard);

                    START_HOLE = availableHoles.get(0);
                    FINAL_HOLE = availableHoles.get(availableHoles.size() - 1);
                    String[] hole_spinner_values = new String[availableHoles.size()];
                    String[] hole_spinner_values_number = new String[availableHoles.size()];
                    for (int i = 0; i < availableHoles.size(); i++) {
                        String hole = mHoleLabels[availableHoles.get(i) - (mSelectedScorecard * 18) - 1].replace("\"", "");
                        if (players[0].scores.length > 21) {
                            if (!String.valueOf(availableHoles.get(i) - (mSelectedScorecard * 18)).equals(hole)) {
                                hole = hole + " (" + String.valueOf(availableHoles.get(i)) + ")";
                            } else {
                                hole = String.valueOf(availableHoles.get(i));
                            }

                        }
                        hole_spinner_values[i] = getString(R.string.edit_score_label_hole, hole);
                        hole_spinner_values_number[i] = Integer.toString(availableHoles.get(i));
                    }
                }

                final List<EditScoreEntry> entries = new ArrayList<EditScoreEntry>();

                // Same index as in onLoadFinished: mCurrentHole plus 3 per earlier card.
                final int currentPosition = EnterScoresActivityV2.mCurrentHole + (mSelectedScorecard * 3);
                boolean anyScores = false;
                GeniusModel.Player[] players = EnterScoresActivityV2.this.players;
                for (GeniusModel.Player player : players) {
                    EditScoreEntry entry = new EditScoreEntry();
                    entry.name = player.name;
                    entry.playerId = player.playerId;
                    if (player.scores.length > currentPosition) {
                        entry.oldScore = player.scores[currentPosition];
                        if (player.scores[currentPosition] != -1) {
                            anyScores = true;
                        }
                    }
                    if (player.scoring_regime_array.length > currentPosition) {
                        entry.scoringRegime = player.scoring_regime_array[currentPosition];
                    }
                    entry.dots_by_hole = player.dots_by_hole;
                    entry.half_handicap_by_hole = player.half_handicap_by_hole;
                    entry.combined_dots_by_hole = player.combined_dots_by_hole;
                    entries.add(entry);
                }
                // Records in EnterScoresActivity's shared map, keyed by the 0-based hole within
                // the card, whether any player has a stored score other than -1.
                EnterScoresActivity.mHasScores.put(EnterScoresActivityV2.mCurrentHole - (mSelectedScorecard * 18), anyScores);
                int par;
                // A 0 par becomes DEFAULT_PAR; an index past mPars falls back to the last entry of
                // mPars.
                try {
                    par = (mPars[EnterScoresActivityV2.mCurrentHole - (mSelectedScorecard * 18)] == 0 ? DEFAULT_PAR
                            : mPars[EnterScoresActivityV2.mCurrentHole - (mSelectedScorecard * 18)]);
                } catch (Exception e) {
                    par = (mPars[mPars.length - 1]);
                }

                EnterScoresActivityV2.this.mAdapter.setEntries(entries, par);

            }
        }

        /**
         * Sets next and prev to the neighbouring hole numbers, wrapping at FINAL_HOLE and
         * START_HOLE (with 1 and 18, hole 18 offers next hole 1 and hole 1 offers prev hole 18),
         * then swaps in custom labels.
         */
        private void computeNextPrevTexts(int realPosition) {
            if (realPosition == FINAL_HOLE) {
                next.setText(hole_text + " " + START_HOLE + " >");
            } else {
                next.setText(hole_text + " " + (realPosition + 1) + " >");
            }

            if (realPosition == START_HOLE) {
                prev.setText("< " + hole_text + " " + FINAL_HOLE);
            } else {
                prev.setText("< " + hole_text + " " + (realPosition - 1));
            }
            // Offsets frame the number in "hole_text N >" and "< hole_text N" when hole_text is
            // four characters; a failed parse keeps the numeric text.
            try {
                int index = (Integer.parseInt(next.getText().toString().substring(5, next.length() - 2)) - 1) - (mSelectedScorecard * 18);
                if (!mHoleLabels[index].equals("")) {
                    next.setText(hole_text + " " + mHoleLabels[index] + " >");
                }
            } catch (Exception e) {
                //do nothing
            }
            try {
                int index = (Integer.parseInt(prev.getText().toString().substring(7, prev.length())) - 1) - (mSelectedScorecard * 18);
                if (!mHoleLabels[index].equals("")) {
                    prev.setText("< " + hole_text + " " + mHoleLabels[index]);
                }
            } catch (Exception e) {
                //do nothing
            }


            // Extra wrap for each card's first hole when the bounds produce 0, 18 or 36 as the
            // previous hole: prev becomes the card's last hole, 18, 36 or 54.
            switch (mSelectedScorecard) {
                case 0:
                    if (prev.getText().toString().equals("< " + hole_text + " 0") && currentHoleNumber.getText().toString().equals(hole_text + " 1")) {
                        prev.setText("< " + hole_text + " 18");
                    }
                    break;
                case 1:
                    if (prev.getText().toString().equals("< " + hole_text + " 18") && currentHoleNumber.getText().toString().equals(hole_text + " 19")) {
                        prev.setText("< " + hole_text + " 36");
                    }
                    break;
                case 2:
                    if (prev.getText().toString().equals("< " + hole_text + " 36") && currentHoleNumber.getText().toString().equals(hole_text + " 37")) {
                        prev.setText("< " + hole_text + " 54");
                    }
                    break;
            }
        }

        /**
         * Row count equals the loaded player count, so changeCursor must have set players first.
         */
        public int getCount() {
            return players.length;
        }

        public Object getItem(int position) {
            return 1;
        }

        public long getItemId(int position) {
            if (players.length > 0 && position < players.length) {
                return players[position].playerId;
            }
            return 1;
        }

        /**
         * A focused row draws its three underline segments in the league color, an unfocused one
         * in the same color at alpha 80 of 255.
         */
        private void focusScoreView(final ViewHolder holder, boolean focused) {
            int lineColor = leagueColor;
            if (!focused) {
                lineColor = ColorUtils.setAlphaComponent(leagueColor, 80);
            }
            holder.centerUnderline.setBackgroundColor(lineColor);
            holder.leftUnderline.setBackgroundColor(lineColor);
            holder.rightUnderline.setBackgroundColor(lineColor);
        }

        /**
         * View holder for a player score row.
         */
        public class ViewHolder {
            TextView player;
            EditText score;
            LinearLayout scoreX;
            LinearLayout centerUnderline;
            LinearLayout leftUnderline;
            LinearLayout rightUnderline;
            public TextView score_dots;
        }

        /**
         * Builds one player's score row. After saveScores has run, the passed view is returned
         * without binding; otherwise a row is inflated when none is passed, name, dots and score
         * are filled, and focus, touch and text listeners keep currentPlayerScores in step with
         * the field.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            if (scoresSent) {
                return view;
            } else {
                final ViewHolder holder;
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_enter_scores_v2, null, false);

                    holder = new ViewHolder();
                    holder.player = (TextView) view.findViewById(R.id.edit_score_item_player);
                    holder.score = (EditText) view.findViewById(R.id.edit_score_player_score);
                    holder.centerUnderline = (LinearLayout) view.findViewById(R.id.center_line);
                    holder.leftUnderline = (LinearLayout) view.findViewById(R.id.left_line);
                    holder.rightUnderline = (LinearLayout) view.findViewById(R.id.right_line);
                    holder.scoreX = (LinearLayout) view.findViewById(R.id.edit_score_player_score_text);

                    // TYPE_NULL keeps the system keyboard from opening for the field; input comes
                    // from the app's keypad.
                    holder.score.setInputType(InputType.TYPE_NULL);
                    holder.score_dots = (TextView) view.findViewById(R.id.edit_score_dots);
                    focusScoreView(holder, false);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }


                final EditScoreEntry entry = mEntries.get(position);
                holder.player.setText(entry.name);

                holder.score.getBackground().setColorFilter(leagueColor, PorterDuff.Mode.SRC_ATOP);
                // Non-editable "x" rows show no dots and swap the field for scoreX; other rows get
                // ComputeStrokeDots' dots for the hole within the card, each • enlarged 1.5 times.
                if (entry.scoringRegime != null && entry.scoringRegime.equals("x")) {
                    holder.score_dots.setText("");
                } else {
                    ComputeStrokeDots dots = new ComputeStrokeDots();
                    String getDotsString = dots.getDotAtHole(entry.dots_by_hole, entry.half_handicap_by_hole, entry.combined_dots_by_hole, EnterScoresActivityV2.mCurrentHole - (mSelectedScorecard * 18));
                    final SpannableStringBuilder str = new SpannableStringBuilder(getDotsString);
                    int count = 0;
                    while (count < getDotsString.length()) {
                        final String tmp = getDotsString.substring(count, count + 1);
                        if (tmp.equals("•")) {
                            str.setSpan(new RelativeSizeSpan(1.5f), count, count + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        count++;
                    }
                    holder.score_dots.setText(str);
                }


                if (entry.scoringRegime != null && entry.scoringRegime.equals("x")) {
                    holder.scoreX.setVisibility(View.VISIBLE);
                    holder.score.setVisibility(View.GONE);
                } else {
                    holder.score.setVisibility(View.VISIBLE);
                    holder.scoreX.setVisibility(View.GONE);

                    // newScore starts as the stored score, or 0 when none is stored.
                    if (entry.newScore == -1) {
                        entry.newScore = entry.oldScore != -1 ? entry.oldScore : 0;
                    }
                    // Text shown: empty for 0 unless the tracked score is "-2", "X" for "-2", the
                    // number otherwise; a stored 0 was tracked as "-2" in onLoadFinished and so
                    // shows X.
                    if (entry.newScore == 0 && !currentPlayerScores.get(position).equals("-2")) {
                        holder.score.setText("");
                    } else if (currentPlayerScores.get(position).equals("-2")) {
                        holder.score.setText("X");
                    } else {
                        holder.score.setText(Integer.toString(entry.newScore));
                    }
                    holder.score.setTextColor(Color.BLACK);
                }
                // Underline colors follow the field's focus.
                holder.score.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        focusScoreView(holder, hasFocus);
                    }
                });

                // Touching a score reopens the keypad; returning false lets the field still take
                // focus.
                holder.score.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                        return false;
                    }
                });

                //Track score edits
                holder.score.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        scoresFromServer = false;
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, final int i3) {
                        // Only keypad edits count, since value is non-empty just then: X is stored
                        // as "-2", other text as typed. A result of "" or "1" may still change, so
                        // only other values set focusOnNextHole.
                        if (!value.equals("")) {
                            if (!charSequence.toString().equals("X")) {
                                currentPlayerScores.set(position, charSequence.toString());
                            } else {
                                currentPlayerScores.set(position, "-2");
                            }
                            View oldView = currentFocus;
                            View newView = getCurrentFocus();
                            currentFocus = getCurrentFocus();
                            if (charSequence.toString().equals("1") || charSequence.toString().equals("")) {
                                //no-op
                            } else {
                                focusOnNextHole = true;
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // value is cleared so a later setText from elsewhere is not recorded.
                        value = "";
                        // An empty field after C is stored as "-1", the empty marker.
                        if (holder.score.getText().length() == 0) {
                            if (sourceBtnIsC) {
                                currentPlayerScores.set(position, "-1");
                            }
                        }
                        value = "";
                        // After a complete entry, focus moves to the next empty score after this
                        // row; a lone "1" waits for a possible second digit.
                        if (focusOnNextHole && !sourceBtnIsC) {
                            if (holder.score.getText().toString().equals("1")) {
                                //no-op
                            } else {
                                focusOnFirstEmptyHole(position, "other");
                            }
                        } else {
                            // After C, focus moves to leaf (position + 1) × 2 of the list, then
                            // the flag is cleared.
                            if (sourceBtnIsC) {
                                View nextView = getAllChildren(listLinearLayout).get(((position + 1) * 2));
                                nextView.requestFocus();
                            }
                            sourceBtnIsC = false;
                        }
                    }
                });
                return view;
            }
        }


    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }


}
