/*
 * Runs per-hole score entry for one foursome of a round. A CursorLoader reads each player's packed
 * scores, scoring regimes, pars, yardages, handicaps and stroke dots. onLoadFinished then fills
 * one EditScoreAdapter per hole inside a ViewFlipper, works out which holes are editable and puts
 * the view on a hole. A custom on-screen keypad writes into the focused score field, and that
 * field's TextWatcher copies the text into currentPlayerScores; comparing that list with
 * originalPlayerScores is how pending edits are found before any navigation. Saving records a
 * request row through the content provider, hands it to GeniusService and rewrites the local
 * player rows on a background thread before moving to the next available hole. Between holes,
 * server pages can be shown in two alternating WebViews and a banner WebView is loaded per hole,
 * while the current hole, hole range, adapters and per-hole score flags live in static fields
 * shared with the nested dialog fragments.
 */
package com.alrilio.android.leaguegenius.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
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
import com.alrilio.android.leaguegenius.utils.SpinnerManager;
import com.alrilio.android.leaguegenius.utils.SpinnerManager.OnSpinnerChangedListener;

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
 * Acts as the loader callback for the scorecard cursor, the click listener for the navigation,
 * save, help, undo and results controls, and the listener for the hole spinner; all three roles
 * lead into the same hole-change path through setCurrentHole.
 */
public class EnterScoresActivity extends GeniusActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,OnClickListener, OnSpinnerChangedListener{

    private static final String SERVICE_CLIENT_TAG = "edit_scores";

    /**
     * Intent extras read in onCreate. A missing round or foursome id becomes 0 and a missing
     * scorecard index selects scorecard 0. A missing or zero computed last hole makes
     * onLoadFinished fall back to the stored last_hole_mobile.
     */
    public static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";
    public static final String EXTRA_FOURSOME_ID ="com.golfgenius.android.leaguegenius.extra.foursome_id";
    public static final String EXTRA_SELECTED_SCORECARD = "com.golfgenius.android.leaguegenius.extra.selected_scorecard";
    public static final String EXTRA_COMPUTED_LAST_HOLE= "com.golfgenius.android.leaguegenius.extra.computed_last_hole";


    /**
     * Fragment tag used for both the help dialog and the clear-scores dialog.
     */
    private static final String DIALOG_HELP = "help";
    /**
     * Action key for the clear-scores keypad button, matched in getKeyboardButtonListener.
     */
    private static final String CLEAR_SCORES = "clear_scores";
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * Par handed to a hole's adapter in onLoadFinished when the stored par for that hole is 0.
     */
    private static final int DEFAULT_PAR = 4;
    /**
     * START_HOLE and FINAL_HOLE hold absolute hole numbers, not indexes; onLoadFinished replaces
     * them with the first and last available hole, e.g. 19 and 36 when every hole of scorecard 1
     * is editable. Being static, the values carry over into a later instance of the activity,
     * where onCreate uses FINAL_HOLE to size the flipper.
     */
    private static int START_HOLE = 1;
    private static int FINAL_HOLE = 18;
    /**
     * Absolute number of the hole on screen. For scorecard n, holes start at 18n+1, so the flipper
     * index is mCurrentHole - 18n - 1 and the slot in the packed per-player arrays is mCurrentHole
     * - 1 + 3n.
     */
    private static int mCurrentHole ;
    private boolean mFirstLoad = true;
    private static Button mBtnUndo;
    private static Button mBtnHelp;
    public static TextView currentHoleTextView;
    /**
     * Set by onScoresChanged and by the clear-scores dialog; cleared by onScoresReset and after a
     * save. While it is true, setCurrentHole returns without changing hole.
     */
    private static boolean mHasUnsavedChanges;
    /**
     * mComputedLastHole is the hole passed in by the caller; normalizedLastHole is derived from it
     * in onCreate.
     */
    private int mComputedLastHole ;
    private int normalizedLastHole ;

    private RelativeLayout edit_score_page_content;
    private  RelativeLayout mobile_banner_relative_layout;
    private Spinner mHoleSpinner;
    private SpinnerManager mHoleManager;
    private MenuItem mMenuLeaderboard;
    private ViewFlipper mFlipper;
    /**
     * One adapter per flipper page, indexed like the flipper, that is by hole within the scorecard
     * minus 1.
     */
    private static ArrayList<EditScoreAdapter> mAdapters;
    private String[] mHoleLabels;
    public int mSelectedScorecard;
    private long mRoundId;
    private long mFoursomeId;
    private TextView mPar;
    private TextView mYardage;
    private TextView mHandicap;
    /**
     * Per-hole course data indexed by flipper index (0 to 17 within a scorecard). A value of 0 is
     * shown as "?" and a negative value clears the label.
     */
    private int[] mPars, mYardages, mHandicaps;
    private String mDistanceUnitsAbv;
    /**
     * Available holes as ascending absolute numbers, built by computeAvailableHoles. Spinner
     * positions map onto this list one to one, and getNextHole and getPrevHole step through it.
     */
    public List<Integer> availableHoles;
    private String[] mDotsByHole;
    private String[] mHalfHandicapByHole;
    /**
     * Players in cursor order. originalPlayerScores, currentPlayerScores, the adapter entries and
     * the save request's arrays all follow this order, so index j means the same player in each of
     * them.
     */
    private GeniusModel.Player[] players;
    /**
     * Entries of whichever adapter last ran setEntries; focusOnFirstEmptyHole uses only its size,
     * as the player count.
     */
    private List<EditScoreEntry> mEntries2;
    private ScrollView scrollView;
    /**
     * Keyed by flipper index; true when some player has a stored score other than -1 on that hole.
     * It is read with auto-unboxing, so onLoadFinished must have filled a hole's entry before
     * onScoresReset or getView asks about it.
     */
    public static HashMap<Integer, Boolean> mHasScores = new HashMap<Integer, Boolean>();
    private TextView backArrow;
    private TextView resultsBtn;
    private  RelativeLayout entire_layout;
    private TextView currentParYds;
    private Button btnSaveScores;
    /**
     * Text the keypad last wrote into the focused field. The score TextWatcher records a change
     * only while this is non-empty, and afterTextChanged empties it again, so text set by other
     * code is not recorded.
     */
    private String value = "";

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btn0;
    private Button btnC;
    private Button btnX;
    private Button btnClearScores;
    /**
     * Raised by the C (backspace) key so the watcher can mark an emptied field as no score (-1)
     * and keep focus on the same row instead of moving on.
     */
    private boolean sourceBtnIsC =  false;
    /**
     * Per-player score strings for mCurrentHole: a number, "x" where the player's scoring regime
     * is x, "-1" for no score, and "-2" for an X typed on the keypad. The original list holds the
     * loaded values and the current list holds the edited ones.
     */
    private ArrayList<String> currentPlayerScores =  new ArrayList<String>();
    private ArrayList<String> originalPlayerScores =  new ArrayList<String>();

    private LinearLayout keyboardLayout;
    private RelativeLayout parent_relative_layout;
    private String hole_text;
    /**
     * Counts calls to setCurrentHole. While it is 0, onLoadFinished rebuilds availableHoles, the
     * hole range and the spinner; later loads keep them.
     */
    private int viewed_holes_counter;
    /**
     * Index of the next mobile page to show for the current hole, or -1 while the score view is
     * active. viewCurrentPage shows this page and then advances the index by one.
     */
    private int current_mobile_page =  -1;
    /**
     * Replaced in loadMobilePages with FoursomeHandler's page lists for the foursome, keyed by
     * hole.
     */
    private HashMap<Long, JSONArray> foursome_pages_hash =  new HashMap<Long, JSONArray>();
    private JSONArray current_hole_pages;
    private HashMap<Long, String> foursome_mobile_banners_hash =  new HashMap<Long, String>();
    private String current_hole_banners;
    private TextView nextbutton;
    private TextView prevbutton;

    /**
     * True right after scores are rebuilt from stored data; the score watcher clears it as soon as
     * a field starts to change.
     */
    private boolean scoresFromServer = true;
    private WebView mobile_banner_web_view;
    private GifImageView gifImageView;
    private TextView continue_next_mobile_page;
    private WebView mWebView;
    private RelativeLayout mobile_page_webview_content;
    /**
     * One load flag per page, set when a WebView finishes loading that page. A page is shown only
     * once its flag is true, and loadMobilePages resets all ten flags.
     */
    private boolean[] next_page_exist =  new boolean[10];
    /**
     * Last navigation source: "btn_next", "btn_save" or "btn_continue". Once the pages run out,
     * the continue handler reads it to choose between stepping to the next hole and
     * goToNextAfterSave.
     */
    private String clicked_action =  "";
    /**
     * True while the mobile page view covers the score view; banner loads stay hidden during that
     * time.
     */
    private boolean activeMobilePage =  false;
    private int number_of_pages =  0;
    private boolean focusOnNextHole;
    private View currentFocus;
    private SharedPreferences mLeagueColors;
    private int leagueColor;

