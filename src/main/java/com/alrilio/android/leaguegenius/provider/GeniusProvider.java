/*
 * Routes content URIs under a single authority to tables in a local SQLite database, so other
 * components can read and write league, round, foursome, player, tee, section, page, album and
 * edit-score-request rows. A static UriMatcher turns each URI into an integer code, and
 * buildSelection turns that code into a SelectionBuilder naming a table or join plus a row filter.
 * The query, update and delete methods all start from that selection and then add the caller's own
 * filter to it. Inserts are the exception: they accept only the plain collection URIs and pick the
 * table in their own switch. Every write notifies the base URI, and applyBatch runs a list of
 * operations inside one database transaction.
 */
package com.alrilio.android.leaguegenius.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alrilio.android.leaguegenius.utils.SelectionBuilder;

import java.util.ArrayList;

/**
 * {@link ContentProvider} that stores app data.
 */
public final class GeniusProvider extends ContentProvider
{
    protected static final String TAG = GeniusProvider.class.getSimpleName();

    /**
     * Opened on first use in onCreate. Each CRUD method then asks it for a readable or writable
     * database.
     */
    private GeniusDatabase mDatabaseHelper;

    /**
     * Static, so it is built once and then reused by every instance and call. It stays null until
     * onCreate runs, and the other methods depend on it being set.
     */
    private static UriMatcher sUriMatcher = null;

    /**
     * Used both to attach notification URIs to cursors and to broadcast changes after writes.
     */
    private ContentResolver mResolver;

    /**
     * Every pattern in buildUriMatcher is registered under this authority. A URI with any other
     * authority gets no match.
     */
    public static final String CONTENT_AUTHORITY = "com.golfgenius.android.golf_canada.provider.GeniusProvider";

    /**
     * Writes notify this root URI rather than the URI that was written.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_LEAGUE = "league";
    public static final String PATH_ROUND = "round";
    public static final String PATH_FOURSOME = "slot";
    public static final String PATH_PLAYER = "player";
    public static final String PATH_TEE = "tee";
    public static final String PATH_SECTION = "section";
    public static final String PATH_PAGE = "page";
    public static final String PATH_ALBUM = "album";
    public static final String PATH_EDIT_SCORE_REQUEST = "edit_score_request";
    public static final String PATH_SCORECARD = "scorecard";
    public static final String PATH_LEADERBOARD = "leaderboard";
    public static final String PATH_EDIT = "edit";

    /**
     * Codes returned by the matcher. The hundreds digit groups codes by the table they mostly
     * target, and the low digits tell a whole collection, a single id or a child list apart.
     */
    private static final int LEAGUE = 100;
    private static final int LEAGUE_ID = 101;
    private static final int LEAGUE_ID_ROUNDS = 102;
    private static final int LEAGUE_ID_SECTIONS = 103;
    private static final int LEAGUE_ID_ALBUMS = 104;
    private static final int ROUND = 200;
    private static final int ROUND_ID = 201;
    private static final int ROUND_ID_FOURSOMES = 202;
    private static final int ROUND_ID_PLAYERS = 203;
    private static final int ROUND_ID_TEES = 204;
    private static final int ROUND_ID_SCORECARDS = 205;
    private static final int ROUND_ID_EDIT_SCORECARD = 206;
    private static final int ROUND_ID_LEADERBOARD = 207;
    private static final int FOURSOME = 300;
    private static final int FOURSOME_ID = 301;
    private static final int FOURSOME_ID_PLAYERS = 302;
    private static final int TEE = 400;
    private static final int TEE_ID = 401;
    private static final int PLAYER = 500;
    private static final int PLAYER_ID = 501;
    private static final int SECTION = 600;
    private static final int SECTION_ID = 601;
    private static final int SECTION_ID_PAGES = 602;
    private static final int PAGE = 700;
    private static final int PAGE_ID = 701;
    private static final int ALBUM = 800;
    private static final int ALBUM_ID = 801;
    private static final int EDIT_SCORE_REQUEST = 900;

