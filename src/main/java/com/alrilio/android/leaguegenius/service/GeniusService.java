/*
 * Runs requests against the league server in the background. Each incoming Intent's action picks
 * one GeniusApi call, and its extras become that call's arguments. The GeniusResult that comes
 * back is copied into the callback bundle and sets the callback's success or failure state.
 * onCreate builds one HTTP client and the GeniusApi that uses it; this must happen before any
 * intent is handled, because processRequest calls through mGenius. onDestroy shuts down that
 * client's connection manager. The action and extra names are public so callers can build intents
 * with matching strings, and the static getHttpClient can be called without a service instance.
 */
package com.alrilio.android.leaguegenius.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.client.GeniusApi.GeniusException;
import com.alrilio.android.leaguegenius.client.GeniusApi.GeniusResult;
import com.alrilio.android.leaguegenius.provider.GeniusModel.EditScoreRequest;

import java.util.ArrayList;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The TAG given to the superclass constructor is the same one that tags this class's log lines.
 */
public class GeniusService extends CallbackService {
	private static final String TAG = "GeniusService";

	/**
	 * Action strings are matched with equals in processRequest's if/else chain, so they must stay
	 * distinct: if two were equal, only the earlier branch could ever run.
	 */
	public static final String ACTION_LOGIN =
			"com.alrilio.android.leaguegenius.action.LOGIN";

	public static final String ACTION_LOGIN_UK =
			"com.alrilio.android.leaguegenius.action.LOGIN_UK";

	public static final String ACTION_LOGIN_UK_DEEP_LINKS =
			"com.alrilio.android.leaguegenius.action.LOGIN_UK_DEEP_LINKS";

	public static final String ACTION_FIND_USER =
			"com.alrilio.android.leaguegenius.action.FIND_USER";

	/**
	 * processRequest compares the string value, not the constant's name, and the two differ here,
	 * so callers must use this constant rather than spell out their own text.
	 */
	public static final String ACTION_FETCH_LEAGUES =
			"com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_DETAIL";

	public static final String ACTION_FETCH_LEAGUE_SECTIONS =
			"com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ATTENDANCES";

	public static final String ACTION_FETCH_SECTION_PAGES =
			"com.alrilio.android.leaguegenius.action.FETCH_ATTENDANCE_DETAIL";

	public static final String ACTION_FETCH_LEAGUE_ROUNDS =
			"com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS";

	public static final String ACTION_FETCH_ROUND_FOURSOMES =
			"com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL";

	public static final String ACTION_FETCH_POP_CURRENTLY_PLAYING =
			"com.alrilio.android.leaguegenius.action.FETCH_POP_CURRENTLY_PLAYING";

	public static final String ACTION_UPDATE_SCORES =
			"com.alrilio.android.leaguegenius.action.UPDATE_SCORES";

	public static final String ACTION_SEND_UNDELIVERED_SCORES =
			"com.alrilio.android.leaguegenius.action.SEND_UNDELIVERED_SCORES";

	public static final String ACTION_SEND_EXTRA_SCORES_SS =
			"com.alrilio.android.leaguegenius.action.SEND_EXTRA_SCORES_SS";

	public static final String ACTION_UPDATE_ROUND_SETTINGS =
			"com.alrilio.android.leaguegenius.action.UPDATE_ROUND_SETTINGS";

	public static final String ACTION_FETCH_MATCH_STATUS =
			"com.alrilio.android.genius.action.FETCH_MATCH_STATUS";

	// for scoring stations

	public static final String ACTION_SEND_SCORES_SS =
			"com.alrilio.android.leaguegenius.action.SEND_SCORES_SS";

	public static final String ACTION_SEND_VERIFICATION_SCORES =
			"com.alrilio.android.leaguegenius.action.SEND_VERIFICATION_SCORES";

	public static final String ACTION_SEND_DIGITAL_REVIEW_SCORES =
			"com.alrilio.android.leaguegenius.action.SEND_DIGITAL_REVIEW_SCORES";

	public static final String ACTION_FETCH_LEAGUE_ALBUMS =
			"com.alrilio.android.genius.action.FETCH_LEAGUE_ALBUMS";

	public static final String ACTION_UPLOAD_PHOTO =
			"com.alrilio.android.leaguegenius.action.UPLOAD_PHOTO";

	public static final String ACTION_GET_GALLERY_PHOTOS =
			"com.alrilio.android.leaguegenius.action.GET_GALLERY_PHOTOS";

