package com.alrilio.android.leaguegenius.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true leaves a horizontal drag with the child. Returning false lets the pager turn
     * the page.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof WebView) {
            // Near the left edge the pager may swipe once the WebView can no longer scroll back.
            if (x < v.getWidth() / 4) {
                return ((WebView) v).canScrollHorizontally(-dx);
            } else {
                // Elsewhere the WebView always keeps the horizontal gesture.
                return true;
            }
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}
