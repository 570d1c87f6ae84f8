package com.alrilio.android.leaguegenius.utils;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

/**
 * The scorecard legend: a drop-down spinner that stands in for a title view. It tells its
 * listener when its list opens and when it closes; on closing it hides itself and shows the title
 * view again, so the title is what stays on screen between openings.
 */
public class ScorecardsLegendSpinner extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    private final View mTitleView;
    private OnSpinnerEventsListener mListener;
    private boolean mOpenInitiated = false;

    public ScorecardsLegendSpinner(Context context, View titleView) {
        super(context, Spinner.MODE_DROPDOWN);
        mTitleView = titleView;
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    /**
     * The open list takes the window focus; getting it back means the list was closed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mOpenInitiated && hasWindowFocus) {
            performClosedEvent();
        }
    }

    private void performClosedEvent() {
        mOpenInitiated = false;
        setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }
}
