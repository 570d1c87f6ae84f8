/*
 * Lets the user step through the holes of one foursome's scorecard, change each player's score
 * with plus and minus buttons, and save it. A cursor loader reads one row per player for the round
 * and foursome. onLoadFinished unpacks the comma-separated per-hole strings, works out the
 * editable holes, builds the hole spinner, and fills one adapter per hole; each adapter backs a
 * ListView inside a ViewFlipper. A save inserts a request row into the content provider, starts
 * the service with the same request, and rewrites each player's local score string on a background
 * task. Before moving on, up to ten server pages per hole can be shown in two alternating
 * WebViews, and a banner WebView is loaded per hole. The current hole, unsaved flag, adapters,
 * action buttons and mHasScores are static, so the nested dialog fragment can reach them and every
 * instance shares them.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is the single click listener for the navigation and action buttons, the loader
 * callback for the player rows, and the listener for the hole spinner.
 */
public class EditScoreActivity extends GeniusActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, SpinnerManager.OnSpinnerChangedListener {
    /**
     * Returned by getServiceClientTag for the base activity.
     */
    private static final String SERVICE_CLIENT_TAG = "edit_scores";
    /**
     * The four extras are read in onCreate with a default of 0, so a missing extra means round 0,
     * foursome 0, the first scorecard or no computed last hole.
     */
    public static final String EXTRA_ROUND_ID =
            "com.golfgenius.android.leaguegenius.extra.round_id";
    public static final String EXTRA_FOURSOME_ID =
            "com.golfgenius.android.leaguegenius.extra.foursome_id";
    public static final String EXTRA_SELECTED_SCORECARD =
            "com.golfgenius.android.leaguegenius.extra.selected_scorecard";
    public static final String EXTRA_COMPUTED_LAST_HOLE =
            "com.golfgenius.android.leaguegenius.extra.computed_last_hole";
    /**
     * The clear dialog is also shown with this tag.
     */
    private static final String DIALOG_HELP = "help";
    private static final String CLEAR_SCORES = "clear_scores";
    /**
     * Used as the adapter's par when the tee par for a hole is 0, so a cleared score still jumps
     * to a real value when a button is pressed.
     */
    private static final int DEFAULT_PAR = 4;
    /**
     * Not final: onLoadFinished overwrites it with the first available hole, and setCurrentHole
     * wraps lower numbers to FINAL_HOLE.
     */
    private static int START_HOLE = 1;
    /**
     * Starts at 18, so onCreate builds 27 lists; the first load then sets it to the last available
     * hole, which bounds the adapter loop in onLoadFinished.
     */
    private static int FINAL_HOLE = 18;
    /**
     * Holds an absolute hole number across scorecards, not a position; the adapter index for it is
     * mCurrentHole - mSelectedScorecard * 18 - 1.
     */
    private static int mCurrentHole = 0;
    /**
     * Set by onScoresChanged and by the clear dialog, cleared by onScoresReset and after a save;
     * while true, setCurrentHole returns without moving.
     */
    private static boolean mHasUnsavedChanges = false;
    private MenuItem mMenuLeaderboard;
    private static Button mBtnHelp;
    private static Button mBtnClear;
    private static Button mBtnUndo;
    private ImageButton nextbutton;
    /**
     * Ordered hole numbers that at least one player may edit. The spinner lists them in the same
     * order, and getNextHole and getPrevHole step through them with wraparound.
     */
    public List<Integer> availableHoles;
    /**
     * When above 0, the first load starts on this hole instead of on the foursome's last mobile
     * hole.
     */
    private int mComputedLastHole;
    private TextView mPar;
    private TextView mYardage;
    private TextView mHandicap;
    private String mDistanceUnits;
    private Spinner mHoleSpinner;
    private SpinnerManager mHoleManager;
    /**
     * Keyed by the 0-based hole position within the selected scorecard; true when any player has a
     * stored score other than -1. It picks between the Clear and Help buttons.
     */
    public static HashMap<Integer, Boolean> mHasScores = new HashMap<Integer, Boolean>();
    private long mRoundId;
    private long mFoursomeId;
    /**
     * Scorecard 0, 1 or 2. Each scorecard shifts absolute hole numbers by 18 and shifts positions
     * in the stored score arrays by 3 per scorecard.
     */
    public int mSelectedScorecard;
    private int normalizedLastHole;
    /**
     * True until the first load has positioned the hole or a save has happened; later loads keep
     * the current hole.
     */
    private boolean mFirstLoad = true;
    private WebView mobile_banner_web_view;
    private WebView mWebView;
    /**
     * Page paths for the current hole, read from the foursome's hole-to-pages map.
     */
    private JSONArray current_hole_pages;
    private String current_hole_banners;
    /**
     * -1 means the scores are shown and no page sequence is running; otherwise it is the index of
     * the next page to show, because viewCurrentPage increments it after each display.
     */
    private int current_mobile_page = -1;
    /**
     * Maps a hole position within the scorecard (1-based) to that hole's page paths; may be null
     * when the foursome has none.
     */
    private HashMap<Long, JSONArray> foursome_pages_hash =
            new HashMap<Long, JSONArray>();
    /**
     * Maps a hole position within the scorecard to a banner path; replaced from FoursomeHandler on
     * each banner load.
     */
    private HashMap<Long, String> foursome_mobile_banners_hash =
            new HashMap<Long, String>();
    /**
     * One flag per page index, set only when that page's WebView finishes loading, so a page is
     * shown only after it has loaded; the array allows ten pages.
     */
    private boolean[] next_page_exist = new boolean[10];
    private TextView continue_next_mobile_page;
    private RelativeLayout edit_score_page_content;
    private RelativeLayout mobile_page_webview_content;
    /**
     * Records which button started the page sequence, so the continue button knows whether to step
     * to the next hole or to run the post-save advance.
     */
    private String clicked_action = "";
    /**
     * While true, a finished banner load does not make the banner visible over a page.
     */
    private boolean activeMobilePage = false;
    private int number_of_pages = 0;
    /**
     * Counts calls to setCurrentHole, including ones blocked by unsaved changes. The available
     * holes and spinner are built only while it is still 0, i.e. on loads before any hole was
     * shown.
     */
    private int viewed_holes_counter = 0;

    // View flipper animation
    private ViewFlipper mFlipper;
    /**
     * Static so ClearScoresDialogFragment can reach the current hole's adapter; the index is the
     * hole position within the scorecard, 0 to 17.
     */
    private static ArrayList<EditScoreAdapter> mAdapters;

