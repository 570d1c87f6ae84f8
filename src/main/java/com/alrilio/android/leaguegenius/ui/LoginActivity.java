/*
 * Runs a login screen that signs a user in with either a GGID code or an email and password, sends
 * the request to GeniusService as a background task, and routes the reply to the next screen.
 * onCreate first wipes per-session state: the cache directory, the foursome and tee rows, and
 * several preference files. It then restores the last-typed fields and, unless the launch is a
 * deep link or follows a logout, submits them at once. submitForm picks a LOGIN action when either
 * account field is blank and a LOGIN_UK action otherwise, and clicked_action records which one was
 * sent so onServiceResult can read the reply. Replies lead to club selection, CDH number, home,
 * scoring-station, GGID or league-list screens, or to a dialog built in onCreateDialog.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;
import com.torsaza.Model.Club;
import com.torsaza.Model.User;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.torsaza.Ui.Login.CdhNumberActivity;
import com.torsaza.Ui.Login.SelectClubActivity;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.client.LoginHandler;
import com.alrilio.android.leaguegenius.client.LoginHandlerUK;
import com.alrilio.android.leaguegenius.client.ResetPasswordHandler;
import com.alrilio.android.leaguegenius.provider.GeniusDatabase;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.ScoringStationsDescriptionActivity;
import com.alrilio.android.leaguegenius.utils.ImageFetcher;
import com.alrilio.android.leaguegenius.utils.ImageResizer;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Most state lives in instance fields set up in onCreate. Results that later screens read
 * (ggidResponse, mDistanceUnits, player_choice_list, loginCredentials) are public static instead.
 * Each login in the process overwrites them, and they keep their values after this activity
 * finishes.
 */
public class LoginActivity extends GeniusActivity implements View.OnClickListener {

    private static final String SERVICE_CLIENT_TAG = "login";
    /**
     * Set from the reply bundle on each reply in the "login" branch. It stays null when the reply
     * carries no GGID response, and that case leads to the league list.
     */
    public static LoginHandler.GgidResponse ggidResponse;
    ImageView mLeagueLogo;
    private Typeface proximaNovaFontBold;
    private Typeface proximaNovaFont;
    private TextView clearUsername;
    private TextView clearPassword;
    private TextView clearGGID;
    private EditText mGgidEdit;
    private SharedPreferences mState;
    private RelativeLayout ggidLayout;
    private RelativeLayout emailLayout;
    private TextView signInText;
    private TextView ggidText;
    private TextView emailText;
    private LinearLayout ggidUnderline;
    private LinearLayout emailUnderline;
    private LinearLayout passwordLayout;
    private View.OnFocusChangeListener focusListener;
    private TextWatcher mAccountWatcher;
    private TextWatcher mGgidWatcher;
    private ProgressDialog mProgressDialog;
    /**
     * Text for DIALOG_LOGIN_ERROR and DIALOG_OPEN_GTG. It comes from the service result or from
     * LoginHandlerUK, and is set before the dialog is rebuilt.
     */
    private String mErrorMsg;
    /**
     * Ids passed to showDialog and matched in onCreateDialog. Each must be distinct, because the
     * Activity caches one built dialog per id.
     */
    private static final int DIALOG_NETWORK_ERROR = 1;
    private static final int DIALOG_MARKET_UPDATE = 2;
    private static final int DIALOG_LOGIN_ERROR = 3;
    private static final int DIALOG_OPEN_GTG = 4;
    private static final int DIALOG_NO_LEAGUE = 17;
    /**
     * Request codes handed to startGeniusTask. onServiceResult never reads them; it tells a login
     * from a password reset by clicked_action.
     */
    private static final int SERVICE_REQUEST_LOGIN = 1;
    private static final int SERVICE_REQUEST_RESET_PASSWORD = 2;

    private EditText mPasswordEdit;
    /**
     * Preference file that holds the last-typed username, password and GGID. onPause writes it and
     * onCreate reads it back.
     */
    private static final String STATE_PREFS_NAME = "state_login";
    private static final String STATE_PREFS_NAME_FOR_COLORS = "league_colors";

    /**
     * Id of the last EditText that gained focus, recorded by focusListener. The keyboard layout
     * listener focuses it again after scrolling. It stays 0 until a field is focused.
     */
    private int widgetToFocus;
    private EditText mUsernameEdit;
    private ScrollView scroll;

    //region custom color app
    private static final String LEAGUE_RED_CODE = "red_code";
    private static final String LEAGUE_BLUE_CODE = "blue_code";
    private static final String LEAGUE_GREEN_CODE = "green_code";
    String branded_logo_url;
    private static final String LEAGUE_BRANDED_LOGO_URL = "branded_logo_url";
    /**
     * Same file name as STATE_PREFS_NAME_FOR_COLORS. Both mLeagueBrandedLogo and colorsMState are
     * opened on it, so colors saved after one login are the ones parsed into appColor on the next
     * onCreate.
     */
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    //endregion

    private TextView mForgotYourPsw;
    private Button loginBtn;
    private SharedPreferences mLeagueBrandedLogo;
    /**
     * Unit name read by getDistanceUnits. It is set from the club or GGID reply and stays null
     * until a login reply supplies one.
     */
    public static String mDistanceUnits;
    /**
     * Replaced by showScoringStationDescriptionActivity with the players of a player-type GGID
     * reply.
     */
    public static ArrayList<ContentValues> player_choice_list = new ArrayList<>();
    private static final String SS_LEAGUE_NAME = "league_name";
    private static final String SS_EXTRA_HOLES_TYPE = "extra_holes_type";
    private static final String SS_COURSE_NAME = "course_name";
    private static final String SS_ROUND_DATE = "round_date";
    private static final String SS_SCORING_STATION_NAME = "scoringStation";
    private static final String SS_ROUND_ID = "roundId";
    private static final String SS_CAN_EDIT = "can_edit";
    private static final String SS_TYPE = "type";
    private static final String SS_ROUND_NAME = "round_name";
    private static final String IS_VERIFICATION_STATION = "is_verification_station";
    private static final String IS_PACE_OF_PLAY = "is_pace_of_play";
    private static final String CAN_ENTER_AFTER_VERIFICATION = "can_enter_after_verification";
    private static final String DISPLAY_EXISTING_SCORES = "display_existing_scores";
    private static final String PACE_OF_PLAY_CHECKPOINT_ID = "pace_of_play_checkpoint_id";
    private static final String SCORING_STATION_TYPE = "scoring_station";
    private ImageResizer mImageWorker;
    /**
     * Accent color for the selected tab, its underline and the enabled login button. It is parsed
     * from saved league colors, or falls back to a default chosen by package name.
     */
    private int appColor;
    private SharedPreferences mGgidTypePrefs;
    private SharedPreferences.Editor spWrite;
    /**
     * Query parameters of the launch URI, read in onCreate. Each is null when its parameter is
     * absent from the URI.
     */
    public String deep_link_customer;
    public String deep_link_member;
    public String deep_link_ggid;
    public String deep_link_first_name;
    public String deep_link_last_name;
    public String deep_link_cdh_number;
    public String deep_link_tee_time;
    private SharedPreferences.Editor handicapPrefs;
    private final String HANDICAP_PREFS = "handicap_prefs";
    private SharedPreferences.Editor spWriteClubs;
    private static final String USER_PREFS = "USER_PREFS";
    private static final String CLUBS_PREFS = "CLUBS_PREFS";
    private static final String ENTER_SCORES_PREFS = "ENTER_SCORES_PREFS";
    private GeniusDatabase mDatabaseHelper;

