/*
 * Drives each kind of station screen end to end under Robolectric. A code typed on LoginActivity
 * leads through the log-in tasks to a landing screen, then a list, then entry screens, and next()
 * turns each started Intent into a built activity. Service work never runs by itself:
 * runServices() calls GeniusService's onHandleIntent directly for queued intents, while
 * failRequests() instead reports running and then failure to each intent's ResultReceiver.
 * settle() follows almost every step so the main looper and the loader pool are quiet before
 * assertions. Results are checked on screen and by reading JSON back from the server at
 * StandIn.url().
 */
package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.model.FoursomeModel;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.CallbackService;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.ui.dcp_station.EnterScores;
import com.alrilio.android.leaguegenius.ui.pace_of_play.CompletedHolePOP;
import com.alrilio.android.leaguegenius.ui.pace_of_play.PaceOfPlayActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.VerificationScreen;
import com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresMatchPlayActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresMatchPlayExtraHolesActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresScoringStationsActivityV2;
import com.alrilio.android.leaguegenius.ui.scoring_stations.FoursomeListScoringStationsActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.ScoringStationsDescriptionActivity;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The scoring-station jobs of issue 8, each from a GGID typed on the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationsJobsTest {
    /**
     * Calls StandIn.url() once before any test runs and discards the result; get() later builds
     * every request URL from the same call.
     */
    @BeforeClass
    public static void server() {
        StandIn.url();
    }

    /**
     * Parses and formats screen times such as "09:21 AM"; Locale.US fixes the AM/PM markers so
     * parsing does not depend on the JVM's default locale.
     */
    private static final DateTimeFormatter TWELVE_HOURS = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    /** What a new process would start with: no tasks, and no list waiting to resync after a save. */
    @After
    public void freshProcess() {
        // Resets the shared ServiceManager singleton so each test starts with no queued or running
        // tasks from the one before.
        ServiceManager.getInstance().destroy();
        FoursomeListScoringStationsActivity.resyncFoursomes = false;
    }

    /**
     * The landing screen shows round details and its buttons route either to the foursome list or
     * back to the log-in screen.
     */
    @Test
    public void stationLandingShowsTheRoundAndRoutesByMode() throws Exception {
        Activity landing = loginStation("SS-FRONT");
        assertTrue(landing instanceof ScoringStationsDescriptionActivity);
        assertEquals("Thursday Night League", text(landing, R.id.ss_league_name));
        assertEquals("Riverbend Golf Course", text(landing, R.id.ss_course_name));
        // Only the year suffix is compared, so the check holds whatever day or date format is
        // shown, as long as the text ends with the current year.
        assertTrue(text(landing, R.id.ss_round_date).endsWith(String.valueOf(LocalDate.now().getYear())));
        assertEquals("Holes 1 - 9", text(landing, R.id.ss_scoring_station));

        landing.findViewById(R.id.ss_continue_btn).performClick();
        Intent list = shadowOf(landing).getNextStartedActivity();
        assertEquals(FoursomeListScoringStationsActivity.class.getName(), list.getComponent().getClassName());
        // A missing extra reads as the default 0, so this also proves the round id was passed as a
        // long.
        assertEquals(102L, list.getLongExtra(FoursomeListScoringStationsActivity.EXTRA_ROUND_ID, 0));
        assertEquals("stroke", list.getStringExtra("type"));
        // With no connection the list's fetch fails: its blocking dialog goes.
        Robolectric.buildActivity(FoursomeListScoringStationsActivity.class, list).setup();
        failRequests();
        // getLatestDialog() is the most recently created dialog; it being hidden shows the failure
        // result dismissed it rather than leaving the screen blocked.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        landing.findViewById(R.id.ss_log_out).performClick();
        Intent out = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        // The log-out intent carries the flag and the landing screen finishes, so it is not left
        // under the log-in screen.
        assertTrue(out.getBooleanExtra("was_logged_out", false));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void strokePlayStationSavesOnePlayersHolesAndMovesOn() throws Exception {
        Activity landing = loginStation("SS-FRONT");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = next(landing);
        // Delivers the fetched foursomes so the list adapter has its three rows before any row is
        // inspected.
        runServices();
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        // Holes 1-9: 1021 has three holes in (yellow), 1022 none (gray), 1023 is locked (check).
        assertTrue(row(rows, 0).findViewById(R.id.ss_foursome_status_image_view).getBackground() instanceof BitmapDrawable);
        // Gray and green circles are loaded from drawable resources, so getCreatedFromResId()
        // tells them apart; the yellow one is checked by type instead.
        assertEquals(R.drawable.gray_status_circle, shadowOf(row(rows, 1).findViewById(R.id.ss_foursome_status_image_view).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.checked).getVisibility());

        ((SearchView) list.findViewById(R.id.searchFoursome)).setQuery("blake", false);
        // After filtering, position 0 no longer carries a last-names view and the matching
        // foursome appears at position 1.
        settle();
        assertEquals(null, row(rows, 0).findViewById(R.id.foursome_item_last_names));
        assertEquals("2. Blake / Ford / Grant", ((TextView) row(rows, 1).findViewById(R.id.foursome_item_last_names)).getText().toString());

        // Opened by foursome id rather than position, since the filter has shifted the rows.
        Activity enter = open(rows, 1022);
        assertTrue(enter instanceof EnterScoresScoringStationsActivityV2);
        assertEquals("Morgan Blake", text(enter, R.id.ss_player_name));
        // Advances the main looper 400 ms so delayed work posted by the entry screen runs before
        // any key is pressed.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Nine scores, one for each hole of the station's 1 - 9 range.
        for (String score : new String[] {"5", "4", "3", "6", "4", "5", "3", "4", "5"}) {
            key(enter, score);
        }
        enter.findViewById(R.id.btn_verify_scores).performClick();
        enter.findViewById(R.id.btn_send_scores).performClick();
        Activity nextPlayer = next(enter);
        runServices();

        // Ten slots are read so the trailing null proves nothing was written past hole 9.
        assertEquals("[5,4,3,6,4,5,3,4,5,null]", standInScores(102, 5005, 10));
        assertEquals("Casey Ford", text(nextPlayer, R.id.ss_player_name));
    }

    @Test
    public void matchPlayStationSavesAHoleAndShowsTheMatchStatus() throws Exception {
        Activity landing = loginStation("SS-MATCH");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = next(landing);
        runServices();
        Activity hole = open(list.findViewById(android.R.id.list), 2012);
        runServices();
        assertTrue(hole instanceof EnterScoresMatchPlayActivity);
        // The foursome resumes at hole 17 because the match stands 1 UP through 16.
        assertEquals("Hole 17", text(hole, R.id.ss_currentHoleNumber));
        assertEquals("Lee\nOrtiz", text(hole, R.id.leftName));
        assertEquals("1 UP", text(hole, R.id.hidden_score));
        assertEquals("Thru 16", text(hole, R.id.hidden_thru));

        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Presses btn_3 then btn_5; the saved result below puts 3 on player 6005 and 5 on player
        // 6006.
        key(hole, "35");
        hole.findViewById(R.id.btn_verify_scores).performClick();
        hole.findViewById(R.id.btn_send_scores).performClick();
        Activity lastHole = next(hole);
        runServices();

        // Index 16 of the zero-based score array is hole 17.
        assertEquals(3, standInPlayer(201, 6005).getJSONArray("score_array").getInt(16));
        assertEquals(5, standInPlayer(201, 6006).getJSONArray("score_array").getInt(16));
        assertEquals("Hole 18", text(lastHole, R.id.ss_currentHoleNumber));
        // After hole 17 the status moves from 1 UP thru 16 to 2&1 and Final, and the end-of-match
        // dialog is the latest alert.
        assertEquals("2&1", text(lastHole, R.id.hidden_score));
        assertEquals("Final", text(lastHole, R.id.hidden_thru));
        assertEquals(lastHole.getString(R.string.match_play_end_of_match_dialog_message), latestDialogMessage());
    }

    @Test
    public void extraHolesStationPostsAPlayoffHoleAndAddsAnother() throws Exception {
        Activity landing = loginStation("SS-MATCH");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = next(landing);
        runServices();
        // Switches the list to its third segment, where the playoff foursome 2011 is opened.
        list.findViewById(R.id.segment2).performClick();
        Activity playoff = open(list.findViewById(android.R.id.list), 2011);
        runServices();
        assertTrue(playoff instanceof EnterScoresMatchPlayExtraHolesActivity);
        // Playoff hole 19 starts on course hole #1.
        assertEquals("Hole 19 • #1", text(playoff, R.id.ss_currentHoleNumber));

        // The arrow opens the course-hole dropdown; the pick is what its popup does on a tap.
        playoff.findViewById(R.id.dropdown_arrow).performClick();
        // Waits 600 ms of looper time so the dropdown is shown before a selection is made.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Spinner courseHoles = playoff.findViewById(R.id.ss_currentHoleNumber_spinner);
        assertEquals(View.VISIBLE, courseHoles.getVisibility());
        // Zero-based position 2 is course hole #3, as the header then reads.
        courseHoles.setSelection(2);
        settle();
        assertEquals("Hole 19 • #3", text(playoff, R.id.ss_currentHoleNumber));
        // Four key presses, one per player; the saved scores below show 6001 took 4 and 6004 took
        // 5.
        key(playoff, "4545");
        playoff.findViewById(R.id.btn_verify_scores).performClick();
        playoff.findViewById(R.id.btn_send_scores).performClick();
        Activity saved = next(playoff);
        runServices();

        JSONObject foursome = standInFoursome(201, 2011);
        // The server keeps each chosen course hole as a string, one per playoff hole played.
        assertEquals("[\"3\"]", foursome.getJSONArray("extra_holes").toString());
        assertEquals(4, standInPlayer(201, 6001).getJSONArray("extra_scores").getInt(0));
        assertEquals(5, standInPlayer(201, 6004).getJSONArray("extra_scores").getInt(0));
        // Once the playoff hole is saved, the Next button turns into the add-extra-hole action.
        assertEquals(saved.getString(R.string.add_extra_hole), text(saved, R.id.ss_next));

        saved.findViewById(R.id.ss_next).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Activity added = next(saved);
        // The added playoff is hole 20, preset to course hole #2 before any pick.
        assertEquals("Hole 20 • #2", text(added, R.id.ss_currentHoleNumber));

        // The second extra hole takes its pick as well.
        added.findViewById(R.id.dropdown_arrow).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((Spinner) added.findViewById(R.id.ss_currentHoleNumber_spinner)).setSelection(8);
        settle();
        assertEquals("Hole 20 • #9", text(added, R.id.ss_currentHoleNumber));
        key(added, "3434");
        added.findViewById(R.id.btn_verify_scores).performClick();
        added.findViewById(R.id.btn_send_scores).performClick();
        next(added);
        runServices();
        // The list of course holes grows to two, and index 1 of extra_scores holds the second
        // playoff hole.
        assertEquals("[\"3\",\"9\"]", standInFoursome(201, 2011).getJSONArray("extra_holes").toString());
        assertEquals(3, standInPlayer(201, 6001).getJSONArray("extra_scores").getInt(1));
    }

    @Test
    public void verificationStationVerifiesAPlayer() throws Exception {
        Activity landing = loginStation("VS-CARD");
        // Verification stations hide the scoring-station line on the landing screen.
        assertEquals(View.GONE, landing.findViewById(R.id.ss_scoring_station_view).getVisibility());
        // With no connection the foursome fetch fails: the blocking dialog goes.
        landing.findViewById(R.id.ss_continue_btn).performClick();
        failRequests();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // A second tap starts a fresh fetch, which runServices() now lets succeed so the list
        // opens.
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        Activity list = next(landing);
        runServices();
        ListView rows = list.findViewById(R.id.listView);
        assertEquals("1. Quinn / Novak", ((TextView) row(rows, 0).findViewById(R.id.foursome_item_last_names)).getText().toString());
        assertEquals("Thru 18", ((TextView) row(rows, 0).findViewById(R.id.status)).getText().toString());
        // The pull must start a FETCH_ROUND_DETAIL task, which is then run so the list reloads.
        pull(list.findViewById(R.id.ptr_layout));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction().endsWith("FETCH_ROUND_DETAIL"));
        runServices();

        Activity card = open(rows, 8011);
        assertEquals("Avery Quinn", text(card, R.id.ss_player_name));
        // Avery's card reads 4,5,3,5,4,4,3,4,5 / 4,4,5,4,4,3,4,5,4; the marker makes hole 2 a 6.
        key(card, "463544345" + "445443454");
        // Verify opens the separate VerificationScreen, and sending from there saves and moves on.
        card.findViewById(R.id.btn_verify_scores).performClick();
        Activity check = next(card);
        assertTrue(check instanceof VerificationScreen);
        check.findViewById(R.id.btn_send_scores).performClick();
        Activity nextPlayer = next(check);
        runServices();

        JSONObject avery = standInPlayer(801, 9801);
        assertTrue(avery.getBoolean("player_verified"));
        // Slot 2 now holds the marker's 6, and slot 10 holds the first back-nine score, 4.
        assertEquals("[4,6,3,5,4,4,3,4,5,4]", standInScores(801, 9801, 10));
        assertEquals("Blair Novak", text(nextPlayer, R.id.ss_player_name));
        // The can_edit extra is passed as the string "true", not a boolean.
        assertEquals("true", nextPlayer.getIntent().getStringExtra("can_edit"));
        nextPlayer.findViewById(R.id.ss_prev).performClick();
        Activity back = next(nextPlayer);
        assertEquals("Avery Quinn", text(back, R.id.ss_player_name));
        // Back on the verified player, the check mark is visible.
        assertEquals(View.VISIBLE, back.findViewById(R.id.checked_player).getVisibility());
    }

    @Test
    public void paceOfPlayStationTracksAGroupAndRecordsItsTime() throws Exception {
        Activity landing = loginStation("VS-POP");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        Activity list = next(landing);
        runServices();
        assertEquals("Week 2 - Checkpoint #5", text(list, R.id.title));
        assertEquals("Play suspended for lightning; resume at 10:30 AM.", text(list, R.id.weather_delay_foursome_list));
        ListView rows = list.findViewById(R.id.listView);
        // Groups still to reach the checkpoint first; 1021 already passed it (check mark).
        assertEquals(1022, rows.getAdapter().getItemId(0));
        assertEquals(1021, rows.getAdapter().getItemId(2));
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.checked_verification).getVisibility());

        // With no connection the group's fetches fail: its blocking dialog goes.
        open(rows, 1022);
        failRequests();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The second open succeeds because runServices() runs its fetches this time.
        Activity group = open(rows, 1022);
        runServices();
        assertTrue(group instanceof PaceOfPlayActivity);
        assertEquals("09:15 AM", text(group, R.id.expected_time));
        // The atomic clock runs from the stand-in's time of day (Android shows the window; Robolectric does not say so).
        group.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        Chronometer clock = group.findViewById(R.id.atomic_clock_view);
        // Seconds the chronometer has counted since its base, which the screen sets to the
        // server's time of day.
        long clockSeconds = (SystemClock.elapsedRealtime() - clock.getBase()) / 1000;
        // Centres the difference on plus or minus 12 hours so a midnight wrap counts as small:
        // clock 86390 against local 5 gives (86390 - 5 + 43200) mod 86400 - 43200 = -15, within
        // 60.
        assertTrue(Math.abs(Math.floorMod(clockSeconds - LocalTime.now().toSecondOfDay() + 43200, 86400) - 43200) < 60);
        String countdown = text(group, R.id.timer_seconds);
        // One second of looper time must change the seconds digit, so the countdown is actually
        // ticking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!countdown.equals(text(group, R.id.timer_seconds)));

        ViewGroup holeCompleted = group.findViewById(R.id.hole_completed);
        // The hole-completed control is a layout whose first child holds its label.
        assertEquals("Hole Completed", ((TextView) holeCompleted.getChildAt(0)).getText().toString());
        holeCompleted.performClick();
        Activity done = next(group);
        runServices();
        assertTrue(done instanceof CompletedHolePOP);
        // Checkpoint 1's observation on the server is now completed, and its recorded time is what
        // the screen shows.
        JSONObject observed = new JSONObject(get("api/rounds/102/foursomes/1022/pace_of_play_checkpoints/1/currently_playing"));
        assertTrue(observed.getBoolean("completed"));
        assertEquals(observed.getString("recorded_time"), text(done, R.id.recorded_time));

        // With no connection the update fails: the blocking dialog goes.
        done.findViewById(R.id.edit).performClick();
        done.findViewById(R.id.update_button).performClick();
        failRequests();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        done.findViewById(R.id.edit).performClick();
        TimePicker picker = done.findViewById(R.id.time_picker);
        // 9:21 against the expected 09:15 gives the "Behind pace by 6 min" checked below.
        picker.setHour(9);
        picker.setMinute(21);
        done.findViewById(R.id.update_button).performClick();
        runServices();
        assertEquals("09:21 AM", text(done, R.id.recorded_time));
        assertEquals("Behind pace by 6 min", text(done, R.id.status));
        // The edited time reaches the server, not just the screen.
        assertEquals("09:21 AM", new JSONObject(get("api/rounds/102/foursomes/1022/pace_of_play_checkpoints/1/currently_playing")).getString("recorded_time"));

        // The next group (1023) completes the hole too; there a failed Next is forgotten, and
        // Previous opens the previous group.
        done.findViewById(R.id.ss_next).performClick();
        runServices();
        Activity second = next(done);
        second.findViewById(R.id.hole_completed).performClick();
        Activity secondDone = next(second);
        runServices();
        secondDone.findViewById(R.id.ss_next).performClick();
        failRequests();
        secondDone.findViewById(R.id.ss_prev).performClick();
        runServices();
        // The Previous intent targets group 1022, read from the long extra that carries the
        // foursome id.
        assertEquals(1022, shadowOf(secondDone).getNextStartedActivity().getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0));
    }

    @Test
    public void dcpStationPostsSkillAttemptsAndMovesBetweenPlayers() throws Exception {
        Activity landing = loginStation("DCP-SKILLS");
        assertEquals("Skill", text(landing, R.id.scoring_station_name_label_ss));
        assertEquals("Drive, Chip, Putt", text(landing, R.id.ss_scoring_station));
        landing.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = next(landing);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The rows arrive asynchronously, so the test polls up to five seconds for all four
        // instead of running services.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("1. Marsh / Rana", ((TextView) rows.getChildAt(0).findViewById(R.id.foursome_item_last_names)).getText().toString());
        // A group with no players assigned yet still gets its (empty) row.
        assertEquals("", ((TextView) rows.getChildAt(3).findViewById(R.id.foursome_item_last_names)).getText().toString());
        assertTrue(rows.getChildAt(0).findViewById(R.id.ss_foursome_status_image_view).getBackground() instanceof BitmapDrawable);
        assertEquals(R.drawable.gray_status_circle, shadowOf(rows.getChildAt(1).findViewById(R.id.ss_foursome_status_image_view).getBackground()).getCreatedFromResId());

        rows.getChildAt(0).findViewById(R.id.item_foursome_ss).performClick();
        Activity cody = next(list);
        assertEquals("Drive, Chip and Putt", text(cody, R.id.title));
        assertEquals("Cody Marsh", text(cody, R.id.ss_player_name));
        List<View> attempts = new ArrayList<>();
        // Collects every Spinner in depth-first order; the test takes positions 0-2 as drives, 3-5
        // as chips and 6-8 as putts.
        collect(cody.getWindow().getDecorView(), Spinner.class, attempts);
        // Drives 2, 1, 3 are stored: each dropdown shows its option; chips and putts are empty.
        assertEquals("2 - In the fairway, past 200 yards", ((Spinner) attempts.get(0)).getSelectedItem());
        assertEquals("3 - In the fairway, past 250 yards", ((Spinner) attempts.get(2)).getSelectedItem());
        assertEquals(View.INVISIBLE, attempts.get(6).getVisibility());

        // A rotation or a process restore re-creates the skill panels from the parcelled state.
        Bundle state = new Bundle();
        // Saves state and then forces it through a real Parcel, so anything that cannot be
        // parcelled would fail here.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(cody, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or readBundle() would start past the written
        // data.
        parcel.setDataPosition(0);
        // EnterScores' class loader lets any of the app's own parcelable types in the bundle
        // resolve.
        Activity restored = Robolectric.buildActivity(EnterScores.class, cody.getIntent()).setup(parcel.readBundle(EnterScores.class.getClassLoader())).get();
        settle();
        assertEquals("Cody Marsh", text(restored, R.id.ss_player_name));

        ((Spinner) attempts.get(6)).setSelection(3); // first putt: "2 - Holed"
        // The choice is saved without a Send button, so the test polls the server until putt slot
        // 6 holds 2.
        waitFor(() -> standInScores(802, 9811, 9).equals("[2,1,3,null,null,null,2,null,null]"));
        assertEquals("[2,1,3,null,null,null,2,null,null]", standInScores(802, 9811, 9));
        // Each automatic save announces itself with the scores-saved toast.
        assertEquals(cody.getString(R.string.scores_saved), ShadowToast.getTextOfLatestToast());

        cody.findViewById(R.id.ss_next).performClick();
        Activity dev = next(cody);
        assertEquals("Dev Rana", text(dev, R.id.ss_player_name));
        dev.findViewById(R.id.ss_next).performClick();
        Activity eli = next(dev);
        assertEquals("Eli Brandt", text(eli, R.id.ss_player_name)); // the next foursome
        eli.findViewById(R.id.ss_prev).performClick();
        assertEquals("Dev Rana", text(next(eli), R.id.ss_player_name)); // back to the previous one
    }

    // ---- rules ----

    @Test
    public void stationRangesLabelTheSegmentsAndEachGetsItsOwnStatus() throws Exception {
        // A station range split into two runs labels itself with both, and each run becomes its
        // own list segment with its own status circles.
        Activity landing = loginStation("SS-SPLIT");
        assertEquals("Holes 1-6 & 10-15", text(landing, R.id.ss_scoring_station));
        landing.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = next(landing);
        runServices();
        assertEquals("Hole 1 - 6", text(list, R.id.segment0));
        assertEquals("Hole 10 - 15", text(list, R.id.segment1));
        ListView rows = list.findViewById(android.R.id.list);
        // Holes 1-6: 2011 has five of six (yellow), 2012 all (green).
        assertTrue(status(rows, 2011) instanceof BitmapDrawable);
        assertEquals(R.drawable.green_status_circle, shadowOf(status(rows, 2012)).getCreatedFromResId());

        list.findViewById(R.id.segment1).performClick();
        // Holes 10-15: 2011 has none (gray), 2012 all (green); 2013 too has none.
        assertEquals(R.drawable.gray_status_circle, shadowOf(status(rows, 2011)).getCreatedFromResId());
        assertEquals(R.drawable.green_status_circle, shadowOf(status(rows, 2012)).getCreatedFromResId());
        assertEquals(R.drawable.gray_status_circle, shadowOf(status(rows, 2013)).getCreatedFromResId());
        Activity enter = open(rows, 2013);
        ViewGroup holes = enter.findViewById(R.id.list_linear_layout);
        // The entry screen lists just the six holes of the selected segment, 10 through 15.
        assertEquals(6, holes.getChildCount());
        assertEquals("Hole 10", ((TextView) holes.getChildAt(0).findViewById(R.id.hole_number)).getText().toString());
        assertEquals("Hole 15", ((TextView) holes.getChildAt(5).findViewById(R.id.hole_number)).getText().toString());
    }

    @Test
    public void matchStatusBannerShowsEachMatchWithItsLeader() throws Exception {
        Activity landing = loginStation("SS-MATCH");
        landing.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = next(landing);
        runServices();
        Activity hole = open(list.findViewById(android.R.id.list), 2013);
        runServices();
        // All square: the plain score box, no leader.
        assertEquals("Noor\nHaddad", text(hole, R.id.leftName));
        assertEquals("AS", text(hole, R.id.score));
        assertEquals("Thru 3", text(hole, R.id.thru));
        assertEquals(View.VISIBLE, hole.findViewById(R.id.scorebox).getVisibility());
        assertEquals(View.GONE, hole.findViewById(R.id.hidden_scorebox).getVisibility());

        // Two matches: the banner turns to the next one, here led by the right-hand side.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Zoe\nLind", text(hole, R.id.leftName));
        assertEquals("2 UP", text(hole, R.id.hidden_score));
        assertEquals(View.VISIBLE, hole.findViewById(R.id.hidden_scorebox).getVisibility());
        // The right-hand name takes the blue background as the leading side.
        assertEquals(hole.getColor(R.color.match_play_blue), ((ColorDrawable) hole.findViewById(R.id.rightName).getBackground()).getColor());
        // Neither match is decided: no end-of-match question.
        assertTrue(!hole.getString(R.string.match_play_end_of_match_dialog_message).equals(latestDialogMessage()));
    }

    @Test
    public void dcpStatusCountsOnlyTheStationsSkillSlots() {
        // Slots 0-2 hold the drives, 3-5 the chips, 6-8 the putts (null: no attempt yet; 0 is one).
        // Arguments: mode, drive, chip, putt.
        FoursomeModel chipsAndPutts = dcpFoursome("null,null,null,null,1,2,0,1,2");
        // Drives are empty, but with chips and putts enabled slot 3 is still null, so the result
        // stays "P".
        assertEquals("P", chipsAndPutts.computeStatusDCP("multiple", false, true, true)); // first chip missing
        assertEquals("P", chipsAndPutts.computeStatusDCP("multiple", true, true, false));
        // In single mode only the putt slots 6-8 count, and all three hold values, so the result
        // is "C".
        assertEquals("C", chipsAndPutts.computeStatusDCP("single", false, false, true));
        assertEquals("P", dcpFoursome("null,null,null,3,null,null,null,null,null").computeStatusDCP("multiple", false, true, true));

        FoursomeModel drives = dcpFoursome("1,2,3,null,null,null,null,null,null");
        // Drives are filled but chips and putts are all null, so with every skill enabled the
        // result is "P".
        assertEquals("P", drives.computeStatusDCP("multiple", true, true, true));
        assertEquals("P", drives.computeStatusDCP("multiple", true, false, true));
        assertEquals("C", drives.computeStatusDCP("single", true, false, false));
        // In single mode the drive slots do not count here; chips alone, or putts alone, are all
        // null and give "E".
        assertEquals("E", drives.computeStatusDCP("single", false, true, false));
        assertEquals("E", drives.computeStatusDCP("single", false, false, true));
    }

    @Test
    public void paceOfPlayTimesCountDownAndAreEditedOnATwelveHourClock() throws Exception {
        Activity group = group(checkpointList("PP-SKILLS"), 8023);
        assertEquals("10:00 AM", text(group, R.id.expected_time));
        group.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The countdown runs to the later of the expected and the interval time; "+" once past it.
        Chronometer clock = group.findViewById(R.id.atomic_clock_view);
        // The clock's own time of day in seconds, derived the same way the screen does.
        long now = (SystemClock.elapsedRealtime() - clock.getBase()) / 1000 % 86400;
        if (now < 3600) {
            now += 86400; // the screen counts the hour after midnight as hour 24
        }
        // 10:00 AM, the expected time shown above, as 36000 seconds.
        long deadline = 10 * 3600;
        if (group.findViewById(R.id.interval_time_block).getVisibility() == View.VISIBLE) {
            // When an interval time is shown the countdown aims at whichever of the two is later.
            deadline = Math.max(deadline, LocalTime.parse(text(group, R.id.interval_time), TWELVE_HOURS).toSecondOfDay());
        }
        String hours = text(group, R.id.timer_hours);
        // Hours, minutes and seconds fields recombined into seconds, without the "+" sign.
        long shown = Long.parseLong(hours.replace("+", "")) * 3600 + Long.parseLong(text(group, R.id.timer_minutes)) * 60
                + Long.parseLong(text(group, R.id.timer_seconds));
        // At 10:00:05, now is 36005 against a deadline of 36000: the hours show "+" and about 5
        // seconds are shown.
        assertEquals(now > deadline, hours.startsWith("+"));
        // Two seconds of slack cover the time between the screen's update and this reading.
        assertTrue(Math.abs(shown - Math.abs(deadline - now)) <= 2);

        group.findViewById(R.id.hole_completed).performClick();
        Activity done = next(group);
        runServices();
        LocalTime recorded = LocalTime.parse(text(done, R.id.recorded_time), TWELVE_HOURS);
        assertEquals("10:00 AM", text(done, R.id.expected_time_completed));
        TimePicker picker = done.findViewById(R.id.time_picker);
        done.findViewById(R.id.edit).performClick();
        // The picker opens on the recorded hour in 24-hour form.
        assertEquals(recorded.getHour(), (int) picker.getHour());

        // 13:05 is shown as 01:05 PM, and 10:00 to 13:05 gives the 185 minutes behind checked
        // below.
        picker.setHour(13);
        picker.setMinute(5);
        done.findViewById(R.id.update_button).performClick();
        runServices();
        assertEquals("01:05 PM", text(done, R.id.recorded_time));
        assertEquals("Behind pace by 185 min", text(done, R.id.status));
        assertEquals(done.getColor(R.color.pace_of_play_red), ((TextView) done.findViewById(R.id.status)).getCurrentTextColor());
        done.findViewById(R.id.edit).performClick();
        // Reopening the editor restores the stored 13:05, not the 12-hour display form.
        assertEquals(13, (int) picker.getHour());
        assertEquals(5, (int) picker.getMinute());

        picker.setHour(0);
        picker.setMinute(10);
        done.findViewById(R.id.update_button).performClick();
        runServices();
        // Hour 0 is written as 12 in the 12-hour display, and the screen reports "On pace".
        assertEquals("12:10 AM", text(done, R.id.recorded_time));
        assertEquals("On pace", text(done, R.id.status));
        done.findViewById(R.id.edit).performClick();
        // The picker keeps hour 0 rather than 12.
        assertEquals(0, (int) picker.getHour());
    }

    @Test
    public void observationsRecordedOfflineAreSentOnceOnlineAgain() throws Exception {
        Activity list = checkpointList("PP-SKILLS");
        Activity group = group(list, 8022);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Keeps the current network info so it can be restored after the offline step.
        NetworkInfo online = ((ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network is what makes the post below fail with the no-connectivity toast.
        network.setActiveNetworkInfo(null);
        group.findViewById(R.id.hole_completed).performClick();
        Activity offline = next(group);
        runServices();
        assertEquals(offline.getString(R.string.pop_posting_no_connectivity), ShadowToast.getTextOfLatestToast());
        // The server has not recorded the offline group's completion.
        assertTrue(!observation(802, 8022, 80).getBoolean("completed"));
        offline.findViewById(R.id.back_image).performClick();

        // With the network back, completing another group's hole is what sends the queued
        // observation.
        network.setActiveNetworkInfo(online);
        Activity other = group(list, 8021);
        other.findViewById(R.id.hole_completed).performClick();
        next(other);
        runServices();
        // The offline screen's completed_hour is an ISO local time; in 12-hour form it must match
        // what the server recorded for 8022.
        String queued = LocalTime.parse(offline.getIntent().getStringExtra("completed_hour")).format(TWELVE_HOURS);
        assertEquals(queued, observation(802, 8022, 80).getString("recorded_time"));
        assertTrue(observation(802, 8021, 80).getBoolean("completed"));
    }

    // ---- helpers ----

    /** Types a GGID on the launcher, lets the log-in and find-user tasks run and returns the screen they lead to. */
    private static Activity loginStation(String ggid) throws Exception {
        // Starts from the launcher intent, as the app would be opened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_ggid)).setText(ggid);
        login.findViewById(R.id.login_btn_login).performClick();
        // Runs the log-in tasks so the log-in screen starts its next screen.
        runServices();
        Activity ggidScreen = next(login);
        runServices();
        // Two hops: log-in to the code screen, then, after its tasks run, to the landing screen
        // returned here.
        return next(ggidScreen);
    }

    /** Builds and shows the screen the given one started last. */
    private static Activity next(Activity from) throws Exception {
        // Settles first so a startActivity posted by pending work is recorded before it is read.
        settle();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume before it is returned.
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        settle();
        return a;
    }

    /** Runs every GeniusService intent started so far (and those they lead to) and delivers the results. */
    private static void runServices() throws Exception {
        // onHandleIntent is not public, so reflection calls it synchronously on the test thread.
        Method handle = CallbackService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Re-polls after each intent, so intents started while handling one are run in the same
        // call.
        for (Intent i = nextService(); i != null; i = nextService()) {
            // Intents for other services are consumed and skipped.
            if (!GeniusService.class.getName().equals(i.getComponent().getClassName())) {
                continue;
            }
            // A fresh service instance handles each intent.
            handle.invoke(Robolectric.buildService(GeniusService.class, i).create().get(), i);
            if (i.getAction().endsWith("FETCH_ROUND_DETAIL")) {
                // Android passes a change of content://…/round on to observers of its descendants
                // (the screens' round/{id}/scorecard loaders); Robolectric's resolver does not.
                long roundId = i.getLongExtra(GeniusService.EXTRA_ROUND_ID, 0);
                RuntimeEnvironment.getApplication().getContentResolver().notifyChange(GeniusModel.Round.buildRoundScorecardsUri(roundId), null);
            }
        }
        settle();
    }

    /** Reports every task started so far as running and then failed, as GeniusService does with no connection. */
    private static void failRequests() throws Exception {
        for (Intent i = nextService(); i != null; i = nextService()) {
            // Intents without a result receiver are drained without any report.
            ResultReceiver receiver = i.getParcelableExtra(ServiceManager.EXTRA_RESULT_RECEIVER);
            if (receiver != null) {
                // Sends RUNNING before FAILURE so each receiver sees the order of a real failed
                // task.
                receiver.send(ServiceManager.STATUS_RUNNING, i.getExtras());
                receiver.send(ServiceManager.STATUS_FAILURE, i.getExtras());
            }
        }
        settle();
    }

    private static Intent nextService() throws Exception {
        // Settles first so services started by pending work appear in the queue;
        // getNextStartedService() removes the one it returns.
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Lets loaders (which query on their own threads) and the main looper finish their work. */
    private static void settle() throws Exception {
        // The loaders' pool is a static field of ModernAsyncTask, read by reflection so its
        // activity can be watched.
        Field pool = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
        // Stops only after three passes in a row find the looper idle and the pool empty; any busy
        // pass resets the count to 0.
        for (int quiet = 0; quiet < 3; ) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            boolean busy = !main.isIdle() || loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            main.idle();
            // The short sleep lets loader threads progress between passes.
            Thread.sleep(5);
        }
    }

    /** Taps the row of the foursome in a station list and returns the screen it opens. */
    private static Activity open(ListView list, long foursomeId) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == foursomeId) {
                // The row passed to the click is freshly built by row(), not the one on screen.
                list.performItemClick(row(list, i), i, foursomeId);
                // The started screen is read from the list's own activity.
                return next((Activity) list.getContext());
            }
        }
        throw new AssertionError("no row for foursome " + foursomeId);
    }

    /** Drags down on the pull-to-refresh layout by 150dp and lets go. */
    private static void pull(View layout) {
        // Distances are scaled by density so the drag is the same in dp on any screen.
        float dp = layout.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = 10 * dp;
        // Down at 5 dp, five moves 30 dp apart to 155 dp, and up there: a 150 dp drag over 120 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5 * dp, 0));
        for (int step = 1; step <= 5; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, (5 + step * 30) * dp, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 155 * dp, 0));
    }

    /**
     * Adds the view itself before its children, so matches come in depth-first pre-order.
     */
    private static void collect(View v, Class<?> type, List<View> into) {
        if (type.isInstance(v)) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }

    /** Idles the main looper (Retrofit answers on it) until the condition holds, for up to five seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // On timeout it returns without failing; the caller's own assertion then reports what did
        // not arrive.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !condition.call(); ) {
            settle();
            Thread.sleep(20);
        }
        settle();
    }

    /** The status circle of a foursome's row in a stroke-play station list. */
    private static Drawable status(ListView list, long foursomeId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == foursomeId) {
                return row(list, i).findViewById(R.id.ss_foursome_status_image_view).getBackground();
            }
        }
        throw new AssertionError("no row for foursome " + foursomeId);
    }

    private static String latestDialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A DCP foursome as Retrofit reads it: one player with these score slots. */
    private static FoursomeModel dcpFoursome(String slots) {
        // Ids and the can_edit flag are strings in this JSON, and the slots are spliced in as raw
        // JSON, so "null" becomes a JSON null.
        return new Gson().fromJson("{\"id\":\"1\",\"can_edit\":\"true\",\"players\":[{\"id\":\"7\",\"score_array\":[" + slots + "]}]}", FoursomeModel.class);
    }

    /** Logs in at a pace-of-play checkpoint and returns its list of groups. */
    private static Activity checkpointList(String ggid) throws Exception {
        Activity landing = loginStation(ggid);
        landing.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        Activity list = next(landing);
        runServices();
        return list;
    }

    /** Taps a group in a checkpoint list and lets its countdown screen load. */
    private static Activity group(Activity list, long foursomeId) throws Exception {
        Activity group = open(list.findViewById(R.id.listView), foursomeId);
        runServices();
        assertTrue(group instanceof PaceOfPlayActivity);
        return group;
    }

    private static JSONObject observation(long roundId, long foursomeId, long checkpointId) throws Exception {
        // The observation for one group at one checkpoint of a round.
        return new JSONObject(get("api/rounds/" + roundId + "/foursomes/" + foursomeId + "/pace_of_play_checkpoints/" + checkpointId + "/currently_playing"));
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view each call, so it reflects the
        // adapter's current data rather than the visible row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses the keys of the screen's keypad (which act on getCurrentFocus(): Robolectric's
     * activity answers only what it was told, so it is told the window's focused view first).
     */
    private static void key(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            // Focus is set again before every key, since a key press can move it.
            shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
            // Each character maps to a button id named btn_ plus its lower case, so '5' finds
            // btn_5.
            int id = a.getResources().getIdentifier("btn_" + Character.toLowerCase(k), "id", a.getPackageName());
            a.findViewById(id).performClick();
        }
    }

    /** The first n score slots of a player as the stand-in now holds them. */
    private static String standInScores(long roundId, long playerId, int n) throws Exception {
        JSONArray scores = standInPlayer(roundId, playerId).getJSONArray("score_array");
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // Empty slots are written as null, so a trailing null shows that slot was never set.
            b.append(i > 0 ? "," : "").append(scores.isNull(i) ? "null" : String.valueOf(scores.getInt(i)));
        }
        return b.append("]").toString();
    }

    private static JSONObject standInFoursome(long roundId, long foursomeId) throws Exception {
        // Each element of the foursomes array wraps its data under a "foursome" key.
        JSONArray foursomes = new JSONArray(get("api/rounds/" + roundId + "/foursomes"));
        for (int f = 0; f < foursomes.length(); f++) {
            JSONObject foursome = foursomes.getJSONObject(f).getJSONObject("foursome");
            if (foursome.getLong("id") == foursomeId) {
                return foursome;
            }
        }
        // Fails the test rather than returning null when the id is absent.
        throw new AssertionError("no foursome " + foursomeId);
    }

    private static JSONObject standInPlayer(long roundId, long playerId) throws Exception {
        // Searches the players of every foursome in the round for the id.
        JSONArray foursomes = new JSONArray(get("api/rounds/" + roundId + "/foursomes"));
        for (int f = 0; f < foursomes.length(); f++) {
            JSONArray players = foursomes.getJSONObject(f).getJSONObject("foursome").getJSONArray("players");
            for (int p = 0; p < players.length(); p++) {
                if (players.getJSONObject(p).getLong("id") == playerId) {
                    return players.getJSONObject(p);
                }
            }
        }
        throw new AssertionError("no player " + playerId);
    }

    private static String get(String path) throws Exception {
        // The stream is closed by try-with-resources, and the body is decoded as UTF-8.
        try (InputStream in = new URL(StandIn.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
