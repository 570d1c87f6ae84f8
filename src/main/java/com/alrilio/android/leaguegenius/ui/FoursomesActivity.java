/*
 * Shows the foursomes of one round as a searchable list and opens score entry for a foursome the
 * user may edit. onCreate reads the intent extras, builds the custom header and takes the league
 * colour from shared preferences, and it may start a one-time service fetch of the round details.
 * The CursorLoader started in onResume hands the round's scorecard rows to FoursomesAdapter, which
 * groups them into Foursome objects with their players. getView then derives each row's status and
 * next hole through the static helpers and records them in lastHoles and isFoursomeCompleted,
 * which the click handler reads when it builds the intent. Search text restarts the loader, and
 * getView blanks the rows that do not match.
 */
package com.alrilio.android.leaguegenius.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.utils.NextHoleHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the loader callbacks for the scorecard cursor, the query listener for the foursome
 * search box and an action-bar navigation listener that consumes every selection without acting on
 * it.
 */
public class FoursomesActivity extends GeniusActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ActionBar.OnNavigationListener, SearchView.OnQueryTextListener {

    /**
     * Intent extra keys. This screen reads the round id, title and auto-select flag, and writes
     * the selected foursome, last hole, shotgun hole and hole label keys into the intent for
     * SelectScorecardActivity.
     */
    public static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";
    public static final String EXTRA_SELECTED_FOURSOME_ID = "com.alrilio.android.leaguegenius.extra.foursome_id";
    public static final String EXTRA_TITLE = "com.alrilio.android.leaguegenius.extra.title";
    public final static String EXTRA_AUTO_SELECT_FIRST_EDITABLE = "com.alrilio.android.leaguegenius.extra.auto_select_first_editable";
    public static final String EXTRA_LAST_HOLE_MOBILE = "com.alrilio.android.leaguegenius.extra.last_hole_mobile";
    public static final String EXTRA_SHOTGUN_HOLE = "com.alrilio.android.leaguegenius.extra.shotgun_hole";
    public static final String EXTRA_HOLE_LABELS = "com.alrilio.android.leaguegenius.extra.hole_labels";

    private static final String SERVICE_CLIENT_TAG = "scorecard";

    /**
     * Round whose scorecards the loader queries. It defaults to 0 when the intent has no round
     * extra.
     */
    private long mRoundId;
    private long mCurrentFoursomeId;

    private ListView mScorecardFrame;
    private View mEmpty;
    private ProgressDialog mProgressDialog;
    private boolean mAutoSelectFirstEditable;
    private String mTitle;
    /**
     * Set once this screen has jumped straight into the only foursome, so later loads of the same
     * cursor do not open a second score screen.
     */
    public boolean fastForwarded = false;

    /**
     * Decoded and scaled to 100x100 once in onCreate, then reused as the background of every
     * partial-status circle.
     */
    private Bitmap yellowStatusCircle;
    /**
     * Next hole for each foursome id, 1-based, or 0 when no next hole applies. Only getView writes
     * it, so a foursome has an entry only after its row view has been built.
     */
    HashMap<Long, Integer> lastHoles = new HashMap<>();
    /**
     * Completion flag for each foursome id, written by getView and passed to
     * EnterScoresPagerActivity on click.
     */
    HashMap<Long, Boolean> isFoursomeCompleted = new HashMap<>();

    private FoursomesAdapter mAdapter;

    private Typeface proximaNovaFont, proximaNovaFontBold;
    private TextView title;
    private TextView menuImage, backArrow;

    private LinearLayout searchLiniarLayout;
    private SearchView searchView;
    /**
     * Current search text, null until the first query. The loader query ignores it; getView alone
     * filters the rows by it.
     */
    private String mSearchQuery;

    ListView list;
    private FoursomeListAdapter mAdapterList;
    /**
     * Colour built from the league's RGB preference strings, used for the back arrow and for the
     * tint of the checked icon on rows that cannot be edited.
     */
    private int leagueColor;

    private MenuItem mMenuEdit;

    /**
     * Column names for the scorecard query. The int constants below are positions in PROJECTION,
     * so a column added to or reordered in PROJECTION must be matched there.
     */
    interface ScoreQuery {
        String[] PROJECTION = new String[] {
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
                "shotgun_hole"
        };
        String[] PROJECTION_F = new String[] {
                "foursome_id",
                "can_edit",
                "foursome_tee_id",
                "last_hole_mobile",
                "shotgun_hole"
        };
        String[] PROJECTION_P = new String[] {
                "scores",
                "player_id"
        };
        String[] PROJECTION_T = new String[] {
                "hole_labels"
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
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_foursomes);

        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Each league id and name is attached to crash reports. An exception thrown while setting
        // them is ignored so that it cannot stop the screen from opening.
        Fabric.with(this, new Crashlytics());

        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
        } catch (Exception ex) {
        }

