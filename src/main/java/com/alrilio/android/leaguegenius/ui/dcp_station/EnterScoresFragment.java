/*
 * Shows one skill section (drive, chip or putt) for one player: a label plus three child dropdown
 * fragments whose starting values are the player's stored scores. The constructor keeps its inputs
 * both in fields and in the arguments bundle. onCreate reloads from the bundle only when the
 * fields are empty, which is when the fragment came from the no-argument constructor. The drive
 * section uses score slots 0–2, chip uses 3–5 and putt uses 6–8.
 */
package com.alrilio.android.leaguegenius.ui.dcp_station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.model.FoursomeModel;
import com.alrilio.android.leaguegenius.model.PlayerModel;

import java.util.ArrayList;
import java.util.Arrays;

public class EnterScoresFragment extends Fragment {


    private PlayerModel mPlayer;
    /**
     * Holds only the shown player's id and is passed to all three dropdowns.
     */
    private ArrayList<String> player_ids = new ArrayList<>();
    private FoursomeModel mFoursome;
    private int mLayout;
    private int leagueColor;
    private TextView mSkill;
    private String dcp_type;
    private String dcp_text;
    private ArrayList<String> skillList;

    /** Used by the fragment manager when it re-creates the fragment; onCreate reads the arguments. */
    public EnterScoresFragment() {
    }

    /**
     * player_index must be a valid index into the foursome's players. putSerializable needs
     * FoursomeModel to be Serializable.
     */
    public EnterScoresFragment(int leagueColor,int layout, FoursomeModel foursome, int player_index, String dcp_type, String dcp_text) {
         super(layout);
         this.mLayout=layout;
         this.mFoursome=foursome;
         this.dcp_text = dcp_text;
         this.dcp_type = dcp_type;
         player_ids.add(foursome.getPlayers().get(player_index).getId());
         this.mPlayer = foursome.getPlayers().get(player_index);
         this.leagueColor = leagueColor;
         // The same values as arguments, which survive a rotation or a process restore.
         Bundle args = new Bundle();
         args.putInt("league_color", leagueColor);
         args.putInt("layout", layout);
         args.putSerializable("foursome", foursome);
         args.putInt("player_index", player_index);
         args.putString("dcp_type", dcp_type);
         args.putString("dcp_text", dcp_text);
         setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFoursome is null only after the no-argument constructor, so fields set by the full
        // constructor are not overwritten.
        if (mFoursome == null) { // re-created from the arguments
            Bundle args = requireArguments();
            mLayout = args.getInt("layout");
            mFoursome = (FoursomeModel) args.getSerializable("foursome");
            dcp_text = args.getString("dcp_text");
            dcp_type = args.getString("dcp_type");
            mPlayer = mFoursome.getPlayers().get(args.getInt("player_index"));
            player_ids.add(mPlayer.getId());
            leagueColor = args.getInt("league_color");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(mLayout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       mSkill = (TextView) view.findViewById(R.id.dcp_skill);

       // The "single" type shows a generic attempts label instead of the skill name.
       if(dcp_type.equals("single")) {
           mSkill.setText(getString(R.string.attempts));

       } else {
           mSkill.setText(dcp_text);
       }

       createDropdownLists();
    }

    /**
     * Picks the option list and base score slot from dcp_text, then adds three dropdowns at slots
     * base, base+1 and base+2. For example, chip gives slots 3, 4 and 5, each preset from getScore
     * of that slot. dcp_text is expected to match one of the three labels; otherwise skillList
     * stays null and the base stays 0.
     */
    private void createDropdownLists() {

        int first_id = 0;

       if(dcp_text.equals(getString(R.string.drive))) {
           skillList = new ArrayList<>(
                   Arrays.asList(getResources().getStringArray(R.array.drive_list)));
           first_id = 0;

       } else if (dcp_text.equals(getString(R.string.chip))) {
           skillList = new ArrayList<>(
                   Arrays.asList(getResources().getStringArray(R.array.chip_list)));
           first_id = 3;

       } else if (dcp_text.equals(getString(R.string.putt))) {
           skillList = new ArrayList<>(
                   Arrays.asList(getResources().getStringArray(R.array.putt_list)));
           first_id = 6;

       }



        EnterScoresItemFragment firstDropdown = new EnterScoresItemFragment(leagueColor,Long.valueOf(mFoursome.getId()), skillList, first_id, getDefaultDropdownValue(first_id), player_ids);
        EnterScoresItemFragment secondDropdown = new EnterScoresItemFragment(leagueColor,Long.valueOf(mFoursome.getId()), skillList, first_id + 1, getDefaultDropdownValue(first_id + 1), player_ids);
        EnterScoresItemFragment thirdDropdown = new EnterScoresItemFragment(leagueColor,Long.valueOf(mFoursome.getId()), skillList, first_id + 2, getDefaultDropdownValue(first_id + 2), player_ids);

        // The child fragment manager ties the dropdowns to this fragment's lifecycle, and one
        // commit attaches all three.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.first_dropdown_item,firstDropdown);
        fragmentTransaction.add(R.id.second_dropdown_item,secondDropdown);
        fragmentTransaction.add(R.id.third_dropdown_item,thirdDropdown);

        fragmentTransaction.commit();

    }

    /**
     * Reads the player's stored score for the given slot, which becomes that dropdown's initial
     * value.
     */
    private String getDefaultDropdownValue(int index) {
        String default_value = mPlayer.getScore(index);
        return default_value;
    }



}
