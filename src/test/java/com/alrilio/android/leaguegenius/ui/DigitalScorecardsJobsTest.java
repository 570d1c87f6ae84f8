/*
 * Checks the digital scorecard flow that player GGID log-ins start: the landing screen, player
 * choice, hole-by-hole entry, the review with its signatures, and the dashboard's shortcuts into
 * them. Each test builds screens with Robolectric and clicks the views a user would. runServices()
 * runs the queued GeniusService tasks on the test thread. The outcome is checked both in the views
 * and in the server's data, read over plain HTTP from StandIn.url(). failRequests() acts like a
 * lost connection by reporting queued tasks as failed without running them. send() changes the
 * server's data between two steps of a test, as another phone would.
 */
package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.model.HandicapInfo;
import com.alrilio.android.leaguegenius.service.CallbackService;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsEnterScoresActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PlayerChoiceActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PopUp;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.ScoreReviewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Digital scorecards from a player GGID log-in (PL-ALEX marks Sam Lee; PL-MORGAN's foursome 1022
 * has nobody marked; PL-TAYLOR marks Jordan Reyes; PL-QUINN's markers are the manager's choice)
 * and from the Dashboard, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalScorecardsJobsTest {
    @BeforeClass
    public static void server() {
        // Called once before the tests for its side effects; the returned value is not used here.
        StandIn.url();
    }

    @Before
    public void freshServiceManager() {
        // Static state can outlast a test within one run. So before each test the singleton
        // ServiceManager is destroyed and GgidActivity.leagueName is cleared.
        ServiceManager.getInstance().destroy();
        GgidActivity.leagueName = null; // as in a fresh process: no league GGID was used
    }

    @Test
    public void landingFindsTheGuestAndContinuesToPlayerChoice() throws Exception {
        DigitalScorecardsDescriptionActivity landing = loginAsPlayer("PL-ALEX");
        assertEquals("Hi Alex Morgan!", text(landing, R.id.welcome_message));
        View marks = landing.findViewById(R.id.marker_details_view);
        // The marked player's name fills both the round date view and the course name view of the
        // marker row.
        assertEquals("Sam Lee", ((TextView) marks.findViewById(R.id.ss_round_date)).getText().toString());
        assertEquals("Sam Lee", ((TextView) marks.findViewById(R.id.ss_course_name)).getText().toString());
        assertEquals("12.4", text(landing, R.id.handicap_index_value));
        assertEquals("13", text(landing, R.id.course_handicap_value));
        // find_user "guest" brought the league row, whose colours the button now wears.
        assertEquals(Color.rgb(0, 102, 204), ((ColorDrawable) landing.findViewById(R.id.ss_continue_btn).getBackground()).getColor());

        // With no connection the round fetch fails: the blocking dialog goes.
        landing.findViewById(R.id.ss_continue_btn).performClick();
        // The fetch the click queued is reported failed and never runs, so the next click queues
        // it again.
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        // Waits up to 10 s for the landing to ask for a screen. It peeks, so the intent stays in
        // the queue for next().
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        PlayerChoiceActivity choice = next(landing, PlayerChoiceActivity.class);
        // Player and scorecard ids travel as Strings, not longs.
        assertEquals("5001", choice.getIntent().getStringExtra("player_id"));
        assertEquals("1", choice.getIntent().getStringExtra("digital_scorecard_id"));
        // Handicaps are kept in SharedPreferences as a Gson JSON map from player id to
        // HandicapInfo. They are read back with a TypeToken for that map type.
        Map<String, HandicapInfo> kept = new Gson().fromJson(
                choice.getSharedPreferences("handicap_prefs", 0).getString("handicap_info", ""),
                new TypeToken<Map<String, HandicapInfo>>() { }.getType());
        assertEquals("20", kept.get("5002").getPlayingHandicap());
        assertEquals("8", kept.get("5003").getPlayingHandicap());

        // Morgan Blake has no marker: no "Your marker is" row.
        View markers = loginAsPlayer("PL-MORGAN").findViewById(R.id.marker_details_view);
        // isShown is false when the view or any of its parents is not visible.
        assertFalse(markers.findViewById(R.id.second_view).isShown());
    }

    /** Markers the manager chose (PL-QUINN): Continue skips player choice; live rounds enter scores, others the leaderboard. */
    @Test
    public void continueWithManagerChosenMarkers() throws Exception {
        DigitalScorecardsDescriptionActivity landing = loginAsPlayer("PL-QUINN");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        DigitalScorecardsEnterScoresActivity entry = next(landing, DigitalScorecardsEnterScoresActivity.class);
        // Only the manager's choice appears in the players list, and no player choice screen came
        // in between.
        assertEquals(Arrays.asList("Reese Lane"), names((ViewGroup) entry.findViewById(R.id.players_list), R.id.player_name));

        // Turning off real-time mode for round 901 on the server makes the same Continue lead to
        // the leaderboard instead of score entry.
        send("PUT", "api/rounds/901", "id=901&real_time_mode=false");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent leaderboard = shadowOf(landing).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), leaderboard.getComponent().getClassName());
        // The leaderboard URL is built on the same base URL, with league 9.
        assertEquals(StandIn.url() + "lb?league_id=9", leaderboard.getDataString());
    }

    @Test
    public void chooseWhomToMark() throws Exception {
        PlayerChoiceActivity choice = playerChoiceAs("PL-MORGAN");
        ListView list = choice.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Casey Ford", "Olive Grant"), names(list, R.id.player_name));

        View casey = row(list, "Casey Ford");
        casey.findViewById(R.id.item_player_choice).performClick();
        // The click on the row's item view queued the change_markers request; this call sends it.
        runServices();
        assertTrue(((RadioButton) casey.findViewById(R.id.radio_button)).isChecked());
        // The server now records this account's player as the marker of 5006.
        assertEquals("Morgan Blake", markers(5006).getString("player_marker"));

        // Another phone has meanwhile given Olive Grant to Casey Ford: the server's answer is shown.
        send("POST", "api/rounds/102/digital_scorecards/1/change_markers", "marker_id=5006&player_ids%5B%5D=5007&checked=true");
        // After the other phone's change, tapping the same player here is refused by the server.
        row(list, "Olive Grant").findViewById(R.id.item_player_choice).performClick();
        runServices();
        // The server's refusal is shown in a PopUp started with its message, instead of a checked
        // radio button.
        Intent popUp = shadowOf(choice).getNextStartedActivity();
        assertEquals(PopUp.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Olive Grant is already marked by Casey Ford.", popUp.getStringExtra("message"));
        // The server keeps the other phone's choice.
        assertEquals("Casey Ford", markers(5007).getString("player_marker"));

        // With no connection the service reports the fetch as failed: the blocking dialog goes.
        choice.findViewById(R.id.ss_continue_btn).performClick();
        // Reports the fetch queued by Continue as failed; it never runs.
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        choice.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        // The title of the score entry screen is the league name.
        assertEquals("Thursday Night League", ((TextView) next(choice, DigitalScorecardsEnterScoresActivity.class).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void enterScoresHoleByHole() throws Exception {
        DigitalScorecardsEnterScoresActivity entry = enterScoresAs("PL-ALEX");
        LinearLayout players = entry.findViewById(R.id.players_list);
        LinearLayout notes = entry.findViewById(R.id.notes_list);
        assertEquals(Arrays.asList("Sam Lee"), names(players, R.id.player_name));
        assertEquals(Arrays.asList("Alex Morgan"), names(notes, R.id.player_name));
        // Hole numbers shown start at 1 while the server's arrays start at 0, so hole h is index h
        // - 1.
        int hole = holeShown(entry);

        ((EditText) players.getChildAt(0).findViewById(R.id.edit_score)).setText("6");
        ((EditText) notes.getChildAt(0).findViewById(R.id.edit_score)).setText("4");
        // Save queues the scores. runServices() sends them, and the screen moves on to the next
        // hole.
        entry.findViewById(R.id.edit_score_btn_save).performClick();
        runServices();
        assertEquals(6, standInPlayer(5002).getJSONArray("score_array").getInt(hole - 1));
        assertEquals(4, standInPlayer(5001).getJSONArray("notes_score_array").getInt(hole - 1));
        assertEquals(hole + 1, holeShown(entry));
    }

    @Test
    public void reviewAndSign() throws Exception {
        ScoreReviewActivity review = reviewAs("PL-ALEX");
        // The review first opens a PopUp; popping it here leaves the queue to the starts that
        // follow.
        assertEquals(PopUp.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        // Marker view: Sam Lee's card. Hole 4 gets a 6 on the keypad and is saved.
        tap(cell(review, 0, false, 4));
        // The tap on player 0's score cell for hole 4 opened the keypad, and the 6 goes into that
        // focused cell.
        keypad(review, R.id.btn_6);
        // The keypad is closed unsaved and the 30 s refresh comes: the edit stays, to be saved.
        review.onBackPressed();
        // Advances the looper clock by 30 s so the refresh timer fires; runServices() then runs
        // the refresh it queued.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        runServices();
        assertEquals("6", cell(review, 0, false, 4).getText().toString());
        tap(cell(review, 0, false, 4));
        review.findViewById(R.id.edit_score_btn_save).performClick();
        runServices();
        // Hole 4 is index 3.
        assertEquals(6, standInPlayer(5002).getJSONArray("score_array").getInt(3));

        // The first table's own sign button; confirm() accepts the question and runs the signing.
        firstTable(review).findViewById(R.id.sign_as_marker).performClick();
        confirm();
        assertTrue(markers(5002).getBoolean("marker_signed_score"));

        // Sam certifies on this phone with his own GGID.
        firstTable(review).findViewById(R.id.sign_as_player).performClick();
        // The signing PopUp is started for a result. Robolectric does not open it, so it is built
        // from the recorded intent.
        Intent signIntent = shadowOf(review).getNextStartedActivityForResult().intent;
        PopUp sign = Robolectric.buildActivity(PopUp.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.player_ggid)).setText("pl-sam");
        // The GGID was typed in lower case and is still accepted.
        sign.findViewById(R.id.continue_btn).performClick();
        runServices();
        assertTrue(sign.isFinishing());
        assertTrue(markers(5002).getBoolean("player_signed_score"));
        // Hands the popup's result back to the review, as the system would when the popup
        // finishes.
        shadowOf(review).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals(View.VISIBLE, review.findViewById(R.id.submited_scores_message).getVisibility());

        // My scores: Alex's own note for hole 4, then his signature as player.
        review.findViewById(R.id.view_leaderboard_btn).performClick();
        // Switching to the own-scores view starts a PopUp whose message is review_your_scores.
        assertEquals(review.getString(R.string.review_your_scores), shadowOf(review).getNextStartedActivity().getStringExtra("message"));
        ArrayList<View> header = new ArrayList<>();
        // The header is found by its "Total Score" text; its last line names the account's
        // markers.
        review.getWindow().getDecorView().findViewsWithText(header, "Total Score", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(((TextView) header.get(0)).getText().toString().endsWith("\nMarkers: Sam Lee"));
        // Player 0's note cell for hole 4, then a 5 on the keypad.
        tap(cell(review, 0, true, 4));
        keypad(review, R.id.btn_5);
        review.findViewById(R.id.edit_score_btn_save).performClick();
        runServices();
        assertEquals(5, standInPlayer(5001).getJSONArray("notes_score_array").getInt(3));
        // The certify button below the tables, not the first table's own.
        pageCertifyButton(review).performClick();
        confirm();
        assertTrue(markers(5001).getBoolean("player_signed_score"));
        assertEquals(View.GONE, pageCertifyButton(review).getVisibility());

        review.findViewById(R.id.legend).performClick();
        PopUp legend = Robolectric.buildActivity(PopUp.class, shadowOf(review).getNextStartedActivity()).setup().get();
        // The legend lists six entries.
        assertEquals(6, ((ListView) legend.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void dashboardDigitalItems() throws Exception {
        DigitalScorecardsEnterScoresActivity entry = enterScoresAs("PL-MORGAN");
        entry.findViewById(R.id.menu_img).performClick();
        // The menu icon opens the dashboard.
        DashboardActivity dashboard = next(entry, DashboardActivity.class);

        dashboardItem(dashboard, R.string.dashboard_scores_title).performClick();
        // Each dashboard item is clicked on its root layout, found through its title. The scores
        // item queues a fetch, whose answer asks for score entry.
        runServices();
        next(dashboard, DigitalScorecardsEnterScoresActivity.class);

        dashboardItem(dashboard, R.string.dashboard_digital_scorecards_title).performClick();
        runServices();
        next(dashboard, ScoreReviewActivity.class);

        // Choosing another player overrides whoever marks them (change_markers).
        dashboardItem(dashboard, R.string.dashboard_override_player_choice_title).performClick();
        // Override player choice opens at once, without a service run first.
        PlayerChoiceActivity choice = next(dashboard, PlayerChoiceActivity.class);
        ListView list = choice.findViewById(R.id.list_view);
        View olive = row(list, "Olive Grant");
        olive.findViewById(R.id.item_player_choice).performClick();
        runServices();
        assertTrue(((RadioButton) olive.findViewById(R.id.radio_button)).isChecked());
        assertEquals("Morgan Blake", markers(5007).getString("player_marker"));
    }

    /** Who may be chosen: not one's own team; players others mark are locked; one's own marks are checked. */
    @Test
    public void markerLists() throws Exception {
        PlayerChoiceActivity choice = playerChoiceAs("PL-ALEX");
        ListView list = choice.findViewById(R.id.list_view);
        // Row order as the list lays them out; names() reads only the rows currently attached.
        assertEquals(Arrays.asList("Sam Lee", "Jordan Reyes", "Taylor Kim"), names(list, R.id.player_name));
        assertTrue(((RadioButton) row(list, "Sam Lee").findViewById(R.id.radio_button)).isChecked());
        for (String locked : Arrays.asList("Jordan Reyes", "Taylor Kim")) {
            // Locked rows show neither a radio button nor a checkbox.
            assertEquals(View.GONE, row(list, locked).findViewById(R.id.radio_button).getVisibility());
            assertEquals(View.GONE, row(list, locked).findViewById(R.id.checkbox).getVisibility());
        }
        // A tap on a locked row sends nothing.
        row(list, "Jordan Reyes").findViewById(R.id.item_player_choice).performClick();
        runServices();
        // The player is still marked by the other player, so the server got no change.
        assertEquals("Taylor Kim", markers(5003).getString("player_marker"));

        // FoursomeHandler keeps the current foursome in a static field. createMarkerList rebuilds
        // its marker list, which then holds only the player this account marks.
        FoursomeHandler.digitalScorecardFoursome.createMarkerList();
        List<String> marked = new ArrayList<>();
        for (DigitalScorecardPlayer p : FoursomeHandler.digitalScorecardFoursome.getMarkerList()) marked.add(p.getName());
        assertEquals(Arrays.asList("Sam Lee"), marked);
    }

    /** Certify as marker, an edit undoes it, a wrong GGID is refused, the player's signature locks the row. */
    @Test
    public void signStates() throws Exception {
        ScoreReviewActivity review = reviewAs("PL-TAYLOR");
        // Pops the review's first PopUp.
        shadowOf(review).getNextStartedActivity();
        // With no connection the 30 s refresh fails: its blocking dialog goes.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // The 30 s refresh queued a fetch; it is reported failed here.
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Before signing, only the marker's sign button shows.
        assertEquals(View.VISIBLE, firstTable(review).findViewById(R.id.sign_as_marker).getVisibility());
        assertEquals(View.GONE, firstTable(review).findViewById(R.id.sign_as_player_view).getVisibility());

        firstTable(review).findViewById(R.id.sign_as_marker).performClick();
        confirm();
        assertTrue(markers(5003).getBoolean("marker_signed_score"));
        // After signing the views swap, and the player's sign view shows.
        assertEquals(View.GONE, firstTable(review).findViewById(R.id.sign_as_marker).getVisibility());
        assertEquals(View.VISIBLE, firstTable(review).findViewById(R.id.sign_as_player_view).getVisibility());

        // Player 0's score cell for hole 5; the server keeps it at index 4.
        tap(cell(review, 0, false, 5));
        keypad(review, R.id.btn_7);
        review.findViewById(R.id.edit_score_btn_save).performClick();
        runServices();
        assertEquals(7, standInPlayer(5003).getJSONArray("score_array").getInt(4));
        // Editing a score after signing clears the marker's signature on the server and restores
        // the unsigned views.
        assertFalse(markers(5003).getBoolean("marker_signed_score"));
        assertEquals(View.VISIBLE, firstTable(review).findViewById(R.id.sign_as_marker).getVisibility());
        assertEquals(View.GONE, firstTable(review).findViewById(R.id.sign_as_player_view).getVisibility());

        firstTable(review).findViewById(R.id.sign_as_marker).performClick();
        confirm();
        // Signs as marker again, then asks the player to sign on this phone.
        firstTable(review).findViewById(R.id.sign_as_player).performClick();
        Intent signIntent = shadowOf(review).getNextStartedActivityForResult().intent;
        PopUp sign = Robolectric.buildActivity(PopUp.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.player_ggid)).setText("PL-ALEX");
        sign.findViewById(R.id.continue_btn).performClick();
        runServices();
        // Another player's GGID keeps the popup open with an error and signs nothing.
        assertFalse(sign.isFinishing());
        assertEquals("The GGID code does not match Jordan Reyes.", text(sign, R.id.error_message));
        assertFalse(markers(5003).getBoolean("player_signed_score"));
        // With no connection the signing fails: the popup's blocking dialog goes.
        sign.findViewById(R.id.continue_btn).performClick();
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) sign.findViewById(R.id.player_ggid)).setText("PL-JORDAN");
        sign.findViewById(R.id.continue_btn).performClick();
        runServices();
        // The player's own GGID closes the popup. Once the result reaches the review, the signed
        // player's cell and sign view are hidden.
        assertTrue(sign.isFinishing());
        shadowOf(review).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals(View.GONE, cell(review, 0, false, 5).getVisibility());
        assertEquals(View.GONE, firstTable(review).findViewById(R.id.sign_as_player_view).getVisibility());
    }

    /** Notes: "X5" is kept as -105 and shown and totalled as 5; a stored 0 is an X worth one stroke. */
    @Test
    public void noteScores() throws Exception {
        DigitalScorecardsEnterScoresActivity entry = enterScoresAs("PL-TAYLOR");
        int hole = holeShown(entry);
        // The cell() and front-nine total checks below only cover holes 1 to 9.
        assertTrue("a front-nine hole", hole <= 8);
        LinearLayout notes = entry.findViewById(R.id.notes_list);
        ((EditText) notes.getChildAt(0).findViewById(R.id.edit_score)).setText("x5");
        // The note was typed in lower case; the review shows it as "X5".
        entry.findViewById(R.id.edit_score_btn_save).performClick();
        runServices();
        assertEquals(-105, standInPlayer(5004).getJSONArray("notes_score_array").getInt(hole - 1));

        ScoreReviewActivity review = reviewFrom(entry);
        review.findViewById(R.id.view_leaderboard_btn).performClick();
        assertEquals("X5", cell(review, 0, true, hole).getText().toString());
        // The notes of this account's own player, from the static foursome. setTotals() has to run
        // before the totals are read.
        DigitalScorecardPlayer taylor = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes();
        taylor.setTotals();
        int others = 0;
        // Sums the other front-nine notes, skipping unplayed "-1" entries.
        for (int h = 1; h <= 9; h++) {
            if (h != hole && !taylor.getNotes(h).equals("-1")) others += Integer.parseInt(taylor.getNotes(h));
        }
        assertEquals(others + 5, taylor.getTotalNoteOut());

        // A player built straight from ContentValues: 18 pars and 21 score entries, with a 0 on
        // hole 1 and a 5 on hole 2.
        ContentValues card = new ContentValues();
        card.put("player_id", 1L);
        card.put("player_name", "Zero Card");
        card.put("pars", "4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4");
        card.put("scores", "0,5,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
        // The other constructor arguments are left empty.
        DigitalScorecardPlayer zero = new DigitalScorecardPlayer(card, new ArrayList<>(), "", "");
        zero.setNotesScores("0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
        zero.setTotals();
        // A stored 0 reads as "X", for the score and the note alike.
        assertEquals("X", zero.getPlayerScore(1));
        assertEquals("X", zero.getNotesScore(1));
        // Front-nine score total: 1 for hole 1's X plus 5 for hole 2 gives 6. The -1 holes add
        // nothing.
        assertEquals(6, zero.getTotalScoreOut());
        // Note total: hole 1's X alone gives 1.
        assertEquals(1, zero.getTotalNoteOut());
    }

    // ---- the app's joins ----

    /** Logs in with a player GGID and opens the landing LoginActivity starts; its find_user has run. */
    private DigitalScorecardsDescriptionActivity loginAsPlayer(String ggid) throws Exception {
        // Built with ACTION_MAIN. The GGID field is filled without choosing the GGID layout first.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_ggid)).setText(ggid);
        login.findViewById(R.id.login_btn_login).performClick();
        // The first run sends the log-in. The second run sends the landing's own find_user task,
        // queued while the landing was set up.
        runServices();
        DigitalScorecardsDescriptionActivity landing = next(login, DigitalScorecardsDescriptionActivity.class);
        runServices();
        return landing;
    }

    private PlayerChoiceActivity playerChoiceAs(String ggid) throws Exception {
        DigitalScorecardsDescriptionActivity landing = loginAsPlayer(ggid);
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        // The next screen is asked for from the fetch's answer, so its start is awaited.
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        return next(landing, PlayerChoiceActivity.class);
    }

    /** Player choice -> Continue: the real-time round's score entry. */
    private DigitalScorecardsEnterScoresActivity enterScoresAs(String ggid) throws Exception {
        PlayerChoiceActivity choice = playerChoiceAs(ggid);
        choice.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        return next(choice, DigitalScorecardsEnterScoresActivity.class);
    }

    private ScoreReviewActivity reviewAs(String ggid) throws Exception {
        return reviewFrom(enterScoresAs(ggid));
    }

    /** Score entry stepped past its last hole: the review it opens. */
    private static ScoreReviewActivity reviewFrom(DigitalScorecardsEnterScoresActivity entry) {
        // Clicks next hole at most 18 times and stops at the first started screen, which has to be
        // the review.
        for (int i = 0; i < 18 && shadowOf(entry).peekNextStartedActivity() == null; i++) {
            entry.findViewById(R.id.next_hole).performClick();
        }
        return next(entry, ScoreReviewActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Pops the next start made from that activity and asserts it exists and is of the expected
        // class, then builds and sets it up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs every GeniusService task the app has started, as the IntentService would; results arrive at once. */
    private static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onHandleIntent as CallbackService declares it. The reflective call runs GeniusService's
        // override, which needs GeniusService to be a CallbackService.
        Method handle = CallbackService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Idles first so posted work can queue its services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Other services are dropped. The queue is polled again after each task, so tasks
            // queued by a handled task also run. Exceptions propagate, and no settling wait
            // follows.
            if (!GeniusService.class.getName().equals(intent.getComponent().getClassName())) continue;
            GeniusService service = Robolectric.buildService(GeniusService.class, intent).create().get();
            handle.invoke(service, intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reports every task started so far as running and then failed, as GeniusService does with no connection. */
    private static void failRequests() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a result receiver are dropped without a report.
            ResultReceiver receiver = intent.getParcelableExtra(ServiceManager.EXTRA_RESULT_RECEIVER);
            if (receiver == null) continue;
            // RUNNING then FAILURE, each with the intent's extras, so the screen sees the task
            // start and then fail.
            receiver.send(ServiceManager.STATUS_RUNNING, intent.getExtras());
            receiver.send(ServiceManager.STATUS_FAILURE, intent.getExtras());
        }
        // Idles the main looper so reports posted to it are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Retrofit answers on it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 polls of 25 ms, about 10 s. It returns quietly when time runs out, leaving
        // the caller's own assertion to fail.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---- views ----

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int holeShown(Activity entry) {
        String hole = text(entry, R.id.hole_number);
        // Takes the text after the last space: a label ending in " 7" gives 7.
        return Integer.parseInt(hole.substring(hole.lastIndexOf(' ') + 1));
    }

    private static List<String> names(ViewGroup rows, int nameId) {
        List<String> names = new ArrayList<>();
        // For a ListView these are only the rows currently laid out, not the whole adapter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // Searches the attached rows by their player_name text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.player_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static View firstTable(ScoreReviewActivity review) {
        // The first marker table.
        return ((LinearLayout) review.findViewById(R.id.markers_view)).getChildAt(0);
    }

    /** The cell of a front-nine hole on the score or note row of a player of the first table. */
    private static EditText cell(ScoreReviewActivity review, int player, boolean note, int hole) {
        // Each player has three child rows in the table: one at player * 3, the score row at +1
        // and the note row at +2. Player 1's note row, for example, is child 5.
        LinearLayout rows = firstTable(review).findViewById(R.id.score_and_notes);
        LinearLayout line = (LinearLayout) ((LinearLayout) rows.getChildAt(player * 3 + (note ? 2 : 1))).getChildAt(0);
        // The row's first child holds one cell per hole, so hole h is child h - 1.
        return line.getChildAt(hole - 1).findViewById(R.id.edit_score);
    }

    /** The page's certify button, below the tables (each table has its own with the same id). */
    private static View pageCertifyButton(ScoreReviewActivity review) {
        View markers = review.findViewById(R.id.markers_view);
        ViewGroup parent = (ViewGroup) markers.getParent();
        // The view right after markers_view in the same parent.
        return parent.getChildAt(parent.indexOfChild(markers) + 1);
    }

    private static View dashboardItem(DashboardActivity dashboard, int titleRes) {
        ArrayList<View> found = new ArrayList<>();
        dashboard.getWindow().getDecorView().findViewsWithText(found, dashboard.getString(titleRes), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the title; its ancestors are climbed up to the item's
        // root_layout.
        assertEquals(1, found.size());
        View item = found.get(0);
        while (item.getId() != R.id.root_layout) item = (View) item.getParent();
        return item;
    }

    /** A touch on a cell: the app opens its keypad and focuses the cell. */
    private static void tap(View view) {
        // Only ACTION_DOWN, at (0, 0) with times of 0; no ACTION_UP follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** A keypad key acts on the focused cell (Robolectric's activity reports focus only when told). */
    private static void keypad(Activity activity, int key) {
        // The shadow's current focus is set to the view that has focus in the window, so the key
        // writes into that cell.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        activity.findViewById(key).performClick();
    }

    /** Continue on the certify question, and the signing it starts. */
    private static void confirm() throws Exception {
        // The latest alert dialog's positive button; runServices() then sends what that click
        // queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runServices();
    }

    // ---- the stand-in ----

    /** The player as the stand-in now holds it (round 102's foursomes as the app fetches them). */
    private static JSONObject standInPlayer(long id) throws Exception {
        // Reads round 102's foursomes over the same path the app fetches them from.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.url() + "api/rounds/102/foursomes").openConnection();
        String body;
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body a single token.
            body = in.useDelimiter("\\A").next();
        }
        JSONArray foursomes = new JSONArray(body);
        for (int i = 0; i < foursomes.length(); i++) {
            // Each array entry wraps its players under foursome.players.
            JSONArray players = foursomes.getJSONObject(i).getJSONObject("foursome").getJSONArray("players");
            for (int j = 0; j < players.length(); j++) {
                if (players.getJSONObject(j).getLong("id") == id) return players.getJSONObject(j);
            }
        }
        // Throws when the id is in none of round 102's foursomes.
        throw new AssertionError("no player " + id);
    }

    private static JSONObject markers(long playerId) throws Exception {
        return standInPlayer(playerId).getJSONObject("digital_scorecard_markers");
    }

    /** What another phone sends to the stand-in. */
    private static void send(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        // The body is a URL-encoded form, as in the requests the app sends.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }
}
