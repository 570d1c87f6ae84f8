/*
 * Shows a popup near the bottom of the screen listing clubs from names and logos passed in the
 * intent, and returns the chosen entry to the caller. onCreate sizes the window, reads the league
 * colour, then inflates one row per club name. A tap on a row or on the cancel text goes through
 * sendData, which returns that text as the "result" extra with RESULT_OK and closes the popup. The
 * first row shows a checked box, and the other rows hide their check box.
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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.golfgenius.android.golf_canada.R;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClubSelectionPopUp extends GeniusActivity {
    private LinearLayout llList;
    private TextView tvCancel;
    private static final String SERVICE_CLIENT_TAG = "club_selection_pop_up";
    private String red_code;
    private String blue_code;
    private String green_code;
    private int leagueColor;
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    public static final String CLUB_SELECTION_PREFS = "club_selection_prefs";
    private static SharedPreferences mLeagueColors;
    private List<String> clubNames;
    private List<String> clubLogos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selection_pop_up_window);
        getSupportActionBar().hide();

        llList = (LinearLayout)findViewById(R.id.header);
        tvCancel = (TextView)findViewById(R.id.cancel_button);

        // Clears the container before adding one row per club.
        llList.removeAllViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // The window takes 90% of the screen width; for example, 1080 px becomes 972 px.
        getWindow().setLayout((int)(width*.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Anchored to the bottom; y is the offset up from that edge, 150 on tablets and 200
        // otherwise.
        layoutParams.gravity = Gravity.BOTTOM;
        if (HomeActivity.isTablet) {
            layoutParams.y = 150;
        } else {
            layoutParams.y = 200;
        }

        // Must run after tvCancel is looked up, because setLeagueColor also colours the cancel
        // text.
        setLeagueColor();

        // Loads the lists before the loop. club_logos must have at least as many entries as
        // club_names, since both are read with the same index.
        getData();
        for(int i = 0; i < clubNames.size(); i++) {

            View inflatedLayout= getLayoutInflater().inflate(R.layout.club_item, llList, false);

            final TextView tvClubName = (TextView)inflatedLayout.findViewById(R.id.tvClubName);
            ImageView ivClubLogo = (ImageView)inflatedLayout.findViewById(R.id.ivClubLogo);
            CardView cvClub = (CardView)inflatedLayout.findViewById(R.id.cvClub);
            CheckBox cbClubSelected = (CheckBox) inflatedLayout.findViewById(R.id.cbClubSelected);

            if (HomeActivity.isTablet) {
                inflatedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100, 1.0f));
            } else {
                inflatedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            }

            tvClubName.setText(clubNames.get(i));
            tvClubName.setTextColor(leagueColor);
            // An empty logo string clears the image with resource 0 instead of loading it.
            if (!clubLogos.get(i).isEmpty()) {
                Picasso.get().load(clubLogos.get(i)).into(ivClubLogo);
            } else {
                ivClubLogo.setImageResource(0);
            }
            cvClub.setCardElevation(0);
            cvClub.setMaxCardElevation(0);

            // Only row 0 keeps a visible, checked box; every later row hides it.
            if (i == 0) {
                cbClubSelected.setChecked(true);
            } else if (i > 0) {
                cbClubSelected.setVisibility(View.GONE);
            }

            if (!HomeActivity.isTablet) {
                tvClubName.setTextSize(18);
                tvClubName.setPadding(0, 35, 0, 35);
            } else {
                tvClubName.setTextSize(22);
            }

            // A final copy of the index lets the click listener read the right club name.
            final int finalI = i;
            inflatedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendData(clubNames.get(finalI));
                }
            });

            llList.addView(inflatedLayout);
        }

        if (HomeActivity.isTablet) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100, 1.0f);
            layoutParam.setMargins(0, 10, 0, 0);
            tvCancel.setLayoutParams(layoutParam);
            tvCancel.setTextSize(22);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is also returned with RESULT_OK, carrying the cancel_text string, so the
                // caller must compare the result with that string to detect it.
                sendData(getString(R.string.cancel_text));
            }
        });
    }

    /**
     * Parses the three stored channel strings as in the bar fragment. A missing or non-numeric
     * value throws, and the catch picks a fallback colour by package name.
     */
    private void setLeagueColor() {
        try {
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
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

        tvCancel.setTextColor(leagueColor);
    }

    /**
     * Every exit path returns through here, always with RESULT_OK and a "result" string.
     */
    private void sendData(String result) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("result",result);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    private void getData() {
        clubNames = getIntent().getStringArrayListExtra("club_names");
        clubLogos = getIntent().getStringArrayListExtra("club_logos");
    }

    /**
     * Returns this screen's fixed tag for the base activity.
     */
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }
}
