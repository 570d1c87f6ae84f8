package com.alrilio.android.leaguegenius.ui.digital_scorecards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.FoursomeHandler;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.service.GeniusService;
import com.alrilio.android.leaguegenius.ui.DashboardActivity;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;

import java.util.ArrayList;

/**
 * Hole-by-hole score entry on a digital scorecard. One row per player this user marks (the marker
 * list of FoursomeHandler.digitalScorecardFoursome) and, under My Scores, one row per player of the
 * user's own team for the user's notes. Save posts the hole through GeniusService UPDATE_SCORES as
 * a digital scorecard request, copies the values into the static foursome and moves on; after the
 * last hole of the playing order it opens ScoreReviewActivity.
 */
public class DigitalScorecardsEnterScoresActivity extends GeniusActivity {

    private static final String SERVICE_CLIENT_TAG = "digital_scorecards_enter_scores";
    private static final String EXTRA_ROUND_ID = "com.golfgenius.android.leaguegenius.extra.round_id";

    /**
     * True when the card has nine holes and they are holes 10-18.
     */
    public static boolean back9 = false;
    /**
     * Last hole of the playing order, which starts at the foursome's shotgun hole. ScoreReviewActivity
     * reopens score entry on it.
     */
    public static int lastHole = 18;

    private String leagueName;
    private int leagueColor;
    private long mRoundId;

    /** Hole numbers (1-18) in playing order. */
    private ArrayList<Integer> mHoles = new ArrayList<>();
    private int mCurrentHole;

    private ArrayList<DigitalScorecardPlayer> mMarkedPlayers = new ArrayList<>();
    private ArrayList<DigitalScorecardPlayer> mTeamPlayers = new ArrayList<>();
    /** Entry fields of the current hole, parallel to mMarkedPlayers and mTeamPlayers. */
    private ArrayList<EditText> mScoreViews = new ArrayList<>();
    private ArrayList<EditText> mNoteViews = new ArrayList<>();

