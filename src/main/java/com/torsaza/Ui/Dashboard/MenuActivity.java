/*
 * Shows a menu built from the sections in HomeActivity.mSections as an expandable list. A header
 * shows the member's name and photo, the league or club name, and a tint color read from shared
 * preferences. Tapping a group with more than one page expands it. A group with one page opens
 * that page in WebViewActivity. A group with no pages is a deep link to another app, a legal page,
 * or logout. Extras from the launching intent decide whether "back to directory" is shown and
 * which URL it returns to. Most routes go through goToWebView, which also finishes the menu.
 * HomeActivity's static selectedClub, user, mSections and isTablet must already be set when this
 * screen is created.
 */
package com.torsaza.Ui.Dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.Page;
import com.torsaza.Model.Section;
import com.torsaza.service.ExpandableListViewAdapter;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuActivity extends GeniusActivity{

    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    private BottomActionBarButtonsFragment mBottomActionBar;
    private LinearLayout llNavigation;
    /**
     * The directory URL handed back to WebViewActivity when "back to directory" is tapped.
     */
    private String page_url;
    private LinearLayout mBackToDirectory;
    /**
     * Set when the menu was opened from the web view. It switches on the league-name header, group
     * auto-expansion and the return to WebViewActivity on close.
     */
    private boolean comes_from_webview;
    /**
     * The last URL shown in the web view. It is passed to the adapter and searched for page ids to
     * decide which groups to expand.
     */
    private String current_webview_url;
    private boolean back_to_directory = false;
    private ImageView ivClose;
    /**
     * Resolved once by setLeagueColor in onCreate and passed to the list adapter.
     */
    private int leagueColor;
    private String red_code,green_code,blue_code;
    private String current_league_name;
    private TextView currentLeagueName;
    private TextView userName;
    private CircleImageView userPhoto;

    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * The field is static but is reassigned on every setLeagueColor call.
     */
    private static SharedPreferences mLeagueColors;
    private static final String SERVICE_CLIENT_TAG = "uk_menu";

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. The extras are
        // only read in onCreate, so an instance that is reused keeps the header and flags it was
        // created with.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_activity);
        getSupportActionBar().hide();

        back_to_directory = getIntent().getBooleanExtra("back_to_directory",false);
        page_url = getIntent().getStringExtra("page_url");
        comes_from_webview = getIntent().getBooleanExtra("comes_from_webview", false);
        current_webview_url = getIntent().getStringExtra("last_url_page");
        current_league_name = getIntent().getStringExtra("current_league_name");


        llNavigation = findViewById(R.id.navigation_bottom);
        expandableListView = findViewById(R.id.expandableListView);
        userPhoto = findViewById(R.id.current_user_photo);
        userName = findViewById(R.id.current_user_name);
        mBackToDirectory = findViewById(R.id.back_to_directory);
        ivClose = findViewById(R.id.close);
        currentLeagueName = findViewById(R.id.current_league_name);

        // HomeActivity.selectedClub and its member must be non-null here, or onCreate fails.
        userName.setText(HomeActivity.selectedClub.getMember().getFullName());

        // The league name is shown only when coming from the web view with a name other than "ul".
        // In every other case the club name is shown. Both branches make the label visible.
        if(comes_from_webview && current_league_name != null && !current_league_name.equals("ul")){
            currentLeagueName.setVisibility(View.VISIBLE);
            currentLeagueName.setText(current_league_name);
        } else {
            currentLeagueName.setVisibility(View.VISIBLE);
            currentLeagueName.setText(HomeActivity.selectedClub.getName());
        }

        // Must run before the adapter is built, because the adapter receives leagueColor.
        setLeagueColor();

        loadUserPhoto();

        populateBottomActionBarButtons();

        backToDirectoryHandler();

        String lt;

        // Outside the web view flow the adapter gets a one-space string instead of the URL extra.
        lt = comes_from_webview ? current_webview_url : " ";

        expandableListAdapter = new ExpandableListViewAdapter(this, lt, HomeActivity.mSections, leagueColor);
        expandableListView.setAdapter(expandableListAdapter);


        // Each group with more than one page is expanded when the current URL contains any of its
        // page ids. The test is a substring match, so id "4" also matches a URL containing
        // "/pages/42". When comes_from_webview is true, current_webview_url must be non-null.
        if(comes_from_webview) {
            for (int i = 0; i < expandableListAdapter.getGroupCount(); i++){
                Section group = (Section) expandableListAdapter.getGroup(i);
                if(group.getPages().size() > 1){
                    for (int j = 0; j < group.getPages().size(); j++){
                        Page page = group.getPage(j);
                        if(current_webview_url.contains(page.getId())){
                            expandableListView.expandGroup(i);
                        }
                    }
                }
            }
        }

        //handle groups clicks
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // This is always true and only reaches the terms and privacy-policy routes.
                Boolean backToDirectoryPressed = true;
                        // Returning false lets ExpandableListView expand or collapse a multi-page
                        // group itself.
                        if (HomeActivity.mSections.get(groupPosition).getPages().size() > 1){
                            return false;
                        } else {
                            // An empty deep-link section launches the other app if it has a launch
                            // intent. Otherwise it opens that app's store listing.
                            if((HomeActivity.mSections.get(groupPosition).getPages().size() == 0) && (HomeActivity.mSections.get(groupPosition).isDeepLink())) {
                                if (isAppInstalled()) {
                                    startAppWithIntent();
                                } else {
                                    goToPlayStore();
                                }
                            } else if ((HomeActivity.mSections.get(groupPosition).getPages().size() == 0)){
                                // Empty sections are matched by their localized display name. Any
                                // empty, non-deep-link section that matches none of the three
                                // names falls through to the logout branch.
                                if(HomeActivity.mSections.get(groupPosition).getName().equals(getString(R.string.england_privacy_policy))) {
                                    Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sports-union.example/privacy-notice.pdf"));
                                    startActivity(privacyPolicyIntent);
                                } else if(HomeActivity.mSections.get(groupPosition).getName().equals(getString(R.string.terms_title))) {
                                    goToWebView(null, GeniusApi.BASE_URL + "terms_and_conditions", backToDirectoryPressed);
                                    finish();
                                } else if(HomeActivity.mSections.get(groupPosition).getName().equals(getString(R.string.policy_title))) {
                                    goToWebView(null, GeniusApi.BASE_URL + "privacy_policy", backToDirectoryPressed);
                                    finish();
                                } else {
                                    /*
                            * Log out button pressed
                            */
                                    Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                                    // CLEAR_TOP removes any activities above an existing
                                    // LoginActivity in the task. The extra tells LoginActivity the
                                    // user has just logged out.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("was_logged_out", true);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                /*
                                 * Pass pageId parameter to WebViewActivity
                                 */
                                goToWebView(HomeActivity.mSections.get(groupPosition).getPage(0).getId(), null, false);
                            }
                            // Consumes the click so a group with zero or one page is never
                            // expanded.
                            return true;
                        }
            }
        });
        //handle child clicks
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child page with an external link opens in a browser through ACTION_VIEW. Any
                // other child page is opened by id in WebViewActivity.
                if(HomeActivity.mSections.get(groupPosition).getPage(childPosition).getExternalLink() != null){
                    /*
                     * Intent to open Internet Browser
                     */
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HomeActivity.mSections.get(groupPosition).getPage(childPosition).getExternalLink()));
                    startActivity(intent);
                } else {
                    /*
                     * Pass pageId parameter to WebViewActivity
                     */
                    goToWebView(HomeActivity.mSections.get(groupPosition).getPage(childPosition).getId(), null, false);
                }
                return false;
            }
        });

        /**
         * Click "Back To Directory" event
         */
        mBackToDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the directory URL received in page_url and marks the navigation as
                // back-to-directory.
                goToWebView(null, page_url, true);
                finish();
            }
        });

        /**
         * Close Menu
         */
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the web view, closing sends a bare intent so REORDER_TO_FRONT
                // brings the existing WebViewActivity forward. Otherwise the menu simply finishes.
                if (comes_from_webview)
                    goToWebView(null, null, false);
                finish();
            }
        });
    }


    /**
     * Parses the red, green and blue strings and packs them with Color.rgb. For example, "0",
     * "128" and "255" give an opaque blue. A missing value throws NumberFormatException from
     * parseInt, and so does any non-numeric value. The catch then picks one of two resource colors
     * based on the app's package name.
     */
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
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity.
     */
    private boolean isAppInstalled() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.randa.android");
        if (launchIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    private void startAppWithIntent(){
        // Only reached after isAppInstalled returned true. A null launch intent would make
        // startActivity throw.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.randa.android");
        startActivity(launchIntent);
    }

    private void goToPlayStore(){
        Uri uri = CalendarContract.CalendarCache.URI;
        Uri uri1 = Uri.parse("https://play.google.com/store/apps/details?id=com.randa.android");
        // Opens the store listing in whatever app handles the web link, then closes the menu.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same result handling as the general-play screen, except the page is marked as opened
        // from the menu.
        if(requestCode == 2){
            if(data != null){
                Intent intent= new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("comes_from_menu", true);
                intent.putExtra("comes_from_home", false);
                intent.putExtra("page_id", data.getStringExtra("page_id"));  // Pass in the id of the page
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
    }

    private void loadUserPhoto(){
        // Picasso loads the photo asynchronously, showing the default image while loading and
        // again if the load fails. A null photo sets the default image directly.
        if(HomeActivity.user.getPhoto() != null) {
            Picasso.get()
                    .load(HomeActivity.user.getPhoto())
                    .placeholder(R.drawable.uk_user_image)
                    .error(R.drawable.uk_user_image)
                    .into(userPhoto);
        } else {
            userPhoto.setImageResource(R.drawable.uk_user_image);
        }
    }

    private void populateBottomActionBarButtons(){
        // Unlike the general-play screen, this uses replace. A fragment restored after recreation
        // is therefore swapped for a new one rather than reused.
        llNavigation.removeAllViews();
        if (HomeActivity.isTablet){
            llNavigation.getLayoutParams().height = 140;
        }
        mBottomActionBar = new BottomActionBarButtonsFragment();
        getFragmentManager().beginTransaction().replace(llNavigation.getId(), mBottomActionBar).commit();
    }


    /**
     * Every call finishes the menu. With REORDER_TO_FRONT, an existing WebViewActivity in the task
     * is brought forward and receives these extras in onNewIntent rather than being created again.
     */
    private void goToWebView(String pageIdString, String pageUrl, Boolean backToDirectoryPressed){
        Intent intent= new Intent(MenuActivity.this, WebViewActivity.class);
        intent.putExtra("page_id", pageIdString);  // Pass in the id of the page
        intent.putExtra("page_url", pageUrl);
        intent.putExtra("back_to_directory_pressed", backToDirectoryPressed);
        intent.putExtra("comes_from_menu", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void backToDirectoryHandler(){
        // Shown only when the launching intent set back_to_directory. GONE frees the space in the
        // layout.
        if(back_to_directory){
            mBackToDirectory.setVisibility(View.VISIBLE);
        } else {
            mBackToDirectory.setVisibility(View.GONE);
        }
    }

}
