/*
 * Creates the local SQLite schema that caches leagues, rounds, foursomes, tees, players, sections,
 * pages, albums and score-edit requests, and names the tables and join expressions that queries
 * read from. SQLiteOpenHelper calls onCreate when no database file exists yet, and calls onUpgrade
 * when the stored version is lower than DATABASE_VERSION. onUpgrade then rebuilds everything
 * through onCreate, so every cached row is lost on a version bump. Each table pairs an
 * autoincrement _id with a UNIQUE key on server ids. Because that key is ON CONFLICT REPLACE,
 * inserting a row whose key already exists overwrites the old row instead of failing.
 */
package com.alrilio.android.leaguegenius.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.alrilio.android.leaguegenius.provider.GeniusModel.AlbumColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.EditScoreRequestColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.FoursomeColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.LeagueColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.PageColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.PlayerColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.RoundColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.SectionColumns;
import com.alrilio.android.leaguegenius.provider.GeniusModel.TeeColumns;

/**
 * Helper for managing {@link SQLiteDatabase} that stores data for
 * {@link GeniusProvider}.
 */
public final class GeniusDatabase extends SQLiteOpenHelper {

    /**
     * Log tag shared by the messages in onCreate and onUpgrade.
     */
    private static final String TAG = "GG DB";

    /*
     * Note: this is set automatically upon creation, so be sure to increase its
     * value before you ship an update to this app. Otherwise, your database
     * won't be updated for existing users.
     */
    public static final int DATABASE_VERSION = 31;
    /**
     * File name handed to the helper, which keeps it in the app's private database directory.
     */
    public static final String DATABASE_NAME = "genius.sqlite";

    /**
     * Mixes plain table names with join expressions meant for a query's FROM clause. Only the nine
     * plain names are valid for inserts, and they are the only ones onCreate and onUpgrade touch.
     */
    public interface Tables {
        public static final String ROUND = "round";
        public static final String FOURSOME = "foursome";
        public static final String TEE = "tee";
        public static final String PLAYER = "player";
        /**
         * Starts from each player and walks to its foursome and then its round; players lacking
         * either are dropped by the inner joins. The LEFT OUTER JOIN keeps players whose foursome
         * has no matching tee row, and leaves their tee columns null.
         */
        public static final String SCORECARDS = ROUND + " INNER JOIN " +
        										FOURSOME + " ON " + FoursomeColumns.ROUND_ID + "=" + RoundColumns.ROUND_ID + " INNER JOIN " +
        										PLAYER + " ON " + PlayerColumns.FOURSOME_ID + "=" + FoursomeColumns.FOURSOME_ID + " LEFT OUTER JOIN " +
        										TEE + " ON " + FoursomeColumns.TEE_ID + "=" + TeeColumns.TEE_ID;
        /**
         * Follows the same round, foursome and player chain, but inner-joins league instead of
         * tee, so a row appears only when the round's league id has a league row. LEAGUE is
         * referenced by its qualified name because it is declared further down, which Java allows
         * for constants.
         */
        public static final String LEADERBOARD = ROUND + " INNER JOIN " +
				FOURSOME + " ON " + FoursomeColumns.ROUND_ID + "=" + RoundColumns.ROUND_ID + " INNER JOIN " +
				PLAYER + " ON " + PlayerColumns.FOURSOME_ID + "=" + FoursomeColumns.FOURSOME_ID + " INNER JOIN " +
				Tables.LEAGUE + " ON " + RoundColumns.LEAGUE_ID + "=" + LeagueColumns.LEAGUE_ID 
				;
        public static final String EDIT_SCORE_REQUEST = "edit_score_request";
        /**
         * Builds the same string as SCORECARDS, but as a separate copy, so editing one leaves the
         * other unchanged.
         */
        public static final String EDIT_SCORECARD = ROUND + " INNER JOIN " +
				FOURSOME + " ON " + FoursomeColumns.ROUND_ID + "=" + RoundColumns.ROUND_ID + " INNER JOIN " +
				PLAYER + " ON " + PlayerColumns.FOURSOME_ID + "=" + FoursomeColumns.FOURSOME_ID + " LEFT OUTER JOIN " +
				TEE + " ON " + FoursomeColumns.TEE_ID + "=" + TeeColumns.TEE_ID;
        public static final String LEAGUE = "league";
        public static final String SECTION = "section";
        public static final String PAGE = "page";
        public static final String ALBUM = "album";
    }

