/*
 * Shows a bottom-anchored pop-up that lists link names passed in the intent, tinted with the
 * league colour, and acts on the one the user taps. onCreate sizes the window, reads the extras,
 * calls setLeagueColor, then adds one TextView per entry of links. A tap hands a page_id back to
 * the caller as the activity result, opens WebViewActivity directly, or delegates to goToWebView.
 * The pop-up finishes after every tap, and the cancel button only finishes.
 */
package com.torsaza.Ui.Dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.UpcomingEventsModel;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ActionBarPopUp extends GeniusActivity {

    private LinearLayout mLinearLayout;
    private TextView mCancel;
    /**
     * Parallel lists filled from the intent: links holds page ids, and links_name holds the label
     * shown for the entry at the same index.
     */
    private ArrayList<String> links = new ArrayList<>(), links_name = new ArrayList<>();
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * Holds the league_colors preferences, whose red_code, green_code and blue_code strings give
     * leagueColor.
     */
    private static SharedPreferences mLeagueColors;
    private int leagueColor;
    private String red_code, green_code, blue_code, comes_from;
    private boolean is_upcoming_event;
    private static final String SERVICE_CLIENT_TAG = "uk_action_bar_popup";


    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_window);
        getSupportActionBar().hide();

        mLinearLayout = findViewById(R.id.header);
        mCancel = findViewById(R.id.cancel_button);

        mLinearLayout.removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        // The pop-up is 90% of the screen width and as tall as its content; a 1080-pixel-wide
        // display gives 972.
        getWindow().setLayout((int) (width * .9), WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        // The window is anchored to the bottom edge and lifted by y pixels: 150 on tablets, 200 on
        // phones.
        wmlp.gravity = Gravity.BOTTOM;
        if (HomeActivity.isTablet) {
            wmlp.y = 150;
        } else {
            wmlp.y = 200;
        }

        // links_name must have at least as many entries as links, since the loop indexes both by
        // the same i.
        links = getIntent().getStringArrayListExtra("links");

        links_name = getIntent().getStringArrayListExtra("links_name");
        comes_from = getIntent().getStringExtra("comes_from");
        is_upcoming_event = getIntent().getBooleanExtra("is_upcoming_event", false);

        // Runs after mCancel is looked up, because it also colours that button. It runs before the
        // loop, which uses leagueColor for every row.
        setLeagueColor();


        for (int i = 0; i < links.size(); i++) {
            TextView textView = new TextView(ActionBarPopUp.this);

            if (HomeActivity.isTablet) {
                // Tablets get fixed 100-pixel rows with weight 1; phones wrap the text and use
                // padding instead.
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        100, 1));
            } else {
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));


            }

            textView.setText(links_name.get(i));

            textView.setTextColor(leagueColor);

            textView.setGravity(Gravity.CENTER);

            if (!HomeActivity.isTablet) {
                textView.setTextSize(18);
                textView.setPadding(0, 35, 0, 35);
            } else {
                textView.setTextSize(22);
            }

            // A copy of i that the anonymous listener can capture, since inner classes only
            // capture final or effectively final locals.
            final int finalI = i;


            textView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {

                    // When the pop-up is opened from WebViewActivity, the tapped page id is
                    // returned as the result instead of opening a page. comes_from is read on
                    // every tap, so it must be present in the extras.
                    if (comes_from.equals("com.torsaza.Ui.Dashboard.WebViewActivity")) {

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("page_id", links.get(finalI));
                        setResult(Activity.RESULT_OK, resultIntent);

                    } else if (is_upcoming_event) {

                        // Builds a cookie of the form filters_<club id>={"<directory
                        // id>":{"status":["upcoming_events","my_registrations"]}}, keyed by the
                        // tapped event's customer directory id.
                        JsonObject cookieObject = new JsonObject();
                        JsonArray filterArray = new JsonArray();
                        filterArray.add("upcoming_events");
                        filterArray.add("my_registrations");

                        cookieObject.add("status", filterArray);
                        JsonObject master = new JsonObject();

                        // The row index is reused as an index into selectedClub's upcoming events,
                        // so the rows must be listed in the same order as that list.
                        master.add(((UpcomingEventsModel) HomeActivity.selectedClub.getUpcomingEvents().get(finalI)).getCustomerDdirectoryId(), cookieObject);

                        Intent intent = new Intent(ActionBarPopUp.this, WebViewActivity.class);

                        intent.putExtra("comes_from_home", true);
                        intent.putExtra("comes_from_menu", false);
                        intent.putExtra("page_url", GeniusApi.BASE_URL + "pages/" + ((UpcomingEventsModel) HomeActivity.selectedClub.getUpcomingEvents().get(finalI)).getId() + "?gcat_mobile_app=true");
                        intent.putExtra("cookie", "filters_" + HomeActivity.selectedClub.getId() + "=" + master);
                        // REORDER_TO_FRONT brings a running WebViewActivity forward instead of
                        // stacking a new one, and SINGLE_TOP reuses it when it is already on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                    }
                    else {
                        goToWebView(links.get(finalI));
                    }

                    // Finishing here delivers any result set above to the caller.
                    finish();

                }
            });

            mLinearLayout.addView(textView);


        }


        if (HomeActivity.isTablet) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    100, 1);

            layoutParams.setMargins(0, 10, 0, 0);

            mCancel.setLayoutParams(layoutParams);

            mCancel.setTextSize(22);

        }
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * If any code is missing, parseInt(null) throws, as does non-numeric text, and the catch picks
     * a fallback colour by package name. Whichever colour wins is also applied to the cancel
     * button.
     */
    private void setLeagueColor() {
        try {
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS,
                    MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);

            leagueColor = Color.rgb(Integer.parseInt(red_code),
                    Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }

        mCancel.setTextColor(leagueColor);
    }

    /**
     * Callers other than HomeActivity receive the page id as the activity result. From
     * HomeActivity, a WebViewActivity is started with the page id instead, marked as coming from
     * home rather than from the menu.
     */
    private void goToWebView(String pageId) {

        Intent mIntent = new Intent(ActionBarPopUp.this, WebViewActivity.class);

        if (!comes_from.equals("com.torsaza.Ui.Dashboard.HomeActivity")) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("page_id", pageId);
            setResult(Activity.RESULT_OK, resultIntent);

        } else {

            mIntent.putExtra("comes_from_home", true);
            mIntent.putExtra("comes_from_menu", false);
            mIntent.putExtra("page_id", pageId);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mIntent);
        }


    }


}