    // Loader arrays
    private String[] mHalfHandicapByHole;
    private String[] mDotsByHole;
    /**
     * Hole labels from the query with brackets removed; each item may still carry quotes, which
     * are stripped when the spinner labels are built.
     */
    private String[] mHoleLabels;
    /**
     * Tee pars, yardages and handicaps indexed by hole position within the scorecard; a 0 shows as
     * "?" and a negative value clears the label.
     */
    private int[] mPars;
    private int[] mYardages;
    private int[] mHandicaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_edit_score);
        // Must follow setContentView because it looks up the WebViews by id; it also removes all
        // cookies, and each later page or banner load sets the session cookie again.
        clearWebViewsCache();
        // Starts crash reporting for this activity.
        Fabric.with(this, new Crashlytics());

        mRoundId = getIntent().getLongExtra(EditScoreActivity.EXTRA_ROUND_ID, 0);
        mFoursomeId = getIntent().getLongExtra(EditScoreActivity.EXTRA_FOURSOME_ID, 0);
        // Selects which of the three scorecards this screen edits; it drives every hole-to-index
        // conversion below.
        mSelectedScorecard = getIntent().getIntExtra(EditScoreActivity.EXTRA_SELECTED_SCORECARD, 0);
        mComputedLastHole = getIntent().getIntExtra(EditScoreActivity.EXTRA_COMPUTED_LAST_HOLE, 0);
        // Reset here because the field is static and may still hold true from an earlier instance.
        mHasUnsavedChanges = false;
        normalizedLastHole = mComputedLastHole;
        if (mComputedLastHole > 36) {
            normalizedLastHole = mComputedLastHole - 36;
        }
        if (mComputedLastHole > 18) {
            normalizedLastHole = mComputedLastHole - 18;
        }

        mobile_banner_web_view = (WebView) findViewById(R.id.mobile_banner_web_view);
        mPar = (TextView) findViewById(R.id.edit_score_par);
        mYardage = (TextView) findViewById(R.id.edit_score_label_yardage);
        mHandicap = (TextView) findViewById(R.id.edit_score_label_handicap);

        findViewById(R.id.edit_score_btn_prev_hole).setOnClickListener(this);
        findViewById(R.id.edit_score_btn_next_hole).setOnClickListener(this);
        // The three action buttons go into static fields so the dialog fragment and the adapter
        // can switch their visibility.
        mBtnHelp = (Button) findViewById(R.id.edit_score_btn_help);
        mBtnHelp.setOnClickListener(this);
        mBtnUndo = (Button) findViewById(R.id.edit_score_btn_undo);
        // The same view that got the listener above, kept so onScoresChanged and onScoresReset can
        // disable and enable it.
        nextbutton = (ImageButton) findViewById(R.id.edit_score_btn_next_hole);
        mBtnUndo.setOnClickListener(this);
        mBtnClear = (Button) findViewById(R.id.edit_score_btn_clear);
        mBtnClear.setOnClickListener(this);
        findViewById(R.id.edit_score_btn_save).setOnClickListener(this);

        // Create all the adapters
        mAdapters = new ArrayList<EditScoreAdapter>(FINAL_HOLE + 9);
        mDistanceUnits = LoginActivity.getDistanceUnits(this, false);
        mFlipper =
                (ViewFlipper) findViewById(R.id.edit_score_list_flipper);
        // One adapter and ListView per hole position; the flipper child index and the adapter
        // index are the same number.
        for (int ii = 0; ii < FINAL_HOLE + 9; ii++) {
            EditScoreAdapter adapter = new EditScoreAdapter(this);
            // One ListView per hole inside the view flipper
            ListView list = new ListView(this);
            list.setCacheColorHint(0);
            list.setDividerHeight(0);
            list.setAdapter(adapter);
            mFlipper.addView(list);
            mAdapters.add(adapter);
        }

        // Initialize loader after built ListAdapters
        getSupportLoaderManager().initLoader(
                0,
                null,
                this);

        continue_next_mobile_page = (TextView) findViewById(R.id.continue_next_mobile_page);
        continue_next_mobile_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same page-stepping logic as the next button: a page index that is past the end
                // or not yet loaded is skipped once, and if the following index also fails, the
                // scores are shown again. With two loaded pages, taps show page 1 of 2, then page
                // 2 of 2, then return to the scores.
                if (current_mobile_page == -1 || !(number_of_pages > current_mobile_page) || !next_page_exist[current_mobile_page]) {
                    current_mobile_page = current_mobile_page + 1;
                }
                if (current_mobile_page == -1 || !(number_of_pages > current_mobile_page) || !next_page_exist[current_mobile_page]) {
                    // If the next page doesn't exist
                    current_mobile_page = -1;
                    showScoresContent();
                    // After a next-button sequence, the page run ends by moving to the next hole;
                    // after a save sequence, it ends with the delayed post-save advance, which
                    // runs setCurrentHole(getNextHole()) after 300 ms.
                    if (clicked_action == "btn_next" || clicked_action == "btn_continue") {
                        setCurrentHole(getNextHole());
                    } else {
                        goToNextAfterSave();
                    }
                } else {
                    viewCurrentPage();
                }
                // Later taps in the same run count as continues, so they also take the direct
                // next-hole path.
                clicked_action = "btn_continue";
            }
        });
        mobile_page_webview_content = (RelativeLayout) findViewById(R.id.mobile_page_webview_content);
        edit_score_page_content = (RelativeLayout) findViewById(R.id.edit_score_page_content);
    }

    /**
     * Requires a non-empty availableHoles. The last hole wraps to the first. A current hole
     * missing from the list gives index -1, which also yields the first hole: with [1, 2, 5], hole
     * 2 gives 5, hole 5 gives 1 and hole 3 gives 1.
     */
    private int getNextHole() {
        int index = availableHoles.indexOf(mCurrentHole);
        if (index == availableHoles.indexOf(availableHoles.get(availableHoles.size() - 1))) {
            return availableHoles.get(0);
        } else {
            return availableHoles.get(++index);
        }
    }

    /**
     * The first hole wraps to the last, and a current hole missing from the list (index -1) also
     * gives the last: with [1, 2, 5], hole 2 gives 1 and hole 1 gives 5.
     */
    private int getPrevHole() {
        int index = availableHoles.indexOf(mCurrentHole);
        if (index > 0) {
            return availableHoles.get(--index);
        } else {
            return availableHoles.get(availableHoles.size() - 1);
        }
    }

    /**
     * Clears the cache of both page WebViews and the banner WebView and removes all cookies, so
     * each page load must set the session cookie again.
     */
    private void clearWebViewsCache(){
        WebView mobile_page_1 = (WebView) findViewById(R.id.mobile_page_webview_1);
        WebView mobile_page_2 = (WebView) findViewById(R.id.mobile_page_webview_2);
        WebView mobile_page_banner = (WebView) findViewById(R.id.mobile_banner_web_view);
        mobile_page_1.clearCache(true);
        mobile_page_2.clearCache(true);
        mobile_page_banner.clearCache(true);
        CookieSyncManager.createInstance(EditScoreActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Only hides the banner; its loaded URL stays, so loadMobileBanners can show it again without
     * reloading when the hole's banner matches.
     */
    public void clearMobileBannerWebView(){
        mobile_banner_web_view.setVisibility(View.GONE);
    }

    /**
     * Loads the first two pages for the current hole, alternating between two WebViews: even
     * indices go to webview_1 and odd indices to webview_2; viewCurrentPage loads each later page.
     * Each page is marked ready in next_page_exist only after it finishes loading.
     */
    public void loadMobilePages(long roundId, long foursomeId,
                                Integer mCurrentHole) {
        WebView mobile_page_1 = (WebView) findViewById(R.id.mobile_page_webview_1);
        WebView mobile_page_2 = (WebView) findViewById(R.id.mobile_page_webview_2);
        // Blanks both page views first, so a page from the previous hole can never be shown for
        // this one.
        mobile_page_1.loadUrl("about:blank");
        mobile_page_2.loadUrl("about:blank");
        // Reset before the early returns, so a hole without pages leaves number_of_pages at 0 and
        // the next tap goes straight to the next hole.
        number_of_pages = 0;
        foursome_pages_hash = FoursomeHandler.hole_pages_hash.get(foursomeId);
        // A finished or unused sequence restarts at page 0; a sequence already in progress keeps
        // its index.
        if (current_mobile_page == -1) {
            current_mobile_page = 0;
        }
        // Clears every ready flag, because the WebViews are reused for the new hole.
        for (int i = 0; i < next_page_exist.length; i++) {
            next_page_exist[i] = false;
        }
        if (foursome_pages_hash == null || foursome_pages_hash.isEmpty()) {
            return;
        } else {
            // Needs to be hole in selected scorecard
            current_hole_pages = foursome_pages_hash.get(mCurrentHole - (mSelectedScorecard * 18));
            if (current_hole_pages == null) {
                return;
            } else {
                number_of_pages = current_hole_pages.length();
                // Only the first two pages are preloaded, one per WebView; viewCurrentPage loads
                // page 2 onward into whichever view became hidden.
                for (int i = 0; i < number_of_pages && i < 2; i++) {
                    try {
                        String current_page = current_hole_pages.get(i).toString();
                        String current_mobile_page_url = GeniusApi.BASE_URL +
                                "mobile_pages/" + current_page;
                        if (current_mobile_page_url == null) {
                            continue;
                        } else {
                            if (i % 2 == 0) {
                                mWebView = (WebView) findViewById(R.id.mobile_page_webview_1);
                            } else {
                                mWebView = (WebView) findViewById(R.id.mobile_page_webview_2);
                            }
                            CookieSyncManager.createInstance(EditScoreActivity.this);
                            CookieManager cookieManager = CookieManager.getInstance();
                            // Sets the app's session cookie for the page's host, so the page
                            // request carries the session.
                            cookieManager.setCookie(Uri.parse(current_mobile_page_url).getHost(), GeniusApi.getRecentSessionCookie(EditScoreActivity.this));
                            WebSettings webSettings = mWebView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            // Serves a cached copy when one exists, otherwise fetches from the
                            // network.
                            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            mWebView.setWebChromeClient(new WebChromeClient());
                            if (Build.VERSION.SDK_INT >= 11) {
                                // Software rendering is requested only on API 11 and later, where
                                // setLayerType exists.
                                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                            mWebView.loadUrl(current_mobile_page_url);
                            final int finalI = i;
                            // finalI copies the loop index because the anonymous client needs an
                            // effectively final value; only this page's flag is set when the load
                            // completes.
                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    next_page_exist[finalI] = true;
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
        mMenuLeaderboard = menu.findItem(R.id.edit_score_menu_leaderboard);
        // A custom action view takes its own clicks, so it repeats the leaderboard launch from
        // onOptionsItemSelected.
        final TextView view =
                (TextView) mMenuLeaderboard.getActionView();
        if (view != null) {
            view.setText(R.string.edit_score_menu_leaderboard);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =
                            new Intent(EditScoreActivity.this, WebActivity.class);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.title",
                            getString(R.string.leaderboard_title));
                    intent.setData(Uri.parse(
                            String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                    startGeniusActivity(intent);
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            // The home button closes the screen without saving; unsaved edits exist only in the
            // adapters.
            finish();
            return true;

        case R.id.edit_score_menu_leaderboard:
            // Opens the round leaderboard in WebActivity with a title and landscape allowed;
            // onScoresChanged disables this item while edits are unsaved.
            Intent intent =
                    new Intent(EditScoreActivity.this, WebActivity.class);
            intent.putExtra("com.alrilio.android.leaguegenius.extra.title",
                    getString(R.string.leaderboard_title));
            intent.setData(Uri.parse(
                    String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
            intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
            startGeniusActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a spinner index to a hole number through availableHoles, which lists the spinner's
     * holes in the same order.
     */
    @Override
    public void onSpinnerChanged(Spinner spinner, int selectedIndex, String label) {
        setCurrentHole(availableHoles.get(selectedIndex));
        // Only a spinner change loads pages and a banner for the new hole; the next and previous
        // buttons do not.
        loadMobilePages(mRoundId, mFoursomeId, mCurrentHole);
        loadMobileBanners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_score_btn_prev_hole:
            // Previous moves one hole back right away and never shows pages.
            clearMobileBannerWebView();
            setCurrentHole(getPrevHole());
            return;
        case R.id.edit_score_btn_next_hole:
            clicked_action = "btn_next";
            clearMobileBannerWebView();
            // If the page at the current index is not ready or is past the end, it is skipped
            // once; if the next index also fails, the sequence ends. With no pages, index 0 fails
            // twice and the tap goes straight to the next hole.
            if (current_mobile_page == -1 || !next_page_exist[current_mobile_page] || !(number_of_pages > current_mobile_page)) {
                current_mobile_page = current_mobile_page + 1;
            }
            if (current_mobile_page == -1 || !next_page_exist[current_mobile_page] || !(number_of_pages > current_mobile_page)) {
                // If the next page doesn't exist
                current_mobile_page = -1;
                showScoresContent();
                setCurrentHole(getNextHole());
            } else {
                // Shows the ready page and advances the index, so the next tap tests the following
                // page.
                viewCurrentPage();
            }
            return;
        case R.id.edit_score_btn_help:
            new HelpDialogFragment()
                    .show(getSupportFragmentManager(), DIALOG_HELP);
            return;
        case R.id.edit_score_btn_clear:
            // The clear dialog sets every score on the current hole to 0 and marks unsaved
            // changes, but only if the user confirms.
            new ClearScoresDialogFragment()
                    .show(getSupportFragmentManager(), DIALOG_HELP);
            return;
        case R.id.edit_score_btn_undo:
            // Discard all changes
            getSupportLoaderManager().restartLoader(0, null, this);
            onScoresReset();
            return;
        case R.id.edit_score_btn_save:
            clicked_action = "btn_save";
            clearMobileBannerWebView();
            // A save during a page run sends the scores but stays on the current hole while pages
            // remain; only when no ready page follows does it call saveScores, which also advances
            // to the next hole.
            if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                saveScoresWithoutRedirect();
                viewCurrentPage();
            } else {
                // Same one-step skip as the next button: page index 1 is tried when index 0 is not
                // ready.
                current_mobile_page = current_mobile_page + 1;
                if (current_mobile_page != -1 && next_page_exist[current_mobile_page] && number_of_pages > current_mobile_page) {
                    saveScoresWithoutRedirect();
                    viewCurrentPage();
                } else {
                    // If the next page doesn't exist
                    current_mobile_page = -1;
                    showScoresContent();
                    // Shows the scores, saves, and then moves to the next hole 300 ms later.
                    saveScores();
                }
            }
        }
    }

    private void viewCurrentPage() {
        // A counter such as "2 / 3" is added only when the hole has two or more pages;
        // current_mobile_page is still 0-based here, hence the +1.
        if (number_of_pages >= 2){
            String buttonText = getString(R.string.btnContinueRound) + " " +
                    String.valueOf(current_mobile_page + 1) + " / " +
                    String.valueOf(number_of_pages);
            continue_next_mobile_page.setText(buttonText);
        } else {
            continue_next_mobile_page.setText(getString(R.string.btnContinueRound));
        }
        // Picks the visible WebView from the index before it is incremented: even pages show in
        // webview_1 and odd pages in webview_2.
        showMobilePageContent();
        // From the second page on, the page after this one loads into the hidden WebView, which
        // held the page before this one; loadMobilePages loads only the first two.
        final int nextPage = current_mobile_page + 1;
        if (current_mobile_page >= 1 && nextPage < number_of_pages) {
            String nextPageUrl = GeniusApi.BASE_URL + "mobile_pages/" + current_hole_pages.optString(nextPage);
            WebView nextWebView = (WebView) findViewById(nextPage % 2 == 0 ? R.id.mobile_page_webview_1 : R.id.mobile_page_webview_2);
            CookieManager.getInstance().setCookie(Uri.parse(nextPageUrl).getHost(), GeniusApi.getRecentSessionCookie(EditScoreActivity.this));
            nextWebView.loadUrl(nextPageUrl);
            nextWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    next_page_exist[nextPage] = true;
                }
            });
        }
        // The index now points at the next page to show, which the next or continue tap checks
        // against next_page_exist.
        current_mobile_page = current_mobile_page + 1;
    }

    private void showScoresContent(){
        // Switching back hides the page view and the banner, and clears activeMobilePage so a
        // later banner load may show itself.
        mobile_page_webview_content.setVisibility(View.GONE);
        edit_score_page_content.setVisibility(View.VISIBLE);
        mobile_banner_web_view.setVisibility(View.GONE);
        activeMobilePage = false;
    }

    private void showMobilePageContent(){
        mobile_page_webview_content.setVisibility(View.VISIBLE);
        edit_score_page_content.setVisibility(View.GONE);
        // Alternates the two page views; the hidden one is free to preload the page after this
        // one.
        if (current_mobile_page % 2 == 0) {
            WebView inactiveWebView = (WebView) findViewById(R.id.mobile_page_webview_2);
            inactiveWebView.setVisibility(View.GONE);
            mWebView = (WebView) findViewById(R.id.mobile_page_webview_1);
        } else {
            WebView inactiveWebView = (WebView) findViewById(R.id.mobile_page_webview_1);
            inactiveWebView.setVisibility(View.GONE);
            mWebView = (WebView) findViewById(R.id.mobile_page_webview_2);
        }
        mWebView.setVisibility(View.VISIBLE);
        mobile_banner_web_view.setVisibility(View.GONE);
        activeMobilePage = true;
    }

    private void setCurrentHole(int newHole) {
        // The flipper child and the per-hole arrays use the position within the scorecard: on
        // scorecard 1, hole 20 gives 20 - 18 - 1 = 1.
        int selectedAdapter = newHole - (mSelectedScorecard * 18) - 1;
        // Counted before the unsaved-changes check, so even a blocked move stops later loads from
        // rebuilding the spinner.
        viewed_holes_counter++;
        if (mHasUnsavedChanges) {
            // Don't advance to a new page when unsaved changes exist
            return;
        }
        // Animate flipping between ListViews (or the empty view)
        if (newHole < mCurrentHole) {
            // Going backwards
            mFlipper.setInAnimation(this, R.anim.reverse_activity_enter);
            mFlipper.setOutAnimation(this, R.anim.reverse_activity_exit);
        } else {
            // Default to going forwards
            mFlipper.setInAnimation(this, R.anim.activity_enter);
            mFlipper.setOutAnimation(this, R.anim.activity_exit);
        }
        // Hole numbers outside the first and last available holes wrap to the other end.
        if (newHole < START_HOLE)
            newHole = FINAL_HOLE;
        if (newHole > FINAL_HOLE)
            newHole = START_HOLE;

        mFlipper.setDisplayedChild(selectedAdapter);
        // The new hole is stored before onScoresReset runs, because onScoresReset reads mHasScores
        // for mCurrentHole.
        mCurrentHole = newHole;

        // Set the spinner without invoking the listener callback
        mHoleManager.setOnSpinnerChangedListener(null);
        mHoleManager.setSelectionFromValue(Integer.toString(newHole));
        mHoleManager.setOnSpinnerChangedListener(this);

        int par = mPars[selectedAdapter];
        int yardage = mYardages[selectedAdapter];
        int handicap = mHandicaps[selectedAdapter];

        // Update the flavor text
        if (par >= 0) {
            // A par of 0 shows as "?" and a negative par hides the label; yardage and handicap
            // below follow the same rule.
            String first = par == 0 ? "?" : Integer.toString(par);
                mPar.setText(getString(
                    R.string.edit_score_label_par, first));
        } else {
            mPar.setText("");
        }
        if (yardage >= 0) {
            String first = yardage == 0 ? "?" : Integer.toString(yardage);
            mYardage.setText(mDistanceUnits + " " + first);
        } else {
            mYardage.setText("");
        }
        if (handicap >= 0) {
            String first = handicap == 0 ? "?" : Integer.toString(handicap);
            mHandicap.setText(getString(
                R.string.edit_score_label_handicap, first));
        } else {
            mHandicap.setText("");
        }

        // Clears the unsaved flag, re-enables navigation, and shows Clear or Help depending on
        // whether the new hole has scores.
        onScoresReset();
    }

    private void loadMobileBanners(){
        // The banner map for this foursome may be null; the banner stays hidden in that case.
        foursome_mobile_banners_hash = FoursomeHandler.hole_mobile_banners_hash.get(mFoursomeId);
        mobile_banner_web_view.setVisibility(View.GONE);
        String current_mobile_banner_url;
        if (foursome_mobile_banners_hash == null || foursome_mobile_banners_hash.isEmpty()) {
            // The string "null" marks that there is no banner URL for this hole.
            current_mobile_banner_url = "null";
        } else {
            // Needs to be hole in selected scorecard
            current_hole_banners = foursome_mobile_banners_hash.get(mCurrentHole - (mSelectedScorecard * 18));
            if (current_hole_banners == null || current_hole_banners.isEmpty()) {
                current_mobile_banner_url = "null";
            } else {
                current_mobile_banner_url = GeniusApi.BASE_URL +
                        "mobile_banners/" + current_hole_banners;
                if (current_mobile_banner_url != null) {
                    // If the banner WebView already holds this URL, it is only made visible again,
                    // and not while a page is displayed.
                    String tag = (String) mobile_banner_web_view.getUrl();
                    if (tag != null && tag.equals(current_mobile_banner_url)) {
                        if (!activeMobilePage){
                            mobile_banner_web_view.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        CookieSyncManager.createInstance(EditScoreActivity.this);
                        CookieManager cookieManager = CookieManager.getInstance();
                        // Sets the session cookie for the banner's host before loading, as for the
                        // pages.
                        cookieManager.setCookie(Uri.parse(current_mobile_banner_url).getHost(), GeniusApi.getRecentSessionCookie(EditScoreActivity.this));
                        WebSettings webSettings = mobile_banner_web_view.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setSupportZoom(false);
                        webSettings.setBuiltInZoomControls(false);
                        // Prefers a cached copy over the network.
                        mobile_banner_web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        mobile_banner_web_view.setWebChromeClient(new WebChromeClient());
                        mobile_banner_web_view.loadUrl(current_mobile_banner_url);

                        // Show the banner once loaded, unless a mobile page is displayed
                        mobile_banner_web_view.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (!activeMobilePage){
                                    mobile_banner_web_view.setVisibility(View.VISIBLE);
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
        if (current_mobile_banner_url == null) {
            clearMobileBannerWebView();
            mobile_banner_web_view.loadUrl("about:blank");
        }
    }

    private void onScoresChanged() {
        // Locks navigation until a save or undo: the spinner, next button and leaderboard are
        // disabled, Undo replaces Help and Clear, and setCurrentHole refuses to move while the
        // flag is set, which also blocks the previous button.
        mHasUnsavedChanges = true;
        mBtnHelp.setVisibility(View.GONE);
        mBtnClear.setVisibility(View.GONE);
        mBtnUndo.setVisibility(View.VISIBLE);
        mHoleSpinner.setEnabled(false);
        nextbutton.setEnabled(false);

        if (mMenuLeaderboard != null) {
            mMenuLeaderboard.setEnabled(false);
        }
    }

    /**
     * Clears the unsaved flag and re-enables the spinner, next button and leaderboard.
     */
    private void onScoresReset() {
        mHasUnsavedChanges = false;
        mBtnUndo.setVisibility(View.GONE);
        // Clear is offered only when the hole already has a stored score; otherwise Help is shown.
        if (mHasScores.get(mCurrentHole - (mSelectedScorecard * 18) - 1)) {
            mBtnHelp.setVisibility(View.GONE);
            mBtnClear.setVisibility(View.VISIBLE);
        } else {
            mBtnHelp.setVisibility(View.VISIBLE);
            mBtnClear.setVisibility(View.GONE);
        }
        mHoleSpinner.setEnabled(true);
        nextbutton.setEnabled(true);

        if (mMenuLeaderboard != null) {
            mMenuLeaderboard.setEnabled(true);
        }
    }

    private void saveScores() {
        // Sends the current hole's scores, then moves to the next hole after a delay.
        saveScoresWithoutRedirect();
        goToNextAfterSave();
    }

    private void saveScoresWithoutRedirect() {
        // Build the request data out from list results
        GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();
        request.foursomeId = mFoursomeId;
        // The stored score arrays hold 21 positions per scorecard, so the 1-based position is the
        // hole plus 3 per scorecard: hole 19 on scorecard 1 gives 22.
        request.holeNumber = mCurrentHole + (mSelectedScorecard * 3);
        // Uses the adapter for the current hole position; its player ids and scores come back in
        // the same row order.
        EditScoreAdapter ad = mAdapters.get(mCurrentHole - (mSelectedScorecard * 18) - 1);
        request.playerIds = ad.getPlayerIds();
        request.scores = ad.getPlayerScores();
        // Joins the ids with commas and drops the trailing comma; for an empty foursome the string
        // stays empty.
        StringBuilder sb1 = new StringBuilder();
        for (long playerId : request.playerIds) {
            sb1.append(playerId).append(',');
        }
        if (sb1.length() > 0) {
            sb1.deleteCharAt(sb1.length() - 1);
        }
        StringBuilder sb2 = new StringBuilder();
        for (int score : request.scores) {
            sb2.append(score).append(',');
        }
        if (sb2.length() > 0) {
            sb2.deleteCharAt(sb2.length() - 1);
        }

        // The request is stored in the provider with status 1 before the service starts, so the
        // provider holds a row for each save.
        ContentValues values = new ContentValues();
        values.put("foursome_id", request.foursomeId);
        values.put("hole_number", request.holeNumber);
        values.put("player_ids", sb1.toString());
        values.put("scores", sb2.toString());
        values.put("status", 1);
        getContentResolver().insert(GeniusModel.EditScoreRequest.CONTENT_URI, values);
        // Start the service to send to Golf Genius!
        Intent i = new Intent(this, GeniusService.class);
        i.setAction("com.alrilio.android.leaguegenius.action.UPDATE_SCORES");
        i.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", request);
        // The service receives the same request object as an intent extra.
        startGeniusTask(i);
        // Updates the local player rows in the background, so the next load shows the saved
        // scores.
        asyncUpdateLocalScores(request);
        Toast.makeText(this, R.string.edit_score_save_success,
        Toast.LENGTH_SHORT).show();

        // Clears the flag so setCurrentHole can move on; mFirstLoad is cleared so a reload after
        // the save does not jump to another hole.
        mHasUnsavedChanges = false;
        mFirstLoad = false;
    }

    private void goToNextAfterSave() {
        // Re-enables the leaderboard right away; the next hole's setCurrentHole restores the other
        // controls.
        if (mMenuLeaderboard != null) {
            mMenuLeaderboard.setEnabled(true);
        }
        Handler handler = new Handler();
        // After 300 ms, setCurrentHole(getNextHole()) moves to the next hole.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Go to the next hole
                setCurrentHole(getNextHole());
            }
        }, 300);
    }

    /**
     * The hole is a 1-based position in the player's score string. Example: "4,5" with hole 4 and
     * score 6 unpacks to [4,5], grows to [4,5,0,0], becomes [4,5,0,6] and is written back as
     * "4,5,0,6". Entries that are not numbers become 0 on the way through.
     */
    private void updateLocalScore(long playerId, int score, int hole) {
        String where = "player_foursome_id=? AND player_id=?";
        String[] args = new String[] {
                Long.toString(mFoursomeId),
                Long.toString(playerId)
        };
        Cursor c =
                getContentResolver().query(
                        GeniusModel.Player.CONTENT_URI,
                        new String[] { "scores" },
                        where
                        ,
                        args,
                        null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Unpack the integer hash => int[]
                int[] scores = unpackIntegerHash(c.getString(0), ",");
                // An empty stored string starts a zero-filled array just long enough for this
                // hole.
                if (scores == null) {
                    // Create list of zeroes
                    scores = new int[hole];
                } else if (scores.length <= hole - 1) {
                    // Expand the array
                    scores = Arrays.copyOf(scores, hole);
                }
                // Set and pack results => string
                scores[hole - 1] = score;
                StringBuilder sb = new StringBuilder();
                for (int row : scores) {
                    sb.append(row).append(',');
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                ContentValues values = new ContentValues();
                values.put("scores", sb.toString());
                getContentResolver().update(
                        GeniusModel.Player.CONTENT_URI,
                        values,
                        where,
                        args);
            }
            // The cursor is closed even when there is no matching player row.
            c.close();
        }
    }

    /**
     * Runs the provider writes off the main thread; updateLocalScore is called once per player
     * with that player's score at the same index.
     */
    private void asyncUpdateLocalScores(final GeniusModel.EditScoreRequest request) {
        // Perform the update in an asynctask
        AsyncTask<GeniusModel.EditScoreRequest, Void, Void> task =
                new AsyncTask<GeniusModel.EditScoreRequest, Void, Void>() {
                    @Override
                    protected Void doInBackground(GeniusModel.EditScoreRequest... params) {
                        GeniusModel.EditScoreRequest request = params[0];
                        for (int i = 0; i < request.playerIds.length; i++) {
                            updateLocalScore(request.playerIds[i], request.scores[i], request.holeNumber);
                        }
                        // Update the last hole of the foursome
                        ContentResolver resolver = getContentResolver();
                        ContentValues values = new ContentValues();
                        // Stores the saved position, not the hole number, as the foursome's last
                        // mobile hole; onLoadFinished subtracts 3 per scorecard to turn it back
                        // into a hole.
                        values.put("last_hole_mobile", request.holeNumber);
                        String[] args = new String[] {
                                Long.toString(mFoursomeId),
                                Long.toString(mRoundId),
                        };
                        resolver.update(GeniusModel.Foursome.CONTENT_URI, values, "foursome_id=? AND foursome_round_id=?", args);
                        // Notifies the scorecard list URI and the edit-scorecard URI; the second
                        // is the one this activity's loader queries.
                        resolver.notifyChange(GeniusModel.Round.buildRoundScorecardsUri(mRoundId), null);
                        resolver.notifyChange(GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId), null);
                        return null;
                    }
                };
        task.execute(request);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Query using String array which contains specific columns
        Uri uri = GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId);
        // Sorted by position, so each row's cursor position matches the player order used for the
        // players array.
        return new CursorLoader(this, uri, EditScoreQuery.PROJECTION, null,
                null, "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Store computed and last hole mobile
                int last_hole = cursor.getInt(EditScoreQuery.LAST_HOLE_MOBILE);
                // Set scorecard info such as Tee Pars, Yardage, Handicap
                // This needs to be done each loading cycle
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
                // Strips the JSON brackets and splits on commas; quotes are removed per label
                // later.
                mHoleLabels = cursor.getString(EditScoreQuery.HOLE_LABELS).replace("[", "").replace("]", "").split(",");
                if (mHoleLabels == null) {
                    mHoleLabels = new String[FINAL_HOLE];
                }

                // Build the list of player scores
                GeniusModel.Player[] players = new GeniusModel.Player[cursor.getCount()];
                do {
                    GeniusModel.Player player = new GeniusModel.Player();
                    // The array has one slot per comma field, all first set to -1 to mean no
                    // score. Fields that are not numbers stay -1: "4,,5" gives [4, -1, 5]. An
                    // empty string gives 18 slots of -1.
                    String scores_string = cursor.getString(EditScoreQuery.SCORES);
                    if (!TextUtils.isEmpty(scores_string)) {
                        player.scores = new int[scores_string.split(",").length];
                    } else {
                        player.scores =  new int[FINAL_HOLE];
                    }
                    for (int holes_counter = 0; holes_counter < player.scores.length; holes_counter++) {
                        player.scores[holes_counter] = -1;
                    }
                    if (!TextUtils.isEmpty(scores_string)) {
                        String[] hole_values = scores_string.split(",");
                        for (int hole_counter = 0; hole_counter < hole_values.length; hole_counter++) {
                            try {
                                if (player.scores.length > hole_counter) {
                                    player.scores[hole_counter] = Integer.parseInt(hole_values[hole_counter]);
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    if (player.scores == null) {
                        // Prefill the scores with defaults as zeroes
                        player.scores = new int[FINAL_HOLE];
                    }
                    player.playerId = cursor.getLong(EditScoreQuery.PLAYER_ID);
                    player.name = cursor.getString(EditScoreQuery.PLAYER_NAME);
                    if (cursor.getString(EditScoreQuery.SCORING_REGIME_ARRAY) != null) {
                        String scoring_regime = cursor.getString(EditScoreQuery.SCORING_REGIME_ARRAY);
                        // Drops two characters from each end and splits on the quoted separator:
                        // ["editable","x"] becomes editable and x.
                        player.scoring_regime_array = (String[]) (scoring_regime.substring(2, scoring_regime.length() - 2).split("\",\""));
                    }
                    if (cursor.getString(EditScoreQuery.DOTS_BY_HOLE) != null) {
                        player.dots_by_hole = (String[]) (cursor.getString(EditScoreQuery.DOTS_BY_HOLE).split(","));
                    }
                    if (cursor.getString(EditScoreQuery.HALF_HANDICAP_BY_HOLE) != null) {
                        player.half_handicap_by_hole = (String[]) (cursor.getString(EditScoreQuery.HALF_HANDICAP_BY_HOLE).split(","));
                    }
                    if (cursor.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE) != null) {
                        player.combined_dots_by_hole = (String[]) (cursor.getString(EditScoreQuery.COMBINED_DOTS_BY_HOLE).split(","));
                    }
                    players[cursor.getPosition()] = player;
                } while (cursor.moveToNext());

                // Built only on loads before any hole has been shown, so undo and save reloads
                // keep the spinner and hole range.
                if (viewed_holes_counter == 0) {
                    availableHoles = computeAvailableHoles(players, mSelectedScorecard);
                    // START_HOLE and FINAL_HOLE become the first and last editable holes, which
                    // bound the adapter loop and the wraparound in setCurrentHole.
                    START_HOLE = availableHoles.get(0);
                    FINAL_HOLE = availableHoles.get(availableHoles.size() - 1);
                    String[] labels = new String[availableHoles.size()];
                    String[] values = new String[availableHoles.size()];
                    for (int i = 0; i < availableHoles.size(); i++) {
                        // The label is looked up by the hole's position within the scorecard.
                        String currentHoleLabel = mHoleLabels[availableHoles.get(i) - (mSelectedScorecard * 18) - 1].replace("\"", "");
                        // With more than 21 score positions (more than one scorecard), a label
                        // that differs from the position shows the absolute hole too: on scorecard
                        // 1, hole 20 labelled "11" shows "11 (20)", while a label of "2" shows
                        // "20".
                        if ((players[0].scores.length) > 21){
                            if (!String.valueOf(availableHoles.get(i) - (mSelectedScorecard * 18)).equals(currentHoleLabel)) {
                                currentHoleLabel = currentHoleLabel + " (" + String.valueOf(availableHoles.get(i)) + ")";
                            } else {
                                currentHoleLabel = String.valueOf(availableHoles.get(i));
                            }
                        }
                        labels[i] = getString(R.string.edit_score_label_hole, currentHoleLabel);
                        // The spinner values are the absolute hole numbers as strings;
                        // setCurrentHole selects by this value.
                        values[i] = Integer.toString(availableHoles.get(i));
                    }
                    mHoleSpinner = (Spinner) findViewById(R.id.edit_score_spinner_hole);
                    mHoleManager = new SpinnerManager(
                            mHoleSpinner, R.layout.spinner_hole, labels, values, null);
                    mHoleManager.setOnSpinnerChangedListener(this);
                }

                // Pass the data through to the ListAdapters
                for (int i = START_HOLE - 1; i < FINAL_HOLE; i++) {
                    int holeNumberNormalized = i + (mSelectedScorecard * 3);
                    int fixedHole = i - (mSelectedScorecard * 18);
                    List<EditScoreEntry> entries = new ArrayList<EditScoreEntry>();
                    boolean hasScores = false;
                    for (GeniusModel.Player player : players) {
                        // Build this entry based on player info
                        EditScoreEntry entry = new EditScoreEntry();
                        entry.name = player.name;
                        entry.playerId = player.playerId;

                        if (player.scores.length > holeNumberNormalized) {
                            entry.oldScore = player.scores[holeNumberNormalized];
                            // A hole counts as scored when any player has a value other than -1
                            // there.
                            if (player.scores[holeNumberNormalized] != -1) {
                                hasScores = true;
                            }
                        }
                        if (player.scoring_regime_array.length > holeNumberNormalized) {
                            entry.scoringRegime = player.scoring_regime_array[holeNumberNormalized];
                        }
                        entry.dots_by_hole = player.dots_by_hole;
                        entry.half_handicap_by_hole = player.half_handicap_by_hole;
                        entry.combined_dots_by_hole = player.combined_dots_by_hole;
                        entries.add(entry);
                    }
                    // Records the result for onScoresReset and for the adapter's button logic.
                    mHasScores.put(fixedHole, hasScores);
                    EditScoreAdapter adapter = mAdapters.get(fixedHole);
                    // Fall back to the default par when none is known
                    adapter.setEntries(entries, mPars[fixedHole] == 0 ? DEFAULT_PAR : mPars[fixedHole]);
                }

                if (mFirstLoad) {
                    // Start on last viewed/edited hole
                    mFirstLoad = false;
                    if (mComputedLastHole > 0) {
                        // Starting one below the computed hole and stepping forward lands on it
                        // when both are available: with holes 1 to 18 and a computed 5, the
                        // current hole becomes 4 and the next is 5. If the hole below is not
                        // available, getNextHole returns the first hole.
                        mCurrentHole = mComputedLastHole-1;
                        setCurrentHole(getNextHole());
                    } else {
                        // Converts the stored position back to a hole, then steps one forward: on
                        // scorecard 1, position 24 gives hole 21 and the screen opens on the
                        // following available hole.
                        mCurrentHole = last_hole - (mSelectedScorecard * 3);
                        setCurrentHole(getNextHole());
                    }
                }
            }
        }
    }

    /**
     * Scans 18 regime positions per scorecard: 0 to 17, 21 to 38 or 42 to 59. A hole is kept when
     * any player marks it "editable", and it becomes a hole number by subtracting 3 per scorecard
     * and adding 1: on scorecard 1, position 21 gives hole 19.
     */
    private static List<Integer> computeAvailableHoles(GeniusModel.Player[] players, int scorecard_pos){
        List<Integer> availableHoles = new ArrayList<Integer>();
        int scorecard_start_pos = 0;
        int scorecard_end_pos = 18;
        if (scorecard_pos == 1){
            scorecard_start_pos = 21;
            scorecard_end_pos = 39;
        }
        if (scorecard_pos == 2){
            scorecard_start_pos = 42;
            scorecard_end_pos = 60;
        }
        for (int i = scorecard_start_pos; i < scorecard_end_pos; i++) {
            Boolean hole_available = false;
            for (GeniusModel.Player player : players) {
                if ((player.scoring_regime_array != null) && (player.scoring_regime_array[i] != null) && player.scoring_regime_array[i].equals("editable")){
                    hole_available = true;
                }
            }
            if (hole_available) {
                availableHoles.add(i - (scorecard_pos * 3) + 1);
            }
        }
        return availableHoles;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties every adapter, so the lists hold no rows from a cursor that is no longer valid.
        for (EditScoreAdapter adapter : mAdapters) {
            adapter.setEntries(null, 0);
        }
    }

    // Unpack the hash to an int array
    private static int[] unpackIntegerHash(String json, String pattern) {
        // Splits on the pattern; fields that are not numbers are left at 0. Empty or null input
        // returns null so callers can fall back to defaults. String.split drops trailing empty
        // fields, so "4,5," gives [4, 5].
        if (!TextUtils.isEmpty(json)) {
            String[] hashValues = json.split(pattern);
            int[] results = new int[hashValues.length];
            for (int i = 0; i < hashValues.length; i++) {
                try {
                    results[i] = Integer.parseInt(hashValues[i]);
                } catch (NumberFormatException e) {
                    // Don't do anything
                }
            }
            return results;
        } else {
            return null;
        }
    }

    /**
     * A plain message dialog with one OK button that only dismisses it.
     */
    public static class HelpDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.edit_score_dialog_help_title)
                    .setMessage(R.string.edit_score_dialog_help_msg)
                    .setPositiveButton(R.string.edit_score_dialog_help_btn_ok,
                            null)
                    .create();
            return dialog;
        }
    }

    /**
     * Static, so it reaches the current hole's adapter and the action buttons through the
     * activity's static fields.
     */
    public static class ClearScoresDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.edit_score_dialog_clear_title)
                    .setMessage(R.string.edit_score_dialog_clear_msg)
                    .setPositiveButton(
                            R.string.edit_score_dialog_clear_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Marks unsaved changes so setCurrentHole refuses to move
                                    // until the user saves or undoes.
                                    mHasUnsavedChanges = true;
                                    EditScoreActivity activity = (EditScoreActivity) getActivity();
                                    // A detached fragment falls back to scorecard 0 when computing
                                    // the adapter index.
                                    int scorecard = activity != null ? activity.mSelectedScorecard : 0;
                                    EditScoreAdapter adapter = mAdapters.get(mCurrentHole -
                                        (scorecard * 18) - 1);
                                    for (EditScoreEntry entry : adapter.mEntries) {
                                        // A newScore of 0 shows as "x" and counts as changed, so
                                        // the rows are shown in the change color.
                                        entry.newScore = 0;
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Only the buttons are switched here; the spinner and next
                                    // button keep their current state.
                                    mBtnHelp.setVisibility(View.GONE);
                                    mBtnClear.setVisibility(View.GONE);
                                    mBtnUndo.setVisibility(View.VISIBLE);
                                }
                            })
                    .setNegativeButton(R.string.edit_score_dialog_clear_no, null)
                    .create();
            return dialog;
        }
    }

    // Adapter for editing the scores of one hole
    public class EditScoreAdapter extends BaseAdapter {
        /**
         * Upper limit for the plus button.
         */
        private static final int MAX_SCORE = 19;

        private EditScoreActivity mActivity;
        private LayoutInflater mInflater;
        private List<EditScoreEntry> mEntries;
        private int mPar;
        private int mColorChange;

        public EditScoreAdapter(EditScoreActivity context) {
            mActivity = context;
            mInflater = LayoutInflater.from(mActivity);
            Resources resources = mActivity.getResources();
            // Color for any score that differs from the stored one, and for a cleared score.
            mColorChange = resources.getColor(R.color.genius_blue);
            // Start with empty entries
            setEntries(null, 0);
        }

        /**
         * A null list becomes an empty one, so getCount and the loops in this class never see
         * null.
         */
        public void setEntries(List<EditScoreEntry> entries, int par) {
            mPar = par;
            mEntries = entries;
            if (mEntries == null) {
                mEntries = new ArrayList<EditScoreEntry>();
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the player ids in row order, matching getPlayerScores index for index.
         */
        public long[] getPlayerIds() {
            long[] playerIds = new long[mEntries.size()];
            for (int i = 0; i < playerIds.length; i++) {
                playerIds[i] = mEntries.get(i).playerId;
            }
            return playerIds;
        }

        /**
         * Returns newScore per row; a row that getView has not yet bound still holds -1 here.
         */
        public int[] getPlayerScores() {
            int[] scores = new int[mEntries.size()];
            for (int i = 0; i < scores.length; i++) {
                scores[i] = mEntries.get(i).newScore;
            }
            return scores;
        }

        /**
         * Counts only stored scores above 0.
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
            // The player id serves as the row id.
            return mEntries.get(position).playerId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the recycled row's holder to skip the findViewById lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_edit_score, null, false);
                holder = new ViewHolder();
                holder.player =
                        (TextView) view.findViewById(R.id.edit_score_item_player);
                holder.plus = (Button) view.findViewById(R.id.edit_score_btn_plus);
                holder.minus = (Button) view.findViewById(R.id.edit_score_btn_minus);
                holder.score =
                        (TextView) view.findViewById(R.id.edit_score_player_score);
                holder.score_dots =
                        (TextView) view.findViewById(R.id.edit_score_dots);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EditScoreEntry entry = mEntries.get(position);
            holder.player.setText(entry.name);

            // Assign the Score Dots (minor)
            if ((entry.scoringRegime != null) && entry.scoringRegime.equals("x")) {
                holder.score_dots.setText("");
            } else {
                // Dots come from the player's per-hole strings at the current hole's position
                // within the scorecard.
                ComputeStrokeDots compute_holes =
                        new ComputeStrokeDots();
                String this_hole_dots =
                        compute_holes.getDotAtHole(entry.dots_by_hole,
                                entry.half_handicap_by_hole, entry.combined_dots_by_hole, (mCurrentHole - (mSelectedScorecard * 18) - 1));
                SpannableStringBuilder ssb1 =
                        new SpannableStringBuilder(this_hole_dots);
                int seek_pos = 0;
                // Each bullet character is enlarged by a span of 1.5 times its size; other
                // characters keep the normal size.
                while (seek_pos < this_hole_dots.length()) {
                    seek_pos++;
                    if (this_hole_dots.substring(seek_pos - 1, seek_pos)
                            .equals("\u2022"))
                        ssb1.setSpan(new RelativeSizeSpan(1.5f), seek_pos - 1, seek_pos,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.score_dots.setText(ssb1);
            }

            // Assign the Score (prominent)
            if ((entry.scoringRegime != null) && entry.scoringRegime.equals("x")) {
                holder.score.setText("x");
                // An "x" regime shows a red "x" for the whole row.
                holder.score.setTextColor(getResources().getColor(R.color.status_red));
            } else {
                if (entry.newScore == -1) {
                    // The first bind resolves newScore: the stored score when there is one,
                    // otherwise 0, which shows as "x".
                    entry.newScore = entry.oldScore != -1 ? entry.oldScore : 0;
                }
                if (entry.newScore == 0) {
                    holder.score.setText("x");
                } else {
                    holder.score.setText(Integer.toString(entry.newScore));
                }
                // Black means the score is unchanged and not zero; anything else uses the change
                // color.
                if (entry.newScore == entry.oldScore && entry.newScore != 0) {
                    holder.score.setTextColor(Color.BLACK);
                } else {
                    holder.score.setTextColor(mColorChange);
                }
            }

            // Assign +/- buttons when a par exists
            if (mPar > 0) {
                holder.plus.setVisibility(View.VISIBLE);
                holder.plus.setOnClickListener(new EditButtonClickListener(
                        this, position, true));
                holder.minus.setVisibility(View.VISIBLE);
                holder.minus.setOnClickListener(new EditButtonClickListener(
                        this, position, false));
            }
            // Hide +/- buttons when the scoring regime is "x"
            if ((entry.scoringRegime != null) && entry.scoringRegime.equals("x")) {
                holder.plus.setVisibility(View.INVISIBLE);
                holder.minus.setVisibility(View.INVISIBLE);
            } else {
                holder.plus.setVisibility(View.VISIBLE);
                holder.minus.setVisibility(View.VISIBLE);
            }

            // Show user what buttons are available to alter the screen
            // when there arent changes to save!
            if (!mHasUnsavedChanges) {
                // Initially show help icon for empty scorecard
                if (mHasScores.get(mCurrentHole - (mSelectedScorecard * 18) - 1)) {
                    mBtnHelp.setVisibility(View.GONE);
                    mBtnUndo.setVisibility(View.GONE);
                    mBtnClear.setVisibility(View.VISIBLE);
                } else {
                    mBtnHelp.setVisibility(View.VISIBLE);
                    mBtnUndo.setVisibility(View.GONE);
                    mBtnClear.setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * Builds a hole's mark text from the per-hole strings at one position: half handicap 1
         * adds ½, any other nonzero value adds the &#43; entity before ½. Positive dots add one
         * mark each, the entity-decoded dot when there is no half and a bullet otherwise; negative
         * dots add one &#43; entity each. Positions past either array's end give "".
         */
        public String getDotAtHole(String[] dots, String[] half_handicap,
                                   int hole_position) {
            String dot_text = "";
            if ((dots.length > hole_position) && (half_handicap.length > hole_position)) {
                int this_handicap = Integer.parseInt(half_handicap[hole_position]);
                int dots_at_this_hole = 0;
                if (!(dots[hole_position].equals(""))) {
                    dots_at_this_hole = Integer.parseInt(dots[hole_position]);
                }
                if (this_handicap == 0) {
                    dot_text = dot_text + "";
                } else if (this_handicap == 1) {
                    dot_text = dot_text + Html.fromHtml("&frac12;");
                } else {
                    dot_text = dot_text + Html.fromHtml("&#43;") + Html.fromHtml("&frac12;");
                }
                if (dots_at_this_hole == 0) {
                    dot_text = dot_text + "";
                } else if (dots_at_this_hole > 0) {
                    for (int i = 0; i < dots_at_this_hole; i++) {
                        if (this_handicap == 0) {
                            dot_text = dot_text + Html.fromHtml("&#729;");
                        } else {
                            dot_text = dot_text + "\u2022";
                        }
                    }
                } else {
                    for (int i = 0; i < dots_at_this_hole * -1; i++) {
                        dot_text = dot_text + Html.fromHtml("&#43;");
                    }
                }
            }
            return dot_text;
        }

        /**
         * From 0 ("x") either button jumps to par. Otherwise plus stops at 19, and minus goes down
         * to 1 and then to 0. With par 4: x, plus gives 4, plus gives 5, and minus three times
         * from 2 gives 1, then x, then 4.
         */
        public void changeScore(int position, boolean increment) {
            EditScoreEntry entry = mEntries.get(position);
            if (entry.newScore == 0) {
                entry.newScore = mPar;
            } else if (increment) {
                if (entry.newScore < MAX_SCORE) {
                    entry.newScore++;
                }
            } else {
                if (entry.newScore > 1) {
                    entry.newScore--;
                } else if (entry.newScore == 1) {
                    entry.newScore = 0;
                }
            }
            notifyDataSetChanged();
            // Every change locks navigation through onScoresChanged.
            mActivity.onScoresChanged();
        }

        /**
         * Holds the row position and direction; a new listener is created on every bind, so a
         * recycled row always acts on its current position.
         */
        public class EditButtonClickListener implements View.OnClickListener {
            private EditScoreAdapter mAdapter;
            private int mPosition;
            private boolean mIncrement;

            public EditButtonClickListener(EditScoreAdapter adapter,
                                           int position, boolean increment) {
                mAdapter = adapter;
                mPosition = position;
                mIncrement = increment;
            }

            @Override
            public void onClick(View v) {
                mAdapter.changeScore(mPosition, mIncrement);
            }
        }

        /**
         * Caches the row's child views on the row through setTag.
         */
        public class ViewHolder {
            TextView player;
            Button plus;
            Button minus;
            TextView score;
            public TextView score_dots;
        }
    }

    /**
     * oldScore -1 means no stored score. newScore -1 means getView has not resolved it yet, and 0
     * means cleared.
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
     * Column indexes match the order of PROJECTION; index 0, the row id, has no constant.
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
                "tee_pars",
                "tee_yardages",
                "tee_handicaps",
                "scoring_regime_array",
                "hole_labels",
                "dots_by_hole",
                "half_handicap_by_hole",
                "combined_dots_by_hole",
        };

        int FOURSOME_ID             = 1;
        int LAST_HOLE_MOBILE        = 2;
        int PLAYER_ID               = 3;
        /**
         * position is also the sort order in onCreateLoader.
         */
        int POSITION                = 4;
        int SCORES                  = 5;
        int PLAYER_NAME             = 6;
        int PARS                    = 7;
        int YARDAGES                = 8;
        int HANDICAPS               = 9;
        int SCORING_REGIME_ARRAY    = 10;
        int HOLE_LABELS             = 11;
        int DOTS_BY_HOLE            = 12;
        int HALF_HANDICAP_BY_HOLE   = 13;
        int COMBINED_DOTS_BY_HOLE   = 14;

    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    private boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
