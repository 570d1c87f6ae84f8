/*
 * Edits one hole's scores for a foursome and moves between holes by relaunching
 * EnterScoresPagerActivity with a new hole index. The inner adapter's changeCursor reads player
 * rows from EnterScoresPagerActivity.cursorData and fixes the current hole and the playable range;
 * onCreateView then adds one row per team group. An on-screen keypad edits the focused score, and
 * a text watcher mirrors each edit into the static currentPlayerScores, which is compared with
 * originalPlayerScores to catch unsaved changes. Saving queues a request and a service task,
 * rewrites local scores on a worker thread, then advances or offers a summary. Per-hole web pages
 * and banners appear around navigation.
 */
package com.alrilio.android.leaguegenius.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.client.LoginHandlerUK;
import com.alrilio.android.leaguegenius.model.EnterScoresSummaryTable;
import com.alrilio.android.leaguegenius.model.HandicapInfo;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.utils.ComputeStrokeDots;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class EnterScoresFragment extends Fragment {


    /**
     * Keys for the extras that every relaunch intent in this class carries forward. onCreateView
     * reads the same keys back, so a new instance resumes the same round, foursome and scorecard.
     * EXTRA_CURRENT_HOLE holds the zero-based hole index, and an intent without it reads as -1.
     */
    public static final String EXTRA_FOURSOME_ID =
            "com.golfgenius.android.leaguegenius.extra.foursome_id";
    public static final String EXTRA_ROUND_ID =
            "com.golfgenius.android.leaguegenius.extra.round_id";
    public static final String EXTRA_SELECTED_SCORECARD =
            "com.golfgenius.android.leaguegenius.extra.selected_scorecard";
    public static final String EXTRA_COMPUTED_LAST_HOLE =
            "com.golfgenius.android.leaguegenius.extra.computed_last_hole";
    public static final String EXTRA_CURRENT_HOLE =
            "com.golfgenius.android.leaguegenius.extra.current_hole";
    /**
     * Action names passed to showUnsavedScoresDialog and getKeyboardButtonListener to say what
     * happens once the user confirms. ACTION_NEXT and ACTION_PREV also pick which arrow
     * getOnTouchListenerEffect recolors.
     */
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_CLEAR_SCORES = "clear_scores";
    public static final String ACTION_BACK_PRESSED = "back_pressed";
    public static final String ACTION_EXIT_ACTIVITY = "exit";
    public static final String ACTION_GO_TO_RESULTS = "go_to_results";
    /**
     * Preference file that holds the league color as three decimal strings under red_code,
     * green_code and blue_code, read by setLeagueColor.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * One-based overall hole numbers that at least one player can edit on the selected scorecard,
     * filled by computeAvailableHoles. Its first and last entries become START_HOLE and
     * FINAL_HOLE, so the list must not be empty when changeCursor reads it.
     */
    public List<Integer> availableHoles;
    /**
     * Host activity, stored statically at the top of onCreateView. Listeners, dialogs, content
     * queries and relaunch intents all reach the activity through this field, so it holds the
     * activity of the most recent onCreateView.
     */
    public static FragmentActivity myActivity;
    private ViewGroup rootView;
    private static SharedPreferences mLeagueColors;
    /**
     * Detached view that is created in onCreateView and never added to a layout here. A click on
     * it reruns focusOnFirstEmptyHole from the first row, so a performClick on it refocuses the
     * first empty score without touching the rows themselves.
     */
    public static TextView refocus;
    /**
     * The keypad layout onCreateView chose for the screen size. computeKeyboardVisibility,
     * showScoresContent, showMobilePageContent and the touch listener on each score field show or
     * hide it.
     */
    public static LinearLayout keyboardLayout;
    /**
     * Banner path for the current hole, taken from the foursome's banner map in loadMobileBanners
     * and appended to the API base URL before loading.
     */
    private String current_hole_banners;
    /**
     * Service client tag for editing scores.
     */
    private static final String SERVICE_CLIENT_TAG = "edit_scores";
    private static final int DEFAULT_PAR = 4;
    private final String HANDICAP_PREFS = "handicap_prefs";
    /**
     * Inclusive one-based bounds of the playable hole range, reset from availableHoles in
     * changeCursor. They start as 1 and 18 and are static, so a new instance sees the previous
     * instance's range until its own cursor is processed. goNext and goPrev wrap between them, and
     * allScoresEntered and the summary builders choose their column ranges from them.
     */
    private static int START_HOLE = 1;
    private static int FINAL_HOLE = 18;
    /**
     * Zero-based positions of the current hole. realPosition is the overall index and
     * normalizedPosition is the index within the selected scorecard's 18 tee entries, so hole 20
     * on scorecard 1 gives 19 and 1.
     */
    private static int normalizedPosition = 0;
    private static int realPosition = 0;
    /**
     * Score entries for the shown hole, one per player and in the same order as players, installed
     * by the adapter's setEntries. getTeams and getView index into it by player position.
     */
    private List<EditScoreEntry> mEntries;
    /**
     * last_hole_mobile of the first cursor row. It becomes the current hole only when the intent
     * supplies neither a current hole nor a positive computed last hole.
     */
    int lastHoleMobile;
    private long mRoundId;
    private long mFoursomeId;
    private long mCurrentFoursomeId;
    /**
     * Par of the shown hole as passed to setEntries. A zero par in the tee data arrives here as 4.
     */
    private int mPar;
    /**
     * Tee data for one 18-hole card, parsed from comma lists in the cursor's first row. Each array
     * falls back to FINAL_HOLE zeros when its column is empty, and each is indexed by the hole
     * within the scorecard, which is mCurrentHole minus 18 times mSelectedScorecard.
     */
    private int[] mPars;
    private int[] mYardages;
    private int[] mHandicaps;
    /**
     * Hole labels of the tee, by zero-based hole. changeCursor blanks every label that equals its
     * own hole number, so a non-empty entry always means a label that replaces the plain number in
     * the header and arrow texts.
     */
    private String[] mHoleLabels;
    /**
     * Row groups from getTeams, each written as firstPlayerIndex_groupSize. getView reads the
     * entry at its position to find which players share the row.
     */
    private ArrayList<String> mTeams;
    private EnterScoresAdapter mAdapter;
    /**
     * Playing handicap details keyed by player id as text, restored from the handicap_prefs
     * preference with Gson. The value is null when the preference is missing, and the labels then
     * show no handicap.
     */
    private HashMap<String, HandicapInfo> handicapInfo;
    /**
     * Selected scorecard, 0 to 2. A scorecard covers 18 hole numbers but 21 slots in the
     * per-player arrays (18 hole slots and three more), so the array slot is mCurrentHole plus 3
     * times the scorecard and the tee index is mCurrentHole minus 18 times it. For example, hole
     * 20 on scorecard 1 uses slot 22 and tee index 1.
     */
    public int mSelectedScorecard;
    /**
     * One-based hole number passed in the intent. When it is positive and no current hole is
     * given, changeCursor opens on that hole.
     */
    private int mComputedLastHole;
    private int normalizedLastHole;
    /**
     * Stays 0 in this class, so changeCursor recomputes the available holes and the range for
     * every cursor it receives.
     */
    private int viewed_holes_counter = 0;
    /**
     * Zero-based overall index of the shown hole, so hole 19 is 18. It is static, chosen in
     * changeCursor, and read by navigation, saving and the page and banner lookups.
     */
    private static int mCurrentHole;
    /**
     * Hole index taken from the intent, or -1 when the intent has none; a value other than -1
     * overrides the computed starting hole.
     */
    private static int intentCurrentHole = -1;
    /**
     * League color set by setLeagueColor. It colors the save button, the score tints, the fallback
     * team color and the focused underline.
     */
    int leagueColor;
    private Button btnSaveScores;
    private Button btnClearScores;
    private String red_code;
    private String blue_code;
    private String green_code;
    /**
     * Per-player score strings in players order. A number is a stroke count, "-1" means not
     * entered, "-2" means a plain X, and X followed by n is stored as -(n+100), so "X5" becomes
     * "-105". A player whose regime is x on the hole keeps the text "x". Both lists are static;
     * onCreateView clears and refills them, and areOriginalScores compares them.
     */
    private static ArrayList<String> currentPlayerScores = new ArrayList<>();
    private static ArrayList<String> originalPlayerScores = new ArrayList<>();
    /**
     * Players of the foursome in cursor order, built by changeCursor. Every per-player list here,
     * including both score lists and mEntries, follows this order.
     */
    private GeniusModel.Player[] players;
    /**
     * Confirmation shown after the last scores are saved. onPause closes it through its negative
     * button.
     */
    private AlertDialog confirmationDialog;
    /**
     * Alpha used for rows whose team has no color. onCreateView resets it to 0, and each such row
     * moves it through 178, 76, 26 and back to 178, so neighbouring uncolored teams get different
     * shades of the league color.
     */
    private int colorAlphaForTeams;
    /**
     * Copied from the intent into every relaunch and summary intent so the flag survives
     * navigation.
     */
    private boolean isFoursomeGgid;
    private TextView currentHoleNumber;
    private TextView currentParYds;
    private TextView next;
    private TextView prev;
    private LinearLayout hideLinearLayout;
    private Button btnC;
    private Button btnX;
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
    private View currentFocus;
    /**
     * Set by the text watcher once a score is complete; afterTextChanged then moves focus to the
     * next empty score. Once true, it stays true for this instance, so later complete entries also
     * advance unless the C key made the change.
     */
    private boolean focusOnNextHole;
    private LinearLayout listLinearLayout;
    private ScrollView listScrollView;
    private String mDistanceUnitsAbv;
    private String hole_text;
    /**
     * Text the keypad is about to write. The text watcher treats a non-empty value as a keypad
     * edit, and afterTextChanged empties it again, so a change that arrives with an empty value
     * counts as a cleared score.
     */
    private String value = "";
    private TextView next2;
    private TextView prev2;
    private boolean scoresFromServer = true;
    /**
     * Set by the C key so that afterTextChanged refocuses a neighbouring row instead of jumping to
     * the next empty score; afterTextChanged clears it again.
     */
    private boolean sourceBtnIsC = false;
    /**
     * True for SCREENLAYOUT_SIZE_LARGE and above; it selects the tablet layout and its _t view
     * ids.
     */
    private boolean isTablet = false;
    int currentMatchStatusDisplayed = -1;
    /**
     * Becomes true once getTeams finds a group of more than one player; rows then show team names
     * and team colors.
     */
    private boolean isAtLeastOneTeam = false;
    private WebView mobile_banner_web_view;
    private RelativeLayout mobile_banner_relative_layout;
    private RelativeLayout mobile_page_webview_content;
    private RelativeLayout edit_score_page_content;
    private RelativeLayout parent_relative_layout;
    private GifImageView gifImageView;

    /**
     * Banner paths of this foursome, looked up by the one-based hole number within the scorecard;
     * null when FoursomeHandler has none for the foursome.
     */
    private HashMap<Long, String> foursome_mobile_banners_hash = new HashMap<Long, String>();
    private Button continue_next_mobile_page;
    /**
     * True while a mobile page covers the score view. A banner that finishes loading in this state
     * stays hidden.
     */
    private boolean activeMobilePage = false;

    /**
     * Number of mobile pages for the current hole, 0 when none are configured, which lets goNext
     * go straight to the next hole.
     */
    private int number_of_pages = 0;

    /**
     * Mobile page lists of this foursome, looked up by the one-based hole number within the
     * scorecard.
     */
    private HashMap<Long, JSONArray> foursome_pages_hash = new HashMap<Long, JSONArray>();
    /**
     * JSON array of page paths for the current hole; viewCurrentPage reads later entries from it
     * when it preloads.
     */
    private JSONArray current_hole_pages;
    /**
     * Index of the next page to show. -1 means no page sequence is running, and loadMobilePages
     * turns -1 into 0 so the first next press starts at page 0.
     */
    private int current_mobile_page = -1;
    /**
     * One flag per page index, set once that page's WebView finishes loading. A page is shown only
     * when its flag is set and its index is below number_of_pages. loadMobilePages clears all ten
     * slots.
     */
    private boolean next_page_exist[] = new boolean[10];
    /**
     * WebView that shows, or was last loaded with, a page. Pages alternate between two WebViews by
     * index parity, so one can load while the other is visible.
     */
    private WebView mWebView;
    /**
     * "btn_next" after the next arrow, "btn_continue" after a continue press, "" before either.
     * The continue button advances to the next hole after the last page only in the first two
     * states.
     */
    private String clicked_action = "";
    /**
     * Set at the end of saveScores. It lets the next arrow proceed even though currentPlayerScores
     * no longer match originalPlayerScores, and it stops getView from building rows.
     */
    private boolean scoresSent = false;
    /**
     * Selects animated navigation in goNext and goPrev; below Lollipop the relaunch happens at
     * once.
     */
    private boolean isOsVersionLollipopOrHigher = false;
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored before any view work, since every listener and helper below reaches the activity
        // through myActivity.
        myActivity = getActivity();

        // A screen size of SCREENLAYOUT_SIZE_LARGE or larger counts as a tablet. The tablet layout
        // has its own view ids ending in _t, and the set not in use is hidden below so that only
        // one keypad and one banner area appear.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTablet = false;
        } else {
            isTablet = true;
        }

        if (isTablet) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_enter_scores_tablet, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_enter_scores, container, false);
        }
        hole_text = getString(R.string.hole_text);

        // mCurrentFoursomeId and mFoursomeId read the same extra; a missing foursome id reads as 0
        // in both.
        mCurrentFoursomeId = myActivity.getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);

        mRoundId = myActivity.getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        // Scorecard 0 is the first card; the computed last hole defaults to 0, which makes
        // changeCursor fall back to last_hole_mobile.
        mSelectedScorecard = myActivity.getIntent().getIntExtra(EXTRA_SELECTED_SCORECARD, 0);
        mComputedLastHole = myActivity.getIntent().getIntExtra(EXTRA_COMPUTED_LAST_HOLE, 0);
        intentCurrentHole = myActivity.getIntent().getIntExtra(EXTRA_CURRENT_HOLE, -1);

        mFoursomeId = myActivity.getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);


        // When the preference is missing, the empty string parses to null, and the lookups in
        // getPlayersLabel and getTables fall into their catch blocks, so the playing handicap is
        // left out.
        SharedPreferences settings = myActivity.getSharedPreferences("handicap_prefs", Context.MODE_PRIVATE);
        String handicap_hash = settings.getString("handicap_info", "");

        // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson builds
        // HandicapInfo values instead of raw maps.
        Type type = new TypeToken<HashMap<String, HandicapInfo>>() {
        }.getType();
        Gson gson = new Gson();
        handicapInfo = gson.fromJson(handicap_hash, type);
        // Distance unit suffix shown after the yardage in the par line.
        mDistanceUnitsAbv = LoginActivity.getDistanceUnits(getActivity(), true);

        normalizedLastHole = mComputedLastHole;
        if (mComputedLastHole > 36)
            normalizedLastHole = mComputedLastHole - 36;
        if (mComputedLastHole > 18)
            normalizedLastHole = mComputedLastHole - 18;

        // Created before changeCursor runs further down; the adapter writes straight into this
        // fragment's fields rather than holding its own data.
        mAdapter = new EnterScoresAdapter(myActivity);

        // Checked once here so that every navigation path can branch on a field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            isOsVersionLollipopOrHigher = true;
        }
        // Read with a false default and passed along unchanged in every intent this class builds.
        isFoursomeGgid = myActivity.getIntent().getBooleanExtra("is_foursome_ggid", false);

        currentHoleNumber = (TextView) rootView.findViewById(R.id.currentHoleNumber);
        currentParYds = (TextView) rootView.findViewById(R.id.current_par_yds);
        next = (TextView) rootView.findViewById(R.id.edit_score_btn_next_hole);
        prev = (TextView) rootView.findViewById(R.id.edit_score_btn_prev_hole);
        hideLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_focus);
        listLinearLayout = (LinearLayout) rootView.findViewById(R.id.list_linear_layout);
        listScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);


        if (isTablet) {
            btn1 = (Button) rootView.findViewById(R.id.btn_1_t);
            btn2 = (Button) rootView.findViewById(R.id.btn_2_t);
            btn3 = (Button) rootView.findViewById(R.id.btn_3_t);
            btn4 = (Button) rootView.findViewById(R.id.btn_4_t);
            btn5 = (Button) rootView.findViewById(R.id.btn_5_t);
            btn6 = (Button) rootView.findViewById(R.id.btn_6_t);
            btn7 = (Button) rootView.findViewById(R.id.btn_7_t);
            btn8 = (Button) rootView.findViewById(R.id.btn_8_t);
            btn9 = (Button) rootView.findViewById(R.id.btn_9_t);
            btnC = (Button) rootView.findViewById(R.id.btn_c_t);
            btn0 = (Button) rootView.findViewById(R.id.btn_0_t);
            btnX = (Button) rootView.findViewById(R.id.btn_x_t);
            btnClearScores = (Button) rootView.findViewById(R.id.btn_clear_scores_t);
            btnSaveScores = (Button) rootView.findViewById(R.id.edit_score_btn_save_t);
            keyboardLayout = (LinearLayout) rootView.findViewById(R.id.keyboardLayout_t);
            ((LinearLayout) rootView.findViewById(R.id.keyboardLayout)).setVisibility(View.GONE);

        } else {
            btn1 = (Button) rootView.findViewById(R.id.btn_1);
            btn2 = (Button) rootView.findViewById(R.id.btn_2);
            btn3 = (Button) rootView.findViewById(R.id.btn_3);
            btn4 = (Button) rootView.findViewById(R.id.btn_4);
            btn5 = (Button) rootView.findViewById(R.id.btn_5);
            btn6 = (Button) rootView.findViewById(R.id.btn_6);
            btn7 = (Button) rootView.findViewById(R.id.btn_7);
            btn8 = (Button) rootView.findViewById(R.id.btn_8);
            btn9 = (Button) rootView.findViewById(R.id.btn_9);
            btnC = (Button) rootView.findViewById(R.id.btn_c);
            btn0 = (Button) rootView.findViewById(R.id.btn_0);
            btnX = (Button) rootView.findViewById(R.id.btn_x);
            btnClearScores = (Button) rootView.findViewById(R.id.btn_clear_scores);
            btnSaveScores = (Button) rootView.findViewById(R.id.edit_score_btn_save);
            keyboardLayout = (LinearLayout) rootView.findViewById(R.id.keyboardLayout);
            ((LinearLayout) rootView.findViewById(R.id.keyboardLayout_t)).setVisibility(View.GONE);

        }
        // The chosen keypad starts visible; computeKeyboardVisibility may hide it once the
        // original scores are known.
        keyboardLayout.setVisibility(View.VISIBLE);
        next2 = (TextView) rootView.findViewById(R.id.next2);
        prev2 = (TextView) rootView.findViewById(R.id.prev2);


        if (isTablet) {
            mobile_banner_web_view = (WebView)rootView.findViewById(R.id.mobile_banner_web_view_t);
            mobile_banner_relative_layout = (RelativeLayout)rootView.findViewById(R.id.mobile_banner_relative_layout_t);
            ((RelativeLayout) rootView.findViewById(R.id.mobile_banner_relative_layout)).setVisibility(View.GONE);
            gifImageView = (GifImageView)rootView.findViewById(R.id.loading_dots_gif_t);

        } else {
            mobile_banner_web_view = (WebView)rootView.findViewById(R.id.mobile_banner_web_view);
            mobile_banner_relative_layout = (RelativeLayout)rootView.findViewById(R.id.mobile_banner_relative_layout);
            ((RelativeLayout) rootView.findViewById(R.id.mobile_banner_relative_layout_t)).setVisibility(View.GONE);
            gifImageView = (GifImageView)rootView.findViewById(R.id.loading_dots_gif);

        }
        mobile_page_webview_content = (RelativeLayout)rootView.findViewById(R.id.mobile_page_webview_content);
        edit_score_page_content = (RelativeLayout)rootView.findViewById(R.id.edit_score_page_content);
        parent_relative_layout = (RelativeLayout)rootView.findViewById(R.id.parent_relative_layout);
        // One typeface loaded from assets and applied to the par line, the arrows, the action
        // buttons and every keypad key.
        Typeface font = Typeface.createFromAsset(myActivity.getAssets(), "fonts/proxima_nova_regular.otf");
        currentParYds.setTypeface(font);
        btnClearScores.setTextColor(leagueColor);
        next.setTypeface(font);
        prev.setTypeface(font);
        btnClearScores.setTypeface(font);
        btnSaveScores.setTypeface(font);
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
        // The next arrow is allowed when nothing changed or the scores were just saved.
        // asyncUpdateLocalScore clicks it after a save, when the lists no longer match, and
        // scoresSent lets that click through. Otherwise a dialog asks before discarding.
        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areOriginalScores() == true || scoresSent == true) {
                    goNext();
                } else {
                    showUnsavedScoresDialog(ACTION_NEXT);
                }
            }
        });
        // The previous arrow only checks for unchanged scores; any edit, saved or not, brings up
        // the discard dialog.
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areOriginalScores() == true) {
                    goPrev();
                } else {
                    showUnsavedScoresDialog(ACTION_PREV);
                }

            }
        });

