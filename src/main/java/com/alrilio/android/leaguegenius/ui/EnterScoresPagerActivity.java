/*
 * Hosts a two-page score entry screen: a pager whose page 0 is EnterScoresFragment and whose page
 * 1 is WebViewFragment. onCreate reads the round and foursome ids from the launching intent,
 * styles the header, applies the league color and starts a cursor loader. The first onLoadFinished
 * stores the cursor in a static field, builds the pager and wires the accelerometer, page-change
 * and header click listeners. Page changes go through performTransition, which animates the title
 * and results labels letter by letter and swaps the segment backgrounds. Orientation is pinned to
 * portrait on page 0 and handed to the sensor on page 1, with blockSensor shared by the sensor
 * callback, delayed runnables and click handlers.
 */
package com.alrilio.android.leaguegenius.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.provider.GeniusModel;

import io.fabric.sdk.android.Fabric;

/**
 * Implements the loader callbacks itself, so the scorecard query for the current round and
 * foursome is what triggers pager setup.
 */
public class EnterScoresPagerActivity extends GeniusActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra key read in onCreate as a long; a missing extra falls back to 0.
     */
    public static final String EXTRA_FOURSOME_ID = "com.golfgenius.android.leaguegenius.extra.foursome_id";

    /**
     * Read the same way as the foursome id, and also tagged on crash reports.
     */
    public static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";
    public static final String EXTRA_COMPUTED_LAST_HOLE = "com.golfgenius.android.leaguegenius.extra.computed_last_hole";

    public static final String EXTRA_CURRENT_HOLE = "com.golfgenius.android.leaguegenius.extra.current_hole";
    public static final String EXTRA_SELECTED_SCORECARD = "com.golfgenius.android.leaguegenius.extra.selected_scorecard";
    /**
     * Page count reported by the adapter: index 0 is score entry and index 1 is the web view.
     */
    private static final int NUM_PAGES = 2;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * First cursor delivered by the loader, held as a public static so other classes can reach it
     * without a reference to this activity; later loads do not replace it.
     */
    public static Cursor cursorData;
    public static String packageName;
    /**
     * Pending file-pick callback; onActivityResult completes it for request code 1 and then clears
     * it.
     */
    public static ValueCallback<Uri> mUploadMessage;
    /**
     * Copied from the launching intent in onCreate and combined with mRoundId to build the
     * scorecard query URI.
     */
    public static long mFoursomeId;
    public static long mRoundId;
    public static ProgressDialog mProgressDialog;
    public static LinearLayout header;
    /**
     * Snapshots of league state copied from GeniusActivity fields in onCreate.
     */
    protected static boolean canManage;
    protected static boolean isTablet;
    protected static long leagueId;
    protected static String leagueName;
    protected static boolean extraLeagueGgidLogin;
    private static final String SERVICE_CLIENT_TAG = "edit_scores";
    private SharedPreferences mLeagueColors;
    private int leagueColor;
    private TextView resultsBtn;
    private TextView title;
    private TextView backArrow;
    private TextView menuImage;
    private LinearLayout segment0;
    private LinearLayout segment1;
    private ImageView circle;
    /**
     * Guards onLoadFinished so the pager and every listener are built only once, even if the
     * loader delivers again.
     */
    private boolean loaderCreated = false;
    private ExtendedViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Makes the flip-device toast appear at most once per activity instance.
     */
    private boolean dialogSent = false;
    private boolean isOnPortrait = true;
    /**
     * Set by delayed runnables after scrolling settles; on page 1, a later nonzero scroll offset
     * while this is 1 forces portrait.
     */
    private int currentPage = 0;
    /**
     * True while a swipe away from page 1 has forced portrait; the sensor callback clears it and
     * releases orientation once the device is held sideways.
     */
    private boolean blockSensor = false;
    private SensorEventListener sensorListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_enter_scores_pager);
        // Screens smaller than the large size class are locked to portrait; large and bigger
        // screens only set isTablet and keep the default orientation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isTablet = true;
        }

        getSupportActionBar().hide();

        packageName = this.getPackageName();
        // getActionBar may return null when a support action bar is in use; the resulting
        // exception is swallowed so setup continues.
        try {
            getActionBar().hide();
        } catch (Exception e) {


        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        // Crash reporting is initialised before it is tagged with league and round keys; any
        // failure while tagging is ignored so it cannot stop the screen from opening.
        final Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);

        try {
            Crashlytics.setLong("league_id", GeniusActivity.mLeagueId);
            Crashlytics.setString("league_name", GeniusActivity.mLeagueName);
            Crashlytics.setLong("round_id", this.getIntent().getLongExtra(EXTRA_ROUND_ID, 0));
        } catch (Exception e) {

        }

        // Reset so that the first load after this creation builds the pager.
        loaderCreated = false;
        leagueId = GeniusActivity.mLeagueId;
        leagueName = GeniusActivity.mLeagueName;
        canManage = mCanManage;
        extraLeagueGgidLogin = mExtraLeagueGgidLogin;

        mFoursomeId = getIntent().getLongExtra(EXTRA_FOURSOME_ID, 0);
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);

        backArrow = (TextView) findViewById(R.id.back_image);
        menuImage = (TextView) findViewById(R.id.menu_img);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        title = (TextView) findViewById(R.id.title);
        segment0 = (LinearLayout) findViewById(R.id.segment0);
        segment1 = (LinearLayout) findViewById(R.id.segment1);
        circle = (ImageView) findViewById(R.id.circle);
        header = (LinearLayout) findViewById(R.id.header);

        // Text labels use an asset font, while the back arrow and menu use an icon font whose
        // glyphs come from string resources.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        resultsBtn.setTypeface(font);
        title.setTypeface(font);

        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(iconFont);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));

        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(font2);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);
        // A launch with is_foursome_ggid shows the menu icon instead of the back arrow; both get
        // click listeners later, so only the visible one can be tapped.
        boolean isFoursomeGgid = getIntent().getBooleanExtra("is_foursome_ggid", false);
        if (isFoursomeGgid) {
            backArrow.setVisibility(View.GONE);
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
        }

        // Must follow the findViewById calls, because setLeagueColor styles backArrow, the
        // segments and the circle.
        setLeagueColor();
        // Loader id 0; the cursor arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the edit-scorecard URI for mRoundId and mFoursomeId with the projection
        // EnterScoresActivity defines, sorted by the position column.
        return new CursorLoader(this, GeniusModel.Round.buildRoundEditScorecardUri(mRoundId, mFoursomeId), EnterScoresActivity.EditScoreQuery.PROJECTION, null, null,
            "position");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 is a file pick; a cancelled pick or a missing intent still completes the
        // callback, with null.
        if (requestCode == 1) {
            if (null == this.mUploadMessage) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so the callback is completed once and a later result for code 1 returns
            // early.
            mUploadMessage = null;
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first delivery builds the UI; later cursors are ignored here.
        if (!loaderCreated) {
            this.cursorData = data;
            mPager = (ExtendedViewPager) findViewById(R.id.pager);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            loaderCreated = true;


            SensorManager sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorListener = new SensorEventListener() {

                // Starts at -1, so the first sample always counts as a change of state.
                int orientation = -1;

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // values[1] is the accelerometer y-axis in m/s²; within ±6.5 the device is
                    // taken as sideways (y=3.0 gives state 1), outside it as upright (y=9.8 gives
                    // state 0).
                    if (event.values[1] < 6.5 && event.values[1] > -6.5) {
                        // Acts only on a change into the sideways state; if a swipe had forced
                        // portrait, turning the device sideways hands orientation back to the
                        // sensor and clears the lock.
                        if (orientation != 1) {
                            isOnPortrait = false;
                            if (blockSensor) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                blockSensor = false;
                            }
                        }
                        orientation = 1;
                    } else {
                        if (orientation != 0) {
                            isOnPortrait = true;
                        }
                        orientation = 0;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

            };
            // Game-rate sampling keeps the sideways check responsive; onResume and onPause
            // register and unregister the same listener afterwards.
            sensorMan.registerListener(sensorListener, sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);


            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Once page 1 settles at offset 0, orientation is released to the sensor after
                    // 500 ms unless the lock is set; a drag that starts from settled page 1 sets
                    // the lock and forces portrait, so the swipe back is drawn upright.
                    if (mPager.getCurrentItem() == 1) {
                        if (positionOffset == 0) {
                            Runnable delay = new Runnable() {
                                @Override
                                public void run() {
                                    if (!blockSensor) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    }
                                    currentPage = 1;
                                }
                            };
                            mPager.postDelayed(delay, 500);
                        } else if (currentPage == 1) {
                            blockSensor = true;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    // Settling on page 0 forces portrait after 500 ms and clicks the fragment's
                    // refocus view.
                    if (positionOffset == 0 && mPager.getCurrentItem() == 0) {
                        Runnable delay = new Runnable() {
                            @Override
                            public void run() {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                currentPage = 0;
                                EnterScoresFragment.refocus.performClick();
                            }
                        };
                        mPager.postDelayed(delay, 500);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Moving to page 1 shows a loading dialog if the web view is not ready yet;
                    // the dialog is kept in the static mProgressDialog.
                    if (position != 0) {
                        if (!WebViewFragment.isWebViewReady) {
                            mProgressDialog = new ProgressDialog(EnterScoresPagerActivity.this);
                            mProgressDialog.setMessage(getString(R.string.dashboard_loading));
                            mProgressDialog.show();

                        }
                        performTransition(1);
                    } else {
                        performTransition(0);
                        // Returning to page 0 also drops any portrait lock.
                        blockSensor = false;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });

            backArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaves at once when the scores are unchanged; otherwise the user must
                    // confirm leaving.
                    if (EnterScoresFragment.areOriginalScores()) {
                        EnterScoresPagerActivity.this.finish();
                    } else {
                        showUnsavedScoresDialog("back");
                    }
                }

            });

            backArrow.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Grey while pressed and white on any other event; returning false lets the
                    // click listener still fire.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        backArrow.setBackgroundColor(Color.WHITE);
                    } else {
                        backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                    }
                    return false;
                }
            });
            menuImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (EnterScoresFragment.areOriginalScores()) {

                        // CLEAR_TOP reuses an existing dashboard in the task and removes the
                        // activities above it, this one included.
                        Intent goToDashboard = new Intent(EnterScoresPagerActivity.this.getApplicationContext(), DashboardActivity.class);
                        goToDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        goToDashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_id", GeniusActivity.mLeagueId);
                        startGeniusActivity(goToDashboard);
                    } else {
                        showUnsavedScoresDialog("menu");
                    }
                }

            });

            resultsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts from page 0; on page 1 the results label does nothing.
                    if (mPager.getCurrentItem() == 0) {
                        performTransition(1);
                    }
                }
            });

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forces portrait first and waits 500 ms before moving back to page 0, so the
                    // page change follows the rotation.
                    if (mPager.getCurrentItem() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Runnable delay = new Runnable() {
                            @Override
                            public void run() {
                                performTransition(0);
                                blockSensor = false;
                            }
                        };
                        mPager.postDelayed(delay, 500);
                    }
                }
            });

        }
    }

    /**
     * Switches the pager and animates both labels: toward page 0 the title turns black and the
     * results label dark grey from the last letter back; toward page 1 the results label turns
     * black and the title dark grey from the first letter forward. changeActiveSegment moves the
     * highlight to match.
     */
    private void performTransition(int destination) {

        int cutoff;
        if (destination == 0) {
            cutoff = title.getText().toString().length() - 1;
            performTextColorAnimation(title, false, cutoff, this.title.getText().toString().length(), true);
            performTextColorAnimation(resultsBtn, true, cutoff, this.resultsBtn.getText().toString().length(), true);
            changeActiveSegment(0);
            mPager.setCurrentItem(0, true);
        } else {
            // The flip-device hint is shown only on the first move to page 1.
            if (!dialogSent) {
                Toast.makeText(getBaseContext(), getString(R.string.flip_your_device_message), Toast.LENGTH_LONG).show();
                dialogSent = true;
            }
            cutoff = 1;
            performTextColorAnimation(title, false, cutoff, this.title.getText().toString().length(), false);
            performTextColorAnimation(resultsBtn, true, cutoff, this.resultsBtn.getText().toString().length(), false);
            changeActiveSegment(1);
            mPager.setCurrentItem(1, true);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the first load, where the listener is first registered; after that it is
        // re-registered on every resume.
        if (sensorListener != null) {
            SensorManager sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorMan.registerListener(sensorListener, sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before the superclass call, so the accelerometer stops delivering while the
        // activity is not in the foreground.
        if (sensorListener != null) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the static header only while it still points at this activity's view, so a header
        // set by a newer instance is left alone.
        if (header != null && header == findViewById(R.id.header)) {
            header = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    ;

    /**
     * The active segment gets the league color and the other dark grey, both as rounded drawables
     * with a 30-pixel radius.
     */
    private void changeActiveSegment(int newPageIndex) {

        GradientDrawable drawable = new GradientDrawable();
        GradientDrawable darkgrey = new GradientDrawable();
        drawable.setColor(leagueColor);
        darkgrey.setColor(getResources().getColor(R.color.dark_gray_ios));
        darkgrey.setCornerRadius(30);
        drawable.setCornerRadius(30);
        if (newPageIndex == 0) {
            segment0.setBackground(drawable);
            segment1.setBackground(darkgrey);

        } else {
            segment0.setBackground(darkgrey);
            segment1.setBackground(drawable);

        }

    }

    /**
     * Colors one more character every 20 ms by copying the current text with its spans and adding
     * one span, then recursing from a posted runnable. With fromTimer the span covers the last
     * character of length and length shrinks; for a 5-letter label indexes 4, 3, 2, 1 and 0 are
     * colored over 100 ms. Without it the span covers 0 to start and start grows up to length.
     * toWhite true gives dark grey with fromTimer and black without it.
     */
    private void performTextColorAnimation(final TextView text, final boolean toWhite, final int start,
                                           final int length, final boolean fromTimer) {

        if (fromTimer) {
            Spannable spanText = new SpannableString(text.getText());
            if (toWhite) {
                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_gray_ios)), length - 1,
                    length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), length - 1, length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            final Spannable spannableString = spanText;
            Runnable delay = new Runnable() {
                @Override
                public void run() {
                    text.setText(spannableString);
                    // Stops after the span on index 0, so length 1 is the final step.
                    if (length - 1 > 0) {
                        performTextColorAnimation(text, toWhite, 0, length - 1, true);
                    }
                }
            };
            text.postDelayed(delay, 20);
        } else {
            Spannable spanText = new SpannableString(text.getText());
            if (toWhite) {
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_gray_ios)), 0, start,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            final Spannable spannableString = spanText;
            Runnable delay = new Runnable() {
                @Override
                public void run() {
                    text.setText(spannableString);
                    // Stops after the span reaches the whole text, when start equals length.
                    if (start + 1 <= length) {
                        performTextColorAnimation(text, toWhite, start + 1, length, false);
                    }
                }
            };
            text.postDelayed(delay, 20);
        }
    }

    @Override
    public void onBackPressed() {
        // On page 0 an open score keyboard is hidden first, then the screen is left or the user is
        // asked; on page 1 back steps to page 0. Before the first load there is no pager, so back
        // simply finishes.
        if (mPager != null) {
            if (mPager.getCurrentItem() == 0) {
                if (EnterScoresFragment.keyboardLayout.getVisibility() == View.VISIBLE) {
                    EnterScoresFragment.keyboardLayout.setVisibility(View.GONE);
                } else if (EnterScoresFragment.areOriginalScores()) {
                    finish();
                } else {
                    showUnsavedScoresDialog("back");
                }
            } else {
                // Otherwise, select the previous step.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        } else {
            finish();
        }
    }

    /**
     * clickSource picks both the message and the confirm action: "back" finishes and "menu" opens
     * the dashboard; any other value gives an empty message and a confirm that does nothing.
     * Cancel only dismisses.
     */
    private void showUnsavedScoresDialog(final String clickSource) {
        String message = "";
        switch (clickSource) {
            case "back":
                message = getString(R.string.ss_unsaved_scores_dialog_message);
                break;
            case "menu":
                message = getString(R.string.enter_scores_leaving_score_entry_message);
                break;
        }
        new AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (clickSource) {
                        case "back":
                            EnterScoresPagerActivity.this.finish();
                            break;
                        case "menu":
                            Intent goToDashboard = new Intent(EnterScoresPagerActivity.this.getApplicationContext(), DashboardActivity.class);
                            goToDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            goToDashboard.putExtra("com.alrilio.android.leaguegenius.extra.league_id", GeniusActivity.mLeagueId);
                            startGeniusActivity(goToDashboard);
                            break;
                    }
                }

            })
            .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).show();

    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Reads red, green and blue strings from league_colors preferences; a missing value (null) or
     * a non-numeric one makes parseInt throw, which selects a built-in color based on the package
     * name. For example "255", "128" and "0" give Color.rgb(255, 128, 0).
     */
    public void setLeagueColor() {

        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, 0);
        try {
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            if (this.getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }
        backArrow.setTextColor(leagueColor);
        changeActiveSegment(0);
        circle.setBackground(getResources().getDrawable(R.drawable.black_circle));

    }

    /**
     * A new fragment is created for each position on demand; position 0 is score entry and any
     * other position is the web view.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new EnterScoresFragment();
            } else {
                return new WebViewFragment();
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }

}
