/*
 * Drives the club screens end to end under Robolectric: each test logs in through LoginActivity,
 * follows the intent each screen starts, builds the next activity from that intent and clicks its
 * views as a user would. Because activities are built one at a time, navigation is checked with
 * next(), pop-up results are handed back with receiveResult, and services the app starts are run
 * by hand in runServices. Server replies come on real threads, so await polls a condition while
 * idle advances the main looper. The Browser shadow makes WebView fetch pages over HTTP with
 * CookieManager's cookies and answer value-reading scripts; static state in HomeActivity and
 * Picasso is reset in setUp.
 */
package com.torsaza.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.client.LoginHandler;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.ui.GgidActivity;
import com.alrilio.android.leaguegenius.ui.LeagueListActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.golfgenius.android.golf_canada.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.torsaza.Model.Section;
import com.torsaza.Ui.Dashboard.ActionBarPopUp;
import com.torsaza.Ui.Dashboard.ClubSelectionPopUp;
import com.torsaza.Ui.Dashboard.CourseDetailsHbhActivity;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.torsaza.Ui.Dashboard.MenuActivity;
import com.torsaza.Ui.Dashboard.WebViewActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Club side (com.torsaza) jobs from the email/password log-in against the server stand-in: club
 * choice, WHS number, Home, event card actions, menu and club web pages. General play is in
 * GeneralPlayTest, which shares the helpers here.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {
    @BeforeClass
    public static void server() {
        StandIn.url();
    }

    @Before
    public void setUp() {
        // Resets the ServiceManager singleton before each test.
        ServiceManager.getInstance().destroy();
        // Home's menu sections and bar buttons are static; start each test as a fresh process would.
        HomeActivity.mSections = new ArrayList<>();
        HomeActivity.actionBarButtons = new ArrayList<>();
        // The manifest lacks Picasso's init provider (merged from its AAR in a Gradle build); do its work.
        try {
            // setSingletonInstance throws IllegalStateException once a singleton exists, which the
            // catch below absorbs.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier test in this JVM
        }
    }

    @Test
    public void job1_choosingAClubStoresItAndAClubWithoutTheProductGoesToTheLeagueLogin() {
        Intent choose = login("erin@club.test", "club3");
        SelectClubActivity select = start(SelectClubActivity.class, choose);
        ViewGroup rows = select.findViewById(R.id.llClubs);
        Button confirm = select.findViewById(R.id.btnConfirm);
        // Three clubs are listed, and Confirm stays disabled until one row is picked.
        assertEquals(3, rows.getChildCount());
        assertFalse(confirm.isEnabled());

        row(rows, R.id.tvClubName, "Lakeside Links").performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The chosen club's ids and settings go to USER_PREFS; CLUBS_PREFS keeps the names of the
        // other two clubs under club_name1 and club_name2.
        Intent chosen = next(select, HomeActivity.class);
        SharedPreferences user = prefs("USER_PREFS");
        assertEquals(12, user.getInt("club_id", 0));
        assertEquals(104, user.getLong("member_id", 0));
        assertEquals("ie", user.getString("country", null));
        assertEquals("Yardage", user.getString("distance_units", null));
        assertEquals("Maple Ridge Golf Club", prefs("CLUBS_PREFS").getString("club_name1", null));
        assertEquals("Old Mill Golf Society", prefs("CLUBS_PREFS").getString("club_name2", null));
        HomeActivity home = start(HomeActivity.class, chosen);
        awaitHome(home);
        assertEquals("Lakeside Links", text(home, R.id.tvSelectedClub));
        // An Irish club has the rules of golf but not England's privacy notice in its menu.
        assertTrue(sectionNames().contains(home.getString(R.string.rules_of_golf)));
        assertFalse(sectionNames().contains(home.getString(R.string.england_privacy_policy)));

        // The same intent from the log-in opens the selection a second time, now picking the club
        // without the product.
        SelectClubActivity again = start(SelectClubActivity.class, choose);
        row(again.findViewById(R.id.llClubs), R.id.tvClubName, "Old Mill Golf Society").performClick();
        again.findViewById(R.id.btnConfirm).performClick();
        // The LeagueListActivity start is only checked after the services started by this choice
        // have run.
        runServices();
        next(again, LeagueListActivity.class);
    }

    @Test
    public void job2_aSavedWhsNumberIsStoredAndOpensGeneralPlay() {
        Intent ask = login("gwen@club.test", "club60");
        CdhNumberActivity cdh = start(CdhNumberActivity.class, ask);

        // Skipping leaves the member without a number (-1): General Play only explains why.
        cdh.findViewById(R.id.tvSkip).performClick();
        // Skipping still opens Home, but with no stored number.
        HomeActivity skipped = start(HomeActivity.class, next(cdh, HomeActivity.class));
        awaitHome(skipped);
        skipped.findViewById(R.id.btnGeneralPlay).performClick();
        assertEquals(skipped.getString(R.string.missing_whs_membership_number), ShadowToast.getTextOfLatestToast());

        ((EditText) cdh.findViewById(R.id.etCdhNumber)).setText("4401600");
        cdh.findViewById(R.id.btnDone).performClick();
        // Saving waits on the server, so the next activity appears only after its reply.
        await(() -> shadowOf(cdh).peekNextStartedActivity() != null);
        Intent saved = next(cdh, HomeActivity.class);
        // The number is kept both in USER_PREFS and on the server for member 160.
        assertEquals(4401600, prefs("USER_PREFS").getInt("member_handicap_network_id", 0));
        assertEquals(4401600, get("api/club_product/members/160").getAsJsonObject("club_data")
                .getAsJsonObject("member").get("handicap_network_id").getAsInt());
        HomeActivity home = start(HomeActivity.class, saved);
        awaitHome(home);
        home.findViewById(R.id.btnGeneralPlay).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, CourseDetailsHbhActivity.class);
    }

    @Test
    public void job3_homeShowsTheClubRefreshesOnPullAndSwitchesClub() {
        Intent choose = login("ivy@club.test", "club62");
        SelectClubActivity select = start(SelectClubActivity.class, choose);
        row(select.findViewById(R.id.llClubs), R.id.tvClubName, "Maple Ridge Golf Club").performClick();
        select.findViewById(R.id.btnConfirm).performClick();
        HomeActivity home = start(HomeActivity.class, next(select, HomeActivity.class));
        awaitHome(home);

        assertEquals("Ivy Stone", text(home, R.id.tvUserName));
        assertEquals("Maple Ridge Golf Club", text(home, R.id.tvSelectedClub));
        // This member's handicap index is shown as "NH".
        assertEquals("NH", text(home, R.id.tvHandicapIndex));
        assertEquals(Arrays.asList("Maple Ridge Events - Saturday Medal"), cardTexts(home, R.id.tvEventName));
        assertEquals(Arrays.asList(home.getString(R.string.btnRegisterEvent)), cardTexts(home, R.id.btnRegister));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnGeneralPlay).getVisibility());
        assertEquals(Arrays.asList("Club", home.getString(R.string.rules_of_golf), home.getString(R.string.england_privacy_policy),
                home.getString(R.string.terms_title), home.getString(R.string.policy_title), home.getString(R.string.sign_out)), sectionNames());
        assertEquals(Arrays.asList("Home", "Events", "Club Info", "Weather", "More"), barNames(home.findViewById(R.id.llNavigationHome)));

        // Ivy registers from another device; a pull reloads today's events.
        get("register?autoregister=true&league_id=3&gcat_mobile_app=true", prefs("USER_PREFS").getString("UK_LOGIN_COOKIE", null));
        pull(home.findViewById(R.id.ptr_layout));
        // Registered members see Check In in place of Register once the pull has reloaded today's
        // events.
        await(() -> cardTexts(home, R.id.btnRegister).equals(Arrays.asList(home.getString(R.string.check_in))));

        home.findViewById(R.id.ivChangeClub).performClick();
        ShadowActivity.IntentForResult popup = shadowOf(home).getNextStartedActivityForResult();
        ClubSelectionPopUp clubs = start(ClubSelectionPopUp.class, popup.intent);
        row(clubs.findViewById(R.id.header), R.id.tvClubName, "Lakeside Links").performClick();
        // Robolectric does not route the pop-up's result back by itself; receiveResult hands its
        // code and intent to Home.
        shadowOf(home).receiveResult(popup.intent, shadowOf(clubs).getResultCode(), shadowOf(clubs).getResultIntent());
        await(() -> cardTexts(home, R.id.tvEventName).equals(Arrays.asList("Lakeside Events - Lakeside Stableford")));
        assertEquals("Lakeside Links", text(home, R.id.tvSelectedClub));
        // The menu is the Irish club's: rules of golf, no England privacy notice.
        await(() -> sectionNames().equals(Arrays.asList("Club", home.getString(R.string.rules_of_golf),
                home.getString(R.string.terms_title), home.getString(R.string.policy_title), home.getString(R.string.sign_out))));
        // Club 12 is now stored, and the club left behind moves into club_name1.
        assertEquals(12, prefs("USER_PREFS").getInt("club_id", 0));
        assertEquals("Maple Ridge Golf Club", prefs("CLUBS_PREFS").getString("club_name1", null));
    }

    @Test
    @Config(shadows = Browser.class)
    public void job4_eventCardsRegisterCheckInAndEnterScores() {
        // The Browser shadow is needed because pageText casts the WebView's shadow to Browser.
        ActivityController<HomeActivity> controller = homeOf("hugo@club.test", "club61");
        HomeActivity home = controller.get();
        clickCard(home, R.id.btnRegister, home.getString(R.string.btnRegisterEvent));
        Intent register = next(home, WebViewActivity.class);
        assertEquals(GeniusApi.BASE_URL + "register?autoregister=true&league_id=3&gcat_mobile_app=true", register.getStringExtra("page_url"));
        WebViewActivity page = start(WebViewActivity.class, register);
        assertTrue(pageText(page).contains("Hugo Price is registered for Maple Ridge Events - Saturday Medal."));

        // Pausing and resuming is what reloads the card after the registration page.
        controller.pause().resume();
        await(() -> cardTexts(home, R.id.btnRegister).equals(Arrays.asList(home.getString(R.string.check_in))));
        clickCard(home, R.id.btnRegister, home.getString(R.string.check_in));
        // Checked in but on no foursome yet: the card turns to a disabled Enter Scores.
        await(() -> cardTexts(home, R.id.btnRegister).equals(Arrays.asList(home.getString(R.string.enter_scores))));
        clickCard(home, R.id.btnRegister, home.getString(R.string.enter_scores));
        // Enter Scores is clickable but only explains, with a toast, while no foursome is
        // assigned.
        assertEquals(home.getString(R.string.you_are_not_on_the_tee_sheet_for_this_round_yet), ShadowToast.getTextOfLatestToast());

        HomeActivity chris = homeOf("chris@club.test", "club1").get();
        // A null text matches the first card with a continue-round button.
        clickCard(chris, R.id.btnContinueRoundEs, null);
        runServices();
        LoginHandler.GgidResponse foursome = next(chris, GgidActivity.class).getParcelableExtra("ggid_response");
        // The game id is compared upper-cased.
        assertEquals("FS-3011", foursome.ggid.toUpperCase());
    }

    @Test
    public void job7_menuOpensPagesTermsPrivacyRulesAndSignsOut() {
        HomeActivity home = homeOf("chris@club.test", "club1").get();
        barButton(home.findViewById(R.id.llNavigationHome), "More").performClick();
        MenuActivity menu = start(MenuActivity.class, next(home, MenuActivity.class));
        assertEquals("Chris Dunn", text(menu, R.id.current_user_name));
        ExpandableListView list = menu.findViewById(R.id.expandableListView);

        clickGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        // Child 1 of the Club group opens an app web page by page id.
        clickChild(list, 0, 1);
        assertEquals("32", next(menu, WebViewActivity.class).getStringExtra("page_id"));
        clickChild(list, 0, 3);
        // Links leaving the app are checked by the data of the started intent, which has no app
        // component to match.
        assertEquals("https://booking.example/maple-ridge", shadowOf(menu).getNextStartedActivity().getDataString());
        clickGroup(list, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.randa.android", shadowOf(menu).getNextStartedActivity().getDataString());
        // Group 2 is not clicked here; groups 3, 4 and 5 are terms, privacy policy and sign-out.
        clickGroup(list, 3);
        assertEquals(GeniusApi.BASE_URL + "terms_and_conditions", next(menu, WebViewActivity.class).getStringExtra("page_url"));
        clickGroup(list, 4);
        assertEquals(GeniusApi.BASE_URL + "privacy_policy", next(menu, WebViewActivity.class).getStringExtra("page_url"));
        clickGroup(list, 5);
        Intent signOut = next(menu, LoginActivity.class);
        assertTrue(signOut.getBooleanExtra("was_logged_out", false));
    }

    @Test
    @Config(shadows = Browser.class)
    public void job8_clubPagesReadHeaderButtonsNavigateAndKeepTheEventsFilter() {
        HomeActivity home = homeOf("chris@club.test", "club1").get();
        home.findViewById(R.id.btnUpcomingEvents).performClick();
        Intent upcoming = next(home, WebViewActivity.class);
        WebViewActivity page = start(WebViewActivity.class, upcoming);
        String url = GeniusApi.BASE_URL;
        assertEquals(url + "pages/31?gcat_mobile_app=true", webView(page).getUrl());
        // Opening upcoming events sets the events filter cookie for the base URL, checked here by
        // its exact JSON text.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("filters_11={\"41\":{\"status\":[\"upcoming_events\",\"my_registrations\"]}}"));

        // Chris is registered for today's event: Tee Sheet first, Edit Registration takes the second slot.
        TextView first = page.findViewById(R.id.first_button);
        TextView second = page.findViewById(R.id.second_button);
        assertEquals(page.getString(R.string.tee_sheet), first.getText().toString());
        // Being registered for today's event gives Tee Sheet the first slot and Edit Registration
        // the second.
        assertEquals(page.getString(R.string.edit_registration), second.getText().toString());
        first.performClick();
        assertEquals(url + "leagues/3/widgets/next_round?round_id=301&teesheet_mobile=true&shared=false", webView(page).getUrl());
        page.findViewById(R.id.back_arrow).performClick();
        // Back and forward move through the history Browser records in loadUrl.
        assertEquals(url + "pages/31?gcat_mobile_app=true", webView(page).getUrl());
        page.findViewById(R.id.forward_arrow).performClick();
        assertTrue(webView(page).getUrl().contains("next_round"));
        page.findViewById(R.id.refresh).performClick();
        // The refresh button reloads the same page once.
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());

        // A bar button with several pages asks which one through ActionBarPopUp.
        barButton(page.findViewById(R.id.llNavigationHome), "Club Info").performClick();
        ShadowActivity.IntentForResult choice = shadowOf(page).getNextStartedActivityForResult();
        ActionBarPopUp popUp = start(ActionBarPopUp.class, choice.intent);
        // Id 0 makes row match the pop-up's row view itself by its text.
        row(popUp.findViewById(R.id.header), 0, "Club News").performClick();
        shadowOf(page).receiveResult(choice.intent, shadowOf(popUp).getResultCode(), shadowOf(popUp).getResultIntent());
        assertEquals(url + "/pages/33?gcat_mobile_app=true", webView(page).getUrl());
        assertTrue(pageText(page).contains("The clubhouse terrace reopens this weekend."));
    }

    // ---- shared steps (also used by GeneralPlayTest) ----

    /** Logs in with e-mail and password on the launcher and returns the screen it opens. */
    static Intent login(String email, String password) {
        // ACTION_MAIN opens the launcher screen; clicking email_layout first brings up the e-mail
        // form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        login.findViewById(R.id.email_layout).performClick();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // The log-in is done by started services, so the next screen's intent only exists after
        // they run.
        runServices();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("log-in opened nothing", next);
        return next;
    }

    /** Logs a one-club member in and waits until Home has loaded. */
    static ActivityController<HomeActivity> homeOf(String email, String password) {
        Intent home = login(email, password);
        // Only a one-club member goes straight to Home; anyone else fails here.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        awaitHome(controller.get());
        return controller;
    }

    /** Today's events, the handicap and the bottom bar have arrived. */
    static void awaitHome(HomeActivity home) {
        // Home counts as loaded only when the handicap text, at least one event card, the bar
        // buttons and the static menu sections are all present.
        await(() -> !text(home, R.id.tvHandicapIndex).isEmpty()
                && ((ViewGroup) home.findViewById(R.id.llTodaysEvents)).getChildCount() > 0
                && !barNames(home.findViewById(R.id.llNavigationHome)).isEmpty() && !HomeActivity.mSections.isEmpty());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity this one started last, checked to be of the given type. */
    static Intent next(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs every service the app has started, as Android would, and delivers their results. */
    static void runServices() {
        // Services are taken one at a time; any a handled service starts are picked up by the same
        // loop, and idle delivers each one's results before the next.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(GeniusService.class, service).create().handleIntent();
            idle();
        }
    }

    /** Lets posted and delayed work run (the stand-in answers on real threads). */
    static void await(BooleanSupplier done) {
        // Fails after 15 seconds of real time; the condition is checked after each idle, so it is
        // tested once more before the time-out is raised.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // A real sleep gives the server's threads time to answer between looper runs.
            SystemClock.sleep(20);
        }
    }

    static void idle() {
        // Advances the main looper's clock by 200 ms, running posted and delayed tasks due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The child of a list whose view with the given id (0: the child itself) shows the text. */
    static View row(ViewGroup list, int id, String shown) {
        // Returns the first row whose label matches; a missing match throws AssertionError naming
        // the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View label = id == 0 ? row : row.findViewById(id);
            if (label instanceof TextView && ((TextView) label).getText().toString().equals(shown)) return row;
        }
        throw new AssertionError("no row " + shown);
    }

    /** The texts of one view in each of Home's event cards. */
    static List<String> cardTexts(HomeActivity home, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup cards = home.findViewById(R.id.llTodaysEvents);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Cards without a view of this id are skipped, so the list can be shorter than the
            // number of cards.
            View v = cards.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** Clicks the view with this id (and text, unless null) in Home's event cards. */
    static void clickCard(HomeActivity home, int id, String shown) {
        ViewGroup cards = home.findViewById(R.id.llTodaysEvents);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View v = cards.getChildAt(i).findViewById(id);
            // Only the first matching card is clicked.
            if (v != null && (shown == null || ((TextView) v).getText().toString().equals(shown))) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no card button " + shown);
    }

    static List<String> barNames(ViewGroup bar) {
        List<String> out = new ArrayList<>();
        // An empty bar gives an empty list, which awaitHome reads as not loaded yet; the buttons
        // sit inside the bar's first child.
        if (bar.getChildCount() == 0) return out;
        ViewGroup buttons = (ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            out.add(((TextView) buttons.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    static View barButton(ViewGroup bar, String name) {
        return row((ViewGroup) bar.getChildAt(0), R.id.name, name);
    }

    static List<String> sectionNames() {
        List<String> out = new ArrayList<>();
        for (Section s : HomeActivity.mSections) out.add(s.getName());
        return out;
    }

    /** A JSON reply of the stand-in (the app's replies are checked through the app elsewhere). */
    static JsonObject get(String path) {
        // Throws if the reply is not a JSON object.
        return JsonParser.parseString(get(path, null)).getAsJsonObject();
    }

    static String get(String path, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(GeniusApi.HTTPS_BASE_URL + path).openConnection();
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            // Replies of 400 and up are read from the error stream, so their body is returned
            // rather than an IOException raised.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Failures are rethrown unchecked so tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A finger dragging Home's content down by 150dp. */
    private static void pull(View layout) {
        View content = ((ViewGroup) layout).getChildAt(0);
        float x = content.getWidth() / 2f;
        // At least 1 pixel from the top; with density 1 the drag reaches 150 pixels further down.
        float y = Math.max(1, content.getTop() + 10);
        float far = y + 150 * layout.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y + 40},
                {MotionEvent.ACTION_MOVE, far}, {MotionEvent.ACTION_UP, far}}) {
            // Down, a 40-pixel move, a move to the far point and up, all with one timestamp.
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], x, step[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void clickGroup(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Converts the group into its position in the flat list and clicks there with no view, so
        // the list's own expand and click handling runs.
        list.performItemClick(null, flat, list.getExpandableListAdapter().getGroupId(group));
        idle();
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Same as clickGroup, using the packed child position so the child's own id goes to the
        // click listener.
        list.performItemClick(null, flat, list.getExpandableListAdapter().getChildId(group, child));
        idle();
    }

    static WebView webView(WebViewActivity page) {
        return page.findViewById(R.id.webview);
    }

    static String pageText(WebViewActivity page) {
        // Works only in tests that install the Browser shadow with @Config; elsewhere the cast
        // fails.
        return ((Browser) shadowOf(webView(page))).html;
    }

    /**
     * Robolectric's WebView loads nothing and runs no script. This one fetches each page from the
     * stand-in with the cookies the app gave CookieManager, reports it loaded to the app's
     * WebViewClient, and answers the app's document.getElementById('x').value scripts from the
     * page's inputs, as a browser would.
     */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * Body of the last page fetched; empty before any load.
         */
        String html = "";

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Recording the URL in history gives goBack and goForward entries to move between.
            pushEntryToHistory(url);
            show(url);
        }

        @Implementation
        @Override
        protected void goBack() {
            super.goBack();
            // After moving in the history, getUrl gives the new entry, which is fetched again.
            show(getUrl());
        }

        @Implementation
        @Override
        protected void goForward() {
            super.goForward();
            show(getUrl());
        }

        @Implementation
        @Override
        protected void reload() {
            super.reload();
            show(getUrl());
        }

        private void show(String url) {
            String cookie = CookieManager.getInstance().getCookie(url);
            // The URL must start with HTTPS_BASE_URL, whose length is cut off to get the path.
            html = get(url.substring(GeniusApi.HTTPS_BASE_URL.length()), cookie);
            // Tells the app's WebViewClient the page loaded; idle then runs what it posted.
            performSuccessfulPageLoadClientCallbacks();
            idle();
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            Matcher id = Pattern.compile("getElementById\\('([^']+)'\\)\\.value").matcher(script);
            String value = null;
            if (id.find()) {
                // The input must carry its id attribute before its value attribute; "&amp;" in the
                // value becomes "&", so a&amp;b reads as a&b.
                Matcher input = Pattern.compile("<input[^>]*id=\"" + Pattern.quote(id.group(1)) + "\" value=\"([^\"]*)\"").matcher(html);
                if (input.find()) value = input.group(1).replace("&amp;", "&");
            }
            // Results are shaped like those a WebView returns: the value in quotes, or null
            // unquoted.
            String result = value == null ? "null" : "\"" + value + "\"";
            // Posted rather than called directly so the callback arrives later on the main thread,
            // as with a real WebView.
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(result));
        }
    }
}
