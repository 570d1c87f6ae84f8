/*
 * Shows one row of a score-entry screen, made of a cycling position number, a spinner of skill
 * entries with a text fallback, and an underline, and posts the chosen score through the
 * activity-scoped FoursomeViewModel. The constructor stores its values both in fields and in
 * arguments, and onCreate reads them back from the arguments only when the fields are empty.
 * onCreateView gets the shared view model. onViewCreated binds the views, wires the spinner and
 * click listeners, and calls populateScore to reflect any existing score. Selections made after
 * setup call postScore, and the spinner adapter calls onFocusChange to show a league-coloured
 * underline.
 */
package com.alrilio.android.leaguegenius.ui.dcp_station;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.adapter.SpinnerAdapter;
import com.alrilio.android.leaguegenius.viewmodel.FoursomeViewModel;

import java.util.ArrayList;

public class EnterScoresItemFragment extends Fragment implements SpinnerAdapter.SpinnerFocusChangeInterface {
    private TextView mNumberTv;
    private TextView mScoreTv;
    private ImageView mArrowDown;
    private Spinner mDropdown;
    private TextView mUnderlineTv;
    private TextView mFocusUnderline;

    /**
     * Counts onItemSelected calls, and only a count above 1 posts a score.
     */
    private int selectItemCount = 0;
    /**
     * Row position, shown as a number from 1 to 3 and posted as index + 1.
     */
    private int index;
    private ArrayList<String> skillList;
    /**
     * The existing score as text, where "-1" means no score yet.
     */
    private String score;
    private int leagueColor;
    private ArrayList<String> player_ids;
    private FoursomeViewModel mFoursomeViewModel;
    private Long mFoursomeId;

    /** Used by the fragment manager when it re-creates the fragment; onCreate reads the arguments. */
    public EnterScoresItemFragment() {
    }