    /**
     * Each "#" wildcard matches one numeric path segment. For example, "round/12/slot" yields
     * ROUND_ID_FOURSOMES and "round/12/edit/3" yields ROUND_ID_EDIT_SCORECARD. Any path not listed
     * here yields NO_MATCH, which every caller turns into an exception.
     */
    private static UriMatcher buildUriMatcher(Context context)
    {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = CONTENT_AUTHORITY;

        matcher.addURI(authority, "league", LEAGUE);
        matcher.addURI(authority, "league/#", LEAGUE_ID);
        matcher.addURI(authority, "league/#/round", LEAGUE_ID_ROUNDS);
        matcher.addURI(authority, "league/#/section", LEAGUE_ID_SECTIONS);
        matcher.addURI(authority, "league/#/album", LEAGUE_ID_ALBUMS);
        matcher.addURI(authority, "round", ROUND);
        matcher.addURI(authority, "round/#", ROUND_ID);
        matcher.addURI(authority, "round/#/slot", ROUND_ID_FOURSOMES);
        matcher.addURI(authority, "round/#/player", ROUND_ID_PLAYERS);
        matcher.addURI(authority, "round/#/tee", ROUND_ID_TEES);
        matcher.addURI(authority, "round/#/scorecard", ROUND_ID_SCORECARDS);
        // The only pattern with two ids: the round id is at segment 1 and the foursome id at
        // segment 3.
        matcher.addURI(authority, "round/#/edit/#", ROUND_ID_EDIT_SCORECARD);
        matcher.addURI(authority, "round/#/leaderboard", ROUND_ID_LEADERBOARD);
        matcher.addURI(authority, "slot", FOURSOME);
        matcher.addURI(authority, "slot/#", FOURSOME_ID);
        matcher.addURI(authority, "slot/#/player", FOURSOME_ID_PLAYERS);
        matcher.addURI(authority, "tee", TEE);
        matcher.addURI(authority, "tee/#", TEE_ID);
        matcher.addURI(authority, "player", PLAYER);
        matcher.addURI(authority, "player/#", PLAYER_ID);
        matcher.addURI(authority, "section", SECTION);
        matcher.addURI(authority, "section/#", SECTION_ID);
        matcher.addURI(authority, "section/#/page", SECTION_ID_PAGES);
        matcher.addURI(authority, "page", PAGE);
        matcher.addURI(authority, "page/#", PAGE_ID);
        matcher.addURI(authority, "album", ALBUM);
        matcher.addURI(authority, "album/#", ALBUM_ID);
        matcher.addURI(authority, "edit_score_request", EDIT_SCORE_REQUEST);

        return matcher;
    }

    @Override
    public boolean onCreate()
    {
        final Context context = getContext();
        // The null checks make repeat calls harmless. The matcher check matters most, because the
        // static field may already be set by an earlier instance.
        synchronized(this)
        {
            if(mDatabaseHelper == null)
            {
                mDatabaseHelper = new GeniusDatabase(context);
            }

            if(mResolver == null)
            {
                mResolver = context.getContentResolver();
            }

            if(sUriMatcher == null)
            {
                sUriMatcher = buildUriMatcher(context);
            }

            return true;
        }
    }

