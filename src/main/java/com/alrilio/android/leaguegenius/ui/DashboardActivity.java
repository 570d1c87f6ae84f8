/*
 * Builds a league dashboard of tappable rows in three sections (on the course, additional, legal)
 * and sends each tap either straight to a prepared intent or through a background fetch whose
 * result picks the next screen. onCreate decides which DashboardItem objects exist from the stored
 * ggid type, intent extras and local database rows, and getDashboardItem inflates one row per item
 * and wires its touch and click handling. Rows without a target intent set clickSource and
 * requestNo and start a GeniusService task; onServiceResult reads both fields, queries the
 * refreshed rows and hands the chosen intent to hideMenu. hideMenu plays a circular collapse on
 * API 21 and up before navigating, and onResume plays the matching reveal.
 */
package com.alrilio.android.leaguegenius.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.provider.GeniusDatabase;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsEnterScoresActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PlayerChoiceActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.ScoreReviewActivity;
import com.alrilio.android.leaguegenius.utils.ImageFetcher;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited state and helpers from GeniusActivity (mLeagueId, mLeagueName, mCanManage,
 * mExtraLeagueGgidLogin, startGeniusActivity, startGeniusTask, onServiceResult), which are used
 * throughout.
 */
public class DashboardActivity extends GeniusActivity {
	/**
	 * Handed to the base class through getServiceClientTag.
	 */
	private static final String SERVICE_CLIENT_TAG = "dashboard";

	/**
	 * When this extra is true it sets logoutOrBack, which stops the home button from opening
	 * LoginActivity and is forwarded to RoundListActivity in the multi-round scores path.
	 */
	public static final String EXTRA_DISPLAY_HOME_AS_UP = "display_home_as_up";
	/**
	 * A positive round id under this key makes onCreate start RoundListActivity at once with that
	 * id; 0 or an absent extra does nothing.
	 */
	public static final String EXTRA_FORWARD_TO_ROUND_ID = "forward_to_round_id";

	ImageView mLeagueLogo;
	private SharedPreferences mGgidTypePrefs;
	/**
	 * Read from ENTER_SCORES_PREFS key comes_from_uk; true swaps the logout row for an exit row
	 * whose intent opens HomeActivity instead of LoginActivity.
	 */
	private boolean comesFromUK;
	/**
	 * Root view animated by viewMenu and hideMenu; its left and top give the centre of the circle.
	 */
	private RelativeLayout layout;
	private static final String ENTER_SCORES_PREFS = "ENTER_SCORES_PREFS";
	private SharedPreferences spRead;
	/**
	 * Hidden unless the league table has more than one row; a click calls hideMenu with a String,
	 * which opens LeagueListActivity.
	 */
	private ImageView listBtn;

	private static final String LEAGUE_COLORS_PREFS = "league_colors";

	String branded_logo_url;
	/**
	 * From the log_out_only extra; when true only the logout or exit row is built, three of the
	 * section titles are hidden and leaderboard stays null.
	 */
	private boolean showLogOutOnly;
	private Typeface proximaNovaFont;
	/**
	 * Set by each fetch-starting click and mapped to a case number in onServiceResult once that
	 * fetch finishes.
	 */
	private String clickSource;

