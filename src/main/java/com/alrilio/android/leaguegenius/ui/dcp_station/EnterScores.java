/*
 * Shows a score-entry screen for one player of one foursome in a round, with up to three skill
 * sections (drive, chip, putt) picked by boolean intent extras. onCreate reads the extras, styles
 * the header and then observes the round's foursomes through FoursomeViewModel. Each time the list
 * arrives, the observer picks the current player, installs one EnterScoresFragment per enabled
 * skill and works out the Next and Previous targets. Prev and Next don't change the screen in
 * place. They relaunch this activity with the new foursome and player indexes plus the same
 * extras, then finish the current one.
 */
package com.alrilio.android.leaguegenius.ui.dcp_station;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.PlayerModel;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;
import com.alrilio.android.leaguegenius.ui.WebActivity;
import com.alrilio.android.leaguegenius.viewmodel.FoursomeViewModel;

import java.util.ArrayList;

public class EnterScores extends AppCompatActivity {

    private TextView title, backArrow, next, prev, playerName, resultsBtn;
    private ArrayList<PlayerModel> mPlayers;
    private ArrayList<RetrofitFoursome> mFoursomes;
    private Long mRoundId;
    /**
     * currentFoursomePosition indexes mFoursomes and currentPlayerNo indexes that foursome's
     * players; both come from the intent and default to 0.
     */
    private int leagueColor, currentFoursomePosition, currentPlayerNo;
    /**
     * Filled by computeNextPlayer and computePrevPlayer on each foursome update and read by the
     * Prev/Next click handlers; until the first update they hold 0.
     */
    private int nextPlayerPosition, nextFoursomePosition, prevPlayerPosition, prevFoursomePosition;
    /**
     * Key for the player index both when onCreate reads it and when goToPrevNextPlayer writes it,
     * for Prev as well as Next.
     */
    private final String EXTRA_NEXT_PLAYER_NUMBER = "next_player_number";
    //Actions
    private final String ACTION_GO_TO_RESULTS = "go_to_results";
    private final String ACTION_BACK = "go_back";
    private final String ACTION_PREV = "action_prev";
    private final String ACTION_NEXT = "action_next";

    public EnterScores() {
    }

