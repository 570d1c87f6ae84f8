/*
 * Runs the step that follows a GGID lookup: it reads a LoginHandler.GgidResponse from the
 * launching intent, shows the league title with a round date or a message, and offers up to six
 * player names in a grid plus an initials field. Tapping a player, pressing continue, an empty
 * first player or a player_name extra each call submitFindUserForm, which starts a FIND_USER
 * service task. onServiceResult then moves through the steps counted by requestNo, reading the
 * local provider between service tasks. The last step calls fetchFoursomes, whose observer saves
 * handicap info and opens score entry, scorecard selection or the foursome list. Round, league and
 * foursome values are kept in public static fields while the flow runs.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.client.LoginHandler;
import com.alrilio.android.leaguegenius.model.HandicapInfo;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.viewmodel.FoursomeViewModel;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GgidActivity extends GeniusActivity implements View.OnClickListener
{
    /**
     * Holds the last typed initials under STATE_KEY_INITIALS; onPause writes them and onCreate
     * reads them back into mInitialsEdit.
     */
    private SharedPreferences mState;
    private static SharedPreferences colorsMState;
    /**
     * Response passed in as EXTRA_GGID_RESPONSE; its ggidType selects the branches of onCreate and
     * onServiceResult, and its ggid is sent with each FIND_USER request.
     */
    private LoginHandler.GgidResponse mGgid;
    private EditText mInitialsEdit;
    private TextView mMessage, tapMessage, date, day, month, roundDateLabel, dots, title, menuImage;
    /**
     * Six player names copied from mGgid.player1 to player6; entries may be null or empty, and
     * PlayerAdapter hides the cells for those.
     */
    private String[] players;
    private GridView gridView;
    /**
     * Static pointer to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points at this instance, so an older instance being destroyed never clears a newer
     * one's reference.
     */
    private static GgidActivity ggidActivity;
    private static final String ENTER_SCORES_PREFS = "ENTER_SCORES_PREFS";
    private static final String SCORING_STATIONS_ID_COUNTER = "ss_id_counter";
    private static SharedPreferences mLeagueColors;
    private static SharedPreferences ssIdCounter;
    private RelativeLayout alertArea, dateLayout;
    private ViewGroup mInitialsLayout;
    private ViewGroup mFoursomeLayout;
    public static final String EXTRA_GGID_RESPONSE = "ggid_response";
    private static final String STATE_KEY_INITIALS = "initials";
    private static final String STATE_PREFS_NAME = "state_ggid";
    private ProgressDialog mProgressDialog;
    private final String HANDICAP_PREFS = "handicap_prefs";
    private static final int SERVICE_REQUEST_FIND_USER = 1;
    private static final String SERVICE_CLIENT_TAG = "ggid";
    /**
     * Static values filled during the flow: roundId from the user lookup result, leagueId and
     * leagueName from the single stored league row, foursomeId from the first stored foursome row;
     * the goTo methods pass them on as intent extras.
     */
    public static long roundId, leagueId, foursomeId;
    public static boolean roundsAreFetchd, foursomesAreFetched;
    /**
     * hole_labels stays "nil" until a tee row supplies labels in the more-than-21-scores case.
     */
    public static String leagueName, roundName, hole_labels = "nil";
    /**
     * Set true in the last step for foursome and round GGIDs; because isFoursomeGGID is static, it
     * also decides in onResume whether a later resume finishes this screen, and it stays set for
     * later instances in the same process.
     */
    public static boolean isRoundGGID, isFoursomeGGID;
    /**
     * Read from columns 4 and 3 of the foursome row and forwarded to the scorecard selection
     * screen.
     */
    public static int shotgun_hole, last_hole_mobile;
    // Step of the login flow: 0 = user found, 1 = round detail fetched, 2 = league rounds fetched
    private int requestNo = 0;
    /**
     * Comma-separated scores of the first player row, split into entries; goToEnterScores passes
     * the array itself on.
     */
    private String[] scoresAsString;
    private List<RetrofitFoursome> foursomes;
    private Typeface proximaNovaFontBold, proximaNovaFont, proximaNovaFontSemiBold;
    private static final String STATE_PREFS_NAME_FOR_COLORS = "league_colors";
    private static final String LEAGUE_RED_CODE = "red_code";
    private static final String LEAGUE_BLUE_CODE = "blue_code";
    private static final String LEAGUE_GREEN_CODE = "green_code";
    private static final String LEAGUE_BRANDED_LOGO_URL = "branded_logo_url";
    /**
     * Tint for the alert bar, built in onCreate from stored RGB strings or a fallback resource
     * color.
     */
    private static int leagueColor;
    private String red_code, green_code, blue_code;
    private SharedPreferences mGgidTypePrefs;
    /**
     * True until the first onResume, which is the one that follows onCreate and must not finish
     * the screen.
     */
    private boolean freshActivity = true;

    /**
     * Supplies the fixed client tag "ggid" to the GeniusActivity base class.
     */
    @Override
    protected String getServiceClientTag()
    {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Builds the screen in order: crash-report keys, fonts and menu icon, league tint, views,
     * saved initials, then the GGID response, which must be read before any branch that looks at
     * ggidType or the players. A guest lookup starts at once when there is no first player, and a
     * named lookup when the intent carries player_name; both start if both hold. The grid adapter
     * is set last, after the players array is filled.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_ggid);

        Fabric.with(this, new Crashlytics());
        // Crash-report keys are best effort; any exception while setting them is ignored so
        // startup continues.
        try
        {
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);

        }
        catch (Exception e)
        {

        }

        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= 23)
            setStatusBar(R.color.white, true);

        findViewById(R.id.ggid_btn_continue).setOnClickListener(this);
        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        proximaNovaFontSemiBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_semibold.otf");

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(proximaNovaFont);

        menuImage = (TextView) findViewById(R.id.menu_img);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome.ttf");
        menuImage.setTypeface(font);
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);

        // The menu icon opens the dashboard with log_out_only set, passing the league id from the
        // base class and the league name from the response.
        menuImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent dashboardIntent = new Intent(GgidActivity.this, DashboardActivity.class);
                dashboardIntent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
                dashboardIntent.putExtra("log_out_only", true);
                dashboardIntent.putExtra("league_name", mGgid.leagueName);
                startGeniusActivity(dashboardIntent);
            }
        });

        tapMessage = (TextView) findViewById(R.id.tap_message);
        tapMessage.setTypeface(proximaNovaFont);

        try
        {
            // Rebuilds the tint from three stored decimal strings, e.g. red "0", green "128", blue
            // "255" gives Color.rgb(0, 128, 255); the rgb call takes red, green, blue even though
            // the strings are read red, blue, green.
            mLeagueColors = getSharedPreferences(STATE_PREFS_NAME_FOR_COLORS, 0);
            red_code = mLeagueColors.getString(LEAGUE_RED_CODE, null);
            blue_code = mLeagueColors.getString(LEAGUE_BLUE_CODE, null);
            green_code = mLeagueColors.getString(LEAGUE_GREEN_CODE, null);
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        }
        catch (Exception e)
        {
            // A missing string makes parseInt throw, as before any league colors are stored, so a
            // resource color is used instead, chosen by comparing the app package name.
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }

        }

        alertArea = (RelativeLayout) findViewById(R.id.alert);
        alertArea.setBackgroundColor(leagueColor);

        mInitialsLayout = ((ViewGroup) findViewById(R.id.ggid_layout_initials));
        mInitialsEdit = ((EditText) findViewById(R.id.ggid_edit_initials));

        mFoursomeLayout = ((ViewGroup) findViewById(R.id.ggid_layout_foursome));

        dateLayout = (RelativeLayout) findViewById(R.id.date_layout);
        mMessage = ((TextView) findViewById(R.id.ggid_message));
        mMessage.setTypeface(proximaNovaFont);
        date = (TextView) findViewById(R.id.date);
        day = (TextView) findViewById(R.id.day);
        month = (TextView) findViewById(R.id.month);
        roundDateLabel = (TextView) findViewById(R.id.round_date_label);
        dots = (TextView) findViewById(R.id.dots);
        mState = getSharedPreferences(STATE_PREFS_NAME, 0);
        // Refills the initials field with what onPause saved; when nothing was saved the field is
        // left empty.
        mInitialsEdit.setText(mState.getString(STATE_KEY_INITIALS, null));

        Intent intent = getIntent();
        mGgid = intent.getParcelableExtra(EXTRA_GGID_RESPONSE);

        mGgidTypePrefs = getSharedPreferences("ggid_type_prefs", 0);
        try
        {
            // Records the GGID type in its own preferences file with a synchronous commit; an
            // exception here is ignored.
            mGgidTypePrefs.edit().putString("ggid_type", mGgid.ggidType).commit();
        }
        catch (Exception e)
        {
        }

        ggidActivity = this;
        // Scoring stations get no title, date or message and lose the menu icon; every other type
        // shows the league name.
        if(!mGgid.ggidType.equals("scoring_station"))
        {
            title.setText(mGgid.leagueName);
            // A message replaces the date block; verification stations hide the date block but
            // leave the message text unset.
            if (!TextUtils.isEmpty(mGgid.message))
            {
                dateLayout.setVisibility(View.GONE);
                if (!mGgid.ggidType.equals("verification_station"))
                {
                    mMessage.setText(mGgid.message);
                }
            }
            else if (mGgid.roundDate != null)
            {
                // Expects roundDate as weekday, comma, month name, space, day number: for "Xday,
                // Xmonth 7" the parts are "Xday" and " Xmonth 7", the leading space is dropped,
                // and the views show "XDAY,", "XMO." and " 7 ". It needs the comma, a space before
                // the day number and a month name of at least three letters.
                String[] parts = mGgid.roundDate.split(",");
                parts[1] = parts[1].replaceFirst(" ", "");
                String dayName = parts[0];
                String[] dateParts = parts[1].split(" ");
                String dateAsNumber = dateParts[1];
                String dateAsString = dateParts[0];
                date.setText(" " + dateAsNumber + " ");
                day.setText(dayName.toUpperCase() + ",");
                dateAsString = dateAsString.substring(0,3);
                month.setText(dateAsString.toUpperCase() + ".");

                date.setTypeface(proximaNovaFontBold);
                day.setTypeface(proximaNovaFont);
                month.setTypeface(proximaNovaFont);
                roundDateLabel.setTypeface(proximaNovaFontSemiBold);

            }
        }
        else
        {
            menuImage.setVisibility(View.GONE);
        }

        // With no first player there is nothing to pick, so the picker is hidden and a lookup
        // starts at once under the name "guest".
        if (TextUtils.isEmpty(mGgid.player1))
        {
            mInitialsLayout.setVisibility(View.GONE);
            mFoursomeLayout.setVisibility(View.GONE);

            submitFindUserForm("guest");
        }

        // A player_name extra skips the picker and looks up that name directly; this check runs
        // independently of the guest check above.
        if(getIntent().getStringExtra("player_name") != null)
        {
            mInitialsLayout.setVisibility(View.GONE);
            mFoursomeLayout.setVisibility(View.GONE);

            submitFindUserForm(getIntent().getStringExtra("player_name"));
        }

        // Always six slots; getCount reports six and the adapter hides each unused slot.
        players = new String[6];

        try
        {
            players[0] = mGgid.player1;
            players[1] = mGgid.player2;
            players[2] = mGgid.player3;
            players[3] = mGgid.player4;
            players[4] = mGgid.player5;
            players[5] = mGgid.player6;
        }
        catch (Exception e)
        {
        }

        gridView = (GridView) findViewById(R.id.grid_view);
        // The adapter reads players when the grid asks for views, so the array must be filled
        // before this line.
        gridView.setAdapter(new PlayerAdapter(this));

    }

    /**
     * The first resume after creation is skipped through freshActivity. Any later resume, such as
     * coming back from a screen this one opened, finishes this screen unless the static
     * isFoursomeGGID flag is set.
     */
    protected void onResume()
    {
        super.onResume();
        if (this.freshActivity)
        {
            this.freshActivity = false;
            return;
        }
        if (!isFoursomeGGID)
        {
            finish();
        }
    }

    protected void onPause()
    {
        // Saves the initials with a synchronous commit before the base pause, so a recreated
        // screen shows them again.
        mState.edit().putString(STATE_KEY_INITIALS, mInitialsEdit.getText().toString()).commit();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (ggidActivity == this)
        {
            ggidActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Only the continue button is handled: the soft keyboard is hidden, then a non-empty initials
     * field starts the lookup with the typed text.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ggid_btn_continue:
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInitialsEdit.getWindowToken(), 0);
            if (checkForm())
            {
                submitFindUserForm(mInitialsEdit.getText().toString());
            }
            break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_ggid, menu);
        return true;
    }

    /**
     * Only the logout item is handled here: it returns to the login screen with was_logged_out
     * set, plays the reverse transition and finishes; other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id != R.id.ggid_menu_logout)
        {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("was_logged_out", true);
        intent.setFlags(67108864);
        startGeniusActivity(intent);
        overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_activity_exit);
        finish();
        return true;
    }

    /**
     * Drives the steps of the flow after the base class has seen the result. Code 3 shows a
     * non-cancelable progress dialog, only while requestNo is 0; code 5 dismisses it; code 4 runs
     * the step named by requestNo and starts the next service task or screen. At the end the
     * dialog is dismissed only when a branch set dismissProgressDialog and it is still showing.
     */
    public void onServiceResult(ServiceTask task, int result, Bundle data)
    {
        super.onServiceResult(task, result, data);
        boolean dismissProgressDialog = false;
        switch (result)
        {
        case 3:
            if (this.requestNo == 0)
            {
                this.mProgressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress), true, false);
            }
            break;
        case 4:
            if (this.requestNo == 0)
            {
                // requestNo moves to 1 before dispatching, so the next code-4 result is handled as
                // the round detail step.
                this.requestNo += 1;
                // League GGIDs stop the flow here: the league list opens and the dialog is
                // dismissed at the end of the method.
                if ("league".equals(this.mGgid.ggidType))
                {
                    LoginActivity.showLeagueList(this, "league_ggid_login");
                    dismissProgressDialog = true;
                }
                else
                {
                    // Station types skip the round steps; every other type fetches or shows
                    // rounds.
                    if ((!this.mGgid.ggidType.equals("scoring_station")) && (!this.mGgid.ggidType.equals("verification_station")))
                    {
                        Intent intent = new Intent(this, GeniusService.class);

                        // Maps the type to i: each hash case rechecks the string with equals, so i
                        // is 1 only for "round", 0 only for "foursome", and stays -1 for any other
                        // type, which lands in the default branch.
                        String str = this.mGgid.ggidType;int i = -1;
                        switch (str.hashCode())
                        {
                        case 108704142:
                            if (str.equals("round"))
                                i = 1;
                            break;
                        case 565116698:
                            if (str.equals("foursome"))
                            {
                                i = 0;
                                break;
                            }
                            break;
                        }
                        switch (i)
                        {
                        case 0:
                            this.roundId = data.getLong("most_recent_round");
                            // A foursome GGID whose most_recent_round is 0 has no round to fetch;
                            // if exactly one league is stored locally, the dashboard opens for it
                            // with forward_to_round_id 0, otherwise nothing more happens on this
                            // result.
                            if(this.roundId == 0)
                            {
                                Cursor leagueCheckCursor = getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);

                                if ((leagueCheckCursor != null) && (leagueCheckCursor.getCount() == 1) && (leagueCheckCursor.moveToFirst()))
                                {
                                    // Reads columns 1, 2 and 4 of
                                    // LoginActivity.LeagueCheckQuery.PROJECTION as league id, name
                                    // and a can-manage flag where 1 means true.
                                    long aLongTemp = leagueCheckCursor.getLong(1);
                                    String nameTemp = leagueCheckCursor.getString(2);
                                    boolean canManageTemp = leagueCheckCursor.getInt(4) == 1;

                                    Intent dashboardIntent = new Intent(GgidActivity.this, DashboardActivity.class);
                                    dashboardIntent.putExtra("league_id", aLongTemp);
                                    dashboardIntent.putExtra("league_name", nameTemp);
                                    dashboardIntent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", aLongTemp);
                                    dashboardIntent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", canManageTemp);
                                    dashboardIntent.putExtra("forward_to_round_id", this.roundId);
                                    startGeniusActivity(dashboardIntent);
                                }

                            }
                            else
                            {
                                // Otherwise fetches the round detail; its code-4 result comes back
                                // with requestNo at 1.
                                intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
                                intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", this.roundId);
                                intent.putExtra("fetch_source", "foursomes_activity");
                                startGeniusTask(intent);
                            }
                            break;
                        case 1:
                            // Round GGIDs always fetch the round detail, even when
                            // most_recent_round is 0.
                            this.roundId = data.getLong("most_recent_round");
                            intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_ROUND_DETAIL");
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_ID", this.roundId);
                            intent.putExtra("fetch_source", "foursomes_activity");
                            startGeniusTask(intent);
                            break;
                        default:
                            // Any other type ends the flow on the league list for the most recent
                            // round id; the dialog is dismissed first, and a missing dialog is
                            // ignored.
                            try
                            {
                                this.mProgressDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                            }
                            this.roundId = data.getLong("most_recent_round");
                            LoginActivity.showLeagueList(this, this.roundId, null);
                        }
                    }
                    else
                    {
                        // Station types dismiss the dialog, reset the scoring station id counter
                        // to 0, copy color columns 5 to 7 and logo column 8 of the single stored
                        // league into league_colors, where onCreate reads the tint, and open the
                        // station description screen.
                        try
                        {
                            this.mProgressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                        }
                        colorsMState =  getSharedPreferences(STATE_PREFS_NAME_FOR_COLORS, 0);
                        SharedPreferences.Editor scE = colorsMState.edit();
                        ssIdCounter = getSharedPreferences(SCORING_STATIONS_ID_COUNTER, MODE_PRIVATE);
                        SharedPreferences.Editor ssCount = ssIdCounter.edit();
                        ssCount.putInt(SCORING_STATIONS_ID_COUNTER, 0).apply();
                        Cursor leagueQuery1 = getBaseContext().getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);
                        if ((leagueQuery1 != null) && (leagueQuery1.getCount() == 1) && (leagueQuery1.moveToFirst()))
                        {
                            String tempRed = leagueQuery1.getString(5);
                            String tempGreen = leagueQuery1.getString(6);
                            String tempBlue = leagueQuery1.getString(7);
                            String brandedLogo = leagueQuery1.getString(8);
                            scE.putString("red_code", tempRed)
                                    .putString("green_code", tempGreen)
                                    .putString("blue_code", tempBlue)
                                    .putString("branded_logo_url", brandedLogo)
                                    .apply();
                        }
                        if (leagueQuery1 != null)
                        {
                            leagueQuery1.close();
                        }
                        LoginActivity.showScoringStationDescriptionActivity(this.mGgid, this);
                    }
                }
            }
            else if (this.requestNo == 1)
            {
                // Round detail step: advances requestNo to 2, then, only when exactly one league
                // row is stored, records its id and name in the static fields and fetches that
                // league's rounds in scores mode; with zero or several leagues no further task
                // starts.
                this.requestNo += 1;
                Cursor leagueQuery = getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);
                if ((leagueQuery != null) && (leagueQuery.getCount() == 1) && (leagueQuery.moveToFirst()))
                {
                    this.leagueId = leagueQuery.getLong(1);
                    this.leagueName = leagueQuery.getString(2);

                    Intent intent = new Intent(this, GeniusService.class);
                    intent.setAction("com.alrilio.android.leaguegenius.action.FETCH_LEAGUE_ROUNDS");
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", this.leagueId);
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.ROUND_MODE", "scores");
                    startGeniusTask(intent);
                }
                if (leagueQuery != null)
                {
                    leagueQuery.close();
                }
            }
            else if (this.requestNo == 2)
            {
                // League rounds step: requestNo stays at 2, so another code-4 result runs this
                // step again. It first refreshes the stored league colors from the single league
                // row, as the station branch does.
                colorsMState =  getSharedPreferences(STATE_PREFS_NAME_FOR_COLORS, 0);
                SharedPreferences.Editor scE = colorsMState.edit();
                Cursor leagueQuery2 = getContentResolver().query(GeniusModel.League.CONTENT_URI, LoginActivity.LeagueCheckQuery.PROJECTION, null, null, null);
                if ((leagueQuery2 != null) && (leagueQuery2.getCount() == 1) && (leagueQuery2.moveToFirst()))
                {
                    String tempRed = leagueQuery2.getString(5);
                    String tempGreen = leagueQuery2.getString(6);
                    String tempBlue = leagueQuery2.getString(7);
                    String brandedLogo = leagueQuery2.getString(8);
                    scE.putString("red_code", tempRed)
                            .putString("green_code", tempGreen)
                            .putString("blue_code", tempBlue)
                            .putString("branded_logo_url", brandedLogo)
                            .apply();
                }
                // Same type-to-index mapping as in the first step.
                String str = this.mGgid.ggidType;int i = -1;
                switch (str.hashCode())
                {
                case 108704142:
                    if (str.equals("round")) {
                        i = 1;
                    }
                    break;
                case 565116698:
                    if (str.equals("foursome"))
                    {
                        i = 0;
                        break;
                    }
                    break;
                }
                switch (i)
                {
                case 0:
                    // Foursome GGID: uses the first stored foursome row, columns 0, 3, 4 and 2 as
                    // foursome id, last mobile hole, shotgun hole and tee id, then the first
                    // player row of that foursome.
                    this.isFoursomeGGID = true;
                    Cursor foursomeCursor = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI, FoursomesActivity.ScoreQuery.PROJECTION_F, null, null, null);
                    if ((foursomeCursor != null) && (foursomeCursor.moveToFirst()))
                    {
                        this.foursomeId = foursomeCursor.getLong(0);
                        this.last_hole_mobile = foursomeCursor.getInt(3);
                        this.shotgun_hole = foursomeCursor.getInt(4);
                        long tee_id = foursomeCursor.getLong(2);
                        String whereClause =  "player_foursome_id=" + this.foursomeId;
                        Cursor playersCursor = getContentResolver().query(GeniusModel.Player.CONTENT_URI, FoursomesActivity.ScoreQuery.PROJECTION_P, whereClause, null, null);
                        if ((playersCursor != null) && (playersCursor.moveToFirst()))
                        {
                            String temp = playersCursor.getString(0);
                            this.scoresAsString = temp.split(",");
                            // Column 0 of the player row is a comma-separated score list; 18
                            // entries go straight to score entry, while 27 first need the tee's
                            // hole labels and go to scorecard selection. If no tee row is found,
                            // no screen opens.
                            if(this.scoresAsString.length > 21)
                            {
                                String holeForTee = "tee_id=" + tee_id;
                                Cursor teeCursor = getContentResolver().query(GeniusModel.Tee.CONTENT_URI, FoursomesActivity.ScoreQuery.PROJECTION_T, holeForTee, null, null);
                                if ((teeCursor != null) && (teeCursor.moveToFirst()))
                                {
                                    this.hole_labels = teeCursor.getString(0);
                                    // isRoundGgid is false here, so the goTo methods add no round
                                    // title or extra flags.
                                    fetchFoursomes(false, "SelectScorecard");
                                }
                                if (teeCursor != null)
                                {
                                    teeCursor.close();
                                }
                            }
                            else
                            {
                                fetchFoursomes(false, "EnterScores");
                            }
                        }
                        if (playersCursor != null)
                        {
                            playersCursor.close();
                        }
                    }
                    if (foursomeCursor != null)
                    {
                        foursomeCursor.close();
                    }
                    break;
                case 1:
                    // Round GGID: takes the name of the first real-time round of the league,
                    // ordered by _id, as the screen title; roundName keeps its previous value when
                    // no round matches.
                    Cursor testCursor = getContentResolver().query(GeniusModel.League.buildLeagueRoundsUri(this.leagueId), RoundListActivity.RoundQuery.PROJECTION_R, "real_time_mode=1", null, "_id");
                    if ((testCursor != null) && (testCursor.moveToFirst())) {
                        this.roundName = testCursor.getString(0);
                    }
                    if (testCursor != null)
                    {
                        testCursor.close();
                    }
                    this.isRoundGGID = true;
                    Cursor foursomeCursor2 = getContentResolver().query(GeniusModel.Foursome.CONTENT_URI, FoursomesActivity.ScoreQuery.PROJECTION_F, null, null, null);
                    // Exactly one stored foursome continues to scoring only when the league also
                    // has exactly one stored round; zero foursomes opens the dashboard for the
                    // round; more than one shows the foursome list.
                    if ((foursomeCursor2 != null) && (foursomeCursor2.getCount() == 1))
                    {
                        if (foursomeCursor2.moveToFirst())
                        {
                            Cursor roundCursor = getContentResolver().query(GeniusModel.Round.CONTENT_URI, RoundListActivity.RoundQuery.PROJECTION, "round_league_id=" + this.leagueId, null, null);
                            if ((roundCursor != null) && (roundCursor.moveToFirst()) && (roundCursor.getCount() == 1))
                            {
                                // Same column reads as in the foursome branch.
                                this.foursomeId = foursomeCursor2.getLong(0);
                                this.last_hole_mobile = foursomeCursor2.getInt(3);
                                this.shotgun_hole = foursomeCursor2.getInt(4);
                                long tee_id2 = foursomeCursor2.getLong(2);
                                String whereClause2 = "player_foursome_id=" + this.foursomeId;
                                Cursor playersCursor2 = getContentResolver().query(GeniusModel.Player.CONTENT_URI, FoursomesActivity.ScoreQuery.PROJECTION_P, whereClause2, null, null);
                                if ((playersCursor2 != null) && (playersCursor2.moveToFirst()))
                                {
                                    String temp = playersCursor2.getString(0);
                                    this.scoresAsString = temp.split(",");
                                    if(this.scoresAsString.length > 21)
                                    {
                                        String holeForTee = "tee_id=" + tee_id2;
                                        Cursor teeCursor = getContentResolver().query(GeniusModel.Tee.CONTENT_URI, FoursomesActivity.ScoreQuery.PROJECTION_T, holeForTee, null, null);
                                        if ((teeCursor != null) && (teeCursor.moveToFirst()))
                                        {
                                            this.hole_labels = teeCursor.getString(0);
                                            // isRoundGgid is true here, so the target screen gets
                                            // the round title and the extra intent flags.
                                            fetchFoursomes(true, "SelectScorecard");
                                        }
                                        if (teeCursor != null)
                                        {
                                            teeCursor.close();
                                        }
                                    }
                                    else
                                    {
                                        fetchFoursomes(true, "EnterScores");
                                    }
                                }
                                if (playersCursor2 != null)
                                {
                                    playersCursor2.close();
                                }
                            }
                            if (roundCursor != null)
                            {
                                roundCursor.close();
                            }
                        }
                    }
                    else if (foursomeCursor2.getCount() == 0)
                    {
                        // Passes both the base class league id and the static leagueId, plus the
                        // round id and round title.
                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        intent.setFlags(67108864);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", this.mLeagueId);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", this.roundId);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", this.roundName);
                        intent.putExtra("league_id", this.leagueId);
                        intent.putExtra("league_name", this.leagueName);
                        startGeniusActivity(intent);
                    }
                    else
                    {
                        // With several foursomes, the observer in fetchFoursomes opens the list
                        // once the server data arrives.
                        fetchFoursomes(this.isRoundGGID, "FoursomeList");
                    }
                    if (foursomeCursor2 != null)
                    {
                        foursomeCursor2.close();
                    }
                    break;
                }
            }
            break;
        case 5:
            // Only a NullPointerException, from a dialog that was never shown, is ignored.
            try
            {
                this.mProgressDialog.dismiss();
            }
            catch (NullPointerException e)
            {
            }
            break;
        }
        if ((dismissProgressDialog) &&
                (this.mProgressDialog != null) && (this.mProgressDialog.isShowing()))
        {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * Starts the user lookup with the given name and the response's ggid as request 1, the value
     * of SERVICE_REQUEST_FIND_USER. Resetting requestNo to 0 makes the following results restart
     * the flow at the first step, so a new tap after a finished flow begins again.
     */
    private void submitFindUserForm(String initials)
    {
        Intent intent = new Intent(this, GeniusService.class);
        this.requestNo = 0;
        intent.setAction("com.alrilio.android.leaguegenius.action.FIND_USER");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.NAME", initials);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", this.mGgid.ggid);
        startGeniusTask(1, intent);
    }

    /**
     * Rejects an empty initials field with a toast; text of only spaces passes, because
     * TextUtils.isEmpty checks length only.
     */
    private boolean checkForm()
    {
        if (isEmpty(this.mInitialsEdit))
        {
            Toast.makeText(this, R.string.ggid_empty, 0).show();
            return false;
        }
        return true;
    }

    /**
     * Loads the round's foursomes from the server through FoursomeViewModel, using roundId and the
     * most recent session cookie. The observer is registered before callFoursomes; it merges
     * handicap info and then navigates by goTo, and a goTo other than the three names does
     * nothing.
     */
    private void fetchFoursomes(boolean isRoundGgid, String goTo)
    {
        String cookie = GeniusApi.getRecentSessionCookie(this);

        FoursomeViewModel foursomeViewModel = new ViewModelProvider(this).get(FoursomeViewModel.class);
        foursomeViewModel.init(this, String.valueOf(roundId), cookie);
        foursomeViewModel.getFoursomes().observe(this, new Observer<ArrayList<RetrofitFoursome>>() {
            @Override
            public void onChanged(ArrayList<RetrofitFoursome> rFoursomes) {
                foursomes = rFoursomes;
                // Merges the handicap maps of all foursomes into one; a key found in two foursomes
                // keeps the later foursome's value, and foursomes without a map are skipped.
                Map<String, HandicapInfo> handicapInfoMap = new HashMap<>();
                for (RetrofitFoursome foursome : foursomes) {
                    if (foursome.getFoursome().getHandicapInfo() == null) {
                        continue;
                    }
                    for (Map.Entry<String, HandicapInfo> info : foursome.getFoursome().getHandicapInfo().entrySet()) {
                        handicapInfoMap.put(info.getKey(), info.getValue());
                    }
                }
                SharedPreferences prefs = getSharedPreferences(HANDICAP_PREFS, 0);
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String handicapInfoJson = gson.toJson(handicapInfoMap);

                // Writes the JSON only for a non-empty map, so an empty result leaves any earlier
                // stored handicap_info in place.
                if (!handicapInfoMap.isEmpty()) {
                    editor.putString("handicap_info", handicapInfoJson);
                    editor.apply();
                }
                try {
                    // The dialog is dismissed before leaving; a missing dialog is ignored.
                    mProgressDialog.dismiss();
                } catch (Exception ignored) {
                }
                switch (goTo) {
                    case "EnterScores":
                        goToEnterScores(isRoundGgid);
                        break;
                    case "SelectScorecard":
                        goToSelectScorecard(isRoundGgid);
                        break;
                    case "FoursomeList":
                        goToFoursomeList();
                        break;
                }
            }
        });
        foursomeViewModel.callFoursomes();
    }

    /**
     * Opens score entry at scorecard 0 with computed last hole 0, passing the foursome's score
     * array. For a round GGID it adds the round title, replaces the intent flags and forces
     * is_foursome_ggid to true, overriding the static flag put earlier.
     */
    private void goToEnterScores(boolean isRoundGgid)
    {
        Intent intent = new Intent(this, EnterScoresPagerActivity.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", this.roundId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", this.foursomeId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", this.leagueId);
        intent.putExtra("league_id", this.leagueId);
        intent.putExtra("league_name", this.leagueName);
        intent.putExtra("is_foursome_ggid", this.isFoursomeGGID);
        intent.putExtra("foursome_scores", this.scoresAsString);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole",
                0);
        if (isRoundGgid) {
            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", this.roundName);
            intent.setFlags(32768);
            intent.addFlags(268435456);
            intent.putExtra("is_foursome_ggid", true);
        }
        startGeniusActivity(intent);
    }

    /**
     * Passes the hole labels, last mobile hole and shotgun hole gathered in the last step; round
     * GGIDs add the round title and the same flags as score entry.
     */
    private void goToSelectScorecard(boolean isRoundGgid)
    {
        Intent intent = new Intent(this, SelectScorecardActivity.class);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", this.roundId);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.foursome_id", this.foursomeId);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.last_hole_mobile", this.last_hole_mobile);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.shotgun_hole", this.shotgun_hole);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.hole_labels", this.hole_labels);
        intent.putExtra("league_id", this.leagueId);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.LEAGUE_ID", this.leagueId);
        intent.putExtra("league_name", this.leagueName);
        if (isRoundGgid) {
            intent.putExtra("com.alrilio.android.leaguegenius.extra.title", this.roundName);
            intent.setFlags(32768);
            intent.addFlags(268435456);
        }
        startGeniusActivity(intent);
    }

    /**
     * Opens the foursome list for roundId with roundName as its title; unlike the other two
     * targets it never sets flags.
     */
    private void goToFoursomeList()
    {
        Intent intent = new Intent(this, FoursomesActivity.class);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.round_id", this.roundId);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", this.roundName);
        intent.putExtra("league_id", this.leagueId);
        intent.putExtra("league_name", this.leagueName);
        startGeniusActivity(intent);
    }

    /**
     * True for an empty field; no trimming is done.
     */
    private boolean isEmpty(EditText editText)
    {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * Grid adapter over the six-slot players array; items carry no data object or id, only views.
     */
    public class PlayerAdapter extends BaseAdapter
    {
        private Context context;

        public PlayerAdapter(Context c)
        {
            this.context = c;
        }

        public int getCount()
        {
            // Always six, the array length; empty slots are hidden in getView rather than left out
            // of the count.
            return GgidActivity.this.players.length;
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Only a newly inflated cell is filled in. A recycled convertView is returned as it
         * stands only when it was built for the same position; otherwise a new cell is inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;
            if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag()))
            {
                gridView = new View(this.context);
                gridView = inflater.inflate(R.layout.item_ggid_foursome_player, null);
                gridView.setTag(position);
                TextView tv1 = (TextView) gridView.findViewById(R.id.first_name);
                TextView tv2 = (TextView) gridView.findViewById(R.id.last_name);
                tv1.setTypeface(proximaNovaFont);
                tv2.setTypeface(proximaNovaFont);

                try
                {
                    // Splits on single spaces: one part goes to the last-name view unchanged; two
                    // parts give the first name and the upper-cased second; three or more put the
                    // first part in the first-name view and join the rest, upper-cased. For "a b
                    // c" the cell shows "a" over "B C". A null slot throws here, the exception is
                    // ignored, and both views stay empty.
                    String[] parts = GgidActivity.this.players[position].split(" ");
                    switch (parts.length)
                    {
                    case 1:
                        tv2.setText(parts[0]);
                        break;
                    case 2:
                        tv1.setText(parts[0]);
                        tv2.setText(parts[1].toUpperCase());
                        break;
                    // A name of only spaces splits into no parts and leaves both views empty.
                    case 0:
                        break;
                    default:
                        tv1.setText(parts[0]);
                        StringBuilder sb = new StringBuilder();
                        for (int subPos = 1; subPos < parts.length; subPos++)
                        {
                            sb.append(parts[subPos]);
                            if (subPos != parts.length - 1)
                            {
                                sb.append(" ");
                            }
                        }
                        tv2.setText(sb.toString().toUpperCase());
                    }
                }
                catch (Exception e)
                {
                }
                final RelativeLayout layout = (RelativeLayout) gridView.findViewById(R.id.layout);
                layout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        // A tap looks up the full stored name, not the split form.
                        GgidActivity.this.submitFindUserForm(GgidActivity.this.players[position]);
                    }
                });
                // Briefly highlight the pressed player row
                layout.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        // Gray is set on action code 0 and a white reset is posted 200 ms later;
                        // the Thread object only serves as the Runnable handed to postDelayed and
                        // is never started. Returning false lets the click listener still fire.
                        if (event.getAction() == 0)
                        {
                            layout.setBackgroundColor(Color.rgb(213, 213, 213));

                            Thread thread = new Thread(new Runnable()
                                    {
                                    public void run() {
                                        GgidActivity.this.runOnUiThread(new Runnable()
                                                {
                                                public void run() {
                                                        layout.setBackgroundColor(0xFFFFFFFF);
                                                }
                                            });
                                    }
                                });
                            layout.postDelayed(thread, 200L);
                        }
                        return false;
                    }
                });

                // A cell whose last-name view stayed empty, from a null, empty or all-space name,
                // is hidden; any filled cell shows the dots and the round date label.
                if (tv2.getText().toString().equals(""))
                {
                    layout.setVisibility(View.GONE);
                }
                else
                {
                    dots.setVisibility(View.VISIBLE);
                    roundDateLabel.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                gridView = convertView;
            }

            return gridView;
        }
    }

    /**
     * Column names, with index constants that follow the PROJECTION order: league_id 0,
     * league_name 1, can_manage 2.
     */
    interface LeagueCheckQuery
    {
       String[] PROJECTION = {"league_id", "league_name", "can_manage"};
       int LEAGUE_ID = 0;
       int NAME = 1;
       int CAN_MANAGE = 2;
    }
}
