/*
 * Lets a member pick a course, an 18- or 9-hole tee, a starting hole and an optional attester,
 * then checks in to start hole-by-hole scoring. The user, club and course list arrive as
 * serializable intent extras, and cardSetup and refreshCourse derive the default tee and starting
 * hole from each tee's hole type ("all_18", "front_9", or anything else treated as a nine). Each
 * choice is made in SelectionPopUp, which is started without a result; the chosen label is read
 * back from the "course_tee_hole_selection_prefs" preferences in onResume, and the type field says
 * which picker it answers. checkIn sends the selection through the Retrofit ServerAPI and, on an
 * "ok" reply that carries holes, opens HoleByHoleActivity with the check-in data, course and
 * starting hole.
 */
package com.torsaza.Ui.Dashboard;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Model.Course;
import com.torsaza.Model.Tee;
import com.torsaza.Model.User;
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

/**
 * Holds the current selection in fields (selectedCourse, selectedTee, startingHole and the two
 * hole checkboxes), which every picker and refresh method reads and rewrites, so the checkboxes
 * act as the 18/9 filter for tee and hole lists.
 */
public class CourseDetailsHbhActivity extends GeniusActivity {

    /**
     * Fixed tag returned to the GeniusActivity base class through getServiceClientTag.
     */
    private static final String SERVICE_CLIENT_TAG = "course_details_hole_by_hole";

    /**
     * Localized labels loaded once in onCreate; cancel_text, course_text, tee_text and
     * no_type_text also serve as marker values compared with equals, so type must be set only to
     * one of them or to hole_text.
     */
    private String
            handicapIndex, cancel_text,
            tee_text, course_text, type,
            no_type_text, hole_text;
    private int leagueColor;
    /**
     * Starting hole sent to the server and passed on to HoleByHoleActivity; defaults are 1 for
     * "all_18" and "front_9" tees and 10 for any other tee, and the hole picker can replace it.
     */
    private Integer startingHole;
    /**
     * Tracks the last keyboard state seen by the layout listener so the scroll to the bottom runs
     * once per keyboard opening rather than on every layout pass.
     */
    private boolean isKeyboardShowing = false;

    /**
     * Read-only view of the preferences the popup writes into; only the "course_tee_hole_item_tag"
     * key is read.
     */
    private SharedPreferences spReadSelection;
    /**
     * Kept in a field so the asynchronous check-in callbacks can dismiss it.
     */
    private ProgressDialog progressDialog;

    private ConstraintLayout clRoot, clNineHole, clEighteenHole;
    private ScrollView svRoot;
    private LinearLayout llNavigation;
    private ImageView ivUpButton;
    private TextView etCourse, etTee, etStartingHole, tvNineHole, tvEighteenHole, tvCourseHandicap;
    private CheckBox cbNineHole, cbEighteenHole;
    private CardView cvNineHole, cvEighteenHole;
    private Button btnCheckIn;
    private EditText etAttester;

    private User user;
    private Club selectedClub;
    private Tee selectedTee;
    private Course selectedCourse;
    private List<Course> courseList;

