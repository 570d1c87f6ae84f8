/*
 * Shows a web page taken from the launching intent's data URI in a WebView, framed by a custom
 * header tinted with the league color. onCreate reads the intent extras, builds the header and,
 * for pace-of-play pages, a two-button toggle between results and a checkpoint summary; it then
 * sets the session cookie for the API host, configures the WebView and loads the URL. The chrome
 * client stores the page's file-upload callback in mUploadMessageArr or mUploadMessage and starts
 * a chooser with request code 1, and onActivityResult hands the chosen Uri back and clears that
 * field. One progress dialog is shown at start and on each toggle, and is dismissed in
 * onPageFinished or onDestroy. Back navigation walks WebView history first, then finishes, and on
 * Android 10+ opens the dashboard when this is the task's only activity.
 */
package com.alrilio.android.leaguegenius.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.utils.OnSwipeTouchListener;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class WebActivity extends GeniusActivity {

    /**
     * Returned to the base class through getServiceClientTag.
     */
    private static final String SERVICE_CLIENT_TAG = "web";
    public static final String EXTRA_TITLE = "com.alrilio.android.leaguegenius.extra.title";
    /**
     * When this extra is absent or false the screen is locked to portrait; when true it follows
     * the sensor.
     */
    public static final String EXTRA_ALLOW_LANDSCAPE = "com.alrilio.android.leaguegenius.extra.allow_landscape";

    private WebView mWebView;
    /**
     * Pending upload callback from the openFileChooser variants used below API 21; it is delivered
     * once in onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;

    private LinearLayout navigationBarView;
    private LinearLayout leaderboardTitleBlock;
    private LinearLayout customHeaderSs;
    private RelativeLayout actionBarLayout;
    private ProgressDialog mProgressDialog;

    private TextView backArrow;
    private TextView title;
    private TextView menuImage;
    private TextView resultsButton;
    private TextView checkpointSummaryButton;
    private TextView leaderboardTitle;
    private TextView leaderboardSeparator;

    /**
     * Starts true because the first load is the intent URL, which is the results view; the toggle
     * listeners check it so that tapping the already active button does not reload the page.
     */
    private boolean isResultsButtonPressed = true;
    private String mTitle;
    /**
     * Pending upload callback from onShowFileChooser on API 21+, with the same
     * deliver-once-then-clear rule as mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadMessageArr;

    private boolean is_pace_of_play;
    private String scoringRanges;
    private String checkpoint_text;
    /**
     * Set only for pace-of-play pages and used only to build the checkpoint summary URL in
     * focusResultButton.
     */
    private String roundId;

    /**
     * Preferences file whose red_code, green_code and blue_code entries hold the league color
     * channels as decimal strings.
     */
    static private final String LEAGUE_COLORS_PREFS = "league_colors";

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every chooser launch in this class uses request code 1, so this branch handles all
        // upload results.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (null == mUploadMessageArr) return;

                // parseResult turns a cancelled or empty result into null, so the page's pending
                // request is still answered.
                mUploadMessageArr.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,
                        intent));
                mUploadMessageArr = null;
            } else {
                if (null == mUploadMessage) return;

                // A cancelled pick or missing data is still delivered, as null, so the WebView's
                // pending upload gets a reply.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_web);
        Fabric.with(this,new Crashlytics());
        // Crash-report keys are best effort; any exception here is swallowed so the screen still
        // opens.
        try {
            Crashlytics.setLong("league_id",mLeagueId);
            Crashlytics.setString("league_name",mLeagueName);
            Crashlytics.setString("login",com.alrilio.android.leaguegenius.ui.LoginActivity.loginCredentials);
        }catch (Exception e){}

        // The layout supplies its own header with back arrow, title and menu, so the framework
        // action bar is hidden.
        getSupportActionBar().hide();
        boolean allowLandscape = getIntent().getBooleanExtra(EXTRA_ALLOW_LANDSCAPE, false);
        if (!allowLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        is_pace_of_play = getIntent().getBooleanExtra("is_pace_of_play", false);
        scoringRanges = getIntent().getStringExtra("scoringStation");
        checkpoint_text = getString(R.string.checkpoint_text);
        customHeaderSs = (LinearLayout) findViewById(R.id.header_ss);
        backArrow = (TextView) findViewById(R.id.back_image);
        title = (TextView) findViewById(R.id.title);
        navigationBarView = (LinearLayout) findViewById(R.id.navigation_bar);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarLayout);
        resultsButton = (TextView) findViewById(R.id.results_button);
        checkpointSummaryButton = (TextView) findViewById(R.id.checkpoint_summary_button);
        leaderboardTitleBlock = (LinearLayout) findViewById(R.id.leaderboard_title_block);
        leaderboardTitle = (TextView) findViewById(R.id.leaderboard_title);
        leaderboardSeparator = (TextView) findViewById(R.id.leaderboard_separator);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackEvent();
            }
        });
        // The dialog is indeterminate and cannot be cancelled. onPageFinished or onDestroy closes it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

        if (is_pace_of_play) {
            navigationBarView.setVisibility(View.VISIBLE);
            leaderboardTitleBlock.setVisibility(View.VISIBLE);
            actionBarLayout.setBackgroundResource(R.color.pop_gray);
            // A missing round id becomes 0, so the checkpoint URL would then contain "rounds/0/".
            roundId = String.valueOf(getIntent().getLongExtra("com.alrilio.android.leaguegenius.extra.round_id", 0));
            // setStatusBar is only called on Android 6.0 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBar(R.color.pop_gray, true);
            }
        }

        customHeaderSs.setBackgroundColor(Color.WHITE);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(iconFont);
        backArrow.setText(getString(R.string.scoring_stations_back_arrow_unicode));


        SharedPreferences leagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);


        // The default is genius_orange. It is replaced only when all three stored channel codes
        // exist; otherwise a leagueColor extra is ignored.
        int color = getResources().getColor(R.color.genius_orange);
        String red = leagueColors.getString("red_code", null);
        String blue = leagueColors.getString("blue_code", null);
        String green = leagueColors.getString("green_code", null);
        if (red != null && blue != null && green != null) {
            // A leagueColor extra of 0 or absent means the stored codes are used, e.g.
            // "255","128","0" gives Color.rgb(255,128,0); any other extra value is used as the
            // color directly.
            if (getIntent().getIntExtra("leagueColor", 0) == 0) {
                color = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
            } else {
                color = getIntent().getIntExtra("leagueColor", 0);
            }
        }
        backArrow.setTextColor(color == 0 ? Color.BLACK : color);
        backArrow.setOnTouchListener(getOnTouchListenerEffect());
        // The initial styling matches isResultsButtonPressed being true, with results filled and
        // checkpoint summary outlined. The cast requires both button backgrounds in the layout to
        // be GradientDrawable shapes.
        GradientDrawable buttonBackground = (GradientDrawable) resultsButton.getBackground();
        buttonBackground.setColor(color);
        buttonBackground.setStroke(3, color);
        resultsButton.setBackground(buttonBackground);
        resultsButton.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable buttonBackground1 = (GradientDrawable) checkpointSummaryButton.getBackground();
        buttonBackground1.setColor(getResources().getColor(R.color.white));
        buttonBackground1.setStroke(3, color);
        checkpointSummaryButton.setBackground(buttonBackground1);
        checkpointSummaryButton.setTextColor(color);
        leaderboardSeparator.setBackgroundColor(color);
        resultsButton.setBackground(buttonBackground);
        resultsButton.setTextColor(getResources().getColor(R.color.white));

        // Copied into a local variable so the anonymous click listeners can capture it.
        int finalColor = color;
        resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isResultsButtonPressed) {
                    focusResultButton(true, finalColor);
                    isResultsButtonPressed = true;
                }
            }
        });
        checkpointSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isResultsButtonPressed) {
                    focusResultButton(false, finalColor);
                    isResultsButtonPressed = false;
                }
            }
        });

        // Looks at the top running task. On Android 10+, a task holding one activity means nothing
        // in the app sits under this screen; below Android 10 onlyActivity stays false.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(10);
        boolean onlyActivity = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (task_info.get(0).numActivities == 1) {
                onlyActivity = true;
            }
        }
        boolean show_menu = getIntent().getBooleanExtra("show_menu", false);
        // In that case the hamburger menu takes the back arrow's place and opens the dashboard
        // instead of finishing.
        if (show_menu || onlyActivity) {
            backArrow.setVisibility(View.GONE);
            menuImage = (TextView) findViewById(R.id.menu_img);
            Typeface iconFontMenu = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
            menuImage.setTypeface(iconFontMenu);
            menuImage.setText(getString(R.string.hamburger_icon));
            menuImage.setTextSize(30);
            menuImage.setTextColor(Color.BLACK);
            menuImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDashboardActivity();
                }
            });
        }

        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // For pace-of-play pages a checkpoint suffix is added, e.g. mTitle "Spring League",
        // checkpoint_text "Checkpoint", scoringStation "3" gives "Spring League - Checkpoint #3".
        title.setText(is_pace_of_play ? mTitle + " - " + checkpoint_text + " #" + scoringRanges : mTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        title.setTypeface(font);
        leaderboardTitle.setTypeface(font);


        mWebView = (WebView) findViewById(R.id.web_webview);
        // The session cookie must be set for the API host before loadUrl below, so that the page's
        // requests to that host carry the app's session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        Uri baseUri = Uri.parse(GeniusApi.BASE_URL);
        cookieManager.setCookie(baseUri.getHost(), GeniusApi.getRecentSessionCookie(this));

        // enable JavaScript
        WebSettings settings = mWebView.getSettings();
        // The web pages rely on JavaScript and DOM or database storage. Overview mode with a wide
        // viewport fits the page to the screen width, and built-in zoom lets users enlarge it.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // For Lollipop 5.0+ Devices
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored before the chooser starts so onActivityResult can find
                // it. Returning true tells the WebView that the app will deliver the result.
                mUploadMessageArr = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), 1);
                return true;
            }

            // These openFileChooser overloads carry no @Override because they are not part of the
            // public WebChromeClient API; older WebView versions call them by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), 1);
            }

            // Unlike the other variants, this one accepts any file type and uses the file_browser
            // title.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.file_browser)), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), 1);
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // PDF links, except the privacy-policy document, open in an external viewer
                // through ACTION_VIEW; returning true stops the WebView loading them. Every other
                // URL returns false and loads in place.
                if (url.endsWith(".pdf") && !url.contains("https://docs-bucket.example/docs/Privacy+Policy.pdf")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                return false;
            }

            public void onPageStarted(WebView view, String url, Bitmap b) {
                super.onPageStarted(view, url, b);
                // showProgress comes from the base class and is switched on here and off in
                // onPageFinished for every page load.
                showProgress(true);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showProgress(false);
                // Any exception from dismiss is swallowed. The field is not nulled, so
                // focusResultButton can show the same dialog again.
                if (mProgressDialog != null) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The intent must carry a data URI. The privacy-policy PDF is wrapped in an embedding
        // viewer URL because WebView does not render PDFs itself.
        String url = getIntent().getData().toString();
        if (url.contains("https://docs-bucket.example/docs/Privacy+Policy.pdf")) {
            mWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + getIntent().getData().toString());
        } else {
            mWebView.loadUrl(getIntent().getData().toString());
        }

        // Swipe-right-to-go-back is enabled only when the caller sets this flag.
        if (getIntent().getBooleanExtra("prev_intent_is_regular_enter_scores_page", false)) {
            mWebView.setOnTouchListener(getSwipeListener(getApplicationContext()));
        }
    }

    /**
     * With result true the results button is filled, the checkpoint button outlined, the
     * leaderboard title shown and the intent URL reloaded. With false the styling is swapped, the
     * title hidden and the checkpoint summary loaded, e.g. roundId "42" gives BASE_URL +
     * "rounds/42/pace_of_plays/checkpoint_summary?is_mobile=true". Both branches reshow the
     * progress dialog, which onPageFinished dismisses.
     */
    private void focusResultButton(boolean result, int customColor) {
        if (result) {
            GradientDrawable buttonBackground = (GradientDrawable) resultsButton.getBackground();
            buttonBackground.setColor(customColor);
            buttonBackground.setStroke(3, customColor);
            resultsButton.setBackground(buttonBackground);
            resultsButton.setTextColor(getResources().getColor(R.color.white));
            GradientDrawable buttonBackground1 = (GradientDrawable) checkpointSummaryButton.getBackground();
            buttonBackground1.setColor(getResources().getColor(R.color.white));
            buttonBackground1.setStroke(3, customColor);
            checkpointSummaryButton.setBackground(buttonBackground1);
            checkpointSummaryButton.setTextColor(customColor);
            leaderboardTitleBlock.setVisibility(View.VISIBLE);
            mWebView.loadUrl(getIntent().getData().toString());
            mProgressDialog.show();
        } else {
            GradientDrawable buttonBackground = (GradientDrawable) resultsButton.getBackground();
            buttonBackground.setColor(getResources().getColor(R.color.white));
            buttonBackground.setStroke(3, customColor);
            resultsButton.setBackground(buttonBackground);
            resultsButton.setTextColor(customColor);
            GradientDrawable buttonBackground1 = (GradientDrawable) checkpointSummaryButton.getBackground();
            buttonBackground1.setColor(customColor);
            buttonBackground1.setStroke(3, customColor);
            checkpointSummaryButton.setBackground(buttonBackground1);
            checkpointSummaryButton.setTextColor(getResources().getColor(R.color.white));
            leaderboardTitleBlock.setVisibility(View.GONE);
            mWebView.loadUrl(GeniusApi.BASE_URL + "rounds/" + roundId + "/pace_of_plays/checkpoint_summary?is_mobile=true");
            mProgressDialog.show();
        }

    }

    /**
     * A right swipe clicks the back arrow, which runs handleBackEvent and skips WebView history,
     * unlike the system back button.
     */
    private OnSwipeTouchListener getSwipeListener(Context context) {
        OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                backArrow.performClick();
            }
        };
        return swipeTouchListener;
    }

    /**
     * The home item finishes directly, without the only-activity dashboard check in
     * handleBackEvent.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the back arrow a gray pressed highlight on touch down and clears it on touch up.
     * Returning false lets the click listener still receive the touch.
     */
    private View.OnTouchListener getOnTouchListenerEffect() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventActionMasked = event.getAction();
                switch (eventActionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        backArrow.setBackgroundColor(Color.rgb(213, 213, 213));
                        return false;
                    case MotionEvent.ACTION_UP:
                        backArrow.setBackgroundColor(Color.TRANSPARENT);
                        return false;
                }
                return false;
            }
        };
    }

    /**
     * CLEAR_TOP reuses a dashboard already in the task and removes activities above it. The league
     * id and the log_out_only flag are passed through unchanged.
     */
    private void startDashboardActivity() {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
        intent.putExtra("log_out_only", getIntent().getBooleanExtra("log_out_only", false));
        startGeniusActivity(intent);
    }

    /**
     * On Android 10+, when this is the task's only activity, the dashboard is started first so
     * that finishing does not leave the app. finish runs in every case.
     */
    private void handleBackEvent() {
        List<ActivityManager.RunningTaskInfo> task_info;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        task_info = am.getRunningTasks(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (task_info.get(0).numActivities == 1) {
                startDashboardActivity();
            }
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        // System back first steps through pages visited inside the WebView, and only leaves the
        // screen when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            handleBackEvent();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window is not leaked.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }


}
