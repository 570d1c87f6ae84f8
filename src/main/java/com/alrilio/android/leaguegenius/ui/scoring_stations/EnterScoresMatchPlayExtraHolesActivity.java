/*
 * Lets a scoring station enter match-play scores for one foursome on the extra holes played after
 * the regular eighteen, one hole position per screen. onCreate reads the round, foursome,
 * scoring-station range and permission flags from the intent and wires up the views, the hole
 * spinner and the on-screen keypad. onResume starts a cursor loader on the round's scorecards, and
 * onLoadFinished builds the player rows through HoleAdapter. Scores and the course hole chosen for
 * each extra hole are kept as comma-separated "extra_scores" and "extra_holes" strings in the
 * shared FoursomeHandler lists, which this screen edits in place. Moving to another hole,
 * clearing, cancelling verification or saving finishes this instance and starts a new one, passing
 * the state as extras; match statuses come from the intent or from a GeniusService task and cycle
 * on a flipping panel.
 */
package com.alrilio.android.leaguegenius.ui.scoring_stations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.MatchplayStatus;
import com.alrilio.android.leaguegenius.model.ScoringStationRange;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.utils.NDSpinner;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Screen for one foursome's extra-hole scores. Loader callbacks receive the round's scorecard
 * cursor; the navigation callback only returns true.
 */
