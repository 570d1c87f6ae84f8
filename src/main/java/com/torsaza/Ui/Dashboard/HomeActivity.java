/*
 * Drives the home dashboard for a signed-in member: it rebuilds the user, the selected club and
 * the member's other clubs from shared preferences, then fills the screen from a chain of
 * asynchronous Retrofit calls that all send the stored session cookie. onCreate loads that state
 * and requests the bottom action bar buttons, and each onResume refreshes the handicap and the
 * side menu. The handicap callback replaces selectedClub with the server's copy, saves it and
 * requests today's events, whose callback builds the row of event cards, sets the general play
 * button and resizes the row. Several static fields, among them user, selectedClub,
 * actionBarButtons and mSections, hold state at class level, so it outlives one instance. Score
 * entry, and clubs without the club product, go through a login task run by the base class's
 * service; its outcome arrives in onServiceResult and is routed by the serviceAction string set
 * just before the task starts.
 */
package com.torsaza.Ui.Dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.ButtonModel;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Model.Course;
import com.torsaza.Model.CourseData;
import com.torsaza.Model.EnterScoresEvent;
import com.torsaza.Model.Event;
import com.torsaza.Model.EventData;
import com.torsaza.Model.GeneralPlayEvent;
import com.torsaza.Model.Hole;
import com.torsaza.Model.Holes;
import com.torsaza.Model.Member;
import com.torsaza.Model.ScoreData;
import com.torsaza.Model.Section;
import com.torsaza.Model.UpcomingEventsModel;
import com.torsaza.Model.User;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.DashboardActivity;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.GgidActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Runs as a GeniusActivity so it can start background tasks with startGeniusTask and receive their
 * outcome in onServiceResult. It also uses the inherited getLanguage, setStatusBar, mLeagueId and
 * mLeagueName as they stand.
 */
public class HomeActivity extends GeniusActivity {

    /**
     * Key under which getData stores the current cookie in the session_cookie preferences file.
     */
    private static final String SESSION_COOKIE_KEY_COOKIE = "cookie";

    /**
     * Signed-in user rebuilt by getData from USER_PREFS. Being static, it keeps its value at class
     * level and is put into the intent for the course selection screen.
     */
    public static User user;

    /**
     * Club whose data fills the screen. getData builds it from preferences, switchClub swaps it
     * with an entry of clubList, and each successful handicap response replaces it with the
     * server's copy. Almost every request takes its ids from here.
     */
    public static Club selectedClub;

    /**
     * Preferences file whose HoleType entry getCheckInDataTs reads when a total-score round is
     * continued.
     */
    public static final String TOTAL_SCORE_PREFS = "total_score_prefs";

    /**
     * Preferences file of hole-by-hole play data, opened into spReadHbh.
     */
    public static final String HBH_PREFS = "hbh_prefs";

    /**
     * Boolean extra set to true when a scoring screen is opened to carry on a round already under
     * way.
     */
    public static final String CONTINUE_ROUND_TAG = "CONTINUE_ROUND";

    /**
     * Extra key for the CheckInData passed to the hole-by-hole and total-score screens.
     */
    public static final String CHECK_IN_TAG = "CHECK_IN";

    /**
     * Tag returned by getServiceClientTag.
     */
    public static final String SERVICE_CLIENT_TAG = "home";

    /**
     * Preferences file where setLeagueColor records the selected club's colour codes and logo URL.
     */
    private static final String STATE_PREFS_NAME_FOR_COLORS = "league_colors";

    /**
     * Buttons last shown in the bottom bar; once filled, the list always starts with Home and ends
     * with More. Because it is static, a new instance of this screen finds the previous list and
     * compares against it instead of always rebuilding the bar.
     */
    public static ArrayList<ButtonModel> actionBarButtons = new ArrayList<>();

    /**
     * Managed dialog id passed to showDialog and removeDialog in onServiceResult. It is used for
     * task error code 17 and when the login response says mobile apps are off.
     */
    private static final int DIALOG_NO_LEAGUE = 17;

    /**
     * True when the screen size class is large or extra large; populateBottomActionBarButtons then
     * gives the bar a fixed height.
     */
    public static boolean isTablet;

    private static final int DIALOG_MARKET_UPDATE = 2;

    /**
     * Side menu sections. getMenuInfo assigns a fresh list on each response, so code still holding
     * the old list keeps the old items.
     */
    public static ArrayList<Section> mSections = new ArrayList<>();

    /**
     * Preferences file that getData writes the session cookie into.
     */
    private static final String SESSION_COOKIE_PREFS_NAME = "session_cookie";

    public static final String TODAYS_EVENTS_TAG = "TODAYS_EVENTS";

    public static final String SCORES_TAG = "SCORES";

    public static final String COURSE_LIST_TAG = "COURSE_LIST";

    public static final String CLUB_LIST_TAG = "CLUB_LIST";

    public static final String USER_TAG = "USER";

    /**
     * Preferences file of the member's other clubs, stored under a numeric suffix from 1 upward;
     * the selected club lives in USER_PREFS instead.
     */
    private static final String CLUBS_PREFS = "CLUBS_PREFS";

    public static final String SELECTED_CLUB_TAG = "SELECTED_CLUB";

    public static final String SELECTED_COURSE_TAG = "SELECTED_COURSE";

    public static final String SELECTED_HOLE_TAG = "SELECTED_HOLE";

    public static final String SELECTED_TEE_TAG = "SELECTED_TEE";

    /**
     * USER_PREFS key for the session cookie; when it is missing, getData falls back to GeniusApi's
     * most recent session cookie.
     */
    public static final String UK_LOGIN_COOKIE = "UK_LOGIN_COOKIE";

    public static final String USER_PASSWORD_TAG = "USER_PASSWORD";

    public static final String USER_NAME_TAG = "USER_NAME";

    /**
     * Preferences file holding the comes_from_uk flag, written through spWrite.
     */
    private static final String ENTER_SCORES_PREFS = "ENTER_SCORES_PREFS";

    /**
     * Preferences file holding the signed-in user, the selected club with its member data, the
     * club count and the stored credentials.
     */
    private static final String USER_PREFS = "USER_PREFS";

    /**
     * Keys in the league_colors file written by setLeagueColor; USER_PREFS uses the same literal
     * names for the selected club's colour codes.
     */
    private static final String LEAGUE_RED_CODE = "red_code";

    private static final String LEAGUE_GREEN_CODE = "green_code";

    private static final String LEAGUE_BLUE_CODE = "blue_code";

    private static final String LEAGUE_BRANDED_LOGO_URL = "branded_logo_url";

    /**
     * Request code for the login tasks, and also for the club selection popup, whose answer
     * onActivityResult reads without checking the code.
     */
    private static final int SERVICE_REQUEST_LOGIN = 1;

    /**
     * Dialog ids and request codes are looked up separately, so this dialog id may share the value
     * 1 with SERVICE_REQUEST_LOGIN.
     */
    private static final int DIALOG_NETWORK_ERROR = 1;

    private static final int DIALOG_LOGIN_ERROR = 3;

    /**
     * Shown instead of the login error dialog when the failed task's data carries open_gtg set to
     * true.
     */
    private static final int DIALOG_OPEN_GTG = 4;

    /**
     * Container that receives the bottom action bar fragment.
     */
    private LinearLayout llNavigationHome;

    /**
     * Row inside svTodaysEvents that eventListSetup clears and refills with event cards.
     */
    private LinearLayout llTodaysEvents;

    private HorizontalScrollView svTodaysEvents;

    /**
     * Set just before a login task starts, so onServiceResult can tell which flow a success
     * belongs to: LOGIN for score entry, GO_TO_OLD_FLOW for clubs without the club product.
     */
    private String serviceAction;

    /**
     * Editor of ENTER_SCORES_PREFS kept for the whole life of the screen. onCreate resets
     * comes_from_uk to false, and the score-entry buttons set it to true before logging in.
     */
    private SharedPreferences.Editor spWrite;

    /**
     * Fragment currently attached to llNavigationHome; each populateBottomActionBarButtons call
     * replaces it.
     */
    private BottomActionBarButtonsFragment mBottomActionBar;

    private SharedPreferences spReadHbh;

    /**
     * Read only for the HoleType entry of a total-score round.
     */
    private SharedPreferences spReadTotalScore;

    /**
     * USER_PREFS reader used by getData.
     */
    private SharedPreferences spReadLogin;

    /**
     * CLUBS_PREFS reader used by getClubsData.
     */
    private SharedPreferences spReadClubs;

    /**
     * Editor reopened by each override method, for USER_PREFS or CLUBS_PREFS in turn.
     */
    private SharedPreferences.Editor spOverride;

    /**
     * Retrofit service interface from NetworkInstance, set in onCreate before any request is made.
     */
    private ServerAPI serverAPI;

    private TextView tvUserName;

    private TextView tvSelectedClub;

    private TextView tvHandicap;

    private TextView tvHandicapIndex;

    private ImageView ivChangeClub;

    private ImageView ivClubEmblem;

    private TextView lastRefreshDate;

    private ImageView poweredByLogo;

    private TextView tvPoweredBy;

    private Button btnGeneralPlay;
    private Button btnUpcomingEvents;

    /**
     * Pull-to-refresh wrapper; its indicator is ended only by the action bar buttons callbacks.
     */
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Today's events the member can register for, check in to or score. Each successful
     * today's-events response replaces it, and it is never null after onCreate.
     */
    private List<Event> eventList;

    /**
     * Clubs other than selectedClub, or null when the member has at most one club. switchClub
     * keeps its size constant by swapping entries.
     */
    private List<Club> clubList;

    /**
     * Localised strings loaded once in onCreate; the no_* ones are the defaults that getData and
     * getClubsData use for missing preference entries.
     */
    private String enter_scores_text;

    private String no_first_name_text;

    private String no_last_name_text;

    private String no_full_name_text;

    private String no_club_name_text;

    private String no_logo_url_text;

    private String no_club_registration_league_id_text;

    /**
     * Round in progress, or null. It drives the general play card and hides the general play
     * button while present.
     */
    private GeneralPlayEvent generalPlayEvent;

    /**
     * Events whose scores can be entered now, set from the today's-events response; eventListSetup
     * expects that response to have arrived.
     */
    private List<EnterScoresEvent> enterScoresEvents;

    /**
     * Member's handicap network id copied by updateUI. Null or -1 means none, and
     * setGeneralPlayButtonState then disables general play.
     */
    private Integer cdhNumber;

    /**
     * Member uid copied by updateUI; an empty value also disables general play.
     */
    private String memberUid;

    /**
     * Club count from USER_PREFS, -1 when absent. Values above 1 make getData load the other
     * clubs, and values of 1 or less hide the change-club icon.
     */
    private Integer numberOfClubs;

    /**
     * Stored credentials, used only by goToOldFlow to log in without a GGID.
     */
    private String username;

    private String userPassword;

    /**
     * Progress dialog shared by the refresh, supplemental score, course and login flows. Several
     * callbacks dismiss it inside try/catch because it may not have been shown on their path.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Session cookie sent with every ServerAPI call; set once in getData.
     */
    private String cookie;

    /**
     * Static reader for league_colors, assigned in onCreate before setLeagueColor writes through
     * it.
     */
    private static SharedPreferences colorsPrefs;

    /**
     * Current league colour as an ARGB int. 0 means no colour has been set yet on this instance, a
     * value Color.rgb never yields because it always sets full alpha.
     */
    private int leagueColor;

    /**
     * Set by setLeagueColor when the colour changes after the first one, and cleared by the next
     * action bar response once it has rebuilt the bar.
     */
    private boolean leagueColorChanged;

