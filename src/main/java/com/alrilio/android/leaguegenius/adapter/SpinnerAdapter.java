/*
 * Adapts strings of the form "CODE display name" for a spinner. The closed spinner shows only the
 * first word of the chosen entry in bold, centred text, and shows nothing when position 1 is
 * chosen. In the dropdown, position 0 is an empty view, position 1 shows its whole text, and every
 * other entry is split into a bold code and its display name. The underline is hidden on the last
 * row. Each dropdown build sets a focus listener on the parent that reports focus changes to the
 * interface.
 */
package com.alrilio.android.leaguegenius.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter implements android.widget.SpinnerAdapter {

    private class ViewHolder {

        TextView title, text, underline;

        public ViewHolder(View view){
            title = view.findViewById(R.id.bold_number);
            text = view.findViewById(R.id.text);
            underline = view.findViewById(R.id.underline);
        }

    }

    public interface SpinnerFocusChangeInterface{
        void onFocusChange(boolean hasFocus);
    }

    private SpinnerFocusChangeInterface spinnerFocusChange;
    private ArrayList<String> list;

    public SpinnerAdapter(SpinnerFocusChangeInterface spinnerFocusChangeInterface, ArrayList<String> strings){
        list = strings;
        spinnerFocusChange = spinnerFocusChangeInterface;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new TextView is built on every call; the recycled view is ignored.
        TextView main_spinner_text = new TextView(viewGroup.getContext());
        main_spinner_text.setTypeface(Typeface.DEFAULT_BOLD);
        main_spinner_text.setTextSize(20f);
        main_spinner_text.setGravity(Gravity.CENTER);
        main_spinner_text.setTextColor(viewGroup.getContext().getResources().getColor(R.color.black));
        // Takes the text before the first space, so "SF Stableford Points" shows "SF".
        String scoring_type_name = list.get(i).split(" ")[0];
        main_spinner_text.setText(scoring_type_name);
        if(i == 1){
            main_spinner_text.setText("");
        }
        return main_spinner_text;
    }

    @Override
    public View getDropDownView(final int i, View view, ViewGroup viewGroup) {
        // Set again on every dropdown row, replacing the previous listener on the same parent.
        viewGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                spinnerFocusChange.onFocusChange(hasFocus);
            }
        });
        viewGroup.requestFocus();

        if (i == 0) {
            // An empty view for position 0 keeps it out of the choices shown.
            return new View(viewGroup.getContext());
        }

        View items_view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dcp_dropdown_item, null);

        ViewHolder holder = new ViewHolder(items_view);

        String scoring_type_short = list.get(i).split(" ")[0];
        // Text after the code and its one following space, so "SF Stableford Points" gives
        // "Stableford Points".
        String scoring_type_display_name = list.get(i).substring(scoring_type_short.length() + 1);

        if (i == list.size() - 1) {
            holder.underline.setVisibility(View.GONE);
        }

        if (i == 1) {
            holder.text.setText(list.get(i));
        } else {
            holder.title.setText(scoring_type_short);
            holder.text.setText(scoring_type_display_name);
        }

        return items_view;
    }
}