        // The action bar still receives the title and up button, but it is hidden; the layout's
        // own title, menu and back views act as the header.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(mTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        // The title text falls back to the foursomes string when the intent has no title. This
        // copy is shown in the header view, while mTitle keeps the raw extra.
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        String titleText = getIntent().getStringExtra(EXTRA_TITLE);
        if (titleText == null) {
            titleText = getString(R.string.foursomes_text);
        }
        mAutoSelectFirstEditable = getIntent().getBooleanExtra(EXTRA_AUTO_SELECT_FIRST_EDITABLE, false);

        // mScorecardFrame and list both refer to the same android.R.id.list view.
        mScorecardFrame = (ListView) findViewById(android.R.id.list);
        mEmpty = findViewById(android.R.id.empty);
        mAdapter = new FoursomesAdapter(this);

        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        title.setText(titleText);

        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(font);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        // The hamburger icon returns to the dashboard for the current league.
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above an existing dashboard
        // instead of adding another one.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                startGeniusActivity(intent);
            }
        });


        backArrow = (TextView) findViewById(R.id.back_image);
        backArrow.setTypeface(font);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Greys the arrow while the finger is down and restores white on any other event.
        // Returning false lets the click listener still run finish().
        backArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                } else {
                    backArrow.setBackgroundColor(Color.WHITE);
                }
                return false;
            }
        });

        // The three colour parts are stored as strings. Integer.parseInt needs each one to be a
        // decimal number, for example "0", "122" and "255" give rgb(0, 122, 255).
        SharedPreferences sharedPreferences = getSharedPreferences("league_colors", 0);
        red_code = sharedPreferences.getString("red_code", null);
        blue_code = sharedPreferences.getString("blue_code", null);
        green_code = sharedPreferences.getString("green_code", null);
        leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        backArrow.setTextColor(leagueColor);

        // Only one of the two header buttons is shown. The back arrow appears when the caller
        // passes show_back_btn, and the menu icon appears otherwise.
        if (!getIntent().getBooleanExtra("show_back_btn", false)) {
            backArrow.setVisibility(View.INVISIBLE);
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
            backArrow.setVisibility(View.VISIBLE);
        }

        yellowStatusCircle = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_status_circle);
        yellowStatusCircle = Bitmap.createScaledBitmap(yellowStatusCircle, 100, 100, true);

        // The magnifier is the SearchView's built-in button, found through the framework id
        // android:id/search_button. A tap anywhere on the surrounding layout clicks it, which
        // expands the search field.
        searchLiniarLayout = (LinearLayout) findViewById(R.id.search_layout);
        int imgId = getResources().getIdentifier("android:id/search_button", null, null);
        searchView = (SearchView) findViewById(R.id.searchFoursome);
        final ImageView searchMagnifier = (ImageView) searchView.findViewById(imgId);

        searchLiniarLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                searchMagnifier.performClick();
            }
        });

        // Fetch the round details once, unless this is a GGID round
        if (!GgidActivity.isRoundGGID && !GgidActivity.foursomesAreFetched) {
            // The static flag is set before the service starts, so re-creating this screen during
            // the same fetch does not start another one.
            GgidActivity.foursomesAreFetched = true;
            final Intent service = new Intent(this, GeniusService.class);
            service.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
            service.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
            service.putExtra("fetch_source", "foursomes_activity");
            startGeniusTask(service);
        }

        // The list is bound to the foursome-grouping BaseAdapter. Its click id is the foursome id,
        // because getItemId returns foursomeId.
        list = (ListView) findViewById(android.R.id.list);
        mAdapterList = new FoursomeListAdapter(this, null);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                boolean shouldUseGrossScoring = false;
                // Only the first player of the first foursome decides the route. More than 21
                // scores, for example 27, sends the user to SelectScorecardActivity, while 21 or
                // fewer, for example 18, opens EnterScoresPagerActivity.
                if (mAdapter.mFoursomes.size() > 0 && mAdapter.mFoursomes.get(0).players.size() > 0 && mAdapter.mFoursomes.get(0).players.get(0).scores.length > 21) {
                    shouldUseGrossScoring = true;
                } else {
                    shouldUseGrossScoring = false;
                }
                if (shouldUseGrossScoring) {
                    // The foursome is looked up again by its id so that its last hole, shotgun
                    // hole and tee hole labels can be passed on.
                    GeniusModel.Foursome selectedFoursome = null;
                    if (mAdapter.mFoursomes.size() > 0) {
                        for (GeniusModel.Foursome f : mAdapter.mFoursomes) {
                            if (f.foursomeId == id) {
                                selectedFoursome = f;
                                break;
                            }
                        }
                    }
                    // Rows that cannot be edited are ignored on click. getView shows a check mark
                    // for them instead of a status circle.
                    if (mAdapter.mFoursomes.get(position).canEdit) {
                        final Intent intent = new Intent(FoursomesActivity.this, SelectScorecardActivity.class);
                        intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                        intent.putExtra(EXTRA_SELECTED_FOURSOME_ID, id);
                        intent.putExtra("show_back_btn", true);
                        intent.putExtra(FoursomesActivity.EXTRA_LAST_HOLE_MOBILE, selectedFoursome.last_hole_mobile);
                        intent.putExtra(FoursomesActivity.EXTRA_SHOTGUN_HOLE, selectedFoursome.shotgun_hole);
                        intent.putExtra(FoursomesActivity.EXTRA_HOLE_LABELS, selectedFoursome.tee.hole_labels);
                        startGeniusActivity(intent);
                    }

                } else {
                    if (mAdapter.mFoursomes.get(position).canEdit) {
                        final Intent intent = new Intent(FoursomesActivity.this, EnterScoresPagerActivity.class);
                        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
                        // Both map lookups depend on getView having already built this row, which
                        // is true for any row the user can see and tap.
                        intent.putExtra("is_foursome_completed", isFoursomeCompleted.get(id));
                        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", id);
                        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
                        intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", lastHoles.get(id));
                        startGeniusActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLoader reuses loader 0 if it already exists, so returning to this screen redelivers
        // the current cursor rather than starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-visible progress dialog from outliving its window when the
        // activity is destroyed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultStatus, Bundle result) {
        super.onServiceResult(task, resultStatus, result);

        switch(resultStatus) {
            case 3:
                // The dialog is not cancelable, so it stays until status 4 or 5 arrives
                // or the screen is destroyed. An earlier dialog still showing is replaced.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = ProgressDialog.show(this, null,
                        getString(R.string.loading_foursomes), true, false);
                break;

            case 5:
            case 4:
                // mProgressDialog is assigned only on status 3. If 4 or 5 arrives without it, the
                // dismiss fails and the exception is swallowed.
                try {
                    mProgressDialog.dismiss();
                }
                catch (Exception ex) {
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_foursomes_ss, menu);
        // The menu is inflated, but the search box wired here is the SearchView from the page
        // layout, not a menu item.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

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
    public boolean onQueryTextChange(String query) {
        search(query);
        return true;
    }

    /**
     * Restarting the loader reloads the same rows. The redelivered cursor rebuilds the adapter,
     * and getView filters with the new mSearchQuery, so the list narrows as the user types.
     */
    public void search(String search){
        mSearchQuery = search;
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** {@inheritDoc} */
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Rows come sorted by foursome id and then by player position. That order fixes the row
        // numbering in the list and the order of players inside each foursome.
        return new CursorLoader(this,
                GeniusModel.Round.buildRoundScorecardsUri(mRoundId),
                ScoreQuery.PROJECTION, null, null, "foursome._id, position");
    }

    /** {@inheritDoc} */
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor reads through the whole cursor, which leaves it past the last row; the
        // moveToFirst below returns it to the first row.
        mAdapter.changeCursor(cursor);
        // The empty view appears only once the base class's first service task has finished. This
        // keeps "no foursomes" from flashing while the first fetch is still running.
        mEmpty.setVisibility(mFinishedFirstTask && mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        if (mAdapter.getCount() > 0) {
            String roundNameStr = new String();
            if (cursor.moveToFirst()) {
                roundNameStr = cursor.getString(ScoreQuery.ROUND_NAME);
            }
            // For each index in FoursomeHandler's foursome list, loadFoursome builds the row view
            // off-screen. This fills lastHoles and isFoursomeCompleted before any click or
            // fast-forward reads them.
            List<ContentValues> foursomes = FoursomeHandler.mFoursomesValues;
            List<ContentValues> players = FoursomeHandler.mPlayersValues;
            if (foursomes != null) {
                int count = foursomes.size();
                for (int i = 0; i < count; i++) {
                    loadFoursome(i);
                }
            }
        }

        // With exactly one foursome, the screen opens that foursome's score entry directly and
        // closes itself.
        if (mAdapter.getCount() == 1 && !fastForwarded) {
            // Column 1 is CAN_EDIT of the first row, because the cursor was moved to the first row
            // above, so the jump happens only when that foursome is editable.
            if (cursor.getInt(1) == 1) {
                fastForwarded = true;
                long id = mAdapter.getItemId(0);

                // Same routing rule as the click handler: more than 21 scores for the first player
                // goes to scorecard selection, otherwise to the score pager.
                boolean shouldUseGrossScoring = false;
                if (mAdapter.mFoursomes.size() > 0 && mAdapter.mFoursomes.get(0).players.size() > 0 && mAdapter.mFoursomes.get(0).players.get(0).scores.length > 21) {
                    shouldUseGrossScoring = true;
                } else {
                    shouldUseGrossScoring = false;
                }
                if (shouldUseGrossScoring) {
                    GeniusModel.Foursome selectedFoursome = null;
                    if (mAdapter.mFoursomes.size() > 0) {
                        for (GeniusModel.Foursome f : mAdapter.mFoursomes) {
                            if (f.foursomeId == id) {
                                selectedFoursome = f;
                                break;
                            }
                        }
                    }
                    final Intent intent = new Intent(this, SelectScorecardActivity.class);
                    intent.putExtra(EXTRA_ROUND_ID, mRoundId);
                    intent.putExtra(EXTRA_SELECTED_FOURSOME_ID, id);
                    intent.putExtra("show_back_btn", true);
                    intent.putExtra(FoursomesActivity.EXTRA_LAST_HOLE_MOBILE, selectedFoursome.last_hole_mobile);
                    intent.putExtra(FoursomesActivity.EXTRA_SHOTGUN_HOLE, selectedFoursome.shotgun_hole);
                    intent.putExtra(FoursomesActivity.EXTRA_HOLE_LABELS, selectedFoursome.tee.hole_labels);
                    startGeniusActivity(intent);
                } else {
                    final Intent intent = new Intent(this, EnterScoresPagerActivity.class);
                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", id);
                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
                    intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", lastHoles.get(id));
                    startGeniusActivity(intent);
                }

                // Finishing removes this list from the back stack, so going back from the score
                // screen skips the single-row list.
                finish();
            }

        }

    }

    /** {@inheritDoc} */
    public void onLoaderReset(Loader<Cursor> loader) {
        // An empty list is passed to the adapter's rebuild, so it shows no rows until the next
        // cursor arrives.
        mAdapter.changeCursor(null);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return true;
    }

    /**
     * Sets mCurrentFoursomeId and calls getView with no view to recycle and no parent, only for
     * its side effects on the hole and completion maps. An index past the adapter's count is
     * skipped.
     */
    public void loadFoursome(int position) {

        if (mAdapter.getCount() > position) {
            mCurrentFoursomeId = mAdapter.getItemId(position);
            mAdapter.getView(position, null, null);
        }

    }

    /**
     * Picks the hole after lastHoleMobile among the 0-based available hole indexes and returns it
     * as text. Example: with holes [0..8] and lastHoleMobile 4, the first hole whose hole + 1 is
     * above 4 is 4, so the result is "5". With lastHoleMobile 9, which is last + 1, play wraps to
     * the first hole and the result is "1".
     */
    public static String computeNextHole(List<Integer> availableHolesList, int lastHoleMobile) {
        int next_hole = lastHoleMobile;
        if (availableHolesList.size() > 0) {
            // When no listed hole lies past lastHoleMobile, the loop finds nothing and the input
            // is returned unchanged. An empty list also returns the input.
            if (lastHoleMobile != availableHolesList.get(availableHolesList.size() - 1) + 1) {
                for (int hole: availableHolesList) {
                    if (hole + 1 > lastHoleMobile) {
                        next_hole = hole + 1;
                        break;
                    }
                }

            } else {
                next_hole = availableHolesList.get(0) + 1;
            }
        }
        return String.valueOf(next_hole);
    }

    /**
     * Returns the player seated at the given position. If several players match, the last one
     * wins, and if none matches the result is null.
     */
    public static GeniusModel.Player playerOnPosition(int position, GeniusModel.Foursome foursome) {
        GeniusModel.Player player = null;
		for (GeniusModel.Player mPlayer : foursome.players) {
            if (mPlayer.position == position) player = mPlayer;
		}
        return player;
    }

    /**
     * Returns a two-element list: a status type ("empty", "completed", "yellowPartial" or
     * "bluePartial") and the message shown for it. Only holes that computeAvailableHoles finds
     * between holeIndex and holeCount are counted. A hole is complete when every player counts for
     * it and started when at least one does.
     */
    public static List<String> completedHolesStatus(Context context, GeniusModel.Foursome foursome, int holeIndex, int holeCount, GeniusModel.Player[] transPlayers)
    {
        List<GeniusModel.Player> players;
        // transPlayers is used only when foursome is null, so one of the two must be non-null.
        if (foursome != null) players = foursome.players; else players = Arrays.asList(transPlayers);

        List<Integer> availableHolesList = computeAvailableHoles(players, holeIndex, holeCount);
        int availableHolesCount = availableHolesList.size();
        int playerCount = players.size();

        int playedAnyHolesCount = 0;
        int totalCompleteHolesCount = 0;
        int startedHolesCount = 0;

        for (int currentHole : availableHolesList) {
            int holeScoreCount = 0;
            for (GeniusModel.Player player : players) {
                // The score is turned into text, so it is never null or empty, and -1 and -3 are
                // treated as "no score". Every player's scores array must reach currentHole.
                String score = Integer.toString(player.scores[currentHole]);
                if (score != null && !score.equals("") && !score.equals("-1") && !score.equals("-3")) {
                    ++holeScoreCount;
                    playedAnyHolesCount = 1;
                }
                // A hole marked "x" in the player's regime counts toward the hole being scored
                // even without a real score. A null scoring_regime_array is skipped; otherwise it
                // must be at least currentHole + 1 long.
                if (player.scoring_regime_array != null && "x".equals(player.scoring_regime_array[currentHole])) {
                    ++holeScoreCount;
                }
            }
            // Example with 3 players: 3 counts makes the hole complete and started, while 1 count
            // makes it started only.
            if (holeScoreCount != 0) {
                if (holeScoreCount == playerCount) {
                    totalCompleteHolesCount += 1;
                    startedHolesCount += 1;
                } else if (holeScoreCount < playerCount) {
                    startedHolesCount += 1;
                }
            }
        }

        String msgP1 = context.getString(R.string.hole_without_caps);
        String msgP2 = context.getString(R.string.holes_text);
        String msgP3 = context.getString(R.string.partial_text);
        String msgP1Foursomes = context.getString(R.string.hole_completed);

        // "bluePartial" stays the type for the partial case in which some holes have not been
        // started yet.
        String statusType = "bluePartial";
        String msg;

        // Check if we have any score in this foursome
        if (playedAnyHolesCount == 0) {
            msg = context.getString(R.string.no_holes_completed);
            statusType = "empty";
        }
        // Check if all the score are completed for this foursome
        else if (totalCompleteHolesCount == availableHolesCount && totalCompleteHolesCount > 0 && availableHolesCount > 0) {
            msg = context.getString(R.string.all_holes_completed);
            statusType = "completed";
        }
        else if (totalCompleteHolesCount < availableHolesCount) {
            int partialHolesCount = availableHolesCount - totalCompleteHolesCount;
            int startedPartialCount = startedHolesCount - totalCompleteHolesCount;
            // Every available hole has at least one score
            if (startedHolesCount == availableHolesCount && partialHolesCount > 0) {
                // Example: 9 holes all started and 7 of them complete gives "9 holes (2 partial)."
                // with the yellow status.
                msg = availableHolesCount == 1 ?
                        String.valueOf(availableHolesCount) + " " + msgP1 :
                        String.valueOf(availableHolesCount) + " " + msgP2;
                msg += " (" + String.valueOf(partialHolesCount) + " " + msgP3 + ").";
                statusType = "yellowPartial";
            } else if (startedHolesCount < availableHolesCount && startedHolesCount > 0 && startedPartialCount > 0) {
                msg = startedHolesCount == 1 ?
                        String.valueOf(startedHolesCount) + " " + msgP1 :
                        String.valueOf(startedHolesCount) + " " + msgP2;
                msg += " (" + String.valueOf(startedPartialCount) + " " + msgP3 + ").";
            } else if (totalCompleteHolesCount > 0) {
                msg = String.valueOf(totalCompleteHolesCount) + " " + msgP1Foursomes;
            } else {
                msg = context.getString(R.string.no_holes_completed);
                statusType = "empty";
            }
        }
        else {
            msg = context.getString(R.string.no_holes_completed);
            statusType = "empty";
        }

        // Index 0 is the status type that getView switches on for the circle colour, and index 1
        // is the display message.
        List<String> status = new ArrayList<String>();
        status.add(statusType);
        status.add(msg);
        return status;
    }

    /**
     * Lists the 0-based hole indexes in [startHole, endHole) for which at least one player's
     * regime entry is "editable". Example: if any player has "editable" at indexes 0 to 8 only,
     * the result is [0..8]. A non-null regime array must be at least endHole long.
     */
    public static List<Integer> computeAvailableHoles(List<GeniusModel.Player> players, int startHole, int endHole) {

        List<Integer> availableHolesList = new ArrayList<>();
        for (int index = startHole; index < endHole; index++) {
            Boolean atLeastOne = false;
            for (GeniusModel.Player currentPlayer : players) {
                if (currentPlayer.scoring_regime_array != null && currentPlayer.scoring_regime_array[index] != null && currentPlayer.scoring_regime_array[index].equals("editable")) {
                    atLeastOne = true;
                    break;
                }
            }
            if (atLeastOne) {
                availableHolesList.add(index);
            }
        }

        return availableHolesList;
    }

    /**
     * Turns a delimited string of integers into an int array, and returns null for a null or empty
     * string. The delimiter is a regular expression passed to String.split.
     */
    public static int[] unpackIntegerHash(String string, String delimiter) {
        int[] results = null;
        if (!TextUtils.isEmpty(string)) {
            // split drops trailing empty pieces, so "4,5," gives two entries, while an inner empty
            // piece stays: "4,,5" gives three.
            String[] strings = string.split(delimiter);
            results = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                try {
                    // A piece that is not a number is left as 0. For example, "4,a,5" gives [4, 0,
                    // 5].
                    results[i] = Integer.parseInt(strings[i]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return results;
    }



    /**
     * Turns the flat player rows of the cursor into one list item per foursome. getView builds
     * each row fresh, without reusing convertView, and writes the hole and completion maps of the
     * outer activity.
     */
    public class FoursomesAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Public because the activity's click and fast-forward code index it by list position and
         * search it by foursome id.
         */
        public List<GeniusModel.Foursome> mFoursomes;

        public FoursomesAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mFoursomes = new ArrayList<GeniusModel.Foursome>();
            float dp = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Each cursor row is one player. The first row seen for a foursome id creates the Foursome
         * and supplies its tee, edit flag, last hole and shotgun hole, and every row, that first
         * one included, adds a player. As a result, every foursome holds at least one player.
         */
        public void changeCursor(Cursor cursor) {
            mFoursomes.clear();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long foursomeId = cursor.getLong(ScoreQuery.FOURSOME_ID);
                    GeniusModel.Foursome foursome = null;
                    // A linear search over the foursomes built so far finds the group for this
                    // row, so rows of one foursome are merged even if they are not adjacent.
                    for (GeniusModel.Foursome currentFoursome: mFoursomes) {
                        if (currentFoursome.foursomeId == foursomeId) {
                            foursome = currentFoursome;
                            break;
                        }
                    }
                    if (foursome == null) {
                        foursome = new GeniusModel.Foursome();
                        foursome.foursomeId = foursomeId;
                        foursome.canEdit = cursor.getInt(ScoreQuery.CAN_EDIT) == 1;
                        foursome.tee.handicaps = unpackIntegerHash(cursor.getString(ScoreQuery.HANDICAPS), ",");
                        foursome.tee.pars = unpackIntegerHash(cursor.getString(ScoreQuery.PARS), ",");
                        foursome.tee.yardages = unpackIntegerHash(cursor.getString(ScoreQuery.YARDAGES), ",");
                        foursome.last_hole_mobile = cursor.getInt(ScoreQuery.LAST_HOLE_MOBILE);
                        foursome.shotgun_hole = cursor.getInt(ScoreQuery.SHOTGUN_HOLE);

                        // Without stored labels the tee gets "1" to "18". Stored labels lose their
                        // brackets and are split on commas, and any quotes are left in for getView
                        // to strip.
                        if (cursor.getString(ScoreQuery.HOLE_LABELS) == null) {
                            String[] holeLabels = new String[18];
                            for (int i = 1; i <= 18; i++) {
                                holeLabels[i - 1] = "" + i;
                            }
                            foursome.tee.hole_labels = holeLabels;
                        } else {
                            foursome.tee.hole_labels = cursor.getString(ScoreQuery.HOLE_LABELS).replace("[", "").replace("]", "").split(",");
                        }

                        mFoursomes.add(foursome);
                    }
                    GeniusModel.Player player = new GeniusModel.Player();
                    player.position = cursor.getInt(ScoreQuery.PLAYER_POSITION);
                    player.name = cursor.getString(ScoreQuery.PLAYER_NAME);
                    player.last_name = cursor.getString(ScoreQuery.PLAYER_LAST_NAME);
                    player.courseHandicap = cursor.getString(ScoreQuery.COURSE_HANDICAP);
                    player.scores = unpackIntegerHash(cursor.getString(ScoreQuery.PLAYER_SCORES), ",");
                    if (cursor.getString(ScoreQuery.SCORING_REGIME_ARRAY) != null) {
                        String string = cursor.getString(ScoreQuery.SCORING_REGIME_ARRAY);
                        // Cuts the two leading characters [" and the two trailing characters "],
                        // then splits on "," between the quotes. For example, ["editable","x"]
                        // becomes [editable, x].
                        string = string.substring(2, string.length() - 2);
                        player.scoring_regime_array = string.split("\",\"");
                    }

                    // The player is added to the foursome found or created above, so players keep
                    // the cursor's position order.
                    foursome.players.add(player);
                } while (cursor.moveToNext());
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFoursomes.size();
        }

        @Override
        public Object getItem(int position) {
            return mFoursomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mFoursomes.get(position).foursomeId;
        }

        /**
         * Builds the row for one foursome. Its name line, hole status and next hole come from that
         * foursome's players. A row that does not match the search is replaced by a blank item.
         */
        @Override
        @TargetApi(21)
        public View getView(int position, View convertView, ViewGroup parent) {
            list.setDivider(null);
            GeniusModel.Foursome foursome = mFoursomes.get(position);

            String previousName = "";
            String lastNames = "";
            // Joins first names as "A / B / C". The loop adds a trailing " / ", and the three
            // characters after it are cut off; changeCursor guarantees at least one player.
            for(int i=0; i<foursome.players.size(); i++){
                previousName = foursome.players.get(i).name;
                lastNames = lastNames + previousName + " / ";
            }
            lastNames = lastNames.substring(0, lastNames.length() - 3);

            // A row stays visible when there is no query, when the joined names contain it
            // (ignoring case), or when the 1-based row number contains it. The query "3" matches
            // rows 3 and 13.
            if (TextUtils.isEmpty(mSearchQuery)
                    || TextUtils.isEmpty(mSearchQuery)
                    || lastNames.toLowerCase().contains(mSearchQuery.toLowerCase())
                    || String.valueOf(position + 1).contains(mSearchQuery.toLowerCase())) {
            } else {
                View view = mInflater.inflate(R.layout.item_blank, parent, false);
                return view;
            }

            View view = mInflater.inflate(R.layout.item_foursome, null, false);

            final TextView foursomeLastNames = (TextView) view.findViewById(R.id.foursome_item_last_names);
            final TextView foursomeHoleNumber = (TextView) view.findViewById(R.id.next_hole_text);
            final TextView foursomeNumber = (TextView) view.findViewById(R.id.foursome_number);
            TextView next = (TextView) view.findViewById(R.id.next_label);
            next.setTypeface(proximaNovaFont);

            foursomeNumber.setText(String.valueOf(position + 1) + ".");
            // The players are copied into an array because NextHoleHelper takes an array.
            GeniusModel.Player[] players = new GeniusModel.Player[foursome.players.size()];
            for (int k = 0; k < foursome.players.size(); ++k) {
                players[k] = foursome.players.get(k);
            }
            foursomeLastNames.setText(lastNames);

            // Status counts holes over the whole length of the first player's score array. The
            // next-hole lookup uses only the first 18 hole indexes, so the regime arrays must
            // reach both lengths.
            List<String> status = completedHolesStatus(FoursomesActivity.this, foursome, 0, foursome.players.get(0).scores.length, null);
            List<Integer> availableHolesList = computeAvailableHoles(foursome.players, 0, 18);

            // Highlight the row briefly on touch
            final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            // Greys the row on touch only when it can be edited, then turns it back to white after
            // 200 ms. Returning false lets the list's item click still fire.
            relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mAdapter.mFoursomes.get(position).canEdit) {
                            relativeLayout.setBackgroundColor(Color.rgb(213, 213, 213));
                        }
                        // The Thread is never started. postDelayed only runs it as a Runnable, so
                        // its body already executes on the UI thread.
                        Thread t = new Thread(new Runnable(){
                            public void run(){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        relativeLayout.setBackgroundColor(Color.WHITE);
                                    }
                                });
                            }
                        });
                        relativeLayout.postDelayed(t, 200);
                    }
                    return false;
                }
            });

            ImageView imageView = null;

            // Next hole function
            if (!status.get(0).equals("completed") && foursome.players.get(0).scores.length <= 21) {

                // Shown only for unfinished scorecards of at most 21 scores. The helper's 0-based
                // hole plus one gives the 1-based next hole stored in lastHoles.
                imageView = (ImageView) view.findViewById(R.id.status_circle);
                int next_hole = NextHoleHelper.recomputeCurrentHole(availableHolesList, foursome.last_hole_mobile, foursome.shotgun_hole, players) + 1;
                String holeNumber = String.valueOf(next_hole);
                // The label at next_hole - 1 replaces the number, with stored quotes removed; for
                // example, next_hole 10 shows the tenth tee label.
                holeNumber = foursome != null && foursome.tee != null && foursome.tee.hole_labels != null ? foursome.tee.hole_labels[next_hole - 1].replace("\"", "") : holeNumber;
                foursomeHoleNumber.setText(holeNumber);
                lastHoles.put(foursome.foursomeId, next_hole);
                isFoursomeCompleted.put(foursome.foursomeId, false);
            } else {
                // Completed foursomes, and scorecards with more than 21 scores, hide the next-hole
                // block, record 0 as the last hole and are marked completed.
                imageView = (ImageView) view.findViewById(R.id.status_circle_2);
                view.findViewById(R.id.hole_and_circle_layout).setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                foursomeHoleNumber.setText("");
                lastHoles.put(foursome.foursomeId, 0);
                isFoursomeCompleted.put(foursome.foursomeId, true);
            }

            // Both "yellowPartial" and "bluePartial" fall to the default and show the yellow
            // bitmap.
            switch (status.get(0)) {
                case "empty":
                    imageView.setBackground(getResources().getDrawable(R.drawable.gray_status_circle));
                    break;
                case "completed":
                    imageView.setBackground(getResources().getDrawable(R.drawable.green_status_circle));
                    break;
                default:
                    imageView.setBackground(new BitmapDrawable(getResources(), yellowStatusCircle));
                    break;
            }

            // An editable row keeps the status circle chosen above.
            if (mAdapter.mFoursomes.get(position).canEdit) {

            } else {
                imageView = (ImageView) view.findViewById(R.id.status_circle_2);
                view.findViewById(R.id.hole_and_circle_layout).setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageView2)).setVisibility(View.INVISIBLE);
                // Read-only rows swap every status view for a check mark. It is tinted with the
                // league colour only on API 21 and above, where setBackgroundTintList exists.
                imageView = (ImageView) view.findViewById(R.id.checked);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    imageView.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
                }
                imageView.setVisibility(View.VISIBLE);
            }

            foursomeNumber.setTypeface(proximaNovaFont);
            foursomeLastNames.setTypeface(proximaNovaFont);

            view.setVisibility(View.VISIBLE);
            return view;
        }
    }

    /**
     * Cursor-backed adapter that inflates the same foursome row layout and sets its name text to
     * the name_here string.
     */
    public static class FoursomeListAdapter extends CursorAdapter {
        Context myContext;
        private LayoutInflater mInflater;

        public FoursomeListAdapter(Context c, Cursor cur) {
            super(c, cur, false);
            myContext = c;
            mInflater = LayoutInflater.from(c);
        }

        public String getItemName(int position) {
            String name = "null";
            return name;
        }

        public long getItemId(int position) {
            return 1;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder)view.getTag();
            holder.title.setText(context.getString(R.string.name_here));
        }

        /**
         * Inflates the row once and caches its last-names TextView in a ViewHolder tag, so
         * bindView can set the text without another lookup.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_foursome, null, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.foursome_item_last_names);
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Holds the one view that bindView updates for each row.
         */
        public static class ViewHolder {
            TextView title;
        }
    }
}
