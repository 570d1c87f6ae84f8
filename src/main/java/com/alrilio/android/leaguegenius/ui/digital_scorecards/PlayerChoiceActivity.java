/*
 * Lets the player on this device choose which teams of the current foursome they will mark on the
 * digital scorecard, then moves on to score entry or the leaderboard. onCreate reads the round and
 * marker settings from the launching intent, and populateViews groups the players of the shared
 * FoursomeHandler foursome into "start_length" team strings, drops the team holding the current
 * player and binds PlayerChoiceAdapter. Tapping a row sends a CHECK_AVAILABLE_TO_MARK request to
 * GeniusService; onServiceResult passes the answer to handleCheckEvent, which updates the row and
 * the adapter's player_ids from CheckToMarkHandler. The continue button and pull-to-refresh both
 * run FETCH_ROUND_DETAIL, and its result either rebuilds the list or opens the next screen.
 */
package com.alrilio.android.leaguegenius.ui.digital_scorecards;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.CheckToMarkHandler;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.client.LoginHandler;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.DashboardActivity;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.GgidActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PlayerChoiceActivity extends GeniusActivity {
    /**
     * Tag returned by getServiceClientTag so that service results for this screen reach
     * onServiceResult.
     */
    private static final String SERVICE_CLIENT_TAG = "digital_scorecards_player_choice";
    /**
     * Intent extra key used to read the round id in onCreate.
     */
    private static final String SS_ROUND_ID = "roundId";
    /**
     * SharedPreferences file holding the league's red, green and blue components as decimal
     * strings.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";

    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Raw colour components read from LEAGUE_COLORS_PREFS; setLeagueColor parses them into
     * leagueColor.
     */
    private String green_code, red_code, blue_code;
    private Button continueButton;
    private RelativeLayout alertArea, dateLayout;
    private LoginHandler.GgidResponse mGgid;
    private PlayerChoiceAdapter mAdapter;
    private ListView listView;
    /**
     * mRoundId and mPlayerId arrive as strings; getFoursomes parses the round id with
     * Long.valueOf, so it must be numeric, while checkIfAvailableAndMark passes it unchanged.
     */
    private String mRoundId, mPlayerId, digital_scorecard_id;
    private TextView menuImage, title, date, day, month;
    private SharedPreferences mLeagueColors;
    private TextView dots, roundDateLabel, tapMessage;
    /**
     * How many player ids the user may mark; exactly 1 switches every row from check boxes to
     * radio buttons.
     */
    private int number_of_markers;
    private Typeface awesomeFont;
    private Typeface proximaNovaFont;
    private Typeface proximaNovaFontBold;
    private Typeface proximaNovaFontSemiBold;
    /**
     * Each entry is "start_length": the index of a team's first player in the foursome player list
     * and the number of consecutive players in that team.
     */
    private ArrayList<String> mTeams;
    /**
     * Set from getPlayerNotes before the adapter is built, because the adapter constructor seeds
     * its selection from this player's getMarkerFor list.
     */
    private DigitalScorecardPlayer mCurrentPlayer;
    /**
     * override_player_choice lets players who already have a marker be chosen and adds the
     * override extra to each request; mRealTimeMode is read from the foursome table after a
     * continue fetch.
     */
    private boolean override_player_choice = false, mRealTimeMode;
    /**
     * Used for the alert bar, the continue button and every check box, radio button and loading
     * tint in the list.
     */
    private int leagueColor;
    /**
     * Shown by getFoursomes and dismissed when its result or a failure (code 5) comes back.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens smaller than the large size class are held in portrait; large and extra large
        // screens may rotate.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_choice_activity);
        getSupportActionBar().hide();

        // The white status bar is applied only on API 23 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setStatusBar(R.color.white, true);
        }

        // The GGID response must be present, since the round date and league name are read from it
        // below without a null check.
        mGgid = getIntent().getParcelableExtra("ggid_response");
        mRoundId = getIntent().getStringExtra(SS_ROUND_ID);
        mPlayerId = getIntent().getStringExtra("player_id");
        digital_scorecard_id = getIntent().getStringExtra("digital_scorecard_id");
        number_of_markers = getIntent().getIntExtra("number_of_markers", 0);
        override_player_choice = getIntent().getBooleanExtra("override_player_choice", false);

        awesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        proximaNovaFontSemiBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_semibold.otf");

        menuImage = (TextView) findViewById(R.id.menu_img);
        title = (TextView) findViewById(R.id.title);
        day = (TextView) findViewById(R.id.day);
        date = (TextView) findViewById(R.id.date);
        month = (TextView) findViewById(R.id.month);
        dots = (TextView) findViewById(R.id.dots);
        roundDateLabel = (TextView) findViewById(R.id.round_date_label);
        tapMessage = (TextView) findViewById(R.id.tap_message);
        alertArea = (RelativeLayout) findViewById(R.id.alert);
        dateLayout = (RelativeLayout) findViewById(R.id.date_layout);

        continueButton = (Button)findViewById(R.id.ss_continue_btn);
        listView = (ListView) findViewById(R.id.list_view);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        // Pulling down on any child of the layout calls getFoursomes; onServiceResult sees the
        // layout still refreshing and rebuilds the list instead of leaving the screen.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        getFoursomes();
                    }
                })
                .setup(mPullToRefreshLayout);

        // setLeagueColor paints alertArea and continueButton, so it has to run after those views
        // are looked up above.
        setLeagueColor();
        populateViews();

        // The round date is expected as a day name, a comma, then month name and day number
        // separated by a space; anything after a second comma is ignored.
        String[] str = mGgid.roundDate.split(",");

        // Any shape that doesn't fit (no comma, no space after the month, a month shorter than
        // three letters) throws inside this block and simply hides the date layout.
        try{
            // Drops the space that follows the first comma so the month becomes the first word.
            str[1] = str[1].replaceFirst(" ", "");

            String http_day = str[0];
            String[] http_date = str[1].split(" ");
            String http_month = http_date[0];
            String http_day_of_month = http_date[1];

            day.setText(http_day.toUpperCase() + ",");
            date.setText(" " + http_day_of_month + " ");
            // Only the first three letters of the month are shown, upper-cased and followed by a
            // dot.
            month.setText(http_month.substring(0,3).toUpperCase() + ".");
        }catch(Exception e){
            dateLayout.setVisibility(View.GONE);
        }

        menuImage.setText(getString(R.string.hamburger_icon));
        title.setText(mGgid.leagueName);
        tapMessage.setText(getString(R.string.choose_the_players_you_want_to_mark));

        title.setTypeface(proximaNovaFont);
        menuImage.setTypeface(awesomeFont);
        day.setTypeface(proximaNovaFont);
        date.setTypeface(proximaNovaFontBold);
        month.setTypeface(proximaNovaFont);
        roundDateLabel.setTypeface(proximaNovaFontSemiBold);
        // This second call replaces the semibold face set on the line before, so the label ends up
        // in the default bold face.
        roundDateLabel.setTypeface(Typeface.DEFAULT_BOLD);
        tapMessage.setTypeface(proximaNovaFont);
        dots.setVisibility(View.VISIBLE);
        roundDateLabel.setVisibility(View.VISIBLE);
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        // The menu icon opens the dashboard for this league with log_out_only set, using the
        // league id held by the base activity.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlayerChoiceActivity.this, DashboardActivity.class);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                intent.putExtra("log_out_only", true);
                intent.putExtra("league_name", mGgid.leagueName);
                startGeniusActivity(intent);
            }
        });

        // Continue fetches the round detail first; the screen to open is chosen in onServiceResult
        // once that fetch returns.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFoursomes();
            }
        });
    }

    /**
     * Rebuilds the team list and a fresh adapter from the current contents of
     * FoursomeHandler.digitalScorecardFoursome; it runs at start-up and after each
     * pull-to-refresh, so prior row state is discarded and player_ids is seeded again from
     * getMarkerFor.
     */
    private void populateViews() {
        mTeams = getTeams(FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers());
        // Must follow getTeams, because it removes entries from the list that getTeams just built.
        filterTeams();
        mCurrentPlayer = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes();

        mAdapter = new PlayerChoiceAdapter(PlayerChoiceActivity.this);
        listView.setAdapter(mAdapter);
    }

    /**
     * Removes every team that contains the player whose id matches
     * DigitalScorecardsDescriptionActivity.mCurrentPlayerId, so the user is never offered their
     * own team; all members of each team are checked, not only the first.
     */
    private void filterTeams(){
        for(int j = 0; j < mTeams.size(); j++){
            String[] str = mTeams.get(j).split("_");

            // Decodes the "start_length" string produced by getTeams, e.g. "2_2" covers the
            // players at indexes 2 and 3.
            int start = Integer.parseInt(str[0]);
            int length = Integer.parseInt(str[1]);
            boolean contains_current_player = false;

            for(int i = start; i < start + length; i++){
                DigitalScorecardPlayer m = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers().get(i);

                if(m.getId() == Long.valueOf(DigitalScorecardsDescriptionActivity.mCurrentPlayerId)){
                    contains_current_player = true;
                }
            }

            if(contains_current_player){
                mTeams.remove(j);
                // the next team has moved into this index
                j--;
            }
        }
    }

    /**
     * Open a dialog with a specific message
     */
    private void openDialog(String dialogMessage) {
        Intent intent = new Intent(PlayerChoiceActivity.this, PopUp.class);
        intent.putExtra("message", dialogMessage);
        startGeniusActivity(intent);
    }

    /**
     * Groups the players into consecutive index ranges. When the foursome uses a scoring regime
     * array or the league doesn't show players in pairs, a player whose regime contains "x" joins
     * the open group, and any other player closes it and opens a new one. Otherwise every group is
     * number_of_players_in_pairs long.
     */
    private ArrayList<String> getTeams(ArrayList<DigitalScorecardPlayer> players){
        ArrayList<String> teams = new ArrayList<String>();
        int pairs = 0;
        int start = 0;

        for(int i = 0; i < players.size(); i++){
            // Both flags are static, so every pass through the loop takes the same branch.
            if(FoursomeHandler.digitalScorecardFoursome.isScoringRegimeArray || !LoginActivity.ggidResponse.show_players_in_pairs) {
                // Trace for regimes x, x, none, none: index 0 and 1 count pairs to 2; index 2 adds
                // "0_2" and opens a group at 2; index 3 adds "2_1", then, being last, adds "3_1".
                if (players.get(i).getScoringRegimeArray().contains("x")) {
                    pairs++;

                    // An "x" player at the end of the list has no later player to close its group,
                    // so the group is written here.
                    if (i == players.size() - 1) {
                        teams.add(start + "_" + pairs);
                    }
                } else {
                    // A single-player list never counts pairs, so this check still lets that
                    // player be written below as "0_1".
                    if (pairs != 0 || players.size() == 1) {
                        if (pairs != 0) {
                            teams.add(start + "_" + pairs);
                        }
                        // The last non-"x" player is written on its own, as its group would
                        // otherwise never be closed.
                        if (i == players.size() - 1) {
                            teams.add(i + "_1");
                        }
                        start = i;
                        pairs = 1;
                    } else {
                        start = i;
                        pairs++;
                    }
                }
            }else{
                // Fixed-size grouping: with four players and a pair size of 2 the loop adds "0_2",
                // then "2_2", and stops.
                pairs = LoginActivity.ggidResponse.number_of_players_in_pairs;
                teams.add(start + "_" + pairs);
                start = start + pairs;
                // the loop increment moves i on to the next team's first player
                i = start - 1;
            }
        }

        return teams;
    }

    /**
     * Builds leagueColor from the three stored components; if any is missing (a null string makes
     * parseInt throw) or not a number, it falls back to the league_color intent extra, whose
     * default is red for one package name and orange for every other.
     */
    private void setLeagueColor(){

        try{
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code",null);
            blue_code = mLeagueColors.getString("blue_code",null);
            green_code = mLeagueColors.getString("green_code",null);
            leagueColor = Color.rgb(Integer.parseInt(red_code),Integer.parseInt(green_code),Integer.parseInt(blue_code));

        }catch(Exception e){
            int defaultColor = (getPackageName().equals("com.golfgenius.android.usgatm") ? getResources().getColor(R.color.genius_red) : getResources().getColor(R.color.genius_orange));
            leagueColor = getIntent().getIntExtra("league_color", defaultColor);
        }

        alertArea.setBackgroundColor(leagueColor);
        continueButton.setBackgroundColor(leagueColor);
    }

    /**
     * Shows a modal, non-cancellable progress dialog and starts the round detail fetch; the
     * fetch_source extra is what lets onServiceResult tell this result apart from a marking
     * result.
     */
    private void getFoursomes() {
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", Long.valueOf(mRoundId));
        intent.putExtra("fetch_source", "ss_foursomes_activity");
        startGeniusTask(intent);
    }

    /**
     * Asks the service whether the current marker may mark or unmark the given team. The row
     * position and player ids ride along so the result can be matched back to a row, and checked
     * is sent as the string "true" or "false".
     */
    private void checkIfAvailableAndMark(ArrayList<String> players_to_be_marked, int pos, boolean checked) {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.CHECK_AVAILABLE_TO_MARK");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
        intent.putExtra("digital_scorecard_id", digital_scorecard_id);
        intent.putExtra("marker_id", mPlayerId);
        intent.putExtra("player_ids", players_to_be_marked);
        intent.putExtra("position", pos);
        intent.putExtra("checked", String.valueOf(checked));
        if (override_player_choice)
            intent.putExtra("override", true);
        startGeniusTask(intent);
    }

    @TargetApi(23)
    private void handleCheckEvent(int pos, ArrayList<String> players_to_be_marked){
        // child views only exist for the visible rows
        View rowView = listView.getChildAt(pos - listView.getFirstVisiblePosition());

        // mAdapter.player_ids is changed only inside this block, so a result for a row scrolled
        // off the screen leaves both the row and the selection untouched.
        if(rowView != null) {
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
            RadioButton radioButton = (RadioButton)rowView.findViewById(R.id.radio_button);

            TextView loading = (TextView) rowView.findViewById(R.id.loading);
            TextView name = (TextView)rowView.findViewById(R.id.player_name);

            if (CheckToMarkHandler.message_code == 1) {
                loading.setVisibility(View.GONE);

                // With a single marker allowed, the choice is exclusive: every visible radio is
                // cleared and player_ids is replaced by this team's ids rather than added to.
                if(number_of_markers == 1){
                    radioButton.setVisibility(View.VISIBLE);
                    uncheckRadioButton();
                    radioButton.setChecked(true);
                    mAdapter.player_ids.clear();

                    for(String player_id : players_to_be_marked) {
                        mAdapter.player_ids.add(player_id);
                    }
                }else{
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                    checkBox.setButtonDrawable(R.drawable.checkbox_checked);

                    for(String player_id : players_to_be_marked) {
                        mAdapter.player_ids.add(player_id);
                    }

                    // The drawable set just above loses the league tint, so it is tinted again.
                    checkBox.getButtonDrawable().setTint(leagueColor);
                }

                name.setTypeface(Typeface.DEFAULT_BOLD);
            }else if(CheckToMarkHandler.message_code == 2){
                loading.setVisibility(View.GONE);
                if(number_of_markers == 1){
                    radioButton.setVisibility(View.VISIBLE);
                    radioButton.setChecked(false);
                }else{
                    checkBox.setVisibility(View.VISIBLE);
                }
                // Runs in radio mode too, where the check box stays hidden, so the cleared state
                // is ready if the row is rebound.
                checkBox.setChecked(false);
                checkBox.setButtonDrawable(R.drawable.checkbox_unchecked);
                name.setTypeface(Typeface.DEFAULT);

                for(String player_id : players_to_be_marked) {
                    mAdapter.player_ids.remove(player_id);
                }

                // The user sees the service's message explaining why the team was released or
                // refused.
                openDialog(CheckToMarkHandler.checkToMarkMessage);

                checkBox.getButtonDrawable().setTint(leagueColor);
            }else{
                name.setTypeface(Typeface.DEFAULT);
                loading.setVisibility(View.GONE);

                if(number_of_markers == 1){
                    radioButton.setVisibility(View.VISIBLE);
                    radioButton.setChecked(false);
                }else{
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(false);
                }

                openDialog(CheckToMarkHandler.checkToMarkMessage);
            }
        }
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle data) {
        super.onServiceResult(task, resultCode, data);

        // Result code 4: a result carrying fetch_source answers getFoursomes; any other answers
        // checkIfAvailableAndMark, and its position and player_ids are read from the result.
        if(resultCode == 4) {

            if(data.getString("fetch_source") != null) {
                // Both the continue button and a pull-down show this dialog through getFoursomes,
                // so it is dismissed on either path.
                mProgressDialog.dismiss();

                // A pull-down refresh only reloads the list; leaving the screen is kept for the
                // continue button.
                if(mPullToRefreshLayout.isRefreshing()) {
                    mPullToRefreshLayout.setRefreshComplete();
                    populateViews();
                }else {
                    // Reads the foursome rows of this round; column 5 of PROJECTION_F equal to 1
                    // means real-time scoring. With no rows, mRealTimeMode keeps its previous
                    // value, false at first.
                    Cursor cursor = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI, DigitalScorecardsDescriptionActivity.ScoreQuery.PROJECTION_F, "foursome_round_id=" + mRoundId, null, null);

                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            if (cursor.moveToFirst()) {
                                mRealTimeMode = (cursor.getInt(5) == 1);
                            }
                        }
                        cursor.close();
                    }

                    // Real-time rounds go to score entry with the league name and colour, and all
                    // other rounds open the league leaderboard web page with landscape allowed.
                    if(mRealTimeMode) {
                        Intent intent = new Intent(this, DigitalScorecardsEnterScoresActivity.class);
                        intent.putExtra("league_name", mGgid.leagueName);
                        intent.putExtra("league_color", leagueColor);
                        startGeniusActivity(intent);
                    }else{
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.leaderboard_title));
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                        intent.putExtra("show_menu", true);
                        String leaderboard_URL = String.format(GeniusApi.URL_LEAGUE_LEADERBOARD, mLeagueId);
                        intent.setData(Uri.parse(leaderboard_URL));
                        startGeniusActivity(intent);
                    }
                }
            }else{
                // A marking result: position and player_ids are the values checkIfAvailableAndMark
                // placed on the request.
                handleCheckEvent(data.getInt("position"), data.getStringArrayList("player_ids"));
            }
        } else if (resultCode == 5) {
            // A failed request: the dialog and the pull-down that getFoursomes started end here.
            if (mProgressDialog != null) mProgressDialog.dismiss();
            // Ends the pull-to-refresh animation whichever request failed.
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    /**
     * Clears the radio button and bold name of each row currently attached to the list; rows off
     * screen are reset when getView rebinds them from player_ids.
     */
    private void uncheckRadioButton(){
        for(int i = 0; i < listView.getChildCount(); i++){
            View rowView = listView.getChildAt(i);
            RadioButton radioButton = (RadioButton)rowView.findViewById(R.id.radio_button);
            TextView name = (TextView)rowView.findViewById(R.id.player_name);
            name.setTypeface(Typeface.DEFAULT);
            radioButton.setChecked(false);
        }
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Shows one row per entry of mTeams, with no items stored in the ArrayAdapter itself.
     * player_ids holds the ids of every player the current user has chosen to mark and is shared
     * with handleCheckEvent, which changes it as service answers arrive.
     */
    private class PlayerChoiceAdapter extends ArrayAdapter<String> {
        private Context mContext;
        private ArrayList<String> player_ids;
        private ArrayList<DigitalScorecardPlayer> mPlayers;

        public PlayerChoiceAdapter(Context context) {
            super(context, R.layout.item_player_choice_view);
            mContext = context;
            player_ids = new ArrayList<String>();
            // Keeps the player list of the foursome at the time the adapter was built; indexes in
            // mTeams point into this list.
            mPlayers = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();

            // Players the current player already marks on the server start out as selected.
            for(int i = 0; i < mCurrentPlayer.getMarkerFor().size(); i++) {
                player_ids.add(mCurrentPlayer.getMarkerFor().get(i));
            }
        }

        @Override
        public int getCount() {
            // The row count is the number of teams left after filterTeams, not the number of
            // players.
            return mTeams.size();
        }


        @TargetApi(23)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_player_choice_view, parent, false);
                holder = new ViewHolder();
                holder.player_name = (TextView) row.findViewById(R.id.player_name);
                // The original name colours are captured once per inflated row so that a recycled
                // row can drop the gray used for teams another marker has taken.
                holder.defaultNameColors = holder.player_name.getTextColors();
                holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox);
                holder.radioButton = (RadioButton) row.findViewById(R.id.radio_button);
                holder.loading = (TextView) row.findViewById(R.id.loading);
                holder.item_player_choice = (RelativeLayout) row.findViewById(R.id.item_player_choice);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            String[] str = mTeams.get(position).split("_");
            int start = Integer.parseInt(str[0]);
            int length = Integer.parseInt(str[1]);

            final ArrayList<String> team_ids = new ArrayList<String>();

            // The team's first player decides the row state: its id, its marker and whether it
            // appears in player_ids.
            final DigitalScorecardPlayer player = mPlayers.get(start);

            String label = "";

            for(int i = start; i < start + length; i++){
                DigitalScorecardPlayer m = mPlayers.get(i);
                team_ids.add(String.valueOf(m.getId()));

                String[] name;

                // Names with a comma are split on ", " and others on a space, so in a team of two
                // or more the second part is shown: "A, B" and "C D" give the label "B / D". A
                // one-player team, or a name with a single part, shows the full name.
                if(m.getName().contains(",")){
                    name = m.getName().split(", ");
                }else{
                    name = m.getName().split(" ");
                }

                if(i > start) {
                    label += " / ";
                    label += (length == 1 || name.length < 2 ? m.getName() : name[1]);
                }else{
                    label += (length == 1 || name.length < 2 ? m.getName() : name[1]);
                }
            }

            final ViewHolder finalViewHolder = holder;

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already reflects the new state when onClick runs, so true means
                    // the user is trying to select this team.
                    if(finalViewHolder.checkBox.isChecked()){
                        // The limit counts player ids, not teams: with number_of_markers 2 and one
                        // pair already chosen, player_ids holds 2 ids and any further selection is
                        // refused.
                        if(number_of_markers > player_ids.size()) {
                            checkIfAvailableAndMark(team_ids, position, true);
                            // The control is swapped for the loading text until handleCheckEvent
                            // receives the answer and restores it.
                            finalViewHolder.checkBox.setVisibility(View.GONE);
                            finalViewHolder.loading.setVisibility(View.VISIBLE);
                        }else{
                            finalViewHolder.checkBox.setChecked(false);
                            openDialog(getString(R.string.rich_maximum_number_of_markers));
                        }
                    }else{
                        // Deselecting always goes to the service; the box is hidden and loading is
                        // shown until the answer arrives.
                        finalViewHolder.checkBox.setVisibility(View.GONE);
                        finalViewHolder.loading.setVisibility(View.VISIBLE);
                        checkIfAvailableAndMark(team_ids, position, false);
                    }
                }
            });

            // number_of_markers fixes which control the row shows: a radio when it is 1, a check
            // box otherwise.
            if(number_of_markers == 1){
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.player_name.setTextColor(holder.defaultNameColors);

            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a team that is not already selected sends a request; tapping the
                    // selected radio just keeps it checked.
                    if(!mAdapter.player_ids.contains(String.valueOf(player.getId()))) {
                        finalViewHolder.radioButton.setVisibility(View.GONE);
                        finalViewHolder.loading.setVisibility(View.VISIBLE);
                        checkIfAvailableAndMark(team_ids, position, true);
                    }else{
                        finalViewHolder.radioButton.setChecked(true);
                    }
                }
            });

            holder.item_player_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap is forwarded to the visible control, so a row whose control is
                    // hidden (taken by another marker, or waiting for an answer) ignores taps.
                    if (finalViewHolder.radioButton.getVisibility() == View.VISIBLE || finalViewHolder.checkBox.getVisibility() == View.VISIBLE) {
                        if (number_of_markers == 1) {
                            finalViewHolder.radioButton.performClick();
                        } else {
                            finalViewHolder.checkBox.performClick();
                        }
                    }
                }
            });

            // Three states: chosen by this user (checked, bold), already taken by another marker
            // while no override is given (controls hidden, gray bold name), or free (unchecked,
            // normal name).
            if(player_ids.contains(String.valueOf(player.getId()))){
                if(number_of_markers == 1) {
                    holder.radioButton.setChecked(true);
                }else{
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
                    holder.checkBox.setChecked(true);
                }

                holder.player_name.setTypeface(Typeface.DEFAULT_BOLD);
            }else if(!player.getPlayerMarker().equals("") && !override_player_choice) {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.player_name.setTextColor(getResources().getColor(R.color.dark_gray_ios));
                holder.player_name.setTypeface(Typeface.DEFAULT_BOLD);
            }else{

                if(number_of_markers == 1){
                    holder.radioButton.setChecked(false);
                }else {
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_unchecked);
                }

                holder.player_name.setTypeface(Typeface.DEFAULT);
            }

            // The check box tint is applied only on API 23 and above, where getButtonDrawable is
            // available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.checkBox.getButtonDrawable().setTint(leagueColor);
            }
            holder.radioButton.setButtonTintList(ColorStateList.valueOf(leagueColor));
            holder.loading.setTextColor(leagueColor);
            holder.player_name.setText(label);

            return row;
        }

    }

    /**
     * Caches the views of one inflated row so recycled rows skip findViewById, along with the
     * name's original colours.
     */
    static class ViewHolder {
        RelativeLayout item_player_choice;
        TextView player_name, loading;
        ColorStateList defaultNameColors;
        CheckBox checkBox;
        RadioButton radioButton;
    }
}
