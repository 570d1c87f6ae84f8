/*
 * Shows the live pace-of-play screen for one group at one checkpoint: a running time of day, the
 * time left until (or past) that group's deadline, its last few observations and controls to move
 * between groups, open results or record the hole as completed. onCreate reads the group's details
 * from the shared static map in FoursomeListScoringVerificationActivity and sends three
 * GeniusService requests: pace-of-play info, server clock and weather delay. Replies arrive in
 * onServiceResult, which fills the views, starts the Chronometer from the server time or moves to
 * another group. Each Chronometer tick recomputes the deadline, and a main-thread Handler repeats
 * the clock and weather requests every minute. Much of the state is public static and is shared
 * with the list and completed-hole screens.
 */
package com.alrilio.android.leaguegenius.ui.pace_of_play;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.EnterVerificationScoresActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.VerificationScreen;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

public class PaceOfPlayActivity extends GeniusActivity {
    private static final String SERVICE_CLIENT_TAG = "pace_of_play";

    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static final String ACTION_NEXT = "next";
    private static final String ACTION_PREV = "prev";
    private static final String ACTION_EXIT_ACTIVITY = "exit";
    private static final String ACTION_GO_TO_RESULTS = "go_to_results";
    private static final String ACTION_HOLE_COMPLETED = "hole_completed";
    private static final String EXTRA_FOURSOME_ID = "com.golfgenius.android.leaguegenius.extra.foursome_id";
    private static final String EXTRA_PREV_FOURSOME_ID = "prev_foursome_id";
    private static final String EXTRA_NEXT_FOURSOME_ID = "next_foursome_id";
    private static final String EXTRA_FOURSOME_POSITION = "foursome_position";
    private static final String EXTRA_TEE_TIME = "tee_time";
    private static final String EXTRA_FOURSOME_HOLE = "foursome_hole";
    private static final String EXTRA_FOURSOME_PLAYERS_NAMES = "foursome_player_names";
    private static final String EXTRA_COMPLETED_TIME = "completed_hour";
    private static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";
    private static final String SS_CAN_EDIT = "can_edit";

    /**
     * Shared labels set from string resources in onCreate, so they are ready before any view text
     * is built.
     */
    public static String group_text;
    public static String loading_message;
    public static String checkpoint_text;
    /**
     * Read by onServiceResult to choose the completed-hole screen or this screen after a next or
     * previous tap; this class reads it but never assigns it.
     */
    public static boolean completed;
    public static boolean canEdit;

    /**
     * These per-group static values (expected_time, interval_time, group_margin and the others)
     * are never assigned in this class. expected_time and interval_time must be "hh:mm AM" style
     * strings when the deadline code parses them.
     */
    public static int miss_count;
    private String tee_time;
    public static String status;
    public static boolean is_miss;
    public static String expected_time;
    public static String interval_time;
    public static String recorded_time;
    public static String observation_id;
    public static int group_margin;
    public static boolean is_editable;

    private int foursome_position;
    private int foursomeHole;
    private String green_code;
    private String blue_code;
    private String red_code;

    /**
     * Checkpoint id taken from the launching intent and passed on unchanged to the next screen and
     * the completed-hole screen.
     */
    private long pace_of_play_checkpoint_id;
    private long roundId;
    private String scoringRanges;
    private long mFoursomeId;
    private long prev_foursome_id;
    private long next_foursome_id;
    private String foursomePlayersLastNames;
    /**
     * True only between onCreate and the first onResume, so that first resume does not repeat the
     * fetches onCreate has already started.
     */
    private boolean isFreshActivity;

    private TextView prev;
    private TextView next;
    private TextView title;
    private TextView resultsBtn;
    private TextView playerName;
    private TextView teeTimeView;
    private TextView backArrow;
    private TextView foursomePosition;
    private TextView foursomeHoleView;
    private TextView timerHoursView;
    private TextView timerMinutesView;
    private TextView timerSecondsView;
    private TextView expectedTimeView;
    private TextView intervalTimeView;
    private TextView weatherDelay;

