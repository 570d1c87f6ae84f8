package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.utils.NextHoleHelper;
import com.alrilio.android.leaguegenius.service.CallbackService;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PopUp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundsJobsTest {
    @BeforeClass
    public static void server() {
        StandIn.url();
    }

    @After
    public void resetServiceManager() {
        ServiceManager.getInstance().destroy();
    }

    /** Job 1: the round list for each dashboard mode opens the mode's screen for the picked round. */
    @Test
    public void pickRoundByMode() throws Exception {
        RoundListActivity rounds = roundList(R.string.dashboard_scores_title);
        assertEquals(3, listOf(rounds).getAdapter().getCount());
        // With no connection the service reports the round fetch as failed: the blocking dialog goes.
        pick(rounds, "Twilight Eighteen");
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(rounds, "Twilight Eighteen");
        runServices();
        Intent foursomes = nextIntent();
        assertEquals(FoursomesActivity.class.getName(), foursomes.getComponent().getClassName());
        assertEquals(702L, foursomes.getLongExtra(FoursomesActivity.EXTRA_ROUND_ID, 0));

        rounds = roundList(R.string.dashboard_scorecards_title);
        pick(rounds, "Spring Open (54 holes)");
        Intent scorecard = nextIntent();
        assertEquals(ScorecardActivity.class.getName(), scorecard.getComponent().getClassName());
        assertEquals(701L, scorecard.getLongExtra(ScorecardActivity.EXTRA_ROUND_ID, 0));

        rounds = roundList(R.string.dashboard_teesheets_title);
        pick(rounds, "Twilight Eighteen");
        Intent teeSheet = nextIntent();
        assertEquals(WebActivity.class.getName(), teeSheet.getComponent().getClassName());
        assertEquals(StandIn.url() + "leagues/7/widgets/next_round?round_id=702&teesheet_mobile=true&shared=false",
                teeSheet.getDataString());
    }

    /** Job 2: the foursome list shows each group's status, finds groups by name or number and opens an editable one. */
    @Test
    public void foursomeList() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        assertEquals(9, listOf(foursomes).getAdapter().getCount());
        assertEquals("yellow", circle(row(foursomes, 0)));
        assertEquals("gray", circle(row(foursomes, 1)));
        assertEquals("green", circle(row(foursomes, 5)));
        assertEquals("Noel Park / Ivy Lund / Max Plus", text(row(foursomes, 1), R.id.foursome_item_last_names));

        pick(foursomes, "Quinn Avery / Drew Sato");
        Intent enter = nextIntent();
        assertEquals(EnterScoresPagerActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(7021L, enter.getLongExtra(EnterScoresPagerActivity.EXTRA_FOURSOME_ID, 0));
        assertEquals(1, enter.getIntExtra(EnterScoresPagerActivity.EXTRA_COMPUTED_LAST_HOLE, 0));

        SearchView search = foursomes.findViewById(R.id.searchFoursome);
        search.setQuery("ivy", false);
        idle();
        assertEquals("Noel Park / Ivy Lund / Max Plus", text(row(foursomes, 1), R.id.foursome_item_last_names));
        assertEquals(null, row(foursomes, 0).findViewById(R.id.foursome_item_last_names));
        search.setQuery("4", false);
        idle();
        assertEquals(null, row(foursomes, 1).findViewById(R.id.foursome_item_last_names));
        assertEquals("Ana Cruz / Ben Holt / Cy Reed", text(row(foursomes, 3), R.id.foursome_item_last_names));

        // Opened before its foursomes are fetched (the league list clears the flag), the list fetches
        // them itself; when that fetch fails, the blocking dialog goes.
        GgidActivity.foursomesAreFetched = false;
        start(foursomes.getIntent());
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 3: a 54-hole round goes through the card choice; the second card's first hole is scored. */
    @Test
    public void chooseCardOfLongRound() throws Exception {
        RoundListActivity rounds = roundList(R.string.dashboard_scores_title);
        pick(rounds, "Spring Open (54 holes)");
        runServices();
        Activity cards = next();
        assertEquals(SelectScorecardActivity.class, cards.getClass());
        assertEquals(3, listOf(cards).getAdapter().getCount());
        pick(cards, "19");
        Activity pager = next();
        assertEquals(1, pager.getIntent().getIntExtra(EnterScoresPagerActivity.EXTRA_SELECTED_SCORECARD, -1));
        assertEquals("Hole 19", text(pager, R.id.currentHoleNumber));
        press(pager, R.id.btn_3, R.id.btn_7, R.id.edit_score_btn_save);
        runServices();
        assertEquals("[3, 7]", standInScores(701, 7011, 21).toString());
        awaitStarted(pager);
    }

    /** Job 4: one hole's scores typed on the keypad are saved to the stand-in; next and previous change the hole. */
    @Test
    public void enterOneHole() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        pick(foursomes, "Ana Cruz / Ben Holt / Cy Reed");
        Activity pager = next();
        assertEquals("Hole 1", text(pager, R.id.currentHoleNumber));
        press(pager, R.id.btn_4, R.id.btn_1, R.id.btn_0, R.id.btn_x);
        assertEquals("[4, 10, X]", scoreBoxes(pager).toString());
        press(pager, R.id.edit_score_btn_save);
        runServices();
        assertEquals("[4, 10, -2]", standInScores(702, 7024, 0).toString());

        awaitStarted(pager);
        Activity hole2 = next();
        assertEquals("Hole 2", text(hole2, R.id.currentHoleNumber));
        assertEquals("[, , ]", scoreBoxes(hole2).toString());
        press(hole2, R.id.edit_score_btn_prev_hole);
        assertEquals("< Hole 18", text(hole2, R.id.prev2));
        awaitStarted(hole2);
        Activity hole1 = next();
        assertEquals("Hole 1", text(hole1, R.id.currentHoleNumber));
        assertEquals("[4, 10, X]", scoreBoxes(hole1).toString());
    }

    /** Job 5: the hole's banner and, on next, its mobile page show before the following hole; the pager's second page is the leaderboard. */
    @Test
    public void pagesBetweenHolesAndLeaderboard() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        pick(foursomes, "Fay Long / Gus Orr");
        Activity pager = next();
        assertEquals("Hole 1", text(pager, R.id.currentHoleNumber));
        WebView banner = pager.findViewById(R.id.mobile_banner_web_view);
        assertEquals(StandIn.url() + "mobile_banners/1", loaded(banner));
        WebView page = pager.findViewById(R.id.mobile_page_webview_1);
        assertEquals(StandIn.url() + "mobile_pages/11", loaded(page));
        assertEquals(View.VISIBLE, banner.getVisibility());

        press(pager, R.id.view_results_btn);
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(StandIn.url() + "lb?round_id=702", loaded(pager.findViewById(R.id.lb_webview)));
        press(pager, R.id.title);
        assertEquals(0, pages.getCurrentItem());

        press(pager, R.id.edit_score_btn_next_hole);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.mobile_page_webview_content).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.header).getVisibility());
        press(pager, R.id.continue_next_mobile_page);
        awaitStarted(pager);
        Activity hole2 = next();
        assertEquals("Hole 2", text(hole2, R.id.currentHoleNumber));

        // Hole 2 has three pages: the third loads into the first page's WebView once the second shows.
        WebView one = hole2.findViewById(R.id.mobile_page_webview_1);
        WebView two = hole2.findViewById(R.id.mobile_page_webview_2);
        assertEquals(StandIn.url() + "mobile_pages/1", loaded(one));
        assertEquals(StandIn.url() + "mobile_pages/2", loaded(two));
        press(hole2, R.id.edit_score_btn_next_hole);
        assertEquals(View.VISIBLE, one.getVisibility());
        press(hole2, R.id.continue_next_mobile_page);
        assertEquals(View.VISIBLE, two.getVisibility());
        assertEquals(StandIn.url() + "mobile_pages/3", loaded(one));
        press(hole2, R.id.continue_next_mobile_page);
        assertEquals(View.VISIBLE, one.getVisibility());
        press(hole2, R.id.continue_next_mobile_page);
        awaitStarted(hole2);
        assertEquals("Hole 3", text(next(), R.id.currentHoleNumber));
    }

    /** The URL a WebView was asked to load, once it reports the page finished as a device's WebView would. */
    private static String loaded(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
        return url;
    }

    /** Job 6: the last hole leads to the summary, where a score is edited and saved, the legend opened and the scores confirmed. */
    @Test
    public void summaryAfterLastHole() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        pick(foursomes, "Kit Ward / Lou Hart");
        Activity pager = next();
        assertEquals("Hole 18", text(pager, R.id.currentHoleNumber));
        press(pager, R.id.btn_4, R.id.btn_5, R.id.edit_score_btn_save);
        runServices();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> peek() != null);
        EnterScoresSummary summary = (EnterScoresSummary) next();
        assertEquals("[39, 38, 77]", totals(summary, 0, 0).toString());

        EditText hole1 = cell(summary, 0, 0, 0);
        hole1.requestFocus();
        press(summary, R.id.btn_6);
        assertEquals("[41, 38, 79]", totals(summary, 0, 0).toString());
        press(summary, R.id.edit_score_btn_save);
        await(() -> "[6, 5]".equals(standInScores(702, 7023, 0).toString()));

        press(summary, R.id.iv_summary_legend);
        Intent legend = nextIntent();
        assertEquals(PopUp.class.getName(), legend.getComponent().getClassName());
        assertTrue(legend.getBooleanExtra("show_legend", false));

        press(summary, R.id.view_leaderboard_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> peek() != null);
        assertEquals(WebActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("[true, true]", standInFoursome(702, 7023, "player_verified").toString());
        // Confirmed, the group is locked: the foursome list shows its check mark.
        assertEquals(View.VISIBLE, row(openRound("Twilight Eighteen"), 2).findViewById(R.id.checked).getVisibility());
    }

    /** A summary cell: table, player row (below 0: the hole row), column (holes 0-8, OUT 9, holes 10-18, IN 19, TOTAL 20). */
    private static EditText cell(Activity summary, int table, int player, int column) {
        ViewGroup tables = summary.findViewById(R.id.ll_tables);
        ViewGroup rows = tables.getChildAt(table).findViewById(R.id.ll_row_container);
        ViewGroup row = (ViewGroup) rows.getChildAt(player < 0 ? 0 : 7 + 2 * player);
        return row.getChildAt(column).findViewById(R.id.et_summary_cell);
    }

    /** OUT, IN and TOTAL of one player row. */
    private static List<String> totals(Activity summary, int table, int player) {
        List<String> out = new ArrayList<>();
        for (int column : new int[] {9, 19, 20}) out.add(cell(summary, table, player, column).getText().toString());
        return out;
    }

    /** Job 7: the scorecard of each foursome, picked in the spinner, shows score circles, stroke dots and a legend, and leads to score entry. */
    @Test
    public void viewScorecards() throws Exception {
        RoundListActivity rounds = roundList(R.string.dashboard_scorecards_title);
        // With no connection the service reports the scorecard's fetch as failed: the blocking dialog goes.
        pick(rounds, "Twilight Eighteen");
        next();
        failRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(rounds, "Twilight Eighteen");
        Activity scorecard = next();
        runServices();
        Spinner foursomes = scorecard.findViewById(R.id.spinner);
        assertEquals(9, foursomes.getAdapter().getCount());
        foursomes.setSelection(5);
        idle();
        ViewGroup fay = scorecardRow(scorecard, "Fay Long (13)");
        assertEquals("[4, \u2022, \u00bd, birdie_circle]", hole(fay, 1).toString());
        assertEquals("[5, \u02d9, , par_circle]", hole(fay, 2).toString());
        assertEquals("[3, , , par_circle]", hole(fay, 3).toString());

        View legendTitle = find(scorecard.findViewById(R.id.scorecard_item_table), scorecard.getString(R.string.legend));
        assertNotNull(legendTitle);
        View legendHeader = (View) legendTitle.getParent();
        Spinner legend = (Spinner) ((ViewGroup) legendHeader.getParent()).getChildAt(1);
        legendHeader.performClick();
        idle();
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertEquals(6, legend.getAdapter().getCount());

        assertEquals(View.VISIBLE, scorecard.findViewById(R.id.edit_scores).getVisibility());
        scorecard.findViewById(R.id.edit_scores).performClick();
        Intent enter = nextIntent();
        assertEquals(EnterScoresPagerActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(7026L, enter.getLongExtra(EnterScoresPagerActivity.EXTRA_FOURSOME_ID, 0));

        // A round not in real time shows its scores too, but can't be edited.
        Activity dash = login("sam@league.test", "golf2");
        click(dash, R.string.dashboard_scorecards_title);
        failRequests(); // the dashboard's round fetch fails: its blocking dialog goes too
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(dash, R.string.dashboard_scorecards_title);
        runServices();
        Activity weeks = next();
        runServices();
        pick(weeks, "Week 1");
        Activity week1 = next();
        runServices();
        assertEquals("7", hole(scorecardRow(week1, "Sam Lee (20)"), 4).get(0));
        assertEquals(View.GONE, week1.findViewById(R.id.edit_scores).getVisibility());
    }

    /** The scorecard table row whose label is this text. */
    private static ViewGroup scorecardRow(Activity scorecard, String label) {
        ViewGroup table = scorecard.findViewById(R.id.scorecard_item_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row instanceof TableRow && ((TableRow) row).getChildAt(0) instanceof TextView
                    && label.equals(((TextView) ((TableRow) row).getChildAt(0)).getText().toString())) {
                return (ViewGroup) row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Score, stroke dots, half-stroke mark and circle of one hole (1-9) of a scorecard row. */
    private static List<String> hole(ViewGroup row, int hole) {
        ViewGroup cell = (ViewGroup) row.getChildAt(hole);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) out.add(((TextView) cell.getChildAt(i)).getText().toString());
        int res = shadowOf(cell.getChildAt(0).getBackground()).getCreatedFromResId();
        out.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res));
        return out;
    }

    /**
     * Job 8: the native leaderboard, reached from a round list opened with its leaderboard extra
     * (nothing in the app sets it), shows gross and net totals and sorts by position or name.
     */
    @Test
    public void nativeLeaderboard() throws Exception {
        Activity dash = login("rory@league.test", "golf6");
        Intent list = new Intent(dash, RoundListActivity.class);
        list.putExtra(RoundListActivity.EXTRA_FORWARD_TO_LEADERBOARD, true);
        list.putExtra("click_source", "leaderboard");
        ((GeniusActivity) dash).startGeniusActivity(list);
        RoundListActivity rounds = (RoundListActivity) next();
        runServices();
        pick(rounds, "Twilight Eighteen");
        Activity board = next();
        assertEquals(LeaderboardActivity.class, board.getClass());
        runServices();
        // The fetch notifies the round URI; Android passes that on to observers of URIs below it
        // (this leaderboard's), Robolectric does not, so the test hands it on.
        board.getContentResolver().notifyChange(GeniusModel.Round.buildRoundLeaderboardUri(702), null);
        await(() -> listOf(board).getAdapter().getCount() > 0);
        assertEquals("[+5, F, 77]", leaderboardLine(board, "Fay Long").toString());
        assertEquals("[+2, 9, ]", leaderboardLine(board, "Quinn Avery").toString());

        mode(board, R.id.leaderboard_selector_score, "Net");
        assertEquals("Net", text(board, R.id.leaderboard_header_score));
        assertEquals("[-8, F, 64]", leaderboardLine(board, "Fay Long").toString());

        mode(board, R.id.leaderboard_selector_sort, "Name");
        List<String> names = new ArrayList<>();
        ListView rows = listOf(board);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (!text(row, R.id.leaderboard_item_thru).equals("-")) names.add(text(row, R.id.leaderboard_item_name));
        }
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
        assertTrue(names.contains("Fay Long"));
    }

    /** To par, thru and score of a player's leaderboard line. */
    private static List<String> leaderboardLine(Activity board, String name) {
        ListView rows = listOf(board);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.leaderboard_item_name).equals(name)) {
                List<String> out = new ArrayList<>();
                for (int id : new int[] {R.id.leaderboard_item_to_par, R.id.leaderboard_item_thru, R.id.leaderboard_item_score}) out.add(text(row, id));
                return out;
            }
        }
        throw new AssertionError("no line for " + name);
    }

    /** Taps the mode with this text in a mode selector. */
    private static void mode(Activity a, int selector, String mode) {
        View m = find(a.findViewById(selector), mode);
        assertNotNull(m);
        m.performClick();
        idle();
    }

    /**
     * Job 9: the three score screens nothing starts work when started with the extras they read:
     * the keypad screens take scores (C on a later row keeps its focus) and the plus/minus one too,
     * and each save reaches the stand-in.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void unstartedScoreScreens() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        Activity v1 = Robolectric.buildActivity(EnterScoresActivity.class, holeOne(foursomes, EnterScoresActivity.class, 7027)).setup().get();
        idle();
        press(v1, R.id.btn_5, R.id.btn_6, R.id.btn_c, R.id.btn_7);
        assertEquals("[5, 7]", scoreBoxes(v1, R.id.edit_score_list_flipper).toString());
        press(v1, R.id.edit_score_btn_save);
        runServices();
        assertEquals("[5, 7]", standInScores(702, 7027, 0).toString());
        await(() -> shownHole(v1) == 2);

        Activity v2 = Robolectric.buildActivity(EnterScoresActivityV2.class, holeOne(foursomes, EnterScoresActivityV2.class, 7028)).setup().get();
        idle();
        press(v2, R.id.btn_4, R.id.btn_3, R.id.edit_score_btn_save);
        runServices();
        assertEquals("[4, 3]", standInScores(702, 7028, 0).toString());
        awaitStarted(v2);
        assertEquals(1, nextIntent().getIntExtra(EnterScoresActivityV2.EXTRA_CURRENT_HOLE, -1));

        Activity edit = Robolectric.buildActivity(EditScoreActivity.class, holeOne(foursomes, EditScoreActivity.class, 7029)).setup().get();
        idle();
        ViewGroup rows = (ViewGroup) ((ViewFlipper) edit.findViewById(R.id.edit_score_list_flipper)).getCurrentView();
        tap(rows.getChildAt(0), R.id.edit_score_btn_plus, R.id.edit_score_btn_plus);
        tap(rows.getChildAt(1), R.id.edit_score_btn_minus, R.id.edit_score_btn_minus);
        assertEquals("5", text(rows.getChildAt(0), R.id.edit_score_player_score));
        assertEquals("3", text(rows.getChildAt(1), R.id.edit_score_player_score));
        press(edit, R.id.edit_score_btn_save);
        runServices();
        assertEquals("[5, 3]", standInScores(702, 7029, 0).toString());
        await(() -> shownHole(edit) == 2);
    }

    /** The hole an entry screen with a list per hole shows. */
    private static int shownHole(Activity a) {
        return ((ViewFlipper) a.findViewById(R.id.edit_score_list_flipper)).getDisplayedChild() + 1;
    }

    private static void tap(View row, int... buttons) {
        for (int b : buttons) {
            row.findViewById(b).performClick();
            idle();
        }
    }

    /** The intent the entry screens read: round, foursome, card 0 and hole 1, as the pager gets it from the foursome list. */
    private static Intent holeOne(Activity from, Class<? extends Activity> screen, long foursome) {
        Intent i = new Intent(from, screen);
        i.putExtra(EnterScoresActivity.EXTRA_ROUND_ID, 702L);
        i.putExtra(EnterScoresActivity.EXTRA_FOURSOME_ID, foursome);
        i.putExtra(EnterScoresActivity.EXTRA_SELECTED_SCORECARD, 0);
        i.putExtra(EnterScoresActivity.EXTRA_COMPUTED_LAST_HOLE, 1);
        return i;
    }

    /**
     * Rule: the stroke dots beside each score, from the player's strokes on the hole: one dot per
     * stroke received ("•" when a half stroke is marked "½" too) and "+" for a stroke given back.
     */
    @Test
    public void strokeDots() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        assertEquals("[\u00bd\u2022\u2022, \u00bd\u2022, ]", dotsOnHole(foursomes, 7022, 4).toString());
        assertEquals("[\u02d9, , +]", dotsOnHole(foursomes, 7022, 3).toString());
    }

    /** The stroke dots of each row of a hole, on the entry screen opened as its next/previous buttons open it. */
    private static List<String> dotsOnHole(Activity from, long foursome, int hole) {
        Intent i = new Intent(from, EnterScoresPagerActivity.class);
        i.putExtra(EnterScoresFragment.EXTRA_ROUND_ID, 702L);
        i.putExtra(EnterScoresFragment.EXTRA_FOURSOME_ID, foursome);
        i.putExtra("is_foursome_ggid", false);
        i.putExtra(EnterScoresFragment.EXTRA_SELECTED_SCORECARD, 0);
        i.putExtra(EnterScoresFragment.EXTRA_COMPUTED_LAST_HOLE, 10);
        i.putExtra(EnterScoresFragment.EXTRA_CURRENT_HOLE, hole - 1);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity pager = start(i);
        assertEquals("Hole " + hole, text(pager, R.id.currentHoleNumber));
        List<String> dots = new ArrayList<>();
        ViewGroup rows = pager.findViewById(R.id.list_linear_layout);
        for (int r = 0; r < rows.getChildCount(); r++) dots.add(text(rows.getChildAt(r), R.id.edit_score_dots));
        return dots;
    }

    /**
     * Rule: the next hole of a group starts from its shotgun hole and wraps past 18; a group that
     * can't be edited still gets one (its shotgun hole), and the entry screen opens on it.
     */
    @Test
    public void nextHoleWithShotgunStarts() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        assertEquals("1", text(row(foursomes, 0), R.id.next_hole_text));
        assertEquals("10", text(row(foursomes, 1), R.id.next_hole_text));
        pick(foursomes, "Noel Park / Ivy Lund / Max Plus");
        assertEquals("Hole 10", text(next(), R.id.currentHoleNumber));

        Activity dash = login("sam@league.test", "golf2");
        click(dash, R.string.dashboard_scores_title);
        runServices();
        FoursomesActivity week2 = (FoursomesActivity) next();
        View locked = row(week2, 2);
        assertEquals("10", text(locked, R.id.next_hole_text));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.checked).getVisibility());

        // A group that started on 18 and has scored every hole falls back to its shotgun hole.
        List<Integer> holes = new ArrayList<>();
        for (int h = 0; h < 18; h++) holes.add(h);
        GeniusModel.Player done = new GeniusModel.Player();
        done.scores = new int[21];
        Arrays.fill(done.scores, 4);
        assertEquals(17, NextHoleHelper.recomputeCurrentHole(holes, 0, 18, new GeniusModel.Player[] {done}));
    }

    /** Rule: an even-par player ahead of a player yet to start holds the place alone, not tied with them. */
    @Test
    public void leaderboardLeavesUnplayedOutOfTies() {
        List<LeaderboardActivity.LeaderboardEntry> entries = new ArrayList<>();
        for (int thru : new int[] {0, 3}) {
            LeaderboardActivity.LeaderboardEntry entry = new LeaderboardActivity.LeaderboardEntry();
            entry.playerName = "Player " + thru;
            entry.thru = thru;
            entries.add(entry);
        }
        LeaderboardActivity.calculatePositions(entries, true);
        assertEquals(3, entries.get(0).thru);
        assertEquals(1, entries.get(0).getScore(true).position);
        assertFalse(entries.get(0).getScore(true).tied);
    }

    /** Rule: each 18-hole card of a long round gets its own status circle from its own 18 holes. */
    @Test
    public void statusCirclesPerCard() throws Exception {
        RoundListActivity rounds = roundList(R.string.dashboard_scores_title);
        pick(rounds, "Spring Open (54 holes)");
        runServices();
        Activity cards = next();
        assertEquals("yellow", circle(row(cards, 0)));
        assertEquals("yellow", circle(row(cards, 1)));
        assertEquals("green", circle(row(cards, 2)));
        assertEquals("", text(row(cards, 2), R.id.next_hole_text));
        assertEquals("18", text(row(cards, 0), R.id.next_hole_text));
        ListView list = listOf(cards);
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        Intent third = nextIntent();
        assertTrue(third.getBooleanExtra("is_scorecard_completed", false));
        assertEquals(2, third.getIntExtra(EnterScoresPagerActivity.EXTRA_SELECTED_SCORECARD, -1));
    }

    /**
     * Rule: the summary's OUT, IN and TOTAL follow the cells (an X blanks its nine but not the
     * total), and each card's table keeps its own holes and scores when the screen is recreated.
     */
    @Test
    public void summaryTotals() throws Exception {
        RoundListActivity rounds = roundList(R.string.dashboard_scores_title);
        pick(rounds, "Two-Day Classic (36 holes)");
        runServices();
        Activity cards = next();
        pick(cards, " 1");
        Activity pager = next();
        assertEquals("Hole 18", text(pager, R.id.currentHoleNumber));
        press(pager, R.id.btn_4, R.id.btn_5, R.id.edit_score_btn_save);
        runServices();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> peek() != null);
        Activity summary = next();
        assertEquals("[39, 38, 77]", totals(summary, 0, 0).toString());
        assertEquals("[41, 42, 83]", totals(summary, 1, 0).toString());

        summary = lastScreen.recreate().get();
        idle();
        assertEquals("19", cell(summary, 1, -3, 0).getText().toString());
        assertEquals("[41, 42, 83]", totals(summary, 1, 0).toString());
        assertEquals("[39, 38, 77]", totals(summary, 0, 0).toString());

        cell(summary, 0, 0, 0).requestFocus();
        press(summary, R.id.btn_x);
        assertEquals("[, 38, 73]", totals(summary, 0, 0).toString());
    }

    /**
     * Rule: a saved hole whose update never reached the server stays queued and is sent by the
     * resend timer of the next screen, which then clears the delivered request.
     */
    @Test
    public void undeliveredResend() throws Exception {
        FoursomesActivity foursomes = openRound("Twilight Eighteen");
        pick(foursomes, "Dee Nash / Eli Ross");
        Activity pager = next();
        press(pager, R.id.btn_3, R.id.btn_4, R.id.edit_score_btn_save);
        dropServices();
        assertEquals("[null, null]", standInScores(702, 7025, 0).toString());
        assertEquals("[1]", requestStatuses(pager, 7025).toString());

        awaitStarted(pager);
        next();
        runServices();
        assertEquals("[3, 4]", standInScores(702, 7025, 0).toString());
        assertEquals("[]", requestStatuses(pager, 7025).toString());
    }

    /**
     * Rule: a round list that finds a single round picks it and routes its foursomes (here to the
     * list, as the group can't be edited) instead of closing first. After a log-in, the dashboard
     * of a one-round league is opened as the log-in opens it for a GGID round.
     */
    @Test
    public void singleRoundIsPicked() throws Exception {
        login("sam@league.test", "golf2");
        Intent dashboard = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_id", 4L);
        dashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_name", "Lakeside Events");
        dashboard.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", false);
        dashboard.putExtra("onlyOneLeague", true);
        dashboard.putExtra("forward_to_round_id", 401L);
        start(dashboard);
        RoundListActivity rounds = (RoundListActivity) next();
        ActivityController<? extends Activity> roundsScreen = lastScreen;
        // Android pauses and destroys a screen that finishes; Robolectric leaves that to the test.
        runServices(() -> {
            if (rounds.isFinishing() && !rounds.isDestroyed()) roundsScreen.pause().stop().destroy();
        });
        Intent foursomes = nextIntent();
        assertEquals(FoursomesActivity.class.getName(), foursomes.getComponent().getClassName());
        assertEquals(401L, foursomes.getLongExtra(FoursomesActivity.EXTRA_ROUND_ID, 0));
    }

    /** Statuses of the stored score updates of a foursome (1 waiting, 2 delivered). */
    private static List<Integer> requestStatuses(Activity a, long foursome) {
        List<Integer> out = new ArrayList<>();
        try (Cursor c = a.getContentResolver().query(GeniusModel.EditScoreRequest.CONTENT_URI,
                new String[] {"status"}, "foursome_id=?", new String[] {String.valueOf(foursome)}, null)) {
            while (c.moveToNext()) out.add(c.getInt(0));
        }
        return out;
    }

    /** Reports every request started so far as failed, as the service does with no connection. */
    private static void failRequests() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ResultReceiver receiver = i.getParcelableExtra(ServiceManager.EXTRA_RESULT_RECEIVER);
            if (receiver == null) continue; // the timer's resend of undelivered scores has none
            receiver.send(ServiceManager.STATUS_RUNNING, i.getExtras());
            receiver.send(ServiceManager.STATUS_FAILURE, i.getExtras());
        }
        idle();
    }

    /** Throws away the service starts made so far, as if they never got through. */
    private static void dropServices() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // dropped
        }
    }

    /** From the app's start to the foursome list of one of the Twilight Series rounds. */
    private static FoursomesActivity openRound(String round) throws Exception {
        RoundListActivity rounds = roundList(R.string.dashboard_scores_title);
        pick(rounds, round);
        runServices();
        FoursomesActivity foursomes = (FoursomesActivity) next();
        await(() -> listOf(foursomes).getCount() > 0); // its loader reads the provider on a worker thread
        return foursomes;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps buttons of a screen. Robolectric's Activity.getCurrentFocus() only answers what the
     * test sets, so each tap first hands it the window's real focused view.
     */
    private static void press(Activity a, int... buttons) {
        for (int b : buttons) {
            shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
            a.findViewById(b).performClick();
            idle();
        }
    }

    /** The score boxes of the entry screen, top to bottom. */
    private static List<String> scoreBoxes(Activity a) {
        return scoreBoxes(a, R.id.list_linear_layout);
    }

    private static List<String> scoreBoxes(Activity a, int list) {
        List<String> out = new ArrayList<>();
        collect(a.findViewById(list), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof EditText && v.getId() == R.id.edit_score_player_score) out.add(((EditText) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Lets the entry screen's worker thread and hole-change animation finish until it starts its next screen. */
    private static void awaitStarted(Activity a) throws Exception {
        for (int n = 0; n < 200 && !a.isFinishing() && peek() == null; n++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The stand-in's stored scores of one hole slot (0-based) for each player of a foursome. */
    private static List<Object> standInScores(long round, long foursome, int slot) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JSONObject p : standInPlayers(round, foursome)) out.add(p.getJSONArray("score_array").opt(slot));
        return out;
    }

    /** One field of every player of a stand-in foursome. */
    private static List<Object> standInFoursome(long round, long foursome, String field) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JSONObject p : standInPlayers(round, foursome)) out.add(p.get(field));
        return out;
    }

    /** The players of a foursome as the stand-in now holds them, read through its API. */
    private static List<JSONObject> standInPlayers(long round, long foursome) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = new JSONArray(get("api/rounds/" + round + "/foursomes"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i).getJSONObject("foursome");
            if (f.getLong("id") != foursome) continue;
            JSONArray players = f.getJSONArray("players");
            for (int p = 0; p < players.length(); p++) out.add(players.getJSONObject(p));
        }
        return out;
    }

    /** Idles the main looper until the condition holds, while worker threads and HTTP calls finish. */
    private static void await(Check done) throws Exception {
        for (int n = 0; n < 250; n++) {
            idle();
            if (done.holds()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.url() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View row(Activity a, int position) {
        ListView list = listOf(a);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The colour of a foursome or scorecard row's status circle. */
    private static String circle(View row) {
        View c = row.findViewById(R.id.status_circle_2);
        if (c == null || c.getVisibility() != View.VISIBLE) c = row.findViewById(R.id.status_circle);
        Drawable d = c.getBackground();
        if (d instanceof BitmapDrawable) return "yellow";
        int res = shadowOf(d).getCreatedFromResId();
        return res == R.drawable.green_status_circle ? "green" : res == R.drawable.gray_status_circle ? "gray" : "?" + res;
    }

    /** Logs in as the Twilight Series player, taps a dashboard entry and opens the round list it leads to. */
    private static RoundListActivity roundList(int dashboardTitle) throws Exception {
        Activity dash = login("rory@league.test", "golf6");
        click(dash, dashboardTitle);
        runServices();
        RoundListActivity rounds = (RoundListActivity) next();
        runServices();
        return rounds;
    }

    private static ListView listOf(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /** Taps the list row whose text matches, as a finger would. */
    private static void pick(Activity a, String text) {
        ListView list = listOf(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(" | ").append(texts(list.getAdapter().getView(i, null, list)));
        throw new AssertionError("no row " + text + " in " + a.getClass().getSimpleName() + rows);
    }

    private static Activity login(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        login.findViewById(R.id.email_layout).performClick();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        runServices();
        return next();
    }

    /** Clicks the dashboard entry with this title and lets its 400 ms close animation run. */
    private static void click(Activity dash, int title) {
        View item = find(dash.getWindow().getDecorView(), dash.getString(title));
        assertNotNull(item);
        while (item.getId() != R.id.root_layout) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static Intent nextIntent() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", i);
        return i;
    }

    /** The controller of the screen next() built last. */
    private static ActivityController<? extends Activity> lastScreen;

    private static Activity next() {
        return start(nextIntent());
    }

    private static Activity start(Intent i) {
        try {
            Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            lastScreen = Robolectric.buildActivity(cls, i).setup();
            idle();
            return lastScreen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs on this thread every GeniusService intent the app started (and those they lead to). */
    private static void runServices() throws Exception {
        runServices(() -> { });
    }

    /** As runServices(), with a step run on the main thread after each service's results are in. */
    private static void runServices(Runnable afterEach) throws Exception {
        Method handle = CallbackService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (int n = 0; n < 100; n++) {
            idle();
            afterEach.run();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i == null) return;
            if (!GeniusService.class.getName().equals(i.getComponent().getClassName())) continue;
            handle.invoke(Robolectric.buildService(GeniusService.class, i).create().get(), i);
        }
    }
}
