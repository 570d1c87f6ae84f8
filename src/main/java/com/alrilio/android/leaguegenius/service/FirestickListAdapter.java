/*
 * Renders each FirestickDevice of a list as a row showing its name and at most one status icon,
 * chosen by the device's photo value. getView inflates a new row from the stored layout resource
 * on every call rather than reusing convertView, then sets the name and toggles the two icon
 * views.
 */
package com.alrilio.android.leaguegenius.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.ui.FirestickDevice;
import com.alrilio.android.leaguegenius.ui.RoundListActivity;

import java.util.ArrayList;

public class FirestickListAdapter extends ArrayAdapter<FirestickDevice> {

    private static final String TAG = "FirestickListAdapter";

    public static int currentColor;
    private Context mContext;
    int mResource;

    /**
     * Keeps the context used to get the inflater and the layout id that getView inflates for each
     * row.
     */
    public FirestickListAdapter(Context context, int resource, ArrayList<FirestickDevice> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String name = getItem(position).getName();
        int photo = getItem(position).getPhoto();
        getItem(position).getColor();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        convertView = inflater.inflate(mResource, parent, false);

        TextView tvDeviceName = (TextView) convertView.findViewById(R.id.device_name);
        ImageView ivSignCheck = (ImageView) convertView.findViewById(R.id.sign_check);
        ImageView ivYellowQuestion = (ImageView) convertView.findViewById(R.id.yellow_question);

        tvDeviceName.setText(name);

        // A photo value of 0 hides both icons; R.drawable.sign_check shows the check tinted with
        // RoundListActivity.leagueColor; any other value shows the yellow question icon. Every
        // branch sets both views, so a row never shows both icons.
        if (photo == 0){
            ivSignCheck.setVisibility(View.GONE);
            ivYellowQuestion.setVisibility(View.GONE);
        } else if (photo == R.drawable.sign_check) {
            ivYellowQuestion.setVisibility(View.GONE);
            ivSignCheck.setVisibility(View.VISIBLE);
            ivSignCheck.setColorFilter(RoundListActivity.leagueColor);
        } else {
            ivSignCheck.setVisibility(View.GONE);
            ivYellowQuestion.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