    /**
     * Runs after onCreate and on every return to the screen. Each time it refreshes the handicap,
     * which in turn reloads the club and today's events, and the side menu, then stamps the
     * refresh date label.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Scrolls the card row back to its first card.
        svTodaysEvents.fullScroll(HorizontalScrollView.FOCUS_LEFT);

        // updateHandicap's success callback replaces selectedClub and calls getTodaysEvents, so
        // this call is also what reloads the event cards on resume.
        updateHandicap(selectedClub.getMember());
        // Menu sections are refreshed on every resume as well.
        getMenuInfo();

        lastRefreshDate.setText(getString(R.string.last_updated_txt) + FoursomeListScoringVerificationActivity.convertDate());
    }

    /**
     * Order matters here. The placeholder strings and colorsPrefs must be set before getData and
     * setLeagueColor use them, all views must be found before updateUI touches them, and serverAPI
     * plus the cookie from getData must exist before the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The screen draws its own header, so the support action bar is hidden.
        getSupportActionBar().hide();

        // setStatusBar is called only on API 23 and later.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        // Loaded before getData, which uses them as default values for missing preference entries.
        no_first_name_text = getString(R.string.no_first_name);
        no_last_name_text = getString(R.string.no_last_name);
        no_full_name_text = getString(R.string.no_full_name);
        no_club_name_text = getString(R.string.no_club_name);
        no_logo_url_text = getString(R.string.no_logo_url);
        no_club_registration_league_id_text = getString(R.string.no_club_registration_league_id);
        enter_scores_text = getString(R.string.enter_scores);

        // Must be assigned before setLeagueColor, which writes the colour codes through it.
        colorsPrefs = getSharedPreferences(STATE_PREFS_NAME_FOR_COLORS, Context.MODE_PRIVATE);

        // Masks out the size-class bits of screenLayout; large and extra-large screens both count
        // as tablets.
        isTablet = ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE);

        llNavigationHome = findViewById(R.id.llNavigationHome);
        llTodaysEvents = findViewById(R.id.llTodaysEvents);

        tvUserName = findViewById(R.id.tvUserName);
        tvSelectedClub = findViewById(R.id.tvSelectedClub);
        tvHandicap = findViewById(R.id.tvHandicap);
        tvHandicapIndex = findViewById(R.id.tvHandicapIndex);
        ivClubEmblem = findViewById(R.id.ivClubEmblem);
        ivChangeClub = findViewById(R.id.ivChangeClub);
        btnGeneralPlay = findViewById(R.id.btnGeneralPlay);
        svTodaysEvents = findViewById(R.id.svTodaysEvents);
        btnUpcomingEvents=findViewById(R.id.btnUpcomingEvents);
        mPullToRefreshLayout = findViewById(R.id.ptr_layout);
        lastRefreshDate = findViewById(R.id.refresh_date);

        poweredByLogo = findViewById(R.id.ivGgLogo);
        tvPoweredBy = findViewById(R.id.tvPoweredBy);

        lastRefreshDate.setText(getString(R.string.last_updated_txt) + FoursomeListScoringVerificationActivity.convertDate());

        // For these two package names the powered-by logo and text are hidden, and
        // setTodaysEventsHeight then gives the card row more height.
        if(getPackageName().equals("com.golfgenius.android.brs") || getPackageName().equals("com.golfgenius.android.golf_canada")) {
            poweredByLogo.setVisibility(View.GONE);
            tvPoweredBy.setVisibility(View.GONE);
        }

        // Obtained before getData and the first requests, which all go through it.
        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();

        spReadHbh = getSharedPreferences(HBH_PREFS, MODE_PRIVATE);
        spReadTotalScore = getSharedPreferences(TOTAL_SCORE_PREFS, MODE_PRIVATE);

        spReadLogin = getSharedPreferences(USER_PREFS, MODE_PRIVATE);
        spReadClubs = getSharedPreferences(CLUBS_PREFS, MODE_PRIVATE);

        // Empties the club_selection_prefs file synchronously with commit each time the screen is
        // created, so no value from an earlier visit carries over.
        getSharedPreferences("club_selection_prefs", MODE_PRIVATE).edit().clear().commit();

        spWrite = getSharedPreferences(ENTER_SCORES_PREFS, MODE_PRIVATE).edit();
        // Resets the flag that the score-entry buttons set to true just before handing off to
        // login.
        spWrite.putBoolean("comes_from_uk", false);
        spWrite.apply();

        // Both lists start non-null. getClubsData adds into clubList, and getData sets it to null
        // when there is only one club.
        eventList = new ArrayList<>();
        clubList = new ArrayList<>();

        // Fills user, selectedClub, cookie and clubList from preferences; everything after this
        // reads selectedClub.
        getData();
        setLeagueColor();
        updateUI();
        // First request for the bottom bar; its callback builds the bar fragment.
        getBottomActionBarButtons();

        // Any child view can start the pull, and the refresh ends when the action bar buttons
        // request answers.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                        // Shows a blocking progress dialog and requests the handicap, menu and bar
                        // buttons again.
                        getRefreshData();
                        lastRefreshDate.setText(getString(R.string.last_updated_txt) + FoursomeListScoringVerificationActivity.convertDate());
                    }
                })
                .setup(mPullToRefreshLayout);

        // The upcoming events button is made visible only here, when the club selected at creation
        // time has at least one upcoming event page.
        if (selectedClub.getUpcomingEvents().size()!=0){
            btnUpcomingEvents.setVisibility(View.VISIBLE);
        }

        // The handler reads selectedClub when tapped, so after a switch it uses the new club's
        // pages.
        btnUpcomingEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Several pages open a chooser; a single page opens directly in the web view.
                if (selectedClub.getUpcomingEvents().size()>1){
                    openPopUp(selectedClub.getUpcomingEvents());

                } else {
                    // Example: page id 42 gives BASE_URL + "pages/42?gcat_mobile_app=true".
                    // register is false, so goToWebView also attaches the filters cookie.
                    goToWebView(GeniusApi.BASE_URL+"pages/"+selectedClub.getUpcomingEvents().get(0).getId()+"?gcat_mobile_app=true",false);
                }


            }
        });

        // Each of the three views gets its own listener instance from openClubsPopup, and all of
        // them do the same thing.
        ivChangeClub.setOnClickListener(openClubsPopup());
        tvSelectedClub.setOnClickListener(openClubsPopup());
        ivClubEmblem.setOnClickListener(openClubsPopup());
    }

    /**
     * Receives the club name chosen in ClubSelectionPopUp. Any RESULT_OK is handled whatever the
     * requestCode, and the screen switches to the chosen name unless it is the cancel label or the
     * club already selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            // The popup lists the selected club first, so choosing it again is treated like
            // cancelling.
            if(result.equals(getString(R.string.cancel_text)) || selectedClub.getName().equals(result)) {
                /* Nothing to do */
            } else{
                switchClub(result);
            }
        }
    }

    // Function to open popup selection for the clubs
    private View.OnClickListener openClubsPopup() {
        // The null check matters because getData sets clubList to null when the member has one
        // club, so taps then do nothing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clubList != null) {
                    openClubsPopUp();
                }
            }
        };
    }

    /**
     * Records the club's colour codes and logo URL, derives the league colour and tints the
     * general play button. Example: codes "0", "128" and "255" give Color.rgb(0, 128, 255), which
     * is 0xFF0080FF. A null code in any channel falls back to the genius_orange resource.
     */
    private void setLeagueColor() {

        // The codes are stored with commit, a synchronous write, before the colour is derived from
        // them.
        String redCode = selectedClub.getRedCode();
        String greenCode = selectedClub.getGreenCode();
        String blueCode = selectedClub.getBlueCode();

        // save the selected club colours and logo url
        colorsPrefs.edit()
                .putString(LEAGUE_RED_CODE, redCode)
                .putString(LEAGUE_GREEN_CODE, greenCode)
                .putString(LEAGUE_BLUE_CODE, blueCode)
                .putString(LEAGUE_BRANDED_LOGO_URL, selectedClub.getLogoUrl())
                .commit();

        int newLeagueColor;

        if (redCode == null || greenCode == null || blueCode == null) {
            newLeagueColor = getResources().getColor(R.color.genius_orange);
        } else {
            newLeagueColor = Color.rgb(Integer.parseInt(redCode), Integer.parseInt(greenCode), Integer.parseInt(blueCode));
        }

        // The very first colour on an instance only replaces the initial 0. A later difference
        // also raises leagueColorChanged, so the next bar response rebuilds the bar.
        if(newLeagueColor != leagueColor) {
            if(leagueColor != 0){
                /* Active colour changed */
                leagueColorChanged = true;
            }
            leagueColor = newLeagueColor;
        }

        // Background tint lists need API 21; older devices keep the drawable's own colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btnGeneralPlay.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
        }
    }

    /**
     * Body of the pull-to-refresh handler. The progress dialog is indeterminate and cannot be
     * cancelled, and only the action bar buttons callbacks dismiss it, so those callbacks also
     * mark the end of the refresh.
     */
    private void getRefreshData() {

        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

        svTodaysEvents.fullScroll(HorizontalScrollView.FOCUS_LEFT);

        updateHandicap(selectedClub.getMember());
        getMenuInfo();
        getBottomActionBarButtons();
    }


    /**
     * Splits the upcoming event pages into two parallel lists, ids and titles, matched by index,
     * for ActionBarPopUp.
     */
    private void openPopUp(ArrayList<UpcomingEventsModel> upcomingEvents) {

        ArrayList<String> upcomingEventsIds = new ArrayList<>();
        ArrayList<String > upcomingEventsNames = new ArrayList<>();

        for (UpcomingEventsModel item :
                upcomingEvents) {

            upcomingEventsIds.add(item.getId());
            upcomingEventsNames.add(item.getTitle());

        }

        Intent intent = new Intent(this, ActionBarPopUp.class);
        intent.putStringArrayListExtra("links", upcomingEventsIds);
        intent.putStringArrayListExtra("links_name", upcomingEventsNames);
        // getLocalClassName gives the class name relative to the package, which tells the popup
        // where it was opened from, together with is_upcoming_event.
        intent.putExtra("comes_from", getLocalClassName());
        intent.putExtra("is_upcoming_event",true);
        startActivity(intent);
    }

    // Function to open popup showing the available clubs
    private void openClubsPopUp() {

        // Builds parallel name and logo lists, index for index, with the selected club at index 0
        // followed by clubList in order. The popup answers through onActivityResult, with
        // SERVICE_REQUEST_LOGIN as the request code.
        ArrayList<String> clubNames = new ArrayList<>();
        ArrayList<String> clubLogos = new ArrayList<>();

        clubNames.add(selectedClub.getName());
        clubLogos.add(selectedClub.getLogoUrl());

        for(Club club : clubList) {
            clubNames.add(club.getName());
            clubLogos.add(club.getLogoUrl());
        }

        Intent intent = new Intent(this, ClubSelectionPopUp.class);
        intent.putStringArrayListExtra("club_names", clubNames);
        intent.putStringArrayListExtra("club_logos", clubLogos);
        startActivityForResult(intent, SERVICE_REQUEST_LOGIN);
        // Slides the popup in from the bottom, with no exit animation for this screen.
        overridePendingTransition(R.anim.slide_in_up, 0);
    }

    // Function to switch to selected club
    private void switchClub(String clubName) {

        // Finds the first club in clubList with exactly that name; if none matches, nothing
        // changes. The swap keeps the list size: clubList [A, B] with S selected and name "B" (i =
        // 1) becomes [A, B, S], then B is selected, and removing index 1 leaves [A, S].
        for (int i = 0; i < clubList.size(); i++) {
            if(clubList.get(i).getName().equals(clubName)){
                // Appending at the end leaves index i pointing at the chosen club for the next two
                // lines.
                clubList.add(selectedClub);
                selectedClub = clubList.get(i);
                clubList.remove(i);

                // Both files are rewritten so that getData restores this choice on the next start:
                // the new selected club goes to USER_PREFS, and the rest go to CLUBS_PREFS under
                // suffixes 1 to n.
                overrideSelectedClub();
                overrideClubsData();

                // A club without the club product uses the stored username and password to log
                // into the older flow instead of staying on this screen.
                if(!selectedClub.hasAccessToClubProduct()) {
                    goToOldFlow();
                } else {
                    // The colour comes first so the rebuilt bar and cards use it, then the labels,
                    // bar and menu, and finally the cards for the new club.
                    setLeagueColor();
                    updateUI();
                    getBottomActionBarButtons();
                    getMenuInfo();
                    svTodaysEvents.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                    getTodaysEvents(selectedClub);
                }
                break;
            }
        }
    }

    // Function to get the Side Menu items
    private void getMenuInfo() {

        // Sections depend on the league of the selected club, so this runs again after every club
        // switch.
        Call<ArrayList<Section>> call = serverAPI.getSections(cookie, selectedClub.getLeagueId());
        call.enqueue(new Callback<ArrayList<Section>>() {
            @Override
            public void onResponse(Call<ArrayList<Section>> call, Response<ArrayList<Section>> response) {

                // A new list replaces the static one on every response, even an empty one, so
                // entries never pile up across refreshes.
                mSections = new ArrayList<>();

                // Each server entry is unwrapped through getSection() before it is added.
                if(response != null && response.body() != null) {
                    for(Section section : response.body()){
                        mSections.add(section.getSection());
                    }
                }

                // Local entries are appended after the server's sections: a rules entry for the
                // three listed country codes, an extra privacy entry for "en" only, then terms and
                // policy, with sign out always last.
                ArrayList<String> countriesWithRulesOfGolf = new ArrayList<>();
                countriesWithRulesOfGolf.add("ie");
                countriesWithRulesOfGolf.add("wa");
                countriesWithRulesOfGolf.add("en");

                // Country is compared with equals below, so it must be non-null; getData defaults
                // it to an empty string.
                if (countriesWithRulesOfGolf.contains(selectedClub.getCountry())) {
                    // Only this local entry is built with true as its third argument.
                    Section rulesOfGolf = new Section("", getString(R.string.rules_of_golf), true);
                    mSections.add(rulesOfGolf);
                }

                if (selectedClub.getCountry().equals("en")) {
                    Section privacyPolicy = new Section("", getString(R.string.england_privacy_policy), false);
                    mSections.add(privacyPolicy);
                }

                Section termsAndConditions = new Section("", getString(R.string.terms_title), false);
                mSections.add(termsAndConditions);

                Section policyPrivacy = new Section("", getString(R.string.policy_title), false);
                mSections.add(policyPrivacy);

                Section signOut = new Section("", getString(R.string.sign_out), false);
                mSections.add(signOut);
            }

            @Override
            public void onFailure(Call<ArrayList<Section>> call, Throwable t) {

                // On failure mSections keeps whatever the last successful response set.
                Toast.makeText(HomeActivity.this, getString(R.string.get_menu_sections) + t.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("error UK Get Sections", t.getMessage());
            }
        });
    }

    /**
     * Two buttons match when name, icon and link count are equal, and the link and link name
     * lists are equal element by element, in order.
     */
    private boolean compareButtons(ButtonModel oldButton, ButtonModel newButton) {

        // equals is called on the first button's name and icon, so both must be non-null.
        if (!oldButton.getName().equals(newButton.getName()))
            return false;
        if (!oldButton.getIcon().equals(newButton.getIcon()))
            return false;
        // Sizes are checked first, so the list comparisons below only run on lists of the same
        // length.
        if (oldButton.getLink().size() != newButton.getLink().size())
            return false;

        // With no links, the link names are not compared at all.
        if (oldButton.getLink().size() != 0) {

            ArrayList<String> originalListOldButtonLinks = new ArrayList<>(oldButton.getLink());
            ArrayList<String> originalListNewButtonLinks = new ArrayList<>(newButton.getLink());

            // With links ["a","b"] and ["b","c"], the lists differ, so the buttons do not match.
            if (!originalListOldButtonLinks.equals(originalListNewButtonLinks))
                return false;

            // Link names are compared in order too, so ["Tee", "Map"] against ["Map", "Tee"]
            // differs.
            ArrayList<String> originalListOldButtonLinksName = new ArrayList<>(oldButton.getLink_name());
            ArrayList<String> originalListNewButtonLinksName = new ArrayList<>(newButton.getLink_name());

            if (!originalListOldButtonLinksName.equals(originalListNewButtonLinksName))
                return false;
        }

        return true;
    }

    // Function to get the buttons for the toolbar
    private void getBottomActionBarButtons() {

        // Buttons depend on both the club id and its league id.
        Call<JsonArray> call = serverAPI.getActionBarButtons(cookie, String.valueOf(selectedClub.getId()), selectedClub.getLeagueId());
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                // The list is always framed by a local Home button first and a local More button
                // last, with the server's buttons between. Both local buttons share one empty link
                // list and an empty icon string.
                ArrayList<ButtonModel> newButtons = new ArrayList<>();
                ArrayList<String> aux = new ArrayList<>();

                ButtonModel homeButton = new ButtonModel(getString(R.string.home_text), aux, "");
                newButtons.add(homeButton);

                if(response != null && response.body() != null){
                    for(int i=0;i<response.body().size();i++){
                        // Each server element is itself a JSON array that ButtonModel parses.
                        ButtonModel buttonModel = new ButtonModel(response.body().get(i).getAsJsonArray());
                        newButtons.add(buttonModel);
                    }

                }


                ButtonModel moreButton = new ButtonModel(getString(R.string.more_text), aux, "");
                newButtons.add(moreButton);

                // First response in this process: there is nothing to compare against, so the bar
                // is built at once.
                if (actionBarButtons.size() == 0) {

                    actionBarButtons = new ArrayList<>(newButtons);
                    populateBottomActionBarButtons();

                } else {

                    // A colour change rebuilds the bar even when the button list is identical, and
                    // clears the flag so the next identical response does not.
                    if (leagueColorChanged) {

                        leagueColorChanged = false;
                        actionBarButtons = new ArrayList<>(newButtons);
                        populateBottomActionBarButtons();

                    } else {

                        // Buttons are compared only when the sizes match and the container already
                        // holds children. An empty container, as before any fragment view is
                        // added, always gets a rebuild.
                        if ((newButtons.size() == actionBarButtons.size()) && (llNavigationHome.getChildCount() != 0)) {

                            for (int i = 0; i < newButtons.size(); i++) {

                                ButtonModel newButton = newButtons.get(i);
                                ButtonModel oldButton = actionBarButtons.get(i);

                                // The first differing position rebuilds the bar and stops the
                                // loop; if every position matches, nothing is redrawn. Old [Home,
                                // Scores, More] against new [Home, Maps, More] differs at index 1.
                                if (!compareButtons(newButton, oldButton)) {

                                    actionBarButtons = new ArrayList<>(newButtons);
                                    populateBottomActionBarButtons();
                                    break;
                                }
                            }

                        } else {

                            // A different number of buttons, or an empty container, always
                            // rebuilds the bar.
                            actionBarButtons = new ArrayList<>(newButtons);
                            populateBottomActionBarButtons();
                        }
                    }
                }

                // Ends the pull-to-refresh indicator; this response is the signal that a refresh
                // is done.
                mPullToRefreshLayout.setRefreshComplete();

                try
                {
                    // The dialog exists only when getRefreshData or another flow showed it, so any
                    // exception from dismissing it is ignored.
                    mProgressDialog.dismiss();
                } catch (Exception ignored) { /* Ignore */ }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {

                Toast.makeText(HomeActivity.this, getString(R.string.get_customer_buttons) + t.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("error CustomerButtons", t.getMessage());

                mPullToRefreshLayout.setRefreshComplete();

                try
                {
                    mProgressDialog.dismiss();
                } catch (Exception ignored) { /* Ignore */ }

                // On failure an existing bar is kept as it is; only a first load with nothing to
                // show gets the bare Home and More pair.
                if (actionBarButtons.size() == 0) {

                    actionBarButtons = new ArrayList<>();
                    ArrayList<String> aux = new ArrayList<>();
                    ButtonModel homeButton = new ButtonModel(getString(R.string.home_text), aux, "");
                    actionBarButtons.add(homeButton);

                    ButtonModel moreButton = new ButtonModel(getString(R.string.more_text), aux, "");
                    actionBarButtons.add(moreButton);

                    populateBottomActionBarButtons();
                }
            }
        });
    }

    /**
     * Rebuilds the bar from scratch: it clears the container and commits a fresh fragment into it.
     */
    private void populateBottomActionBarButtons() {

        llNavigationHome.removeAllViews();

        if(isTablet)
        {
            // On tablets only, the height is set in raw pixels, not dp; phones keep the layout's
            // height.
            llNavigationHome.getLayoutParams().height = 140;
        }

        // A fresh fragment replaces the previous one each time. Every caller replaces
        // actionBarButtons before calling this.
        mBottomActionBar = new BottomActionBarButtonsFragment();
        // Uses the platform android.app fragment manager, matching the
        // android.app.FragmentTransaction import.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(llNavigationHome.getId(), mBottomActionBar);
        fragmentTransaction.commit();
    }

    // Function to get user, club and member information
    private void getData() {

        // Missing entries fall back to -1 for ids, false for flags and the placeholder strings
        // loaded in onCreate.
        Integer user_id = spReadLogin.getInt("user_id", -1);
        String email = spReadLogin.getString("user_email", getString(R.string.no_email));
        String ggid = spReadLogin.getString("user_ggid", null);
        Boolean needsUpgrade = spReadLogin.getBoolean("user_needs_upgrade", false);
        String ggidType = spReadLogin.getString("user_ggid_type", getString(R.string.no_ggid_type));
        Boolean canMobileApps = spReadLogin.getBoolean("user_can_mobile_apps", false);
        String firstName = spReadLogin.getString("user_first_name", no_first_name_text);
        String lastName = spReadLogin.getString("user_last_name", no_last_name_text);
        String photo = spReadLogin.getString("user_photo", getString(R.string.no_photo));

        // The user is rebuilt on every onCreate and held in the static field for intents sent
        // later.
        user = new User(user_id, email, ggid, needsUpgrade, ggidType, canMobileApps, firstName, lastName, photo);

        // The member here is the selected club's member record, separate from the user above.
        Long memberId = spReadLogin.getLong("member_id", -1);
        String fullName = spReadLogin.getString("member_full_name", no_full_name_text);
        Integer handicapNetworkId = spReadLogin.getInt("member_handicap_network_id", -1);
        String handicapIndex = spReadLogin.getString("member_handicap_index", "");
        String first = spReadLogin.getString("member_first_name", no_first_name_text);
        String last = spReadLogin.getString("member_last_name", no_last_name_text);
        String memberUid = spReadLogin.getString("member_uid", "");
        Member member = new Member(memberId, fullName, handicapNetworkId, handicapIndex, first, last, memberUid);

        // The club id defaults to -1, and the first requests use that id until the handicap
        // response replaces the club.
        Integer clubId = spReadLogin.getInt("club_id", -1);
        String clubName = spReadLogin.getString("club_name", no_club_name_text);
        String clubLogoUrl = spReadLogin.getString("club_logo_url", no_logo_url_text);
        Boolean clubAccessToClubProduct = spReadLogin.getBoolean("club_access_to_club_product", false);
        Boolean clubAccessToPostSupplementalScores = spReadLogin.getBoolean("club_access_to_post_supplemental_scores", false);
        String registration_league_id = spReadLogin.getString("club_registration_league_id", no_club_registration_league_id_text);

        // Colour codes default to "0", so a club with no stored colour gets black from
        // setLeagueColor rather than the orange fallback, which needs a null code.
        String redCode = spReadLogin.getString("red_code", "0");
        String greenCode = spReadLogin.getString("green_code", "0");
        String blueCode = spReadLogin.getString("blue_code", "0");
        String country = spReadLogin.getString("country", "");
        String distance_units = spReadLogin.getString("distance_units", "Yardage");

        // The value under UK_LOGIN_COOKIE wins when stored, otherwise GeniusApi's recent session
        // cookie is used. The result is copied into session_cookie with a synchronous commit.
        cookie = spReadLogin.getString(UK_LOGIN_COOKIE, GeniusApi.getRecentSessionCookie(HomeActivity.this));
        SharedPreferences sessionCookieSP = getSharedPreferences(SESSION_COOKIE_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor sessionCookieSPEditor = sessionCookieSP.edit();
        sessionCookieSPEditor.putString(SESSION_COOKIE_KEY_COOKIE, cookie).commit();

        // Upcoming event pages are stored as a JSON array string and read back by Gson into
        // UpcomingEventsModel objects.
        String upcomingEventsArray = spReadLogin.getString("upcoming_events_pages", "");
        Type listType = new TypeToken<ArrayList<UpcomingEventsModel>>() {}.getType();
        ArrayList<UpcomingEventsModel> upcomingEvents = new Gson().fromJson(upcomingEventsArray,listType);

        selectedClub = new Club(clubId, clubName, clubLogoUrl, clubAccessToClubProduct, clubAccessToPostSupplementalScores, member, registration_league_id, redCode, greenCode, blueCode,upcomingEvents, country, distance_units);

        // The credentials are read now but used only by goToOldFlow.
        numberOfClubs = spReadLogin.getInt("number_of_clubs", -1);
        username = spReadLogin.getString("user_name", "");
        userPassword = spReadLogin.getString("user_password", "");

        // With more than one club the others are added to clubList; otherwise clubList becomes
        // null, which disables the club popup.
        if (numberOfClubs > 1) {
            getClubsData();
        } else {
            clubList = null;
        }
    }

    // Function to get the available clubs for the signed in user
    private void getClubsData() {

        // Entry 0 is the selected club kept in USER_PREFS, so suffixes start at 1: with
        // number_of_clubs 3 this reads suffixes 1 and 2. Each missing entry gets the same defaults
        // as in getData.
        for (int i = 1; i < numberOfClubs; i++) {

            // get the member data
            Long id = spReadClubs.getLong("member_id" + i, -1);
            String fullName = spReadClubs.getString("member_full_name" + i, no_full_name_text);
            Integer handicapNetworkId = spReadClubs.getInt("member_handicap_network_id" + i, -1);
            String handicapIndex = spReadClubs.getString("member_handicap_index" + i, "");
            String firstName = spReadClubs.getString("member_first_name" + i, no_first_name_text);
            String lastName = spReadClubs.getString("member_last_name" + i, no_last_name_text);
            String memberUid = spReadClubs.getString("member_uid" + i, "");
            Member member = new Member(id, fullName, handicapNetworkId, handicapIndex, firstName, lastName, memberUid);

            // get the club data
            Integer clubId = spReadClubs.getInt("club_id" + i, -1);
            String clubName = spReadClubs.getString("club_name" + i, no_club_name_text);
            String clubLogoUrl = spReadClubs.getString("club_logo_url" + i, no_logo_url_text);
            Boolean clubAccessToClubProduct = spReadClubs.getBoolean("club_access_to_club_product" + i, false);
            Boolean clubAccessToPostSupplementalScores = spReadClubs.getBoolean("club_access_to_post_supplemental_scores" + i, false);
            String registration_league_id = spReadClubs.getString("club_registration_league_id" + i, no_club_registration_league_id_text);

            String redCode = spReadClubs.getString("red_code" + i, "0");
            String greenCode = spReadClubs.getString("green_code" + i, "0");
            String blueCode = spReadClubs.getString("blue_code" + i, "0");
            String country = spReadClubs.getString("country" + i, "");
            String distance_units = spReadClubs.getString("distance_units" + i, "Yardage");

            // Each club has its own upcoming pages array under the suffixed key.
            String upcomingEventsArray = spReadClubs.getString("upcoming_events_pages" + i, "");
            Type listType = new TypeToken<ArrayList<UpcomingEventsModel>>() {}.getType();
            ArrayList<UpcomingEventsModel> upcomingEvents = new Gson().fromJson(upcomingEventsArray,listType);

            Club club = new Club(clubId, clubName, clubLogoUrl, clubAccessToClubProduct, clubAccessToPostSupplementalScores, member, registration_league_id, redCode, greenCode, blueCode,upcomingEvents, country, distance_units);
            // Appends after any clubs already in the list; getData calls this once, on the list
            // created empty in onCreate.
            clubList.add(club);
        }
    }

    // Function to override the selected club that is saved in shared preferences
    private void overrideSelectedClub() {

        // Writes the selected club under exactly the keys getData reads, so the next start
        // restores it. apply writes asynchronously.
        spOverride = getSharedPreferences(USER_PREFS, MODE_PRIVATE).edit();

        spOverride.putInt("club_id", selectedClub.getId());
        spOverride.putString("club_name", selectedClub.getName());
        spOverride.putString("club_logo_url", selectedClub.getLogoUrl());
        spOverride.putBoolean("club_access_to_club_product", selectedClub.hasAccessToClubProduct());
        spOverride.putBoolean("club_access_to_post_supplemental_scores", selectedClub.hasAccessToPostSupplementalScores());
        spOverride.putString("club_registration_league_id", selectedClub.getRegistration_league_id());
        spOverride.putString("red_code", selectedClub.getRedCode());
        spOverride.putString("green_code", selectedClub.getGreenCode());
        spOverride.putString("blue_code", selectedClub.getBlueCode());
        spOverride.putString("country", selectedClub.getCountry());
        spOverride.putString("distance_units", selectedClub.getDistanceUnits());

        spOverride.putLong("member_id", selectedClub.getMember().getId());
        spOverride.putString("member_full_name", selectedClub.getMember().getFullName());
        // A null handicap network id is stored as -1, the value read as "no WHS number".
        if (selectedClub.getMember().getHandicapNetworkId() == null) {
            spOverride.putInt("member_handicap_network_id", -1);
        } else {
            spOverride.putInt("member_handicap_network_id", selectedClub.getMember().getHandicapNetworkId());
        }
        spOverride.putString("member_handicap_index", selectedClub.getMember().getHandicapIndex());
        spOverride.putString("member_first_name", selectedClub.getMember().getFirstName());
        spOverride.putString("member_last_name", selectedClub.getMember().getLastName());
        spOverride.putString("member_uid", selectedClub.getMember().getMemberUid());
        String upcomingEventsArray;
        // Serialised back to the same JSON array form that getData parses.
        upcomingEventsArray = new Gson().toJson(selectedClub.getUpcomingEvents());
        spOverride.putString("upcoming_events_pages", upcomingEventsArray);
        spOverride.apply();
    }

    // Function to override the other clubs in the club list
    private void overrideClubsData() {

        // Suffixes restart at 1 in list order and overwrite the entries getClubsData read. Since
        // switchClub keeps the list size, the same suffixes are reused.
        int i = 1;
        spOverride = getSharedPreferences(CLUBS_PREFS, MODE_PRIVATE).edit();
        String upcomingEventsArray;

        for(Club club : clubList) {
            spOverride.putInt("club_id" + i, club.getId());
            spOverride.putString("club_name" + i, club.getName());
            spOverride.putString("club_logo_url" + i, club.getLogoUrl());
            spOverride.putBoolean("club_access_to_club_product" + i, club.hasAccessToClubProduct());
            spOverride.putBoolean("club_access_to_post_supplemental_scores" + i, club.hasAccessToPostSupplementalScores());
            spOverride.putString("club_registration_league_id" + i, club.getRegistration_league_id());
            spOverride.putString("red_code" + i, club.getRedCode());
            spOverride.putString("green_code" + i, club.getGreenCode());
            spOverride.putString("blue_code" + i, club.getBlueCode());
            spOverride.putString("country" + i, club.getCountry());
            spOverride.putString("distance_units" + i, club.getDistanceUnits());

            spOverride.putLong("member_id" + i, club.getMember().getId());
            spOverride.putString("member_full_name" + i, club.getMember().getFullName());
            if(club.getMember().getHandicapNetworkId() == null) {
                spOverride.putInt("member_handicap_network_id" + i, -1);
            } else {
                spOverride.putInt("member_handicap_network_id" + i, club.getMember().getHandicapNetworkId());
            }
            spOverride.putString("member_handicap_index" + i, club.getMember().getHandicapIndex());
            spOverride.putString("member_first_name" + i, club.getMember().getFirstName());
            spOverride.putString("member_last_name" + i, club.getMember().getLastName());
            spOverride.putString("member_uid" + i, club.getMember().getMemberUid());
            upcomingEventsArray = new Gson().toJson(club.getUpcomingEvents());
            spOverride.putString("upcoming_events_pages" + i, upcomingEventsArray);

            i++;
        }

        // A single apply covers the edits for all clubs.
        spOverride.apply();
    }

    // Function to update the UI according to the selected club information
    private void updateUI() {

        // Refreshes the header from selectedClub, and sets each text only when it differs from
        // what is shown.
        String clubName = selectedClub.getName();
        String userName = selectedClub.getMember().getFullName();

        if(!tvSelectedClub.getText().toString().equals(clubName)) {
            tvSelectedClub.setText(clubName);
        }
        if(!tvUserName.getText().toString().equals(userName)) {
            tvUserName.setText(userName);
        }

        // load the club logo
        if(!selectedClub.getLogoUrl().isEmpty()) {
            // Picasso loads the logo URL asynchronously into the emblem; an empty URL clears the
            // image with resource id 0.
            Picasso.get().load(selectedClub.getLogoUrl()).into(ivClubEmblem);
        } else {
            ivClubEmblem.setImageResource(0);
        }

        // setGeneralPlayButtonState reads these copies, so updateUI must run before it for the
        // current club.
        cdhNumber = selectedClub.getMember().getHandicapNetworkId();
        memberUid = selectedClub.getMember().getMemberUid();

        // The icon is only ever hidden here, never shown again.
        if (numberOfClubs <= 1) {
            ivChangeClub.setVisibility(View.GONE);
        }
    }

    // Function to delete the current round
    private void deleteRound(final GeneralPlayEvent generalPlayEvent) {

        // Asks the server to soft-delete the round's check-in by member id and supplemental score
        // id. The caller updates the screen at once without waiting, and a failure only produces a
        // toast.
        Long memberId = selectedClub.getMember().getId();
        Long supplementalScoreId = generalPlayEvent.getSupplementalScoreId();

        Call<JsonObject> call = serverAPI.softDeleteCheckIn(cookie, memberId, supplementalScoreId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Three checks run in turn: HTTP failure, empty body, then a status other than
                // "ok". Success is silent.
                if(!response.isSuccessful()) {
                    Toast.makeText(HomeActivity.this, getString(R.string.delete_supplemental_score_request_not_successful), Toast.LENGTH_LONG).show();
                    return;
                }

                JsonObject responseBody = response.body();

                if(responseBody == null) {
                    Toast.makeText(HomeActivity.this, getString(R.string.delete_supplemental_score_request_is_null), Toast.LENGTH_LONG).show();
                    return;
                }

                String status = responseBody.get("status").getAsString();

                if(!status.equals("ok")) {
                    Toast.makeText(HomeActivity.this, getString(R.string.delete_supplemental_score_status_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Function to add event cards dynamically to the horizontal scroll view
    private void eventListSetup() {

        // Chooses cards from three flags: a round in progress, events to score, and events to
        // register for or check in to. All eight combinations are covered, and only the all-false
        // one shows the no-events card. enterScoresEvents is read here, so the first
        // today's-events response must have arrived.
        List<View> eventItem = new ArrayList<>();
        boolean isGeneralPlayEvent = generalPlayEvent != null;
        boolean haveEnterScoresEvents = !enterScoresEvents.isEmpty();
        boolean haveEvents = !eventList.isEmpty();

        // remove all the previous views from the layout
        llTodaysEvents.removeAllViews();
        // Centring matters when the row is narrower than the scroll view, as with a single card.
        llTodaysEvents.setGravity(Gravity.CENTER);

        if (!isGeneralPlayEvent && !haveEnterScoresEvents && !haveEvents) {

            // there are no events available for play at the moment in the selected club
            createNoEventsCard();
        } else {

            if (isGeneralPlayEvent && !haveEnterScoresEvents && !haveEvents) {

                // there is only a general play event available
                eventItem.add(createGeneralPlayItem(true));
            } else {

                if (isGeneralPlayEvent && haveEnterScoresEvents && !haveEvents) {

                    // there is a general play event and the user can enter scores for some events
                    eventItem.add(createGeneralPlayItem(false));
                    // All but the last card get a left margin only; the last one has last set, so
                    // it also gets a right margin that closes the row.
                    for (int i = 0; i < enterScoresEvents.size()-1; i++) {
                        eventItem.add(createEnterScoresItem(enterScoresEvents.get(i), false, false));
                    }
                    eventItem.add(createEnterScoresItem(enterScoresEvents.get(enterScoresEvents.size()-1), false, true));
                } else {

                    if (isGeneralPlayEvent && !haveEnterScoresEvents && haveEvents) {

                        // there is a general play event and some events the user can either register or check-in
                        eventItem.add(createGeneralPlayItem(false));
                        for (int i = 0; i < eventList.size()-1; i++) {
                            eventItem.add(createEventItem(eventList.get(i), false, false));
                        }
                        eventItem.add(createEventItem(eventList.get(eventList.size()-1), false, true));
                    } else {

                        if (!isGeneralPlayEvent && haveEnterScoresEvents && !haveEvents) {

                            // there are only some events available where the user can enter scores
                            if (enterScoresEvents.size() == 1) {

                                // there is only one enter scores event available for play at the moment
                                eventItem.add(createEnterScoresItem(enterScoresEvents.get(0), true, false));
                            } else {
                                for (int i = 0; i < enterScoresEvents.size()-1; i++) {
                                    eventItem.add(createEnterScoresItem(enterScoresEvents.get(i), false, false));
                                }
                                eventItem.add(createEnterScoresItem(enterScoresEvents.get(enterScoresEvents.size()-1), false, true));
                            }
                        } else {

                            if (!isGeneralPlayEvent && haveEnterScoresEvents && haveEvents) {

                                // there are some events for the user to either enter scores or register/check-in
                                for (EnterScoresEvent eEvent : enterScoresEvents) {
                                    // In mixed rows the score cards never close the row; the final
                                    // event card does.
                                    eventItem.add(createEnterScoresItem(eEvent, false, false));
                                }
                                for (int i = 0; i < eventList.size()-1; i++) {
                                    eventItem.add(createEventItem(eventList.get(i), false, false));
                                }
                                eventItem.add(createEventItem(eventList.get(eventList.size()-1), false, true));
                            } else {

                                if (!isGeneralPlayEvent && !haveEnterScoresEvents && haveEvents) {

                                    // there are some events the user can either register or check-in
                                    if (eventList.size() == 1) {

                                        // there is only one event the user can either register or check-in
                                        eventItem.add(createEventItem(eventList.get(0), true, false));
                                    } else {
                                        for (int i = 0; i < eventList.size()-1; i++) {
                                            eventItem.add(createEventItem(eventList.get(i), false, false));
                                        }
                                        eventItem.add(createEventItem(eventList.get(eventList.size()-1), false, true));
                                    }
                                } else {

                                    if (isGeneralPlayEvent && haveEnterScoresEvents && haveEvents) {

                                        // there is a general play event and some events for the user to either enter scores or register/check-in
                                        eventItem.add(createGeneralPlayItem(false));
                                        for (EnterScoresEvent eEvent : enterScoresEvents) {
                                            eventItem.add(createEnterScoresItem(eEvent, false, false));
                                        }
                                        for (int i = 0; i < eventList.size()-1; i++) {
                                            eventItem.add(createEventItem(eventList.get(i), false, false));
                                        }
                                        eventItem.add(createEventItem(eventList.get(eventList.size()-1), false, true));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // add all the event items to the layout
        for (View item : eventItem) {
            llTodaysEvents.addView(item);
        }
    }

    // Function to create an event item for the horizontal scroll view
    private View createEventItem(final Event event, boolean single, boolean last) {

        // instantiate the event_item layout for the event
        View v = getLayoutInflater().inflate(R.layout.event_item, llTodaysEvents, false); // llTodaysEvents is the root, and the third parameter is false because it will be added programmatically
        // Builds one event card whose action button depends on the member's status, then sizes the
        // card from the screen width.
        Button btnRegister = v.findViewById(R.id.btnRegister);

        TextView tvEventName = v.findViewById(R.id.tvEventName);
        tvEventName.setText(event.getName());

        String member_status = event.getMemberStatus();
        int status;

        // Status strings are mapped to numbers first. An unknown string maps to -1, which matches
        // no case below, so the button keeps its layout text and gets no click listener.
        switch (member_status) {

            case "not_registered":
                status = 0;
                break;

            case "not_checked_in":
                status = 1;
                break;

            case "not_in_tee_sheet":
                status = 2;
                break;

            case "mobile_score_entry_disabled":
                status = 3;
                break;

            case "can_enter_scores":
                status = 4;
                break;

            default:
                status = -1;
                break;
        }

        // Each listener captures the final event parameter, so each card acts on its own event.
        switch (status) {

            case 0:

                // user has to register for this event
                btnRegister.setText(getString(R.string.btnRegisterEvent));
                btnRegister.setBackground(getResources().getDrawable(R.drawable.event_button));

                btnRegister.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Registration opens the register page with the event id used as
                        // league_id; no page opens when the id is null.
                        if (event.getEventId() != null) {
                            goToWebView(event.getEventId().toString(), true);
                        }
                    }
                });

                break;

            case 1:

                // user has to check-in for this event
                btnRegister.setText(getString(R.string.check_in));
                btnRegister.setBackground(getResources().getDrawable(R.drawable.event_button));

                btnRegister.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A successful check-in reloads today's events, so this card moves to its
                        // next status.
                        checkInEvent(event);
                    }
                });

                break;

            case 2:

                // user is not on the tee sheet for this event
                btnRegister.setText(enter_scores_text);
                // The disabled-looking cases still react to taps, with a toast explaining why
                // scores cannot be entered.
                btnRegister.setBackground(getResources().getDrawable(R.drawable.button_disabled_uk_club));

                btnRegister.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Toast.makeText(HomeActivity.this, getString(R.string.you_are_not_on_the_tee_sheet_for_this_round_yet), Toast.LENGTH_SHORT).show();
                    }
                });

                break;

            case 3:

                // mobile score entry is disabled for this event
                btnRegister.setText(enter_scores_text);
                btnRegister.setBackground(getResources().getDrawable(R.drawable.button_disabled_uk_club));

                btnRegister.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Toast.makeText(HomeActivity.this, getString(R.string.mobile_score_entry_disabled), Toast.LENGTH_SHORT).show();
                    }
                });

                break;

            case 4:

                // user can enter scores for this event
                btnRegister.setText(enter_scores_text);
                btnRegister.setBackground(getResources().getDrawable(R.drawable.event_button));
                // Only the can-enter-scores button takes the league colour; the register and
                // check-in buttons keep the event_button drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    btnRegister.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
                }

                btnRegister.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // mark that the user is leaving from the UK platform
                        spWrite.putBoolean("comes_from_uk", true);
                        spWrite.apply();

                        // Starts the GGID login task; the outcome arrives in onServiceResult under
                        // the LOGIN action.
                        startEnterScores(event);
                    }
                });

                break;
        }

        // get the relevant window metric
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Resources resources = getResources();
        // The width is relative to the screen. With a 1080 px screen at density 3, margin starts
        // at 54 px and 24 dp is 72 px, so margin becomes 54 - 36 = 18.
        int screenWidth = displaymetrics.widthPixels;

        int margin = screenWidth * 5 / 100;
        int baseWidth = screenWidth * 90 / 100;
        int width;
        int leftMargin = 0;
        int rightMargin = 0;

        int twentyFourDpAsInt = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics()));
        // Half of the 24 dp is taken from the margin because the full 24 dp is added to the card
        // width.
        margin = margin - twentyFourDpAsInt/2;

        // A lone card is 972 + 72 = 1044 px wide with 18 px on each side, exactly 1080.
        if (single && !last) {

            leftMargin = margin;
            rightMargin = margin;
            baseWidth = screenWidth * 90 / 100;
            width = baseWidth + twentyFourDpAsInt;

        } else {

            // The closing card of a row is 80% (864) + 72 = 936 px wide, with margins on both
            // sides.
            if (!single && last) {

                leftMargin = margin;
                rightMargin = margin;
                baseWidth = screenWidth * 80 / 100;
                width = baseWidth + twentyFourDpAsInt;

            } else {

                // Cards before the last are 936 px with a left margin only, so neighbouring cards
                // sit one margin apart and 1080 - 18 - 936 = 126 px of the next card shows at the
                // right.
                if (!single && !last) {

                    leftMargin = margin;
                    baseWidth = screenWidth * 80 / 100;
                    width = baseWidth + twentyFourDpAsInt;
                } else {

                    leftMargin = margin;
                    width = 0;
                }
            }
        }

        // The height fills the row; only the width and the horizontal margins vary.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
        v.setLayoutParams(layoutParams);

        // return the view object with the layout inflated with event item layout
        return v;

    }

    // Function to create a general play item for the horizontal scroll view
    private View createGeneralPlayItem(boolean single) {

        // instantiate the general_play_event layout for the event
        View v = getLayoutInflater().inflate(R.layout.general_play_event, llTodaysEvents, false); // llTodaysEvents is the parent layout and the third parameter is false because it will be added programmatically
        // Builds the card for a round in progress from the generalPlayEvent field, which must be
        // non-null here.
        TextView tvCourseNameValue = v.findViewById(R.id.tvCourseNameValueGp);
        TextView tvThruValue = v.findViewById(R.id.tvThruValueGp);
        TextView tvCheckInTimeValue = v.findViewById(R.id.tvCheckInTimeValueGp);

        Button btnDeleteRound = v.findViewById(R.id.btnDeleteRoundGp);
        Button btnContinueRound = v.findViewById(R.id.btnContinueRoundGp);

        // The continue button always takes the league colour on API 21 and up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btnContinueRound.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
        }

        // Names over 20 characters are cut to the first 19 plus "...", so a 25-character name
        // shows as 22 characters while a 20-character one is shown whole.
        if (generalPlayEvent.getName().length() > 20) {
            tvCourseNameValue.setText(generalPlayEvent.getName().substring(0, 19) + "...");
        } else {
            tvCourseNameValue.setText(generalPlayEvent.getName());
        }

        // The singular label is used only for exactly one hole; 0 and values above 1 use the
        // plural string.
        if (generalPlayEvent.getThru() == 1) {
            tvThruValue.setText(generalPlayEvent.getThru().toString() + " " + getString(R.string.hole_without_caps));
        } else {
            tvThruValue.setText(generalPlayEvent.getThru().toString() + " " + getString(R.string.holes_text));
        }

        tvCheckInTimeValue.setText(generalPlayEvent.getCheckedInAt());

        // get the relevant window metric
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Resources resources = getResources();
        int screenWidth = displaymetrics.widthPixels;

        int margin = screenWidth * 5 / 100;
        int baseWidth = screenWidth * 90 / 100;
        int width;
        int leftMargin = 0;
        int rightMargin = 0;

        int twentyFourDpAsInt = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics()));
        margin = margin - twentyFourDpAsInt/2;

        // Same sizing as an event card: a single card fills the screen with margins on both sides,
        // otherwise it is 80% wide with a left margin only. A general play card is never last in a
        // row.
        if (single) {
            baseWidth = screenWidth * 90 / 100;
            width = baseWidth + twentyFourDpAsInt;
            leftMargin = margin;
            rightMargin = margin;

        } else {

            baseWidth = screenWidth * 80 / 100;
            width = baseWidth + twentyFourDpAsInt;
            leftMargin = margin;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        // Unlike the other cards, this one also has a 1 px top margin.
        layoutParams.setMargins(leftMargin, 1, rightMargin, 0);
        v.setLayoutParams(layoutParams);

        // Fixes the round this card was built for, whatever the field holds when the delete is
        // confirmed.
        final GeneralPlayEvent event = generalPlayEvent;

        btnDeleteRound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(HomeActivity.this)
                        .setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_round))
                        .setPositiveButton(getString(R.string.dialog_open_gtg_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // delete the current round

                                deleteRound(event);
                                // After confirmation: start the delete, clear the round so the
                                // general play button can return, resize the row (the height
                                // depends on that button's visibility), rebuild the cards without
                                // this one, then scroll back to the start.
                                setGeneralPlayButtonState();
                                generalPlayEvent = null;
                                setGeneralPlayButtonState();
                                setTodaysEventsHeight();
                                eventListSetup();
                                svTodaysEvents.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_text), null)
                        .show();
            }
        });

        // Total-score rounds have no hole count, so the thru rows are hidden and the course name
        // label is pulled to the top with a vertical bias of 0.
        if (generalPlayEvent.getType().equals("general_play_total_score")) {

            TextView tvThruGp = v.findViewById(R.id.tvThruGp);
            TextView tvTopUnderlineGp = v.findViewById(R.id.tvTopUnderlineGp);
            ConstraintLayout clEventGp = v.findViewById(R.id.clEventGp);

            tvThruGp.setVisibility(View.GONE);
            tvTopUnderlineGp.setVisibility(View.GONE);
            tvThruValue.setVisibility(View.GONE);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(clEventGp);
            // Cloning the inflated constraints before changing the bias keeps every other
            // constraint as it was.
            constraintSet.setVerticalBias(R.id.tvCourseNameGp, 0);
            constraintSet.applyTo(clEventGp);

            btnContinueRound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continues with the HoleType stored in the total score preferences rather
                    // than asking the server.
                    final CheckInData checkInData = getCheckInDataTs();
                    startTotalScoreActivity(checkInData);
                }
            });
        } else {

            btnContinueRound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hole-by-hole rounds first fetch the scores already entered, to find where to
                    // resume.
                    getSupplementalScores(generalPlayEvent);
                }
            });
        }



        return v;
    }

    // Function to create an enter scores item for the horizontal scroll view
    private View createEnterScoresItem(final EnterScoresEvent event, boolean single, boolean last) {

        // instantiate the enter_scores_event layout for the event
        View v = getLayoutInflater().inflate(R.layout.enter_scores_event, llTodaysEvents, false); // llTodaysEvents is the parent layout and the third parameter is false because it will be added programmatically


        TextView tvEventNameValue = v.findViewById(R.id.tvEventNameValueEs);
        TextView tvThruValue = v.findViewById(R.id.tvThruValueEs);
        TextView tvCheckInTimeValue = v.findViewById(R.id.tvCheckInTimeValueEs);
        Button btnContinueRound = v.findViewById(R.id.btnContinueRoundEs);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btnContinueRound.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
        }

        // Same 20-character truncation as on the general play card.
        if (event.getName().length() > 20) {
            tvEventNameValue.setText(event.getName().substring(0, 19) + "...");
        } else {
            tvEventNameValue.setText(event.getName());
        }

        if (event.getThru() == 1) {
            tvThruValue.setText(event.getThru().toString() + " " + getString(R.string.hole_without_caps));
        } else {
            tvThruValue.setText(event.getThru().toString() + " " + getString(R.string.holes_text));
        }

        tvCheckInTimeValue.setText(event.getCheckedInAt());

        // get the relevant window metric
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Resources resources = getResources();
        int screenWidth = displaymetrics.widthPixels;
        int baseWidth = 0;
        int width = 0;
        int margin = screenWidth * 5 / 100;
        int leftMargin = 0;
        int rightMargin = 0;

        int twentyFourDpAsInt = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics()));
        margin = margin - twentyFourDpAsInt/2;

        // Same width rules as in createEventItem.
        if (single && !last) {

            leftMargin = margin;
            rightMargin = margin;
            baseWidth = screenWidth * 90 / 100;
            width = baseWidth + twentyFourDpAsInt;

        } else {

            if (!single && last) {

                leftMargin = margin;
                rightMargin = margin;
                baseWidth = screenWidth * 80 / 100;
                width = baseWidth + twentyFourDpAsInt;

            } else {

                if (!single && !last) {

                    leftMargin = margin;
                    baseWidth = screenWidth * 80 / 100;
                    width = baseWidth + twentyFourDpAsInt;
                } else {

                    leftMargin = margin;
                }
            }
        }

        // For French the card is widened to 90% plus 24 dp in every position, keeping the margins
        // chosen above.
        String currentLanguage = getLanguage();

        if (currentLanguage.equals("fr")) {

            baseWidth = screenWidth * 90 / 100;
            width = baseWidth + twentyFourDpAsInt;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
        v.setLayoutParams(layoutParams);

        btnContinueRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same hand-off as the enter-scores button on an event card.
                spWrite.putBoolean("comes_from_uk", true);
                spWrite.apply();

                startEnterScores(event);
            }

        });

        return v;
    }

    // Function to create the no events card
    private void createNoEventsCard() {

        // instantiate the no_events_card layout in the event card
        View v = getLayoutInflater().inflate(R.layout.no_events_card, llTodaysEvents, false); // llTodaysEvents is the parent layout and the third parameter is false because it will be added programmatically

        // get the relevant window metric
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Passing the row as root, with attachToRoot false, makes the inflater build
        // LinearLayout.LayoutParams, which the cast below relies on.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Resources resources = getResources();
        int screenWidth = displaymetrics.widthPixels;

        int width = screenWidth * 90 / 100;
        int twentyFourDpAsInt = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics()));
        width = width + twentyFourDpAsInt;
        // Centred: with a 1080 px screen at density 3, width = 972 + 72 = 1044 and each margin is
        // (1080 - 1044) / 2 = 18. Unlike the other builders, this one adds its view to the row
        // itself.
        int margin = (screenWidth - width) / 2;

        // get the parameters of the view
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = width;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;

        // update the layout parameters of the view to the view object
        v.setLayoutParams(layoutParams);

        // add the new view to the horizontal scroll view
        llTodaysEvents.addView(v);
    }

    /**
     * The current time formatted in UTC as yyyy-MM-dd HH:mm:ss with 24-hour hours, for the
     * check-in request.
     */
    private String getUtcDateAndTime() {

        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(currentTime);
    }

    private void checkInEvent(Event event) {

        // Checks in with the event member id and the event id, stamped with the device's current
        // time in UTC.
        Long me_id = event.getEventMemberId();
        Long event_id = event.getId();

        String utcDateAndTime = getUtcDateAndTime();

        Call<JsonObject> call = serverAPI.checkInEvent(cookie, me_id, event_id, utcDateAndTime);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(!response.isSuccessful()) {
                    Toast.makeText(HomeActivity.this, getString(R.string.check_in_request_not_successful), Toast.LENGTH_LONG).show();
                    return;
                }

                JsonObject responseBody = response.body();

                String status = responseBody.get("status").getAsString();

                // A non-ok status shows the server's own message; ok reloads today's events.
                if(!status.equals("ok")) {
                    String message = responseBody.get("message").getAsString();
                    Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    getTodaysEvents(selectedClub);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decides the general play button in order. No supplemental score access hides it, and a round
     * in progress hides it because its card replaces the button. A missing handicap network id or
     * member uid shows it greyed, with a toast on tap. Otherwise it is tinted and opens course
     * selection. Reads the cdhNumber and memberUid that updateUI set.
     */
    private void setGeneralPlayButtonState() {

        if (!selectedClub.hasAccessToPostSupplementalScores()) {

            btnGeneralPlay.setVisibility(View.GONE);
        } else {

            if (generalPlayEvent != null) {

                btnGeneralPlay.setVisibility(View.GONE);
            } else {

                // -1 is the value stored and read back for a missing handicap network id.
                if (cdhNumber == null || cdhNumber == -1) {

                    btnGeneralPlay.setVisibility(View.VISIBLE);
                    btnGeneralPlay.setBackground(getResources().getDrawable(R.drawable.button_disabled_uk_club));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The tint is removed so the disabled drawable shows its own colours
                        // instead of the league colour.
                        btnGeneralPlay.setBackgroundTintList(null);
                    }

                    btnGeneralPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Toast.makeText(HomeActivity.this, getString(R.string.missing_whs_membership_number), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {

                    // Checked only once a handicap network id is present.
                    if (memberUid.isEmpty()) {

                        btnGeneralPlay.setVisibility(View.VISIBLE);
                        btnGeneralPlay.setBackground(getResources().getDrawable(R.drawable.button_disabled_uk_club));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            btnGeneralPlay.setBackgroundTintList(null);
                        }

                        btnGeneralPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Toast.makeText(HomeActivity.this, getString(R.string.missing_whs_uid), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {

                        // Enabled state: custom drawable plus the league tint.
                        btnGeneralPlay.setVisibility(View.VISIBLE);
                        btnGeneralPlay.setBackground(getResources().getDrawable(R.drawable.custom_button_uk_club));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            btnGeneralPlay.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
                        }

                        btnGeneralPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Loads the club's courses, then opens course selection for
                                // hole-by-hole play.
                                getCourses(selectedClub);
                            }
                        });
                    }
                }
            }
        }
    }

    private CheckInData getCheckInDataHbh() {

        CheckInData checkInData = new CheckInData();

        Long supplementalScoreId = generalPlayEvent.getSupplementalScoreId();
        String holeType = spReadHbh.getString("HoleType", "NoType");

        checkInData.setSupplementalScoreId(supplementalScoreId);
        checkInData.setHoleType(holeType);

        return checkInData;
    }

    private Integer getStartingHoleHbh() {

        return spReadHbh.getInt("StartingHole", -1);
    }

    /**
     * Check-in data for continuing a total-score round: the supplemental score id of the current
     * round, and the HoleType from the total score preferences, "NoType" when missing.
     */
    private CheckInData getCheckInDataTs() {

        CheckInData checkInData = new CheckInData();

        Long supplementalScoreId = generalPlayEvent.getSupplementalScoreId();
        String holeType = spReadTotalScore.getString("HoleType", "NoType");

        checkInData.setSupplementalScoreId(supplementalScoreId);
        checkInData.setHoleType(holeType);

        return checkInData;
    }

    // Function to get today's events
    private void getTodaysEvents(Club selectedClub) {

        // The parameter shadows the field. The call uses whichever club is passed, and the
        // response still lands in the shared fields.
        Integer club_id = selectedClub.getId();
        Long member_id = selectedClub.getMember().getId();

        Call<EventData> call = serverAPI.getTodaysEvents(cookie, club_id, member_id);
        call.enqueue(new Callback<EventData>() {
            @Override
            public void onResponse(Call<EventData> call, Response<EventData> response) {

                // On every failure path the existing cards stay as they are.
                if(!response.isSuccessful()) {
                    Toast.makeText(HomeActivity.this, getString(R.string.todays_events_request_not_successful), Toast.LENGTH_LONG).show();
                    return;
                }

                EventData eventData = response.body();

                // A body with neither events nor a general play round counts as no data. A body
                // with only a round still builds cards, using an empty event list.
                if(eventData == null || (eventData.getEvents() == null && eventData.getGeneralPlayEvent() == null)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.todays_events_data_is_null), Toast.LENGTH_LONG).show();
                } else {

                    // save the list of events available today

                    eventList = eventData.getEvents() != null ? eventData.getEvents() : new ArrayList<Event>();
                    generalPlayEvent = eventData.getGeneralPlayEvent();
                    // Taken as the response delivers it.
                    enterScoresEvents = eventData.getEnterScoresEvents();

                    // Cards first, then the button state, then the height, which depends on the
                    // button's visibility.
                    eventListSetup();
                    setGeneralPlayButtonState();

                    // adjust the height of the horizontal scroll view according to the visible buttons
                    setTodaysEventsHeight();
                }
            }

            @Override
            public void onFailure(Call<EventData> call, Throwable t) {
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Function to get the supplemental scores of the current round
    private void getSupplementalScores(GeneralPlayEvent generalPlayEvent) {

        // Resumes a hole-by-hole round: it fetches the scores entered so far, turns them into the
        // score table and the next hole, then opens the scoring screen.
        Long memberId = selectedClub.getMember().getId();
        Long supplementalScoreId = generalPlayEvent.getSupplementalScoreId();

        // Not cancellable; whichever callback runs dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

        Call<ScoreData> call = serverAPI.getSupplementalScore(cookie, memberId, supplementalScoreId);
        call.enqueue(new Callback<ScoreData>() {
            @Override
            public void onResponse(Call<ScoreData> call, Response<ScoreData> response) {

                // Dismissed first so that every response path closes the dialog.
                mProgressDialog.dismiss();

                if(!response.isSuccessful()) {
                    Toast.makeText(HomeActivity.this, getString(R.string.todays_events_request_not_successful), Toast.LENGTH_LONG).show();
                    return;
                }

                ScoreData scoreData = response.body();

                // Without holes the round cannot be resumed, so only a toast is shown.
                if (scoreData == null || scoreData.getHoles() == null) {
                    Toast.makeText(HomeActivity.this, getString(R.string.todays_events_data_is_null), Toast.LENGTH_LONG).show();
                } else {

                    CheckInData checkInData = new CheckInData();
                    // Read from the field when the response arrives; the card passes that same
                    // field when the call starts.
                    Long supplementalScoreId = HomeActivity.this.generalPlayEvent.getSupplementalScoreId();

                    Holes holes = scoreData.getHoles();
                    String holeType = scoreData.getHoleType();
                    List<Hole> scores = scoreData.getScores();

                    checkInData.setSupplementalScoreId(supplementalScoreId);
                    checkInData.setHoles(holes);
                    checkInData.setHoleType(holeType);

                    // Example for front_9 with positions 0 to 2 scored 4, 5 and -2: the table
                    // begins "4", "5", "X", and the next hole is 4.
                    String [] scoreArray = getScoreArray(scores, holeType);

                    Integer next_hole = getStartingHole(scores, holeType);

                    startHoleByHoleActivity(checkInData, next_hole, scoreArray);
                }
            }

            @Override
            public void onFailure(Call<ScoreData> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the score array passed to the hole-by-hole screen. front_9 and back_9 give 10 slots
     * and all_18 gives 21, all filled with "" first. Here slot 9 is never filled in front_9 or
     * back_9. In all_18 the 0-based hole positions 0 to 8 go to slots 0 to 8 and 9 to 17 to slots
     * 10 to 18, past the Out column; slots 9, 19 and 20 are never set. A score of -2 is shown as
     * "X". An unknown hole type returns a one-slot array holding null.
     */
    private String [] getScoreArray(List<Hole> scores, String hole_type) {

        String [] supplementalScores = new String [1];

        switch (hole_type) {

            case "front_9":
                supplementalScores = new String [10];
                Arrays.fill(supplementalScores, "");
                for (Hole hole: scores) {

                    // Positions 0 to 8 map straight to slots, so position 3 with score 5 sets slot
                    // 3 to "5".
                    if (hole.getScore() != null && hole.getHole() < 9) {
                        if (hole.getScore() == -2) {
                            supplementalScores[hole.getHole()] = "X";
                        } else {
                            supplementalScores[hole.getHole()] = hole.getScore().toString();
                        }
                    }
                }
                break;
            case "back_9":
                supplementalScores = new String [10];
                Arrays.fill(supplementalScores, "");
                for (Hole hole: scores) {

                    // Back-nine positions 9 to 17 are shifted down by 9, so position 13 with score
                    // 4 sets slot 4 to "4".
                    if (hole.getScore() != null && hole.getHole() >= 9 && hole.getHole() < 18) {
                        if (hole.getScore() == -2) {
                            supplementalScores[hole.getHole() - 9] = "X";
                        } else {
                            supplementalScores[hole.getHole() - 9] = hole.getScore().toString();
                        }
                    }
                }
                break;
            case "all_18":
                supplementalScores = new String [21];
                Arrays.fill(supplementalScores, "");
                for (Hole hole: scores) {

                    // all_18 skips the Out column: position 9 (hole 10) goes into slot 10. A
                    // position above 17 is dropped.
                    if (hole.getScore() != null && hole.getHole() < 18) {
                        // Position 8 goes to slot 8 and position 17 to slot 18, the last hole slot
                        // before 19 and 20.
                        int slot = hole.getHole() < 9 ? hole.getHole() : hole.getHole() + 1;
                        if (hole.getScore() == -2) {
                            supplementalScores[slot] = "X";
                        } else {
                            supplementalScores[slot] = hole.getScore().toString();
                        }
                    }
                }
                break;
        }

        return  supplementalScores;
    }

    /**
     * Returns the 1-based number of the first hole with no score, treating a null score as
     * unplayed. When every hole is scored it returns the last hole of the selection, and -1 for an
     * unknown hole type.
     */
    private Integer getStartingHole(List<Hole> scores, String hole_type) {

        int next_hole = -1;

        switch (hole_type) {

            case "front_9":
                boolean [] scoresArray = new boolean[9];
                for (Hole hole: scores) {
                    if (hole.getScore() != null && hole.getHole() < 9) {
                        scoresArray[hole.getHole()] = true;
                    }
                }
                for (int i = 0; i < 9; i++) {
                    if (!scoresArray[i]) {
                        // Index i is 0-based, so scores on positions 0 to 2 return 4.
                        return i+1;
                    }
                }
                // Reached only when all nine holes are scored, so the round resumes on hole 9.
                if (next_hole == -1) {
                    next_hole = 9;
                }
                break;
            case "back_9":
                scoresArray = new boolean[9];
                for (Hole hole: scores) {
                    if (hole.getScore() != null && hole.getHole() >= 9 && hole.getHole() < 18) {
                        scoresArray[hole.getHole() - 9] = true;
                    }
                }
                for (int i = 0; i < 9; i++) {
                    if (!scoresArray[i]) {
                        // Back-nine offset: index 0 is hole 10, so a gap at index 2 returns 12,
                        // and a full back nine gives 18.
                        return i+10;
                    }
                }
                if (next_hole == -1) {
                    next_hole = 18;
                }
                break;
            case "all_18":
                // 19 slots, so the shifted back nine fits in slots 10 to 18.
                scoresArray = new boolean[19];
                for (Hole hole: scores) {
                    if (hole.getScore() != null && hole.getHole() < 18) {
                        scoresArray[hole.getHole() < 9 ? hole.getHole() : hole.getHole() + 1] = true;
                    }
                }
                // all_18 uses the table columns of getScoreArray: slots 0 to 8 are holes 1 to 9
                // and slots 10 to 18 are holes with the same number, so slot 9 is never checked.
                for (int i = 0; i < 9; i++) {
                    if (!scoresArray[i]) {
                        return i+1;
                    }
                }
                for (int i = 10; i <= 18; i++) {
                    if (!scoresArray[i]) {
                        // Slot numbers 10 to 18 equal the hole numbers, so the slot is returned as
                        // it is: a gap at position 11 sits in slot 12 and returns hole 12.
                        return i;
                    }
                }
                if (next_hole == -1) {
                    next_hole = 18;
                }
                break;
        }

        return next_hole;
    }

    // Function to start the hole by hole activity when the user has to continue a round
    private void startHoleByHoleActivity(final CheckInData checkInData, Integer startingHole, String [] supplementalScores2D) {

        // Opens hole-by-hole scoring on the round being continued, passing the club, the check-in
        // data, the starting hole, the continue flag and the score table.
        Intent intent = new Intent(HomeActivity.this, HoleByHoleActivity.class);

        intent.putExtra(SELECTED_CLUB_TAG, selectedClub);
        intent.putExtra(CHECK_IN_TAG, checkInData);
        intent.putExtra(SELECTED_HOLE_TAG, startingHole);
        intent.putExtra(CONTINUE_ROUND_TAG, true);
        intent.putExtra(SCORES_TAG, supplementalScores2D);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Function to start the total score activity when the user has to continue a round
    private void startTotalScoreActivity(CheckInData checkInData) {

        // Total-score rounds need no hole or score table, only the club, the check-in data and the
        // continue flag.
        Intent intent = new Intent(HomeActivity.this, TotalScoreActivity.class);

        intent.putExtra(SELECTED_CLUB_TAG, selectedClub);
        intent.putExtra(CHECK_IN_TAG, checkInData);
        intent.putExtra(CONTINUE_ROUND_TAG, true);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, 0);
    }

    // Function to start the enter scores web page
    private void startEnterScores(Event event) {

        // Login with an empty username and password and the event's GGID; serviceAction LOGIN
        // routes the success in onServiceResult.
        serviceAction = "LOGIN";
        Intent serviceIntent = new Intent(HomeActivity.this, GeniusService.class);
        serviceIntent.setAction("com.alrilio.android.leaguegenius.action.LOGIN");
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.USERNAME", "");
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.PASSWORD", "");
        // The GGID is also stored in LoginActivity's static loginCredentials before the task
        // starts.
        LoginActivity.loginCredentials = event.getGgid();
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", event.getGgid());

        startGeniusTask(SERVICE_REQUEST_LOGIN, serviceIntent);
    }

    /**
     * Same login as the Event overload, for an enter-scores card.
     */
    private void startEnterScores(EnterScoresEvent event) {

        serviceAction = "LOGIN";
        Intent serviceIntent = new Intent(HomeActivity.this, GeniusService.class);
        serviceIntent.setAction("com.alrilio.android.leaguegenius.action.LOGIN");
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.USERNAME", "");
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.PASSWORD", "");
        LoginActivity.loginCredentials = event.getGgid();
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", event.getGgid());

        startGeniusTask(SERVICE_REQUEST_LOGIN, serviceIntent);
    }

    // Function to log in to the old flow with the stored credentials
    private void goToOldFlow() {

        // Username and password login with an empty GGID; the success is routed to GO_TO_OLD_FLOW.
        serviceAction = "GO_TO_OLD_FLOW";
        Intent serviceIntent = new Intent(HomeActivity.this, GeniusService.class);
        serviceIntent.setAction("com.alrilio.android.leaguegenius.action.LOGIN");
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.USERNAME", username);
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.PASSWORD", userPassword);
        LoginActivity.loginCredentials = username;
        serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", "");

        startGeniusTask(SERVICE_REQUEST_LOGIN, serviceIntent);
    }

    /**
     * Handles the results of the login tasks started here, after the base class has seen them.
     * Result 3 opens the login progress dialog, 5 maps the failed task's error code to a managed
     * dialog, and 4 branches on serviceAction.
     */
    @Override
    public void onServiceResult(ServiceTask serviceTask, int result, Bundle data) {

        super.onServiceResult(serviceTask, result, data);

        switch (result) {

            // task started
            case 3:

                mProgressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress), true, false);
                break;

            // task failed
            case 5:

                try
                {
                    mProgressDialog.dismiss();
                } catch (Exception ignored) { /* Ignore */ }

                // Error code 16 opens DIALOG_MARKET_UPDATE, 5 opens DIALOG_OPEN_GTG or
                // DIALOG_LOGIN_ERROR according to the open_gtg flag in data, 17 opens
                // DIALOG_NO_LEAGUE, and any other code opens DIALOG_NETWORK_ERROR.
                switch (serviceTask.getMostRecentResult().getErrorCode()) {

                    case 16:

                        // removeDialog drops the cached managed dialog, so showDialog creates it
                        // again instead of reusing an old instance.
                        removeDialog(DIALOG_MARKET_UPDATE);
                        showDialog(DIALOG_MARKET_UPDATE);
                        break;

                    case 5:

                        boolean openGtg = data.getBoolean("open_gtg");

                        if(openGtg) {
                            removeDialog(DIALOG_OPEN_GTG);
                            showDialog(DIALOG_OPEN_GTG);
                        } else {
                            removeDialog(DIALOG_LOGIN_ERROR);
                            showDialog(DIALOG_LOGIN_ERROR);
                        }
                        break;

                    case 17:

                        removeDialog(DIALOG_NO_LEAGUE);
                        showDialog(DIALOG_NO_LEAGUE);
                        break;

                    default:

                        // Unlike the other cases, the cached network dialog is reused.
                        showDialog(DIALOG_NETWORK_ERROR);
                        break;
                }

                break;

            // task succeeded
            case 4:

                // serviceAction was set by the method that started the task.
                switch (serviceAction) {

                    case "LOGIN":

                        try
                        {
                            mProgressDialog.dismiss();
                        } catch (Exception ignored) { /* Ignore */ }

                        // The parcelable response is kept in LoginActivity's static ggidResponse
                        // field and passed on from there.
                        LoginActivity.ggidResponse = data.getParcelable("ggid_response");

                        // A response whose message equals the localised
                        // scoring-stations-not-enabled text only shows that message.
                        if(LoginActivity.ggidResponse != null && LoginActivity.ggidResponse.message!= null && LoginActivity.ggidResponse.message.equals(getString(R.string.scoring_stations_not_enabled_message))) {
                            Toast.makeText(HomeActivity.this, LoginActivity.ggidResponse.message, Toast.LENGTH_LONG).show();
                        } else {

                            // A null response in this flow leads to nothing further.
                            if(LoginActivity.ggidResponse != null) {

                                // canMobileApps is compared as the string "false".
                                if(LoginActivity.ggidResponse.canMobileApps.equals("false")) {
                                    removeDialog(DIALOG_NO_LEAGUE);
                                    showDialog(DIALOG_NO_LEAGUE);
                                } else {
                                    // Player GGIDs go to the scoring station description; other
                                    // types open GgidActivity with default league values and close
                                    // this screen.
                                    if(LoginActivity.ggidResponse.ggidType.equals("player")) {

                                        LoginActivity.showScoringStationDescriptionActivity(LoginActivity.ggidResponse, HomeActivity.this);

                                    } else {

                                        Intent intent = new Intent(HomeActivity.this, GgidActivity.class);

                                        // Resets the inherited league fields to match the zero id
                                        // and empty name sent below.
                                        mLeagueId = 0L;
                                        mLeagueName = null;

                                        /* Forward the GGID response to the GGID activity */
                                        intent.putExtra("ggid_response", LoginActivity.ggidResponse);

                                        /* Use default league values */
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", 0);
                                        // League id 0 and an empty name are sent under both the
                                        // namespaced and the plain extra keys.
                                        intent.putExtra("league_id", 0);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", "");
                                        intent.putExtra("league_name", "");
                                        // The player name is built from the user's first and last
                                        // names, which may be the placeholder strings.
                                        intent.putExtra("player_name", user.getFirstName() + " " + user.getLastName());
                                        startGeniusActivity(intent);
                                        // finish removes the home screen, so going back from
                                        // GgidActivity does not return here.
                                        finish();
                                    }
                                }

                            }
                        }


                        break;

                    case "GET_ROUNDS":

                        serviceAction = "GET_FOURSOME";

                        Intent serviceIntent = new Intent(HomeActivity.this, GeniusService.class);

                        Long mostRecentRound = data.getLong("most_recent_round");

                        if(mostRecentRound == 0) {
                            /* Direct user to round list */
                            Cursor cursor = getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);

                            if (cursor != null) {
                                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                                    /* If user only belongs to one league, let's launch that immediately */
                                    final long leagueId = cursor.getLong(1);
                                    final String leagueName = cursor.getString(2);
                                    final boolean canManage = cursor.getInt(4) == 1;

                                    Intent intent = new Intent(this, DashboardActivity.class);

                                    intent.putExtra("league_id", leagueId);
                                    intent.putExtra("league_name", leagueName);

                                    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", leagueId);
                                    intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", canManage);

                                    intent.putExtra("forward_to_round_id", mostRecentRound);

                                    startGeniusActivity(intent);
                                }
                                cursor.close();
                            }
                        } else {

                            serviceIntent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
                            serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mostRecentRound);
                            serviceIntent.putExtra("fetch_source", "foursomes_activity");

                            startGeniusTask(serviceIntent);
                        }

                        break;

                    case "GET_FOURSOME":

                        Intent serviceIntent2 = new Intent(HomeActivity.this, GeniusService.class);

                        serviceIntent2.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");

                        Cursor cursor = getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);

                        if (cursor != null) {
                            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                                /* If user only belongs to one league, let's launch that immediately */
                                final long leagueId = cursor.getLong(1);
                                final String leagueName = cursor.getString(2);

                                serviceIntent2.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", leagueId);
                                serviceIntent2.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "scores");

                                startGeniusTask(serviceIntent2);
                            }
                            cursor.close();
                        }

                        break;

                    // Same routing as LOGIN, with two differences: mobile apps being off shows a
                    // toast instead of a dialog, and a null response opens the league list.
                    case "GO_TO_OLD_FLOW":

                        try
                        {
                            mProgressDialog.dismiss();
                        } catch (Exception ignored) { /* Ignore */ }

                        LoginActivity.ggidResponse = data.getParcelable("ggid_response");

                        if(LoginActivity.ggidResponse != null && LoginActivity.ggidResponse.message!= null && LoginActivity.ggidResponse.message.equals(getString(R.string.scoring_stations_not_enabled_message))) {
                            Toast.makeText(HomeActivity.this, LoginActivity.ggidResponse.message, Toast.LENGTH_LONG).show();
                        } else {

                            if(LoginActivity.ggidResponse != null) {

                                if(LoginActivity.ggidResponse.canMobileApps.equals("false")) {
                                    Toast.makeText(HomeActivity.this, getString(R.string.no_leagues_available), Toast.LENGTH_LONG).show();
                                } else {
                                    if(LoginActivity.ggidResponse.ggidType.equals("player")) {

                                        LoginActivity.showScoringStationDescriptionActivity(LoginActivity.ggidResponse, HomeActivity.this);

                                    } else {

                                        Intent intent = new Intent(HomeActivity.this, GgidActivity.class);

                                        mLeagueId = 0L;
                                        mLeagueName = null;

                                        /* Forward the GGID response to the GGID activity */
                                        intent.putExtra("ggid_response", LoginActivity.ggidResponse);

                                        /* Use default league values */
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", 0);
                                        intent.putExtra("league_id", 0);
                                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", "");
                                        intent.putExtra("league_name", "");
                                        startGeniusActivity(intent);
                                        finish();
                                    }
                                }

                            } else {

                                // With no GGID response, the user picks from the league list.
                                LoginActivity.showLeagueList(HomeActivity.this);
                            }
                        }

                        break;
                }

                break;
        }
    }

    private String [] getCurrentRoundScores(String holeType) {

        String [] currentRoundScores = new String [1];

        List<Integer> scores = new ArrayList<>();

        int frontNineScores = 0;
        int backNineScores = 0;
        int allScores = 0;

        if (holeType.equals("all_18")) {

            currentRoundScores = new String [21];
            for (int i = 0; i < 9; i++) {
                Integer j = i+1;
                currentRoundScores[i] = spReadHbh.getString("Hole " + j, "-1");
                if (currentRoundScores[i].isEmpty() || currentRoundScores[i].equals("X")) {
                    scores.add(0);
                } else {
                    scores.add(Integer.parseInt(currentRoundScores[i]));
                }
            }

            for (int i = 0; i < 9; i++) {
                frontNineScores += scores.get(i);
            }

            if (frontNineScores == 0) {
                currentRoundScores[9] = "";
            } else {
                currentRoundScores[9] = Integer.toString(frontNineScores);
            }

            for (int i = 10; i < 19; i++) {
                currentRoundScores[i] = spReadHbh.getString("Hole " + i, "-1");
                if (currentRoundScores[i].isEmpty() || currentRoundScores[i].equals("X")) {
                    scores.add(0);
                } else {
                    scores.add(Integer.parseInt(currentRoundScores[i]));
                }
            }

            for (int i = 9; i < 18; i++) {
                backNineScores += scores.get(i);
            }

            if (backNineScores == 0) {
                currentRoundScores[19] = "";
            } else {
                currentRoundScores[19] = Integer.toString(backNineScores);
            }

            allScores = frontNineScores + backNineScores;

            if (allScores == 0) {
                currentRoundScores[20] = "";
            } else {
                currentRoundScores[20] = Integer.toString(allScores);
            }
        } else if (holeType.equals("front_9")) {

            currentRoundScores = new String [10];
            for (int i = 0; i < 9; i++) {
                Integer j = i+1;
                currentRoundScores[i] = spReadHbh.getString("Hole " + j, "-1");
                if (currentRoundScores[i].isEmpty() || currentRoundScores[i].equals("X")) {
                    scores.add(0);
                } else {
                    scores.add(Integer.parseInt(currentRoundScores[i]));
                }
            }

            for (int score : scores) {
                frontNineScores += score;
            }

            if (frontNineScores == 0) {
                currentRoundScores[9] = "";
            } else {
                currentRoundScores[9] = Integer.toString(frontNineScores);
            }
        } else if (holeType.equals("back_9")) {

            currentRoundScores = new String [10];
            for (int i = 0; i < 9; i++) {
                Integer j = i + 10;
                currentRoundScores[i] = spReadHbh.getString("Hole " + j, "-1");
                if (currentRoundScores[i].isEmpty() || currentRoundScores[i].equals("X")) {
                    scores.add(0);
                } else {
                    scores.add(Integer.parseInt(currentRoundScores[i]));
                }
            }

            for (int score : scores) {
                backNineScores += score;
            }

            if (backNineScores == 0) {
                currentRoundScores[9] = "";
            } else {
                currentRoundScores[9] = Integer.toString(backNineScores);
            }
        }

        return currentRoundScores;
    }

    /**
     * Opens WebViewActivity on one of two pages: the register page for an event (register true, id
     * is the event id), or a page URL with the upcoming-events filter cookie (register false, id
     * is the full URL).
     */
    private void goToWebView (String id, boolean register) {

        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);

        intent.putExtra("comes_from_home", true);
        intent.putExtra("comes_from_menu", false);

        if (register) {

            intent.putExtra("page_id", (String) null);
            // Example: id 42 gives BASE_URL +
            // "register?autoregister=true&league_id=42&gcat_mobile_app=true".
            intent.putExtra("page_url", GeniusApi.BASE_URL + "register?autoregister=true&league_id="+id+"&gcat_mobile_app=true");

        } else {

            // The filter selects the upcoming_events and my_registrations statuses.
            JsonObject statusObj= new JsonObject();
            JsonArray stautsClasses= new JsonArray();
            stautsClasses.add("upcoming_events");
            stautsClasses.add("my_registrations");

            statusObj.add("status",stautsClasses);

            JsonObject filtersObj= new JsonObject();
            // Keyed by the customer directory id of the first upcoming page; the only caller runs
            // when the club has upcoming pages.
            filtersObj.add(selectedClub.getUpcomingEvents().get(0).getCustomerDdirectoryId(),statusObj);

            intent.putExtra("page_url", id);
            // Club id 12 and directory id "34" give
            // filters_12={"34":{"status":["upcoming_events","my_registrations"]}}, since Gson
            // prints its JSON objects in compact form.
            intent.putExtra("cookie", "filters_"+ selectedClub.getId() + "=" + filtersObj);

        }
        // An existing WebViewActivity in the task is brought to the front instead of a new one
        // being stacked, and single top reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Function to update the member handicap
    private void updateHandicap(Member member) {

        // Fetches the member's club data, replaces selectedClub with it and shows the handicap
        // index; the callback also starts today's events.
        Long memberId = member.getId();

        Call<Club> call = serverAPI.getHandicapIndex(cookie, memberId);
        call.enqueue(new Callback<Club>() {
            @Override
            public void onResponse(Call<Club> call, Response<Club> response) {

                if(!response.isSuccessful()) {
                    Toast.makeText(HomeActivity.this, getString(R.string.handicap_request_not_successful), Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject member_data = null;
                Club selectedClubAux = null;
                try {
                    // The club_data text is re-parsed as an org.json object for the
                    // Club(JSONObject) constructor.
                    member_data = new JSONObject(response.body().club_data.toString());
                    selectedClubAux = new Club(member_data);
                    // INVISIBLE keeps the space of the handicap labels in the layout, unlike GONE.
                    if (!member_data.getBoolean("display_handicap_index")) {
                        tvHandicap.setVisibility(View.INVISIBLE);
                        tvHandicapIndex.setVisibility(View.INVISIBLE);
                    } else {
                        tvHandicap.setVisibility(View.VISIBLE);
                        tvHandicapIndex.setVisibility(View.VISIBLE);
                    }
                    // The club is replaced only after parsing and the display flag both succeed; a
                    // JSONException leaves the previous club in place.
                    selectedClub = selectedClubAux;
                    // Save, recolour, reload the events, then refresh the labels. Retrofit
                    // delivers the events callback later on the Android main thread, so updateUI
                    // has set cdhNumber and memberUid before setGeneralPlayButtonState reads them.
                    overrideSelectedClub();
                    setLeagueColor();
                    getTodaysEvents(selectedClub);
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, getString(R.string.error_parsing_refresh_data), Toast.LENGTH_LONG).show();
                }

                // The member is checked on whichever club is now selected, the new one or the
                // previous one.
                if(selectedClub.getMember() == null) {
                    Toast.makeText(HomeActivity.this, getString(R.string.handicap_data_is_null), Toast.LENGTH_LONG).show();
                } else {

                    String handicapIndex = selectedClub.getMember().getHandicapIndex();

                    // An empty index shows "NH".
                    if(handicapIndex.isEmpty()) {
                        tvHandicapIndex.setText("NH");
                    } else{
                        tvHandicapIndex.setText(handicapIndex);
                    }
                }
            }

            @Override
            public void onFailure(Call<Club> call, Throwable t) {
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Function to get the available courses for the selected club
    private void getCourses(Club selectedClub) {

        // Loads the club's courses behind a progress dialog, then opens course selection for
        // hole-by-hole play.
        final Integer club_id = selectedClub.getId();

        mProgressDialog = ProgressDialog.show(this,null, getString(R.string.loading_the_courses), true, false);

        Call<CourseData> call = serverAPI.getCourses(cookie, club_id);
        call.enqueue(new Callback<CourseData>() {
            @Override
            public void onResponse(Call<CourseData> call, Response<CourseData> response) {

                // Dismissed before any check, so every response closes it.
                mProgressDialog.dismiss();

                if(!response.isSuccessful()) {

                    // A 500 answer is read as the club having no courses; other errors get a
                    // generic message.
                    if (response.code() == 500) {
                        Toast.makeText(HomeActivity.this, getString(R.string.the_club_does_not_have_any_courses_available), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(HomeActivity.this, getString(R.string.courses_request_not_successful), Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                CourseData courseData = response.body();
                List<Course> courses;

                if (courseData == null) {
                    Toast.makeText(HomeActivity.this, getString(R.string.course_data_is_null), Toast.LENGTH_LONG).show();
                } else {

                    courses = courseData.getCourses();
                    // The course list is handed on as returned.
                    startSelectCourseActivityHoleByHole(courses);
                }
            }

            @Override
            public void onFailure(Call<CourseData> call, Throwable t) {
                mProgressDialog.dismiss();
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Function to start the select course Activity for Hole By Hole
    private void startSelectCourseActivityHoleByHole(List<Course> courses) {

        // Passes the user, the club and the course list, and slides the screen in from the bottom.
        final Intent intent = new Intent(HomeActivity.this, CourseDetailsHbhActivity.class);

        intent.putExtra(USER_TAG, user);
        intent.putExtra(SELECTED_CLUB_TAG, selectedClub);
        // The cast picks the Serializable overload of putExtra, since a List is not Serializable
        // at compile time.
        intent.putExtra(COURSE_LIST_TAG, (Serializable) courses);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, 0);
    }

    // Function to start the General Play Activity
    private void startGeneralPlayActivity() {

        Intent intent = new Intent(HomeActivity.this, GeneralPlayActivity.class);

        intent.putExtra(USER_TAG, user);
        intent.putExtra(SELECTED_CLUB_TAG, selectedClub);
        intent.putExtra(TODAYS_EVENTS_TAG, (Serializable) eventList);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Function to set the height of the today's events horizontal scroll view
    private void setTodaysEventsHeight() {

        // Sizes the card row as a share of its constraint height, from which of three elements are
        // gone: the general play button, the upcoming events button and the powered-by logo. The
        // more of them are visible, the less room the row gets, from 0.57 with all three gone to
        // 0.35 with none gone.
        boolean is_gp_button_gone = btnGeneralPlay.getVisibility() == View.GONE;
        boolean is_btn_upcoming_gone=btnUpcomingEvents.getVisibility() == View.GONE;
        boolean is_gg_logo_gone = poweredByLogo.getVisibility() == View.GONE;

        // All eight combinations are listed, so exactly one branch runs; general play shown with
        // the other two gone gives 0.5.
        if (is_gp_button_gone && is_btn_upcoming_gone && is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.57);
        } else if (is_gp_button_gone && !is_btn_upcoming_gone && is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.5);
        } else if (!is_gp_button_gone && is_btn_upcoming_gone && is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.5);
        } else if (!is_gp_button_gone && !is_btn_upcoming_gone && is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.46);
        } else if (is_gp_button_gone && is_btn_upcoming_gone && !is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.42);
        } else if (is_gp_button_gone && !is_btn_upcoming_gone && !is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.38);
        } else if (!is_gp_button_gone && is_btn_upcoming_gone && !is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.38);
        } else if (!is_gp_button_gone && !is_btn_upcoming_gone && !is_gg_logo_gone) {
            setTodaysEventsHeightPercent(0.35);
        }
    }

    // Function with the percentage of height according to the flags
    private void setTodaysEventsHeightPercent(double percent) {

        // matchConstraintPercentHeight takes effect only when the layout gives the scroll view a
        // percent match-constraint height; setLayoutParams requests the new layout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) svTodaysEvents.getLayoutParams();
        layoutParams.matchConstraintPercentHeight = (float) percent;
        svTodaysEvents.setLayoutParams(layoutParams);
    }

    @Override
    protected String getServiceClientTag() {
        // Supplies SERVICE_CLIENT_TAG to the base class's service handling.
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Without the super call no view or fragment state is saved, so a recreated screen rebuilds
     * everything from preferences in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       // nothing is saved
    }

    /**
     * Without the super call, the back key neither finishes nor leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing (do not go back to the previous activity)
    }
}
