/*
 * Lists the foursomes of one round at a scoring station, lets the user pick a hole range with up
 * to three segment buttons, and opens a score-entry screen for the tapped foursome. onCreate reads
 * the round id, scoring ranges and extra-holes mode from the launching intent and asks
 * GeniusService to fetch the round detail. onResume starts a CursorLoader, and
 * ScoringStationsFoursomesAdapter.changeCursor groups the loaded player rows into foursomes sorted
 * by pace of play. getView builds each row, filters it against the search text and the selected
 * segment, and computes an E/P/C status from FoursomeHandler's static player values. That status
 * is stored in a shared map that the row click handler reads when it builds the next intent.
 */
package com.alrilio.android.leaguegenius.ui.scoring_stations;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cursoradapter.widget.CursorAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback for the scorecard cursor, its own query listener that drives
 * search(), and an action-bar navigation listener that accepts every item.
 */
public class FoursomeListScoringStationsActivity extends GeniusActivity implements LoaderManager.LoaderCallbacks<Cursor>, ActionBar.OnNavigationListener, SearchView.OnQueryTextListener
{
    /**
     * Intent extra keys. onCreate reads EXTRA_TITLE, EXTRA_ROUND_ID and
     * EXTRA_AUTO_SELECT_FIRST_EDITABLE, and EXTRA_TITLE is also used to title the results screen.
     */
    public static final String EXTRA_TITLE = "com.alrilio.android.leaguegenius.extra.title";
    public static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";
    public static final String EXTRA_AUTO_SELECT_FIRST_EDITABLE = "com.alrilio.android.leaguegenius.extra.auto_select_first_editable";
    public static final String EXTRA_SELECTED_FOURSOME_ID = "com.alrilio.android.leaguegenius.extra.foursome_id";

    public static final String EXTRA_LAST_HOLE_MOBILE = "com.alrilio.android.leaguegenius.extra.last_hole_mobile";
    public static final String EXTRA_HOLE_LABELS = "com.alrilio.android.leaguegenius.extra.hole_labels";
    public static final String EXTRA_SHOTGUN_HOLE = "com.alrilio.android.leaguegenius.extra.shotgun_hole";
    /**
     * Tags given to getOnTouchListenerEffect so a single listener factory knows which view to tint
     * while it is pressed.
     */
    private static final String ACTION_GO_TO_RESULTS = "go_to_results";
    private static final String ACTION_EXIT_ACTIVITY = "exit";


    /**
     * Keys read from the launching intent. SS_TYPE chooses the score-entry screen, and the
     * SS_CAN_EDIT value is forwarded unchanged to that screen.
     */
    private static final String SS_TYPE = "type";
    private static final String SS_CAN_EDIT = "can_edit";


    /**
     * Boolean extras that are added only when the extra-holes score screen is opened.
     */
    public static final String SS_CAN_ADD_EXTRA_HOLES = "can_add_extra_holes";
    public static final String SS_CAN_ENTER_SCORES = "can_enter_scores";

    private ScoringStationsFoursomeListAdapter mAdapterList;



    private TextView title;
    private Button segment0;
    private Button segment1;
    private Button segment2;


    /**
     * Colour channel strings from the league_colors preferences. setLeagueColor builds leagueColor
     * only when all three are non-null.
     */
    private String red_code;
    private String blue_code;
    private String green_code;
    private LinearLayout segmentLayout;
    private TextView resultsBtn;
    private TextView backArrow;
    /**
     * White fill with a league-colour stroke, built by initGradientDrawable. It is the background
     * of unselected segments and stays null until setLeagueColor succeeds.
     */
    private GradientDrawable gd;
    /**
     * Raw JSON array of from/to objects taken from the intent. It is parsed into
     * scoringRangesArray, whose index 0 and 1 match segment0 and segment1.
     */
    private String scoringRanges;
    ArrayList<ScoringStationRange> scoringRangesArray;
    private String canEdit;
    private String hole_text;
    /**
     * Values 0 and 1 select a range in scoringRangesArray, and 2 selects the extra-holes segment.
     * Read by getView, computeStatus and the row click handler.
     */
    int selectedSegment = 0;
    private boolean isSearchModeOn = false;
    private static final String SERVICE_CLIENT_TAG = "scorecard";

    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * Static flag. It is cleared when a fetch finishes, and when onResume finds it set it rebuilds
     * the row at currentPosition and clears it.
     */
    public static boolean resyncFoursomes = false;
    public boolean fastForwarded = false;
    /**
     * Keyed by foursome id. The value for the tapped foursome is forwarded as the computed last
     * hole extra.
     */
    private HashMap<Long, Integer> lastHoles = new HashMap<Long, Integer>();
    /**
     * Decoded once in onCreate and scaled to 100x100 so getView can wrap it for every in-progress
     * row without decoding again.
     */
    private Bitmap yellowStatusCircle;
    /**
     * Adapter position of the last tapped editable row, -1 before any tap. Used as the key into
     * statuses.
     */
    int currentPosition = -1;
    /**
     * Maps row position to status letter. Written by getView for editable rows and read by
     * showSsEnterScoresActivity.
     */
    private HashMap<Integer, String> statuses = new HashMap<Integer, String>();
    private ProgressDialog mProgressDialog;
    /**
     * Set after the first finished result. After that, later start and finish results neither show
     * nor dismiss the progress dialog.
     */
    private boolean isFoursomeRequestFinished = false;
    /**
     * 0 before the first onLoadFinished and 1 afterwards. Only from the second load on can the
     * extra-holes segment be hidden again.
     */
    int counter = 0;
    private boolean canAddExtraHoles;
    private boolean canEnterScores;
    /**
     * Score-entry activity for segments 0 and 1, chosen from SS_TYPE in onCreate. Segment 2 always
     * uses the extra-holes activity instead.
     */
    private Class nextActivity;
    /**
     * Set from extra_holes_type. Together with canAddExtraHoles it decides whether segment2 is
     * shown and whether one range still gets a segment bar.
     */
    private boolean displayExtraHoles;

