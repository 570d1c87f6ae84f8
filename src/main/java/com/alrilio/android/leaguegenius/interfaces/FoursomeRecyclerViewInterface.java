package com.alrilio.android.leaguegenius.interfaces;

import android.widget.ImageView;

/**
 * What FoursomeRecyclerViewAdapter asks of its screen: handle a tap on a row, and fill a row's
 * status icon.
 */
public interface FoursomeRecyclerViewInterface {
    void onItemClickListener(int position);

    void setFoursomeStatus(ImageView statusImageView, int position);
}