    private User user;
    private List<Club> clubList;
    private static final String USER_TAG = "USER";
    private static final String SELECTED_CLUB_TAG = "SELECTED_CLUB";
    private static final String CLUB_LIST_TAG = "CLUB_LIST";
    private SharedPreferences.Editor spWriteEnterScores;
    /**
     * Static so the static showLeagueList can write league colors. It is assigned only in
     * onCreate, so showLeagueList relies on this activity having been created earlier in the same
     * process.
     */
    private static SharedPreferences colorsMState;
    private static final String STATE_KEY_USERNAME = "username";
    private static final String STATE_KEY_PASSWORD = "password";
    private static final String STATE_KEY_GGID = "ggid";
    /**
     * Identity of the last login attempt: the GGID when the username field is blank, otherwise the
     * username. It is cleared in onCreate and onResume and set again only when a login request is
     * sent.
     */
    public static String loginCredentials = "";
    /**
     * The request in flight: "login", "login_uk" or "reset_password". onServiceResult, the retry
     * button and the login error dialog all branch on it, so it must be set before a task starts.
     */
    public String clicked_action;
    /**
     * Selected tab: 0 for GGID, 1 for email and password. It defaults to 0, so the login button
     * check treats the screen as GGID mode until a tab is clicked or onResume picks one.
     */
    private int currentRegion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        Fabric.with(this, new Crashlytics());

