package com.alrilio.android.leaguegenius.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.provider.GeniusModel.EditScoreRequest;
import com.alrilio.android.leaguegenius.provider.GeniusProvider;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.pace_of_play.PaceOfPlayActivity;
import com.alrilio.android.leaguegenius.ui.score_verification.FoursomeListScoringVerificationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each screen's GeniusService intent, run as the app runs it (ServiceTask -> ServiceManager ->
 * GeniusService -> GeniusApi -> handler -> stand-in -> GeniusProvider / result Bundle). Writes go
 * to the seed's "Data Layer League" (league 5, round 501, foursome 5011), which no log-in shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GeniusServiceTest {
    /**
     * Prefix of the app's action names; the match-status and album actions are spelled out in full
     * because they use another prefix.
     */
    private static final String A = "com.alrilio.android.leaguegenius.action.";
    /**
     * Prefix of most extra keys; keys the handlers read bare, such as "fetch_source", "id" or
     * "customer", are passed without it.
     */
    private static final String X = "com.alrilio.android.leaguegenius.extra.";

    private Application app;
    /**
     * Set by the listener in run to the status of the last finished task, so each assertion on it
     * speaks only of the most recent run.
     */
    private int status;

    @BeforeClass
    public static void server() {
        StandIn.url();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority, so the resolver calls made by the handlers
        // and by col reach it.
        Robolectric.setupContentProvider(GeniusProvider.class, GeniusProvider.CONTENT_AUTHORITY);
        // The ServiceManager singleton outlives a single test, so it is destroyed before this test
        // registers its own listener.
        ServiceManager.getInstance().destroy();
    }

    /** An intent as the screens build it: action, then extras as key/value pairs. */
    @SuppressWarnings("unchecked")
    private static Intent intent(String action, Object... extras) {
        Intent intent = new Intent(action);
        // Extras must come in key, value pairs; an odd count makes extras[i + 1] read past the end
        // of the array.
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            // The value's runtime type picks the putExtra overload, so ids are given as longs such
            // as 5L. A null value falls through to the String branch and is stored as a null
            // String, as in the deep-link test. An Integer would fail the String cast.
            if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof ArrayList) intent.putStringArrayListExtra(key, (ArrayList<String>) value);
            else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
            else intent.putExtra(key, (String) value);
        }
        return intent;
    }

    /** GeniusActivity.startGeniusTask, then the started GeniusService handles the intent; returns the result bundle. */
    private Bundle run(Intent screenIntent) throws Exception {
        // Mirrors what the screen does: a ServiceTask for GeniusService that carries the intent's
        // action and extras.
        ServiceTask task = new ServiceTask(GeniusService.class);
        task.setAction(screenIntent.getAction());
        task.setExtras(screenIntent.getExtras());
        // One-slot array, so the lambda, which may capture only effectively final locals, can hand
        // the bundle back; it stays null if no result is reported.
        final Bundle[] result = new Bundle[1];
        // The listener is keyed "test", and submitTask below uses the same key, so the result
        // comes back to this listener.
        ServiceManager.getInstance().registerListener("test", (t, s, data) -> {
            status = s;
            result[0] = data;
        });
        ServiceManager.getInstance().submitTask(app, "test", task);
        // Under Robolectric, starting a service only records the intent, so the intent is taken
        // back here and handled synchronously on this thread.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GeniusService.class, started).create().handleIntent();
        // Runs the work posted to the main looper, such as the Retrofit callbacks StandIn arranges
        // there; results reported from them reach the listener only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private Bundle login(String email, String password, String ggid) throws Exception {
        // An email log-in passes an empty GGID, and a GGID log-in passes an empty email and
        // password, as the tests below do.
        return run(intent(A + "LOGIN", X + "USERNAME", email, X + "PASSWORD", password, X + "GGID", ggid));
    }

    /** The log-in every screen after LoginActivity runs with (its credentials sign each request). */
    private void signIn() throws Exception {
        login("alex@league.test", "golf1", "");
    }

    /** One column of the provider rows, comma-joined in the column's order. */
    private String col(Uri uri, String column, String selection) {
        StringBuilder out = new StringBuilder();
        // Sorted by the column itself, so values come back in that order and not in insertion
        // order, e.g. "Senior Match Play,Thursday Night League". No rows give an empty string,
        // which the delivered-scores check relies on.
        try (Cursor c = app.getContentResolver().query(uri, new String[] { column }, selection, null, column)) {
            while (c.moveToNext()) out.append(out.length() > 0 ? "," : "").append(c.getString(0));
        }
        return out.toString();
    }

    private static ArrayList<String> list(String... values) {
        // A mutable ArrayList, because the string-list extra takes ArrayList<String>.
        return new ArrayList<>(Arrays.asList(values));
    }

    private static EditScoreRequest request(int hole, long[] playerIds, int[] scores) {
        // Every request targets foursome 5011. playerIds and scores pair up by index, so {5201,
        // 5202} with {4, 5} gives 5201 a 4 and 5202 a 5 on the hole.
        EditScoreRequest request = new EditScoreRequest();
        request.foursomeId = 5011;
        request.holeNumber = hole;
        request.playerIds = playerIds;
        request.scores = scores;
        return request;
    }

    /** The undelivered row EnterScoresActivity stores before it starts UPDATE_SCORES. */
    private void storeUndelivered(EditScoreRequest request) {
        ContentValues values = new ContentValues();
        values.put("foursome_id", request.foursomeId);
        values.put("hole_number", request.holeNumber);
        // Arrays are stored comma-joined, with no brackets or spaces: [5201, 5202] becomes
        // "5201,5202".
        values.put("player_ids", Arrays.toString(request.playerIds).replaceAll("[\\[\\] ]", ""));
        values.put("scores", Arrays.toString(request.scores).replaceAll("[\\[\\] ]", ""));
        // 1 is the undelivered state; after UPDATE_SCORES delivers the row, the tests read 2.
        values.put("status", 1);
        app.getContentResolver().insert(EditScoreRequest.CONTENT_URI, values);
    }

    private String playerColumn(String column, long playerId) {
        // Narrows round 501's player rows to one player and returns that player's value as text.
        return col(GeniusModel.Round.buildRoundPlayersUri(501), column, "player_id=" + playerId);
    }

    @Test
    public void loginStoresTheUsersLeagues() throws Exception {
        Bundle data = login("alex@league.test", "golf1", "");
        assertEquals(ServiceManager.STATUS_SUCCESS, status);
        assertEquals("Yardage", data.getString("distance_units"));
        // Alex has two leagues; the can_manage=1 filter leaves only the one Alex can manage.
        assertEquals("Senior Match Play,Thursday Night League", col(GeniusModel.League.CONTENT_URI, "league_name", null));
        assertEquals("Thursday Night League", col(GeniusModel.League.CONTENT_URI, "league_name", "can_manage=1"));
    }

    @Test
    public void everyCookieTheServerSetIsKeptWithTheSession() {
        // Builds GeniusApi straight on the service's HTTP client, without a service run, to check
        // how saved cookies are joined.
        DefaultHttpClient client = GeniusService.getHttpClient(app);
        client.getCookieStore().addCookie(new BasicClientCookie("_league_session", "s1"));
        client.getCookieStore().addCookie(new BasicClientCookie("remember", "r1"));
        new GeniusApi(app, client, app.getContentResolver()).saveSessionCookie(app);
        // Every cookie in the store is kept, joined with "; " in the order shown, and the host of
        // URL_BASE is appended as the domain: two cookies give "_league_session=s1; remember=r1;
        // domain=" plus that host.
        assertEquals("_league_session=s1; remember=r1; domain=" + Uri.parse(GeniusApi.URL_BASE).getHost(), GeniusApi.getRecentSessionCookie(app));
    }

    @Test
    public void loginRefusalsReachTheScreenAsErrorCodes() throws Exception {
        Bundle data = login("alex@league.test", "wrong", "");
        // A refusal arrives as STATUS_FAILURE with a numeric code and a message. Code 5 covers
        // both the bad password here and the expired GGID below, while 16 and 17 come from other
        // seeded accounts.
        assertEquals(ServiceManager.STATUS_FAILURE, status);
        assertEquals(5, data.getInt(ServiceManager.EXTRA_ERROR_CODE));
        assertEquals("Invalid email or password.", data.getString(ServiceManager.EXTRA_MESSAGE));
        assertFalse(data.getBoolean("open_gtg"));
        // open_gtg is false for the refused league log-in and true for pat's log-in.
        assertTrue(login("pat@other.test", "golf5", "").getBoolean("open_gtg"));
        assertEquals(16, login("olive@league.test", "golf3", "").getInt(ServiceManager.EXTRA_ERROR_CODE));
        data = login("nina@league.test", "golf4", "");
        assertEquals(17, data.getInt(ServiceManager.EXTRA_ERROR_CODE));
        // For code 17, the message equals the app's no_mobile_apps_access string resource.
        assertEquals(app.getString(R.string.no_mobile_apps_access), data.getString(ServiceManager.EXTRA_MESSAGE));
        data = login("", "", "OLD-2019");
        assertEquals(5, data.getInt(ServiceManager.EXTRA_ERROR_CODE));
        assertTrue(data.getString(ServiceManager.EXTRA_MESSAGE).startsWith("This GGID code has expired."));
    }

    @Test
    public void ggidLoginAndFindUserLoadTheLeagueAndItsMostRecentRound() throws Exception {
        // A round GGID yields a parcelable GgidResponse in the bundle, which names the type, the
        // round and the league.
        LoginHandler.GgidResponse ggid = login("", "", "RD-THU").getParcelable("ggid_response");
        assertEquals("round", ggid.ggidType);
        assertEquals("102", ggid.roundId);
        assertEquals("Thursday Night League", ggid.leagueName);

        // FIND_USER takes a name and a league GGID. It stores league 1 with rounds 101 to 103 and
        // reports 102 as most_recent_round.
        Bundle data = run(intent(A + "FIND_USER", X + "NAME", "guest", X + "GGID", "LG-THU"));
        assertEquals(102, data.getLong("most_recent_round"));
        assertEquals("Thursday Night League", col(GeniusModel.League.CONTENT_URI, "league_name", null));
        assertEquals("101,102,103", col(GeniusModel.League.buildLeagueRoundsUri(1), "round_id", null));
    }

    @Test
    public void clubLoginsReadTheClubsAndDeepLinks() throws Exception {
        run(intent(A + "LOGIN_UK", X + "USERNAME", "chris@club.test", X + "PASSWORD", "club1", X + "GGID", ""));
        // Club log-ins report through LoginHandlerUK's static response, not through the result
        // Bundle.
        LoginHandlerUK.ResponseUK uk = LoginHandlerUK.getUkResponse();
        assertEquals("Chris", uk.ukUser.first_name);
        assertEquals("Maple Ridge Golf Club", uk.ukClubs.get(0).getName());
        assertEquals(4401234, (int) uk.ukClubs.get(0).getMember().getHandicapNetworkId());

        run(intent(A + "LOGIN_UK", X + "USERNAME", "chris@club.test", X + "PASSWORD", "nope", X + "GGID", ""));
        // A refused club log-in sets that response to null and leaves the server's message in
        // errorMessage.
        assertNull(LoginHandlerUK.getUkResponse());
        assertEquals("Invalid email or password.", LoginHandlerUK.errorMessage());

        // LoginActivity's deep link: without a GGID the club log-in, with one the event's GGID log-in.
        run(intent(A + "LOGIN_UK_DEEP_LINKS", "customer", "maple-key-11", "member", "MR-0101", "firstname", null,
                "lastname", null, "cdh_number", null, "tee_time", null, X + "GGID", null));
        // The deep link's null extras go in as null Strings; with no GGID, the club response
        // carries the member uid from the link.
        assertEquals("MR-0101", LoginHandlerUK.getUkResponse().ukClubs.get(0).getMember().getMemberUid());
        Bundle data = run(intent(A + "LOGIN_UK_DEEP_LINKS", "customer", "maple-key-11", "member", "MR-0101",
                "firstname", null, "lastname", null, "cdh_number", null, "tee_time", null, X + "GGID", "FS-3011"));
        // With a GGID, the same action answers like a GGID log-in, here with a foursome code in
        // round 301.
        LoginHandler.GgidResponse ggid = data.getParcelable("ggid_response");
        assertEquals("foursome", ggid.ggidType);
        assertEquals("301", ggid.roundId);
    }

    @Test
    public void sectionsAndPagesBecomeProviderRows() throws Exception {
        signIn();
        run(intent(A + "FETCH_LEAGUE_ATTENDANCES", X + "LEAGUE_ID", 1L));
        // Sections of league 1 are stored with their titles in course_name; below, section 6's
        // pages are split by is_pagelet into one page and one pagelet.
        assertEquals("League Info,Results", col(GeniusModel.League.buildLeagueSectionsUri(1), "course_name", null));
        run(intent(A + "FETCH_ATTENDANCE_DETAIL", X + "SECTION_ID", 6L));
        assertEquals("Weekly Results", col(GeniusModel.Section.buildSectionPagesUri(6), "page_title", "is_pagelet=0"));
        assertEquals("Standings", col(GeniusModel.Section.buildSectionPagesUri(6), "page_title", "is_pagelet=1"));
    }

    @Test
    public void roundSettingsChangeTheServerAndTheStoredRound() throws Exception {
        signIn();
        // Kept as a variable because the same fetch runs again at the end.
        Intent fetch = intent(A + "FETCH_LEAGUE_ROUNDS", X + "LEAGUE_ID", 5L, X + "ROUND_MODE", "settings");
        run(fetch);
        assertEquals("Service Round", col(GeniusModel.League.buildLeagueRoundsUri(5), "round_name", null));
        // Round 501 starts with tournaments_in_progress stored as 0.
        assertEquals("0", col(GeniusModel.Round.CONTENT_URI, "tournaments_in_progress", "round_id=501"));

        Bundle data = run(intent(A + "UPDATE_ROUND_SETTINGS", X + "LEAGUE_ID", 5L, X + "ROUND_ID", 501L,
                X + "ROUND_SETTINGS_PARAM_NAME", "tournaments_in_progress", X + "ROUND_SETTINGS_PARAM_VALUE", true));
        // The bundle's action is "update", and the stored round already shows 1 without a new
        // fetch.
        assertEquals("update", data.getString("action"));
        assertEquals("1", col(GeniusModel.Round.CONTENT_URI, "tournaments_in_progress", "round_id=501"));
        // All round rows are deleted and fetched again, so the final 1 comes from the server's
        // copy and not from the local update.
        app.getContentResolver().delete(GeniusModel.Round.CONTENT_URI, null, null);
        run(fetch);
        assertEquals("1", col(GeniusModel.Round.CONTENT_URI, "tournaments_in_progress", "round_id=501"));
    }

    @Test
    public void foursomesBecomeFoursomePlayerAndTeeRows() throws Exception {
        signIn();
        // Round 102, fetched as the foursomes screen does, gives three foursomes and nine players.
        run(intent(A + "FETCH_ROUND_DETAIL", X + "ROUND_ID", 102L, "fetch_source", "foursomes_activity"));
        assertEquals("1021,1022,1023", col(GeniusModel.Round.buildRoundFoursomesUri(102), "foursome_id", null));
        assertEquals("5001,5002,5003,5004,5005,5006,5007,5008,5009",
                col(GeniusModel.Round.buildRoundPlayersUri(102), "player_id", null));
        // Each player's scores are one comma-joined column with one value per hole.
        assertTrue(col(GeniusModel.Round.buildRoundPlayersUri(102), "scores", "player_id=5001").startsWith("4,5,2,-1,"));
        assertEquals("Eagles", col(GeniusModel.Round.buildRoundPlayersUri(102), "team_name", "player_id=5001"));
        assertEquals("Blue,White", col(GeniusModel.Round.buildRoundTeesUri(102), "tee_name", null));
        // FoursomeHandler also fills a static map keyed by foursome id; entry 3 for foursome 1021
        // prints as [11].
        assertEquals("[11]", String.valueOf(FoursomeHandler.hole_pages_hash.get(1021L).get(3)));
    }

    @Test
    public void scoresSentByEachScreenReachTheServer() throws Exception {
        signIn();
        // EnterScoresActivity: stored undelivered, then UPDATE_SCORES marks it delivered.
        EditScoreRequest hole1 = request(1, new long[] { 5201, 5202 }, new int[] { 4, 5 });
        // Step one: the stored row is delivered, and its status moves from 1 to 2.
        storeUndelivered(hole1);
        run(intent(A + "UPDATE_SCORES", X + "EDIT_SCORE_REQUEST", hole1));
        assertEquals("2", col(EditScoreRequest.CONTENT_URI, "status", null));
        // GeniusActivity's timer: SEND_UNDELIVERED_SCORES sends what is left, then drops delivered rows.
        storeUndelivered(request(2, new long[] { 5201, 5202 }, new int[] { 3, 6 }));
        // The timer action sends the hole-2 row and then deletes delivered rows, so the column
        // reads empty because no rows remain.
        run(intent(A + "SEND_UNDELIVERED_SCORES"));
        assertEquals("", col(EditScoreRequest.CONTENT_URI, "status", null));
        // Match play extra hole, scoring station, verification station, digital scorecard review.
        run(intent(A + "SEND_EXTRA_SCORES_SS", X + "EDIT_SCORE_REQUEST", request(19, new long[] { 5201 }, new int[] { 4 }),
                "hole_position", "1", "actual_hole_number", "1"));
        // A -1 leaves a hole as it is: "-1,-1,7" sets only hole 3 for 5202, whose holes 1 and 2
        // stay 5 and 6.
        run(intent(A + "SEND_SCORES_SS", "id", "0", "player_id", "5202", X + "PLAYER_ID", "-1,-1,7"));
        // Sets hole 4 of 5201 to 5 and, with checked_from_mobile, marks that player verified.
        run(intent(A + "SEND_VERIFICATION_SCORES", "id", "0", "player_id", "5201", X + "PLAYER_ID", "-1,-1,-1,5",
                "checked_from_mobile", "true"));
        // The digital review sets 5202's hole 4 to 6; player_ids and the score strings are
        // parallel lists.
        run(intent(A + "SEND_DIGITAL_REVIEW_SCORES", "save_scores", "true", X + "ROUND_ID", 501L, "id", "0",
                "player_ids", list("5202"), X + "PLAYER_ID", list("-1,-1,-1,6")));

        // Fetching round 501 again reads back what the server now holds.
        run(intent(A + "FETCH_ROUND_DETAIL", X + "ROUND_ID", 501L, "fetch_source", "foursomes_activity"));
        // For 5201: 4 from hole 1, 3 from hole 2, nothing on hole 3 and 5 from verification. For
        // 5202: 5, 6, 7 from the scoring station and 6 from the review.
        assertTrue(playerColumn("scores", 5201).startsWith("4,3,-1,5,-1,"));
        assertTrue(playerColumn("scores", 5202).startsWith("5,6,7,6,-1,"));
        assertEquals("true", playerColumn("player_verified", 5201));
        // The hole-19 request lands in extra_scores, and the foursome counts one extra hole.
        assertEquals("4", playerColumn("extra_scores", 5201));
        assertEquals("1", col(GeniusModel.Round.buildRoundFoursomesUri(501), "extra_holes", null));
    }

    @Test
    public void aScoreReplyOtherThanOkLeavesTheRequestUndelivered() throws Exception {
        signIn();
        EditScoreRequest unknown = request(1, new long[] { 5201 }, new int[] { 4 });
        unknown.foursomeId = 999;
        storeUndelivered(unknown);
        run(intent(A + "UPDATE_SCORES", X + "EDIT_SCORE_REQUEST", unknown));
        // The run still reports success, so STATUS_SUCCESS does not mean delivered; only the row's
        // status, which stays 1, shows that.
        assertEquals(ServiceManager.STATUS_SUCCESS, status);
        assertEquals("1", col(EditScoreRequest.CONTENT_URI, "status", "foursome_id=999"));
    }

    @Test
    public void verificationScreenReadsMatchStatusClockAndWeatherDelay() throws Exception {
        signIn();
        Bundle data = run(intent("com.alrilio.android.genius.action.FETCH_MATCH_STATUS", X + "ROUND_ID", 201L, X + "FOURSOME_ID", 2011L));
        // The match status arrives as a JSON array string in the bundle.
        assertEquals("Alex Morgan", new JSONArray(data.getString("match_statuses")).getJSONObject(0).getString("name_left"));
        // The clock and the weather delay are read from static fields of the verification screen,
        // not from the bundle.
        run(intent(A + "GET_ATOMIC_CLOCK", "atomic_clock", true, "league_id", "5"));
        assertTrue(Long.parseLong(FoursomeListScoringVerificationActivity.atomicClock) > 0);
        run(intent(A + "GET_WEATHER_DELAY", "get_weather_delay", true, X + "ROUND_ID", 501L));
        assertEquals("Frost delay: first tee time moved to 8:30 AM.", FoursomeListScoringVerificationActivity.weatherDelayMessage);
    }

    @Test
    public void paceOfPlayObservationsArePostedPatchedAndReadBack() throws Exception {
        signIn();
        // The same get intent runs before and after the post and the patch.
        Intent get = intent(A + "FETCH_POP_CURRENTLY_PLAYING", "method", "get", X + "ROUND_ID", 501L, "foursome_id", 5011L,
                "pace_of_play_checkpoint_id", 4L);
        run(get);
        assertEquals("08:35 AM", PaceOfPlayActivity.expected_time);
        assertFalse(PaceOfPlayActivity.completed);
        run(intent(A + "FETCH_POP_CURRENTLY_PLAYING", X + "ROUND_ID", 501L, "method", "post", "foursome_id", 5011L,
                "pace_of_play_checkpoint_id", 4L, "last_synced_time", "08:40"));
        // Posting a synced time of 08:40 leaves is_miss true.
        assertTrue(PaceOfPlayActivity.is_miss);
        // The patch needs observation_id, which the post left in PaceOfPlayActivity, so these
        // steps must run in this order.
        run(intent(A + "FETCH_POP_CURRENTLY_PLAYING", X + "ROUND_ID", 501L, "method", "patch", "foursome_id", 5011L,
                "pace_of_play_checkpoint_id", 4L, "observation_id", Long.parseLong(PaceOfPlayActivity.observation_id),
                "last_synced_time", "08:36"));
        run(get);
        // After the patch to 08:36, the observation reads completed, recorded at 08:36 AM and On
        // pace.
        assertTrue(PaceOfPlayActivity.completed);
        assertEquals("08:36 AM", PaceOfPlayActivity.recorded_time);
        assertEquals("On pace", PaceOfPlayActivity.status);
    }

    @Test
    public void digitalScorecardNotesMarkersAndSignaturesReachTheScorecard() throws Exception {
        signIn();
        String ds = X + "ROUND_ID";
        // Saves the notes 3,4 for player 5201 on scorecard 2.
        run(intent(A + "SAVE_NOTES_SCORES", "digital_scorecard_id", "2", "save_scores", "true", ds, 501L, "id", "0",
                "player_ids", list("5201"), X + "PLAYER_ID", list("3,4")));
        run(intent(A + "CHECK_AVAILABLE_TO_MARK", ds, "501", "digital_scorecard_id", "2", "marker_id", "5201",
                "player_ids", list("5202"), "checked", "true"));
        // Code 1 means 5201 may mark 5202; code 2, with a message, means 5203 already has another
        // marker.
        assertEquals(1, CheckToMarkHandler.message_code);
        run(intent(A + "CHECK_AVAILABLE_TO_MARK", ds, "501", "digital_scorecard_id", "2", "marker_id", "5201",
                "player_ids", list("5203"), "checked", "true"));
        assertEquals(2, CheckToMarkHandler.message_code);
        assertEquals("Cal Poe is already marked by Ben Ode.", CheckToMarkHandler.checkToMarkMessage);

        // SIGN_AS_MARKER reads the scorecard id from this static field, so the field is set before
        // the runs.
        DigitalScorecardsDescriptionActivity.digital_scorecard_id = "2";
        run(intent(A + "SIGN_AS_MARKER", "action_type", "marker_sign", "round_id", 501L, "player_ids", list("5203"), "marker_id", "5201"));
        assertEquals("You are not the marker of Cal Poe.", SignAsMarker.signError);
        run(intent(A + "SIGN_AS_MARKER", "action_type", "marker_sign", "round_id", 501L, "player_ids", list("5202"), "marker_id", "5201"));
        // A successful signature leaves the text "null" in signError.
        assertEquals("null", SignAsMarker.signError);

        // These statics make FETCH_ROUND_DETAIL build digitalScorecardFoursome for 5201 in
        // foursome 5011; mFoursomeId is set back to 0 straight after the fetch.
        DigitalScorecardsDescriptionActivity.mFoursomeId = 5011;
        DigitalScorecardsDescriptionActivity.mCurrentPlayerId = "5201";
        run(intent(A + "FETCH_ROUND_DETAIL", X + "ROUND_ID", 501L, "fetch_source", "foursomes_activity"));
        DigitalScorecardsDescriptionActivity.mFoursomeId = 0;
        // The saved notes come back first in the note scores, followed by -1.
        assertTrue(FoursomeHandler.digitalScorecardFoursome.getPlayerNotes().getNotesScore().startsWith("3,4,-1,"));
        // Index 1 is 5202, whose marker signature was just given.
        DigitalScorecardPlayer marked = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers().get(1);
        assertEquals(5202, marked.getId());
        assertTrue(marked.marker_signed());
    }

    @Test
    public void albumsPhotosAndUploadsGoThroughTheProviderAndServer() throws Exception {
        signIn();
        run(intent("com.alrilio.android.genius.action.FETCH_LEAGUE_ALBUMS", X + "LEAGUE_ID", 1L));
        // League 1 has two albums, and album 1 holds two photos.
        assertEquals("Opening Night,Week 1", col(GeniusModel.League.buildLeagueAlbumsUri(1), "album_name", null));
        assertEquals(2, run(intent(A + "GET_GALLERY_PHOTOS", X + "ALBUM_ID", 1L)).getStringArrayList("photos").size());

        // A real 8 by 8 JPEG in the cache directory, because the upload reads the file by its
        // path.
        File photo = new File(app.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        run(intent(A + "UPLOAD_PHOTO", X + "ALBUM_ID", 4L, X + "PHOTO_FILENAME", photo.getPath()));
        assertEquals(ServiceManager.STATUS_SUCCESS, status);
        // Album 4 then lists exactly one photo, whose name ends in .jpg.
        ArrayList<String> photos = run(intent(A + "GET_GALLERY_PHOTOS", X + "ALBUM_ID", 4L)).getStringArrayList("photos");
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).endsWith(".jpg"));
    }

    @Test
    public void resetPasswordKeepsTheServersMessage() throws Exception {
        // The app's requests need the stored log-in; a user asks for a reset after a failed log-in.
        login("sam@league.test", "forgotten", "");
        run(intent(A + "RESET_PASSWORD", X + "EXTRA_RESET_EMAIL", "sam@league.test"));
        // ResetPasswordHandler keeps the server's text in a static message field, which the
        // assertion reads.
        assertEquals("Instructions to reset your password have been sent to sam@league.test.", ResetPasswordHandler.message);
    }
}