    private TextView menuImage, title, holeNumberView, holeInfoView, myScoresTitle;
    private Button previousHole, nextHole, btnSaveScores;
    private LinearLayout playersList, notesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens below the large size class are locked to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_digital_scorecards_enter_scores);
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(R.color.white, true);
        }

        leagueName = getIntent().getStringExtra("league_name");
        mRoundId = getIntent().getLongExtra(EXTRA_ROUND_ID, 0);
        // Crash-report keys are optional.
        try {
            Crashlytics.setLong("round_id", mRoundId);
        } catch (Exception e) {
        }

        menuImage = (TextView) findViewById(R.id.menu_img);
        title = (TextView) findViewById(R.id.title);
        holeNumberView = (TextView) findViewById(R.id.hole_number);
        holeInfoView = (TextView) findViewById(R.id.hole_info);
        myScoresTitle = (TextView) findViewById(R.id.my_scores_title);
        previousHole = (Button) findViewById(R.id.previous_hole);
        nextHole = (Button) findViewById(R.id.next_hole);
        btnSaveScores = (Button) findViewById(R.id.edit_score_btn_save);
        playersList = (LinearLayout) findViewById(R.id.players_list);
        notesList = (LinearLayout) findViewById(R.id.notes_list);

        menuImage.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf"));
        menuImage.setText(getString(R.string.hamburger_icon));
        menuImage.setTextSize(30);
        menuImage.setTextColor(Color.BLACK);
        title.setText(leagueName);
        myScoresTitle.setText(getString(R.string.my_scores));

        setLeagueColor();

        // The marker list is rebuilt from the notes player's marker-for ids, which the last fetch
        // may have changed.
        if (FoursomeHandler.digitalScorecardFoursome.getPlayerNotes() != null) {
            FoursomeHandler.digitalScorecardFoursome.createMarkerList();
            mMarkedPlayers = FoursomeHandler.digitalScorecardFoursome.getMarkerList();
            mTeamPlayers = getMyTeam();
        }

        computeHoles();
        int holeNumber = getIntent().getIntExtra("holeNumber", 0);
        if (mHoles.contains(holeNumber)) {
            mCurrentHole = holeNumber;
        } else {
            mCurrentHole = firstIncompleteHole();
        }
        showHole();

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areOriginalScores()) {
                    openDashboard();
                } else {
                    showUnsavedScoresDialog("menu");
                }
            }
        });
        previousHole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areOriginalScores()) {
                    goToHole(-1);
                } else {
                    showUnsavedScoresDialog("previous");
                }
            }
        });
        nextHole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areOriginalScores()) {
                    goToHole(1);
                } else {
                    showUnsavedScoresDialog("next");
                }
            }
        });
        btnSaveScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScores();
            }
        });
    }

    /**
     * The colour comes from the league_color extra, with the brand colour of the package as the
     * default.
     */
    private void setLeagueColor() {
        int leagueColorDefault = getPackageName().equals("com.golfgenius.android.usgatm") ? getResources().getColor(R.color.genius_red) : getResources().getColor(R.color.genius_orange);
        leagueColor = getIntent().getIntExtra("league_color", leagueColorDefault);
        btnSaveScores.setBackgroundColor(leagueColor);
        btnSaveScores.setTextColor(Color.WHITE);
        holeNumberView.setTextColor(leagueColor);
    }

    /**
     * Holes 1-18 that some foursome player can score, i.e. whose scoring regime for that hole is
     * neither "x" nor "disabled". A player without a readable regime counts as able to score. When
     * no hole qualifies, all 18 are returned.
     */
    private static ArrayList<Integer> availableHoles() {
        ArrayList<Integer> holes = new ArrayList<>();
        ArrayList<DigitalScorecardPlayer> players = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
        for (int hole = 1; hole <= 18; hole++) {
            for (DigitalScorecardPlayer player : players) {
                if (isEditable(player, hole)) {
                    holes.add(hole);
                    break;
                }
            }
        }
        if (holes.isEmpty()) {
            for (int hole = 1; hole <= 18; hole++) {
                holes.add(hole);
            }
        }
        return holes;
    }

    private static boolean isEditable(DigitalScorecardPlayer player, int hole) {
        try {
            String regime = player.getScoringRegimeArray(hole);
            return !regime.equals("x") && !regime.equals("disabled");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 9 when the card has at most nine playable holes, otherwise 18.
     */
    public static int numberOfHoles() {
        return availableHoles().size() <= 9 ? 9 : 18;
    }

    /**
     * Orders the playable holes from the shotgun hole on, wrapping around, so a start on hole 10
     * of 18 gives 10..18, 1..9 and a last hole of 9. Sets back9 and lastHole.
     */
    private void computeHoles() {
        ArrayList<Integer> available = availableHoles();
        int start = available.indexOf(FoursomeHandler.digitalScorecardFoursome.getShotgunHole());
        if (start < 0) {
            start = 0;
        }
        mHoles.clear();
        for (int i = 0; i < available.size(); i++) {
            mHoles.add(available.get((start + i) % available.size()));
        }
        back9 = numberOfHoles() == 9 && available.get(0) >= 10;
        lastHole = mHoles.get(mHoles.size() - 1);
    }

    /**
     * The first hole in playing order where a marked player has no score or a team player has no
     * note; the last hole when everything is filled in.
     */
    private int firstIncompleteHole() {
        for (int hole : mHoles) {
            for (DigitalScorecardPlayer player : mMarkedPlayers) {
                if (isEditable(player, hole) && player.getPlayerScore(hole).equals("")) {
                    return hole;
                }
            }
            for (DigitalScorecardPlayer player : mTeamPlayers) {
                if (isEditable(player, hole) && player.getNotesScore(hole).equals("")) {
                    return hole;
                }
            }
        }
        return lastHole;
    }

    /**
     * The foursome players on the same team as the notes player. Teams follow ScoreReviewActivity:
     * fixed blocks of number_of_players_in_pairs when pairs are shown and no regime has an "x";
     * otherwise a player whose regime has no "x" opens a team and the "x" players after it join it.
     */
    private ArrayList<DigitalScorecardPlayer> getMyTeam() {
        ArrayList<DigitalScorecardPlayer> players = FoursomeHandler.digitalScorecardFoursome.getFoursomePlayers();
        long myId = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes().getId();
        boolean inPairs = !FoursomeHandler.digitalScorecardFoursome.isScoringRegimeArray
                && LoginActivity.ggidResponse != null && LoginActivity.ggidResponse.show_players_in_pairs;
        int pairs = inPairs ? Math.max(1, LoginActivity.ggidResponse.number_of_players_in_pairs) : 1;

        int[] teamOf = new int[players.size()];
        int team = -1;
        int myTeam = -1;
        for (int i = 0; i < players.size(); i++) {
            boolean opensTeam;
            if (inPairs) {
                opensTeam = i % pairs == 0;
            } else {
                opensTeam = i == 0 || !players.get(i).getScoringRegimeArray().contains("x");
            }
            if (opensTeam) {
                team++;
            }
            teamOf[i] = team;
            if (players.get(i).getId() == myId) {
                myTeam = team;
            }
        }

        ArrayList<DigitalScorecardPlayer> teamPlayers = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            if (teamOf[i] == myTeam) {
                teamPlayers.add(players.get(i));
            }
        }
        return teamPlayers;
    }

    /**
     * Fills the header and one row per marked player and per team player for mCurrentHole.
     */
    private void showHole() {
        holeNumberView.setText(getString(R.string.hole_text) + " " + mCurrentHole);

        String info = "";
        String par = FoursomeHandler.digitalScorecardFoursome.getPar(mCurrentHole);
        if (!par.equals("-1")) {
            info += getString(R.string.par_text) + " " + par;
        }
        String yards = FoursomeHandler.digitalScorecardFoursome.getYards(mCurrentHole);
        if (!yards.equals("-1")) {
            info += (info.isEmpty() ? "" : "   ") + yards + " " + LoginActivity.getDistanceUnits(this, true);
        }
        DigitalScorecardPlayer notesPlayer = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes();
        if (notesPlayer != null && !notesPlayer.getStrokes(mCurrentHole).equals("-1")) {
            info += (info.isEmpty() ? "" : "   ") + getString(R.string.stroke_text) + " " + notesPlayer.getStrokes(mCurrentHole);
        }
        holeInfoView.setText(info);

        int position = mHoles.indexOf(mCurrentHole);
        previousHole.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);

        playersList.removeAllViews();
        mScoreViews.clear();
        for (DigitalScorecardPlayer player : mMarkedPlayers) {
            mScoreViews.add(addRow(playersList, player, player.getPlayerScore(mCurrentHole)));
        }

        notesList.removeAllViews();
        mNoteViews.clear();
        for (DigitalScorecardPlayer player : mTeamPlayers) {
            mNoteViews.add(addRow(notesList, player, player.getNotesScore(mCurrentHole)));
        }
        myScoresTitle.setVisibility(mTeamPlayers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates one row: name, stroke dots and the entry field holding value. The field is disabled
     * on a hole the player does not score.
     */
    private EditText addRow(LinearLayout list, DigitalScorecardPlayer player, String value) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_digital_scorecards_enter_score, list, false);
        TextView name = (TextView) row.findViewById(R.id.player_name);
        TextView dots = (TextView) row.findViewById(R.id.dots_by_hole);
        EditText score = (EditText) row.findViewById(R.id.edit_score);

        name.setText(player.getName());
        setDots(dots, player, mCurrentHole - 1);
        score.setText(value);
        score.setEnabled(isEditable(player, mCurrentHole));

        list.addView(row);
        return score;
    }

    /**
     * One bullet per whole stroke of combined_dots_by_hole (0-based position) and a fraction for
     * the rest, as ScoreReviewActivity draws them: "1.5" gives a bullet and a half.
     */
    private void setDots(TextView dotsView, DigitalScorecardPlayer player, int position) {
        dotsView.setText("");
        if (!player.getCombinedDotsByHole().equals("")) {
            String dotsToControl = player.getCombinedDotsByHole(position);
            // A value not shaped "d.ddd" (a negative one, say) draws nothing, as in
            // ScoreReviewActivity, whose table build swallows the error.
            try {
                if (!dotsToControl.equals("-1") && !dotsToControl.equals("-1.0")) {
                    int decimalPart = Integer.valueOf(dotsToControl.substring(2, dotsToControl.length()));
                    int dotsCount = Integer.valueOf(dotsToControl.substring(0, 1)) % 10;
                    for (int z = 0; z < dotsCount; z++) {
                        dotsView.append("\u2022");
                    }
                    if (decimalPart != 0) {
                        dotsView.append(Html.fromHtml(decToFraction(decimalPart)));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the digits after the decimal point into an HTML fraction: 5 (from ".5") gives
     * "&frac12;", 25 gives "&frac14;", 75 gives "&frac34;" and others a reduced n/d, e.g. 2 gives
     * "<sup>1</sup>/<sub>5</sub>". 0 gives "".
     */
    public static String decToFraction(int decimalPart) {
        if (decimalPart <= 0) {
            return "";
        }
        int denominator = 1;
        for (int d = decimalPart; d > 0; d /= 10) {
            denominator *= 10;
        }
        int numerator = decimalPart;
        int a = numerator, b = denominator;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        numerator /= a;
        denominator /= a;
        if (numerator == 1 && denominator == 2) {
            return "&frac12;";
        } else if (numerator == 1 && denominator == 4) {
            return "&frac14;";
        } else if (numerator == 3 && denominator == 4) {
            return "&frac34;";
        }
        return "<sup>" + numerator + "</sup>/<sub>" + denominator + "</sub>";
    }

    /**
     * Recolours a label one character every 20 ms, as in EnterScoresPagerActivity. In timer mode
     * only length matters: the characters are coloured from the end down to index 0. Otherwise a
     * span over [0,start) grows until start reaches length. toWhite ends with the text black,
     * otherwise dark grey.
     */
    public static void performTextColorAnimation(final Resources resources, final TextView text, final boolean toWhite,
                                                 final int start, final int length, final boolean fromTimer) {
        if (fromTimer) {
            Spannable spanText = new SpannableString(text.getText());
            if (toWhite) {
                spanText.setSpan(new ForegroundColorSpan(resources.getColor(R.color.dark_gray_ios)), length - 1,
                        length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), length - 1, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            final Spannable spannableString = spanText;
            Runnable delay = new Runnable() {
                @Override
                public void run() {
                    text.setText(spannableString);
                    if (length - 1 > 0) {
                        performTextColorAnimation(resources, text, toWhite, 0, length - 1, true);
                    }
                }
            };
            text.postDelayed(delay, 20);
        } else {
            Spannable spanText = new SpannableString(text.getText());
            if (toWhite) {
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(resources.getColor(R.color.dark_gray_ios)), 0, start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            final Spannable spannableString = spanText;
            Runnable delay = new Runnable() {
                @Override
                public void run() {
                    text.setText(spannableString);
                    if (start + 1 <= length) {
                        performTextColorAnimation(resources, text, toWhite, start + 1, length, false);
                    }
                }
            };
            text.postDelayed(delay, 20);
        }
    }

    /**
     * Encodes entry text the way the digital scorecard stores it: "" gives -1 (no score), "X" -2,
     * "X5" -105, and a number itself. 0 counts as no score.
     */
    private static int encodeScore(String text) {
        String value = text.trim().toUpperCase();
        if (value.contains("X")) {
            String digits = value.replace("X", "");
            if (digits.equals("")) {
                return -2;
            }
            return -100 - Integer.parseInt(digits);
        }
        if (value.equals("") || Integer.parseInt(value) == 0) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    /**
     * True while every entry field still shows what the model holds for the current hole.
     */
    private boolean areOriginalScores() {
        for (int i = 0; i < mScoreViews.size(); i++) {
            if (!mScoreViews.get(i).getText().toString().equals(mMarkedPlayers.get(i).getPlayerScore(mCurrentHole))) {
                return false;
            }
        }
        for (int i = 0; i < mNoteViews.size(); i++) {
            if (!mNoteViews.get(i).getText().toString().equals(mTeamPlayers.get(i).getNotesScore(mCurrentHole))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the current hole: the marked players' scores and, as my notes, the team players'
     * values, in one digital scorecard request. The values are copied into the static foursome so
     * ScoreReviewActivity shows them at once; then the next hole opens, or the review after the
     * last one.
     */
    private void saveScores() {
        ArrayList<DigitalScorecardPlayer> scorePlayers = new ArrayList<>();
        ArrayList<Integer> scores = new ArrayList<>();
        for (int i = 0; i < mMarkedPlayers.size(); i++) {
            if (mScoreViews.get(i).isEnabled()) {
                scorePlayers.add(mMarkedPlayers.get(i));
                scores.add(encodeScore(mScoreViews.get(i).getText().toString()));
            }
        }
        ArrayList<DigitalScorecardPlayer> notePlayers = new ArrayList<>();
        ArrayList<Integer> notes = new ArrayList<>();
        for (int i = 0; i < mTeamPlayers.size(); i++) {
            if (mNoteViews.get(i).isEnabled()) {
                notePlayers.add(mTeamPlayers.get(i));
                notes.add(encodeScore(mNoteViews.get(i).getText().toString()));
            }
        }

        GeniusModel.EditScoreRequest request = new GeniusModel.EditScoreRequest();
        request.foursomeId = FoursomeHandler.digitalScorecardFoursome.getFoursomeId();
        request.holeNumber = mCurrentHole;
        request.digital_scorecard = true;
        request.playerIds = new long[scorePlayers.size()];
        request.scores = new int[scorePlayers.size()];
        for (int i = 0; i < scorePlayers.size(); i++) {
            request.playerIds[i] = scorePlayers.get(i).getId();
            request.scores[i] = scores.get(i);
        }
        request.noteIds = new long[notePlayers.size()];
        request.notes = new int[notePlayers.size()];
        for (int i = 0; i < notePlayers.size(); i++) {
            request.noteIds[i] = notePlayers.get(i).getId();
            request.notes[i] = notes.get(i);
        }

        Intent serviceClientIntent = new Intent(this, GeniusService.class);
        serviceClientIntent.setAction("com.alrilio.android.leaguegenius.action.UPDATE_SCORES");
        serviceClientIntent.putExtra("com.alrilio.android.leaguegenius.extra.EDIT_SCORE_REQUEST", request);
        startGeniusTask(serviceClientIntent);

        for (int i = 0; i < scorePlayers.size(); i++) {
            scorePlayers.get(i).setScores(String.valueOf(scores.get(i)), mCurrentHole);
        }
        DigitalScorecardPlayer notesPlayer = FoursomeHandler.digitalScorecardFoursome.getPlayerNotes();
        for (int i = 0; i < notePlayers.size(); i++) {
            notePlayers.get(i).setNotesScores(String.valueOf(notes.get(i)), mCurrentHole);
            // The notes player is kept as a separate copy of the same player.
            if (notesPlayer != null && notesPlayer.getId() == notePlayers.get(i).getId()) {
                notesPlayer.setNotesScores(String.valueOf(notes.get(i)), mCurrentHole);
            }
        }

        Toast.makeText(this, getString(R.string.scores_saved), Toast.LENGTH_SHORT).show();
        goToHole(1);
    }

    /**
     * Moves step holes along the playing order. Stepping past the last hole opens the review.
     */
    private void goToHole(int step) {
        int position = mHoles.indexOf(mCurrentHole) + step;
        if (position >= mHoles.size()) {
            goToReview();
        } else if (position >= 0) {
            mCurrentHole = mHoles.get(position);
            showHole();
        }
    }

    private void goToReview() {
        Intent intent = new Intent(this, ScoreReviewActivity.class);
        intent.putExtra("league_name", leagueName);
        intent.putExtra("league_color", leagueColor);
        intent.putExtra("comes_from_enter_scores", true);
        startGeniusActivity(intent);
        finish();
    }

    private void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
        intent.putExtra("league_name", leagueName);
        intent.putExtra("league_color", leagueColor);
        startGeniusActivity(intent);
    }

    /**
     * On continue, runs the action without saving: "menu", "previous" or "next".
     */
    private void showUnsavedScoresDialog(final String action) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ss_unsaved_scores_dialog_message))
                .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (action) {
                            case "menu":
                                openDashboard();
                                break;
                            case "previous":
                                goToHole(-1);
                                break;
                            case "next":
                                goToHole(1);
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }
}
