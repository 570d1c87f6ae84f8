/*
 * Binds legend items to spinner rows. The closed spinner and each drop-down row are built by one
 * shared row builder, so both look the same. That builder reuses a recycled view when one is
 * given, or else inflates the row layout, and then fills in the title and the icon.
 */
package com.alrilio.android.leaguegenius.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;

import java.util.List;

/**
 * Shows legend items in a spinner: each row is the given layout, with the title in the TextView
 * textViewResourceId and the item's drawable as the background of the ImageView R.id.icon.
 */
public class ScorecardLegendAdapter extends ArrayAdapter<ScorecardLegendItem> {
    private final LayoutInflater mInflater;
    private final int mResource;
    private final int mTextViewResourceId;

    /**
     * The layout and text view ids are kept here because createRow inflates and fills the rows
     * itself instead of using the superclass's own views.
     */
    public ScorecardLegendAdapter(Context context, int resource, int textViewResourceId, List<ScorecardLegendItem> objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mTextViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    /**
     * A recycled view gets both its title and its icon set again, so nothing from its earlier item
     * carries over. The layout must contain both ids.
     */
    private View createRow(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        ScorecardLegendItem item = getItem(position);

        TextView title = (TextView) view.findViewById(mTextViewResourceId);
        title.setText(item.getTitle());

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setBackgroundResource(item.getImageId());
        return view;
    }
}
