/*
 * Shows one round's foursomes as a searchable, pull-to-refresh list, in either score-verification
 * mode or pace-of-play checkpoint mode, as chosen by the "is_pace_of_play" extra. onCreate reads
 * the launch extras and starts a GeniusService fetch of the round detail. onResume attaches a
 * CursorLoader over the round scorecards URI. onLoadFinished passes each cursor to the inner
 * adapter, which folds player rows into foursomes and builds a summary ContentValues per foursome
 * in the static foursomesListPOP map; sortFoursomes then orders the list. getView renders each row
 * from that map and sets the row icons that the click listener later reads to pick the next
 * screen, while onServiceResult drives the progress dialog, the end of a pull refresh and the
 * weather delay banner.
 */
package com.alrilio.android.leaguegenius.ui.score_verification;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.ui.pace_of_play.CompletedHolePOP;
import com.alrilio.android.leaguegenius.ui.pace_of_play.PaceOfPlayActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The activity is its own loader callback for loader id 0 and its own search listener, so a query
 * change restarts that loader and rebuilds the list through onLoadFinished.
 */
public class FoursomeListScoringVerificationActivity extends GeniusActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener {

    private static final String EXTRA_ROUND_NAME = "roundName";

    /**
     * Keys from here on are used both as extras and as keys of the per-foursome ContentValues kept
     * in foursomesListPOP; under_review is true when any player in the foursome has offline scores
     * saved that are not all -1.
     */
    private static final String EXTRA_FOURSOME_UNDER_REVIEW = "under_review";

    public static final String EXTRA_FOURSOME_COMPLETED_POP = "pop_completed_foursome";

    private static final String EXTRA_FOURSOME_POSITION = "foursome_position";

    private static final String EXTRA_FOURSOME_NINE_HOLES_ONLY = "nine_holes_only";

    private static final String EXTRA_ALL_PLAYERS_VERIFIED = "all_players_verified";

    private static final String EXTRA_FOURSOME_HOLE = "foursome_hole";

    private static final String EXTRA_FOURSOME_PLAYERS_MINIM_SCORES = "foursome_players_minim_scores";

    private static final String EXTRA_FOURSOME_PLAYERS_FULL_NAME = "foursome_players_full_name";

    private static final String EXTRA_FOURSOME_PLAYERS_NAME = "foursome_player_names";

    private static final String EXTRA_TEE_TIME = "tee_time";

    public static final String EXTRA_TITLE = "com.alrilio.android.leaguegenius.extra.title";

    /**
     * Read as a String extra in onCreate and forwarded as a String to
     * EnterVerificationScoresActivity, but passed as a boolean to CompletedHolePOP and
     * PaceOfPlayActivity, and stored as a boolean in each foursome summary.
     */
    private static final String SS_CAN_EDIT = "can_edit";

    public static final String SS_CAN_ADD_EXTRA_HOLES = "can_add_extra_holes";

    public static final String SS_CAN_ENTER_SCORES = "can_enter_scores";

    /**
     * Not interpreted here; the value this activity was started with is forwarded unchanged to
     * EnterVerificationScoresActivity.
     */
    private static final String DISPLAY_EXISTING_SCORES = "display_existing_scores";

    /**
     * Static and only read by this activity: on a successful weather-delay result, a non-empty
     * value is shown in the scrolling banner and an empty one hides the banner.
     */
    public static String weatherDelayMessage = "";

    public static final String EXTRA_PACE_OF_PLAY_CHECKPOINT_ID = "pace_of_play_checkpoint_id";

    /**
     * Tags that tell getOnTouchListenerEffect which of the two views to tint when pressed.
     */
    private static final String ACTION_GO_TO_RESULTS = "go_to_results";

    private static final String ACTION_EXIT_ACTIVITY =  "exit";

    /**
     * Holds the extra as a String and is compared with "true"; in pace-of-play mode it is never
     * read, so it stays null.
     */
    private static final String CAN_ENTER_AFTER_VERIFICATION = "can_enter_after_verification";

    private static final String LEAGUE_COLORS_PREFS = "league_colors";

    private static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";

    /**
     * Returned by getServiceClientTag to identify this client to the shared service result
     * handling in GeniusActivity.
     */
    private static final String SERVICE_CLIENT_TAG = "verification_scores";

    /**
     * Stays 0 until setLeagueColor finds all three color codes in preferences; it tints the
     * results text, the back arrow and the verified check marks.
     */
    private int leagueColor;

    /**
     * Built once in onCreate and reused by the first fetch, by every pull refresh and by the
     * refetch in onResume, so all three send identical extras.
     */
    private Intent fetchFoursomes;

    private String checkpoint_text;

    private String not_started_text;

    private String incomplete_text;

    private String thru_text;

    /**
     * Decimal color component strings read from the league_colors preferences; null when a key is
     * absent, which makes setLeagueColor skip coloring.
     */
    private String red_code;

    private String blue_code;

    private String green_code;

    private String last_updated_message;

    private String under_review_text;

    private TextView refreshDate;

    /**
     * Rebuilt by initGradientDrawable each time setLeagueColor runs, with a white fill and a
     * 3-pixel stroke in the league color.
     */
    private GradientDrawable gd;

    private RelativeLayout pullToRefresh;
    // reference to the refresh view
    private PullToRefreshLayout mPullToRefreshLayout;

    private LinearLayout searchLiniarLayout;

    private Typeface proximaNovaFont;

    private LinearLayout searchLinearLayout;

    private ProgressDialog mProgressDialog;

    private TextView resultsBtn;

    private TextView backArrow;

    private ListView listView;

    /**
     * Set to the tapped row's index only in verification mode and sent as current_foursome_number;
     * it is -1 until the first tap.
     */
    private int currentPosition = -1;

    private long mRoundId;

    private long pace_of_play_checkpoint_id;

    private String mRoundName;

    /**
     * Null or empty shows every foursome; otherwise getView shows only foursomes whose joined full
     * names contain the query, ignoring case.
     */
    private String mSearchQuery;

    private String can_enter_after_verification;

    private ScoringVerificationFoursomesAdapter mAdapter;

    private TextView roundNameView;

    /**
     * Reset to false whenever a fetch starts; while it is false, an in-progress service result may
     * create or re-show the progress dialog.
     */
    private boolean isFoursomeRequestFinished = false;

    private boolean is_pace_of_play;

    private boolean canEdit;

    private boolean canEnterScores;

    private boolean canAddExtraHoles;

    private boolean isSearchModeOn = false;

    private TextView weatherDelay;

    private SharedPreferences mLeagueColors;

    private SearchView searchView;

    /**
     * Comes from the "scoringStation" extra; it is appended after "#" in the pace-of-play title
     * and forwarded as the "scoringStation" extra to the results and pace-of-play screens.
     */
    private String scoringRanges;

    /**
     * Id of the last tapped row, taken from getItemId, which returns the foursome id rather than
     * the position.
     */
    private long currentFoursomeId;

