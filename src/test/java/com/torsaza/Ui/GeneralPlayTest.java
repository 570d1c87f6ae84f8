/*
 * Robolectric tests that drive general play from Home through a course-details screen to a
 * hole-by-hole or total score card, then continue, post or delete that round, and check each
 * result against the test server. The server and the shared helpers (login, waiting, reading
 * texts, following started intents) come from ClubJobsTest, so every test here runs against the
 * accounts and stored rounds it sets up. A screen is reached by waiting until the previous one has
 * queued a start, then building the activity from that intent. The private helpers below read the
 * score row, press keypad keys, confirm dialogs and list a round's hole scores as the server holds
 * them.
 */
package com.torsaza.Ui;

import static com.torsaza.Ui.ClubJobsTest.await;
import static com.torsaza.Ui.ClubJobsTest.clickCard;
import static com.torsaza.Ui.ClubJobsTest.get;
import static com.torsaza.Ui.ClubJobsTest.homeOf;
import static com.torsaza.Ui.ClubJobsTest.idle;
import static com.torsaza.Ui.ClubJobsTest.login;
import static com.torsaza.Ui.ClubJobsTest.next;
import static com.torsaza.Ui.ClubJobsTest.row;
import static com.torsaza.Ui.ClubJobsTest.start;
import static com.torsaza.Ui.ClubJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import com.golfgenius.android.golf_canada.R;
import com.google.gson.JsonObject;
import com.torsaza.Model.CheckInData;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Ui.Dashboard.CourseDetailsHbhActivity;
import com.torsaza.Ui.Dashboard.CourseDetailsTotalScoreActivity;
import com.torsaza.Ui.Dashboard.GeneralPlayActivity;
import com.torsaza.Ui.Dashboard.HoleByHoleActivity;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.torsaza.Ui.Dashboard.SelectionPopUp;
import com.torsaza.Ui.Dashboard.TotalScoreActivity;
import com.torsaza.Ui.Login.CdhNumberActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** General play from Home: hole-by-hole and total score rounds, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPlayTest {
    @BeforeClass
    public static void server() {
        // Started once for the whole class; every test here reads and changes rounds on this one
        // server.
        ClubJobsTest.server();
    }

    @Before
    public void setUp() {
        // A throwaway ClubJobsTest instance is made only to run its per-test preparation before
        // each test here.
        new ClubJobsTest().setUp();
    }

    @Test
    public void job5_holeByHoleRoundIsKeyedContinuedPostedOrDeleted() {
        HomeActivity home = homeOf("jack@club.test", "club63").get();
        home.findViewById(R.id.btnGeneralPlay).performClick();
        // Screens open asynchronously, so each step waits until a start has been queued before
        // following it with next.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Built through a controller rather than start so the test can pause and resume this
        // screen after the tee popup closes.
        ActivityController<CourseDetailsHbhActivity> details =
                Robolectric.buildActivity(CourseDetailsHbhActivity.class, next(home, CourseDetailsHbhActivity.class)).setup();
        CourseDetailsHbhActivity course = details.get();
        assertEquals("Maple Ridge Championship", text(course, R.id.etCourseCdHbh));
        assertEquals("Blue", text(course, R.id.etTeeCdHbh));
        assertEquals("Hole 1", text(course, R.id.etStartingHoleCdHbh));
        assertEquals("Your playing handicap is 11 ⓘ", text(course, R.id.tvCourseHandicapCdHbh));

        course.findViewById(R.id.etTeeCdHbh).performClick();
        SelectionPopUp tees = start(SelectionPopUp.class, next(course, SelectionPopUp.class));
        row(tees.findViewById(R.id.header), 0, "White").performClick();
        // The pause and resume let the screen show the tee picked in the popup before its texts
        // are read.
        details.pause().resume();
        assertEquals("White", text(course, R.id.etTeeCdHbh));
        assertEquals("Your playing handicap is 8 ⓘ", text(course, R.id.tvCourseHandicapCdHbh));
        course.findViewById(R.id.tvCourseHandicapCdHbh).performClick();
        // Worked numbers for White: 9.4 × 124 / 113 ≈ 10.32, plus (70.1 − 72) = −1.9, gives ≈
        // 8.42, shown as 8.
        assertEquals("9.4 x 124 / 113 + (70.1 - 72) = 8", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) course.findViewById(R.id.etAttesterCdHbh)).setText("Chris Dunn");
        course.findViewById(R.id.btnCheckInAndStartScoringCdHbh).performClick();
        await(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent round = next(course, HoleByHoleActivity.class);
        // The supplemental score id from the check-in is the key used below to read the round back
        // from the server.
        long sid = ((CheckInData) round.getSerializableExtra("CHECK_IN")).getSupplementalScoreId();
        HoleByHoleActivity card = start(HoleByHoleActivity.class, round);
        // Keys 4, X, 1, 0 score hole 1 as 4, hole 2 as X and hole 3 as 10, the two digits making
        // one entry.
        key(card, R.id.btn_4);
        key(card, R.id.btn_x);
        key(card, R.id.btn_1);
        key(card, R.id.btn_0);
        // 14 is 4 + 10 because the X hole adds nothing; +7 means holes 1 and 3 have a par of 7
        // between them.
        assertEquals("14", text(card, R.id.tvHeaderTotalScoreValue));
        assertEquals("+7", text(card, R.id.tvHeaderToParValue));
        // The server stores holes by position from 0 and the X as −2; the wait covers the
        // asynchronous save.
        await(() -> scores(sid, 163).equals(Arrays.asList("0=4", "1=-2", "2=10")));

        // Back on Home the round is in progress; Continue pre-fills the card from the server.
        HomeActivity later = homeOf("jack@club.test", "club63").get();
        // While a round is in progress the General Play button is hidden in favour of the round's
        // card.
        assertEquals(View.GONE, later.findViewById(R.id.btnGeneralPlay).getVisibility());
        // The X hole counts towards the three holes played.
        assertEquals("3 holes", ClubJobsTest.cardTexts(later, R.id.tvThruValueGp).get(0));
        clickCard(later, R.id.btnContinueRoundGp, null);
        await(() -> shadowOf(later).peekNextStartedActivity() != null);
        HoleByHoleActivity continued = start(HoleByHoleActivity.class, next(later, HoleByHoleActivity.class));
        // Hole 4 stays empty because the server holds no score for position 3.
        assertEquals(Arrays.asList("4", "X", "10", ""), cells(continued).subList(0, 4));
        continued.findViewById(R.id.btnPostScore).performClick();
        // The card is incomplete, so posting first asks for confirmation.
        confirm();
        await(() -> shadowOf(continued).peekNextStartedActivity() != null);
        next(continued, HomeActivity.class);
        assertEquals(continued.getString(R.string.your_scores_are_posted), ShadowToast.getTextOfLatestToast());
        JsonObject posted = get("api/club_product/members/163/supplemental_scores/" + sid);
        assertTrue(posted.get("posted").getAsBoolean());
        // Posting only marks the round; the stored hole scores are the ones saved while keying.
        assertEquals(Arrays.asList("0=4", "1=-2", "2=10"), scores(sid, 163));

        // Pete deletes his round in progress.
        HomeActivity pete = homeOf("pete@club.test", "club69").get();
        clickCard(pete, R.id.btnDeleteRoundGp, null);
        // The delete asks for confirmation first; idle lets the delete call and the screen update
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, pete.findViewById(R.id.btnGeneralPlay).getVisibility());
        // The round is gone once member 169's events for today carry no general play event.
        await(() -> get("api/club_product/customers/11/todays_events?member_id=169").get("general_play_event").isJsonNull());
    }

    @Test
    public void job6_totalScoreRoundFromGeneralPlayIsContinuedAndPosted() {
        // Opened directly with generalPlay; home only serves as the Context for the intent.
        GeneralPlayActivity play = generalPlay(homeOf("noah@club.test", "club67").get());
        play.findViewById(R.id.btnTotalScore).performClick();
        await(() -> shadowOf(play).peekNextStartedActivity() != null);
        CourseDetailsTotalScoreActivity course = start(CourseDetailsTotalScoreActivity.class, next(play, CourseDetailsTotalScoreActivity.class));
        assertEquals("Blue", text(course, R.id.etTeeCdTs));
        assertEquals("Your playing handicap is 12 ⓘ", text(course, R.id.tvCourseHandicapCdTs));
        course.findViewById(R.id.btnCheckInAndStartScoringCdTs).performClick();
        await(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent round = next(course, TotalScoreActivity.class);
        long sid = ((CheckInData) round.getSerializableExtra("CHECK_IN")).getSupplementalScoreId();

        ActivityController<TotalScoreActivity> entering = Robolectric.buildActivity(TotalScoreActivity.class, round).setup();
        TotalScoreActivity total = entering.get();
        // 4 then 1 make 41 in the front nine, and moving focus to the back nine lets the next keys
        // make 44.
        keyTs(total, R.id.btn_4);
        keyTs(total, R.id.btn_1);
        total.findViewById(R.id.etTotalScoreBackNine).requestFocus();
        keyTs(total, R.id.btn_4);
        keyTs(total, R.id.btn_4);
        // The total is derived: 41 + 44 = 85.
        assertEquals("85", text(total, R.id.etTotalScoreTotal));
        // Leaving the screen without posting keeps the round in progress, so Home offers Continue
        // for it.
        entering.pause().stop();

        HomeActivity home = homeOf("noah@club.test", "club67").get();
        clickCard(home, R.id.btnContinueRoundGp, null);
        TotalScoreActivity continued = start(TotalScoreActivity.class, next(home, TotalScoreActivity.class));
        // All three values come back from the server, not from the screen that was left.
        assertEquals(Arrays.asList("41", "44", "85"), Arrays.asList(text(continued, R.id.etTotalScoreFrontNine),
                text(continued, R.id.etTotalScoreBackNine), text(continued, R.id.etTotalScoreTotal)));
        continued.findViewById(R.id.btnTotalScorePostScore).performClick();
        confirm();
        await(() -> shadowOf(continued).peekNextStartedActivity() != null);
        next(continued, HomeActivity.class);
        JsonObject posted = get("api/club_product/members/167/supplemental_scores/" + sid);
        assertTrue(posted.get("posted").getAsBoolean());
        // The posted round keeps both nines, not only their sum.
        assertEquals(41, posted.get("front_9_total").getAsInt());
        assertEquals(44, posted.get("back_9_total").getAsInt());
    }

    @Test
    public void rules_continuingPutsServerHolesInTheirColumnsWithTotalsToParAndX() {
        // Front nine: holes 1-8 scored, hole 4 an X; par of the numeric holes is 26.
        HoleByHoleActivity front = continueRound("kate@club.test", "club64");
        // Ten cells: holes 1 to 9, then the Out column; 4+5+3+4+4+3+5 = 28, and 28 − 26 gives +2.
        assertEquals(Arrays.asList("4", "5", "3", "X", "4", "4", "3", "5", "", "28"), cells(front));
        assertEquals("28", text(front, R.id.tvHeaderTotalScoreValue));
        assertEquals("+2", text(front, R.id.tvHeaderToParValue));
        // Column 8 is hole 9, the first hole without a score.
        assertEquals("the cursor waits on hole 9", 8, focusedColumn(front));

        // Back nine: server positions 9-13 are holes 10-14, in columns 0-4.
        HoleByHoleActivity back = continueRound("liam@club.test", "club65");
        // Holes 10 to 14 sum to 20; E means their par is also 20.
        assertEquals(Arrays.asList("5", "2", "5", "4", "4", "", "", "", "", "20"), cells(back));
        assertEquals("E", text(back, R.id.tvHeaderToParValue));
        // Column 5 is hole 15, the first empty hole of the back nine.
        assertEquals("the cursor waits on hole 15", 5, focusedColumn(back));

        // Eighteen: position 9 (hole 10, an X) lands past the Out column; hole 18 is still to play.
        HoleByHoleActivity all = continueRound("mona@club.test", "club66");
        // Columns 0–8 are holes 1–9, 9 is Out (36), 10–18 are holes 10–18, 19 is In (3+5+4+4+3+4+6
        // = 29) and 20 is the total, 36 + 29 = 65.
        assertEquals(Arrays.asList("4", "4", "3", "5", "4", "4", "3", "4", "5", "36",
                "X", "3", "5", "4", "4", "3", "4", "6", "", "29", "65"), cells(all));
        assertEquals("65", text(all, R.id.tvHeaderTotalScoreValue));
        // +1 means the par of the numeric holes is 64.
        assertEquals("+1", text(all, R.id.tvHeaderToParValue));
        // Column 18 is hole 18, the only empty hole.
        assertEquals("the cursor waits on hole 18", 18, focusedColumn(all));
    }

    @Test
    public void rules_failedPostsKeepTheUserOnTheScoreScreen() throws Exception {
        // No WHS number: the score is saved but not sent on to the handicap network; posting is switched off.
        Intent ask = login("olga@club.test", "club68");
        CdhNumberActivity cdh = start(CdhNumberActivity.class, ask);
        // Skipping leaves the member without a WHS number, which is what makes the later post
        // fail.
        cdh.findViewById(R.id.tvSkip).performClick();
        HomeActivity home = start(HomeActivity.class, next(cdh, HomeActivity.class));
        ClubJobsTest.awaitHome(home);
        clickCard(home, R.id.btnContinueRoundGp, null);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        HoleByHoleActivity card = start(HoleByHoleActivity.class, next(home, HoleByHoleActivity.class));
        card.findViewById(R.id.btnPostScore).performClick();
        confirm();
        // The failure shows as a dialog naming the missing WHS Membership Number.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WHS Membership Number"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tvSavedInDatabaseHbh).getVisibility());
        assertFalse(card.findViewById(R.id.btnPostScore).isEnabled());
        // Nothing was started, so the user stays on the card.
        assertNull(shadowOf(card).peekNextStartedActivity());

        // A total score round deleted elsewhere before posting: the post fails and says so.
        GeneralPlayActivity play = generalPlay(home);
        play.findViewById(R.id.btnTotalScore).performClick();
        await(() -> shadowOf(play).peekNextStartedActivity() != null);
        CourseDetailsTotalScoreActivity course = start(CourseDetailsTotalScoreActivity.class, next(play, CourseDetailsTotalScoreActivity.class));
        course.findViewById(R.id.btnCheckInAndStartScoringCdTs).performClick();
        await(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent round = next(course, TotalScoreActivity.class);
        long sid = ((CheckInData) round.getSerializableExtra("CHECK_IN")).getSupplementalScoreId();
        TotalScoreActivity total = start(TotalScoreActivity.class, round);
        // Focusing the total field lets 9 and 0 enter a total of 90 directly.
        total.findViewById(R.id.etTotalScoreTotal).requestFocus();
        keyTs(total, R.id.btn_9);
        keyTs(total, R.id.btn_0);
        // The round is soft-deleted on the server through the API while the screen still shows it,
        // so the post that follows targets a round that no longer exists.
        NetworkInstance.getNetworkInstance().getServerAPI().softDeleteCheckIn(null, 168L, sid).execute();
        total.findViewById(R.id.btnTotalScorePostScore).performClick();
        confirm();
        await(() -> total.getString(R.string.post_total_score_request_not_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(total).peekNextStartedActivity());
    }

    /**
     * GeneralPlayActivity as HomeActivity.startGeneralPlayActivity (called by nothing) would start
     * it: with the user and the selected club.
     */
    private static GeneralPlayActivity generalPlay(HomeActivity home) {
        Intent intent = new Intent(home, GeneralPlayActivity.class);
        // The extras are read from HomeActivity's static fields, not from the screen passed in.
        intent.putExtra(HomeActivity.USER_TAG, HomeActivity.user);
        intent.putExtra(HomeActivity.SELECTED_CLUB_TAG, HomeActivity.selectedClub);
        return start(GeneralPlayActivity.class, intent);
    }

    /** Logs in, taps Continue on Home's general play card and opens the pre-filled card. */
    private static HoleByHoleActivity continueRound(String email, String password) {
        HomeActivity home = homeOf(email, password).get();
        clickCard(home, R.id.btnContinueRoundGp, null);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return start(HoleByHoleActivity.class, next(home, HoleByHoleActivity.class));
    }

    /** The score row of the card, total columns included. */
    private static List<EditText> scoreCells(HoleByHoleActivity card) {
        // Child 4 of the table is taken to be the score row; a change to the table's rows would
        // break every cells and focusedColumn check.
        ViewGroup row = (ViewGroup) ((TableLayout) card.findViewById(R.id.holeByHoleTable)).getChildAt(4);
        List<EditText> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Children without an etValue field are skipped, so the list holds only score cells,
            // totals included.
            EditText cell = row.getChildAt(i).findViewById(R.id.etValue);
            if (cell != null) out.add(cell);
        }
        return out;
    }

    private static List<String> cells(HoleByHoleActivity card) {
        List<String> out = new ArrayList<>();
        for (EditText cell : scoreCells(card)) out.add(cell.getText().toString());
        return out;
    }

    private static int focusedColumn(HoleByHoleActivity card) {
        List<EditText> cells = scoreCells(card);
        // Returns −1 when no cell has focus, which fails the position checks.
        for (int i = 0; i < cells.size(); i++) if (cells.get(i).isFocused()) return i;
        return -1;
    }

    private static void key(HoleByHoleActivity card, int key) {
        // The key is looked up inside the keypad, so a view elsewhere with the same id is not
        // pressed.
        card.findViewById(R.id.keyboard).findViewById(key).performClick();
        // Idling runs the work the key posted, so texts are up to date before they are asserted.
        idle();
    }

    private static void keyTs(TotalScoreActivity screen, int key) {
        screen.findViewById(R.id.keyboardTs).findViewById(key).performClick();
        idle();
    }

    /** Confirms the post dialog (incomplete card or plain confirmation). */
    private static void confirm() {
        // Takes whichever dialog opened last, so it must be called right after the action that
        // opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The stand-in's hole scores of a round, as position=score. */
    private static List<String> scores(long sid, long member) {
        List<String> out = new ArrayList<>();
        // The round is read fresh from the server on each call, which lets await poll it until the
        // save lands.
        for (com.google.gson.JsonElement e : get("api/club_product/members/" + member + "/supplemental_scores/" + sid).getAsJsonArray("scores")) {
            // An X comes back as −2, not as a letter.
            out.add(e.getAsJsonObject().get("hole").getAsInt() + "=" + e.getAsJsonObject().get("score").getAsInt());
        }
        return out;
    }
}
