/*
 * Shows one player's entered hole scores beside a second, verifying set of scores, and lets the
 * user confirm, edit or abandon them. onCreate reads the scores and display settings from the
 * launching Intent and builds per-hole grids of hole, par, score and verify cells through getView:
 * three blocks of six holes on phones, two blocks of nine plus Out and In totals on tablets. It
 * grays out holes whose scoring regime entry is "disabled" and marks cells yellow where score and
 * verify text differ. Confirming writes the verify scores into the shared
 * EnterVerificationScoresActivity.mPlayersArray, sends them to GeniusService in numeric form now
 * or once a network is found, and reopens the entry screen for the next player. Editing reopens
 * the entry screen with the same verify scores, and both paths finish this activity.
 */
package com.alrilio.android.leaguegenius.ui.score_verification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 * Reads per-player data from two static tables, EnterVerificationScoresActivity.mPlayersArray and
 * FoursomeHandler.mPlayersValues, both indexed by currentPlayerNo, so that index must be valid in
 * each.
 */
public class VerificationScreen extends GeniusActivity {

    private Button editScores, sendScores, cancelVerifyScores;
    /**
     * Row containers for the grid: each block has a hole, par, score and verify row, filled cell
     * by cell in onCreate; the third block is filled only on phones.
     */
    private LinearLayout holeLinearLayout, parLinearLayout, scoreLinearLayout, verifyLinearLayout;
    private LinearLayout secondHoleLinearLayout, secondParLinearLayout, secondScoreLinearLayout, secondVerifyLinearLayout;
    private LinearLayout thirdHoleLinearLayout, thirdParLinearLayout, thirdScoreLinearLayout, thirdVerifyLinearLayout;
    private TextView verifyScoresMsg, mPlayerName;
    private TextView total_score_value, totalScores;
    private TextView previous_cumulative_score, previous_cumulative_score_value;
    private TextView total_score_verification, total_score_verification_value;
    private TextView total_cumulative_score, total_cumulative_score_value;
    private CardView cardViewTotals, card_view_total_score_value, card_view_previous_cumulative_score_value, card_view_total_score_verification_value, card_view_total_cumulative_score_value;

    /**
     * totalScoreOut and totalScoreIn are sums of holes 1-9 and 10-18 of player_scores; totalVerify
     * is taken as given from the Intent.
     */
    private int totalScoreOut , totalScoreIn , totalVerify;
    /**
     * The Out/In verify and par totals arrive as ready-made strings and are shown unchanged in the
     * tablet total columns.
     */
    private String score_text, verify_text, mTotalScore, total_verify_out, total_verify_in, total_par_out, total_par_in ;

    private int currentPlayerNo ,firstPlayerNo;
    /**
     * One string per hole, 18 of which are read, using numeric codes: "-1" is an empty hole, "-2"
     * a bare X, and values below -100 an X with a number (see getView and getValueOfXScore).
     */
    private ArrayList<String> player_scores = new ArrayList<>();
    /**
     * Filled by splitting intentVerifyScores on commas; entries may hold X notation such as "X5",
     * unlike player_scores.
     */
    private ArrayList<String> verify_scores = new ArrayList<>();
    /**
     * One entry per hole; indexes up to 17 are read, so the parsed regime needs at least 18
     * entries.
     */
    private String[] scoring_regime_array;
    private int leagueColor;
    private String player_name ;
    private boolean canEdit ;
    /**
     * Kept as the raw comma string because it is what gets stored on save, converted for the
     * service, and handed back when editing.
     */
    private String intentVerifyScores  ;
    private long mCurrentFoursomeId, mRoundId;
    /**
     * Both keys are read from the incoming Intent and forwarded unchanged to the entry screen on
     * edit and on save.
     */
    private static final String DISPLAY_EXISTING_SCORES = "display_existing_scores";
    private static final String CAN_ENTER_AFTER_VERIFICATION = "can_enter_after_verification";
    private String display_existing_scores ;
    private String can_enter_after_verification;

    private static final String SERVICE_CLIENT_TAG = "verification_scores";
    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        try{
            // Any failure while setting these crash-report keys is swallowed so the screen still
            // opens.
            Crashlytics.setLong("league_id", mLeagueId);
            Crashlytics.setString("league_name", mLeagueName);
            Crashlytics.setString("login", LoginActivity.loginCredentials);
        }
        catch (Exception exception){}