    /**
     * A null CursorFactory selects the default cursors. Constructing the helper opens nothing; the
     * first getReadableDatabase or getWritableDatabase call is what triggers onCreate or
     * onUpgrade.
     */
    public GeniusDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// LEAGUE_ID alone is unique here. REPLACE deletes the conflicting row before inserting, so
    	// re-inserting league 7 yields a fresh _id unless _id is supplied. A declared type of LONG
    	// gets NUMERIC affinity in SQLite, and whole numbers are still stored as integers.
    	db.execSQL("CREATE TABLE " + Tables.LEAGUE + " ("
    			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ LeagueColumns.LEAGUE_ID + " LONG, "
    			+ LeagueColumns.NAME + " TEXT, "
    			+ LeagueColumns.NUMBER_OF_HOLES + " INTEGER, "
    			+ LeagueColumns.CAN_MANAGE + " INTEGER, "
    			+ LeagueColumns.RED_CODE + " TEXT, "
    			+ LeagueColumns.GREEN_CODE + " TEXT, "
    			+ LeagueColumns.BLUE_CODE + " TEXT, "
    			+ LeagueColumns.BRANDED_LOGO_URL + " TEXT, "
    			+ LeagueColumns.LOGO_URL + " TEXT, "
    			
    			+ "UNIQUE (" + LeagueColumns.LEAGUE_ID + ") ON CONFLICT REPLACE);");
       
        // The key is the pair of round id and league id, so round 5 cached under leagues 1 and 2
        // makes two rows.
        db.execSQL("CREATE TABLE " + Tables.ROUND + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RoundColumns.ROUND_ID + " LONG, "
                + RoundColumns.LEAGUE_ID + " LONG, "
                + RoundColumns.NAME + " TEXT, "
                + RoundColumns.PRETTY_DATE + " TEXT, "
                + RoundColumns.PIN + " INTEGER, "
                + RoundColumns.REAL_TIME_MODE + " INTEGER, "
                + RoundColumns.ROUND_REAL_TIME_MODE + " INTEGER, "
                + RoundColumns.TOURNAMENTS_IN_PROGRESS + " INTEGER, "
                + RoundColumns.TEESHEET_RELEASED + " INTEGER, "
                + RoundColumns.MOST_RECENT + " INTEGER, "
                + RoundColumns.STATISTICS + " INTEGER, "
                + RoundColumns.LAUNCH_SHOWS + " INTEGER, "
                
                + "UNIQUE (" + RoundColumns.ROUND_ID + "," + RoundColumns.LEAGUE_ID + ") ON CONFLICT REPLACE);");
        
        // TEE_ID is what SCORECARDS joins on to reach the tee table. The key pairs foursome id
        // with round id.
        db.execSQL("CREATE TABLE " + Tables.FOURSOME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FoursomeColumns.FOURSOME_ID + " LONG, "
                + FoursomeColumns.ROUND_ID + " LONG, "
                + FoursomeColumns.TEE_ID + " LONG, "
                + FoursomeColumns.CAN_EDIT + " INTEGER, "
                + FoursomeColumns.COURSE_NAME + " TEXT, "
                + FoursomeColumns.HOLE + " TEXT, "
                + FoursomeColumns.TEE_TIME + " TEXT, "
                + FoursomeColumns.PACE_OF_PLAY + " TEXT, "
                + FoursomeColumns.EXTRA_HOLES + " TEXT, "
                + FoursomeColumns.FOURSOME_POSITION + " INTEGER, "
                + FoursomeColumns.LAST_HOLE_MOBILE + " INTEGER, "
                + FoursomeColumns.IS_COMPLETED + " BOOLEAN, "
                + FoursomeColumns.SHOTGUN_HOLE + " INTEGER, "
                + FoursomeColumns.REAL_TIME_MODE + " INTEGER, "
                
                + "UNIQUE (" + FoursomeColumns.FOURSOME_ID + "," + FoursomeColumns.ROUND_ID + ") ON CONFLICT REPLACE);");
        
        // Keyed by TEE_ID alone, so foursomes in different rounds that name the same tee share one
        // row. Pars, handicaps, yardages and hole labels are held as TEXT, not as per-hole
        // columns.
        db.execSQL("CREATE TABLE " + Tables.TEE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TeeColumns.TEE_ID + " LONG, "
                + TeeColumns.FULL_NAME + " TEXT, "
                + TeeColumns.PARS + " TEXT, "
                + TeeColumns.HANDICAPS + " TEXT, "
                + TeeColumns.YARDAGES + " TEXT, "
                + TeeColumns.HOLE_LABELS + " TEXT, "
                
                + "UNIQUE (" + TeeColumns.TEE_ID + ") ON CONFLICT REPLACE);");
        
