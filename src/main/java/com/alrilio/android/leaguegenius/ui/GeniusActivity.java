package com.alrilio.android.leaguegenius.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceManager;
import com.alrilio.android.leaguegenius.service.ServiceTask;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Base class for Activities in this application.
 */
public abstract class GeniusActivity extends AppCompatActivity implements ServiceManager.ServiceResultListener {
    /**
     * Static, so it is shared by all activities in the process; each onCreate overwrites it with
     * its own intent's value, or 0 if no value is given.
     */
    protected static long mLeagueId;
    protected static String mLeagueName;
    protected boolean mCanManage;
    protected boolean mExtraLeagueGgidLogin;
    protected boolean mFinishedFirstTask;
    protected ProgressBar mProgress;

    /**
     * The undelivered-score resend runs every 10 seconds while an activity is resumed.
     */
    private static final int TIMER_TICK_MS = 10 * 1000;
    String red_code, blue_code, green_code;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private SharedPreferences mLeagueColors;

    private ServiceManager mServiceManager;
    private Handler mHandler;

    /**
     * Re-posts itself after each run until it is removed or the activity finishes. If startService
     * throws, no re-post happens, and the timer stays stopped until the next onResume.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent(GeniusActivity.this, GeniusService.class);
                intent.setAction("com.alrilio.android.leaguegenius.action.SEND_UNDELIVERED_SCORES");
                startService(intent);
                if (mHandler != null && !isFinishing()) {
                    mHandler.postDelayed(mTimerRunnable, TIMER_TICK_MS);
                }
            } catch (Exception e) {

            }
        }
    };

    public static final String EXTRA_LEAGUE_ID = "com.alrilio.android.leaguegenius.extra.league_id";
    public static final String EXTRA_LEAGUE_NAME = "com.alrilio.android.leaguegenius.extra.league_name";
    public static final String EXTRA_CAN_MANAGE = "com.alrilio.android.leaguegenius.extra.can_manage";
    public static final String EXTRA_LEAGUE_GGID_LOGIN = "com.alrilio.android.leaguegenius.extra.extra_league_ggid_login";

    /**
     * Unique ID associated with the service client. This identifier is used to route service
     * results to the corresponding sender.
     *
     * @return unique client ID
     */
    protected abstract String getServiceClientTag();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // Set up progress bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mHandler = new Handler();

        // The namespaced extra wins; the plain "league_id" key is read only when the first yields
        // 0.
        mLeagueId = getIntent().getLongExtra(EXTRA_LEAGUE_ID, 0);
        if (mLeagueId == 0) {
            mLeagueId = getIntent().getLongExtra("league_id", 0);
        }

        mLeagueName = getIntent().getStringExtra(EXTRA_LEAGUE_NAME);
        // A null or empty name falls back to the plain "league_name" extra.
        if (mLeagueName == null || mLeagueName.equals("")) {
            mLeagueName = getIntent().getStringExtra("league_name");
        }

        mCanManage = getIntent().getBooleanExtra(EXTRA_CAN_MANAGE, false);

        mExtraLeagueGgidLogin = getIntent().getBooleanExtra(EXTRA_LEAGUE_GGID_LOGIN, false);

        mServiceManager = ServiceManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make sure the progress bar is hidden
        showProgress(false);
        // Register for events from the service manager
        mServiceManager.registerListener(getServiceClientTag(), this);
        // Check for any tasks that are in progress
        for (ServiceTask task : mServiceManager.getTasks(getServiceClientTag())) {
            ServiceTask.ServiceResult result = task.getMostRecentResult();
            onServiceResult(task, result.getStatus(), result.getResultData());
        }

        setLanguage();