    private ScoringStationsFoursomesAdapter mAdapter;
    private ListView mScorecardFrame;
    private View mEmpty;
    ListView list;

    private String mSearchQuery;
    private SearchView searchView;
    private LinearLayout searchLiniarLayout;
    private long mRoundId;
    private String mTitle;
    private String mRoundName;
    private long mCurrentFoursomeId;
    private MenuItem mMenuEdit;
    private SharedPreferences mLeagueColors;
    /**
     * Stays 0 until setLeagueColor parses all three channels. Passed to the results screen and the
     * score-entry screens.
     */
    int leagueColor;

    private boolean mAutoSelectFirstEditable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Screens below the large size class are locked to portrait. The request is made before
        // super.onCreate so the first layout already uses it.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_foursome_list_scoring_stations_activity);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        hole_text = getString(R.string.hole_text);
        yellowStatusCircle = BitmapFactory.decodeResource(getResources(),
                R.drawable.yellow_status_circle);
        // Replaces the decoded bitmap with a filtered 100x100 copy; getView only ever uses this
        // scaled one.
        yellowStatusCircle = Bitmap.createScaledBitmap(yellowStatusCircle, 100, 100, true);

        // Mode 0 is Context.MODE_PRIVATE.
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, 0);

        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mTitle);
        // The bar is configured and then hidden; the layout supplies its own title text and back
        // arrow.
        actionBar.hide();

        if(Build.VERSION.SDK_INT >= 23)
        {
            // setStatusBar is inherited from GeniusActivity and is only called on API 23 and up.
            setStatusBar(R.color.white,true);
        }


        // Round id defaults to 0 when the extra is missing. It keys the service fetch, the loader
        // URI, the results URL and the score-entry intent.
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        mRoundName = getIntent().getStringExtra("round_name");
        canEdit = (String) getIntent().getSerializableExtra(SS_CAN_EDIT);


        segmentLayout = (LinearLayout) findViewById(R.id.segmentLayout);
        segment0 = (Button) findViewById(R.id.segment0);
        segment1 = (Button) findViewById(R.id.segment1);
        segment2 = (Button) findViewById(R.id.segment2);

        segment0.setOnClickListener(selectSegment(0));
        segment1.setOnClickListener(selectSegment(1));
        segment2.setOnClickListener(selectSegment(2));

        searchLiniarLayout = (LinearLayout) findViewById(R.id.searchLinearLayoutSS);


        // SS_TYPE must be present. The value "hole" selects match-play score entry, and any other
        // value selects the scoring-stations screen.
        this.nextActivity = getIntent().getStringExtra(SS_TYPE).equals("hole") ? EnterScoresMatchPlayActivity.class : EnterScoresScoringStationsActivityV2.class;


        // The scoringStation extra must be present. Its toString() text is what getScoringRanges
        // parses.
        scoringRanges = getIntent().getSerializableExtra("scoringStation").toString();
        scoringRangesArray = getScoringRanges(scoringRanges);


        // extra_holes_type must be present, because a switch on a null String throws
        // NullPointerException. "none" and unknown values clear all three flags, "edit" shows
        // extra holes and allows score entry, and "add" also allows adding holes.
        switch (getIntent().getStringExtra("extra_holes_type")) {
            case "none":
                this.displayExtraHoles = false;
                this.canAddExtraHoles = false;
                this.canEnterScores = false;
                break;
            case "edit":
                this.displayExtraHoles = true;
                this.canEnterScores = true;
                this.canAddExtraHoles = false;
                break;
            case "add":
                this.displayExtraHoles = true;
                this.canAddExtraHoles = true;
                this.canEnterScores = true;
                break;
            default:
                this.displayExtraHoles = false;
                this.canAddExtraHoles = false;
                this.canEnterScores = false;
                break;
        }


        // One range gets a labelled segment0 only when extra holes are displayed; otherwise the
        // whole bar is hidden. Two ranges label both buttons; for example from 1 to 9 reads
        // "<hole_text> 1 - 9". segment2 visibility is settled later in onLoadFinished.
        switch (scoringRangesArray.size()) {
            case 1:
                if(displayExtraHoles){
                    segment0.setText(hole_text + " " + scoringRangesArray.get(0).getFrom() + " - " + scoringRangesArray.get(0).getTo());
                    segment1.setVisibility(View.GONE);
                }else{
                    hideSegment() ;
                }
                break;
            case 2:
                segment0.setText(hole_text + " " + scoringRangesArray.get(0).getFrom() + " - " + scoringRangesArray.get(0).getTo());
                segment1.setText(hole_text + " " + scoringRangesArray.get(1).getFrom() + " - " + scoringRangesArray.get(1).getTo());
                break;
        }
        // Stored here and not read again in this class.
        mAutoSelectFirstEditable = getIntent().getBooleanExtra(EXTRA_AUTO_SELECT_FIRST_EDITABLE, false);

        mScorecardFrame = (ListView) findViewById(android.R.id.list);
        mEmpty = findViewById(android.R.id.empty);

        mAdapter = new ScoringStationsFoursomesAdapter(this);


        // Kick off a service request.
        final Intent intent = new Intent(this, GeniusService.class);
        // Asks GeniusService to fetch the round; progress arrives as the status codes handled in
        // onServiceResult.
        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
        intent.putExtra("fetch_source", "ss_foursomes_activity");
        startGeniusTask(intent);

        // The same ListView as mScorecardFrame, looked up again by android.R.id.list.
        list = (ListView) findViewById(android.R.id.list);
        mAdapterList = new ScoringStationsFoursomeListAdapter(this, null);


        // The list is driven by mAdapter, the BaseAdapter that changeCursor fills from the loader
        // cursor.
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewRow, int position, long id)
            {

                 // Only editable foursomes open. The position is saved first so
                 // showSsEnterScoresActivity can look up that row's status. The id is the foursome
                 // id from getItemId. Segment 2 always opens the extra-holes screen, whatever
                 // SS_TYPE chose.
                 if(mAdapter.mFoursomes.get(position).canEdit){
                    currentPosition = position;
                    if(selectedSegment != 2){
                        showSsEnterScoresActivity(id,nextActivity);
                    }else{
                        showSsEnterScoresActivity(id,EnterScoresMatchPlayExtraHolesActivity.class);
                    }
                }
            }
        });

        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        backArrow = (TextView) findViewById(R.id.back_image);

        // The back arrow is a glyph drawn with the bundled icon font, so it needs this typeface to
        // render.
        Typeface mTypeFontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(mTypeFontAwesome);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the round leaderboard in WebActivity. The round id is formatted into
                // GeniusApi.URL_ROUND_LEADERBOARD, and the league colour is passed along.
                final Intent intent = new Intent(FoursomeListScoringStationsActivity.this, WebActivity.class);
                intent.putExtra(EXTRA_TITLE,getString(R.string.results_txt));
                intent.putExtra("scoringStation","true");
                intent.putExtra("leagueColor",leagueColor);
                intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
                intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                startGeniusActivity(intent);
            }
        });

        // These listeners only tint. They return false so the click listeners set above still
        // receive the event.
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));


        searchView = (SearchView) findViewById(R.id.searchFoursome);


        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        resultsBtn.setTypeface(typeface);
        segment0.setTypeface(typeface);
        segment1.setTypeface(typeface);
        segment2.setTypeface(typeface);



        title = (TextView) findViewById(R.id.title);
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        title.setTypeface(typeface);
        title.setText(mRoundName);


        // The SearchView's internal text field is found by its platform resource name so it can be
        // given the app font and size.
        int textViewID = searchView.getContext().getResources() .getIdentifier("android:id/search_src_text", null, null);
        TextView titleTextView = (TextView) searchView.findViewById(textViewID);

        titleTextView.setTypeface(typeface);
        titleTextView.setTextSize(15);

        // The magnifier button is looked up the same way, so the row's click handler below can
        // click it and expand the SearchView.
        int searchIconID = getResources().getIdentifier("android:id/search_button", null, null);
        final ImageView searchMagnifier = (ImageView) searchView.findViewById(searchIconID);

        // Tapping anywhere on the search row opens the search view
        searchLiniarLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                searchMagnifier.performClick();
            }
         });

    }

    /**
     * Hides every child of the segment bar and then the bar itself. Used when there is one range
     * and extra holes are not displayed.
     */
    private void hideSegment() {
        for (int i = 0; i < segmentLayout.getChildCount(); i++) {
            segmentLayout.getChildAt(i).setVisibility(View.GONE);
        }
        segmentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each array element needs numeric from and to values. optString gives "" for a missing key,
     * and Integer.valueOf("") then throws an uncaught NumberFormatException. A JSONException stops
     * the loop and returns whatever ranges were parsed so far, possibly none. For example,
     * [{"from":1,"to":9},{"from":10,"to":18}] gives two ranges.
     */
    private ArrayList<ScoringStationRange> getScoringRanges(String scoringRanges) {
        ArrayList<ScoringStationRange> sr = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(scoringRanges);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject currentJSON = arr.getJSONObject(i);
                ScoringStationRange scoringStationRange = new ScoringStationRange(Integer.valueOf(currentJSON.optString("from")),Integer.valueOf(currentJSON.optString("to")));
                sr.add(scoringStationRange);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * Builds the score-entry intent from shared activity state: round id, league colour, foursome
     * id, the status stored for currentPosition, that foursome's entry in lastHoles, and the
     * forwarded edit flag. It then adds a range that depends on which screen is opened.
     */
    public void showSsEnterScoresActivity(long id,Class nextActivity) {
        final Intent intent = new Intent(FoursomeListScoringStationsActivity.this, nextActivity);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
        intent.putExtra("league_color", leagueColor);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", id);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
        intent.putExtra("round_name", mRoundName);
        intent.putExtra("status", statuses.get(currentPosition));
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", lastHoles.get(id));
        intent.putExtra(SS_CAN_EDIT, canEdit);

        if(nextActivity == EnterScoresMatchPlayExtraHolesActivity.class){
            // For the extra-holes screen the range runs from 1 to the number of comma-separated
            // extra holes; for example "3,5" gives 1-2 and "" gives 1-1. If the id is not in
            // FoursomeHandler's list, no scoringStation extra is added.
            List<ContentValues> mFoursomesValues = FoursomeHandler.mFoursomesValues;
            for(int i =0;i<mFoursomesValues.size();i++){
                ContentValues cv = mFoursomesValues.get(i);
                // The Long is unboxed, so foursome ids are compared by value.
                if((Long) cv.get("foursome_id")==id){
                    String extraHoles = cv.getAsString("extra_holes");
                    if(extraHoles.equals("")){
                        intent.putExtra("scoringStation",new ScoringStationRange(1,1));
                    }else{
                        String[] parts = extraHoles.split(",");
                        intent.putExtra("scoringStation", new ScoringStationRange(1,parts.length));
                    }

                    break;
                }
            }
            intent.putExtra(SS_CAN_ADD_EXTRA_HOLES, canAddExtraHoles);
            intent.putExtra(SS_CAN_ENTER_SCORES, canEnterScores);
        }else{
            // Segments 0 and 1 pass the ScoringStationRange at the selected index.
            intent.putExtra("scoringStation",scoringRangesArray.get(selectedSegment));
        }
        startGeniusActivity(intent);
    }

    /**
     * Tints the tagged view grey on ACTION_DOWN and clears it to transparent on ACTION_UP. Other
     * actions leave the colour unchanged.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String clickSource) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (clickSource) {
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
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(0);
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(0);
                                break;
                        }
                        break;
                }
                return false;
            }
        };
    }


    /**
     * Returns a click handler for one segment. It paints the chosen segment in the league colour
     * with white text and the others with gd and league-colour text, then records selectedSegment.
     * Because setBackground(gd) runs after setBackgroundColor, gd decides how unselected segments
     * look.
     */
    private View.OnClickListener selectSegment(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int color = Color.rgb(255, 255, 255);
                int colorliga = leagueColor;
                if ((int) position == 1) {
                    segment0.setBackgroundColor(color);
                    segment0.setBackground(gd);
                    segment0.setTextColor(colorliga);

                    segment2.setBackgroundColor(color);
                    segment2.setBackground(gd);
                    segment2.setTextColor(colorliga);


                    segment1.setBackgroundColor(colorliga);
                    segment1.setTextColor(color);

                    selectedSegment = position;
                    // lastHole is the zero-based index of the range's last hole, so a range ending
                    // at 18 compares pace_of_play[17].
                    final int lastHole = scoringRangesArray.get(position).getTo()-1;
                    Collections.sort(mAdapter.mFoursomes, new Comparator<GeniusModel.Foursome>() {
                        @Override
                        public int compare(GeniusModel.Foursome a, GeniusModel.Foursome b) {
                            return comparePaceOfPlay(a, b, lastHole);
                        }
                    });
                    mAdapter.notifyDataSetChanged();

                } else if ((int) position == 0) {
                    segment1.setBackgroundColor(color);
                    segment1.setBackground(gd);
                    segment1.setTextColor(colorliga);

                    segment0.setBackgroundColor(colorliga);
                    segment0.setTextColor(color);

                    segment2.setTextColor(colorliga);
                    segment2.setBackgroundColor(color);
                    segment2.setBackground(gd);

                    selectedSegment = position;
                    final int lastHole = scoringRangesArray.get(position).getTo()-1;
                    Collections.sort(mAdapter.mFoursomes, new Comparator<GeniusModel.Foursome>() {
                        @Override
                        public int compare(GeniusModel.Foursome a, GeniusModel.Foursome b) {
                            return comparePaceOfPlay(a, b, lastHole);
                        }
                    });
                    mAdapter.notifyDataSetChanged();


                } else if ((int) position == 2) {

                    segment0.setBackgroundColor(color);
                    segment0.setBackground(gd);
                    segment0.setTextColor(colorliga);

                    segment1.setBackgroundColor(color);
                    segment1.setBackground(gd);
                    segment1.setTextColor(colorliga);


                    segment2.setBackgroundColor(colorliga);
                    segment2.setTextColor(color);
                    // Segment 2 keeps the current order; notifying the adapter makes getView
                    // re-filter the rows for extra holes.
                    selectedSegment = position;
                    mAdapter.notifyDataSetChanged();
                }


            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with id 0, so later resumes do not recreate the
        // scorecard query.
        getSupportLoaderManager().initLoader(0, null, this);
        // setLeagueColor repaints segment0 as selected, so segment 1 or 2 is clicked again below
        // to restore the real selection and its sort order.
        setLeagueColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        resultsBtn.setTextColor(leagueColor);
        if(selectedSegment==1)
            segment1.performClick();
        if(selectedSegment==2)
            segment2.performClick();
        // When the flag is set, the view for currentPosition is built and made visible, and the
        // flag is cleared so this happens once.
        if (resyncFoursomes) {
            View vv = mAdapter.getView(currentPosition, null, null);
            vv.setVisibility(View.VISIBLE);
            resyncFoursomes = false;
        }
    }

    /**
     * The image must be a BitmapDrawable. It is scaled without filtering to a square of newSize
     * pixels.
     */
    private Drawable getDrawableResized(Drawable image, int newSize){
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, newSize, newSize, false);
        Drawable result = new BitmapDrawable(getResources(), bitmapOrig);
        return result;
    }

    /**
     * Configures the SearchView from the layout rather than one from the inflated menu. It
     * attaches this activity's searchable info and registers the activity as its query listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_foursomes_ss, menu);
        SearchView searchView;

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (null != this.searchView) {
            searchView = this.searchView;
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            searchView.setInputType(8192);

        }
        this.searchView.setOnQueryTextListener(this);

        return true;
    }
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Status 3 shows a non-cancelable progress dialog, but only before the first finished fetch.
     * Status 4 dismisses it and marks fetching as done, and status 5 dismisses it. Exceptions from
     * dismiss, including when no dialog was ever shown, are swallowed.
     */
    @Override
    public void onServiceResult(ServiceTask task, int status, Bundle data) {
        super.onServiceResult(task, status, data);
        switch (status) {
            case 3:
                // request started
                if (!isFoursomeRequestFinished) {
                    mProgressDialog = ProgressDialog.show(FoursomeListScoringStationsActivity.this, null, getString(R.string.loading_foursomes), true, false);
                }
                break;
            case 4:
                // request finished
                resyncFoursomes = false;
                if (!isFoursomeRequestFinished) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
                isFoursomeRequestFinished = true;
                break;
            case 5:
                // request failed
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Accepts every navigation item and takes no action.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        return true;
    }

    /**
     * Submitting and every text change both run the same search, so filtering updates as the user
     * types.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        search(newText);
        return true;
    }
    /**
     * Stores the query and restarts the loader. The query is not part of the SQL. getView applies
     * it, returning a blank row for foursomes whose joined last names do not contain it, ignoring
     * case.
     */
    public void search(String query)
    {
        mSearchQuery = query;
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries every scorecard row of the round, ordered by foursome id and then player position.
     * The loader id and args are ignored.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri scUri = GeniusModel.Round.buildRoundScorecardsUri(mRoundId);
        return new CursorLoader(this,
                scUri,
                ScoreQuery.PROJECTION,
                null,
                null,
                "foursome._id, position");
    }

    /**
     * Rebuilds the foursome list from the cursor, then calls getView once per entry in
     * FoursomeHandler's foursome values so the statuses map is filled before any row is tapped.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        mAdapter.changeCursor(data);

        if (mAdapter.getCount() > 0)
        {
            String last_names = new String();
            if (data.moveToFirst())
            {
                // Column 11 of ScoreQuery.PROJECTION is round_name.
                last_names = data.getString(11);
            }

            List<ContentValues> mFoursomesValues = FoursomeHandler.mFoursomesValues;
            List<ContentValues> mPlayersValues = FoursomeHandler.mPlayersValues;


            if(mFoursomesValues!=null){
                int size = mFoursomesValues.size();
                // loadFoursome skips indexes past the adapter count, so a longer static list is
                // safe here.
                for(int i=0;i<size;i++){
                    loadFoursome(i);
                }
            }

        }
        // segment2 is shown whenever extra holes are displayed or can be added.
        if(displayExtraHoles||canAddExtraHoles){
            segment2.setVisibility(View.VISIBLE);
        }
        // From the second load on, if no foursome has extra holes and none can be added, segment2
        // is hidden again when there are two ranges, or the whole bar is hidden when there is one.
        if (counter == 1) {
            //check for extra_holes here
            if (!isAtLeastOneExtraHole(mAdapter.mFoursomes) && !canAddExtraHoles) {
                if(scoringRangesArray.size() == 2){
                    segment2.setVisibility(View.GONE);
                }else if(scoringRangesArray.size() == 1){
                    segmentLayout.setVisibility(View.GONE);
                }
            }

        } else {
            counter = 1;
        }
    }

    /**
     * Returns true at the first foursome with a non-empty extra_holes, and false for an empty
     * list. Every extra_holes value must be non-null.
     */
    private boolean isAtLeastOneExtraHole(List<GeniusModel.Foursome> mFoursomes) {
        boolean result = false;
        for (int i =0;i<mFoursomes.size();i++) {
            String extra_holes = mFoursomes.get(i).extra_holes;
            if (!extra_holes.equals("")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Parses the stored channels as decimal ints in Color.rgb order: red, green, then blue. For
     * example, "0", "102" and "204" give rgb(0,102,204). It then builds gd and paints segment0 as
     * selected, the other segments as unselected, and the back arrow in the league colour. If any
     * code is missing, nothing changes.
     */
    public void setLeagueColor() {

        if (red_code != null && blue_code != null && green_code != null) {
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
            int whiteColor = Color.rgb(255, 255, 255);
            int blue = leagueColor;
            initGradientDrawable(whiteColor);

            segment0.setBackgroundColor(blue);
            segment0.setTextColor(whiteColor);

            segment1.setBackgroundColor(whiteColor);
            segment1.setTextColor(blue);
            segment1.setBackground(gd);

            segment2.setBackgroundColor(whiteColor);
            segment2.setTextColor(blue);
            segment2.setBackground(gd);

            backArrow.setTextColor(blue);

        }
    }

    /**
     * Square corners, the given fill, and a 3-pixel stroke in leagueColor, so leagueColor has to
     * be set before this is called.
     */
    private void initGradientDrawable(int color){
        gd = new GradientDrawable();
        gd.setCornerRadius(0f);
        gd.setColor(color);
        gd.setStroke(3, leagueColor);
    }

    /**
     * Clearing the cursor empties both foursome lists and refreshes the list.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    /**
     * Records the foursome id at that position and calls getView without a parent only for its
     * side effects, mainly the statuses entry. The returned view is discarded.
     */
    public void loadFoursome(int position) {
        if (mAdapter.getCount() > position) {
            mCurrentFoursomeId = mAdapter.getItemId(position);

            mAdapter.getView(position, null, null);
        }
    }

    /**
     * Column list for the scorecard query. Each constant is the index of its name in PROJECTION,
     * so both must change together.
     */
    public interface ScoreQuery
    {
        String[] PROJECTION = {
                "foursome_id",
                "can_edit",
                "position",
                "scores",
                "player_name",
                "player_verified",
                "course_handicap",
                "tee_name",
                "tee_yardages",
                "tee_pars",
                "tee_handicaps",
                "round_name",
                "last_name",
                "last_hole_mobile",
                "scoring_regime_array",
                "hole_labels",
                "shotgun_hole",
                "pace_of_play",
                "foursome_position",
                "player_id",
                "extra_holes",
                "previous_score"
        };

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
        int MULTI_ROUND_TOURNAMENT_PREVIOUS_SCORE = 21;

    }

    /**
     * Inner adapter that reads the activity's search query, selected segment, extra-holes flags
     * and ranges while it builds rows.
     */
    public class ScoringStationsFoursomesAdapter extends BaseAdapter
    {
        public List<GeniusModel.Foursome> mFoursomes;
        public List<GeniusModel.Foursome> mExtraHoles;
        private LayoutInflater mInflater;
        private Context mContext;


        public ScoringStationsFoursomesAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFoursomes = new ArrayList<GeniusModel.Foursome>();
            mExtraHoles = new ArrayList<GeniusModel.Foursome>();

            final float scale = mContext.getResources().getDisplayMetrics().density;

        }

        /**
         * Turns a cursor with one row per player into foursomes. The first row for a foursome id
         * creates the foursome with tee, pace and hole data, and every row adds a player. Lookup
         * is a linear scan of mFoursomes, so grouping works whatever the row order. The list is
         * then sorted by pace at the last hole of the first range.
         */
        public void changeCursor(Cursor data)
        {
            mFoursomes.clear();
            mExtraHoles.clear();

            if ((null != data) && data.moveToFirst())
            {

                do
                {
                    final long foursomeId = data.getLong(ScoreQuery.FOURSOME_ID);
                    GeniusModel.Foursome foursome = null;
                    for (GeniusModel.Foursome f : mFoursomes)
                    {
                        if (f.foursomeId == foursomeId)
                        {
                            foursome = f;
                            break;
                        }
                    }

                    if (null == foursome)
                    {
                        foursome = new GeniusModel.Foursome();
                        foursome.foursomeId = foursomeId;
                        // Only the first row of each foursome sets canEdit; later rows of the same
                        // foursome do not change it.
                        foursome.canEdit = (data.getInt(ScoreQuery.CAN_EDIT) == 1) ? true : false;
                        foursome.tee.handicaps = unpackIntegerHash(data.getString(ScoreQuery.HANDICAPS), ",");
                        foursome.tee.pars = unpackIntegerHash(data.getString(ScoreQuery.PARS), ",");
                        foursome.tee.yardages = unpackIntegerHash(data.getString(ScoreQuery.YARDAGES), ",");

                        foursome.last_hole_mobile = data.getInt(ScoreQuery.LAST_HOLE_MOBILE);

                        foursome.extra_holes = data.getString(ScoreQuery.EXTRA_HOLES);

                        foursome.shotgun_hole = data.getInt(ScoreQuery.SHOTGUN_HOLE);


                        foursome.pace_of_play = unpackIntegerHash(data.getString(ScoreQuery.PACE_OF_PLAY),",");
                        foursome.foursome_position = data.getInt(ScoreQuery.FOURSOME_POSITION);

                        // hole_labels is stored as a bracketed comma list. The brackets are
                        // removed and the rest is split, so "[1,2,3]" gives 1, 2 and 3. Spaces and
                        // quotes stay in the parts.
                        String[] getLabels = data.getString(ScoreQuery.HOLE_LABELS).replace("[", "").replace("]","").split(",");
                        foursome.tee.hole_labels = getLabels;
                        mFoursomes.add(foursome);
                    }

                    GeniusModel.Player player = new GeniusModel.Player();
                    player.position = data.getInt(ScoreQuery.PLAYER_POSITION);
                    player.name = data.getString(ScoreQuery.PLAYER_NAME);
                    player.last_name = data.getString(ScoreQuery.PLAYER_LAST_NAME);
                    player.courseHandicap = data.getString(ScoreQuery.COURSE_HANDICAP);
                    player.scores = unpackIntegerHash(data.getString(ScoreQuery.PLAYER_SCORES), ",");
                    String scoring_regime_array = data.getString(ScoreQuery.SCORING_REGIME_ARRAY);
                    if(scoring_regime_array!=null){
                        // Drops two characters from each end and splits on a quoted comma, so
                        // ["a","b"] gives a and b. A value shorter than four characters throws.
                        scoring_regime_array = scoring_regime_array.substring(2,scoring_regime_array.length() - 2);
                        player.scoring_regime_array = scoring_regime_array.split("\",\"");
                    }

                    foursome.players.add(player);
                }
                while (data.moveToNext());
            }
            // After this, mExtraHoles is the same list object as mFoursomes, not a copy.
            mExtraHoles = mFoursomes;
            //sort list
            try{
                // Any exception in the sort, such as a null pace array, a short array or no
                // ranges, is caught and leaves the insertion order.
                final int lastHole = scoringRangesArray.get(0).getTo()-1;
                Collections.sort(mFoursomes, new Comparator<GeniusModel.Foursome>() {
                    @Override
                    public int compare(GeniusModel.Foursome a, GeniusModel.Foursome b) {
                        Integer paceOfPlayA = a.pace_of_play[lastHole];
                        Integer paceOfPlayB = b.pace_of_play[lastHole];
                        return paceOfPlayA-paceOfPlayB;
                    }
                });
            }catch(Exception e){

            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mFoursomes.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mFoursomes.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return mFoursomes.get(position).foursomeId;
        }

        /**
         * Inflates a fresh row on every call and ignores convertView. It returns a blank item
         * layout when the search text does not match, or when segment 2 is selected without add
         * permission and the foursome has no extra holes. The label joins last names after the
         * foursome position: position 3 with players A and B reads "3. A / B".
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            list.setDivider(null);
            final GeniusModel.Foursome foursome = mFoursomes.get(position);
            String last_names = "";
            int index = 0;
            for (GeniusModel.Player p: foursome.players){
                String last_name = p.last_name;
                if(index == 0){
                    last_names = foursome.foursome_position + ". " + last_name;
                }else{
                    last_names = last_names + " / " + last_name;
                }
                index++;
            }

            if(!TextUtils.isEmpty(mSearchQuery)){
                //search
                if(!(TextUtils.isEmpty(mSearchQuery) || last_names.toLowerCase().contains(mSearchQuery.toLowerCase()))){
                    return mInflater.inflate(R.layout.item_blank, parent, false);
                }
            }
            if(selectedSegment==2){
                if(!canAddExtraHoles){
                    //hide empty foursomes
                    if(foursome.extra_holes.equals("")){
                        return mInflater.inflate(R.layout.item_blank, parent, false);
                    }
                }
            }
            convertView = mInflater.inflate(R.layout.item_foursome_ss, null, false);

            ImageView nextIcon = (ImageView) convertView.findViewById(R.id.next_icon_row);

                final LinearLayout relativeLayout = (LinearLayout) convertView.findViewById(R.id.item_foursome_ss);

                // Editable rows turn grey when pressed. A runnable posted 200 ms later sets the
                // row back to white on the UI thread. The Thread object is only used as a Runnable
                // and is never started.
                relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if(mAdapter.mFoursomes.get(position).canEdit){
                                    relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));
                                }
                                Thread t = new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                FoursomeListScoringStationsActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        relativeLayout.setBackgroundColor(Color.WHITE);
                                                    }
                                                });}});
                                final int DELAY_MILLISECONDS = 200;
                                relativeLayout.postDelayed(t, DELAY_MILLISECONDS);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        // Returning false lets the list's item click listener still receive the
                        // tap.
                        return false;
                    }
                });

            int colorFiltergrey = Color.rgb(204, 204, 204);
            nextIcon.setColorFilter(colorFiltergrey, PorterDuff.Mode.SRC_ATOP);

            Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
            TextView lastNamesTextView = (TextView) convertView.findViewById(R.id.foursome_item_last_names);
            lastNamesTextView.setTypeface(robotoBold);
            lastNamesTextView.setText(last_names);

            ImageView scorecardStatus = (ImageView) convertView.findViewById(R.id.ss_foursome_status_image_view);
            scorecardStatus.setAdjustViewBounds(true);
            scorecardStatus.setScaleType(ImageView.ScaleType.FIT_XY);
            // Non-editable rows show the check mark, tinted with the league colour on API 21 and
            // up, and hide both the status circle and the next arrow.
            if (!mAdapter.mFoursomes.get(position).canEdit) {


                ImageView checked = (ImageView) convertView.findViewById(R.id.checked);
                if(android.os.Build.VERSION.SDK_INT>=21) {
                    checked.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
                }
                checked.setVisibility(View.VISIBLE);

                ImageView statusImageView = (ImageView) convertView.findViewById(R.id.ss_foursome_status_image_view);
                statusImageView.setVisibility(View.GONE);
                ImageView nextIconImageView = (ImageView) convertView.findViewById(R.id.next_icon_row);
                nextIconImageView.setVisibility(View.INVISIBLE);




            } else {


                // With no ranges the status is always E. Otherwise it is computed from
                // FoursomeHandler's static player values. Each letter selects the gray circle, the
                // scaled yellow bitmap or the green circle.
                final String status = scoringRangesArray.size() != 0 ? computeStatus(FoursomeHandler.mPlayersValues, foursome) : "E";


                switch (status) {
                    case "E": {
                        scorecardStatus.setBackground(getResources().getDrawable(R.drawable.gray_status_circle));
                        break;
                    }
                    case "P": {
                        scorecardStatus.setBackground(new BitmapDrawable(getResources(), yellowStatusCircle));
                        break;
                    }
                    case "C": {
                        scorecardStatus.setBackground(getResources().getDrawable(R.drawable.green_status_circle));
                        break;
                    }
                }
                statuses.put(position, status);
            }


            GeniusModel.Player[] players = new GeniusModel.Player[foursome.players.size()];

            for (int i = 0; i < foursome.players.size(); i++)
            {
                players[i] = foursome.players.get(i);
            }

            convertView.setVisibility(View.VISIBLE);
            // In segment 1 every row build re-sorts by the second range's last hole. The adapter
            // is notified only when the order changed, so the rebuilt rows do not trigger another
            // notify once the list is sorted.
            if(selectedSegment==1){
                final int lastHole = scoringRangesArray.get(1).getTo()-1;
                List<GeniusModel.Foursome> previousOrder = new ArrayList<GeniusModel.Foursome>(mAdapter.mFoursomes);
                Collections.sort(mAdapter.mFoursomes, new Comparator<GeniusModel.Foursome>() {
                    @Override
                    public int compare(GeniusModel.Foursome a, GeniusModel.Foursome b) {
                        return comparePaceOfPlay(a, b, lastHole);
                    }
                });
                if (!previousOrder.equals(mAdapter.mFoursomes)) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            return convertView;
        }
    }

    // Foursomes without pace data for the hole sort after those that have it.
    private static int comparePaceOfPlay(GeniusModel.Foursome a, GeniusModel.Foursome b, int lastHole) {
        // A pace array counts as present only when it is long enough to index lastHole. Two
        // missing arrays compare equal. With paces 5 and 8 at lastHole, the result is -3, so the
        // first foursome sorts first.
        boolean hasA = a.pace_of_play != null && a.pace_of_play.length > lastHole;
        boolean hasB = b.pace_of_play != null && b.pace_of_play.length > lastHole;
        if (!hasA || !hasB) {
            return hasA == hasB ? 0 : (hasA ? -1 : 1);
        }
        return a.pace_of_play[lastHole] - b.pace_of_play[lastHole];
    }

    // Returns "E" (empty), "P" (in progress) or "C" (completed) for the foursome's scores in the selected segment
    private String computeStatus(List<ContentValues> mPlayersValues, GeniusModel.Foursome foursome) {
        String[] split;
        int colStart,colEnd;
        // For segments 0 and 1 it scans player values whose player_foursome_id matches and checks
        // one-based score columns from through to, inclusive. Any score other than -1 sets P, and
        // any -1 clears completed. For range 10-18 it checks indexes 9 to 17. A foursome with no
        // players returns E.
        if(selectedSegment!=2){
            colStart = scoringRangesArray.get(selectedSegment).getFrom();
            colEnd = scoringRangesArray.get(selectedSegment).getTo();
            String status = "E";
            boolean empty = true;
            boolean completed = true;
            for(int i=0;i<mPlayersValues.size();i++){
                ContentValues cv = mPlayersValues.get(i);
                if(foursome.players.size()==0) {break;}
                if((Long) cv.get("player_foursome_id")==foursome.foursomeId) {
                    String scores = cv.get("scores").toString();
                    split = (String[]) scores.split(",");
                    for(int j=colStart-1;j<colEnd;j++){
                        if(!split[j].equals("-1")){
                            empty=false;
                            status = "P";
                        }else{
                            completed=false;
                        }
                    }
                }
            }
            // Empty wins. Otherwise the result is C only when at least one score was entered and
            // none was -1, and P in every other case.
            status = empty?"E":((!completed || !status.equals("P"))?status:"C");
            return status;
        }else{
            // Segment 2 checks extra_scores instead, reading every entry of each player's list
            // whatever its length. An empty list counts as incomplete but not as filled.
            String status = "E";
            boolean empty = true;
            boolean completed = true;
            for(int i=0;i<mPlayersValues.size();i++){
                ContentValues cv = mPlayersValues.get(i);
                if(foursome.players.size()==0) {break;}
                if((Long) cv.get("player_foursome_id")==foursome.foursomeId) {
                    String scores = cv.get("extra_scores").toString();
                    if(!scores.equals("")){
                        split = scores.split(",");
                        for(int j=0;j<split.length;j++){
                            if(!split[j].equals("-1")){
                                empty=false;
                                status = "P";
                            }else{
                                completed=false;
                            }
                        }
                    }else{
                        completed=false;
                    }
                }
            }
            status = empty?"E":((!completed || !status.equals("P"))?status:"C");
            return status;
        }
    }


    /**
     * Returns null for null or empty input. The separator is a regular expression for
     * String.split. A part that does not parse stays 0, so "4,x,5" gives [4,0,5] and " 5" with a
     * leading space also gives 0.
     */
    public static int[] unpackIntegerHash(final String string, final String separator)
    {
        int[] values = null;

        if (TextUtils.isEmpty(string) == false)
        {
            final String[] parts = string.split(separator);

            values = new int[parts.length];
            for (int i = 0; i < parts.length; ++i)
            {
                try
                {

                    values[i] = Integer.parseInt(parts[i]);
                }
                catch (NumberFormatException e)
                {

                }
            }
        }

        return values;
    }

    /**
     * CursorAdapter created with auto-requery off. Every item reports id 1 and the name "null",
     * and each bound row shows the name_here string.
     */
    public static class ScoringStationsFoursomeListAdapter extends CursorAdapter
    {
        private LayoutInflater mInflater;
        Context myContext;

        public ScoringStationsFoursomeListAdapter(Context context, Cursor c) {
            super(context, c, false);
            myContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {

            return 1L;
        }

        public String getItemName(int position) {

            return "null";
        }

        @Override
        public void bindView(View view, Context context,
                             Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.title.setText(context.getString(R.string.name_here));
        }

        @Override
        public View newView(Context context, Cursor cursor,
                            ViewGroup parent) {
            // Rows are inflated without a parent and keep a ViewHolder tag that bindView reads to
            // reach the title view.
            View view = mInflater.inflate(R.layout.item_foursome_ss, null, false);

            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.foursome_item_last_names);
            view.setTag(holder);
            return view;
        }

        public static class ViewHolder {
            TextView title;
        }
    }

}
