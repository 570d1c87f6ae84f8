/*
 * Drives LoginActivity and the screens it leads to under Robolectric, then checks which screen,
 * dialog or toast each log-in path produces. Each test starts an activity, fills and clicks its
 * views, and calls runServices to execute the GeniusService work the app queued. nextIntent then
 * takes the next recorded screen in order and checks its class and extras. The started-screen and
 * started-service queues of the ShadowApplication are shared within a test, so leftovers must be
 * drained (forgetStartedScreens) before the next expectation. The ServiceManager singleton is
 * destroyed before each test and before each dashboard click, while SharedPreferences carry over
 * from one step to the next within a test.
 */
package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.service.CallbackService;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.ScoringStationsDescriptionActivity;
import com.torsaza.Model.Club;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.torsaza.Ui.Login.CdhNumberActivity;
import com.torsaza.Ui.Login.SelectClubActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Issue 5: league log-in, GGID, leagues and dashboard, each from LoginActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeagueLoginJobsTest {
    /**
     * Runs once, before any per-test setup, so every test in the class shares what StandIn.url()
     * prepares.
     */
    @BeforeClass
    public static void server() {
        StandIn.url();
    }

    @Before
    public void freshServiceManager() {
        // The singleton outlives a single test in the same JVM, so each test starts from a
        // destroyed instance rather than the one the previous test's log-in left behind.
        ServiceManager.getInstance().destroy();
    }

    // ---- one test per job ----

    @Test
    public void ggidLoginOpensGgidActivityThenItsLeague() throws Exception {
        logInWithGgid("LG-THU");
        GgidActivity ggid = next(GgidActivity.class);
        assertEquals("Thursday Night League", text(ggid, R.id.title));
        // The GgidActivity queues its own service work when set up, and only once that work has
        // run does the dashboard intent appear.
        runServices();
        Intent dashboard = nextIntent(DashboardActivity.class);
        assertEquals(1L, dashboard.getLongExtra(GeniusActivity.EXTRA_LEAGUE_ID, 0));
    }

    @Test
    public void emailLoginWithTheClubProductOpensTheClubHome() throws Exception {
        logInWithEmail("chris@club.test", "club1");
        Intent home = nextIntent(HomeActivity.class);
        assertEquals("Maple Ridge Golf Club", ((Club) home.getSerializableExtra("SELECTED_CLUB")).getName());
        // The club name must also be persisted in USER_PREFS, not just passed in the intent.
        assertEquals("Maple Ridge Golf Club", app().getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE).getString("club_name", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        logInWithEmail("sam@league.test", "wrong");
        assertDialog(R.string.dialog_login_error_title, "Invalid email or password.");
        // A failed log-in must leave the started-screen queue empty.
        assertNull(started().getNextStartedActivity());
    }

    @Test
    public void savedCredentialsLogInAgainWhenTheAppStarts() throws Exception {
        // Built through a controller, not start(), so the first run can be paused, stopped and
        // destroyed like a user leaving the app.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        fillEmailForm(first.get(), "sam@league.test", "golf2");
        nextIntent(DashboardActivity.class);
        first.pause().stop().destroy();

        // A new LoginActivity finds the stored credentials, refills the form and sends it;
        // runServices executes that automatic log-in.
        LoginActivity again = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        runServices();
        assertEquals("sam@league.test", ((EditText) again.findViewById(R.id.login_edit_username)).getText().toString());
        assertEquals("Thursday Night League", nextIntent(DashboardActivity.class).getStringExtra(GeniusActivity.EXTRA_LEAGUE_NAME));

        // Back from a log-out the form is refilled but not sent.
        start(LoginActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("was_logged_out", true));
        // The was_logged_out extra refills the form but sends nothing, so no service runs and no
        // screen is queued.
        runServices();
        assertNull(started().getNextStartedActivity());
    }

    @Test
    public void deepLinkLogsTheMemberInToTheirClub() throws Exception {
        // On a fresh install a link with only a GGID logs in like the GGID field.
        start(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.league-app.example/login?ggid=LG-THU")));
        runServices();
        assertEquals("Thursday Night League", text(next(GgidActivity.class), R.id.title));

        start(LoginActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.league-app.example/login?customer=maple-key-11&member=MR-0101")));
        // A link carrying customer and member parameters goes to the club home rather than to
        // GgidActivity, and stores the member id in USER_PREFS.
        runServices();
        Intent home = nextIntent(HomeActivity.class);
        assertEquals("Maple Ridge Golf Club", ((Club) home.getSerializableExtra("SELECTED_CLUB")).getName());
        assertEquals("MR-0101", app().getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE).getString("member_uid", null));
    }

    @Test
    public void resetPasswordToastsTheServersMessage() throws Exception {
        // On a fresh install, with no user name stored yet.
        LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        // Clicked first, as in fillEmailForm, so the user-name field belongs to the email form.
        login.findViewById(R.id.email_layout).performClick();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText("erin@club.test");
        // The reset request is built from the typed user name, which is why the expected toast
        // repeats that address.
        login.findViewById(R.id.forgotYourPassword).performClick();
        runServices();
        assertEquals("Instructions to reset your password have been sent to erin@club.test.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingYourNameOpensYourFoursomesScoreEntry() throws Exception {
        logInWithGgid("FS-1022"); // the round's second group
        GgidActivity ggid = next(GgidActivity.class);
        GridView players = ggid.findViewById(R.id.grid_view);
        // Cell 2 of the player grid is the third player; its last name is checked before clicking
        // so a reordered grid fails here rather than at the foursome id.
        View olive = players.getChildAt(2);
        assertEquals("GRANT", ((TextView) olive.findViewById(R.id.last_name)).getText().toString());
        olive.findViewById(R.id.layout).performClick();
        runServices();
        // The answer to the player pick arrives asynchronously on the main looper, so the test
        // polls until a screen is queued instead of checking at once.
        waitFor(() -> started().peekNextStartedActivity() != null);
        Intent scores = nextIntent(EnterScoresPagerActivity.class);
        assertEquals(102L, scores.getLongExtra("com.golfgenius.android.leaguegenius.extra.round_id", 0));
        assertEquals(1022L, scores.getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0));
    }

    @Test
    public void leagueListShowsLogosSearchesAndOpensTheChosenLeague() throws Exception {
        logInWithEmail("alex@league.test", "golf1");
        LeagueListActivity leagues = next(LeagueListActivity.class);
        ListView list = leagues.findViewById(android.R.id.list);
        // Logos load asynchronously; both visible rows must hold a real bitmap before the count
        // and logo checks, polling for up to about four seconds.
        waitFor(() -> isLoaded(list, 0) && isLoaded(list, 1));
        assertEquals(2, list.getCount());
        assertTrue("league logos fetched", isLoaded(list, 0) && isLoaded(list, 1));

        ((SearchView) leagues.findViewById(R.id.searchFoursome)).setQuery("thurs", false);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Thursday Night League", text(list.getChildAt(0), R.id.league_item_name));
        shadowOf(list).performItemClick(0);
        Intent dashboard = nextIntent(DashboardActivity.class);
        assertEquals(1L, dashboard.getLongExtra(GeniusActivity.EXTRA_LEAGUE_ID, 0));
        // The manage flag comes from the chosen league, so this checks that the list passes the
        // row's own data on.
        assertTrue(dashboard.getBooleanExtra(GeniusActivity.EXTRA_CAN_MANAGE, false));
    }

    @Test
    public void everyDashboardItemOpensWhatItsCodeOpens() throws Exception {
        logInWithEmail("alex@league.test", "golf1");
        LeagueListActivity leagues = next(LeagueListActivity.class);
        // Row 1 is used because the list keeps the server's order, so the second row is the
        // managed league.
        shadowOf((ListView) leagues.findViewById(android.R.id.list)).performItemClick(1); // Thursday Night League (the list keeps the server's order by name), which Alex manages
        Intent dashboard = nextIntent(DashboardActivity.class);

        // Each call rebuilds a dashboard from the same intent, so one item's navigation cannot
        // affect the next item.
        assertItemOpens(dashboard, R.string.dashboard_scores_title, FoursomesActivity.class, null);
        assertItemOpens(dashboard, R.string.dashboard_leaderboard_title, WebActivity.class, "lb?league_id=1");
        assertItemOpens(dashboard, R.string.dashboard_upload_photo_title, AlbumListActivity.class, null);
        assertItemOpens(dashboard, R.string.dashboard_scorecards_title, RoundListActivity.class, null);
        assertItemOpens(dashboard, R.string.dashboard_teesheets_title, RoundListActivity.class, null);
        assertItemOpens(dashboard, R.string.dashboard_member_portal_title, MemberPortalActivity.class, null);
        assertItemOpens(dashboard, R.string.dashboard_round_settings_title, RoundSettingsActivity.class, null);
        assertItemOpens(dashboard, R.string.dashboard_terms_title, WebActivity.class, "terms_and_conditions");
        assertItemOpens(dashboard, R.string.dashboard_privacy_title, WebActivity.class, "privacy_policy");
        assertItemOpens(dashboard, R.string.dashboard_logout_title, LoginActivity.class, null);

        DashboardActivity menu = start(DashboardActivity.class, dashboard);
        menu.findViewById(R.id.list_btn).performClick();
        // The menu closes before the list button navigates, so a second of looper time is needed
        // before the league list is queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        nextIntent(LeagueListActivity.class);

        // Come from the club's event (HomeActivity marks it), the log-out item exits to the club instead.
        app().getSharedPreferences("ENTER_SCORES_PREFS", Context.MODE_PRIVATE).edit().putBoolean("comes_from_uk", true).commit();
        assertItemOpens(dashboard, R.string.dashboard_exit_event, HomeActivity.class, null);
    }

    // ---- routing rules and error codes ----

    @Test
    public void ggidCodesRouteByTheirType() throws Exception {
        logInWithGgid("PL-ALEX");
        // A player code skips GgidActivity entirely and opens the digital scorecard description
        // with player id "5001" as a string.
        assertEquals("5001", nextIntent(DigitalScorecardsDescriptionActivity.class).getStringExtra("player_id"));

        logInWithGgid("SS-FRONT");
        // Scoring-station and event codes first show GgidActivity, whose own service run produces
        // the final screen.
        next(GgidActivity.class);
        runServices();
        // The round id travels as the string "102" here, unlike the long extras used elsewhere.
        assertEquals("102", nextIntent(ScoringStationsDescriptionActivity.class).getStringExtra("roundId"));

        logInWithGgid("EV-THU");
        next(GgidActivity.class);
        runServices();
        // An event code opens the dashboard with a round to forward to, here 102.
        assertEquals(102L, nextIntent(DashboardActivity.class).getLongExtra(DashboardActivity.EXTRA_FORWARD_TO_ROUND_ID, 0));

        start(LoginActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.league-app.example/login?customer=maple-key-11&member=MR-0101&ggid=FS-3011")));
        runServices();
        GgidActivity event = next(GgidActivity.class);
        // The grid is sized for a foursome, but only two cells are visible players; hidden cells
        // are not counted.
        assertEquals(2, visiblePlayers(event.findViewById(R.id.grid_view)));

        // Continue with no initials asks for them and looks no one up.
        event.findViewById(R.id.ggid_btn_continue).performClick();
        // With the initials field empty, Continue only shows the ggid_empty toast.
        assertEquals(event.getString(R.string.ggid_empty), ShadowToast.getTextOfLatestToast());
        idle();
        // Draining the queued services without running them confirms that no FIND_USER request was
        // started.
        for (Intent service; (service = started().getNextStartedService()) != null; ) {
            assertFalse(service.getAction().endsWith("FIND_USER"));
        }
        // Initials pick the player: Chris Dunn's foursome opens for score entry.
        ((EditText) event.findViewById(R.id.ggid_edit_initials)).setText("CD");
        // With initials filled in, Continue looks the player up; the foursome id 3011 comes from
        // the same FS-3011 code as the link.
        event.findViewById(R.id.ggid_btn_continue).performClick();
        runServices();
        waitFor(() -> started().peekNextStartedActivity() != null);
        assertEquals(3011L, nextIntent(EnterScoresPagerActivity.class).getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0));
    }

    @Test
    public void emailLoginRoutesByClubsAndLeagues() throws Exception {
        logInWithEmail("sam@league.test", "golf2");
        Intent sams = nextIntent(DashboardActivity.class);
        // A single-league account goes straight to the dashboard, flagged with onlyOneLeague.
        assertTrue(sams.getBooleanExtra("onlyOneLeague", false));
        // dashboardItem returns null when no section holds that title, so absence is asserted
        // directly.
        assertNull("round settings are for managers", dashboardItem(start(DashboardActivity.class, sams), app().getString(R.string.dashboard_round_settings_title)));
        // Drains any screens left queued so the next nextIntent sees only the next log-in's
        // result.
        forgetStartedScreens();

        logInWithEmail("alex@league.test", "golf1");
        nextIntent(LeagueListActivity.class);

        logInWithEmail("dana@club.test", "club2");
        // A club account with no further club choice asks for a CDH number next.
        nextIntent(CdhNumberActivity.class);

        logInWithEmail("erin@club.test", "club3");
        // With several clubs the whole list, 3 entries, is passed on for selection.
        assertEquals(3, ((java.util.List<?>) nextIntent(SelectClubActivity.class).getSerializableExtra("CLUB_LIST")).size());

        // Finn's only club has no club product: the league log-in takes over, with his distance units.
        logInWithEmail("finn@club.test", "club4");
        nextIntent(DashboardActivity.class);
        // After this log-in, getDistanceUnits must return the meter text.
        assertEquals(app().getString(R.string.meter_text), LoginActivity.getDistanceUnits(app(), false));
    }

    @Test
    public void loginErrorCodesShowTheirDialogs() throws Exception {
        // Each assertDialog reads only the latest dialog, so each log-in must be checked before
        // the next one opens another dialog.
        logInWithGgid("NOPE-1"); // 5
        assertDialog(R.string.dialog_login_error_title, "The GGID code NOPE-1 is not valid.");

        logInWithEmail("pat@other.test", "golf5"); // 5 with open_gtg
        assertDialog(R.string.dialog_open_gtg_title, "This account belongs to another app. Open it there?");
        // For the open_gtg case the dialog title is replaced with server text, so the title is
        // read a second time here.
        assertEquals("Open the Other App", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        logInWithEmail("olive@league.test", "golf3"); // 16
        assertDialog(R.string.dialog_update_title, app().getString(R.string.dialog_update_msg));

        logInWithEmail("nina@league.test", "golf4"); // 17
        assertDialog(R.string.dialog_login_error_title, app().getString(R.string.no_mobile_apps_access));
        // None of the failed log-ins above may have queued a screen.
        assertNull(started().getNextStartedActivity());
    }

    // ---- helpers ----

    private static LoginActivity logInWithGgid(String code) throws Exception {
        // The GGID field is filled without clicking email_layout, so the login button sends the
        // GGID form.
        LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        ((EditText) login.findViewById(R.id.login_edit_ggid)).setText(code);
        login.findViewById(R.id.login_btn_login).performClick();
        runServices();
        return login;
    }

    private static LoginActivity logInWithEmail(String email, String password) throws Exception {
        // Starts a fresh LoginActivity every time, so earlier activities in the same test do not
        // interfere.
        LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        fillEmailForm(login, email, password);
        return login;
    }

    private static void fillEmailForm(LoginActivity login, String email, String password) throws Exception {
        // Selecting the email form must come before typing; the user name and password are then
        // sent with the login button.
        login.findViewById(R.id.email_layout).performClick();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        runServices();
    }

    /** Clicks the dashboard item with that title on a fresh dashboard and checks the screen it opens. */
    private static void assertItemOpens(Intent dashboard, int titleRes, Class<? extends Activity> target, String url) throws Exception {
        // Each item is clicked from a fresh ServiceManager so the previous item's service state
        // does not carry over.
        ServiceManager.getInstance().destroy();
        DashboardActivity menu = start(DashboardActivity.class, dashboard);
        View item = dashboardItem(menu, menu.getString(titleRes));
        assertNotNull("no item " + menu.getString(titleRes), item);
        item.performClick();
        runServices();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the menu closes before it navigates
        Intent opened = nextIntent(target);
        // The URL is checked as a substring of the data string, which is also used as the failure
        // message.
        if (url != null) assertTrue(opened.getDataString(), opened.getDataString().contains(url));
        // Drains the queue so the next item's nextIntent does not pick up a screen left by this
        // one.
        forgetStartedScreens();
    }

    private static View dashboardItem(DashboardActivity menu, String title) {
        // Searches the three sections in this order and returns the first item whose title text
        // matches exactly.
        for (int section : new int[]{R.id.on_the_course_content, R.id.other_content, R.id.legal_content}) {
            ViewGroup items = menu.findViewById(section);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                // The root_layout child is returned because that view takes the click, not the
                // item container.
                if (title.equals(text(item, R.id.dashboard_item_title))) return item.findViewById(R.id.root_layout);
            }
        }
        // null means no section has an item with that title, which callers use to assert that an
        // item is missing.
        return null;
    }

    private static boolean isLoaded(ListView list, int row) {
        // A row that is not laid out yet has no child view and counts as not loaded.
        View child = list.getChildAt(row);
        Drawable logo = child == null ? null : ((ImageView) child.findViewById(R.id.league_item_thumb)).getDrawable();
        // An exact BitmapDrawable class match with a non-null bitmap is required, so a placeholder
        // drawable of any other class does not count.
        return logo != null && logo.getClass() == BitmapDrawable.class && ((BitmapDrawable) logo).getBitmap() != null;
    }

    private static int visiblePlayers(GridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts as a player only when its layout is VISIBLE.
            if (grid.getChildAt(i).findViewById(R.id.layout).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    private static String text(Object parent, int id) {
        // Accepts an Activity or a View; any other object fails the cast, as does an id whose view
        // is not a TextView.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void assertDialog(int titleRes, String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing; the title is compared with the resource string and the
        // message with the literal text.
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(titleRes), shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Where the screens and services the app starts are recorded. */
    private static ShadowApplication started() {
        // Robolectric records startActivity and startService calls here instead of performing
        // them.
        return shadowOf(app());
    }

    /** The next screen started, which must be of that class. */
    private static Intent nextIntent(Class<? extends Activity> cls) {
        // Takes one entry off the queue, so every call consumes a screen even when the assertions
        // that follow fail.
        Intent intent = started().getNextStartedActivity();
        assertNotNull("no screen started, expected " + cls.getSimpleName(), intent);
        // Compares full class names, so a class with the same simple name in another package does
        // not match.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void forgetStartedScreens() {
        // Each call removes one recorded intent; the empty loop runs until the queue is empty.
        while (started().getNextStartedActivity() != null) {
        }
    }

    private static <T extends Activity> T next(Class<T> cls) {
        // The recorded intent is only a request, so the activity is built from it here to carry on
        // as the app would.
        return start(cls, nextIntent(cls));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards runs what
        // those callbacks posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task due on the main looper right now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers of Retrofit and the image loader land there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 400 rounds of 10 ms, about four seconds, without failing; the caller's
        // next assertion reports the timeout.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Runs, as the IntentService would, every GeniusService task the app started, delivering each result. */
    private static void runServices() throws Exception {
        // onHandleIntent is not public, so it is looked up on CallbackService and made accessible
        // to call it directly.
        Method handle = CallbackService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Idling first lets clicks and posted tasks queue their service intents before the loop
        // reads them.
        idle();
        Intent intent;
        while ((intent = started().getNextStartedService()) != null) {
            // Only GeniusService intents are run; others are taken off the queue and dropped.
            if (GeniusService.class.getName().equals(intent.getComponent().getClassName())) {
                GeniusService service = Robolectric.buildService(GeniusService.class, intent).create().get();
                // The task runs synchronously on the test thread instead of on a worker thread, so
                // its result is queued before the next idle.
                handle.invoke(service, intent);
            }
            // Idling after each task delivers its result, which may queue more services that the
            // same loop then runs.
            idle();
        }
    }
}
