/*
 * Opens every screen of the app under Robolectric and checks two things: that each activity the
 * manifest declares was started, and that nothing failed along the way. start() is the one way in
 * for activities. It pauses and stops the screen in front, builds the next one, idles the main
 * looper and runs the GeniusService tasks queued meanwhile. awaitNext() picks the intent a screen
 * asked for out of the shadow application's queue. Failures are not thrown; fail() collects them
 * under the name of the screen in front, so one run reports every broken screen. The three groups
 * share one application instance, and nothing is reset between them.
 */
package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.ui.dcp_station.EnterScores;
import com.alrilio.android.leaguegenius.ui.dcp_station.FoursomeListDCP;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsEnterScoresActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PlayerChoiceActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PopUp;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.ScoreReviewActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.EnterVerificationScoresActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.VerificationScreen;
import com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresMatchPlayActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresMatchPlayExtraHolesActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.EnterScoresScoringStationsActivityV2;
import com.alrilio.android.leaguegenius.ui.scoring_stations.FoursomeListScoringStationsActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.ScoringStationsDescriptionActivity;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Model.Course;
import com.torsaza.Model.Event;
import com.torsaza.Model.Tee;
import com.torsaza.Model.User;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.torsaza.Ui.Dashboard.ActionBarPopUp;
import com.torsaza.Ui.Dashboard.ClubSelectionPopUp;
import com.torsaza.Ui.Dashboard.CourseDetailsHbhActivity;
import com.torsaza.Ui.Dashboard.CourseDetailsTotalScoreActivity;
import com.torsaza.Ui.Dashboard.GeneralPlayActivity;
import com.torsaza.Ui.Dashboard.HoleByHoleActivity;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.torsaza.Ui.Dashboard.MenuActivity;
import com.torsaza.Ui.Dashboard.SelectionPopUp;
import com.torsaza.Ui.Dashboard.TotalScoreActivity;
import com.torsaza.Ui.Dashboard.WebViewActivity;
import com.torsaza.Ui.Login.CdhNumberActivity;
import com.torsaza.Ui.Login.SelectClubActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Every activity of the manifest is created (setup, then the main looper idled and the service
 * tasks it started run) with the extras and the state its caller gives it: log-ins, fetches and
 * the previous screens run against the server stand-in, in the order the app runs them. Where a
 * previous screen opens it, its intent is the one that screen started; otherwise the intent holds
 * the extras its callers put, with the stand-in's seed ids. Nothing may fail on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {
    /**
     * The Robolectric application that every intent, shadow and package query of this test goes
     * through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Class names of every screen start() tried, including those whose build failed. It is a
     * sorted set, so the final comparison with the manifest ignores order and repeats:
     * LoginActivity, started many times, counts once.
     */
    private final Set<String> started = new TreeSet<>();
    /**
     * Controller of the screen in front. start() pauses and stops it before building the next one,
     * and sets it to null when a build throws, so a screen that failed to build is not stopped
     * again.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Label for collected failures. Services and looper tasks that fail while a screen is in front
     * are filed under that screen's name.
     */
    private String currentName;
    /**
     * Holds one line per failure plus at most one stack frame. It must stay empty for the test to
     * pass.
     */
    private final StringBuilder failures = new StringBuilder();

    @BeforeClass
    public static void server() {
        // Called once before the test for its side effects; the returned value is not used here.
        StandIn.url();
    }

    @Test
    public void everyActivityOfTheManifestStarts() throws Exception {
        // A device lists the caller's own task; Robolectric lists none unless told.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        // setTasks replaces the shadow's task list with this single task of two activities.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

        // A device creates every provider of the manifest when the app starts; Robolectric only
        // on first use.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client forces the provider to be created. The client is closed at once
            // because only that creation is wanted.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }

        // Each group runs straight after the previous one in the same application, so log-in
        // sessions and whatever earlier screens stored are still there.
        leagueScreens();
        ggidScreens();
        clubScreens();

        Set<String> manifest = new TreeSet<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // ActivityInfo.name is the fully qualified class name, the same form that start()
            // records from each intent's component.
            manifest.add(info.name);
        }
        // Checked first, so a run with errors reports them rather than only a set difference. A
        // screen whose build failed is still in started, so it never shows up as missing.
        assertEquals("", failures.toString());
        // Fails when a declared screen was never reached, or when a started screen is not
        // declared.
        assertEquals(manifest, started);
    }

    /** League log-in (two leagues), league 1, its round 102 (today) and foursome 1021. */
    private void leagueScreens() throws Exception {
        // Started as a launcher would start it, with ACTION_MAIN and no extras, before the
        // explicit log-ins below.
        start(new Intent(Intent.ACTION_MAIN).setClass(app, LoginActivity.class));
        Activity leagues = start(logIn("alex@league.test", "golf1", null, LeagueListActivity.class));
        ListView leagueList = leagues.findViewById(android.R.id.list);
        // A loader fills this list, so both rows are awaited (up to 10 s) before they are read.
        awaitRows(leagueList, 2);
        // The loop walks the rows until the adapter reports the league name that league() passes
        // with id 1. The click then opens that league whatever order the server returns.
        int position = 0;
        while (!"Thursday Night League".equals(
                ((LeagueListActivity.LeagueAdapter) leagueList.getAdapter()).getLeagueName(position))) position++;
        // A null view is enough here: performItemClick only hands the position and id to the
        // list's click listener, which asks for the dashboard.
        leagueList.performItemClick(null, position, leagueList.getAdapter().getItemId(position));
        start(awaitNext(DashboardActivity.class));

        // Runs on the test thread outside any screen, so errors here are thrown rather than
        // collected. The rounds, the albums and round 102's foursomes are stored before the
        // screens that list them open.
        service(GeniusService.ACTION_FETCH_LEAGUE_ROUNDS, new Intent().putExtra(GeniusService.EXTRA_LEAGUE_ID, 1L)
                .putExtra(GeniusService.EXTRA_ROUND_MODE, "scores").putExtra("mobile", "on"));
        service(GeniusService.ACTION_FETCH_LEAGUE_ALBUMS, new Intent().putExtra(GeniusService.EXTRA_LEAGUE_ID, 1L));
        fetchFoursomes(102L);

        // league() adds the league id, name and manage flag that each league screen receives from
        // its caller.
        start(league(RoundListActivity.class).putExtra("click_source", "enter_scores"));
        start(league(RoundSettingsActivity.class));
        start(league(EditRoundSettingsActivity.class).putExtra("round_settings_name", "real_time_mode"));
        start(league(LeaderboardActivity.class).putExtra(LeaderboardActivity.EXTRA_ROUND_ID, 102L));
        // round_id goes as the String "102" here, not as a long like the other round ids. The data
        // URL is GeniusApi.URL_TEESHEET filled with league 1 and round 102.
        start(league(LaunchShowsActivity.class).putExtra("round_id", "102")
                .putExtra(LaunchShowsActivity.EXTRA_TITLE, "Week 2")
                .setData(Uri.parse(String.format(GeniusApi.URL_TEESHEET, 1L, 102L))));
        start(league(ScorecardActivity.class).putExtra(ScorecardActivity.EXTRA_ROUND_ID, 102L)
                .putExtra(ScorecardActivity.EXTRA_ROUND_NAME, "Week 2").putExtra("real_time_mode", "true")
                .putExtra(ScorecardActivity.EXTRA_AUTO_SELECT_FIRST_EDITABLE, true).putExtra("show_back_btn", true));

        FoursomesActivity foursomes = (FoursomesActivity) start(league(FoursomesActivity.class)
                .putExtra(FoursomesActivity.EXTRA_ROUND_ID, 102L).putExtra("show_back_btn", true)
                .putExtra(FoursomesActivity.EXTRA_TITLE, "Week 2"));
        // Waits for the first foursome row, then clicks it; the click asks for the score entry
        // pager.
        clickFirstRow(foursomes);
        // Kept so the older score entry screens below can be started with the same extras.
        Intent scoring = awaitNext(EnterScoresPagerActivity.class);
        EnterScoresPagerActivity pager = (EnterScoresPagerActivity) start(scoring);
        // Once every score of the card is in, the score entry asks to confirm them; "view
        // scorecard" builds the summary's tables and opens it.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EnterScoresFragment) {
                // showConfirmationDialog is private, so it is reached by reflection. Only the
                // first EnterScoresFragment is asked, hence the break, so a single dialog is
                // shown.
                Method confirm = EnterScoresFragment.class.getDeclaredMethod("showConfirmationDialog");
                confirm.setAccessible(true);
                confirm.invoke(fragment);
                break;
            }
        }
        // The latest dialog is the one just shown. Its positive button is the choice that asks for
        // the summary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start(awaitNext(EnterScoresSummary.class));
        // new Intent(scoring) copies the pager's intent, extras included; only the class is
        // replaced.
        for (Class<? extends Activity> older : Arrays.asList(EnterScoresActivity.class, EnterScoresActivityV2.class,
                EditScoreActivity.class)) {
            start(new Intent(scoring).setClass(app, older));
        }
        start(league(SelectScorecardActivity.class).putExtra(SelectScorecardActivity.EXTRA_ROUND_ID, 102L)
                .putExtra(SelectScorecardActivity.EXTRA_FOURSOME_ID, 1021L)
                .putExtra(FoursomesActivity.EXTRA_LAST_HOLE_MOBILE, 3)
                .putExtra(FoursomesActivity.EXTRA_SHOTGUN_HOLE, 1));

        start(league(AlbumListActivity.class));
        start(league(UploadPhotoActivity.class).putExtra(UploadPhotoActivity.EXTRA_ALBUM_ID, 1L));
        // The gallery receives the album id under this full key string, not through a constant.
        start(league(GalleryActivity.class).putExtra("com.alrilio.android.leaguegenius.extra.ALBUM_ID", 1L));
        start(league(MemberPortalActivity.class));
        start(league(PageListActivity.class).putExtra(PageListActivity.EXTRA_SECTION_ID, 1L)
                .putExtra(PageListActivity.EXTRA_SECTION_NAME, "League Info"));
        start(league(WebActivity.class).putExtra(WebActivity.EXTRA_TITLE, "Leaderboard")
                .putExtra(WebActivity.EXTRA_ALLOW_LANDSCAPE, true).putExtra("show_menu", true)
                .setData(Uri.parse(String.format(GeniusApi.URL_LEAGUE_LEADERBOARD, 1L))));
        // These screens read the round id under a key with a different package prefix. Their
        // colour is LEAGUE_1_COLOUR.
        start(league(FoursomeListDCP.class).putExtra("com.golfgenius.android.leaguegenius.extra.round_id", 102L)
                .putExtra("round_name", "Week 2").putExtra("league_color", LEAGUE_1_COLOUR)
                .putExtra("id_dcp", true).putExtra("dcp_type", "skill").putExtra("dcp_skill_drive", true));
        start(league(EnterScores.class).putExtra("com.golfgenius.android.leaguegenius.extra.round_id", 102L)
                .putExtra("league_color", LEAGUE_1_COLOUR).putExtra("foursome_position", 0)
                .putExtra("id_dcp", true).putExtra("dcp_type", "skill").putExtra("dcp_skill_drive", true));
    }

    /** GGID log-ins: league code, player code (digital scorecard), scoring and verification stations. */
    private void ggidScreens() throws Exception {
        // A league code log-in ends at GgidActivity itself.
        start(logIn(null, null, "LG-THU", GgidActivity.class));

        Activity description = start(logIn(null, null, "PL-ALEX", DigitalScorecardsDescriptionActivity.class));
        // Continue queues the round fetch. runServices() runs it, and its answer asks for player
        // choice.
        description.findViewById(R.id.ss_continue_btn).performClick();
        runServices();
        start(awaitNext(PlayerChoiceActivity.class));
        // Opened straight from their callers' extras rather than by clicking through.
        start(league(DigitalScorecardsEnterScoresActivity.class)
                .putExtra("com.golfgenius.android.leaguegenius.extra.round_id", 102L)
                .putExtra("league_color", LEAGUE_1_COLOUR).putExtra("league_name", "Thursday Night League"));
        start(league(ScoreReviewActivity.class).putExtra("league_name", "Thursday Night League")
                .putExtra("league_color", LEAGUE_1_COLOUR).putExtra("comes_from_enter_scores", true));
        start(league(PopUp.class).putExtra("show_legend", true).putExtra("last_refresh", "10:30 AM"));

        // Each station log-in returns the station's description screen, with GgidActivity already
        // started and stopped behind it.
        Activity station = stationDescription("SS-FRONT");
        // Done before Continue; see fetchFoursomes.
        fetchFoursomes(102L);
        station.findViewById(R.id.ss_continue_btn).performClick();
        Activity list = start(awaitNext(FoursomeListScoringStationsActivity.class));
        clickFirstRow(list);
        start(awaitNext(EnterScoresScoringStationsActivityV2.class));

        station = stationDescription("SS-MATCH");
        // The match play station lists round 201, so its foursomes are fetched instead of round
        // 102's.
        fetchFoursomes(201L);
        station.findViewById(R.id.ss_continue_btn).performClick();
        FoursomeListScoringStationsActivity matchList = (FoursomeListScoringStationsActivity)
                start(awaitNext(FoursomeListScoringStationsActivity.class));
        clickFirstRow(matchList);
        start(awaitNext(EnterScoresMatchPlayActivity.class));
        // The same group from the extra holes tab.
        matchList.showSsEnterScoresActivity(2011L, EnterScoresMatchPlayExtraHolesActivity.class);
        // The call above, made on the list that is now stopped, recorded another start, and that
        // start is awaited here.
        start(awaitNext(EnterScoresMatchPlayExtraHolesActivity.class));

        station = stationDescription("VS-POP");
        station.findViewById(R.id.ss_continue_btn).performClick();
        // Continue on a verification station queues its own fetch, which has to run before the
        // list can open.
        runServices();
        Activity verification = start(awaitNext(FoursomeListScoringVerificationActivity.class));
        // Pace of play: a group seen at the checkpoint opens its completed hole, the others the
        // pace of play screen.
        ListView groups = verification.findViewById(R.id.listView);
        // Keyed by class name in insertion order: one intent per pace of play screen, taken from
        // the first row that opened it.
        Map<String, Intent> opened = new LinkedHashMap<>();
        // Waits for at least two groups before clicking through them all.
        awaitRows(groups, 2);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            click(groups, i);
            // Drains every start the click queued before the next click, so each intent is tied to
            // the row that asked for it. Starts of other screens are dropped.
            for (Intent intent; (intent = next()) != null; ) {
                if (intent.getComponent().getClassName().contains(".pace_of_play.")) {
                    opened.putIfAbsent(intent.getComponent().getClassName(), intent);
                }
            }
        }
        // Started only after every row was clicked, so the list stays in front while it is
        // clicked.
        for (Intent intent : opened.values()) start(intent);

        // A verification station without pace of play opens a group's scores, then their check.
        start(league(EnterVerificationScoresActivity.class)
                .putExtra(EnterVerificationScoresActivity.EXTRA_ROUND_ID, 102L)
                .putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 1021L)
                .putExtra("round_name", "Week 2").putExtra("can_edit", "true").putExtra("current_foursome_number", 0)
                .putExtra("scoringStation", new ScoringStationRange(1, 1))
                .putExtra("can_add_extra_holes", false).putExtra("can_enter_scores", false)
                .putExtra("can_enter_after_verification", "true").putExtra("display_existing_scores", "true"));
        // Three stored scores, padded with "-1" up to 21 entries.
        ArrayList<String> stored = new ArrayList<>(Arrays.asList("4", "5", "2"));
        while (stored.size() < 21) stored.add("-1");
        // total_verify is 36, the sum of the nine entries of verify_scores that are not "-1":
        // 4+5+2+5+4+3+4+5+4.
        start(league(VerificationScreen.class)
                .putExtra("verify_scores", "4,5,2,5,4,3,4,5,4,-1,-1,-1,-1,-1,-1,-1,-1,-1,")
                .putStringArrayListExtra("player_scores", stored).putExtra("can_edit", "true")
                .putExtra("leagueColor", LEAGUE_1_COLOUR).putExtra("roundId", 102L).putExtra("foursomeId", 1021L)
                .putExtra("currentPlayerNo", 0).putExtra("firstPlayerNo", 0).putExtra("total_verify", 36)
                .putExtra("display_existing_scores", "true").putExtra("can_enter_after_verification", "true")
                .putExtra("scoringStation", new ScoringStationRange(1, 1)).putExtra("player_name", "Alex Morgan"));
    }

    /** Club log-ins: one club (home), one without a handicap number, three clubs; general play. */
    private void clubScreens() throws Exception {
        // Each club log-in stops at the screen its account leads to; only the third reaches the
        // home screen.
        start(logIn("dana@club.test", "club2", null, CdhNumberActivity.class));
        start(logIn("erin@club.test", "club3", null, SelectClubActivity.class));
        HomeActivity home = (HomeActivity) start(logIn("chris@club.test", "club1", null, HomeActivity.class));
        // General play asks for the course details screen. Its intent is kept for the total score
        // variant below.
        home.findViewById(R.id.btnGeneralPlay).performClick();
        Intent courses = awaitNext(CourseDetailsHbhActivity.class);
        start(courses);

        // HomeActivity keeps the logged-in user and the chosen club in static fields. They are
        // read here to build the extras its own screens pass.
        User user = HomeActivity.user;
        Club club = HomeActivity.selectedClub;
        ServerAPI api = NetworkInstance.getNetworkInstance().getServerAPI();
        String cookie = GeniusApi.getRecentSessionCookie(app);
        // execute() calls the server synchronously on the test thread, with the session cookie the
        // log-in stored.
        List<Event> events = api.getTodaysEvents(cookie, club.getId(), club.getMember().getId()).execute().body()
                .getEvents();
        start(new Intent(app, GeneralPlayActivity.class).putExtra(HomeActivity.USER_TAG, user)
                .putExtra(HomeActivity.SELECTED_CLUB_TAG, club)
                .putExtra(HomeActivity.TODAYS_EVENTS_TAG, (Serializable) events));
        // Same extras as the hole-by-hole course details; only the class changes.
        start(new Intent(courses).setClass(app, CourseDetailsTotalScoreActivity.class));

        // The club's first course. Its tees feed the selection popup and the check-in.
        Course course = api.getCourses(cookie, club.getId()).execute().body().getCourses().get(0);
        ArrayList<String> tees = new ArrayList<>();
        for (Tee tee : course.getTees()) tees.add(tee.getName());
        start(new Intent(app, SelectionPopUp.class).putStringArrayListExtra("items", tees));

        // Formats the current time in UTC as yyyy-MM-dd HH:mm:ss for the check-in request.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = utc.format(new Date());
        // Checks in on the course's first tee. The returned CheckInData is what both score screens
        // below receive.
        CheckInData checkIn = api.checkIn(cookie, club.getMember().getId(), course.getTees().get(0).getId(), 1, now,
                "Dana Wells").execute().body();
        start(new Intent(app, HoleByHoleActivity.class).putExtra("USER", user).putExtra("SELECTED_CLUB", club)
                .putExtra("CHECK_IN", checkIn).putExtra("SELECTED_COURSE", course)
                .putExtra("SELECTED_HOLE", 1).putExtra("CONTINUE_ROUND", false));
        start(new Intent(app, TotalScoreActivity.class).putExtra("SELECTED_CLUB", club).putExtra("CHECK_IN", checkIn)
                .putExtra("CONTINUE_ROUND", false));

        start(new Intent(app, MenuActivity.class));
        start(new Intent(app, WebViewActivity.class).putExtra("page_id", "31").putExtra("comes_from_home", true)
                .putExtra("cookie", cookie));
        // comes_from names the home screen's class as a string.
        start(new Intent(app, ActionBarPopUp.class)
                .putStringArrayListExtra("links", new ArrayList<>(Arrays.asList("32", "33")))
                .putStringArrayListExtra("links_name", new ArrayList<>(Arrays.asList("Course Guide", "Club News")))
                .putExtra("comes_from", "com.torsaza.Ui.Dashboard.HomeActivity"));
        // One club name and one logo URL, both from the club the home screen selected.
        start(new Intent(app, ClubSelectionPopUp.class)
                .putStringArrayListExtra("club_names", new ArrayList<>(Arrays.asList(club.getName())))
                .putStringArrayListExtra("club_logos", new ArrayList<>(Arrays.asList(club.getLogoUrl()))));
    }

    /**
     * The league colour handed to the DCP and digital scorecard screens as an int.
     * DigitalScorecardsJobsTest expects the same rgb value on the landing's continue button.
     */
    private static final int LEAGUE_1_COLOUR = Color.rgb(0, 102, 204);

    /** A GGID log-in of a station: GgidActivity finds the guest user and opens the station. */
    private Activity stationDescription(String ggid) throws Exception {
        // GgidActivity comes first; it then starts the description screen itself.
        start(logIn(null, null, ggid, GgidActivity.class));
        return start(awaitNext(ScoringStationsDescriptionActivity.class));
    }

    /**
     * Log-in screen as after a log-out (no auto log-in): fills the form, presses log in, runs the
     * service; returns the start of the screen it opens.
     */
    private Intent logIn(String email, String password, String ggid, Class<? extends Activity> screen)
            throws Exception {
        Activity login = start(new Intent(app, LoginActivity.class).putExtra("was_logged_out", true));
        // Clicking the email or GGID layout switches the form to that way of logging in. Null
        // arguments become empty fields.
        login.findViewById(ggid == null ? R.id.email_layout : R.id.ggid_layout).performClick();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email == null ? "" : email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password == null ? "" : password);
        ((EditText) login.findViewById(R.id.login_edit_ggid)).setText(ggid == null ? "" : ggid);
        // The click queues the log-in task; runServices() runs it and delivers its answer, which
        // asks for the next screen.
        login.findViewById(R.id.login_btn_login).performClick();
        runServices();
        return awaitNext(screen);
    }

    /** The league screens' intent as startGeniusActivity passes it on. */
    private Intent league(Class<? extends Activity> cls) {
        return new Intent(app, cls).putExtra(GeniusActivity.EXTRA_LEAGUE_ID, 1L)
                .putExtra(GeniusActivity.EXTRA_LEAGUE_NAME, "Thursday Night League")
                .putExtra(GeniusActivity.EXTRA_CAN_MANAGE, true);
    }

    private void clickFirstRow(Activity activity) throws InterruptedException {
        // The lists of these screens use android.R.id.list.
        click(activity.findViewById(android.R.id.list), 0);
    }

    /** Clicks a row once the list's loader has delivered it. */
    private void click(ListView list, int position) throws InterruptedException {
        awaitRows(list, position + 1);
        // getView builds a fresh row view for the click, and the position and id are passed as a
        // real tap would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    private void awaitRows(ListView list, int rows) throws InterruptedException {
        // Gives up after 10 s of wall-clock time and returns quietly, even with fewer rows. Each
        // pass lets loaders deliver through settle().
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getCount() < rows
                && System.currentTimeMillis() < end; ) {
            settle();
        }
    }

    private Activity start(Intent intent) throws Exception {
        // A null intent means awaitNext timed out. This is the one failure thrown at once, since
        // the walk cannot go on without the screen.
        assertNotNull("no next screen", intent);
        if (current != null) {
            try {
                // Paused and stopped but not destroyed, so earlier screens stay alive. Errors here
                // are filed under the screen being left.
                current.pause().stop();
            } catch (Throwable t) {
                fail(t);
            }
        }
        // Recorded before the build, so a screen that fails to build still matches the manifest
        // and shows up in failures instead.
        currentName = intent.getComponent().getClassName();
        started.add(currentName);
        try {
            // setup() runs create, start, post-create and resume, then makes the window visible.
            current = Robolectric.buildActivity(Class.forName(currentName).asSubclass(Activity.class), intent).setup();
        } catch (Throwable t) {
            current = null;
            fail(t);
            return null;
        }
        // The looper runs first, so tasks posted by onCreate or onResume run and queue their
        // services; then those services run.
        idle();
        runServices();
        return current.get();
    }

    /** Idles the main looper; what goes wrong there counts against the screen in front. */
    private void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            fail(t);
        }
    }

    private void fail(Throwable t) {
        // Walks to the deepest cause: an InvocationTargetException from HANDLE.invoke, for
        // example, is reported as the exception that onHandleIntent threw.
        Throwable cause = t;
        while (cause.getCause() != null) cause = cause.getCause();
        failures.append(currentName).append(": ").append(cause).append('\n');
        // Adds only the first frame whose class name starts with "com.", to show where in those
        // packages it happened.
        for (StackTraceElement e : cause.getStackTrace()) {
            if (e.getClassName().startsWith("com.")) {
                failures.append("    at ").append(e).append('\n');
                break;
            }
        }
    }

    /** The next screen of the app that was asked for (system screens, e.g. permission requests, skipped). */
    private Intent next() {
        Intent intent;
        do {
            // Robolectric queues each started intent. This pops them in order and returns null
            // once the queue is empty; an intent without a component is implicit and is skipped.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The next start of the given screen, once the work that asks for it (a fetch, a loader) is done. */
    private Intent awaitNext(Class<? extends Activity> screen) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; settle()) {
            for (Intent intent; (intent = next()) != null; ) {
                // Intents for other screens met on the way are dropped, so they can no longer be
                // awaited afterwards.
                if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
            }
        }
        // Null once 10 s pass without the screen; start() then fails with "no next screen".
        return null;
    }

    /** Runs one GeniusService action the way the service does. */
    private void service(String action, Intent extras) throws Exception {
        // new Intent(extras) copies the extras, then the class and action are set as the service
        // would receive them.
        Intent intent = new Intent(extras).setClass(app, GeniusService.class).setAction(action);
        // The service is created but never started. onHandleIntent runs on the test thread, and
        // its exceptions propagate wrapped in InvocationTargetException.
        HANDLE.invoke(Robolectric.buildService(GeniusService.class, intent).create().get(), intent);
    }

    /**
     * Robolectric tells a change of rounds/ only to observers of rounds/ itself (a device also tells
     * those of rounds/102/...), so lists of a round are opened on its foursomes already fetched.
     */
    private void fetchFoursomes(long roundId) throws Exception {
        service(GeniusService.ACTION_FETCH_ROUND_FOURSOMES, new Intent().putExtra(GeniusService.EXTRA_ROUND_ID, roundId)
                .putExtra("fetch_source", "ss_foursomes_activity"));
    }

    /** Runs the GeniusService tasks the screens started, and delivers their results. */
    private void runServices() throws Exception {
        Intent intent;
        // The queue is polled again after each task, so services started while one is handled run
        // in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and dropped.
            if (GeniusService.class.getName().equals(intent.getComponent().getClassName())) {
                try {
                    GeniusService service = Robolectric.buildService(GeniusService.class, intent).create().get();
                    // A fresh instance per intent, run synchronously. A failure is filed under the
                    // screen in front, and the loop goes on.
                    HANDLE.invoke(service, intent);
                } catch (Throwable t) {
                    fail(t);
                }
                // Idles after each task so its results reach the screen before the next task runs.
                idle();
            }
        }
        // Then waits for work on other threads, which may post more to the main looper.
        settle();
    }

    /**
     * Lets work of other threads (loaders, Retrofit calls answered on the main looper) come back:
     * idles the main looper until it stayed idle for 200 ms (at most 3 s).
     */
    private void settle() throws InterruptedException {
        // Polls every 40 ms. Five idle polls in a row, about 200 ms, end the wait. Any busy poll
        // idles the looper and restarts the count, and 3 s is the cap.
        long end = System.currentTimeMillis() + 3000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            Thread.sleep(40);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
                idle();
            }
        }
    }

    /**
     * Reflective handle on IntentService.onHandleIntent, which is protected. Invoking it on a
     * GeniusService runs GeniusService's own override.
     */
    private static final Method HANDLE;

    static {
        try {
            // setAccessible lifts the protected-access check for the reflective call.
            HANDLE = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            HANDLE.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // If the method cannot be found, the class fails to load and no test runs.
            throw new IllegalStateException(e);
        }
    }
}
