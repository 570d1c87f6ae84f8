/*
 * Shows a list of foursomes, one row of player last names each, and hides rows that fail a search
 * query by giving them a blank layout instead of removing them. getItemViewType builds and caches
 * each row's names string, then picks type 0 for a shown row or type 1 for a blank one.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills type 0 rows
 * from the cached string. Status images and clicks are handed to the interface passed in.
 * setFoursomes and setSearchQuery only replace fields; the list redraws only after the
 * RecyclerView is notified.
 */
package com.alrilio.android.leaguegenius.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.interfaces.FoursomeRecyclerViewInterface;
import com.alrilio.android.leaguegenius.model.FoursomeModel;
import com.alrilio.android.leaguegenius.model.PlayerModel;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;

import java.util.ArrayList;

public class FoursomeRecyclerViewAdapter extends RecyclerView.Adapter<FoursomeRecyclerViewAdapter.ViewHolder> {

    private final String TAG = "FoursomeRecyclerViewAdapter";

    //vars
    private ArrayList<String> mPlayerNames;
    /**
     * Indexed by adapter position; its size is the item count, and each position also indexes
     * mPlayerNames.
     */
    private ArrayList<RetrofitFoursome> mFoursomes;
    /**
     * An empty query matches every row. Otherwise matching ignores case and tests for a substring
     * of the built names string, so "sm" matches "2. Smith / Jones".
     */
    private String mSearchQuery;
    /**
     * Used as the background tint of the checked image in every type 0 holder.
     */
    private int mLeagueColor;

    //Interface
    private FoursomeRecyclerViewInterface mRecyclerViewInterface;

    public FoursomeRecyclerViewAdapter(FoursomeRecyclerViewInterface recyclerViewInterface, ArrayList<RetrofitFoursome> foursomes, int leagueColor) {
        mFoursomes = foursomes;
        mRecyclerViewInterface = recyclerViewInterface;
        mSearchQuery = "";
        // Starts empty and is padded on demand by createFoursomePlayersName, so its size can run
        // ahead of or behind mFoursomes.
        mPlayerNames = new ArrayList<>();
        mLeagueColor = leagueColor;
    }

    /**
     * Stale entries in mPlayerNames are overwritten the next time getItemViewType runs for each
     * position.
     */
    public void setFoursomes(ArrayList<RetrofitFoursome> mFoursomes) {
        this.mFoursomes = mFoursomes;
    }

    public void setSearchQuery(String mSearchQuery) {
        this.mSearchQuery = mSearchQuery;
    }

    /**
     * Rebuilds the names string on every call and stores it at position, replacing any older
     * entry for that position. onBindViewHolder reads
     * mPlayerNames.get(position), so it depends on this having just run for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        //Creating a foursome player names string for search query
        createFoursomePlayersName(position);
        if (TextUtils.isEmpty(mSearchQuery) || (!TextUtils.isEmpty(mSearchQuery) &&
                mPlayerNames.get(position).toLowerCase().contains(mSearchQuery.toLowerCase()))) {
            return 0;
        } else {
            // Non-matching foursomes keep their position and count but are drawn with the empty
            // layout.
            return 1;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: called.");
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foursome_ss, parent, false);
                break;
            case 1:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blank, parent, false);
                break;
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        //set the foursome information
        Log.d(TAG, "onBindViewHolder: called.");
        // Type 1 holders have no child views looked up, so binding them must be skipped.
        if (holder.getItemViewType() == 0) {
            final FoursomeModel foursomeModel = mFoursomes.get(position).getFoursome();
            boolean canEdit = foursomeModel.canEdit();
            handleCanEdit(canEdit, holder, position);

            // set foursome click listener
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(foursomeModel.canEdit())
                        mRecyclerViewInterface.onItemClickListener(position);
                }
            });

            holder.player_names.setText(mPlayerNames.get(position));
        }
    }

    /**
     * Non-editable rows show the checked image, keep the arrow's space but hide it, and remove the
     * status image. Editable rows show the arrow and status, and the interface picks the status
     * image for the position.
     */
    private void handleCanEdit(boolean canEdit, ViewHolder holder, int position) {
        if (canEdit == false) {
            holder.checked_image.setVisibility(View.VISIBLE);
            holder.arrow_right.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.GONE);
        } else {
            holder.checked_image.setVisibility(View.GONE);
            holder.arrow_right.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            mRecyclerViewInterface.setFoursomeStatus(holder.status, position);
        }
    }

    @Override
    public int getItemCount() {
        return mFoursomes.size();
    }

    /**
     * Builds "position. Last1 / Last2 / ...". For example, position 3 with last names X and Y
     * gives "3. X / Y". The substring strips the trailing " / "; a foursome with no players
     * gives an empty string.
     */
    private void createFoursomePlayersName(int position) {
        String players = "";
        FoursomeModel foursome = mFoursomes.get(position).getFoursome();
        int counter = 0;
        for (PlayerModel player : foursome.getPlayers()) {
            if (counter == 0) {
                players += foursome.getFoursomePosition() + ". " + player.getLastName() + " / ";
            } else {
                players += player.getLastName() + " / ";
            }
            counter++;
        }
        String nameToAdd = players.length() >= 3 ? players.substring(0, players.length() - 3) : players;
        // Pads the cache so set() has an index to replace. For example, building position 5 first
        // on an empty list adds six "" entries before setting index 5.
        while (mPlayerNames.size() <= position) {
            mPlayerNames.add("");
        }
        mPlayerNames.set(position, nameToAdd);
    }

    /**
     * For type 1 every view field stays null, which is why only type 0 holders are bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        TextView player_names;
        ImageView status;
        ImageView checked_image;
        ImageView arrow_right;

        public ViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    parent = itemView.findViewById(R.id.item_foursome_ss);
                    checked_image = itemView.findViewById(R.id.checked);
                    status = itemView.findViewById(R.id.ss_foursome_status_image_view);
                    arrow_right = itemView.findViewById(R.id.next_icon_row);
                    player_names = itemView.findViewById(R.id.foursome_item_last_names);

                    // Tints the arrow a fixed light grey whatever the league color is.
                    arrow_right.setColorFilter(Color.rgb(204, 204, 204), PorterDuff.Mode.SRC_ATOP);
                    checked_image.setBackgroundTintList(ColorStateList.valueOf(mLeagueColor));
                    break;
            }
        }
    }
}