        getSupportActionBar().hide();
        // Phones are locked to portrait and use the six-hole-block layout; tablets use the _t
        // layout with nine-hole blocks and keep their orientation unchanged.
        if(!EnterVerificationScoresActivity.isTablet(VerificationScreen.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.verification_page);
        }else{
            setContentView(R.layout.verification_page_t);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setStatusBar is called only on API 23 (Android 6.0) and later.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        // Cached because getView identifies the score and verify rows by comparing its view
        // argument against these exact strings.
        score_text = getString(R.string.score_text);
        verify_text = getString(R.string.verify_text);

        player_name = getIntent().getStringExtra("player_name");
        // can_edit arrives as a string; anything other than exactly "true", including a missing
        // extra, yields false.
        canEdit = "true".equals(getIntent().getStringExtra("can_edit"));
        int defaultColor = getResources().getColor(R.color.genius_orange);

        leagueColor = getIntent().getIntExtra("leagueColor", defaultColor);
        // Replaces the empty list with the Intent's list; later loops read indexes 0 to 17, so it
        // must hold at least 18 entries.
        player_scores = getIntent().getStringArrayListExtra("player_scores");
        mRoundId = getIntent().getLongExtra("roundId", 0);
        mCurrentFoursomeId = getIntent().getLongExtra("foursomeId", 0);
        currentPlayerNo = getIntent().getIntExtra("currentPlayerNo", 0);
        firstPlayerNo = getIntent().getIntExtra("firstPlayerNo", 0);
        display_existing_scores = getIntent().getStringExtra(DISPLAY_EXISTING_SCORES);
        can_enter_after_verification = getIntent().getStringExtra(CAN_ENTER_AFTER_VERIFICATION);
        total_verify_out = getIntent().getStringExtra("total_verify_out");
        total_verify_in = getIntent().getStringExtra("total_verify_in");
        total_par_out = getIntent().getStringExtra("total_par_out");
        total_par_in = getIntent().getStringExtra("total_par_in");
        totalVerify = getIntent().getIntExtra("total_verify", 0);
        intentVerifyScores = getIntent().getStringExtra("verify_scores");
        // Java's split drops trailing empty strings, so "4,X5,-1" gives three entries but "4,5,,"
        // gives only two.
        for(String score : intentVerifyScores.split(",")){
            verify_scores.add( score);
        }
        cardViewTotals = (CardView) findViewById(R.id.card_view_total);
        totalScores = (TextView) findViewById(R.id.total_score);
        card_view_total_score_value=(CardView) findViewById(R.id.card_view_total_score_value);
        card_view_previous_cumulative_score_value =(CardView) findViewById(R.id.card_view_previous_cumulative_score_value);
        card_view_total_score_verification_value =(CardView) findViewById(R.id.card_view_total_score_verification_value);
        card_view_total_cumulative_score_value =(CardView) findViewById(R.id.card_view_total_cumulative_score_value);
        total_score_value = (TextView) findViewById(R.id.total_score_value);
        previous_cumulative_score = (TextView) findViewById(R.id.previous_cumulative_score);
        previous_cumulative_score_value = (TextView) findViewById(R.id.previous_cumulative_score_value);
        total_score_verification = (TextView) findViewById(R.id.total_score_verification);
        total_score_verification_value = (TextView) findViewById(R.id.total_score_verification_value);
        total_cumulative_score = (TextView) findViewById(R.id.total_cumulative_score);
        total_cumulative_score_value = (TextView) findViewById(R.id.total_cumulative_score_value);
        mPlayerName = (TextView) findViewById(R.id.ss_player_name);
        verifyScoresMsg = (TextView) findViewById(R.id.ss_text_verify_scores);
        cancelVerifyScores = (Button) findViewById(R.id.btn_cancel_verify_scores);
        editScores = (Button) findViewById(R.id.btn_edit_verify_scores);
        sendScores = (Button) findViewById(R.id.btn_send_scores);
        holeLinearLayout = (LinearLayout) findViewById(R.id.hole_linear_layout);
        parLinearLayout  =(LinearLayout) findViewById(R.id.par_linear_layout);
        scoreLinearLayout  =(LinearLayout) findViewById(R.id.score_linear_layout);
        verifyLinearLayout  =(LinearLayout) findViewById(R.id.verify_linear_layout);
        secondHoleLinearLayout = (LinearLayout) findViewById(R.id.second_hole_linear_layout);
        secondParLinearLayout  =(LinearLayout) findViewById(R.id.second_par_linear_layout);
        secondScoreLinearLayout  =(LinearLayout) findViewById(R.id.second_score_linear_layout);
        secondVerifyLinearLayout  =(LinearLayout) findViewById(R.id.second_verify_linear_layout);
        thirdHoleLinearLayout  =(LinearLayout) findViewById(R.id.third_hole_linear_layout);
        thirdParLinearLayout  =(LinearLayout) findViewById(R.id.third_par_linear_layout);
        thirdScoreLinearLayout  =(LinearLayout) findViewById(R.id.third_score_linear_layout);
        thirdVerifyLinearLayout  =(LinearLayout) findViewById(R.id.third_verify_linear_layout);

        computeTotalScore();

        mPlayerName.setText(player_name);
        sendScores.setBackgroundColor(leagueColor);
        card_view_total_score_value.setCardBackgroundColor(leagueColor);
        card_view_previous_cumulative_score_value.setCardBackgroundColor(leagueColor);
        card_view_total_score_verification_value.setCardBackgroundColor(leagueColor);
        card_view_total_cumulative_score_value.setCardBackgroundColor(leagueColor);


        // On tablets the message is HTML with a bold heading in the league color; the mask drops
        // the alpha byte, so 0xFFFF8800 formats as "#FF8800". Phones show only the sentence about
        // moving to the next player.
        String verifyScoreMessageString = EnterVerificationScoresActivity.isTablet(VerificationScreen.this)?("<b><font color="+ String.format("#%06X", (0xFFFFFF & leagueColor))+">"+ getString(R.string.please_verify_the_scores) + "</b> <br/>" +getString(R.string.once_the_scores_are_verified_you_will_be_transitioned_to_the_next_player)) : getString(R.string.once_the_scores_are_verified_you_will_be_transitioned_to_the_next_player);
        verifyScoresMsg.setText(Html.fromHtml(verifyScoreMessageString));


        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/proxima_nova_regular.otf");
        verifyScoresMsg.setTypeface(font);
        cancelVerifyScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving goes through a confirmation dialog rather than closing at once.
                showUnsavedVerificationScoresDialog();
            }
        });

        editScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the entry screen on this player with the same raw verify string and the
                // yellowMark flag; finishing afterwards keeps this screen off the back stack, and
                // the zero transition removes the switch animation.
                Intent intent = new Intent(VerificationScreen.this, EnterVerificationScoresActivity.class);
                intent.putExtra("verification_scores", intentVerifyScores);
                intent.putExtra("yellowMark", true);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
                intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
                // can_edit is sent as the string "true"/"false", as it arrives here. The receiver
                // must read a string.
                intent.putExtra("can_edit", String.valueOf(canEdit));
                intent.putExtra("next_player_number", currentPlayerNo);
                intent.putExtra(DISPLAY_EXISTING_SCORES, display_existing_scores);
                intent.putExtra(CAN_ENTER_AFTER_VERIFICATION, can_enter_after_verification);
                intent.putExtra("first_player_no", firstPlayerNo);
                // scoringStation is forwarded as the same Serializable this screen received.
                intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
                intent.putStringArrayListExtra("currentPlayerScores", player_scores);

                startGeniusActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        sendScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScores();
            }
        });

        cancelVerifyScores.setTypeface(font);
        editScores.setTypeface(font);
        sendScores.setTypeface(font);
        // The stored value is expected to print as array text; substring drops its first two and
        // last two characters and the split cuts on the quote-comma-quote separators, so
        // ["a","disabled"] becomes a","disabled and then the entries a and disabled.
        String scoring_regime = FoursomeHandler.mPlayersValues.get(currentPlayerNo).get("scoring_regime_array").toString();
        scoring_regime = scoring_regime.substring(2 , scoring_regime.length()-2);
        scoring_regime_array =  scoring_regime.split("\",\"");
        // One drawable instance is set as the background of every disabled cell.
        GradientDrawable grayColor = new GradientDrawable();
        grayColor.setStroke(1, getResources().getColor(R.color.match_play_gray));
        grayColor.setColor(getResources().getColor(R.color.gray_disabled));
        if(!EnterVerificationScoresActivity.isTablet(VerificationScreen.this)){
            // i starts at -1 so each row first gets its header label cell; i 0 to 5 then adds
            // holes, and the offsets 0, 6 and 12 place holes 1-6, 7-12 and 13-18 in the three
            // blocks.
            for (int i = -1; i < 6; i++) {
                holeLinearLayout.addView(getView(i, getString(R.string.hole_text),0,false));
                parLinearLayout.addView(getView(i,getString(R.string.par_text),0,false));
                scoreLinearLayout.addView(getView(i, score_text,0,false));
                verifyLinearLayout.addView(getView(i, verify_text,0,false));
                secondHoleLinearLayout.addView(getView(i, getString(R.string.hole_text),6,false));
                secondParLinearLayout.addView(getView(i, getString(R.string.par_text),6,false));
                secondScoreLinearLayout.addView(getView(i, score_text,6,false));
                secondVerifyLinearLayout.addView(getView(i, verify_text,6,false));
                thirdHoleLinearLayout.addView(getView(i, getString(R.string.hole_text),12,false));
                thirdParLinearLayout.addView(getView(i, getString(R.string.par_text),12,false));
                thirdScoreLinearLayout.addView(getView(i, score_text,12,false));
                thirdVerifyLinearLayout.addView(getView(i, verify_text,12,false));
                // Right after column i is added to every row, the last child of each par, score
                // and verify row is that hole's cell, so it is blanked and grayed when disabled;
                // the hole-number row stays visible.
                if(i != -1){
                    if(scoring_regime_array[i].equals("disabled")){
                        TextView holeTextView = (TextView) parLinearLayout.getChildAt(parLinearLayout.getChildCount()-1);
                        holeTextView.setText("");
                        holeTextView.setBackground(grayColor);
                        TextView scoreTextView = (TextView) scoreLinearLayout.getChildAt(scoreLinearLayout.getChildCount()-1);
                        scoreTextView.setText("");
                        scoreTextView.setBackground(grayColor);
                        TextView verifyTextView = (TextView) verifyLinearLayout.getChildAt(verifyLinearLayout.getChildCount()-1);
                        verifyTextView.setText("");
                        verifyTextView.setBackground(grayColor);
                    }
                    // i+6 and i+12 turn the column into the hole index for the second and third
                    // blocks, e.g. i = 2 checks entries 8 and 14.
                    if(scoring_regime_array[i+6].equals("disabled")){
                        TextView holeTextView = (TextView) secondParLinearLayout.getChildAt(secondParLinearLayout.getChildCount()-1);
                        holeTextView.setText("");
                        holeTextView.setBackground(grayColor);
                        TextView scoreTextView = (TextView) secondScoreLinearLayout.getChildAt(secondScoreLinearLayout.getChildCount()-1);
                        scoreTextView.setText("");
                        scoreTextView.setBackground(grayColor);
                        TextView verifyTextView = (TextView) secondVerifyLinearLayout.getChildAt(secondVerifyLinearLayout.getChildCount()-1);
                        verifyTextView.setText("");
                        verifyTextView.setBackground(grayColor);
                    }
                    if(scoring_regime_array[i+12].equals("disabled")){
                        TextView holeTextView = (TextView) thirdParLinearLayout.getChildAt(thirdParLinearLayout.getChildCount()-1);
                        holeTextView.setText("");
                        holeTextView.setBackground(grayColor);
                        TextView scoreTextView = (TextView) thirdScoreLinearLayout.getChildAt(thirdScoreLinearLayout.getChildCount()-1);
                        scoreTextView.setText("");
                        scoreTextView.setBackground(grayColor);
                        TextView verifyTextView = (TextView) thirdVerifyLinearLayout.getChildAt(thirdVerifyLinearLayout.getChildCount()-1);
                        verifyTextView.setText("");
                        verifyTextView.setBackground(grayColor);
                    }
                }
            }
        }else {
            // Tablets use two nine-hole blocks at offsets 0 and 9, so the second block checks
            // entry i+9 and the third rows stay empty.
            for (int i = -1; i < 9; i++) {
                holeLinearLayout.addView(getView(i, getString(R.string.hole_text),0,false));
                parLinearLayout.addView(getView(i,getString(R.string.par_text),0,false));
                scoreLinearLayout.addView(getView(i, score_text,0,false));
                verifyLinearLayout.addView(getView(i, verify_text,0,false));
                secondHoleLinearLayout.addView(getView(i, getString(R.string.hole_text),9,false));
                secondParLinearLayout.addView(getView(i, getString(R.string.par_text),9,false));
                secondScoreLinearLayout.addView(getView(i, score_text,9,false));
                secondVerifyLinearLayout.addView(getView(i, verify_text,9,false));
                if(i != -1){
                    if(scoring_regime_array[i].equals("disabled")){
                        TextView holeTextView = (TextView) parLinearLayout.getChildAt(parLinearLayout.getChildCount()-1);
                        holeTextView.setText("");
                        holeTextView.setBackground(grayColor);
                        TextView scoreTextView = (TextView) scoreLinearLayout.getChildAt(scoreLinearLayout.getChildCount()-1);
                        scoreTextView.setText("");
                        scoreTextView.setBackground(grayColor);
                        TextView verifyTextView = (TextView) verifyLinearLayout.getChildAt(verifyLinearLayout.getChildCount()-1);
                        verifyTextView.setText("");
                        verifyTextView.setBackground(grayColor);
                    }
                    if(scoring_regime_array[i+9].equals("disabled")){
                        TextView holeTextView = (TextView) secondParLinearLayout.getChildAt(secondParLinearLayout.getChildCount()-1);
                        holeTextView.setText("");
                        holeTextView.setBackground(grayColor);
                        TextView scoreTextView = (TextView) secondScoreLinearLayout.getChildAt(secondScoreLinearLayout.getChildCount()-1);
                        scoreTextView.setText("");
                        scoreTextView.setBackground(grayColor);
                        TextView verifyTextView = (TextView) secondVerifyLinearLayout.getChildAt(secondVerifyLinearLayout.getChildCount()-1);
                        verifyTextView.setText("");
                        verifyTextView.setBackground(grayColor);
                    }

                }
            }

        }
        // The sums are computed after the grids and before totalInAndOutView, which displays them.
        totalScoreOut  = computeTotalScoreOut();
        totalScoreIn  = computeTotalScoreIn();
        mTotalScore = String.valueOf(totalScoreOut+totalScoreIn);
        totalInAndOutView();
        // Pads the top of the first block by 10 px and separates the later blocks by 20 px.
        holeLinearLayout.setPadding(0,10,0,0);
        secondHoleLinearLayout.setPadding(0 , 20 , 0 , 0);
        if(!EnterVerificationScoresActivity.isTablet(VerificationScreen.this)){
            thirdHoleLinearLayout.setPadding(0 , 20 , 0 , 0);
        }
        // Must run after all cells exist, since it compares the text already placed in the score
        // and verify cells.
        yelloMark();
        handleTotalViews();

    }

    /**
     * Chooses between a single total and a three-part breakdown from the player's previous_score.
     * Empty or "0" shows only totalVerify. Otherwise it shows the previous score, this round's
     * verify total and their sum, e.g. "40" and 38 give 78; a non-numeric previous score would
     * make Integer.valueOf throw.
     */
    private void handleTotalViews(){
        cardViewTotals.setVisibility(View.VISIBLE);
        String previousScore = EnterVerificationScoresActivity.mPlayersArray.get(currentPlayerNo).getAsString("previous_score");

        if (previousScore.equals("") || previousScore.equals("0")) {
            total_score_value.setText(String.valueOf(totalVerify));
            previous_cumulative_score.setVisibility(View.GONE);
            card_view_previous_cumulative_score_value.setVisibility(View.GONE);
            total_score_verification.setVisibility(View.GONE);
            card_view_total_score_verification_value.setVisibility(View.GONE);
            total_cumulative_score.setVisibility(View.GONE);
            card_view_total_cumulative_score_value.setVisibility(View.GONE);
        } else {
            totalScores.setVisibility(View.GONE);
            card_view_total_score_value.setVisibility(View.GONE);
            previous_cumulative_score_value.setText(previousScore);
            total_score_verification_value.setText(String.valueOf(totalVerify));
            total_cumulative_score_value.setText(String.valueOf(Integer.valueOf(previousScore) + totalVerify));
        }
    }

    /**
     * Sums holes 1-9 by parsing each raw entry, so coded values such as -1 or -105 enter the sum
     * as plain numbers, and any entry that is not an integer throws NumberFormatException.
     */
    private int computeTotalScoreOut(){
        int total = 0;
        for (int i = 0; i < 9; i++) {
            total+= Integer.parseInt(player_scores.get(i));

        }

        return total;
    }

    /**
     * Same as the Out sum, for holes 10-18 at indexes 9 to 17.
     */
    private int computeTotalScoreIn(){

        int total = 0;
        for (int i = 9; i < 18; i++) {
            total+= Integer.parseInt(player_scores.get(i));
        }

        return total;
    }

    private void computeTotalScore() {
        for (int i = 0; i < 18; i++) {

            if (player_scores.get(i).contains("X")) {
                String a[] = player_scores.get(i).split("X");
                if(a.length!=0){
                    int x = Integer.parseInt(a[1]);
                }

            }else if(!player_scores.get(i).equals("-1")) {

                int x = Integer.parseInt(player_scores.get(i));

            }

            if (verify_scores.get(i).contains("X")) {
                String a[] = verify_scores.get(i).split("X");
                if(a.length!=0){
                    int x = Integer.parseInt(a[1]);
                }

            }else if(!verify_scores.get(i).equals("-1")) {
                int y = Integer.parseInt(verify_scores.get(i));
            }
        }
    }

    /**
     * text is the column within the block, with -1 meaning the header cell; view is the row label
     * that picks the row kind; frontNumber is the block's first hole index; total selects a
     * narrower, flatter tablet size.
     */
    private TextView getView(int text, String view , int frontNumber , boolean total){

        TextView tv = new TextView(this);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, getResources().getColor(R.color.match_play_gray));

        int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
        int height = getResources().getDimensionPixelSize(R.dimen._23sdp);

        int padding = getResources().getDimensionPixelSize(R.dimen._3sdp);

        // padding is clamped to at least 8 px and is also applied as the text size at the end,
        // overriding the 15 or 13 set just below.
        if (padding < 8) {
            padding = 8;
        }

        if(EnterVerificationScoresActivity.isTablet(VerificationScreen.this)){
            tv.setTextSize(15);
        }else {
            tv.setTextSize(13);
        }


        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height);
        // Phones keep the _40sdp by _23sdp size; tablets get _24sdp by _17sdp for normal cells or
        // _27sdp by _1sdp when total is true.
        if(total){

            if(EnterVerificationScoresActivity.isTablet(VerificationScreen.this)) {
                int widthT = getResources().getDimensionPixelSize(R.dimen._27sdp);
                int heightT = getResources().getDimensionPixelSize(R.dimen._1sdp);
                lparams = new LinearLayout.LayoutParams(widthT , heightT);
            }

        } else {

            if(EnterVerificationScoresActivity.isTablet(VerificationScreen.this)) {

                int widthT = getResources().getDimensionPixelSize(R.dimen._24sdp);
                int heightT = getResources().getDimensionPixelSize(R.dimen._17sdp);
                lparams = new LinearLayout.LayoutParams(widthT , heightT);
            }else {
                lparams = new LinearLayout.LayoutParams(width, height);
                tv.setTextSize(padding);
            }


        }
        // Header cells show the label; other cells show the hole number, e.g. text 2 in the block
        // at offset 6 shows "9". These cells have a solid league-color background and white text.
        if (view.equals(getString(R.string.hole_text))) {

            if (text == -1) {
                tv.setText(view);
            } else {
                tv.setText(String.valueOf(text+frontNumber+1));
            }
            drawable.setColor(leagueColor); //Main League Color.
            tv.setTextColor(Color.WHITE);
        } else if (view.equals(getString(R.string.par_text))) {

            if (text == -1) {
                tv.setText(view);
            } else {
                // Pars come as one comma-separated string per player, indexed by hole, e.g. offset
                // 9 and text 0 read the tenth entry.
                String pars = EnterVerificationScoresActivity.mPlayersArray.get(currentPlayerNo).get("pars").toString();
                tv.setText(pars.split(",")[text+frontNumber]);
            }
            // An alpha of 40 out of 255 gives a light tint of the league color for the par row.
            drawable.setColor(Color.argb(40,Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor))); //Main League Color.

        }else if (view.equals(score_text)) {
            // The score row uses an alpha of 7, an almost invisible tint.
            drawable.setColor(Color.argb(7,Color.red(leagueColor), Color.green(leagueColor), Color.blue(leagueColor))); //Main League Color.
            if (text == -1) {
                tv.setText(view);
            } else {
                   // Decodes the stored codes: "-1" shows blank and "-2" shows "X". For values
                   // below -100, -105 becomes 105 % 10 = 5 and shows "X5", while -112, being below
                   // -109, becomes 112 % 100 = 12 and shows "X12". This mirrors getValueOfXScore,
                   // so matching score and verify cells compare equal in yelloMark.
                   if (player_scores.get(text+frontNumber).equals("-1")) {
                       tv.setText("");
                   }else if(player_scores.get(text+frontNumber).equals("-2")) {
                       tv.setText("X");
                   }else if(Integer.parseInt(player_scores.get(text+frontNumber)) < -100) {
                       if(Integer.parseInt(player_scores.get(text+frontNumber))<-109){
                           tv.setText("X"+String.valueOf(-(Integer.parseInt(player_scores.get(text+frontNumber)))%100));
                       }else {
                           tv.setText("X"+String.valueOf(-(Integer.parseInt(player_scores.get(text+frontNumber)))%10));
                       }

                   }else {

                       tv.setText(player_scores.get(text+frontNumber));
                   }
            }

        }else if (view.equals(verify_text)) {

            drawable.setColor(Color.WHITE);
            if (text == -1) {
                tv.setText(view);
            } else {
                // Verify cells show the stored text as is, such as "X5"; only "-1" is blanked.
                if (verify_scores.get(text+frontNumber).equals("-1")) {
                    tv.setText("");
                }else {
                    tv.setText(verify_scores.get(text+frontNumber));
                }
            }

        }

        // These final settings apply to every row kind, including the last text-size override.
        tv.setBackground(drawable);
        tv.setLayoutParams(lparams);
        tv.setTextSize(padding);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Updates the shared player record before anything else, so the entry screen sees the verified
     * scores even while sending waits for a network.
     */
    private void saveScores() {

        EnterVerificationScoresActivity.mPlayersArray.get(currentPlayerNo).put("scores", intentVerifyScores);
        EnterVerificationScoresActivity.mPlayersArray.get(currentPlayerNo).put("player_verified", "true");

        if(isConnectedToInternet(VerificationScreen.this)){
            int id =0;
            // The id extra is 0 on both send paths.
            sendScores(id);
        }else {
            // Retry every 10 seconds until a connection is available
            final Handler handler = new Handler();
            // The runnable reposts itself on the same Handler each time no connection is found, so
            // it keeps polling until one send has been started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isConnectedToInternet(VerificationScreen.this)){
                        int id =0;
                        sendScores(id);
                    }else {
                        handler.postDelayed(this, 10000);
                    }
                }
            }, 10000);

        }

        // Opens the entry screen straight away, without waiting for either send path;
        // go_to_next_player tells it to move on, and unlike the edit path no verify string or
        // yellowMark is passed.
        Intent intent = new Intent(this, EnterVerificationScoresActivity.class);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", mRoundId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", mCurrentFoursomeId);
        intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
        intent.putExtra("can_edit", String.valueOf(canEdit));
        intent.putExtra("next_player_number", currentPlayerNo);
        intent.putExtra(DISPLAY_EXISTING_SCORES, display_existing_scores);
        intent.putExtra(CAN_ENTER_AFTER_VERIFICATION, can_enter_after_verification);
        intent.putExtra("first_player_no", firstPlayerNo);
        intent.putExtra("scoringStation", getIntent().getSerializableExtra("scoringStation"));
        intent.putExtra("go_to_next_player", "true");
        intent.putStringArrayListExtra("currentPlayerScores", player_scores);

        startGeniusActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The converted score string travels under the extra key ending in PLAYER_ID, while the
     * player's id goes under "player_id".
     */
    private void sendScores(int id){
        Intent intent = new Intent(VerificationScreen.this, GeniusService.class);
        intent.setAction("com.alrilio.android.leaguegenius.action.SEND_VERIFICATION_SCORES");
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("player_id", EnterVerificationScoresActivity.mPlayersArray.get(currentPlayerNo).getAsString("player_id"));
        intent.putExtra("com.alrilio.android.leaguegenius.extra.PLAYER_ID", convertScores());
        intent.putExtra("checked_from_mobile", "true");
        startGeniusTask(intent);
    }

    /**
     * Returns false when there is no active network as well as when the active one is not
     * connected.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return  activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Rewrites X notation into numeric codes and copies other entries unchanged, e.g. "4,X,X5,-1"
     * becomes "4,-2,-105,-1". A comma is added only between entries, so there is no trailing
     * comma.
     */
    private String convertScores(){
        String[] strings = intentVerifyScores.split(",");
        String verifyScores = "";
        for(int j =0; j< strings.length; j++) {
            if(strings[j].contains("X")){
                if(j!= strings.length-1) {
                    verifyScores = verifyScores + (getValueOfXScore(strings[j])) + ",";
                }else {
                    verifyScores = verifyScores + (getValueOfXScore(strings[j]));
                }
            }else {
                if(j!= strings.length-1) {
                    verifyScores = verifyScores + strings[j] + ",";
                }else {
                    verifyScores = verifyScores + strings[j];
                }
            }
        }
        return verifyScores;
    }

    /**
     * A bare "X" maps to "-2". "X7" splits into an empty string and "7", giving -100 - 7 = -107.
     * Any other text after X that is not an integer throws NumberFormatException.
     */
    private String getValueOfXScore(String score){
        if(score.equals("X")){
            return "-2";
        }else{

            String a[] = score.split("X");
            int y = Integer.parseInt(a[1]);
            return String.valueOf(-100-y);
        }
    }

    /**
     * Continue closes the screen without touching mPlayersArray or sending anything; Cancel only
     * dismisses the dialog.
     */
    private AlertDialog showUnsavedVerificationScoresDialog() {

        String mContinue = getString(R.string.ss_unsaved_scores_dialog_continue);
        String cancel = getString(R.string.ss_unsaved_scores_dialog_cancel);

        String message = getString(R.string.leave_page_warning);

        return new AlertDialog.Builder(VerificationScreen.this)
                .setMessage(message)
                .setPositiveButton(mContinue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * Compares the displayed text of each score cell with the verify cell below it, starting at
     * child 1 to skip the header. A score stored as -105 shows "X5" and matches a verify "X5", and
     * disabled holes are blank in both rows, so they are never marked. On tablets the loop stops
     * at child 9, so the Out/In total cells are not compared.
     */
    private void yelloMark(){

        GradientDrawable yellowColor = new GradientDrawable();
        yellowColor.setStroke(1, getResources().getColor(R.color.match_play_gray));
        yellowColor.setColor(getResources().getColor(R.color.yellow));
        if(!EnterVerificationScoresActivity.isTablet(VerificationScreen.this)){
            for (int i = 1; i < 7; i++) {
                TextView scoreTextView = (TextView) scoreLinearLayout.getChildAt(i);
                TextView verifyTextView = (TextView) verifyLinearLayout.getChildAt(i);

                if (!scoreTextView.getText().toString().equals(verifyTextView.getText().toString())) {
                    scoreTextView.setBackground(yellowColor);
                    verifyTextView.setBackground(yellowColor);
                }
                TextView secondScoreTextView = (TextView) secondScoreLinearLayout.getChildAt(i);
                TextView secondVerifyTextView = (TextView) secondVerifyLinearLayout.getChildAt(i);

                if (!secondScoreTextView.getText().toString().equals(secondVerifyTextView.getText().toString())) {
                    secondScoreTextView.setBackground(yellowColor);
                    secondVerifyTextView.setBackground(yellowColor);
                }

                TextView thirdScoreTextView = (TextView) thirdScoreLinearLayout.getChildAt(i);
                TextView thirdVerifyTextView = (TextView) thirdVerifyLinearLayout.getChildAt(i);

                if (!thirdScoreTextView.getText().toString().equals(thirdVerifyTextView.getText().toString())) {
                    thirdScoreTextView.setBackground(yellowColor);
                    thirdVerifyTextView.setBackground(yellowColor);
                }
            }
        }else {
            for (int i = 1; i < 10; i++) {
                TextView scoreTextView = (TextView) scoreLinearLayout.getChildAt(i);
                TextView verifyTextView = (TextView) verifyLinearLayout.getChildAt(i);

                if (!scoreTextView.getText().toString().equals(verifyTextView.getText().toString())) {
                    scoreTextView.setBackground(yellowColor);
                    verifyTextView.setBackground(yellowColor);
                }
                TextView secondScoreTextView = (TextView) secondScoreLinearLayout.getChildAt(i);
                TextView secondVerifyTextView = (TextView) secondVerifyLinearLayout.getChildAt(i);

                if (!secondScoreTextView.getText().toString().equals(secondVerifyTextView.getText().toString())) {
                    secondScoreTextView.setBackground(yellowColor);
                    secondVerifyTextView.setBackground(yellowColor);
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the yellow marks after a configuration change.
        yelloMark();

    }

    /**
     * Tablet-only: appends an Out column to the first block and an In column to the second. Cells
     * come from getView with column -1, so they take each row's header styling before their text
     * is replaced. Out cells are blanked and grayed when regime entry 1 is "disabled", and In
     * cells when entry 17 is.
     */
    private void totalInAndOutView(){
        if(EnterVerificationScoresActivity.isTablet(VerificationScreen.this)) {
        GradientDrawable grayColor = new GradientDrawable();
        grayColor.setStroke(1, getResources().getColor(R.color.match_play_gray));
        grayColor.setColor(getResources().getColor(R.color.gray_disabled));
        TextView holeTextView = getView(-1, getString(R.string.hole_text),0,false);
        holeTextView.setText(getString(R.string.out));
        holeLinearLayout.addView(holeTextView);
        TextView parTextView = getView(-1, getString(R.string.par_text),0,false);
        parTextView.setText(total_par_out);
        if(scoring_regime_array[1].equals("disabled")){
        parTextView.setBackground(grayColor);
        parTextView.setText("");
    }
        parLinearLayout.addView(parTextView);
        TextView scoreTextView = getView(-1, score_text,0,false);
        // Score sums below 1 are shown as "0".
        if(totalScoreOut<1) {
        scoreTextView.setText("0");
    }else {
        scoreTextView.setText(String.valueOf(totalScoreOut));
    }
        if(scoring_regime_array[1].equals("disabled")){
        scoreTextView.setBackground(grayColor);
        scoreTextView.setText("");
    }
        scoreLinearLayout.addView(scoreTextView);
        TextView verifyTextView = getView(-1, verify_text,0,false);
        verifyTextView.setText(total_verify_out);
        if(scoring_regime_array[1].equals("disabled")){
        verifyTextView.setBackground(grayColor);
        verifyTextView.setText("");
    }
        verifyLinearLayout.addView(verifyTextView);

        TextView secondHoleTextView = getView(-1, getString(R.string.hole_text),9,false);
        secondHoleTextView.setText(getString(R.string.in));
        secondHoleLinearLayout.addView(secondHoleTextView);
        TextView secondParTextView = getView(-1, getString(R.string.par_text),9,false);
        secondParTextView.setText(total_par_in);

        if(scoring_regime_array[17].equals("disabled")){
        secondParTextView.setBackground(grayColor);
        secondParTextView.setText("");
    }
        secondParLinearLayout.addView(secondParTextView);
        TextView secondScoreTextView = getView(-1, score_text,9,false);

        if(totalScoreIn < 1){
        secondScoreTextView.setText("0");
    } else {

        secondScoreTextView.setText(String.valueOf(totalScoreIn));
    }

        if(scoring_regime_array[17].equals("disabled")){
        secondScoreTextView.setBackground(grayColor);
        secondScoreTextView.setText("");
    }
        secondScoreLinearLayout.addView(secondScoreTextView);
        TextView secondVerifyTextView = getView(-1, verify_text,9,false);
        secondVerifyTextView.setText(total_verify_in);

        if(scoring_regime_array[17].equals("disabled")){
        secondVerifyTextView.setBackground(grayColor);
        secondVerifyTextView.setText("");
    }
        secondVerifyLinearLayout.addView(secondVerifyTextView);
    }

    }

}
