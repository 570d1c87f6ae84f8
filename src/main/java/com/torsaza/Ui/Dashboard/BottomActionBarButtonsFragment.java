/*
 * Builds the bottom action bar as a row of equally weighted buttons, one per entry in
 * HomeActivity.actionBarButtons, tinted with a league colour read from shared preferences or from
 * a fallback colour resource. onCreateView inflates the buttons and picks which one to highlight
 * from the host activity's class name and, inside WebViewActivity, from the current page URL.
 * onResume repeats the URL match so the highlight follows the page. A click opens the menu, the
 * home screen, a link-choice popup or an external browser, or loads a page in the web view; inside
 * HoleByHoleActivity or TotalScoreActivity it first asks for confirmation.
 */
package com.torsaza.Ui.Dashboard;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.ButtonModel;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.squareup.picasso.Picasso;

import pl.droidsonroids.gif.GifImageView;

public class BottomActionBarButtonsFragment extends Fragment {
    /**
     * These paths are compared with getLocalClassName() of the hosting activity to decide
     * highlighting and navigation.
     */
    public static final String WEB_VIEW_ACTIVITY_PATH = "com.torsaza.Ui.Dashboard.WebViewActivity";
    public static final String HOME_ACTIVITY_PATH = "com.torsaza.Ui.Dashboard.HomeActivity";
    public static final String MENU_ACTIVITY_PATH = "com.torsaza.Ui.Dashboard.MenuActivity";
    private static final String LEAGUE_COLORS_PREFS = "league_colors";
    private String red_code;
    private String blue_code;
    private String green_code;
    /**
     * Set by setLeagueColor before any button is built, and read by focusButton for the
     * highlighted state.
     */
    private int leagueColor;
    private static SharedPreferences mLeagueColors;
    private Context mContext;
    private TextView textView;
    private ImageView imageView;
    private LinearLayout linearLayout;
    /**
     * A new builder is made for each button in onCreateView, so after the loop this field holds
     * the last one. Click listeners read the field when tapped, so they all share that builder.
     */
    private AlertDialog.Builder alert;
    private GifImageView loading;
    private String home_text;
    private String more_text;
    private String leave_text;

