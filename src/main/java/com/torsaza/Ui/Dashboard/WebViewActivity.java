/*
 * Hosts a WebView screen that loads server pages either by page_id or by a full page_url, keeps
 * the session cookie in the WebView cookie store, and builds a small native header around each
 * loaded page. onCreate wires the WebView, the arrows and two header buttons; each onResume
 * reapplies cookies and uses the current intent's extras to decide whether to load a new page or
 * keep the one on screen. When a page finishes, JavaScript reads hidden element values to fill the
 * header buttons and to detect a league other than HomeActivity.selectedClub's, which makes
 * getMenuInfo rebuild the shared HomeActivity.mSections. Page file inputs go through ChromeClient,
 * whose chooser result returns through onActivityResult to the stored WebView callback.
 */
package com.torsaza.Ui.Dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.Section;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends GeniusActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    /**
     * Static and reassigned on every setLeagueColor call; it holds the three colour components as
     * strings.
     */
    private static SharedPreferences mLeagueColors;

    private String page_id;
    private String page_url;
    /**
     * True only when onResume has switched page_id to a new value from the intent; the
     * comes_from_menu branch reads it to decide whether to navigate.
     */
    private boolean reload;

    private BottomActionBarButtonsFragment mBottomActionBar;
    private LinearLayout llNavigationHome;
    private TextView mFirstButton;
    private String first_button_path;
    private TextView mSecondButton;
    private String second_button_path;
    private WebView webView;
    private RelativeLayout mProgressBarView;
    private ImageView refreshButton;
    private ImageView backArrow;
    private ImageView forwardArrow;
    private RelativeLayout headerView;
    private int leagueColor;
    /**
     * URL of the last finished page whose league matched the selected club; onResume reloads it
     * when the user comes back through the directory.
     */
    private String last_page_url;
    private String current_league_name;
    private ServerAPI serverAPI;
    private boolean back_to_directory_pressed;
    private boolean comes_from_menu;
    private boolean comes_from_home;
    /**
     * Set by the request code 2 result so the onResume that follows does not treat the intent's
     * page_id as a new page and override the page loaded there.
     */
    private boolean activityResult;
    /**
     * Pending callback for the Lollipop-and-later chooser; WebView expects each one to be answered
     * exactly once, with null on cancel.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    private String results_text;
    private String edit_registration_text;
    private String add_to_waitlist_text;
    private String register_now_text;
    private String red_code;
    private String blue_code;
    private String green_code;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Both request codes equal 1; onActivityResult keeps them apart by SDK level, not by value.
     */
    private static final int FILECHOOSER_RESULTCODE   = 1;
    private Uri mCapturedImageURI = null;
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Exposed through displayBackToDirectory; true while the shown page reports a league id other
     * than the selected club's.
     */
    private boolean show_back_to_directory = false;
    private String current_league_id;

    private static final String SERVICE_CLIENT_TAG = "web_view";
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the next onResume read the new extras instead of those from
        // the first launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Clearing first and then setting the stored session cookie gives each resume a known
        // cookie state; a "cookie" extra, when present, is written afterwards so it replaces that
        // value for the same host.
        resetCookies();
        //takes care of the login
        final String cookie = getIntent().getStringExtra("cookie");
        if (cookie != null) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(Uri.parse(GeniusApi.BASE_URL).getHost(), cookie);
        }

        // The spinner is shown up front, and every branch below either starts a load
        // (onPageFinished hides it) or hides it directly.
        mProgressBarView.setVisibility(View.VISIBLE);
        // Labels are read here so the button callbacks after each page load use current resources.
        results_text = getString(R.string.results_txt);
        edit_registration_text = getString(R.string.edit_registration);
        add_to_waitlist_text = getString(R.string.add_to_waitlist);
        register_now_text = getString(R.string.register_now);
        populateBottomActionBarButtons();

        // We check to see if the page that is needed is already on screen to avoid reloading it
        if ((page_id != null && !page_id.equals(getIntent().getStringExtra("page_id")) && getIntent().getStringExtra("page_id") != null) && !activityResult) {
            page_id = getIntent().getStringExtra("page_id");
            reload = true;
        } else if (page_id == null && getIntent().getStringExtra("page_id") != null){
            page_id = getIntent().getStringExtra("page_id");
            reload = false;
        } else {
            reload = false;
        }
        // Cleared here so only the single resume right after an activity result skips the page
        // switch.
        activityResult = false;
        page_url = getIntent().getStringExtra("page_url");
        back_to_directory_pressed = getIntent().getBooleanExtra("back_to_directory_pressed", false);
        comes_from_menu = getIntent().getBooleanExtra("comes_from_menu", false);
        comes_from_home = getIntent().getBooleanExtra("comes_from_home", false);

        // Because onPageFinished removes the page_id and page_url extras, a resume that repeats
        // the same intent sees null for both and falls to the branches that only hide the spinner.
        if (comes_from_menu){
            // Returning through the directory restores the selected club's own menu and the last
            // page that belonged to it.
            if (back_to_directory_pressed){
                show_back_to_directory = false;
                getMenuInfo(HomeActivity.selectedClub.getLeagueId());
                webView.loadUrl(last_page_url);
            }
            // contains(page_id) avoids reloading a page already on screen; a page_id that appears
            // inside another URL also counts as already loaded.
            if (page_id != null && !webView.getUrl().contains(page_id) && !back_to_directory_pressed && reload == true){
                webView.loadUrl(GeniusApi.BASE_URL + "/pages/" + page_id + "?gcat_mobile_app=true");
            } else if (page_url != null && !webView.getUrl().equals(page_url) && !back_to_directory_pressed) {
                webView.loadUrl(page_url);
            } else {
                mProgressBarView.setVisibility(View.GONE);
            }
            // Reset so a later resume with the same flag value does not repeat the directory
            // return.
            back_to_directory_pressed = false;
        } else {
            if (comes_from_home){
                // This branch ignores reload and compares page_id with the current URL only.
                comes_from_home = false;
                if (getIntent().getStringExtra("page_id") != null && page_id != null && !webView.getUrl().contains(page_id)){
                    webView.loadUrl(GeniusApi.BASE_URL + "/pages/" + page_id + "?gcat_mobile_app=true");
                } else if (getIntent().getStringExtra("page_id") == null && page_url != null){
                    webView.loadUrl(page_url);
                } else {
                    mProgressBarView.setVisibility(View.GONE);
                }
            } else {
                mProgressBarView.setVisibility(View.GONE);
            }
        }
    }

    private void resetCookies() {
        // removeAllCookies exists from API 21 up; older devices use the deprecated synchronous
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

        final CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is scoped to the host part of BASE_URL, the same key onResume uses for the
        // intent cookie.
        cookieManager.setCookie(Uri.parse(GeniusApi.BASE_URL).getHost(), GeniusApi.getRecentSessionCookie(WebViewActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // The native header inside the layout replaces the action bar.
        getSupportActionBar().hide();

        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();
        page_id = getIntent().getStringExtra("page_id");
        page_url = getIntent().getStringExtra("page_url");
        back_to_directory_pressed = getIntent().getBooleanExtra("back_to_directory_pressed", false);

        webView = findViewById(R.id.webview);
        mProgressBarView = findViewById(R.id.progress_bar_view);
        llNavigationHome = findViewById(R.id.llNavigationHome);
        refreshButton = findViewById(R.id.refresh);
        backArrow = findViewById(R.id.back_arrow);
        forwardArrow = findViewById(R.id.forward_arrow);
        headerView = findViewById(R.id.header);
        mFirstButton = findViewById(R.id.first_button);
        mSecondButton = findViewById(R.id.second_button);

        // page_id wins over page_url when both are supplied; with neither, the WebView stays empty
        // until onResume loads something.
        if (page_id != null){
            webView.loadUrl(GeniusApi.BASE_URL + "/pages/" + page_id + "?gcat_mobile_app=true");
        } else if (page_url != null){
            webView.loadUrl(page_url);
        }
        setLeagueColor();
        // Fetches the menu for the selected club's league now; getCurrentLeagueId may replace it
        // once the page reports another league.
        getMenuInfo(HomeActivity.selectedClub.getLeagueId());
        populateBottomActionBarButtons();

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new ChromeClient());
        // Any download the page starts is handed to whatever app handles a VIEW intent for that
        // URL, so the WebView itself never stores files.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The header is hidden while loading and shown again in onPageFinished, once the
                // button state has been reset.
                mProgressBarView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.INVISIBLE);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    String url = request.getUrl().toString();
                    // Any URL with "pages" in it that lacks the flag is reloaded with the flag
                    // added, using ? or & as needed. Example: ".../pages/12" becomes
                    // ".../pages/12?gcat_mobile_app=true", and ".../pages/12?a=1" becomes
                    // ".../pages/12?a=1&gcat_mobile_app=true". Returning true drops the original
                    // navigation, and the rewritten URL passes through on the next call because it
                    // now contains the flag.
                    if (url.contains("pages") && !url.contains("gcat_mobile_app")) {

                        view.loadUrl(url + (url.contains("?") ? "&" : "?") + "gcat_mobile_app=true");
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onPageFinished(WebView view, String url) {

                mProgressBarView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                // handleHeaderAction hides both buttons before getTopBarButtons starts its
                // asynchronous queries, so buttons from the previous page never stay visible.
                handleHeaderAction();
                getTopBarButtons();
                getCurrentLeagueName();
                getCurrentLeagueId();
                // Removing the extras makes the intent count as consumed; later resumes see no
                // page_id or page_url and keep the current page.
                getIntent().removeExtra("page_id");
                getIntent().removeExtra("page_url");
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        mFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(GeniusApi.BASE_URL + first_button_path);
            }
        });

        mSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(GeniusApi.BASE_URL + second_button_path);
            }
        });



    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void getTopBarButtons(){
        // The order of calls sets slot priority: the tee sheet query always writes the first
        // button, and each later query takes the first slot only if it is still hidden, otherwise
        // the second.
        getTeeSheetButton();
        getResultsButton();
        getEditRegistration();
        getAddToWaitlist();
        getRegister();
    }

    private void handleHeaderAction() {
        mFirstButton.setVisibility(View.GONE);
        mSecondButton.setVisibility(View.GONE);
        // Arrow tint shows whether the WebView history allows that move: league colour when it
        // does, dark gray when it does not.
        if (webView.canGoBack()){
            backArrow.setColorFilter(leagueColor);

        } else {
            backArrow.setColorFilter(getResources().getColor(R.color.darkgray));

        }
        if (webView.canGoForward()){
            forwardArrow.setColorFilter(leagueColor);

        } else {
            forwardArrow.setColorFilter(getResources().getColor(R.color.darkgray));

        }
    }

    private void setLeagueColor() {
        try {
            // Each component is stored as a decimal string; a missing one is null, so parseInt
            // throws and the catch picks a default colour.
            mLeagueColors = getSharedPreferences(LEAGUE_COLORS_PREFS, MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            // Color.rgb takes red, green, blue in that order, so green_code is passed second even
            // though it is read last. Example: "0", "128", "255" for red, green, blue gives rgb(0,
            // 128, 255).
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));
        } catch (Exception e) {
            // The default colour depends on which application package this build runs under.
            if (getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getTeeSheetButton(){
        webView.evaluateJavascript("document.getElementById('tee_sheet_button').value;",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                // evaluateJavascript returns the result as JSON text, so a string value arrives
                // wrapped in quotes; dropping the first and last character leaves the raw path.
                // Example: "\"/x/1\"" becomes "/x/1", and the text null becomes "ul", which the
                // check below rejects.
                String path = s.substring(1, s.length()-1);
                if (!path.equals("") && !path.equals("ul")){
                    mFirstButton.setVisibility(View.VISIBLE);
                    mFirstButton.setText(getString(R.string.tee_sheet));
                    // The stored path is later appended to BASE_URL when the first button is
                    // tapped.
                    first_button_path = path;
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getResultsButton(){
        webView.evaluateJavascript("document.getElementById('results_button').value;",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                String path = s.substring(1, s.length()-1);
                if (!path.equals("") && !path.equals("ul")){
                    // First-come slot filling: with the first button already shown, this result
                    // takes the second slot; if several later queries find values, the last to
                    // arrive keeps the second slot.
                    if (mFirstButton.getVisibility() == View.VISIBLE){
                        mSecondButton.setVisibility(View.VISIBLE);
                        mSecondButton.setText(results_text);
                        second_button_path = path;
                    } else {
                        mFirstButton.setVisibility(View.VISIBLE);
                        mFirstButton.setText(results_text);
                        first_button_path = path;
                    }

                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void getEditRegistration(){
        webView.evaluateJavascript("document.getElementById('edit_registration').value;",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                String path = s.substring(1, s.length()-1);
                if (!path.equals("") && !path.equals("ul")){
                    if (mFirstButton.getVisibility() == View.VISIBLE){
                        mSecondButton.setVisibility(View.VISIBLE);
                        mSecondButton.setText(edit_registration_text);
                        second_button_path = path;
                    } else {
                        mFirstButton.setVisibility(View.VISIBLE);
                        mFirstButton.setText(edit_registration_text);
                        first_button_path = path;
                    }

                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getAddToWaitlist(){
        webView.evaluateJavascript("document.getElementById('add_to_waitlist').value;",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                String path = s.substring(1, s.length()-1);
                if (!path.equals("") && !path.equals("ul")){
                    if (mFirstButton.getVisibility() == View.VISIBLE){
                        mSecondButton.setVisibility(View.VISIBLE);
                        mSecondButton.setText(add_to_waitlist_text);
                        second_button_path = path;
                    } else {
                        mFirstButton.setVisibility(View.VISIBLE);
                        mFirstButton.setText(add_to_waitlist_text);
                        first_button_path = path;
                    }

                }
            }
        });



    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getRegister(){
        webView.evaluateJavascript("document.getElementById('register').value;",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                String path = s.substring(1, s.length()-1);
                if (!path.equals("") && !path.equals("ul")){
                    if (mFirstButton.getVisibility() == View.VISIBLE){
                        mSecondButton.setVisibility(View.VISIBLE);
                        mSecondButton.setText(register_now_text);
                        second_button_path = path;
                    } else {
                        mFirstButton.setVisibility(View.VISIBLE);
                        mFirstButton.setText(register_now_text);
                        first_button_path = path;
                    }

                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getCurrentLeagueId(){
        webView.evaluateJavascript("document.getElementById('current_league_id').value;",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                // Same quote stripping as the button queries; "ul" marks the text null.
                String league_id = s.substring(1, s.length()-1);

                // A league id that differs from the selected club's means the user has moved into
                // another league's pages, so that league's menu is fetched and the directory
                // return is offered.
                if (!league_id.equals("") && !league_id.equals("ul")
                        && !HomeActivity.selectedClub.getLeagueId().equals(league_id)){
                    current_league_id = league_id;
                    show_back_to_directory = true;
                    getMenuInfo(league_id);
                } else {
                    show_back_to_directory = false;
                    // Only pages of the selected club's own league are remembered as the return
                    // point for back_to_directory_pressed.
                    last_page_url = webView.getUrl();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getCurrentLeagueName(){
        webView.evaluateJavascript("document.getElementById('current_league_name').value",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                // No empty or "ul" check here, so a page without the element leaves
                // current_league_name as "ul".
                String league_name = s.substring(1, s.length()-1);

                current_league_name = league_name;
            }
        });
    }

    /**
     * These getters expose the screen's navigation state to callers outside the activity.
     */
    public String getLastPageUrl(){
        return last_page_url;
    }

    public String getWebViewUrl(){
        return webView.getUrl();
    }

    public String getLeagueName(){
        return current_league_name;
    }

    public boolean displayBackToDirectory(){
        return show_back_to_directory;
    }



    private void getMenuInfo(String path) {
        // The session cookie value doubles as the auth token for the sections request, and path is
        // a league id.
        String token = GeniusApi.getRecentSessionCookie(WebViewActivity.this);
        serverAPI.getSections(token, path).enqueue(new Callback<ArrayList<Section>>() {
            @Override
            public void onResponse(Call<ArrayList<Section>> call, Response<ArrayList<Section>> response) {

                // The shared list is replaced only on a response; on failure the previous list
                // stays in place.
                HomeActivity.mSections = new ArrayList();
                // A null body still yields the fixed trailing entries below, so the menu is never
                // left empty after a response.
                if (response != null && response.body() != null) {
                    for (Section section : response.body()) {
                        HomeActivity.mSections.add(section.getSection());
                    }
                }


                final ArrayList<String> eula = new ArrayList<>();
                eula.add("ie");//IRELAND
                eula.add("wa");//WALES

                eula.add("en");//ENGLAND
                // Country codes ie, wa and en each get a rules entry; en also gets a privacy
                // entry. Example: with 3 server sections and country "en", the list ends with 8
                // items: 3 + rules + privacy + terms + policy + sign out.
                if (eula.contains(HomeActivity.selectedClub.getCountry())) {
                    Section section = new Section("", getString(R.string.rules_of_golf), true);
                    HomeActivity.mSections.add(section);
                }

                if (HomeActivity.selectedClub.getCountry().equals("en")) {
                    Section section = new Section("", getString(R.string.england_privacy_policy), false);
                    HomeActivity.mSections.add(section);
                }

                // Terms, policy and sign out are appended for every country, always last and in
                // this order.
                Section section1 = new Section("", getString(R.string.terms_title), false);
                HomeActivity.mSections.add(section1);

                Section section2 = new Section("", getString(R.string.policy_title), false);
                HomeActivity.mSections.add(section2);

                Section section3 = new Section("", getString(R.string.sign_out), false);
                HomeActivity.mSections.add(section3);
            }

            @Override
            public void onFailure(Call<ArrayList<Section>> call, Throwable t) {
                Toast.makeText(WebViewActivity.this, getString(R.string.get_menu_sections) + t.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("error UK Get Sections", t.getMessage());
            }
        });
    }

    private void populateBottomActionBarButtons(){

        // Removing the old views and replacing the fragment gives a fresh bottom bar on each
        // onCreate and onResume call.
        llNavigationHome.removeAllViews();
        if (HomeActivity.isTablet){
            // On tablets the container height is set to 140 in raw pixels, not density-independent
            // units.
            llNavigationHome.getLayoutParams().height = 140;
        }
        mBottomActionBar = new BottomActionBarButtonsFragment();
        getFragmentManager().beginTransaction()
                .replace(llNavigationHome.getId(), mBottomActionBar)
                .commit();
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        //----- Lollipop File Chooser -----
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier unanswered callback is completed with null first, since only one chooser
            // result can be routed back.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent interCaptureCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some app can capture images and the temp file
            // could be created; otherwise only the content picker shows.
            if (interCaptureCamera.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    interCaptureCamera.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Saved with a file: prefix so onActivityResult can turn it straight into a
                    // Uri when the camera returns no data intent.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    interCaptureCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    interCaptureCamera = null;
                }
            }
            Intent interCaptureContent = new Intent(Intent.ACTION_GET_CONTENT);
            interCaptureContent.addCategory(Intent.CATEGORY_OPENABLE);
            interCaptureContent.setType("image/*");

            Intent[] intentArray;
            if (interCaptureCamera != null) {
                intentArray = new Intent[]{interCaptureCamera};
            } else {
                intentArray = new Intent[0];
            }

            Intent interChooser = new Intent(Intent.ACTION_CHOOSER);
            interChooser.putExtra(Intent.EXTRA_INTENT, interCaptureContent);
            interChooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
            // The camera intent goes in as an extra option next to the image picker inside the
            // system chooser.
            interChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(interChooser, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        //----- KitKat File Chooser -----
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
        {
            // Older WebView callback, answered in the KitKat-and-earlier branch of
            // onActivityResult.
            mUploadMessage = uploadMsg;

            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                // Create AndroidExampleFolder at sdcard
                imageStorageDir.mkdirs();
            }

            // Create camera captured image file path and name
            File file = new File(
                    imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

            // Stored so a camera capture that returns no data intent can still be reported by this
            // file's Uri.
            mCapturedImageURI = Uri.fromFile(file);

            // Camera capture image intent
            final Intent captureIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            // Create file chooser intent
            Intent chooserIntent = Intent.createChooser(i, getString(R.string.image_chooser));

            // Set camera intent to file chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

            // On select image call onActivityResult method of activity
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        // Requests storage and camera permissions before opening the chooser
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void openFileChooser(ValueCallback<Uri> uploadMsg)
        {
            // When either permission is missing, only the permission request is made; the chooser
            // does not open in that call and uploadMsg is not kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 1);
            } else {
                openFileChooser(uploadMsg, "");
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture)
        {
            // The capture argument is not used; this call behaves like the two-argument version.
            openFileChooser(uploadMsg, acceptType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Lollipop and later use the Uri[] callback; KitKat and earlier use the single-Uri
        // callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 2) {
                try {
                    // The cookies are refreshed and the "cookie" extra is removed so the next
                    // onResume does not apply that intent cookie again.
                    resetCookies();
                    getIntent().removeExtra("cookie");
                    activityResult = true;
                    page_id = intent.getStringExtra("page_id");
                    webView.loadUrl(GeniusApi.BASE_URL + "/pages/" + page_id + "?gcat_mobile_app=true");
                } catch (Exception e) {
                }
                return;
            }
            // Results for other request codes, or with no pending callback, go to the base class.
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture may return no data intent, in which case the photo path saved
                // before launch is reported; a picked file arrives as the intent's data string.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Called even when results is null, for example on cancel, so WebView gets an answer
            // and can open a chooser again.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == 2) {
                page_id = intent.getStringExtra("page_id");
                webView.loadUrl(GeniusApi.BASE_URL + "/pages/" + page_id+"?gcat_mobile_app=true");
            } else if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri result = null;
            // At this point requestCode is 2 or FILECHOOSER_RESULTCODE; only the latter delivers a
            // file.
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A null data intent means the camera wrote to mCapturedImageURI;
                        // otherwise the picked content's Uri is used.
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }

                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds generated characters between the timestamp prefix and the .jpg
        // suffix, so two captures in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }
}
