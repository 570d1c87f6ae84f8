/*
 * Lets a player pick a course, a tee and a 9 or 18 hole round from the course list and club passed
 * in the launching intent, then check in with the server and open the total-score screen. Course
 * and tee lists are shown by a separate pop-up activity, and when this screen resumes, onResume
 * reads the chosen name from a private preferences file. The `type` field records which list was
 * opened so onResume knows how to apply the name. The two hole cards act as a toggle that picks
 * the first tee of the matching hole type and refreshes the handicap text. Check-in sends the
 * member id, tee id, current UTC time and attester name through ServerAPI and, on an "ok" reply
 * with holes, opens TotalScoreActivity.
 */
package com.torsaza.Ui.Dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Model.Course;
import com.torsaza.Model.Tee;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseDetailsTotalScoreActivity extends GeniusActivity {

    /**
     * Returned by getServiceClientTag for the base activity.
     */
    private final static String SERVICE_CLIENT_TAG = "course_detail_total_score";

    /**
     * Courses read from the intent in getData; selectCourse builds the pop-up names from it and
     * onResume matches the returned name against it.
     */
    private List<Course> courseList;
    private Course selectedCourse;
    private Club selectedClub;
    private Tee selectedTee;

    /**
     * Reads the pop-up's result from the same preferences file that onCreate clears.
     */
    private SharedPreferences spReadSelection;
    /**
     * Holds course_text or tee_text while a pop-up is open and no_type_text otherwise, so onResume
     * applies a stored name only after this screen opened a list.
     */
    private String type;
    private int leagueColor;
    /**
     * Localized strings loaded once in onCreate; cancel_text is also the default when no selection
     * is stored, so a missing value is treated like a cancel.
     */
    private String no_type_text, tee_text, course_text, cancel_text;

    private LinearLayout llNavigation;
    private ImageView ivUpButton;
    private TextView etCourse, etTee, tvCourseHandicap;
    private CardView cvNineHoles, cvEighteenHoles;
    private EditText etAttester;
    private Button btnCheckIn;
    private ProgressDialog progressDialog;
    private ServerAPI serverAPI;
    /**
     * Builds the screen in a fixed order: clear old selections, read intent data, colour the
     * button, set up the hole cards, show the first course, then attach listeners.
     */
    @Override
    protected void onCreate (@Nullable final Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        super.setContentView ( R.layout.activity_course_details_total_score );
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setStatusBar(R.color.white, true);
        }
        no_type_text = getString ( R.string.no_type );
        course_text = getString ( R.string.tvCourse );
        tee_text = getString ( R.string.tee_text );
        cancel_text = getString ( R.string.cancel_text );

        // Starting with no_type_text makes the first onResume after creation skip selection
        // handling.
        type = no_type_text;
        //initiate view
        llNavigation = findViewById ( R.id.llNavigationCdTs );
        ivUpButton = findViewById ( R.id.ivUpButtonCdTs );
        etCourse = findViewById ( R.id.etCourseCdTs );
        etTee = findViewById ( R.id.etTeeCdTs );
        cvNineHoles = findViewById ( R.id.cvNineHolesCdTs );
        cvEighteenHoles = findViewById ( R.id.cvEighteenHolesCdTs );
        tvCourseHandicap = findViewById ( R.id.tvCourseHandicapCdTs );
        etAttester = findViewById ( R.id.etAttesterCdTs );
        btnCheckIn = findViewById(R.id.btnCheckInAndStartScoringCdTs);
        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();


        // Clears any stored selection from an earlier visit so it cannot be applied to this
        // screen's course list; commit writes synchronously before the file is read again below.
        SharedPreferences.Editor spEraseSelection = getSharedPreferences("course_tee_hole_selection_prefs", MODE_PRIVATE).edit ();
        spEraseSelection.clear().commit ();

        spReadSelection = getSharedPreferences("course_tee_hole_selection_prefs", MODE_PRIVATE);
        populateBottomActionBarButtons ();
        //data
        getData();
        //update
        setLeagueColor();
        // cardSetup checks the box matching the first course, and refreshCourse relies on that
        // state to choose the tee group.
        cardSetup();
        refreshCourse();
        //listeners
        setSelectionListeners ();
        ivUpButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (final View v) {
                onBackPressed ();
            }
        });
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        // Tapping the handicap line shows the selected tee's story text; the dialog's single
        // button only closes it.
        tvCourseHandicap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(CourseDetailsTotalScoreActivity.this)
                        .setMessage(CourseDetailsTotalScoreActivity.this.selectedTee.getStory())
                        .setPositiveButton(cancel_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

    }

    /**
     * Applies the name picked in the pop-up, if any, then resets `type`.
     */
    @Override
    protected void onResume () {
        super.onResume ();

        if (!type.equals ( no_type_text )) {
            if (type.equals ( course_text )) {
                // A course name not found in courseList leaves selectedCourse unchanged, but
                // refreshCourse still runs and resets the tee.
                String selectedCourseName = spReadSelection.getString ( "course_tee_hole_item_tag", cancel_text );
                if (!selectedCourseName.equals ( cancel_text )) {
                    for (Course client : courseList) {
                        if (client.getName().equals(selectedCourseName)) {
                            selectedCourse = client;
                            break;
                        }
                    }
                }
                // refreshCourse resets selectedTee to the first tee of the new course's group, so
                // a tee picked earlier does not carry over to another course.
                refreshCourse ();
            }
            if (type.equals ( tee_text )) {
                // Tee names are matched only against selectedCourse's tees; the first tee with
                // that name wins.
                String selectedTeeName = spReadSelection.getString ( "course_tee_hole_item_tag", cancel_text );
                if (!selectedTeeName.equals ( cancel_text )) {
                    for (Tee tee : selectedCourse.getTees()) {
                        if (tee.getName().equals(selectedTeeName)) {
                            selectedTee = tee;
                            break;
                        }
                    }
                }
                refreshTee ();
            }
            // Reset so later resumes, for example after returning from another app, do not
            // re-apply the same stored name.
            type = no_type_text;
        }
    }

    /**
     * For request code 2 with result data, opens WebViewActivity on the returned page id and
     * closes this screen.
     */
    @Override
    protected void onActivityResult (final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult ( requestCode, resultCode, data );
        if(requestCode == 2 && data != null) {
            final Intent intent = new Intent ( this, WebViewActivity.class );
            intent.putExtra ( "comes_from_menu",false);
            intent.putExtra ( "comes_from_home",true);
            intent.putExtra("page_id",data.getStringExtra("page_id"));
            intent.addFlags ( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity ( intent );
            finish();
        }
    }

    /**
     * Replaces whatever is in the navigation container with a fresh bottom bar fragment; on
     * tablets the container height is set to 140 pixels.
     */
    private void populateBottomActionBarButtons () {
        llNavigation.removeAllViews ();
        if (HomeActivity.isTablet) {
            llNavigation.getLayoutParams ().height = 140;
        }
        final BottomActionBarButtonsFragment fragment = new BottomActionBarButtonsFragment ();
        getFragmentManager ().beginTransaction ().add ( llNavigation.getId (), fragment ).commit ();
    }

    /**
     * The intent must carry a non-empty course list, since the first entry becomes the initial
     * course and get(0) throws on an empty list.
     */
    private void getData() {
        courseList = (List<Course>) getIntent().getSerializableExtra("COURSE_LIST");
        selectedClub = (Club) getIntent().getSerializableExtra("SELECTED_CLUB");
        selectedCourse = courseList.get(0);
    }

    /**
     * Sends the check-in request asynchronously behind a non-cancelable progress dialog; the
     * callback dismisses it on every outcome.
     */
    private void checkIn() {
        String cookie = GeniusApi.getRecentSessionCookie(this);
        Long membershipId = selectedClub.getMember().getId();
        Long teeId = selectedTee.getId();
        String teeTimeDate = getUtcDateAndTime();
        String attester = etAttester.getText().toString();

        progressDialog = ProgressDialog.show(this, null, getString(R.string.checking_you_in), true, false);
        // Outcomes: a non-2xx response shows a failure toast; a 2xx reply with no body or no holes
        // shows the round-in-progress toast; status "ok" opens the score screen; any other status
        // only dismisses the dialog.
        serverAPI.checkIn(cookie, membershipId, teeId, null, teeTimeDate, attester).enqueue(new Callback<CheckInData>() {
            @Override
            public void onResponse(Call<CheckInData> call, Response<CheckInData> response) {
                progressDialog.dismiss();
                if(response.isSuccessful()) {
                    CheckInData data = response.body();
                    if(data == null || data.getHoles() == null) {
                        Toast.makeText(CourseDetailsTotalScoreActivity.this, getString(R.string.general_play_round_in_progress), Toast.LENGTH_LONG).show();
                    } else if(data.getStatus().equals("ok")) {
                        startTotalScoreActivity(data);
                    }
                } else {
                    Toast.makeText(CourseDetailsTotalScoreActivity.this, getString(R.string.check_in_request_not_successful), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CheckInData> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CourseDetailsTotalScoreActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Formats the current instant as "yyyy-MM-dd HH:mm:ss" in UTC, independent of the device zone;
     * a clock reading 14:05:00 at UTC+2 gives a string ending in "12:05:00".
     */
    private String getUtcDateAndTime() {
        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(date);
    }

    private void setSelectionListeners () {
        etCourse.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (final View v) {
                selectCourse ();
            }
        } );
        etTee.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (final View v) {
                selectTee ();
            }
        } );
    }

    /**
     * Shows selectedCourse and resets selectedTee to its first tee of the available group. With
     * any "all_18" tee the 18 card is shown and checked; otherwise it is hidden, the 9 card is
     * checked and the first non-"all_18" tee is used. The course must have at least one tee, since
     * get(0) throws on an empty list.
     */
    private void refreshCourse() {
        final CheckBox cbEighteenHoles = (CheckBox) cvEighteenHoles.findViewById (R.id.cbHoles);
        final ConstraintLayout clEighteenHoles = (ConstraintLayout) cvEighteenHoles.findViewById( R.id.clHole);
        final CheckBox cbNineHoles = (CheckBox) cvNineHoles.findViewById (R.id.cbHoles);
        final ConstraintLayout clNineHoles = (ConstraintLayout) cvNineHoles.findViewById( R.id.clHole);
        if(hasAllEighteen(selectedCourse)) {
            selectedTee = getEighteenHoleTees(selectedCourse).get(0);
            cvEighteenHoles.setVisibility(View.VISIBLE);
            if (cbNineHoles.isChecked ()) {
                cbNineHoles.setChecked ( false );
                clNineHoles.setBackgroundResource ( 0 );
                cbEighteenHoles.setChecked ( true );
                clEighteenHoles.setBackgroundResource ( R.drawable.cardview_border_uk_club );
            }
        } else {
            selectedTee = getNineHoleTees(selectedCourse).get(0);
            cvEighteenHoles.setVisibility(View.GONE);
            if (cbEighteenHoles.isChecked ()) {
                cbEighteenHoles.setChecked ( false );
                clEighteenHoles.setBackgroundResource ( 0 );
                cbNineHoles.setChecked ( true );
                clNineHoles.setBackgroundResource ( R.drawable.cardview_border_uk_club );
            }
        }
        etCourse.setText(selectedCourse.getName());
        etTee.setText(selectedTee.getName());
        // The trailing ⓘ marks the line as tappable for the tee story dialog set up in onCreate.
        String courseHandicapText = getString(R.string.your_playing_handicap_is) + " " + selectedTee.getCourseHandicap()+" ⓘ";
        tvCourseHandicap.setText(courseHandicapText);
    }

    /**
     * Updates only the tee name and handicap text; the course and hole cards are left as they are.
     */
    private void refreshTee() {
        etTee.setText(selectedTee.getName());
        String courseHandicapText = getString(R.string.your_playing_handicap_is) + " " + selectedTee.getCourseHandicap()+" ⓘ";
        tvCourseHandicap.setText(courseHandicapText);
    }

    /**
     * Records that a course list is open, so onResume will match the returned name against
     * courseList.
     */
    private void selectCourse() {
        ArrayList<String> coursesName = new ArrayList<> ();
        for (Course client: courseList) {
            coursesName.add ( client.getName() );
        }
        type = course_text;
        openPopUp ( coursesName );
    }

    /**
     * Lists only tees matching the checked card: "all_18" tees for 18 holes, every other hole type
     * for 9. If neither box is checked, the list is empty.
     */
    private void selectTee() {
        ArrayList<String> teeName = new ArrayList<> ();
        final CheckBox cbEighteenHoles = (CheckBox) cvEighteenHoles.findViewById (R.id.cbHoles);
        final CheckBox cbNineHoles = (CheckBox) cvNineHoles.findViewById (R.id.cbHoles);
        for (Tee tee : selectedCourse.getTees()) {
            if (cbEighteenHoles.isChecked () && tee.getHoleType().equals ( "all_18" )) teeName.add ( tee.getName() );
            else if (cbNineHoles.isChecked () && !tee.getHoleType().equals ( "all_18" )) teeName.add ( tee.getName() );
        }
        type = tee_text;
        openPopUp ( teeName );
    }

    /**
     * Labels the two cards, checks the one matching the first course, and wires the toggle
     * listeners.
     */
    private void cardSetup() {
        final TextView tvEighteenHoles = (TextView) cvEighteenHoles.findViewById (R.id.tvHoles);
        final CheckBox cbEighteenHoles = (CheckBox) cvEighteenHoles.findViewById (R.id.cbHoles);
        final ConstraintLayout clEighteenHoles = (ConstraintLayout) cvEighteenHoles.findViewById( R.id.clHole);
        tvEighteenHoles.setText("18");
        final TextView tvNineHoles = (TextView) cvNineHoles.findViewById (R.id.tvHoles);
        final CheckBox cbNineHoles = (CheckBox) cvNineHoles.findViewById (R.id.cbHoles);
        final ConstraintLayout clNineHoles = (ConstraintLayout) cvNineHoles.findViewById( R.id.clHole);
        tvNineHoles.setText("9");
        if(hasAllEighteen(selectedCourse)) {
            cbEighteenHoles.setChecked ( true );
            clEighteenHoles.setBackgroundResource(R.drawable.cardview_border_uk_club );
        } else {
            cbNineHoles.setChecked ( true );
            clNineHoles.setBackgroundResource(R.drawable.cardview_border_uk_club );
            cvEighteenHoles.setVisibility(View.GONE);
        }

        // Tapping a card works the same as checking its box and goes through the same filter
        // method.
        cvEighteenHoles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                eighteenHoleTeeFilterSelected();
            }
        });

        cvNineHoles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nineHoleTeeFilterSelected();
            }
        });

        // When a box is unchecked while the other box is also unchecked, the listener checks it
        // again, so the user cannot clear both.
        cbNineHoles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) nineHoleTeeFilterSelected();
                else {
                    if(cbEighteenHoles.isChecked()) cbNineHoles.setChecked( false );
                    else cbNineHoles.setChecked(true);
                }
            }
        });

        cbEighteenHoles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) eighteenHoleTeeFilterSelected();
                else {
                    if(cbNineHoles.isChecked()) cbEighteenHoles.setChecked(false);
                    else cbEighteenHoles.setChecked(true);
                }
            }
        });
    }

    /**
     * Acts only if the course has 18-hole tees and 9 is currently checked: it swaps the checks and
     * borders and selects the first "all_18" tee in course order.
     */
    private void eighteenHoleTeeFilterSelected() {
        final CheckBox cbEighteenHoles = (CheckBox) cvEighteenHoles.findViewById (R.id.cbHoles);
        final CheckBox cbNineHoles = (CheckBox) cvNineHoles.findViewById (R.id.cbHoles);
        final ConstraintLayout clEighteenHoles = (ConstraintLayout) cvEighteenHoles.findViewById( R.id.clHole);
        final ConstraintLayout clNineHoles = (ConstraintLayout) cvNineHoles.findViewById( R.id.clHole);
        if (hasAllEighteen(selectedCourse) && cbNineHoles.isChecked ()) {
            cbNineHoles.setChecked ( false );
            clNineHoles.setBackgroundResource ( 0 );
            cbEighteenHoles.setChecked ( true );
            clEighteenHoles.setBackgroundResource ( R.drawable.cardview_border_uk_club );
            for (Tee tee : selectedCourse.getTees()) {
                if(tee.getHoleType().equals ( "all_18" )) {
                    selectedTee = tee;
                    break;
                }
            }
            refreshTee();
        }
    }

    /**
     * Acts only when the 18 card is checked, which is possible only for courses with 18-hole tees.
     * It selects the first tee whose type is not "all_18"; if the course has none, the previous
     * tee stays selected.
     */
    private void nineHoleTeeFilterSelected() {
        final CheckBox cbEighteenHoles = (CheckBox) cvEighteenHoles.findViewById (R.id.cbHoles);
        final CheckBox cbNineHoles = (CheckBox) cvNineHoles.findViewById (R.id.cbHoles);
        final ConstraintLayout clEighteenHoles = (ConstraintLayout) cvEighteenHoles.findViewById( R.id.clHole);
        final ConstraintLayout clNineHoles = (ConstraintLayout) cvNineHoles.findViewById( R.id.clHole);
        if(hasAllEighteen(selectedCourse) && cbEighteenHoles.isChecked()) {
            cbEighteenHoles.setChecked( false );
            clEighteenHoles.setBackgroundResource(0);
            cbNineHoles.setChecked( true );
            clNineHoles.setBackgroundResource(R.drawable.cardview_border_uk_club);
            for (Tee tee : selectedCourse.getTees()) {
                if (!tee.getHoleType().equals("all_18")) {
                    selectedTee = tee;
                    break;
                }
            }
            refreshTee();
        }
    }

    /**
     * CONTINUE_ROUND false marks a new round; this activity is not finished, so back from the
     * score screen returns here.
     */
    private void startTotalScoreActivity(CheckInData checkInData) {
        Intent intent = new Intent(this, TotalScoreActivity.class);
        intent.putExtra("SELECTED_CLUB", selectedClub);
        intent.putExtra("CHECK_IN", checkInData);
        intent.putExtra("CONTINUE_ROUND", false);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, 0);
    }

    /**
     * Any hole type other than "all_18" counts as a nine-hole tee here and in the two list helpers
     * below.
     */
    private boolean hasAllEighteen(Course course) {
        for(Tee tee : course.getTees()) {
            if(tee.getHoleType().equals ( "all_18" )) return true;
        }
        return false;
    }

    private List<Tee> getEighteenHoleTees(Course course) {
        List<Tee> teeList = new ArrayList<>();
        for(Tee tee : course.getTees()) {
            if(tee.getHoleType().equals("all_18")) teeList.add(tee);
        }
        return teeList;
    }

    private List<Tee> getNineHoleTees(Course course) {
        List<Tee> teeList = new ArrayList<>();
        for(Tee tee : course.getTees()) {
            if(!tee.getHoleType().equals("all_18")) teeList.add(tee);
        }
        return teeList;
    }

    /**
     * Started without a request code; the pick comes back only through the preferences file that
     * onResume reads.
     */
    private void openPopUp(ArrayList<String> itemName) {
        final Intent intent = new Intent ( this, SelectionPopUp.class );
        intent.putStringArrayListExtra ( "items", itemName );
        startActivity (intent);
        overridePendingTransition ( R.anim.slide_in_up, 0 );
    }

    /**
     * Uses the club's RGB components as decimal strings, e.g. "0", "128", "255" gives Color.rgb(0,
     * 128, 255). If any component is null the brand orange is used, and a non-numeric component
     * makes parseInt throw. The button tint is applied only on Lollipop and later.
     */
    private void setLeagueColor() {
        String red = selectedClub.getRedCode();
        String green = selectedClub.getGreenCode();
        String blue = selectedClub.getBlueCode();
        if(red != null && green != null && blue != null) {
            leagueColor = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
        } else {
            this.leagueColor = getResources().getColor(R.color.genius_orange);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnCheckIn.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
        }
    }

    /**
     * Back simply finishes, so the slide-down exit below is used.
     */
    @Override
    public void onBackPressed () {
        finish();
    }

    /**
     * Every finish, including the one in onActivityResult, plays the slide-down exit animation.
     */
    @Override
    public void finish () {
        super.finish ();
        overridePendingTransition ( 0, R.anim.slide_out_down );
    }

    /**
     * Identifies this screen's service client to the base GeniusActivity.
     */
    @NonNull
    @Override
    protected String getServiceClientTag () {
        return SERVICE_CLIENT_TAG;
    }
}