    @Override
    public void onResume() {
        super.onResume();
        // Only a WebViewActivity host re-matches its URL here; other hosts keep the highlight
        // chosen in onCreateView.
        if (getActivity().getLocalClassName().equals(WEB_VIEW_ACTIVITY_PATH)) {
            WebViewActivity activity = (WebViewActivity) getActivity();
            // Child i is paired with actionBarButtons entry i, which holds because onCreateView
            // adds the views in list order.
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (HomeActivity.actionBarButtons.get(i).getLink().size() > 0) {
                    ButtonModel buttonModel = HomeActivity.actionBarButtons.get(i);
                    for (int j = 0; j < buttonModel.getLink().size(); j++) {
                        String button_url = buttonModel.getLink().get(j);
                        // Empty links are skipped because contains("") is true for every URL.
                        if (!button_url.equals("")) {
                            if (activity.getWebViewUrl().contains(button_url)) {
                                LinearLayout bottomButton = ((LinearLayout) linearLayout.getChildAt(i));
                                TextView tv = (TextView) bottomButton.findViewById(R.id.name);
                                ImageView iv = (ImageView) bottomButton.findViewById(R.id.image);
                                // Clears every button first, so a button highlighted earlier does
                                // not keep its colour; the first matching button wins.
                                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                                    LinearLayout other = ((LinearLayout) linearLayout.getChildAt(k));
                                    focusButton((TextView) other.findViewById(R.id.name), (ImageView) other.findViewById(R.id.image), false);
                                }
                                focusButton(tv, iv, true);
                                // Stops at the first match. If nothing matches, the existing
                                // highlight is left unchanged.
                                return;
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept in mContext for colour lookup, dialogs and intents.
        mContext = getActivity();
        // Must run before the buttons are built, because focusButton uses leagueColor.
        setLeagueColor();
        linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        home_text = mContext.getString(R.string.home_text);
        more_text = mContext.getString(R.string.more_text);
        leave_text = mContext.getString(R.string.leave_text);
        // Becomes true once a button's link matches the web view URL. Later buttons then skip the
        // URL check and are not recoloured.
        boolean menu_answered = false;
        for (final ButtonModel buttonModel : HomeActivity.actionBarButtons) {
            // Inflated without a parent, so layout params are set explicitly on the next line.
            View view = inflater.inflate(R.layout.bottom_action_bar_item, null);
            // Weight 1.0 on every button splits the bar width equally.
            view.setLayoutParams((new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)));
            textView = (TextView) view.findViewById(R.id.name);
            textView.setText(buttonModel.getName());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (HomeActivity.isTablet) {
                textView.setTextSize(16.0f);
            }
            imageView = (ImageView) view.findViewById(R.id.image);
            loading = (GifImageView) view.findViewById(R.id.loading_pages);
            alert = new AlertDialog.Builder(mContext).
                    setMessage(mContext.getString(R.string.about_to_leave_message))
                    .setNegativeButton(mContext.getString(R.string.cancel_text), null);
            // A non-empty icon URL is loaded through Picasso, with the "more" drawable shown if
            // loading fails. A button without an icon gets the home drawable only when its name
            // equals home_text; otherwise it keeps the layout's image.
            if (!buttonModel.getIcon().equals("")) {
                Picasso.get().load(buttonModel.getIcon()).error(R.drawable.more).into(imageView);
            } else {
                if (buttonModel.getName().equals(home_text))
                    imageView.setImageResource(R.drawable.home);
            }
            // The initial highlight depends on which activity hosts the bar.
            switch (getActivity().getLocalClassName()) {
                case WEB_VIEW_ACTIVITY_PATH:
                    if (!menu_answered) {
                        WebViewActivity activity = (WebViewActivity) getActivity();
                        // for buttons that can do redirection by link as routes
                        for (String button_link: buttonModel.getLink()) {
                            // The first matching link highlights the button and ends the check of
                            // its other links. An empty link is skipped, as it matches every URL.
                            if (!button_link.equals("") && activity.getWebViewUrl().contains(button_link)) {
                                focusButton(textView, imageView, true);
                                menu_answered = true;
                                break;
                            } else {
                                focusButton(textView, imageView, false);
                            }
                        }
                        // With no URL match so far, the button labelled more_text is highlighted
                        // instead.
                        if (!menu_answered) {
                            if (buttonModel.getName().equals(more_text)) {
                                focusButton(textView, imageView, true);
                            }
                        }
                    }
                    break;
                // The menu host highlights the "more" button.
                case MENU_ACTIVITY_PATH:
                    if (buttonModel.getName().equals(more_text))
                        focusButton(textView, imageView, true);
                    break;
                // Any other host highlights the "home" button.
                default:
                    if (buttonModel.getName().equals(home_text))
                        focusButton(textView, imageView, true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside the web view, a tap moves the highlight to the tapped button at once
                    // by clearing every button first.
                    if (getActivity().getLocalClassName().equals(WEB_VIEW_ACTIVITY_PATH)) {
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            LinearLayout bottomButton = ((LinearLayout) linearLayout.getChildAt(i));
                            ImageView iv = (ImageView) bottomButton.findViewById(R.id.image);
                            TextView tv = (TextView) bottomButton.findViewById(R.id.name);
                            focusButton(tv, iv, false);
                        }
                        TextView tv = (TextView) v.findViewById(R.id.name);
                        ImageView iv = (ImageView) v.findViewById(R.id.image);
                        focusButton(tv, iv, true);
                    }

                    // Routing compares the button name with localized strings, so only names
                    // exactly equal to more_text or home_text get the menu or home action.
                    if (buttonModel.getName().equals(more_text)) {
                        // On the scoring screens the action waits for the user to confirm leaving;
                        // the dialog's cancel button has no listener and just closes it.
                        if(mContext instanceof HoleByHoleActivity || mContext instanceof TotalScoreActivity) {
                            // The positive button is replaced on every click, so the shared
                            // builder runs the action of the button just tapped.
                            alert.setPositiveButton(leave_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openMenu();
                                }
                            });
                            alert.create().show();
                        } else {
                            openMenu();
                        }
                    } else if (buttonModel.getName().equals(home_text)) {
                        if(mContext instanceof HoleByHoleActivity || mContext instanceof TotalScoreActivity) {
                            alert.setPositiveButton(leave_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startHomeActivity();
                                }
                            });
                            alert.create().show();
                        } else {
                            startHomeActivity();
                        }
                    } else {
                        // if more than one link, we open a popup, else, directly open the WV
                        if (buttonModel.getLink().size() > 1) {
                            if(mContext instanceof HoleByHoleActivity || mContext instanceof TotalScoreActivity) {
                                alert.setPositiveButton(leave_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openPopUp(buttonModel);
                                    }
                                });
                                alert.create().show();
                            } else {
                                openPopUp(buttonModel);
                            }
                        } else {
                            // External links open through ACTION_VIEW in whatever app handles the
                            // URI. Reading get(0) requires at least one link.
                            if (buttonModel.isExternalLink()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonModel.getLink().get(0)));
                                startActivity(intent);
                            } else {
                                // Internal pages load in the existing WebView when one is hosting
                                // the bar; otherwise a WebViewActivity is started.
                                switch (getActivity().getLocalClassName()){
                                    case WEB_VIEW_ACTIVITY_PATH:
                                        WebView web_view = (WebView) getActivity().findViewById(R.id.webview);
                                        // For example, link "42" gives BASE_URL +
                                        // "/pages/42?gcat_mobile_app=true".
                                        web_view.loadUrl(GeniusApi.BASE_URL + "/pages/" + buttonModel.getLink().get(0) + "?gcat_mobile_app=true");
                                        // Stores the page id in the host's intent so later reads
                                        // of getIntent() see the page now shown.
                                        getActivity().getIntent().putExtra("page_id", buttonModel.getLink().get(0));
                                        break;
                                    default:
                                        if(mContext instanceof HoleByHoleActivity || mContext instanceof TotalScoreActivity) {
                                            alert.setPositiveButton(leave_text, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    goToWebView(buttonModel);
                                                }
                                            });
                                            alert.create().show();
                                        } else {
                                            goToWebView(buttonModel);
                                        }
                                }
                            }
                        }
                    }
                }
            });
            // Views are added in list order, which onResume's index pairing relies on.
            linearLayout.addView(view);
        }
        return linearLayout;
    }

    /**
     * REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one. The
     * host is finished unless it is Home or WebView, so those two stay in the back stack.
     */
    private void startHomeActivity() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        if (!getActivity().getLocalClassName().equals(HOME_ACTIVITY_PATH) && !getActivity().getLocalClassName().equals(WEB_VIEW_ACTIVITY_PATH))
            getActivity().finish();
    }

    /**
     * Applies either the league colour or the neutral bottom_action_bar_item_color to both the
     * label text and the icon tint.
     */
    private void focusButton(TextView textView, ImageView imageView, boolean focus) {
        if (focus) {
            textView.setTextColor(leagueColor);
            imageView.setColorFilter(leagueColor);
        } else {
            textView.setTextColor(getResources().getColor(R.color.bottom_action_bar_item_color));
            imageView.setColorFilter(getResources().getColor(R.color.bottom_action_bar_item_color));
        }
    }

    /**
     * A missing key yields null, and parseInt then throws; a non-numeric value throws too. Either
     * way the catch sets a fallback colour. Note the argument order: rgb takes red, green, blue.
     */
    private void setLeagueColor() {
        try {
            mLeagueColors = mContext.getSharedPreferences("league_colors", Context.MODE_PRIVATE);
            red_code = mLeagueColors.getString("red_code", null);
            blue_code = mLeagueColors.getString("blue_code", null);
            green_code = mLeagueColors.getString("green_code", null);
            leagueColor = Color.rgb(Integer.parseInt(red_code), Integer.parseInt(green_code), Integer.parseInt(blue_code));

        } catch (Exception e) {
            // The fallback depends on the app's package name: one package gets genius_red and
            // every other gets genius_orange.
            if (mContext.getPackageName().equals("com.golfgenius.android.usgatm")) {
                leagueColor = getResources().getColor(R.color.genius_red);
            } else {
                leagueColor = getResources().getColor(R.color.genius_orange);
            }
        }
    }

    /**
     * The cast fails when the host is not a WebViewActivity; the exception is swallowed, so the
     * menu then starts without the web view extras.
     */
    private void openMenu() {
        Intent intent = new Intent(mContext, MenuActivity.class);
        try {
            WebViewActivity activity = (WebViewActivity) getActivity();
            intent.putExtra("page_url", activity.getLastPageUrl());
            intent.putExtra("back_to_directory", activity.displayBackToDirectory());
            intent.putExtra("comes_from_webview", true);
            intent.putExtra("last_url_page", activity.getWebViewUrl());
            intent.putExtra("current_league_name", activity.getLeagueName());
        } catch (Exception e) {}
        startActivity(intent);
    }

    /**
     * Links and their names are passed as parallel lists.
     */
    private void openPopUp(ButtonModel buttonModel) {
        Intent intent = new Intent(mContext, ActionBarPopUp.class);
        intent.putStringArrayListExtra("links", buttonModel.getLink());
        intent.putStringArrayListExtra("links_name",  buttonModel.getLink_name());
        intent.putExtra("comes_from", getActivity().getLocalClassName());
        // Started through the activity with request code 2, so the result reaches the host's
        // onActivityResult rather than this fragment.
        getActivity().startActivityForResult(intent, 2);
    }

    /**
     * Marks whether the page was opened from the menu or from elsewhere, and passes the first link
     * as the page id.
     */
    private void goToWebView(ButtonModel buttonModel) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        if (getActivity().getLocalClassName().equals(MENU_ACTIVITY_PATH))
            intent.putExtra("comes_from_menu", true);
        else {
            intent.putExtra("comes_from_home", true);
            intent.putExtra("comes_from_menu", false);
        }
        intent.putExtra("page_id",  buttonModel.getLink().get(0));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
        // The host is finished unless it is HomeActivity, which stays underneath the web view.
        if (!getActivity().getLocalClassName().equals(HOME_ACTIVITY_PATH))
            getActivity().finish();
    }
}