    private ServerAPI serverAPI;

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details_hole_by_hole);

        getSupportActionBar().hide();

        if(Build.VERSION.SDK_INT >= 23){
            setStatusBar(R.color.white, true);
        }

        cancel_text = getString(R.string.cancel_text);
        tee_text = getString(R.string.tee_text);
        course_text = getString(R.string.tvCourse);
        no_type_text = getString(R.string.no_type);
        hole_text = getString(R.string.hole_text);
        // Starting with the no-type marker makes the onResume that follows creation apply nothing,
        // because no picker has been opened yet.
        type = no_type_text;

        clRoot = findViewById(R.id.clCourseDetailsHbh);
        svRoot = findViewById(R.id.svCdHbh);
        llNavigation = findViewById(R.id.llNavigationCdHbh);
        ivUpButton = findViewById(R.id.ivUpButtonCdHbh);
        etCourse = findViewById(R.id.etCourseCdHbh);
        etTee = findViewById(R.id.etTeeCdHbh);
        etStartingHole = findViewById(R.id.etStartingHoleCdHbh);
        cvNineHole = findViewById(R.id.cvNineHolesCdHbh);
        cvEighteenHole = findViewById(R.id.cvEighteenHolesCdHbh);
        // Both hole cards inflate the same inner layout, so the checkbox, label and border layout
        // are looked up inside each card rather than in the activity.
        clNineHole = cvNineHole.findViewById(R.id.clHole);
        clEighteenHole = cvEighteenHole.findViewById(R.id.clHole);
        cbNineHole = cvNineHole.findViewById(R.id.cbHoles);
        cbEighteenHole = cvEighteenHole.findViewById(R.id.cbHoles);
        tvNineHole = cvNineHole.findViewById(R.id.tvHoles);
        tvEighteenHole = cvEighteenHole.findViewById(R.id.tvHoles);
        etAttester = findViewById(R.id.etAttesterCdHbh);
        tvCourseHandicap = findViewById(R.id.tvCourseHandicapCdHbh);
        btnCheckIn = findViewById(R.id.btnCheckInAndStartScoringCdHbh);

        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();

        // clear any old data from before
        getSharedPreferences("course_tee_hole_selection_prefs", 0).edit().clear().commit();

        // shared preferences to hold data on tee & course selection
        spReadSelection = getSharedPreferences("course_tee_hole_selection_prefs", 0);

        populateBottomActionBarButtons();

        getData();

        setLeagueColor();

        refreshCourse();

        setSelectionListeners();

        // listen to keyboard changes
        clRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass; the visible frame shrinks while the soft
                // keyboard is up, which is how its height is measured.
                Rect r = new Rect();
                clRoot.getWindowVisibleDisplayFrame(r);
                int screenHeight = clRoot.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // For example, with a root height of 2000 and r.bottom of 1200 the keypad height
                // is 800, above the 300 threshold, so the keyboard counts as open.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    if (!isKeyboardShowing) {
                        // keyboard is opened
                        isKeyboardShowing = true;
                        // Posting the scroll delays it until after the current layout pass, so
                        // fullScroll sees the resized ScrollView.
                        svRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                svRoot.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                } else {
                    // keyboard is closed
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                    }
                }
            }
        });

        // Navigation Listeners
        ivUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIn();
            }
        });

        // The handicap explanation is offered only when the member has a handicap index; the
        // dialog reads selectedTee when tapped, so it always shows the story of the tee selected
        // at that moment.
        if (!handicapIndex.isEmpty()) {
            tvCourseHandicap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertDialog(selectedTee.getStory());
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data == null) {
                return;
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("comes_from_menu", false);
            intent.putExtra("comes_from_home", true);
            intent.putExtra("page_id", data.getStringExtra("page_id"));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the bottom bar by replacing whatever fragment is in llNavigation with a new
     * BottomActionBarButtonsFragment.
     */
    private void populateBottomActionBarButtons() {
        // remove all views to avoid duplication
        llNavigation.removeAllViews();

        // taller navigation bar on tablets
        if (HomeActivity.isTablet) {
            // LayoutParams heights are in pixels, so this is 140 px on tablets whatever the screen
            // density.
            llNavigation.getLayoutParams().height = 140;
        }

        // add bottom action bar buttons
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BottomActionBarButtonsFragment myFragment = new BottomActionBarButtonsFragment();
        fragmentTransaction.replace(llNavigation.getId(), myFragment).commit();
    }

    /**
     * Reads the screen's inputs from the intent; the course list must hold at least one course,
     * since the first one becomes the default, and the club must carry a member whose handicap
     * index is a non-null string, because later code calls isEmpty on it.
     */
    private void getData() {
        user = (User) getIntent().getSerializableExtra("USER");
        courseList = (List<Course>) getIntent().getSerializableExtra("COURSE_LIST");
        selectedClub = (Club) getIntent().getSerializableExtra("SELECTED_CLUB");
        selectedCourse = courseList.get(0);
        handicapIndex = selectedClub.getMember().getHandicapIndex();
    }

    /**
     * Resets the screen to the current selectedCourse: the hole cards are rebuilt, the first
     * matching tee is chosen and the starting hole derived from it, which also discards any
     * earlier tee or hole choice.
     */
    private void refreshCourse() {
        cardSetup();

        // Set default hole type
        if (hasAllEighteen(selectedCourse)) {
            // Safe to take the first element here because hasAllEighteen has just found at least
            // one "all_18" tee.
            selectedTee = getEighteenHoleTees(selectedCourse).get(0);

            startingHole = 1;

            if (cbNineHole.isChecked()) {
                cbNineHole.setChecked(false);
                clNineHole.setBackgroundResource(0);
            }
        } else {
            // Any tee that is not "all_18" counts as a nine, so this needs the course to have at
            // least one tee; a first nine of "front_9" starts at hole 1, and any other type starts
            // at hole 10.
            selectedTee = getNineHoleTees(selectedCourse).get(0);
            if (selectedTee.getHoleType().equals("front_9")) {
                startingHole = 1;
            } else {
                startingHole = 10;
            }

            if (cbEighteenHole.isChecked()) {
                cbEighteenHole.setChecked(false);
                clEighteenHole.setBackgroundResource(0);

                cbNineHole.setChecked(true);
                clNineHole.setBackgroundResource(R.drawable.cardview_border_uk_club);
            }
        }

        // if selected course doesn't have 18 or 9 variant, disable that option
         if (!hasAllEighteen(selectedCourse)) {
            // Runs after cardSetup so the disabled look and the alert listeners it installs
            // replace the normal ones cardSetup just set.
            disableHoleSelector(true);
        }
        if (!hasNineHole(selectedCourse)) {
            disableHoleSelector(false);
        }

        // Set Strings
        etCourse.setText(selectedCourse.getName());
        etTee.setText(selectedTee.getName());
        etStartingHole.setText(hole_text + " " + startingHole);
        String courseHandicapText;

        if (!handicapIndex.isEmpty()) {
            // The trailing symbol marks the text as tappable; the tap listener itself is added
            // only in onCreate.
            courseHandicapText = getString(R.string.your_playing_handicap_is) + " " + selectedTee.getCourseHandicap() + " ⓘ";
        } else {
            courseHandicapText = getString(R.string.you_dont_have_a_handicap_index_set);
        }

        tvCourseHandicap.setText(courseHandicapText);
    }

    /**
     * Greys out one hole card and replaces its card and checkbox listeners so that tapping or
     * checking it only shows an alert saying that hole variant is missing; the flag picks the
     * 18-hole card when true and the 9-hole card when false.
     */
    private void disableHoleSelector(final boolean eighteenHole) {
        final CheckBox checkBox = eighteenHole ? cbEighteenHole : cbNineHole;
        ConstraintLayout holeTypeLayout = eighteenHole ? clEighteenHole : clNineHole;
        CardView  cardView = eighteenHole ? cvEighteenHole : cvNineHole;

        // set the checkbox
        checkBox.setChecked(false);
        checkBox.setBackgroundResource(R.drawable.checkbox_club_disabled);
        holeTypeLayout.setBackgroundColor(getResources().getColor(R.color.light_gray_ios));

        // cardview on click
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if (eighteenHole) {
                    message = getResources().getString(R.string.eighteenHoleMissingAlert);
                } else {
                    message = getResources().getString(R.string.nineHoleMissingAlert);
                }

                showAlertDialog(message);
            }
        });

        // setOnCheckedChangeListener
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String message;
                if (eighteenHole) {
                    message = getResources().getString(R.string.eighteenHoleMissingAlert);
                } else {
                    message = getResources().getString(R.string.nineHoleMissingAlert);
                }

                // Unchecking here fires this listener a second time with b false; only the
                // checked call shows the alert.
                if (b) {
                    checkBox.setChecked(false);
                    showAlertDialog(message);
                }
            }
        });
    }

    /**
     * Updates the tee label and handicap text after selectedTee changes and resets the starting
     * hole to the first hole of that tee's range, so a hole picked earlier never outlives a tee
     * change.
     */
    private void refreshTee() {
        etTee.setText(selectedTee.getName());

        // Course Handicap Text
        String courseHandicapText;

        if (!handicapIndex.isEmpty()) {
            courseHandicapText = getString(R.string.your_playing_handicap_is) + " " + selectedTee.getCourseHandicap() + " ⓘ";
        } else {
            courseHandicapText = getString(R.string.you_dont_have_a_handicap_index_set);
        }
        tvCourseHandicap.setText(courseHandicapText);

        // reset the starting hole to match the tee's hole type
        if (!selectedTee.getHoleType().equals("all_18") && !selectedTee.getHoleType().equals("front_9")) {
            // back 9
            startingHole = 10;
            etStartingHole.setText(hole_text + " 10");
        } else {
            // 18 hole or front 9
            startingHole = 1;
            etStartingHole.setText(hole_text + " 1");
        }
    }

    /**
     * Each field opens its own picker; the pickers differ only in the list they build and the type
     * marker they set before opening.
     */
    private void setSelectionListeners() {
        etCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCourse();
            }
        });
        etTee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTee();
            }
        });

        etStartingHole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectStartingHole();
            }
        });

    }

    /**
     * Lists course names in courseList order; onResume later matches the returned label back to
     * the first course with that name.
     */
    private void selectCourse() {
        ArrayList<String> items = new ArrayList<>();

        for (Course course : courseList) {
            items.add(course.getName());
        }

        type = course_text;

        openPopUp(items);
    }

    /**
     * Lists only tees matching the checked hole card: "all_18" tees when the 18 card is checked,
     * otherwise every other tee when the 9 card is checked, and an empty list when neither is
     * checked.
     */
    private void selectTee() {
        // fill with items
        ArrayList<String> items = new ArrayList<>();

        // checklist selected
        for (Tee tee : selectedCourse.getTees()) {
            if (cbEighteenHole.isChecked() && tee.getHoleType().equals("all_18")) {
                items.add(tee.getName());
            } else if (cbNineHole.isChecked() && !tee.getHoleType().equals("all_18")) {
                items.add(tee.getName());
            }
        }

        type = tee_text;

        openPopUp(items);
    }

    /**
     * Builds the hole labels for the current tee: 1 to 18 for an 18-hole round, 1 to 9 for
     * "front_9", 10 to 18 for "back_9", and an empty list for any other case.
     */
    private void selectStartingHole() {
        // fill with items
        ArrayList<String> items = new ArrayList<>();

        // checklist selected
        if (cbEighteenHole.isChecked()) {
            for (int i = 1; i <= 18; i++) {
                items.add(hole_text + " " + i);
            }
        } else if (cbNineHole.isChecked() && selectedTee.getHoleType().equals("front_9")) {
            for (int i = 1; i <= 9; i++) {
                items.add(hole_text + " " + i);
            }
        } else if (cbNineHole.isChecked() && selectedTee.getHoleType().equals("back_9")) {
            for (int i = 10; i <= 18; i++) {
                items.add(hole_text + " " + i);
            }
        }

        // This resolves to the same text as hole_text, which onResume compares against to
        // recognise a hole choice.
        type = getString(R.string.hole_text);

        openPopUp(items);
    }

    /**
     * Returns the current moment as a "yyyy-MM-dd HH:mm:ss" string in UTC with a 24-hour clock,
     * the form sent as the check-in time.
     */
    private String getUtcDateAndTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    /**
     * Sends the check-in for the selected member, tee and starting hole with the current UTC time
     * and the attester text, which may be empty; the progress dialog cannot be cancelled by the
     * user and is dismissed in both callbacks.
     */
    private void checkIn() {
        String token = GeniusApi.getRecentSessionCookie(this);
        Long memberId = selectedClub.getMember().getId();
        Long teeId = selectedTee.getId();
        String utcDateAndTime = getUtcDateAndTime();
        String attester = etAttester.getText().toString();

        progressDialog = ProgressDialog.show(this, null, getString(R.string.checking_you_in), true, false);

        Call<CheckInData> call = serverAPI.checkIn(token, memberId, teeId, startingHole, utcDateAndTime, attester);
        call.enqueue(new Callback<CheckInData>() {
            @Override
            public void onResponse(Call<CheckInData> call, Response<CheckInData> response) {
                progressDialog.dismiss();
                if(response.isSuccessful()) {
                    CheckInData checkInData = response.body();
                    if(checkInData != null) {
                        // A reply without holes, or with no body at all, is reported as a round
                        // already in progress, and HoleByHoleActivity opens only when holes are
                        // present and the status is "ok".
                        if (checkInData.getHoles() == null) {
                            Toast.makeText(CourseDetailsHbhActivity.this,
                                    getString(R.string.general_play_round_in_progress), Toast.LENGTH_LONG).show();
                        } else {
                            if (checkInData.getStatus().equals("ok")) {
                                startHoleByHoleActivity(checkInData, false);
                            }
                        }
                    } else {
                        Toast.makeText(CourseDetailsHbhActivity.this,
                                getString(R.string.general_play_round_in_progress), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CourseDetailsHbhActivity.this,
                            getString(R.string.check_in_request_not_successful), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CheckInData> call, Throwable t) {
                progressDialog.dismiss();
                // Network or parsing failures show the throwable's own message.
                Toast.makeText(CourseDetailsHbhActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Results from SelectionPopUp come back through the "course_tee_hole_item_tag" preference
        // rather than an activity result, so they are applied here when this screen resumes. type
        // records which picker was opened last and is reset once the tag has been applied, so a
        // later resume does not apply it again.
        if(!type.equals(no_type_text)) {
            // course selection
            if (type.equals(course_text)) {
                // A missing key falls back to cancel_text, so a picker closed without a choice is
                // treated the same as cancel.
                String tag = spReadSelection.getString("course_tee_hole_item_tag", cancel_text);
                if (!tag.equals(cancel_text)) {
                    for (Course course : courseList) {
                        if (course.getName().equals(tag)) {
                            selectedCourse = course;
                            break;
                        }
                    }
                }
                // Runs even when the choice was cancelled, so returning from the course picker
                // always resets the tee and starting hole to the course's defaults.
                refreshCourse();
            }

            // tee selection
            if (type.equals(tee_text)) {
                String tag = spReadSelection.getString("course_tee_hole_item_tag", cancel_text);
                if (!tag.equals(cancel_text)) {
                    for (Tee tee : selectedCourse.getTees()) {
                        // The same tee name can exist for both an 18-hole and a nine-hole variant,
                        // so the hole type must also agree with the checked card to pick the right
                        // one.
                        if (tee.getName().equals(tag)
                                && tee.getHoleType().equals("all_18") == cbEighteenHole.isChecked()) {
                            selectedTee = tee;
                            break;
                        }
                    }
                }
                // Also runs after a cancel, which resets the starting hole to the current tee's
                // first hole.
                refreshTee();
            }

            // hole selection
            if (type.equals(getString(R.string.hole_text))) {
                String tag = spReadSelection.getString("course_tee_hole_item_tag", cancel_text);

                if (!tag.equals(cancel_text)) {
                    // items are built as hole_text + " " + number
                    String stringNumber = tag.substring(hole_text.length() + 1);
                    startingHole = Integer.parseInt(stringNumber);
                    etStartingHole.setText(tag);
                }
            }

            // Clearing the marker stops a later resume, such as returning from HoleByHoleActivity,
            // from applying the same stored tag again.
            type = no_type_text;

        }
    }

    /**
     * Passes the selection and check-in reply to the scoring screen; continueRound is sent as
     * false from checkIn, and this screen stays open behind the new one.
     */
    private void startHoleByHoleActivity(CheckInData checkInData, Boolean continueRound) {
        Intent intent = new Intent(this, HoleByHoleActivity.class);

        intent.putExtra("USER", user);
        intent.putExtra("SELECTED_CLUB", selectedClub);
        intent.putExtra("CHECK_IN", checkInData);
        intent.putExtra("SELECTED_COURSE", selectedCourse);
        intent.putExtra("SELECTED_HOLE", startingHole);
        intent.putExtra("CONTINUE_ROUND", continueRound);

        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_up, 0);
    }

    /**
     * Started without a result; the popup's choice is picked up in onResume, so type must be set
     * before this is called.
     */
    private void openPopUp(ArrayList<String> items) {
        Intent intent = new Intent(this, SelectionPopUp.class);
        intent.putStringArrayListExtra("items", items);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, 0);
    }

    /**
     * Resets both hole cards to their normal look and installs the listeners that keep the 18 and
     * 9 choices exclusive, then checks the 18 card when the course has an "all_18" tee, or else
     * the 9 card when it has a nine.
     */
    private void cardSetup() {
        // checkbox setup
        clEighteenHole.setBackgroundColor(getResources().getColor(R.color.white));
        clNineHole.setBackgroundColor(getResources().getColor(R.color.white));

        cbEighteenHole.setBackgroundResource(R.drawable.checkbox_club_item);
        cbNineHole.setBackgroundResource(R.drawable.checkbox_club_item);

        tvEighteenHole.setText("18");
        tvNineHole.setText("9");

        // Module card on click listener
        cvEighteenHole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eighteenHoleTeeFilterSelected();
            }
        });

        cvNineHole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nineHoleTeeFilterSelected();
            }
        });

        cbNineHole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking is refused unless the other card is checked, so at least one card
                // stays checked; setChecked with the state it already has does not fire the
                // listener again.
                if(b) {
                    nineHoleTeeFilterSelected();
                } else {
                    if (cbEighteenHole.isChecked()) {
                        cbNineHole.setChecked(false);
                    } else {
                        cbNineHole.setChecked(true);
                    }
                }
            }
        });

        cbEighteenHole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    eighteenHoleTeeFilterSelected();
                } else {
                    if (cbNineHole.isChecked()) {
                        cbEighteenHole.setChecked(false);
                    } else {
                        cbEighteenHole.setChecked(true);
                    }
                }
            }
        });

        // if 18 hole present set checkbox to be on by default
        if (hasAllEighteen(selectedCourse)) {
            cbEighteenHole.setChecked(true);
            cbEighteenHole.setBackgroundResource(R.drawable.checkbox_club_item);
            clEighteenHole.setBackgroundResource(R.drawable.cardview_border_uk_club);
        } else if(hasNineHole(selectedCourse)){
            cbNineHole.setChecked(true);
            cbNineHole.setBackgroundResource(R.drawable.checkbox_club_item);
            clNineHole.setBackgroundResource(R.drawable.cardview_border_uk_club);
        }
    }

    /**
     * Acts only when the course has an 18-hole tee and the 9 card is checked: it moves the check
     * and border to the 18 card, selects the first "all_18" tee and lets refreshTee reset the
     * starting hole to 1.
     */
    private void eighteenHoleTeeFilterSelected() {
        if (hasAllEighteen(selectedCourse)) {
            if (cbNineHole.isChecked()) {
                cbNineHole.setChecked(false);
                clNineHole.setBackgroundResource(0);
                cbEighteenHole.setChecked(true);
                clEighteenHole. setBackgroundResource(R.drawable.cardview_border_uk_club);

                // change selected tee and hole
                for (Tee tee : selectedCourse.getTees()) {
                    if (tee.getHoleType().equals("all_18")) {
                        selectedTee = tee;
                        break;
                    }
                }
                refreshTee();
            }
        }
    }

    /**
     * Mirror of the 18-hole switch: acts only when the course has an 18-hole tee and the 18 card
     * is checked, then selects the first tee whose type is not "all_18" and resets the starting
     * hole through refreshTee.
     */
    private void nineHoleTeeFilterSelected() {
        if (hasAllEighteen(selectedCourse)) {
            if (cbEighteenHole.isChecked()) {
                cbEighteenHole.setChecked(false);
                clEighteenHole.setBackgroundResource(0);
                cbNineHole.setChecked(true);
                clNineHole.setBackgroundResource(R.drawable.cardview_border_uk_club);

                // change selected tee and hole
                for (Tee tee : selectedCourse.getTees()) {
                    if (!tee.getHoleType().equals("all_18")) {
                        selectedTee = tee;
                        break;
                    }
                }
                refreshTee();
            }
        }
    }

    /**
     * Returns true as soon as one tee has the "all_18" type; a course with no tees gives false.
     */
    private boolean hasAllEighteen(Course course) {
        for (Tee tee : course.getTees()) {
            if(tee.getHoleType().equals("all_18")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike getNineHoleTees, this counts only the explicit "front_9" and "back_9" types.
     */
    private boolean hasNineHole(Course course) {
        for (Tee tee : course.getTees()) {
            if(tee.getHoleType().equals("front_9") || tee.getHoleType().equals("back_9")) {
                return true;
            }
        }

        return false;
    }

    private List<Tee> getEighteenHoleTees(Course course) {
        List<Tee> allTees = new ArrayList<>();
        for (Tee tee : course.getTees()) {
            if (tee.getHoleType().equals("all_18")) {
                allTees.add(tee);
            }
        }

        return allTees;
    }

    /**
     * Collects every tee that is not "all_18", so unknown hole types are grouped with the nines.
     */
    private List<Tee> getNineHoleTees(Course course) {
        List<Tee> allTees = new ArrayList<>();
        for (Tee tee : course.getTees()) {
            if (!tee.getHoleType().equals("all_18")) {
                allTees.add(tee);
            }
        }

        return allTees;
    }

    /**
     * Builds the club colour from three decimal strings, for example "12", "34" and "56" give
     * Color.rgb(12, 34, 56); if any part is null the resource colour is used instead, and a
     * non-numeric part throws NumberFormatException.
     */
    private void setLeagueColor(){
        String red = selectedClub.getRedCode();
        String green = selectedClub.getGreenCode();
        String blue = selectedClub.getBlueCode();

        if (red == null || green == null || blue == null) {
            leagueColor = getResources().getColor(R.color.genius_orange);
        } else {
            leagueColor = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
        }

        // Tinting the button background needs API 21, so older devices keep the button's default
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            btnCheckIn.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /**
     * Shows a message with a single button labelled with the cancel text; its empty handler leaves
     * the dialog to close on its own when the button is pressed.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

}
