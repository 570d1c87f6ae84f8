package com.alrilio.android.leaguegenius.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Fills a Spinner with labels that each stand for a value (e.g. "Hole 10" for "10"), selects by
 * value, and reports the user's picks to an OnSpinnerChangedListener. Only picks that change the
 * selection are reported; selections made through this manager (at creation and by
 * setSelectionFromValue) are not.
 */
public class SpinnerManager implements AdapterView.OnItemSelectedListener {

    public interface OnSpinnerChangedListener {
        void onSpinnerChanged(Spinner spinner, int position, String value);
    }

    private final Spinner mSpinner;
    private final String[] mValues;
    private OnSpinnerChangedListener mListener;
    private int mSelectedPosition;

    /**
     * @param layoutResId the layout of the closed spinner's view; its root must be a TextView
     * @param selectedValue the value to select at first, or null for the first label
     */
    public SpinnerManager(Spinner spinner, int layoutResId, String[] labels, String[] values, String selectedValue) {
        mSpinner = spinner;
        mValues = values;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(), layoutResId, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        int position = selectedValue == null ? -1 : Arrays.asList(values).indexOf(selectedValue);
        mSelectedPosition = position >= 0 ? position : 0;
        mSpinner.setSelection(mSelectedPosition);
        mSpinner.setOnItemSelectedListener(this);
    }

    public void setOnSpinnerChangedListener(OnSpinnerChangedListener listener) {
        mListener = listener;
    }

    /**
     * Selects the label of this value without telling the listener. An unknown value changes
     * nothing.
     */
    public void setSelectionFromValue(String value) {
        int position = Arrays.asList(mValues).indexOf(value);
        if (position < 0) {
            return;
        }
        mSelectedPosition = position;
        mSpinner.setSelection(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The Spinner reports selections later, on layout, so a selection set in code comes back
        // here too; it is recognised by its position and not passed on.
        if (position == mSelectedPosition) {
            return;
        }
        mSelectedPosition = position;
        if (mListener != null) {
            mListener.onSpinnerChanged(mSpinner, position, mValues[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
