/*
 * Wraps a shared DefaultHttpClient and a ContentResolver so that each server call follows one
 * path. A public method builds a RemoteHandler, and applyHandler executes its NetworkRequest,
 * applies the handler's ContentProviderOperations and sends its change notifications, then folds
 * the outcome into a GeniusResult. The class also sits as a request interceptor on the client, so
 * each request carries Basic credentials read from the fields that setCredentials writes and
 * persists. Login and lookup methods chain several handlers and save the client's cookies so
 * getCookieStore can rebuild them later. Photo upload skips handlers and posts multipart data
 * straight through the client.
 */
package com.alrilio.android.leaguegenius.client;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.provider.GeniusModel.EditScoreRequest;
import com.alrilio.android.leaguegenius.provider.GeniusModel.League;
import com.alrilio.android.leaguegenius.provider.GeniusModel.Round;
import com.alrilio.android.leaguegenius.provider.GeniusModel.SendSsScoresRequest;
import com.alrilio.android.leaguegenius.utils.DataUtils;
import com.alrilio.android.leaguegenius.utils.ImageRotate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;

public final class GeniusApi implements HttpRequestInterceptor {
	/**
	 * These three base URLs are computed once, when the class loads. A server property set after
	 * that point does not reach the final URL constants built from them.
	 */
	public static String BASE_URL = BASE_URL();
	public static String HTTP_BASE_URL = HTTP_BASE_URL();
	public static String HTTPS_BASE_URL = HTTPS_BASE_URL();
	/**
	 * Passed to the find-user and login handlers as they are built.
	 */
	public static final int API_VERSION = 12;

	/**
	 * These are format strings: String.format fills each %d with a numeric id. URL_TEESHEET uses
	 * positional arguments, with the league id first and the round id second.
	 */
	public final static String URL_BASE = HTTPS_BASE_URL + "api/";
	public final static String URL_PAGE = HTTP_BASE_URL + "pages/%d/mobile";
	public final static String URL_PAGELET = HTTP_BASE_URL +"pagelets/%d/mobile";
	public final static String URL_LEAGUE_LEADERBOARD = HTTP_BASE_URL + "lb?league_id=%d";
	public final static String URL_ROUND_LEADERBOARD = HTTP_BASE_URL + "lb?round_id=%d";
	public final static String URL_TEESHEET = HTTP_BASE_URL + "leagues/%1$d/widgets/next_round?round_id=%2$d&teesheet_mobile=true&shared=false";

	/**
	 * Built on URL_BASE, so uploads use the HTTPS-or-property base rather than the plain http one.
	 */
	public final static String URL_UPLOAD_PHOTO = URL_BASE + "albums/%d/photos";
	public final static String URL_RESET_PASSWORD= URL_BASE + "reset_password";
	public final static String URL_SEND_SS_SCORES = URL_BASE + "scores";

	public final static String TAG = "GTG";
	/**
	 * findUser sends this value as both username and password for the lookup request, then keeps
	 * it as the password once the user's email is known.
	 */
	public static final String GGID_PASSWORD = "<GGID_PASSWORD>";

	/**
	 * There are two preference files: one holds the single saved cookie string, the other holds
	 * the three credential values.
	 */
	private static final String SESSION_COOKIE_PREFS_NAME = "session_cookie";
	private static final String SESSION_COOKIE_KEY_COOKIE = "cookie";
	private static final String USER_STORE_PREFS_NAME = "user";
	private static final String USER_STORE_KEY_USERNAME = "username";
	private static final String USER_STORE_KEY_PASSWORD = "password";
	private static final String USER_STORE_KEY_GGID = "ggid";

	/** Names the system property that, when set, points the app at another server (e.g. "http://127.0.0.1:8080/"). */
	public static final String SERVER_PROPERTY = "genius.server";