	public static final String ACTION_RESET_PASSWORD =
			"com.alrilio.android.leaguegenius.action.RESET_PASSWORD";

	public static final String ACTION_GET_ATOMIC_CLOCK =
			"com.alrilio.android.leaguegenius.action.GET_ATOMIC_CLOCK";

	public static final String ACTION_GET_WEATHER_DELAY =
			"com.alrilio.android.leaguegenius.action.GET_WEATHER_DELAY";

	// for digital scorecards

	public static final String ACTION_SAVE_NOTES_SCORES =
			"com.alrilio.android.leaguegenius.action.SAVE_NOTES_SCORES";

	public static final String ACTION_CHECK_AVAILABLE_TO_MARK =
			"com.alrilio.android.leaguegenius.action.CHECK_AVAILABLE_TO_MARK";

	public static final String ACTION_SIGN_AS_MARKER =
			"com.alrilio.android.leaguegenius.action.SIGN_AS_MARKER";


	/**
	 * Keys for values read in processRequest. Several branches also read literal keys such as
	 * "mobile", "player_ids" or "digital_scorecard_id", and callers must set those exact names.
	 */
	public static final String EXTRA_USERNAME =
			"com.alrilio.android.leaguegenius.extra.USERNAME";

	public static final String EXTRA_PASSWORD =
			"com.alrilio.android.leaguegenius.extra.PASSWORD";

	public static final String EXTRA_GGID =
			"com.alrilio.android.leaguegenius.extra.GGID";

	public static final String EXTRA_NAME =
			"com.alrilio.android.leaguegenius.extra.NAME";

	public static final String EXTRA_LEAGUE_ID =
			"com.alrilio.android.leaguegenius.extra.LEAGUE_ID";

	public static final String EXTRA_SECTION_ID =
			"com.alrilio.android.leaguegenius.extra.SECTION_ID";

	public static final String EXTRA_ROUND_ID =
			"com.alrilio.android.leaguegenius.extra.ROUND_ID";

	public static final String EXTRA_FOURSOME_ID =
			"com.alrilio.android.leaguegenius.extra.FOURSOME_ID";

	public static final String EXTRA_ROUND_MODE =
			"com.alrilio.android.leaguegenius.extra.ROUND_MODE";

	public static final String EXTRA_EDIT_SCORE_REQUEST =
			"com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST";

	public static final String EXTRA_ROUND_SETTINGS_PARAM_NAME =
			"com.alrilio.android.leaguegenius.extra.ROUND_SETTINGS_PARAM_NAME";

	public static final String EXTRA_ROUND_SETTINGS_PARAM_VALUE =
			"com.alrilio.android.leaguegenius.extra.ROUND_SETTINGS_PARAM_VALUE";

	public static final String EXTRA_ALBUM_ID =
			"com.alrilio.android.leaguegenius.extra.ALBUM_ID";

	public static final String EXTRA_PHOTO_FILENAME =
			"com.alrilio.android.leaguegenius.extra.PHOTO_FILENAME";

	public static final String EXTRA_PHOTO_GALLERY_URI =
			"com.alrilio.android.leaguegenius.extra.PHOTO_GALLERY_URI";

	// for scoring stations

	public static final String EXTRA_SS_PLAYER_ID =
			"com.alrilio.android.leaguegenius.extra.PLAYER_ID";

	public static final String EXTRA_SS_SCORES =
			"com.alrilio.android.leaguegenius.extra.PLAYER_ID";

	public static final String EXTRA_RESET_EMAIL =
			"com.alrilio.android.leaguegenius.extra.EXTRA_RESET_EMAIL";

	// error codes
	public final static int ERROR_CODE_INVALID_CREDENTIALS = 5;
	/**
	 * Public so callers can compare them against the failure code. onHandleCallbackIntent adds its
	 * own codes on top of these: 512 for a failed network connection, and 256 when the server
	 * reports an error with code 0.
	 */
	public final static int ERROR_CODE_NEED_UPGRADE = 16;
	public final static int ERROR_CODE_NO_LEAGUES = 17;

	/**
	 * Becomes the User-Agent header for every client built by getHttpClient.
	 */
	private static final String USER_AGENT_STRING = "android/glg";

	/**
	 * Null until onCreate has run; processRequest uses it with no null check.
	 */
	private GeniusApi mGenius;