    public EnterScoresItemFragment(int leagueColor, Long foursomeId, ArrayList<String> skillList, int index, String score, ArrayList<String> player_ids){
        this.skillList = skillList;
        this.index = index;
        this.score = score;
        this.player_ids = player_ids;
        this.mFoursomeId = foursomeId;
        this.leagueColor = leagueColor;
        // The same values as arguments, which survive a rotation or a process restore.
        Bundle args = new Bundle();
        args.putInt("league_color", leagueColor);
        args.putLong("foursome_id", foursomeId);
        args.putStringArrayList("skill_list", skillList);
        args.putInt("index", index);
        args.putString("score", score);
        args.putStringArrayList("player_ids", player_ids);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field constructor sets player_ids, so a non-null value means the fields are already
        // filled and the arguments are not read.
        if (player_ids == null) { // re-created from the arguments
            Bundle args = requireArguments();
            skillList = args.getStringArrayList("skill_list");
            index = args.getInt("index");
            score = args.getString("score");
            player_ids = args.getStringArrayList("player_ids");
            mFoursomeId = args.getLong("foursome_id");
            leagueColor = args.getInt("league_color");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scoping to the activity gives every fragment of that activity, and the activity itself,
        // the same FoursomeViewModel instance.
        mFoursomeViewModel = new ViewModelProvider(getActivity()).get(FoursomeViewModel.class);
        return inflater.inflate(R.layout.enter_scores_item_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNumberTv = view.findViewById(R.id.number);
        mScoreTv = view.findViewById(R.id.score_tv);
        mArrowDown = view.findViewById(R.id.dropdown_image);
        mDropdown = view.findViewById(R.id.dropdown);
        mUnderlineTv = view.findViewById(R.id.score_underline_tv);
        mFocusUnderline = view.findViewById(R.id.focus_underline);

        // Numbers cycle through 1, 2, 3: index 0 gives "1", index 2 gives 3 % 3 = 0 and so "3",
        // and index 3 gives "1" again.
        int numberNum = (index + 1) % 3;
        String numberString = numberNum == 0 ? "3" : String.valueOf(numberNum);
        mNumberTv.setText(numberString);

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, skillList);
        mDropdown.setAdapter(spinnerAdapter);
        mDropdown.setOnItemSelectedListener(onItemSelectedListener());

        mScoreTv.setOnClickListener(onClickListener());
        mArrowDown.setOnClickListener(onClickListener());
        // Moves the popup left by a third of the screen width, so a 1080 px wide screen gives an
        // offset of -360.
        setDropdownMarginLeft();
        populateScore();
    }

    /**
     * Matches the score against the first space-separated word of each entry, so an entry "5 feet"
     * matches the score "5". The first match shows and selects the spinner; otherwise the score is
     * shown as plain text.
     */
    private void populateScore(){
        if(!score.equals("-1")){ //score exists for curr player
            mUnderlineTv.setVisibility(View.GONE);
            for(int i = 0; i < skillList.size(); i++){
                String currSkill = skillList.get(i).split(" ")[0];
                if(currSkill.equals(score)){
                    handleVisibleViews(true);
                    mDropdown.setSelection(i);
                    break;
                }
            }

            // A match makes the spinner VISIBLE above, so this branch handles scores that match no
            // entry.
            if(mDropdown.getVisibility() != View.VISIBLE){ //score not matched in the list
                handleVisibleViews(false);
                mScoreTv.setText(score);
            }
        }else{ //no score
            mUnderlineTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the spinner's layout space while the text view shows the
     * score.
     */
    private void handleVisibleViews(boolean isDropdownVisible){
        if(isDropdownVisible){
            mDropdown.setVisibility(View.VISIBLE);
            mScoreTv.setVisibility(View.GONE);
            mUnderlineTv.setVisibility(View.GONE);
        }else{
            mDropdown.setVisibility(View.INVISIBLE);
            mScoreTv.setVisibility(View.VISIBLE);
        }
    }
    private AdapterView.OnItemSelectedListener onItemSelectedListener(){
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //the first selection comes from setting up the spinner
                selectItemCount++;
                // Each later selection shows the spinner and posts the score. Position 1 is posted
                // as 0, so it also brings the blank-score underline back.
                if(selectItemCount > 1){
                    handleVisibleViews(true);
                    postScore(position, index);
                    if(position == 1){
                        mUnderlineTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    private View.OnClickListener onClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the score text or the arrow opens the spinner's popup.
                mDropdown.performClick();
            }
        };
    }

    /**
     * Builds one-element lists: the first player's id, and the score for this row. The loop adds a
     * value only when i equals index, so an index outside 0–20 leaves gimme empty. The value is
     * the leading number of the chosen entry, for example 3 from "3 ft", and a non-numeric first
     * word throws NumberFormatException.
     */
    private void postScore(int position, int index){
        ArrayList<Long> player_ids_long = new ArrayList<>();
        ArrayList<Integer> gimme = new ArrayList<>();
        player_ids_long.add(0, Long.valueOf(player_ids.get(0))); //only the first player's id is sent
        for(int i = 0; i < 21; i++){
            if(i == index){
                //the option at index 1 is posted as 0
                gimme.add(0, (position == 1 ?
                    0 :
                    Integer.valueOf(skillList.get(position).split(" ")[0])));
                break;
            }
        }

        mFoursomeViewModel.postScore(mFoursomeId,index + 1, player_ids_long, gimme);
        // The toast appears right after the score is handed to the view model.
        Toast.makeText(getContext(), R.string.scores_saved, Toast.LENGTH_LONG).show();
    }

    private void setDropdownMarginLeft(){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        mDropdown.setDropDownHorizontalOffset(-width/3);
    }

    //callback from spinnerAdapter
    @Override
    public void onFocusChange(boolean hasFocus) {
        // The focus underline takes the league colour each time focus arrives.
        if(hasFocus){
            mFocusUnderline.setVisibility(View.VISIBLE);
            mFocusUnderline.setBackgroundColor(leagueColor);
        }else{
            mFocusUnderline.setVisibility(View.GONE);
        }
    }
}
