// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout,
// which no registry serves. There is no Action Bar header: a FrameLayout watches for a downward
// drag that starts on a pullable child scrolled to its top; released after 100dp or more, it turns
// refreshing and calls the listener's onRefreshStarted(child) until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private static final int REFRESH_DISTANCE_DP = 100;

    private final List<View> mPullableViews = new ArrayList<View>();
    private final int mTouchSlop;
    private final float mRefreshDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;

    /** The pullable child the current gesture started on, or null when no pull can happen. */
    private View mPullView;
    private float mDownY;
    private boolean mDragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        mPullableViews.clear();
        if (allChildrenArePullable) {
            for (int i = 0; i < getChildCount(); i++) {
                mPullableViews.add(getChildAt(i));
            }
        }
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshComplete() {
        // Only clears the flag; the library also hides its header and progress bar, which this
        // stub never draws.
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDownY = ev.getY();
                mPullView = (mListener == null || mRefreshing) ? null : findReadyChild(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullView != null && ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullView = null;
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // No child took the touch; keep receiving it if a pull may follow.
            return super.onTouchEvent(ev) | (mPullView != null);
        }
        if (mPullView == null) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return mDragging || super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP: {
                View pulled = mPullView;
                boolean dragging = mDragging;
                mPullView = null;
                mDragging = false;
                if (!dragging) {
                    return super.onTouchEvent(ev);
                }
                if (ev.getY() - mDownY >= mRefreshDistance && !mRefreshing) {
                    mRefreshing = true;
                    mListener.onRefreshStarted(pulled);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mPullView = null;
                mDragging = false;
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /** The pullable child under (x, y) if it is showing and cannot scroll further up. */
    private View findReadyChild(float x, float y) {
        Rect hit = new Rect();
        for (View view : mPullableViews) {
            if (view.getParent() != this || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.getHitRect(hit);
            // Readiness here rests on canScrollVertically(-1) alone, while the library asks a view
            // delegate picked for each view type.
            if (hit.contains((int) x + getScrollX(), (int) y + getScrollY()) && !view.canScrollVertically(-1)) {
                return view;
            }
        }
        return null;
    }
}
