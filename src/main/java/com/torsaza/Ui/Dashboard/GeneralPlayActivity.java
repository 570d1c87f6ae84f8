/*
 * Lets the user pick hole-by-hole or total-score entry for a club, then loads that club's courses
 * and opens the matching course screen. onCreate binds views, reads the user, the club and the
 * session cookie, and wires the buttons. Each button passes its own label string to getCourses as
 * a route key. getCourses sends an asynchronous request while a progress dialog is shown. A
 * successful response stores courseList and starts one of the two start methods, which forward the
 * user, the club and the courses as intent extras.
 */
package com.torsaza.Ui.Dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.Club;
import com.torsaza.Model.Course;
import com.torsaza.Model.CourseData;
import com.torsaza.Model.User;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeneralPlayActivity extends GeniusActivity{

    private Button btnHoleByHole;
    private Button btnTotalScore;
    private BottomActionBarButtonsFragment mBottomActionBar;
    private LinearLayout llNavigationGeneralPlay;
    private ImageView ivUpButtonGeneralPlay;

    private User user;
    private Club selectedClub;
    /**
     * Null until the first successful course response. It is overwritten on each later success and
     * read only by the two start methods.
     */
    private List<Course> courseList;

    private ServerAPI serverAPI;
    /**
     * Holds the most recent loading dialog so the callbacks and onDestroy can dismiss it. Each
     * getCourses call replaces the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Returned by getServiceClientTag as this screen's tag for the GeniusActivity base class.
     */
    private static final String SERVICE_CLIENT_TAG = "general_play";
    /**
     * Session cookie read once in getData and sent with every course request.
     */
    private String cookie;


    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_play);
        getSupportActionBar().hide();

        // setStatusBar is only called on API level 23 and above.
        if(Build.VERSION.SDK_INT >= 23){
            setStatusBar(R.color.white, true);
        }

        llNavigationGeneralPlay = findViewById(R.id.llNavigationGeneralPlay);
        ivUpButtonGeneralPlay = findViewById(R.id.ivUpButtonGeneralPlay);

        btnHoleByHole = findViewById(R.id.btnHoleByHole);
        btnTotalScore = findViewById(R.id.btnTotalScore);

        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();


        // Must run before any click can happen, because the button handlers read selectedClub and
        // getCourses reads cookie.
        getData();

        populateBottomActionBarButtons();

        ivUpButtonGeneralPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnHoleByHole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as the route key. getCourses compares it with the
                // same string resource to choose the next screen.
                getCourses(selectedClub, getString(R.string.btnHoleByHole));
            }
        });

        btnTotalScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCourses(selectedClub, getString(R.string.btnTotalScore));
            }
        });

    }

    /**
     * The launching activity must supply SELECTED_CLUB, because getCourses calls club.getId() on
     * it. The casts assume the extras hold these exact model types.
     */
    private void getData(){
        cookie = GeniusApi.getRecentSessionCookie(this);
        user = (User) getIntent().getSerializableExtra("USER");
        selectedClub = (Club) getIntent().getSerializableExtra("SELECTED_CLUB");
    }

    /**
     * goTo must equal one of the two button label strings. Any other value loads the courses and
     * stores them but opens no screen.
     */
    private void getCourses(Club club, final String goTo){

        Integer clubId = club.getId();

        // The dialog is indeterminate and cannot be cancelled, so it blocks the screen until a
        // callback dismisses it. This stops a second tap from starting an overlapping request.
        progressDialog = ProgressDialog.show(GeneralPlayActivity.this, null, getString(R.string.loading_the_courses),
                true, false);

        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so the callbacks can show Toasts and start activities directly.
        Call<CourseData> courseDataCall = serverAPI.getCourses(cookie, clubId);
        courseDataCall.enqueue(new Callback<CourseData>() {
            @Override
            public void onResponse(Call<CourseData> call, Response<CourseData> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    // HTTP 500 is read as the club having no courses. Every other non-2xx code
                    // gets the generic failure message.
                    if (response.code() == 500) {
                        Toast.makeText(GeneralPlayActivity.this, getString(R.string.the_club_does_not_have_any_courses_available), Toast.LENGTH_LONG).show();
                        return;
                    }
                    else {
                        Toast.makeText(GeneralPlayActivity.this, getString(R.string.courses_request_not_successful) , Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else {
                    CourseData courseData = response.body();
                    // A 2xx response can still have a null body, for example a 204 or an empty
                    // payload. Neither screen is opened in that case.
                    if (courseData == null) {
                        Toast.makeText(GeneralPlayActivity.this, getString(R.string.course_data_is_null), Toast.LENGTH_LONG).show();
                    }
                    else {
                        courseList = courseData.getCourses();
                        // The string is resolved again here, so the comparison matches the label
                        // that was passed in under the same locale.
                        if (goTo.equals(getString(R.string.btnHoleByHole)))
                            startSelectCourseActivityHoleByHole();
                        else if (goTo.equals(getString(R.string.btnTotalScore)))
                            startSelectCourseActivityTotalScore();
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseData> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(GeneralPlayActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The Serializable cast succeeds only if the runtime List implementation is serializable. The
     * cast selects the putExtra overload that takes a Serializable.
     */
    private void startSelectCourseActivityHoleByHole(){
        Intent intent = new Intent(GeneralPlayActivity.this, CourseDetailsHbhActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("SELECTED_CLUB", selectedClub);
        intent.putExtra("COURSE_LIST", (Serializable) courseList);
        startActivity(intent);
        // Slides the new screen up from the bottom. The 0 means this screen has no exit animation.
        overridePendingTransition(R.anim.slide_in_up, 0);
    }

    private void startSelectCourseActivityTotalScore(){
        Intent intent = new Intent(GeneralPlayActivity.this, CourseDetailsTotalScoreActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("SELECTED_CLUB", selectedClub);
        intent.putExtra("COURSE_LIST", (Serializable) courseList);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, 0);
    }


    /*
    /   Populate Bottom Action Bar Buttons
    */

    private void populateBottomActionBarButtons(){
        llNavigationGeneralPlay.removeAllViews();
        // On tablets the bar is forced to 140 raw pixels. The value is not scaled for density.
        if (HomeActivity.isTablet) {
            llNavigationGeneralPlay.getLayoutParams().height = 140;
        }
        // A fragment restored after recreation is reused, so this does not stack a second one.
        // This uses the framework fragment manager, not the support one.
        Object existing = getFragmentManager().findFragmentById(llNavigationGeneralPlay.getId());
        if (existing instanceof BottomActionBarButtonsFragment) {
            mBottomActionBar = (BottomActionBarButtonsFragment) existing;
            return;
        }
        mBottomActionBar = new BottomActionBarButtonsFragment();
        getFragmentManager().beginTransaction().add(llNavigationGeneralPlay.getId(), mBottomActionBar).commit();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is torn down mid-request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 with a result opens the returned page_id in WebViewActivity and closes
        // this screen. REORDER_TO_FRONT brings an existing WebViewActivity in the task forward
        // instead of stacking a new one.
        if(requestCode == 2){
            if(data != null){
                Intent intent= new Intent(GeneralPlayActivity.this, WebViewActivity.class);
                intent.putExtra("comes_from_menu", false);
                intent.putExtra("comes_from_home", true);
                intent.putExtra("page_id", data.getStringExtra("page_id"));  // Pass in the id of the page
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back is routed through finish so the slide-out animation below applies to it as well.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), so every way of closing the screen slides it out to the
        // right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