	/**
	 * Kept as a field only so onDestroy can shut down the connection manager it shares with
	 * mGenius.
	 */
	private DefaultHttpClient mHttpClient;

	public GeniusService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		// The superclass is set up first, then this class's own fields.
		super.onCreate();

		// create the API client object
		mHttpClient = getHttpClient(this);
		// The same client instance is handed to GeniusApi, so all API calls go through its one
		// thread-safe connection pool.
		mGenius = new GeniusApi(this, mHttpClient, getContentResolver());

		Log.v(TAG, "Service created");
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "Service destroyed");
		// The null check covers a destroy that happens without onCreate having set the client.
		// After shutdown, any further request on this client will fail, so the superclass teardown
		// runs last.
		if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
		super.onDestroy();
	}

	/**
	 * Turns the one GeniusResult into a callback with three possible outcomes: success; network
	 * failure, always code 512; or server failure, which carries the server's code and message.
	 * result.data is copied into the bundle in every one of these cases.
	 */
	@Override
	public void onHandleCallbackIntent(Intent intent) {
		// get the result from processRequest()
		GeniusResult result = processRequest(intent);

		// copy the result data to the callback bundle
		getCallbackBundle().putAll(result.data);

		// set the callback service state
		if (result.success) setSuccessful();
		else if (!result.networkSuccess)
			setFailure(512,
					new GeniusException("Unable to connect to network"));
		else {
			// A server failure that arrives with no code becomes 256, so a failed callback never
			// carries code 0. For example, errorCode 0 with errorMessage "bad round" becomes
			// setFailure(256, "Service failure: bad round").
			if (result.errorCode == 0) result.errorCode = 256;
			// Written after putAll, so this message replaces any "sm_message" entry that
			// result.data already held.
			getCallbackBundle().putString("sm_message", result.errorMessage);

			setFailure(result.errorCode,
					new GeniusException("Service failure: " + result.errorMessage));
		}
	}

	/**
	 * Tries each action in turn and returns the first GeniusApi call that matches. A null action
	 * matches nothing, because the constant is always the receiver of equals. Missing string
	 * extras arrive as null and missing long extras as 0; both are passed on unchanged.
	 */
	private GeniusResult processRequest(Intent intent) {
		String action = intent.getAction();

		// getStringExtra returns null for an absent key, so a login with no GGID sends null as the
		// fourth argument.
		if (ACTION_LOGIN.equals(action)) {
			String username = intent.getStringExtra(EXTRA_USERNAME);
			String password = intent.getStringExtra(EXTRA_PASSWORD);
			String extraValue=intent.getStringExtra(EXTRA_GGID);
			Log.v(TAG, "log in");
			return mGenius.loginUser(this, username, password,extraValue);

		} else if (ACTION_LOGIN_UK.equals(action)) {
			String username = intent.getStringExtra(EXTRA_USERNAME);
			String password = intent.getStringExtra(EXTRA_PASSWORD);
			String extraValue=intent.getStringExtra(EXTRA_GGID);
			Log.v(TAG, "log in uk");
			return mGenius.loginUserUK(this, username, password,extraValue);
		} else if (ACTION_LOGIN_UK_DEEP_LINKS.equals(action)) {
			// Deep-link logins read their values from literal keys rather than EXTRA_ constants,
			// because these are the names the link data arrives under.
			String username = intent.getStringExtra("customer");
			String password = intent.getStringExtra("member");
			String extraValue=intent.getStringExtra(EXTRA_GGID);
			String ruid=intent.getStringExtra("firstname");
			String uname=intent.getStringExtra("lastname");
			String other=intent.getStringExtra("cdh_number");
			String tee_time=intent.getStringExtra("tee_time");
			GeniusResult result;
			// Whether a GGID is present decides which API call is used. In the else branch
			// extraValue is always null, and it is passed on as null.
			if(extraValue!=null) {
				Log.v(TAG, "log in uk with deep links, with ggid");
				result = mGenius.loginUserDeepLink(this, username, password, extraValue,ruid,uname,other,tee_time);
			}else {
				Log.v(TAG, "log in uk with deep links, without ggid");
				result = mGenius.loginUserUkDeepLink(this, username, password, extraValue,ruid,uname,other,tee_time);
			}
			return result;
		} else if (ACTION_FIND_USER.equals(action)) {
			String name = intent.getStringExtra(EXTRA_NAME);
			String customerToken = intent.getStringExtra(EXTRA_GGID);
			Log.v(TAG, "find user");
			return mGenius.findUser(this, name, customerToken);

		} else if (ACTION_FETCH_LEAGUES.equals(action)) {
			Log.v(TAG, "fetch leagues");
			return mGenius.fetchLeagues();

		} else if (ACTION_FETCH_LEAGUE_SECTIONS.equals(action)) {
			// An absent league id defaults to 0, and that 0 is sent to the server as the id.
			long leagueId = intent.getLongExtra(EXTRA_LEAGUE_ID, 0);
			Log.v(TAG, "fetch league sections " + leagueId);
			return mGenius.fetchLeagueSections(leagueId);

		} else if (ACTION_FETCH_SECTION_PAGES.equals(action)) {
			long sectionId = intent.getLongExtra(EXTRA_SECTION_ID, 0);
			Log.v(TAG, "fetch section pages " + sectionId);
			return mGenius.fetchSectionPages(sectionId);

		} else if (ACTION_FETCH_LEAGUE_ROUNDS.equals(action)) {
			long leagueId = intent.getLongExtra(EXTRA_LEAGUE_ID, 0);
			String roundMode = intent.getStringExtra(EXTRA_ROUND_MODE);
			// The third argument comes from the literal "mobile" key and is null when the key is
			// absent.
			String extraValue=intent.getStringExtra("mobile");
			Log.v(TAG, "fetch league rounds " + leagueId + " " + roundMode);
			return mGenius.fetchLeagueRounds(leagueId, roundMode,extraValue);

		} else if (ACTION_FETCH_ROUND_FOURSOMES.equals(action)) {
			// The checkpoint id defaults to 0 when the caller leaves it out.
			long checkpointId = intent.getLongExtra("pace_of_play_checkpoint_id", 0);
			long roundId = intent.getLongExtra(EXTRA_ROUND_ID, 0);
			String fetchSource = intent.getStringExtra("fetch_source");

			Log.v(TAG, "fetch round foursomes " + roundId);
			return mGenius.fetchRoundFoursomes(roundId, fetchSource, checkpointId);

		} else if (ACTION_FETCH_POP_CURRENTLY_PLAYING.equals(action)) {
			long roundId = intent.getLongExtra(EXTRA_ROUND_ID, 0);
			long foursomeId = intent.getLongExtra("foursome_id", 0);
			long checkpointId = intent.getLongExtra("pace_of_play_checkpoint_id", 0);
			long observationId = intent.getLongExtra("observation_id", 0);

			String fetchMethod = intent.getStringExtra("method");
			String lastSyncedTime = intent.getStringExtra("last_synced_time");

			// If "method" is absent, fetchMethod is null and the log line begins with the text
			// "null".
			Log.v(TAG, fetchMethod + " pace of play currently plaing values " + roundId);
			return mGenius.fetchPaceOfPlayCurrentryPlaying(roundId, foursomeId, checkpointId, fetchMethod, lastSyncedTime,observationId);

		} else if (ACTION_SAVE_NOTES_SCORES.equals(action)) {
			// The round id is read as a long and turned into text, so an absent id becomes "0".
			String roundId = String.valueOf(intent.getLongExtra(EXTRA_ROUND_ID, 0));
			String digitalScorecardId = intent.getStringExtra("digital_scorecard_id");

			ArrayList<String> playerIds = intent.getStringArrayListExtra("player_ids");
			ArrayList<String> scores = intent.getStringArrayListExtra(EXTRA_SS_SCORES);

			Log.v(TAG, "save digital scorecards notes scores " + roundId);
			return mGenius.saveNotesScores(roundId, digitalScorecardId, playerIds, scores);

		} else if (ACTION_CHECK_AVAILABLE_TO_MARK.equals(action)) {
			// Unlike the branch above, this one reads the round id as a String extra. A caller
			// that stores a long under EXTRA_ROUND_ID gets null here.
			String roundId = intent.getStringExtra(EXTRA_ROUND_ID);
			String digitalScorecardId = intent.getStringExtra("digital_scorecard_id");
			String markerId = intent.getStringExtra("marker_id");
			ArrayList<String> playerIds = intent.getStringArrayListExtra("player_ids");
			String checked = intent.getStringExtra("checked");
			// override is false unless the caller sets it.
			boolean override = intent.getBooleanExtra("override", false);

			Log.v(TAG, "check available to mark ");
			return mGenius.checkAvailableToMark(roundId, digitalScorecardId, markerId, playerIds, checked, override);

		} else if (ACTION_UPDATE_ROUND_SETTINGS.equals(action)) {
			long leagueIdForWebReq = intent.getLongExtra(EXTRA_LEAGUE_ID, 0);
			long roundIdForWebReq = intent.getLongExtra(EXTRA_ROUND_ID, 0);
			String paramName = intent.getStringExtra(EXTRA_ROUND_SETTINGS_PARAM_NAME);
			// An absent value reads as false, so a missing extra turns the named setting off.
			boolean paramValue =
					intent.getBooleanExtra(EXTRA_ROUND_SETTINGS_PARAM_VALUE, false);

			Log.v(TAG, "update round settings " + roundIdForWebReq + " " + paramName + " " + (paramValue ? "t" : "f"));
			return mGenius.updateRoundSettings(leagueIdForWebReq, roundIdForWebReq, paramName, paramValue);

		} else if (ACTION_UPDATE_SCORES.equals(action)) {
			// The extra must be present, because the log line reads request's fields before the
			// API call.
			EditScoreRequest request = intent.getParcelableExtra(EXTRA_EDIT_SCORE_REQUEST);

			Log.v(TAG, "Request: Update scores " + request.foursomeId + " : " + request.holeNumber);
			return mGenius.updateScores(request);

		} else if (ACTION_SEND_EXTRA_SCORES_SS.equals(action)) {
			EditScoreRequest request = intent.getParcelableExtra(EXTRA_EDIT_SCORE_REQUEST);
			// Hole position and actual hole number travel as strings next to the parcelable
			// request and may be null.
			String holePosition = intent.getStringExtra("hole_position");
			String actual_hole_number = intent.getStringExtra("actual_hole_number");
			Log.v(TAG, "Request: Update extra scores " + request.foursomeId + " : " + request.holeNumber);
			return mGenius.sendExtraScores(request, holePosition, actual_hole_number);

		} else if (ACTION_SEND_UNDELIVERED_SCORES.equals(action)) {
			Log.v(TAG, "checking undelivered scores");
			// Needs no extras, because the API call itself decides which scores are still
			// undelivered.
			return mGenius.sendUndeliveredScores();

		} else if (ACTION_SEND_SCORES_SS.equals(action)) {
			Log.v(TAG, "sending scoring stations scores");
			String id = intent.getStringExtra("id");
			String holeNumber = intent.getStringExtra("player_id");
			String scores = intent.getStringExtra(EXTRA_SS_SCORES);
			return mGenius.sendSsScores(id, holeNumber, scores);

		} else if (ACTION_SEND_VERIFICATION_SCORES.equals(action)) {
			Log.v(TAG, "sending verification scoring stations scores");
			String id = intent.getStringExtra("id");
			String holeNumber = intent.getStringExtra("player_id");
			String scores = intent.getStringExtra(EXTRA_SS_SCORES);
			// checked_from_mobile is passed on as it arrives and may be null.
			String checkedFromMobile = intent.getStringExtra("checked_from_mobile");
			return mGenius.sendSsScoresVerification(id, holeNumber, scores, checkedFromMobile);

		} else if (ACTION_SEND_DIGITAL_REVIEW_SCORES.equals(action)) {
			Log.v(TAG, "sending digital scorecards review scores");
			String id = intent.getStringExtra("id");
			// The player id list and score list are passed on as two separate lists.
			ArrayList<String> playerIds = intent.getStringArrayListExtra("player_ids");
			ArrayList<String> scores = intent.getStringArrayListExtra(EXTRA_SS_SCORES);
			String checkedFromMobile = intent.getStringExtra("checked_from_mobile");
			return mGenius.sendSsScoresDigitalScorecards(id, playerIds, scores, checkedFromMobile);

		} else if (ACTION_FETCH_LEAGUE_ALBUMS.equals(action)) {
			long leagueId = intent.getLongExtra(EXTRA_LEAGUE_ID, 0);
			Log.v(TAG, "Request: Fetch league albums " + leagueId);
			return mGenius.fetchLeagueAlbums(leagueId);

		} else if (ACTION_UPLOAD_PHOTO.equals(action)) {
			long albumId = intent.getLongExtra(EXTRA_ALBUM_ID, 0);
			String cameraFileUri = intent.getStringExtra(EXTRA_PHOTO_FILENAME);
			String galleryUri = intent.getStringExtra(EXTRA_PHOTO_GALLERY_URI);

			// A camera file takes priority: when both extras are set, only the camera path is
			// uploaded. It is passed twice, once as the Uri and once as the raw string, with the
			// flag true. The gallery path goes with flag false and null.
			if (!TextUtils.isEmpty(cameraFileUri)) {
				Log.v(TAG, "Request: Upload camera photo " + cameraFileUri);
				return mGenius.uploadPicture(this, albumId, Uri.parse(cameraFileUri), true, cameraFileUri);
			} else {
				Log.v(TAG, "Request: Upload gallery photo " + galleryUri);
				return mGenius.uploadPicture(this, albumId, Uri.parse(galleryUri), false, null);
			}

		} else if (ACTION_GET_GALLERY_PHOTOS.equals(action)) {
			// An absent album id defaults to 0.
			long albumId = intent.getLongExtra(EXTRA_ALBUM_ID, 0);
			return mGenius.getGalleryPhotos(albumId);

		} else if (ACTION_RESET_PASSWORD.equals(action)) {
			String email = intent.getStringExtra(EXTRA_RESET_EMAIL);
			Log.v("emmm",email);
			return mGenius.resetPassword(email);

		} else if (ACTION_GET_ATOMIC_CLOCK.equals(action)) {
			Log.v(TAG, "get atomic clock");
			// Reads the literal key "league_id" as a String, unlike EXTRA_LEAGUE_ID, which other
			// branches read as a long.
			String leagueKey = intent.getStringExtra("league_id");
			return mGenius.getAtomicClock(leagueKey);

		} else if (ACTION_GET_WEATHER_DELAY.equals(action)) {
			Log.v(TAG, "get pop weather delay");
			// An absent round id defaults to 0.
			long roundId = intent.getLongExtra(EXTRA_ROUND_ID, 0);
			return mGenius.getWeatherDelay(roundId);

		} else if (ACTION_SIGN_AS_MARKER.equals(action)) {
			String customerToken = intent.getStringExtra("player_ggid");
			// The literal "round_id" key is read as a long and boxed into a Long; it is 0 when
			// absent.
			Long clientRoundId = intent.getLongExtra("round_id", 0);
			String signType = intent.getStringExtra("action_type");
			String markerId = intent.getStringExtra("marker_id");
			ArrayList<String> playerIds = intent.getStringArrayListExtra("player_ids");

			Log.v(TAG, "Digital scorecards, sign as marker");
			return mGenius.signAsMarker(clientRoundId, signType, markerId, playerIds, customerToken);

		} else if (ACTION_FETCH_MATCH_STATUS.equals(action)) {
			// Both ids are turned into text, and an absent id becomes "0".
			String roundId = String.valueOf(intent.getLongExtra(EXTRA_ROUND_ID, 0));
			String foursomeId = String.valueOf(intent.getLongExtra(EXTRA_FOURSOME_ID, 0));
			Log.v(TAG, "Fetch match status");
			return mGenius.fetchMatchStatus(this, roundId, foursomeId);

		}
		// An action that matches no branch gets a new, empty GeniusResult, which
		// onHandleCallbackIntent handles like any other result.
		return new GeniusResult();
	}

	/**
	 * Generate and return a {@link DefaultHttpClient} that has been
	 * setup with reasonable {@link HttpParams} and a threaded connection
	 * manager.
	 */
	public static DefaultHttpClient getHttpClient(Context context) {
		// Each call builds a new, separate client with its own connection pool; onCreate calls it
		// once per service instance.
		HttpParams httpParams = new BasicHttpParams();

		// set conn timeout
		int CONNECTION_TIMEOUT_IN_MS = 20000;
		// 20000 ms is 20 seconds allowed for establishing the TCP connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_IN_MS);

		// set socket timeout
		int SOCKET_TIMEOUT_IN_MS = 20000;
		// 20000 ms is also the longest wait for data on an open socket, so a stalled response
		// fails after 20 seconds. Reads use an 8192-byte socket buffer.
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_IN_MS);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		HttpProtocolParams.setUserAgent(httpParams, USER_AGENT_STRING);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// The standard ports, 80 and 443, are used when a URL does not name its own port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager lets the one client serve requests from several threads at once,
		// sharing pooled connections.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		// The client gets the same params as the manager, so the timeouts and User-Agent apply to
		// every request.
		return new DefaultHttpClient(manager, httpParams);
	}

}
