/*
 * Shows a popup pinned to the bottom of the screen that lists the strings from the "items" extra
 * as tappable rows in the league color. Tapping a row writes its text under CTH_ITEM_TAG in the
 * CTH_SELECTION_PREFS preferences and closes the popup. Cancel writes the cancel label the same
 * way. The caller reads the choice from those preferences, which is why the two keys are public.
 * In onCreate, views must be bound before setLeagueColor, which tints the cancel button, and items
 * must be loaded before the row loop.
 */
package com.torsaza.Ui.Dashboard;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golfgenius.android.golf_canada.R;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;

import java.util.List;

public class SelectionPopUp extends GeniusActivity {

    private List<String> items;
    private TextView tvCancel;
    private LinearLayout llList;
    /**
     * A single editor opened in onCreate and reused by every sendData call.
     */
    private SharedPreferences.Editor spWrite;
    private int leagueColor;
    private String red_code,green_code,blue_code;

    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private static SharedPreferences mLeagueColors;
    public static final String CTH_SELECTION_PREFS = "course_tee_hole_selection_prefs";
    public static final String CTH_ITEM_TAG = "course_tee_hole_item_tag";

    private static final String SERVICE_CLIENT_TAG = "selection_pop_up";

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_pop_up_window);
        getSupportActionBar().hide();

        llList = findViewById(R.id.header);
        tvCancel = findViewById(R.id.cancel_button);

        // Clears any children declared in the layout so the container holds only the rows built
        // below.
        llList.removeAllViews();

        spWrite = getSharedPreferences(CTH_SELECTION_PREFS, MODE_PRIVATE).edit();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        Window window = getWindow();
        // Sets the window to 90% of the screen width with content height. For example, 1080 px
        // wide becomes 972 px.
        window.setLayout((int)(width*.9),LinearLayout.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With BOTTOM gravity, y lifts the popup that many raw pixels off the bottom edge: 150 on
        // tablets and 200 on phones.
        params.gravity = Gravity.BOTTOM;
        if(HomeActivity.isTablet){
            params.y = 150;
        }else {
            params.y = 200;
        }

        setLeagueColor();
        // The caller must pass an "items" string list, because the loop below dereferences it.
        getData();

        for (int i = 0; i < items.size(); i++ ) {
            TextView item = new TextView(this);
            if(HomeActivity.isTablet)
                item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100, 1.0f));
            else
                item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            item.setText(items.get(i));
            item.setTextColor(leagueColor);
            item.setGravity(Gravity.CENTER);

            if (!HomeActivity.isTablet){
                item.setTextSize(18);
                // setTextSize(float) is in sp: 18 on phones and 22 on tablets. The 35 px vertical
                // padding gives phone rows their height.
                item.setPadding(0, 35, 0, 35);
            } else {
                item.setTextSize(22);
            }

            // The anonymous listener can only capture a final variable, so each row gets its own
            // copy of the index.
            final int itemIndex = i;

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendData(items.get(itemIndex));
                }
            });

            llList.addView(item);
        }

        if(HomeActivity.isTablet) {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100, 1.0f);
            params2.setMargins(0, 10, 0, 0);
            tvCancel.setLayoutParams(params2);
            tvCancel.setTextSize(22);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores the localized cancel label, so readers tell it apart by comparing
                // against the same string resource.
                sendData(getString(R.string.cancel_text));
            }
        });

    }

    private void setLeagueColor(){
        try {
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);

            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));

        } catch (Exception e){
            if(getPackageName().equals("com.golfgenius.android.usgatm")){
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }
        // This needs tvCancel already bound, which is why onCreate calls setLeagueColor after
        // findViewById.
        tvCancel.setTextColor(leagueColor);
    }

    private void sendData(String data){
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // reader in the same process sees the choice as soon as this activity finishes.
        spWrite.putString(CTH_ITEM_TAG, data);
        spWrite.apply();
        finish();
    }

    private void getData(){
        items = getIntent().getStringArrayListExtra("items");
    }
}