    /**
     * All three are rebuilt on every foursome update, but only the ones whose skill flag is set
     * are attached.
     */
    private EnterScoresFragment mDriveEnterScoresFragment;
    private EnterScoresFragment mChipEnterScoresFragment;
    private EnterScoresFragment mPuttEnterScoresFragment;
    /**
     * Pick which skill sections are shown and which labels computeTitle joins into the header.
     */
    private boolean dcp_skill_chip, dcp_skill_drive, dcp_skill_putt;
    private String dcp_type;
    private String drive_text, chip_text, putt_text;
    private boolean id_dcp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.enter_scores_dcp);
        drive_text = getString(R.string.drive);
        chip_text = getString(R.string.chip);
        putt_text = getString(R.string.putt);

        // The league color tints the back arrow, results, prev and next texts and is handed to
        // each skill fragment.
        leagueColor = getIntent().getIntExtra("league_color", R.color.genius_orange);
        // goToPrevNextPlayer writes the same key, so the round id survives each relaunch; a
        // missing extra gives 0.
        mRoundId = getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.round_id", 0);
        currentPlayerNo = getIntent().getIntExtra(EXTRA_NEXT_PLAYER_NUMBER, 0);
        currentFoursomePosition = getIntent().getIntExtra("foursome_position", 0);

        id_dcp = getIntent().getBooleanExtra("id_dcp", false);
        dcp_type = getIntent().getStringExtra("dcp_type");
        dcp_skill_chip = getIntent().getBooleanExtra("dcp_skill_chip", false);
        dcp_skill_putt = getIntent().getBooleanExtra("dcp_skill_putt", false);
        dcp_skill_drive = getIntent().getBooleanExtra("dcp_skill_drive", false);


        title = (TextView) findViewById(R.id.title);
        backArrow = (TextView) findViewById(R.id.back_image);
        resultsBtn = (TextView) findViewById(R.id.view_results_btn);
        playerName = (TextView) findViewById(R.id.ss_player_name);
        prev = (TextView) findViewById(R.id.ss_prev);
        next = (TextView) findViewById(R.id.ss_next);

        backArrow.setTextColor(leagueColor);
        // Relies on the skill flags and the drive/chip/putt labels read above, so it must come
        // after them.
        title.setText(computeTitle());
        resultsBtn.setTextColor(leagueColor);
        prev.setTextColor(leagueColor);
        next.setTextColor(leagueColor);

        // These touch listeners return false, so the click listeners set below still fire after
        // the press effect.
        next.setOnTouchListener(getOnTouchListenerEffect(ACTION_NEXT));
        prev.setOnTouchListener(getOnTouchListenerEffect(ACTION_PREV));

        resultsBtn.setOnClickListener(clickHandler(ACTION_GO_TO_RESULTS));
        backArrow.setOnClickListener(clickHandler(ACTION_BACK));
        prev.setOnClickListener(clickHandler(ACTION_PREV));
        next.setOnClickListener(clickHandler(ACTION_NEXT));


        // The arrow and label glyphs are drawn with the bundled icon font.
        setTypeface();


        // Runs last because the observer writes to playerName and the skill frame layouts, which
        // must already be looked up.
        getFoursomes();
    }

    /**
     * Builds the activity-scoped view model with the session cookie and round id, then registers
     * an observer that drives the rest of the screen.
     */
    private void getFoursomes() {
        String cookie = GeniusApi.getRecentSessionCookie(this);
        FoursomeViewModel foursomeViewModel = new ViewModelProvider(this).get(FoursomeViewModel.class);
        foursomeViewModel.init(this, String.valueOf(mRoundId), cookie);
        foursomeViewModel.getSavedFoursomes(); //Try to restore saved foursomes

        //Observe live data foursomes
        foursomeViewModel.getFoursomes().observe(this, new Observer<ArrayList<RetrofitFoursome>>() {
            @Override
            public void onChanged(ArrayList<RetrofitFoursome> foursomes) {
                // Each emission replaces the whole list; the intent's foursome and player indexes
                // must be in range or the get calls throw IndexOutOfBoundsException.
                mFoursomes = foursomes;
                mPlayers = mFoursomes.get(currentFoursomePosition).getFoursome().getPlayers();
                playerName.setText(mPlayers.get(currentPlayerNo).getName());
                // mPlayers must be set before the next and previous targets are computed, because
                // both compare currentPlayerNo with mPlayers.size().
                createEnterScoresFragment();
                computeNextPlayer();
                computePrevPlayer();
            }
        });

    }

    /**
     * Creates a fragment for each skill from the current foursome and player. Then it attaches
     * only the enabled ones, making their frames visible. Using replace instead of add means a
     * later emission swaps out the earlier fragment in each frame instead of stacking a second
     * one.
     */
    private void createEnterScoresFragment() {
        mDriveEnterScoresFragment = new EnterScoresFragment(leagueColor, R.layout.enter_scores_fragment_dcp, mFoursomes.get(currentFoursomePosition).getFoursome(), currentPlayerNo,dcp_type,drive_text);
        mChipEnterScoresFragment = new EnterScoresFragment(leagueColor, R.layout.enter_scores_fragment_dcp, mFoursomes.get(currentFoursomePosition).getFoursome(), currentPlayerNo,dcp_type,chip_text);
        mPuttEnterScoresFragment = new EnterScoresFragment(leagueColor, R.layout.enter_scores_fragment_dcp, mFoursomes.get(currentFoursomePosition).getFoursome(), currentPlayerNo,dcp_type,putt_text);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(dcp_skill_drive) {
            findViewById(R.id.drive_frame_layout).setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.drive_frame_layout, mDriveEnterScoresFragment);
        }

        if(dcp_skill_chip) {
            findViewById(R.id.chip_frame_layout).setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.chip_frame_layout, mChipEnterScoresFragment);
        }

        if(dcp_skill_putt) {
            findViewById(R.id.putt_frame_layout).setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.putt_frame_layout, mPuttEnterScoresFragment);
        }

        // One commit covers all enabled sections; with no skill enabled it commits an empty
        // transaction.
        fragmentTransaction.commit();


    }

    /**
     * Starts from the current position and handles three cases. The last player of the last
     * foursome wraps to player 0 of the first editable foursome at or before the current one. The
     * last player of any other foursome moves to player 0 of the next editable foursome, or wraps
     * if there is none. Otherwise it moves to the next player in the same foursome. If no editable
     * foursome is found, the target stays on the current player.
     */
    private void computeNextPlayer() {
        nextFoursomePosition = currentFoursomePosition;
        nextPlayerPosition = currentPlayerNo;
        //If last player and last foursome
        if (nextFoursomePosition == mFoursomes.size() - 1 && currentPlayerNo == mPlayers.size() - 1) {
            // Go to first editable foursome first player
            for (int i = 0; i <= currentFoursomePosition; i++) {
                if (mFoursomes.get(i).getFoursome().canEdit()) {
                    nextFoursomePosition = i;
                    nextPlayerPosition = 0;
                    break;
                }
            }
        } else {
            if (currentPlayerNo == mPlayers.size() - 1) { //If last player in foursome
                //Scan for next editable foursome
                for (int i = currentFoursomePosition + 1; i < mFoursomes.size(); i++) {
                    if (mFoursomes.get(i).getFoursome().canEdit()) {
                        nextFoursomePosition = i;
                        nextPlayerPosition = 0;
                        break;
                    }
                }

                // A forward hit always sets a foursome index above the current one, so unchanged
                // values mean the scan found nothing. Example: at foursome 1 of 3, last player,
                // foursome 2 not editable, foursome 0 editable gives a target of foursome 0,
                // player 0.
                if (nextFoursomePosition == currentFoursomePosition && nextPlayerPosition == currentPlayerNo) {
                    //Wrap around to the first editable foursome
                    for (int i = 0; i <= currentFoursomePosition; i++) {
                        if (mFoursomes.get(i).getFoursome().canEdit()) {
                            nextFoursomePosition = i;
                            nextPlayerPosition = 0;
                            break;
                        }
                    }
                }


            } else { //Go to next player in foursome
                // The next player in the same foursome is taken without checking canEdit.
                nextPlayerPosition++;
            }
        }
    }

    /**
     * Mirrors computeNextPlayer going backwards. The first player of the first foursome goes to
     * the last player of the last editable foursome, searching from the end. The first player
     * elsewhere goes to the last player of the nearest earlier editable foursome, or else of the
     * last editable one from the end down to the current. Otherwise it goes to the previous player
     * in the same foursome.
     */
    private void computePrevPlayer() {

        prevFoursomePosition = currentFoursomePosition;
        prevPlayerPosition = currentPlayerNo;
        if (prevFoursomePosition == 0 && prevPlayerPosition == 0) {
            // Go to last editable foursome last player
            for (int i = mFoursomes.size() - 1; i >= 0; i--) {
                if (mFoursomes.get(i).getFoursome().canEdit()) {
                    prevFoursomePosition = i;
                    // The last player's index comes from that foursome's own player list, since
                    // foursomes can differ in size.
                    prevPlayerPosition = mFoursomes.get(i).getFoursome().getPlayers().size() - 1;
                    break;
                }
            }
        } else {
            if (currentPlayerNo == 0) { //If first player in foursome
                //Scan for previous editable foursome
                for (int i = currentFoursomePosition - 1; i >= 0; i--) {
                    if (mFoursomes.get(i).getFoursome().canEdit()) {
                        prevFoursomePosition = i;
                        prevPlayerPosition = mFoursomes.get(i).getFoursome().getPlayers().size() - 1;
                        break;
                    }
                }

                //If no previous foursome found, get some foursome after active one
                if (prevFoursomePosition == currentFoursomePosition && prevPlayerPosition == currentPlayerNo) {
                    //Scan for editable foursome from the end
                    for (int i = mFoursomes.size() - 1; i >= currentFoursomePosition; i--) {
                        if (mFoursomes.get(i).getFoursome().canEdit()) {
                            prevFoursomePosition = i;
                            prevPlayerPosition = mFoursomes.get(i).getFoursome().getPlayers().size() - 1;
                            break;
                        }
                    }
                }

            } else { //Go to previous player in foursome
                prevPlayerPosition--;
            }
        }


    }

    /**
     * Passes every extra onCreate reads, so the relaunched screen rebuilds the same skill sections
     * and colors for the new player.
     */
    private void goToPrevNextPlayer(int foursomePosition, int playerPosition) {
        Intent enterScoresIntent = new Intent(this, EnterScores.class);
        enterScoresIntent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
        enterScoresIntent.putExtra(EXTRA_NEXT_PLAYER_NUMBER, playerPosition);
        enterScoresIntent.putExtra("foursome_position", foursomePosition);
        enterScoresIntent.putExtra("league_color", leagueColor);

        enterScoresIntent.putExtra("id_dcp", id_dcp);
        enterScoresIntent.putExtra("dcp_type", dcp_type);
        enterScoresIntent.putExtra("dcp_skill_chip", dcp_skill_chip);
        enterScoresIntent.putExtra("dcp_skill_putt", dcp_skill_putt);
        enterScoresIntent.putExtra("dcp_skill_drive", dcp_skill_drive);

        startActivity(enterScoresIntent);
        // Without finish, each Prev or Next tap would push another EnterScores onto the back
        // stack.
        finish();
        // Turns off the transition animation so moving to another player looks like an in-place
        // update.
        overridePendingTransition(0,0);
    }

    private void setTypeface() {

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        backArrow.setTypeface(font);
        prev.setTypeface(font);
        next.setTypeface(font);
        playerName.setTypeface(font);

        title.setTypeface(font);

    }

    /**
     * Joins the enabled skill labels. Chip is preceded by ", " when something came before it. Putt
     * gets " and " only when both drive and chip are on, otherwise ", " if the title is not empty.
     * So all three give "drive, chip and putt", drive with putt gives "drive, putt", and none
     * gives an empty string.
     */
    private String computeTitle() {

        String title = "";
        if(dcp_skill_drive) {
            title = title + drive_text;
        }

        if(dcp_skill_chip) {
            if(title.length() != 0) {
                title = title + ", ";
            }
            title = title + chip_text;
        }

        if(dcp_skill_putt) {

            if(dcp_skill_drive && dcp_skill_chip) {
                title = title + " and ";
            } else {
                if(title.length() != 0) {
                    title = title + ", ";
                }
            }
            title = title + putt_text;
        }

        return title;
    }

    /**
     * Returns one listener per action; the action string is captured and chosen when the click
     * happens.
     */
    private View.OnClickListener clickHandler(String action) {
        return (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (action) {
                    case ACTION_BACK:
                        finish();
                        break;
                    case ACTION_GO_TO_RESULTS:
                        // Fills the round id into the leaderboard URL format. This screen is not
                        // finished, so going back from WebActivity returns here.
                        String resultsUrl = String.format(GeniusApi.URL_ROUND_LEADERBOARD, mRoundId);
                        Intent intent = new Intent(EnterScores.this, WebActivity.class);
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.results_txt));
                        intent.putExtra("scoringStation", "true");
                        intent.putExtra("leagueColor", leagueColor);
                        intent.setData(Uri.parse(resultsUrl));
                        intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);

                        EnterScores.this.startActivity(intent);
                        break;

                    case ACTION_PREV:
                        // go to prev player
                        goToPrevNextPlayer(prevFoursomePosition, prevPlayerPosition);
                        break;

                    case ACTION_NEXT:
                        // go to next player
                        goToPrevNextPlayer(nextFoursomePosition, nextPlayerPosition);
                        break;
                    default:
                        finish();
                }

            }
        });
    }

    //Fade effect on on-touch
    private View.OnTouchListener getOnTouchListenerEffect(String action) {
        // ACTION_DOWN greys the pressed button. Every other event (move, up, cancel) restores the
        // transparent background and league color. Returning false leaves the event unconsumed so
        // the click still happens.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (action) {
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.rgb(213, 213, 213));
                                prev.setTextColor(Color.rgb(113, 116, 116));
                                break;
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.rgb(213, 213, 213));
                                next.setTextColor(Color.rgb(113, 116, 116));
                                break;
                        }
                        break;
                    default:

                        switch (action) {
                            case ACTION_PREV:
                                prev.setBackgroundColor(Color.TRANSPARENT);
                                prev.setTextColor(leagueColor);
                                break;
                            case ACTION_NEXT:
                                next.setBackgroundColor(Color.TRANSPARENT);
                                next.setTextColor(leagueColor);
                                break;
                        }
                        break;

                }
                return false;
            }
        };
    }


}
