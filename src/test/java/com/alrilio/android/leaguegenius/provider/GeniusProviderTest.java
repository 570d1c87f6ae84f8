/*
 * Checks how GeniusProvider routes parent and item URIs over a small seed: league 7, round 42,
 * foursome 5 on tee 3, foursome 6 on tee 99 (which has no row), and players 11 and 12, one per
 * foursome. Child URIs are expected to select through the parent chain. The scorecard join must
 * keep a foursome whose tee is missing, and update and delete on an item URI must touch only that
 * row.
 */
package com.alrilio.android.leaguegenius.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeniusProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GeniusProvider.class, GeniusProvider.CONTENT_AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(GeniusModel.League.CONTENT_URI, "league_id", 7L, "league_name", "Tuesday League");
        insert(GeniusModel.Round.CONTENT_URI, "round_id", 42L, "round_league_id", 7L, "round_name", "Week 1");
        insert(GeniusModel.Foursome.CONTENT_URI, "foursome_id", 5L, "foursome_round_id", 42L, "foursome_tee_id", 3L);
        // Tee 99 has no row, which the scorecard test relies on.
        insert(GeniusModel.Foursome.CONTENT_URI, "foursome_id", 6L, "foursome_round_id", 42L, "foursome_tee_id", 99L);
        insert(GeniusModel.Tee.CONTENT_URI, "tee_id", 3L, "tee_name", "Blue");
        insert(GeniusModel.Player.CONTENT_URI, "player_id", 11L, "player_foursome_id", 5L, "player_name", "Ann");
        insert(GeniusModel.Player.CONTENT_URI, "player_id", 12L, "player_foursome_id", 6L, "player_name", "Bob");
    }

    private void insert(Uri uri, Object... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            // Only Long and String values are handled; any other type fails the String cast.
            if (value instanceof Long) values.put((String) keyValues[i], (Long) value);
            else values.put((String) keyValues[i], (String) value);
        }
        resolver.insert(uri, values);
    }

    private int count(Uri uri, String selection, String... args) {
        // No arguments become null selection args rather than an empty array.
        Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void childUrisSelectThroughTheirParent() {
        assertEquals(1, count(GeniusModel.League.buildLeagueRoundsUri(7), null));
        assertEquals(2, count(GeniusModel.Round.buildRoundFoursomesUri(42), null));
        // The players carry no round id; both are reached through their foursomes in round 42.
        assertEquals(2, count(GeniusModel.Round.buildRoundPlayersUri(42), null));
        // Only tee 3 exists, so there is one tee row even though the round's foursomes name two
        // tees.
        assertEquals(1, count(GeniusModel.Round.buildRoundTeesUri(42), null));
        assertEquals(0, count(GeniusModel.League.buildLeagueRoundsUri(8), null));
    }

    @Test
    public void scorecardJoinKeepsFoursomesWithoutTeeAndEditNarrowsToOne() {
        Cursor cursor = resolver.query(GeniusModel.Round.buildRoundScorecardsUri(42),
                new String[] { "_id", "player_name", "tee_name" }, null, null, "player_name");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // Sorted by player name: Ann in foursome 5 gets Blue, and Bob in foursome 6 gets a null
        // tee name instead of being dropped.
        assertEquals("Blue", cursor.getString(2));
        cursor.moveToNext();
        assertTrue(cursor.isNull(2));
        cursor.close();
        // The edit URI narrows round 42 to foursome 6, which leaves only Bob's row.
        assertEquals(1, count(GeniusModel.Round.buildRoundEditScorecardUri(42, 6), null));
        assertEquals(2, count(GeniusModel.Round.buildRoundLeaderboardUri(42), null));
    }

    @Test
    public void updateAndDeleteStayInsideTheItemUri() {
        ContentValues values = new ContentValues();
        values.put("player_name", "Cy");
        assertEquals(1, resolver.update(GeniusModel.Player.CONTENT_URI.buildUpon().appendPath("11").build(), values, null, null));
        assertEquals(1, count(GeniusModel.Player.CONTENT_URI, "player_name=?", "Cy"));
        // The item id and the selection both apply; foursome 5 is in round 42, not round 1, so
        // nothing is deleted.
        assertEquals(0, resolver.delete(GeniusModel.Foursome.CONTENT_URI.buildUpon().appendPath("5").build(), "foursome_round_id=?", new String[] { "1" }));
        // Both foursomes of round 42 are deleted through the parent URI.
        assertEquals(2, resolver.delete(GeniusModel.Round.buildRoundFoursomesUri(42), null, null));
    }
}