// Runs before the rows are built, because getView tints score fields and team colors with
// leagueColor.
setLeagueColor();
        // Every key shares one listener factory; the string passed in selects its branch in
        // getKeyboardButtonListener.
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

        // Must come before the loop below: changeCursor fills players, mCurrentHole, the tee
        // arrays and mEntries, and sets the header and arrow texts.
        mAdapter.changeCursor(EnterScoresPagerActivity.cursorData);


        // The lists are static and would otherwise still hold the previous hole's players.
        currentPlayerScores.clear();
        originalPlayerScores.clear();

        // A failure anywhere in this block ends the setup silently, skipping rows, focus, keypad
        // visibility, pages and the continue button.
        try {
            for (int i = 0; i < players.length; i++) {
                GeniusModel.Player player = players[i];

                // Slot in the per-player arrays, including the three extra slots per earlier
                // scorecard; on scorecard 0, hole 5 reads slot 4.
                String score = player.scoring_regime_array[mCurrentHole + (mSelectedScorecard * 3)];
                // Players whose regime is x at this slot keep the text x instead of a number;
                // saveScores later sends -1 for them.
                if (score.equals("x") == false) {
                    score = String.valueOf(player.scores[mCurrentHole + (mSelectedScorecard * 3)]);
                    if (score.equals("0")) { //if player has score 0 then he wasn't even in the hole
                        score = "-2";
                    }
                    // A stored -3, which saveScores writes locally for a cleared score, reads back
                    // as not entered.
                    if (score.equals("-3")) {
                        score = "-1";
                    }
                }
                // Both lists start equal, so areOriginalScores stays true until an edit changes
                // currentPlayerScores.
                originalPlayerScores.add(score);
                currentPlayerScores.add(score);

            }


            // Groups must be known before the rows are built, since each row shows one group.
            mTeams = getTeams(mEntries);

            // Restarts the alpha cycle so that the first uncolored team row gets alpha 178.
            colorAlphaForTeams = 0;
            // One row per group, but never more rows than there are players.
            for (int i = 0; i < mTeams.size(); i++) {
                if (mAdapter.getCount() > i) {
                    View listRow = null;
                    // A null convertView makes getView inflate a new row for this group.
                    listRow = (View) mAdapter.getView(i, listRow, null);
                    listLinearLayout.addView(listRow);
                }
            }

            // The 300 ms delay gives the new rows time to be measured, since the scroll target in
            // focusOnFirstEmptyHole uses a row's height.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    focusOnFirstEmptyHole(0, "init");
                }
            }, 300);

            //Hide keyboard by default if all scores are entered:
            computeKeyboardVisibility();
            // Banners and pages for the shown hole; loadMobilePages takes the one-based overall
            // hole number and subtracts the scorecard offset itself.
            loadMobileBanners();
            loadMobilePages(mRoundId, mFoursomeId, mCurrentHole + 1);
            continue_next_mobile_page = (Button)rootView.findViewById(R.id.continue_next_mobile_page);
            Typeface proxima_nova_soft_regular = Typeface.createFromAsset(myActivity.getAssets(), "fonts/proxima_nova_regular.otf");
            continue_next_mobile_page.setTypeface(proxima_nova_soft_regular);
            continue_next_mobile_page.setBackgroundColor(leagueColor);
            continue_next_mobile_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shows the next page when it has loaded. Otherwise the index moves one
                    // further and is tried once more, so a page still loading is skipped. When
                    // both tries fail, the sequence ends with -1. With two loaded pages, the first
                    // continue after the next arrow shows page 1, and the one after that ends the
                    // sequence.
                    if (current_mobile_page!=-1 && (next_page_exist[current_mobile_page] == true && number_of_pages > current_mobile_page)){
                        viewCurrentPage();
                    }else {
                        current_mobile_page++;
                        if (current_mobile_page!=-1 && (next_page_exist[current_mobile_page] == true && number_of_pages > current_mobile_page)){
                            viewCurrentPage();
                        }else {
                            current_mobile_page = -1;
                            // After the last page, only a sequence that was started by the next
                            // arrow, or is already being continued, moves on to the next hole.
                            if (clicked_action == "btn_next" || clicked_action == "btn_continue"){
                                // Same slide animation and relaunch as goNext, repeated here for
                                // the continue button.
                                if (isOsVersionLollipopOrHigher){
                                    prev.setVisibility(View.GONE);
                                    currentParYds.setVisibility(View.GONE);
                                    currentHoleNumber.setTypeface(null, Typeface.NORMAL);
                                    String new_text = currentHoleNumber.getText().toString();

                                    currentHoleNumber.setText("< "+new_text);
                                    currentHoleNumber.setTextColor(Color.rgb(211,221,221));
                                    currentHoleNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

                                    next2.setVisibility(View.VISIBLE);
                                    // next2 shows the hole after the next one: at index 4 (hole 5)
                                    // it reads 7. Past FINAL_HOLE it wraps: with holes 1 to 18,
                                    // index 16 gives 1 and index 17 gives 2.
                                    String prev_hole_text_next =hole_text+" "+(mCurrentHole+1+2) +" >";
                                    if (mCurrentHole+1+2>FINAL_HOLE){
                                        prev_hole_text_next =hole_text+" "+(START_HOLE+((mCurrentHole+1+1)-FINAL_HOLE)) +" >";
                                    }
                                    next2.setText(prev_hole_text_next);
                                    try {
                                        // The number is taken between the prefix and the trailing
                                        // " >", assuming hole_text is four characters long. A
                                        // custom label for that hole replaces it, and any parse or
                                        // index failure keeps the number.
                                        int new_hole_number =  Integer.parseInt(next2.getText().toString().substring(5,next2.length()-2))-1;
                                        if (!mHoleLabels[new_hole_number-(mSelectedScorecard*18)].equals("")){
                                            next2.setText(hole_text+" "+mHoleLabels[new_hole_number-(mSelectedScorecard*18)] +" >");
                                        }
                                    }
                                    catch(Exception e){
                                    }
                                    // Drops the trailing " >" because the next label slides into
                                    // the center position.
                                    String new_text1 = next.getText().toString();
                                    new_text1 = new_text1.substring(0,next.getText().length()-2);
                                    next.setText(new_text1);

                                    // The current label slides left into the previous arrow's
                                    // place, the next label moves to the center, and next2 slides
                                    // in from the right by the same distance. All five run for 300
                                    // ms.
                                    ObjectAnimator moveCenterHoleX = ObjectAnimator.ofFloat(currentHoleNumber, "translationX", 0f, (int)((currentHoleNumber.getX() - prev.getX())*0.995)*(-1));
                                    ObjectAnimator moveCenterHoleY = ObjectAnimator.ofFloat(currentHoleNumber, "translationY",(prev.getY() - currentHoleNumber.getY())/2*(-1), 0f);
                                    ObjectAnimator moveNextHoleX = ObjectAnimator.ofFloat(next, "translationX", 0f,(currentHoleNumber.getX() - prev.getX())*(-1));
                                    ObjectAnimator moveNextHoleY = ObjectAnimator.ofFloat(next, "translationY",0f, (prev.getY() - currentHoleNumber.getY())/2*(-1));
                                    ObjectAnimator moveNext2HoleY = ObjectAnimator.ofFloat(next2, "translationX",(currentHoleNumber.getX() - prev.getX()), 0f);

                                    moveCenterHoleX.setDuration(300);
                                    moveCenterHoleY.setDuration(300);
                                    moveNextHoleX.setDuration(300);
                                    moveNextHoleY.setDuration(300);
                                    moveNext2HoleY.setDuration(300);

                                    moveCenterHoleX.start();
                                    moveCenterHoleY.start();
                                    moveNextHoleY.start();

                                    moveNextHoleX.start();
                                    moveNext2HoleY.start();
                                    // Relaunching waits for the end of the next label's slide,
                                    // which ends with the others because they share the same
                                    // duration.
                                    moveNextHoleX.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            // From the last playable hole the index wraps to the
                                            // first one; otherwise it moves one forward.
                                            int newHole;
                                            if (mCurrentHole==FINAL_HOLE-1){//case: going next from hole 18 and showing 1
                                                newHole = START_HOLE-1 ;
                                            }else{//simple case

                                                newHole = mCurrentHole + 1;
                                            }

                                            // Same round, foursome, scorecard and league extras as
                                            // the current intent, with only the hole index
                                            // changed.
                                            Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                                            intent.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, mRoundId);
                                            intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
                                            intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                                            intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                                            intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                                            intent.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, newHole);
                                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                                            // FLAG_ACTIVITY_CLEAR_TOP with finish() keeps a single
                                            // pager activity, and overridePendingTransition(0, 0)
                                            // removes the window animation so the slide above is
                                            // the only visible transition.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                                            intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                                            startActivity(intent);
                                            myActivity.finish();
                                            myActivity.overridePendingTransition(0, 0);

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                }else{
                                    int newHole;
                                    if (mCurrentHole==FINAL_HOLE-1){//case: going next from hole 18 and showing 1
                                        newHole = START_HOLE-1 ;
                                    }else{//simple case

                                        newHole = mCurrentHole + 1;
                                    }

                                    Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                                    intent.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, mRoundId);
                                    intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
                                    intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                                    intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                                    intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                                    intent.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, newHole);
                                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                                    intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                                    startActivity(intent);
                                    myActivity.finish();
                                    myActivity.overridePendingTransition(0, 0);
                                }
                            }
                        }
                    }
                    // Set after the branch, so the first continue press after the next arrow still
                    // sees "btn_next".
                    clicked_action = "btn_continue";
                }
            });
        } catch (Exception e) {
        }
        // The click handler passes position 0 and "init", so with no empty score the list scrolls
        // to the top and no field keeps focus.
        try {
            refocus = new TextView(myActivity);
            refocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusOnFirstEmptyHole(0, "init");
                }
            });
        } catch (Exception e) {

        }
        return rootView;
    }

    /**
     * Clicking the negative button runs its empty handler, and the dialog closes, so no
     * confirmation stays attached to a paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (confirmationDialog != null) {
            confirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }


    private ArrayList<String> getTeams(List<EditScoreEntry> mEntries) {
        //This functions looks into list of players and finds out
        //how many players belong to one team on this hole
        //if players are not belonging to team, this value will be 1
        // team info is in String format: position_nrplayers  e.  0_1 is player 0, 2_2 is players 2 and 3

        List<String> players = new ArrayList<String>();
        // Trace with regimes editable, x, editable, editable: index 0 opens a group at 0, index 1
        // grows it to 2 and sets isAtLeastOneTeam, index 2 closes 0_2 and opens 2, and index 3
        // closes 2_1 and, being last, adds 3_1. That gives three rows.
        int cnt = 0;
        int startPos = 0;
        for (int i = 0; i < mEntries.size(); i++) {
            EditScoreEntry es = mEntries.get(i);

            // A player whose regime is x joins the group opened by the player before it. A
            // trailing x player closes the group itself, since no later player will.
            if (es.scoringRegime != null && es.scoringRegime.equals("x")) {
                cnt++;
                if (i == mEntries.size() - 1) {
                    if (cnt > 1) {
                        isAtLeastOneTeam = true;
                    }
                    players.add(startPos + "_" + cnt);
                } else {
                    if (cnt > 1) {
                        isAtLeastOneTeam = true;
                    }
                }

            } else{
                // The first non-x player opens a group without closing anything; every later non-x
                // player closes the open group and opens its own.
                if ((cnt == 0) && mEntries.size() != 1) {
                    cnt++;
                    if (cnt > 1) {
                        isAtLeastOneTeam = true;
                    }
                    startPos = i;
                } else {
                    players.add(startPos + "_" + cnt);
                    // A last player that is not x is added as a group of one, because the loop
                    // ends before anything could close it.
                    if (i == mEntries.size() - 1){
                        players.add(i+"_"+ 1);
                    }
                    cnt = 1;
                    startPos = i;
                }
            }

        }




        return (ArrayList<String>) players;
    }

    /**
     * Gives the hole arrows a pressed look. The clickSource chosen when the listener is created
     * decides which arrow is recolored.
     */
    private View.OnTouchListener getOnTouchListenerEffect(String clickSource) {
        View.OnTouchListener buttonWithGrayBackground = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Grey while the finger is down; any other event, including a move, restores the
                // transparent background and the light text.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (clickSource) {
                        case ACTION_NEXT:
                            next.setBackgroundColor(Color.rgb(213, 213, 213));
                            next.setTextColor(Color.rgb(113, 116, 116));
                            break;
                        case ACTION_PREV:
                            prev.setBackgroundColor(Color.rgb(213, 213, 213));
                            prev.setTextColor(Color.rgb(113, 116, 116));
                            break;
                    }
                } else {
                    switch (clickSource) {
                        case ACTION_NEXT:
                            next.setBackgroundColor(0x00000000);
                            next.setTextColor(Color.rgb(211, 221, 221));
                            break;
                        case ACTION_PREV:
                            prev.setBackgroundColor(0x00000000);
                            prev.setTextColor(Color.rgb(211, 221, 221));
                            break;
                    }

                }
                // Returning false leaves the event to the click listener, so the press still
                // navigates.
                return false;
            }
        };
        return buttonWithGrayBackground;
    }


    /**
     * Compares index by index over the original list. Original ["4","-1"] against current
     * ["4","5"] gives false; matching lists, or two empty ones, give true.
     */
    public static boolean areOriginalScores() {
        boolean areOriginal = true;
        for (int i = 0; i < originalPlayerScores.size(); i++) {
            if (originalPlayerScores.get(i).equals(currentPlayerScores.get(i)) == false) {
                areOriginal = false;
                break;
            }
        }
        return areOriginal;
    }

    /**
     * The message differs for clearing. The continue button performs the chosen action, and cancel
     * leaves everything as it is.
     */
    private AlertDialog showUnsavedScoresDialog(final String action){
        String message = getString(R.string.enter_scores_leaving_score_entry_message);
        if (action.equals(ACTION_CLEAR_SCORES)){
            message = getString(R.string.enter_scores_unsaved_scores_dialog_message);
        }
        AlertDialog mUnsavedScoresDialog = new AlertDialog.Builder(myActivity)
                .setMessage(message)
                .setPositiveButton(
                        getString(R.string.ss_unsaved_scores_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_NEXT and ACTION_PREV run the same navigation the arrows
                                // would have run without the check.
                                switch(action){
                                    case ACTION_NEXT:
                                        goNext();
                                        break;
                                    case ACTION_PREV:
                                        goPrev();
                                        break;
                                    case ACTION_BACK_PRESSED:
                                        myActivity.finish();
                                        break;
                                    // Clearing relaunches the same hole index, so the unsaved
                                    // edits are dropped and the stored scores appear again.
                                    case ACTION_CLEAR_SCORES:
                                        Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                                        intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                                        intent.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                                        intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                                        intent.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                                        intent.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                                        intent.putExtra(EXTRA_CURRENT_HOLE, mCurrentHole);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                                        startActivity(intent);
                                        myActivity.finish();
                                        myActivity.overridePendingTransition(0, 0);
                                        break;

                                }

                            }
                        })
                .setNegativeButton(
                        getString(R.string.ss_unsaved_scores_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();


        // The dialog is already showing when it is returned.
        return mUnsavedScoresDialog;
    }

    /**
     * Kept in a field so onPause can close it. Viewing the scorecard shows a progress dialog that
     * startSummary dismisses once the tables are built.
     */
    private void showConfirmationDialog() {
        confirmationDialog = new AlertDialog.Builder(myActivity)
                .setMessage(R.string.enter_scores_confirmation)
                .setNegativeButton(
                        R.string.enter_scores_modify_scores,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .setPositiveButton(
                        R.string.enter_scores_view_scorecard,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog cannot be cancelled by the user;
                                // startSummary's UI runnable dismisses it.
                                progressDialog = ProgressDialog.show(myActivity, null, getString(R.string.dashboard_loading), true, false);
                                startSummary();
                            }
                        })
                .show();
    }

    /**
     * Shared by saveScores and showConfirmationDialog; the runnables posted from the worker
     * threads dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Reads the three color parts from preferences and applies the result to the save and clear
     * buttons.
     */
    public void setLeagueColor() {
        mLeagueColors = myActivity.getSharedPreferences(LEAGUE_COLORS_PREFS, 0);
        try {
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);

            // Color.rgb takes red, green, blue in that order, while the preference keys are read
            // red, blue, green.
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));


        } catch (Exception e) {
            // A missing key makes parseInt fail, and the fallback color depends on
            // EnterScoresPagerActivity.packageName.
            if (EnterScoresPagerActivity.packageName.equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }

        }

        btnSaveScores.setBackgroundColor(leagueColor);
        btnClearScores.setTextColor(leagueColor);
    }

    /**
     * Animates the labels one step to the right on Lollipop and later, then relaunches on the
     * previous playable hole; older versions relaunch at once.
     */
    private void goPrev() {
        if (isOsVersionLollipopOrHigher) {

            // The next arrow and the par line are hidden while the labels slide.
            next.setVisibility(View.GONE);
            currentParYds.setVisibility(View.GONE);
            currentHoleNumber.setTypeface(null, Typeface.NORMAL);
            String new_text = currentHoleNumber.getText().toString();

            currentHoleNumber.setText(new_text + " >");
            currentHoleNumber.setTextColor(Color.rgb(211, 221, 221));
            currentHoleNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // prev2 shows the hole two before the current one: at index 5 (hole 6) it reads 4.
            // From the first hole it wraps: with holes 1 to 18, index 0 gives 17 and index 1 gives
            // 18.
            String prev_hole_text_prev = "< " + hole_text + " " + (mCurrentHole - 1);
            if (mCurrentHole <= START_HOLE) {
                prev_hole_text_prev = "< " + hole_text + " " + (FINAL_HOLE - (START_HOLE - mCurrentHole));
            }

            prev2.setVisibility(View.VISIBLE);
            prev2.setText(prev_hole_text_prev);
            try {
                // Offset 7 skips "< ", hole_text and a space when hole_text is four characters
                // long; a custom label replaces the parsed number, and failures keep the number.
                int new_hole_number = Integer.parseInt(prev2.getText().toString().substring(7, prev2.length())) - 1;
                if (!mHoleLabels[new_hole_number - (mSelectedScorecard * 18)].equals("")) {
                    prev2.setText("< " + hole_text + " " + mHoleLabels[new_hole_number - (mSelectedScorecard * 18)]);
                }
            }
            catch(Exception e){
            }

            // The previous label moves to the center, so it loses its "< " prefix. Its number is
            // the one-based previous hole, which equals mCurrentHole; from the first hole it is
            // FINAL_HOLE.
            if (mCurrentHole == START_HOLE - 1) {

                prev.setText(hole_text+" " + FINAL_HOLE);
            } else {
                prev.setText(hole_text+" " + mCurrentHole);
            }
            try {
                int new_hole_number =  Integer.parseInt(prev.getText().toString().substring(5, prev.length())) - 1;
                if (!mHoleLabels[new_hole_number - (mSelectedScorecard * 18)].equals("")) {
                    prev.setText(hole_text+" " + mHoleLabels[new_hole_number - (mSelectedScorecard * 18)]);
                }
            }
            catch(Exception e){

            }
            // Mirror of the goNext slide: the current label moves right into the previous arrow's
            // place, the previous label moves to the center, and prev2 slides in from the left.
            ObjectAnimator moveCenterHoleX = ObjectAnimator.ofFloat(currentHoleNumber, "translationX", 0f, (int) ((currentHoleNumber.getX() - prev.getX()) * 0.995));
            ObjectAnimator moveCenterHoleY = ObjectAnimator.ofFloat(currentHoleNumber, "translationY", (prev.getY() - currentHoleNumber.getY()) / 2 * (-1), 0f);
            ObjectAnimator moveRightHoleX = ObjectAnimator.ofFloat(prev, "translationX", 0.0f, (currentHoleNumber.getX() - prev.getX()));
            ObjectAnimator moveRightHoleY = ObjectAnimator.ofFloat(prev, "translationY", 0.0f, (prev.getY() - currentHoleNumber.getY()) / 2 * (-1));
            ObjectAnimator moveRightHole2Y = ObjectAnimator.ofFloat(prev2, "translationX", (currentHoleNumber.getX() - prev.getX()) * (-1), 0f);

            moveCenterHoleX.setDuration(300);
            moveCenterHoleY.setDuration(300);
            moveRightHoleX.setDuration(300);
            moveRightHoleY.setDuration(300);
            moveRightHole2Y.setDuration(300);

            moveCenterHoleX.start();
            moveCenterHoleY.start();
            moveRightHoleY.start();
            moveRightHoleX.start();
            moveRightHole2Y.start();
            moveRightHoleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // From the first playable hole the target is FINAL_HOLE, otherwise
                    // mCurrentHole, and both are decremented to a zero-based index. With holes 1
                    // to 18, index 0 goes to 17 and index 5 goes to 4.
                    int newHole;
                    if (mCurrentHole == START_HOLE - 1) {//case: going prev from the first hole wraps to the last one
                        newHole = FINAL_HOLE ;
                    } else {
                        newHole = mCurrentHole ;

                    }
                    newHole--;

                    Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                    intent.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, mRoundId);
                    intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
                    intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                    intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                    intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                    intent.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, newHole);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                    startActivity(intent);
                    myActivity.finish();
                    myActivity.overridePendingTransition(0, 0);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Same target computation without animation.
            int newHole;
            if (mCurrentHole == START_HOLE - 1) {//case: going prev from the first hole wraps to the last one
                newHole = FINAL_HOLE ;
            } else {
                newHole = mCurrentHole ;

            }
            newHole--;
            Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
            intent.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, mRoundId);
            intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
            intent.putExtra("is_foursome_ggid", isFoursomeGgid);
            intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
            intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
            intent.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, newHole);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

            startActivity(intent);
            myActivity.finish();
            myActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Each key writes value before changing the focused field's text, so the text watcher can tell
     * a keypad edit from a cleared field. Keys act only when the focused view is an EditText.
     */
    public View.OnClickListener getKeyboardButtonListener(final String sourceBtn) {
        View.OnClickListener buttonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (sourceBtn) {
                    // With no edits the hole is reloaded at once; with edits the user is asked
                    // first.
                    case ACTION_CLEAR_SCORES:
                        if (areOriginalScores() == true) {
                            Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                            intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                            intent.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
                            intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                            intent.putExtra(EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                            intent.putExtra(EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                            intent.putExtra(EXTRA_CURRENT_HOLE, mCurrentHole);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                            startActivity(intent);
                            myActivity.finish();
                            myActivity.overridePendingTransition(0, 0);
                        } else {
                            showUnsavedScoresDialog(ACTION_CLEAR_SCORES);
                        }

                        break;
                    // Saving does not check whether anything changed.
                    case "save_scores":
                        saveScores();
                        break;
                    // Removes the last character, so "X1" becomes "X" and "7" becomes empty. An
                    // empty result reaches the text watcher with an empty value, which marks the
                    // score cleared.
                    case "C":
                        if (myActivity.getCurrentFocus() instanceof EditText) {
                            EditText editText = (EditText) myActivity.getCurrentFocus();
                            value = editText.getText().toString();
                            if (value != null && value.length() > 0) {
                                value = value.substring(0, value.length() - 1);
                            }

                            // Set before setText, because the text watcher runs inside setText and
                            // reads the flag there.
                            sourceBtnIsC = true;
                            editText.setText(value);


                        }
                        break;

                    // String.format on "X" returns "X". An empty field, or any text other than
                    // "1", becomes "X"; a lone "1" is left as it is.
                    case "X":
                        value = String.format(sourceBtn);
                        if (myActivity.getCurrentFocus() instanceof EditText) {
                            EditText editText = (EditText) myActivity.getCurrentFocus();
                            if (editText.getText().toString().equals("") == true) {

                                editText.setText(value);

                            } else if (editText.getText().toString().equals("1") == false) {
                                editText.setText(value);
                            }


                        }
                        break;

                    // Zero only completes a two-digit score: "1" becomes "10" and "X1" becomes
                    // "X10"; anywhere else it is ignored.
                    case "0":
                        if (myActivity.getCurrentFocus() instanceof EditText) {
                            EditText editText = (EditText) myActivity.getCurrentFocus();
                            if (editText.getText().toString().equals("1") || editText.getText().toString().equals("X1")) {
                                value = editText.getText().toString() + "0";
                                editText.setText(editText.getText().toString() + "0");
                            }

                        }
                        break;
                    // After "X" a digit makes "X4". After "1", "" or "X1" it is appended, so "1"
                    // then 2 gives "12". Any other text is replaced, so "5" then 3 gives "3".
                    // Scores above 9 therefore must begin with 1.
                    default:
                        if (myActivity.getCurrentFocus() instanceof EditText) {
                            EditText editText = (EditText) myActivity.getCurrentFocus();
                            if (editText.getText().toString().equals("X") && sourceBtn.equals("0") == false) {
                                value = editText.getText().toString();
                                value += sourceBtn;
                                editText.setText(value);

                            } else if (editText.getText().toString().equals("1") == true || editText.getText().toString().equals("") == true || editText.getText().toString().equals("X1") == true) {
                                value = editText.getText().toString();

                                value += sourceBtn;
                                editText.setText(value);
                            } else {
                                value = "";
                                value = value + sourceBtn;

                                editText.setText(value);
                            }


                        }


                }


            }
        };

        return buttonClicked;
    }

    /**
     * On Lollipop and later this first works through the hole's mobile pages in the same way as
     * the continue button, and only then slides and relaunches; the banner is hidden first in both
     * branches.
     */
    private void goNext() {
        if (isOsVersionLollipopOrHigher) {

            // Records that the page sequence was started by the next arrow, which lets the
            // continue button advance to the next hole after the last page.
            clicked_action = "btn_next";
            clearMobileBannerWebView();
            if (current_mobile_page!=-1 && (next_page_exist[current_mobile_page] == true && number_of_pages > current_mobile_page)){
                viewCurrentPage();

            }else{
                current_mobile_page++;
                if (current_mobile_page!=-1 && (next_page_exist[current_mobile_page] == true && number_of_pages > current_mobile_page)){
                    viewCurrentPage();
                }else {

                    // No page left: the sequence is reset and the score view comes back before the
                    // slide starts.
                    current_mobile_page = -1;
                    showScoresContent();

                    prev.setVisibility(View.GONE);
                    currentParYds.setVisibility(View.GONE);
                    currentHoleNumber.setTypeface(null, Typeface.NORMAL);
                    String new_text = currentHoleNumber.getText().toString();
                    currentHoleNumber.setText("< " + new_text);
                    currentHoleNumber.setTextColor(Color.rgb(211, 221, 221));
                    currentHoleNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    next2.setVisibility(View.VISIBLE);
                    // mCurrentHole + 3 is the one-based hole after the next one; see the same
                    // computation in the continue handler for the wrap examples.
                    String prev_hole_text_next = hole_text + " " + (mCurrentHole + 3) + " >";
                    if (mCurrentHole + 3 > FINAL_HOLE) {
                        prev_hole_text_next = hole_text + " " + (START_HOLE + ((mCurrentHole + 2) - FINAL_HOLE)) + " >";
                    }
                    next2.setText(prev_hole_text_next);
                    try {
                        int new_hole_number = Integer.parseInt(next2.getText().toString().substring(5, next2.length() - 2)) - 1;
                        if (!mHoleLabels[new_hole_number - (mSelectedScorecard * 18)].equals("")) {
                            next2.setText(hole_text + " " + mHoleLabels[new_hole_number - (mSelectedScorecard * 18)] + " >");
                        }
                    } catch (Exception e) {
                    }
                    // Removes the trailing " >" from the next label, which moves to the center.
                    String new_text1 = next.getText().toString();
                    new_text1 = new_text1.substring(0, next.getText().length() - 2);

                    next.setText(new_text1);

                    ObjectAnimator moveCenterHoleX = ObjectAnimator.ofFloat(currentHoleNumber, "translationX", 0f, (int) ((currentHoleNumber.getX() - prev.getX()) * 0.995) * (-1));
                    ObjectAnimator moveCenterHoleY = ObjectAnimator.ofFloat(currentHoleNumber, "translationY", (prev.getY() - currentHoleNumber.getY()) / 2 * (-1), 0f);
                    ObjectAnimator moveRightHoleX = ObjectAnimator.ofFloat(next, "translationX", 0f, (currentHoleNumber.getX() - prev.getX()) * (-1));
                    ObjectAnimator moveRightHoleY = ObjectAnimator.ofFloat(next, "translationY", 0f, (prev.getY() - currentHoleNumber.getY()) / 2 * (-1));
                    ObjectAnimator moveRightHole2Y = ObjectAnimator.ofFloat(next2, "translationX", (currentHoleNumber.getX() - prev.getX()), 0f);

                    moveCenterHoleX.setDuration(300);
                    moveCenterHoleY.setDuration(300);
                    moveRightHoleX.setDuration(300);
                    moveRightHoleY.setDuration(300);
                    moveRightHole2Y.setDuration(300);

                    moveCenterHoleX.start();
                    moveCenterHoleY.start();
                    moveRightHoleY.start();
                    moveRightHoleX.start();
                    moveRightHole2Y.start();
                    moveRightHoleX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Same wrap as the continue handler: from the last playable hole to
                            // the first.
                            int newHole;
                            if (mCurrentHole == FINAL_HOLE - 1) {//case: going next from hole 18 and showing 1
                                newHole = START_HOLE - 1;
                            } else {//simple case

                                newHole = mCurrentHole + 1;
                            }

                            Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                            intent.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, mRoundId);
                            intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
                            intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                            intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                            intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                            intent.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, newHole);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                            startActivity(intent);
                            myActivity.finish();
                            myActivity.overridePendingTransition(0, 0);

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
        }else{

                // Below Lollipop only the current page index is tried. If that page has not
                // loaded, the fragment moves to the next hole at once.
                clicked_action = "btn_next";
                clearMobileBannerWebView();
                if (current_mobile_page!=-1 && (next_page_exist[current_mobile_page] == true && number_of_pages > current_mobile_page)){
                    viewCurrentPage();
                }else {
                    int newHole;
                    if (mCurrentHole == FINAL_HOLE - 1) {//case: going next from hole 18 and showing 1
                        newHole = START_HOLE - 1;
                    } else {
                        newHole = mCurrentHole + 1;

                    }
                    Intent intent = new Intent(myActivity, EnterScoresPagerActivity.class);
                    intent.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, mRoundId);
                    intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
                    intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                    intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                    intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                    intent.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, newHole);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", EnterScoresPagerActivity.leagueId);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", EnterScoresPagerActivity.leagueName);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);

                    startActivity(intent);
                    myActivity.finish();
                    myActivity.overridePendingTransition(0, 0);

                }
            }

    }

    /**
     * Sends the current hole's scores and stores them locally. The worker thread then either
     * clicks next or shows the confirmation.
     */
    private void saveScores(){
        GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();

        request.foursomeId = mFoursomeId;
        // One-based slot in the player arrays: on scorecard 1, hole 20 (index 19) becomes 23.
        request.holeNumber = mCurrentHole + 1 + (mSelectedScorecard * 3);

        // generate player_ids array
        long[] pids = new long[players.length];
        // Player ids and scores share the players order, so index j of both arrays refers to the
        // same player.
        for (int j = 0; j < players.length; j++) {
            pids[j] = players[j].playerId;
        }
        request.playerIds = pids;

        // extract scores
        int[] pscores = new int[currentPlayerScores.size()];
        // "x" players are sent as -1; every other string must parse as an integer, so "-2",
        // "-105", "0" and "-1" pass through as numbers.
        for (int j = 0; j < currentPlayerScores.size(); j++) {
            if (currentPlayerScores.get(j).equals("x")) {
                pscores[j] = -1;
            } else {
                pscores[j] = Integer.parseInt(currentPlayerScores.get(j));

            }

        }

        request.scores = pscores;

        // update local
        final GeniusModel.EditScoreRequest finalRequest = request;

        // Joined as comma lists with the last comma removed: ids 7 and 9 give "7,9".
        StringBuilder playerIds = new StringBuilder();

        for (long pid : finalRequest.playerIds) {
            playerIds.append(pid).append(',');
        }
        if (playerIds.length() > 0) {
            // remove last character
            playerIds.deleteCharAt(playerIds.length() - 1);
        }

        StringBuilder playerScores = new StringBuilder();

        for (int scr : finalRequest.scores) {
            playerScores.append(scr).append(',');
        }
        if (playerScores.length() > 0) {
            // remove last character
            playerScores.deleteCharAt(playerScores.length() - 1);
        }

        // store update to send to server later
        ContentValues cv = new ContentValues();
        // This row records the request in the local EditScoreRequest table with status 1, next to
        // the service submission below.
        cv.put("foursome_id", finalRequest.foursomeId);
        cv.put("hole_number", finalRequest.holeNumber);
        cv.put("player_ids", playerIds.toString());
        cv.put("scores", playerScores.toString());
        cv.put("status", 1);
        myActivity.getContentResolver().insert(GeniusModel.EditScoreRequest.CONTENT_URI, cv);

        // send update request to the server
        Intent intent = new Intent(myActivity, GeniusService.class);
        // The request is sent to GeniusService through ServiceManager under the edit_scores client
        // tag, with token 0.
        intent.setAction("com.alrilio.android.leaguegenius.action.UPDATE_SCORES");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", finalRequest);
        // submit task to service manager for execution
        ServiceTask task = new ServiceTask(GeniusService.class);
        task.setAction(intent.getAction());
        task.setExtras(intent.getExtras());
        task.setToken(0);

        ServiceManager.getInstance().submitTask(myActivity,
                SERVICE_CLIENT_TAG, task);

        // Runs after the task has been submitted. Before the local write, each 0 (a cleared score)
        // becomes -3, which allScoresEntered treats as missing and onCreateView reads back as
        // "-1".
        for (int i = 0; i < finalRequest.scores.length; i++) {
            if (finalRequest.scores[i] == 0) {
                finalRequest.scores[i] = -3;
            }
        }

        // Not cancellable; the runnable posted by asyncUpdateLocalScore dismisses it.
        progressDialog = ProgressDialog.show(myActivity, null, getString(R.string.dashboard_loading), true, false);


        asyncUpdateLocalScore(finalRequest);

        Toast.makeText(myActivity, R.string.edit_score_save_success, Toast.LENGTH_SHORT).show();
        // Set on the UI thread before the worker's posted runnable can run, so the later
        // next.performClick passes the unsaved-scores check.
        scoresSent = true;
    }

    /**
     * Does the content-provider work off the UI thread and posts the result back through
     * btnSaveScores.
     */
    private void asyncUpdateLocalScore(final GeniusModel.EditScoreRequest request) {
        Runnable queryRunnable = new Runnable() {
            private boolean hasFinished = false;

            @Override
            public void run() {

                // store local scores
                for (int i = 0; i < request.playerIds.length; i++) {
                    // One read-modify-write of each player's stored scores string per player.
                    updateLocalScore(request.playerIds[i], request.scores[i], request.holeNumber);
                }

                ContentResolver cr = myActivity.getContentResolver();

                // update local last_hole for Foursome

                ContentValues cv = new ContentValues();
                // last_hole_mobile receives the one-based array slot of the saved hole.
                cv.put("last_hole_mobile", request.holeNumber);
                String[] params = new String[]{Long.toString(mFoursomeId),
                        Long.toString(mRoundId)};
                cr.update(GeniusModel.Foursome.CONTENT_URI, cv, "foursome_id=? AND foursome_round_id=?", params);


                // Notifies observers of the round's scorecards and of this foursome's edit
                // scorecard so they reload.
                cr.notifyChange(GeniusModel.Round.buildRoundScorecardsUri(mRoundId), null);
                cr.notifyChange(GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId), null);

                // Checked after the local write, so the hole just saved already counts.
                if (allScoresEntered()) {
                    hasFinished = true;
                }
                // send final notice
                btnSaveScores.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread. With every score entered, the keypad may hide and
                        // the confirmation appears; otherwise the next arrow is clicked, which
                        // moves on to the next hole after any mobile pages.
                        progressDialog.dismiss();
                        if (hasFinished) {
                            computeKeyboardVisibility();
                            showConfirmationDialog();
                        } else {
                            next.performClick();
                        }
                    }
                });
            }
        };
        // A plain thread; the runnable captures the request and the fragment.
        new Thread(queryRunnable).start();
    }

    /**
     * Builds the summary tables on a worker thread, then opens EnterScoresSummary from the UI
     * thread.
     */
    private void startSummary() {
        Runnable org = new Runnable() {
            @Override
            public void run() {
                List<String> header = new ArrayList<String>();

                List<GeniusModel.Player> playersList = new ArrayList<GeniusModel.Player>();

                boolean nineHoles = false;
                String teeType = null;
                // Holes 1 to 9 give a front-nine table, 10 to 18 a back-nine table, and any other
                // range the full layout for every scorecard.
                if (START_HOLE == 1 && FINAL_HOLE == 9) {
                    teeType = "front_9";
                    nineHoles = true;
                } else if (START_HOLE == 10 && FINAL_HOLE == 18) {
                    teeType = "back_9";
                    nineHoles = true;
                } else {
                    teeType = "all_18";
                }

                // Must be known before the lists are built, because the full layout repeats its
                // columns once per scorecard.
                int numberOfScoreCards = getNumberOfScorecards();

                // Every list below has 10 entries in the nine-hole cases and 21 per scorecard
                // otherwise, which getTables relies on when it slices them.
                List<String> holes = getHoleList(nineHoles, numberOfScoreCards);
                List<String> distances = getDistancesList(nineHoles, numberOfScoreCards);
                List<String> pars = getParsList(nineHoles, numberOfScoreCards);
                List<String> handicaps = getHandicapsList(nineHoles, numberOfScoreCards);
                List<List<Integer>> handicapsBullets = getHandicapBulletsList(players, nineHoles, numberOfScoreCards);
                List<List<Integer>> scores = getScoresMatrix(nineHoles, numberOfScoreCards);
                List<List<String>> scoringRegimes = getScoringRegimes(players, nineHoles, numberOfScoreCards);

                //Players names
                for (GeniusModel.Player player : players) {
                    // Names and players are added in players order, matching the order of the
                    // score and regime lists.
                    header.add(player.name);
                    playersList.add(player);
                }
                //Tables
                final List<EnterScoresSummaryTable> tables = getTables(nineHoles, numberOfScoreCards, header, holes, distances, pars, handicaps, handicapsBullets, scores, scoringRegimes);
                //start summary page
                final String finalTeeType = teeType;
                btnSaveScores.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog opened by the confirmation dialog closes just before
                        // the summary starts.
                        progressDialog.dismiss();

                        Intent intent = new Intent(myActivity, EnterScoresSummary.class);
                        intent.putExtra("is_foursome_ggid", isFoursomeGgid);
                        intent.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, mFoursomeId);
                        intent.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, mSelectedScorecard);
                        intent.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, mComputedLastHole);
                        intent.putExtra("CURRENT_HOLE", mCurrentHole);
                        intent.putExtra("LEAGUE_NAME", EnterScoresPagerActivity.leagueName);
                        intent.putExtra("LEAGUE_COLOR", leagueColor);
                        intent.putExtra("ROUND_ID", mRoundId);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", GeniusActivity.mLeagueId);

                        // The tables and players go into the intent as Serializable extras.
                        intent.putExtra("TABLES", (Serializable) tables);
                        // Whether the summary shows a confirmation button comes from the login
                        // response, or from the UK login response when there is none.
                        if (LoginActivity.ggidResponse != null)
                            intent.putExtra("SHOW_CONFIRMATION_BUTTON", LoginActivity.ggidResponse.show_summary_confirmation_button);
                        else {
                            intent.putExtra("SHOW_CONFIRMATION_BUTTON", LoginHandlerUK.getUkResponse().ukUser.show_summary_confirmation_button);
                        }
                        intent.putExtra("PLAYERS_LIST", (Serializable) playersList);
                        intent.putExtra("TEE_TYPE", finalTeeType);
                        startActivity(intent);


                    }
                });


            }
        };

        Thread t = new Thread(org);
        t.start();
    }


    /**
     * Cuts each list into one table per scorecard and adds a fixed first column of row titles.
     */
    private List<EnterScoresSummaryTable> getTables(boolean nineHoles, int numberOfScoreCards, List<String> header, List<String> holes, List<String> distances, List<String> pars, List<String> handicaps, List<List<Integer>> handicapsBullets, List<List<Integer>> scores, List<List<String>> scoringRegimesList) {
        List<EnterScoresSummaryTable> tables = new ArrayList<>();
        List<String> fixColumn = new ArrayList<String>();

        int startPos = 0;
        // Windows are [0,10) for nine holes and [0,21), [21,42), [42,63) for the full layout,
        // matching the list lengths built by the get*List methods.
        int endPos = nineHoles == true ? 10 : 21;
        fixColumn.add(" ");
        fixColumn.add(getResources().getString(R.string.yardage_text));
        fixColumn.add(getResources().getString(R.string.par_text));
        fixColumn.add(getResources().getString(R.string.scorecard_label_handicap));
        // One title per player, with a second line "PH: " followed by the playing handicap when
        // one is known.
        for (int p = 0; p < header.size(); p++) {
            String ph = "";
            try {
                // A missing map or player entry lands in the catch block and leaves ph empty.
                ph = handicapInfo.get(String.valueOf(players[p].playerId)).getPlayingHandicap();
            }catch(Exception e){

            }
            StringBuilder player = new StringBuilder(header.get(p));

            if(!ph.isEmpty()) {
                fixColumn.add(player.toString() + "\n"+"PH: "+ph);
            }else{
                fixColumn.add(player.toString());

            }
        }



        // The same fixed-column list is passed to every table.
        for (int i = 0; i < numberOfScoreCards; i++) {
            EnterScoresSummaryTable table = new EnterScoresSummaryTable();
            List<List<Integer>> handicapBullets = new ArrayList<>();
            List<List<Integer>> playersScores = new ArrayList<>();
            List<List<String>> playersScoringR = new ArrayList<>();
            table.setNineHole(nineHoles);
            table.setFixedColumn(fixColumn);
            table.setHoleLabels(new ArrayList<String>(holes.subList(startPos, endPos)));
            table.setDistances(new ArrayList<String>(distances.subList(startPos, endPos)));
            table.setPars(new ArrayList<String>(pars.subList(startPos, endPos)));
            table.setHandicaps(new ArrayList<String>(handicaps.subList(startPos, endPos)));
            // Per-player lists are cut with the same window, one list per player in header order.
            for (int hB = 0; hB < scores.size(); hB++) {
                handicapBullets.add(new ArrayList<Integer>(handicapsBullets.get(hB).subList(startPos, endPos)));
                playersScores.add(new ArrayList<Integer>(scores.get(hB).subList(startPos, endPos)));
                playersScoringR.add(new ArrayList<String>(scoringRegimesList.get(hB).subList(startPos, endPos)));
            }
            table.setHandicapBullets(handicapBullets);
            table.setScores(playersScores);
            table.setScoringRegimes(playersScoringR);


            if (nineHoles == true) {
                startPos += 10;
                endPos += 10;

            } else {
                startPos += 21;
                endPos += 21;
            }
            tables.add(table);
        }

        return tables;
    }

    /**
     * Counts the comma parts of the first player's scoring_regime_array: 42 parts mean two
     * scorecards and 63 mean three. Any other count, including no row, means one.
     */
    private int getNumberOfScorecards() {
        String[] params = new String[]{Long.toString(mFoursomeId), Long.toString(players[0].playerId)};
        Cursor cursor = myActivity.getContentResolver().query(GeniusModel.Player.CONTENT_URI,
                new String[]{"scoring_regime_array"},
                "player_foursome_id=? AND player_id=?",
                params, null);
        String[] scs = new String[1];
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                scs = unpackStringHash(cursor.getString(0), ",");
            }

        }
        cursor.close();
        int nrOfScoreCards;
        if (scs.length == 42) {
            nrOfScoreCards = 2;
        } else if (scs.length == 63) {
            nrOfScoreCards = 3;
        } else {
            nrOfScoreCards = 1;
        }
        return nrOfScoreCards;
    }

    /**
     * Returns one list per player with the regime strings laid out like the summary columns;
     * marker strings fill the total columns.
     */
    private List<List<String>> getScoringRegimes(GeniusModel.Player[] players, boolean nineHoles, int numberOfScoreCards) {
        List<List<String>> scoringRegimesList = new ArrayList<>();

        for (GeniusModel.Player player : players) {
            String[] params = new String[]{Long.toString(mFoursomeId), Long.toString(player.playerId)};

            Cursor cursor = myActivity.getContentResolver().query(GeniusModel.Player.CONTENT_URI,
                    new String[]{"scoring_regime_array"},
                    "player_foursome_id=? AND player_id=?",
                    params, null);


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    List<String> srs = new ArrayList<>();
                    List<String> scoringRegimeList = new ArrayList<>();
                    String[] scs = unpackStringHash(cursor.getString(0), ",");
                    // Quotes and brackets are removed from each comma part, so ["editable" becomes
                    // editable.
                    for (int pos = 0; pos < scs.length; pos++) {
                        StringBuilder scoreR = new StringBuilder();
                        for (int c_pos = 0; c_pos < scs[pos].length(); c_pos++) {
                            char ch = scs[pos].charAt(c_pos);
                            if (ch != '\"' && ch != '[' && ch != ']') {
                                scoreR.append(ch);
                            }
                        }
                        srs.add(scoreR.toString());
                    }
                    // Front nine: slots 0 to 8 and an empty marker. Back nine: slots 9 to 17 and
                    // "visible".
                    if (nineHoles == true && FINAL_HOLE == 9) {
                        for (int m = 0; m < 9; m++) {
                            scoringRegimeList.add(srs.get(m));
                        }
                        scoringRegimeList.add("");
                    } else if (nineHoles == true && FINAL_HOLE == 18) {
                        for (int b = 9; b < 18; b++) {
                            scoringRegimeList.add(srs.get(b));
                        }
                        scoringRegimeList.add("visible");
                    } else {
                        // Full layout per scorecard n: slots n*21 to n*21+8, a marker, slots
                        // n*21+9 to n*21+17, and two markers, which makes 21 entries.
                        for (int n = 0; n < numberOfScoreCards; n++) {
                            for (int out = 0; out < 9; out++) {
                                scoringRegimeList.add(srs.get(n * 21 + out));
                            }
                            scoringRegimeList.add("visible");
                            for (int in = 9; in < 18; in++) {
                                scoringRegimeList.add(srs.get(n * 21 + in));
                            }
                            scoringRegimeList.add("visible");

                            scoringRegimeList.add("visible");

                        }
                    }

                    scoringRegimesList.add(scoringRegimeList);
                }
            }
            cursor.close();


        }
        return scoringRegimesList;
    }

    /**
     * Rounded values from combined_dots_by_hole, laid out like the summary columns with 0 in each
     * total column.
     */
    private List<List<Integer>> getHandicapBulletsList(GeniusModel.Player[] players, boolean nineHoles, int numberOfScoreCards) {
        List<List<Integer>> handicapsBullets = new ArrayList<>();
        for (GeniusModel.Player player : players) {
            List<Integer> handicapsBulletList = new ArrayList<>();
            // queryPlayer returns zeros when the column is empty, with 11 entries for nine holes
            // and 21 otherwise.
            List<Integer> bullets = queryPlayer("combined_dots_by_hole", player.playerId, nineHoles);
            if (nineHoles == true && FINAL_HOLE == 9) {
                for (int m = 0; m < 9; m++) {
                    handicapsBulletList.add(bullets.get(m));
                }
                handicapsBulletList.add(0);
            } else if (nineHoles == true && FINAL_HOLE == 18) {
                for (int b = 9; b < 18; b++) {
                    handicapsBulletList.add(bullets.get(b));
                }
                handicapsBulletList.add(0);
            } else {
                // Every scorecard repeats the values at positions 0 to 17.
                for (int n = 0; n < numberOfScoreCards; n++) {
                    for (int out = 0; out < 9; out++) {
                        handicapsBulletList.add(bullets.get(out));
                    }
                    handicapsBulletList.add(0);
                    for (int in = 9; in < 18; in++) {
                        handicapsBulletList.add(bullets.get(in));
                    }
                    handicapsBulletList.add(0);

                    handicapsBulletList.add(0);

                }
            }

            handicapsBullets.add(handicapsBulletList);

        }
        return handicapsBullets;
    }

    /**
     * Hole handicaps of the tee, with 0 in each total column; every scorecard repeats the same 18
     * values.
     */
    private List<String> getHandicapsList(boolean nineHoles, int numberOfScoreCards) {
        List<String> handicaps = new ArrayList<>();

        List<Integer> handicap = queryTee("tee_handicaps");
        if (nineHoles == true && FINAL_HOLE == 9) {
            for (int out = 0; out < 9; out++) {
                handicaps.add(String.valueOf(handicap.get(out)));
            }
            handicaps.add(String.valueOf(0));
        } else if (nineHoles == true && FINAL_HOLE == 18) {
            for (int in = 9; in < 18; in++) {
                handicaps.add(String.valueOf(handicap.get(in)));
            }
            handicaps.add(String.valueOf(0));
        } else {
            for (int i = 0; i < numberOfScoreCards; i++) {
                for (int out = 0; out < 9; out++) {
                    handicaps.add(String.valueOf(handicap.get(out)));
                }
                handicaps.add(String.valueOf(0));
                for (int in = 9; in < 18; in++) {
                    handicaps.add(String.valueOf(handicap.get(in)));
                }
                handicaps.add(String.valueOf(0));

                handicaps.add(String.valueOf(0));

            }
        }

        return handicaps;
    }


    /**
     * Pars with totals: front nine pars 4,4,3,5,4,4,3,4,5 give 36 in the tenth column. The full
     * layout adds an out total, an in total and their sum for each scorecard.
     */
    private List<String> getParsList(boolean nineHoles, int numberOfScoreCards) {
        List<String> parsList = new ArrayList<String>();

        List<Integer> pars = queryTee("tee_pars");
        if (nineHoles == true && FINAL_HOLE == 9) {
            int totalOut = 0;
            for (int out = 0; out < 9; out++) {
                parsList.add(String.valueOf(pars.get(out)));
                totalOut += pars.get(out);
            }
            parsList.add(String.valueOf(totalOut));
        } else if (nineHoles == true && FINAL_HOLE == 18) {
            int totalIn = 0;
            for (int in = 9; in < 18; in++) {
                parsList.add(String.valueOf(pars.get(in)));
                totalIn += pars.get(in);
            }
            parsList.add(String.valueOf(totalIn));

        } else {
            for (int i = 0; i < numberOfScoreCards; i++) {
                int totalOut = 0;
                for (int out = 0; out < 9; out++) {
                    parsList.add(String.valueOf(pars.get(out)));
                    totalOut += pars.get(out);

                }
                parsList.add(String.valueOf(totalOut));

                int totalIn = 0;
                for (int in = 9; in < 18; in++) {
                    parsList.add(String.valueOf(pars.get(in)));
                    totalIn += pars.get(in);
                }
                parsList.add(String.valueOf(totalIn));

                parsList.add(String.valueOf(totalOut + totalIn));

            }
        }


        return parsList;
    }

    /**
     * Yardages with totals, built the same way as the par list.
     */
    private List<String> getDistancesList(boolean nineHoles, int numberOfScoreCards) {
        List<String> distanceList = new ArrayList<String>();
        List<Integer> distance = queryTee("tee_yardages");
        if (nineHoles == true && FINAL_HOLE == 9) {
            int totalOut = 0;
            for (int out = 0; out < 9; out++) {
                distanceList.add(String.valueOf(distance.get(out)));
                totalOut += distance.get(out);
            }
            distanceList.add(String.valueOf(totalOut));
        } else if (nineHoles == true && FINAL_HOLE == 18) {
            int totalIn = 0;
            for (int in = 9; in < 18; in++) {
                distanceList.add(String.valueOf(distance.get(in)));
                totalIn += distance.get(in);
            }
            distanceList.add(String.valueOf(totalIn));
        } else {
            for (int i = 0; i < numberOfScoreCards; i++) {
                int totalOut = 0;
                for (int out = 0; out < 9; out++) {
                    distanceList.add(String.valueOf(distance.get(out)));
                    totalOut += distance.get(out);

                }
                distanceList.add(String.valueOf(totalOut));

                int totalIn = 0;
                for (int in = 9; in < 18; in++) {
                    distanceList.add(String.valueOf(distance.get(in)));
                    totalIn += distance.get(in);
                }
                distanceList.add(String.valueOf(totalIn));

                distanceList.add(String.valueOf(totalOut + totalIn));

            }
        }


        return distanceList;
    }

    /**
     * One row per player with totals. A stored 0 is shown as -2, and only positive values count
     * toward totals, so out scores 4, 5, -1 and six 4s total 33.
     */
    private List<List<Integer>> getScoresMatrix(boolean nineHoles, int numberOfScoreCards) {
        List<List<Integer>> scores = new ArrayList<List<Integer>>();

        for (GeniusModel.Player player : players) {
            List<Integer> playersScores = new ArrayList<Integer>();
            // Read fresh from the content provider, so scores just saved by asyncUpdateLocalScore
            // are included.
            int[] scoresArray = getPlayersScores(player.playerId);
            if (nineHoles == true && FINAL_HOLE == 9) {
                int totalOut = 0;
                for (int out = 0; out < 9; out++) {
                    if (scoresArray[out] == 0) {
                        playersScores.add(-2);
                    } else {
                        playersScores.add(scoresArray[out]);
                    }
                    if (scoresArray[out] > 0) {
                        totalOut += scoresArray[out];
                    }
                }
                playersScores.add(totalOut);
            } else if (nineHoles == true && FINAL_HOLE == 18) {
                int totalIn = 0;
                for (int in = 9; in < 18; in++) {
                    if (scoresArray[in] == 0) {
                        playersScores.add(-2);
                    } else {
                        playersScores.add(scoresArray[in]);
                    }
                    if (scoresArray[in] > 0) {
                        totalIn += scoresArray[in];
                    }
                }
                playersScores.add(totalIn);

            } else {
                // The out nine start at offset and the in nine end before offsetIn, which starts
                // at 18. Both move by 21 per scorecard, skipping the three slots after each card's
                // 18 holes.
                int offset = 0;
                int offsetIn = 18;
                for (int i = 0; i < numberOfScoreCards; i++) {
                    int totalOut = 0;
                    for (int out = offset; out < offset + 9; out++) {
                        if (scoresArray[out] == 0) {
                            playersScores.add(-2);
                        } else {
                            playersScores.add(scoresArray[out]);
                        }
                        if (scoresArray[out] > 0) {
                            totalOut += scoresArray[out];
                        }
                    }
                    playersScores.add(totalOut);

                    int totalIn = 0;
                    for (int in = offset + 9; in < offsetIn; in++) {
                        if (scoresArray[in] == 0) {
                            playersScores.add(-2);
                        } else {
                            playersScores.add(scoresArray[in]);
                        }
                        if (scoresArray[in] > 0) {
                            totalIn += scoresArray[in];
                        }
                    }
                    offset += 21;
                    offsetIn += 21;
                    playersScores.add(totalIn);

                    playersScores.add(totalOut + totalIn);

                }
            }
            scores.add(playersScores);
        }

        return scores;
    }

    /**
     * Hole labels from the first tee row, with a total label in the nine-hole cases and out, in
     * and total labels per scorecard otherwise.
     */
    private List<String> getHoleList(boolean nineHoles, int numberOfScoreCards) {
        List<String> holeList = new ArrayList<String>();
        List<String> holes = new ArrayList<String>();
        ContentResolver cr = myActivity.getContentResolver();
        // No selection, so the first row of the tee table supplies the labels.
        Cursor cursor = cr.query(GeniusModel.Tee.CONTENT_URI,
                new String[]{"hole_labels"},
                null, null, null);

        String[] hl;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hl = unpackStringHash(cursor.getString(0), ",");
                for (String h : hl) {
                    StringBuilder hole = new StringBuilder();
                    for (int c_pos = 0; c_pos < h.length(); c_pos++) {
                        char ch = h.charAt(c_pos);
                        if (ch != '\"' && ch != '[' && ch != ']') {
                            hole.append(ch);
                        }
                    }
                    holes.add(hole.toString());
                }
            }
        }
        cursor.close();
        if (nineHoles == true && FINAL_HOLE == 9) {
            for (int out = 0; out < 9; out++) {
                holeList.add(holes.get(out));
            }
            holeList.add(getResources().getString(R.string.tvTotalScoreTotal));
        } else if (nineHoles == true && FINAL_HOLE == 18) {
            for (int in = 9; in < 18; in++) {
                holeList.add(holes.get(in));
            }
            holeList.add(getResources().getString(R.string.tvTotalScoreTotal));

        } else {
            // Numeric labels are shifted by 18 per scorecard, so "3" becomes "21" on the second
            // card; other labels stay as they are.
            for (int n = 0; n < numberOfScoreCards; n++) {
                for (int out = 0; out < 9; out++) {
                    try {
                        Integer.parseInt(holes.get(out));
                        holeList.add(String.valueOf((n * 18) + Integer.parseInt(holes.get(out))));
                    } catch (NumberFormatException e) {
                        holeList.add(holes.get(out));
                    }

                }
                holeList.add(getResources().getString(R.string.out));
                for (int in = 9; in < 18; in++) {
                    try {
                        Integer.parseInt(holes.get(in));
                        holeList.add(String.valueOf((n * 18) + Integer.parseInt(holes.get(in))));
                    } catch (NumberFormatException e) {
                        holeList.add(holes.get(in));
                    }
                }
                holeList.add(getResources().getString(R.string.in));

                holeList.add(getResources().getString(R.string.tvTotalScoreTotal));

            }
        }

        return holeList;
    }

    /**
     * Parses one comma-separated integer column of the first tee row into a list; unparsable parts
     * become 0, and no row gives an empty list.
     */
    private List<Integer> queryTee(String column) {
        List<Integer> data = new ArrayList<Integer>();
        ContentResolver cr = myActivity.getContentResolver();
        Cursor cursor = cr.query(GeniusModel.Tee.CONTENT_URI,
                new String[]{column},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int[] pars = unpackIntegerHash(cursor.getString(0), ",");
                for (int p : pars) {
                    data.add(p);
                }
            }

        }
        cursor.close();
        return data;
    }

    /**
     * Reads one numeric column of this foursome's player and rounds each value; an empty column
     * yields zeros instead.
     */
    private List<Integer> queryPlayer(String column, long player_id, boolean nineHoles) {
        List<Integer> data = new ArrayList<Integer>();
        String[] params = new String[]{Long.toString(mFoursomeId),
                Long.toString(player_id)};

        Cursor cursor = myActivity.getContentResolver().query(GeniusModel.Player.CONTENT_URI,
                new String[]{column},
                "player_foursome_id=? AND player_id=?",
                params, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                float[] pars = unpackFloatHash(cursor.getString(0), ",");
                // An empty column makes unpackFloatHash return null, so a zero list of the
                // nine-hole or full length takes its place.
                if (pars == null) {
                    if (nineHoles == true) {
                        data = new ArrayList<Integer>(Collections.nCopies(11, 0));
                    } else {
                        data = new ArrayList<Integer>(Collections.nCopies(21, 0));
                    }
                } else {
                    for (float p : pars) {
                        data.add(Math.round(p));
                    }
                }

            }
        }
        cursor.close();
        return data;
    }

    /**
     * Splits on the delimiter; parts that do not parse stay 0, and an empty or null input returns
     * null.
     */
    private float[] unpackFloatHash(String fh, String delimiter) {
        float[] hash = null;
        if (!TextUtils.isEmpty(fh)) {
            String[] parts = fh.split(delimiter);
            hash = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                try {
                    hash[i] = Float.parseFloat(parts[i]);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return hash;
    }

    /**
     * Updates the locally stored score of a player for one hole.
     *
     * @param playerId
     * @param score
     * @param holeNumber
     */
    private void updateLocalScore(long playerId, int score, int holeNumber) {
        // Score slots are one-based here: holeNumber 5 writes index 4.
        String[] params = new String[]{Long.toString(mFoursomeId),
                Long.toString(playerId)};
        // get local saved scores
        int[] scores = getPlayersScores(playerId);
        // A missing list becomes holeNumber zeros, and a short list is padded with zeros: "4,5"
        // with holeNumber 5 becomes 4,5,0,0,score.
        if (scores == null) {
            scores = new int[holeNumber];
        } else if (scores.length <= holeNumber - 1) {
            scores = Arrays.copyOf(scores, holeNumber);
        }
        scores[holeNumber - 1] = score;

        StringBuilder playerScores = new StringBuilder();
        for (int scr : scores) {
            playerScores.append(scr).append(',');
        }

        if (playerScores.length() > 0) {
            // remove last character
            playerScores.deleteCharAt(playerScores.length() - 1);
        }

        // update local scores
        ContentValues cv = new ContentValues();
        cv.put("scores", playerScores.toString());
        myActivity.getContentResolver()
                .update(GeniusModel.Player.CONTENT_URI,
                        cv, "player_foursome_id=? AND player_id=?",
                        params);

    }

    /**
     * A player counts as missing a score when the slot holds -1 or -3 and the regime is not x; a
     * -2 (X) counts as entered.
     */
    private boolean allScoresEntered() {

        // The slot range follows the playable range: 1 to 9 checks slots 0 to 8, 10 to 18 slots 9
        // to 17, 1 to 18 slots 0 to 17, 19 to 36 slots 21 to 38 and 37 to 54 slots 42 to 59. Any
        // other range checks nothing and reports true.
        for (GeniusModel.Player player : players) {
            int[] scores = getPlayersScores(player.playerId);
            String[] scoringRegimes = player.scoring_regime_array;
            //check if the hole that is currently played, is complete =  first and last hole from DB
            if (START_HOLE == 1 && FINAL_HOLE == 9) {
                for (int out = 0; out < 9; out++) {
                    if ((scores[out] == -1 || scores[out] == -3) && !scoringRegimes[out].equals("x")) {
                        return false;
                    }
                }
            } else if (START_HOLE == 10 && FINAL_HOLE == 18) {
                for (int in = 9; in < 18; in++) {
                    if ((scores[in] == -1 || scores[in] == -3) && !scoringRegimes[in].equals("x")) {
                        return false;
                    }
                }
            } else if (START_HOLE == 1 && FINAL_HOLE == 18) {
                for (int out = 0; out < 18; out++) {
                    if ((scores[out] == -1 || scores[out] == -3) && !scoringRegimes[out].equals("x")) {
                        return false;
                    }
                }
            } else if (START_HOLE == 19 && FINAL_HOLE == 36) {
                for (int in = 21; in < 39; in++) {
                    if ((scores[in] == -1 || scores[in] == -3) && !scoringRegimes[in].equals("x")) {
                        return false;
                    }
                }
            } else if (START_HOLE == 37 && FINAL_HOLE == 54) {
                for (int in = 42; in < 60; in++) {
                    if ((scores[in] == -1 || scores[in] == -3) && !scoringRegimes[in].equals("x")) {
                        return false;
                    }
                }
            }

        }

        return true;
    }

    /**
     * Stored scores of one player of this foursome; null when there is no row or the column is
     * empty.
     */
    private int[] getPlayersScores(long player_id) {
        int[] scores = null;
        String[] params = new String[]{Long.toString(mFoursomeId),
                Long.toString(player_id)};
        Cursor cursor = myActivity.getContentResolver().query(GeniusModel.Player.CONTENT_URI,
                new String[]{"scores"},
                "player_foursome_id=? AND player_id=?",
                params, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                scores = unpackIntegerHash(cursor.getString(0), ",");
            }
        }
        cursor.close();
        return scores;
    }


    /**
     * Class for data retrieved from Foursome and Player tables.
     */
    public static class EditScoreEntry {

        /**
         * -1 means not set. getView replaces an unset newScore with the old score, or 0 when there
         * is none.
         */
        int oldScore = -1;

        int newScore = -1;

        /**
         * Regime of the player on the shown hole; "x" hides the score field and the stroke dots.
         */
        String scoringRegime;

        long playerId;

        String name;
        public String[] dots_by_hole;
        public String[] half_handicap_by_hole;
        public String[] combined_dots_by_hole;


    }

    /**
     * Projection and column indexes of the cursor used for score entry.
     */
    interface EditScoreQuery {
        /**
         * Columns expected in the cursor given to changeCursor; the constants below are positions
         * in this array.
         */
        String[] PROJECTION = new String[]{
                "player._id",
                "foursome_id", "last_hole_mobile",
                "player_id",
                "position", "scores",
                "player_name", "player_verified",
                "team_name", "team_color", "tee_pars",
                "tee_yardages", "tee_handicaps", "scoring_regime_array", "hole_labels",
                "dots_by_hole", "half_handicap_by_hole",
                "combined_dots_by_hole"
        };

        /**
         * Index 0, player._id, has no constant. Each constant must match its column's position in
         * PROJECTION, since changeCursor reads by index.
         */
        int FOURSOME_ID = 1;
        int LAST_HOLE_MOBILE = 2;
        int PLAYER_ID = 3;
        int POSITION = 4;
        int SCORES = 5;
        int PLAYER_NAME = 6;
        int PLAYER_VERIFIED = 7;
        int TEAM_NAME = 8;
        int TEAM_COLOR = 9;
        int PARS = 10;
        int YARDAGES = 11;
        int HANDICAPS = 12;
        int SCORING_REGIME_ARRAY = 13;
        int HOLE_LABELS = 14;
        int DOTS_BY_HOLE = 15;
        int HALF_HANDICAP_BY_HOLE = 16;
        int COMBINED_DOTS_BY_HOLE = 17;
    }


    /**
     * A plain helper, not an Android adapter. onCreateView calls getView with a null convertView
     * for each row group, so every row is inflated fresh. Its changeCursor also loads the per-hole
     * state of the enclosing fragment.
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
         * Writes the fragment's mPar and mEntries; a null list becomes an empty one.
         */
        public void setEntries(List<EditScoreEntry> entries, int par) {
            mPar = par;
            mEntries = entries;

            if (mEntries == null) {
                mEntries = new ArrayList<EnterScoresFragment.EditScoreEntry>();
            }

        }

        /**
         * Reads tee data and labels from the first row and one player from every row. It then
         * chooses and clamps the current hole, sets the header, par line and arrow texts, and
         * builds the entries for the shown hole. A null or empty cursor leaves everything
         * untouched.
         */
        public void changeCursor(Cursor cursor) {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Taken from the first row, since every row belongs to the same foursome.
                    lastHoleMobile = cursor.getInt(EditScoreQuery.LAST_HOLE_MOBILE);
                    // Each tee array falls back to FINAL_HOLE zeros when its column is empty.
                    mPars = unpackIntegerHash(cursor.getString(EditScoreQuery.PARS), ",");
                    if (mPars == null) {
                        mPars = new int[FINAL_HOLE];
                    }
                    mYardages = unpackIntegerHash(cursor.getString(EditScoreQuery.YARDAGES), ",");
                    if (mYardages == null) {
                        mYardages = new int[FINAL_HOLE];
                    }
                    mHandicaps = unpackIntegerHash(cursor.getString(EditScoreQuery.HANDICAPS), ",");
                    if (mHandicaps == null) {
                        mHandicaps = new int[FINAL_HOLE];
                    }

                    // Without labels, the numbers 1 to 18 are used, and the loop below blanks all
                    // of them.
                    if (cursor.getString(EditScoreQuery.HOLE_LABELS) == null) {
                        String[] holeLabels = new String[18];
                        for (int label_pos = 1; label_pos <= 18; label_pos++) {
                            holeLabels[label_pos - 1] = "" + label_pos;
                        }
                        mHoleLabels = holeLabels;
                    } else {
                        mHoleLabels = cursor.getString(EditScoreQuery.HOLE_LABELS).replace("[", "").replace("]", "").split(",");

                    }
                    // Quotes are stripped and a label equal to its hole number is blanked:
                    // "1","2","3A" becomes "", "", "3A".
                    for (int label_pos = 0; label_pos < mHoleLabels.length; label_pos++) {
                        mHoleLabels[label_pos] = mHoleLabels[label_pos].replace("\"", "");
                        if (mHoleLabels[label_pos].equals(String.valueOf(label_pos + 1))) {
                            mHoleLabels[label_pos] = "";
                        }
                    }
                    // Sized by row count and filled at each row's cursor position, so players
                    // follow cursor order.
                    players = new GeniusModel.Player[cursor.getCount()];
                    do {
                        GeniusModel.Player player = new GeniusModel.Player();
                        String scoring = "";
                        // The array is sized by the comma count of the stored scores, or
                        // FINAL_HOLE when there are none, and prefilled with -1. Parts that do not
                        // parse keep -1.
                        scoring = cursor.getString(EditScoreQuery.SCORES);

                        // first unpackIntegerHash any existing scores into array
                        if (!TextUtils.isEmpty(scoring)) {
                            String parts[] = scoring.split(",");
                            player.scores = new int[parts.length];
                        } else {
                            player.scores = new int[FINAL_HOLE];
                        }

                        for (int p = 0; p < player.scores.length; p++) {
                            player.scores[p] = -1;
                        }
                        if (!TextUtils.isEmpty(scoring)) {
                            String[] parts = scoring.split(",");

                            for (int i = 0; i < parts.length; i++) {
                                try {
                                    if (player.scores.length > i) {
                                        if (player.scores[i] == 0) {
                                            player.scores[i] = -2;
                                        } else {
                                            player.scores[i] = Integer.parseInt(parts[i]);
                                        }
                                    }

                                } catch (NumberFormatException e) {
                                    // ignore
                                }
                            }
                        }

                        if (player.scores == null) {
                            player.scores = new int[FINAL_HOLE];
                        }
                        // Team name and color are read as given; getView and getRow compare them
                        // against "" and "null".
                        player.playerId = cursor.getLong(EditScoreQuery.PLAYER_ID);
                        player.name = cursor.getString(EditScoreQuery.PLAYER_NAME);
                        player.team_name = cursor.getString(EditScoreQuery.TEAM_NAME);
                        player.team_color = cursor.getString(EditScoreQuery.TEAM_COLOR);
                        // The JSON text is cut inside its outer bracket and quotes and split on
                        // quote-comma-quote: ["editable","x"] gives editable and x.
                        if (cursor.getString(EditScoreQuery.SCORING_REGIME_ARRAY) != null) {
                            String scoringRegime = cursor.getString(EditScoreQuery.SCORING_REGIME_ARRAY);
                            player.scoring_regime_array = scoringRegime.substring(2, scoringRegime.length() - 2).split("\",\"");
                        }

                        if (cursor.getString(EditScoreQuery.DOTS_BY_HOLE) != null) {
                            player.dots_by_hole = cursor.getString(EditScoreQuery.DOTS_BY_HOLE).split(",");
                        }
                        if (cursor.getString(EditScoreQuery.HALF_HANDICAP_BY_HOLE) != null) {
                            player.half_handicap_by_hole = cursor.getString(EditScoreQuery.HALF_HANDICAP_BY_HOLE).split(",");
                        }
                        if (cursor.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE) != null) {
                            player.combined_dots_by_hole = cursor.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE).split(",");
                        }
                        players[cursor.getPosition()] = player;
                    }
                    while (cursor.moveToNext());
                    // The intent's hole wins; otherwise the computed last hole, moved to
                    // zero-based, is used; otherwise last_hole_mobile.
                    if (intentCurrentHole != -1){
                        mCurrentHole = intentCurrentHole;
                    }else{
                        if (mComputedLastHole > 0) {
                            mCurrentHole = mComputedLastHole - 1;
                        } else {
                            mCurrentHole = lastHoleMobile;
                        }
                    }

                    // Recomputed for every cursor; START_HOLE and FINAL_HOLE come from the first
                    // and last available holes.
                    if (viewed_holes_counter == 0) {
                        availableHoles = computeAvailableHoles(players, mSelectedScorecard);
                        START_HOLE = availableHoles.get(0);

                        FINAL_HOLE = availableHoles.get(availableHoles.size() - 1);

                        String[] lastHole = new String[availableHoles.size()];
                        String[] lastHoleValue = new String[availableHoles.size()];

                        for (int lh = 0; lh < availableHoles.size(); lh++) {
                            String label = mHoleLabels[availableHoles.get(lh) - (mSelectedScorecard * 18) - 1].replace("\"", "");
                            if (players[0].scores.length > 21) {
                                if (!String.valueOf(availableHoles.get(lh) - (mSelectedScorecard * 18)).equals(label)) {
                                    label = label + " (" + String.valueOf(availableHoles.get(lh)) + ")";
                                } else {
                                    label = String.valueOf(availableHoles.get(lh));
                                }
                            }


                            lastHole[lh] = getString(R.string.edit_score_label_hole, label);
                            lastHoleValue[lh] = Integer.toString(availableHoles.get(lh));
                        }
                    }

                    // A hole outside the playable range moves to the first playable one: with
                    // holes 19 to 36, index 3 becomes 18.
                    if ((mCurrentHole + 1) > FINAL_HOLE) {
                        mCurrentHole = START_HOLE - 1;
                    }
                    if ((mCurrentHole + 1) < START_HOLE) {
                        mCurrentHole = START_HOLE - 1;
                    }
                    // A completed scorecard or foursome always opens on the first playable hole.
                    if (myActivity.getIntent().getBooleanExtra("is_scorecard_completed", false) == true) {
                        mCurrentHole = START_HOLE - 1;
                    }
                    if (myActivity.getIntent().getBooleanExtra("is_foursome_completed", false) == true) {
                        mCurrentHole = START_HOLE - 1;
                    }
                    try {
                        // Records the chosen hole as a custom key for crash reports; a failure
                        // there is ignored.
                        Crashlytics.setInt("current_hole", mCurrentHole);
                    }
                    catch(Exception e){

                    }

                    // normalizedPosition works out to mCurrentHole minus 18 times the scorecard.
                    realPosition = mCurrentHole;
                    normalizedPosition = mCurrentHole + 1 - mSelectedScorecard * 18 - 1;


                    currentHoleNumber.setText(hole_text+" " + String.valueOf(realPosition + 1));

                    try {
                        // The number after hole_text is parsed back and replaced by a custom label
                        // when one exists; offset 5 assumes a four-character hole_text.
                        int new_hole_number =  Integer.parseInt(currentHoleNumber.getText().toString().substring(5, currentHoleNumber.length())) - 1;
                        if (!mHoleLabels[new_hole_number - (mSelectedScorecard * 18)].equals("")) {
                            currentHoleNumber.setText(hole_text+" "+mHoleLabels[new_hole_number - (mSelectedScorecard * 18)]);
                        }
                    }
                    catch(Exception e){

                    }
                    try {
                        // Par and yardage of the hole within the scorecard, separated by a bullet;
                        // a missing entry leaves the line unchanged.
                        currentParYds.setText(getString(R.string.par_text) + " " + mPars[normalizedPosition] + " \u2022 " + mYardages[normalizedPosition] + mDistanceUnitsAbv);

                    } catch (Exception e) {

                    }

                    // Takes the one-based overall hole number.
                    computeNextPrevTexts(realPosition + 1);

                    // set up data
                    List<EditScoreEntry> scores = new ArrayList<EditScoreEntry>();
                    boolean hasScores = false;


                    // normalizedHole3 is the slot in the player arrays and normalizedHole18 the
                    // index in the tee arrays: hole 20 on scorecard 1 gives 22 and 1.
                    int normalizedHole3 = (mCurrentHole) + (mSelectedScorecard * 3);
                    int normalizedHole18 = (mCurrentHole) - (mSelectedScorecard * 18);

                    for (GeniusModel.Player p : players) {
                        EditScoreEntry sc = new EditScoreEntry();
                        sc.name = p.name;
                        sc.playerId = p.playerId;

                        // hasScores becomes true as soon as any player's stored value at the slot
                        // is not -1.
                        if (p.scores.length > normalizedHole3) {
                            sc.oldScore = p.scores[normalizedHole3];
                            if (p.scores[normalizedHole3] != -1) {
                                hasScores = true;
                            }
                        }
                        if (p.scoring_regime_array.length > normalizedHole3) {
                            sc.scoringRegime = p.scoring_regime_array[normalizedHole3];
                        }
                        if (p.dots_by_hole != null) {
                            sc.dots_by_hole = p.dots_by_hole;
                        }
                        if (p.half_handicap_by_hole != null) {
                            sc.half_handicap_by_hole = p.half_handicap_by_hole;
                        }
                        if (p.combined_dots_by_hole != null) {
                            sc.combined_dots_by_hole = p.combined_dots_by_hole;
                        }
                        scores.add(sc);
                    }
                    // remember whether at least one player has a score entered on this hole
                    EnterScoresActivity.mHasScores.put(normalizedHole18, hasScores);
                    // A par of 0 is shown as 4, and an index past the end of the pars takes the
                    // last par.
                    int newPar;
                    try {
                        newPar = mPars[normalizedHole18];
                        if (mPars[normalizedHole18] == 0) {
                            newPar = 4;
                        }
                    } catch (Exception e) {
                        newPar = mPars[mPars.length - 1];
                    }
                    // mEntries is replaced before onCreateView reads it for getTeams and the rows.
                    mAdapter.setEntries(scores, newPar);
                }
            }
        }

        /**
         * Sets the arrow texts, wrapping past the ends of the playable range: with holes 1 to 18,
         * hole 18 shows next 1 and hole 1 shows previous 18.
         */
        private void computeNextPrevTexts(int actualHole) {
            //prepares next_text and prev_text for when users go through the tutorial

            if (actualHole == FINAL_HOLE) {
                next.setText(hole_text+" " + START_HOLE + " >");
            } else {
                next.setText(hole_text+" " + (actualHole + 1) + " >");
            }

            if (actualHole == START_HOLE) {
                prev.setText("< "+hole_text+" " + FINAL_HOLE);
            } else {
                prev.setText("< "+hole_text+" " + (actualHole - 1));
            }
            try {
                // Offsets 5 and 7 skip hole_text and its space, plus "< " for the previous arrow,
                // assuming a four-character hole_text. A custom label replaces the parsed number.
                int new_hole_number = Integer.parseInt(next.getText().toString().substring(5, next.length() - 2)) - 1;
                if (!mHoleLabels[new_hole_number - (mSelectedScorecard * 18)].equals("")) {
                    next.setText(hole_text+" "+mHoleLabels[new_hole_number - (mSelectedScorecard * 18)] + " >");
                }
            }
            catch(Exception e){

            }
            try {
                int new_hole_number =  Integer.parseInt(prev.getText().toString().substring(7, prev.length())) - 1;
                if (!mHoleLabels[new_hole_number - (mSelectedScorecard * 18)].equals("")) {
                    prev.setText("< "+hole_text+" "+mHoleLabels[new_hole_number - (mSelectedScorecard * 18)]);
                }
            }
            catch(Exception e){

            }
            // On the first hole of a card, a previous text naming the hole just before the card
            // (0, 18 or 36) is replaced by that card's last hole (18, 36 or 54) while the header
            // shows the plain first number.
            switch (mSelectedScorecard) {
                case 0:
                    if (prev.getText().toString().equals("< "+ hole_text+" 0") && currentHoleNumber.getText().toString().equals(hole_text+" 1")) {
                        prev.setText("< "+hole_text+" 18");
                    }
                    break;
                case 1:
                    if (prev.getText().toString().equals("< "+ hole_text+" 18") && currentHoleNumber.getText().toString().equals(hole_text+" 19")) {
                        prev.setText("< "+hole_text+" 36");
                    }
                    break;
                case 2:
                    if (prev.getText().toString().equals("< "+ hole_text+" 36") && currentHoleNumber.getText().toString().equals(hole_text+" 37")) {
                        prev.setText("< "+hole_text+" 54");
                    }
                    break;
            }
        }


        /**
         * Rows are capped at this count in onCreateView.
         */
        public int getCount() {
            return players.length;
        }

        public Object getItem(int i) {
            return 1;
        }

        /**
         * The player id for a valid position, otherwise 1.
         */
        public long getItemId(int i) {
            if (players.length > 0 && i < players.length) {
                return players[i].playerId;
            } else {
                return 1;
            }
        }

        /**
         * Builds or refreshes the row for group position; it does nothing once scoresSent is set.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (scoresSent == false) {
                // "2_2" means the row starts at player 2 and covers players 2 and 3.
                String team_info = mTeams.get(position);
                String[] team_info_fields = team_info.split("_");
                int scoreEntityPos = Integer.parseInt(team_info_fields[0]);
                int numberOfPlayersInATeam = Integer.parseInt(team_info_fields[1]);


                GeniusModel.Player e = players[scoreEntityPos];
                // A reused view keeps its holder in the tag; a new one gets a fresh holder filled
                // by getRow.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                if (convertView == null) {
                    convertView = getRow(viewHolder, numberOfPlayersInATeam, e);
                }

                EditScoreEntry entry = mEntries.get(scoreEntityPos);

                // Each extra player in the group takes the next entry, so group size must not run
                // past the entries.
                switch (numberOfPlayersInATeam) {
                    case 2:
                        viewHolder.player.setText(getPlayersLabel(entry.name, entry.playerId));
                        viewHolder.player2.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 1).name, mEntries.get(scoreEntityPos + 1).playerId));
                        break;
                    case 3:
                        viewHolder.player.setText(getPlayersLabel(entry.name, entry.playerId));
                        viewHolder.player2.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 1).name, mEntries.get(scoreEntityPos + 1).playerId));
                        viewHolder.player3.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 2).name, mEntries.get(scoreEntityPos + 2).playerId));
                        break;
                    case 4:
                        viewHolder.player.setText(getPlayersLabel(entry.name, entry.playerId));
                        viewHolder.player2.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 1).name, mEntries.get(scoreEntityPos + 1).playerId));
                        viewHolder.player3.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 2).name, mEntries.get(scoreEntityPos + 2).playerId));
                        viewHolder.player4.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 3).name, mEntries.get(scoreEntityPos + 3).playerId));
                        break;
                    case 5:
                        viewHolder.player.setText(getPlayersLabel(entry.name, entry.playerId));
                        viewHolder.player2.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 1).name, mEntries.get(scoreEntityPos + 1).playerId));
                        viewHolder.player3.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 2).name, mEntries.get(scoreEntityPos + 2).playerId));
                        viewHolder.player4.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 3).name, mEntries.get(scoreEntityPos + 3).playerId));
                        viewHolder.player5.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 4).name, mEntries.get(scoreEntityPos + 4).playerId));
                        break;
                    case 6:
                        viewHolder.player.setText(getPlayersLabel(entry.name, entry.playerId));
                        viewHolder.player2.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 1).name, mEntries.get(scoreEntityPos + 1).playerId));
                        viewHolder.player3.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 2).name, mEntries.get(scoreEntityPos + 2).playerId));
                        viewHolder.player4.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 3).name, mEntries.get(scoreEntityPos + 3).playerId));
                        viewHolder.player5.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 4).name, mEntries.get(scoreEntityPos + 4).playerId));
                        viewHolder.player6.setText(getPlayersLabel(mEntries.get(scoreEntityPos + 5).name, mEntries.get(scoreEntityPos + 5).playerId));
                        break;

                }

                // Team decoration appears only when some group has more than one player. The first
                // player's team name is shown when present, and a single-player row also shows its
                // color bar.
                if (isAtLeastOneTeam == true) {
                    if (!e.team_name.equals("")) {
                        viewHolder.team_name.setText(e.team_name);
                    } else if (numberOfPlayersInATeam != 1) {
                        viewHolder.team_name.setText("");

                    }
                    if (numberOfPlayersInATeam == 1) {
                        viewHolder.team_color.setVisibility(View.VISIBLE);
                    }
                    int red = Color.red(leagueColor);
                    int green = Color.green(leagueColor);
                    int blue = Color.blue(leagueColor);
                    // A team without a color ("null" or empty) gets the league color at the next
                    // alpha in the 178, 76, 26 cycle.
                    if (e.team_color.equals("null") || e.team_color.equals("")) {


                        if (colorAlphaForTeams == 0) {
                            colorAlphaForTeams = 178;

                        } else if (colorAlphaForTeams == 178) {
                            colorAlphaForTeams = 76;

                        } else if (colorAlphaForTeams == 76) {
                            colorAlphaForTeams = 26;

                        } else {
                            colorAlphaForTeams = 178;

                        }
                        viewHolder.team_color.setBackgroundColor(Color.argb(colorAlphaForTeams, red, green, blue));

                    } else {
                        String team_color = e.team_color;
                        // Three-digit hex shorthand is expanded by doubling each digit: "#abc"
                        // becomes "#aabbcc". Colors that fail to parse are ignored.
                        if (team_color.length() == 4) {
                            team_color = team_color.substring(1);
                            String color = "";
                            for (int i = 0; i < team_color.length(); i++) {
                                char c = team_color.charAt(i);
                                color += c;
                                color += c;

                            }
                            viewHolder.team_color.setBackgroundColor(Color.parseColor("#" + color));

                        } else {

                            try {
                                viewHolder.team_color.setBackgroundColor(Color.parseColor(team_color));
                            } catch (Exception ex) {
                                //ignore
                            }
                        }


                    }

                }
                // Written for every group size, so single-player rows get their label here.
                viewHolder.player.setText(getPlayersLabel(entry.name, entry.playerId));
                viewHolder.score.getBackground().setColorFilter(leagueColor, PorterDuff.Mode.SRC_ATOP);


                // Players with regime x get no stroke dots; others get the dot string for the hole
                // within the scorecard.
                if (entry.scoringRegime != null && entry.scoringRegime.equals("x")) {
                    viewHolder.score_dots.setText("");
                } else {

                    ComputeStrokeDots dotsAtHole = new ComputeStrokeDots();
                    String dot = dotsAtHole.getDotAtHole(entry.dots_by_hole, entry.half_handicap_by_hole, entry.combined_dots_by_hole, (mCurrentHole - (mSelectedScorecard * 18)));

                    Spannable newText = new SpannableStringBuilder(dot);

                    // Each bullet character in the dot string is drawn 1.5 times larger.
                    for (int pos = 0; pos < dot.length(); pos++) {
                        if ((dot.substring(pos, pos + 1).equals("\u2022"))) {
                            newText.setSpan(new RelativeSizeSpan(1.5f), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    viewHolder.score_dots.setText(newText);

                }

                // Display rules: 0 without X shows empty, "-2" shows X, -3 shows empty, other
                // negative strings show X and the last two digits (-105 shows X5), and anything
                // else shows the number.
                if (entry.scoringRegime == null || !entry.scoringRegime.equals("x")) {
                    viewHolder.score.setVisibility(View.VISIBLE);
                    // The first display falls back to the stored score, or 0 when none exists.
                    if (entry.newScore == -1) { //new score that wasn't set yet
                        entry.newScore = entry.oldScore == -1 ? 0 : entry.oldScore;
                    }
                    if (entry.newScore == 0 && !currentPlayerScores.get(scoreEntityPos).equals("-2")) {
                        viewHolder.score.setText("");
                    } else if (currentPlayerScores.get(scoreEntityPos).equals("-2")) {
                        viewHolder.score.setText("X");

                    } else if (entry.newScore == -3) {
                        viewHolder.score.setText("");
                    } else if (currentPlayerScores.get(scoreEntityPos).contains("-")) {
                        viewHolder.score.setText("X" + Integer.toString(-entry.newScore % 100));
                    } else {
                        viewHolder.score.setText(Integer.toString(entry.newScore));//holds score

                    }
                    viewHolder.score.setTextColor(Color.BLACK);

                }


                // Touching a score brings the keypad back. Returning false lets the field still
                // take focus.
                viewHolder.score.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                // Focus state is shown by the underline color, full or faded.
                viewHolder.score.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {

                        focusScoreView(viewHolder, b);
                    }
                });

                // Mirrors each text change into currentPlayerScores using the encoding described
                // at that field.
                viewHolder.score.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        scoresFromServer = false;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The tint and the black underline appear unless a previously empty score
                        // is still empty.
                        if ((originalPlayerScores.get(scoreEntityPos).equals("-1") && s.toString().equals("")) == false) {
                            viewHolder.score.getBackground().setColorFilter(leagueColor, PorterDuff.Mode.SRC_ATOP);

                            viewHolder.blackUnderline.setVisibility(View.VISIBLE);
                        }

                        // Keypad edits are stored: "X" becomes "-2", "X12" becomes -(12+100) =
                        // "-112", and a plain number is stored as typed.
                        if (value.equals("") == false) {
                            viewHolder.score.setVisibility(View.VISIBLE);
                            if (!s.toString().equals("X")) {
                                if (s.toString().contains("X")) {
                                    currentPlayerScores.set(scoreEntityPos, String.valueOf(((Integer.parseInt(s.toString().replace("X", "")) + 100)) * (-1)));
                                } else {
                                    currentPlayerScores.set(scoreEntityPos, s.toString());
                                }

                            } else {
                                currentPlayerScores.set(scoreEntityPos, "-2");
                            }
                            View oldcurrentFocus = currentFocus;
                            View current = myActivity.getCurrentFocus();
                            currentFocus = myActivity.getCurrentFocus();
                            // A score counts as complete unless it is empty, "1", "X" or "X1",
                            // each of which may still grow.
                            if (!s.toString().equals("1") && !s.toString().equals("") && !s.toString().equals("X") && !s.toString().equals("X1")) {
                                focusOnNextHole = true;
                            }

                        } else if (originalPlayerScores.get(scoreEntityPos).equals("-1") == false) {
                            // A cleared field stores "0" when the player had a score, which
                            // saveScores sends as 0, and "-1" when the player had none.
                            currentPlayerScores.set(scoreEntityPos, "0");
                        } else if (originalPlayerScores.get(scoreEntityPos).equals("-1") && currentPlayerScores.get(scoreEntityPos).equals("-1") == false) {

                            currentPlayerScores.set(scoreEntityPos, "-1"); //reset score to -1
                        }

                    }


                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing value here ends the keypad edit, so the next change without the
                        // keypad counts as a clear.
                        value = "";
                        if (viewHolder.score.getText().length() == 0 && !value.equals("")) {
                            currentPlayerScores.set(scoreEntityPos, "-1");
                        }
                        value = "";

                        // After a complete score, focus jumps to the next empty score; partial
                        // entries stay focused.
                        if (focusOnNextHole == true && sourceBtnIsC == false) {

                            if (!viewHolder.score.getText().toString().equals("1") && !viewHolder.score.getText().toString().equals("X") && !viewHolder.score.getText().toString().equals("X1")) {


                                focusOnFirstEmptyHole(position, "other");
                            }
                        } else {
                            // After the C key, focus goes to the leaf view at index (position+1)*2
                            // of the flattened rows instead of advancing.
                            if (sourceBtnIsC == true) {
                                View view = getAllChildren(listLinearLayout).get((position + 1) * 2);
                                view.requestFocus();

                            }
                            sourceBtnIsC = false;
                        }

                    }
                });


            }
            return convertView;
        }

        /**
         * Inflates the layout for the group size, 2 to 6 players, and fills the holder. Any other
         * size gets the single-player layout, with a team name only when the player has one and
         * teams exist.
         */
        private View getRow(final ViewHolder viewHolder, int numberOfPlayers, GeniusModel.Player player) {
            View convertView = null;
            switch (numberOfPlayers) {
                case 2:
                    convertView = mInflater.inflate(R.layout.item_enter_scores_2, null, false);
                    viewHolder.player = (TextView) convertView.findViewById(R.id.player_1);
                    viewHolder.player2 = (TextView) convertView.findViewById(R.id.player_2);
                    viewHolder.team_color = (LinearLayout) convertView.findViewById(R.id.team_color);
                    viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);
                    break;
                case 3:

                    convertView = mInflater.inflate(R.layout.item_enter_scores_3, null, false);
                    viewHolder.player = (TextView) convertView.findViewById(R.id.player_1);
                    viewHolder.player2 = (TextView) convertView.findViewById(R.id.player_2);
                    viewHolder.player3 = (TextView) convertView.findViewById(R.id.player_3);
                    viewHolder.team_color = (LinearLayout) convertView.findViewById(R.id.team_color);
                    viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);

                    break;
                case 4:
                    convertView = mInflater.inflate(R.layout.item_enter_scores_4, null, false);
                    viewHolder.player = (TextView) convertView.findViewById(R.id.player_1);
                    viewHolder.player2 = (TextView) convertView.findViewById(R.id.player_2);
                    viewHolder.player3 = (TextView) convertView.findViewById(R.id.player_3);
                    viewHolder.player4 = (TextView) convertView.findViewById(R.id.player_4);
                    viewHolder.team_color = (LinearLayout) convertView.findViewById(R.id.team_color);
                    viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);

                    break;
                case 5:
                    convertView = mInflater.inflate(R.layout.item_enter_scores_5, null, false);
                    viewHolder.player = (TextView) convertView.findViewById(R.id.player_1);
                    viewHolder.player2 = (TextView) convertView.findViewById(R.id.player_2);
                    viewHolder.player3 = (TextView) convertView.findViewById(R.id.player_3);
                    viewHolder.player4 = (TextView) convertView.findViewById(R.id.player_4);
                    viewHolder.player5 = (TextView) convertView.findViewById(R.id.player_5);
                    viewHolder.team_color = (LinearLayout) convertView.findViewById(R.id.team_color);
                    viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);

                    break;
                case 6:
                    convertView = mInflater.inflate(R.layout.item_enter_scores_6, null, false);
                    viewHolder.player = (TextView) convertView.findViewById(R.id.player_1);
                    viewHolder.player2 = (TextView) convertView.findViewById(R.id.player_2);
                    viewHolder.player3 = (TextView) convertView.findViewById(R.id.player_3);
                    viewHolder.player4 = (TextView) convertView.findViewById(R.id.player_4);
                    viewHolder.player5 = (TextView) convertView.findViewById(R.id.player_5);
                    viewHolder.player6 = (TextView) convertView.findViewById(R.id.player_6);
                    viewHolder.team_color = (LinearLayout) convertView.findViewById(R.id.team_color);
                    viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);

                    break;

                default:
                    if (!player.team_name.equals("") && isAtLeastOneTeam == true) {
                        convertView = mInflater.inflate(R.layout.item_enter_scores_1, null, false);
                        viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);
                    } else {
                        convertView = mInflater.inflate(R.layout.item_enter_scores_v2, null, false);
                    }
                    viewHolder.player = (TextView) convertView.findViewById(R.id.edit_score_item_player);
                    viewHolder.team_color = (LinearLayout) convertView.findViewById(R.id.team_color);


            }
            // Every layout variant must contain these ids, since they are looked up for all group
            // sizes.
            viewHolder.score = (EditText) convertView.findViewById(R.id.edit_score_player_score);
            viewHolder.blackUnderline = (LinearLayout) convertView.findViewById(R.id.black_underline);
            viewHolder.centerUnderline = (LinearLayout) convertView.findViewById(R.id.center_line);
            viewHolder.leftUnderline = (LinearLayout) convertView.findViewById(R.id.left_line);
            viewHolder.rightUnderline = (LinearLayout) convertView.findViewById(R.id.right_line);
            // TYPE_NULL keeps the system keyboard from opening, so input comes only from the
            // on-screen keypad.
            viewHolder.score.setInputType(InputType.TYPE_NULL);
            viewHolder.score_dots = (TextView) convertView.findViewById(R.id.edit_score_dots);

            // Rows start with the faded underline until their field gains focus.
            focusScoreView(viewHolder, false);

            // The holder goes into the tag so a reused row can recover it in getView.
            convertView.setTag(viewHolder);
            return convertView;
        }

        /**
         * Views of one row; the player fields beyond the group size stay null.
         */
        public class ViewHolder {
            TextView player;
            TextView player2;
            TextView player3;
            TextView player4;
            TextView player5;
            TextView player6;

            EditText score;
            public TextView score_dots;
            LinearLayout scoreX;
            LinearLayout blackUnderline;
            LinearLayout centerUnderline;
            LinearLayout leftUnderline;
            LinearLayout rightUnderline;

            LinearLayout team_color;
            TextView team_name;

        }

    }

    /**
     * Returns the name followed by the playing handicap in parentheses, as in "Name (12)", or the
     * name alone when no handicap is found.
     */
    private String getPlayersLabel ( String name, Long player_id){

        StringBuilder label = new StringBuilder();
        String ph = "";


        try {
            ph = handicapInfo.get(String.valueOf(player_id)).getPlayingHandicap();
        }catch(Exception e){

        }
        label.append(name);
        if(!ph.isEmpty()) {

            label.append(" ").append("(").append(ph).append(")");

        }


        return label.toString();
    }

    /**
     * An unfocused field shows the league color at alpha 80 of 255; a focused one shows it fully
     * opaque.
     */
    private void focusScoreView(EnterScoresAdapter.ViewHolder viewHolder, boolean focus) {

        int leagueColor_transparent = ColorUtils.setAlphaComponent(leagueColor, 80);

        if(focus) {
            viewHolder.centerUnderline.setBackgroundColor(leagueColor);
            viewHolder.leftUnderline.setBackgroundColor(leagueColor);
            viewHolder.rightUnderline.setBackgroundColor(leagueColor);
        }else{
            viewHolder.centerUnderline.setBackgroundColor(leagueColor_transparent);
            viewHolder.leftUnderline.setBackgroundColor(leagueColor_transparent);
            viewHolder.rightUnderline.setBackgroundColor(leagueColor_transparent);

        }
    }

    /**
     * Splits on the delimiter and parses each part, leaving 0 for parts that do not parse: "4,,5"
     * gives 4, 0, 5. Empty input returns null.
     */
    public static int[] unpackIntegerHash(String iH, String delimiter) {
        int[] hash = null;
        if (!TextUtils.isEmpty(iH)) {
            String[] parts = iH.split(delimiter);
            hash = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                try {
                    hash[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return hash;
    }

    /**
     * Plain split on the delimiter; empty input returns null.
     */
    public static String[] unpackStringHash(String iH, String delimiter) {
        String[] hash = null;
        if (!TextUtils.isEmpty(iH)) {
            hash = iH.split(delimiter);
        }
        return hash;
    }

    /**
     * Scorecard 1 scans slots 21 to 38 and scorecard 2 slots 42 to 59; any other value scans 0 to
     * 17. A hole counts when any player's regime at the slot is "editable".
     */
    private static List<Integer> computeAvailableHoles(GeniusModel.Player[] players, int selectedScorecard) { // Computes which holes should be displayed
        //depending on the selected scorecard

        List<Integer> holes = new ArrayList<Integer>();
        int firstHole = 0;
        int lastHole = 18;
        if (selectedScorecard == 1) {
            firstHole = 21;
            lastHole = 39;
        }
        if (selectedScorecard == 2) {
            firstHole = 42;
            lastHole = 60;
        }
        for (int hole = firstHole; hole < lastHole; hole++) {
            Boolean hasEditable = false;
            for (GeniusModel.Player player : players) {
                if (player.scoring_regime_array != null && player.scoring_regime_array[hole] != null) {
                    if (player.scoring_regime_array[hole].equals("editable")) {
                        hasEditable = true;
                    }
                }
            }
            if (hasEditable == true) {
                // The slot is turned into a one-based hole number: slot 21 on scorecard 1 is 19,
                // and slot 59 on scorecard 2 is 54.
                int correctHole = hole - (selectedScorecard * 3) + 1;
                holes.add(correctHole);
            }
        }

        return holes;
    }

    /**
     * The parameter hides the static field of the same name. It is the position after which to
     * look for an empty, enabled, visible score field.
     */
    public void focusOnFirstEmptyHole(int normalizedPosition, String clicked) {
        boolean focusOnTheFirstHeader = true;
        int current_hole_not_complete_counter = 0;
        List<View> allEA = getAllChildren(listLinearLayout);
        // First pass: score fields after the given position, scrolling by row height. The count of
        // fields examined so far sets how far down the list scrolls.
        if (normalizedPosition < originalPlayerScores.size()) {
            int edittextCounter = 0;
            for (int etP = 0; etP < allEA.size(); etP++) {
                if (allEA.get(etP) instanceof EditText) {
                    edittextCounter++;
                    if (edittextCounter > normalizedPosition) // Focus on next player
                    {
                        current_hole_not_complete_counter++;
                        EditText editText = (EditText) allEA.get(etP);
                        // Only the flattened index check decides which fields count as after the
                        // position; an empty field there takes focus and ends the search.
                        if (editText.getText().toString().equals("") == true && editText.isEnabled() == true && ((etP + 1) / 2) > normalizedPosition && editText.getVisibility() == View.VISIBLE) {
                            focusOnTheFirstHeader = false;
                            // Scrolls to k-1 row heights, where k counts fields from the starting
                            // position, using the height of a hole_container found from the root
                            // view.
                            ObjectAnimator animation = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (current_hole_not_complete_counter - 1) * editText.getRootView().findViewById(R.id.hole_container).getHeight());
                            animation.setDuration(500);
                            animation.start();
                            editText.requestFocus();
                            break;
                        }
                    }
                }

            }

        }

        // Second pass from the top, so an empty score above the position still gets focus.
        if (focusOnTheFirstHeader == true) { // No empty score after the given position: take the first empty one
            int edittextCounter = 0;
            for (int etP = 0; etP < allEA.size(); etP++) {
                if (allEA.get(etP) instanceof EditText) {
                    edittextCounter++;
                    EditText editText = (EditText) allEA.get(etP);
                    if (editText.getText().toString().equals("") == true && editText.isEnabled() == true && editText.getVisibility() == View.VISIBLE) {
                        focusOnTheFirstHeader = false;
                        ObjectAnimator animation = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (edittextCounter - 1) * editText.getRootView().findViewById(R.id.hole_container).getHeight());
                        animation.setDuration(500);
                        animation.start();

                        editText.requestFocus();
                        break;
                    }
                }

            }
        }

        // No empty score left. At start-up the list scrolls to the top and focus moves to a hidden
        // layout so no field keeps it; otherwise the field at flattened index (position+1)*2-1 is
        // tried, so position 1 gives 3.
        if (focusOnTheFirstHeader == true) { // If there no more scores to be entered
            if (clicked.equals("init") ) {
                ObjectAnimator animation = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), 0);
                animation.setDuration(500);
                animation.start();
                hideLinearLayout.requestFocus();
            } else {
                int etPositionFocus = (normalizedPosition + 1) * 2 - 1;
                try {
                    ((EditText) allEA.get(etPositionFocus)).requestFocus();
                } catch (Exception e) {
                    //already at last position
                }
            }
        }
    }

    /**
     * Leaf views in depth-first order; a view group with no children adds nothing, and a plain
     * view returns itself.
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

            //Do not add any parents, just add child elements
            result.addAll(getAllChildren(child));
        }
        return result;
    }


    /**
     * Hides the keypad when no original score is "-1"; it never shows it, so an already visible
     * keypad stays as it is when a score is missing.
     */
    private void computeKeyboardVisibility() {
        //Hide keyboard by default if all scores are entered:
        boolean areKeyboardNeeded = false;
        for (int n = 0; n < originalPlayerScores.size(); n++) {
            if (originalPlayerScores.get(n).equals("-1")) {
                areKeyboardNeeded = true;
                break;
            }
        }
        if (areKeyboardNeeded == false) {
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the page at current_mobile_page, may preload the next one, and then advances the
     * index.
     */
    private void viewCurrentPage (){
         if (number_of_pages >=2) {
             // With two or more pages the button counts them, so page index 0 of 3 shows "1 / 3".
             String button_text = getString(R.string.btnContinueRound) + " " + String.valueOf(current_mobile_page + 1) + " / " + String.valueOf(number_of_pages);
             continue_next_mobile_page.setText(button_text);
         }else{
             continue_next_mobile_page.setText(getString(R.string.btnContinueRound));

         }
        showMobilePageContent();
        // From the second page on, the page after this one loads into the hidden WebView, which
        // held the page before this one; loadMobilePages loads only the first two.
        final int next_page = current_mobile_page + 1;
        if (current_mobile_page >= 1 && next_page < number_of_pages) {
            String next_page_url = GeniusApi.BASE_URL + "mobile_pages/" + current_hole_pages.optString(next_page);
            // The next page goes into the WebView of its parity, which is the one hidden while
            // this page shows; its flag is set once loading finishes.
            WebView next_web_view = (WebView) rootView.findViewById(next_page % 2 == 0 ? R.id.mobile_page_webview_1 : R.id.mobile_page_webview_2);
            CookieManager.getInstance().setCookie(Uri.parse(next_page_url).getHost(), GeniusApi.getRecentSessionCookie(myActivity));
            next_web_view.loadUrl(next_page_url);
            next_web_view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setPadding(0,0,0,0);
                    view.scrollTo(0, 0);
                    super.onPageFinished(view, url);
                    next_page_exist[next_page] = true;
                }
            });
        }
        // Advanced after showing, so the next continue press tries the following page.
        current_mobile_page++;
    }

    /**
     * Replaces the score view with the page WebView for the current index: even indexes use the
     * first WebView and odd ones the second. The header, keypad, banner and loading animation are
     * hidden.
     */
    private void showMobilePageContent (){
        EnterScoresPagerActivity.header.setVisibility(View.GONE);
        mobile_page_webview_content.setVisibility(View.VISIBLE);

        parent_relative_layout.setBackgroundColor(Color.WHITE);
        edit_score_page_content.setVisibility(View.GONE);

        gifImageView.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.GONE);
        if (current_mobile_page %2 == 0 ){
            ((WebView)rootView.findViewById(R.id.mobile_page_webview_2)).setVisibility(View.GONE);
            mWebView = (WebView)rootView.findViewById(R.id.mobile_page_webview_1);

        }else{
            ((WebView)rootView.findViewById(R.id.mobile_page_webview_1)).setVisibility(View.GONE);
            mWebView = (WebView)rootView.findViewById(R.id.mobile_page_webview_2);

        }
        // On Lollipop and later the WebView is stretched to fill its parent and scrolled to the
        // top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mWebView.setPadding(0,0,0,0);
            mWebView.scrollTo(0, 0);
        }
        mWebView.setVisibility(View.VISIBLE);
        mobile_banner_web_view.setVisibility(View.GONE);
        activeMobilePage = true;



    }
    /**
     * Restores the header and the score view, hides pages, banner and loading animation, and shows
     * the keypad when any current score is "-1".
     */
    private void showScoresContent (){
        EnterScoresPagerActivity.header.setVisibility(View.VISIBLE);
        mobile_page_webview_content.setVisibility(View.GONE);

        parent_relative_layout.setBackgroundColor(myActivity.getResources().getColor(R.color.light_gray_ios));
        edit_score_page_content.setVisibility(View.VISIBLE);
        gifImageView.setVisibility(View.GONE);
        mobile_banner_web_view.setVisibility(View.GONE);
        for (int n = 0; n < currentPlayerScores.size(); n++) {
            if (currentPlayerScores.get(n).equals("-1")) {
                keyboardLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        activeMobilePage = false;

    }


    /**
     * Loads at most the first two pages of the given one-based hole into the two WebViews, after
     * blanking both and clearing every loaded flag.
     */
    public void loadMobilePages(long round_id, long foursome_id,Integer current_hole) {
        WebView mWebView1 = (WebView) rootView.findViewById(R.id.mobile_page_webview_1);
        WebView mWebView2 = (WebView) rootView.findViewById(R.id.mobile_page_webview_2);
        // Blanking first keeps an earlier hole's page from showing if this hole has fewer pages.
        mWebView1.loadUrl("about:blank");
        mWebView2.loadUrl("about:blank");
        number_of_pages =0;


        foursome_pages_hash = FoursomeHandler.hole_pages_hash.get(foursome_id);
        // A fresh start begins at page 0; an index already in progress is kept.
        if (current_mobile_page == -1){
            current_mobile_page = 0;
        }
        for (int n=0;n<next_page_exist.length;n++){
            next_page_exist[n]= false;
        }
        if (foursome_pages_hash!=null && !foursome_pages_hash.isEmpty()) {

            // Pages are looked up by the hole number within the scorecard: hole 20 on scorecard 1
            // uses 2.
            current_hole_pages = foursome_pages_hash.get(current_hole-(mSelectedScorecard*18));
            if (current_hole_pages!=null) {
                number_of_pages = current_hole_pages.length();


                // Only the first two pages load here; viewCurrentPage loads each later one.
                for (int n = 0; n < number_of_pages && n < 2; n++) {
                    try {
                        String current_hole_mobile_page = current_hole_pages.get(n).toString();

                        String current_hole_pages = "";

                        if (current_hole_mobile_page != null) {
                            current_hole_pages = GeniusApi.BASE_URL + "mobile_pages/" + current_hole_mobile_page;
                            if (current_hole_pages != null) {
                                // Page 0 loads into the first WebView and page 1 into the second,
                                // matching the parity used by showMobilePageContent.
                                if ((n%2) ==0 ){
                                    mWebView= (WebView)rootView.findViewById(R.id.mobile_page_webview_1);
                                }else{
                                    mWebView = (WebView)rootView.findViewById(R.id.mobile_page_webview_2);
                                }
                                // The session cookie is set for the page host before loading, so
                                // the page request carries the login session.
                                CookieSyncManager.createInstance(myActivity);
                                CookieManager cookieManager = CookieManager.getInstance();

                                cookieManager.setCookie(Uri.parse(current_hole_pages).getHost(), GeniusApi.getRecentSessionCookie(myActivity));
                                mWebView.getSettings().setJavaScriptEnabled(true);
                                mWebView.getSettings().setDomStorageEnabled(true);
                                mWebView.getSettings().setDatabaseEnabled(true);
                                mWebView.getSettings().setLoadWithOverviewMode(true);
                                mWebView.getSettings().setUseWideViewPort(true);
                                mWebView.getSettings().setSupportZoom(false);
                                mWebView.getSettings().setBuiltInZoomControls(false);
                                // Cached copies are used when available, otherwise the network.
                                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                                mWebView.setWebChromeClient(new WebChromeClient());




                                // API level 11 and above draw the page in a software layer.
                                if (android.os.Build.VERSION.SDK_INT >= 11) {
                                    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                }
                                mWebView.loadUrl(current_hole_pages);
                                // Copied to a final local so the callback marks the page it
                                // loaded.
                                final int iterator = n;
                                mWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {

                                        mWebView.setPadding(0,0,0,0);
                                        mWebView.scrollTo(0, 0);


                                        super.onPageFinished(view, url);


                                        // From here on, goNext, the continue button and
                                        // viewCurrentPage may show this page.
                                        next_page_exist[iterator] = true;

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }


    /**
     * Loads the banner of the shown hole into the banner WebView with the session cookie and a
     * looping loading animation, and shows it when it finishes unless a mobile page is active.
     */
    private void loadMobileBanners() {


        // No map, an empty map or no banner for the hole leaves the banner hidden.
        foursome_mobile_banners_hash = FoursomeHandler.hole_mobile_banners_hash.get(mFoursomeId);
        mobile_banner_web_view.setVisibility(View.GONE);

        String current_hole_mobile_banners = "null";
        if (foursome_mobile_banners_hash != null && !foursome_mobile_banners_hash.isEmpty()) {

            // Looked up by the one-based hole within the scorecard.
            current_hole_banners = foursome_mobile_banners_hash.get((mCurrentHole+1)-(mSelectedScorecard*18));
            if (current_hole_banners != null && !current_hole_banners.isEmpty()) {
                mobile_banner_relative_layout.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.VISIBLE);
                try {
                    // Resetting the drawable when a loop completes restarts the animation, so it
                    // keeps running until the banner appears.
                    final GifDrawable gifFromResource = new GifDrawable(myActivity.getResources(), R.drawable.loading_dots);
                    gifFromResource.addAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                            gifFromResource.reset();
                        }

                    });
                    gifImageView.setImageDrawable(gifFromResource);
                } catch (Exception e) {

                }

                current_hole_mobile_banners = GeniusApi.BASE_URL + "mobile_banners/" + current_hole_banners;

                if (current_hole_mobile_banners == null) {

                    clearMobileBannerWebView();

                    mobile_banner_web_view.loadUrl("about:blank");
                } else {

                    // A banner already loaded with the same URL is shown again without reloading.
                    String currentWebViewUrl = mobile_banner_web_view.getUrl();

                    if (currentWebViewUrl != null && currentWebViewUrl.equals(current_hole_mobile_banners)) {
                        if (!activeMobilePage) {
                            mobile_banner_web_view.setVisibility(View.VISIBLE);
                            gifImageView.setVisibility(View.GONE);
                        }
                    } else {
                        CookieSyncManager.createInstance(myActivity);
                        CookieManager cookieManager = CookieManager.getInstance();

                        cookieManager.setCookie(Uri.parse(current_hole_mobile_banners).getHost(), GeniusApi.getRecentSessionCookie(myActivity));
                        mobile_banner_web_view.getSettings().setJavaScriptEnabled(true);
                        mobile_banner_web_view.getSettings().setDomStorageEnabled(true);
                        mobile_banner_web_view.getSettings().setDatabaseEnabled(true);
                        mobile_banner_web_view.getSettings().setLoadWithOverviewMode(true);
                        mobile_banner_web_view.getSettings().setUseWideViewPort(true);
                        mobile_banner_web_view.getSettings().setSupportZoom(false);
                        mobile_banner_web_view.getSettings().setBuiltInZoomControls(false);
                        mobile_banner_web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        mobile_banner_web_view.setWebChromeClient(new WebChromeClient());


                        mobile_banner_web_view.loadUrl(current_hole_mobile_banners);
                        // Scrolls to the bottom of the banner before showing it and replaces the
                        // loading animation.
                        mobile_banner_web_view.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (!activeMobilePage) {
                                    view.scrollTo(0, view.getContentHeight());
                                    mobile_banner_web_view.setVisibility(View.VISIBLE);

                                    try {
                                        mobile_banner_relative_layout.setBackgroundColor(Color.WHITE);
                                    } catch (Exception e) {
                                    }
                                    gifImageView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Hides the banner and its loading animation without unloading the page, so loadMobileBanners
     * can show the same URL again without a reload.
     */
    public void clearMobileBannerWebView(){

        mobile_banner_web_view.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
    }

}
