package com.alrilio.android.leaguegenius.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tappable modes, one of them selected (like a segmented control). The modes are the
 * strings of android:entries, each shown as a TextView child, plus any TextView children given
 * in the layout. The selected mode and the others get their own text appearance and background;
 * a tap selects a mode and tells the OnModeSelectedListener.
 */
public class ModeSelector extends LinearLayout implements View.OnClickListener {

    public interface OnModeSelectedListener {
        void onModeSelected(ModeSelector selector, int which, String item);
    }

    private final List<TextView> mModes = new ArrayList<TextView>();
    private OnModeSelectedListener mListener;
    private int mSelected = -1;

    private int mDefaultTextAppearance;
    private int mDefaultBackground;
    private int mSelectedTextAppearance;
    private int mSelectedBackground;

    public ModeSelector(Context context) {
        super(context);
    }

    public ModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            for (CharSequence entry : entries) {
                TextView mode = new TextView(context);
                mode.setText(entry);
                mode.setGravity(Gravity.CENTER);
                addView(mode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                child.setClickable(true);
                child.setOnClickListener(this);
                mModes.add((TextView) child);
            }
        }
        updateAppearance();
    }

    /**
     * Text appearance (a style) and background drawable of the modes that are not selected.
     */
    public void setDefaultAppearance(int textAppearance, int background) {
        mDefaultTextAppearance = textAppearance;
        mDefaultBackground = background;
        updateAppearance();
    }

    /**
     * Text appearance (a style) and background drawable of the selected mode.
     */
    public void setSelectedAppearance(int textAppearance, int background) {
        mSelectedTextAppearance = textAppearance;
        mSelectedBackground = background;
        updateAppearance();
    }

    /**
     * Selects the mode showing this text, without telling the listener. An unknown text leaves
     * no mode selected.
     */
    public void setSelectedMode(String mode) {
        mSelected = -1;
        for (int i = 0; i < mModes.size(); i++) {
            if (mModes.get(i).getText().toString().equals(mode)) {
                mSelected = i;
                break;
            }
        }
        updateAppearance();
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int which = mModes.indexOf(v);
        if (which < 0) {
            return;
        }
        mSelected = which;
        updateAppearance();
        if (mListener != null) {
            mListener.onModeSelected(this, which, mModes.get(which).getText().toString());
        }
    }

    private void updateAppearance() {
        for (int i = 0; i < mModes.size(); i++) {
            TextView mode = mModes.get(i);
            boolean selected = i == mSelected;
            int textAppearance = selected ? mSelectedTextAppearance : mDefaultTextAppearance;
            int background = selected ? mSelectedBackground : mDefaultBackground;
            if (textAppearance != 0) {
                mode.setTextAppearance(getContext(), textAppearance);
            }
            if (background != 0) {
                mode.setBackgroundResource(background);
            }
            mode.setSelected(selected);
        }
    }
}
