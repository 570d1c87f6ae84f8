/*
 * Shows the signed-in user the clubs passed in the launching intent and lets at most one be ticked
 * at a time. On confirm it routes onward according to the chosen club. getData reads the intent
 * extras and the stored league colour before clubListSetup builds one inflated row per club into
 * the shared view list; noClubSelected and selectClub then read the selection back from each row's
 * checkbox. Confirming either starts a background login through the service task machinery, whose
 * callbacks arrive in onServiceResult, or writes the user, the chosen club and the other clubs to
 * preferences and opens the home or handicap-number screen. The chosen club's colour codes and
 * logo URL are also written to the league colours preferences.
 */
package com.torsaza.Ui.Login;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.Club;
import com.torsaza.Model.User;
import com.torsaza.Ui.Dashboard.HomeActivity;
import com.alrilio.android.leaguegenius.client.LoginHandler;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.service.ServiceTask;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.GgidActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;
import com.alrilio.android.leaguegenius.ui.scoring_stations.ScoringStationsDescriptionActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectClubActivity extends GeniusActivity {

    // Service requests
    private static final int SERVICE_REQUEST_LOGIN = 1;
    /**
     * Returned by getServiceClientTag at the end of this class.
     */
    private static final String SERVICE_CLIENT_TAG = "select_club";

    // User
    private LinearLayout llClubs;
    private ProgressBar progressBar;
    private ProgressDialog mProgressDialog;
    /**
     * Clubs from the CLUB_LIST extra; selectClub matches a ticked row back to one of these by its
     * name, and storeClubsData writes every one except the chosen club.
     */
    private List<Club> clubList;
    /**
     * Rows built by createListItem, in clubList order. Selection state lives only in each row's
     * checkbox, so noClubSelected and selectClub read it back from these views.
     */
    private List<View> list;
    private Button btnConfirm;
    private TextView tvWelcomeUser;
    private User user;
    /**
     * userName and userPassword are only forwarded to the service login in goToOldFlow; userName
     * is also copied to LoginActivity.loginCredentials there.
     */
    private String userName;
    private String userPassword;
    /**
     * Confirm-button tint, built by getData from the stored RGB strings or from a fallback colour
     * resource.
     */
    private int appColor;
    /**
     * Editors for the user and other-clubs preferences, opened once in onCreate and reused by
     * storeUserData and storeClubsData.
     */
    private SharedPreferences.Editor spWrite;
    private SharedPreferences.Editor spWriteClubs;
    private static final String USER_PREFS = "USER_PREFS";
    private static final String CLUBS_PREFS = "CLUBS_PREFS";
    private ImageView ivUpButtonSelectClub;
    /**
     * Both constants name the same preferences file: getData reads colours through the first, and
     * onCreate opens the second into colorsMState.
     */
    private static final String STATE_PREFS_NAME_FOR_COLORS = "league_colors";
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static final String LEAGUE_RED_CODE = "red_code";
    private static final String LEAGUE_GREEN_CODE = "green_code";
    private static final String LEAGUE_BLUE_CODE = "blue_code";
    private static final String LEAGUE_BRANDED_LOGO_URL = "branded_logo_url";
    /**
     * Static, assigned in onCreate and written by selectClub with the chosen club's colours and
     * logo URL.
     */
    private static SharedPreferences colorsMState;

    // Scoring station
    private static final String SS_COURSE_NAME = "course_name";
    private static final String SS_LEAGUE_NAME = "league_name";
    private static final String SS_SCORING_STATION_NAME = "scoringStation";
    private static final String SS_ROUND_DATE = "round_date";
    private static final String SS_ROUND_ID = "roundId";
    private static final String SS_CAN_EDIT = "can_edit";
    private static final String SS_TYPE = "type";
    private static final String SS_EXTRA_HOLES_TYPE = "extra_holes_type";
    private static final String SS_ROUND_NAME = "round_name";
    private static final String IS_VERIFICATION_STATION = "is_verification_station";
    private static final String CAN_ENTER_AFTER_VERIFICATION =  "can_enter_after_verification";
    private static final String DISPLAY_EXISTING_SCORES =  "display_existing_scores";

    /**
     * Public static list that showScoringStationDescriptionActivity overwrites with the response's
     * players in the player branch.
     */
    public static ArrayList<ContentValues> player_choice_list = new ArrayList<>();

    private static final String SCORING_STATION_TYPE = "scoring_station";





    /**
     * Order matters here: getData must fill user, clubList and appColor before setLeagueColor
     * tints the button and clubListSetup reads the user's first name and builds the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_club);
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white,true);
        }
        llClubs = findViewById(R.id.llClubs);
        progressBar = findViewById(R.id.progressBarSelectClub);
        btnConfirm = findViewById(R.id.btnConfirm);
        tvWelcomeUser = findViewById(R.id.tvWelcomeUser);
        ivUpButtonSelectClub = findViewById(R.id.ivUpButtonSelectClub);
        spWrite = getSharedPreferences(USER_PREFS,MODE_PRIVATE).edit();
        spWriteClubs = getSharedPreferences(CLUBS_PREFS, MODE_PRIVATE).edit();
        colorsMState = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
        // Empties the other-clubs preferences up front, so numbered keys left from an earlier
        // session with more clubs do not survive beside the ones storeClubsData numbers from 1.
        spWriteClubs.clear().apply();
        progressBar.setProgress(50);
        list = new ArrayList<>();

        getData();
        setLeagueColor();
        clubListSetup();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectClub();
            }
        });

        ivUpButtonSelectClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts the confirm button disabled and untinted while nothing is ticked; the row and
        // checkbox listeners turn it back on once a club is chosen.
        if (noClubSelected()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnConfirm.setBackgroundTintList(null);
            }
            btnConfirm.setEnabled(false);

        }
    }

    /**
     * Reads the launch extras; the unchecked cast of CLUB_LIST requires the caller to have put a
     * serializable List of Club.
     */
    private void getData() {
        user = (User) getIntent().getSerializableExtra("USER");
        clubList = (List<Club>) getIntent().getSerializableExtra("CLUB_LIST");
        userName = getIntent().getStringExtra("USER_NAME");
        userPassword = getIntent().getStringExtra("USER_PASSWORD");
        SharedPreferences colorsMState = getSharedPreferences(STATE_PREFS_NAME_FOR_COLORS, MODE_PRIVATE);

        // Each colour channel is stored as a decimal string. A missing key gives null, and
        // Integer.parseInt(null) throws NumberFormatException, so a run with no stored colours
        // lands in the catch. Example: strings 200, 16 and 46 give Color.rgb(200, 16, 46).
        try{
            appColor = Color.rgb(Integer.parseInt(colorsMState.getString(LEAGUE_RED_CODE, null)),
                    Integer.parseInt(colorsMState.getString(LEAGUE_GREEN_CODE, null)),
                    Integer.parseInt(colorsMState.getString(LEAGUE_BLUE_CODE,null)));
        }
        catch (Exception ex){
            // The fallback depends on the package name: that one package id gets the red resource,
            // and every other package gets the orange one.
            if (getPackageName().equals("com.golfgenius.android.usgatm")){
                appColor = getResources().getColor(R.color.genius_red);
            }
            else {
                appColor = getResources().getColor(R.color.genius_orange);
            }

        }

    }

    /**
     * Branches on requestCode: 3 opens a progress dialog, 4 handles a response carried in extras,
     * and 5 reports an error from the task's latest result. Any other code does nothing beyond the
     * superclass call.
     */
    @Override
    public void onServiceResult (final ServiceTask task, final int requestCode, final Bundle extras) {
        super.onServiceResult(task, requestCode, extras);

        switch (requestCode) {
            case 3:
                // Indeterminate and not cancelable (true, false), so the user waits until case 4
                // or 5 dismisses it.
                mProgressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress), true, false);
                return;

            case 4:
                try {
                    // mProgressDialog stays null if case 3 never ran for this instance; the empty
                    // catch swallows the resulting exception so the response is still handled.
                    mProgressDialog.dismiss();
                } catch (Exception e) { }
                LoginHandler.GgidResponse ggidResponse = extras.getParcelable("ggid_response");
                // Assigned to LoginActivity's static field before any branch, so it is set even
                // when the response is null.
                LoginActivity.ggidResponse = ggidResponse;
                // A message equal to the scoring-stations-not-enabled string only shows a toast,
                // and this screen stays open.
                if (ggidResponse != null && ggidResponse.message != null && ggidResponse.message.equals(getString(R.string.scoring_stations_not_enabled_message))) {
                    Toast.makeText(this, ggidResponse.message, Toast.LENGTH_LONG).show();
                } else {
                    if (ggidResponse != null) {

                        // canMobileApps is compared as the string "false". A player type goes to
                        // the description screens; any other type opens GgidActivity with league
                        // id 0 and empty league names after clearing the inherited league fields.
                        if (ggidResponse.canMobileApps.equals("false")) {
                            Toast.makeText(this, getString(R.string.no_leagues_available), Toast.LENGTH_LONG).show();
                        } else if (ggidResponse.ggidType.equals("player")) {
                            showScoringStationDescriptionActivity(ggidResponse, this);
                        } else {
                            final Intent intent = new Intent(this, GgidActivity.class);
                            mLeagueId = 0L;
                            mLeagueName = null;
                            intent.putExtra("ggid_response", ggidResponse);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", 0);
                            intent.putExtra("league_id", 0);
                            intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", "");
                            intent.putExtra("league_name", "");
                            startGeniusActivity(intent);
                            finish();
                        }
                    } else {
                        // With no response at all, this falls back to LoginActivity's league list.
                        LoginActivity.showLeagueList(this);
                    }
                }
                return;
            case 5:
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) { }

                // Error codes come from the task's most recent result; 16 and 17 get their own
                // messages, and anything else shows the timeout title.
                int error = task.getMostRecentResult().getErrorCode();


                switch (error) {

                    case 16:
                        Toast.makeText(this, getString(R.string.application_needs_to_be_upgraded), Toast.LENGTH_LONG).show();
                        break;
                    case 17:
                        Toast.makeText(this, getString(R.string.no_leagues_available), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(this, getString(R.string.dialog_timeout_title), Toast.LENGTH_LONG).show();

                }
        }
    }

    /**
     * Static, so any GeniusActivity can call it; it starts the next screen from ga and then
     * finishes ga. The player type goes to the digital scorecards screen with marker and pairing
     * extras, and every other type goes to the scoring stations screen. Both targets get the
     * shared round and station extras added below.
     */
    public static void showScoringStationDescriptionActivity(LoginHandler.GgidResponse ggidResponse, GeniusActivity ga) {
        Intent intent;

        if (ggidResponse.ggidType.equals( "player")) {

            intent = new Intent(ga, DigitalScorecardsDescriptionActivity.class);
            // The players are passed through this static list, not through the intent.
            player_choice_list = ggidResponse.players;
            intent.putExtra("marker_for_message", ggidResponse.marker_for_message);
            intent.putExtra("player_marker_message", ggidResponse.player_marker_message);
            intent.putExtra("number_of_markers", ggidResponse.number_of_markers);
            intent.putExtra("is_manager_choice", ggidResponse.is_manager_choice);
            intent.putExtra("digital_scorecard_id", ggidResponse.digital_scorecard_id);
            intent.putExtra("player_name", ggidResponse.player_name);
            intent.putExtra("player_id", ggidResponse.player_id);
            intent.putExtra("foursome_id", ggidResponse.foursome_id);
            intent.putExtra("show_players_in_pairs", ggidResponse.show_players_in_pairs);
            intent.putExtra("number_of_players_in_pairs", ggidResponse.number_of_players_in_pairs);

        }
        else {

            intent = new Intent(ga, ScoringStationsDescriptionActivity.class);
        }

        // Extras common to both targets, keyed by this class's SS_ and related constants.
        intent.putExtra("ggid_response", ggidResponse);
        intent.putExtra(SS_LEAGUE_NAME, ggidResponse.leagueName);
        intent.putExtra(SS_COURSE_NAME, ggidResponse.courseName);
        intent.putExtra(SS_ROUND_DATE, ggidResponse.roundDate);
        intent.putExtra(SS_SCORING_STATION_NAME, ggidResponse.scoringRange);
        intent.putExtra(SS_ROUND_ID, ggidResponse.roundId);
        intent.putExtra(SS_CAN_EDIT, ggidResponse.canEdit);
        intent.putExtra(SS_TYPE, ggidResponse.scoringType);
        intent.putExtra(SS_EXTRA_HOLES_TYPE, ggidResponse.extraHolesType);
        intent.putExtra(SS_ROUND_NAME, ggidResponse.roundName);
        intent.putExtra(IS_VERIFICATION_STATION, ggidResponse.is_verification_station);
        intent.putExtra(CAN_ENTER_AFTER_VERIFICATION, ggidResponse.can_enter_after_verification);
        intent.putExtra(DISPLAY_EXISTING_SCORES, ggidResponse.display_existing_scores);
        ga.startGeniusActivity(intent);
        ga.finish();
    }


    /**
     * Tints only from API 21, where setBackgroundTintList exists; on older devices the button
     * keeps its layout background.
     */
    private void setLeagueColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnConfirm.setBackgroundTintList(ColorStateList.valueOf(appColor));
        }
    }

    /**
     * Needs the USER extra, because user is dereferenced for the greeting. Every row is built into
     * list before any is added to llClubs.
     */
    private void clubListSetup() {

        String welcome = getString(R.string.welcome) + " " + user.getFirstName() + "!";
        tvWelcomeUser.setText(welcome);

        for (Club club : clubList) {
            list.add(createListItem(club));
        }

        for (View vi : list) {
            llClubs.addView(vi);
        }

    }

    /**
     * Inflates one club row with llClubs as the parent for layout params but does not attach it
     * (false). It then wires three listeners that keep at most one row ticked and keep the confirm
     * button in step with the selection. Finally it sizes the row from the screen metrics.
     */
    private View createListItem(Club club) {

        final View listItem = getLayoutInflater().inflate(R.layout.club_item, llClubs, false);

        TextView tvClubName = listItem.findViewById(R.id.tvClubName);
        tvClubName.setText(club.getName());

        ImageView ivClubLogo = listItem.findViewById(R.id.ivClubLogo);
        final CheckBox cbClubSelected = listItem.findViewById(R.id.cbClubSelected);
        final ConstraintLayout layout = listItem.findViewById(R.id.clClub);

        // By the time this runs, the checkbox has already toggled itself. It is therefore flipped
        // back, and the row's click handler then applies the selection rules.
        cbClubSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cbClubSelected.isChecked()) {
                    cbClubSelected.setChecked(false);
                } else{
                    cbClubSelected.setChecked(true);
                }
                listItem.performClick();
            }

        });


        // If there is no logo leave the space
        if (!club.getLogoUrl().isEmpty()) {
            // Picasso loads the URL asynchronously into the image view; getLogoUrl must not return
            // null, since isEmpty is called on it.
            Picasso.get().load(club.getLogoUrl()).into(ivClubLogo);
        } else {
            // Resource id 0 clears any image while the view keeps its space.
            ivClubLogo.setImageResource(0);
        }

        // Captures the same list object, not a copy, so rows created after this one are also
        // cleared when a selection changes.
        final List<View> views = list;



        // Row tap: a ticked row is unticked and unhighlighted. Otherwise every row, this one
        // included, is cleared before this one gets the border and the tick, so at most one row
        // stays selected.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbClubSelected.isChecked()) {
                    layout.setBackgroundResource(0);
                    cbClubSelected.setChecked(false);
                } else {
                    for (View vi : views) {
                        ConstraintLayout clUnselect = vi.findViewById(R.id.clClub);
                        CheckBox cb = vi.findViewById(R.id.cbClubSelected);
                        clUnselect.setBackgroundResource(0);
                        cb.setChecked(false);
                    }


                    layout.setBackgroundResource(R.drawable.cardview_border_uk_club);
                    cbClubSelected.setChecked(true);
                }

                // The confirm button is enabled and tinted only while some row is ticked.
                if (noClubSelected()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btnConfirm.setBackgroundTintList(null);
                    }
                    btnConfirm.setEnabled(false);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btnConfirm.setBackgroundTintList(ColorStateList.valueOf(appColor));
                    }
                    btnConfirm.setEnabled(true);
                }

            }
        });

        // Fires for any change of the checked state, including setChecked calls from the row
        // listener. When the box is ticked it clears every row and then re-ticks and highlights
        // this one; when it is unticked it drops the highlight. Either way it updates the confirm
        // button the same way the row listener does.
        cbClubSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(cbClubSelected.isChecked()) {
                    for (View vi : views) {
                        ConstraintLayout clUnselect = vi.findViewById(R.id.clClub);
                        CheckBox cb = vi.findViewById(R.id.cbClubSelected);
                        clUnselect.setBackgroundResource(0);
                        cb.setChecked(false);
                    }


                    layout.setBackgroundResource(R.drawable.cardview_border_uk_club);
                    cbClubSelected.setChecked(true);
                } else{
                    layout.setBackgroundResource(0);
                    cbClubSelected.setChecked(false);
                }

                if (noClubSelected()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btnConfirm.setBackgroundTintList(null);
                    }
                    btnConfirm.setEnabled(false);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btnConfirm.setBackgroundTintList(ColorStateList.valueOf(appColor));
                    }
                    btnConfirm.setEnabled(true);
                }
            }
        });

        // Row size comes from the screen in pixels: the height is 15% of the screen plus 16dp, the
        // width is 90% plus 16dp, and each side margin is 5% minus half the padding, which centres
        // the row.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Resources r = getResources();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int padding = Math.round( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics()) );
        // Example: a 1080x2340 screen at density 3 gives padding 48, a row of 1020 by 399 and
        // margins of 30, and 30 + 1020 + 30 = 1080. The integer division truncates each
        // percentage.
        int newHeight = height*15/100 + padding;
        int newWidth = width*90/100 + padding;
        int newMarginHorizontal = width*5/100 - padding/2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidth,newHeight);
        layoutParams.setMargins(newMarginHorizontal,0,newMarginHorizontal,0);
        listItem.setLayoutParams(layoutParams);


        return listItem;
    }

    /**
     * Acts on each ticked row; because the listeners keep at most one row ticked, normally one
     * club is handled.
     */
    private void selectClub() {


        for (View vi : list) {

            CheckBox cbClubSelected = vi.findViewById(R.id.cbClubSelected);

            if (cbClubSelected.isChecked()) {
                TextView tvClubName = vi.findViewById(R.id.tvClubName);
                String selectedClubName = tvClubName.getText().toString();

                // The row's displayed name is matched back to clubList. If two clubs share a name
                // the last match wins, and if none matches, this empty Club is used.
                Club selectedClub = new Club();

                for (Club club: clubList) {
                    if (club.getName().equals(selectedClubName)) {
                        selectedClub = club;
                    }
                }

                // Sets LoginActivity's static distance units from the chosen club.
                LoginActivity.mDistanceUnits = selectedClub.getDistanceUnits();

                String logoUrl = selectedClub.getLogoUrl();

                String red_code = selectedClub.getRedCode();
                String blue_code = selectedClub.getBlueCode();
                String green_code = selectedClub.getGreenCode();

                // Persists the chosen club's colour strings and logo URL under the keys that
                // getData reads on later launches.
                colorsMState.edit().putString(LEAGUE_RED_CODE, red_code).putString(LEAGUE_GREEN_CODE, green_code).
                        putString(LEAGUE_BLUE_CODE, blue_code).putString(LEAGUE_BRANDED_LOGO_URL, logoUrl).apply();

                // Clubs without club-product access go through the service login. Other clubs go
                // to HomeActivity if the member has a handicap network id, and to
                // CdhNumberActivity otherwise.
                if (!selectedClub.hasAccessToClubProduct()) {
                    goToOldFlow();
                } else {
                    if (hasCdhNumber(selectedClub)) {
                        startHomeActivity(selectedClub);
                    } else {
                        startCdhNumberActivity(selectedClub);
                    }
                }
            }
        }

    }

    /**
     * Starts the login action on GeniusService with the stored credentials and an empty GGID under
     * SERVICE_REQUEST_LOGIN; onServiceResult handles the service task callbacks.
     */
    private void goToOldFlow() {
        Intent intent = new Intent(this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.LOGIN");
        intent.putExtra("com.alrilio.android.leaguegenius.extra.USERNAME", userName);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.PASSWORD", userPassword);
        LoginActivity.loginCredentials = userName;
        intent.putExtra("com.alrilio.android.leaguegenius.extra.GGID", "");
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startGeniusTask(SERVICE_REQUEST_LOGIN, intent);
    }

    /**
     * Null and -1 both count as having no number, matching the -1 that storeUserData writes for a
     * null id.
     */
    private boolean hasCdhNumber(Club selectedClub) {

        boolean hasCdhNumber = true;

        if(selectedClub.getMember().getHandicapNetworkId() == null || selectedClub.getMember().getHandicapNetworkId() == -1) {
            hasCdhNumber = false;
        }

        return hasCdhNumber;
    }

    /**
     * Preferences are written before the next activity starts. This activity is not finished, so
     * going back returns here.
     */
    private void startCdhNumberActivity(Club selectedClub) {

        Intent intent = new Intent(this, CdhNumberActivity.class);
        intent.putExtra("SELECTED_CLUB", selectedClub);

        storeUserData(selectedClub);
        storeClubsData(selectedClub);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Passes no extras; the chosen club reaches the next screen only through the preferences
     * written just before.
     */
    private void startHomeActivity(Club selectedClub) {

        Intent intent = new Intent(this, HomeActivity.class);

        storeUserData(selectedClub);
        storeClubsData(selectedClub);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Stages user, chosen-club and member fields on the USER_PREFS editor and commits them in a
     * single apply, which writes asynchronously.
     */
    private void storeUserData(Club selectedClub) {

        spWrite.putInt("user_id", user.getId());
        spWrite.putString("user_email", user.getEmail());
        spWrite.putString("user_ggid", user.getGgId());
        spWrite.putBoolean("user_needs_upgrade", user.needsUpgrade());
        spWrite.putString("user_ggid_type", user.getGgIdType());
        spWrite.putBoolean("user_can_mobile_apps", user.getCanMobileApps());
        spWrite.putString("user_first_name", user.getFirstName());
        spWrite.putString("user_last_name", user.getLastName());
        spWrite.putString("user_photo", user.getPhoto());

        spWrite.putInt("club_id", selectedClub.getId());
        spWrite.putString("club_name", selectedClub.getName());
        spWrite.putString("club_logo_url", selectedClub.getLogoUrl());
        spWrite.putBoolean("club_access_to_club_product", selectedClub.hasAccessToClubProduct());
        spWrite.putBoolean("club_access_to_post_supplemental_scores", selectedClub.hasAccessToPostSupplementalScores());
        spWrite.putString("club_registration_league_id", selectedClub.getRegistration_league_id());

        spWrite.putString("red_code", selectedClub.getRedCode());
        spWrite.putString("green_code", selectedClub.getGreenCode());
        spWrite.putString("blue_code", selectedClub.getBlueCode());
        spWrite.putString("country", selectedClub.getCountry());
        spWrite.putString("distance_units", selectedClub.getDistanceUnits());




        spWrite.putLong("member_id", selectedClub.getMember().getId());
        spWrite.putString("member_full_name", selectedClub.getMember().getFullName());

        // A null network id is stored as -1, the value read as "no WHS number".
        if (selectedClub.getMember().getHandicapNetworkId() == null) {
            spWrite.putInt("member_handicap_network_id", -1);
        } else {
            spWrite.putInt("member_handicap_network_id", selectedClub.getMember().getHandicapNetworkId());
        }

        spWrite.putString("member_handicap_index", selectedClub.getMember().getHandicapIndex());
        spWrite.putString("member_first_name", selectedClub.getMember().getFirstName());
        spWrite.putString("member_last_name", selectedClub.getMember().getLastName());
        spWrite.putString("member_uid", selectedClub.getMember().getMemberUid());

        // Upcoming events are stored as a Gson JSON string, since preferences hold only primitives
        // and strings.
        String upcomingEvents = new Gson().toJson(selectedClub.getUpcomingEvents());
        spWrite.putString("upcoming_events_pages", upcomingEvents);

        // number_of_clubs counts every club, including the chosen one, while CLUBS_PREFS holds one
        // fewer numbered set.
        spWrite.putInt("number_of_clubs", clubList.size());

        spWrite.apply();
    }

    /**
     * Writes every club except the chosen one under keys suffixed 1, 2 and so on, and skips the
     * chosen id without leaving a gap. Example: for clubs with ids 7, 9 and 12 with 9 chosen, club
     * 7 gets suffix 1 and club 12 gets suffix 2.
     */
    private void storeClubsData(Club selectedClub) {
        int counter = 1;


        for(Club club: clubList) {
            // Ids are compared by value with equals.
            if(!club.getId().equals(selectedClub.getId())) {
                spWriteClubs.putInt("club_id"+counter, club.getId());
                spWriteClubs.putString("club_name"+counter, club.getName());
                spWriteClubs.putString("club_logo_url"+counter, club.getLogoUrl());
                spWriteClubs.putBoolean("club_access_to_club_product"+counter, club.hasAccessToClubProduct());
                spWriteClubs.putBoolean("club_access_to_post_supplemental_scores" + counter, club.hasAccessToPostSupplementalScores());
                spWriteClubs.putString("club_registration_league_id" + counter, club.getRegistration_league_id());
                spWriteClubs.putString("red_code"+counter, club.getRedCode());
                spWriteClubs.putString("green_code"+counter, club.getGreenCode());
                spWriteClubs.putString("blue_code"+counter, club.getBlueCode());
                spWriteClubs.putString("country"+counter, club.getCountry());
                spWriteClubs.putString("distance_units"+counter, club.getDistanceUnits());
                spWriteClubs.putLong("member_id" + counter, club.getMember().getId());
                spWriteClubs.putString("member_full_name" + counter, club.getMember().getFullName());

                // Same null-to-minus-one rule as in storeUserData.
                if (club.getMember().getHandicapNetworkId() == null) {
                    spWriteClubs.putInt("member_handicap_network_id" + counter, -1);
                } else {
                    spWriteClubs.putInt("member_handicap_network_id" + counter, club.getMember().getHandicapNetworkId());
                }

                spWriteClubs.putString("member_handicap_index" + counter, club.getMember().getHandicapIndex());
                spWriteClubs.putString("member_first_name" + counter, club.getMember().getFirstName());
                spWriteClubs.putString("member_last_name" + counter, club.getMember().getLastName());
                spWriteClubs.putString("member_uid" + counter, club.getMember().getMemberUid());

                String upcomingEvents = new Gson().toJson(club.getUpcomingEvents());
                spWriteClubs.putString("upcoming_events_pages" + counter, upcomingEvents);

                counter++;

            }
        }

        spWriteClubs.apply();
    }

    /**
     * Returns false at the first ticked row; with an empty list it returns true.
     */
    private boolean noClubSelected() {
        boolean noSelection = true;
        for (View vi : list) {

            CheckBox cbClubSelected = vi.findViewById(R.id.cbClubSelected);

            if (cbClubSelected.isChecked()) {
                noSelection = false;
                return noSelection;
            }
        }
        return noSelection;
    }

    /**
     * Back only finishes, so the slide animation in finish plays.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Every finish, including the ones called from onServiceResult and
     * showScoringStationDescriptionActivity, gets the reverse slide.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }
}
