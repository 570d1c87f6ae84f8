/*
 * Drives ServerAPI calls directly and synchronously against the StandIn server: each execute()
 * blocks for the reply before its body or status code is checked. setUp registers GeniusProvider,
 * logs in through GeniusApi and keeps the resulting session cookie, which every ServerAPI call
 * then carries as its first argument. Several tests change server state and read it back through a
 * later call (events(), member(), getFoursomes), so the order of calls within a test matters. The
 * check-in test and the general play test put back or soft-delete what they created before they
 * end. The last test also checks that a confirmed foursome reaches the content provider through
 * GeniusApi.fetchRoundFoursomes.
 */
package com.torsaza.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.alrilio.android.leaguegenius.StandIn;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.FoursomeModel;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.provider.GeniusProvider;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torsaza.Model.ButtonModel;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Model.Course;
import com.torsaza.Model.EventData;
import com.torsaza.Model.Section;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each ServerAPI call with the arguments the screens pass, run synchronously against the stand-in
 * after the club log-in that gives the screens their session cookie (chris@club.test).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAPITest {
    /**
     * Check-in time used where the assertion does not depend on the exact time sent.
     */
    private static final String CHECKED_IN = "2025-01-01T10:00:00Z";

    private Application app;
    private GeniusApi genius;
    private ServerAPI api;
    /**
     * Session cookie of the log-in made in setUp, passed as the first argument of every ServerAPI
     * call below.
     */
    private String cookie;

    @BeforeClass
    public static void server() {
        // Runs once per class, so server state changed by one test is still there for the next
        // unless that test undoes it.
        StandIn.url();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before GeniusApi is built, so work done through app.getContentResolver()
        // reaches GeniusProvider; the foursome test later queries it.
        Robolectric.setupContentProvider(GeniusProvider.class, GeniusProvider.CONTENT_AUTHORITY);
        genius = new GeniusApi(app, GeniusService.getHttpClient(app), app.getContentResolver());
        // The log-in must succeed before the cookie is read on the next line; otherwise there
        // would be no session for the calls to use.
        assertTrue(genius.loginUserUK(app, "chris@club.test", "club1", "").success);
        cookie = GeniusApi.getRecentSessionCookie(app);
        api = NetworkInstance.getNetworkInstance().getServerAPI();
    }

    /** HomeActivity's reading of members/{id}: club_data turned back into a Club. */
    private Club member(long memberId) throws Exception {
        // The club_data element is turned into text and reparsed as an org.json JSONObject because
        // Club is built from that type; a reply without a body fails here with a
        // NullPointerException.
        return new Club(new JSONObject(api.getHandicapIndex(cookie, memberId).execute().body().club_data.toString()));
    }

    private EventData events() throws Exception {
        return api.getTodaysEvents(cookie, 11, 101L).execute().body();
    }

    @Test
    public void memberHandicapNumberAndUserData() throws Exception {
        // Finn's Old Mill membership (no club product) has no WHS number yet.
        assertEquals("Old Mill Golf Society", member(106).getName());
        // -1 is how a membership without a number reads back; the insert below must turn it into
        // the value sent.
        assertEquals(-1, (int) member(106).getMember().getHandicapNetworkId());
        assertEquals("ok", api.insertCdhNumber(cookie, 106L, 5551234).execute().body().get("status").getAsString());
        assertEquals(5551234, (int) member(106).getMember().getHandicapNetworkId());
        // 12 has two digits, outside the 4 to 10 allowed, so the reply carries a message rather
        // than the stored number.
        JsonObject refused = api.insertCdhNumber(cookie, 106L, 12).execute().body();
        assertEquals("A WHS Membership Number has 4 to 10 digits.", refused.get("message").getAsString());

        // The two getUserData overloads are both checked: one with e-mail and password, one with a
        // game id in their place.
        assertTrue(api.getUserData("chris@club.test", "android", "2", "club1").execute().isSuccessful());
        assertTrue(api.getUserData("android", "2", "FS-3011").execute().isSuccessful());
    }

    @Test
    public void todaysEventsAndEventCheckIn() throws Exception {
        EventData today = events();
        assertEquals("Maple Ridge Events - Saturday Medal", today.getEvents().get(0).getName());
        assertEquals("can_enter_scores", today.getEvents().get(0).getMemberStatus());
        assertEquals(9001L, (long) today.getEvents().get(0).getEventMemberId());
        assertEquals("FS-3011", today.getEnterScoresEvents().get(0).getGgid());
        assertNull(today.getGeneralPlayEvent());

        // Check-in for event member 9001 in round 301; the time sent is read back unchanged by the
        // next fetch of today's events.
        JsonObject checkIn = api.checkInEvent(cookie, 9001L, 301L, "2025-01-01T09:15:00Z").execute().body();
        assertEquals("ok", checkIn.get("status").getAsString());
        assertEquals("2025-01-01T09:15:00Z", events().getEnterScoresEvents().get(0).getCheckedInAt());
        // Round 302 is one this member is not registered for, so the reply is a refusal message.
        JsonObject refused = api.checkInEvent(cookie, 9001L, 302L, CHECKED_IN).execute().body();
        assertEquals("You are not registered for this event.", refused.get("message").getAsString());
        // Puts the seeded check-in time back, since the server keeps state for later tests.
        api.checkInEvent(cookie, 9001L, 301L, "2025-01-01T09:05:00Z").execute(); // the seed's time again
    }

    @Test
    public void generalPlayRoundFromCheckInToPostedScore() throws Exception {
        // CourseDetailsHbhActivity: hole by hole on Blue - Front 9.
        CheckInData round = api.checkIn(cookie, 101L, 52L, 1, CHECKED_IN, "Dana Wells").execute().body();
        // Tee 52 with starting hole 1 gives a front_9 round whose par list still has all 18 holes.
        assertEquals("ok", round.getStatus());
        assertEquals("front_9", round.getHoleType());
        assertEquals(18, round.getHoles().getPar().size());
        long id = round.getSupplementalScoreId();
        // The new round shows up as today's general play event under the same supplemental score
        // id.
        assertEquals(id, (long) events().getGeneralPlayEvent().getSupplementalScoreId());

        // Hole index 0 set to 5, read back as the first entry of getScores.
        api.updateSupplementalScore(cookie, 101L, id, 0, 5).execute();
        assertEquals(5, (int) api.getSupplementalScore(cookie, 101L, id).execute().body().getScores().get(0).getScore());
        // Moving the round to tee 51 turns the hole type from front_9 into all_18.
        assertEquals("all_18", api.updateSupplementalScoreDetails(cookie, 101L, id, 51L, "Dana Wells", 1).execute().body().getHoleType());

        JsonArray holes = new JsonArray();
        // First hole 5, the other seventeen 4: a total of 5 + 17 × 4 = 73.
        for (int h = 0; h < 18; h++) holes.add(new JsonPrimitive(h == 0 ? 5 : 4));
        JsonObject scores = new JsonObject();
        scores.add("scores", holes);
        JsonObject posted = api.postSupplementalScore(cookie, 101L, id, scores).execute().body();
        assertEquals("ok", posted.get("propagation_status").getAsString());
        // Once posted, the round no longer counts as today's general play event.
        assertNull(events().getGeneralPlayEvent());
        assertEquals("ok", api.softDeleteCheckIn(cookie, 101L, id).execute().body().get("status").getAsString());
        // After the soft delete the same id answers 404.
        assertEquals(404, api.getSupplementalScore(cookie, 101L, id).execute().code());

        // CourseDetailsTotalScoreActivity / TotalScoreActivity: no starting hole, then an 18-hole total.
        long total = api.checkIn(cookie, 101L, 51L, null, CHECKED_IN, "Dana Wells").execute().body().getSupplementalScoreId();
        assertEquals("general_play_total_score", events().getGeneralPlayEvent().getType());
        JsonObject totals = new JsonObject();
        totals.add("all_18_total", new JsonPrimitive(84));
        assertEquals("ok", api.postTotalScore(cookie, 101L, total, totals).execute().body().get("status").getAsString());
        assertNull(events().getGeneralPlayEvent());
        api.softDeleteCheckIn(cookie, 101L, total).execute();
    }

    @Test
    public void coursesMenuSectionsAndActionBarButtons() throws Exception {
        Course course = api.getCourses(cookie, 11).execute().body().getCourses().get(0);
        assertEquals("Maple Ridge Championship", course.getName());
        assertEquals("Blue", course.getTees().get(0).getName());
        // 8.6 × 131 / 113 is about 9.97; adding 0.4 gives 10.37, shown as "10".
        assertEquals("10", course.getTees().get(0).getCourseHandicap()); // 8.6 x 131 / 113 + (72.4 - 72)

        Section club = api.getSections(cookie, "3").execute().body().get(0).getSection();
        assertEquals("Club", club.getName());
        assertEquals(4, club.getPages().size());
        // Page index 3 of the Club section is the one carrying an external link.
        assertEquals("https://booking.example/maple-ridge", club.getPage(3).getExternalLink());

        JsonArray buttons = api.getActionBarButtons(cookie, "11", "3").execute().body();
        // Each bar button arrives as a JSON array; index 1 lists two page ids, so it is not an
        // external link, while index 2 is.
        ButtonModel info = new ButtonModel(buttons.get(1).getAsJsonArray());
        assertEquals("Club Info", info.getName());
        assertEquals(Arrays.asList("32", "33"), info.getLink());
        assertFalse(info.isExternalLink());
        assertTrue(new ButtonModel(buttons.get(2).getAsJsonArray()).isExternalLink());
    }

    @Test
    public void foursomeScoresPostedAndConfirmedShowInTheNextFetch() throws Exception {
        // Foursomes of round 501; the first must be editable before scores are posted to it.
        FoursomeModel foursome = api.getFoursomes(cookie, "501").execute().body().get(0).getFoursome();
        assertEquals("5011", foursome.getId());
        assertTrue(foursome.canEdit());

        // dcp_station EnterScores (FoursomeRepository.postScore) and EnterScoresSummary.
        assertEquals("OK", api.postScore(cookie, 5011L, 10, new ArrayList<>(Arrays.asList(4, 5)),
                new ArrayList<>(Arrays.asList(5201L, 5202L))).execute().body());
        // The comma list holds ten -1 entries and then 6, so only index 10 gets a score, read back
        // by getScore(10) below.
        assertEquals("OK", api.postFoursomeScores(cookie, 0, Arrays.asList("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,6"),
                Arrays.asList(5203L)).execute().body().getAsString());
        foursome = api.getFoursomes(cookie, "501").execute().body().get(0).getFoursome();
        // postScore was sent hole 10, yet the score reads back at getScore(9): the two count holes
        // one apart.
        assertEquals("4", foursome.getPlayers().get(0).getScore(9));
        assertEquals("5", foursome.getPlayers().get(1).getScore(9));
        assertEquals("6", foursome.getPlayers().get(2).getScore(10));

        assertEquals("OK", api.confirmFoursomeScores(cookie, 501L, 5011L).execute().body().getAsString());
        // The confirm is seen on the device only after this fetch writes round 501's foursomes
        // into GeniusProvider.
        assertTrue(genius.fetchRoundFoursomes(501, "foursomes_activity", 0).success);
        try (Cursor c = app.getContentResolver().query(GeniusModel.Round.buildRoundFoursomesUri(501),
                new String[] { "is_completed" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            // 1 in is_completed means the confirmation reached the stored foursome.
            assertEquals(1, c.getInt(0));
        }
    }
}