        // SCREENLAYOUT_SIZE_MASK isolates the size bucket. A normal phone yields
        // SCREENLAYOUT_SIZE_NORMAL (2), which is below SCREENLAYOUT_SIZE_LARGE (3), so it gets
        // page_login. Large and xlarge screens get the tablet layout.
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            this.setContentView(R.layout.page_login);
        } else {
            this.setContentView(R.layout.page_login_tablet);
        }

        // Each visit to this screen starts with no recorded login identity.
        loginCredentials = "";

        deleteCache(this);

        // Resets GgidActivity's static GGID flags and hole labels so a new login does not inherit
        // the values of a previous one.
        GgidActivity.isFoursomeGGID = false;
        GgidActivity.isRoundGGID = false;
        GgidActivity.hole_labels = "nil";

        if(mDatabaseHelper == null)
        {
            mDatabaseHelper = new GeniusDatabase(LoginActivity.this);
        }

        // Empties the foursome and tee tables left by an earlier session before any new login. The
        // helper is closed again straight after the two deletes.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.execSQL("DELETE FROM foursome");
        db.execSQL("DELETE FROM tee");
        mDatabaseHelper.close();

        mCanManage = false;
        mGgidTypePrefs = getSharedPreferences("ggid_type_prefs", MODE_PRIVATE);
        // commit writes synchronously, so the blank GGID type is stored before anything later in
        // this process reads it.
        mGgidTypePrefs.edit().putString("ggid_type", "").commit();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getSupportActionBar().hide();

        mLeagueBrandedLogo = getSharedPreferences(
                LEAGUE_COLORS_PREFS, MODE_PRIVATE);

        // Rebuilds the league accent color from three stored decimal strings; for example "255",
        // "128" and "0" give Color.rgb 0xFFFF8000. If any code is missing, getString returns null
        // and Integer.parseInt throws. The catch then picks a default color by package name, and a
        // non-numeric code ends up there too.
        try {
            appColor = Color.rgb(Integer.parseInt(mLeagueBrandedLogo.getString(LEAGUE_RED_CODE, null)),
                    Integer.parseInt(mLeagueBrandedLogo.getString(LEAGUE_GREEN_CODE, null)),
                    Integer.parseInt(mLeagueBrandedLogo.getString(LEAGUE_BLUE_CODE, null)));
        } catch (Exception e) {
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                appColor = getResources().getColor(R.color.genius_red);
            } else {
                appColor = getResources().getColor(R.color.genius_orange);
            }
        }

        findViewById(R.id.login_btn_login).setOnClickListener(this);

        mUsernameEdit = (EditText) findViewById(R.id.login_edit_username);
        mPasswordEdit = (EditText) findViewById(R.id.login_edit_password);

        clearPassword = findViewById(R.id.clear_password);
        clearGGID = (TextView) findViewById(R.id.clear_ggid);
        clearUsername = (TextView) findViewById(R.id.clear_username);

        mGgidEdit = (EditText) findViewById(R.id.login_edit_ggid);

        mForgotYourPsw = findViewById(R.id.forgotYourPassword);
        scroll = findViewById(R.id.scrollView);

        ggidLayout = (RelativeLayout) findViewById(R.id.ggid_layout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);

        ggidUnderline = (LinearLayout) findViewById(R.id.ggid_underline);
        emailUnderline = (LinearLayout) findViewById(R.id.email_underline);

        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);

        // The visible-password variation shows the typed GGID unmasked while keeping the text
        // input class.
        mGgidEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mState = getSharedPreferences(
                STATE_PREFS_NAME, MODE_PRIVATE);

        // Restores the fields saved by onPause. A clear button is shown only for a field that
        // comes back non-empty.
        mUsernameEdit.setText(mState
                .getString(STATE_KEY_USERNAME, null));

        if (mUsernameEdit.getText().length() == 0) {
            clearUsername.setVisibility(View.GONE);
        } else {
            clearUsername.setVisibility(View.VISIBLE);
        }

        mPasswordEdit.setText(mState
                .getString(STATE_KEY_PASSWORD, null));

        if (mPasswordEdit.getText().length() == 0) {
            clearPassword.setVisibility(View.GONE);
        } else {
            clearPassword.setVisibility(View.VISIBLE);
        }

        mGgidEdit.setText(mState
                .getString(STATE_KEY_GGID, null));

        if (mGgidEdit.getText().length() == 0) {
            clearGGID.setVisibility(View.GONE);
        } else {
            clearGGID.setVisibility(View.VISIBLE);
        }

        // spWrite stays open and is filled by storeUserData after a club login. The club and
        // handicap files are wiped outright and the enter-scores flag is reset, so values from a
        // previous session are not carried into this one.
        spWrite = getSharedPreferences(USER_PREFS, MODE_PRIVATE).edit();
        spWriteClubs = getSharedPreferences(CLUBS_PREFS, MODE_PRIVATE).edit();
        spWriteClubs.clear().apply();

        spWriteEnterScores = getSharedPreferences(ENTER_SCORES_PREFS, MODE_PRIVATE).edit();
        spWriteEnterScores.putBoolean("comes_from_uk", false);
        spWriteEnterScores.apply();

        handicapPrefs = getSharedPreferences(HANDICAP_PREFS, MODE_PRIVATE).edit();
        handicapPrefs.clear().apply();

        colorsMState = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);

        // Records which field had focus last so the keyboard layout listener can return focus
        // there after it scrolls the form.
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    widgetToFocus = v.getId();
                }
            }
        };

        mUsernameEdit.setOnFocusChangeListener(focusListener);
        mPasswordEdit.setOnFocusChangeListener(focusListener);
        mGgidEdit.setOnFocusChangeListener(focusListener);

        signInText = (TextView) findViewById(R.id.sign_in_text);
        ggidText = (TextView) findViewById(R.id.ggid_text);
        emailText = (TextView) findViewById(R.id.email_text);


        loginBtn = (Button) findViewById(R.id.login_btn_login);

        // Gray marks the button inactive when neither a username nor a GGID is present. A filled
        // password alone does not count for this check.
        if (mUsernameEdit.getText().toString().equals("") &&
                mGgidEdit.getText().toString().equals("")) {
            loginBtn.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
        }

        proximaNovaFontBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_bold.otf");
        proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

        signInText.setTypeface(proximaNovaFont);
        ggidText.setTypeface(proximaNovaFont);
        emailText.setTypeface(proximaNovaFont);
        mForgotYourPsw.setTypeface(proximaNovaFont);
        loginBtn.setTypeface(proximaNovaFontBold);

        TextView skipText = findViewById(R.id.or_text);
        skipText.setTypeface(proximaNovaFont);

        // An opaque black tint with SRC_ATOP recolors each stock EditText background drawable
        // black.
        mUsernameEdit.getBackground().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
        mPasswordEdit.getBackground().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
        mGgidEdit.getBackground().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);

        // Switches to GGID mode (currentRegion 0): highlights the GGID tab and hides the username
        // field and the forgot-password link. The password row is hidden with INVISIBLE, so the
        // layout keeps its height. The button color then depends on the GGID text alone.
        ggidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ggidText.setTextColor(appColor);
                ggidUnderline.setBackgroundColor(appColor);

                emailText.setTextColor(Color.BLACK);
                emailUnderline.setBackgroundColor(Color.BLACK);

                currentRegion = 0;

                if (mGgidEdit.getText().toString().equals("")) {
                    loginBtn.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
                } else {
                    loginBtn.setBackgroundColor(appColor);
                }

                passwordLayout.setVisibility(View.INVISIBLE);
                mGgidEdit.setVisibility(View.VISIBLE);


                if (mGgidEdit.getText().length() > 0) {
                    clearGGID.setVisibility(View.VISIBLE);
                } else {
                    clearGGID.setVisibility(View.GONE);
                }

                mUsernameEdit.setVisibility(View.GONE);
                clearUsername.setVisibility(View.GONE);

                mForgotYourPsw.setVisibility(View.INVISIBLE);
            }
        });

        clearUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsernameEdit.setText("");
            }
        });

        clearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordEdit.setText("");
            }
        });

        clearGGID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGgidEdit.setText("");
            }
        });

        // For this package the GGID tab starts highlighted, and the button is enabled if any of
        // the three fields holds text. The other branch only swaps in a different logo view, and
        // for one package a different logo image.
        if (getPackageName().equals("com.golfgenius.android.usgatm")) {
            if (mUsernameEdit.getText().toString().equals("") &&
                    mPasswordEdit.getText().toString().equals("") &&
                    mGgidEdit.getText().toString().equals("")) {
                loginBtn.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
            } else {
                loginBtn.setBackgroundColor(appColor);
            }

            ggidUnderline.setBackgroundColor(appColor);
            ggidText.setTextColor(appColor);

            mLeagueLogo = (ImageView) findViewById(R.id.usga_logo_on_login);
            findViewById(R.id.glg_logo_on_login).setVisibility(View.GONE);

            mLeagueLogo.setVisibility(View.VISIBLE);
        } else if (getPackageName().equals("com.golfgenius.android.brs")
                || getPackageName().equals("com.golfgenius.android.golf_canada")) {

            mLeagueLogo = (ImageView) findViewById(R.id.brs_logo_on_login);
            mLeagueLogo.setVisibility(View.VISIBLE);
            findViewById(R.id.glg_logo_on_login).setVisibility(View.GONE);

            if (getPackageName().equals("com.golfgenius.android.golf_canada")) {
                mLeagueLogo.setImageResource(R.drawable.golf_canada_logo);
            }

        }

        // Switches to email mode (currentRegion 1), the mirror of the GGID tab. It shows the
        // password row and forgot-password link, hides the GGID field, and enables the button when
        // either account field has text. getCurrentFocus returns null when no view has focus; the
        // NullPointerException from clearFocus is caught.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                emailText.setTextColor(appColor);
                emailUnderline.setBackgroundColor(appColor);

                ggidText.setTextColor(Color.BLACK);
                ggidUnderline.setBackgroundColor(Color.BLACK);

                currentRegion = 1;

                if (mUsernameEdit.getText().toString().equals("") &&
                        mPasswordEdit.getText().toString().equals("")) {
                    loginBtn.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
                } else {
                    loginBtn.setBackgroundColor(appColor);
                }

                passwordLayout.setVisibility(View.VISIBLE);
                mGgidEdit.setVisibility(View.GONE);
                mUsernameEdit.setVisibility(View.VISIBLE);

                if (mUsernameEdit.getText().length() > 0) {
                    clearUsername.setVisibility(View.VISIBLE);
                } else {
                    clearUsername.setVisibility(View.GONE);
                }

                clearGGID.setVisibility(View.GONE);

                mForgotYourPsw.setVisibility(View.VISIBLE);

                try {
                    getCurrentFocus().clearFocus();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        });

        // Shared by the username and password fields, so any change in either runs it. Non-empty
        // input clears the GGID field, which fires mGgidWatcher with empty text and grays the
        // button. The button gets its color back only when both account fields are filled, so
        // typing just a username leaves it gray.
        mAccountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mGgidEdit.setText("");
                    if ((!mUsernameEdit.getText().toString().equals("")) &&
                            (!mPasswordEdit.getText().toString().equals(""))) {
                        loginBtn.setBackgroundColor(appColor);
                    }
                } else {
                    loginBtn.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
                }
            }

            // Each account clear button follows its own field. For example, username "a" with an
            // empty password shows only the username clear button.
            @Override
            public void afterTextChanged(Editable s) {
                clearGGID.setVisibility(View.GONE);
                if (mUsernameEdit.getText().toString().equals("")) {
                    clearUsername.setVisibility(View.GONE);
                } else {
                    clearUsername.setVisibility(View.VISIBLE);
                }
                if (mPasswordEdit.getText().toString().equals("")) {
                    clearPassword.setVisibility(View.GONE);
                } else {
                    clearPassword.setVisibility(View.VISIBLE);
                }
            }
        };

        // The same mutual exclusion in the other direction: non-empty GGID text clears both
        // account fields. Those clears run mAccountWatcher with empty text, which grays the button
        // and hides clearGGID. That is why the button color and clearGGID visibility are set after
        // the two setText calls.
        mGgidWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (s.length() > 0) {
                    mUsernameEdit.setText("");
                    mPasswordEdit.setText("");
                    loginBtn.setBackgroundColor(appColor);
                    clearGGID.setVisibility(View.VISIBLE);
                    clearPassword.setVisibility(View.GONE);
                    clearUsername.setVisibility(View.GONE);
                } else {
                    loginBtn.setBackgroundColor(getResources().getColor(R.color.dark_gray_ios));
                    clearGGID.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        mUsernameEdit.addTextChangedListener(mAccountWatcher);
        mPasswordEdit.addTextChangedListener(mAccountWatcher);
        mGgidEdit.addTextChangedListener(mGgidWatcher);
        // AllCaps upper-cases typed or pasted characters, so a typed GGID reaches the request in
        // capitals.
        mGgidEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // A saved branded logo URL replaces the built-in logo. For the base package the target is
        // the generic logo view; for the other packages it is the view chosen above.
        branded_logo_url = mLeagueBrandedLogo.getString(LEAGUE_BRANDED_LOGO_URL, null);

        if (branded_logo_url != null && !branded_logo_url.isEmpty()) {

            if (getPackageName().equals("com.alrilio.android.leaguegenius")) {
                mLeagueLogo = (ImageView) findViewById(R.id.glg_logo_on_login);
            }

            mImageWorker = new ImageFetcher(this, 1000);
            mImageWorker.loadImage(branded_logo_url, mLeagueLogo);
        }


        final View activityRootView = findViewById(R.id.root);
        // Runs on every layout pass. When the soft keyboard shrinks the content area, the gap
        // between the window root height and this root's height grows.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, on a density-2 screen the threshold is dpToPx(200) = 400 px. A 700
                // px gap therefore counts as a keyboard, and the form scrolls so the field in use
                // and the login button stay visible.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > dpToPx(getApplicationContext(), 200)) { // if more than 200 dp, its probably a keyboard...
                    // A GONE GGID field means email mode: the form scrolls past the password field
                    // and keeps the forgot-password link. In GGID mode the link is hidden and the
                    // scroll stops below the GGID field.
                    if(mGgidEdit.getVisibility()==View.GONE){
                        mForgotYourPsw.setVisibility(View.VISIBLE);
                        scroll.scrollTo(0, mPasswordEdit.getBottom() + loginBtn.getHeight());
                        if (findViewById(widgetToFocus) != null) {
                            findViewById(widgetToFocus).requestFocus();
                        }
                    }else{
                        mForgotYourPsw.setVisibility(View.GONE);
                        scroll.scrollTo(0, mGgidEdit.getBottom() + loginBtn.getHeight());
                        if (findViewById(widgetToFocus) != null) {
                            findViewById(widgetToFocus).requestFocus();
                        }
                    }
                }
            }
        });




        // The Enter key or the IME Done action submits the form. Returning false leaves the
        // editor's default handling in place.
        mGgidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitForm();
                }
                return false;
            }
        });

        // The same submit rule applies to the password field, the last field of the account form.
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitForm();
                }
                return false;
            }
        });

        // Wires the forgot-password link. It runs after mUsernameEdit is bound because the click
        // handler reads that field.
        forgotYourPassword();

        try {

            // Deep-link launch; every query parameter is optional. Without a ggid the screen
            // switches to email mode and all fields are emptied, so no restored credentials stay
            // on screen during the deep-link sign-in. Any exception here is swallowed and the
            // screen remains usable.
            Uri launch_data = getIntent().getData();
            if (launch_data != null) {
                deep_link_customer = launch_data.getQueryParameter("customer");
                deep_link_member = launch_data.getQueryParameter("member");
                deep_link_ggid = launch_data.getQueryParameter("ggid");
                deep_link_first_name = launch_data.getQueryParameter("firstname");
                deep_link_last_name = launch_data.getQueryParameter("lastname");
                deep_link_cdh_number = launch_data.getQueryParameter("CDH");
                deep_link_tee_time = launch_data.getQueryParameter("teetime");

                if (deep_link_ggid == null) {
                    emailLayout.performClick();
                    mGgidEdit.setText("");
                    mUsernameEdit.setText("");
                    mPasswordEdit.setText("");
                }

                signInDeepLinks(deep_link_customer, deep_link_member, deep_link_ggid, deep_link_first_name, deep_link_last_name,
                        deep_link_cdh_number, deep_link_tee_time);

            }

        } catch (Exception e) {
        }

        // Runs last, once every field and listener is set up, because submitForm reads the fields
        // and sets clicked_action for the reply.
        if (autologinCondition()) submitForm();
    }

    /**
     * True when a usable credential set exists (username and password, or a GGID) and the launch
     * is neither a deep link nor flagged was_logged_out. For example, a saved GGID "AB12" on a
     * plain launch logs in at once, but not when was_logged_out is set.
     */
    private boolean autologinCondition() {
        return ((!isEmpty(mUsernameEdit) && !isEmpty(mPasswordEdit)) || !isEmpty(mGgidEdit)) &&
                (getIntent().getData() == null && !getIntent().getBooleanExtra("was_logged_out", false));
    }

    /**
     * Converts density-independent pixels using the display density; for example, 200 dp at
     * density 1.5 gives 300 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, displayMetrics);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the tab that matches the filled field. Both checks run in order, so when a
        // GGID and a username are both present, the email tab, clicked last, wins.
        loginCredentials = "";

        if(!mGgidEdit.getText().toString().equals("")){
            currentRegion = 0;
            ggidLayout.performClick();
        }

        if(!mUsernameEdit.getText().toString().equals("")){
            currentRegion = 1;
            emailLayout.performClick();
        }

    }

    private void forgotYourPassword() {
        // One service Intent is built per call and reused by every click. Each click overwrites
        // its action and email extra.
        final Intent resetPass = new Intent(this, GeniusService.class);

        TextView forgotYourPassword = (TextView) findViewById(R.id.forgotYourPassword);
        forgotYourPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the request so onServiceResult treats the reply as a password reset and
                // only shows ResetPasswordHandler.message. A blank username shows a toast and
                // sends no request.
                clicked_action = "reset_password";
                String email = mUsernameEdit.getText().toString();
                if (email.isEmpty() || email.equals("")) {
                    Toast.makeText(LoginActivity.this, R.string.login_forgot_empty_email, Toast.LENGTH_SHORT).show();
                } else {
                    resetPass.setAction("com.alrilio.android.leaguegenius.action.RESET_PASSWORD");
                    resetPass.putExtra("com.alrilio.android.leaguegenius.extra.EXTRA_RESET_EMAIL", email);
                    startGeniusTask(SERVICE_REQUEST_RESET_PASSWORD, resetPass);
                }
            }
        });

    }

    @Override
    protected void onPause() {

        // Saves the three fields synchronously with commit, so the next onCreate can restore them
        // and autologinCondition can use them.
        mState.edit()
                .putString(STATE_KEY_USERNAME,
                        mUsernameEdit.getText().toString())
                .putString(STATE_KEY_PASSWORD,
                        mPasswordEdit.getText().toString())
                .putString(STATE_KEY_GGID,
                        mGgidEdit.getText().toString())
                .commit();

        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_btn_login: {

                // Checks only the field of the active tab. submitForm then runs the full
                // checkForm.
                if (currentRegion == 1 && mUsernameEdit.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), R.string.login_complete_account_fields, Toast.LENGTH_SHORT).show();

                } else if (currentRegion == 0 && mGgidEdit.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), R.string.login_complete_ggid_field, Toast.LENGTH_SHORT).show();

                } else {
                    submitForm();
                }
                break;
            }
        }
    }

    /**
     * Sends the username, password and GGID under the LOGIN_UK action; the reply is handled in
     * onServiceResult's "login_uk" branch. loginCredentials falls back to the GGID when no
     * username is typed.
     */
    private void signInUK() {

        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.LOGIN_UK");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.USERNAME",
                mUsernameEdit.getText().toString());
        intent.putExtra("com.alrilio.android.leaguegenius.extra.PASSWORD",
                mPasswordEdit.getText().toString());

        loginCredentials = mUsernameEdit.getText().toString().equals("") ?
                mGgidEdit.getText().toString() : mUsernameEdit.getText().toString();

        intent.putExtra("com.alrilio.android.leaguegenius.extra.GGID",
                mGgidEdit.getText().toString());

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startGeniusTask(SERVICE_REQUEST_LOGIN, intent);
    }

    /**
     * Sends every deep-link parameter, nulls included, under the LOGIN_UK_DEEP_LINKS action. With
     * a ggid the reply goes through the "login" branch of onServiceResult; without one it goes
     * through the "login_uk" club branch.
     */
    private void signInDeepLinks(String customer, String member, String ggid,
                                 String firstName, String lastName, String cdhNumber, String teeTime) {
        clicked_action = "login_uk";
        if (ggid != null) {
            clicked_action = "login";
        }
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.LOGIN_UK_DEEP_LINKS");
        intent.putExtra("customer", customer);
        intent.putExtra("member", member);
        intent.putExtra("firstname", firstName);
        intent.putExtra("lastname", lastName);
        intent.putExtra("cdh_number", cdhNumber);
        intent.putExtra("tee_time", teeTime);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", ggid);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startGeniusTask(SERVICE_REQUEST_LOGIN, intent);
    }

    /**
     * Matches clubs by name. It returns true only when a matching club's member has a handicap
     * network id that is neither null nor -1, the value storeUserData writes for null. clubList
     * must be non-null; an empty list gives false.
     */
    private boolean hasCdhNumber(String clubName) {
        for (Club club : clubList) {
            if (clubName.equals(club.getName()) &&
                    club.getMember().getHandicapNetworkId() != null &&
                    club.getMember().getHandicapNetworkId() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the whole club list and the typed credentials to club selection. storeUserData still
     * saves the first club before the user picks one, so clubList must be non-empty.
     */
    private void startSelectClubActivity() {
        Intent selectClub = new Intent(this, SelectClubActivity.class);

        String user_name = mUsernameEdit.getText().toString();
        String user_password = mPasswordEdit.getText().toString();

        selectClub.putExtra(CLUB_LIST_TAG, (Serializable) clubList);
        selectClub.putExtra(USER_TAG, user);
        selectClub.putExtra("USER_NAME", user_name);
        selectClub.putExtra("USER_PASSWORD", user_password);

        storeUserData(clubList.get(0));

        startActivity(selectClub);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Used when the only club lacks a handicap network id. The first club is stored and passed on
     * as the selection.
     */
    private void startCdhNumberActivity() {
        Intent cdhNumber = new Intent(this, CdhNumberActivity.class);
        cdhNumber.putExtra(USER_TAG, user);
        cdhNumber.putExtra(SELECTED_CLUB_TAG, clubList.get(0));

        storeUserData(clubList.get(0));

        startActivity(cdhNumber);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Used when the only club already has a handicap network id. The first club is stored the same
     * way as in the other two routes.
     */
    private void startHomeActivity() {
        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra(USER_TAG, user);
        home.putExtra(SELECTED_CLUB_TAG, clubList.get(0));

        storeUserData(clubList.get(0));

        startActivity(home);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Flattens the user, the chosen club and its member into USER_PREFS; user must be non-null. A
     * null handicap network id becomes -1, matching the check in hasCdhNumber. Upcoming events are
     * stored as a Gson JSON string. apply updates the in-memory values at once and writes to disk
     * in the background.
     */
    private void storeUserData(Club club) {
        spWrite.putInt("user_id", user.getId());
        spWrite.putString("user_email", user.getEmail());
        spWrite.putString("user_ggid", user.getGgId());
        spWrite.putBoolean("user_needs_upgrade", user.needsUpgrade());
        spWrite.putString("user_ggid_type", user.getGgIdType());
        spWrite.putBoolean("user_can_mobile_apps", user.getCanMobileApps());
        spWrite.putString("user_first_name", user.getFirstName());
        spWrite.putString("user_last_name", user.getLastName());
        spWrite.putString("user_photo", user.getPhoto());

        spWrite.putInt("club_id", club.getId());
        spWrite.putString("club_name", club.getName());
        spWrite.putString("club_logo_url", club.getLogoUrl());
        spWrite.putBoolean("club_access_to_club_product", club.hasAccessToClubProduct());
        spWrite.putBoolean("club_access_to_post_supplemental_scores", club.hasAccessToPostSupplementalScores());
        spWrite.putString("club_registration_league_id", club.getRegistration_league_id());
        spWrite.putString("red_code", club.getRedCode());
        spWrite.putString("green_code", club.getGreenCode());
        spWrite.putString("blue_code", club.getBlueCode());
        spWrite.putString("country", club.getCountry());
        spWrite.putString("distance_units", club.getDistanceUnits());

        spWrite.putLong("member_id", club.getMember().getId());
        spWrite.putString("member_full_name", club.getMember().getFullName());
        if (club.getMember().getHandicapNetworkId() == null) {
            spWrite.putInt("member_handicap_network_id", -1);
        } else {
            spWrite.putInt("member_handicap_network_id", club.getMember().getHandicapNetworkId());
        }
        spWrite.putString("member_handicap_index", club.getMember().getHandicapIndex());
        spWrite.putString("member_first_name", club.getMember().getFirstName());
        spWrite.putString("member_last_name", club.getMember().getLastName());
        spWrite.putString("member_uid", club.getMember().getMemberUid());
        String upcoming_events_pages = new Gson().toJson(club.getUpcomingEvents());
        spWrite.putString("upcoming_events_pages", upcoming_events_pages);
        spWrite.putString("UK_LOGIN_COOKIE", GeniusApi.getRecentSessionCookie(this));
        spWrite.putInt("number_of_clubs", clubList.size());
        spWrite.putString("user_name", mUsernameEdit.getText().toString());
        spWrite.putString("user_password", mPasswordEdit.getText().toString());
        spWrite.apply();

    }

    /**
     * Hides the keyboard, validates, then chooses the request. checkForm guarantees a GGID
     * whenever either account field is blank. For example, user "a" with an empty password and
     * GGID "X1" goes to submitLoginForm, while user "a" with password "b" goes to signInUK
     * whatever the GGID holds.
     */
    private void submitForm() {
        clicked_action = "login";
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);

        String userName = mUsernameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();

        if (checkForm()) {
            if (userName.equals("") || password.equals("")) {
                submitLoginForm();
            } else {
                clicked_action = "login_uk";
                signInUK();
            }
        }

    }

    /**
     * Called for each update of a service task. For result code 3 the progress dialog opens; codes
     * 4 and 5 dismiss it and handle the reply. Within each code, clicked_action picks the branch.
     */
    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle data) {
        super.onServiceResult(task, resultCode, data);

        switch (resultCode) {
            case 4: {

                // Club-login reply; LoginHandlerUK holds the parsed response statically.
                // Dismissing throws when mProgressDialog is still null, so that failure is
                // ignored.
                if (clicked_action != null && clicked_action.equals("login_uk")) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    LoginHandlerUK.ResponseUK uk_response;
                    if (LoginHandlerUK.getUkResponse() != null) {
                        uk_response = LoginHandlerUK.getUkResponse();
                        LoginHandlerUK.UkUser ukUser = uk_response.ukUser;
                        // If ukUser.id is not numeric, Integer.valueOf throws and user keeps its
                        // earlier value, which may be null.
                        try {

                            user = new User(Integer.valueOf(ukUser.id), ukUser.email, ukUser.ggid,
                                    ukUser.need_upgrade, ukUser.ggid_type,
                                    ukUser.can_mobile_apps, ukUser.first_name,
                                    ukUser.last_name, ukUser.photo);
                        } catch (Exception e) {
                        }

                        clubList = uk_response.ukClubs;

                        // One club: its colors and logo are saved for the next launch, then the
                        // user is routed. Without club product access the code retries as a plain
                        // LOGIN with the same fields. With access, a stored handicap network id
                        // skips the CDH number screen.
                        if (clubList.size() == 1) {
                            mDistanceUnits = clubList.get(0).getDistanceUnits();
                            String logo_url = uk_response.ukClubs.get(0).getLogoUrl();
                            String red_code = uk_response.ukClubs.get(0).getRedCode();
                            String blue_code = uk_response.ukClubs.get(0).getBlueCode();
                            String green_code = uk_response.ukClubs.get(0).getGreenCode();
                            colorsMState.edit().putString(LEAGUE_RED_CODE, red_code)
                                    .putString(LEAGUE_GREEN_CODE, green_code)
                                    .putString(LEAGUE_BLUE_CODE, blue_code)
                                    .putString(LEAGUE_BRANDED_LOGO_URL, logo_url)
                                    .apply();
                            if (!clubList.get(0).hasAccessToClubProduct()) {
                                clicked_action = "login";
                                submitLoginForm();
                            } else {
                                if (hasCdhNumber(clubList.get(0).getName())) {
                                    //no ask cdh
                                    startHomeActivity();
                                } else {
                                    startCdhNumberActivity();
                                }
                            }
                        } else {
                            // No clubs falls back to the plain LOGIN request, and two or more go
                            // to club selection. clicked_action is switched to "login" before the
                            // request so its reply is handled in the GGID branch.
                            if (clubList.size() == 0) {
                                clicked_action = "login";
                                submitLoginForm();
                            } else {
                                startSelectClubActivity();
                            }
                        }
                    } else {
                        // A null parsed response means the sign-in failed. removeDialog discards
                        // any cached dialog, so onCreateDialog rebuilds it with the new mErrorMsg.
                        mErrorMsg = LoginHandlerUK.errorMessage();
                        removeDialog(DIALOG_LOGIN_ERROR);
                        showDialog(DIALOG_LOGIN_ERROR);
                    }

                } else if (clicked_action != null && clicked_action.equals("login")) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    // GGID reply. A message equal to the scoring-stations-not-enabled string is
                    // shown only as a toast, and the user stays on this screen.
                    ggidResponse = data.getParcelable("ggid_response");
                    if (ggidResponse != null && ggidResponse.message != null &&
                            ggidResponse.message.equals(getString(R.string.scoring_stations_not_enabled_message))) {
                        Toast.makeText(this, ggidResponse.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //region Ggid
                    if (ggidResponse != null) {
                        // canMobileApps is compared with the string "false"; any other value
                        // proceeds. A player GGID is written back upper-case and opens the
                        // scorecard description. Other types reset the inherited league fields and
                        // open GgidActivity with league id 0 and an empty league name.
                        if (ggidResponse.canMobileApps.equals("false")) {
                            removeDialog(DIALOG_NO_LEAGUE);
                            showDialog(DIALOG_NO_LEAGUE);
                        } else {
                            mDistanceUnits = ggidResponse.distance_units;
                            if (ggidResponse.ggidType.equals("player")) {
                                mGgidEdit.setText(ggidResponse.ggid.toUpperCase());
                                showScoringStationDescriptionActivity(ggidResponse, this);
                            } else {
                                Intent intent = new Intent(this, GgidActivity.class);
                                mLeagueId = 0;
                                mLeagueName = null;
                                intent.putExtra("ggid_response", ggidResponse);
                                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", 0);
                                intent.putExtra("league_id", 0);
                                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", "");
                                intent.putExtra("league_name", "");
                                startGeniusActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // No GGID response: distance units are taken from the bundle if present,
                        // then the single league or the league list opens.
                        try {
                            mDistanceUnits = data.getString("distance_units");
                        } catch (Exception e) {
                        }
                        showLeagueList(this);
                    }
                    //endregion
                } else {
                    // Any other clicked_action, as after a password-reset request, only shows
                    // ResetPasswordHandler.message.
                    Toast.makeText(this, ResetPasswordHandler.message, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5: {
                // Error reply for a login request. Error code 5 shows the server message, in
                // DIALOG_OPEN_GTG when the bundle's open_gtg flag is set. Code 16 offers an app
                // update and 17 reports no mobile access. Any other code offers retry or quit.
                if (clicked_action != null &&
                        (clicked_action.equals("login_uk") || clicked_action.equals("login"))) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    final int ERROR_CODE =
                            task.getMostRecentResult().getErrorCode();
                    switch (ERROR_CODE) {
                        case 5:
                            mErrorMsg = task.getMostRecentResult().getMessage();

                            if (data.getBoolean("open_gtg")) {
                                removeDialog(DIALOG_OPEN_GTG);
                                showDialog(DIALOG_OPEN_GTG);
                            } else {
                                removeDialog(DIALOG_LOGIN_ERROR);
                                showDialog(DIALOG_LOGIN_ERROR);
                            }

                            break;
                        case 16:
                            removeDialog(DIALOG_MARKET_UPDATE);
                            showDialog(DIALOG_MARKET_UPDATE);
                            break;
                        case 17:
                            removeDialog(DIALOG_NO_LEAGUE);
                            showDialog(DIALOG_NO_LEAGUE);
                            break;
                        default:
                            // Not removed first, so a dialog built earlier for this id is shown
                            // again. Its text depends on no changing state.
                            showDialog(DIALOG_NETWORK_ERROR);
                            break;
                    }
                } else {
                    Toast.makeText(this, ResetPasswordHandler.message, Toast.LENGTH_SHORT).show();
                }

                break;
            }
            // Shows a non-cancelable, indeterminate progress dialog for login requests only; a
            // password reset runs without one.
            case 3: {
                if (clicked_action != null) {
                    if (clicked_action.equals("login_uk") || clicked_action.equals("login")) {
                        mProgressDialog = ProgressDialog.show(LoginActivity.this, null,
                                getString(R.string.login_progress), true, false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only the exact string "Meters" selects metric labels; null or any other string falls back to
     * yards. short_ picks the abbreviated string, so "Meters" with short_ true returns
     * R.string.mts_text.
     */
    public static String getDistanceUnits(Context context, boolean short_) {
        if (mDistanceUnits == null) {
            if (short_) {
                return context.getString(R.string.yds_text);
            }
            return context.getString(R.string.yardage_text);
        }
        switch (mDistanceUnits) {
            case "Meters": {
                if (short_) {
                    return context.getString(R.string.mts_text);
                }
                return context.getString(R.string.meter_text);
            }
            default: {

                if (short_) {
                    return context.getString(R.string.yds_text);
                }
                return context.getString(R.string.yardage_text);
            }

        }
    }


    /**
     * Public and static; it takes the activity to start from and finishes it afterwards. Player
     * GGIDs open the digital scorecard description with marker and pairing extras and replace
     * player_choice_list. Other types open the scoring station description and add the dcp extras
     * only when id_dcp is true. Both get the shared round extras.
     */
    public static void showScoringStationDescriptionActivity(LoginHandler.GgidResponse ggidResponse, GeniusActivity context) {
        Intent sIntent;
        if (ggidResponse.ggidType.equals("player")) {
            sIntent = new Intent(context, DigitalScorecardsDescriptionActivity.class);
            player_choice_list = ggidResponse.players;
            sIntent.putExtra("marker_for_message", ggidResponse.marker_for_message);
            sIntent.putExtra("player_marker_message", ggidResponse.player_marker_message);
            sIntent.putExtra("number_of_markers", ggidResponse.number_of_markers);
            sIntent.putExtra("is_manager_choice", ggidResponse.is_manager_choice);
            sIntent.putExtra("digital_scorecard_id", ggidResponse.digital_scorecard_id);
            sIntent.putExtra("player_name", ggidResponse.player_name);
            sIntent.putExtra("player_id", ggidResponse.player_id);
            sIntent.putExtra("foursome_id", ggidResponse.foursome_id);
            sIntent.putExtra("show_players_in_pairs", ggidResponse.show_players_in_pairs);
            sIntent.putExtra("number_of_players_in_pairs", ggidResponse.number_of_players_in_pairs);
        } else {
            sIntent = new Intent(context, ScoringStationsDescriptionActivity.class);
            if (ggidResponse.id_dcp) {
                sIntent.putExtra("id_dcp", ggidResponse.id_dcp);
                sIntent.putExtra("dcp_type", ggidResponse.dcp_type);
                sIntent.putExtra("dcp_skill_chip", ggidResponse.dcp_skill_chip);
                sIntent.putExtra("dcp_skill_putt", ggidResponse.dcp_skill_putt);
                sIntent.putExtra("dcp_skill_drive", ggidResponse.dcp_skill_drive);
            }
        }
        sIntent.putExtra("ggid_response", ggidResponse);
        sIntent.putExtra(SS_LEAGUE_NAME, ggidResponse.leagueName);
        sIntent.putExtra(SS_COURSE_NAME, ggidResponse.courseName);
        sIntent.putExtra(SS_ROUND_DATE, ggidResponse.roundDate);
        sIntent.putExtra(SS_SCORING_STATION_NAME, ggidResponse.scoringRange);
        sIntent.putExtra(SS_ROUND_ID, ggidResponse.roundId);
        sIntent.putExtra(SS_CAN_EDIT, ggidResponse.canEdit);
        sIntent.putExtra(SS_TYPE, ggidResponse.scoringType);
        sIntent.putExtra(SS_EXTRA_HOLES_TYPE, ggidResponse.extraHolesType);
        sIntent.putExtra(SS_ROUND_NAME, ggidResponse.roundName);
        sIntent.putExtra(IS_VERIFICATION_STATION, ggidResponse.is_verification_station);
        sIntent.putExtra(CAN_ENTER_AFTER_VERIFICATION, ggidResponse.can_enter_after_verification);
        sIntent.putExtra(DISPLAY_EXISTING_SCORES, ggidResponse.display_existing_scores);
        sIntent.putExtra(IS_PACE_OF_PLAY, ggidResponse.is_pace_of_play);
        sIntent.putExtra(PACE_OF_PLAY_CHECKPOINT_ID, ggidResponse.pace_of_play_checkpoint_id);
        context.startGeniusActivity(sIntent);
        context.finish();
    }


    /**
     * Convenience overloads: no round to forward to (0) and no GGID flag (null).
     */
    public static void showLeagueList(final GeniusActivity context) {
        showLeagueList(context, 0, null);
    }

    public static void showLeagueList(final GgidActivity activity, final String USER_TO_BE_RECOGNIZED) {
        showLeagueList(activity, 0, USER_TO_BE_RECOGNIZED);
    }

    /**
     * Queries the local League table. With exactly one row, its colors and logo are committed to
     * league_colors and DashboardActivity opens on that league. With zero rows, several rows or a
     * null cursor, LeagueListActivity opens. The calling activity finishes either way, and the
     * cursor is closed on both paths.
     */
    public static void showLeagueList(final GeniusActivity activity, long roundId, final String USER_TO_BE_RECOGNIZED) {

        final ContentResolver resolver = activity.getContentResolver();
        final Cursor cursor = resolver.query(
                GeniusModel.League.CONTENT_URI, LeagueCheckQuery.PROJECTION,
                null, null, null);

        if (cursor != null) {
            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                final long LEAGUE_ID =
                        cursor.getLong(LeagueCheckQuery.LEAGUE_ID);

                final String LEAGUE_NAME =
                        cursor.getString(LeagueCheckQuery.NAME);

                final boolean CAN_MANAGE =
                        cursor.getInt(LeagueCheckQuery.CAN_MANAGE) == 1;

                final String RED_CODE =
                        cursor.getString(LeagueCheckQuery.RED_CODE);
                final String GREEN_CODE =
                        cursor.getString(LeagueCheckQuery.GREEN_CODE);
                final String BLUE_CODE =
                        cursor.getString(LeagueCheckQuery.BLUE_CODE);
                final String BRANDED_LOGO_URL =
                        cursor.getString(LeagueCheckQuery.BRANDED_LOGO_URL);

                // commit is synchronous, so the colors are stored before the dashboard is started.
                // This line needs colorsMState, which only LoginActivity.onCreate assigns.
                colorsMState.edit().putString(LEAGUE_RED_CODE, RED_CODE)
                        .putString(LEAGUE_GREEN_CODE, GREEN_CODE)
                        .putString(LEAGUE_BLUE_CODE, BLUE_CODE)
                        .putString(LEAGUE_BRANDED_LOGO_URL, BRANDED_LOGO_URL)
                        .commit();
                Intent intent = new Intent(activity, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", LEAGUE_ID);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", LEAGUE_NAME);
                intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", CAN_MANAGE);
                intent.putExtra("onlyOneLeague", true);
                // Only whether USER_TO_BE_RECOGNIZED is non-null matters; its text is not passed
                // on. A roundId of 0 or below adds no forward extra.
                if (USER_TO_BE_RECOGNIZED != null) {
                    intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", true);
                }
                if (roundId > 0) {
                    intent.putExtra("forward_to_round_id", roundId);
                }
                activity.startActivity(intent);
                cursor.close();
                activity.finish();
                return;
            }
            cursor.close();
        }

        activity.startGeniusActivity(new Intent(activity,
                LeagueListActivity.class));
        activity.finish();
    }

    /**
     * Plain LOGIN request carrying all three fields. It serves GGID sign-in and the fallback after
     * a club reply without a usable club. Its reply is read by onServiceResult's "login" branch,
     * so callers set clicked_action to "login" first.
     */
    private void submitLoginForm() {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.LOGIN");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.USERNAME",
                mUsernameEdit.getText().toString());
        intent.putExtra("com.alrilio.android.leaguegenius.extra.PASSWORD",
                mPasswordEdit.getText().toString());

        loginCredentials = mUsernameEdit.getText().toString().equals("") ?
                mGgidEdit.getText().toString() : mUsernameEdit.getText().toString();


        intent.putExtra("com.alrilio.android.leaguegenius.extra.GGID",
                mGgidEdit.getText().toString());
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startGeniusTask(SERVICE_REQUEST_LOGIN, intent);
    }

    /**
     * Passes with a GGID, or with both a username and a password. For example, a username alone
     * gives the empty password-or-GGID toast, and a password alone gives the empty email-or-GGID
     * toast.
     */
    private boolean checkForm() {
        if (isEmpty(mUsernameEdit) && isEmpty(mPasswordEdit) && isEmpty(mGgidEdit)) {
            Toast.makeText(this, R.string.login_empty_all, Toast.LENGTH_SHORT).show();
        } else if (isEmpty(mPasswordEdit) && isEmpty(mGgidEdit)) {
            Toast.makeText(this, R.string.login_empty_pass_ggid, Toast.LENGTH_SHORT).show();
        } else if (isEmpty(mUsernameEdit) && isEmpty(mGgidEdit)) {
            Toast.makeText(this, R.string.login_empty_email_ggid, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * TextUtils.isEmpty is true only for zero length, so a field holding " " counts as filled.
     */
    private boolean isEmpty(EditText et) {
        return TextUtils.isEmpty(et.getText().toString());
    }

    /**
     * Empties the app cache directory. Any exception is swallowed so onCreate carries on.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child that cannot be deleted,
     * leaving the rest. It also returns false for null or a path that does not exist.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * White status bar with the light-status-bar flag, which draws dark icons; both need API 23.
     * Translucency must be cleared and bar backgrounds drawn for setStatusBarColor to take effect.
     */
    @RequiresApi(api = 23)
    private void setStatusBar() {
        Window window = getWindow();

        //set status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));

        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The Activity builds each id once and caches it until removeDialog is called. That is why
     * callers remove the message-bearing dialogs before showing them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NETWORK_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_timeout_title))
                        .setMessage(getString(R.string.dialog_timeout_msg))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton(
                                getString(R.string.dialog_timeout_btn_retry),
                                new DialogInterface.OnClickListener() {
                                    // Retry repeats the last login kind: signInUK for "login_uk",
                                    // otherwise the plain LOGIN request.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if ("login_uk".equals(clicked_action)) {
                                            signInUK();
                                        } else {
                                            submitLoginForm();
                                        }
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.dialog_timeout_btn_quit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
            case DIALOG_MARKET_UPDATE:
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_update_title))
                        .setMessage(getString(R.string.dialog_update_msg))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancelling the update dialog, like choosing later, continues to
                            // showLeagueList.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showLeagueList(LoginActivity.this);
                            }
                        })
                        .setPositiveButton(
                                getString(R.string.dialog_update_btn_update),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the store listing for this app's own package
                                        // through the market: scheme, then closes the login
                                        // screen.
                                        final String MARKET_URI =
                                                "market://details?id=" + getPackageName();
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW, Uri.parse(MARKET_URI));
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.dialog_update_btn_later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLeagueList(LoginActivity.this);
                                    }
                                }).create();
            case DIALOG_LOGIN_ERROR:

                // Fallback text for when no server message was set: a no-user message after a club
                // login, a generic error otherwise.
                String ERROR_UK_MESSAGE = getResources().getString(R.string.error_has_occurred);
                if (clicked_action != null) {
                    if (clicked_action.equals("login_uk"))
                        ERROR_UK_MESSAGE = getResources().getString(R.string.uk_login_no_user);
                }
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_login_error_title))
                        .setMessage(mErrorMsg != null ? mErrorMsg : ERROR_UK_MESSAGE)
                        .setPositiveButton(
                                getString(R.string.dialog_login_error_btn_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
            case DIALOG_OPEN_GTG:
                return new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.dialog_open_gtg_title))
                        .setMessage(mErrorMsg)
                        .setPositiveButton(
                                getString(R.string.dialog_open_gtg_btn_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The yes button opens the store listing for a package id
                                        // other than this app's and finishes; no only closes the
                                        // dialog.
                                        final String MARKET_URI =
                                                "market://details?id=" + "com.alrilio.android.genius";
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(MARKET_URI));
                                        startActivity(intent);
                                        finish();

                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.dialog_open_gtg_btn_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
            case DIALOG_NO_LEAGUE:
                return new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.dialog_login_error_title))
                        .setMessage(R.string.no_mobile_apps_access)
                        .setPositiveButton(
                                getString(R.string.dialog_login_error_btn_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();


        }

        return super.onCreateDialog(id);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    /**
     * Column indexes into PROJECTION; each constant must equal its column's position, so NAME = 2
     * reads "league_name". Reordering the projection means updating the constants too. Column 0,
     * _id, has no constant.
     */
    public interface LeagueCheckQuery {

        String[] PROJECTION = new String[]{
                "_id",
                "league_id",
                "league_name",
                "logo_url",
                "can_manage",
                "red_code",
                "green_code",
                "blue_code",
                "branded_logo_url"
        };

        int LEAGUE_ID = 1;

        int NAME = 2;

        int LOGO_URL = 3;

        int CAN_MANAGE = 4;

        int RED_CODE = 5;

        int GREEN_CODE = 6;

        int BLUE_CODE = 7;

        int BRANDED_LOGO_URL = 8;
    }
}