	private boolean isTablet;
	/**
	 * Created on the first fetch-starting click and used only to empty the round table.
	 */
	private GeniusDatabase mDatabaseHelper;
	/**
	 * 0 until a fetch-starting click sets it to 1; the single-round scores path sets 2 for its
	 * follow-up round-detail fetch. While it is 0, progress and finish results are ignored.
	 */
	private int requestNo = 0;
	/**
	 * Kept across calls: case 3 of onServiceResult stores a round's column 6 value,
	 * goToDigitalScorecardEnterScores stores a foursome's column 5 value, and the stage-2
	 * scorecard selection forwards whatever it holds.
	 */
	private String mRealTimeMode = "";
	/*
	 * progress dialog
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Kept as a field so the exit button and back key can pass it to hideMenu for league logins;
	 * it is null when showLogOutOnly is true.
	 */
	private DashboardItem leaderboard;
	boolean logoutOrBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Masking screenLayout leaves only the size class; LARGE and XLARGE pass the >= test and
		// get the tablet layouts, both for the page and for each row inflated later.
		int size = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (!isTablet) {
			// phone
			setContentView(R.layout.page_dashboard);
		} else {
			// tablet
			setContentView(R.layout.page_dashboard_tablet);
		}
		getSupportActionBar().hide();
		// The status bar colour call is limited to API 23 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			setStatusBar(R.color.dashboard, false);
		}

		// Crash reporting starts before the custom keys are set, and any exception while setting
		// them is swallowed so the dashboard still builds.
		Fabric.with(this, new Crashlytics());
		try {
			Crashlytics.setLong("league_id", mLeagueId);
			Crashlytics.setString("league_name", mLeagueName);
			Crashlytics.setString("login", LoginActivity.loginCredentials);
		} catch (Exception ex) {

		}

		logoutOrBack = getIntent().getBooleanExtra(EXTRA_DISPLAY_HOME_AS_UP,
				false);

		// Only the exact string true shows the no-round toast; null, empty or any other value is
		// ignored.
		String isEmptyRound = getIntent().getStringExtra("empty_rounds");
		if(isEmptyRound != null && !isEmptyRound.isEmpty()) {
			if(isEmptyRound.equals("true")) {
				Toast.makeText(DashboardActivity.this, getString(R.string.no_round_popup), Toast.LENGTH_LONG).show();
			}
		}
		// Each list fills one section container, and the order of the add calls below is the order
		// in which rows appear.
		List<DashboardItem> onTheCourseItems = new ArrayList<DashboardItem>();
		List<DashboardItem> additionalItems = new ArrayList<DashboardItem>();
		List<DashboardItem> legalItems = new ArrayList<DashboardItem>();

		proximaNovaFont = Typeface.createFromAsset(getAssets(),
				"fonts/proxima_nova_regular.otf");

		final ImageView exitBtn;
		TextView title1, title0, title3, title2;
		LinearLayout mOnTheCourseLayout, mAdditionalLayout, mLegalLayout;

		title1 = (TextView) findViewById(R.id.title);
		title0 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title_3);
		mOnTheCourseLayout = (LinearLayout) findViewById(R.id.on_the_course_content);
		mAdditionalLayout = (LinearLayout) findViewById(R.id.other_content);
		mLegalLayout = (LinearLayout) findViewById(R.id.legal_content);

		Typeface typefaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/proxima_nova_semibold.otf");
		title1.setTypeface(typefaceBold);
		title0.setTypeface(proximaNovaFont);
		title3.setTypeface(proximaNovaFont);
		title2.setTypeface(proximaNovaFont);

		spRead = getSharedPreferences(ENTER_SCORES_PREFS, MODE_PRIVATE);
		comesFromUK = spRead.getBoolean("comes_from_uk", false);

		listBtn = (ImageView) findViewById(R.id.list_btn);
		listBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideMenu("quit");
				// on clicking on it i want to see the leagues of the player
			}

		});

		layout = (RelativeLayout) findViewById(R.id.layout);

		// The namespaced league_name extra is tried first; when it is missing TextView shows empty
		// text, so the comparison with an empty string also covers null and the plain league_name
		// key is used instead.
		title1.setText(getIntent().getStringExtra(
				"com.alrilio.android.leaguegenius.extra.league_name"));
		if (title1.getText().toString().equals("")) {
			title1.setText(getIntent().getStringExtra("league_name"));
		}
		exitBtn = (ImageView) findViewById(R.id.exit);
		mGgidTypePrefs = getSharedPreferences("ggid_type_prefs", MODE_PRIVATE);
		// A missing ggid_type reads as empty, which counts as neither league nor player, so such
		// logins get the scores row but none of the digital scorecard rows.
		String ggidType = mGgidTypePrefs.getString("ggid_type", "");
		showLogOutOnly = getIntent().getBooleanExtra("log_out_only", false);
		if (showLogOutOnly) {
			title0.setVisibility(View.GONE);
			title2.setVisibility(View.GONE);
			title3.setVisibility(View.GONE);
		}

		if (!ggidType.equals("league") && !showLogOutOnly) {
			DashboardItem item = new DashboardItem();
			item.titleResId = R.string.dashboard_scores_title;
			item.subtitleResId = R.string.dashboard_scores_subtitle;
			item.iconResId = R.drawable.enter_scores_icon;
			onTheCourseItems.add(item);
		}
		// Player logins also get digital scorecards, and the marker-change row when the stored
		// ggid response allows it; this branch expects LoginActivity.ggidResponse to be set.
		if (ggidType.equals("player") && !showLogOutOnly) {
			{
				DashboardItem item = new DashboardItem();
				item.titleResId = R.string.dashboard_digital_scorecards_title;
				item.subtitleResId = R.string.dashboard_digital_scorecards_subtitle;
				item.iconResId = R.drawable.scorecards_icon;
				onTheCourseItems.add(item);
				/*
				 * add the choose another player option
				 */
				if (LoginActivity.ggidResponse.allow_to_change_markers) {
					item = new DashboardItem();
					item.titleResId = R.string.dashboard_override_player_choice_title;
					item.subtitleResId = R.string.dashboard_override_player_choice_subtitle;
					item.iconResId = R.drawable.change_markers;
					onTheCourseItems.add(item);
				}
			}
		}
		if (!showLogOutOnly) {
			// The leaderboard opens in WebActivity, with String.format filling mLeagueId into
			// GeniusApi.URL_LEAGUE_LEADERBOARD.
			leaderboard = new DashboardItem();
			leaderboard.titleResId = R.string.dashboard_leaderboard_title;
			leaderboard.subtitleResId = R.string.dashboard_leaderboard_subtitle;
			leaderboard.iconResId = R.drawable.trophy_icon;
			leaderboard.targetIntent = new Intent(this, WebActivity.class);
			leaderboard.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.title",
					getString(R.string.leaderboard_title));
			leaderboard.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
			leaderboard.targetIntent.putExtra("show_menu", true);
			leaderboard.targetIntent
					.setData(Uri.parse(String.format(GeniusApi.URL_LEAGUE_LEADERBOARD,
							mLeagueId)));
			onTheCourseItems.add(leaderboard);

			DashboardItem item2 = new DashboardItem();
			item2.titleResId = R.string.dashboard_upload_photo_title;
			item2.subtitleResId = R.string.dashboard_upload_photo_subtitle;
			item2.iconResId = R.drawable.camera_icon;
			// This league's album rows decide the photo row's target: more than one row opens
			// AlbumListActivity, exactly one opens UploadPhotoActivity with the id from column 2,
			// and none or a null cursor leaves no target, so a click fetches albums first.
			Cursor albumCursor = getContentResolver().query(
					GeniusModel.Album.CONTENT_URI,
					AlbumListActivity.AlbumQuery.PROJECTION,
					"album_league_id=" + mLeagueId, null,
					"album_id DESC");
			if (albumCursor != null && albumCursor.getCount() != 0) {
				if (albumCursor.getCount() != 1) {
					item2.targetIntent = new Intent(this, AlbumListActivity.class);
				} else {
					if (albumCursor.moveToFirst()) {
						long mUploadAlbumId = albumCursor.getLong(2);
						item2.targetIntent = new Intent(this, UploadPhotoActivity.class);
						item2.targetIntent.putExtra("album_id", mUploadAlbumId);
					}
				}
			}
			if (albumCursor != null) albumCursor.close();
			onTheCourseItems.add(item2);

			// The scorecards row appears for non-player logins when there is no ggid response, or
			// when its real_time_mode is true.
			if ((!ggidType.equals("player")) && (LoginActivity.ggidResponse == null || LoginActivity.ggidResponse.real_time_mode == true)) {
				DashboardItem item = new DashboardItem();
				item.titleResId = R.string.dashboard_scorecards_title;
				item.subtitleResId = R.string.dashboard_scorecards_subtitle;
				item.iconResId = R.drawable.scorecards_icon;
				additionalItems.add(item);
			}

			DashboardItem item1 = new DashboardItem();
			item1.titleResId = R.string.dashboard_teesheets_title;
			item1.subtitleResId = R.string.dashboard_teesheets_subtitle;
			item1.iconResId = R.drawable.teesheets_icon;
			additionalItems.add(item1);

			DashboardItem mPortalItem = new DashboardItem();
			mPortalItem.titleResId = R.string.dashboard_member_portal_title;
			mPortalItem.subtitleResId = R.string.dashboard_member_portal_subtitle;
			mPortalItem.iconResId = R.drawable.member_portal_icon;
			mPortalItem.targetIntent = new Intent(this,
					MemberPortalActivity.class);
			additionalItems.add(mPortalItem);
		}
		// Round settings needs the inherited mCanManage flag.
		if (mCanManage && !showLogOutOnly) {
			DashboardItem item = new DashboardItem();
			item.titleResId = R.string.dashboard_round_settings_title;
			item.subtitleResId = R.string.dashboard_round_settings_subtitle;
			item.iconResId = R.drawable.round_settings_icon;
			additionalItems.add(item);
		}

		Cursor leagueCursor = getContentResolver().query(
				GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);
		// Only a count above one makes the title act as the list button; with one league row, none
		// or a null cursor the button is hidden.
		if (leagueCursor != null && leagueCursor.getCount() > 1) {
			title1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listBtn.performClick();

				}
			});
		} else {
			listBtn.setVisibility(View.GONE);
		}
		if (leagueCursor != null) leagueCursor.close();

		// Built in every mode, including showLogOutOnly, where it is the only row.
		DashboardItem item = new DashboardItem();

		if (!comesFromUK) {
			item.titleResId = R.string.dashboard_logout_title;
			item.iconResId = R.drawable.log_out_icon;
			item.subtitleResId = R.string.dashboard_logout_subtitle;
			item.targetIntent = new Intent(this, LoginActivity.class);
			item.targetIntent.putExtra("was_logged_out", true);
		} else {
			item.titleResId = R.string.dashboard_exit_event;
			item.iconResId = R.drawable.log_out_icon;
			item.subtitleResId = R.string.dashboard_logout_subtitle;
			item.targetIntent = new Intent(this, HomeActivity.class);
		}
		additionalItems.add(item);

		// whichAppIsThis is usga for one package name and gg for every other; it and the package
		// name choose the source parameter of the terms and privacy URLs.
		String whichAppIsThis = "gg";
		if (getPackageName().equals("com.golfgenius.android.usgatm")) {
			whichAppIsThis = "usga";
		}
		if (!showLogOutOnly) {
			DashboardItem itemTerms = new DashboardItem();
			itemTerms.titleResId = R.string.dashboard_terms_title;
			itemTerms.iconResId = R.drawable.terms_icon;
			itemTerms.subtitleResId = R.string.dashboard_terms_subtitle;
			itemTerms.targetIntent = new Intent(this, WebActivity.class);
			itemTerms.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.terms_title));
			itemTerms.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
			itemTerms.targetIntent.putExtra("show_menu", true);
			itemTerms.targetIntent.putExtra("log_out_only", showLogOutOnly);
			// One package name has its own branch; otherwise whichAppIsThis is only ever gg or
			// usga, so some branch always sets the data URI. With mLeagueId 42 the URL ends in
			// &request_source=mobile&league_id=42; with 0 the league_id parameter is left off.
			if (getPackageName().equals("com.golfgenius.android.brs")) {
				itemTerms.targetIntent
						.setData(Uri.parse(String.format(GeniusApi.HTTP_BASE_URL + "terms_and_conditions?source=" + "brs" + "&request_source=mobile"
								+ (mLeagueId == 0 ? "" : "&league_id=" + mLeagueId))));
			} else if (whichAppIsThis.equals("gg")) {
				itemTerms.targetIntent
						.setData(Uri.parse(String.format(GeniusApi.HTTP_BASE_URL + "terms_and_conditions?source=" + "golfgenius" + "&request_source=mobile"
								+ (mLeagueId == 0 ? "" : "&league_id=" + mLeagueId))));
			} else if (whichAppIsThis.equals("usga")) {
				itemTerms.targetIntent
						.setData(Uri.parse(String.format(GeniusApi.HTTP_BASE_URL + "terms_and_conditions?source=" + "usga" + "&request_source=mobile"
								+ (mLeagueId == 0 ? "" : "&league_id=" + mLeagueId))));
			}

			legalItems.add(itemTerms);

			DashboardItem itemPrivacy = new DashboardItem();
			itemPrivacy.titleResId = R.string.dashboard_privacy_title;
			itemPrivacy.iconResId = R.drawable.privacy_icon;
			itemPrivacy.subtitleResId = R.string.dashboard_privacy_subtitle;
			itemPrivacy.targetIntent = new Intent(this, WebActivity.class);
			itemPrivacy.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.policy_title));
			itemPrivacy.targetIntent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
			itemPrivacy.targetIntent.putExtra("show_menu", true);
			itemPrivacy.targetIntent.putExtra("log_out_only", showLogOutOnly);
			// Same scheme as the terms row, except that one further package name gets a fixed
			// document URI instead of a built one.
			if (getPackageName().equals("com.golfgenius.android.brs")) {
				itemPrivacy.targetIntent
						.setData(Uri.parse(String.format(GeniusApi.HTTP_BASE_URL + "privacy_policy?source=" + "brs" + "&request_source=mobile"
								+ (mLeagueId == 0 ? "" : "&league_id=" + mLeagueId))));
			} else if (getPackageName().equals("com.golfgenius.android.golf_canada")) {
				itemPrivacy.targetIntent.setData(Uri.parse(String.format("https://files.example/docs/privacy.pdf")));
			} else if (whichAppIsThis.equals("gg")) {
				itemPrivacy.targetIntent.setData(Uri.parse(String.format(GeniusApi.HTTP_BASE_URL + "privacy_policy?source=" + "golfgenius" + "&request_source=mobile"
						+ (mLeagueId == 0 ? "" : "&league_id=" + mLeagueId))));
			} else if (whichAppIsThis.equals("usga")) {
				itemPrivacy.targetIntent
						.setData(Uri.parse(String.format(GeniusApi.HTTP_BASE_URL + "privacy_policy?source=" + "usga" + "&request_source=mobile"
								+ (mLeagueId == 0 ? "" : "&league_id=" + mLeagueId))));
			}

			legalItems.add(itemPrivacy);
		}

		long forwardToRoundId = getIntent().getLongExtra(
				EXTRA_FORWARD_TO_ROUND_ID, 0);
		// The round list starts on top while the rest of onCreate still builds the dashboard
		// underneath.
		if (forwardToRoundId > 0) {
			Intent intent = new Intent(this, RoundListActivity.class);
			intent.putExtra("com.alrilio.android.leaguegenius.extra.forward_to_round_id", forwardToRoundId);
			startGeniusActivity(intent);
		}

		SharedPreferences leagueColorsPrefs = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
		branded_logo_url = leagueColorsPrefs.getString("branded_logo_url", null);
		// No stored branded_logo_url means no logo load at all; an empty stored value still goes
		// to the fetcher, and the logo view also gets the dashboard colour as its background.
		if (branded_logo_url != null) {
			mLeagueLogo = (ImageView) findViewById(R.id.glg_logo_dashboard);
			mLeagueLogo.bringToFront();
			ImageFetcher mImageFetcher;
			mImageFetcher = new ImageFetcher(this, 1000);
			mImageFetcher.loadImage(branded_logo_url, mLeagueLogo);
			if (branded_logo_url.equals("")) {
				mLeagueLogo.setBackground(new ColorDrawable(getResources().getColor(R.color.dashboard)));
			}
		}

		exitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ggid_type is read again at click time. League logins go to the leaderboard (or
				// simply finish when leaderboard is null in log-out-only mode), player logins
				// finish, and others return to GgidActivity only in log-out-only mode.
				mGgidTypePrefs = getSharedPreferences("ggid_type_prefs", MODE_PRIVATE);
				String ggidType = mGgidTypePrefs.getString("ggid_type", "");
				if (ggidType.equals("league")) {
					hideMenu(leaderboard);
				} else if (ggidType.equals("player")) {
					hideMenu(null);
				} else {
					if (showLogOutOnly) {
						hideMenu(GgidActivity.class);
					} else {
						hideMenu(null);
					}

				}

			}

		});

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		int layoutResId;
		if (isTablet) {
			layoutResId = R.layout.item_dashboard_tablet;
		} else {
			layoutResId = R.layout.item_dashboard;
		}

		for (int i = 0; i < onTheCourseItems.size(); i++) {
			// Inflating with the container as parent but attachToRoot false gives the row the
			// container's layout params, and addView then attaches it.
			View view = inflater.inflate(layoutResId, mOnTheCourseLayout, false);
			mOnTheCourseLayout.addView(getDashboardItem(view, onTheCourseItems.get(i)));
		}
		for (int i = 0; i < additionalItems.size(); i++) {
			View view = inflater.inflate(layoutResId, mAdditionalLayout, false);
			mAdditionalLayout.addView(getDashboardItem(view, additionalItems.get(i)));
		}
		for (int i = 0; i < legalItems.size(); i++) {
			View view = inflater.inflate(layoutResId, mLegalLayout, false);
			mLegalLayout.addView(getDashboardItem(view, legalItems.get(i)));
		}

	}

	/**
	 * Starts player choice directly, with no fetch: it passes the stored ggid response, its marker
	 * count, player and scorecard ids, and the static round id from
	 * DigitalScorecardsDescriptionActivity, with override_player_choice set to true.
	 */
	private void goToDigitalScorecardPlayerChoice() {
		Intent markerIntent = new Intent(DashboardActivity.this, PlayerChoiceActivity.class);
		markerIntent.putExtra("ggid_response", LoginActivity.ggidResponse);
		markerIntent.putExtra("number_of_markers", LoginActivity.ggidResponse.number_of_markers);
		markerIntent.putExtra("roundId", DigitalScorecardsDescriptionActivity.mRoundId);
		markerIntent.putExtra("player_id", LoginActivity.ggidResponse.player_id);
		markerIntent.putExtra("digital_scorecard_id", LoginActivity.ggidResponse.digital_scorecard_id);
		markerIntent.putExtra("override_player_choice", true);
		startGeniusActivity(markerIntent);
	}

	/**
	 * Reads the real-time flag from column 5 of the first foursome of
	 * DigitalScorecardsDescriptionActivity.mRoundId; only the string 1 opens
	 * DigitalScorecardsEnterScoresActivity, and anything else shows the scoring-stations toast.
	 * With no foursome rows mRealTimeMode keeps its previous value.
	 */
	private void goToDigitalScorecardEnterScores() {
		int mLightOrangeColor;
		// One package name gets the red colour and every other the orange one; it is used only
		// when the launching intent has no league_color extra.
		if (getPackageName().equals("com.golfgenius.android.usgatm")) {
			mLightOrangeColor = getResources().getColor(R.color.genius_red);

		} else {
			mLightOrangeColor = getResources().getColor(R.color.genius_orange);

		}
		/*
		 * find out whether this is real time or not
		 */
		Cursor foursomeCursor = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI,
				DigitalScorecardsDescriptionActivity.ScoreQuery.PROJECTION_F,
				"foursome_round_id=" + DigitalScorecardsDescriptionActivity.mRoundId, null, null);
		if (foursomeCursor != null && foursomeCursor.getCount() != 0) {
			if (foursomeCursor.moveToFirst()) {
				mRealTimeMode = String.valueOf(foursomeCursor
						.getInt(5));
			}
		}
		if (foursomeCursor != null) foursomeCursor.close();
		if (mRealTimeMode.equals("1")) {
			Intent intent = new Intent(DashboardActivity.this,
					DigitalScorecardsEnterScoresActivity.class);
			intent.putExtra("league_name", mLeagueName);
			intent.putExtra("league_color",
					getIntent().getIntExtra("league_color",
							mLightOrangeColor));
			startGeniusActivity(intent);

		} else {
			Toast.makeText(this,R.string.scoring_stations_not_enabled_message,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Starts ScoreReviewActivity.
	 */
	private void goToReview() {
		int mLightOrangeColor;
		if (getPackageName().equals("com.golfgenius.android.usgatm")) {
			mLightOrangeColor = getResources().getColor(R.color.genius_red);

		} else {
			mLightOrangeColor = getResources().getColor(R.color.genius_orange);

		}
		// league_color falls back to the same per-package colour as in
		// goToDigitalScorecardEnterScores.
		Intent intent = new Intent(DashboardActivity.this, ScoreReviewActivity.class);
		intent.putExtra("league_name", mLeagueName);
		intent.putExtra("league_color", getIntent().getIntExtra("league_color", mLightOrangeColor));
		startGeniusActivity(intent);

	}

	/**
	 * Requests the round detail for the static DigitalScorecardsDescriptionActivity.mRoundId; the
	 * result arrives in onServiceResult, where clickSource decides the next screen.
	 */
	private void getFoursomes() {
		Intent intent = new Intent(this, GeniusService.class);
		intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
		intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID",
				Long.valueOf(DigitalScorecardsDescriptionActivity.mRoundId));
		intent.putExtra("fetch_source", "ss_foursomes_activity");
		startGeniusTask(intent);

	}

	/**
	 * Fills an inflated row from the item's resource ids and fonts, adds a touch listener for
	 * press feedback and a click listener that either navigates to targetIntent or starts the
	 * fetch for that item, and returns the same view it was given.
	 */
	private View getDashboardItem(View item, final DashboardItem dashboardItem) {

		final RelativeLayout root = (RelativeLayout) item
				.findViewById(R.id.root_layout);
		TextView titleTextView = (TextView) item
				.findViewById(R.id.dashboard_item_title);
		TextView subtitleTextView = (TextView) item
				.findViewById(R.id.dashboard_item_subtitle);
		ImageView icon = (ImageView) item.findViewById(R.id.dashboard_item_icon);

		titleTextView.setText(getString(dashboardItem.titleResId));
		subtitleTextView.setText(getString(dashboardItem.subtitleResId));
		icon.setImageResource(dashboardItem.iconResId);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTypeface(proximaNovaFont);
		subtitleTextView.setTypeface(proximaNovaFont);
		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN the row takes the pressed colour, and a runnable restores the
				// normal colour 200 ms later. The Thread object is only posted as a Runnable, so
				// its run executes on the UI thread and no thread is started.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					root.setBackgroundColor(getResources().getColor(
							R.color.dashboard_s));
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									root.setBackgroundColor(getResources()
											.getColor(R.color.dashboard));
								}
							});
						}
					});
					root.postDelayed(t, 200);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows with a target navigate through hideMenu, unless the intent carries
				// league_ggid_login_error: the exact value league_ggid_login_error shows a toast,
				// and any other value does nothing.
				if (dashboardItem.targetIntent != null) {
					if (dashboardItem.targetIntent
							.getStringExtra("league_ggid_login_error") != null) {
						if (dashboardItem.targetIntent
								.getStringExtra("league_ggid_login_error")
								.equals("league_ggid_login_error")) {
							Toast.makeText(getApplicationContext(), getString(R.string.league_ggid_logged_in),
									Toast.LENGTH_LONG).show();
						}

					} else {
						hideMenu(dashboardItem);
					}
				} else {
					/*
					 * clear the cached rounds, then fetch them again for the
					 * selected item
					 */
					if (mDatabaseHelper == null) {
						mDatabaseHelper = new GeniusDatabase(getApplicationContext());
					}
					// Every fetch-starting click empties the round table first, so the round
					// counts read in onServiceResult come only from what the new fetch stores;
					// requestNo 1 then lets progress and finish results through.
					mDatabaseHelper.getWritableDatabase().execSQL("DELETE FROM round");
					requestNo = 1;
					// Each case sets clickSource, which onServiceResult maps to the step that
					// follows the fetch.
					switch (dashboardItem.titleResId) {
					case R.string.dashboard_upload_photo_title:
						clickSource = "albums";
						Intent intent = new Intent(getApplicationContext(), GeniusService.class);
						intent.setAction("com.alrilio.android.genius.action.FETCH_LEAGUE_ALBUMS");
						intent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
						startGeniusTask(intent);
						break;
					case R.string.dashboard_round_settings_title:
						clickSource = "settings_launch_shows";
						Intent intent2 = new Intent(getApplicationContext(), GeniusService.class);
						intent2.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
						intent2.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
						intent2.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "settings");
						startGeniusTask(intent2);
						break;
					case R.string.dashboard_teesheets_title:
						clickSource = "teesheets";
						Intent intent3 = new Intent(getApplicationContext(), GeniusService.class);
						intent3.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
						intent3.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
						intent3.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "teesheets");
						startGeniusTask(intent3);
						break;
					case R.string.dashboard_scores_title:
						clickSource = "scores";
						// Non-player logins fetch the league's rounds in scores mode with mobile
						// on and set GgidActivity.foursomesAreFetched; player logins fetch the
						// digital scorecard round detail, and the result then goes to
						// goToDigitalScorecardEnterScores.
						if (!mGgidTypePrefs.getString("ggid_type", "").equals(
								"player")) {
							Intent intent4 = new Intent(getApplicationContext(), GeniusService.class);
							GgidActivity.foursomesAreFetched = true;
							intent4.putExtra("mobile", "on");
							intent4.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
							intent4.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
							intent4.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "scores");
							startGeniusTask(intent4);
						} else {
							getFoursomes();
						}

						break;
					case R.string.dashboard_digital_scorecards_title:
						clickSource = "digital_scorecards";
						getFoursomes();
						break;
					case R.string.dashboard_override_player_choice_title:
						clickSource = "override_player_choice";
						goToDigitalScorecardPlayerChoice();
						break;
					// Same rounds fetch as non-player scores but with mobile off; its result is
					// handled by case 3.
					case R.string.dashboard_scorecards_title:
						clickSource = "scorecards";
						Intent intent5 = new Intent(getApplicationContext(), GeniusService.class);
						intent5.putExtra("mobile", "off");
						intent5.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
						intent5.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", mLeagueId);
						intent5.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "scores");
						startGeniusTask(intent5);
						break;
					case R.string.dashboard_logout_title:
						Intent intent6 = dashboardItem.targetIntent;
						intent6.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
						intent6.putExtra("com.alrilio.android.leaguegenius.extra.league_name", mLeagueName);
						intent6.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", mCanManage);
						intent6.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login",
								mExtraLeagueGgidLogin);
						intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent6);
						break;
					}
				}
			}
		});
		return item;
	}

	@Override
	public void onBackPressed() {
		// Works like the exit button except that there is no player branch: a player login in
		// log-out-only mode goes back to GgidActivity here, while the exit button finishes.
		mGgidTypePrefs = getSharedPreferences("ggid_type_prefs", MODE_PRIVATE);
		String ggidType = mGgidTypePrefs.getString("ggid_type", "");
		if (ggidType.equals("league")) {
			hideMenu(leaderboard);
		} else {
			if (showLogOutOnly) {
				hideMenu(GgidActivity.class);
			} else {
				hideMenu(null);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reveal is posted so it runs after layout, when width and height are known; any
		// exception from starting it is swallowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			layout.post(new Runnable() {
				@Override
				public void run() {
					try {
						viewMenu();
					} catch (Exception ex) {

					}

				}
			});
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void viewMenu() {

		// The circle grows from the layout's left and top to the diagonal over 600 ms; e.g. 1080
		// by 1920 gives a radius of 2202, enough to cover the view from that corner.
		int cx = layout.getLeft();
		int cy = layout.getTop();
		int finalRadius = (int) Math.hypot(layout.getWidth(), layout.getHeight());

		android.animation.Animator anim = ViewAnimationUtils.createCircularReveal(layout, cx, cy, 0, finalRadius);
		anim.setDuration(600);
		anim.start();

	}

	/**
	 * Dispatches on target: null finishes, a DashboardItem starts its targetIntent in a cleared
	 * new task, any String opens LeagueListActivity with CLEAR_TOP, the GgidActivity class object
	 * opens GgidActivity with the stored ggid response, and an Intent is started as it is. Any
	 * other object does nothing, and the getClass equality checks do not match subclasses.
	 */
	private void hideMenu(final Object target) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int cx = layout.getLeft();
			int cy = layout.getTop();

			// The circle shrinks from the diagonal to 0 over 500 ms, while the navigation runnable
			// fires after 400 ms, so the next screen starts before the collapse ends.
			int initialRadius = (int) Math.hypot(layout.getWidth(), layout.getHeight());
			android.animation.Animator anim = ViewAnimationUtils.createCircularReveal(layout, cx, cy, initialRadius, 0);
			anim.setDuration(500);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (target == null) {
						// Only this branch opens LeagueListActivity before finishing when the
						// onlyOneLeague extra is true; the branch below API 21 just finishes.
						if (getIntent().getBooleanExtra("onlyOneLeague", false)) {
							Intent intent = new Intent(getApplicationContext(), LeagueListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					} else if (target.getClass() == DashboardItem.class) {
						DashboardItem item = (DashboardItem) target;
						// setFlags replaces whatever flags the item's intent already had before
						// NEW_TASK is added.
						item.targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						item.targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startGeniusActivity(item.targetIntent);

					} else if (target.getClass() == String.class) {
						Intent intent = new Intent(getApplicationContext(), LeagueListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (target == GgidActivity.class) {
						Intent intent = new Intent(getApplicationContext(), GgidActivity.class);
						intent.putExtra("ggid_response", LoginActivity.ggidResponse);
						// The second setFlags overwrites CLEAR_TOP, so the intent is started with
						// CLEAR_TASK and NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (target.getClass() == Intent.class) {
						Intent intent = (Intent) target;
						startGeniusActivity(intent);
					}
				}
			};
			layout.postDelayed(runnable, 400);

			anim.start();
		} else {

			// Below API 21 the same dispatch runs at once, with no animation and without the
			// onlyOneLeague handling.
			if (target == null) {
				finish();
			} else if (target.getClass() == DashboardItem.class) {
				DashboardItem item = (DashboardItem) target;
				item.targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				item.targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startGeniusActivity(item.targetIntent);

			} else if (target.getClass() == String.class) {
				Intent intent = new Intent(getApplicationContext(), LeagueListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (target == GgidActivity.class) {
				Intent intent = new Intent(getApplicationContext(), GgidActivity.class);
				intent.putExtra("ggid_response", LoginActivity.ggidResponse);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (target.getClass() == Intent.class) {
				Intent intent = (Intent) target;
				startGeniusActivity(intent);
			}
		}
	}

	@Override
	protected String getServiceClientTag() {
		return SERVICE_CLIENT_TAG;
	}

	/**
	 * Holder for one row: string ids for title and subtitle, a drawable id and an optional intent.
	 * A null targetIntent makes a click start a fetch chosen by titleResId instead of navigating.
	 */
	public static class DashboardItem {
		int titleResId;
		int subtitleResId;
		int iconResId;
		Intent targetIntent;
	}

	@Override
	public void onServiceResult(ServiceTask task, int resultCode, Bundle data) {
		super.onServiceResult(task, resultCode, data);
		switch (resultCode) {
		case 3:
			// task in progress
			if (requestNo == 1) {
				// Indeterminate and not cancelable, so it covers the dashboard until a branch
				// dismisses it.
				mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.dashboard_loading), true,
						false);
			}
			break;
		case 4:
			// task finished
			if (requestNo == 1) {
				int first = -1;
				// clickSource becomes a case number: digital_scorecards 0, scores 1, albums 2,
				// scorecards 3, teesheets 4, settings_launch_shows 5; override_player_choice keeps
				// -1 and matches no case.
				switch (clickSource) {
				case "albums":
					first = 2;
					break;
				case "settings_launch_shows":
					first = 5;
					break;
				case "teesheets":
					first = 4;
					break;
				case "scores":
					first = 1;
					break;
				case "scorecards":
					first = 3;
					break;
				case "digital_scorecards":
					first = 0;
					break;
				}
				switch (first) {
				case 0:
					// Builds the marker list on the shared foursome from the finished fetch before
					// the review screen opens.
					FoursomeHandler.digitalScorecardFoursome.createMarkerList();
					try {
						mProgressDialog.dismiss();
					} catch (Exception ex) {

					}
					goToReview();
					break;
				case 1:
					if (mGgidTypePrefs.getString("ggid_type", "").equals("player")) {
						goToDigitalScorecardEnterScores();
						try {
							mProgressDialog.dismiss();
						} catch (Exception ex) {

						}

					} else {
						// The round count picks the path: exactly one round starts a second fetch
						// for its detail (requestNo 2) and keeps the dialog up, none shows the
						// no-round toast, and several open RoundListActivity in a cleared task. A
						// count of 3 passes moveToFirst but fails the count test, so it reaches
						// the list branch.
						Cursor leagueCursor = getContentResolver().query(
								GeniusModel.Round.CONTENT_URI, RoundListActivity.RoundQuery.PROJECTION,
								"round_league_id=" + mLeagueId, null, null);
						if (leagueCursor != null) {

							if (leagueCursor.moveToFirst() && (leagueCursor.getCount() == 1)) {

								long mFirstRoundId = leagueCursor.getLong(1);
								/*
								 * lets search for foursomes now based on these
								 * information
								 */
								requestNo = 2;
								Intent intent = new Intent(this, GeniusService.class);
								intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
								intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mFirstRoundId);
								intent.putExtra("fetch_source", "foursomes_activity");
								startGeniusTask(intent);
							} else {
								if (leagueCursor.getCount() == 0) {
									Toast.makeText(this, getString(R.string.no_round_popup), Toast.LENGTH_SHORT).show();
									try {
										mProgressDialog.dismiss();
									} catch (Exception ex) {
									}
								} else {
									Intent intent = new Intent(this, RoundListActivity.class);
									intent.putExtra("click_source", "enter_scores");
									intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
									intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", mLeagueName);
									intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", mCanManage);
									intent.putExtra(EXTRA_DISPLAY_HOME_AS_UP, logoutOrBack);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									hideMenu(intent);
									try {
										mProgressDialog.dismiss();
									} catch (Exception ex) {
									}

								}
							}
							leagueCursor.close();
						}
					}

					break;
				case 2:
					// Same count rule as the photo row in onCreate, now applied after the fetch:
					// several albums open AlbumListActivity, none shows the empty toast, and one
					// opens UploadPhotoActivity with the id from column 2.
					Cursor albumsCursor = getContentResolver().query(
							GeniusModel.Album.CONTENT_URI,
							AlbumListActivity.AlbumQuery.PROJECTION,
							"album_league_id=" + mLeagueId, null,
							"album_id DESC");

					if (albumsCursor != null) {
						if (albumsCursor.getCount() > 1) {
							Intent intent = new Intent(this, AlbumListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								mProgressDialog.dismiss();
							} catch (Exception ex) {

							}
							hideMenu(intent);
						} else if (albumsCursor.getCount() == 0) {
							Toast.makeText(this, getString(R.string.albums_empty), Toast.LENGTH_SHORT).show();
							try {
								mProgressDialog.dismiss();
							} catch (Exception ex) {

							}
						} else {
							if (albumsCursor.moveToFirst()) {
								long albumId = albumsCursor.getLong(2);
								Intent intent = new Intent(this, UploadPhotoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("album_id", albumId);

								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
								hideMenu(intent);
							}
						}
						albumsCursor.close();
					}

					break;
				case 3:
					// One round opens ScorecardActivity directly, with its id from column 1, name
					// from column 2 and real-time mode from column 6, and asks it to select the
					// first editable entry; several open RoundListActivity with click_source
					// scorecards, and none shows a toast.
					Cursor realTimeCursor = getContentResolver().query(
							GeniusModel.Round.CONTENT_URI, RoundListActivity.RoundQuery.PROJECTION,
							"round_league_id=" + mLeagueId, null, null);
					if (realTimeCursor != null) {

						if (realTimeCursor.getCount() == 1) {

							if (realTimeCursor.moveToFirst()) {
								mRealTimeMode = String.valueOf(realTimeCursor
										.getLong(6));
								long mFirstRoundId = realTimeCursor.getLong(1);
								String mFirstRoundName = realTimeCursor.getString(2);

								Intent intent = new Intent(this,
										ScorecardActivity.class);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", mFirstRoundId);
								intent.putExtra("real_time_mode", mRealTimeMode);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.round_name", mFirstRoundName);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.auto_select_first_editable", true);

								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
								hideMenu(intent);
							}
						} else {
							if (realTimeCursor.getCount() == 0) {
								Toast.makeText(this, getString(R.string.no_round_popup), Toast.LENGTH_SHORT).show();
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
							} else {
								Intent intent = new Intent(this,
										RoundListActivity.class);
								intent.putExtra("click_source", "scorecards");
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {
								}
								hideMenu(intent);
							}
						}
						realTimeCursor.close();
					}

					break;
				case 4:
					// One round opens its teesheet in WebActivity, with URL_TEESHEET formatted
					// from the league id and then the round id; several open RoundListActivity
					// flagged to forward to the teesheet, and none shows a toast.
					Cursor teesheetCursor = getContentResolver().query(
							GeniusModel.Round.CONTENT_URI, RoundListActivity.RoundQuery.PROJECTION,
							"round_league_id=" + mLeagueId, null, null);
					if (teesheetCursor != null) {

						if (teesheetCursor.getCount() == 1) {
							if (teesheetCursor.moveToFirst()) {
								long mFirstRoundId = teesheetCursor.getLong(1);
								String mFirstRoundName = teesheetCursor.getString(2);
								Intent intent = new Intent(this,
										WebActivity.class);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.title", mFirstRoundName);
								intent.putExtra("show_menu", true);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);

								intent.setData(Uri.parse(String.format(
										GeniusApi.URL_TEESHEET, mLeagueId, mFirstRoundId)));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
								hideMenu(intent);
							}
						} else {
							if (teesheetCursor.getCount() == 0) {
								Toast.makeText(this, getString(R.string.no_round_popup), Toast.LENGTH_SHORT).show();
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
							} else {
								Intent intent = new Intent(this,
										RoundListActivity.class);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.forward_to_teesheet", true);
								intent.putExtra("click_source", "teesheets");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
								hideMenu(intent);
							}
						}
						teesheetCursor.close();
					}

					break;
				case 5:
					// Opens RoundSettingsActivity as soon as the rounds fetch finishes, without
					// checking the round count.
					Intent intent2 = new Intent(DashboardActivity.this,
							RoundSettingsActivity.class);
					try {
						mProgressDialog.dismiss();
					} catch (Exception ex) {

					}
					hideMenu(intent2);

					break;

				}
			} else if (requestNo == 2) {
				// mFirstRoundId stays 0 unless the league has exactly one round, and in that case
				// the foursome query below uses round id 0.
				long mFirstRoundId = 0;
				Cursor leagueCursor = getContentResolver().query(
						GeniusModel.Round.CONTENT_URI, RoundListActivity.RoundQuery.PROJECTION,
						"round_league_id=" + mLeagueId, null, null);
				if (leagueCursor != null && leagueCursor.moveToFirst()
						&& (leagueCursor.getCount() == 1)) {
					mFirstRoundId = leagueCursor.getLong(1);
				}
				if (leagueCursor != null) leagueCursor.close();
				/*
				 * check if foursomes are available now that we have the round
				 */
				Cursor detailCursor = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI,
						FoursomesActivity.ScoreQuery.PROJECTION_F, "foursome_round_id=" + mFirstRoundId, null, null);
				if (detailCursor != null) {
					// Exactly one foursome goes straight to scoring: column 0 is its id, 2 the
					// tee, 3 the computed last hole and 4 the shotgun hole, and column 0 of its
					// first player row holds comma-separated pair numbers.
					if (detailCursor.moveToFirst()
							&& (detailCursor.getCount() == 1)) {
						Cursor singleRoundCursor = getContentResolver().query(GeniusModel.Round.CONTENT_URI,
								RoundListActivity.RoundQuery.PROJECTION, "round_league_id=" + mLeagueId, null, null);
						if (singleRoundCursor != null && singleRoundCursor.moveToFirst()
								&& (singleRoundCursor.getCount() == 1)) {
							long mFoursomeId = detailCursor.getLong(0);
							int mComputedLastHole = detailCursor.getInt(3);
							int mShotgunHole = detailCursor.getInt(4);
							long mTeeId = detailCursor.getLong(2);
							Cursor playerCursor = getContentResolver().query(
									GeniusModel.Player.CONTENT_URI,
									FoursomesActivity.ScoreQuery.PROJECTION_P,
									"player_foursome_id=" + mFoursomeId,
									null, null);
							if (playerCursor != null && playerCursor.moveToFirst()) {
								String mPairNumbers = playerCursor.getString(0);
								// For example, 1,2,3 splits into 3 entries and opens
								// EnterScoresPagerActivity, while 22 or more entries open
								// SelectScorecardActivity with the tee's hole labels; split drops
								// trailing empty strings, so a trailing comma adds no entry.
								String[] mPairs = mPairNumbers.split(",");
								if (mPairs.length > 21) {
									// more than 21 pair numbers: let the user
									// pick a scorecard first
									Cursor teeCursor = getContentResolver().query(GeniusModel.Tee.CONTENT_URI,
											FoursomesActivity.ScoreQuery.PROJECTION_T,
											"tee_id=" + mTeeId, null, null);
									if (teeCursor != null && teeCursor.moveToFirst()) {
										String mHoleLabels = teeCursor.getString(0);
										Intent intent = new Intent(DashboardActivity.this, SelectScorecardActivity.class);

										intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", mFirstRoundId);
										intent.putExtra("com.alrilio.android.leaguegenius.extra.foursome_id", mFoursomeId);
										intent.putExtra("com.alrilio.android.leaguegenius.extra.last_hole_mobile", mComputedLastHole);
										intent.putExtra("com.alrilio.android.leaguegenius.extra.shotgun_hole", mShotgunHole);
										intent.putExtra("com.alrilio.android.leaguegenius.extra.hole_labels", mHoleLabels);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("real_time_mode", mRealTimeMode);
										try {
											mProgressDialog.dismiss();
										} catch (Exception ex) {
										}
										hideMenu(intent);

									}
									if (teeCursor != null) teeCursor.close();
								} else {

									Intent intent = new Intent(DashboardActivity.this, EnterScoresPagerActivity.class);

									// These extra keys use the com.golfgenius prefix rather than
									// com.alrilio. EnterScoresPagerActivity has to read
									// them under exactly these names.
									intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mFirstRoundId);
									intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mFoursomeId);
									// The selected scorecard and computed last hole are passed as
									// fixed zeros here, while the SelectScorecardActivity path
									// passes the foursome's real last hole and shotgun hole.
									intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
									intent.putExtra("is_foursome_ggid", true);
									intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", 0);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										mProgressDialog.dismiss();
									} catch (Exception ex) {

									}
									hideMenu(intent);

								}

							}
							if (playerCursor != null) playerCursor.close();
						}
						if (singleRoundCursor != null) singleRoundCursor.close();
					} else {
						// No foursomes shows the no-pairings toast; several open FoursomesActivity
						// for the single round after GgidActivity.foursomesAreFetched is set.
						if (detailCursor.getCount() == 0) {
							Toast.makeText(this, getString(R.string.foursomes_no_pairings), Toast.LENGTH_SHORT).show();
							try {
								mProgressDialog.dismiss();
							} catch (Exception ex) {

							}
						} else {
							Cursor leagueCursor2 = getContentResolver().query(GeniusModel.Round.CONTENT_URI,
									RoundListActivity.RoundQuery.PROJECTION,
									"round_league_id=" + mLeagueId, null, null);
							if (leagueCursor2 != null && leagueCursor2.moveToFirst() && (leagueCursor2.getCount() == 1)) {
								GgidActivity.foursomesAreFetched = true;
								long mFirstRoundId2 = leagueCursor2.getLong(1);
								String mFirstRoundName2 = leagueCursor2.getString(2);
								Intent intent = new Intent(DashboardActivity.this, FoursomesActivity.class);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", mFirstRoundId2);
								intent.putExtra("com.alrilio.android.leaguegenius.extra.title", mFirstRoundName2);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									mProgressDialog.dismiss();
								} catch (Exception ex) {

								}
								hideMenu(intent);
							}
							if (leagueCursor2 != null) leagueCursor2.close();

						}

					}
					detailCursor.close();
				}
			}
			break;
		case 5:
			// task failed
			try {
				// mProgressDialog stays null until the first in-progress result arrives with
				// requestNo 1, so every dismiss is wrapped and the empty catch absorbs the
				// NullPointerException.
				mProgressDialog.dismiss();
			} catch (Exception ex) {

			}
			break;

		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home always finishes; only when the dashboard was not opened with
			// EXTRA_DISPLAY_HOME_AS_UP true does it first open LoginActivity as logged out, with
			// the reverse transition.
			if (!logoutOrBack) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("was_logged_out", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startGeniusActivity(intent);
				overridePendingTransition(R.anim.reverse_activity_enter,
						R.anim.reverse_activity_exit);
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