    public static String atomicClock;

    /**
     * Static, so it outlives this activity instance; getView records each rendered foursome's
     * player count here, keyed by foursome id.
     */
    public static HashMap<Long, Integer> playersNumberInFoursome = new HashMap<>();
    /**
     * Static summary per foursome id, cleared and rebuilt by changeCursor on every load; in
     * pace-of-play mode sortFoursomes also writes prev_foursome_id and next_foursome_id links
     * following the sorted order.
     */
    public static HashMap<Long, ContentValues> foursomesListPOP = new HashMap<>();

    public boolean fastForwarded = false;

    private HashMap<Long, Integer> lastHoles = new HashMap<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        //If screen is smaller than the large size class, force screen portrait orientation
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <Configuration.SCREENLAYOUT_SIZE_LARGE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        // The action bar is hidden; the layout supplies its own title text and back arrow view.
        getSupportActionBar().hide();

        setContentView(R.layout.page_foursome_list_scoring_verification_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.pop_gray, true);
        }

        // Defaults to verification mode when the extra is missing; this flag selects the row
        // layout, sorting, status rules and click targets throughout the class.
        is_pace_of_play = getIntent().getBooleanExtra("is_pace_of_play", false);

        // Defaults to 0 when absent; the same id feeds the service fetch, the loader URI, the
        // leaderboard URL and every screen opened from here.
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        mRoundName = getIntent().getStringExtra("round_name");
        // Boolean.valueOf on a String gives true only for "true" in any letter case, and false for
        // null or any other text.
        canEdit = Boolean.valueOf((String) getIntent().getSerializableExtra(SS_CAN_EDIT));
        scoringRanges = getIntent().getStringExtra("scoringStation");

        // Pace-of-play mode reads only the checkpoint id, so canAddExtraHoles and canEnterScores
        // keep their default false and can_enter_after_verification stays null.
        if (is_pace_of_play) {
            pace_of_play_checkpoint_id = getIntent().getLongExtra(EXTRA_PACE_OF_PLAY_CHECKPOINT_ID, 0);

        } else {
            can_enter_after_verification = getIntent().getStringExtra(CAN_ENTER_AFTER_VERIFICATION);
            String extra_holes = getIntent().getStringExtra("extra_holes_type");

            // Verification mode needs the extra_holes_type extra, because switching on a null
            // String throws NullPointerException. "add" enables both adding extra holes and
            // entering scores, "edit" enables score entry only, and "none" or any other value
            // disables both.
            switch (extra_holes) {
                case "none":
                    canAddExtraHoles = false;
                    canEnterScores = false;
                    break;
                case "add":
                    canAddExtraHoles = true;
                    canEnterScores = true;
                    break;
                case "edit":
                    canEnterScores = true;
                    canAddExtraHoles = false;
                    break;
                default:
                    canAddExtraHoles = false;
                    canEnterScores = false;
                    break;
            }
        }

        // A key missing from this private preferences file yields null, which later leaves
        // leagueColor at 0 because setLeagueColor needs all three codes.
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        // Label strings are loaded once here so the verification branch of computeFoursomeStatus
        // can reuse them for every row.
        checkpoint_text = getString(R.string.checkpoint_text);
        not_started_text = getString(R.string.not_started_txt);
        thru_text = getString(R.string.thru_txt);
        under_review_text = getString(R.string.under_review_txt);
        incomplete_text = getString(R.string.incomplete_txt);

        last_updated_message = getString(R.string.last_updated_txt);

        refreshDate = (TextView) findViewById(R.id.refresh_date);
        pullToRefresh = (RelativeLayout) findViewById(R.id.pull_to_refresh);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        backArrow = (TextView) findViewById(R.id.back_image);
        weatherDelay = (TextView) findViewById(R.id.weather_delay_foursome_list);
        searchView = (SearchView) findViewById(R.id.searchFoursome);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        listView = (ListView) findViewById(R.id.listView);
        searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayoutSS);
        roundNameView = (TextView) findViewById(R.id.title);

        // Both fonts are loaded from assets; the font-awesome face is applied to the back arrow so
        // its unicode string resource draws as an icon glyph.
        proximaNovaFont = Typeface.createFromAsset(this.getAssets(), "fonts/proxima_nova_regular.otf");
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        resultsBtn.setTypeface(proximaNovaFont);
        backArrow.setTypeface(font);

        // The SearchView's inner text field and magnifier button are found through getIdentifier
        // with framework id names, then styled and reused below.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        final TextView searchText = (TextView) searchView.findViewById(id);
        searchText.setTypeface(proximaNovaFont);
        roundNameView.setTypeface(proximaNovaFont);
        searchText.setTextSize(15);

        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        final ImageView searchMagnifier = (ImageView) searchView.findViewById(searchImgId);

        // A tap anywhere on the search row performs a click on the magnifier button, which opens
        // the SearchView's text field.
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMagnifier.performClick();
            }
        });

        // In pace-of-play mode the title joins round name, checkpoint label and station; for
        // example, round "R", label "C" and scoringRanges "2" give "R - C #2".
        roundNameView.setText(is_pace_of_play ? mRoundName+" - "+checkpoint_text+" #"+scoringRanges : mRoundName);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        refreshDate.setText(this.last_updated_message + " " + convertDate());

        // The checkpoint id extra is 0 in verification mode; fetch_source names this activity as
        // the caller of the round detail fetch.
        fetchFoursomes = new Intent(this, GeniusService.class);
        fetchFoursomes.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
        fetchFoursomes.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
        fetchFoursomes.putExtra(EXTRA_PACE_OF_PLAY_CHECKPOINT_ID, is_pace_of_play ? pace_of_play_checkpoint_id : 0);
        fetchFoursomes.putExtra("fetch_source","ss_foursomes_activity");
        // Results of this task come back through onServiceResult, which manages the progress
        // dialog and the end of a pull refresh.
        startGeniusTask(fetchFoursomes);

        if (is_pace_of_play)
            getWeatherDelay();

        refreshDate.setText(this.last_updated_message + " " + convertDate());

        // The adapter starts with an empty list and fills only when the loader attached in
        // onResume delivers a cursor.
        mAdapter = new ScoringVerificationFoursomesAdapter(this);
        listView.setAdapter(mAdapter);

        listView.setDivider(null);

        // Every child view can start a pull; the listener reruns the same fetch, clears
        // isFoursomeRequestFinished so a progress dialog can show again, and stamps the refresh
        // time, while onServiceResult ends the refresh animation on success.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {

                    @Override
                    public void onRefreshStarted(View view) {
                        startGeniusTask(fetchFoursomes);
                        isFoursomeRequestFinished = false;
                        refreshDate.setText(FoursomeListScoringVerificationActivity.this.last_updated_message + " " + convertDate());
                        if (is_pace_of_play)
                            getWeatherDelay();
                    }
                })
                .setup(mPullToRefreshLayout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The id is the foursome id, because the adapter's getItemId returns foursomeId
                // rather than the position.
                currentFoursomeId = id;
                ImageView next_icon_row = (ImageView) view.findViewById(R.id.next_icon_row);

                if (is_pace_of_play) {
                    ImageView checked_verification = (ImageView) view.findViewById(R.id.checked_verification);

                    // The choice depends on icon visibility set by computeFoursomeStatus: a
                    // completed foursome (arrow invisible, check visible) opens CompletedHolePOP,
                    // an open one (arrow visible) opens PaceOfPlayActivity, and any other row does
                    // nothing.
                    if (next_icon_row.getVisibility() == View.INVISIBLE && checked_verification.getVisibility() == View.VISIBLE) {
                        showCompletedHoleActivity(currentFoursomeId);
                    }
                    else if (next_icon_row.getVisibility() == View.VISIBLE){
                        showPaceOfPlayActivity(currentFoursomeId);
                    }
                }
                else {
                    // The position is an index into the sorted list, which puts unverified
                    // foursomes before verified ones in this mode.
                    currentPosition = position;
                    // open the foursome if its next row icon is shown or scores can still be entered after verification
                    if (next_icon_row.getVisibility() == View.VISIBLE || can_enter_after_verification.equals("true")) {
                        showVerificationActivity(currentFoursomeId);
                    }
                }
            }
        });

        // Opens the round leaderboard in WebActivity, passing the league color and the mode flag;
        // the round id extra is added only in pace-of-play mode.
        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(FoursomeListScoringVerificationActivity.this, WebActivity.class);
                intent.putExtra(EXTRA_TITLE, getString(R.string.results_txt));
                intent.putExtra("scoringStation", "true");
                intent.putExtra("is_pace_of_play", is_pace_of_play);

                if (is_pace_of_play)
                    intent.putExtra(EXTRA_ROUND_ID, mRoundId);

                intent.putExtra("leagueColor", leagueColor);
                // The second put under "scoringStation" replaces the "true" put earlier, since
                // intent extras are keyed by name, so WebActivity receives scoringRanges.
                intent.putExtra("scoringStation", scoringRanges);
                intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);

                startGeniusActivity(intent);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These listeners only tint the background while the view is pressed and return false, so
        // the click listeners above still receive the tap.
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
    }

    /**
     * The task carries a get_weather_delay flag; onServiceResult checks for that key in the result
     * data to tell this task apart from the foursome fetch.
     */
    private void getWeatherDelay() {
        Intent weatherDelayMessage = new Intent(FoursomeListScoringVerificationActivity.this, GeniusService.class);
        weatherDelayMessage.setAction("com.alrilio.android.leaguegenius.action.GET_WEATHER_DELAY");
        weatherDelayMessage.putExtra("get_weather_delay", true);
        weatherDelayMessage.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);

        startGeniusTask(weatherDelayMessage);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static String convertDate(){
        Calendar mCalendar = Calendar.getInstance();
        return DateFormat.getInstance().format(mCalendar.getTime());
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Sends the round, foursome, permission flags and tapped position to the score entry screen;
     * the scoringStation range is derived from the foursome's extra holes in
     * FoursomeHandler.mFoursomesValues.
     */
    private void showVerificationActivity(long foursomeId) {
        Intent intent = new Intent(this, EnterVerificationScoresActivity.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", foursomeId);
        intent.putExtra("round_name", mRoundName);
        intent.putExtra(SS_CAN_EDIT, String.valueOf(canEdit));
        intent.putExtra("current_foursome_number", currentPosition);

        // Scans the handler's foursome values for the matching id; each foursome_id there must be
        // stored as a Long or the cast throws. When no entry matches, no scoringStation extra is
        // added.
        numerotation:
        for (ContentValues values : FoursomeHandler.mFoursomesValues) {
            if (((Long) values.get("foursome_id")).longValue() == foursomeId) {
                String extraHoles = values.getAsString("extra_holes");
                // An empty extra_holes gives range 1..1; otherwise the upper bound is the count of
                // comma-separated entries, so "10,11,12" gives range 1..3.
                if (extraHoles.equals("")) {
                    intent.putExtra("scoringStation", new ScoringStationRange(1, 1));
                } else {
                    String[] extraHolesValues = extraHoles.split(",");

                    int numberOfExtraHoles = extraHolesValues.length;
                    intent.putExtra("scoringStation", new ScoringStationRange(1, numberOfExtraHoles));
                }
                break numerotation;
            }
        }

        intent.putExtra(SS_CAN_ADD_EXTRA_HOLES, canAddExtraHoles);
        intent.putExtra(SS_CAN_ENTER_SCORES, canEnterScores);
        intent.putExtra(CAN_ENTER_AFTER_VERIFICATION, can_enter_after_verification);
        intent.putExtra(DISPLAY_EXISTING_SCORES, getIntent().getStringExtra(DISPLAY_EXISTING_SCORES));
        startGeniusActivity(intent);
    }

    /**
     * Takes the text after the first space, keeps its first five characters as HH:MM and converts
     * them to 12-hour form. For example "14:05:00" gives "2:05 PM", "12:30" gives "12:30 PM",
     * "00:15" gives "12:15 AM", and "09:45" stays "09:45 AM" with its leading zero. Input without
     * a space or with a short time part throws, and both callers catch that.
     */
    private String getTeeTime(String tee_time) {
        String[] teeArray = tee_time.split(" ");
        String[] timeArray = teeArray[1].substring(0, 5).split(":");

        // Hours from 13 upward lose 12 and are not zero-padded, so 13 becomes "1"; hours 1 to 11
        // keep the original text, including any leading zero.
        if (Integer.parseInt(timeArray[0]) > 12) {
            return Integer.parseInt(timeArray[0]) - 12 + ":" + timeArray[1] + " PM";
        } else if (Integer.parseInt(timeArray[0]) == 12) {
            timeArray[0] = "12";
            return timeArray[0] + ":" + timeArray[1] + " PM";
        } else if (Integer.parseInt(timeArray[0]) == 0) {
            timeArray[0] = "12";
            return timeArray[0] + ":" + timeArray[1] + " AM";
        } else {
            return timeArray[0] + ":" + timeArray[1] + " AM";
        }
    }

    /**
     * ACTION_DOWN paints the chosen view light gray and ACTION_UP makes it transparent again;
     * other touch actions leave the background as it is.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String action) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (action) {
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (action) {
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.TRANSPARENT);
                                break;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        final LoaderManager lm = getSupportLoaderManager();
        // initLoader reuses an existing loader with id 0 instead of creating a new one, so
        // returning to this screen keeps the current cursor until content changes or search
        // restarts the loader.
        lm.initLoader(0, null, this);

        setLeagueColor();

        resultsBtn.setTextColor(leagueColor);

        // A refetch needs a network and a dialog that exists but is hidden. mProgressDialog stays
        // null until an in-progress result creates it, so a resume before that relies on the fetch
        // already started in onCreate.
        if (isNetworkConnected()) {
            if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
                startGeniusTask(fetchFoursomes);
                isFoursomeRequestFinished = false;
                refreshDate.setText(this.last_updated_message + " " + convertDate());
                if (is_pace_of_play) {
                    getWeatherDelay();
                }
            }
        }
    }

    /**
     * Returns false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Opens the completed-hole view for a finished checkpoint foursome; canEdit is sent as a
     * boolean here, unlike the String sent to the verification screen.
     */
    private void showCompletedHoleActivity(long foursomeId) {
        final Intent intent = new Intent(this, CompletedHolePOP.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", foursomeId);
        intent.putExtra(SS_CAN_EDIT, canEdit);
        intent.putExtra("comes_from_foursome_list", true);
        intent.putExtra("scoringStation", scoringRanges);
        intent.putExtra(EXTRA_PACE_OF_PLAY_CHECKPOINT_ID,pace_of_play_checkpoint_id);
        intent.putExtra(EXTRA_ROUND_ID, mRoundId);

        startGeniusActivity(intent);
    }

    /**
     * Same extras as showCompletedHoleActivity; only the target screen differs, used for foursomes
     * that have not completed this checkpoint.
     */
    private void showPaceOfPlayActivity(long foursomeId) {
        final Intent intent = new Intent(this, PaceOfPlayActivity.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", foursomeId);
        intent.putExtra(SS_CAN_EDIT, canEdit);
        intent.putExtra("comes_from_foursome_list", true);
        intent.putExtra("scoringStation", scoringRanges);
        intent.putExtra(EXTRA_PACE_OF_PLAY_CHECKPOINT_ID,pace_of_play_checkpoint_id);
        intent.putExtra(EXTRA_ROUND_ID, mRoundId);

        startGeniusActivity(intent);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public void onServiceResult(final ServiceTask task, int result, final Bundle data) {
        super.onServiceResult(task, result, data);
        switch (result) {
            // task succeeded
            case 4:
                // Only the weather task puts get_weather_delay in its data, so its presence picks
                // the banner branch; setSelected(true) lets the banner text scroll.
                if (data.get("get_weather_delay") != null) {
                    if (weatherDelayMessage.isEmpty() == false) {
                        weatherDelay.setVisibility(View.VISIBLE);
                        weatherDelay.setText(weatherDelayMessage);
                        weatherDelay.setSelected(true);
                    } else {
                        weatherDelay.setVisibility(View.GONE);
                    }
                } else {
                    // Any exception from ending the refresh is swallowed, so the dialog dismissal
                    // below still runs.
                    try {
                        mPullToRefreshLayout.setRefreshComplete();
                        pullToRefresh.setVisibility(View.VISIBLE);
                    } catch (Exception exception) {

                    }
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                break;

            // task failed
            case 5:
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                break;

            // task in progress
            case 3:
                // A dialog is created when none exists, or re-shown when hidden; when the task
                // data holds the checkpoint id key, the re-shown dialog uses the dashboard loading
                // text instead. The dialogs are indeterminate and cannot be cancelled.
                if (isFoursomeRequestFinished == false) {
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.foursome_list_scoring_verification_loading_pairing_groups), true, false);
                    } else if (!mProgressDialog.isShowing() && data.get(EXTRA_PACE_OF_PLAY_CHECKPOINT_ID) != null) {
                        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

                    } else if (mProgressDialog.isShowing() == false) {
                        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.foursome_list_scoring_verification_loading_pairing_groups), true, false);
                    }
                }

                break;
        }
    }

    /**
     * Stores the query and restarts the loader, so changeCursor and sortFoursomes run again and
     * getView filters rows against the new text.
     */
    public void search(String query) {
        mSearchQuery = query;

        // restartLoader throws away the old loader and queries again instead of only filtering the
        // adapter in memory.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Sorts the adapter list in place after each load, with different rules for the two modes; in
     * pace-of-play mode it also links neighbouring foursomes in foursomesListPOP.
     */
    private void sortFoursomes() {
        if (is_pace_of_play) {
            // Incomplete foursomes come before completed ones, and each group is ordered by
            // ascending pace_of_play[0]. For example, A (incomplete, value 5) against B
            // (completed, value 2) gives 5-2 >= 0 and 0-1 < 0, so it returns -1 and A comes first.
            // pace_of_play must not be null, because unpackIntegerHash returns null for an empty
            // string.
            Collections.sort(mAdapter.mFoursomes, new Comparator<GeniusModel.Foursome>() {

                @Override
                public int compare(GeniusModel.Foursome foursome1, GeniusModel.Foursome foursome2) {
                    Integer value1 = foursome1.pace_of_play[0];
                    Integer value2 = foursome2.pace_of_play[0];
                    Integer isCompleted1 = foursome1.is_completed ? 1 : 0;
                    Integer isCompleted2 = foursome2.is_completed ? 1 : 0;

                    if (value1 - value2 >= 0 && isCompleted1 - isCompleted2 < 0)
                        return isCompleted1 - isCompleted2;

                    else {
                        if (isCompleted1 - isCompleted2 > 0)
                            return isCompleted1 - isCompleted2;
                    }

                    return value1 - value2;
                }
            });

            // Stores the ids of the neighbours in sorted order; the first foursome gets no
            // prev_foursome_id and the last no next_foursome_id.
            for (int i = 0; i < mAdapter.mFoursomes.size(); i++) {
                GeniusModel.Foursome mFoursome = mAdapter.mFoursomes.get(i);
                ContentValues currentFoursome = foursomesListPOP.get(mFoursome.foursomeId);
                if (i != 0) {
                    currentFoursome.put("prev_foursome_id", mAdapter.mFoursomes.get(i - 1).foursomeId);
                }
                if (i != mAdapter.mFoursomes.size() - 1) {
                    currentFoursome.put("next_foursome_id", mAdapter.mFoursomes.get(i + 1).foursomeId);
                }
            }
        } else {
            // Verification mode orders by foursome_position, then orderFoursomes moves verified
            // foursomes to the end while keeping that order.
            Collections.sort(mAdapter.mFoursomes, new Comparator<GeniusModel.Foursome>() {

                @Override
                public int compare(GeniusModel.Foursome foursome1, GeniusModel.Foursome foursome2) {
                    Integer value1 = foursome1.foursome_position;
                    Integer value2 = foursome2.foursome_position;

                    return value1 - value2;
                }
            });
            orderFoursomes();
        }
    }

    /**
     * Splits the list into unverified and verified foursomes, keeping the order within each group,
     * and rebuilds the list unverified first. For example, positions 1 (verified), 2, 3
     * (verified), 4 become 2, 4, 1, 3.
     */
    public void orderFoursomes(){
            List<GeniusModel.Foursome> notVerifiedFoursomes = new ArrayList<>();
            List<GeniusModel.Foursome> verifiedFoursomes = new ArrayList<>();

            for (GeniusModel.Foursome mFoursome: mAdapter.mFoursomes) {
                ContentValues currentFoursome = foursomesListPOP.get(mFoursome.foursomeId);
                // Needs all_players_verified in every summary, which changeCursor writes only in
                // verification mode; a missing value would throw when unboxed.
                if (currentFoursome.getAsBoolean(EXTRA_ALL_PLAYERS_VERIFIED)) {
                    verifiedFoursomes.add(mFoursome);
                } else {
                    notVerifiedFoursomes.add(mFoursome);
                }
            }
            mAdapter.mFoursomes.clear();
            for (GeniusModel.Foursome mFoursome: notVerifiedFoursomes)
                mAdapter.mFoursomes.add(mFoursome);
            for (GeniusModel.Foursome mFoursome: verifiedFoursomes)
                mAdapter.mFoursomes.add(mFoursome);
    }

    /**
     * Runs on every resume; with all three codes present it sets leagueColor, rebuilds the
     * bordered drawable and tints the back arrow.
     */
    public void setLeagueColor(){
        if (red_code != null && blue_code != null && green_code != null) {
            // The codes are passed in red, green, blue order; for example "0", "102" and "204"
            // give rgb(0, 102, 204). A non-numeric code throws NumberFormatException.
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
            int fillColor = Color.rgb(255, 255, 255);

            initGradientDrawable(fillColor);
            backArrow.setTextColor(leagueColor);
        }
    }

    /**
     * Square corners, the given fill and a 3-pixel border in the current leagueColor, so
     * leagueColor must be set before this runs.
     */
    private void initGradientDrawable(int fillColor){
        gd = new GradientDrawable();

        gd.setCornerRadius(0);
        gd.setColor(fillColor);
        gd.setStroke(3, leagueColor);
    }

    /**
     * Counts how many of the first 18 scores are not -1, so scores must hold at least 18 entries.
     * An entry that failed to parse is 0 and counts as scored.
     */
    private int countScores(GeniusModel.Player player){
        int numberScores = 0;
        for (int j = 0; j < 18; j++) {
            if (player.scores[j] != -1) {
                numberScores++;
            }
        }
        return numberScores;
    }

    /**
     * Returns null for null or empty input, and otherwise one int per piece from String.split,
     * whose separator is a regular expression. Pieces that fail to parse stay 0, so "4,x,5" gives
     * [4, 0, 5], and trailing empty pieces are dropped, so "4,5," gives [4, 5].
     */
    public static int[] unpackIntegerHash(String commaSeparatedString, String separator) {
        if (TextUtils.isEmpty(commaSeparatedString)) {
            return null;
        }

        final String[] integerValues = commaSeparatedString.split(separator);
        final int[] array = new int[integerValues.length];
        for (int i = 0; i < integerValues.length; i++) {
            try {
                array[i] = Integer.parseInt(integerValues[i]);

            } catch (NumberFormatException e) {
            }
        }
        return array;
    }

    /**
     * Rebuilds the list and map from the new cursor, then sorts; the list is sorted in place after
     * changeCursor has already signalled a change.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
        sortFoursomes();
    }

    /**
     * The row view references below are reassigned on every getView call and read by
     * computeFoursomeStatus straight after, so that method must only run inside getView once those
     * lookups are done.
     */
    private class ScoringVerificationFoursomesAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public List<GeniusModel.Foursome> mFoursomes;
        private LinearLayout foursome_pace_of_play_whitespace;
        private LinearLayout foursome_pace_of_play_tee_block;
        private LinearLayout foursome_pace_of_play_hole_block;

        private ImageView next_icon_row;

        TextView foursome_number;
        TextView foursome_item_last_names;
        TextView foursome_item_golf_club;
        TextView foursome_item_tee_time;
        TextView foursome_item_starting_hole;
        TextView foursome_item_status;
        TextView foursome_item_status1;
        private ImageView checked;

        public ScoringVerificationFoursomesAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
            mFoursomes = new ArrayList<GeniusModel.Foursome>();
        }

        /**
         * Each cursor row is one player; rows sharing a foursome_id are folded into a single
         * Foursome, and its summary in foursomesListPOP is merged player by player. A null or
         * empty cursor leaves both the list and the static map empty.
         */
        public void changeCursor(final Cursor data) {
            mFoursomes.clear();
            foursomesListPOP.clear();

            if ((data != null) && data.moveToFirst()) {
                do {
                    final long foursomeId = data.getLong(ScoreQuery.FOURSOME_ID);

                    GeniusModel.Foursome foursome = null;
                    // The linear scan finds an existing foursome regardless of row order, so
                    // grouping does not depend on the loader's sort order.
                    for (final GeniusModel.Foursome fs : mFoursomes) {
                        if (fs.foursomeId == foursomeId) {
                            foursome = fs;
                            break;
                        }
                    }

                    if (foursome == null) {
                        foursome = new GeniusModel.Foursome();
                        foursome.foursomeId = foursomeId;
                        foursome.canEdit = (data.getInt(ScoreQuery.CAN_EDIT) == 1);
                        // Tee handicaps, pars and yardages are unpacked from comma-separated
                        // strings and are null when a column is empty.
                        foursome.tee.handicaps = unpackIntegerHash(data.getString(ScoreQuery.HANDICAPS), ",");
                        foursome.tee.pars = unpackIntegerHash(data.getString(ScoreQuery.PARS), ",");
                        foursome.tee.yardages = unpackIntegerHash(data.getString(ScoreQuery.YARDAGES), ",");
                        foursome.last_hole_mobile = data.getInt(ScoreQuery.LAST_HOLE_MOBILE);
                        foursome.extra_holes = data.getString(ScoreQuery.EXTRA_HOLES);
                        foursome.shotgun_hole = data.getInt(ScoreQuery.SHOTGUN_HOLE);
                        foursome.pace_of_play = unpackIntegerHash(data.getString(ScoreQuery.PACE_OF_PLAY), ",");
                        foursome.foursome_position = data.getInt(ScoreQuery.FOURSOME_POSITION);
                        // Requires a non-null hole_labels column; the brackets are removed and the
                        // rest is split on commas, so "[1,2]" gives ["1", "2"].
                        foursome.tee.hole_labels = data.getString(ScoreQuery.HOLE_LABELS).replace("[","").replace("]","").split(",");
                        foursome.course_name = data.getString(ScoreQuery.COURSE_NAME);
                        foursome.starting_hole=data.getString(ScoreQuery.HOLE);
                        foursome.tee_time=data.getString(ScoreQuery.TEE_TIME);

                        // is_completed is read only in pace-of-play mode and otherwise keeps the
                        // model's default.
                        if (is_pace_of_play)
                            foursome.is_completed=(data.getInt(ScoreQuery.IS_COMPLETED)==1);

                        mFoursomes.add(foursome);
                    }

                    final GeniusModel.Player player = new GeniusModel.Player();
                    player.position = data.getInt(ScoreQuery.PLAYER_POSITION);
                    player.name = data.getString(ScoreQuery.PLAYER_NAME);
                    player.player_verified = data.getString(ScoreQuery.PLAYER_VERIFIED);
                    player.last_name = data.getString(ScoreQuery.PLAYER_LAST_NAME);
                    player.courseHandicap = data.getString(ScoreQuery.COURSE_HANDICAP);
                    player.scores = unpackIntegerHash(data.getString(ScoreQuery.PLAYER_SCORES), ",");
                    if (data.getString(ScoreQuery.SCORING_REGIME_ARRAY) != null) {
                        String array = data.getString(ScoreQuery.SCORING_REGIME_ARRAY);
                        // Strips the first two and last two characters, which for a JSON-style
                        // list means the bracket and quote at each end, then splits on
                        // quote-comma-quote; for example ["a","b"] gives a and b.
                        array = array.substring(2, array.length() - 2);
                        player.scoring_regime_array = array.split("\",\"");
                    }

                    foursome.players.add(player);

                    ContentValues currentFoursome = foursomesListPOP.get(foursome.foursomeId);
                    boolean nine_holes_only = false;

                    // In verification mode a player counts as nine-holes-only when any of the
                    // first 18 regime entries is "disabled", so the array must hold 18 entries or
                    // an exception is thrown.
                    if (!is_pace_of_play) {
                        for (int i = 0; i < 18; i++)
                            if (player.scoring_regime_array[i].equals("disabled"))
                                nine_holes_only = true;
                    }

                    int minimScores;

                    // Offline scores are looked up by the player's full name; a player is under
                    // review when that string is neither empty nor the stored form of 18 empty
                    // holes, where -1 marks an empty hole.
                    SharedPreferences offlineScores = getSharedPreferences("verification_scores", MODE_PRIVATE);
                    String scores = offlineScores.getString(player.name, "");
                    boolean is_under_review = (scores.equals("") || scores.equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,")) ? false : true;

                    // For a later player of the same foursome, last names are joined with " / "
                    // for display and full names with spaces for search, so "A" then "B" gives "A
                    // / B".
                    if (currentFoursome != null) {
                        String currentFoursomePlayers = currentFoursome.getAsString(EXTRA_FOURSOME_PLAYERS_NAME);
                        String currentFoursomePlayersFullName = currentFoursome.getAsString(EXTRA_FOURSOME_PLAYERS_FULL_NAME);

                        currentFoursomePlayers = currentFoursomePlayers + " / " + player.last_name;
                        currentFoursomePlayersFullName = currentFoursomePlayersFullName + " " + player.name;
                        minimScores = currentFoursome.getAsInteger(EXTRA_FOURSOME_PLAYERS_MINIM_SCORES);

                        if (is_pace_of_play == false) {

                            // Only false is written here, so the foursome stays nine-holes-only
                            // only when every player has a disabled hole.
                            if (nine_holes_only == false)
                                currentFoursome.put(EXTRA_FOURSOME_NINE_HOLES_ONLY, false);

                            // Any player whose flag is exactly "false" clears the foursome's
                            // all-verified flag, so the first player's value holds only while the
                            // others agree.
                            if (player.player_verified.equals("false")) {
                                currentFoursome.put(EXTRA_ALL_PLAYERS_VERIFIED, false);
                            }

                            // Under review is raised when any player has pending offline scores
                            // and is never cleared within one load.
                            if (currentFoursome.getAsBoolean(EXTRA_FOURSOME_UNDER_REVIEW) == false && is_under_review)
                                currentFoursome.put(EXTRA_FOURSOME_UNDER_REVIEW, is_under_review);
                        }
                        currentFoursome.put(EXTRA_FOURSOME_PLAYERS_NAME, currentFoursomePlayers);
                        currentFoursome.put(EXTRA_FOURSOME_PLAYERS_FULL_NAME, currentFoursomePlayersFullName);
                    }
                    else {
                        // A new summary starts minimScores at 18 so the first player's count can
                        // only lower it.
                        minimScores = 18;
                        currentFoursome = new ContentValues();
                        currentFoursome.put(EXTRA_FOURSOME_PLAYERS_NAME, player.last_name);
                        currentFoursome.put(EXTRA_FOURSOME_PLAYERS_FULL_NAME, player.name);
                        if (is_pace_of_play == false) {
                            currentFoursome.put(EXTRA_FOURSOME_NINE_HOLES_ONLY, nine_holes_only);
                            currentFoursome.put(EXTRA_ALL_PLAYERS_VERIFIED, (player.player_verified.equals("true")) ? true : false);
                            currentFoursome.put(EXTRA_FOURSOME_NINE_HOLES_ONLY, nine_holes_only);
                            currentFoursome.put(EXTRA_FOURSOME_UNDER_REVIEW, is_under_review);
                        }
                    }

                    // minimScores ends as the lowest score count of any player in the foursome;
                    // for counts 18, 9 and 12 it is 9, shown as "thru 9".
                    int playerNoOfScores = countScores(player);

                    if (playerNoOfScores < minimScores)
                        minimScores = playerNoOfScores;

                    currentFoursome.put(EXTRA_FOURSOME_PLAYERS_MINIM_SCORES, minimScores);
                    // Foursome-level values are rewritten for every player row; each write stores
                    // the same data, so the last row's values stand.
                    currentFoursome.put("roundId", mRoundId);
                    currentFoursome.put(FoursomeListScoringVerificationActivity.EXTRA_ROUND_NAME, mRoundName);
                    currentFoursome.put(EXTRA_FOURSOME_POSITION, foursome.foursome_position);
                    //if the tee time can't be parsed, no tee time is stored for the foursome
                    try {
                        currentFoursome.put(EXTRA_TEE_TIME, getTeeTime(foursome.tee_time));
                    }
                    catch (Exception e) {
                    }
                    currentFoursome.put(FoursomeListScoringVerificationActivity.EXTRA_FOURSOME_HOLE, foursome.starting_hole);
                    currentFoursome.put(SS_CAN_EDIT, foursome.canEdit);
                    currentFoursome.put(EXTRA_FOURSOME_COMPLETED_POP, foursome.is_completed);

                    // Storing the summary again also stores a newly created one;
                    // notifyDataSetChanged runs once per player row.
                    foursomesListPOP.put(foursome.foursomeId, currentFoursome);
                    notifyDataSetChanged();

                } while (data.moveToNext());
            }
        }

        @Override
        public int getCount() {
            return mFoursomes.size();
        }

        @Override
        public Object getItem(int position) {
            return mFoursomes.get(position);
        }

        /**
         * Returns the foursome id, which the item click listener receives as its id argument.
         */
        @Override
        public long getItemId(int position) {
            return mFoursomes.get(position).foursomeId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GeniusModel.Foursome foursome = mFoursomes.get(position);
            final ContentValues currentFoursome = foursomesListPOP.get(foursome.foursomeId);
            // The player count is recorded before the search filter, so foursomes hidden by the
            // search are counted as well.
            playersNumberInFoursome.put(foursome.foursomeId, foursome.players.size());

            // Works out to: a query is set and the joined full names, lowercased, do not contain
            // it. Such foursomes get an empty row so positions and ids stay aligned with the list.
            if (!(TextUtils.isEmpty(mSearchQuery)) && (TextUtils.isEmpty(mSearchQuery) || !(currentFoursome.getAsString(EXTRA_FOURSOME_PLAYERS_FULL_NAME).toLowerCase().contains(mSearchQuery.toLowerCase())))) {
                return mInflater.inflate(R.layout.item_blank, parent, false);
            }

            convertView = mInflater.inflate(is_pace_of_play ? R.layout.item_foursome_pace_of_play : R.layout.item_foursome_verification, null, false);
            next_icon_row=(ImageView) convertView.findViewById(R.id.next_icon_row);
            // The arrow is tinted a fixed gray with SRC_ATOP, which keeps its shape and replaces
            // its color.
            next_icon_row.setColorFilter(Color.rgb(204,204,204), PorterDuff.Mode.SRC_ATOP);
            LinearLayout foursome_item_tee_block=(LinearLayout)convertView.findViewById(R.id.foursome_item_tee_block);
            LinearLayout foursome_item_hole_block=(LinearLayout)convertView.findViewById(R.id.foursome_item_hole_block);
            foursome_number=(TextView)convertView.findViewById(R.id.foursome_number);
            foursome_item_last_names=(TextView)convertView.findViewById(R.id.foursome_item_last_names);
            foursome_item_golf_club=(TextView)convertView.findViewById(R.id.foursome_item_golf_club);
            foursome_item_tee_time=(TextView)convertView.findViewById(R.id.foursome_item_tee_time);
            foursome_item_starting_hole=(TextView)convertView.findViewById(R.id.foursome_item_hole);
            foursome_item_status=(TextView)convertView.findViewById(R.id.status);
            foursome_item_status1=(TextView)convertView.findViewById(R.id.status1);
            checked=(ImageView) convertView.findViewById(R.id.checked_verification);

            foursome_item_last_names.setTypeface(proximaNovaFont);
            foursome_item_tee_time.setTypeface(proximaNovaFont);
            foursome_item_starting_hole.setTypeface(proximaNovaFont);
            foursome_item_status.setTypeface(proximaNovaFont);

            // Pace-of-play rows show the position as a separate number, and on tablets reweight
            // the spacer and the tee and hole blocks to 3.5, 2 and 2.
            if (is_pace_of_play) {
                foursome_number.setText(currentFoursome.getAsString(EXTRA_FOURSOME_POSITION)+". ");
                foursome_item_last_names.setText(currentFoursome.getAsString(EXTRA_FOURSOME_PLAYERS_NAME));

                if (EnterVerificationScoresActivity.isTablet(FoursomeListScoringVerificationActivity.this)) {
                    foursome_pace_of_play_whitespace = (LinearLayout) convertView.findViewById(R.id.foursome_pace_of_play_whitespace);
                    foursome_pace_of_play_tee_block = (LinearLayout) convertView.findViewById(R.id.foursome_item_tee_block);
                    foursome_pace_of_play_hole_block = (LinearLayout) convertView.findViewById(R.id.foursome_item_hole_block);

                    foursome_pace_of_play_whitespace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3.5f));
                    foursome_pace_of_play_tee_block.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
                    foursome_pace_of_play_hole_block.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
                }
            }
            else {
                // Verification rows prefix the position to the last names, for example "3. A / B",
                // and show the course name.
                foursome_item_last_names.setText(currentFoursome.getAsString(EXTRA_FOURSOME_POSITION)+". "+currentFoursome.getAsString(EXTRA_FOURSOME_PLAYERS_NAME));
                foursome_item_golf_club.setText(foursome.course_name);
                foursome_item_status1.setTypeface(proximaNovaFont);
            }

            String tee_time = foursome.tee_time;

            //if the tee time can't be parsed, the foursome tee details are hidden
            try {
                // getTeeTime throws on a tee time it cannot split, and the catch below then hides
                // both the tee and hole blocks.
                foursome_item_tee_time.setText(getTeeTime(tee_time));
                foursome_item_starting_hole.setText(foursome.starting_hole);
            }
            catch (Exception e) {
                foursome_item_tee_block.setVisibility(View.GONE);
                foursome_item_hole_block.setVisibility(View.GONE);
            }

            // On tablets the text sizes increase; in pace-of-play mode the tee block weight is set
            // to 3, replacing the 2 applied above.
            if (EnterVerificationScoresActivity.isTablet(FoursomeListScoringVerificationActivity.this)) {
                foursome_item_last_names.setTextSize(17);
                if (is_pace_of_play == false)
                    foursome_item_golf_club.setTextSize(15);
                foursome_item_tee_time.setTextSize(15);
                foursome_item_starting_hole.setTextSize(15);

                if (is_pace_of_play)
                    foursome_item_tee_block.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
            }

            // This must run after the view lookups above, because it writes to the row views held
            // in the adapter's fields.
            computeFoursomeStatus(foursome, currentFoursome);

            convertView.setVisibility(View.VISIBLE);

            return convertView;
        }

        /**
         * Sets the status texts, the check mark and the arrow visibility for one row; the click
         * listener later reads that visibility to choose the next screen.
         */
        private void computeFoursomeStatus(GeniusModel.Foursome mFoursome, ContentValues currentFoursome) {

            int minimScores = currentFoursome.getAsInteger(EXTRA_FOURSOME_PLAYERS_MINIM_SCORES);
            // Missing keys count as false; pace-of-play summaries never store these three flags,
            // so they are always false in that mode.
            boolean foursomeVerified = (currentFoursome.getAsBoolean(EXTRA_ALL_PLAYERS_VERIFIED)==null) ? false : currentFoursome.getAsBoolean(EXTRA_ALL_PLAYERS_VERIFIED);
            boolean isUnderReview = (currentFoursome.getAsBoolean(EXTRA_FOURSOME_UNDER_REVIEW)==null) ? false : currentFoursome.getAsBoolean(EXTRA_FOURSOME_UNDER_REVIEW);
            boolean isNineHolesOnly = (currentFoursome.getAsBoolean(EXTRA_FOURSOME_NINE_HOLES_ONLY)==null) ? false : currentFoursome.getAsBoolean(EXTRA_FOURSOME_NINE_HOLES_ONLY);

            if (is_pace_of_play) {
                // A completed foursome shows the league-colored check and hides the arrow, which
                // makes a tap open CompletedHolePOP.
                if (mFoursome.is_completed) {
                    checked.setVisibility(View.VISIBLE);
                    checked.setColorFilter(leagueColor, PorterDuff.Mode.SRC_IN);
                    foursome_item_status.setVisibility(View.GONE);
                    next_icon_row.setVisibility(View.INVISIBLE);
                }
                else if (minimScores==0) {
                    foursome_item_status.setText(getText(R.string.not_started_txt));
                }
                else if (mFoursome.canEdit==false &&       //verified foursomes the user can't edit get no status
                        foursomeVerified==true) {
                }
                else
                {
                    // Status text depends on the lowest score count: 0 gives not started, 18 gives
                    // "thru 18" plus an under-review line when flagged, and anything in between
                    // gives "thru N" plus an incomplete line unless the foursome is
                    // nine-holes-only.
                    if (minimScores == 0) {
                        foursome_item_status.setText(getText(R.string.not_started_txt));
                        foursome_item_status1.setVisibility(View.GONE);
                    } else if (minimScores == 18) {
                        foursome_item_status.setText(getText(R.string.thru_txt).toString() + " " + minimScores);
                        if (isUnderReview)
                        {
                            foursome_item_status1.setText(getText(R.string.under_review_txt));
                            foursome_item_status1.setVisibility(View.VISIBLE);
                        }
                        else
                            foursome_item_status1.setVisibility(View.GONE);
                    } else
                    {
                        if (isNineHolesOnly == false)
                        {
                            foursome_item_status1.setText(getText(R.string.incomplete_txt));
                            foursome_item_status1.setVisibility(View.VISIBLE);
                        }
                        else
                            foursome_item_status1.setVisibility(View.GONE);

                        foursome_item_status.setText(getText(R.string.thru_txt).toString() + " " + minimScores);
                    }
                }
            }
            else {
                // A verified foursome shows only the check and hides the arrow, so a tap opens it
                // only when can_enter_after_verification is "true".
                if (foursomeVerified == true) {
                    checked.setVisibility(View.VISIBLE);
                    checked.setColorFilter(leagueColor, PorterDuff.Mode.SRC_IN);
                    foursome_item_status.setVisibility(View.GONE);
                    foursome_item_status1.setVisibility(View.GONE);

                    next_icon_row.setVisibility(View.INVISIBLE);
                }
                else if (mFoursome.canEdit==false &&       //verified foursome the user can't edit
                        foursomeVerified==true) {
                    checked.setVisibility(View.VISIBLE);
                    checked.setColorFilter(leagueColor, PorterDuff.Mode.SRC_IN);
                    foursome_item_status.setVisibility(View.GONE);
                    foursome_item_status1.setVisibility(View.GONE);
                    next_icon_row.setVisibility(View.INVISIBLE);
                } else {
                    // Same thresholds as the pace-of-play branch, using the labels cached in
                    // onCreate; for example, 9 scores without nine-holes-only give "thru 9" and an
                    // incomplete line.
                    if (minimScores == 0) {
                        foursome_item_status.setText(not_started_text);
                        foursome_item_status1.setVisibility(View.GONE);
                    } else if (minimScores == 18) {
                        foursome_item_status.setText(thru_text + " " + minimScores);
                        // Read directly and unboxed; verification summaries always store this key,
                        // so it is present here.
                        if (currentFoursome.getAsBoolean(EXTRA_FOURSOME_UNDER_REVIEW)) {
                            foursome_item_status1.setText(under_review_text);
                            foursome_item_status1.setVisibility(View.VISIBLE);
                        }
                        else
                            foursome_item_status1.setVisibility(View.GONE);
                    } else
                    {
                        if (currentFoursome.getAsBoolean(EXTRA_FOURSOME_NINE_HOLES_ONLY)==false) {
                            foursome_item_status1.setText(incomplete_text);
                            foursome_item_status1.setVisibility(View.VISIBLE);
                        }
                        else
                            foursome_item_status1.setVisibility(View.GONE);

                        foursome_item_status.setText(thru_text + " " + minimScores);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_foursomes_ss, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        search(newText);

        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final CursorLoader loader = new CursorLoader(this, GeniusModel.Round.buildRoundScorecardsUri(mRoundId), ScoreQuery.PROJECTION, null, null, "foursome._id, position");

        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    /**
     * A cursor adapter whose rows use the verification row layout; bindView writes the fixed
     * name_here string into each row's name field whatever the cursor holds, and getItemId returns
     * 1 for every position.
     */
    public static class ScoringStationsFoursomeListAdapter extends CursorAdapter {

        Context myContext;

        /**
         * Holds the row's name view, stored as the view tag in newView and read back in bindView.
         */
        public static class ViewHolder{
            TextView title;
        }

        private LayoutInflater mInflater;

        public ScoringStationsFoursomeListAdapter(Context context,
                                                  Cursor cursor) {
            // The third argument false turns off automatic requery on content changes.
            super(context, cursor, false);

            myContext = context;
            mInflater = LayoutInflater.from(myContext);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.title.setText(context.getString(R.string.name_here));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view=mInflater.inflate(R.layout.item_foursome_verification, null,false);

            final ViewHolder holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.foursome_item_last_names);

            view.setTag(holder);

            return view;
        }

        @Override
        public long getItemId(int position)
        {
            return 1;
        }
    }

    /**
     * The index constants are positions in PROJECTION; for example, PROJECTION[4] is
     * "player_name", read through PLAYER_NAME = 4. A new column must be added to both, with
     * matching positions.
     */
    public interface ScoreQuery {

        String[] PROJECTION = { "foursome_id", "can_edit",
                "position", "scores", "player_name",
                "player_verified", "course_handicap", "tee_name",
                "tee_yardages", "tee_pars", "tee_handicaps",
                "round_name", "last_name", "last_hole_mobile",
                "scoring_regime_array", "hole_labels",
                "shotgun_hole", "pace_of_play", "foursome_position",
                "player_id", "extra_holes", "foursome_course_name",
                "foursome_hole", "tee_time", "is_completed" };
        int FOURSOME_ID = 0;

        int CAN_EDIT = 1;

        int PLAYER_POSITION = 2;

        int PLAYER_SCORES = 3;

        int PLAYER_NAME = 4;

        int PLAYER_VERIFIED = 5;

        int COURSE_HANDICAP = 6;

        int TEE_NAME = 7;

        int YARDAGES = 8;

        int PARS = 9;

        int HANDICAPS = 10;

        int ROUND_NAME = 11;

        int PLAYER_LAST_NAME = 12;

        int LAST_HOLE_MOBILE = 13;

        int SCORING_REGIME_ARRAY = 14;

        int HOLE_LABELS = 15;

        int SHOTGUN_HOLE = 16;

        int PACE_OF_PLAY = 17;

        int FOURSOME_POSITION = 18;

        int PLAYER_ID = 19;

        int EXTRA_HOLES = 20;

        int COURSE_NAME = 21;

        int HOLE = 22;

        int TEE_TIME = 23;

        int IS_COMPLETED = 24;
    }
}