	/**
	 * A non-null genius.server property wins outright. Otherwise API level 21 (LOLLIPOP) and above
	 * get the https host, and older devices get the http one.
	 */
	public static String BASE_URL() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null) {
			return server;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return "https://www.league-app.example/";
		} else {
			return "http://www.league-app.example/";
		}
	}

	/**
	 * Unlike the other two, this ignores the API level: without the property it is always the http
	 * host. Pages, pagelets, leaderboards and tee sheets are built on it.
	 */
	public static String HTTP_BASE_URL() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null) {
			return server;
		}
		return "http://www.league-app.example/";
	}

	/**
	 * Uses the same selection as BASE_URL. This one feeds URL_BASE and so every api/ endpoint.
	 */
	public static String HTTPS_BASE_URL() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null) {
			return server;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return "https://www.league-app.example/";
		} else {
			return "http://www.league-app.example/";
		}
	}
	
	/**
	 * applyHandler calls these in order: getNetworkRequest().execute, then
	 * buildContentProviderOperations, then getChangeNotificationUris. The last two run only if the
	 * request did not throw, so they can draw on the parsed response. Either may return null to
	 * skip the batch or the notifications.
	 */
	public static abstract class RemoteHandler {
		public abstract NetworkRequest getNetworkRequest();

		public abstract ArrayList<ContentProviderOperation> buildContentProviderOperations();
		
		public abstract List<Uri> getChangeNotificationUris();
	}
	
	public static class GeniusException extends Exception {
		private static final long serialVersionUID = -8216759711552327580L;

		public GeniusException() {
			super();
		}
		
		public GeniusException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
		
		public GeniusException(String detailMessage) {
			super(detailMessage);
		}
		
		public GeniusException(Throwable throwable) {
			super(throwable);
		}
		
	}
	
	/**
	 * success is true only when both the request and the provider batch went through.
	 * networkSuccess is true once the request itself went through, which lets a caller tell a
	 * network failure from a data failure. All flags start false. Of the methods here, only the
	 * login methods set errorCode and errorMessage.
	 */
	public static class GeniusResult {
		public boolean success;

		public int errorCode;
		public String errorMessage;
		public boolean networkSuccess;

		/**
		 * Carries per-call extras, for example most_recent_round, photos, match_statuses,
		 * ggid_response or distance_units.
		 */
		public Bundle data = new Bundle();
	}

	/**
	 * The resolver receives every handler's batch and change notifications. The client is shared,
	 * and this object registers itself on it as an interceptor.
	 */
	private ContentResolver mResolver;
	private DefaultHttpClient mHttpClient;

	/**
	 * process reads these at request time, so a change made by setCredentials applies from the
	 * next request on.
	 */
	private String mUsername;
	private String mPassword;
	private String mGgid;

	/**
	 * Restores whatever credentials were last persisted; on a first run all three are null.
	 * Passing them through setCredentials also registers the interceptor and writes them straight
	 * back.
	 */
	public GeniusApi(Context context, DefaultHttpClient httpClient,
			ContentResolver resolver) {
		mHttpClient = httpClient;
		mResolver = resolver;

		setCredentials(context, getStoredUsername(context), getStoredPassword(context), getStoredGgid(context));
	}
	
	/**
	 * Any interceptor of this class is removed before this one is added at index 0. Calling this
	 * repeatedly, or from another GeniusApi on the same client, therefore leaves a single such
	 * interceptor at the front of the chain, and the last caller wins. commit writes the
	 * preferences synchronously.
	 */
	public void setCredentials(Context context, String username, String password, String ggid) {
		mUsername = username;
		mPassword = password;
		mGgid = ggid;

		mHttpClient.removeRequestInterceptorByClass(getClass());
		mHttpClient.addRequestInterceptor(this, 0);
		context.getSharedPreferences(USER_STORE_PREFS_NAME, Context.MODE_PRIVATE).edit()
			.putString(USER_STORE_KEY_USERNAME, mUsername)
			.putString(USER_STORE_KEY_PASSWORD, mPassword)
			.putString(USER_STORE_KEY_GGID, mGgid)
			.commit();
	}

	/**
	 * Looks up a user with the fixed credentials. On success it re-authenticates as the returned
	 * email, refreshes leagues, loads the first league's rounds and reports that league's most
	 * recent round id. Each step's result replaces the one before, so the caller sees the first
	 * step that failed.
	 */
	public GeniusResult findUser(Context context, String userInput, String ggidFirstName) {
		setCredentials(context, GeniusApi.GGID_PASSWORD, GeniusApi.GGID_PASSWORD, ggidFirstName);

		FindUserHandler findUserHandler = new FindUserHandler(API_VERSION, userInput, ggidFirstName);
		applyHandler(findUserHandler);
		GeniusResult result = applyHandler(findUserHandler);

		saveSessionCookie(context);

		if(result.success) {
			String email = findUserHandler.getUserEmail();
			setCredentials(context, email, GeniusApi.GGID_PASSWORD, ggidFirstName);
			result = fetchLeagues();

			if(result.success) {
				// leagueId stays 0 when the cursor is null or empty, which skips the rounds fetch.
				// The first row is taken with no sort order.
				long leagueId = 0;
				Cursor cursor = mResolver.query(League.CONTENT_URI,
						new String[] {"league_id"},
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						leagueId = cursor.getLong(0);
					cursor.close();
				}

				if(leagueId > 0) {
					// The rounds handler gets "scores" as its post message and an empty pages
					// path.
					result = fetchLeagueRounds(leagueId, "scores", "");
					
					if (result.success) {
						// If no row has most_recent=1 for this league, most_recent_round is stored
						// as 0.
						long roundId = 0;
						cursor = mResolver.query(Round.CONTENT_URI,
							new String[] {"round_id"},
							"most_recent=1 AND round_league_id=?",
							new String[] {Long.toString(leagueId)},
							null);
						if (cursor != null) {
							if (cursor.moveToFirst())
								roundId = cursor.getLong(0);
							cursor.close();
						}

						result.data.putLong("most_recent_round", roundId);
					}
				}
			}
		}
		return result;
	}

	/**
	 * A ggid response with a non-empty type other than "error" takes precedence; it goes back as a
	 * parcelable, and success stays as the login request's own outcome. Failing that, an upgrade
	 * demand gives error 16, and a user id of 0 gives error 5 with the server's message. A valid
	 * user triggers a league fetch, whose result replaces the login result.
	 */
	public GeniusResult loginUser(Context context, String email, String password, String ggid) {
		setCredentials(context, email, password, ggid);

		LoginHandler loginHandler = new LoginHandler(API_VERSION, email, password, ggid);
		GeniusResult result = applyHandler(loginHandler);

		// Cookies are saved right after the login request, before any league fetch, whatever the
		// login outcome.
		saveSessionCookie(context);

		LoginHandler.GgidResponse ggidResponse = loginHandler.getGgidResponse();
		if(ggidResponse != null && !ggidResponse.ggidType.equals("") && !"error".equals(ggidResponse.ggidType)) {
			result.data.putParcelable("ggid_response", ggidResponse);
		} else if(loginHandler.needUpgrade()) {
			result.success = false;
			result.errorCode = 16;
		} else {
			if (loginHandler.getUserId() == 0) { //if userId is 0, validation failed
				result.success = false;

				result.errorCode = 5;
				result.errorMessage = loginHandler.getErrorMessage();
				result.data.putBoolean("open_gtg", loginHandler.shouldOpenAlriLio());

			} else { // otherwise, grab leagues

				// An empty league list is reported as error 17 with the no_mobile_apps_access
				// text, even when the league request and batch succeeded.
				LeagueHandler leagueHandler = new LeagueHandler();
				result = applyHandler(leagueHandler);
				if (leagueHandler.mLeaguesValues.size() == 0) {
					result.success = false;

					result.errorCode = 17;
					result.errorMessage = context.getString(R.string.no_mobile_apps_access);
				}

				// distance_units is added to the league-fetch result whether or not any leagues
				// came back.
				result.data.putString("distance_units", loginHandler.getDistanceUnits());

			}
		}
		return result;
	}

	/**
	 * The handler's parsed state is not inspected here: the result reflects only whether the
	 * request and provider batch succeeded.
	 */
	public GeniusResult loginUserUK(Context context, String email, String password, String ggid) {
		setCredentials(context, email, password, ggid);
		LoginHandlerUK loginHandlerUK = new LoginHandlerUK(email, password, ggid);

		GeniusResult result = applyHandler(loginHandlerUK);
		saveSessionCookie(context);

		return result;
	}

	/**
	 * Follows the same branches and error codes as loginUser, with the deep-link ids passed to the
	 * handler. Unlike loginUser, it does not add distance_units to the result.
	 */
	public GeniusResult loginUserDeepLink(Context context, String email, String password, String ggid, String deepLinkLeagueId, String deepLinkRoundId,
	                                      String deepLinkPageType, String deepLinkPageId) {
		setCredentials(context, email, password, ggid);

		LoginHandler loginHandler = new LoginHandler(API_VERSION, email, password, ggid, deepLinkLeagueId, deepLinkRoundId, deepLinkPageType, deepLinkPageId);
		GeniusResult result = applyHandler(loginHandler);

		saveSessionCookie(context);

		LoginHandler.GgidResponse ggidResponse = loginHandler.getGgidResponse();
		if(ggidResponse != null && !ggidResponse.ggidType.equals("") && !"error".equals(ggidResponse.ggidType)) {
			result.data.putParcelable("ggid_response", ggidResponse);
		} else if(loginHandler.needUpgrade()) {
			result.success = false;
			result.errorCode = 16;
		} else {
			if (loginHandler.getUserId() == 0) { //if userId is 0, validation failed
				result.success = false;
				result.errorCode = 5;
				result.errorMessage = loginHandler.getErrorMessage();
				result.data.putBoolean("open_gtg", loginHandler.shouldOpenAlriLio());

			} else { // otherwise, grab leagues

				LeagueHandler leagueHandler = new LeagueHandler();
				result = applyHandler(leagueHandler);
				if (leagueHandler.mLeaguesValues.size() == 0) {
					result.success = false;

					result.errorCode = 17;
					result.errorMessage = context.getString(R.string.no_mobile_apps_access);
				}

			}
		}
		return result;
	}

	/**
	 * Like loginUserUK, with the deep-link values handed to the handler; only request and batch
	 * success is reported.
	 */
	public GeniusResult loginUserUkDeepLink(Context context, String email, String password,
	                                        String ggid, String deepLinkLeague, String roundId, String pageType, String pageId) {

		setCredentials(context, email, password, ggid);
		LoginHandlerUK loginHandlerUK = new LoginHandlerUK(email, password, ggid, deepLinkLeague, roundId, pageType, pageId);

		GeniusResult result = applyHandler(loginHandlerUK);
		saveSessionCookie(context);

		return result;
	}

	/**
	 * Each of these thin wrappers builds one handler and returns applyHandler's result unchanged.
	 */
	public GeniusResult fetchLeagues() {
		return applyHandler(new LeagueHandler());
	}
	
	public GeniusResult fetchLeagueSections(long leagueId) {
		return applyHandler(new SectionHandler(leagueId));
	}
	
	public GeniusResult fetchSectionPages(long sectionId) {
		return applyHandler(new PageHandler(sectionId));
	}
	
	public GeniusResult fetchLeagueRounds(long leagueId, String postMessage, String pagesPath) {
		return applyHandler(new RoundHandler(leagueId, postMessage, pagesPath));
	}
	
	public GeniusResult getAtomicClock(String clockUrl) {
	    return applyHandler(new AtomicClockHandler(clockUrl));	 
	}
	
	public GeniusResult getWeatherDelay(long roundId) {
	    return applyHandler(new WeatherDelayHandler(roundId));	 
	}
	
	public GeniusResult fetchRoundFoursomes(long roundId, String scopedPages, long leagueId) {
		return applyHandler(new FoursomeHandler(roundId, scopedPages, leagueId));
	}
	
	public GeniusResult fetchPaceOfPlayCurrentryPlaying(long roundId, long foursomeId, long currentHole, String currentRound, String currentFormat, long selectedMinutes) {
		return applyHandler(new PaceOfPlayCurrentlyPlayingHandler(roundId, foursomeId, currentHole, currentRound, currentFormat, selectedMinutes));
	}

	public GeniusResult saveNotesScores(String foursomes, String notes, ArrayList<String> groupScores, ArrayList<String> players) {
		return applyHandler(new DigitalScorecardsSaveNotes(foursomes, notes, groupScores,players));
	}

	public GeniusResult checkAvailableToMark(String roundId, String foursomeId, String playerMark,
			ArrayList<String> idPlayers, String holeNumber, Boolean status) {
		return applyHandler(new CheckToMarkHandler(roundId, foursomeId, playerMark, idPlayers, holeNumber, status));
	}

	public GeniusResult fetchLeagueAlbums(long leagueId) {
		return applyHandler(new AlbumHandler(leagueId));
	}

	public GeniusResult signAsMarker(Long playerId, String roundId, String foursomeId,
			ArrayList<String> idPlayers, String holeNumber) {
		return applyHandler(new SignAsMarker(playerId, roundId, foursomeId, idPlayers, holeNumber));
	}

	/**
	 * The photo list is read from the handler after applyHandler returns, so it holds whatever the
	 * handler parsed, even when success is false.
	 */
	public GeniusResult getGalleryPhotos(long pageId) {
		GalleryHandler galleryHandler = new GalleryHandler(pageId);
		GeniusResult result = applyHandler(galleryHandler);
		result.data.putStringArrayList("photos", galleryHandler.getmPhotos());
		return result;
	}

	public GeniusResult updateScores(EditScoreRequest score) {
		return applyHandler(new EditScoresHandler(score));
	}

	public GeniusResult sendExtraScores(EditScoreRequest score, String score_method, String feet_inches) {
		return applyHandler(new SendExtraScoresHandler(score, score_method, feet_inches));
	}

	public GeniusResult updateSsScores(SendSsScoresRequest score) {
		return applyHandler(new SendSsScoresHandler(score));
	}

	public GeniusResult resetPassword(String email) {
		return applyHandler(new ResetPasswordHandler(email));
	}

	/**
	 * The GeniusResult created first is replaced by updateSsScores's result. The three sendSs
	 * methods differ only in which SendSsScoresRequest constructor they use.
	 */
	public GeniusResult sendSsScores(String roundId, String foursomeId, String hole) {
		GeniusResult result = new GeniusResult();
		SendSsScoresRequest scores = new SendSsScoresRequest(roundId,foursomeId,hole);
		result = this.updateSsScores(scores);
		return result;
	}

	public GeniusResult sendSsScoresVerification(String roundId, String foursomeId, String hole, String playerId) {
		GeniusResult result = new GeniusResult();
		SendSsScoresRequest scores = new SendSsScoresRequest(roundId,foursomeId,hole,playerId);
		result = this.updateSsScores(scores);
		return result;
	}

	public GeniusResult sendSsScoresDigitalScorecards(String roundId, ArrayList<String> players,
			ArrayList<String> scores, String foursomeId) {
		GeniusResult result = new GeniusResult();
		SendSsScoresRequest send = new SendSsScoresRequest(roundId,players,scores,foursomeId);
		result = this.updateSsScores(send);
		return result;
	}

	public GeniusResult fetchMatchStatus(Context context, String rounds, String league_id) {
		MatchStatusHandler handler = new MatchStatusHandler(rounds, league_id);
		GeniusResult result = applyHandler(handler);
		// The handler's raw response string is passed through without parsing.
		result.data.putString("match_statuses", handler.getResponse());
		return result;
	}

	/**
	 * Drains queued score edits one at a time. It reads a single status-1 row ordered by hole,
	 * sends it, and recurses while both the network and provider steps succeed. Recursion
	 * therefore ends only when no status-1 row remains or a send fails, so a successful send must
	 * move its row out of status 1. The method always returns a fresh GeniusResult with every flag
	 * false.
	 */
	public GeniusResult sendUndeliveredScores() {
		Cursor cursor;
		EditScoreRequest score = null;
		cursor = mResolver.query(EditScoreRequest.CONTENT_URI, null,
				"status=?",
				new String[] { Integer.toString(1) },
				"hole_number LIMIT 1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				score = new EditScoreRequest();
				score.foursomeId = cursor.getLong(cursor
						.getColumnIndex(("foursome_id")));
				score.holeNumber = cursor.getInt(cursor
						.getColumnIndex(("hole_number")));
				// Player ids and scores are stored as comma-separated strings and split back
				// through DataUtils.
				score.playerIds = DataUtils.safeLongSplit(cursor.getString(cursor
						.getColumnIndex(("player_ids"))), ",");
				score.scores = DataUtils.safeIntSplit(cursor.getString(cursor
						.getColumnIndex(("scores"))), ",");
				Log.v(TAG, "found undelivered: " + score.foursomeId + " : " + score.holeNumber);
			}
			cursor.close();
		}

		if (score != null) {
			GeniusResult result = updateScores(score);
			if (result.networkSuccess && result.success) {
				return sendUndeliveredScores();
			}
		} else {
			Log.v(TAG, "no undelivered scores found");
			// delete any left over requests with status 2 while we're here
			mResolver.delete(EditScoreRequest.CONTENT_URI, "status=?",
					new String[] { Integer.toString(2) });
		}
		return new GeniusResult();
	}

	public GeniusResult updateRoundSettings(
			long roundInfoId, long roundId, String option, boolean enabled) {
		GeniusResult result = applyHandler(new RoundSettingsHandler(
				roundInfoId, roundId, option, enabled));
		// Tags the result so the caller can tell this was a settings update.
		result.data.putString("action","update");
		return result;
	}

	/**
	 * Writes the bitmap as a quality-90 JPEG into a LeagueApp folder at the external storage root,
	 * then asks the media scanner to index it. Any exception is printed and swallowed, so the
	 * caller gets no signal of failure.
	 */
	public void saveImage(Bitmap bmp, Context context) {

		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File file;
		OutputStream outStream = null;

		File cache = new File(extStorageDirectory, "/LeagueApp");

		// nextInt(10000) gives 0 to 9999; for example 42 names the file leagueapp-42.jpg. Because
		// a same-named file is deleted first, a repeated number replaces the older image.
		int imageNumber = new Random().nextInt(10000);

		if (!cache.exists()) {
			cache.mkdirs();
		}

		String imageName = "leagueapp-" + imageNumber + ".jpg";

		file = new File(cache, imageName);

		if (file.exists()) {
			file.delete();
		}

		try {
			outStream = new FileOutputStream(file);

			bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);

			outStream.flush();
			outStream.close();

			MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, new String[] {"image/jpeg"}, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	//multipartentity deprecation ignored for image multipart
	@SuppressWarnings("deprecation")
	public GeniusResult uploadPicture(Context context, long album_id, Uri photoUri, boolean from_gallery, String projection){

		// Decodes the photo at reduced size, turns it upright, compresses it to an in-memory JPEG,
		// and then posts it as the multipart field "photo" to the album's URL. When from_gallery
		// is true, photoUri.toString() is read as a file path; otherwise the Uri is opened through
		// the content resolver.
		ByteArrayOutputStream photo;
		GeniusResult result = new GeniusResult();
		
		try {
			photo = new ByteArrayOutputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 halves each dimension; for example, a 4000x3000 image decodes at
			// 2000x1500, a quarter of the pixels, which lowers the chance of OutOfMemoryError.
			options.inSampleSize = 2;
			
			//get the image into a bitmap from a file path or a content uri, downsampled by 2
			// TODO clean this up, do only one decode with correct bounds
  			Bitmap scaledImage = null;
  			if (from_gallery) {
  				scaledImage = BitmapFactory.decodeFile(photoUri.toString(), options);
  			} else {
  				InputStream photoStream = context.getContentResolver().openInputStream(photoUri);
  				try {
  					scaledImage = BitmapFactory.decodeStream(photoStream, null, options);
  				} finally {
  					if (photoStream != null) {
  						try {
  							photoStream.close();
  						} catch (IOException e) {
  							Log.e(TAG, "Could not close image stream", e);
  						}
  					}
  				}
  			}
  			// A null bitmap means the data could not be decoded. The method returns early with
  			// both flags false and sends nothing.
  			if (scaledImage == null) {
  				Log.e(TAG, "Could not decode image for upload");
  				result.success = false;
  				return result;
  			}


			//turn the bitmap into a guaranteed-rightside-up bitmap
			ImageRotate ir = new ImageRotate();
			// If reorientation throws IOException, the unrotated bitmap is uploaded instead.
			try {
				scaledImage = ir.getCorrectlyOrientedImage(context, scaledImage, photoUri, projection, from_gallery);
			} catch (IOException e) {
			    e.printStackTrace();
			}

			//compress that bitmap into the newly created photo output stream
			scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, photo);

			//save a copy of the photo to external storage
			if (from_gallery) {
				// Only gallery picks are also saved to external storage, via saveImage.
				this.saveImage(scaledImage, context);
			}

		} catch (OutOfMemoryError e) {
			// Memory errors during decode or compression end the upload with both flags false. The
			// System.gc call asks the runtime to reclaim the large bitmap allocation.
			Log.e(TAG, "OutOfMemory while decoding image to upload", e);
			System.gc();
			
			result.success = false;
			return result;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Image file not found for upload photo", e);
			result.success = false;
			return result;
		}


		MultipartEntity parts;
		try {
			// BROWSER_COMPATIBLE mode sends the part headers in the simpler form that browsers use
			// for file uploads.
			parts = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			parts.addPart("photo", new ByteArrayBody(photo.toByteArray(), "image/jpeg", "photo.jpg"));
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemory while converting image to bytes", e);
			System.gc();
			
			result.success = false;
			return result;
		} catch (Exception e) {
			Log.e(TAG, "Could not encode multipart form data for image upload", e);
			result.success = false;
			return result;
		}

		//take all the information we've gathered, and pop it together in a post

		HttpPost postMethod = new HttpPost(String.format(URL_UPLOAD_PHOTO, album_id));
		postMethod.setEntity(parts);

		try {
			//send it over to the server and get a response back
			HttpResponse res = mHttpClient.execute(postMethod);
			// The body is read fully and then consumeContent releases the entity, so the shared
			// client's connection can be reused.
			String responseString = DataUtils.toString(res.getEntity().getContent());
			res.getEntity().consumeContent();
			
			//for now we don't care what the response is
			Log.v(TAG, "Server response for image upload: " + responseString);
			
			// Success means only that execute returned without throwing; the HTTP status and the
			// body are not checked.
			result.success = true;
			result.networkSuccess = true;
			return result;
		} catch (ClientProtocolException e1) {
			Log.e(TAG, "CPE on image upload", e1);
			result.success = false;
			result.networkSuccess = false;
			return result;
		} catch (SocketException e) {
			Log.e(TAG, "Socket failure on image upload", e);
			result.success = false;
			result.networkSuccess = false;
			return result;
		} catch (IOException e1) {
			Log.e(TAG, "IOE on image upload", e1);
			result.success = false;
			result.networkSuccess = false;
			return result;
		} catch (Exception e) {
			Log.e(TAG, "Exception on image upload", e);
			result.success = false;
			result.networkSuccess = false;
			return result;
		} 
	}

	/**
	 * networkSuccess is set right after execute returns. A provider failure therefore gives
	 * networkSuccess true with success false, while a NetworkException makes both false. The batch
	 * is applied before notifications go out, so observers query committed rows. Runtime
	 * exceptions are not caught and reach the caller.
	 */
	private GeniusResult applyHandler(RemoteHandler handler) {
		GeniusResult result = new GeniusResult();

		try {
			handler.getNetworkRequest().execute(mHttpClient);
			result.networkSuccess = true;
			ArrayList<ContentProviderOperation> theList = handler.buildContentProviderOperations();
			if (theList != null) {
				mResolver.applyBatch("com.golfgenius.android.golf_canada.provider.GeniusProvider", theList);
			}

			List<Uri> uris = handler.getChangeNotificationUris();
			if (uris != null) {
				for (Uri uri : uris) {
					mResolver.notifyChange(uri, null);
				}
			}

			result.success = true;
		} catch (NetworkRequest.NetworkException e) {
			Log.e(TAG, "Network error", e);
			result.networkSuccess = false;
			result.success = false;
		} catch (RemoteException e) {
			Log.e(TAG, "Remote error while applying operations to content provider", e);
			result.success = false;
		} catch (OperationApplicationException e) {
			Log.e(TAG, "Error while applying operations to content provider", e);
			result.success = false;
		}
		
		return result;
	}

	/**
	 * Runs before each request on the shared client. It forces Basic authentication on the target
	 * auth state using the current fields, and substitutes an empty username when none is set.
	 */
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		AuthState authState = (AuthState) context.getAttribute(
				ClientContext.TARGET_AUTH_STATE);
		authState.setAuthScheme(new BasicScheme());
		authState.setCredentials(new UsernamePasswordCredentials(mUsername == null ? "" : mUsername, mPassword));
	}

	/**
	 * Splits on semicolons, trims each segment and drops any domain= segment. It splits the rest
	 * at the first equals sign only, so a value containing '=' survives whole. Every cookie gets
	 * the url argument as its domain; for example, "s=a=b; t=1; domain=h" yields s="a=b" and
	 * t="1". A segment without '=' becomes a cookie with a null value.
	 */
	public static BasicCookieStore getCookieStore(String recentCookie, String url) {
		//split them into their individual name=value statements
		String[] cookie = recentCookie.split(";");
		
		//iterate through the list, splitting those into even further indv name value pairs
		BasicCookieStore cookies = new BasicCookieStore();
		for ( int i = 0; i < cookie.length; i++ ) {
			String stmt = cookie[i].trim();
			if (stmt.toLowerCase().startsWith("domain=")) {
				continue;
			}
			String[] cookieStmt = stmt.split( "=", 2 );
			BasicClientCookie c;
			if ( cookieStmt.length == 2 ) {
				c = new BasicClientCookie( cookieStmt[0], cookieStmt[1] );
			} else {
				c = new BasicClientCookie(cookieStmt[0], null);
			}
			c.setDomain(url);
			cookies.addCookie(c);
		}
		
		return cookies;
	}

	/**
	 * Only each cookie's name and value are kept; its own domain, path and expiry are dropped.
	 * When the store holds no cookies, nothing is written and any earlier saved string stays.
	 */
	public void saveSessionCookie(Context context) {
		List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
		if (cookies != null) {
			// Every cookie goes into the one stored string, "a=1; b=2; domain=host", which
			// getCookieStore splits again.
			String cookiePairs = "";
			// The preference is rewritten on every pass with the pairs gathered so far, so the
			// last write holds all of them; for example, cookies s=abc and t=1 end as "s=abc; t=1;
			// domain=" plus the URL_BASE host.
			for (Cookie cookie : cookies) {
				cookiePairs += cookie.getName() + "=" + cookie.getValue() + "; ";
				String cookieString = cookiePairs + "domain=" + android.net.Uri.parse(URL_BASE).getHost();
				context.getSharedPreferences(SESSION_COOKIE_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(SESSION_COOKIE_KEY_COOKIE, cookieString).commit();
			}
		}
	}
	
	/**
	 * Clears both the saved string and the live client store, so no old session cookie survives in
	 * either place. The stored credentials are left as they are.
	 */
	public void clearCookies(Context context) {
		context.getSharedPreferences(SESSION_COOKIE_PREFS_NAME, Context.MODE_PRIVATE).edit()
			.clear().commit();

		mHttpClient.getCookieStore().clear();
	}

	/**
	 * Returns null before any cookie has been saved or after clearCookies.
	 */
	public static String getRecentSessionCookie(Context context) {
		return context.getSharedPreferences(SESSION_COOKIE_PREFS_NAME, Context.MODE_PRIVATE).getString(SESSION_COOKIE_KEY_COOKIE, null);
	}

	/**
	 * These getters return null until setCredentials has stored a value; the constructor relies on
	 * that for a first run.
	 */
	public static String getStoredUsername(Context context) {
		return context.getSharedPreferences(USER_STORE_PREFS_NAME, Context.MODE_PRIVATE).getString(USER_STORE_KEY_USERNAME, null);
	}

	public static String getStoredPassword(Context context) {
		return context.getSharedPreferences(USER_STORE_PREFS_NAME, Context.MODE_PRIVATE).getString(USER_STORE_KEY_PASSWORD, null);
	}

	public static String getStoredGgid(Context context) {
		return context.getSharedPreferences(USER_STORE_PREFS_NAME, Context.MODE_PRIVATE).getString(USER_STORE_KEY_GGID, null);
	}
}
