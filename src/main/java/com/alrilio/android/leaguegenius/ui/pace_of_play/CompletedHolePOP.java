/*
 * Shows the pace-of-play result for one group at a checkpoint after its hole is completed, and
 * lets the user correct the recorded time, move to a neighbouring group or open the round
 * leaderboard. onCreate takes the group's position, hole, tee time and neighbour ids from the
 * static foursome map of FoursomeListScoringVerificationActivity, then starts a get request
 * through GeniusService. Each request runs as a task whose outcome comes back to onServiceResult,
 * and the state it shows is read from static fields of PaceOfPlayActivity. If that state says the
 * group isn't completed, the handler marks it completed and posts the completed time, queuing it
 * in shared preferences while offline; the post's result then fills the views. Next and previous
 * taps refetch first and swap screens only on success.
 */
package com.alrilio.android.leaguegenius.ui.pace_of_play;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.VerificationScreen;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedHolePOP extends GeniusActivity{

    private static final String SERVICE_CLIENT_TAG = "pace_of_play_completed_hole";

    /**
     * Intent extra key for the group id; goToNextPrev writes it and onCreate reads it, so both
     * ends rely on this one constant.
     */
    private static final String EXTRA_FOURSOME_ID = "com.golfgenius.android.leaguegenius.extra.foursome_id";
    /**
     * Names an entry of the per-group ContentValues read in onCreate, like the next id, previous
     * id, position, hole and tee time keys near it; these are not intent extras.
     */
    private static final String EXTRA_FOURSOME_PLAYERS_NAMES = "foursome_player_names";
    private static final String EXTRA_NEXT_FOURSOME_ID = "next_foursome_id";
    private static final String EXTRA_PREV_FOURSOME_ID = "prev_foursome_id";
    private static final String EXTRA_ROUND_ID = "com.alrilio.android.leaguegenius.extra.round_id";
    /**
     * SharedPreferences file whose red_code, green_code and blue_code strings give the league
     * color.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static final String EXTRA_FOURSOME_POSITION = "foursome_position";
    private static final String EXTRA_FOURSOME_HOLE = "foursome_hole";
    private static final String EXTRA_TEE_TIME = "tee_time";
    private static final String EXTRA_COMPLETED_TIME = "completed_hour";
    /**
     * Offline queue of completed-hole observations, kept as one JSON string under
     * OBSERVATION_CONTENT in this preferences file.
     */
    private static final String OBSERVATION_PREFS = "observation_prefs";
    private static final String OBSERVATION_CONTENT = "observation_content";
    /**
     * Action labels pick the branch that the shared click and touch listeners run; each listener
     * captures its label when it is created in onCreate.
     */
    private static final String ACTION_NEXT = "next";
    private static final String ACTION_PREV = "prev";
    private static final String ACTION_GO_TO_RESULTS = "go_to_results";
    private static final String ACTION_EXIT_ACTIVITY = "exit";
    private static final String ACTION_EDIT = "edit";
    private static final String ACTION_UPDATE = "update";
    /**
     * Extra key for the edit permission this screen receives and forwards unchanged to a
     * neighbouring group's screen.
     */
    private static final String SS_CAN_EDIT = "can_edit";

    /**
     * Color channel strings from preferences; setLeagueColor parses them as decimal ints and uses
     * them only when all three are present.
     */
    private String red_code, blue_code, green_code;
    private long mFoursomeId;
    private int foursome_position, foursomeHole;
    private String tee_time;
    /**
     * Neighbour group ids from the shared map; 0 when the entry is missing, and showEditView only
     * restores the bottom next button when the next id isn't 0.
     */
    private long next_foursome_id, prev_foursome_id;

    private String group_text, checkpoint_text, results_text, loading_text;
    private SharedPreferences mLeagueColors;
    /**
     * Set by the next and previous clicks and read in onServiceResult to decide whether a
     * successful fetch navigates away; a failed fetch clears both.
     */
    private boolean nextFoursomeClicked, previousFoursomeClicked, canEdit;
    private String foursomePlayersLastNames;
    private ConstraintLayout bottom_next_button;
    private TextView title, playerName, updateButton, tvExpectedTime, tvIntervalTime,
            resultsBtn, backArrow, next, prev, foursomePosition, foursomeHoleView,
            recordedTimeView, statusView, missCountView, messageView, messageLineView,
            editView, teeTimeView;
    private LinearLayout observationBlockView, messageBlockView, intervalTimeBlock, buttonBlock,
            missedCheckpointsListView;
    private ProgressDialog mProgressDialog;
    /**
     * Checkpoint label from the scoringStation extra, shown in the title and passed on to the
     * results screen and to neighbouring groups' screens.
     */
    private String scoringRanges;
    /**
     * Stays 0, a fully transparent color, when no league color is stored, and is still applied to
     * the update button and passed to the results screen.
     */
    private int leagueColor;
    private TimePicker timePicker;
    private boolean comes_from_foursomes;
    /**
     * Checkpoint id from the intent; sent with every get, post and patch request and forwarded
     * when navigating.
     */
    private long pace_of_play_checkpoint_id;
    private long roundId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.completed_hole_pop_layout);
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.pop_gray, true);
        }

        // Set up crash reporting.
        Fabric.with(this, new Crashlytics());
        // Crash reports get league and login keys; any exception while setting them is swallowed
        // so reporting can't stop the screen from opening.
        try {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);

        } catch (Exception ignored) {

        }

        // setup league colors
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        group_text = getString(R.string.group_text);
        checkpoint_text = getString(R.string.checkpoint_text);
        results_text = getString(R.string.results_txt);
        loading_text = getString(R.string.dashboard_loading);

        title = findViewById(R.id.title);
        resultsBtn = findViewById(R.id.view_results_btn);
        backArrow = findViewById(R.id.back_image);
        playerName = findViewById(R.id.ss_player_name);
        teeTimeView = findViewById(R.id.foursome_item_tee_time);
        next = findViewById(R.id.ss_next);
        prev = findViewById(R.id.ss_prev);
        foursomePosition = findViewById(R.id.foursome_position);
        foursomeHoleView = findViewById(R.id.foursome_item_hole);
        bottom_next_button = findViewById(R.id.bottom_next_group);
        recordedTimeView = findViewById(R.id.recorded_time);
        statusView = findViewById(R.id.status);
        missCountView = findViewById(R.id.miss_count);
        missedCheckpointsListView = findViewById(R.id.missed_checkpoints_list);
        observationBlockView = findViewById(R.id.observation_block);
        messageView = findViewById(R.id.message);
        messageLineView = findViewById(R.id.message_line);
        editView = findViewById(R.id.edit);
        messageBlockView = findViewById(R.id.message_block);
        updateButton = findViewById(R.id.update_button);
        tvExpectedTime = findViewById(R.id.expected_time_completed);
        intervalTimeBlock = findViewById(R.id.interval_time_block_completed);
        buttonBlock = findViewById(R.id.bottom_buttons);
        tvIntervalTime = findViewById(R.id.interval_time_completed);
        timePicker = findViewById(R.id.time_picker);
        // The picker shows 12-hour time, while showEditView still sets its hour in 24-hour form,
        // which TimePicker.setHour expects.
        timePicker.setIs24HourView(false);


        previousFoursomeClicked = false;
        nextFoursomeClicked = false;
        // The caller must already have put this group into
        // FoursomeListScoringVerificationActivity.foursomesListPOP under this id; the position and
        // hole reads below unbox its values without a null check.
        mFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);
        scoringRanges = getIntent().getStringExtra("scoringStation");
        canEdit = getIntent().getBooleanExtra(SS_CAN_EDIT, false);
        comes_from_foursomes = getIntent().getBooleanExtra("comes_from_foursome_list", false);
        pace_of_play_checkpoint_id = getIntent().getLongExtra("pace_of_play_checkpoint_id", 0);

        // Group details come from a static map filled by the group list screen and keyed by
        // foursome id, not from this intent.
        ContentValues foursomeValues = FoursomeListScoringVerificationActivity.foursomesListPOP.get(mFoursomeId);

        // ContentValues.getAsLong returns null for an absent key and unboxing that into the long
        // field throws, so the catch branch is the no-next-group case: the next arrow, the bottom
        // next button and the whole bottom button block are hidden.
        try {
            next_foursome_id = foursomeValues.getAsLong(EXTRA_NEXT_FOURSOME_ID);
        } catch (Exception ex){
            next_foursome_id = 0;
            next.setVisibility(View.INVISIBLE);
            bottom_next_button.setVisibility(View.GONE);
            buttonBlock.setVisibility(View.GONE);
        }
        // Same check for the previous group, except only the previous arrow is hidden.
        try {
            prev_foursome_id = foursomeValues.getAsLong(EXTRA_PREV_FOURSOME_ID);
        }catch (Exception ex){
            prev_foursome_id = 0;
            prev.setVisibility(View.INVISIBLE);
        }

        roundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);

        foursome_position = foursomeValues.getAsInteger(EXTRA_FOURSOME_POSITION);
        tee_time = foursomeValues.getAsString(EXTRA_TEE_TIME);
        foursomeHole = foursomeValues.getAsInteger(EXTRA_FOURSOME_HOLE);

        foursomePlayersLastNames = foursomeValues.getAsString(EXTRA_FOURSOME_PLAYERS_NAMES);

        // Starts the first get request; its success in onServiceResult either posts the completed
        // time or fills the views.
        getPaceOfPlayInfo(mFoursomeId);

        setLeagueColor();

        setFonts();

        // The title is the checkpoint text followed by the label, so a label of 5 shows the
        // checkpoint text then " #5".
        title.setText(checkpoint_text + " #" + scoringRanges);

        // The back arrow text is a unicode string from resources, drawn with the icon font that
        // setFonts assigns.
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));

        foursomePosition.setText(group_text + " #" + foursome_position);

        playerName.setText(foursomePlayersLastNames);

        teeTimeView.setText(tee_time);

        foursomeHoleView.setText(String.valueOf(foursomeHole));

        // Touch listeners only add a pressed highlight and return false, so the click listeners
        // set below still fire.
        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
        resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));
        backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));

        next.setOnClickListener(getNextPrevListener(ACTION_NEXT));
        prev.setOnClickListener(getNextPrevListener(ACTION_PREV));
        backArrow.setOnClickListener(getNextPrevListener(ACTION_EXIT_ACTIVITY));
        resultsBtn.setOnClickListener(getNextPrevListener(ACTION_GO_TO_RESULTS));
        // The bottom next button runs the same action as the next arrow.
        bottom_next_button.setOnClickListener(getNextPrevListener(ACTION_NEXT));
        editView.setOnClickListener(getNextPrevListener(ACTION_EDIT));
        updateButton.setOnClickListener(getNextPrevListener(ACTION_UPDATE));
    }

    /**
     * Asks GeniusService for a group's pace-of-play state with method get; the answer arrives
     * later in onServiceResult, which also decides from the click flags whether this fetch was for
     * navigation.
     */
    private void getPaceOfPlayInfo(long foursomeId) {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_POP_CURRENTLY_PLAYING");
        intent.putExtra("method", "get");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", roundId);
        intent.putExtra("foursome_id", foursomeId);
        // Reads the checkpoint id from the intent again instead of the field; both come from the
        // same extra and hold the same value.
        intent.putExtra("pace_of_play_checkpoint_id", getIntent().getLongExtra("pace_of_play_checkpoint_id", 0));

        startGeniusTask(intent);
    }

    /**
     * Records this group's completed time: offline it joins the queue in preferences, online any
     * queued observations are sent first and then this one, all through the same service action
     * with method post.
     */
    private void postCompletedHole() {
        // The completed time comes from the completed_hour extra, the same text as
        // EXTRA_COMPLETED_TIME, and is sent as last_synced_time.
        String recorded_time = getIntent().getStringExtra("completed_hour");
        if (!VerificationScreen.isConnectedToInternet(this)) {
            Toast.makeText(CompletedHolePOP.this, getResources().getString(R.string.pop_posting_no_connectivity), Toast.LENGTH_LONG).show();
            // No service task starts on this path, so no result code follows until a later online
            // post flushes the queue.
            saveObservationLocally(roundId,
                    mFoursomeId,
                    pace_of_play_checkpoint_id,
                    recorded_time);
        } else{
            // Observations queued while offline go first, so this group's result arrives last.
            sendLocalObservations();
            Intent intent = new Intent(this, GeniusService.class);
            intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_POP_CURRENTLY_PLAYING");
            intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", roundId);
            intent.putExtra("method", "post");
            intent.putExtra("foursome_id", mFoursomeId);
            intent.putExtra("pace_of_play_checkpoint_id", pace_of_play_checkpoint_id);
            intent.putExtra("last_synced_time", recorded_time);

            startGeniusTask(intent);
        }
    }

    /**
     * Appends one observation by reading the whole stored array, adding the new object and writing
     * the full {"observations": [...]} object back over the old string.
     */
    private void saveObservationLocally(long round_id,
                                        long foursomeId,
                                        long checkpointId,
                                        String completedTime) {

        SharedPreferences.Editor editor = getSharedPreferences(OBSERVATION_PREFS, MODE_PRIVATE).edit();
        JSONArray currentObservations = getLocallySavedObservations();

        JSONObject tempJSON = new JSONObject();
        JSONObject observationObject = new JSONObject();

        try {
            observationObject.put("round_id", round_id);
            observationObject.put("foursome_id", foursomeId);
            observationObject.put("checkpoint_id", checkpointId);
            observationObject.put("completed_time", completedTime);

            currentObservations.put(observationObject);

            tempJSON.put("observations", currentObservations);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putString(OBSERVATION_CONTENT, tempJSON.toString());

        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a later read in this process already sees the new queue.
        editor.apply();
    }

    /**
     * Returns the queued observations, or a new empty array when nothing is stored or the stored
     * text doesn't parse as an object holding an observations array.
     */
    private JSONArray getLocallySavedObservations(){

        SharedPreferences prefs = getSharedPreferences(OBSERVATION_PREFS, MODE_PRIVATE);

        String json = prefs.getString(OBSERVATION_CONTENT, "");
        JSONObject temp_json = null;

        JSONArray json_array = new JSONArray();
        try {
            temp_json = new JSONObject(json);
            json_array = temp_json.getJSONArray("observations");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_array;
    }

    /**
     * Sends one POST per queued observation, using the values stored with it rather than this
     * screen's group, and empties the queue.
     */
    private void sendLocalObservations(){
        JSONArray jArray = getLocallySavedObservations();
        // Each queued entry becomes its own service task, started in queue order with the round,
        // group, checkpoint and time stored for it.
        for (int i = 0; i < jArray.length(); i++){

            JSONObject tempObject = null;
            long round_id = 0;
            long foursomeIdLocal = 0;
            long checkpointId = 0;
            String completedTime = "";

            try {
                tempObject = (JSONObject) jArray.get(i);
                round_id = tempObject.getLong("round_id");
                foursomeIdLocal = tempObject.getLong("foursome_id");
                checkpointId = tempObject.getLong("checkpoint_id");
                completedTime = tempObject.getString("completed_time");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, GeniusService.class);
            intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_POP_CURRENTLY_PLAYING");
            intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", round_id);
            intent.putExtra("method", "post");
            intent.putExtra("foursome_id", foursomeIdLocal);
            intent.putExtra("pace_of_play_checkpoint_id", checkpointId);
            intent.putExtra("last_synced_time", completedTime);

            startGeniusTask(intent);
        }
        // The queue is removed as soon as the intents are started, before any result code arrives
        // for them.
        getSharedPreferences(OBSERVATION_PREFS, MODE_PRIVATE).edit().remove(OBSERVATION_CONTENT).apply();
    }

    /**
     * Applies the league color to the back arrow, results link and bottom next button; Color.rgb
     * takes red, green, blue, so green goes second, e.g. red "0", blue "128", green "255" give
     * rgb(0, 255, 128).
     */
    private void setLeagueColor(){
        if (red_code != null && blue_code != null && green_code != null) {
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));

            backArrow.setTextColor(leagueColor);
            resultsBtn.setTextColor(leagueColor);
            bottom_next_button.setBackgroundColor(leagueColor);
        }
    }

    /**
     * One click listener per action label; next and previous only set a flag and start a fetch,
     * and the actual screen change waits for onServiceResult.
     */
    private View.OnClickListener getNextPrevListener(final String action) {
        return new View.OnClickListener() {
            // API 23 is needed for TimePicker.getHour and getMinute used in the update branch.
            @TargetApi(23)
            @Override
            public void onClick(View view) {
                switch (action) {
                    case ACTION_NEXT:
                        nextFoursomeClicked = true;
                        getPaceOfPlayInfo(next_foursome_id);
                        break;
                    case ACTION_PREV:
                        previousFoursomeClicked = true;
                        getPaceOfPlayInfo(prev_foursome_id);
                        break;
                    case ACTION_EXIT_ACTIVITY:
                        // In edit mode the update button is visible, so back leaves edit mode
                        // instead of closing the screen.
                        if (updateButton.getVisibility() == View.VISIBLE) {
                            showEditView(false);
                        } else {
                            finish();
                        }
                        break;
                    case ACTION_GO_TO_RESULTS:
                        Intent browserIntent = new Intent(CompletedHolePOP.this, WebActivity.class);
                        browserIntent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
                        browserIntent.putExtra("scoringStation", "true");
                        // A second putExtra with the same key replaces the first, so the results
                        // screen receives scoringRanges under scoringStation.
                        browserIntent.putExtra("scoringStation", scoringRanges);
                        browserIntent.putExtra("is_pace_of_play", true);
                        browserIntent.putExtra("leagueColor", leagueColor);
                        browserIntent.putExtra(EXTRA_ROUND_ID, roundId);
                        // The leaderboard URL template is filled with the round id through
                        // String.format.
                        browserIntent.setData(Uri.parse(String.format(GeniusApi.URL_ROUND_LEADERBOARD, roundId)));
                        browserIntent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
                        startGeniusActivity(browserIntent);

                        break;
                    case ACTION_EDIT:
                        showEditView(true);

                        // Rounds the picker's corners by restyling its background in place, which
                        // the cast requires to be a GradientDrawable.
                        GradientDrawable drawable = (GradientDrawable) timePicker.getBackground();
                        drawable.setCornerRadius(20);
                        timePicker.setBackground(drawable);

                        break;

                    case ACTION_UPDATE:

                        // Sends the edited time with method patch; on success onServiceResult
                        // closes the editor.
                        Intent intent = new Intent(CompletedHolePOP.this, GeniusService.class);
                        intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_POP_CURRENTLY_PLAYING");
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", roundId);
                        intent.putExtra("method", "patch");
                        intent.putExtra("foursome_id", mFoursomeId);
                        intent.putExtra("pace_of_play_checkpoint_id", pace_of_play_checkpoint_id);
                        // The time is the picker's 24-hour hour and minute joined by a colon
                        // without zero padding, so 2:05 PM is sent as 14:5.
                        intent.putExtra("last_synced_time", timePicker.getHour() + ":" + timePicker.getMinute());
                        intent.putExtra("observation_id", Long.valueOf(PaceOfPlayActivity.observation_id));

                        startGeniusTask(intent);

                        break;
                }
            }
        };
    }

    /**
     * Replaces this screen with the given screen class for a neighbour group, forwarding
     * checkpoint, round, label and edit permission; the zero-duration transition and finish make
     * it look like an in-place swap.
     */
    private void goToNextPrev(final Class nextActivity, final long foursomeOnClickedId){
        Intent intent = new Intent(this, nextActivity);
        intent.putExtra("method", "get");
        intent.putExtra(SS_CAN_EDIT, canEdit);
        intent.putExtra("scoringStation", scoringRanges);
        intent.putExtra("pace_of_play_checkpoint_id", pace_of_play_checkpoint_id);
        intent.putExtra(EXTRA_FOURSOME_ID, foursomeOnClickedId);
        intent.putExtra(EXTRA_ROUND_ID, roundId);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showEditView(boolean canShowEdit) {

        if (canShowEdit) {
            observationBlockView.setVisibility(View.GONE);
            messageBlockView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            bottom_next_button.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setBackgroundColor(leagueColor);

            timePicker.setVisibility(View.VISIBLE);

            // recorded_time is read as fixed-width "hh:mm AM" text, taking hour, minute and the
            // AM/PM marker by position.
            int hour = Integer.parseInt(PaceOfPlayActivity.recorded_time.substring(0, 2));
            int minute = Integer.parseInt(PaceOfPlayActivity.recorded_time.substring(3, 5));
            String am_pm = PaceOfPlayActivity.recorded_time.substring(6, 8);

            // Converts to 24-hour form: 12 AM becomes 0 and PM hours other than 12 gain 12, so
            // "12:30 AM" gives 0:30, "03:15 PM" gives 15:15 and "12:45 PM" stays 12:45.
            if(am_pm.equals("AM") && hour == 12) hour = 0;

            int new_hour = hour;

            if(am_pm.equals("PM") && hour != 12){
                new_hour = new_hour + 12;
            }

            timePicker.setHour(new_hour);
            timePicker.setMinute(minute);

        } else {
            if(PaceOfPlayActivity.status != null && !PaceOfPlayActivity.status.equals("null")){
                messageBlockView.setVisibility(View.VISIBLE);
            }
            if(next_foursome_id != 0) {
                bottom_next_button.setVisibility(View.VISIBLE);
            }
            observationBlockView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);

            timePicker.setVisibility(View.GONE);
        }
    }

    private void setFonts() {
        // Fonts load from assets on each call; only the results link, arrows and back arrow get
        // them.
        Typeface pnRegular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

        resultsBtn.setTypeface(pnRegular);
        prev.setTypeface(pnRegular);
        next.setTypeface(pnRegular);

        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");

        backArrow.setTypeface(fontAwesome);
    }

    /**
     * Restyles a view's existing background drawable in place with radius 20, fill from the given
     * color resource and a zero-width stroke, so the view must already have a GradientDrawable
     * background.
     */
    private void setGradientBackground(View view, int color) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setCornerRadius(20);
        drawable.setColor(getResources().getColor(color));
        drawable.setStroke(0, getResources().getColor(color));
        view.setBackground(drawable);
    }

    /**
     * Gives the four navigation controls a gray highlight while pressed and clears it on release;
     * labels other than those four fall through with no effect, and returning false leaves the
     * event to the view.
     */
    private View.OnTouchListener getOnTouchListenerEffect(final String action) {

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (action){
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (action){
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case ACTION_GO_TO_RESULTS:
                                resultsBtn.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case ACTION_EXIT_ACTIVITY:
                                backArrow.setBackgroundColor(Color.TRANSPARENT);
                                break;
                        }
                }
                return false;
            }
        };
    }

    /**
     * Builds one observation column: a bold "#hole" label over a rounded box, red when the
     * observation is a miss and green otherwise, holding its times text.
     */
    private View createObservationView (int position) {

        // Zero width with weight 2 makes each column's share of a row depend on its siblings'
        // weights, which the spacers in populateMissedCheckpointsView adjust.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                2f
        );

        LinearLayout observationContainer = new LinearLayout(this);
        observationContainer.setLayoutParams(params);
        observationContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams holeViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        holeViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        TextView holeView = new TextView(CompletedHolePOP.this);
        holeView.setLayoutParams(holeViewParams);
        holeView.setText("#"+PaceOfPlayActivity.previousObservations.get(position).getHole());

        holeView.setTypeface(null, Typeface.BOLD);
        holeView.setTextSize((float)16);
        holeView.setMaxLines(1);


        LinearLayout.LayoutParams observationBoxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        observationBoxParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout observationBox = new LinearLayout(CompletedHolePOP.this);
        observationBox.setLayoutParams(observationBoxParams);
        observationBox.setOrientation(LinearLayout.VERTICAL);
        // The box needs this rounded drawable as its background because setGradientBackground then
        // casts and restyles it.
        observationBox.setBackground(getResources().getDrawable(R.drawable.rounded_drawable));
        // setPadding takes raw pixels, not density-independent units.
        observationBox.setPadding(32, 16, 32, 16);

        int color = (PaceOfPlayActivity.previousObservations.get(position).isMiss()) ? R.color.pace_of_play_red : R.color.pace_of_play_green;
        setGradientBackground(observationBox, color);

        LinearLayout.LayoutParams timesParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        timesParams.gravity = Gravity.CENTER;

        TextView timesView = new TextView(CompletedHolePOP.this);
        timesView.setLayoutParams(timesParams);
        timesView.setText(PaceOfPlayActivity.previousObservations.get(position).getTimes());
        timesView.setTextColor(getResources().getColor(R.color.white));
        timesView.setTypeface(timesView.getTypeface(), Typeface.BOLD);
        timesView.setTextSize((float)14);
        timesView.setMaxLines(1);

        observationBox.addView(timesView);

        observationContainer.addView(holeView);
        observationContainer.addView(observationBox);

        return observationContainer;
    }

    /**
     * Rebuilds the previous-observation grid from scratch, clearing old views first so repeated
     * calls don't stack rows.
     */
    private void populateMissedCheckpointsView() {

        observationBlockView.setVisibility(View.VISIBLE);
        missedCheckpointsListView.removeAllViews();

        LinearLayout missedCheckpointsRow_1 = new LinearLayout(CompletedHolePOP.this);
        LinearLayout missedCheckpointsRow_2 = new LinearLayout(CompletedHolePOP.this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );

        params.gravity = Gravity.CENTER;
        params.bottomMargin = 16;

        missedCheckpointsRow_1.setLayoutParams(params);

        // New params are made for the second row so only the first row keeps the 16-pixel bottom
        // gap.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        params.gravity = Gravity.CENTER;
        params.bottomMargin = 0;
        missedCheckpointsRow_2.setLayoutParams(params);

        missedCheckpointsRow_1.setOrientation(LinearLayout.HORIZONTAL);
        missedCheckpointsRow_2.setOrientation(LinearLayout.HORIZONTAL);

        if(PaceOfPlayActivity.previousObservations.size() <= 3) {

            // Weights with two observations are 1 + 2 + 2 + 1, so each observation takes a third
            // of the row and each spacer a sixth; one observation alone fills the row and three
            // share it equally.
            LinearLayout leftPlaceholder = new LinearLayout(CompletedHolePOP.this);
            LinearLayout rightPlaceholder = new LinearLayout(CompletedHolePOP.this);

            LinearLayout.LayoutParams dumbPlaceholderParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
            );

            leftPlaceholder.setLayoutParams(dumbPlaceholderParams);
            rightPlaceholder.setLayoutParams(dumbPlaceholderParams);

            // two observations are centered between empty spacers
            if(PaceOfPlayActivity.previousObservations.size() == 2) {
                missedCheckpointsRow_1.addView(leftPlaceholder);
            }

            for (int i = 0; i < PaceOfPlayActivity.previousObservations.size(); i++) {

                missedCheckpointsRow_1.addView(createObservationView(i));
            }

            if(PaceOfPlayActivity.previousObservations.size() == 2) {
                missedCheckpointsRow_1.addView(rightPlaceholder);
            }

            missedCheckpointsListView.addView(missedCheckpointsRow_1);

        } else if(PaceOfPlayActivity.previousObservations.size() <= 6 && PaceOfPlayActivity.previousObservations.size() > 3) {

            LinearLayout leftPlaceholder = new LinearLayout(CompletedHolePOP.this);
            LinearLayout rightPlaceholder = new LinearLayout(CompletedHolePOP.this);

            LinearLayout.LayoutParams dumbPlaceholderParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
            );

            leftPlaceholder.setLayoutParams(dumbPlaceholderParams);
            rightPlaceholder.setLayoutParams(dumbPlaceholderParams);

            for (int i = 0; i < 3; i++) {
                missedCheckpointsRow_1.addView(createObservationView(i));
            }

            if(PaceOfPlayActivity.previousObservations.size() == 5) {
                missedCheckpointsRow_2.addView(leftPlaceholder);
            }

            for (int i = 3; i < PaceOfPlayActivity.previousObservations.size(); i++) {
                missedCheckpointsRow_2.addView(createObservationView(i));
            }

            if(PaceOfPlayActivity.previousObservations.size() == 5) {
                missedCheckpointsRow_2.addView(rightPlaceholder);
            }

            missedCheckpointsListView.addView(missedCheckpointsRow_1);
            missedCheckpointsListView.addView(missedCheckpointsRow_2);

        } else {
            // only the last six observations are shown
            for (int i = PaceOfPlayActivity.previousObservations.size() - 6; i < PaceOfPlayActivity.previousObservations.size() - 3; i++) {
                missedCheckpointsRow_1.addView(createObservationView(i));
            }

            for (int i = PaceOfPlayActivity.previousObservations.size() - 3; i < PaceOfPlayActivity.previousObservations.size(); i++) {
                missedCheckpointsRow_2.addView(createObservationView(i));
            }

            missedCheckpointsListView.addView(missedCheckpointsRow_1);
            missedCheckpointsListView.addView(missedCheckpointsRow_2);
        }
    }

    /**
     * Fills the result view from PaceOfPlayActivity's static fields; onServiceResult calls it only
     * when the group is marked completed and no navigation is pending.
     */
    private void populateViews() {
        recordedTimeView.setText(PaceOfPlayActivity.recorded_time);
        missCountView.setText(String.valueOf(PaceOfPlayActivity.miss_count));
        // A status counts as absent both when null and when it is the text "null"; when present
        // its color follows whether the latest previous observation was a miss, so a status is
        // expected to come with at least one observation.
        if(PaceOfPlayActivity.status != null && !PaceOfPlayActivity.status.equals("null")) {
            messageBlockView.setVisibility(View.VISIBLE);
            statusView.setText(PaceOfPlayActivity.status);
            if (PaceOfPlayActivity.previousObservations.get(PaceOfPlayActivity.previousObservations.size() - 1).isMiss()) {
                statusView.setTextColor(getResources().getColor(R.color.pace_of_play_red));
                messageView.setTextColor(getResources().getColor(R.color.pace_of_play_red));
                messageLineView.setBackgroundColor(getResources().getColor(R.color.pace_of_play_red));
            } else {
                statusView.setTextColor(getResources().getColor(R.color.pace_of_play_green));
                messageView.setTextColor(getResources().getColor(R.color.pace_of_play_green));
                messageLineView.setBackgroundColor(getResources().getColor(R.color.pace_of_play_green));
            }
        } else {
            messageBlockView.setVisibility(View.GONE);
            statusView.setText("");
        }
        setGradientBackground(missCountView, R.color.match_play_gray);

        // The grid and its block are built only when there are previous observations.
        if (PaceOfPlayActivity.previousObservations.size() > 0) {
            populateMissedCheckpointsView();
        }

        // times without AM/PM are minute offsets relative to the recorded time
        if(PaceOfPlayActivity.expected_time.contains("PM") || PaceOfPlayActivity.expected_time.contains("AM")) {

            tvExpectedTime.setText(PaceOfPlayActivity.expected_time);
            // An interval of "X" or "null" means none, and the interval block is then left as it
            // was.
            if(!PaceOfPlayActivity.interval_time.equals("X") && !PaceOfPlayActivity.interval_time.equals("null")) {
                tvIntervalTime.setText(PaceOfPlayActivity.interval_time);
                intervalTimeBlock.setVisibility(View.VISIBLE);
            }
        } else {
            // For example, recorded "10:50 AM" with expected offset "15" shows "10:35 AM", and
            // with offset "-20" shows "11:10 AM".
            tvExpectedTime.setText(computeTime(PaceOfPlayActivity.recorded_time, PaceOfPlayActivity.expected_time));
            if(!PaceOfPlayActivity.interval_time.equals("X") && !PaceOfPlayActivity.interval_time.equals("null")) {
                tvIntervalTime.setText(computeTime(PaceOfPlayActivity.recorded_time, PaceOfPlayActivity.interval_time));
                intervalTimeBlock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shifts a fixed-width "hh:mm AM" time by subtracting the offset from its minutes, then
     * carries whole hours forward or back and switches AM and PM around 12; the offset text must
     * parse as an int, possibly negative.
     */
    private String computeTime(String recorded_time, String time_offset_in_minutes_to_string){

        int time_offset_in_minutes = Integer.parseInt(time_offset_in_minutes_to_string);

        int old_hours = Integer.parseInt(recorded_time.substring(0,2));
        int old_minutes = Integer.parseInt(recorded_time.substring(3,5));
        String old_am_pm = recorded_time.substring(6,8);

        int new_hours = old_hours;
        String new_am_pm = old_am_pm;
        int new_minutes = old_minutes - time_offset_in_minutes;


        // Carry up: "11:50 AM" with offset "-20" gives 70 minutes, then hour 12 with 10 minutes,
        // and the AM branch at 12 switches to PM, giving "12:10 PM".
        while(new_minutes >= 60){
            new_hours += 1;
            new_minutes -= 60;

            if(new_hours > 12 && new_am_pm.equals("AM")) {
                new_hours = 1;
            } else if(new_hours > 11 && new_am_pm.equals("AM")) {
                new_am_pm = "PM";
                new_hours = 12;
            } else if(new_hours > 12 && new_am_pm.equals("PM")) {
                new_hours = 1;
            } else if(new_hours > 11 && new_am_pm.equals("PM")) {
                new_am_pm = "AM";
                new_hours = 12;
            }
        }

        // Carry down: "12:10 PM" with offset "20" gives -10 minutes, then hour 11 with 50 minutes,
        // and the PM branch at 11 switches to AM, giving "11:50 AM"; from "01:10 PM" the hour
        // reaches 0 and becomes 12, giving "12:50 PM".
        while(new_minutes < 0){
            new_hours -= 1;
            new_minutes += 60;

            if(new_hours == 0 && new_am_pm.equals("PM")) {
                new_hours = 12;
            }else if(new_hours == 11 && new_am_pm.equals("PM")) {
                new_am_pm = "AM";
                new_hours = 11;
            }else if(new_hours == 0 && new_am_pm.equals("AM")) {
                new_hours = 12;
            }else if(new_hours == 11 && new_am_pm.equals("AM")) {
                new_am_pm = "PM";
                new_hours = 11;
            }
        }

        // Zero-pads both parts so the result keeps the fixed-width layout that position-based
        // reads expect.
        String new_hours_str = (new_hours < 10) ? ("0"+new_hours) : new_hours + "";
        String new_minutes_str = (new_minutes < 10) ? ("0"+new_minutes) : new_minutes + "";

        return new_hours_str + ":" + new_minutes_str + " " + new_am_pm;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing progress dialog so its window isn't left attached to the finished
        // activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public void onServiceResult(ServiceTask serviceTask, int resultCode, Bundle resultData) {
        super.onServiceResult(serviceTask, resultCode, resultData);

        // Only result codes 3, 4 and 5 are handled; code 3 opens a non-cancelable loading dialog,
        // and code 5 (a failed request) closes it.
        switch (resultCode) {

            case 3:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = ProgressDialog.show(this, null, loading_text, true, false);
                break;
            // On success the branches are tried in order: a pending next or previous tap opens
            // that group on the completed screen or the playing screen depending on
            // PaceOfPlayActivity.completed; otherwise an uncompleted group is marked completed and
            // posted, and a completed group has its views filled.
            case 4:

                // After a successful patch the editor closes, and the checks below still run, so
                // with no navigation flag and completed set the views are filled again.
                if(resultData.get("method").toString().equals("patch")) {
                    showEditView(false);
                }

                if(nextFoursomeClicked && PaceOfPlayActivity.completed) {
                    goToNextPrev(CompletedHolePOP.class, next_foursome_id);
                } else if(nextFoursomeClicked && !PaceOfPlayActivity.completed) {
                    goToNextPrev(PaceOfPlayActivity.class, next_foursome_id);
                } else if(previousFoursomeClicked && PaceOfPlayActivity.completed){
                    goToNextPrev(CompletedHolePOP.class, prev_foursome_id);
                } else if(previousFoursomeClicked && !PaceOfPlayActivity.completed){
                    goToNextPrev(PaceOfPlayActivity.class, prev_foursome_id);
                } else if(!PaceOfPlayActivity.completed) {
                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The flag is set before posting, so the post's own success result reaches the
                    // last branch and fills the views instead of posting again.
                    PaceOfPlayActivity.completed = true;
                    postCompletedHole();

                } else {

                    // The edit link follows PaceOfPlayActivity.is_editable, not the can_edit extra
                    // this screen received.
                    if (PaceOfPlayActivity.is_editable) {
                        editView.setVisibility(View.VISIBLE);
                    } else {
                        editView.setVisibility(View.GONE);
                    }

                    populateViews();
                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                break;
            case 5:
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A failed next or previous fetch is forgotten, so the next tap decides alone.
                nextFoursomeClicked = false;
                previousFoursomeClicked = false;
                break;
        }
    }
}