    private SharedPreferences mLeagueColors;
    private LinearLayout deadlineView;
    private LinearLayout intervalTimeBlockView;
    private LinearLayout expectedTimeBlockView;
    private LinearLayout atomicClockBlockView;
    private LinearLayout previousObservationView;
    private ImageView cloudInternetConnectionView;
    private Chronometer clockView;
    /**
     * Milliseconds since midnight on the synced clock, updated on each Chronometer tick. The 10000
     * start value is used only until the first tick.
     */
    private long currentTime = 10000;
    private ProgressDialog mProgressDialog;
    /**
     * Set by getDeadlineMs. computeDeadline shows red only when both overDeadline and
     * overGroupMargin are true.
     */
    private boolean overDeadline = false;
    private boolean overGroupMargin = false;
    private RelativeLayout holeCompletedView;
    private Handler handler;
    private Runnable runnable;
    /**
     * Milliseconds between runs of the repeating clock and weather refresh: 60000 is one minute.
     */
    private int callDelay = 60000;
    /**
     * Observations shown as small boxes; computePreviousObservations renders only the last three
     * entries.
     */
    public static ArrayList<PreviousObservation> previousObservations = new ArrayList<>();
    private Long leagueId;
    private boolean nextFoursomeClicked;
    private boolean previousFoursomeClicked;
    private int leagueColor;

    /**
     * Immutable holder for one past observation. miss picks the red or green box background in
     * createObservationView.
     */
    public static class PreviousObservation {
        private String hole;
        private String times;
        private boolean miss;

        public PreviousObservation(String hole, String times, boolean miss){
            this.hole = hole;
            this.times = times;
            this.miss = miss;
        }

        public String getHole() {
            return hole;
        }

        public  String getTimes() {
            return times;
        }

        public boolean isMiss(){
            return miss;
        }
    }


