package com.alrilio.android.leaguegenius.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;

/**
 * Page 1 of EnterScoresPagerActivity: the round leaderboard of EnterScoresPagerActivity.mRoundId
 * in a WebView. isWebViewReady turns true once the page has finished loading; until then the
 * pager shows its loading dialog, which this fragment dismisses.
 */
public class WebViewFragment extends Fragment {

    public static boolean isWebViewReady = false;

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web_view, container, false);
        isWebViewReady = false;

        mWebView = (WebView) rootView.findViewById(R.id.lb_webview);

        CookieSyncManager.createInstance(getActivity());

        //Add the recent session cookie to handle lb authentication
        CookieManager.getInstance().setCookie(Uri.parse(GeniusApi.URL_BASE).getHost(),
                GeniusApi.getRecentSessionCookie(getActivity()));

        final WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);

        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // These openFileChooser methods override nothing public and are found by name by older
        // WebViews. The chooser is started from the activity, so the file comes back through
        // EnterScoresPagerActivity.onActivityResult with request code 1, which answers
        // EnterScoresPagerActivity.mUploadMessage.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                EnterScoresPagerActivity.mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                getActivity().startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                EnterScoresPagerActivity.mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                getActivity().startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), 1);
            }

            // This form accepts any file type; the other two accept only images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                EnterScoresPagerActivity.mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getActivity().startActivityForResult(Intent.createChooser(i, getString(R.string.file_browser)), 1);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebViewReady = true;
                // The pager opens this dialog when page 1 is selected before the load has
                // finished. Errors from dismissing are ignored.
                if (EnterScoresPagerActivity.mProgressDialog != null) {
                    try {
                        EnterScoresPagerActivity.mProgressDialog.dismiss();
                    } catch (Exception e) {
                        //No op
                    }
                }
            }
        });

        mWebView.loadUrl(String.format(GeniusApi.URL_ROUND_LEADERBOARD, EnterScoresPagerActivity.mRoundId));

        return rootView;
    }

}