    private static final int MAX_SCORE = 19;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_enter_scores);

        // Runs right after setContentView because it looks up the three WebViews. It drops their
        // caches and every cookie; loadMobilePages and loadMobileBanners set the session cookie
        // again before loading.
        clearWebViewsCache();

        // The system soft keyboard stays hidden, since scores come from the custom keypad and the
        // score fields use InputType.TYPE_NULL.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Fabric.with(this, new Crashlytics());

        getSupportActionBar().hide();


        hole_text = getString(R.string.hole_text);

        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        mFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);
        mSelectedScorecard = getIntent().getIntExtra(EXTRA_SELECTED_SCORECARD, 0);
        mComputedLastHole = getIntent().getIntExtra(EXTRA_COMPUTED_LAST_HOLE,0);
        // Only the second if/else decides normalizedLastHole, because both of its branches assign
        // it: 25 gives 7, 40 gives 22, and 12 stays 12.
        if(mComputedLastHole > 36) {
            normalizedLastHole = mComputedLastHole - 36;
        }
        else {
            normalizedLastHole = mComputedLastHole;
        }
        if(mComputedLastHole > 18) {
            normalizedLastHole = mComputedLastHole - 18;
        }
        else {
            normalizedLastHole = mComputedLastHole;
        }
        mDistanceUnitsAbv = LoginActivity.getDistanceUnits(this, true);
        mobile_banner_web_view =  (WebView) findViewById(R.id.mobile_banner_web_view);
        mPar = (TextView) findViewById(R.id.edit_score_par);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        gifImageView = (GifImageView) findViewById(R.id.loading_dots_gif);

        mYardage = (TextView) findViewById(R.id.edit_score_label_yardage);
        mHandicap = (TextView) findViewById(R.id.edit_score_label_handicap);

        backArrow =  (TextView) findViewById(R.id.back_image);
        resultsBtn =  (TextView) findViewById(R.id.view_results_btn);

        entire_layout = (RelativeLayout) findViewById(R.id.entire_layout);


        currentParYds = (TextView) findViewById(R.id.current_par_yds);




        btnSaveScores = (Button) findViewById(R.id.edit_score_btn_save);




        keyboardLayout =  (LinearLayout) findViewById(R.id.keyboardLayout);
        parent_relative_layout =  (RelativeLayout) findViewById(R.id.parent_relative_layout);

        mobile_banner_relative_layout =  (RelativeLayout) findViewById(R.id.mobile_banner_relative_layout);


        // The back arrow text is a glyph of this icon font, so the typeface has to be set for it
        // to render as an arrow.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(font);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        backArrow.setOnClickListener(this);

        // The keyboard buttons have to be looked up before their typeface is set.
        initKeyboard();

        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        resultsBtn.setTypeface(roboto);
        btn1.setTypeface(roboto);
        btn2.setTypeface(roboto);
        btn3.setTypeface(roboto);
        btn4.setTypeface(roboto);
        btn5.setTypeface(roboto);
        btn6.setTypeface(roboto);
        btn7.setTypeface(roboto);
        btn8.setTypeface(roboto);
        btn9.setTypeface(roboto);
        btnX.setTypeface(roboto);
        btnC.setTypeface(roboto);
        btn0.setTypeface(roboto);
        btnClearScores.setTypeface(roboto);
        btnSaveScores.setTypeface(roboto);
        currentParYds.setTypeface(roboto);

        currentHoleTextView = (TextView) findViewById(R.id.ss_currentHoleNumber);
        currentHoleTextView.setTypeface(roboto);
        // Passing null together with BOLD replaces the face set on the line above with the default
        // bold face.
        currentHoleTextView.setTypeface(null, Typeface.BOLD);


        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS,
                Context.MODE_PRIVATE);
        // The league color is stored as three decimal strings in the league_colors preferences;
        // each must parse as an integer, and they are combined in red, green, blue order for
        // Color.rgb.
        red_code = mLeagueColors.getString("red_code",null);
        blue_code = mLeagueColors.getString("blue_code",null);
        green_code = mLeagueColors.getString("green_code",null);

        leagueColor = Color.rgb(Integer.parseInt(red_code),Integer.parseInt(green_code),Integer.parseInt(blue_code));


        backArrow.setTextColor(leagueColor);
        resultsBtn.setTextColor(leagueColor);
        resultsBtn.setOnClickListener(this);

        findViewById(R.id.edit_score_btn_prev_hole).setOnClickListener(this);
        findViewById(R.id.edit_score_btn_next_hole).setOnClickListener(this);

        mBtnHelp = (Button) findViewById(R.id.edit_score_btn_help);
        mBtnHelp.setOnClickListener(this);
        mBtnUndo = (Button) findViewById(R.id.edit_score_btn_undo);
        nextbutton =  (TextView) findViewById(R.id.edit_score_btn_next_hole);
        prevbutton =  (TextView) findViewById(R.id.edit_score_btn_prev_hole);


        mBtnUndo.setOnClickListener(this);

        // The press effects only recolor the views; each touch listener returns false, so the
        // click listeners set above still run.
        backArrow.setOnTouchListener(getOnTouchListenerEffect("exit"));
        prevbutton.setOnTouchListener(getOnTouchListenerEffect("prev"));
        nextbutton.setOnTouchListener(getOnTouchListenerEffect("next"));
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect("go_to_results"));

        // Creates one ListView page per hole, FINAL_HOLE+9 of them using FINAL_HOLE's current
        // static value (27 while it still holds 18). Flipper index i therefore shows
        // mAdapters.get(i).
        mAdapters = new ArrayList<EditScoreAdapter>(FINAL_HOLE+9);
        mFlipper = (ViewFlipper) findViewById(R.id.edit_score_list_flipper);
        for (int i = 0; i < FINAL_HOLE+9; ++i) {
            EditScoreAdapter adapter = new EditScoreAdapter(this);

            ListView lv = new ListView(this);
            lv.setCacheColorHint(0);
            lv.setDividerHeight(0);
            lv.setAdapter(adapter);

            mFlipper.addView(lv);
            mAdapters.add(adapter);
        }

        // Starts the scorecard query. onLoadFinished runs when the cursor arrives and sets up the
        // hole, spinner and score lists that the click handlers depend on.
        getSupportLoaderManager().initLoader(0, null, this);

        continue_next_mobile_page = (TextView) findViewById(R.id.continue_next_mobile_page);
        continue_next_mobile_page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A page is ready when current_mobile_page is an index below number_of_pages whose
                // WebView has finished loading. If the current index is not ready, the next one is
                // tried; if that fails too, the pages for this hole are done.
                if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                    current_mobile_page++;
                    if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                        current_mobile_page = -1;
                        showScoresContent();
                        // After Next, or after an earlier Continue, the hole simply advances;
                        // after a Save that showed only one page, it goes through
                        // goToNextAfterSave instead.
                        if (clicked_action == "btn_next" || clicked_action == "btn_continue") {
                            setCurrentHole(getNextHole());
                        } else {
                            goToNextAfterSave();
                        }
                    }
                    else {
                        viewCurrentPage();
                    }
                }
                else {

                    viewCurrentPage();
                }
                // Recorded after the decision above, so the first Continue after a Save still sees
                // "btn_save".
                clicked_action =  "btn_continue";


            }
        });
        mobile_page_webview_content =  (RelativeLayout) findViewById(R.id.mobile_page_webview_content);
        edit_score_page_content =  (RelativeLayout) findViewById(R.id.edit_score_page_content);

        // Running initKeyboard again applies the now-computed leagueColor to the Save button; the
        // first call ran while leagueColor was still 0.
        initKeyboard();

    }




    /**
     * Relaunches this activity for the same round and foursome, always on scorecard 0, then
     * finishes the current instance with no transition. "next" and "prev" change the static
     * mCurrentHole before passing it as lastHole. "" passes the hole unchanged and puts
     * originalPlayerScores under both score keys. Any other action adds no lastHole extra.
     */
    public void editScoreActivityIntent(String action){
        Intent startIntent = null;
        startIntent = new Intent(this, EnterScoresActivity.class);
        startIntent.putExtra(EXTRA_ROUND_ID, mRoundId);
        startIntent.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
        startIntent.putExtra(EXTRA_SELECTED_SCORECARD, 0);
        if (action.equals("next")) {
            startIntent.putExtra("lastHole", ++mCurrentHole);
        }
        if (action.equals("prev")) {
            startIntent.putExtra("lastHole", --mCurrentHole);
        }
        if (action.equals("")) {
            startIntent.putExtra("lastHole", mCurrentHole);
            startIntent.putExtra("originalHoleScores", originalPlayerScores);
            startIntent.putExtra("currentHoleScores", originalPlayerScores);
        }

        startGeniusActivity(startIntent);
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Looks up the keypad buttons and wires each digit, C, X and clear-scores to a listener from
     * getKeyboardButtonListener, while Save is sent to onClick. It also colors Save with
     * leagueColor as that field stands at call time.
     */
    private  void initKeyboard(){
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

        Typeface proxima_nova_regular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        btnClearScores.setTypeface(proxima_nova_regular);
        btnSaveScores.setTypeface(proxima_nova_regular);
        btnSaveScores.setBackgroundColor(leagueColor);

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
        btnClearScores.setOnClickListener(getKeyboardButtonListener(CLEAR_SCORES));
        btnSaveScores.setOnClickListener(this);
    }


    /**
     * Steps to the following entry of availableHoles, wrapping from the last entry to the first.
     * When mCurrentHole is not in the list, indexOf gives -1 and the first available hole is
     * returned. With [3,4,7]: 4 gives 7, 7 gives 3, and 0 gives 3. The list must not be empty.
     */
    private int getNextHole() {
        int nextHole = 0;
        int currentIndex = availableHoles.indexOf(mCurrentHole);
        if(currentIndex < availableHoles.indexOf(availableHoles.get(availableHoles.size() - 1))){
            nextHole = availableHoles.get(currentIndex+1);
        }
        else {
            nextHole = availableHoles.get(0);
        }
        return nextHole;

    }
    /**
     * Mirror of getNextHole. With [3,4,7]: 4 gives 3, 3 wraps to 7, and a hole that is not in the
     * list also gives the last entry, 7.
     */
    private int getPrevHole() {
        int prevHole = 0;
        int currentIndex = availableHoles.indexOf(mCurrentHole);
        if(currentIndex > 0){
            prevHole = availableHoles.get(currentIndex-1);
        }
        else {
            prevHole = availableHoles.get(availableHoles.size()-1);
        }
        return prevHole;
    }

    private void clearWebViewsCache(){
        WebView webview1 =  (WebView) findViewById(R.id.mobile_page_webview_1);
        WebView webview2 =  (WebView) findViewById(R.id.mobile_page_webview_2);
        WebView mobileBannerWebView =  (WebView) findViewById(R.id.mobile_banner_web_view);

        // clearCache(true) removes the disk cache files as well as the in-memory cache.
        webview1.clearCache(true);
        webview2.clearCache(true);
        mobileBannerWebView.clearCache(true);
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Hides the banner and its loading animation without unloading the banner, so
     * loadMobileBanners can reveal it again without reloading when the URL matches.
     */
    public void clearMobileBannerWebView(){
        mobile_banner_web_view.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
    }
    /**
     * Blanks both page WebViews, then loads at most the first two pages for the hole into them by
     * parity. Each onPageFinished marks its page in next_page_exist, which the Next, Save and
     * Continue handlers check before showing a page. current_mobile_page moves from -1 to 0, so
     * the next navigation tries page 0 first.
     */
    public void loadMobilePages(long roundId, long foursomeId,Integer currentHole ){
        WebView webview1 =  (WebView) findViewById(R.id.mobile_page_webview_1);
        WebView webview2 =  (WebView) findViewById(R.id.mobile_page_webview_2);
        webview1.loadUrl("about:blank");
        webview2.loadUrl("about:blank");
        number_of_pages =  0;
        // This map can be null for a foursome with no pages; number_of_pages then stays 0 and no
        // page counts as ready.
        this.foursome_pages_hash =  FoursomeHandler.hole_pages_hash.get(foursomeId);


        if(current_mobile_page == -1) {
            current_mobile_page = 0;
        }
        for (int i = 0; i < next_page_exist.length; i++) {
            next_page_exist[i] = false;
        }



        if (foursome_pages_hash != null && !foursome_pages_hash.isEmpty()) {
            // The lookup key is the hole number within the scorecard: hole 20 on scorecard 1
            // passes 2.
            this.current_hole_pages = foursome_pages_hash.get(currentHole - (mSelectedScorecard * 18));



            if (this.current_hole_pages != null) {
                number_of_pages = current_hole_pages.length();
                for (int page_num = 0; page_num < (this.number_of_pages) && page_num < 2; page_num = page_num + 1) {
                    try {
                        String this_page = current_hole_pages.get(page_num).toString();
                        String this_page_url = GeniusApi.BASE_URL + "mobile_pages/" + this_page;
                        if (this_page_url != null) {
                            // Pages alternate between the two WebViews by parity. Only pages 0 and 1
                            // load here; viewCurrentPage loads page 2 into page 0's view, and so on.
                            // showMobilePageContent picks the view by the same parity.
                            if (page_num % 2 == 0) {
                                mWebView = (WebView) findViewById(R.id.mobile_page_webview_1);
                            } else {
                                mWebView = (WebView) findViewById(R.id.mobile_page_webview_2);
                            }
                            // The current session cookie is set for the page's host before
                            // loadUrl, so the page request carries it.
                            CookieSyncManager.createInstance(this);
                            String cookie = GeniusApi.getRecentSessionCookie(this);
                            String domain = Uri.parse(this_page_url).getHost();
                            CookieManager.getInstance().setCookie(domain, cookie);
                            WebSettings webSettings = mWebView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired;
                            // onCreate empties these caches when the activity starts.
                            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            mWebView.setWebChromeClient(new WebChromeClient());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }

                            mWebView.loadUrl(this_page_url);
                            // page_value captures the loop index, so each WebView's callback marks
                            // its own page as loaded.
                            final int page_value = page_num;
                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    next_page_exist[page_value] = true;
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



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_score, menu);


        // Kept so onScoresChanged, onScoresReset and goToNextAfterSave can enable or disable the
        // leaderboard item.
        mMenuLeaderboard = menu.findItem(R.id.edit_score_menu_leaderboard);
        TextView actionView = (TextView) mMenuLeaderboard.getActionView();
        // When the item carries an action view, a tap on that view opens the same leaderboard
        // screen that onOptionsItemSelected opens for the plain item.
        if(actionView != null){
            actionView.setText(R.string.edit_score_menu_leaderboard);
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EnterScoresActivity.this,
                            WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title",
                            getString(R.string.leaderboard_title));
                    intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD,mRoundId)));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape",true);
                    startGeniusActivity(intent);
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.edit_score_menu_leaderboard:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.title",
                        getString(R.string.leaderboard_title));
                intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD,mRoundId)));
                intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape",true);
                startGeniusActivity(intent);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onSpinnerChanged(Spinner spinner, int position, String value) {

        // Converts the spinner position into an absolute hole number. The spinner entries follow
        // availableHoles in order, so each position maps to its entry there.
        int realHole = availableHoles.get(position);
        // Unlike the prev/next buttons, a spinner choice also reloads the page and banner sets for
        // the new hole.
        setCurrentHole(realHole);
        loadMobilePages(mRoundId, mFoursomeId, mCurrentHole);
        loadMobileBanners();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.back_image:
                if(unsavedScores()){
                    showUnsavedScoresDialog("back_pressed");
                }
                else{
                    finish();
                }

                break;
            case R.id.edit_score_btn_help:
                HelpDialogFragment helpFragment = new HelpDialogFragment();
                helpFragment.show(getSupportFragmentManager(), DIALOG_HELP);
                break;

            case R.id.edit_score_btn_prev_hole:
                // Previous never shows mobile pages: it moves straight to the prior available hole
                // and rebuilds the score lists. reloadScores must follow setCurrentHole because it
                // reads mCurrentHole.
                if(unsavedScores()) {
                    showUnsavedScoresDialog("prev");
                }
                else{
                    clearMobileBannerWebView();
                    setCurrentHole(getPrevHole());
                    reloadScores();
                }

                break;

            case R.id.edit_score_btn_next_hole:
                if(unsavedScores()) {
                    showUnsavedScoresDialog("next");
                }
                else {
                    // Same page walk as the continue view. If page current_mobile_page, or the one
                    // after it, is loaded, it is shown and the hole stays until Continue;
                    // otherwise the score view returns and the hole advances.
                    clicked_action = "btn_next";
                    clearMobileBannerWebView();
                    if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                        current_mobile_page++;
                        if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                            current_mobile_page = -1;
                            showScoresContent();
                            setCurrentHole(getNextHole());
                        }
                        else {
                            viewCurrentPage();
                        }

                    }
                    else {

                        viewCurrentPage();
                    }

                    // Rebuilds the score lists from players for whatever hole is now current,
                    // which is still the old hole if a page was shown.
                    reloadScores();
                }


                break;

            case R.id.edit_score_btn_save:
                clicked_action =  "btn_save";
                clearMobileBannerWebView();
                // When no page is ready, saveScores stores the scores and moves on after a delay.
                // When a page is ready, the scores are stored without moving and the page is
                // shown; the hole advances once Continue runs out of pages.
                if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                    current_mobile_page++;
                    if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                        current_mobile_page = -1;
                        showScoresContent();
                        saveScores();
                    }
                    else {
                        saveScoresWithoutRedirect();
                        viewCurrentPage();
                    }
                }
                else {

                    saveScoresWithoutRedirect();
                    viewCurrentPage();
                }

                break;
            case R.id.edit_score_btn_clear:
                ClearScoresDialogFragment dialogFragment = new ClearScoresDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), DIALOG_HELP);
                break;
            case R.id.edit_score_btn_undo:
                // Restarting the loader re-reads the stored scores and rebinds every adapter.
                // onScoresReset clears mHasUnsavedChanges, so setCurrentHole works again.
                getSupportLoaderManager().restartLoader(0, null, this);
                onScoresReset();
                break;
            case R.id.view_results_btn:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.leaderboard_title));
                intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                // Unlike the two menu paths, this path also passes leagueColor to the results
                // screen.
                intent.putExtra("leagueColor", leagueColor);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                startGeniusActivity(intent);
                break;


        }

    }
    /**
     * Compares the two score lists element by element. With no players both lists are empty and
     * the result is false. E.g. original ["4","-1"] against current ["4","5"] returns true.
     */
    private boolean unsavedScores() {

        for(int i = 0; i<originalPlayerScores.size(); i++){
            if(!originalPlayerScores.get(i).equals(currentPlayerScores.get(i))){
                return true;
            }
        }
        return false;
    }
    /**
     * Continue discards the edits, then performs the blocked action. Clicking Undo first reloads
     * the stored scores and clears mHasUnsavedChanges, which setCurrentHole checks. Cancel changes
     * nothing. The shown dialog is returned.
     */
    private AlertDialog showUnsavedScoresDialog(final String action) {

        String message = getString(R.string.ss_unsaved_scores_dialog_message);

        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                switch (action) {
                                    case "prev":
                                        mBtnUndo.performClick();
                                        clearMobileBannerWebView();
                                        setCurrentHole(getPrevHole());
                                        reloadScores();
                                        break;
                                    case "next":
                                        mBtnUndo.performClick();
                                        clicked_action =  "btn_next";
                                        clearMobileBannerWebView();
                                        if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                                            current_mobile_page++;
                                            if ((current_mobile_page == -1) || (next_page_exist[current_mobile_page] == false) || (number_of_pages <= current_mobile_page)) {
                                                current_mobile_page = -1;
                                                showScoresContent();
                                                setCurrentHole(getNextHole());
                                            }
                                            else {
                                                viewCurrentPage();
                                            }

                                        }
                                        else {

                                            viewCurrentPage();
                                        }

                                        reloadScores();
                                        break;
                                    case "back_pressed":
                                        finish();
                                        break;
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Cancel...

                            }

                        }).show();
    }
    /**
     * Rebuilds both score lists for mCurrentHole from the players array of the last load, so
     * unsaved edits are dropped. Each player's slot is mCurrentHole - 1 + 3 times the scorecard,
     * so hole 20 on scorecard 1 reads slot 22. A regime of "x" stays "x"; otherwise the stored
     * score is used, with -1 becoming "-1".
     */
    private void reloadScores(){
        originalPlayerScores.clear();
        currentPlayerScores.clear();
        for ( int j =0; j< players.length; j++) {
            GeniusModel.Player player = players[j];
            int slot = mCurrentHole - 1 + (mSelectedScorecard * 3);
            String tempScore = (player.scoring_regime_array != null) ? player.scoring_regime_array[slot] : "";
            if(!tempScore.equals("x")){
                tempScore =  String.valueOf(player.scores[slot]);
            }
            originalPlayerScores.add(tempScore);
            currentPlayerScores.add(tempScore);

        }

        for (int j =0; j< originalPlayerScores.size(); j++){
            Log.d("original "+j,originalPlayerScores.get(j));
            Log.d("current "+j,currentPlayerScores.get(j));
        }
        scoresFromServer =  true;

    }
    /**
     * Shows page current_mobile_page and labels the continue view "k / n" when there are two or
     * more pages (index 1 of 3 shows 2 / 3). It preloads the page after, then advances
     * current_mobile_page so the next Continue looks at that page.
     */
    private void viewCurrentPage(){
        if(number_of_pages >=2) {
            String str = getString(R.string.btnContinueRound) + " " + String.valueOf(current_mobile_page+1) + " / " + String.valueOf(number_of_pages);
            continue_next_mobile_page.setText(str);
        }
        else{
            continue_next_mobile_page.setText(getString(R.string.btnContinueRound));
        }
        showMobilePageContent();
        // From the second page on, the page after this one loads into the hidden WebView, which
        // held the page before this one; loadMobilePages loads only the first two.
        final int next_page = current_mobile_page + 1;
        // Page 0 is left out here because loadMobilePages already loaded page 1.
        if (current_mobile_page >= 1 && next_page < number_of_pages) {
            String next_page_url = GeniusApi.BASE_URL + "mobile_pages/" + current_hole_pages.optString(next_page);
            WebView next_webview = (WebView) findViewById(next_page % 2 == 0 ? R.id.mobile_page_webview_1 : R.id.mobile_page_webview_2);
            CookieManager.getInstance().setCookie(Uri.parse(next_page_url).getHost(), GeniusApi.getRecentSessionCookie(this));
            next_webview.loadUrl(next_page_url);
            next_webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    next_page_exist[next_page] = true;
                }
            });
        }

        current_mobile_page =  current_mobile_page+1;

    }
    /**
     * Returns from the page view to the score view and clears activeMobilePage so banners may show
     * again. The keypad is revealed only when some player on the hole still has no score ("-1");
     * otherwise its visibility is left as it was.
     */
    private void showScoresContent(){
        mobile_page_webview_content.setVisibility(View.GONE);
        parent_relative_layout.setBackgroundColor(getResources().getColor(R.color.light_gray_ios));
        edit_score_page_content.setVisibility((View.VISIBLE));

        gifImageView.setVisibility(View.GONE);
        mobile_banner_web_view.setVisibility(View.GONE);

        for ( int j =0; j< currentPlayerScores.size(); j++) {
            if(currentPlayerScores.get(j).equals("-1")){
                keyboardLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        activeMobilePage = false;

    }

    /**
     * Covers the score view and keypad with the page WebView chosen by the parity of
     * current_mobile_page. This is the same parity used to load pages, so even pages show in
     * webview 1 and odd pages in webview 2; the other WebView and the banner are hidden.
     */
    private void showMobilePageContent(){
        mobile_page_webview_content.setVisibility(View.VISIBLE);
        parent_relative_layout.setBackgroundColor(Color.WHITE);
        edit_score_page_content.setVisibility((View.GONE));
        gifImageView.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.GONE);
        if(current_mobile_page % 2 == 0){
            WebView  webview2= (WebView) findViewById(R.id.mobile_page_webview_2);
            webview2.setVisibility(View.GONE);
            mWebView =  (WebView) findViewById(R.id.mobile_page_webview_1);

        }
        else{
            WebView  webview1= (WebView) findViewById(R.id.mobile_page_webview_1);
            webview1.setVisibility(View.GONE);
            mWebView =  (WebView) findViewById(R.id.mobile_page_webview_2);
        }
        mWebView.setVisibility(View.VISIBLE);

        mobile_banner_web_view.setVisibility(View.GONE);
        activeMobilePage = true;
    }
    /**
     * Switches the flipper page, spinner, labels and course data to an absolute hole number,
     * unless edits are pending. It must not run before the first onLoadFinished, which creates the
     * spinner manager and the course arrays it uses. The slide direction depends on whether the
     * new number is lower than the current one.
     */
    private void setCurrentHole(int value) {

        // The flipper index is taken from the requested hole, before it is wrapped around.
        int index = value - (mSelectedScorecard*18) - 1;
        // Counted even when the call is refused, so any call marks the first load as done for
        // onLoadFinished.
        viewed_holes_counter++;
        if (mHasUnsavedChanges) {
            return;
        }
        if(value < mCurrentHole){
            mFlipper.setInAnimation(this, R.anim.reverse_activity_enter);
            mFlipper.setOutAnimation(this, R.anim.reverse_activity_exit);
        }
        else{
            mFlipper.setInAnimation(this, R.anim.activity_enter);
            mFlipper.setOutAnimation(this,R.anim.activity_exit);
        }
        // Numbers outside the range wrap to the other end: with START_HOLE 1 and FINAL_HOLE 18, 0
        // becomes 18 and 19 becomes 1.
        if(value < START_HOLE){
            value = FINAL_HOLE;
        }
        if(value > FINAL_HOLE){
            value = START_HOLE;
        }

        mFlipper.setDisplayedChild(index);
        mCurrentHole = value;
        // The listener is removed around the programmatic selection and restored afterwards, so
        // any change callback it fires cannot re-enter onSpinnerChanged.
        mHoleManager.setOnSpinnerChangedListener(null);
        mHoleManager.setSelectionFromValue(Integer.toString(value));

        // The neighbour labels show the numerically adjacent holes (hole 7 shows hole_text 6 and
        // hole_text 8). These can differ from the available holes that getPrevHole and getNextHole
        // pick.
        if((mCurrentHole) == START_HOLE ){
            prevbutton.setVisibility(View.INVISIBLE);
        }
        else{
            prevbutton.setVisibility(View.VISIBLE);
            prevbutton.setText("< " + hole_text +" " + Integer.toString(mCurrentHole - 1));
        }
        if((mCurrentHole) == FINAL_HOLE){
            nextbutton.setVisibility(View.INVISIBLE);
        }
        else {
            nextbutton.setVisibility(View.VISIBLE);
            nextbutton.setText(hole_text +" " + Integer.toString(mCurrentHole + 1) + " >");
        }
        currentHoleTextView.setText(hole_text +" " + Integer.toString(mCurrentHole));
        mHoleManager.setOnSpinnerChangedListener(this);
        // Course values are read by flipper index. For the labels, 0 shows as "?" and a negative
        // value clears the label, while currentParYds always prints the raw numbers.
        int par = this.mPars[index];
        int yardage = this.mYardages[index];
        int hcp = this.mHandicaps[index];

        currentParYds.setText(getString(R.string.par_text)+" " + par+" \u2022 " + yardage + mDistanceUnitsAbv);
        if (par >= 0) {
            String parText = (par == 0) ? "?" : Integer.toString(par);
            mPar.setText(getString(R.string.edit_score_label_par, parText));
        }
        else {
            mPar.setText("");
        }
        if (yardage >= 0) {
            String yardageText = (yardage == 0) ? "?" : Integer.toString(yardage);
            mYardage.setText(mDistanceUnitsAbv +" "+yardageText);
        }
        else {
            mYardage.setText("");
        }
        if (hcp >= 0) {
            String hcpText = (hcp == 0) ? "?" : Integer.toString(hcp);
            mHandicap.setText(getString(R.string.edit_score_label_handicap, hcpText));
        }
        else {
            mHandicap.setText("");
        }


        // Ends by clearing the unsaved state for the hole now shown.
        onScoresReset();

    }


    /**
     * Shows the banner for the current hole in the banner WebView. If that URL is already loaded,
     * the banner is only revealed; otherwise the session cookie and settings are applied and it
     * loads, with looping dots shown until onPageFinished. The banner stays hidden while a mobile
     * page is on screen. With no banner map or no entry for the hole, it stays hidden.
     */
    private void loadMobileBanners(){
        String mobile_banner_url=  "null";
        this.foursome_mobile_banners_hash =  FoursomeHandler.hole_mobile_banners_hash.get(mFoursomeId);
        mobile_banner_web_view.setVisibility(View.GONE);

        if (foursome_mobile_banners_hash != null && !foursome_mobile_banners_hash.isEmpty()) {
            // Keyed by hole within the scorecard, as in loadMobilePages.
            this.current_hole_banners = foursome_mobile_banners_hash.get(mCurrentHole - (mSelectedScorecard*18));
            if (current_hole_banners != null && !current_hole_banners.isEmpty()) {
                if(mobile_page_webview_content.getVisibility() != View.VISIBLE) {
                    // The loading dots appear only when the page view is not visible.
                    gifImageView.setVisibility(View.VISIBLE);
                }
                try {

                    final GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading_dots);
                    gifFromResource.addAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                            // Resetting at the end of each loop restarts the animation, so the
                            // dots keep moving until the banner is revealed.
                            gifFromResource.reset();
                        }
                    });
                    gifImageView.setImageDrawable(gifFromResource);
                }
            catch (Exception e) {

            }

                mobile_banner_url= GeniusApi.BASE_URL+"mobile_banners/"+this.current_hole_banners;


                if (mobile_banner_url != null) {

                    String current_loaded_mobile_banner_url = mobile_banner_web_view.getUrl();


                    // An identical URL already in the view needs no reload, only revealing.
                    if ((current_loaded_mobile_banner_url != null) && (current_loaded_mobile_banner_url.equals(mobile_banner_url))) {
                        if(!activeMobilePage) {
                            mobile_banner_web_view.setVisibility(View.VISIBLE);
                            gifImageView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        CookieSyncManager.createInstance(this);
                        String cookie = GeniusApi.getRecentSessionCookie(this);
                        String domain = Uri.parse(mobile_banner_url).getHost();
                        CookieManager.getInstance().setCookie(domain, cookie);

                        WebSettings webSettings = mobile_banner_web_view.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setSupportZoom(false);
                        webSettings.setBuiltInZoomControls(false);
                        mobile_banner_web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        mobile_banner_web_view.setWebChromeClient(new WebChromeClient());


                        mobile_banner_web_view.loadUrl(mobile_banner_url);
                        mobile_banner_web_view.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Checked when loading finishes, because a mobile page may have
                                // been opened while the banner was loading.
                                if(!activeMobilePage) {
                                    mobile_banner_web_view.setVisibility(View.VISIBLE);
                                    gifImageView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
                else {
                    clearMobileBannerWebView();
                    mobile_banner_web_view.loadUrl("about:blank");
                }
            }
        }
        if(mobile_banner_url == null){
            clearMobileBannerWebView();
            mobile_banner_web_view.loadUrl("about:blank");
        }



    }


    /**
     * Locks navigation while an edit is pending: the spinner, Next and the leaderboard item are
     * disabled, and Undo is shown in place of Help. Reached through EditScoreAdapter.changeScore.
     */
    private void onScoresChanged() {
        mHasUnsavedChanges = true;
        mBtnHelp.setVisibility(View.GONE);
        mBtnUndo.setVisibility(View.VISIBLE);
        mHoleSpinner.setEnabled(false);
        nextbutton.setEnabled(false);
        if(mMenuLeaderboard != null){
            mMenuLeaderboard.setEnabled(false);
        }
    }

    /**
     * Lifts the locks set by onScoresChanged and hides Undo. For Help, this method only hides it,
     * for a hole that has stored scores, and does not show it.
     */
    private void onScoresReset() {
        mHasUnsavedChanges = false;
        mBtnUndo.setVisibility(View.GONE);
        // Looked up by flipper index; onLoadFinished fills the map.
        if(mHasScores.get(mCurrentHole - (mSelectedScorecard*18)-1)) {
            mBtnHelp.setVisibility(View.GONE);
        }

        mHoleSpinner.setEnabled(true);
        nextbutton.setEnabled(true);
        if(mMenuLeaderboard != null){
            mMenuLeaderboard.setEnabled(true);
        }
    }

    /**
     * Stores the current hole's scores, then moves on to the next available hole.
     */
    private void saveScores() {
        saveScoresWithoutRedirect();
        goToNextAfterSave();

    }

    /**
     * Builds an EditScoreRequest from currentPlayerScores and the player ids of the current
     * flipper page. It records the request as a row with status 1 through the content provider,
     * asks GeniusService to send it, and updates the local player rows in the background. Each
     * entry must be an integer string or "x"; "x" is sent as -1 and a keypad X as its stored "-2".
     */
    private void saveScoresWithoutRedirect(){

        GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();
        request.foursomeId = mFoursomeId;
        // holeNumber is the 1-based packed slot, hole + 3 times the scorecard: hole 20 on
        // scorecard 1 becomes 23, and updateLocalScore then writes index 22.
        request.holeNumber = (mCurrentHole)+(mSelectedScorecard*3);

        request.playerIds = mAdapters.get(mCurrentHole-(mSelectedScorecard*18)-1).getPlayerIds();
        int[] requestscores = new int[currentPlayerScores.size()];

        for (int j =0; j< currentPlayerScores.size(); j++) {

            if(currentPlayerScores.get(j).equals("x")){
                requestscores[j] =  -1;
            }
            else {
                requestscores[j] =  Integer.parseInt(currentPlayerScores.get(j));
            }
        }
        request.scores = requestscores;

        // Both arrays are joined as comma lists without a trailing comma: ids 11 and 12 become
        // "11,12", and scores 4 and -1 become "4,-1".
        StringBuilder periodSs = new StringBuilder();
        for (long id : request.playerIds) {
            periodSs.append(id).append(',');
        }
        if (periodSs.length() > 0) {
            periodSs.deleteCharAt(periodSs.length() - 1);
        }
        StringBuilder scoresSs = new StringBuilder();
        for (int i : request.scores) {
            scoresSs.append(i).append(',');
        }
        if (scoresSs.length() > 0) {
            scoresSs.deleteCharAt(scoresSs.length() - 1);
        }

        ContentValues values = new ContentValues();
        values.put("foursome_id", request.foursomeId);
        values.put("hole_number", request.holeNumber);
        values.put("player_ids", periodSs.toString());
        values.put("scores", scoresSs.toString());
        values.put("status", 1);
        getContentResolver().insert(GeniusModel.EditScoreRequest.CONTENT_URI, values);

        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.UPDATE_SCORES");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", request);
        startGeniusTask(intent);

        asyncUpdateLocalScores(request);
        Toast.makeText(this, R.string.edit_score_save_success, Toast.LENGTH_SHORT).show();
        // A save ends the pending edit. It also marks the first load as done, so a later reload
        // does not reposition the hole.
        mHasUnsavedChanges = false;
        mFirstLoad = false;

    }

    /**
     * Re-enables the leaderboard item and advances to the next available hole 300 ms later, on the
     * thread that created the Handler.
     */
    private void goToNextAfterSave() {
        if(mMenuLeaderboard != null){
            mMenuLeaderboard.setEnabled(true);
        }
        new Handler().postDelayed( new Runnable() {

            @Override
            public void run() {

                setCurrentHole(getNextHole());

            }
        }, 300 );
    }

    /**
     * Updates the score of one player on one hole in the local player table.
     */
    private void updateLocalScore(long playerId, int score, int hole) {
        // Reads the player's packed score string, grows the array with zeros when it is too short,
        // sets the entry for the 1-based hole and writes the list back. E.g. stored "4,5" with
        // hole 4 and score 6 gives "4,5,0,6"; an empty stored value starts from zeros, giving
        // "0,0,0,6".
        ContentResolver cr = getContentResolver();

        String selection = "player_foursome_id=? AND player_id=?";
        String[] selectionArgs = new String[] { Long.toString(mFoursomeId),
                Long.toString(playerId) };

        Cursor cursor = cr.query(GeniusModel.Player.CONTENT_URI,
                new String[] { "scores" }, selection,
                selectionArgs, null);

        // When no matching player row exists, nothing is written.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int[] scores = unpackIntegerHash(cursor.getString(0), ",");
                if (scores == null) {
                    scores = new int[hole];
                }
                else if (scores.length <= hole - 1) {
                    scores = Arrays.copyOf(scores, hole);
                }
                scores[hole - 1] = score;


                StringBuilder scoresSs = new StringBuilder();
                for (int i : scores) {
                    scoresSs.append(i).append(',');
                }
                if (scoresSs.length() > 0) {
                    scoresSs.deleteCharAt(scoresSs.length() - 1);
                }

                ContentValues values = new ContentValues();
                values.put("scores", scoresSs.toString());
                cr.update(GeniusModel.Player.CONTENT_URI, values, selection,
                        selectionArgs);
            }
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        if(keyboardLayout.getVisibility() == View.VISIBLE){
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
        else {

            if (unsavedScores()) {
                showUnsavedScoresDialog("back_pressed");
            }
            else {
                finish();
            }
        }
    }

    /**
     * Collects the leaf views under v depth-first in layout order. ViewGroups themselves are left
     * out, and a leaf passed in returns a list holding only itself.
     */
    private List< View > getAllChildren( View v ) {
        if( !( v instanceof ViewGroup ) ) {
            ArrayList < View > viewArrayList = new ArrayList < View >();
            viewArrayList.add( v );
            return viewArrayList;
        }
        ArrayList < View > result = new ArrayList< View >();

        ViewGroup vg = ( ViewGroup ) v;
        for( int i = 0; i < vg.getChildCount(); i++ ) {

            View child = vg.getChildAt( i );
            ArrayList < View > viewArrayList = new ArrayList < View >();
            viewArrayList.addAll( getAllChildren( child ) );
            result.addAll( viewArrayList );
        }
        return result;
    }

    /**
     * Moves focus to an empty, enabled score field and scrolls to it, trying three times. First it
     * looks for an empty field after row position, then for any empty field from the top. Failing
     * both, "init" scrolls to the top and focuses the flipper, and any other action focuses leaf
     * 2*position+1. The scroll target is (n-1) times the hole_container height for the n-th
     * EditText found.
     */
    public void focusOnFirstEmptyHole(int position, String action){
        List< View > all_children = getAllChildren( scrollView );

        boolean focused =  false;
        if(position < mEntries2.size()) {
            int current_id = 0;
            for (int w = 0; w < all_children.size(); w++) {
                if (all_children.get(w) instanceof EditText) {
                    current_id++;
                    EditText currentElement = (EditText) all_children.get(w);
                    // Skips filled or disabled fields, and those whose leaf index w gives (w+1)/2
                    // <= position; with position 1, leaves 0 to 2 are skipped.
                    if (!currentElement.getText().toString().equals("") || currentElement.isEnabled() == false || (w + 1) / 2 <= position) {
                        continue;
                    }

                    ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                            scrollView.getScrollY(), ((current_id - 1) * currentElement.getRootView().findViewById(R.id.hole_container).getHeight()));
                    anim.setDuration(500).start();

                    currentElement.requestFocus();
                    focused = true;
                    break;
                }
            }
        }
        if(focused == false){
            int current_id = 0;
            for (int w = 0; w < all_children.size(); w++) {
                if (all_children.get(w) instanceof EditText) {
                    current_id++;
                    EditText currentElement = (EditText) all_children.get(w);
                    if (!currentElement.getText().toString().equals("") || currentElement.isEnabled() == false) {
                        continue;
                    }
                    ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                            scrollView.getScrollY(), ((current_id-1)*currentElement.getRootView().findViewById(R.id.hole_container).getHeight()));
                    anim.setDuration(500).start();
                    currentElement.requestFocus();
                    focused = true;
                    break;
                }
            }
        }
        if(focused == false){
            if(action.equals("init")){
                ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                        scrollView.getScrollY(), 0);
                anim.setDuration(500).start();
                mFlipper.requestFocus();
            }

            else {

                // E.g. position 2 gives leaf 5. A leaf there that is not an EditText, or an index
                // past the end, is swallowed by the catch.
                int headerId = ((position + 1) * 2) - 1;

                try {
                    EditText currentElement = (EditText) all_children.get(headerId);
                    currentElement.requestFocus();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Runs the per-player updateLocalScore calls and the foursome's last_hole_mobile update off
     * the main thread, then notifies the round scorecard URIs; the edit-scorecard URI is the one
     * onCreateLoader queries. last_hole_mobile receives the packed holeNumber, which
     * onLoadFinished turns back into a hole by subtracting 3 times the scorecard.
     */
    private void asyncUpdateLocalScores(final GeniusModel.EditScoreRequest request) {
        new AsyncTask<GeniusModel.EditScoreRequest, Void, Void>() {


            @Override
            protected Void doInBackground(GeniusModel.EditScoreRequest... params) {
                GeniusModel.EditScoreRequest request = params[0];
                for (int i = 0; i < request.playerIds.length; i++) {
                    updateLocalScore(request.playerIds[i], request.scores[i],
                            request.holeNumber);
                }
                ContentResolver cr = getContentResolver();
                ContentValues lastHole =  new ContentValues();
                lastHole.put("last_hole_mobile",request.holeNumber);
                String whereClause =  "foursome_id=? AND foursome_round_id=?";
                String[] whereArgs =  new String[] { Long.toString(mFoursomeId),Long.toString(mRoundId) };
                cr.update(GeniusModel.Foursome.CONTENT_URI, lastHole, whereClause, whereArgs);
                cr.notifyChange(GeniusModel.Round.buildRoundScorecardsUri(mRoundId), null);
                cr.notifyChange(
                        GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId),
                        null);

                return null;
            }
        }.execute(request);
    }
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Rows come back in player position order, which sets the order of players and of every
        // per-player list.
        Uri uri = GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId);

        return new CursorLoader(this,
                uri,
                EditScoreQuery.PROJECTION,
                null /* selection */,
                null /* selectionArgs */,
                "position");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves all state as it was: nothing is built and no hole is set.
        if (data == null || !data.moveToFirst()) {
            return;
        }


        // last_hole_mobile and the course columns are read from the first row only.
        int last_hole_value = data.getInt(EditScoreQuery.LAST_HOLE_MOBILE);

        // Missing course data falls back to FINAL_HOLE zeros, which setCurrentHole shows as "?".
        mPars = unpackIntegerHash(data.getString(EditScoreQuery.PARS), ",");
        if (mPars == null) {
            mPars = new int[FINAL_HOLE];
        }
        mYardages = unpackIntegerHash(data.getString(EditScoreQuery.YARDAGES), ",");
        if (mYardages == null) {
            mYardages = new int[FINAL_HOLE];
        }
        mHandicaps = unpackIntegerHash(data.getString(EditScoreQuery.HANDICAPS), ",");

        if (mHandicaps == null) {
            mHandicaps = new int[FINAL_HOLE];
        }

        // Hole labels arrive as a bracketed comma list. The brackets are stripped here and the
        // quotes of each label later, so ["1","2"] ends up as 1 and 2.
        String temp = data.getString(EditScoreQuery.HOLE_LABELS);
        String[] temp2 = null;
        if (temp != null) {
            temp = temp.replace("[","");
            temp = temp.replace("]","");
            temp2 = temp.split(",");
        }
        mHoleLabels = temp2;
        if (mHoleLabels == null) {
            mHoleLabels = new String[FINAL_HOLE];
        }
        players = new GeniusModel.Player[data.getCount()];

        do{
            GeniusModel.Player player = new GeniusModel.Player();
            // Scores are sized by the number of stored entries (FINAL_HOLE when there are none)
            // and prefilled with -1 for no score; unparsable entries stay -1, so "4,,5" gives
            // [4,-1,5].
            String scoresAsString = data.getString(EditScoreQuery.SCORES);
            int noScoreValue = -1;
            int[] noScores;
            if(!TextUtils.isEmpty(scoresAsString)) {
                noScores = new int[scoresAsString.split(",").length];
            }
            else {
                noScores = new int[FINAL_HOLE];
            }

            for (int j = 0; j < noScores.length; j++) {
                noScores[j] = noScoreValue;
            }
            player.scores = noScores;


            if (!TextUtils.isEmpty(scoresAsString)) {
                String[] scoreValues = scoresAsString.split(",");
                for (int k = 0; k < scoreValues.length; k++) {
                    try {
                        if(player.scores.length > k) {
                            player.scores[k] = Integer.parseInt(scoreValues[k]);
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
            if (player.scores == null) {
                player.scores = new int[FINAL_HOLE];
            }

            player.playerId = data.getLong(EditScoreQuery.PLAYER_ID);
            player.name = data.getString(EditScoreQuery.PLAYER_NAME);
            if(data.getString(EditScoreQuery.SCORING_REGIME_ARRAY) != null) {
                String tempString = data.getString(EditScoreQuery.SCORING_REGIME_ARRAY);
                // The regime column is a quoted string array. Cutting two characters from each end
                // and splitting on "," between quotes gives the bare values: ["editable","x"]
                // yields editable and x.
                tempString = tempString.substring(2, tempString.length() - 2);

                String[] tempArray = tempString.split("\",\"");
                player.scoring_regime_array = tempArray;
            }
            if(data.getString(EditScoreQuery.DOTS_BY_HOLE) != null){
                player.dots_by_hole = data.getString(EditScoreQuery.DOTS_BY_HOLE).split(",");
            }
            if(data.getString(EditScoreQuery.HALF_HANDICAP_BY_HOLE) != null){
                player.half_handicap_by_hole = data.getString(EditScoreQuery.HALF_HANDICAP_BY_HOLE).split(",");
            }
            if(data.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE) != null){
                player.combined_dots_by_hole = data.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE).split(",");
            }
            // Stored at the cursor position, so players[i] matches row i.
            players[data.getPosition()] = player;
        }while (data.moveToNext());

        // Runs only before any hole has been set. Later reloads, after Undo or data changes, keep
        // the hole range and spinner from the first load.
        if(viewed_holes_counter == 0) {
            availableHoles = computeAvailableHoles(players, mSelectedScorecard);
            START_HOLE = availableHoles.get(0);
            FINAL_HOLE = availableHoles.get(availableHoles.size() - 1);
            String[] labels = new String[availableHoles.size()];
            String[] values = new String[availableHoles.size()];

            for (int k = 0; k < (availableHoles.size()); k++) {
                String holeLabel = String.valueOf(mHoleLabels[availableHoles.get(k) - (mSelectedScorecard * 18) - 1]).replace("\"", "");
                // More than 21 score slots means the data holds more than one scorecard. A label
                // equal to the hole-within-card number is then replaced by the absolute number,
                // and any other label gets the absolute number in parentheses: hole 20 on
                // scorecard 1 shows 20 for label "2" and "B2 (20)" for label "B2". With one
                // scorecard, the stored label is used as is.
                if (players[0].scores.length > 21) {
                    if (!String.valueOf(availableHoles.get(k) - (mSelectedScorecard * 18)).equals(holeLabel)) {

                        holeLabel = holeLabel + " (" + String.valueOf(availableHoles.get(k)) + ")";
                    } else {
                        holeLabel = String.valueOf(availableHoles.get(k));
                    }
                }
                labels[k] = getString(R.string.edit_score_label_hole, holeLabel);
                // Spinner values are absolute hole numbers, which setCurrentHole passes to
                // setSelectionFromValue.
                values[k] = Integer.toString(availableHoles.get(k));
            }
            mHoleSpinner = (Spinner) findViewById(R.id.edit_score_spinner_hole);
            mHoleManager = new SpinnerManager(mHoleSpinner, R.layout.spinner_hole, labels, values, null);
            mHoleManager.setOnSpinnerChangedListener(this);
        }



        // Fills the adapter of every hole from START_HOLE to FINAL_HOLE, including holes missing
        // from availableHoles. currentHole is 0-based here, so scoreIndex = currentHole + 3 times
        // the scorecard matches the slot used elsewhere: on scorecard 1, hole 19 is currentHole
        // 18, flipper index 0 and slot 21.
        for (int currentHole = (START_HOLE-1); currentHole < (FINAL_HOLE); currentHole++) {
            int currentHoleWithOutTripleScorecard = currentHole - (mSelectedScorecard*18);
            int scoreIndex = (currentHole)+(mSelectedScorecard*3);
            List<EditScoreEntry> entries = new ArrayList<EditScoreEntry>();
            boolean enableUndoButton = false;
            for (GeniusModel.Player player : players) {
                // Read stored scores.
                EditScoreEntry entry = new EditScoreEntry();
                entry.name = player.name;
                entry.playerId = player.playerId;
                // oldScore stays -1 when the player's array is too short. Any stored score other
                // than -1 marks the hole as having scores.
                if(player.scores.length > scoreIndex) {
                    entry.oldScore = player.scores[scoreIndex];
                    if(entry.oldScore != -1){
                        enableUndoButton = true;
                       }
                }
                if(player.scoring_regime_array != null && player.scoring_regime_array.length > scoreIndex){
                    entry.scoringRegime = player.scoring_regime_array[scoreIndex];
                }

                entry.dots_by_hole = player.dots_by_hole;
                entry.half_handicap_by_hole = player.half_handicap_by_hole;
                entry.combined_dots_by_hole = player.combined_dots_by_hole;
                entries.add(entry);
            }
            // Update fields and tell adapter to refresh.
            mHasScores.put(currentHoleWithOutTripleScorecard, enableUndoButton);
            EditScoreAdapter adapter = mAdapters.get(currentHoleWithOutTripleScorecard);
            // A stored par of 0 is passed on as DEFAULT_PAR.
            adapter.setEntries(entries, (mPars[currentHoleWithOutTripleScorecard] == 0) ? DEFAULT_PAR : mPars[currentHoleWithOutTripleScorecard]);
        }
        if (mFirstLoad) {
            mFirstLoad = false;
            // On the first load, continue with the hole after the last one played.
            if(mComputedLastHole > 0) {
                // Starting one hole below the computed hole lets getNextHole land on it: with
                // holes 6 and 7 both available, a computed 7 sets mCurrentHole to 6 and
                // getNextHole then returns 7.
                mCurrentHole = mComputedLastHole -1;
                setCurrentHole(getNextHole());
            }
            else {
                // The stored last_hole_mobile is the packed slot of the last hole saved. Removing
                // the scorecard offset gives that hole, so getNextHole moves on to the hole after it.
                mCurrentHole = last_hole_value - (mSelectedScorecard * 3);
                // With nothing saved yet, last_hole_value is 0; the result is not in
                // availableHoles, so getNextHole starts on the first available hole.
                setCurrentHole(getNextHole());
            }
        }

        // Same list building as reloadScores, for the hole just set.
        originalPlayerScores.clear();
        currentPlayerScores.clear();
        for ( int j =0; j< players.length; j++) {

            GeniusModel.Player player = players[j];


            int slot = mCurrentHole - 1 + (mSelectedScorecard * 3);
            String tempScore = (player.scoring_regime_array != null) ? player.scoring_regime_array[slot] : "";
            if(!tempScore.equals("x")){
                tempScore =  String.valueOf(player.scores[slot]);
            }
            originalPlayerScores.add(tempScore);
            currentPlayerScores.add(tempScore);

        }

        // The keypad is hidden when every player on the hole already has a score or an x;
        // otherwise its visibility is left as it is.
        boolean canDisplayKeyboard =  false;
        for (int j =0; j< originalPlayerScores.size(); j++){
            if(originalPlayerScores.get(j).equals("-1")){
                canDisplayKeyboard = true;
                break;
            }
        }


        if(!canDisplayKeyboard){
            keyboardLayout.setVisibility(View.INVISIBLE);
        }


        // Pages and banners are loaded last, once mCurrentHole holds its final value.
        loadMobilePages(mRoundId, mFoursomeId, mCurrentHole);

        loadMobileBanners();


        // Focus the first player amount on the new hole.
        new Handler().postDelayed( new Runnable() {

            @Override
            public void run() {
                focusOnFirstEmptyHole(0,"init");
            }
        }, 300 );

    }

    /**
     * Scans 18 slots of the selected scorecard (0 to 17, 21 to 38, or 42 to 59, each scorecard
     * taking 21 slots) and keeps each hole where at least one player's regime says "editable". A
     * slot maps to an absolute hole as slot - 3 times the scorecard + 1, so slot 21 on scorecard 1
     * is hole 19. The list can be empty.
     */
    private static List<Integer> computeAvailableHoles(GeniusModel.Player[] players,int mSelectedScorecard){
        List<Integer> availableHolesList = new ArrayList<Integer>();
        int start = 0;
        int end = 18;
        if(mSelectedScorecard == 1) {
            start = 21;
            end = 39;

        }
        if(mSelectedScorecard == 2) {
            start= 42;
            end = 60;
        }
        for (int currentHole = start; currentHole < (end); currentHole++) {
            int currentHoleWithTripleScorecard = currentHole - (mSelectedScorecard*3);
            Boolean canBePlayed  =  false;
            for (GeniusModel.Player player : players) {
                if((player.scoring_regime_array != null) && (player.scoring_regime_array[currentHole] != null) && (player.scoring_regime_array[currentHole].equals("editable"))) {
                    canBePlayed = true;
                }
            }
            if(canBePlayed) {
                availableHolesList.add(currentHoleWithTripleScorecard + 1);
            }
        }
        return availableHolesList;
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        for (EditScoreAdapter adapter : mAdapters) {
            adapter.setEntries(null, 0);
        }
    }
    /**
     * Keypad rules for the focused score field only. Digits 1 to 9 append to an empty field or to
     * "1" and otherwise replace the text, so 1 then 4 gives "14" but 4 then 5 gives "5". 0 only
     * turns "1" into "10". C deletes the last character. X sets "X" unless the field holds "1".
     * Clear-scores asks for confirmation only when edits are pending. value is set before setText,
     * so the watcher records the change.
     */
    public OnClickListener getKeyboardButtonListener(final String sourceBtn){

        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sourceBtn) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                    case "7":
                    case "8":
                    case "9":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText eText = (EditText) getCurrentFocus();
                            if (eText.getText().toString().equals("1") || eText.getText().toString().equals("")) {
                                value = eText.getText().toString() + sourceBtn;
                                eText.setText(value);
                            } else {
                                value = "" + sourceBtn;
                                eText.setText(value);
                            }
                        }
                        break;
                    case "0":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText tempEText = (EditText) getCurrentFocus();
                            if (tempEText.getText().toString().equals("1")) {
                                value = tempEText.getText().toString() + 0;
                                tempEText.setText(value);
                            }
                        }
                        break;
                    case "C":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText tempE = (EditText) getCurrentFocus();
                            value = tempE.getText().toString();
                            if (value != null && value.length() > 0) {
                                value = value.substring(0, value.length() - 1);
                            }
                            // Raised before setText, so the watcher sees that this change came
                            // from backspace.
                            sourceBtnIsC = true;
                            tempE.setText(value);
                        }
                        break;
                    case "X":
                        if (getCurrentFocus() instanceof EditText) {
                            EditText eText = (EditText) getCurrentFocus();
                            // The test reduces to "text other than 1": X can replace an empty
                            // field or a full score but cannot follow a lone 1.
                            if (eText.getText().toString().equals("") || !eText.getText().toString().equals("1")) {
                                value = "X";
                                eText.setText(value);
                            }
                        }
                        break;

                    case CLEAR_SCORES:
                        if(unsavedScores()) {
                            showClearScoresDialog();
                        }
                    break;
                    case "verify_scores":

                        break;
                }
            }

        };
    }

    /**
     * Confirming reloads the stored scores through Undo and copies originalPlayerScores back into
     * currentPlayerScores, so unsavedScores becomes false. Cancel changes nothing.
     */
    private AlertDialog showClearScoresDialog() {

        String message = getString(R.string.match_play_clear_scores_dialog_message);

        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.match_play_clear_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                mBtnUndo.performClick();
                                currentPlayerScores.clear();
                                for (int j =0; j< originalPlayerScores.size(); j++){
                                    currentPlayerScores.add(originalPlayerScores.get(j));
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.match_play_clear_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Cancel...

                            }

                        }).show();
    }
    /**
     * Gives a pressed shade on ACTION_DOWN and restores the idle colors on every other action
     * (move, up, cancel). Returning false lets the view's own click handling continue.
     */
    private OnTouchListener getOnTouchListenerEffect(final String clickSource) {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (clickSource) {
                        case "next":

                            nextbutton.setBackgroundColor(Color.rgb(213, 213, 213));
                            nextbutton.setTextColor(Color.rgb(113, 116, 116));

                            break;
                        case "prev":

                            prevbutton.setBackgroundColor(Color.rgb(213, 213, 213));
                            prevbutton.setTextColor(Color.rgb(113, 116, 116));

                            break;
                        case "go_to_results":

                            resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));

                            break;
                        case "exit":

                            backArrow.setBackgroundColor(Color.rgb(213, 213, 213));

                            break;
                    }

                } else {
                    switch (clickSource) {
                        case "next":

                            nextbutton.setBackgroundColor(Color.TRANSPARENT);
                            nextbutton.setTextColor(Color.rgb(211, 221, 221));

                            break;
                        case "prev":

                            prevbutton.setBackgroundColor(Color.TRANSPARENT);
                            prevbutton.setTextColor(Color.rgb(211, 221, 221));

                            break;
                        case "go_to_results":


                            resultsBtn.setBackgroundColor(Color.WHITE);

                            break;
                        case "exit":


                            backArrow.setBackgroundColor(Color.WHITE);

                            break;
                    }

                }
                return false;
            }
        };
    }
    /**
     * One player's row on one hole. oldScore is the stored score and newScore the shown one, both
     * -1 for none; getView turns a newScore of -1 into oldScore or 0, and 0 shows as an empty
     * field. A scoringRegime of "x" shows a fixed x instead of an editable field.
     */
    public static class EditScoreEntry {
        String name;
        long playerId;
        int oldScore = -1;
        int newScore = -1;
        String scoringRegime;
        public String[] dots_by_hole;
        public String[] half_handicap_by_hole;
        public  String[] combined_dots_by_hole;

    }


    /**
     * Binds one hole's players to rows holding a name, a stroke-dots text and a score field. As an
     * inner class, its rows write straight into the activity's score lists, keypad state and focus
     * handling.
     */
    public class EditScoreAdapter extends BaseAdapter {

        private EnterScoresActivity mActivity;
        private LayoutInflater mInflater;
        private List<EditScoreEntry> mEntries;
        private int mPar;
        private int mColorChange;




        public EditScoreAdapter(EnterScoresActivity activity) {
            mActivity = activity;
            mInflater = LayoutInflater.from(activity);
            mColorChange = activity.getResources().getColor(R.color.genius_blue);
            setEntries(null, 0);
        }

        /**
         * Null entries become an empty list, so getCount always has a list to measure. The list is
         * also recorded in the activity's mEntries2.
         */
        public void setEntries(List<EditScoreEntry> entries, int par) {
            mPar = par;
            mEntries = entries;
            if (mEntries == null) {
                mEntries = new ArrayList<EditScoreEntry>();
            }
            notifyDataSetChanged();
            mEntries2 =  mEntries;
        }

        public long[] getPlayerIds() {
            long[] playerIds = new long[mEntries.size()];
            for (int i = 0; i < playerIds.length; ++i) {
                playerIds[i] = mEntries.get(i).playerId;
            }
            return playerIds;
        }

        public int[] getPlayerScores() {
            int[] playerScores = new int[mEntries.size()];
            for (int i = 0; i < playerScores.length; ++i) {
                playerScores[i] = mEntries.get(i).newScore;
            }
            return playerScores;
        }

        /**
         * True when some player has a stored score above 0; -1 and 0 both count as none.
         */
        public boolean hasScores() {
            for (EditScoreEntry entry : mEntries) {
                if (entry.oldScore > 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mEntries.get(position).playerId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final ViewHolder finalHolder1;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_enter_scores_v2, null,
                        false);


                finalHolder1 = new ViewHolder();
                finalHolder1.player = (TextView) convertView
                        .findViewById(R.id.edit_score_item_player);
                finalHolder1.score = (EditText) convertView
                        .findViewById(R.id.edit_score_player_score);
                finalHolder1.scoreX = (TextView) convertView
                        .findViewById(R.id.edit_score_player_score_x);
                // TYPE_NULL keeps the system keyboard from opening; input comes from the custom
                // keypad.
                finalHolder1.score.setInputType(InputType.TYPE_NULL);
                finalHolder1.centerUnderline = (LinearLayout) convertView
                        .findViewById(R.id.center_line);
                finalHolder1.leftUnderline = (LinearLayout) convertView
                        .findViewById(R.id.left_line);
                finalHolder1.rightUnderline = (LinearLayout) convertView
                        .findViewById(R.id.right_line);

                finalHolder1.score_dots = (TextView) convertView
                        .findViewById(R.id.edit_score_dots);
                focusScoreView(finalHolder1, false);


                convertView.setTag(finalHolder1);
            }
            else {
                finalHolder1 = (ViewHolder)convertView.getTag();

            }


            final EditScoreEntry entry = mEntries.get(position);
            if (finalHolder1.scoreWatcher != null) {
                finalHolder1.score.removeTextChangedListener(finalHolder1.scoreWatcher);
            }
            finalHolder1.player.setText(entry.name);
            if(entry.scoringRegime == null || !entry.scoringRegime.equals("x")) {

                ComputeStrokeDots compute_stoke_dots = new ComputeStrokeDots();
                // Dots are computed for the flipper index of mCurrentHole, and each bullet
                // character in the result is drawn 1.5 times larger.
                String dot_at_hole = compute_stoke_dots.getDotAtHole(entry.dots_by_hole, entry.half_handicap_by_hole, entry.combined_dots_by_hole, (mCurrentHole - (mSelectedScorecard * 18))  - 1);
                SpannableStringBuilder str = new SpannableStringBuilder(dot_at_hole);
                for (int i = 0; i < dot_at_hole.length(); i++) {
                    if(dot_at_hole.substring(i, i + 1).equals("\u2022")) {

                        str.setSpan(new RelativeSizeSpan(1.5f), i, i + 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                finalHolder1.score_dots.setText(str);
            }
            else {
                finalHolder1.score_dots.setText("");
            }

            if (entry.scoringRegime != null && entry.scoringRegime.equals("x")) {
                finalHolder1.scoreX.setVisibility(View.VISIBLE);
                finalHolder1.score.setVisibility(View.GONE);
                finalHolder1.scoreX.setText("x");
                finalHolder1.scoreX.setTextColor(getResources().getColor(R.color.status_red));
            }
            else {
                finalHolder1.score.setVisibility(View.VISIBLE);
                finalHolder1.scoreX.setVisibility(View.GONE);

                // Settled on the first bind only; later binds keep whatever newScore holds.
                if (entry.newScore == -1) {
                    entry.newScore = (entry.oldScore != -1) ? entry.oldScore : 0;
                }

                if (entry.newScore == 0) {
                    finalHolder1.score.setText("");
                } else {
                    finalHolder1.score.setText(Integer.toString(entry.newScore));
                }
                finalHolder1.score.setTextColor(Color.BLACK);
            }

            finalHolder1.score.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    focusScoreView(finalHolder1, hasFocus);
                }
            });

            // Touching a field reveals the keypad; returning false lets the touch still focus the
            // field.
            finalHolder1.score.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    keyboardLayout.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            finalHolder1.scoreWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    scoresFromServer = false;

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Only keypad edits count, which is when value is non-empty. "X" alone is
                    // stored as "-2", text containing an X elsewhere becomes -(number+100) so "7X"
                    // gives "-107", and plain digits are stored as typed.
                    if (!value.equals("")) {
                        if (!s.toString().equals("X")) {
                            if (s.toString().contains("X")) {
                                int tempValue = Integer.parseInt(s.toString().replace("X", "")) + 100;
                                currentPlayerScores.set(position, String.valueOf(tempValue * -1));
                            } else {
                                currentPlayerScores.set(position, s.toString());
                            }
                        } else {
                            currentPlayerScores.set(position, "-2");
                        }
                        View oldFocusedView = currentFocus;
                        currentFocus = getCurrentFocus();
                        currentFocus = getCurrentFocus();
                        // A lone "1" may still get a second digit (10 to 19), so focus moves on
                        // only after any other non-empty text.
                        if (!s.toString().equals("1") && !s.toString().equals("")) {
                            focusOnNextHole = true;
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                    value = "";
                    // An emptied field becomes "-1" (no score) only when C emptied it.
                    if (finalHolder1.score.getText().length() == 0) {
                        if (sourceBtnIsC) {
                            currentPlayerScores.set(position, "-1");
                        }
                    }
                    value = "";

                    // After a complete entry, focus jumps onward through focusOnFirstEmptyHole
                    // with this row's position, unless the field shows "1".
                    if (focusOnNextHole && !sourceBtnIsC) { // if this is true it means that we will focus on  another edit text next

                        if (!finalHolder1.score.getText().toString().equals("1")) {
                            focusOnFirstEmptyHole(position, "other");
                        }

                    } else {
                        if (sourceBtnIsC) {
                            // Backspace keeps focus on this row's own score field.
                            finalHolder1.score.requestFocus();
                        }
                        // The C flag lasts for one text change only.
                        sourceBtnIsC = false;
                    }
                }
            };
            finalHolder1.score.addTextChangedListener(finalHolder1.scoreWatcher);

            // With no pending edits, Undo stays hidden, and Help is also hidden on a hole that has
            // stored scores.
            if(mHasUnsavedChanges == false) {
                if (mHasScores.get(mCurrentHole - (mSelectedScorecard * 18) - 1)) {
                    mBtnHelp.setVisibility(View.GONE);
                    mBtnUndo.setVisibility(View.GONE);
                }
                else {
                    mBtnUndo.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
        /**
         * Underlines use leagueColor at alpha 80 of 255 when unfocused and at full strength when
         * focused.
         */
        private void focusScoreView(final ViewHolder holder, boolean isFocused) {

            int color = ColorUtils.setAlphaComponent(leagueColor, 80);
            if (isFocused) {
                color = leagueColor;
            }
            holder.centerUnderline.setBackgroundColor(color);
            holder.leftUnderline.setBackgroundColor(color);
            holder.rightUnderline.setBackgroundColor(color);
        }

        /**
         * Builds the stroke text. A half-handicap of 1 adds "½" and any other non-zero half adds
         * "+½". A positive dot count n then adds n bullets when a half is present, or n of the
         * &#729; character otherwise; a negative n adds n "+" signs. Half 1 with dots 2 gives
         * "½••", and half 0 with dots -2 gives "++". Both arrays must reach index hole, or the
         * result is empty.
         */
        public String getDotAtHole(String[] dots_by_hole, String[] half_handicap_by_hole, int hole) {
            String dots = "";
            if(dots_by_hole.length > hole && half_handicap_by_hole.length > hole) {
                int half_handicap_by_hole_int = Integer.parseInt(half_handicap_by_hole[hole]);
                int int_dots_by_hole = 0;
                if (!dots_by_hole[hole].equals("")) {
                    int_dots_by_hole = Integer.parseInt(dots_by_hole[hole]);
                }
                if (half_handicap_by_hole_int == 0) {
                    dots = "";
                } else {
                    if (half_handicap_by_hole_int == 1) {
                        dots = dots + Html.fromHtml("&frac12;");
                    } else {
                        dots = dots + Html.fromHtml("&#43;");
                        dots = dots + Html.fromHtml("&frac12;");
                    }

                }

                if (int_dots_by_hole == 0) {

                } else {
                    if (int_dots_by_hole > 0) {
                        for (int i = 0; i < int_dots_by_hole; i++) {
                            if (half_handicap_by_hole_int == 0) {
                                dots = dots + Html.fromHtml("&#729;");
                            } else {
                                dots = dots + "\u2022";
                            }

                        }
                    } else {
                        int_dots_by_hole = int_dots_by_hole * -1;
                        for (int i = 0; i < int_dots_by_hole; i++) {
                            dots = dots + Html.fromHtml("&#43;");
                        }
                    }
                }
            }
            return dots;
        }
        /**
         * Sets one entry's new score, redraws the rows and marks the activity as having unsaved
         * changes.
         */
        public void changeScore(int position, int score) {
            mEntries.get(position).newScore = score;
            notifyDataSetChanged();
            mActivity.onScoresChanged();
        }

        /**
         * Whatever mIncrement holds, a click sets the row's score to 0 through changeScore.
         */
        public class EditButtonClickListener implements View.OnClickListener {

            private EditScoreAdapter mAdapter;
            private int mPosition;
            private boolean mIncrement;

            public EditButtonClickListener(EditScoreAdapter adapter, int position, boolean incr) {
                mAdapter = adapter;
                mPosition = position;
                mIncrement = incr;
            }

            @Override
            public void onClick(View v) {
                mAdapter.changeScore(mPosition, 0);
            }
        }

        /**
         * Cached row views plus the row's current TextWatcher, kept so getView can detach the
         * watcher on rebind.
         */
        public class ViewHolder{
            TextView player;
            public TextView score_dots;
            EditText score;
            TextView scoreX;
            LinearLayout centerUnderline;
            LinearLayout rightUnderline;
            LinearLayout leftUnderline;
            TextWatcher scoreWatcher;

        }

    }



    /**
     * The index constants are positions in PROJECTION and must stay in step with it; moving or
     * inserting a column shifts every constant after it.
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
                "team_name",
                "team_color",

                "tee_pars",
                "tee_yardages",
                "tee_handicaps",
                "scoring_regime_array",
                "hole_labels",
                "dots_by_hole",
                "half_handicap_by_hole",
                "combined_dots_by_hole"
        };

        /**
         * E.g. SCORES = 5 is "scores" and HOLE_LABELS = 14 is "hole_labels" in PROJECTION.
         */
        int LAST_HOLE_MOBILE = 2;
        int PLAYER_ID = 3;
        int FOURSOME_ID = 1;
        int POSITION = 4;
        int SCORES = 5;
        int PLAYER_NAME =6;
        int TEAM_COLOR = 9;
        int TEAM_NAME = 8;
        int PARS = 10, YARDAGES = 11, HANDICAPS = 12, SCORING_REGIME_ARRAY =13, HOLE_LABELS = 14;
        int DOTS_BY_HOLE = 15;
        int HALF_HANDICAP_BY_HOLE = 16;
        int COMBINED_DOTS_BY_HOLE = 17;
    }
    /**
     * Returns false when there is no active network at all.
     */
    private boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * As a static nested class it reaches only static state. It blanks every row of the adapter at
     * index mCurrentHole-1 (newScore 0 shows as empty), marks edits as pending and shows Undo in
     * place of Help.
     */
    public static class ClearScoresDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.edit_score_dialog_clear_title)
                    .setMessage(R.string.edit_score_dialog_clear_msg)
                    .setPositiveButton(R.string.edit_score_dialog_clear_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mHasUnsavedChanges = true;
                                    EditScoreAdapter adapter = mAdapters.get(mCurrentHole-1);

                                    // adjust view
                                    for (EditScoreEntry entry : adapter.mEntries) {
                                        entry.newScore = 0;
                                        adapter.notifyDataSetChanged();
                                    }
                                    mBtnHelp.setVisibility(View.GONE);
                                    mBtnUndo.setVisibility(View.VISIBLE);
                                }
                            })
                    .setNegativeButton(R.string.edit_score_dialog_clear_no, null)
                    .create();
        }
    }
    /**
     * Shows the help text with one button that only dismisses the dialog.
     */
    public static class HelpDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.edit_score_dialog_help_title)
                    .setMessage(R.string.edit_score_dialog_help_msg)
                    .setPositiveButton(R.string.edit_score_dialog_help_btn_ok, null);
            return builder.create();
        }
    }

    /**
     * Splits a delimited string into ints. Null or empty input returns null, and unparsable
     * entries stay 0, so "4,x,5" gives [4,0,5]. split treats delim as a regular expression; ","
     * matches only itself.
     */
    private static int[] unpackIntegerHash(String packedValue, String delim) {
        int[] values = null;
        if (!TextUtils.isEmpty(packedValue)) {
            String[] tiValues = packedValue.split(delim);
            values = new int[tiValues.length];
            for (int i = 0; i < tiValues.length; ++i) {
                try {
                    values[i] = Integer.parseInt(tiValues[i]);
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return values;
    }
}