    /**
     * Tag that identifies this screen's requests to the GeniusService client set up by
     * GeniusActivity.
     */
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * On every resume after the first, shows the loading dialog and requests pace-of-play info,
     * clock and weather again. The first resume is skipped because onCreate has just sent the same
     * requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFreshActivity){
            isFreshActivity = false;
            return;
        }
        mProgressDialog = ProgressDialog.show(
                this,
                null,
                getString(R.string.dashboard_loading),
                true,
                false
        );
        getPaceOfPlayInfo(mFoursomeId);
        getAtomicClock();
        getWeatherDelay();
    }

    /**
     * Drops any pending refresh run so the Handler does not call back into this finished activity.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Builds the screen in a fixed order. Views are looked up before the group's data is read,
     * because a missing next or previous id hides its button. The dialog is shown before the first
     * fetch so onServiceResult has a dialog to dismiss. The repeating refresh is first posted one
     * callDelay after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pace_of_play_layout);
        getSupportActionBar().hide();

        // API 23 is the first level where setStatusBar is applied here.
        if (Build.VERSION.SDK_INT >= 23){
            setStatusBar(R.color.pop_gray,true);
        }

        // Phones are locked to portrait; tablets may rotate.
        if(!EnterVerificationScoresActivity.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Fabric Crashlytics
        Fabric.with(this, new Crashlytics());
        // Log events for Fabric Crashlytics
        try {
            // mLeagueId and mLeagueName come from GeniusActivity. Any failure while setting these
            // crash-report keys is ignored.
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        }  catch (Exception e) {
        }

        // The league colour is stored as three separate decimal strings; all three are needed by
        // setLeagueColor.
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, Context.MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        loading_message = getString(R.string.dashboard_loading);
        checkpoint_text = getString(R.string.checkpoint_text);
        group_text = getString(R.string.group_text);

        title = findViewById(R.id.title);
        resultsBtn = findViewById(R.id.view_results_btn);
        backArrow = findViewById(R.id.back_image);
        playerName = findViewById(R.id.ss_player_name);
        teeTimeView = findViewById(R.id.foursome_item_tee_time);
        next = findViewById(R.id.ss_next);
        prev = findViewById(R.id.ss_prev);
        foursomePosition = findViewById(R.id.foursome_position);
        foursomeHoleView = findViewById(R.id.foursome_item_hole);
        clockView = findViewById(R.id.atomic_clock_view);
        timerHoursView = findViewById(R.id.timer_hours);
        timerMinutesView = findViewById(R.id.timer_minutes);
        timerSecondsView = findViewById(R.id.timer_seconds);
        deadlineView = findViewById(R.id.deadline_view);
        holeCompletedView = findViewById(R.id.hole_completed);
        expectedTimeView = findViewById(R.id.expected_time);
        intervalTimeView = findViewById(R.id.interval_time);
        weatherDelay = findViewById(R.id.weather_delay);
        intervalTimeBlockView = findViewById(R.id.interval_time_block);
        expectedTimeBlockView = findViewById(R.id.expected_time_block);
        previousObservationView = findViewById(R.id.previous_observation);
        atomicClockBlockView = findViewById(R.id.atomic_clock_block);
        cloudInternetConnectionView = findViewById(R.id.cloud_internet_connection_image);

        canEdit = (boolean) getIntent().getBooleanExtra(SS_CAN_EDIT,false);
        mFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);
        scoringRanges = getIntent().getStringExtra("scoringStation");
        pace_of_play_checkpoint_id = getIntent().getLongExtra("pace_of_play_checkpoint_id",0);
        roundId = getIntent().getLongExtra(EXTRA_ROUND_ID,0);
        isFreshActivity = true;
        nextFoursomeClicked = false;
        previousFoursomeClicked = false;
        // Group details come from the list screen's static map keyed by foursome id, so this
        // screen depends on that map being filled for mFoursomeId.
        ContentValues foursomePopInfo = FoursomeListScoringVerificationActivity.foursomesListPOP.get(mFoursomeId);

        try {
            // getAsLong returns null when the key is absent, and unboxing null into the long field
            // throws. The catch turns that into id 0 and hides the Next button.
            next_foursome_id = (Long) foursomePopInfo.getAsLong(EXTRA_NEXT_FOURSOME_ID);
        }catch (Exception e){
            next_foursome_id = 0;
            next.setVisibility(View.INVISIBLE);
        }

        try {
            // Same rule as for the next id: with no previous group, prev_foursome_id is 0 and Prev
            // is hidden.
            prev_foursome_id = (Long) foursomePopInfo.getAsLong(EXTRA_PREV_FOURSOME_ID);
        }catch (Exception e){
            prev_foursome_id = 0;
            prev.setVisibility(View.INVISIBLE);
        }

        // These keys are unboxed or cast without a fallback, so they must be present in the map
        // entry.
        foursome_position = (int) foursomePopInfo.getAsInteger(EXTRA_FOURSOME_POSITION);
        tee_time = (String) foursomePopInfo.getAsString(EXTRA_TEE_TIME);
        foursomeHole = (int) foursomePopInfo.getAsInteger(EXTRA_FOURSOME_HOLE);
        foursomePlayersLastNames = (String) foursomePopInfo.getAsString(EXTRA_FOURSOME_PLAYERS_NAMES);

        setLeagueColor();
        setFonts();
        // Bound to the main looper so the refresh runnable can touch views directly.
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                //check every min to update the atomic clock time
                if (VerificationScreen.isConnectedToInternet(PaceOfPlayActivity.this)){
                    cloudInternetConnectionView.setImageResource(R.drawable.internet_connection_cloud);
                    // Stops the running clock before asking for a fresh server time;
                    // setAtomicClock restarts it when the reply arrives.
                    clockView.stop();
                    getAtomicClock();
                    getWeatherDelay();
                }else {
                    cloudInternetConnectionView.setImageResource(R.drawable.no_internet_connection_cloud);
                }
                // Reschedules itself every callDelay whether or not the device is online. The
                // exit, results and hole-completed actions remove it, and so does onDestroy.
                handler.postDelayed(this,callDelay);
            }
        };

        mProgressDialog = ProgressDialog.show(
                this,
                null,
                loading_message,
                true,
                false
        );
        getPaceOfPlayInfo(mFoursomeId);
        getAtomicClock();
        getWeatherDelay();
        // The first refresh runs one minute after creation, because the initial clock and weather
        // fetches were just sent.
        handler.postDelayed(runnable, callDelay);

        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
        title.setText(checkpoint_text + " #" + scoringRanges);
        foursomePosition.setText(group_text + " #" + foursome_position);
        playerName.setText(foursomePlayersLastNames);
        teeTimeView.setText(tee_time);
        foursomeHoleView.setText(String.valueOf(foursomeHole));


        //Button touch effects and click handlers
        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        // Each touch listener returns false, so the matching click listener below still receives
        // the tap.
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
        next.setOnClickListener(getNextPrevListener(ACTION_NEXT));
        prev.setOnClickListener(getNextPrevListener(ACTION_PREV));
        backArrow.setOnClickListener(getNextPrevListener(ACTION_EXIT_ACTIVITY));
        resultsBtn.setOnClickListener(getNextPrevListener(ACTION_GO_TO_RESULTS));
        holeCompletedView.setOnClickListener(getNextPrevListener(ACTION_HOLE_COMPLETED));

    }

    /*
    SET CLOCK TO TIME
     */
    private void startClock(long hours, long minutes, long seconds) {
        // The Chronometer base is set so that its elapsed time equals the time of day. For
        // 14:35:00 the base is elapsedRealtime minus 52,500,000 ms. From then on each tick reads
        // the time back as milliseconds since midnight into currentTime and refreshes the deadline
        // display, so the clock and the countdown always advance together.
        atomicClockBlockView.setVisibility(View.VISIBLE);
        deadlineView.setVisibility(View.VISIBLE);
        clockView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Each tick overwrites currentTime, and getCurrentMs and getDeadlineMs read it
                // from there.
                currentTime = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (currentTime / 3600000);
                int m = (int) (currentTime - h * 3600000) / 60000;
                int s = (int) (currentTime - h * 3600000 - m * 60000) / 1000;
                String t = getFormatedTime(h, m, s);
                chronometer.setText(t);
                computeDeadline();
            }
        });
        clockView.setBase(SystemClock.elapsedRealtime() - (hours * 3600000L + minutes * 60000L + seconds * 1000L));
        clockView.start();
    }

    /**
     * Converts 24-hour parts to a 12-hour label padded to two digits. For example 0,7,3 gives "12
     * : 07 : 03 AM", 12,0,0 gives "12 : 00 : 00 PM" and 13,5,9 gives "01 : 05 : 09 PM".
     */
    private String getFormatedTime(int h, int m, int s) {
        String ampm = null;
        if (h < 12) {
            ampm = " AM";
            if (h == 0) {
                h = h + 12;
            }
        } else {
            ampm = " PM";
            if (h != 12) {
                h = h - 12;
            }
        }
        String t = h < 10 ? "0" + h + " : " : h + "" + " : ";
        t = t + (m < 10 ? "0" + m + " : " : m + "" + " : ");
        t = t + (s < 10 ? "0" + s : s + "");
        t = t + ampm;
        return t;
    }

    /**
     * Splits the deadline distance into padded hours, minutes and seconds. Hours get a leading "+"
     * when the deadline has passed. The block turns red only when the group is also past its
     * margin; otherwise it is green.
     */
    private void computeDeadline() {
        long deadline = getDeadlineMs();
        // getDeadlineMs must run before the overDeadline and overGroupMargin flags are read below,
        // because it is the call that sets them.
        int h = (int) (deadline / 3600000);
        int m = (int) (deadline - h * 3600000) / 60000;
        int s = (int) (deadline - h * 3600000 - m * 60000) / 1000;
        String th = String.format(Locale.getDefault(), "%02d", h);
        String tm = String.format(Locale.getDefault(), "%02d", m);
        String ts = String.format(Locale.getDefault(), "%02d", s);
        if (overDeadline){
            timerHoursView.setText("+" + th);
        }else {
            timerHoursView.setText(th);
        }

        if (overDeadline && overGroupMargin){
            setGradientBackground(deadlineView,true);
        }else{
            setGradientBackground(deadlineView,false);
        }

        timerMinutesView.setText(tm);
        timerSecondsView.setText(ts);
    }

    /*
    MS until (or past) the upcoming deadline: the earlier of expected and interval time
    also flags whether we are past it by more than the group margin
     */
    private long getDeadlineMs() {
        // All three times are milliseconds since midnight, with the midnight hour counted as 24,
        // so they compare directly. Worked case: expected "02:30 PM" is 52,200,000 and the clock
        // at 14:35:00 is 52,500,000. The result is 300,000 (5 min) past, so overDeadline is true,
        // and with group_margin 120 (120,000 ms) overGroupMargin becomes true.
        long currentTime = getCurrentMs();
        long expectedMs = getExpectedMs();
        // group_margin is in seconds; multiplying by 1000 puts it in milliseconds.
        long margin_ms = group_margin * 1000;
        long intervalMs = 0;
        long newTime = 0;

        if (interval_time != null && !interval_time.equals("null")){
            //Interval field exists
            intervalMs = getIntervalMs();
        }

        // Interval time is used only when present and earlier than expected time; an intervalMs of
        // 0 means no interval was given.
        if (intervalMs != 0 && intervalMs < expectedMs){
            //If interval is smaller, it means it's the upcoming deadline
            if (intervalMs >= currentTime){
                //Deadline is ahead of current time
                newTime = intervalMs - currentTime;
                overDeadline = false;
            }else{
                //Time is delayed
                overDeadline = true;
                newTime = currentTime - intervalMs;
            }
        }else{
            if (expectedMs >= currentTime){
                //Deadline is ahead of current time
                overDeadline = false;
                newTime = expectedMs - currentTime;
            }else{
                overDeadline = true;
                newTime = currentTime - expectedMs;
            }
        }

        // When not over the deadline, or when newTime exactly equals the margin, overGroupMargin
        // keeps its previous value.
        if (newTime < margin_ms && overDeadline){
            overGroupMargin = false;
        }else if (newTime > margin_ms && overDeadline){
            overGroupMargin = true;
        }

        return newTime;
    }

    /*
    MS for current time of day
     */
    private long getCurrentMs() {
        // Wraps the clock into one day and maps hour 0 to 24, matching how getExpectedMs treats 12
        // AM. For example 00:10:00 becomes 87,000,000 rather than 600,000.
        long currentTime = this.currentTime;
        int h = (int) ( (currentTime / (1000*60*60)) % 24);
        int m = (int) ( (currentTime / 60000) % 60);
        int s = (int) ( (currentTime / 1000) % 60);

        return (h == 0 ? 24 : h)*1000*60*60 + m*1000*60 + s*1000;
    }

    /*
    MS for expected time
     */
    private long getExpectedMs() {
        // Fixed positions in "hh:mm AM" form: hours at 0-1, minutes at 3-4, AM/PM at 6-7. Any
        // other shape throws. "12:15 AM" becomes hour 24 (87,300,000 ms) so it sorts after
        // late-evening times; seconds are always 0.
        int h = Integer.parseInt(expected_time.substring(0,2));
        int m = Integer.parseInt(expected_time.substring(3,5));
        String am_pm = expected_time.substring(6,8);

        if (am_pm.equals("PM") && h != 12){
            h = h + 12;
        }
        if (am_pm.equals("AM") && h == 12){
            h = h + 12;
        }
        return   h*1000*60*60 + m*1000*60;
    }

    /*
    MS for interval time
     */
    private long getIntervalMs() {
        // Same parsing and midnight rule as getExpectedMs, applied to interval_time; callers check
        // that it is not null and not the text "null" first.
        int h = Integer.parseInt(interval_time.substring(0,2));
        int m = Integer.parseInt(interval_time.substring(3,5));
        String am_pm = interval_time.substring(6,8);

        if (am_pm.equals("PM") && h != 12){
            h = h + 12;
        }
        if (am_pm.equals("AM") && h == 12){
            h = h + 12;
        }
        return   h*1000*60*60 + m*1000*60;
    }

    /**
     * Reads the running clock directly and formats it as 24-hour "HH:mm:ss" for the completed-hole
     * screen. For example 52,509,000 ms elapsed gives "14:35:09".
     */
    private String getCompletedTime() {
        long currentTime = (SystemClock.elapsedRealtime() - clockView.getBase());
        int h = (int) ( (currentTime / (1000*60*60)) % 24);
        int m = (int) ( (currentTime / 60000) % 60);
        int s = (int) ( (currentTime / 1000) % 60);
        String t = h < 10 ? "0" + h + ":" : h + "" + ":";
        t = t + (m < 10 ? "0" + m + ":" : m + "" + ":");
        t = t + (s < 10 ? "0" + s : s + "");
        return t;
    }

    /**
     * The view's background must already be a GradientDrawable, or the cast fails. Red means over,
     * green means on time, with 20 px corners and no visible stroke.
     */
    private void setGradientBackground(View view, boolean isOver) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setCornerRadius(20);
        if (isOver){
            drawable.setColor(getResources().getColor(R.color.pace_of_play_red));
            drawable.setStroke(0, getResources().getColor(R.color.pace_of_play_red));
        }else{
            drawable.setColor(getResources().getColor(R.color.pace_of_play_green));
            drawable.setStroke(0, getResources().getColor(R.color.pace_of_play_green));
        }
        view.setBackground(drawable);
    }

    /*
    Fetch pace of play info for the given foursome
     */
    private void getPaceOfPlayInfo(long mFoursomeId) {
        // The foursome id comes from the argument, so next and previous can request a different
        // group while mFoursomeId stays the same. The checkpoint id is read from the intent again.
        Intent service = new Intent(this, GeniusService.class);
        service.setAction("com.alrilio.android.leaguegenius.action.FETCH_POP_CURRENTLY_PLAYING");
        service.putExtra("method","get");
        service.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", roundId);
        service.putExtra("foursome_id", mFoursomeId);
        service.putExtra("pace_of_play_checkpoint_id", getIntent().getLongExtra("pace_of_play_checkpoint_id",0));
        startGeniusTask(service);
    }

    /*
    GET ATOMIC CLOCK
     */
    private void getAtomicClock() {
        //request Atomic Clock time, the clock is started on the result
        Cursor c = getContentResolver().query(GeniusModel.League.CONTENT_URI, new String[]{"league_id"}, null, null, null);
        // The loop body ends in break, so it runs at most once and takes league_id from the first
        // league row only. With no row, leagueId keeps its previous value.
        if (c != null) {
            while (c.moveToFirst()) {
                leagueId = c.getLong(0);
                break;
            }
            c.close();
        }
        Intent service = new Intent(this, GeniusService.class);
        // The atomic_clock extra lets onServiceResult tell this reply apart from the others by its
        // result bundle.
        service.putExtra("atomic_clock",true);
        service.putExtra("league_id", String.valueOf(leagueId));
        service.setAction("com.alrilio.android.leaguegenius.action.GET_ATOMIC_CLOCK");
        startGeniusTask(service);
    }

    /**
     * The get_weather_delay extra is what onServiceResult looks for to show the delay banner.
     */
    private void getWeatherDelay(){
        Intent service = new Intent(this, GeniusService.class);
        service.setAction("com.alrilio.android.leaguegenius.action.GET_WEATHER_DELAY");
        service.putExtra("get_weather_delay",true);
        service.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID",roundId);
        startGeniusTask(service);
    }

    /**
     * Next and Previous only set a flag, stop the clock and fetch the other group's info;
     * onServiceResult then performs the move. Because those flags are tested first there, the
     * first code-4 result after the tap triggers the move, whichever request it answers. Exit,
     * results and hole-completed each remove the pending refresh first.
     */
    private View.OnClickListener getNextPrevListener(final String flag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (flag) {
                    case ACTION_NEXT:
                        nextFoursomeClicked = true;
                        clockView.stop();
                        getPaceOfPlayInfo(next_foursome_id);
                        break;
                    case ACTION_PREV:
                        previousFoursomeClicked = true;
                        clockView.stop();
                        getPaceOfPlayInfo(prev_foursome_id);
                        break;
                    case ACTION_EXIT_ACTIVITY:
                        handler.removeCallbacks(runnable);
                        finish();
                        break;
                    case ACTION_GO_TO_RESULTS:
                        handler.removeCallbacks(runnable);
                        Intent intent = new Intent(PaceOfPlayActivity.this, WebActivity.class);
                        // The second "scoringStation" put below replaces this "true" value with
                        // the checkpoint range text.
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.results_txt));
                        intent.putExtra("scoringStation", "true");
                        intent.putExtra("is_pace_of_play", true);
                        intent.putExtra("leagueColor",leagueColor);
                        intent.putExtra("scoringStation",scoringRanges);
                        intent.putExtra(EXTRA_ROUND_ID,roundId);
                        intent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, roundId)));
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape",true);
                        startGeniusActivity(intent);
                        break;
                    case ACTION_HOLE_COMPLETED:
                        handler.removeCallbacks(runnable);
                        // Marks the group completed in the shared map so screens reading that map
                        // see it. The elapsed clock time is captured as the completion time before
                        // this screen finishes.
                        FoursomeListScoringVerificationActivity.foursomesListPOP.get(mFoursomeId).put("pop_completed_foursome", true);
                        Intent chpop = new Intent(PaceOfPlayActivity.this,CompletedHolePOP.class);
                        chpop.putExtra(EXTRA_FOURSOME_ID,mFoursomeId);
                        chpop.putExtra(SS_CAN_EDIT,canEdit);
                        chpop.putExtra("scoringStation",scoringRanges);
                        chpop.putExtra("pace_of_play_checkpoint_id",pace_of_play_checkpoint_id);
                        chpop.putExtra(EXTRA_COMPLETED_TIME,getCompletedTime());
                        chpop.putExtra(EXTRA_ROUND_ID,roundId);
                        startGeniusActivity(chpop);
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Both typefaces are loaded from app assets. The back arrow uses the icon font so its unicode
     * character draws as a glyph.
     */
    private void setFonts() {
        Typeface proximaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        resultsBtn.setTypeface(proximaFont);
        prev.setTypeface(proximaFont);
        next.setTypeface(proximaFont);
        Typeface fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(fontAwesomeFont);
    }

    /**
     * Applies the league colour only when all three parts are stored, parsing each as a decimal
     * channel value. Otherwise leagueColor stays 0 and the default styling remains.
     */
    public void setLeagueColor() {
        if (red_code != null && blue_code != null && green_code != null) {
            leagueColor = Color.rgb(Integer.parseInt(red_code),
                    Integer.parseInt(green_code), Integer.parseInt(blue_code));
            backArrow.setTextColor(leagueColor);
            resultsBtn.setTextColor(leagueColor);
            holeCompletedView.setBackgroundColor(leagueColor);
        }
    }


    /**
     * Gives a grey (213,213,213) pressed look on finger down and clears it to 0 (transparent) on
     * finger up. Other touch actions change nothing.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String clickSource) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        switch (clickSource){
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.rgb(213,213,213));
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.rgb(213,213,213));
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.rgb(213,213,213));
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.rgb(213,213,213));
                                break;
                        }
                        return false; // not consumed, so the click still fires
                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        switch (clickSource){
                            case ACTION_NEXT:
                                next.setBackgroundColor(0);
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(0);
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(0);
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(0);
                                break;
                        }
                        return false; // not consumed, so the click still fires
                }
                return false;
            }
        };
    }

    /**
     * Rebuilds the row on each call, so earlier boxes are removed first. With no observations the
     * row is left empty and its visibility is unchanged. Up to three observations are drawn with
     * blank weighted spacers filling the rest, so each box keeps a third of the width. With five
     * observations only indices 2, 3 and 4 are shown.
     */
    private void computePreviousObservations(){
        previousObservationView.removeAllViews();

        if ( previousObservations.size() == 0){
            return;
        }else{
            previousObservationView.setVisibility(View.VISIBLE);
        }

        if (previousObservations.size() <= 3){
            for (int i = 0; i<previousObservations.size(); i++){
                previousObservationView.addView(createObservationView(i));
            }
            for (int i = previousObservations.size(); i<3; i++){
                LinearLayout space = new LinearLayout(this);
                space.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                previousObservationView.addView(space);
            }
        }else{
            int startFrom= previousObservations.size() - 3;
            for (int i = startFrom; i<previousObservations.size(); i++){
                previousObservationView.addView(createObservationView(i));
            }
        }
    }

    /**
     * Each box has weight 1 and 12 px side margins. The rounded drawable is set before
     * setGradientBackground, which needs a GradientDrawable to recolour. The single-line title
     * joins "#", the hole and the times text with no separator.
     */
    private View createObservationView(int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(12,0,12,0);
        LinearLayout linearLayout =  new LinearLayout(this);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.rounded_drawable));
        setGradientBackground(linearLayout, previousObservations.get(position).isMiss());

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        String 			titleText = "#" + previousObservations.get(position).getHole() + previousObservations.get(position).getTimes();
        TextView titleView = new TextView(this);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(0, 16, 0, 16);
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        titleView.setText(titleText);
        linearLayout.addView(titleView);

        return linearLayout;
    }

    /**
     * Shows the expected time every time, and the interval block only when interval_time exists
     * and is not the text "null", the same test getDeadlineMs uses.
     */
    private void populateViews() {
        computePreviousObservations();

        expectedTimeBlockView.setVisibility(View.VISIBLE);
        expectedTimeView.setText(expected_time);

        if (interval_time != null && !interval_time.equals("null")){
            //Interval field exists
            intervalTimeBlockView.setVisibility(View.VISIBLE);
            intervalTimeView.setText(interval_time);
        }

    }

    /**
     * The server time is held as a millisecond string in the list screen's static field. It is
     * wrapped into one day before starting the clock: 52,500,000 gives 14:35:00. When that field
     * is null the clock is not restarted.
     */
    private void setAtomicClock(){
        if (FoursomeListScoringVerificationActivity.atomicClock != null){
            currentTime = Long.parseLong(FoursomeListScoringVerificationActivity.atomicClock);
            int s = (int) ( (currentTime ) / 1000 % 60);
            int m = (int) ( (currentTime ) / 60000 % 60);
            int h = (int) ( (currentTime ) / 3600000 % 24);
            startClock(h,m,s);
        }
    }

    /**
     * Opens the chosen screen for another group with the same checkpoint, round and edit rights,
     * turns off the transition animation and finishes this instance, so Back does not return to
     * the previous group.
     */
    private void goToNextPrev(Class<?> pace_of_play, long mFoursomeId) {
        Intent service = new Intent(PaceOfPlayActivity.this,pace_of_play);
        service.putExtra("method","get");
        service.putExtra(SS_CAN_EDIT,canEdit);
        service.putExtra("scoringStation",scoringRanges);
        service.putExtra("pace_of_play_checkpoint_id",pace_of_play_checkpoint_id);
        service.putExtra(EXTRA_FOURSOME_ID, mFoursomeId);
        service.putExtra(EXTRA_ROUND_ID,roundId);
        startActivity(service);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Branches for code 4 are tried in order: a pending next or previous move, then the clock
     * reply, then the weather reply, and last the pace-of-play info reply.
     */
    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {
        super.onServiceResult(task, resultCode, resultData);
        // Result code 4 is acted on; code 5 only closes the loading dialog. Any exception in the
        // handling below is swallowed, so a parse failure leaves the screen as it was.
        if (resultCode == 4) {
            try {
                if (nextFoursomeClicked && completed){
                    // The completed flag picks the completed-hole screen; otherwise a new instance
                    // of this screen is opened for the target group.
                    goToNextPrev(CompletedHolePOP.class,next_foursome_id);
                } else if (nextFoursomeClicked && !completed){
                    goToNextPrev(PaceOfPlayActivity.class,next_foursome_id);
                } else if (previousFoursomeClicked && completed){
                    goToNextPrev(CompletedHolePOP.class,prev_foursome_id);
                } else if (previousFoursomeClicked && !completed){
                    goToNextPrev(PaceOfPlayActivity.class,prev_foursome_id);
                } else if (resultData.get("atomic_clock") != null){
                    setAtomicClock();
                }else if (resultData.get("get_weather_delay") != null){
                    // The banner is shown only for a non-empty message; setSelected lets a marquee
                    // TextView scroll it.
                    if (!FoursomeListScoringVerificationActivity.weatherDelayMessage.isEmpty()){
                        weatherDelay.setVisibility(View.VISIBLE);
                        weatherDelay.setText(FoursomeListScoringVerificationActivity.weatherDelayMessage);
                        weatherDelay.setSelected(true);
                    }
                }else{
                    // Reached for the pace-of-play info result. The loading dialog is dismissed
                    // first, then views are filled before the deadline is computed.
                    mProgressDialog.dismiss();
                    populateViews();
                    computeDeadline();
                }

            } catch (Exception e) {
            }
        } else if (resultCode == 5) {
            // Code 5 only closes the loading dialog; the views keep whatever they last showed.
            mProgressDialog.dismiss();
        }
    }



}
