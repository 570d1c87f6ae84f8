/*
 * Shows one foursome's round as up to three selectable scorecards of 18 holes each. Each card gets
 * a status circle and a next hole, and tapping a card opens the score entry pager for it. onResume
 * starts two cursor loaders. Loader 0 fills the adapter's players and their score slots, and
 * loader 1 finds this foursome's row and replaces the last hole and shotgun hole taken from the
 * intent. Each delivery sets one of two flags, and the list gets its adapter and click handler
 * only once both flags are set and the card count is positive. getView records a last hole and a
 * completion flag per card, and the click handler reads them back by card position.
 */
package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.utils.NextHoleHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectScorecardActivity extends GeniusActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ActionBar.OnNavigationListener, SearchView.OnQueryTextListener {

    public static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";
    public static final String EXTRA_FOURSOME_ID = "com.alrilio.android.leaguegenius.extra.foursome_id";
    public static final String EXTRA_TITLE = "com.alrilio.android.leaguegenius.extra.title";
    private TextView backArrow;
    private static final String SERVICE_CLIENT_TAG = "select_scorecard";
    SelectScorecardAdapter mAdapter;
    private View mEmpty;
    private long mRoundId;
    private long mFoursomeId;
    /**
     * Both start from intent extras with defaults 0 and 1. They are overwritten when loader 1
     * finds this foursome's row, and getView hands them to NextHoleHelper.
     */
    public int lastHoleMobile;
    public int shotgunHole;
    /**
     * Each list has one entry per card position 0 to 2. getView writes the entries as rows are
     * drawn, and the item click handler reads them through the row id, which getItemId makes equal
     * to the position.
     */
    List<Integer> lastHoles = new ArrayList<Integer>(Arrays.asList(0, 0, 0));
    List<Boolean> isScorecardCompleted = new ArrayList<Boolean>(Arrays.asList(false, false, false));
    /**
     * firstLoaded is set when loader 1 finds this foursome's row, and secondLoaded when loader 0
     * yields at least one player. onLoadFinished needs both before it binds the list.
     */
    boolean firstLoaded = false,secondLoaded = false;
    ListView list;
    private Typeface proximaNovaFont,proximaNovaFontBold;
    private TextView title,menuImage;
    private String mTitle;
    private SelectScorecardListAdapter mAdapterList;
    String[] holeLabels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_select_scorecard);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        Fabric.with(this, new Crashlytics());
        // Any failure while tagging crash reports is swallowed, so the rest of setup still runs.
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
        } catch (Exception e) {

        }


        final ActionBar ab = getSupportActionBar();
        ab.setTitle(mTitle);
        ab.setDisplayHomeAsUpEnabled(true);
        // The action bar is hidden, so the layout's own menu and back controls wired below are the
        // visible navigation.
        ab.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        mFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);
        lastHoleMobile = getIntent().getIntExtra("com.alrilio.android.leaguegenius.extra.last_hole_mobile", 0);
        shotgunHole = getIntent().getIntExtra("com.alrilio.android.leaguegenius.extra.shotgun_hole", 1);
        holeLabels = getIntent().getStringArrayExtra("com.alrilio.android.leaguegenius.extra.hole_labels");
        Bitmap mutableBitmap;
        // The circle is decoded and scaled to 100 by 100 pixels once here, and every row with a
        // partial card reuses that one bitmap.
        mutableBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.yellow_status_circle);
        yellowStatusCircle = Bitmap.createScaledBitmap(mutableBitmap,100,100,true);
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");


        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);
        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(iconFont);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),DashboardActivity.class);
                // CLEAR_TOP brings back a dashboard already in the task, closing the activities
                // above it, and the current league id goes along.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                startGeniusActivity(intent);

            }
        });


        backArrow = (TextView) findViewById(R.id.back_image);
        backArrow.setTypeface(iconFont);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every action other than ACTION_DOWN, including UP and CANCEL, restores white.
                // Returning false lets the click listener still fire.
                if(event.getAction() != MotionEvent.ACTION_DOWN)
                {
                    backArrow.setBackgroundColor(Color.WHITE);
                }
                else
                {
                    backArrow.setBackgroundColor(Color.rgb(213,213,213));
                }
                return false;
            }
        });

        // League colours are stored as decimal strings, one per channel, and are parsed into an
        // RGB colour for the back arrow.
        SharedPreferences sharedPreferences = this.getSharedPreferences("league_colors",0);
        red_code = sharedPreferences.getString("red_code",null);
        blue_code = sharedPreferences.getString("blue_code",null);
        green_code = sharedPreferences.getString("green_code",null);
        int backBtnColor = Color.rgb(Integer.parseInt(red_code),Integer.parseInt(green_code),Integer.parseInt(blue_code));
        backArrow.setTextColor(backBtnColor);

        // show_back_btn chooses between the back arrow, which finishes, and the hamburger menu,
        // which opens the dashboard. INVISIBLE keeps the arrow's space in the layout, while GONE
        // removes the menu's space.
        boolean isScoreTab = getIntent().getBooleanExtra("show_back_btn",false);
        if(isScoreTab == false) {
            backArrow.setVisibility(View.INVISIBLE);
            menuImage.setVisibility(View.VISIBLE);
        }
        else
        {
            menuImage.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
        }
        firstLoaded = secondLoaded = false;

        mAdapter = new SelectScorecardAdapter(this);
        mAdapterList = new SelectScorecardListAdapter(this,null);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Both flags are cleared before initLoader, so the list is only rebound after both loaders
        // deliver again. initLoader reuses an existing loader, which redelivers its last cursor on
        // resume.
        firstLoaded = false;
        secondLoaded = false;
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 0 reads this foursome's players sorted by position. Loader 1 reads every
        // scorecard of the round. The fixed column indexes in changeCursor depend on the order of
        // these two borrowed projections.
        if (id == 0) {
            Uri foursomeScoresUri = GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId);
            return new CursorLoader(this, foursomeScoresUri,
                    EnterScoresActivity.EditScoreQuery.PROJECTION, null, null,"position");
        }
        else
        {

            Uri roundScorecardsUri = GeniusModel.Round.buildRoundScorecardsUri(mRoundId);
            return new CursorLoader(this, roundScorecardsUri,
                    FoursomesActivity.ScoreQuery.PROJECTION,null,null,"foursome._id, position");
        }
    }
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor routes the cursor by loader id and sets the matching flag as a side effect.
        // The check below therefore sees the state after this delivery.
        mAdapter.changeCursor(data,loader.getId());
        if(firstLoaded && secondLoaded ) {

            if(mAdapter.getCount() > 0)
            {

            }

        }
        if (firstLoaded && secondLoaded && mAdapter.getCount() > 0) {
            // The flags are cleared once the list is bound, so a later rebind waits for both
            // loaders to deliver again.
            firstLoaded = false;
            secondLoaded = false;
            list = (ListView) findViewById(android.R.id.list);
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent select_scorecard_page = new Intent(SelectScorecardActivity.this, EnterScoresPagerActivity.class);
                    // These extras use keys with a different prefix from this activity's own
                    // EXTRA_ constants, so the pager must read these exact strings.
                    select_scorecard_page.putExtra("com.golfgenius.android.leaguegenius.extra.round_id",mRoundId);
                    select_scorecard_page.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mFoursomeId);
                    // id equals the position because getItemId returns the position, so it indexes
                    // the three-entry lists directly.
                    boolean isScoreCardComplete = isScorecardCompleted.get((int)id);
                    select_scorecard_page.putExtra("is_scorecard_completed",isScoreCardComplete);
                    select_scorecard_page.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard",(int)id);
                    select_scorecard_page.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole",lastHoles.get((int)id));
                    startGeniusActivity(select_scorecard_page);
                }
            });

        }

    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor is ignored by both branches of changeCursor, so the stored players and
        // hole values stay as they were.
        mAdapter.changeCursor(null,loader.getId());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getServiceClientTag() {
       return SERVICE_CLIENT_TAG;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * The rows come from a Player array rather than from a cursor. changeCursor copies loader 0
     * rows into that array and copies loader 1 values into the activity's fields.
     */
    public class SelectScorecardAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        public GeniusModel.Player[] mPlayers;
        GeniusModel.Foursome mFoursome;

        public SelectScorecardAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFoursome = new GeniusModel.Foursome();
        }

        public void changeCursor(Cursor cursor,int id) {
            if(id == 0) {
                if (cursor != null) {
                    // The default of 18 slots applies only until some row has a non-empty score
                    // string. Later rows with empty strings reuse the previous row's length.
                    int total_scores_length = 18;
                    if (cursor.moveToFirst()) {
                        mPlayers = new GeniusModel.Player[cursor.getCount()];

                        do {
                            GeniusModel.Player p = new GeniusModel.Player();
                            // Column 5 holds comma-separated score slots. For example, "4,5,,3"
                            // gives four slots, and the empty slot fails to parse and stays -1.
                            // Trailing empty entries are dropped by split, so "4,5,," gives only
                            // two slots.
                            String scoresStr = cursor.getString(5);
                            String[] scoresStrArr = null;
                            if (!TextUtils.isEmpty(scoresStr)) {
                                scoresStrArr = scoresStr.split(",");
                                total_scores_length = scoresStrArr.length;
                            }
                            p.scores = new int[total_scores_length];
                            for (int i = 0; i < p.scores.length; i++) {
                                p.scores[i] = -1;
                            }
                            if (scoresStrArr != null) {

                                for (int i = 0; i < scoresStrArr.length; i++) {
                                    try {
                                        if (p.scores.length > i)
                                            p.scores[i] = Integer.parseInt(scoresStrArr[i]);
                                    } catch (NumberFormatException nfe) {
                                    }
                                }

                            }
                            if (p.scores == null) {
                                p.scores = new int[total_scores_length];
                            }

                            p.playerId = cursor.getLong(3);
                            p.name = cursor.getString(6);

                            if (cursor.getString(13) != null) {
                                String h = cursor.getString(13);
                                // Two characters are stripped from each end and the rest is split
                                // on quote-comma-quote. For example, ["a","b"] becomes a","b and
                                // then the array {a, b}.
                                h = h.substring(2, h.length() - 2);
                                p.scoring_regime_array = h.split("\",\"");
                            }


                            // Players are stored by cursor position, so their order follows the
                            // loader's sort on position.
                            mPlayers[cursor.getPosition()] = p;
                        } while (cursor.moveToNext());
                        if (mPlayers.length > 0)
                        {
                            // This assigns to the activity's adapter, the only instance onCreate
                            // creates, and then marks the player loader as done.
                            mAdapter.mPlayers = mPlayers;
                            secondLoaded = true;
                        }
                    }
                }
            }
            else
            {
                if (cursor != null)
                {
                    if (cursor.moveToFirst()) {
                        do {
                            // Every row of the round is scanned, and the values from the row whose
                            // column 0 matches this foursome are kept. If no row matches,
                            // firstLoaded stays false and the list is never bound.
                            if (cursor.getLong(0) == mFoursomeId) {
                                lastHoleMobile = cursor.getInt(13);
                                shotgunHole = cursor.getInt(16);
                                firstLoaded = true;
                            }

                        }while (cursor.moveToNext());

                    }
                }
            }
        }

        @Override
        public int getCount() {
            // The card count comes from the first player's slot count. For example, 63 slots gives
            // 3 cards, 42 slots gives 2, and 21 or fewer gives 0.
            if(mPlayers != null && mPlayers.length > 0) {
                int totalEntryLength = mPlayers[0].scores.length;
                int total = 0;
                if (totalEntryLength > 21)
                    total = 2;
                if (totalEntryLength > 42)
                    total = 3;
                return total;
            }
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // A new row is inflated on every call and convertView is ignored, so each touch
            // listener is tied to its own fresh row.
            final View row = mInflater.inflate(R.layout.item_select_scorecard, null, false);
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        row.setBackgroundColor(Color.rgb(213,213,213));

                        // The Thread is only used as a Runnable passed to postDelayed. It is never
                        // started, so its run executes on the main thread after about 200 ms and
                        // resets the row to white.
                        Thread thread2 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        row.setBackgroundColor(Color.WHITE);
                                    }
                                });
                            }
                        });
                        row.postDelayed(thread2,200);
                    }

                    return false;
                }
            });
            if(mPlayers != null && mPlayers.length > 0) {

            TextView start_hole = (TextView) row.findViewById(R.id.start_hole);
            TextView finish_hole = (TextView) row.findViewById(R.id.finish_hole);
            TextView next_hole_text = (TextView) row.findViewById(R.id.next_hole_text);
            TextView lines = (TextView) row.findViewById(R.id.lines);
            ImageView status_circle = (ImageView) row.findViewById(R.id.status_circle);
            TextView hole_tag = (TextView) row.findViewById(R.id.hole_tag);
            TextView next_txt = (TextView) row.findViewById(R.id.next_txt);
            start_hole.setTypeface(proximaNovaFont);
            finish_hole.setTypeface(proximaNovaFont);
            lines.setTypeface(proximaNovaFont);
            next_txt.setTypeface(proximaNovaFont);
            hole_tag.setTypeface(proximaNovaFont);
            next_hole_text.setTypeface(proximaNovaFont);


            String scorecard_completion = null;
            // computeStatusCircles returns one of three strings, and each maps to a circle below.
            // The partial state uses the yellow bitmap that was scaled in onCreate.
            scorecard_completion = computeStatusCircles(position);

            switch (scorecard_completion) {
                case "complete":
                    status_circle.setBackground(getResources().getDrawable(R.drawable.green_status_circle));
                    break;
                case "partial":
                    status_circle.setBackground(new BitmapDrawable(getResources(), yellowStatusCircle));
                    break;
                case "empty":
                    status_circle.setBackground(getResources().getDrawable(R.drawable.gray_status_circle));
                    break;
            }

            List<Integer> availableHoles = new ArrayList<>();
            List<String> holesArray = new ArrayList<>();
            // Cards sit 21 slots apart but are labelled as 18 holes each. Card 1 therefore covers
            // slots 21 to 38 and shows holes 19 to 36, because the range end passed here is
            // exclusive.
            if (position == 0) {
                start_hole.setText(" 1");
                finish_hole.setText("18 ");
                holesArray = FoursomesActivity.completedHolesStatus(SelectScorecardActivity.this, null, 0, 18, mPlayers);
                availableHoles = FoursomesActivity.computeAvailableHoles(Arrays.asList(mPlayers), 0, 18);
            }
            if (position == 1) {
                start_hole.setText("19");
                finish_hole.setText("36 ");
                holesArray = FoursomesActivity.completedHolesStatus(SelectScorecardActivity.this, null, 21, 39, mPlayers);
                availableHoles = FoursomesActivity.computeAvailableHoles(Arrays.asList(mPlayers), 21, 39);
            }
            if (position == 2) {
                start_hole.setText("37");
                finish_hole.setText("54 ");
                holesArray = FoursomesActivity.completedHolesStatus(SelectScorecardActivity.this, null, 42, 60, mPlayers);
                availableHoles = FoursomesActivity.computeAvailableHoles(Arrays.asList(mPlayers), 42, 60);
            }
            // Only the first status entry is checked. A completed card clears its next hole,
            // stores a fixed last hole of 0, 21 or 43, and hides the next hole layout.
            if (holesArray.get(0).equals("completed")) {
                next_hole_text.setText("");
                switch (position)
                {
                    case 0:
                        lastHoles.set(position, 0);
                        break;
                    case 1:
                        lastHoles.set(position,21);
                        break;
                    case 2:
                        lastHoles.set(position,43);
                        break;
                }
                View childLayout = row.findViewById(R.id.linearLayout);
                childLayout.setVisibility(View.INVISIBLE);

            } else {
                int currentHole = recomputeCurrentHole(availableHoles,lastHoleMobile,shotgunHole,mPlayers);
                // Three is subtracted per earlier card to cover the slots each card holds beyond
                // its 18 holes, and one is added. For example, a current hole of 21 on card 1
                // gives 21 - 3 + 1 = 19, which matches that card's first label.
                int lastHole = currentHole - (3 * (position)) +1;
                lastHoles.set(position,lastHole);
                next_hole_text.setText(String.valueOf(lastHole));
            }
            // Only "complete" counts as completed, and the click handler passes this flag to the
            // pager.
            boolean isScoreCompleted = scorecard_completion.equals("complete") ? true : false;
            isScorecardCompleted.set(position,isScoreCompleted);
            row.setVisibility(View.VISIBLE);
        }

        return row;
    }

        /**
         * This delegates to NextHoleHelper with the activity's current last hole and shotgun
         * values.
         */
        public int recomputeCurrentHole(List<Integer> availableHoles, int lastHoleMobile, int shotgunHole, GeniusModel.Player[] mPlayers) {
            return NextHoleHelper.recomputeCurrentHole(availableHoles, lastHoleMobile, shotgunHole, mPlayers);
        }

        /**
         * The result is "complete" only if no checked slot is -1 or -3 for any player. It is
         * "partial" if at least one slot holds something else, and "empty" otherwise. Card n takes
         * slots 21n to 21n + 17, so for position 1 the slots checked are 21 to 38.
         */
        private String computeStatusCircles(int position) {
            int startHole = 0;
            int endHole = 0;
            boolean isScorecardComplete = true;
            String scorecardStatus = "empty";
            // All three cases apply the same rule, start = 21 × position and end = start + 18.
            // Position 0 therefore gives slots 0 to 17.
            switch (position) {
                case 0:

                    startHole = 0;
                    endHole = 18;
                    break;
                case 1:
                    startHole = (position) * 21;
                    endHole = (position) * 21 + 18;
                    break;
                default:
                    startHole = (position) * 21;
                    endHole = (position) * 21 + 18;
                    break;
            }
            // The loops read up to index endHole - 1 in every player's array. Each player
            // therefore needs at least 21 × position + 18 slots.
            for (int i = startHole; i < endHole; i++) {
                for (int j = 0; j < mPlayers.length; j++) {

                    if (mPlayers[j].scores[i] != -1 && mPlayers[j].scores[i] != -3)
                        scorecardStatus = "partial";
                    else
                        isScorecardComplete = false;
                }
            }

            if (isScorecardComplete)
                return "complete";
            else
                return scorecardStatus;

        }
    }




    /**
     * A cursor adapter that shows an item_foursome row with a fixed placeholder string for each
     * cursor row.
     */
    private static class SelectScorecardListAdapter extends CursorAdapter {
        Context myContext;

        public static class ViewHolder {
            TextView title;
        }

        private LayoutInflater mInflater;
        public SelectScorecardListAdapter(Context context, Cursor c) {
            super(context, c, false /* autoRequery */);
            myContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The tag must be the FoursomesActivity holder that newView stores, or this cast
            // fails.
            FoursomesActivity.FoursomeListAdapter.ViewHolder holder = (FoursomesActivity.FoursomeListAdapter.ViewHolder) view.getTag();
            holder.title.setText(context.getString(R.string.name_here));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_foursome, null, false);
            FoursomesActivity.FoursomeListAdapter.ViewHolder holder = new FoursomesActivity.FoursomeListAdapter.ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.foursome_item_last_names);
            view.setTag(holder);
            return view;
        }
        public String getItemName(int position) {
            return "null";
        }

        /**
         * Every row reports id 1, so ids cannot tell rows apart.
         */
        @Override public long getItemId(int position) {
            return 1;
        }
    }
    /**
     * Set once in onCreate and shared by every row drawn in the partial state.
     */
    private Bitmap yellowStatusCircle;


}
