/*
 * Shows a summary of one round's station (league, date, course and the holes, checkpoint or skills
 * covered), taken from intent extras, and sends the user on from a Continue button. A verification
 * or pace-of-play station first asks GeniusService for the round detail; the next screen opens
 * only when onServiceResult reports the task finished and the shared foursome list passes the
 * tee-time and starting-hole checks. A DCP station opens FoursomeListDCP directly, and a plain
 * scoring station opens FoursomeListScoringStationsActivity. The mode flags read in onCreate are
 * the state that the click listener and the service callback both depend on. The league colour is
 * applied again from shared preferences on each resume.
 */
package com.alrilio.android.leaguegenius.ui.scoring_stations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.dcp_station.FoursomeListDCP;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoringStationsDescriptionActivity extends GeniusActivity {

    /**
     * Key under which the round id is forwarded to the foursome list screens as a long, though
     * this screen receives it as a string extra.
     */
    public static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";
    private static final String SERVICE_CLIENT_TAG = "scorecard";
    private static final String SS_ROUND_ID = "roundId";
    private static final String SS_TYPE = "type";
    private static final String SS_LEAGUE_NAME = "league_name";
    private static final String SS_ROUND_DATE = "round_date";
    private static final String SS_COURSE_NAME = "course_name";
    private static final String SS_ROUND_NAME = "round_name";
    /**
     * In pace-of-play mode this extra holds a hole number; otherwise it holds a JSON array of
     * from/to hole ranges.
     */
    public static final String SS_SCORING_STATION_NAME = "scoringStation";
    public static final String SS_EXTRA_HOLES_TYPE = "extra_holes_type";
    private static final String SS_CAN_EDIT = "can_edit";
    private static final String ACTION_EXIT_ACTIVITY = "exit";
    private static final String ACTION_EXIT_ACTIVITY_ARROW = "exit_arrow";
    private static final String IS_VERIFICATION_STATION = "is_verification_station";
    private static final String CAN_ENTER_AFTER_VERIFICATION = "can_enter_after_verification";
    private static final String DISPLAY_EXISTING_SCORES = "display_existing_scores";
    /**
     * Shared preferences file read by setLeagueColor for the red, green and blue codes.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static final String PACE_OF_PLAY_CHECKPOINT_ID = "pace_of_play_checkpoint_id";
    private static final String IS_PACE_OF_PLAY = "is_pace_of_play";

    private TextView mScoringStationLabel;
    private TextView mRoundDateLabel;
    private TextView mCourseNameLabel;
    private TextView mScoringStation;
    private TextView mLeagueName, mRoundDate;
    private TextView mCourseName;
    private TextView mLogOut;
    private TextView mLogOutArrow;
    private TextView mTitle;
    private Button mContinueBtn;

    private ProgressDialog mProgressDialog;
    private LinearLayout logOutElements;
    private LinearLayout mScoringStationView;

    /**
     * Kept as a string from the intent and parsed to a long only when a fetch or a next screen
     * needs it.
     */
    private String roundId;
    private String scoringRanges;
    private String canEdit;
    private String mRoundName;
    private String loading_foursomes_message;
    /**
     * Held as a string and compared with "true", so any other value, including "True", counts as
     * not a verification station.
     */
    private String is_verification_station;
    private String can_enter_after_verification;
    private String display_existing_scores;
    private String checkpoint_text;
    private String hole_text;
    private String cancel_text;
    private SharedPreferences mLeagueColors;
    private boolean is_pace_of_play;
    private String blue_code;
    private String green_code;
    private String red_code;
    /**
     * Stays 0 until setLeagueColor finds all three colour codes; it is forwarded to the DCP screen
     * as is.
     */
    int leagueColor;
    private boolean id_dcp;
    private String dcp_type;
    private boolean dcp_skill_chip;
    private boolean dcp_skill_putt;
    private boolean dcp_skill_drive;

    public void onCreate(Bundle savedInstanceState) {

        // Lock screen orientation to portrait mode on smaller devices
        if ( (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_scoring_stations_description_activity);
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        Fabric.with(this, new Crashlytics());
        // A missing league name extra throws here, and the empty catch lets the screen go on
        // without the crash-report keys.
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", getIntent().getSerializableExtra(SS_LEAGUE_NAME).toString());
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        } catch(Exception e) {}

        is_pace_of_play = getIntent().getBooleanExtra(IS_PACE_OF_PLAY, false);
        checkpoint_text = getString(R.string.checkpoint_text);
        hole_text = getString(R.string.hole_text);

        loading_foursomes_message = getString(R.string.loading_foursomes);
        cancel_text = getString(R.string.cancel_text);

        mLogOut          = (TextView) findViewById(R.id.ss_log_out);
        mLogOutArrow     = (TextView) findViewById(R.id.ss_log_out_arrow);
        mLeagueName     = (TextView) findViewById(R.id.ss_league_name);
        mRoundDate      = (TextView) findViewById(R.id.ss_round_date);
        mCourseName     = (TextView) findViewById(R.id.ss_course_name);
        mScoringStation = (TextView) findViewById(R.id.ss_scoring_station);
        mContinueBtn    = (Button) findViewById(R.id.ss_continue_btn);
        mScoringStationLabel = (TextView) findViewById(R.id.scoring_station_name_label_ss);
        mRoundDateLabel = (TextView) findViewById(R.id.round_date_label_ss);
        mCourseNameLabel = (TextView) findViewById(R.id.couse_name_label_ss);
        logOutElements   = (LinearLayout) findViewById(R.id.ss_log_out_elements);
        mScoringStationView = (LinearLayout) findViewById(R.id.ss_scoring_station_view);
        mTitle = (TextView) findViewById(R.id.title);

        Intent intent = getIntent();
        // Each of these extras must be present: toString on a missing one throws
        // NullPointerException and the activity fails to start.
        roundId = intent.getSerializableExtra(SS_ROUND_ID).toString();
        scoringRanges = intent.getSerializableExtra(SS_SCORING_STATION_NAME).toString();
        canEdit = intent.getSerializableExtra(SS_CAN_EDIT).toString();
        mRoundName = intent.getSerializableExtra(SS_ROUND_NAME).toString();
        is_verification_station = intent.getSerializableExtra(IS_VERIFICATION_STATION).toString();
        can_enter_after_verification = intent.getSerializableExtra(CAN_ENTER_AFTER_VERIFICATION).toString();
        display_existing_scores = intent.getSerializableExtra(DISPLAY_EXISTING_SCORES).toString();
        id_dcp = getIntent().getBooleanExtra("id_dcp", false);
        dcp_type = getIntent().getStringExtra("dcp_type");
        dcp_skill_chip = getIntent().getBooleanExtra("dcp_skill_chip", false);
        dcp_skill_putt = getIntent().getBooleanExtra("dcp_skill_putt", false);
        dcp_skill_drive = getIntent().getBooleanExtra("dcp_skill_drive", false);

        mLeagueName.setText(intent.getSerializableExtra(SS_LEAGUE_NAME).toString());
        mRoundDate.setText(intent.getSerializableExtra(SS_ROUND_DATE).toString());
        mCourseName.setText(intent.getSerializableExtra(SS_COURSE_NAME).toString());
        // The extra is shown as the hole text followed by " #" and the value, so 7 appears as the
        // hole text then "#7"; in the other modes it is parsed as JSON ranges.
        if (is_pace_of_play) {
            mScoringStation.setText(hole_text + " #" + scoringRanges);
        } else {
            mScoringStation.setText(computeScoringStation(intent.getSerializableExtra(SS_SCORING_STATION_NAME).toString()));
        }

        mLogOut.setOnClickListener(getLogOutListener(getBaseContext()));
        mLogOut.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
        mLogOutArrow.setOnClickListener(getLogOutListener(getBaseContext()));
        mLogOutArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY_ARROW));
        // The listener captures these values now, but it reads the mode flags from the fields when
        // it is clicked.
        mContinueBtn.setOnClickListener(getContinueListener(getBaseContext(), roundId, scoringRanges, canEdit, mRoundName));

        // The arrow glyph comes from this icon font, so the arrow string resource only renders
        // correctly with this typeface set.
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        mLogOutArrow.setTypeface(tf1);
        mLogOutArrow.setText(getString(R.string.scoring_stations_log_out_arrow_unicode));

        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        mRoundDateLabel.setTypeface(tf2);
        mScoringStationLabel.setTypeface(tf2);
        mCourseNameLabel.setTypeface(tf2);
        mRoundDate.setTypeface(tf2);
        mScoringStation.setTypeface(tf2);
        mCourseName.setTypeface(tf2);
        mLeagueName.setTypeface(tf2);
        mContinueBtn.setTypeface(tf2);
        mLogOut.setTypeface(tf2);

        // Check if this is a verification station
        if (is_verification_station.equals("true")) {
            mScoringStationView.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mLeagueName.setTextSize(20);
        } else if (is_pace_of_play){
            mScoringStationLabel.setText(checkpoint_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBar(R.color.white, true);
            }
        } else if (id_dcp) {
            mScoringStationLabel.setText(getString(R.string.skill));
            // Each chosen skill adds a leading space and a trailing comma; with drive and putt set
            // the string is " Drive, Putt," and the substring drops the first and last characters
            // to give "Drive, Putt". At least one skill flag must be true, or the substring bounds
            // are invalid.
            String newString = "";
            if (dcp_skill_drive) {
                newString = " " + getString(R.string.drive) + ",";
            }
            if (dcp_skill_chip) {
                newString = newString + " " + getString(R.string.chip) + ",";
            }
            if (dcp_skill_putt) {
                newString = newString + " " + getString(R.string.putt) + ",";
            }
            mScoringStation.setText(newString.substring(1, newString.length() - 1));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so colour codes saved while another
        // screen was showing take effect when the user returns.
        setLeagueColor();
    }

    /**
     * Opens the login screen marked as a logout; CLEAR_TOP removes any activities above an
     * existing LoginActivity in the task, and finish removes this screen as well.
     */
    private OnClickListener getLogOutListener(final Context Context) {
        return new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Context, LoginActivity.class);
                i.putExtra("was_logged_out", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startGeniusActivity(i);
                overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_activity_exit);
                finish();
            }
        };
    }

    /**
     * Greys the log-out row while it is pressed and clears it on release; returning false leaves
     * the event unconsumed, so the click listener still runs.
     */
    private OnTouchListener getOnTouchListenerEffect(final String fromMethod) {
        return new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        logOutElements.setBackgroundColor(Color.rgb(213, 213, 213));
                        break;
                    case MotionEvent.ACTION_UP:
                        logOutElements.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        };
    }

    private OnClickListener getContinueListener(final Context Context, final String roundId, final String scoringRanges, final String canEdit, final String roundName) {
        return new OnClickListener() {
            public void onClick(View v) {
                // These two modes do not navigate here: the fetch runs in the service, and
                // onServiceResult opens the next screen. A missing checkpoint extra is sent as 0.
                if (is_verification_station.equals("true") || is_pace_of_play) {
                    fetchFoursomes(Long.parseLong(roundId), getIntent().getLongExtra(PACE_OF_PLAY_CHECKPOINT_ID, 0));
                } else if (id_dcp) {
                    startFoursomeDCPActivity(roundId);
                } else {
                    startFoursomeListScoringStationsActivityIntent(Context, roundId, scoringRanges, canEdit, roundName);
                }
            }
        };
    }

    /**
     * Returns false at the first foursome whose tee time is blank after trimming, and true for an
     * empty list. Every entry must hold a String under "tee_time", or the cast or trim throws.
     */
    private boolean foursomesHaveTeeTimes() {
        for (ContentValues fs : FoursomeHandler.mFoursomesValues) {
            if (((String)fs.get("tee_time")).trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scan as the tee-time check, applied to "foursome_hole"; an empty list passes.
     */
    private boolean foursomesHaveStartingHoles() {
        for (ContentValues fs : FoursomeHandler.mFoursomesValues) {
            if (((String)fs.get("foursome_hole")).trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fetch_source extra and the checkpoint id go to the service along with the round id;
     * progress and the final outcome come back through onServiceResult.
     */
    private void fetchFoursomes(Long roundId, Long checkpointId) {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", roundId);
        intent.putExtra(PACE_OF_PLAY_CHECKPOINT_ID, checkpointId);
        intent.putExtra("fetch_source", "ss_foursomes_activity");
        startGeniusTask(intent);
    }

    /**
     * Unlike the plain scoring-station route, this one also forwards the post-verification entry
     * flag, the display-scores flag, the checkpoint id and the pace-of-play flag. The round id
     * must be numeric, or Long.parseLong throws NumberFormatException.
     */
    private void startFoursomeListScoringVerificationActivityIntent(Context Context, String roundId, String scoringRanges, String canEdit, String roundName, boolean isPaceOfPlay) {
        Intent fpcIntent = new Intent(Context, FoursomeListScoringVerificationActivity.class);
        fpcIntent.putExtra(SS_SCORING_STATION_NAME, scoringRanges);
        fpcIntent.putExtra(EXTRA_ROUND_ID, Long.parseLong(roundId));
        fpcIntent.putExtra(SS_CAN_EDIT, canEdit);
        fpcIntent.putExtra(SS_ROUND_NAME, roundName);
        fpcIntent.putExtra(SS_EXTRA_HOLES_TYPE, getIntent().getStringExtra(SS_EXTRA_HOLES_TYPE));
        fpcIntent.putExtra(SS_TYPE, getIntent().getStringExtra(SS_TYPE));
        fpcIntent.putExtra(CAN_ENTER_AFTER_VERIFICATION, can_enter_after_verification);
        fpcIntent.putExtra(DISPLAY_EXISTING_SCORES, display_existing_scores);
        fpcIntent.putExtra(PACE_OF_PLAY_CHECKPOINT_ID, getIntent().getLongExtra(PACE_OF_PLAY_CHECKPOINT_ID, 0));
        fpcIntent.putExtra(IS_PACE_OF_PLAY, isPaceOfPlay);
        fpcIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startGeniusActivity(fpcIntent);
    }

    /**
     * Forwards the station ranges, edit flag, round name and the incoming holes-type and type
     * extras; the round id must be numeric.
     */
    private void startFoursomeListScoringStationsActivityIntent(Context Context, String roundId, String scoringRanges, String canEdit, String roundName) {
        Intent fpcIntent = new Intent(Context, FoursomeListScoringStationsActivity.class);
        fpcIntent.putExtra(SS_SCORING_STATION_NAME, scoringRanges);
        fpcIntent.putExtra(EXTRA_ROUND_ID, Long.parseLong(roundId));
        fpcIntent.putExtra(SS_CAN_EDIT, canEdit);
        fpcIntent.putExtra(SS_ROUND_NAME, roundName);
        fpcIntent.putExtra(SS_EXTRA_HOLES_TYPE, getIntent().getStringExtra(SS_EXTRA_HOLES_TYPE));
        fpcIntent.putExtra(SS_TYPE, getIntent().getStringExtra(SS_TYPE));
        fpcIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startGeniusActivity(fpcIntent);
    }

    /**
     * The DCP screen receives the round id under its own key and the current league colour, and is
     * started with startActivity rather than startGeniusActivity.
     */
    private void startFoursomeDCPActivity(String roundId) {
        Intent fpcIntent = new Intent(this, FoursomeListDCP.class);
        fpcIntent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", Long.parseLong(roundId));
        fpcIntent.putExtra("round_name", mRoundName);
        fpcIntent.putExtra("league_color", leagueColor);
        fpcIntent.putExtra("id_dcp", id_dcp);
        fpcIntent.putExtra("dcp_type", dcp_type);
        fpcIntent.putExtra("dcp_skill_chip", dcp_skill_chip);
        fpcIntent.putExtra("dcp_skill_putt", dcp_skill_putt);
        fpcIntent.putExtra("dcp_skill_drive", dcp_skill_drive);
        startActivity(fpcIntent);
    }

    @Override
    protected String getServiceClientTag() {
        // The tag this screen supplies to GeniusActivity for its service tasks.
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public void onServiceResult(ServiceTask serviceTask, int resultCode, Bundle outBundle) {
        super.onServiceResult(serviceTask, resultCode, outBundle);

        // Code 3 creates mProgressDialog and codes 4 and 5 dismiss it, so a finished or failed
        // result must follow a running one from this screen.
        switch (resultCode) {
            // finished
            case 4:
                mProgressDialog.dismiss();
                // DCP is checked before the foursome checks, so a DCP result goes straight to the
                // scoring-stations list.
                if (id_dcp) {
                    startFoursomeListScoringStationsActivityIntent(getBaseContext(), roundId, scoringRanges, canEdit, mRoundName);
                } else if (foursomesHaveTeeTimes() && foursomesHaveStartingHoles()) {
                    startFoursomeListScoringVerificationActivityIntent(getBaseContext(), roundId, scoringRanges, canEdit, mRoundName, is_pace_of_play);
                } else if (!foursomesHaveTeeTimes()) {
                    showAlertDialog(getString(R.string.pop_no_tee_times_alert));
                } else if (!foursomesHaveStartingHoles()) {
                    showAlertDialog(getString(R.string.pop_no_starting_hole_alert));
                }
                break;
            // running
            case 3:
                // The dialog is indeterminate and not cancelable, so the user waits for the
                // finished or failed result.
                mProgressDialog = ProgressDialog.show(this, null, loading_foursomes_message, true, false);
                break;
            // failed
            case 5:
                // Checked for null because a failure can arrive without an earlier running result
                // having created the dialog.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                break;
        }
    }

    private String computeScoringStation(String scoringStationJson) {
        // With one range [{"from":"1","to":"9"}] the result is the holes label then "1 - 9"; with
        // two ranges {1,6} and {10,15} it is "1-6 & 10-15", without spaces around the dashes.
        String result = getString(R.string.scoring_stations_holes) + " ";
        try {
            JSONArray ranges = new JSONArray(scoringStationJson);
            for (int i = 0; i < ranges.length(); i++) {
                JSONObject range = (JSONObject)ranges.getJSONObject(i);
                // optString gives "" for a missing key, and Integer.valueOf("") throws
                // NumberFormatException, which the JSONException catch does not handle, so each
                // range needs numeric from and to values.
                ScoringStationRange ssRange = new ScoringStationRange(Integer.valueOf(range.optString("from")),
                                                                      Integer.valueOf(range.optString("to")));

                if (ranges.length() == 1) {
                    result += ssRange.getFrom() + " - " + ssRange.getTo();
                } else {
                    result += ssRange.getFrom() + "-" + ssRange.getTo();
                }

                if (i < (ranges.length() - 1)) {
                    result += " & ";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setLeagueColor() {
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        // All three codes must be saved before any colour is applied; otherwise leagueColor keeps
        // its earlier value and the views keep their layout colours. Each code is parsed as an int
        // and passed to Color.rgb as red, green, blue, so values of 0 to 255 are expected.
        if (this.red_code != null && this.blue_code != null && this.green_code != null) {
            this.leagueColor = Color.rgb(Integer.parseInt(this.red_code), Integer.parseInt(this.green_code), Integer.parseInt(this.blue_code));
            mLogOut.setTextColor(this.leagueColor);
            mLogOutArrow.setTextColor(this.leagueColor);
            mContinueBtn.setBackgroundColor(this.leagueColor);
        }
    }

    /**
     * The only button uses the cancel text and has no listener, so pressing it just closes the
     * alert.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(cancel_text, null)
                .show();
    }
}