        startTimer();
        setActionbarColor();

    }

    @Override
    protected void onPause() {
        // Unregister from the service manager events
        mServiceManager.unregisterListener(getServiceClientTag());
        stopTimer();
        super.onPause();
    }

    @Override
    public void onServiceResult(ServiceTask task, int status, Bundle result) {

        // Statuses 2 and 3 mean running; 4 and 5 mean finished, whether it succeeded or failed.
        if (status == 2 || status == 3) {
            showProgress(true);
        }

        else if (status == 4 || status == 5) {
            showProgress(false);

            // Regardless of whether the task was successful or unsuccessful, it has been run at least once
            mFinishedFirstTask = true;
        }
    }

    public static void setLanguage(){
        // getDisplayLanguage names the language in the default locale's own tongue, so this
        // matches only French locales; every other language gets English.
        if(Locale.getDefault().getDisplayLanguage().equals("français")){
            CookieManager.getInstance().setCookie(Uri.parse(GeniusApi.BASE_URL).getHost(), "language=fr");
        }
        else {
            CookieManager.getInstance().setCookie(Uri.parse(GeniusApi.BASE_URL).getHost(), "language=en");
        }
        CookieManager.getInstance().setCookie(Uri.parse(GeniusApi.BASE_URL).getHost(), "mode=mobile_phone");
    }

    public static String getLanguage(){
        if (Locale.getDefault().getDisplayLanguage().equals("français")) {
            return "fr";
        }
        return "en";
    }

    private void startTimer() {
        // post rather than postDelayed, so the first resend fires right away on resume.
        mHandler.post(mTimerRunnable);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mTimerRunnable);
    }


    public void goToDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startGeniusActivity(intent);
        overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_activity_exit);
    }

    /**
     * Start a task in the background. Only call this method if you expect a result to be returned
     * via the onServiceResult callback.
     *
     * @param intent intent to start the service
     */
    public void startGeniusTask(Intent intent) {
        startGeniusTask(0, intent);
    }


    /**
     * Start a task in the background. Only call this method if you expect a result to be returned
     * via the onServiceResult callback
     *
     * @param token  unique ID for this task among this activity's tasks.  Can be used
     *               to correlate onServiceResult calls with types of tasks.
     * @param intent intent to start the service
     */
    public void startGeniusTask(int token, Intent intent) {
        ServiceTask task = new ServiceTask(GeniusService.class);
        task.setAction(intent.getAction());
        // Only the action and extras are carried into the task; flags, data and component on the
        // intent are not.
        task.setExtras(intent.getExtras());
        task.setToken(token);
        mServiceManager.submitTask(this, getServiceClientTag(), task);
    }

    public void startGeniusActivity(Intent intent) {

        // Passes the league context along so the next activity's onCreate restores the same static
        // values.
        intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
        intent.putExtra(EXTRA_LEAGUE_NAME, mLeagueName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_CAN_MANAGE, mCanManage);
        intent.putExtra(EXTRA_LEAGUE_GGID_LOGIN, mExtraLeagueGgidLogin);
        startActivity(intent);

    }


    /**
     * Show/hide the indeterminate progress indicator
     *
     * @param show true to show progress, false to hide.
     */
    public void showProgress(boolean show) {
        setProgressBarIndeterminateVisibility(show);
    }

    public void setActionbarColor(){
        mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, 0); //Getting the league colors from Shared Prefs

        red_code = mLeagueColors.getString("red_code", null);
        blue_code = mLeagueColors.getString("blue_code", null);
        green_code = mLeagueColors.getString("green_code", null);

        // Falls back to the genius_orange colour unless all three components are stored.
        if(red_code != null && blue_code != null && green_code != null){
            int league_color = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(league_color));
        }
        else {
            Drawable colorDrawable = getResources().getDrawable(R.color.genius_orange);
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setStatusBar(int color, boolean darkIcons){
        Window window = GeniusActivity.this.getWindow();
        View view = window.getDecorView();
        int flags = view.getSystemUiVisibility();

        // Clear the translucent status bar if set
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Without this flag and with the translucent flag still set, setStatusBarColor has no
        // visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if(darkIcons){
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        view.setSystemUiVisibility(flags);
        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }
}