    /**
     * Reports a MIME type for each matched code. Codes for a single row by id get an item type,
     * and every other code gets a dir type. An unmatched URI throws instead of returning null.
     */
    @Override
    public String getType(Uri uri)
    {
        switch(sUriMatcher.match(uri))
        {
            case LEAGUE:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.league";
            case LEAGUE_ID_ALBUMS:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.album";
            case LEAGUE_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.league";
            case LEAGUE_ID_ROUNDS:
            case ROUND:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.round";
            case LEAGUE_ID_SECTIONS:
            case SECTION:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.section";
            case ROUND_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.round";
            case ROUND_ID_FOURSOMES:
            case FOURSOME:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.foursome";
            case FOURSOME_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.foursome";
            case ROUND_ID_PLAYERS:
            case FOURSOME_ID_PLAYERS:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.player";
            // The scorecard, edit and leaderboard joins return one row per player, so they report
            // the same player list type as the plain player collection.
            case PLAYER:
            case ROUND_ID_SCORECARDS:
            case ROUND_ID_EDIT_SCORECARD:
            case ROUND_ID_LEADERBOARD:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.player";
            case PLAYER_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.player";
            case ROUND_ID_TEES:
            case TEE:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.tee";
            case TEE_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.tee";
            case SECTION_ID_PAGES:
            case PAGE:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.page";
            case SECTION_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.section";
            case PAGE_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.page";
            case ALBUM:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.album";
            case ALBUM_ID:
                return "vnd.android.cursor.item/vnd.golfleaguegenius.album";
            case EDIT_SCORE_REQUEST:
                return "vnd.android.cursor.dir/vnd.golfleaguegenius.edit_score_request";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Runs every operation against this provider inside one transaction. Either all of the changes
     * are kept, or an exception rolls all of them back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Nested insert, update and delete calls made by each operation reach the database through
        // the same helper, so their writes fall inside this transaction.
        db.beginTransaction();
        try {
            {
                final int numOperations = operations.size();
                final ContentProviderResult[] results = new ContentProviderResult[numOperations];
                for (int i = 0; i < numOperations; i++) {
                    // Passing the results gathered so far lets a later operation back-reference an
                    // earlier one, for example by using the id returned by a prior insert as a
                    // value.
                    results[i] = operations.get(i).apply(this, results, i);
                }
                // Reached only when no operation has thrown. Without this call, endTransaction in
                // the finally block would discard the whole batch.
                db.setTransactionSuccessful();
                return results;
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the table and filter from the URI, adds the caller's selection, and then runs the
     * query with the given projection and sort order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final SelectionBuilder selectionBuilder = buildSelection(uri);

        final Cursor cursor = selectionBuilder.where(selection, selectionArgs).query(db, projection, sortOrder);
        if(cursor != null)
        {
            // Ties the cursor to the requested URI, so that the base-URI notifications sent by the
            // write methods can tell it the data changed.
            cursor.setNotificationUri(mResolver, uri);
        }
        return cursor;
    }

    /**
     * Only the plain collection URIs are accepted here; an id or child URI falls to the default
     * case and throws. The returned URI is built from the row's own id column in values, not from
     * the SQLite row id. For example, inserting a round whose round_id is 42 returns
     * GeniusModel.Round.CONTENT_URI with 42 appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        Uri returnedUri = uri;

        switch(sUriMatcher.match(uri))
        {
            case LEAGUE:
                // insertOrThrow raises an SQLException on a failed insert, such as a constraint
                // violation, instead of returning -1. In that case no URI is returned and no
                // notification is sent.
                db.insertOrThrow("league", null, values);
                // values must contain the id column, because getAsLong returns null when the key
                // is absent and that null cannot be unboxed into the long id.
                returnedUri = ContentUris.withAppendedId(GeniusModel.League.CONTENT_URI,
                        values.getAsLong("league_id"));
                break;
            case ROUND:
                db.insertOrThrow("round", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Round.CONTENT_URI,
                        values.getAsLong("round_id"));
                break;
            case FOURSOME:
                db.insertOrThrow("foursome", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Foursome.CONTENT_URI,
                        values.getAsLong("foursome_id"));
                break;
            case TEE:
                db.insertOrThrow("tee", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Tee.CONTENT_URI,
                        values.getAsLong("tee_id"));
                break;
            case PLAYER:
                db.insertOrThrow("player", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Player.CONTENT_URI,
                        values.getAsLong("player_id"));
                break;
            case SECTION:
                db.insertOrThrow("section", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Section.CONTENT_URI,
                        values.getAsLong("section_id"));
                break;
            case PAGE:
                db.insertOrThrow("page", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Page.CONTENT_URI,
                        values.getAsLong("page_id"));
                break;
            case ALBUM:
                db.insertOrThrow("album", null, values);
                returnedUri = ContentUris.withAppendedId(GeniusModel.Album.CONTENT_URI,
                        values.getAsLong("album_id"));
                break;
            // Edit score requests have no by-id URI, so the caller gets back the URI it passed in.
            case EDIT_SCORE_REQUEST:
                db.insertOrThrow("edit_score_request", null, values);
                break;
            default:
                throw new UnsupportedOperationException("Insert not supported for uri: " + uri);
        }
        // Notifying the root rather than the inserted row's URI lets cursors registered on any URI
        // under this authority, including the joined views, learn of the change.
        mResolver.notifyChange(BASE_CONTENT_URI, null);
        return returnedUri;
    }

    /**
     * The URI decides which table and which rows are eligible, and selection can only narrow those
     * rows further. The return value is the count reported by the builder, and observers are
     * notified even when that count is zero.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final SelectionBuilder selectionBuilder = buildSelection(uri);
        int rowsAffected;

        rowsAffected = selectionBuilder.where(selection, selectionArgs).update(db, values);
        mResolver.notifyChange(BASE_CONTENT_URI, null);

        return rowsAffected;
    }

    /**
     * Uses the same URI-plus-selection filtering as update. A collection URI with a null selection
     * has no row filter, so it targets every row in the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final SelectionBuilder selectionBuilder = buildSelection(uri);

        int rowsAffected;

        rowsAffected = selectionBuilder.where(selection, selectionArgs).delete(db);
        mResolver.notifyChange(BASE_CONTENT_URI, null);

        return rowsAffected;
    }

    /**
     * Each case sets the table or join and adds a where clause taken from the URI. Id cases read
     * the last segment with parseId. Child-list cases read the parent id as a raw string at
     * segment ID and bind it as an argument rather than pasting it into the SQL.
     */
    private SelectionBuilder buildSelection(Uri uri)
    {
        final SelectionBuilder selection = new SelectionBuilder();
        int match = sUriMatcher.match(uri);

        // Position of the parent id in paths like "league/#/round"
        final int ID = 1;

        switch(match)
        {
            case LEAGUE:
                return selection.table("league");
            case LEAGUE_ID:
            {
                long leagueId = ContentUris.parseId(uri);
                selection.table("league").where("league_id=?", Long.toString(leagueId));
                return selection;
            }
            case LEAGUE_ID_ROUNDS:
            {
                // For "league/5/round" the path segments are ["league", "5", "round"], so get(ID)
                // returns "5" and only rounds with round_league_id 5 match.
                String league_id = uri.getPathSegments().get(ID);
                selection.table("round").where("round_league_id=?", league_id);
                return selection;
            }
            case LEAGUE_ID_SECTIONS:
            {
                String league_id = uri.getPathSegments().get(ID);
                selection.table("section").where("section_league_id=?", league_id);
                return selection;
            }
            case LEAGUE_ID_ALBUMS:
            {
                String league_id = uri.getPathSegments().get(ID);
                selection.table("album").where("album_league_id=?", league_id);
                return selection;
            }
            case ROUND:
                return selection.table("round");
            case ROUND_ID:
            {
                long roundId = ContentUris.parseId(uri);
                selection.table("round").where("round_id=?", Long.toString(roundId));
                return selection;
            }
            case FOURSOME:
                return selection.table("foursome");
            case FOURSOME_ID:
            {
                long foursomeId = ContentUris.parseId(uri);
                selection.table("foursome").where("foursome_id=?", Long.toString(foursomeId));
                return selection;
            }
            case ROUND_ID_FOURSOMES:
            {
                String round_id = uri.getPathSegments().get(ID);
                selection.table("foursome").where("foursome_round_id=?", round_id);
                return selection;
            }
            case ROUND_ID_PLAYERS:
            {
                String round_id = uri.getPathSegments().get(ID);
                // Players link to a round only through their foursome, so a subquery gathers the
                // round's foursome ids first.
                selection.table("player").where("player_foursome_id IN (SELECT foursome_id FROM foursome WHERE foursome_round_id=?)", round_id);
                return selection;
            }
            case FOURSOME_ID_PLAYERS:
            {
                String foursome_id = uri.getPathSegments().get(ID);
                selection.table("player").where("player_foursome_id=?", foursome_id);
                return selection;
            }
            case PLAYER:
                return selection.table("player");
            case PLAYER_ID:
            {
                long playerId = ContentUris.parseId(uri);
                selection.table("player").where("player_id=?", Long.toString(playerId));
                return selection;
            }
            case TEE:
                return selection.table("tee");
            case TEE_ID:
            {
                long teeId = ContentUris.parseId(uri);
                selection.table("tee").where("tee_id=?", Long.toString(teeId));
                return selection;
            }
            case ROUND_ID_TEES:
            {
                String round_id = uri.getPathSegments().get(ID);
                // Tees have no round column. This selects the tees that the round's foursomes
                // point to, and a tee used by several foursomes appears once.
                selection.table("tee").where("tee_id IN (SELECT foursome_tee_id FROM foursome WHERE foursome_round_id=?)", round_id);
                return selection;
            }
            case PAGE:
                return selection.table("page");
            case PAGE_ID:
            {
                long pageId = ContentUris.parseId(uri);
                selection.table("page").where("page_id=?", Long.toString(pageId));
                return selection;
            }
            case SECTION:
                return selection.table("section");
            case SECTION_ID:
            {
                long sectionId = ContentUris.parseId(uri);
                selection.table("section").where("section_id=?", Long.toString(sectionId));
                return selection;
            }
            case ALBUM:
                return selection.table("album");
            case ALBUM_ID:
            {
                long albumId = ContentUris.parseId(uri);
                selection.table("album").where("album_id=?", Long.toString(albumId));
                return selection;
            }
            case SECTION_ID_PAGES:
            {
                String section_id = uri.getPathSegments().get(ID);
                selection.table("page").where("page_section_id=?", section_id);
                return selection;
            }
            case EDIT_SCORE_REQUEST:
                return selection.table("edit_score_request");
            case ROUND_ID_EDIT_SCORECARD:
                // falls through to the scorecard selection, then narrows it to one foursome
            case ROUND_ID_SCORECARDS:
            {
                // Produces one row per player in the round, carrying that player's round, foursome
                // and tee columns.
                String roundId = uri.getPathSegments().get(ID);
                // The LEFT OUTER JOIN keeps a foursome's players even when foursome_tee_id matches
                // no tee row; their tee columns come back null. The mapToTable calls qualify the
                // _id column with a table name, since it could otherwise refer to any table in the
                // join.
                selection.table(
                                "round INNER JOIN foursome ON foursome_round_id=round_id"
                                + " INNER JOIN player ON player_foursome_id=foursome_id"
                                + " LEFT OUTER JOIN tee ON foursome_tee_id=tee_id")
                    .mapToTable("_id", "round")
                    .mapToTable("_id", "foursome")
                    .mapToTable("_id", "tee")
                    .mapToTable("_id", "player")
                    .where("round_id=?", roundId);
                // The second where call narrows the round filter. For "round/7/edit/3", segments
                // are ["round", "7", "edit", "3"], so only foursome 3 of round 7 is returned.
                if(match == ROUND_ID_EDIT_SCORECARD)
                {
                    String foursomeId = uri.getPathSegments().get(3);
                    selection.where("foursome_id=?", foursomeId);
                }
                return selection;
            }
            // Unlike the scorecard join, this joins league instead of tee. Because every join here
            // is INNER, a round whose round_league_id matches no league row returns no rows at
            // all.
            case ROUND_ID_LEADERBOARD:
            {
                String roundId = uri.getPathSegments().get(ID);
                selection.table(
                        "round INNER JOIN foursome ON foursome_round_id=round_id"
                        + " INNER JOIN player ON player_foursome_id=foursome_id"
                        + " INNER JOIN league ON round_league_id=league_id")
                        .mapToTable("_id", "league")
                        .mapToTable("_id", "round")
                        .mapToTable("_id", "foursome")
                        .mapToTable("_id", "player")
                        .where("round_id=?", roundId);
                return selection;
            }
            default:
                // This is hit for URIs with no match, so query, update and delete fail the same
                // way on unknown paths.
                throw new UnsupportedOperationException("Unknown uri: "+ uri);
        }
    }
}