public class EnterScoresMatchPlayExtraHolesActivity extends
		GeniusActivity implements
		ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Fixed client tag that getServiceClientTag returns for this screen's service tasks.
	 */
	private static final String SERVICE_CLIENT_TAG = "scorecard";
	
	public final static String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";
	/**
	 * Carries currentPlayerNo from one instance to the next; when it is missing (-1), onCreate
	 * derives the number from the foursome id instead.
	 */
	public final static String EXTRA_NEXT_PLAYER_NUMBER = "next_player_number";
	/**
	 * Action keys sent through the touch-feedback listener, the next/prev click listeners,
	 * goToHole and showSsEnterScoresActivity; the restart key is only sent after a save.
	 */
	private static final String ACTION_NEXT = "next";
	private static final String ACTION_PREV = "prev";
	
	private static final String ACTION_RESTART_ACTIVITY = "restart";
	private static final String ACTION_EXIT_ACTIVITY = "exit";
	private static final String ACTION_GO_TO_RESULTS = "go_to_results";
	/**
	 * Offset from an extra-hole position to the hole number shown on screen: position 1 is
	 * labelled 19, and position 2 is labelled 20.
	 */
	private static final int EXTRA_HOLE = 18;
	private String mDistanceUnitsAbv;
	
	private long mRoundId;
	/**
	 * Set from the intent; loadCurrentHole replaces it with the foursome id stored on the player
	 * at currentPlayerNo whenever it is non-zero.
	 */
	private long mCurrentFoursomeId;

	private MenuItem mMenuLeaderboard;
	private HoleAdapter mAdapter;

	/**
	 * One entry per player of the foursome, in playersList order. "-1" means empty, "-2" means a
	 * bare X, and -(n+100) stands for "X" followed by n. Any difference between the two lists
	 * counts as an unsaved edit.
	 */
	private ArrayList<String> originalHoleScores;
	private ArrayList<String> currentHoleScores;
	
	/*
	 * Foursomes and players values
	 * and lists of players in the current foursome
	 */
	private GeniusModel.Foursome currentFoursome;
	private List<GeniusModel.Player> playersList;
	/**
	 * These refer to the lists FoursomeHandler holds when the activity is constructed, so edits
	 * made through either name change the same ContentValues.
	 */
	private List<ContentValues> mFoursomesValuesArray = FoursomeHandler.mFoursomesValues;
    private List<ContentValues> mPlayersArray =FoursomeHandler.mPlayersValues;
	
    /*
     * Hole labels taken from the string resources
     */
	private String hole_text;
    private String add_extra_hole_text;
	
    /*
     * The number of holes in the scoring station range
     */
	private int holesNo;
	
	/*
	 * Title of the results screen
	 */
    private String results_text;

    /*
     * Current hole number
     */
	private int currentHole;
	/**
	 * 1-based position among the extra holes. It indexes the comma-separated extra_scores and
	 * extra_holes strings as currentHole - 1.
	 */
	public int currentPlayerNo;
	
	/**
	 * Characters typed into the focused score field. The text watcher clears it when focus moves
	 * to another field and when an entry becomes complete.
	 */
	private String value = "";
	private View currentFocus;
	private boolean canEdit;
	/**
	 * True while the current scores match the stored ones. The text watcher sets it to false;
	 * back, results and exit recompute it by comparing the two score lists entry by entry.
	 */
	private boolean scoresFromServer = true;
	
 
	// Set when a complete score was typed, so the focus moves to the next empty field
    private boolean focusOnNextHole;
    
    
    public static TextView currentHoleTextView;
    public static ImageView dropdownArrow;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0,
			btnC, btnX, btnClearScores, btnVerifyScores, cancelVerifyScores, sendScores;
    private TextView next, prev, next2, prev2, title, verifyScoresMsg, resultsBtn, backArrow, currentParYds; 
    private LinearLayout loadingDotsLayout, listLinearLayout, verifyScoresView, keyboardLayout;
	private LinearLayout hiddenLoadingDotsLayout;
	private LinearLayout hideLinearLayout;
	/**
	 * True only inside saveScores. It skips the slide animations in goToHole, and it stops
	 * showSsEnterScoresActivity from adding the flag that tells the next instance not to fetch
	 * match statuses.
	 */
	private boolean saveScoresStart = false;
	/**
	 * Built from the league_colors preferences in setLeagueColor; it stays 0 when any of the three
	 * codes is missing.
	 */
	int leagueColor;
	private String red_code;
	private String blue_code;
	private String green_code;
	private static SharedPreferences mLeagueColors;
	private static SharedPreferences ssIdCounter;
	private static final String LEAGUE_COLORS_PREFS = "league_colors";
	private static final String SCORING_STATIONS_ID_COUNTER = "ss_id_counter";
	private static final String FOURSOME_ID_TAG = "foursome_id";
	private static final String PLAYER_NAME_TAG = "player_name";
	private static final String PLAYER_FOURSOME_ID_TAG = "player_foursome_id";
	private LinearLayout headerSS;
	private boolean isClearScoresButtonTapped;
	private GifImageView gifImageView;
	private GifImageView hiddenGifImageView;
	/**
	 * Set by the C key so that afterTextChanged keeps focus on the edited row instead of advancing
	 * to the next empty one.
	 */
	private boolean sourceBtnIsC = false;
	private LinearLayout rotatingLeaderboard;
	private TextView score;
	private TextView leftName;
	private TextView rightName;
	/**
	 * JSON array text of match statuses, taken from the intent or from the service result, and
	 * forwarded to the next instance on restart.
	 */
	private String matchStatusesResponse;
	private TextView thru;
	private LinearLayout scoreBox;
	private LinearLayout hiddenScoreBox;
	private TextView hiddenScore;
	private TextView hiddenThru;
	private boolean showEndOfMatchPopUp;
	private int from;
	/**
	 * Bounds of the scoring-station range in extra-hole positions. The next handler in goToHole
	 * increases to when an extra hole is added.
	 */
	private int to;
	private List<MatchplayStatus> matchplayStatuses = new ArrayList<>();
	/**
	 * Index of the status currently on the flipping panel; -1 means none shown yet, because each
	 * flip pre-increments it.
	 */
	int currentMatchStatusDisplayed = -1;
	private ScrollView listScrollView;

	private boolean canAddExtraHoles;
	private boolean canEnterScores;
	private ScoringStationRange scoringStationRange;
	/**
	 * Both fields filter the spinner's selection callbacks so that only a real user pick edits
	 * extra_holes.
	 */
	int spinnerCounter = 0;
	private boolean firstClick = true;
	private NDSpinner mHoleSpinner;
	/**
	 * Posts the five-second self-repeating flip of the leaderboard panel. Its callbacks are
	 * removed before re-arming and in onDestroy.
	 */
	private final Handler flipHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Make landscape option available for bigger tablets.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);

		// The status bar is styled only on API level 23 and above.
		if(Build.VERSION.SDK_INT >= 23){
			setStatusBar(R.color.white, true);
		}
		Fabric.with(this, new Crashlytics());
		// Any exception while setting the crash-report attributes is swallowed so that it cannot
		// stop the screen from opening.
		try {
			// Add custom Crashlytics attributes
			Crashlytics.setLong("league_id", mLeagueId);
			Crashlytics.setString("league_name", mLeagueName);
			Crashlytics.setString("login", LoginActivity.loginCredentials);
		}
		catch (Exception e) {}

		results_text = getString(R.string.results_txt);
		hole_text = getString(R.string.hole_text);
		add_extra_hole_text = getString(R.string.add_extra_hole);

		mDistanceUnitsAbv = LoginActivity.getDistanceUnits(this, true);

        /*
         * Map of each foursome id to its pace of play values.
         */
		Map<String, int[]> mFoursomesHashMap= new HashMap<>();
		// Parses each foursome's pace_of_play list into a fixed 70-slot array; slots without a
		// value stay 0. A list longer than 70 values would throw ArrayIndexOutOfBoundsException,
		// and a non-numeric entry would throw NumberFormatException.
		for(int j = 0; j < mFoursomesValuesArray.size(); j++){
			int[] pace = new int[70];
			String[] mPaceString = String.valueOf(mFoursomesValuesArray.get(j).get("pace_of_play")).split(",");
			for(int i = 0; i < mPaceString.length; i++){
				pace[i] = Integer.valueOf(mPaceString[i]);
			}
			mFoursomesHashMap.put(String.valueOf(mFoursomesValuesArray.get(j).get("foursome_id")), pace);
		}

		setContentView(R.layout.page_enter_scores_match_play_extra_holes);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The system keyboard stays hidden because scores are typed on the custom keypad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Hide the action bar
		getSupportActionBar().hide();
		hideLinearLayout = (LinearLayout)findViewById(R.id.linearLayout_focus);
		listLinearLayout = (LinearLayout)findViewById(R.id.list_linear_layout);
		listScrollView = (ScrollView)findViewById(R.id.list_scroll_view_matchplay);
		RelativeLayout enterScoresLayout = (RelativeLayout)findViewById(R.id.enter_scores_ss);
		enterScoresLayout.setBackgroundColor(Color.rgb(243, 243, 243));
		LinearLayout listLinearLayout2 = (LinearLayout)findViewById(R.id.list_linear_layout);
		listLinearLayout2.setBackgroundColor(Color.rgb(243, 243, 243));

		mCurrentFoursomeId = getIntent().getLongExtra(
				"com.golfgenius.android.leaguegenius.extra.foursome_id", 0);

		mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
		// "can_edit" arrives as a serializable string compared with "true", so the extra has to be
		// present for this line to run.
		canEdit = (getIntent().getSerializableExtra("can_edit")).equals("true") ? true : false;
		scoresFromServer = getIntent().getBooleanExtra("scoresFromServer", true);
		// The range must be in the intent. holesNo is computed as to - from + 1; for example, from
		// 1 and to 3 gives 3.
		scoringStationRange = (ScoringStationRange) getIntent().getSerializableExtra("scoringStation");
		from = scoringStationRange.getFrom();
		to = scoringStationRange.getTo();
		holesNo = (scoringStationRange.getTo() - scoringStationRange.getFrom()) + 1;

		mHoleSpinner = (NDSpinner)findViewById(R.id.ss_currentHoleNumber_spinner);
		// Item p stands for course hole p + 1. That course hole is what gets stored as the real
		// hole played for an extra-hole position.
		String[] items = new String[]{
				hole_text + " 1",
				hole_text + " 2",
				hole_text + " 3",
				hole_text + " 4",
				hole_text + " 5",
				hole_text + " 6",
				hole_text + " 7",
				hole_text + " 8",
				hole_text + " 9",
				hole_text + " 10",
				hole_text + " 11",
				hole_text + " 12",
				hole_text + " 13",
				hole_text + " 14",
				hole_text + " 15",
				hole_text + " 16",
				hole_text + " 17",
				hole_text + " 18"
		};

		ArrayAdapter<String> adapterHoleSpinner = new ArrayAdapter<>(this, R.layout.spinner_extra_holes, items);
		mHoleSpinner.setAdapter(adapterHoleSpinner);

		mHoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Opening the dropdown the first time calls this twice before the user picks: at
				// once through NDSpinner (firstClick), then from the spinner's first layout, whose
				// posted call the setSelection below replaces rather than adds to. firstClick plus
				// the parity of spinnerCounter swallow those calls, so only a real user pick (odd
				// counter) reaches this branch.
				if(!firstClick && (spinnerCounter) % 2 == 1){
					// Real pick: hide the spinner, show the label again and persist the choice.
					// The counter increment keeps the parity filter aligned for the next opening.
					mHoleSpinner.setVisibility(View.GONE);
					spinnerCounter++;
					// Keeps the first seven characters of the label and appends the picked course
					// hole after " • #". The label built in computeHoles starts with hole_text, a
					// space and the extra-hole number.
					currentHoleTextView.setText(currentHoleTextView.getText().toString().substring(0, 7) + " • #" + (mHoleSpinner.getSelectedItemPosition() + 1));
					currentHoleTextView.setVisibility(View.VISIBLE);
					// show the dropdown arrow again after hiding the spinner
					dropdownArrow.setVisibility(View.VISIBLE);
					// Turns the arrow from 180 back to 360 degrees, which undoes the turn made
					// when the dropdown opened.
					RotateAnimation rotate = new RotateAnimation(180, 360,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(500);

					// Replace par and yds info when the user selects a hole
					currentParYds.setText(getString(R.string.par_text) + " " + currentFoursome.tee.pars[mHoleSpinner.getSelectedItemPosition()] + " • "
							+ currentFoursome.tee.yardages[mHoleSpinner.getSelectedItemPosition()] +  mDistanceUnitsAbv);

					// update extra_holes of the current foursome with the hole selected by the user
					List<ContentValues> mFoursomes = FoursomeHandler.mFoursomesValues;
					// Rewrites only this position of the foursome's extra_holes list. For example,
					// "7,3" at currentHole 2 with hole 12 picked becomes "7,12". The stored
					// foursome_id has to be a Long for the cast.
					for(int k = 0; k < mFoursomes.size(); k++){
						ContentValues values = mFoursomes.get(k);
						if((long) values.get("foursome_id") == mCurrentFoursomeId ) {
							String[] extra_holes = values.getAsString("extra_holes").split(",");
							extra_holes[currentHole - 1] = "" + (mHoleSpinner.getSelectedItemPosition() + 1);

							String extra_holes_result = "";
							for (int j = 0; j < extra_holes.length; j++) {
								extra_holes_result += extra_holes[j] + ",";
							}
							extra_holes_result = extra_holes_result.substring(0, extra_holes_result.length() - 1);
							FoursomeHandler.mFoursomesValues.get(k).remove("extra_holes");
							FoursomeHandler.mFoursomesValues.get(k).put("extra_holes", extra_holes_result);
							break;
						}
					}

					dropdownArrow.startAnimation(rotate);
				}else{
					if(!firstClick){
						spinnerCounter++;
					}
					// A workaround for spinner calling onItemSelected right after onCreate
					if((firstClick && currentHole != 1)) {
						// Preselects the spinner on currentHole - 1, clamped to the last of the
						// eighteen items.
						if (currentHole < mHoleSpinner.getAdapter().getCount()) {
							mHoleSpinner.setSelection(currentHole - 1);
						} else {
							mHoleSpinner.setSelection(mHoleSpinner.getAdapter().getCount() - 1);
						}

					}
					firstClick = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		canAddExtraHoles = getIntent().getBooleanExtra("can_add_extra_holes", false);
		canEnterScores = getIntent().getBooleanExtra("can_enter_scores", false);
		dropdownArrow = (ImageView) findViewById(R.id.dropdown_arrow);
		currentHoleTextView = (TextView) findViewById(R.id.ss_currentHoleNumber);
		dropdownArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the dropdown menu
				RotateAnimation rotate = new RotateAnimation(360, 180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				// The 500 ms delay below matches this rotation, so the spinner opens after the
				// arrow has finished turning.
				rotate.setDuration(500);
				dropdownArrow.startAnimation(rotate);

				// after the animation is over
				new Handler().postDelayed(new Runnable() {@Override public void run() {
					// update the current foursome's extra holes values
					if(currentFoursome.extra_holes.split(",").length != currentHole) {
						// When the cached extra_holes has a different number of entries from
						// currentHole, it is reloaded from the shared list, which the spinner
						// listener and goToHole edit.
						for (int i = 0; i < FoursomeHandler.mFoursomesValues.size(); i++) {
							if ((long) FoursomeHandler.mFoursomesValues.get(i).get("foursome_id") == mCurrentFoursomeId) {
								currentFoursome.extra_holes = (String) FoursomeHandler.mFoursomesValues.get(i).get("extra_holes");
								break;
							}
						}
					}
					// Passes firstClick as the animate flag, so only a selection made before any
					// callback has run is animated.
					mHoleSpinner.setSelection(mHoleSpinner.getSelectedItemPosition(), firstClick);
					mHoleSpinner.setVisibility(View.VISIBLE);
					currentHoleTextView.setVisibility(View.GONE);
					dropdownArrow.setVisibility(View.GONE);

					// performClick opens the dropdown at once instead of waiting for a tap on the
					// now-visible spinner.
					mHoleSpinner.performClick();}},500
				);
			}
		});

		currentParYds = (TextView)findViewById(R.id.current_par_yds);
		next = (TextView)findViewById(R.id.ss_next);
		prev = (TextView)findViewById(R.id.ss_prev);
		next2 = (TextView)findViewById(R.id.ss_next2);
		prev2 = (TextView)findViewById(R.id.ss_prev2);
		keyboardLayout = (LinearLayout)findViewById(R.id.keyboardLayout);
		verifyScoresView = (LinearLayout)findViewById(R.id.ss_verify_scores_view);
		verifyScoresMsg = (TextView)findViewById(R.id.ss_text_verify_scores);
		cancelVerifyScores = (Button)findViewById(R.id.btn_cancel_verify_scores);
		sendScores = (Button)findViewById(R.id.btn_send_scores);
		leftName = (TextView)findViewById(R.id.leftName);
		rightName = (TextView)findViewById(R.id.rightName);
		score = (TextView)findViewById(R.id.score);
		hiddenScore = (TextView)findViewById(R.id.hidden_score);
		thru = (TextView)findViewById(R.id.thru);
		hiddenThru = (TextView)findViewById(R.id.hidden_thru);
		thru.setVisibility(View.INVISIBLE);
		hiddenThru.setVisibility(View.INVISIBLE);
		scoreBox = (LinearLayout)findViewById(R.id.scorebox);
		hiddenScoreBox = (LinearLayout)findViewById(R.id.hidden_scorebox);
		rotatingLeaderboard = (LinearLayout)findViewById(R.id.rotating_leaderboard);
		rotatingLeaderboard.setSoundEffectsEnabled(false);
		headerSS = (LinearLayout)findViewById(R.id.header_ss);
		resultsBtn = (TextView)findViewById(R.id.view_results_btn);
		backArrow = (TextView)findViewById(R.id.back_image);
		loadingDotsLayout = (LinearLayout)findViewById(R.id.loading_dots_layout);
		loadingDotsLayout.setVisibility(View.INVISIBLE);
		hiddenLoadingDotsLayout = (LinearLayout)findViewById(R.id.hidden_loading_dots_layout);
		hiddenLoadingDotsLayout.setVisibility(View.INVISIBLE);


		try {
			final GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading_dots);
			gifFromResource.addAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationCompleted(int loopNumber) {
					gifFromResource.reset();
				}
			});
			gifImageView = (GifImageView) findViewById(R.id.loading_dots_gif);
			hiddenGifImageView = (GifImageView) findViewById(R.id.hidden_loading_dots_gif);
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
				gifImageView.setImageDrawable(gifFromResource);
			} else {
				hiddenGifImageView.setImageDrawable(gifFromResource);
			}
		}catch(Exception e){}

		Typeface proximaNovaRegular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		resultsBtn.setTypeface(proximaNovaRegular);
		currentHoleTextView.setTypeface(proximaNovaRegular);
		currentParYds.setTypeface(proximaNovaRegular);
		next.setTypeface(proximaNovaRegular);
		prev.setTypeface(proximaNovaRegular);
		cancelVerifyScores.setTypeface(proximaNovaRegular);
		sendScores.setTypeface(proximaNovaRegular);

		Typeface proximaNovaBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
		leftName.setTypeface(proximaNovaBold);
		rightName.setTypeface(proximaNovaBold);

		title = (TextView) findViewById(R.id.title);
		title.setTypeface(proximaNovaRegular);

		backArrow.setOnTouchListener(getOnTouchListenerEffect(ACTION_EXIT_ACTIVITY));
		prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));
		next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
		resultsBtn.setOnTouchListener(getOnTouchListenerEffect(ACTION_GO_TO_RESULTS));

		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Exits directly only when every current score equals its original; otherwise the
				// dialog asks first, and its continue button maps "exit" to finish in goToHole.
				scoresFromServer = true;
				for(int i = 0; i < originalHoleScores.size(); i++){
					if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))){
						scoresFromServer = false;
						break;
					}
				}
				if(!scoresFromServer){
					showUnsavedScoresDialog("exit");
				}else {
					finish();
				}
			}
		});

		// Rotating Leaderboard
		rotatingLeaderboard.setOnClickListener(new View.OnClickListener() {
			// Does nothing until at least one status has been parsed. The first half-turn hides
			// the panel edge-on, and the content is swapped before the second half-turn.
			@Override
			public void onClick(View v) {
				if(matchplayStatuses.size() > 0) {
					ObjectAnimator rotate = ObjectAnimator.ofFloat(rotatingLeaderboard, "rotationX", 360, 270);
					rotate.setDuration(150);
					rotate.setInterpolator(new AccelerateDecelerateInterpolator());
					rotate.start();
					rotate.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								// Cycles through the statuses: with three of them, index 2 wraps
								// to -1 and the pre-increment then shows index 0. Exceptions from
								// loading a status are swallowed so the panel still turns back.
								if(currentMatchStatusDisplayed == matchplayStatuses.size() - 1) {
									currentMatchStatusDisplayed = -1;
									loadMatchStatus(++currentMatchStatusDisplayed);
								} else {
									loadMatchStatus(++currentMatchStatusDisplayed);
								}
							} catch (Exception e) {

							}

							ObjectAnimator rotate = ObjectAnimator.ofFloat(rotatingLeaderboard, "rotationX", 90, 0);
							rotate.setDuration(150);
							rotate.setInterpolator(new AccelerateDecelerateInterpolator());
							rotate.start();
							thru.setVisibility(View.VISIBLE);
							hiddenThru.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
				}
			}
		});

		resultsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same unsaved-edit check as the back arrow before opening the round
				// leaderboard page in WebActivity.
				scoresFromServer = true;
				for(int i = 0; i < originalHoleScores.size(); i++){
					if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))){
						scoresFromServer = false;
						break;
					}
				}
				if(!scoresFromServer){
					showUnsavedScoresDialog(ACTION_GO_TO_RESULTS);
				}else{
					Intent intent = new Intent(EnterScoresMatchPlayExtraHolesActivity.this,
							WebActivity.class);
					intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
					intent.putExtra("scoringStation", "true");
					intent.putExtra("leagueColor", leagueColor);
					intent.setData(Uri.parse(String.format(
							GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
					intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
					startGeniusActivity(intent);
				}
			}
		});

		// The keypad is wired before the adapter and the loader, because score rows read from it
		// once they exist.
		InitKeyboard();

		// The adapter starts empty; onLoadFinished fills it from the cursor.
		mAdapter = new HoleAdapter(this, scoringStationRange);
		int nextPlayerNo = getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, -1);
		if(nextPlayerNo == -1) {
            currentPlayerNo = computePlayerNumber(mCurrentFoursomeId, mPlayersArray);
        }
        else{
            currentPlayerNo = getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, -1);
        }

		// On large screens the hidden score box replaces the normal one from the start.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			scoreBox.setVisibility(View.GONE);
			hiddenScoreBox.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Finds the index of the first player entry that belongs to the given foursome.
	 *
	 * @param nextPlayerNo the foursome id
	 * @param playersValues
	 * @return player number
	 */
	private int computePlayerNumber(long nextPlayerNo, List<ContentValues> playersValues) {

		// Player entries are matched on the stored foursome id, which must be a Long; the result
		// is 0 when no entry matches.
		for (int i = 0; i < playersValues.size(); i++) {
			if ((long) playersValues.get(i).get(PLAYER_FOURSOME_ID_TAG) == nextPlayerNo) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initLoader with id 0 reuses an existing loader, so returning to the screen delivers the
		// cursor to onLoadFinished again without a new query.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating flip so that it cannot click the panel after the activity is gone.
		flipHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the keypad or the verify panel; only when both are already gone does
		// it check for unsaved scores and leave.
		if(keyboardLayout.getVisibility() != View.GONE || verifyScoresView.getVisibility() != View.GONE){
			keyboardLayout.setVisibility(View.GONE);
			verifyScoresView.setVisibility(View.GONE);
		}else{
			scoresFromServer = true;
			for(int i = 0; i < originalHoleScores.size(); i++){
				if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))){
					scoresFromServer = false;
					break;
				}
			}
			if(!scoresFromServer){
				showUnsavedScoresDialog("exit");
			}else {
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch(id){
		// The home item is consumed without doing anything.
		case android.R.id.home:			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Players are sorted by foursome id and then by position, so each foursome's rows are
		// contiguous and in seat order. The column indices in changeCursor depend on
		// ScoreQuery.PROJECTION.
		Uri scorecardUri = GeniusModel.Round.buildRoundScorecardsUri(mRoundId);
		
		return new CursorLoader(this, scorecardUri, FoursomeListScoringStationsActivity.ScoreQuery.PROJECTION,
					   null, null, "foursome._id, position");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Rebuilds mFoursomes from the new cursor before anything below reads it.
		mAdapter.changeCursor(cursor);

		if(mFoursomesValuesArray != null) {
			listLinearLayout.removeAllViews();

			int playersNo = mFoursomesValuesArray.size();
			// Order matters here. loadCurrentHole uses playersList.size(), and
			// computeScoresForPlayers fills extraScores, which getCurrentHoleScores reads.
			playersList = getPlayers(mAdapter.mFoursomes);
			loadCurrentHole();
			computeScoresForPlayers(playersList);

			// Cancel-verify restarts pass both lists through the intent, so unsaved edits survive.
			// Otherwise both lists are read from the stored scores and start out equal.
			currentHoleScores = getIntent().getStringArrayListExtra("currentHoleScores");
			originalHoleScores = getIntent().getStringArrayListExtra("originalHoleScores");
			if (currentHoleScores == null || originalHoleScores == null) {
				currentHoleScores = getCurrentHoleScores(currentHole);
				originalHoleScores = getCurrentHoleScores(currentHole);
			}

			// Once any player has a stored score for this position, the course hole can no longer
			// be changed. At the last position, with permission, the next button becomes the
			// add-extra-hole action.
			for(int i = 0; i < originalHoleScores.size(); i++){
				if(!originalHoleScores.get(i).equals("-1")){
					dropdownArrow.setVisibility(View.GONE);
					if (currentHole == to && canAddExtraHoles) {
						next.setVisibility(View.VISIBLE);
						next.setText(add_extra_hole_text);
						next.setTextColor(Color.WHITE);
					}
				}
			}
			// Focus goes to a non-editable layout so that no score field starts focused.
			hideLinearLayout.requestFocus();

			// These listeners are installed only here, because their handlers read the score lists
			// just set above.
			next.setOnClickListener(getNextPrevListener(ACTION_NEXT));
			prev.setOnClickListener(getNextPrevListener(ACTION_PREV));

			setLeagueColor();

			// The keypad stays hidden when every player already has a score for this position.
			if(allScoresAreSet()){
				keyboardLayout.setVisibility(View.GONE);
			}

			int i = 0;
			// Adds one row per player; the extra pass at position playersList.size() is dropped by
			// loadFoursome's bounds check.
			for (int k = 0; k <= playersList.size(); k++) {
				loadFoursome(i);
				i++;
			}

			// Finds the model for this foursome; an empty extra_holes defaults to "1".
			for(int q = 0; q < mAdapter.mFoursomes.size(); q++){
				if(Long.valueOf(mAdapter.mFoursomes.get(q).foursomeId) == mCurrentFoursomeId){
					currentFoursome = mAdapter.mFoursomes.get(q);
					if(currentFoursome.extra_holes.equals("")){
						currentFoursome.extra_holes = "1";
					}
					break;
				}
			}
		}

		// The 300 ms delay lets the rows be laid out before focusOnFirstEmptyHole measures their
		// height and scrolls.
		final Handler handler0 = new Handler();
		handler0.postDelayed(new Runnable() {
			@Override
			public void run() {
				focusOnFirstEmptyHole(0, "init");
			}
		}, 300);

		thru.setVisibility(View.VISIBLE);
		hiddenThru.setVisibility(View.VISIBLE);

		matchStatusesResponse = getIntent().getStringExtra("match_statuses");
		// The list is reset before the intent's statuses are parsed, so setUpRotatingLeaderboard
		// only appends to a fresh list.
		matchplayStatuses = new ArrayList<>();
		setUpRotatingLeaderboard();

		// Fetch the match statuses unless the caller asked to skip the request
		if(!getIntent().getBooleanExtra("make_match_status_request", false)) {
			// The service answers through onServiceResult, with code 3 while the request runs and
			// code 4 with the statuses.
			Intent intent = new Intent(this, GeniusService.class);
			intent.setAction("com.alrilio.android.genius.action.FETCH_MATCH_STATUS");
			intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", mRoundId);
			intent.putExtra("com.alrilio.android.leaguegenius.extra.FOURSOME_ID", mCurrentFoursomeId);
			startGeniusTask(intent);
		}
	}

	/**
	 * Names are split at the first space onto two lines. A name without a space stays on one
	 * line.
	 */
	private void loadMatchStatus(int i) {
		// An all-square score goes to the normal score box; won-by-default and every other score
		// go to the hidden box. The winning side then picks the colours and which box is visible.
		thru.setTextColor(Color.rgb(211, 221, 221));

		// Splitting with a limit of 2 keeps everything after the first space on the second line.
		String[] splitTempName1 = matchplayStatuses.get(i).getLeftName().split(" ", 2);
		String[] splitTempName2 = matchplayStatuses.get(i).getRightName().split(" ", 2);

		leftName.setText(splitTempName1.length > 1 ? splitTempName1[0] + "\n" + splitTempName1[1] : splitTempName1[0]);
		rightName.setText(splitTempName2.length > 1 ? splitTempName2[0] + "\n" + splitTempName2[1] : splitTempName2[0]);

		// A "thru" text longer than 10 characters shrinks both thru views to 10sp; nothing here
		// restores the size for a shorter text.
		if(matchplayStatuses.get(i).getThru().length() > 10){
			thru.setTextSize(10);
			hiddenThru.setTextSize(10);
		}

		if(matchplayStatuses.get(i).getScore().equals(getString(R.string.as_text))) {
			score.setText(getString(R.string.as_text));
			thru.setText(matchplayStatuses.get(i).getThru());
		}
		else if(matchplayStatuses.get(i).getScore().equals(getString(R.string.won_by_default))) {
			// Won-by-default shows the won_text string in place of the raw score.
			hiddenScore.setText(getString(R.string.won_text));
			hiddenThru.setText(matchplayStatuses.get(i).getThru());
		}
		else {
			hiddenScore.setText(matchplayStatuses.get(i).getScore());
			// Change text size when longer than 7 characters
			if(matchplayStatuses.get(i).getScore().length() > 7){
				// Scores longer than seven characters shrink to 20sp so that they fit the box.
				hiddenScore.setTextSize(20);
			}
			hiddenThru.setText(matchplayStatuses.get(i).getThru());
		}

		// "draw" and "tie" show neutral grey and the normal box on small screens, while "left" and
		// "right" show that side's colour with an arrow background. Any other value leaves the
		// colours as they were.
		switch (matchplayStatuses.get(i).getWinning()) {
			case "draw": if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
							scoreBox.setVisibility(View.GONE);
							hiddenScoreBox.setVisibility(View.VISIBLE);

							hiddenScore.setText(matchplayStatuses.get(i).getScore());
							hiddenThru.setText(matchplayStatuses.get(i).getThru());
							hiddenScoreBox.setBackgroundColor(EnterScoresMatchPlayExtraHolesActivity.this.getResources().getColor(R.color.match_play_gray));
							leftName.setBackgroundColor(Color.WHITE);
							rightName.setBackgroundColor(Color.WHITE);
							leftName.setTextColor(getResources().getColor(R.color.match_play_red));
							rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
						} else {
							scoreBox.setVisibility(View.VISIBLE);
							hiddenScoreBox.setVisibility(View.GONE);
							scoreBox.setBackgroundColor(getResources().getColor(R.color.match_play_gray));
							leftName.setBackgroundColor(Color.WHITE);
							rightName.setBackgroundColor(Color.WHITE);
							leftName.setTextColor(getResources().getColor(R.color.match_play_red));
							rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
						}
						break;
			case "right": scoreBox.setVisibility(View.GONE);
						hiddenScoreBox.setVisibility(View.VISIBLE);
						hiddenScoreBox.setBackground((getResources().getDrawable(R.drawable.matchplay_blue_arrow_8)));
						rightName.setBackgroundColor(getResources().getColor(R.color.match_play_blue));
						rightName.setTextColor(Color.WHITE);
						leftName.setBackgroundColor(Color.WHITE);
						leftName.setTextColor(getResources().getColor(R.color.match_play_red));
				 		break;
			case "left": scoreBox.setVisibility(View.GONE);
						hiddenScoreBox.setVisibility(View.VISIBLE);
						hiddenScoreBox.setBackground((getResources().getDrawable(R.drawable.matchplay_red_arrow_8)));
						leftName.setBackgroundColor(getResources().getColor(R.color.match_play_red));
						leftName.setTextColor(Color.WHITE);
						rightName.setBackgroundColor(Color.WHITE);
						rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
						break;
			case "tie": if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
							scoreBox.setVisibility(View.GONE);
							hiddenScoreBox.setVisibility(View.VISIBLE);

							hiddenScore.setText(matchplayStatuses.get(i).getScore());
							hiddenThru.setText(matchplayStatuses.get(i).getThru());
							hiddenScoreBox.setBackgroundColor(EnterScoresMatchPlayExtraHolesActivity.this.getResources().getColor(R.color.match_play_gray));
							leftName.setBackgroundColor(Color.WHITE);
							rightName.setBackgroundColor(Color.WHITE);
							leftName.setTextColor(getResources().getColor(R.color.match_play_red));
							rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
						} else {
							scoreBox.setVisibility(View.VISIBLE);
							hiddenScoreBox.setVisibility(View.GONE);
							leftName.setBackgroundColor(Color.WHITE);
							leftName.setTextColor(getResources().getColor(R.color.match_play_red));
							rightName.setBackgroundColor(Color.WHITE);
							rightName.setTextColor(getResources().getColor(R.color.match_play_blue));
						}
						break;
		}
	}

	/**
	 * Copies each player's extra_scores string from the shared player values, matching player ids
	 * as strings; a player with no match keeps its previous extraScores.
	 */
	private void computeScoresForPlayers(List<GeniusModel.Player> players){
		for(int i = 0; i < players.size(); i++){
			for(int j = 0; j < mPlayersArray.size(); j++) {
				if (String.valueOf(players.get(i).playerId).equals(mPlayersArray.get(j).get("player_id").toString())){
					players.get(i).extraScores = mPlayersArray.get(j).get("extra_scores").toString();
					break;
				}
			}
		}
	}

	/**
	 * Returns the players of the current foursome from the parsed models, or null when the
	 * foursome is not in the cursor.
	 */
	private List<GeniusModel.Player> getPlayers(List<GeniusModel.Foursome> foursomes){
		for (int i = 0; i < foursomes.size(); i++) {
			GeniusModel.Foursome foursome = foursomes.get(i);
			if(foursome.foursomeId == mCurrentFoursomeId){
				return foursome.players;
			}
		}
		return null;
	}

	private View getFirstEditText(){
		List<View> results = getAllChildren(listLinearLayout);
		return results.get(2);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeCursor(null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_score, menu);
		mMenuLeaderboard = menu.findItem(R.id.edit_score_menu_leaderboard);
		TextView tvMenuLeaderboard = (TextView) mMenuLeaderboard.getActionView();
		if (tvMenuLeaderboard != null) {
			tvMenuLeaderboard.setText(R.string.edit_score_menu_leaderboard);
            tvMenuLeaderboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EnterScoresMatchPlayExtraHolesActivity.this,
							WebActivity.class);
					intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
					intent.setData(Uri.parse(String.format(
							GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
					intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
					startGeniusActivity(intent);
				}
			});
		}

		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int mLeague, long mRound) {
		return true;
	}
	
	@Override
	public void onServiceResult(ServiceTask task, int resultCode,
			Bundle resultData) {
		super.onServiceResult(task, resultCode, resultData);
		
		switch (resultCode) {
		// Code 3 shows the loading dots and brings both GIF views to the front. Code 4 hides them
		// and rebuilds the statuses. Other codes are handled only by the superclass.
		case 3:
			// Request in progress
			loadingDotsLayout.setVisibility(View.VISIBLE);
			hiddenLoadingDotsLayout.setVisibility(View.VISIBLE);
			loadingDotsLayout.bringToFront();
			hiddenLoadingDotsLayout.bringToFront();
			gifImageView.bringToFront();
			hiddenGifImageView.bringToFront();
			break;
		case 4:
			// Match statuses fetched
			loadingDotsLayout.setVisibility(View.INVISIBLE);
			hiddenLoadingDotsLayout.setVisibility(View.INVISIBLE);
			// A fresh list is needed because setUpRotatingLeaderboard appends every parsed status.
			matchplayStatuses = new ArrayList<>();
			matchStatusesResponse = resultData.getString("match_statuses");
			setUpRotatingLeaderboard();
	}
	}

	private void setUpRotatingLeaderboard(){
		try {
			// Each element must carry name_left, name_right, winning, score, thru and complete. A
			// missing key throws JSONException, which leaves the statuses parsed so far in the
			// list.
			JSONArray jsonArray = new JSONArray(matchStatusesResponse);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject1 = jsonArray.getJSONObject(i);
				String nameLeft = jsonObject1.getString("name_left");
				String nameRight = jsonObject1.getString("name_right");
				String winning = jsonObject1.getString("winning");
				String score = jsonObject1.getString("score");
				String thru = jsonObject1.getString("thru");
				boolean complete = jsonObject1.getBoolean("complete");

				MatchplayStatus matchplayStatus = new MatchplayStatus(nameLeft, nameRight, winning, score, thru, complete);
				matchplayStatuses.add(matchplayStatus);
			}

			// Without statuses in the intent (a first visit), a simulated click flips from index
			// -1 to 0. After a restart, the saved index from the intent is used when there is one;
			// otherwise the index moves on by one.
			if(getIntent().getStringExtra("match_statuses") == null){
				rotatingLeaderboard.performClick();
			}else{
				currentMatchStatusDisplayed = currentMatchStatusDisplayed + 1;
				if(getIntent().getIntExtra("current_match_status_displayed", -1) != -1){
					currentMatchStatusDisplayed = getIntent().getIntExtra("current_match_status_displayed", 0);
				}
				try {
					loadMatchStatus(currentMatchStatusDisplayed);
				}catch(Exception e){

				}
			}

			// Pending flips are removed before re-arming, so repeated calls never stack timers.
			// The runnable reposts itself every 5000 ms, and only when there are at least two
			// statuses to alternate.
			flipHandler.removeCallbacksAndMessages(null);
			if (matchplayStatuses.size() > 1) {
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						rotatingLeaderboard.performClick();
						flipHandler.postDelayed(this, 5000);
					}
				};

				flipHandler.postDelayed(r, 5000);
			}

			// The pop-up is suppressed whenever the intent carries any showEndOfMatchPopUp value;
			// showSsEnterScoresActivity adds one after the user has chosen to stay.
			showEndOfMatchPopUp = getIntent().getStringExtra("showEndOfMatchPopUp") == null ? true : false;
			boolean allMatchesComplete = true;
			for (int i = 0; i < matchplayStatuses.size(); i++) {
				if (!matchplayStatuses.get(i).isComplete()) {
					allMatchesComplete = false;
					break;
				}
			}

			// An empty status list never counts as all matches complete.
			allMatchesComplete = (matchplayStatuses.size() == 0) ? false : allMatchesComplete;

			// The positive button, labelled with the _no string, finishes the screen. The negative
			// one, labelled with the _yes string, stays and turns off further pop-ups for this and
			// later instances.
			if(allMatchesComplete && showEndOfMatchPopUp) {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.match_play_end_of_match_dialog_message))
						.setPositiveButton(getString(R.string.match_play_end_of_match_dialog_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
									finish();
							}
						})
						.setNegativeButton(getString(R.string.match_play_end_of_match_dialog_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showEndOfMatchPopUp = false;
							}
						})
						.show();

			}
		} catch(JSONException e)  {
			// Malformed status JSON is only logged; any other exception is swallowed without a
			// log.
			Log.d("MatchPlay", "Something went wrong when parsing match statuses");
			Log.d("MatchPlay", e.toString());
		} catch(Exception e) {

		}
	}

	private View.OnClickListener getNextPrevListener(final String action){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The unsaved-scores dialog appears only when a changed, non-empty score exists
				// and no save is under way; otherwise the hole changes at once.
				if(currentHoleHasAtLeastOneScore() && !scoresFromServer && !saveScoresStart){
					showUnsavedScoresDialog(action);
				}
				else{
					goToHole(action);
				}
			}
		};
	}

	/**
	 * Gives pressed feedback to the four navigation views: ACTION_DOWN greys the view and
	 * ACTION_UP restores it. No other event changes the colours.
	 */
	private View.OnTouchListener getOnTouchListenerEffect(final String action) {

		return new View.OnTouchListener() {
			String gotoString = action;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int action1 = 9;
					switch (gotoString) {
					case ACTION_NEXT:
						action1 = 0;
						break;
					case ACTION_PREV:
						action1 = 1;
						break;
					case ACTION_GO_TO_RESULTS:
						action1 = 2;
						break;
					case ACTION_EXIT_ACTIVITY:
						action1 = 3;
						break;
					}
					switch (action1) {
					case 0:
						next.setBackgroundColor(Color.rgb(213, 213, 213));
						next.setTextColor(Color.rgb(113, 116, 116));
						break;
					case 1:
						prev.setBackgroundColor(Color.rgb(213, 213, 213));
						prev.setTextColor(Color.rgb(113, 116, 116));
						break;
					case 2:
						resultsBtn.setBackgroundColor(Color.rgb(213, 213, 213));
						break;
					case 3:
						backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
						break;
					}
					break;
				case MotionEvent.ACTION_UP:
					int action2 = 9;
					switch (gotoString) {
					case ACTION_NEXT:
						action2 = 0;
						break;
					case ACTION_PREV:
						action2 = 1;
						break;
					case ACTION_GO_TO_RESULTS:
						action2 = 2;
						break;
					case ACTION_EXIT_ACTIVITY:
						action2 = 3;
						break;
					}
					switch (action2) {
					case 0:
						next.setBackgroundColor(0x00000000);
						next.setTextColor(Color.rgb(211, 221, 221));
						break;
					case 1:
						prev.setBackgroundColor(0x00000000);
						prev.setTextColor(Color.rgb(211, 221, 221));
						break;
					case 2:
						resultsBtn.setBackgroundColor(Color.WHITE);
						break;
					case 3:
						backArrow.setBackgroundColor(Color.WHITE);
						break;
					}
					break;
				}
				// Returning false lets the click listeners on the same views still fire.
				return false;
			}
		};
	}

	/*
	 * Checks if at least one score of the current hole was entered
	 * and differs from the original score
	 */
	private boolean currentHoleHasAtLeastOneScore(){
		// Cleared fields ("-1") are ignored. For example, original ["4","-1"] and current
		// ["4","5"] gives true, and current ["-1","-1"] gives false.
		for(int i = 0; i < currentHoleScores.size(); i++){
			if(!currentHoleScores.get(i).equals("-1") && !originalHoleScores.get(i).equals(currentHoleScores.get(i))){
				return true;
			}
		}
		return false;
	}

	private void loadCurrentHole(){
		// A restarted instance gets its position from "lastHole"; a first visit computes it from
		// the stored scores.
		currentHole = getIntent().getIntExtra("lastHole", -1);
		if(currentHole == -1) {
			currentHole = loadHole();
		}

        computeHoles(currentHole);
		
		// A zero foursome id is left as it is.
		if(mCurrentFoursomeId != 0){
            mCurrentFoursomeId = (Long)mPlayersArray.get(currentPlayerNo).get(PLAYER_FOURSOME_ID_TAG);
        }
	}

	/**
	 * Returns the first extra-hole position at which any player of the foursome still has "-1", or
	 * the last known position when all are filled. When the first matching player has no extra
	 * scores, nothing is collected and the result stays 1.
	 */
	private int loadHole(){

        List<ContentValues> mPlayersValues =FoursomeHandler.mPlayersValues;
        int number = 1;
        String extra_scores = "";
        boolean complete = false;
        int counter = 0;

        for (int i = 0; i < mPlayersValues.size(); i++) {
            ContentValues values = mPlayersValues.get(i);

            // Collection stops after playersList.size() matching players, so player strings are
            // concatenated in the shared list's order.
            if(counter == playersList.size()){
                break;
            }

            if ((long) values.get(PLAYER_FOURSOME_ID_TAG) == mCurrentFoursomeId) {
				counter++;
                String extra_scores_values = (String) values.get("extra_scores");

                if (extra_scores_values.equals("")) {
                    number = 1;
                    break;
                }

                extra_scores += extra_scores_values + ",";
            }
        }

        if(!extra_scores.equals("")) {
            extra_scores = extra_scores.substring(0, extra_scores.length() - 1);
        }

        // The concatenated list is player-major, so its length divided by the player count gives
        // the positions per player. For example, "4,-1" and "5,6" give "4,-1,5,6" and 4 / 2 = 2
        // positions.
        int known_holes = extra_scores.split(",").length / playersList.size();


			String[] scores_formatted = extra_scores.split(",");

		for(int i = 0; i < known_holes; i++){

			// Walks one position across all players with a stride equal to the number of
			// positions. In the example, position 1 reads indices 1 and 3, finds "-1" at index 1
			// and returns 2.
			for(int j = i; j < scores_formatted.length; j = j + scores_formatted.length/playersList.size()) {
				if (scores_formatted[j].equals("-1")){
					number = i + 1;
					complete = true;
					break;
				}
            }

			if(complete){
				break;
			}

        	// When no player has "-1", the last position is returned; "4,3" and "5,6" give 2.
        	if(i == known_holes - 1) {
            	number = known_holes ;
        	}

		}

        return number;
    }

    private void computeHoles(int currentHole){
        next.setVisibility(View.VISIBLE);
        prev.setVisibility(View.VISIBLE);
		String extra_hole = "1";
		for (int i = 0; i < FoursomeHandler.mFoursomesValues.size(); i++) {
			if ((long) FoursomeHandler.mFoursomesValues.get(i).get("foursome_id") == mCurrentFoursomeId) {
				// Reads the course hole stored for this position; an empty entry falls back to the
				// position number itself.
				extra_hole = FoursomeHandler.mFoursomesValues.get(i).get("extra_holes").toString().split(",")[currentHole - 1];
				break;
			}
		}
        if (extra_hole.equals("")) {
			// Builds labels such as hole_text + " 19 • #7" for position 1 played on course hole 7.
			// The " • #" marker is what getView and saveScores parse later.
			currentHoleTextView.setText(hole_text + " " + String.valueOf(currentHole + EXTRA_HOLE) + " • #" + currentHole);
		} else {
			currentHoleTextView.setText(hole_text + " " + String.valueOf(currentHole + EXTRA_HOLE) + " • #" + extra_hole);
		}
		currentHoleTextView.setTypeface(null, Typeface.BOLD);

        // The next button is hidden at or past the range end, and the previous button at the range
        // start.
        if(currentHole >= scoringStationRange.getTo()){
			next.setVisibility(View.INVISIBLE);
		} else {
			next.setText(hole_text + " " + String.valueOf(currentHole + EXTRA_HOLE + 1) + " >");
		}

        if (currentHole == scoringStationRange.getFrom()){
            prev.setVisibility(View.INVISIBLE);
        }else{
            prev.setText("< " + hole_text + " " + String.valueOf(currentHole + EXTRA_HOLE -1));
        }
    }

    /**
     * Linear search by foursome id; returns null when the id is absent.
     */
    private GeniusModel.Foursome getFoursome(long id, List<GeniusModel.Foursome> foursomes){
        for (int i = 0; i < foursomes.size(); i++) {
            if(Long.valueOf(foursomes.get(i).foursomeId) == id){
                return foursomes.get(i);
            }
        }
        return null;
    }

	public void loadFoursome(int position) {
		// Positions at or beyond the player count add nothing.
		if (mAdapter.getCount() > position) {
			View item = mAdapter.getView(position, null, null);
			listLinearLayout.addView(item);
		}
	}

	
	/**
	 * Not an Android adapter. It groups cursor rows into Foursome models with their players, and
	 * it inflates one score row per player of the current foursome.
	 */
	public class HoleAdapter {
		
		public List<GeniusModel.Foursome> mFoursomes;
		private LayoutInflater mInflater;
		private Context mContext;
		private int holesNo;
		private ScoringStationRange scoringStationRange;
		
		public HoleAdapter(Context context, ScoringStationRange scoringStationRange) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mFoursomes = new ArrayList<GeniusModel.Foursome>();
			this.scoringStationRange = scoringStationRange;
		}

		/**
		 * The list is rebuilt on every call; a null or empty cursor leaves it empty.
		 */
		public void changeCursor(Cursor cursor) {
			mFoursomes.clear();
			
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			
			do {
				// Get the foursome and check if already created
				long foursomeId = cursor.getLong(0);
				// Each cursor row is one player. The foursome model is created on the first row
				// with a new id and is found again by linear search for the next rows.
				GeniusModel.Foursome foursome = null;
				for (GeniusModel.Foursome foursome2 : mFoursomes) {
					if (foursome2.foursomeId == foursomeId) {
						foursome = foursome2;
						break;
					}
				}
				
				if (foursome == null) {
					// Create new foursome
					foursome = new GeniusModel.Foursome();
					foursome.foursomeId = foursomeId;
					// Column positions follow ScoreQuery.PROJECTION; changing that projection
					// means updating every index here.
					foursome.canEdit = (cursor.getInt(1) == 1);

					foursome.tee.handicaps = unpackIntegerHash(cursor.getString(10), ",");
					foursome.tee.pars = unpackIntegerHash(cursor.getString(9), ",");
					foursome.tee.yardages = unpackIntegerHash(cursor.getString(8), ",");
					foursome.last_hole_mobile = cursor.getInt(13);
					foursome.shotgun_hole = cursor.getInt(16);
					foursome.pace_of_play = unpackIntegerHash(cursor.getString(17), ",");
					foursome.extra_holes = cursor.getString(20);
					foursome.foursome_position = cursor.getInt(18);
					// The labels column is stored as a bracketed list, so the brackets are
					// stripped before splitting on commas.
					foursome.tee.hole_labels = cursor.getString(15).replace("[", "").replace("]", "").split(",");
					mFoursomes.add(foursome);
				}
				GeniusModel.Player player = new GeniusModel.Player();
				player.position = cursor.getInt(2);
				player.name = cursor.getString(4);
				player.last_name = cursor.getString(12);
				player.playerId = cursor.getLong(19);
				player.courseHandicap = cursor.getString(6);
				player.scores = unpackIntegerHash(cursor.getString(3), ",");


				if (cursor.getString(14) != null) {
					String temp = cursor.getString(14);
					// Strips the opening `["` and the closing `"]`, then splits on `","`; for
					// example, `["a","b"]` becomes [a, b]. A non-null value shorter than four
					// characters would throw.
					player.scoring_regime_array = temp.substring(2, temp.length() - 2).split("\",\"");
				}


				foursome.players.add(player);
			} while (cursor.moveToNext());
		}

		/**
		 * The count comes from playersList rather than from the models, so it is only valid once
		 * onLoadFinished has set playersList.
		 */
		public int getCount() {
			return playersList.size();
		}

		public Object getItem(int position) {
			return 1;
		}

		/**
		 * Returns the foursome id at that position, or 1 when the position is out of range.
		 */
		public long getItemId(int position) {
			if(mFoursomes.size() > 0 && position < mFoursomes.size()){
				return mFoursomes.get(position).foursomeId;
			}
			
			return 1;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflate a new view
			GeniusModel.Foursome foursome = getFoursome(mCurrentFoursomeId, mFoursomes);
			// A new row is inflated on every call; convertView is ignored.
			convertView = mInflater.inflate(R.layout.item_player, null, false);
			convertView.setVisibility(View.VISIBLE);

			
			TextView tvPlayerName = (TextView) convertView
					.findViewById(R.id.hole_number);

			Typeface myTypeface = Typeface.createFromAsset(EnterScoresMatchPlayExtraHolesActivity.this.getAssets(), "fonts/proxima_nova_regular.otf");

			tvPlayerName.setTypeface(myTypeface);

			// Set player name.
			tvPlayerName.setText(playersList.get(position).name);

			int hole_number;
			// substring(11) reads the digits after " • #" when the label's prefix is exactly
			// eleven characters; otherwise the parse fails and the fallback takes the text after
			// '#'. Subtracting 1 turns the course hole into an index into pars and yardages.
			try{
				hole_number = Integer.parseInt(currentHoleTextView.getText().toString().substring(11, currentHoleTextView.getText().length())) - 1;
			} catch (Exception e) {
				hole_number = Integer.parseInt(currentHoleTextView.getText().toString().split("#")[1]) - 1;

			}


			// When the tee arrays are missing or the index is out of range, the par line is left
			// blank.
			try {
				currentParYds.setText(getString(R.string.par_text) + " " + foursome.tee.pars[hole_number] + " • " + foursome.tee.yardages[hole_number] + mDistanceUnitsAbv);
			} catch (Exception e) {
				currentParYds.setText("");
			}

            EditText etScore = (EditText) convertView
                    .findViewById(R.id.enterScoreSS);

			LinearLayout center_line = (LinearLayout)convertView.findViewById(R.id.center_line);
			LinearLayout left_line = (LinearLayout)convertView.findViewById(R.id.left_line);
			LinearLayout right_line = (LinearLayout)convertView.findViewById(R.id.right_line);

			// The underline uses the league colour at alpha 80 while unfocused, and the full
			// colour while focused.
			int colorFocused = ColorUtils.setAlphaComponent(leagueColor, 80);
			center_line.setBackgroundColor(colorFocused);
			left_line.setBackgroundColor(colorFocused);
			right_line.setBackgroundColor(colorFocused);

			etScore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					int color = ColorUtils.setAlphaComponent(leagueColor, 80);
					if (hasFocus) {
						color = leagueColor;
					}
					center_line.setBackgroundColor(color);
					left_line.setBackgroundColor(color);
					right_line.setBackgroundColor(color);
				}
			});

			etScore.getBackground().setColorFilter(leagueColor, PorterDuff.Mode.SRC_ATOP);

			// Converts the stored value back to text: "-1" shows empty, "-2" shows "X", and
			// -(n+100) shows "X" followed by n. For example, "-105" gives 105 % 100 = 5, so the
			// field shows "X5".
			switch(currentHoleScores.get(position)){
				case "-1":
					etScore.setText("");
					break;
				case "-2":
					etScore.setText("X");
					break;
				default:
					if(currentHoleScores.get(position).contains("-")){
						etScore.setText("X"+ Integer.toString(-Integer.parseInt((String)currentHoleScores.get(position))%100));
					}else{
						etScore.setText(currentHoleScores.get(position));
					}
					break;
			}

			// Without the right to enter scores, every field is locked. Without the right to edit,
			// a field that already holds its saved value is locked, but one holding an unsaved
			// entry stays open.
			if(!canEnterScores){
				etScore.setEnabled(false);
				center_line.setVisibility(View.INVISIBLE);
				left_line.setVisibility(View.INVISIBLE);
				right_line.setVisibility(View.INVISIBLE);
			}else if(!canEdit && !etScore.getText().toString().equals("")){
				if(currentHoleScores.get(position).equals(originalHoleScores.get(position))){
					etScore.setEnabled(false);
					center_line.setVisibility(View.INVISIBLE);
					left_line.setVisibility(View.INVISIBLE);
					right_line.setVisibility(View.INVISIBLE);
				}
			}


            // TYPE_NULL keeps the system keyboard away, so text only arrives through the custom
            // keypad listeners.
            etScore.setInputType(InputType.TYPE_NULL);

            // Returning false lets the touch still move focus into the field.
            etScore.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Show the keyboard unless the scores are being verified
					if (verifyScoresView.getVisibility() == View.GONE) {
						// The keypad appears only while the verify panel is hidden.
						keyboardLayout.setVisibility(View.VISIBLE);
					}
					return false;
				}
            });
            
            etScore.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					if(!isClearScoresButtonTapped) {
						// Encodes the text as stored: "X5" becomes -(5+100) = "-105", a bare "X"
						// becomes "-2", and plain digits are stored as typed.
						if (!s.toString().equals("X")) {
							if (s.toString().contains("X")) {
								currentHoleScores.set(position, String.valueOf((Integer.parseInt(s.toString().replace("X", ""))+100) * -1));
							} else {
								currentHoleScores.set(position, s.toString());
							}
						} else {
							currentHoleScores.set(position, "-2");
						}

						// A change of focused field discards the partially typed value.
						if( currentFocus != EnterScoresMatchPlayExtraHolesActivity.this.getCurrentFocus()){
							value = "";
						}
						currentFocus = EnterScoresMatchPlayExtraHolesActivity.this.getCurrentFocus();
						// Any text other than "", "1", "X" or "X1" counts as complete, since only
						// those can still grow into 10–19 or X10–X19.
						if (!s.toString().equals("1") && !s.toString().equals("") && !s.toString().equals("X") && !s.toString().equals("X1")) {
							value = "";
							focusOnNextHole = true;
						}
					}
				}
					
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					// Any edit marks the scores as differing from the stored ones until the next
					// comparison.
					scoresFromServer = false;
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Emptying a field, for example with the C key, stores "-1".
					if(etScore.getText().length() == 0){
						currentHoleScores.set(position, "-1");
					}

					// A complete entry moves focus to the next empty field. After C, the index
					// arithmetic treats each row as two leaf views with the score field second, so
					// row 0 refocuses index 1 and row 2 refocuses index 5.
					if(focusOnNextHole && !sourceBtnIsC) {
						if(!isClearScoresButtonTapped && !etScore.getText().toString().equals("1")
								&& !etScore.getText().toString().equals("X")&& !etScore.getText().toString().equals("X1")) {
							focusOnFirstEmptyHole(position, "other");
						}
					} else {
						if(sourceBtnIsC) {
							List<View> allChildren = getAllChildren(listLinearLayout);
							((EditText)allChildren.get(((position + 1) * 2) - 1)).requestFocus();
						}
						sourceBtnIsC = false;
					}
				}
			});

            // The keypad stays hidden while the verify panel is showing.
            if(verifyScoresView.getVisibility() == View.VISIBLE){
            	keyboardLayout.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Returns null for an empty input. An entry that does not parse stays 0, so "4,x,5" gives [4,
	 * 0, 5].
	 */
	public static int[] unpackIntegerHash(String hash, String delimiter) {
		if (TextUtils.isEmpty(hash)) {
			return null;
		}
		
		String[] temp = hash.split(delimiter);
		int[] data = new int[temp.length];
		
		for (int i = 0; i < temp.length; i++) {
			try {
				data[i] = Integer.parseInt(temp[i]);
			} catch (NumberFormatException e) {														
				
			}
		}
				
		return data;
	}

	/**
	 * Moves between holes by starting a new instance with the state as extras, then finishing this
	 * one without a transition animation.
	 */
	public void showSsEnterScoresActivity(String resume) {
		Intent intent = new Intent(this,
				EnterScoresMatchPlayExtraHolesActivity.class);
		intent.putExtra(EXTRA_ROUND_ID, mRoundId);
		intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
		intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
		intent.putExtra("match_statuses", matchStatusesResponse);
		intent.putExtra("current_match_status_displayed", currentMatchStatusDisplayed);
		// Outside a save, the next instance is told to skip fetching match statuses and to reuse
		// the forwarded ones.
		if (!saveScoresStart) {
			intent.putExtra("make_match_status_request", true);
		}
		// Carries the user's choice to stay past the end-of-match pop-up.
		if (!showEndOfMatchPopUp) {
			intent.putExtra("showEndOfMatchPopUp", "do_not_show");
		}

		intent.putExtra("can_edit", String.valueOf(canEdit));

		// Next and previous shift currentHole by one before it is sent as "lastHole".
		if(resume.equals(ACTION_NEXT)){
			currentHole++;
			intent.putExtra("lastHole", currentHole);
		}
		if(resume.equals(ACTION_PREV)){
			currentHole--;
			intent.putExtra("lastHole", currentHole);
		}
		// Clear scores passes the original scores as both lists, so the next instance shows the
		// stored values and no unsaved edits.
		if(resume.equals("")){
			intent.putExtra("lastHole", currentHole);
			intent.putExtra("originalHoleScores", originalHoleScores);
			intent.putExtra("currentHoleScores", originalHoleScores);
		}
		// After a save, the next instance opens on the following position, or stays on the last
		// one when the range end has been reached.
		if(resume.equals(ACTION_RESTART_ACTIVITY)){
			if (currentHole != to) {
				currentHole++;
				intent.putExtra("lastHole", currentHole);
			} else {
				intent.putExtra("lastHole", currentHole);
			}

			if (currentHole == to && canAddExtraHoles) {
				intent.putExtra("showAddExtraHole", true);
			}

		}

		intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));

		intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);
		intent.putExtra("can_add_extra_holes", canAddExtraHoles);
		intent.putExtra("can_enter_scores", canEnterScores);
		startGeniusActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Keys edit only the focused EditText; the two action keys work on the whole score lists.
	 */
	public View.OnClickListener getKeyboardButtonListener(final String sourceBtn){

		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (sourceBtn){
					case ("clear_scores"):

						// Clearing asks for confirmation when any score differs from its original.
						// With edit rights, it also asks when nothing has changed, so saved scores
						// can be reset.
						boolean hasScores2 = false;
						for (int i = 0; i < originalHoleScores.size(); i++){
							if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))){
								hasScores2 = true;
							}
						}

						if (hasScores2){
							showClearScoresDialog();
						}else{
							if(canEdit){
								showClearScoresDialog();
							}
						}

						break;
					case ("verify_scores"):

						// The verify panel is shown only if at least one score differs from its
						// original.
						for (int i = 0; i < originalHoleScores.size(); i++){
							if(!originalHoleScores.get(i).equals(currentHoleScores.get(i))){
								showVerifyScoresView();
							}
						}
						break;
					// "X" replaces the text unless it is "1", which is waiting for a second digit.
					case ("X"):
						if(getCurrentFocus() instanceof EditText) {
							EditText editText = (EditText) getCurrentFocus();
							if(!editText.getText().toString().equals("1")) {
								editText.setText("X");
							}
						}
						break;
					case ("C"):
						if(getCurrentFocus() instanceof EditText) {
							EditText editText = (EditText) getCurrentFocus();
							value = editText.getText().toString();
							if (value != null && value.length() > 0) {
								value = value.substring(0, value.length() - 1);
							}
							// Flagging the C key before setText makes afterTextChanged keep focus
							// on this row.
							sourceBtnIsC = true;
							editText.setText(value);
						}
						break;
					case ("0"):
						if(getCurrentFocus() instanceof EditText) {
							EditText editText = (EditText) getCurrentFocus();
							// 0 is accepted only after "1" or "X1", which gives 10 or X10; a score
							// cannot start with 0.
							if (editText.getText().toString().equals("1") || editText.getText().toString().equals("X1")){
								value = editText.getText().toString() + "0";
								editText.setText(editText.getText().toString() + "0");
							}
						}
						break;
					default:
						if(getCurrentFocus() instanceof EditText) {
							EditText editText = (EditText) getCurrentFocus();

							// After "X" the digit is appended ("X" + 5 gives "X5"). After a
							// complete entry it replaces the text ("7" then 3 gives "3"). After
							// "", "1" or "X1" it appends ("1" then 2 gives "12", and "X1" then 4
							// gives "X14").
							if(editText.getText().toString().equals("X") && !sourceBtn.equals("0")){
								value = editText.getText().toString() + sourceBtn;
								editText.setText(value);
							} else if(!editText.getText().toString().equals("1") && !editText.getText().toString().equals("") && !editText.getText().toString().equals("X1")){
								value = "" + sourceBtn;
								editText.setText(value);
							} else{
								value = editText.getText().toString() + sourceBtn;
								editText.setText(value);
							}
						}
						break;
				}
			}
		};
	}
	
	private void InitKeyboard(){
		btn1 = (Button)findViewById(R.id.btn_1);
		btn2 = (Button)findViewById(R.id.btn_2);
		btn3 = (Button)findViewById(R.id.btn_3);
		btn4 = (Button)findViewById(R.id.btn_4);
		btn5 = (Button)findViewById(R.id.btn_5);
		btn6 = (Button)findViewById(R.id.btn_6);
		btn7 = (Button)findViewById(R.id.btn_7);
		btn8 = (Button)findViewById(R.id.btn_8);
		btn9 = (Button)findViewById(R.id.btn_9);
		btnC = (Button)findViewById(R.id.btn_c);
		btn0 = (Button)findViewById(R.id.btn_0);
		btnX = (Button)findViewById(R.id.btn_x);
		btnClearScores = (Button)findViewById(R.id.btn_clear_scores);
		btnVerifyScores = (Button)findViewById(R.id.btn_verify_scores);

		Typeface proximaNovaRegular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		btnClearScores.setTypeface(proximaNovaRegular);
		btnVerifyScores.setTypeface(proximaNovaRegular);
		btn1.setTypeface(proximaNovaRegular);
		btn2.setTypeface(proximaNovaRegular);
		btn3.setTypeface(proximaNovaRegular);
		btn4.setTypeface(proximaNovaRegular);
		btn5.setTypeface(proximaNovaRegular);
		btn6.setTypeface(proximaNovaRegular);
		btn7.setTypeface(proximaNovaRegular);
		btn8.setTypeface(proximaNovaRegular);
		btn9.setTypeface(proximaNovaRegular);
		btn0.setTypeface(proximaNovaRegular);
		btnC.setTypeface(proximaNovaRegular);

		// Every key uses the same listener factory, with its label as the source value.
		btn1.setOnClickListener(getKeyboardButtonListener("1"));
		btn2.setOnClickListener(getKeyboardButtonListener("2"));
		btn3.setOnClickListener(getKeyboardButtonListener("3"));
		btn4.setOnClickListener(getKeyboardButtonListener("4"));
		btn5.setOnClickListener(getKeyboardButtonListener("5"));
		btn6.setOnClickListener(getKeyboardButtonListener("6"));
		btn7.setOnClickListener(getKeyboardButtonListener("7"));
		btn8.setOnClickListener(getKeyboardButtonListener("8"));
		btn9.setOnClickListener(getKeyboardButtonListener("9"));
		btnC.setOnClickListener(getKeyboardButtonListener("C"));
		btn0.setOnClickListener(getKeyboardButtonListener("0"));
		btnX.setOnClickListener(getKeyboardButtonListener("X"));
		btnClearScores.setOnClickListener(getKeyboardButtonListener("clear_scores"));
		btnVerifyScores.setOnClickListener(getKeyboardButtonListener("verify_scores"));
	}

	public void setLeagueColor() {

		mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, 0);

		red_code = mLeagueColors.getString("red_code", null);
		blue_code = mLeagueColors.getString("blue_code", null);
		green_code = mLeagueColors.getString("green_code", null);

		// The colour is applied only when all three codes are stored. Color.rgb takes red, green
		// and blue in that order, so green_code is passed second.
		if (red_code != null && blue_code != null && green_code != null) {
			leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code),
					Integer.parseInt(blue_code));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(leagueColor));
			btnClearScores.setTextColor(leagueColor);
			btnVerifyScores.setBackgroundColor(leagueColor);
			cancelVerifyScores.setTextColor(leagueColor);
			sendScores.setBackgroundColor(leagueColor);
			resultsBtn.setTextColor(leagueColor);

			// The back arrow is drawn as a glyph from an icon font, using a string resource.
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
			backArrow.setTypeface(myTypeface);
			backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));
			backArrow.setTextColor(leagueColor);
		}
		headerSS.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	
	/**
	 * Flattens the view tree depth-first into leaf views in layout order. A ViewGroup with no
	 * children adds nothing, so the index arithmetic elsewhere counts only real leaves.
	 */
	private List<View> getAllChildren(View v) {
		 
	    if (!(v instanceof ViewGroup)) {
	        ArrayList<View> viewArrayList = new ArrayList<View>();
	        viewArrayList.add(v);
	        return viewArrayList; 
	    }
	 
	    ArrayList<View> result = new ArrayList<View>();
	 
	    ViewGroup vg = (ViewGroup) v;
	    for (int i = 0; i < vg.getChildCount(); i++) {
	 
	        View child = vg.getChildAt(i);
	 
	        result.addAll(getAllChildren(child));
	    }
	    return result; 
	}
	
	private void showVerifyScoresView(){

		resultsBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		prev.setVisibility(View.INVISIBLE);
		backArrow.setVisibility(View.INVISIBLE);
		keyboardLayout.setVisibility(View.GONE);
		verifyScoresView.setVisibility(View.VISIBLE);

		// Lock the score fields while verifying
		List<View> allChildren = getAllChildren(listLinearLayout);
		for (int i = 0; i < allChildren.size(); i++) {
			if (allChildren.get(i) instanceof EditText) {
				((EditText) allChildren.get(i)).setEnabled(false);
			}
		}

		// The colour is written as hex without its alpha; for example, Color.rgb(0, 128, 255)
		// becomes "#0080FF".
		String msg = "<b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + getString(R.string.please_verify_the_scores) + "</b> <br/>"
				+ getString(R.string.match_play_once_the_scores_are_saved) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" +
				"\"" + getString(R.string.scoring_stations_verify_scores_dialog_save_scores) + "\"" + "</b>. " + "<br/>" +
				getString(R.string.if_scores_incorrect_tap_on_message) + " <b><font color=" +
				String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + "\"" + getString(R.string.cancel_text) + "\"" + "</b> " + getString(R.string.to_adjust);
		// Without edit rights, the message says that no changes are possible after saving.
		if(!canEdit){
			msg = "<b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + getString(R.string.please_verify_the_scores) + "</b> <br/>"
					+ getString(R.string.match_play_once_the_scores_are_saved_no_more_changes) + " <b><font color=" + String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" +
					"\"" + getString(R.string.scoring_stations_verify_scores_dialog_save_scores) + "\"" + "</b>. " + "<br/>" +
					getString(R.string.if_scores_incorrect_tap_on_message) + " <b><font color=" +
					String.format("#%06X", (0xFFFFFF & leagueColor)) + ">" + "\"" + getString(R.string.cancel_text) + "\"" + "</b> " + getString(R.string.to_adjust);
		}
		verifyScoresMsg.setText(Html.fromHtml(msg));

		Typeface proximaNovaRegular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		verifyScoresMsg.setTypeface(proximaNovaRegular);

		// Cancel restarts on the same position with both score lists and scoresFromServer set to
		// false, so the edits stay in place and are still counted as unsaved.
		cancelVerifyScores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EnterScoresMatchPlayExtraHolesActivity.this,
						EnterScoresMatchPlayExtraHolesActivity.class);
				intent.putExtra(EXTRA_ROUND_ID, mRoundId);
				intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
				intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
				intent.putExtra("can_edit", String.valueOf(canEdit));
				intent.putExtra("originalHoleScores", originalHoleScores);
				intent.putExtra("currentHoleScores", currentHoleScores);
				intent.putExtra("lastHole", currentHole);
				intent.putExtra("scoresFromServer", false);
				intent.putExtra("can_enter_scores", canEnterScores);
				intent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, currentPlayerNo);
				intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
				startGeniusActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		sendScores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveScores();
				// The toast is raised after saveScores has already started the next instance and
				// finished this one, so it uses the base context.
				Toast toast = Toast.makeText(getBaseContext(), R.string.edit_score_save_success, Toast.LENGTH_SHORT);
				toast.show();
			}
		});

		cancelVerifyScores.setTypeface(proximaNovaRegular);
		sendScores.setTypeface(proximaNovaRegular);

	}
	
	private AlertDialog showUnsavedScoresDialog(final String action) {

		String msg = getString(R.string.ss_unsaved_scores_dialog_message);

		// Continuing goes ahead with the action. The next instance reloads scores from the shared
		// lists, so unsaved edits are not carried over; cancel only closes the dialog.
		return new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goToHole(action);
					}

				})
				.setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
	}

	private AlertDialog showClearScoresDialog() {

		return new AlertDialog.Builder(this)
		.setMessage(getString(R.string.match_play_clear_scores_dialog_message))
		.setPositiveButton(getString(R.string.match_play_clear_scores_dialog_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// An empty resume value restarts with the stored scores and drops the
						// edits.
						showSsEnterScoresActivity("");
					}
				})
				.setNegativeButton(getString(R.string.match_play_clear_scores_dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).show();
	}
	
	private void goToHole(String action) {
		dropdownArrow.setVisibility(View.GONE);
		// Maps the action key to a case number: previous 0, next 1, exit 2, results 3.
		int currentHoleScore = -1;
		switch (action) {
			case ACTION_NEXT: currentHoleScore = 1;
							  break;
			case ACTION_PREV: currentHoleScore = 0;
							  break;
			case ACTION_GO_TO_RESULTS: currentHoleScore = 3;
								break;
			case ACTION_EXIT_ACTIVITY: currentHoleScore = 2;
								break;
		}
		switch (currentHoleScore) {
			case 0:
				// previous hole
				if (!saveScoresStart) {
					// The slide below moves the current label into the previous slot and brings
					// prev2 in from the left; the restart happens when the mover3 animation ends.
					mHoleSpinner.setVisibility(View.GONE);
					currentHoleTextView.setVisibility(View.VISIBLE);

					next.setVisibility(View.GONE);
					currentParYds.setVisibility(View.GONE);
					currentHoleTextView.setTypeface(null, Typeface.NORMAL);
					// Keeps only the first seven characters of the label, dropping the course-hole
					// part during the slide.
					String temp = currentHoleTextView.getText().toString().substring(0, 7);
					currentHoleTextView.setText(temp + " >");
					currentHoleTextView.setTextColor(Color.rgb(211, 221, 221));
					currentHoleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					// prev2 stays invisible when the position being entered is the range start,
					// because nothing lies before it.
					if(currentHole != from + 1){
						prev2.setVisibility(View.VISIBLE);
					}else{
						prev2.setVisibility(View.INVISIBLE);
					}
					prev2.setText("< " + hole_text + " " + (currentHole + EXTRA_HOLE - 2));
					prev.setText(hole_text + (currentHole + EXTRA_HOLE - 1));
					// Distances come from the views' current getX and getY values, so the layout
					// must already be measured when this runs.
					ObjectAnimator mover = ObjectAnimator.ofFloat(currentHoleTextView, "translationX", 0, ((int)((currentHoleTextView.getX() - prev.getX()) * 0.995)));
					ObjectAnimator mover2 = ObjectAnimator.ofFloat(currentHoleTextView, "translationY", (prev.getY() - currentHoleTextView.getY()) / 2 * -1, 0);
					ObjectAnimator mover3 = ObjectAnimator.ofFloat(prev, "translationX", 0, currentHoleTextView.getX() - prev.getX());
					ObjectAnimator mover4 = ObjectAnimator.ofFloat(prev, "translationY", 0, (prev.getY() - currentHoleTextView.getY())/2 * -1);
					ObjectAnimator mover5 = ObjectAnimator.ofFloat(prev2, "translationX", (currentHoleTextView.getX() - prev.getX()) * -1, 0);

					mover.setDuration(300);
					mover2.setDuration(300);
					mover3.setDuration(300);
					mover4.setDuration(300);
					mover5.setDuration(300);
					mover.start();
					mover2.start();
					mover4.start();
					mover3.start();
					mover5.start();

					mover3.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							showSsEnterScoresActivity(action);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

					});
				} else {
					showSsEnterScoresActivity(action);
				}
				break;
			case 1:
				// next hole
				if (!saveScoresStart) {
					// The mirror of the previous-hole slide, with next2 brought in from the right.
					mHoleSpinner.setVisibility(View.GONE);
					currentHoleTextView.setVisibility(View.VISIBLE);

					prev.setVisibility(View.GONE);

					currentParYds.setVisibility(View.GONE);
					currentHoleTextView.setTypeface(null, Typeface.NORMAL);
					String temp = currentHoleTextView.getText().toString().substring(0, 7);
					currentHoleTextView.setText("< " + temp);
					currentHoleTextView.setTextColor(Color.rgb(211, 221, 221));
					currentHoleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					// The add-extra-hole label grows the range by one. It appends the new position
					// to extra_holes as its course hole until the spinner picks one, and appends
					// ",-1" to each player's extra_scores. For example, "7" becomes "7,2" and "4"
					// becomes "4,-1".
					if (next.getText().toString().equals(add_extra_hole_text)){
						next.setTextColor(Color.rgb(211, 221, 221));
						// Increase the total no of holes by 1 and add an extra hole
						to++;
						scoringStationRange.setTo(to);
						// This loop matches on the foursome_id key as a string and has no break,
						// so every matching entry gets the new position.
						for (int k = 0; k < FoursomeHandler.mFoursomesValues.size(); k++){
							if(FoursomeHandler.mFoursomesValues.get(k).get(FOURSOME_ID_TAG).toString().equals(String.valueOf(mCurrentFoursomeId))){
								String extra_holes = (String)FoursomeHandler.mFoursomesValues.get(k).get("extra_holes") + "," + (currentHole + 1);
								FoursomeHandler.mFoursomesValues.get(k).remove("extra_holes");
								FoursomeHandler.mFoursomesValues.get(k).put("extra_holes", extra_holes);
							}
						}

						int foundPlayers = 0;
						// At most playersList.size() matching players are extended, in shared-list
						// order.
						for(int i = 0; i < FoursomeHandler.mPlayersValues.size(); i ++){
							if(foundPlayers == playersList.size()){
								break;
							}
							if(FoursomeHandler.mPlayersValues.get(i).get(PLAYER_FOURSOME_ID_TAG).toString().equals(String.valueOf(mCurrentFoursomeId))){
								foundPlayers++;
								String extra_scores = (String)FoursomeHandler.mPlayersValues.get(i).get("extra_scores") + ",-1";
								FoursomeHandler.mPlayersValues.get(i).remove("extra_scores");
								FoursomeHandler.mPlayersValues.get(i).put("extra_scores", extra_scores);
							}
						}
					}
					// next2 is hidden when the position being entered is the last one in the
					// range.
					if(currentHole != to - 1){
						next2.setVisibility(View.VISIBLE);
					}else{
						next2.setVisibility(View.INVISIBLE);
					}
					next2.setText(hole_text + " " + (currentHole + EXTRA_HOLE + 2) + " >");
					// Drops the trailing " >" from the next label for the slide; the
					// add-extra-hole label has no such suffix.
					if (!next.getText().toString().equals(add_extra_hole_text)) {
						String temp2 = next.getText().toString();
						temp2 = temp2.substring(0, (next.getText()).length() - 2);
						next.setText(temp2);
					}
					ObjectAnimator mover = ObjectAnimator.ofFloat(currentHoleTextView, "translationX", 0, ((int)((currentHoleTextView.getX() + 20 - prev.getX()) * 0.995)) * -1);
					ObjectAnimator mover2 = ObjectAnimator.ofFloat(currentHoleTextView, "translationY", (prev.getY() - currentHoleTextView.getY()) / 2 * -1, 0);
					ObjectAnimator mover3 = ObjectAnimator.ofFloat(next, "translationX", 0, (currentHoleTextView.getX() - prev.getX()) * -1);
					ObjectAnimator mover4 = ObjectAnimator.ofFloat(next, "translationY", 0, (prev.getY() - currentHoleTextView.getY())/2 * -1);
					ObjectAnimator mover5 = ObjectAnimator.ofFloat(next2, "translationX", currentHoleTextView.getX() - prev.getX() , 0);

					mover.setDuration(300);
					mover2.setDuration(300);
					mover3.setDuration(300);
					mover4.setDuration(300);
					mover5.setDuration(300);
					mover.start();
					mover2.start();
					mover4.start();
					mover3.start();
					mover5.start();


					mover3.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							showSsEnterScoresActivity(action);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

					});
				} else {
					showSsEnterScoresActivity(action);
				}
				break;
			// Exit simply finishes; the unsaved-scores check has already run in the callers.
			case 2:
				// leave the screen
				finish();
				break;
			case 3:
				// show leaderboard
				Intent intent = new Intent(this, WebActivity.class);
				// Opens the round leaderboard with the league colour, in a WebActivity that may
				// rotate.
				intent.putExtra("com.alrilio.android.leaguegenius.extra.title", results_text);
				intent.putExtra("scoringStation", "true");
				intent.putExtra("leagueColor", leagueColor);
				intent.setData(Uri.parse(String.format(
						GeniusApi.URL_ROUND_LEADERBOARD, mRoundId)));
				intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
				startGeniusActivity(intent);
				break;
		}
	}
	
	/**
	 * Focuses and scrolls to an empty, enabled score field. The first pass looks at rows i onward,
	 * the second wraps to the top, and the third handles a foursome with no empty fields at all.
	 */
	private void focusOnFirstEmptyHole(int i, String resume){
		List<View> allChildren = getAllChildren(listLinearLayout);
		int etCounter = 0;
		boolean emptyFocusFound = false;
		if(i < mAdapter.getCount()) {
			for (int k = 0; k < allChildren.size(); k++) {
				if (allChildren.get(k) instanceof EditText) {
					etCounter++;
					EditText editText = ((EditText) allChildren.get(k));
					if (editText.getText().toString().equals("") && editText.isEnabled()) {
						// With the score field at leaf index k = 2r + 1 for row r, (k + 1) / 2 = r
						// + 1, so this test accepts rows r ≥ i. For example, with 4 rows and input
						// finished on row 2, only rows 2 and 3 are scanned first.
						if (((k + 1) / 2) > i) {

							// Scrolls to (fields seen - 1) times the height of the first row
							// container found from the root view, which relies on all rows having
							// the same height.
							ObjectAnimator mAnimation = ObjectAnimator.ofInt(
									listScrollView,
									"scrollY",
									listScrollView.getScrollY(),
									(etCounter - 1) * editText.getRootView()
											.findViewById(R.id.hole_container_matchplay).getHeight());
							mAnimation.setDuration(500);
							mAnimation.start();
							editText.requestFocus();
							emptyFocusFound = true;
							break;
						}
					}
				}
			}
		}

		// No empty field after row i, so the search restarts from the first row.
		if(!emptyFocusFound){
			etCounter = 0;
			for(int k = 0; k < allChildren.size(); k++){
				if(allChildren.get(k) instanceof EditText){
					etCounter++;
					EditText editText = ((EditText) allChildren.get(k));
					if( editText.getText().toString().equals("") && editText.isEnabled() ){

						ObjectAnimator mAnimation = ObjectAnimator.ofInt(listScrollView, "scrollY", listScrollView.getScrollY(), (etCounter - 1)* editText.getRootView().findViewById(R.id.hole_container_matchplay).getHeight());
						mAnimation.setDuration(500);
						mAnimation.start();
						editText.requestFocus();
						emptyFocusFound = true;
						break;
					}
				}
			}
		}

		if(!emptyFocusFound){
			// With every field filled, the initial call scrolls to the top and leaves no field
			// focused; other calls keep focus on the row just edited.
			if(resume.equals("init")){
				ObjectAnimator mAnimation = ObjectAnimator.ofInt(listScrollView,"scrollY", listScrollView.getScrollY(),0 );
				mAnimation.setDuration(500);
				mAnimation.start();
				hideLinearLayout.requestFocus();
			}else {
				try {
					// To avoid out of bounds exception in very special case
					View viewToFocusOn = allChildren.get(((i + 1) * 2) - 1);
					((EditText) viewToFocusOn).requestFocus();
				} catch (IndexOutOfBoundsException e) {

				}
			}
		}
	}

	/**
	 * True only when each of up to playersList.size() matching players has a non-empty, non "-1"
	 * score at this position; it is also true when no player matches.
	 */
	private boolean allScoresAreSet(){
		List<ContentValues> mPlayersValues =FoursomeHandler.mPlayersValues;

		int counter = 0;

		for (int i = 0; i < mPlayersValues.size(); i++) {
			ContentValues values = mPlayersValues.get(i);

			if(counter == playersList.size()){
				break;
			}

			if ((long) values.get(PLAYER_FOURSOME_ID_TAG) == mCurrentFoursomeId) {
				counter++;
				String extra_scores_values = values.get("extra_scores").toString();
				if(extra_scores_values.split(",")[currentHole - 1].equals("") || extra_scores_values.split(",")[currentHole - 1].equals("-1")){
					return false;
				}
			}
		}
		return true;
	}

	private ArrayList<String> getCurrentHoleScores(int currentHole){
		ArrayList<String> currentHoleScores = new ArrayList<>();

		for(int i = 0; i < playersList.size(); i++) {
			// An empty slot reads as "-1"; for example, "4,,5" at position 2 gives "-1".
			String score = playersList.get(i).extraScores.split(",")[currentHole - 1];
			if (score.equals("")) {
				currentHoleScores.add("-1");
			} else {
				currentHoleScores.add(score);
			}
		}

		return currentHoleScores;
	}

	private void saveScores(){

		// Flags the foursome list screen to refresh its data when it is next used.
		FoursomeListScoringStationsActivity.resyncFoursomes = true;
		for (int j = 0; j < playersList.size(); j++) {
			for (int k = 0; k < mPlayersArray.size(); k++) {
				if (String.valueOf(mPlayersArray.get(k).get("player_id")).equals(String.valueOf(playersList.get(j).playerId))){
					// Writes the edited score into this player's slot of extra_scores. A field
					// cleared to "-1" keeps its original value instead, so original "5" and
					// current "-1" stays "5".
					String[] scores = mPlayersArray.get(k).get("extra_scores").toString().split(",");
					scores[currentHole - 1] = currentHoleScores.get(j);

					String newScores = "";
					for (int i = 0; i < scores.length; i++){
						if(i == currentHole - 1 && !(scores[i].equals(originalHoleScores.get(j))) && (scores[i].equals("-1"))){
							newScores += originalHoleScores.get(j) + ",";

						}else {
							newScores += scores[i] + ",";
						}
					}
					newScores = newScores.substring(0, newScores.length() - 1);
					FoursomeHandler.mPlayersValues.get(k).remove("extra_scores");
					FoursomeHandler.mPlayersValues.get(k).put("extra_scores", newScores);
					break;
				}
			}
		}

		for(int i = 0; i < FoursomeHandler.mFoursomesValues.size(); i++){
			// equals compares against the boxed id, so only a stored Long value can match here.
			if(FoursomeHandler.mFoursomesValues.get(i).get("foursome_id").equals(mCurrentFoursomeId)){

				String[] scores = mFoursomesValuesArray.get(i).get("extra_holes").toString().split(",");

				try {
					// Stores the course hole parsed from the label for this position, using the
					// same substring-then-'#' fallback as getView.
					scores[currentHole - 1] = currentHoleTextView.getText().toString().substring(11, currentHoleTextView.length());
				} catch(Exception e) {
					scores[currentHole - 1] = currentHoleTextView.getText().toString().split("#")[1];
				}

				String newScores = "";
				for (int j = 0; j < scores.length; j++){
					newScores += scores[j] + ",";
				}
				newScores = newScores.substring(0, newScores.length() - 1);
				currentFoursome.extra_holes = newScores;
				FoursomeHandler.mFoursomesValues.get(i).remove("extra_holes");
				FoursomeHandler.mFoursomesValues.get(i).put("extra_holes", newScores);
				break;
			}
		}


		GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();
		request.foursomeId = mCurrentFoursomeId;
		// holeNumber is the extra-hole position; the course hole actually played goes separately
		// in the actual_hole_number extra.
		request.holeNumber = currentHole;
		// Create new arrays with player IDs and scores
		StringBuilder playerIds = new StringBuilder();
		// Player ids and scores are built as parallel arrays in playersList order, so index i of
		// both refers to the same player. Encoded values such as "-105" and "-1" are sent as they
		// are.
		StringBuilder scores = new StringBuilder();

		for (int i = 0; i < playersList.size(); i++) {
			playerIds.append(playersList.get(i).playerId);
			playerIds.append(',');
			scores.append(currentHoleScores.get(i));
			scores.append(',');
		}
		if (playerIds.length() > 0) {
			playerIds.deleteCharAt(playerIds.length() - 1);
			scores.deleteCharAt(scores.length() - 1);
		}

		String[] playerIdsSplit = playerIds.toString().split(",");
		long[] newPlayerIds = new long[playersList.size()];
		for (int i = 0; i < playerIdsSplit.length; i++) {
			newPlayerIds[i] = Long.valueOf(playerIdsSplit[i]);
		}

		String[] scoresSplit = scores.toString().split(",");
		int[] newScores = new int[playersList.size()];
		for (int i = 0; i < scoresSplit.length; i++) {
			newScores[i] = Integer.parseInt(scoresSplit[i]);
		}

		request.playerIds = newPlayerIds;
		request.scores = newScores;

		// Set during the restart below so that the new instance fetches fresh match statuses and
		// no slide animation runs.
		saveScoresStart = true;
		Intent intent = new Intent(this, GeniusService.class);
		intent.setAction("com.alrilio.android.leaguegenius.action.SEND_EXTRA_SCORES_SS");
		intent.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", request);
		intent.putExtra("hole_position", String.valueOf(currentHole));
		// Reads the course hole for this position from the extra_holes string just updated above.
		intent.putExtra("actual_hole_number", String.valueOf(currentFoursome.extra_holes.split(",")[currentHole - 1]));

		startGeniusTask(intent);

		// The service task has already been started, so the restart does not wait for the upload
		// to finish.
		showSsEnterScoresActivity(ACTION_RESTART_ACTIVITY);
		saveScoresStart = false;
	}

	@Override
	protected String getServiceClientTag() {
		return SERVICE_CLIENT_TAG;
	}

}