        // The key is the pair of player id and foursome id, so one player gets one row per
        // foursome. Scores and the other per-hole series are stored as TEXT.
        db.execSQL("CREATE TABLE " + Tables.PLAYER + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PlayerColumns.PLAYER_ID + " LONG, "
                + PlayerColumns.FOURSOME_ID + " LONG, "
                + PlayerColumns.NAME + " TEXT, "
                + PlayerColumns.PLAYER_VERIFIED + " TEXT, "
                + PlayerColumns.LAST_NAME + " TEXT, "
                + PlayerColumns.POSITION + " INTEGER, "
                + PlayerColumns.USGA_INDEX + " TEXT, "
                + PlayerColumns.COURSE_HANDICAP + " TEXT, "
                + PlayerColumns.TEAM_NAME + " TEXT, "
                + PlayerColumns.TEAM_COLOR + " TEXT, "
                + PlayerColumns.EXTRA_SCORES + " TEXT, "
                + PlayerColumns.SCORES + " TEXT, "
                + PlayerColumns.SCORING_REGIME_ARRAY + " TEXT, "
                + PlayerColumns.DOTS_BY_HOLE + " TEXT, "
                + PlayerColumns.HALF_HANDICAP_BY_HOLE + " TEXT, "
                + PlayerColumns.COMBINED_DOTS_BY_HOLE + " TEXT, "
                + PlayerColumns.PARS + " TEXT, "
                + PlayerColumns.STROKES + " TEXT, "
                + PlayerColumns.MARKER_SIGNED_SCORE + " TEXT, "
                + PlayerColumns.PLAYER_SIGNED_SCORES + " TEXT, "
                + PlayerColumns.YOUR_MARKER_SIGNED_AS_MARKER + " TEXT, "
                + PlayerColumns.MULTI_ROUND_TOURNAMENT_PREVIOUS_SCORE + " TEXT, "
                
                + "UNIQUE (" + PlayerColumns.PLAYER_ID + "," + PlayerColumns.FOURSOME_ID + ") ON CONFLICT REPLACE);");
        
        // Section ids are unique only within a league.
        db.execSQL("CREATE TABLE " + Tables.SECTION + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SectionColumns.SECTION_ID+ " LONG, "
                + SectionColumns.LEAGUE_ID + " LONG, "
                + SectionColumns.NAME + " TEXT, "
                
                + "UNIQUE (" + SectionColumns.SECTION_ID + ", " + SectionColumns.LEAGUE_ID + ") ON CONFLICT REPLACE);");
        
        // IS_PAGELET is part of the key, so the same page id within one section can exist twice,
        // once with each flag value.
        db.execSQL("CREATE TABLE " + Tables.PAGE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PageColumns.PAGE_ID + " LONG, "
                + PageColumns.SECTION_ID + " LONG, "
                + PageColumns.TITLE + " TEXT, "
                + PageColumns.LOGO_URL + " TEXT, "
                + PageColumns.IS_PAGELET + " INTEGER, "
                
                + "UNIQUE (" + PageColumns.PAGE_ID + "," + PageColumns.SECTION_ID + "," + PageColumns.IS_PAGELET + ") ON CONFLICT REPLACE);");
        
        // Album ids are declared INTEGER, unlike the LONG columns elsewhere. INTEGER affinity
        // still holds 64-bit values.
        db.execSQL("CREATE TABLE " + Tables.ALBUM + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AlbumColumns.ALBUM_ID + " INTEGER, "
                + AlbumColumns.LEAGUE_ID + " INTEGER, "
                + AlbumColumns.NAME + " TEXT, "
                + AlbumColumns.COVER_URL + " TEXT, "
                
                + "UNIQUE (" + AlbumColumns.ALBUM_ID + "," + AlbumColumns.LEAGUE_ID + ") ON CONFLICT REPLACE);");
        
        // Keeps one row per foursome and hole. A newer request for the same hole replaces the
        // earlier one whatever its STATUS.
        db.execSQL("CREATE TABLE " + Tables.EDIT_SCORE_REQUEST + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EditScoreRequestColumns.FOURSOME_ID + " LONG, "
                + EditScoreRequestColumns.HOLE_NUMBER + " INTEGER, "
                + EditScoreRequestColumns.PLAYER_IDS + " TEXT, "
                + EditScoreRequestColumns.SCORES + " TEXT, "
                + EditScoreRequestColumns.STATUS + " INTEGER, "
                
                + "UNIQUE (" + EditScoreRequestColumns.FOURSOME_ID + "," + EditScoreRequestColumns.HOLE_NUMBER + ") ON CONFLICT REPLACE);");
        
        Log.i(TAG, "Database created");
    }

    /** Drops every table and recreates the schema from scratch. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No foreign keys are declared, so the drop order carries no dependency. IF EXISTS
            // keeps a missing table from aborting the rebuild. The same steps run for any version
            // step; oldVersion and newVersion are not read.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.LEAGUE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUND);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FOURSOME);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TEE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYER);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SECTION);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ALBUM);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EDIT_SCORE_REQUEST);
            Log.i(TAG, "Database destroyed");
            // The helper runs this inside its upgrade transaction. If any CREATE throws, the drops
            // roll back and the stored version stays unchanged.
            onCreate(db);
    }
}
