/*
 * Shows a player's welcome screen before entering digital scores: league name, round date, course,
 * marker assignments and, when the login response has all three handicap values, a handicap block.
 * onCreate reads intent extras into fields, several of them public static so other classes can
 * read them, then builds the views and starts a find-user service task behind a loading dialog.
 * Service results refresh the league id and colours, or read the round's real-time flag and load
 * foursomes through FoursomeViewModel. The merged handicap info is saved as JSON before the screen
 * moves on to player choice, score entry or the leaderboard.
 */
package com.alrilio.android.leaguegenius.ui.digital_scorecards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.torsaza.Ui.Dashboard.HomeActivity;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.HandicapInfo;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.viewmodel.FoursomeViewModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigitalScorecardsDescriptionActivity extends GeniusActivity {

	/**
	 * The latest list delivered by the FoursomeViewModel observer; each delivery replaces it.
	 */
	private List<RetrofitFoursome> foursomes;
	private LinearLayout dateAndCourseView;
	private LinearLayout logOutElements;

  private static final String ACTION_EXIT_ACTIVITY = "exit";
	private static final String ACTION_EXIT_ACTIVITY_ARROW = "exit_arrow";

	/**
	 * Intent extra keys read in onCreate; the round id and league name keys are also reused when
	 * handing off to the next screens.
	 */
	private static final String SS_ROUND_ID = "roundId";
	private static final String SS_LEAGUE_NAME = "league_name";
	private static final String SS_ROUND_DATE = "round_date";
	private static final String SS_COURSE_NAME = "course_name";

	/**
	 * Request code passed with the find-user task so its result can be told apart in
	 * onServiceResult.
	 */
	private static final int SERVICE_REQUEST_FIND_USER = 1;

	/**
	 * Preferences file holding the league's red, green and blue codes as strings; onServiceResult
	 * writes it and setLeagueColor reads it.
	 */
	private static final String LEAGUE_COLORS_PREFS = "league_colors";
	private static final String LEAGUE_BRANDED_LOGO_URL = "branded_logo_url";
	private static final String SERVICE_CLIENT_TAG = "digital_scorecards_descriotion";

	/**
	 * Preferences file whose "comes_from_uk" flag decides both the exit label and where the exit
	 * button leads.
	 */
	private static final String ENTER_SCORES_PREFS = "ENTER_SCORES_PREFS";
	private SharedPreferences spWriteEnterScores;

	private SharedPreferences mLeagueColors;
	private SharedPreferences mGgidTypePrefs;

	/**
	 * Applied to the exit text, exit arrow and Continue button, and forwarded to the score entry
	 * and player choice screens.
	 */
	private int leagueColor;

	private TextView mLogOut;
	private TextView mLogOutArrow;
	private TextView mLeagueName;
	private TextView mRoundDate;
	private TextView mCourseName;
	private Button mContinueBtn;

	private TextView mRoundDateLabel;
	private TextView mCourseNameLabel;
	private TextView welcomeMessageView;
	private TextView secondViewLineSeparator;
	private View markerDetailsView;
	private TextView messageView;
	Typeface awesomeFont;
	Typeface proximaNovaFont;
	private ProgressDialog mProgressDialog;

	private String red_code;
	private String blue_code;
	private String green_code;

	/**
	 * Static, so each new instance overwrites these values from its own intent; mCurrentPlayerId
	 * and mPlayerId are both filled from the same "player_id" extra.
	 */
	public static String mRoundId;
	public static long mFoursomeId;
	public static String dcp_type;
	public static String mCurrentPlayerId;
	private String mPlayerName;
	private String mPlayerId;
	/**
	 * Stays false unless the round's first foursome row has real_time_mode equal to 1; for a
	 * manager choice it selects score entry over the leaderboard.
	 */
	private boolean mRealTimeMode;
	public static String digital_scorecard_id;
	public static String player_marker_names;
	private int number_of_markers;
	/**
	 * When false, loaded foursomes always lead to the player choice screen, whatever the real-time
	 * flag.
	 */
	private boolean is_manager_choice;
	private String marker_for_message;
	private boolean comesFromUK;
	private ConstraintLayout handicapDetailsBlock;
	private String league_name;

	/**
	 * Preferences file where the merged handicap map is stored as JSON under "handicap_info".
	 */
	private final String HANDICAP_PREFS = "handicap_prefs";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The masked size bucket is compared with LARGE, so normal and small phones are locked to
		// portrait while large and xlarge tablets keep rotating.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_digital_scorecards_description_activity);

		getSupportActionBar().hide();

		// setStatusBar is only called on API 23 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			setStatusBar(R.color.light_gray_ios, true);
		}

		Intent intent = getIntent();
		mRoundId = intent.getStringExtra(SS_ROUND_ID);
		mPlayerName = intent.getStringExtra("player_name");
		mCurrentPlayerId = intent.getStringExtra("player_id");
		mPlayerId = intent.getStringExtra("player_id");
		digital_scorecard_id = intent.getStringExtra("digital_scorecard_id");
		is_manager_choice = intent.getBooleanExtra("is_manager_choice", false);
		number_of_markers = intent.getIntExtra("number_of_markers", 0);
		marker_for_message = intent.getStringExtra("marker_for_message");
		player_marker_names = intent.getStringExtra("player_marker_message");
		// The league name extra must be present, since toString is called on it directly.
		league_name = intent.getSerializableExtra(SS_LEAGUE_NAME).toString();
		mFoursomeId = intent.getLongExtra("foursome_id", 0);

		// findViews must run first because setTypeface, populateViews and the handicap check all
		// use the fields it fills; populateViews also shortens league_name, and the shortened name
		// is what goToEnterScores forwards.
		findViews();
		setTypeface();
		populateViews();

		// The block is only built when all three handicap strings are non-null; setHandicapBlock
		// still hides it if all three turn out empty.
		if (LoginActivity.ggidResponse.handicap_index != null
					&& LoginActivity.ggidResponse.course_handicap != null
					&& LoginActivity.ggidResponse.playing_handicap != null
		) {
			setHandicapBlock();
		} else {
			handicapDetailsBlock.setVisibility(View.GONE);
		}

		// Both exit views share the same navigation and the same pressed highlight on their common
		// container.
		mLogOut.setOnClickListener(getLogOutListener(this.getBaseContext()));
		mLogOutArrow.setOnClickListener(getLogOutListener(this.getBaseContext()));
		mLogOut.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
		mLogOutArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY_ARROW));

		// The dialog shown here is dismissed in the fetchFoursomes observer once foursomes arrive.
		mContinueBtn.setOnClickListener(v -> {
			mProgressDialog = ProgressDialog.show(this,
					null, getString(R.string.dashboard_loading), true, false);
			getFoursomes();
		});

		// This dialog stays up while the find-user task runs and is dismissed in onServiceResult.
		mProgressDialog = ProgressDialog.show(this,
				null, getString(R.string.dashboard_loading), true, false);
		submitFindUserForm("guest");

		mGgidTypePrefs = getSharedPreferences("ggid_type_prefs", MODE_PRIVATE);
		// Any exception from storing the GGID type is swallowed so the screen still finishes
		// setting up.
		try {
			mGgidTypePrefs.edit()
				.putString("ggid_type", LoginActivity.ggidResponse.ggidType)
				.commit();
		} catch (Exception e) {
		}

		spWriteEnterScores = getSharedPreferences(ENTER_SCORES_PREFS, MODE_PRIVATE);
		// The exit listener reads comesFromUK when it is clicked, so setting it after the
		// listeners are attached still takes effect.
		comesFromUK = spWriteEnterScores.getBoolean("comes_from_uk", false);
		if (comesFromUK) {
			mLogOut.setText(getString(R.string.tvExitEvent));
		}

	}

	// Keeps at most three digits after the decimal point
	private String roundCourseHandicap(String scd) {
		int i;

		StringBuilder sb = new StringBuilder();
		String check;
		check = "";

		// Copies characters up to and including the first dot, then appends at most three of the
		// characters after it, truncating rather than rounding: "12.34567" gives "12.345", while
		// "12" (no dot) and "12." (nothing after it) are returned unchanged.
		for (i = 0; i < scd.length(); i++) {
			sb.append(scd.charAt(i));
			if (scd.charAt(i) == '.') {
				check = scd.substring(i + 1, Math.min(i + 4, scd.length()));
				sb.append(check);
				break;
			}
		}
		if (!check.isEmpty()) {
			return sb.toString();
		} else {
			return scd;
		}
	}

	/**
	 * Sends the given name and the login GGID to GeniusService with request code 1; the answer
	 * comes back through onServiceResult.
	 */
	private void submitFindUserForm(String s) {
		// Start GeniusService to handle form submission
		Intent serviceIntent = new Intent(this, GeniusService.class);
		serviceIntent.setAction("com.alrilio.android.leaguegenius.action.FIND_USER");
		serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.NAME", s);
		serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", LoginActivity.ggidResponse.ggid);
		startGeniusTask(SERVICE_REQUEST_FIND_USER, serviceIntent);
	}

	private void goToEnterScores() {
		Intent intent = new Intent(this, DigitalScorecardsEnterScoresActivity.class);
		// mRoundId must be numeric, since Long.valueOf throws NumberFormatException otherwise.
		intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", Long.valueOf(mRoundId));
		intent.putExtra("league_color", leagueColor);
		intent.putExtra(SS_LEAGUE_NAME, league_name);
		startGeniusActivity(intent);
	}

	private void goToLeaderboard() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.leaderboard_title));
		intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
		intent.putExtra("show_menu", true);
		// mLeagueId is the inherited field that onServiceResult fills from the first league row.
		intent.setData(Uri.parse(String.format(GeniusApi.URL_LEAGUE_LEADERBOARD, mLeagueId)));
		startGeniusActivity(intent);
	}

	public interface ScoreQuery {
		/**
		 * The index constants below are positions in this projection: 4 is shotgun_hole and 5 is
		 * real_time_mode.
		 */
		String[] PROJECTION_F = {
				"foursome_id",
				"can_edit",
				"foursome_tee_id",
				"last_hole_mobile",
				"shotgun_hole",
				"real_time_mode",
		};
		int SHOTGUN_HOLE = 4;
		int REAL_TIME_MODE = 5;
	}

	/**
	 * Asks the service for the round detail without a request code; the follow-up work happens in
	 * onServiceResult.
	 */
	private void getFoursomes() {
		Intent serviceIntent = new Intent(this, GeniusService.class);
		serviceIntent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
		serviceIntent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", Long.valueOf(mRoundId));
		serviceIntent.putExtra("fetch_source", "ss_foursomes_activity");
		startGeniusTask(serviceIntent);
	}

	private void fetchFoursomes() {
		String cookie = GeniusApi.getRecentSessionCookie(this);
		// The view model is scoped to this activity, so each call returns the same instance.
		FoursomeViewModel mFoursomeViewModel = new ViewModelProvider(this).get(FoursomeViewModel.class);
		mFoursomeViewModel.init(this, String.valueOf(mRoundId), cookie);

		mFoursomeViewModel.getFoursomes().observe(this, new Observer<ArrayList<RetrofitFoursome>>() {
			@Override
			public void onChanged(ArrayList<RetrofitFoursome> retrofitFoursomes) {
				foursomes = retrofitFoursomes;

				// Merges the handicap maps of all foursomes into one; if two foursomes share a
				// key, the later one wins.
				Map<String, HandicapInfo> handicapInfo = new HashMap<>();
				for (RetrofitFoursome f : foursomes) {
					if (f.getFoursome().getHandicapInfo() == null) {
						continue;
					}

					for (Map.Entry<String, HandicapInfo> info : f.getFoursome().getHandicapInfo().entrySet()) {
						handicapInfo.put(info.getKey(), info.getValue());
					}
				}

				SharedPreferences preferences = getSharedPreferences(HANDICAP_PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();

				Gson gson = new Gson();
				String json = gson.toJson(handicapInfo);

				// Only writes when something was found, so an empty result leaves any earlier
				// stored JSON in place.
				if (!handicapInfo.isEmpty()) {
					editor.putString("handicap_info", json);
					editor.apply();
				}

				// Dismissal errors are ignored so that navigation below still happens.
				try {
					mProgressDialog.dismiss();
				} catch (Exception exception) {

				}

				if (!is_manager_choice) {
					goToPlayerChoice();
				} else {
					if (mRealTimeMode) {
						goToEnterScores();
					} else {
						goToLeaderboard();
					}
				}
			}
		});

		// The observer is registered before the load is triggered, so the result is delivered to
		// it.
		mFoursomeViewModel.callFoursomes();
	}

	/**
	 * Font files are loaded from assets each time the activity is created; only the arrow uses the
	 * icon font.
	 */
	private void setTypeface() {
		awesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
		proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		mLogOutArrow.setTypeface(awesomeFont);
		mRoundDateLabel.setTypeface(proximaNovaFont);
		mCourseNameLabel.setTypeface(proximaNovaFont);
		mLeagueName.setTypeface(proximaNovaFont);
		mContinueBtn.setTypeface(proximaNovaFont, Typeface.BOLD);
		mLogOut.setTypeface(proximaNovaFont);
	}

	private void populateViews() {
		mLogOutArrow.setText(getString(R.string.scoring_stations_log_out_arrow_unicode));
		// Names longer than 43 characters are cut: a 50-character name becomes its first 43
		// characters plus "..", 45 in all.
		if (league_name.length() > 43) {
			league_name = league_name.substring(0, 43) + "..";
		}
		// Html.fromHtml renders the league name in bold after the welcome text.
		mLeagueName.setText(Html.fromHtml(getString(R.string.welcome_text)
				+ " <b>" + league_name + "</b>" + "."));

		// The round date and course name extras must be present, since toString is called on them
		// directly.
		mRoundDate.setText(getIntent().getSerializableExtra(SS_ROUND_DATE).toString());
		mCourseName.setText(getIntent().getSerializableExtra(SS_COURSE_NAME).toString());
		welcomeMessageView.setText(getString(R.string.hi_text) + " " + mPlayerName + "!");
		// These lookups are scoped to markerDetailsView, so they find the views inside it rather
		// than the top-level ones that findViews looks up by the same ids.
		LinearLayout markerDetailsBlockView = markerDetailsView.findViewById(R.id.block_view);
		LinearLayout markerDetailsFirstView = markerDetailsView.findViewById(R.id.first_view);
		LinearLayout markerDetailsSecondView = markerDetailsView.findViewById(R.id.second_view);
		TextView firstLabelText = markerDetailsView.findViewById(R.id.round_date_label_ss);
		TextView firstText = markerDetailsView.findViewById(R.id.ss_round_date);
		TextView secondLabelText = markerDetailsView.findViewById(R.id.couse_name_label_ss);
		TextView secondText = markerDetailsView.findViewById(R.id.ss_course_name);
		secondViewLineSeparator = markerDetailsView.findViewById(R.id.line_separator);

		// Three cases: with a marker-for message, the first row shows it and the second row shows
		// the player's markers or is hidden; with only the markers, just the second row is shown;
		// with neither, the whole marker block gives way to messageView.
		if (marker_for_message != null) {
			firstLabelText.setText(getString(R.string.you_are_the_marker_for_message));
			firstText.setText(marker_for_message);
			firstLabelText.setTypeface(Typeface.DEFAULT_BOLD);
			markerDetailsFirstView.setOrientation(LinearLayout.VERTICAL);
			firstText.setGravity(Gravity.START);
			if (player_marker_names != null) {
				secondLabelText.setText(getString(R.string.your_marker_is));
				secondText.setText(player_marker_names);
				markerDetailsSecondView.setOrientation(LinearLayout.VERTICAL);
				secondLabelText.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				secondViewLineSeparator.setVisibility(View.GONE);
				markerDetailsSecondView.setVisibility(View.GONE);
			}
		} else if (player_marker_names != null) {
			secondViewLineSeparator.setVisibility(View.GONE);
			markerDetailsFirstView.setVisibility(View.GONE);
			markerDetailsSecondView.setOrientation(LinearLayout.VERTICAL);
			secondLabelText.setText(getString(R.string.your_marker_is));
			secondText.setText(player_marker_names);
			secondLabelText.setPadding(0, 0, 0, 0);
		} else {
			markerDetailsView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
		}

		// Each block's background must be a GradientDrawable in the layout, or the cast in
		// setCornersAndBackground throws ClassCastException.
		setCornersAndBackground(dateAndCourseView, getResources().getColor(R.color.digital_scorecard_dark));
		setCornersAndBackground(handicapDetailsBlock, getResources().getColor(R.color.dark_gray_ios));
		setCornersAndBackground(markerDetailsBlockView, getResources().getColor(R.color.digital_scorecard_blue));
	}

	private void setCornersAndBackground(View block, int color) {
		// Rounds the corners to 20 px, removes the stroke and fills with the given colour, all on
		// the view's existing background drawable.
		GradientDrawable backgroundCornersGradient = (GradientDrawable) block.getBackground();
		backgroundCornersGradient.setCornerRadius(20.0f);
		backgroundCornersGradient.setStroke(0, 0);
		backgroundCornersGradient.setColor(color);
	}

	private void findViews() {
		mLogOut = findViewById(R.id.ss_log_out);
		mLogOutArrow = findViewById(R.id.ss_log_out_arrow);

		mLeagueName = findViewById(R.id.ss_league_name);
		mRoundDate = findViewById(R.id.ss_round_date);
		mCourseName = findViewById(R.id.ss_course_name);

		mContinueBtn = findViewById(R.id.ss_continue_btn);

		mRoundDateLabel = findViewById(R.id.round_date_label_ss);
		mCourseNameLabel = findViewById(R.id.couse_name_label_ss);
		logOutElements = findViewById(R.id.ss_log_out_elements);
		dateAndCourseView = findViewById(R.id.block_view);
		welcomeMessageView = findViewById(R.id.welcome_message);
		markerDetailsView = findViewById(R.id.marker_details_view);
		messageView = findViewById(R.id.message);
		handicapDetailsBlock = findViewById(R.id.block_handicap_details);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so colours stored while another screen was in front are applied on
		// return.
		setLeagueColor();
	}

	private View.OnClickListener getLogOutListener(final Context context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without the UK flag, exit goes back to login marked as logged out; with it, exit
				// goes to HomeActivity. Both clear the activities above the target and close this
				// one.
				if (!comesFromUK)
				{
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("was_logged_out", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startGeniusActivity(intent);
					overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_activity_exit);
					finish();
				}
				else
				{
					Intent intent = new Intent(context, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startGeniusActivity(intent);
					overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_activity_exit);
					finish();
				}
			}
		};
	}

	private View.OnTouchListener getOnTouchListenerEffect(final String action) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Greys the shared exit container on press and clears it on release.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						logOutElements.setBackgroundColor(Color.TRANSPARENT);
						break;
					case MotionEvent.ACTION_DOWN:
						logOutElements.setBackgroundColor(Color.rgb(213, 213, 213));
						break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		};
	}

	public void setLeagueColor() {
		try {
			// With codes "0", "128" and "255", leagueColor becomes Color.rgb(0, 128, 255). A
			// missing code reaches parseInt as null and throws NumberFormatException, which sends
			// control to the fallback.
			mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
			red_code = mLeagueColors.getString("red_code", null);
			blue_code = mLeagueColors.getString("blue_code", null);
			green_code = mLeagueColors.getString("green_code", null);
			leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
		} catch (Exception e) {
			// Falls back to the colour passed in the intent, or else to red or orange depending on
			// the package name.
			int default_color = getPackageName().equals("com.golfgenius.android.usgatm") ? getResources().getColor(R.color.genius_red) : getResources().getColor(R.color.genius_orange);
			leagueColor = getIntent().getIntExtra("league_color", default_color);
		}

		mLogOut.setTextColor(leagueColor);
		mLogOutArrow.setTextColor(leagueColor);
		mContinueBtn.setBackgroundColor(leagueColor);
	}

	private void setHandicapBlock() {
		String course_handicap = roundCourseHandicap(LoginActivity.ggidResponse.course_handicap);
		String playing_handicap = LoginActivity.ggidResponse.playing_handicap;
		String handicap_index = LoginActivity.ggidResponse.handicap_index;

		TextView courseHandicapLabelView = findViewById(R.id.course_handicap_value);
		TextView handicapIndexLabelView = findViewById(R.id.handicap_index_value);
		TextView playingHandicapLabelView = findViewById(R.id.playing_handicap_value);
		TextView playingHandicapInfoButton = findViewById(R.id.playing_handicap_info);

		// The block is hidden when all three values are empty; otherwise each empty value is shown
		// as "-".
		if (course_handicap.isEmpty() && handicap_index.isEmpty() && playing_handicap.isEmpty()) {
			handicapDetailsBlock.setVisibility(View.GONE);
			return;
		}

		if (course_handicap.isEmpty()) courseHandicapLabelView.setText("-");
		else courseHandicapLabelView.setText(course_handicap);

		if (handicap_index.isEmpty()) handicapIndexLabelView.setText("-");
		else handicapIndexLabelView.setText(handicap_index);

		if (playing_handicap.isEmpty()) playingHandicapLabelView.setText("-");
		else playingHandicapLabelView.setText(playing_handicap);

		// Lengths come from the raw strings, so an empty value counts as 0 even though "-" is
		// displayed.
		int handicapIndexLabelViewLength = handicap_index.length();
		int courseHandicapLabelViewLength = course_handicap.length();
		int playingHandicapLabelViewLength = playing_handicap.length();

		ConstraintSet set = new ConstraintSet();
		set.clone(handicapDetailsBlock);

		// Align the values to the left edge of the longest one
		if (handicapIndexLabelViewLength >= courseHandicapLabelViewLength
				&& handicapIndexLabelViewLength >= playingHandicapLabelViewLength) {

			set.clear(R.id.course_handicap_value, ConstraintSet.END);
			set.clear(R.id.playing_handicap_value, ConstraintSet.END);

			set.connect(R.id.course_handicap_value, ConstraintSet.LEFT,
					R.id.handicap_index_value, ConstraintSet.LEFT, 0);
			set.connect(R.id.playing_handicap_value, ConstraintSet.LEFT,
					R.id.handicap_index_value, ConstraintSet.LEFT, 0);

		} else if (courseHandicapLabelViewLength >= handicapIndexLabelViewLength
				&& courseHandicapLabelViewLength >= playingHandicapLabelViewLength) {

			set.clear(R.id.handicap_index_value, ConstraintSet.END);
			set.clear(R.id.playing_handicap_value, ConstraintSet.END);

			set.connect(R.id.handicap_index_value, ConstraintSet.LEFT,
					R.id.course_handicap_value, ConstraintSet.LEFT, 0);
			set.connect(R.id.playing_handicap_value, ConstraintSet.LEFT,
					R.id.course_handicap_value, ConstraintSet.LEFT, 0);

		} else if (playingHandicapLabelViewLength >= handicapIndexLabelViewLength
				&& playingHandicapLabelViewLength >= courseHandicapLabelViewLength) {

			set.clear(R.id.handicap_index_value, ConstraintSet.END);
			set.clear(R.id.course_handicap_value, ConstraintSet.END);

			set.connect(R.id.handicap_index_value, ConstraintSet.LEFT,
					R.id.playing_handicap_value, ConstraintSet.LEFT, 0);
			set.connect(R.id.course_handicap_value, ConstraintSet.LEFT,
					R.id.playing_handicap_value, ConstraintSet.LEFT, 0);
		}

		// The edited constraints only take effect once they are applied back to the block.
		set.applyTo(handicapDetailsBlock);

		playingHandicapInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPlayingHandicapAlert();
			}
		});
	}

	private void showPlayingHandicapAlert() {
		StringBuilder alertContent = new StringBuilder();

		// Each entry of playing_handicap_info is followed by <br>, so Html.fromHtml shows each
		// entry on its own line; the array must be non-null.
		for (int i = 0; i < LoginActivity.ggidResponse.playing_handicap_info.length; i++) {
			alertContent
					.append(LoginActivity.ggidResponse.playing_handicap_info[i])
					.append("<br>");
		}

		new AlertDialog.Builder(this)
			.setMessage(Html.fromHtml(alertContent.toString()))
			.setNegativeButton(getString(R.string.dialog_login_error_btn_ok), null)
			.show();
	}

	private void goToPlayerChoice() {
		Intent intent = new Intent(this, PlayerChoiceActivity.class);

		// Passes the whole login response along with the marker count, round, player, scorecard id
		// and colour.
		intent.putExtra("ggid_response", LoginActivity.ggidResponse);
		intent.putExtra("number_of_markers", number_of_markers);
		intent.putExtra(SS_ROUND_ID, mRoundId);
		intent.putExtra("player_id", mPlayerId);
		intent.putExtra("digital_scorecard_id", digital_scorecard_id);
		intent.putExtra("league_color", leagueColor);

		startGeniusActivity(intent);
	}

	@Override
	protected String getServiceClientTag() {
		return SERVICE_CLIENT_TAG;
	}

	/**
	 * A result that carries a GGID refreshes the league id and colours and closes the loading
	 * dialog. A result without one reads the round's foursome row and hands off to fetchFoursomes,
	 * which closes the dialog itself. A failed request (code 5) only closes the dialog.
	 */
	@Override
	public void onServiceResult(ServiceTask task, int requestCode, Bundle result) {
		// The base class handles the result first.
		super.onServiceResult(task, requestCode, result);
		switch (requestCode) {
			case 4:
				String ggid = result.getString("com.alrilio.android.leaguegenius.extra.GGID");

				if (ggid != null) {
					// The first league row's id becomes mLeagueId, which goToLeaderboard uses to
					// build the leaderboard URL.
					Cursor leagues = getContentResolver().query(GeniusModel.League.CONTENT_URI, new String[]{"league_id"}, null, null, null);
					if (leagues.getCount() != 0 && leagues.moveToFirst()) {
						mLeagueId = leagues.getLong(0);
					}
					leagues.close();

					Cursor cursor;
					cursor = getBaseContext().getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);

					// Colours are only taken when exactly one league row exists; columns 5 to 8
					// are their positions in LoginActivity.LeagueCheckQuery.PROJECTION.
					if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
						String redCode = cursor.getString(5);
						String greenCode = cursor.getString(6);
						String blueCode = cursor.getString(7);
						String brandedLogoUrl = cursor.getString(8);

						// Relies on mLeagueColors having been assigned by setLeagueColor; storing
						// a null code removes that key, so setLeagueColor later takes its
						// fallback.
						mLeagueColors.edit()
								.putString("red_code", redCode)
								.putString("green_code", greenCode)
								.putString("blue_code", blueCode)
								.putString(LEAGUE_BRANDED_LOGO_URL, brandedLogoUrl)
								.apply();
						// Integer.parseInt throws if any stored code is not numeric.
						if (redCode != null && greenCode != null && blueCode != null) {
							leagueColor = Color.rgb(Integer.parseInt(redCode), Integer.parseInt(greenCode), Integer.parseInt(blueCode));
							mLogOut.setTextColor(leagueColor);
							mLogOutArrow.setTextColor(leagueColor);
							mContinueBtn.setBackgroundColor(leagueColor);
						}
					}
					if (cursor != null) {
						cursor.close();
					}

					mProgressDialog.dismiss();

				} else {
					// Only the first matching foursome row of the round is checked for the
					// real-time flag.
					Cursor cursor = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI, ScoreQuery.PROJECTION_F, "foursome_round_id=" + mRoundId, null, null);

					if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
						mRealTimeMode = (cursor.getInt(ScoreQuery.REAL_TIME_MODE) == 1);
					}
					if (cursor != null) {
						cursor.close();
					}

					// The loading dialog stays up here; the fetchFoursomes observer dismisses it.
					fetchFoursomes();
				}
				break;

			case 5:
				mProgressDialog.dismiss();
				break;

			default:
				break;
		}
	}
}
