/*
 * Shows a golf scorecard table (a fixed column of row labels, then rows of hole numbers, yardage,
 * par, stroke index and score) for a front-nine, back-nine or 18-hole round, built from the
 * check-in data and club passed in the launching Intent. Score cells take input only from two
 * in-app keypads: a portrait keyboard and a landscape numerical keyboard. Each keypad press
 * changes the focused cell's text, and a per-cell TextWatcher then copies it into scoreRow,
 * redraws the par symbol, updates the totals and header, sends a single-hole update to the server
 * and moves focus to the next empty cell. The post button sends all scores as one JSON body, and
 * onStop writes the round to SharedPreferences. The fields scoreRow, scores, currentIndex and
 * currentEditText are shared by these paths, and scores must be re-read after every table rebuild.
 */
package com.torsaza.Ui.Dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.golfgenius.android.golf_canada.R;
import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.ui.GeniusActivity;
import com.alrilio.android.leaguegenius.ui.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the scorecard state and views. Column positions are shared by the row arrays, the score
 * TableRow children and the scores list, so index i means the same column everywhere.
 */
public class HoleByHoleActivity extends GeniusActivity {

    /**
     * Tag returned from getServiceClientTag for the GeniusActivity base class.
     */
    private static final String SERVICE_CLIENT_TAG = "hole_by_hole";
    private static final String TAG = "HoleByHoleActivity UK";

    /**
     * Only the red, green and blue channels of this value are read; they tint the yardage cells at
     * alpha 15 and the par cells at alpha 40.
     */
    private static int brandColor = 90;

    private CheckInData checkInData;
    private Club selectedClub;
    private ServerAPI serverAPI;

    /**
     * Row labels for the fixed column, in the same order as createRow types 0 to 4: hole, distance
     * units, par, stroke index, score.
     */
    private String[] fixedColumn;
    private String[] holeRow;
    private String[] yardageRow;
    private String[] parRow;
    private String[] strokeIndexRow;
    /**
     * Score text per column, holding "" for an empty cell, "X" for a marked cell, or the typed
     * number. Nine-hole layouts have 10 entries (0-8 holes, 9 total); 18-hole layouts have 21 (0-8
     * holes 1-9, 9 Out, 10-18 holes 10-18, 19 In, 20 Total).
     */
    private String[] scoreRow;

    /**
     * True when the Intent carries saved scores in "SCORES" that replace the empty score row.
     */
    private Boolean continueRound;
    /**
     * Hole number (1-18) to focus first, or -1 when the Intent has no "SELECTED_HOLE".
     */
    private Integer currentHole;

    private ConstraintLayout clRoot;
    private TableLayout holeByHoleTable;
    private LinearLayout llFixedColumn;
    private LinearLayout llNavigation;
    private HorizontalScrollView svTable;
    private Button btnPostScore;

    private ImageView ivUpButton;

    private TextView tvHeaderTotalScoreValue;
    private TextView tvHeaderToParValue;

    private ConstraintLayout keyboard;
    private ConstraintLayout numericalKeyboard;

    /**
     * References to the rows built by createRow; recomputeTable rebuilds them and scoreTableRow is
     * the source for the scores list.
     */
    private TableRow holeTableRow;
    private TableRow yardageTableRow;
    private TableRow parTableRow;
    private TableRow strokeIndexTableRow;
    private TableRow scoreTableRow;

    /**
     * Column of the score cell being edited. The focus listener and focusOnFirstEmptyEditText set
     * it, and the TextWatcher uses it to index scoreRow and parRow.
     */
    private Integer currentIndex = 0;
    /**
     * Cell that every keypad button reads and writes; it is set when a score cell gains focus, so
     * a button press before any focus has no target.
     */
    private EditText currentEditText;

    /**
     * Leaf views of the score row in column order, so scores.get(9) is the Out or nine-hole total
     * cell; re-read after each rebuild because the old views are removed.
     */
    private List<View> scores;

    private ProgressDialog progressDialog;

    /**
     * Set once a post reaches the server but propagation fails; from then on the post button stays
     * off and per-hole updates are no longer sent.
     */
    private Boolean postScoreDisabled;
    /**
     * Tint for the enabled post button, from the club's RGB codes or the fallback colour.
     */
    private int leagueColor;

    private String cancel_text;
    private String hole_text;
    private String post_score_text;
    private String total_text;

    /**
     * Lets onResume skip the first resume, since onCreate has just built the table.
     */
    private Boolean isFreshActivity;

    private TextView tvSavedInDatabase;

    /**
     * Builds the screen in a fixed order: Intent data first, since the league colour and rows read
     * it; header views before the table, since a continued round writes totals into them; keypads
     * before the delayed first focus shows one.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hole_by_hole);

        getSupportActionBar().hide();

        // The system keyboard is kept hidden because score entry goes through the in-app keypads.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if ( Build.VERSION.SDK_INT >= 23 )
        {
            setStatusBar(R.color.white, true);
        }

        cancel_text = getString(R.string.cancel_text);
        hole_text = getString(R.string.hole_text);
        post_score_text = getString(R.string.btnPostScore);
        total_text = getString(R.string.tvTotalScoreTotal);

        clRoot = (ConstraintLayout) findViewById(R.id.clHoleByHole);
        svTable = (HorizontalScrollView) findViewById(R.id.svTable);
        holeByHoleTable = (TableLayout) findViewById(R.id.holeByHoleTable);
        llFixedColumn = (LinearLayout) findViewById(R.id.llFixedColumn);
        llNavigation = (LinearLayout)findViewById(R.id.llNavigationHoleByHole);
        ivUpButton = (ImageView) findViewById(R.id.ivUpButtonHoleByHole);
        btnPostScore = (Button) findViewById(R.id.btnPostScore);
        tvSavedInDatabase = (TextView) findViewById(R.id.tvSavedInDatabaseHbh);

        serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();

        isFreshActivity = true;
        postScoreDisabled = false;

        // Adds the bottom navigation fragment. The bar is hidden at the end of onCreate and comes
        // back when a keypad's Done is pressed.
        populateBottomActionBarButtons();

        getData();

        setLeagueColor();

        // Sets the header views that recomputeScores writes, so it must run before tableSetup.
        setupHbhHeader();
        tableSetup();

        initKeyboard();
        initNumericalKeyboard();

        // The navigation bar and the keypads take turns. It stays hidden while a keypad may be up.
        llNavigation.setVisibility(View.GONE);

        // The post button starts disabled and untinted when no hole has a score, and tinted with
        // the league colour when a continued round already has scores. The button stays off after
        // a failed propagation.
        if(allScoreCellsAreEmpty()) {
            btnPostScore.setEnabled(false);
            if ( Build.VERSION.SDK_INT >= 21 )
            {
                btnPostScore.setBackgroundTintList(null);
            }
        } else if ( !allScoreCellsAreEmpty() && !postScoreDisabled ) {
            btnPostScore.setEnabled(true);
            if ( Build.VERSION.SDK_INT >= 21 )
            {
                btnPostScore.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
            }
        }

        ivUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnPostScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any empty hole cell makes the user confirm an incomplete post; a full card gets
                // the normal confirmation. Both dialogs lead to postSupplementalScore.
                if(emptyScoreCells()) {
                    showIncompleteScorecardAlert();
                } else {
                    showConfirmationAlert();
                }
            }
        });

    }

    @Override
    protected String getServiceClientTag() {
        return SERVICE_CLIENT_TAG;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A later resume rebuilds the table for the current orientation, which also re-reads
        // scores and refreshes totals from scoreRow.
        if ( isFreshActivity )
        {
            isFreshActivity = false;
        } else {
            recomputeTable( getResources().getConfiguration() );
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves the round on every stop, so leaving the app or posting keeps the current scores
        // and position.
        saveRound();

    }

    private void getData() {
        selectedClub = (Club) getIntent().getSerializableExtra("SELECTED_CLUB");
        checkInData = (CheckInData) getIntent().getSerializableExtra("CHECK_IN");
        // Defaults to -1 when the extra is absent.
        currentHole = getIntent().getIntExtra("SELECTED_HOLE", -1);
        continueRound = getIntent().getBooleanExtra("CONTINUE_ROUND", false);
    }

    private void tableSetup() {

        // Second label comes from LoginActivity for the user's distance units, so the yardage
        // row's header matches them.
        fixedColumn = new String[] {hole_text, LoginActivity.getDistanceUnits(this, false), getString(R.string.par_text), getString(R.string.stroke_text), getString(R.string.score_text)};

        // Hole type chooses the row layout: 10 columns for a nine-hole round, 21 for 18 holes.
        if ( isNineHole() ) // if 9 hole
        {
            if ( isFrontNine() )
            {
                setFrontNineRows(); // create 9 hole front row items and score
            } else {
                setBackNineRows(); // create 9 hole back row items and score
            }
        } else {
            setEighteenHoleRows(); // create 18 hole row items and score
        }

        // Orientation 1 (portrait) picks the normal cell layout. recomputeTable passes the real
        // orientation on later rebuilds.
        createFixedColumn(1);

        createRow(0, holeRow, 1); // Hole numbers
        createRow(1, yardageRow, 1); // Yardage
        createRow(2, parRow, 1); // Par
        createRow(3, strokeIndexRow, 1); // Stroke index
        createRow(4, scoreRow, 1); // Score

        // Must follow createRow for the score row, since the list indexes the new score cells by
        // column.
        scores = getAllChildren(scoreTableRow);

        // Saved scores are already in the cells, but the total cells and header are only filled by
        // this full recompute.
        if ( continueRound )
        {
            recomputeScores(true);
        }

        // Focus is delayed until the new cells are laid out. Before layout getRight() is 0, so the
        // scroll offset in focusOnFirstEmptyEditText would be 0.
        svTable.postDelayed(new Runnable() {
            @Override
            public void run() {
                svTable.setSmoothScrollingEnabled(true);

                // Turns the selected hole into a position. For back nine, hole 12 gives 12 − 10 =
                // 2, which is column 2. For front nine or 18 holes, hole 12 gives 11, and
                // focusOnFirstEmptyEditText shifts it past the Out column to column 12.
                if ( isNineHole() && !isFrontNine() )
                {
                    focusOnFirstEmptyEditText(currentHole - 10, true, null);
                } else {
                    focusOnFirstEmptyEditText(currentHole - 1, true, null);
                }

            }
        }, 100);

    }

    private void setFrontNineRows() {

        // Columns 0-8 hold holes 1-9 from the first nine entries of the check-in hole lists, and
        // column 9 holds the total.
        holeRow = new String[10]; // 9 front holes + column for total
        yardageRow = new String[10];
        parRow = new String[10];
        strokeIndexRow = new String[10];
        scoreRow = new String[10];

        for ( int i = 0; i < 9; i++ )
        {
            holeRow[i] = "" + (i + 1);
            yardageRow[i] = checkInData.getHoles().getYardage().get(i).toString();
            parRow[i] = checkInData.getHoles().getPar().get(i).toString();
            strokeIndexRow[i] = checkInData.getHoles().getHandicap().get(i).toString();
            scoreRow[i] = "";
        }

        holeRow[9] = total_text;
        // Column 9 of the yardage and par rows gets the sum of columns 0-8. Stroke index and score
        // leave it blank, and the score total is filled later by recomputeScores.
        yardageRow[9] = computeSum(yardageRow, 0, 8);
        parRow[9] = computeSum(parRow, 0, 8);
        strokeIndexRow[9] = "";
        scoreRow[9] = "";

        // The saved array replaces the whole row, so it must have the same 10 columns with "" or
        // "X" for unplayed or marked holes, since cells and sums index it by column.
        if ( continueRound )
        {
            scoreRow = getIntent().getStringArrayExtra("SCORES");
        }

    }

    private void setBackNineRows() {

        holeRow = new String[10]; // 9 back holes + column for total
        yardageRow = new String[10];
        parRow = new String[10];
        strokeIndexRow = new String[10];
        scoreRow = new String[10];

        for ( int i = 0; i < 9; i++ )
        {
            // Back nine reads list entries 9-17 into columns 0-8, so column 0 shows hole 10 and
            // its data.
            holeRow[i] = "" + (i + 10);
            yardageRow[i] = checkInData.getHoles().getYardage().get(i + 9).toString();
            parRow[i] = checkInData.getHoles().getPar().get(i + 9).toString();
            strokeIndexRow[i] = checkInData.getHoles().getHandicap().get(i + 9).toString();
            scoreRow[i] = "";
        }

        holeRow[9] = total_text;
        yardageRow[9] = computeSum(yardageRow, 0, 8);
        parRow[9] = computeSum(parRow, 0, 8);
        strokeIndexRow[9] = "";
        scoreRow[9] = "";

        if ( continueRound )
        {
            scoreRow = getIntent().getStringArrayExtra("SCORES");
        }

    }

    private void setEighteenHoleRows() {

        // The 18-hole layout has 21 columns with Out at 9, In at 19 and Total at 20, so holes
        // 10-18 sit one column to the right of their list index.
        holeRow = new String[21]; // 18 holes + 3 columns for totals
        yardageRow = new String[21];
        parRow = new String[21];
        strokeIndexRow = new String[21];
        scoreRow = new String[21];

        for ( int i = 0; i < 9; i++ )
        {
            holeRow[i] = "" + (i + 1);
            yardageRow[i] = checkInData.getHoles().getYardage().get(i).toString();
            parRow[i] = checkInData.getHoles().getPar().get(i).toString();
            strokeIndexRow[i] = checkInData.getHoles().getHandicap().get(i).toString();
            scoreRow[i] = "";
        }

        holeRow[9] = getString(R.string.out);
        yardageRow[9] = computeSum(yardageRow, 0, 8);
        parRow[9] = computeSum(parRow, 0, 8);
        strokeIndexRow[9] = "";
        scoreRow[9] = "";

        for ( int i = 10; i < 19; i++ )
        {
            holeRow[i] = "" + i;
            // Column i (10-18) reads list entry i − 1, e.g. column 10 takes entry 9, which is hole
            // 10.
            yardageRow[i] = checkInData.getHoles().getYardage().get(i - 1).toString();
            parRow[i] = checkInData.getHoles().getPar().get(i - 1).toString();
            strokeIndexRow[i] = checkInData.getHoles().getHandicap().get(i - 1).toString();
            scoreRow[i] = "";
        }

        holeRow[19] = getString(R.string.in);
        yardageRow[19] = computeSum(yardageRow, 10, 18);
        parRow[19] = computeSum(parRow, 10, 18);
        strokeIndexRow[19] = "";
        scoreRow[19] = "";

        // Parses the Out and In strings back to numbers for the 18-hole total, e.g. par 36 + 36
        // gives "72".
        int yardageTotal = Integer.parseInt(yardageRow[9]) + Integer.parseInt(yardageRow[19]);
        int parTotal = Integer.parseInt(parRow[9]) + Integer.parseInt(parRow[19]);

        holeRow[20] = total_text;
        yardageRow[20] = "" + yardageTotal;
        parRow[20] = "" + parTotal;
        strokeIndexRow[20] = "";
        scoreRow[20] = "";

        // Same replacement as the nine-hole layouts. The saved array needs all 21 columns.
        if ( continueRound )
        {
            scoreRow = getIntent().getStringArrayExtra("SCORES");
        }

    }

    /**
     * Fills the left label column with one cell per fixedColumn entry, styled to match its row:
     * dark-blue header, tinted yardage and par, white stroke index and score.
     */
    private void createFixedColumn(int orientation )
    {
        for (int i = 0; i < fixedColumn.length; i++) {

            View view;
            final LayoutInflater layoutInflater = getLayoutInflater();
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and selects the landscape cell
            // layout, the same test createRow uses so labels and rows keep the same cell height.
            if ( orientation == 2 )
                view = layoutInflater.inflate(R.layout.hole_by_hole_cell_landscape, llFixedColumn, false);
            else
                view = layoutInflater.inflate(R.layout.hole_by_hole_cell, llFixedColumn, false);

            final EditText etValue = (EditText) view.findViewById(R.id.etValue);
            final RelativeLayout rlCell = (RelativeLayout) view.findViewById(R.id.rlCell);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                etValue.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_START);
            }

            etValue.setPadding(20, 0, 0, 0);

            // Background alpha sets the row tint: 15 for yardage, 40 for par, white for stroke
            // index and score, all with a 1px grey border.
            GradientDrawable gd = new GradientDrawable();
            if ( i == 1 )
                gd.setColor( Color.argb( 15, Color.red( brandColor ),  Color.green( brandColor ), Color.blue( brandColor ) ) );
            else if ( i == 2 )
                gd.setColor( Color.argb( 40, Color.red( brandColor ),  Color.green( brandColor ), Color.blue( brandColor ) ) );
            if ( i == 3)
                gd.setColor(Color.WHITE);
            if ( i == 4 )
                gd.setColor(Color.WHITE);
            if ( i == 5 )
                gd.setColor( Color.argb( 15, Color.red( brandColor ),  Color.green( brandColor ), Color.blue( brandColor ) ) );
            gd.setStroke(1, getResources().getColor(R.color.dark_gray_ios));

            // The hole-label cell is solid dark blue with no border drawable, like the hole-number
            // row.
            if ( i != 0 )
            {
                rlCell.setBackground(gd);
                etValue.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                rlCell.setBackgroundColor(getResources().getColor(R.color.dark_blue_600));
                etValue.setBackgroundColor(getResources().getColor(R.color.dark_blue_600));
            }

            // Labels are not editable, so focus never lands in this column.
            etValue.setEnabled(false);

            etValue.setText(fixedColumn[i]);

            etValue.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            if ( i == 0 )
            {
                etValue.setTextColor(Color.WHITE);
            } else {
                etValue.setTextColor(Color.BLACK);
            }

            llFixedColumn.addView(view);

        }
    }

    /**
     * Builds one TableRow from rowItems. type selects the styling and which field stores the row
     * (0 hole, 1 yardage, 2 par, 3 stroke index, 4 score), and orientation selects the cell
     * layout. Only hole cells in the score row take input.
     */
    private void createRow(int type, String[] rowItems, int orientation) {

        final TableRow tableRow = new TableRow(this);
        LayoutInflater layoutInflater = getLayoutInflater();

        // Runs one step past the items to add a trailing spacer after the last column.
        for (int i = 0; i < (rowItems.length + 1); i++) {

            View view;

            if ( orientation == 2 )
                view = layoutInflater.inflate(R.layout.hole_by_hole_cell_landscape, tableRow, false);
            else
                view = layoutInflater.inflate(R.layout.hole_by_hole_cell, tableRow, false);

            if ( i == rowItems.length )
            {
                final LinearLayout llEmpty = new LinearLayout(getApplicationContext());

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                // The spacer is a fifth of a normal cell's width. An empty LinearLayout adds no
                // leaf views, so it does not shift indexes in the scores list.
                layoutParams.width = layoutParams.width / 5;

                llEmpty.setLayoutParams(layoutParams);
                tableRow.addView(llEmpty);
            } else {

                final EditText etValue = (EditText) view.findViewById(R.id.etValue);
                final LinearLayout llOuterBorder = (LinearLayout) view.findViewById(R.id.llOuterBorder);
                final LinearLayout llInnerBorder = (LinearLayout) view.findViewById(R.id.llInnerBorder);
                final RelativeLayout rlCell = (RelativeLayout) view.findViewById(R.id.rlCell);

                etValue.setGravity(Gravity.CENTER);

                etValue.setPadding(0, 0, 0, 0);

                final GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                // Uses the same tint scheme as the label column, so each data row lines up in
                // colour with its label.
                if ( type == 1 )
                    gd.setColor( Color.argb( 15, Color.red( brandColor ),  Color.green( brandColor ), Color.blue( brandColor ) ) );
                else if ( type == 2 )
                    gd.setColor( Color.argb( 40, Color.red( brandColor ),  Color.green( brandColor ), Color.blue( brandColor ) ) );
                if ( type == 3)
                    gd.setColor(Color.WHITE);
                if ( type == 4 )
                    gd.setColor(Color.WHITE);
                gd.setStroke(1, getResources().getColor(R.color.dark_gray_ios));

                etValue.setBackgroundColor(Color.TRANSPARENT);

                // The hole-number row gets the solid dark-blue header look; other rows get the
                // bordered drawable and black text.
                if ( type == 0 )
                {
                    rlCell.setBackgroundColor(getResources().getColor(R.color.dark_blue_600));
                    etValue.setBackgroundColor(getResources().getColor(R.color.dark_blue_600));
                    etValue.setTextColor(Color.WHITE);
                } else {
                    rlCell.setBackground(gd);
                    etValue.setTextColor(Color.BLACK);
                }

                // Only hole columns in the score row are editable. Column 9 (front total or Out)
                // is excluded, and i < 19 excludes In and Total in 18-hole rows.
                if ( type == 4 && i != 9 && i < 19 )
                {
                    etValue.setEnabled(true);
                    // InputType TYPE_NULL keeps the cell focusable but stops the system keyboard
                    // from opening for it.
                    etValue.setInputType(InputType.TYPE_NULL); // to hide the system keyboard

                    final int column = i;
                    // Single-element array so the anonymous listener can flip the flag. It makes
                    // sure the TextWatcher is added only on the cell's first focus, not on every
                    // later focus.
                    final boolean[] watching = { false };

                    // On focus, the cell gets a thick dark-blue border, the keypad for the current
                    // orientation opens and currentIndex is set. On blur, it gets the light grey
                    // border.
                    etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if ( hasFocus )
                            {
                                GradientDrawable gd = new GradientDrawable();
                                gd.setShape(GradientDrawable.RECTANGLE);
                                gd.setColor(Color.WHITE);
                                gd.setStroke(3, getResources().getColor(R.color.dark_blue_600));

                                // Orientation 2 (landscape) uses the numerical keyboard and
                                // portrait uses the full keyboard, matching what
                                // onConfigurationChanged makes visible.
                                if ( getResources().getConfiguration().orientation == 2 )
                                {
                                    showNumericalKeyboard();
                                } else {
                                    showKeyboard();
                                }

                                llNavigation.setVisibility(View.GONE);

                                // Finds this cell's column by identity in scores, so currentIndex
                                // equals the column index used by scoreRow and parRow.
                                for ( int j = 0; j < scores.size(); j++ ) {

                                    if ( scores.get(j) == etValue )
                                    {
                                        currentIndex = j;
                                        break;
                                    }

                                }

                                rlCell.setBackground(gd);
                                currentEditText = etValue;

                                // The watcher is attached only now, after the setText at build
                                // time, so filling cells from saved scores never triggers server
                                // updates or focus moves.
                                if ( !watching[0] ) {
                                watching[0] = true;
                                etValue.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        // Copies the new text into scoreRow[currentIndex] before
                                        // afterTextChanged runs, so the enable check and the
                                        // totals see the new value.
                                        String cellText = charSequence.toString();

                                        // In practice this is the empty-text branch. Clearing the
                                        // cell blanks its scoreRow entry, hides both symbol
                                        // borders and refreshes the totals.
                                        if ( cellText.length() != 2 && cellText.equals("") ) {

                                            if (cellText.equals(""))
                                            {
                                                scoreRow[currentIndex] = "";

                                                llOuterBorder.setVisibility(View.GONE);
                                                llInnerBorder.setVisibility(View.GONE);

                                                recomputeScores(false);

                                            }
                                        } else {

                                            scoreRow[currentIndex] = charSequence.toString();

                                            // "X" has no par symbol. Any other text is a number,
                                            // parsed to pick a circle or square against this
                                            // column's par.
                                            if ( !scoreRow[currentIndex].equals("X") )
                                                computeSymbol(Integer.parseInt(parRow[currentIndex]), Integer.parseInt(charSequence.toString()), orientation, llOuterBorder, llInnerBorder);

                                            recomputeScores(false);

                                        }


                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                        // Reads scoreRow, which onTextChanged has already updated.
                                        // The first score enables and tints the post button and
                                        // clearing the last one disables it, unless a failed
                                        // propagation has locked it.
                                        if ( allScoreCellsAreEmpty() )
                                        {
                                            btnPostScore.setEnabled(false);
                                            if ( Build.VERSION.SDK_INT >= 21 )
                                            {
                                                btnPostScore.setBackgroundTintList(null);
                                            }
                                        } else if ( !postScoreDisabled ) {
                                            btnPostScore.setEnabled(true);
                                            if ( Build.VERSION.SDK_INT >= 21 )
                                            {
                                                btnPostScore.setBackgroundTintList(ColorStateList.valueOf(leagueColor));
                                            }
                                        }

                                        String text = s.toString();

                                        // Handles "1" and empty without moving focus, because "1"
                                        // may be the first digit of 10-19 and the next keypad
                                        // press appends to it. Example: pressing 1 sends 1 and
                                        // waits, then pressing 2 makes "12", which sends 12 and
                                        // advances.
                                        if ( !text.equals("X") && text.length() != 2 && (text.equals("1") || text.isEmpty()) ) {
                                            if ( text.equals("1") )
                                            {
                                                // Converts the column to a position 0-17 in an
                                                // 18-hole sequence for the server call. Back nine
                                                // adds 9 (column 0 becomes 9). Front nine uses the
                                                // column as is. For 18 holes, columns from 10 on
                                                // subtract 1 to skip Out (column 10 becomes 9).
                                                if ( isNineHole() && !isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex + 9, 1);
                                                }
                                                else if ( isNineHole() && isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex, 1);
                                                }
                                                else if ( !isNineHole() && !postScoreDisabled )
                                                {
                                                    if ( currentIndex < 9 )
                                                        updateSupplementalScore( currentIndex, 1);
                                                    else
                                                        updateSupplementalScore( currentIndex - 1, 1);
                                                }
                                            } else if ( text.isEmpty() ) {
                                                if ( isNineHole() && !isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex + 9, null);

                                                }
                                                else if ( isNineHole() && isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex, null);
                                                }
                                                else if ( !isNineHole() && !postScoreDisabled )
                                                {
                                                    if ( currentIndex < 9 )
                                                        updateSupplementalScore( currentIndex, null);
                                                    else
                                                        updateSupplementalScore( currentIndex - 1, null);
                                                }
                                            }
                                        } else {
                                            // "X" is sent as −2, the same code getScoresAsJson
                                            // uses for a marked hole.
                                            if ( text.equals("X") )
                                            {
                                                if ( isNineHole() && !isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex + 9, -2);
                                                }
                                                else if ( isNineHole() && isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex, -2);
                                                }
                                                else if ( !isNineHole() && !postScoreDisabled )
                                                {
                                                    if ( currentIndex < 9 )
                                                        updateSupplementalScore( currentIndex, -2);
                                                    else
                                                        updateSupplementalScore( currentIndex - 1, -2);
                                                }
                                            } else {
                                                // Any other text is a completed number, sent parsed.
                                                if ( isNineHole() && !isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex + 9, Integer.parseInt(text));
                                                }
                                                else if ( isNineHole() && isFrontNine() && !postScoreDisabled )
                                                {
                                                    updateSupplementalScore( currentIndex, Integer.parseInt(text));
                                                }
                                                else if ( !isNineHole() && !postScoreDisabled )
                                                {
                                                    if ( currentIndex < 9 )
                                                        updateSupplementalScore( currentIndex, Integer.parseInt(text));
                                                    else
                                                        updateSupplementalScore( currentIndex - 1, Integer.parseInt(text));
                                                }

                                            }

                                            // After the last hole (column 18, or column 8 in a
                                            // nine-hole row) the search for an empty cell restarts
                                            // from the first column. Otherwise it starts at this
                                            // cell and moves forward. It runs after the server
                                            // call because moving focus changes currentIndex.
                                            if ( ( column == 18 ) || ( isNineHole() && column == 8 ) )
                                                focusOnFirstEmptyEditText(true, etValue);
                                            else
                                                focusOnFirstEmptyEditText(false, etValue);

                                        }

                                    }
                                });
                                }
                            } else {

                                // Focus loss only resets the border. The TextWatcher stays
                                // attached.
                                GradientDrawable gd = new GradientDrawable();
                                gd.setShape(GradientDrawable.RECTANGLE);
                                gd.setColor(Color.TRANSPARENT);
                                gd.setStroke(2, Color.parseColor("#DCDCDC"));

                                rlCell.setBackground(gd);

                            }
                        }
                    });

                    // Saved or rebuilt scores get their par symbol at build time, since the
                    // watcher does not run for the initial setText.
                    if ( !(rowItems[i].equals("")) && !(rowItems[i].equals("X")) )
                    {
                        computeSymbol(Integer.parseInt(parRow[i]), Integer.parseInt(rowItems[i]), orientation, llOuterBorder, llInnerBorder);
                    }

                } else {
                    etValue.setEnabled(false);
                }

                // Fills every non-spacer cell, including totals, which recomputeScores overwrites
                // later for the score row.
                etValue.setText(rowItems[i]);
                tableRow.addView(view);

            }
        }

        // Keeps a reference to each row by type. Type 4 runs after type 3, so scoreTableRow ends
        // up pointing at the score row.
        switch ( type )
        {
            case 0:
                holeTableRow = tableRow;
                break;
            case 1:
                yardageTableRow = tableRow;
                break;
            case 2:
                parTableRow = tableRow;
                break;
            case 3:
                strokeIndexTableRow = tableRow;
                scoreTableRow = tableRow;
                break;
            case 4:
                scoreTableRow = tableRow;
                break;
        }

        holeByHoleTable.addView(tableRow);

    }

    /**
     * Sends one hole's score for the member's supplemental score without waiting. hole is the 0-17
     * position built by the watcher, and score is a number, −2 for "X" or null when cleared.
     * Results are only logged and never shown to the user or retried.
     */
    private void updateSupplementalScore(Integer hole, Integer score) {
        String sessionCookie = GeniusApi.getRecentSessionCookie(this);
        Long userId = selectedClub.getMember().getId();
        Long supplementalScoreId = checkInData.getSupplementalScoreId();

        Call<JsonObject> call = serverAPI.updateSupplementalScore(sessionCookie, userId, supplementalScoreId, hole, score);

        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response)
            {
                // A non-2xx response, an empty body or a status other than "ok" are each logged
                // with their own message.
                if (!response.isSuccessful())
                {
                    Log.d(TAG, getString(R.string.update_supplemental_score_not_successful));
                }
                else
                {
                    JsonObject responseBody = response.body();

                    if (responseBody == null)
                    {
                        Log.d(TAG, getString(R.string.update_supplemental_score_response_is_null));
                    }
                    else
                    {
                        // Expects a "status" string in the body, with "ok" meaning accepted.
                        String status = responseBody.get("status").getAsString();

                        if (!status.equals("ok"))
                        {
                            Log.d(TAG, getString(R.string.update_supplemental_score_status_error));
                        }

                        Log.d(TAG, "Update supplemental score request successful");

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable throwable)
            {
                Log.d(TAG, "Update supplemental score request failed");
            }
        });

    }

    /**
     * Posts the whole card as built by getScoresAsJson while a non-cancelable progress dialog is
     * up. Success leads to the home screen. A failed propagation locks posting, and other failures
     * show a toast so the user can retry.
     */
    private void postSupplementalScore() {
        String sessionCookie = GeniusApi.getRecentSessionCookie(this);
        Long userId = selectedClub.getMember().getId();
        Long supplementalScoreId = checkInData.getSupplementalScoreId();

        JsonObject scoresAsJson = getScoresAsJson();

        // Shown before the call and dismissed in both callbacks, so the user cannot edit during
        // the request.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loader_posting_your_score), true, false);

        hideKeyboard();
        hideNumericalKeyboard();

        // Keypads are hidden and the navigation bar is shown so the screen stays usable after the
        // dialog closes.
        llNavigation.setVisibility(View.VISIBLE);

        Call<JsonObject> call = serverAPI.postSupplementalScore(sessionCookie, userId, supplementalScoreId, scoresAsJson);

        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response)
            {
                progressDialog.dismiss();

                if (!response.isSuccessful())
                {
                    Log.d(TAG, getString(R.string.post_score_not_successful));
                    Toast.makeText(HoleByHoleActivity.this, getString(R.string.post_score_not_successful), Toast.LENGTH_LONG).show();
                }
                else
                {
                    JsonObject responseBody = response.body();

                    if (responseBody == null)
                    {
                        Log.d(TAG, getString(R.string.post_score_is_null));
                        Toast.makeText(HoleByHoleActivity.this, getString(R.string.post_score_not_successful), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Reads "status", "propagation_status" and "propagation_message" from the
                        // body. All three are needed before the ok test below.
                        String status = responseBody.get("status").getAsString();
                        String propagationStatus = responseBody.get("propagation_status").getAsString();
                        String propagationMessage = responseBody.get("propagation_message").getAsString();

                        if (!status.equals("ok"))
                        {
                            Log.d(TAG, getString(R.string.post_score_status_error));
                            Toast.makeText(HoleByHoleActivity.this, getString(R.string.post_score_not_successful), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            if ( propagationStatus != null )
                            {
                                // The score was accepted but not propagated. The server's message
                                // is shown, the button is disabled, the saved-in-database notice
                                // appears, and postScoreDisabled also stops further per-hole
                                // updates from the watcher.
                                if ( !propagationStatus.equals("ok") )
                                {

                                    new AlertDialog.Builder(HoleByHoleActivity.this)
                                            .setMessage(propagationMessage)
                                            .setPositiveButton(cancel_text, null)
                                            .show();

                                    if ( Build.VERSION.SDK_INT >= 21 )
                                    {
                                        btnPostScore.setBackgroundTintList(null);
                                    }
                                    btnPostScore.setEnabled(false);
                                    tvSavedInDatabase.setVisibility(View.VISIBLE);

                                    postScoreDisabled = true;

                                } else {
                                    Log.d(TAG, "Post scores request successful");
                                    Toast.makeText(HoleByHoleActivity.this, getString(R.string.your_scores_are_posted), Toast.LENGTH_LONG).show();

                                    // Only a full success leaves this screen.
                                    startHomeActivity();
                                }
                            }

                        }

                    }


                }


            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable throwable)
            {
                progressDialog.dismiss();
                Log.d(TAG, "Post scores request failed");
                Toast.makeText(HoleByHoleActivity.this, getString(R.string.post_score_not_successful), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Always builds 18 entries under "scores", one per hole in order. An empty cell becomes 0, "X"
     * becomes −2, and a number stays as is. Total columns are skipped and unplayed nines are
     * padded with zeros.
     */
    private JsonObject getScoresAsJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray scores = new JsonArray();

        if ( !isNineHole() ) // 18 holes
        {

            // In 18-hole rows, holes 1-9 are columns 0-8 and holes 10-18 are columns 10-18,
            // skipping Out at 9.
            for(int i=0; i<9; i++) {
                if ( scoreRow[i].isEmpty() ) {
                    scores.add(new JsonPrimitive(0));
                } else if ( scoreRow[i].equals("X") ){
                    scores.add(new JsonPrimitive(-2));
                } else {
                    scores.add(new JsonPrimitive(Integer.parseInt(scoreRow[i])));
                }
            }
            for(int i=10; i<19; i++) {
                if ( scoreRow[i].isEmpty() ) {
                    scores.add(new JsonPrimitive(0));
                } else if ( scoreRow[i].equals("X") ){
                    scores.add(new JsonPrimitive(-2));
                } else {
                    scores.add(new JsonPrimitive(Integer.parseInt(scoreRow[i])));
                }
            }

        } else if ( isNineHole() && isFrontNine() ) {

            for(int i=0; i<9; i++) {
                if ( scoreRow[i].isEmpty() ) {
                    scores.add(new JsonPrimitive(0));
                } else if ( scoreRow[i].equals("X") ){
                    scores.add(new JsonPrimitive(-2));
                } else {
                    scores.add(new JsonPrimitive(Integer.parseInt(scoreRow[i])));
                }
            }
            // Front nine: the back nine is sent as nine zeros.
            for(int i=10; i<19; i++) {
                scores.add(new JsonPrimitive(0));
            }

        } else if ( isNineHole() && !isFrontNine() ) {

            // Back nine: nine leading zeros for holes 1-9, then columns 0-8 of the 10-column row,
            // which hold holes 10-18.
            for(int i=0; i<9; i++) {
                scores.add(new JsonPrimitive(0));
            }

            for(int i=0; i<9; i++) {
                if ( scoreRow[i].isEmpty() ) {
                    scores.add(new JsonPrimitive(0));
                } else if ( scoreRow[i].equals("X") ){
                    scores.add(new JsonPrimitive(-2));
                } else {
                    scores.add(new JsonPrimitive(Integer.parseInt(scoreRow[i])));
                }
            }

        }

        jsonObject.add("scores", scores);

        return jsonObject;
    }

    /**
     * Draws the score symbol with two overlay borders, picked by comparing score with par. Par
     * hides both. One under par gives one circle, two or more under gives two circles, one over
     * gives one square, and two or more over gives two squares. Example with par 4: 3 is one
     * circle, 2 is two circles, 5 is one square, 7 is two squares.
     */
    private void computeSymbol(int par, int score, int orientation, LinearLayout llOuterBorder, LinearLayout llInnerBorder) {
        int color = getResources().getColor(R.color.dark_blue_600);

        final ShapeDrawable shapeDrawable = new ShapeDrawable();

        shapeDrawable.setShape(new RectShape());
        shapeDrawable.getPaint().setColor(color);
        // Square strokes are thinner in landscape (5) than in portrait (10), to match the smaller
        // landscape cells.
        shapeDrawable.getPaint().setStrokeWidth( orientation == Configuration.ORIENTATION_LANDSCAPE ? 5f : 10f );
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);

        if ( par == score ) // par
        {

            llOuterBorder.setVisibility(View.INVISIBLE);
            llInnerBorder.setVisibility(View.INVISIBLE);

        } else if ( score == (par-1) ) { // birdie

            // Birdie: the outer border gets the round_shape drawable, repainted with a transparent
            // fill and a 2px dark-blue ring.
            llOuterBorder.setVisibility(View.VISIBLE);
            llOuterBorder.setBackgroundResource(R.drawable.round_shape);

            GradientDrawable gradientDrawable = (GradientDrawable) llOuterBorder.getBackground();
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setStroke(2, color);

        } else if ( score > 0 && score < (par-1) ) { // eagle or better

            // Score must be above 0 to reach this branch, so a 0 value falls through and leaves
            // the borders as they were.
            llOuterBorder.setVisibility(View.VISIBLE);
            llOuterBorder.setBackgroundResource(R.drawable.round_shape);

            GradientDrawable gradientDrawable1 = (GradientDrawable) llOuterBorder.getBackground();
            gradientDrawable1.setColor(Color.TRANSPARENT);
            gradientDrawable1.setStroke(2, color);

            llInnerBorder.setVisibility(View.VISIBLE);
            llInnerBorder.setBackgroundResource(R.drawable.round_shape);

            GradientDrawable gradientDrawable2 = (GradientDrawable) llInnerBorder.getBackground();
            gradientDrawable2.setColor(Color.TRANSPARENT);
            gradientDrawable2.setStroke(2, color);

        } else if ( score == (par+1) ) { // bogey

            // Bogey uses the rectangle ShapeDrawable with a stroke-only paint, so only the square
            // outline is drawn.
            llOuterBorder.setVisibility(View.VISIBLE);
            llOuterBorder.setBackground(shapeDrawable);

        } else if ( score > (par+1) ) { // double bogey or worse

            llOuterBorder.setVisibility(View.VISIBLE);
            llInnerBorder.setVisibility(View.VISIBLE);

            llOuterBorder.setBackground(shapeDrawable);
            // The inner border gets its own Drawable from the constant state, because a single
            // Drawable keeps only one set of bounds and one callback view.
            llInnerBorder.setBackground(shapeDrawable.getConstantState().newDrawable());

        }



    }

    /**
     * Handles rotation in place: hides the root and keypads, shows a loading dialog, then after
     * 100 ms rebuilds the table for the new orientation, shows the matching keypad, resizes the
     * post button and focuses the first empty cell.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen stays hidden until the rebuilt table is ready, so the half-built layout is
        // never shown.
        clRoot.setVisibility(View.INVISIBLE);
        keyboard.setVisibility(View.GONE);
        numericalKeyboard.setVisibility(View.GONE);

        final ProgressDialog loadingDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Orientation 2 (landscape) shows the numerical keyboard, and nine-hole rounds
                // narrow the post button to 60% width. Portrait shows the full keyboard and sets
                // 90% width.
                if ( newConfig.orientation == 2 ) {
                    numericalKeyboard.setVisibility(View.VISIBLE);
                    recomputeTable(newConfig);

                    if ( isNineHole() )
                    {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnPostScore.getLayoutParams();
                        params.matchConstraintPercentWidth = (float) 0.6;
                        btnPostScore.setLayoutParams(params);

                    }
                } else {
                    keyboard.setVisibility(View.VISIBLE);
                    recomputeTable(newConfig);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnPostScore.getLayoutParams();
                    params.matchConstraintPercentWidth = (float) 0.9;
                    btnPostScore.setLayoutParams(params);
                }

                llNavigation.setVisibility(View.GONE);

                // Dismiss is wrapped so an error here is only printed and the root still becomes
                // visible.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Scrolls back to the start and focuses the first empty hole on a later frame,
                // after the rebuilt row has been laid out.
                svTable.post(new Runnable() {
                    @Override
                    public void run() {
                        svTable.setSmoothScrollingEnabled(true);
                        svTable.smoothScrollTo(0, 0);
                        focusOnFirstEmptyEditText(-1, true, null);
                    }
                });

                clRoot.setVisibility(View.VISIBLE);


            }
        }, 100);

    }

    /**
     * Refreshes the total cells and header from scoreRow. On a normal edit only the half being
     * edited is re-summed, so columns 0-9 update Out and later columns update In. After a rebuild,
     * and when a continued round is first shown, both halves are re-summed because the new cells
     * start from the array values.
     */
    private void recomputeScores(boolean isConfigurationChange)
    {

        // In 18-hole rows, Out, In and Total are columns 9, 19 and 20 of scores.
        if ( !isNineHole() )
        {
            EditText etFrontNine = ((EditText) scores.get( 9 ));
            EditText etBackNine = ((EditText) scores.get( 19 ));
            EditText etTotal = ((EditText) scores.get( 20 ));

            if ( !isConfigurationChange )
            {

                // Columns 0-9 re-sum holes 1-9 into Out and later columns re-sum holes 10-18 into
                // In. computeSum returns "" for a zero sum, so an emptied half shows a blank.
                if ( currentIndex < 10 ) {
                    etFrontNine.setText(computeSum(scoreRow, 0, 8));
                } else {
                    etBackNine.setText(computeSum(scoreRow, 10, 18));
                }

            } else {

                String frontNineSum = computeSum(scoreRow, 0, 8);
                String backNineSum = computeSum(scoreRow, 10, 18);

                // A zero sum shows as blank. computeSum already returns "" for zero, so the "0"
                // check never changes the text.
                etFrontNine.setText(frontNineSum.equals("0")? "" : frontNineSum);
                etBackNine.setText(backNineSum.equals("0")? "" : backNineSum);

            }

            // Total is Out plus In, with a blank counting as 0, e.g. 40 and "" give 40. A zero
            // total is shown blank in the cell.
            int totalNumber = ( etFrontNine.getText().toString().equals("") ? 0 : Integer.parseInt( etFrontNine.getText().toString() ) ) + ( etBackNine.getText().toString().equals("") ? 0 : Integer.parseInt( etBackNine.getText().toString() ) );
            String total = String.valueOf( totalNumber ).equals("0") ? "" : String.valueOf( totalNumber );
            etTotal.setText( total );

            int frontBackSum = 0;

            // Adds the par of every hole cell holding a number (not empty, not "X"), leaving out
            // Out, In and Total, so the to-par figure only counts holes actually scored. Example:
            // par 4, 3, 5 scored 5, 3, 4 gives par 12 against total 12.
            for ( int i=0; i <scores.size(); i++ )
            {
                EditText temp_et = ((EditText) scores.get( i ));
                if ( !temp_et.getText().toString().equals("") && !temp_et.getText().toString().equals("X") && (i != 9) && (i < 19) )
                    frontBackSum += Integer.parseInt(parRow[i]);
            }

            int diff = 0;
            // With no total, diff is minus the par of scored holes, which is 0 when nothing is
            // scored.
            if ( !total.equals("") && !total.isEmpty() )
                diff = Integer.parseInt(total) - frontBackSum;
            else
                diff = 0 - frontBackSum;

            tvHeaderTotalScoreValue.setText(total.isEmpty() ? "0" : total);

            // Shows "E" for level par, "+n" above par and the negative number below, e.g. 12
            // against par 12 shows "E" and 14 shows "+2".
            tvHeaderToParValue.setText(diff != 0 ? diff > 0 ? "+" + diff : String.valueOf( diff ) : "E");

        } else {

            // Nine-hole rows have a single total at column 9, summed from columns 0-8.
            EditText etTotal = ((EditText) scores.get( 9 ));

            String frontTotal = computeSum(scoreRow, 0, 8);


            etTotal.setText(frontTotal);


            int frontBackSum = 0;

            for ( int i=0; i <scores.size(); i++ )
            {
                EditText temp_et = ((EditText) scores.get( i ));
                // Same scored-holes par sum as above, skipping only the total at column 9, since a
                // nine-hole row has no column 19 or higher.
                if ( !temp_et.getText().toString().equals("") && !temp_et.getText().toString().equals("X") && (i != 9) )
                    frontBackSum += Integer.parseInt(parRow[i]);
            }

            int diff = 0;
            if ( etTotal.getText().toString().equals("") )
                diff = 0 - frontBackSum;
            else
                diff = Integer.parseInt(etTotal.getText().toString()) - frontBackSum;

            tvHeaderTotalScoreValue.setText(frontTotal.isEmpty() ? "0" : frontTotal);

            tvHeaderToParValue.setText(diff != 0 ? diff > 0 ? "+" + diff : String.valueOf( diff ) : "E");


        }

    }

    /**
     * Focuses the first empty hole cell, searching from the start when nextNine is true or from
     * et_current when it is false.
     */
    private void focusOnFirstEmptyEditText(boolean nextNine, EditText et_current) {
        focusOnFirstEmptyEditText(-1, nextNine, et_current);
    }

    /**
     * Focuses an empty hole cell and scrolls to it. With position −1 it takes the first empty hole
     * at or after the start point. Otherwise it takes only the cell at that exact position, and
     * only if that cell is empty. When no cell gets focus, it scrolls fully right.
     */
    private void focusOnFirstEmptyEditText(int position, boolean nextNine, EditText et_current) {

        // Positions are hole offsets (0-17), so from 9 on they move one column right past Out,
        // e.g. offset 11 becomes column 12.
        if ( position > 8  )
        {
            position += 1;
        }

        for(int i=0;i<scores.size();i++) {

            EditText temp = ((EditText) scores.get( i ));

            // When nextNine is false, cells before et_current are skipped. The flag turns on at
            // et_current itself, and a filled current cell is then passed over because it is not
            // empty.
            if ( !nextNine && temp == et_current)
            {
                nextNine = true;
            }

            // Only empty hole cells qualify, never column 9 or the In and Total columns 19 and
            // above.
            if ( nextNine && temp.getText().toString().isEmpty() && i != 9 && i < 19 )
            {

                if ( position != -1 )
                {
                    if ( i == position )
                    {
                        temp.requestFocus();

                        currentIndex = i;

                        // Scrolls by the cell's right edge times (i − 2), e.g. column 5 scrolls
                        // three cell-widths in, so two columns stay in view to its left.
                        svTable.smoothScrollTo( temp.getRight() * (i-2), 0);

                        break;
                    }

                } else {
                    temp.requestFocus();

                    currentIndex = i;

                    svTable.smoothScrollTo( temp.getRight() * (i-2), 0);

                    break;
                }


            }

            // Reached only when the loop has not broken out, so the table scrolls fully right when
            // no empty cell was focused.
            if ( i == scores.size() - 1 )
            {
                svTable.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }

        }

    }



    /**
     * Adds arr[from..to] inclusive, skipping "X" and empty cells. A zero sum returns "" so
     * untouched totals show blank, e.g. "4", "X", "5" gives "9".
     */
    private String computeSum(String[] arr, int from, int to)
    {

        int sum = 0;

        for ( int i = from; i <= to; i++ )
        {

            if ( !arr[i].equals("X") && !arr[i].isEmpty() )
            {
                sum += Integer.parseInt( arr[i] );
            }

        }

        if ( sum == 0 )
            return "";
        else
            return String.valueOf( sum );

    }

    /**
     * Returns true if any hole cell is blank after trimming. Nine-hole rows check columns 0-8, and
     * 18-hole rows check 0-8 and 10-18.
     */
    private boolean emptyScoreCells()
    {
        for ( int i = 0; i < 19 && i < scoreRow.length; i++ ) // index 9 holds the front nine total
        {
            if ( i == 9 )
            {

            }
            else
            {
                if ((scoreRow[i].trim()).isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when every hole cell is blank, checking the same columns as
     * emptyScoreCells. "X" counts as a score here.
     */
    private boolean allScoreCellsAreEmpty()
    {
        for ( int i = 0; i < 19 && i < scoreRow.length; i++ ) // index 9 holds the front nine total
        {
            if ( i == 9 )
            {

            }
            else
            {
                if (!(scoreRow[i].trim()).isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Wires the portrait keypad to currentEditText. Digit keys limit input to 1-19 or "X", and
     * each change goes through the cell's TextWatcher.
     */
    private void initKeyboard() {

        keyboard = (ConstraintLayout) findViewById(R.id.keyboard);

        Button btn1 = (Button) keyboard.findViewById(R.id.btn_1);
        Button btn2 = (Button) keyboard.findViewById(R.id.btn_2);
        Button btn3 = (Button) keyboard.findViewById(R.id.btn_3);
        Button btn4 = (Button) keyboard.findViewById(R.id.btn_4);
        Button btn5 = (Button) keyboard.findViewById(R.id.btn_5);
        Button btn6 = (Button) keyboard.findViewById(R.id.btn_6);
        Button btn7 = (Button) keyboard.findViewById(R.id.btn_7);
        Button btn8 = (Button) keyboard.findViewById(R.id.btn_8);
        Button btn9 = (Button) keyboard.findViewById(R.id.btn_9);
        Button btnX = (Button) keyboard.findViewById(R.id.btn_x);
        RelativeLayout btnClear = (RelativeLayout) keyboard.findViewById(R.id.btn_c);
        Button btn0 = (Button) keyboard.findViewById(R.id.btn_0);
        TextView tvDone = (TextView) keyboard.findViewById(R.id.done);

        // Loads the typeface from assets once and applies it to the digit and X keys.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/proxima_nova_regular.otf");

        btn1.setTypeface(typeface);
        btn2.setTypeface(typeface);
        btn3.setTypeface(typeface);
        btn4.setTypeface(typeface);
        btn5.setTypeface(typeface);
        btn6.setTypeface(typeface);
        btn7.setTypeface(typeface);
        btn8.setTypeface(typeface);
        btn9.setTypeface(typeface);
        btnX.setTypeface(typeface);
        btn0.setTypeface(typeface);


        // Done slides the keypad away and shows the navigation bar in its place.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                llNavigation.setVisibility(View.VISIBLE);

            }
        });

        // 0 only appends after "1", giving 10, since no score starts with 0.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( cellText.equals("1") )
                    currentEditText.setText( cellText + "0" );

            }
        });

        // Digits 1-9 go into an empty cell or after "1" (11-19). Any other text is left unchanged,
        // so values never pass 19.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "1" );

            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "2" );

            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "3" );

            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "4" );

            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "5" );

            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "6" );

            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "7" );

            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "8" );

            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "9" );

            }
        });

        // Removes the last character, e.g. "12" becomes "1". The watcher then resends 1 and focus
        // stays on the cell.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( cellText.length() > 0 )
                    currentEditText.setText( cellText.substring(0, cellText.length() - 1) );

            }
        });

        // X can only be placed in an empty cell. It records −2 for the hole and moves focus on.
        btnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( cellText.isEmpty() || cellText == "" )
                    currentEditText.setText( "X" );
            }
        });

    }

    /**
     * Landscape counterpart of initKeyboard with the same key rules, bound to the numerical
     * keyboard views. No custom typeface is set here.
     */
    private void initNumericalKeyboard() {

        numericalKeyboard = (ConstraintLayout) findViewById(R.id.numerical_keyboard);

        TextView tvDone = (TextView) numericalKeyboard.findViewById(R.id.done);
        Button btn0 = (Button) numericalKeyboard.findViewById(R.id.btn_0);
        Button btn1 = (Button) numericalKeyboard.findViewById(R.id.btn_1);
        Button btn2 = (Button) numericalKeyboard.findViewById(R.id.btn_2);
        Button btn3 = (Button) numericalKeyboard.findViewById(R.id.btn_3);
        Button btn4 = (Button) numericalKeyboard.findViewById(R.id.btn_4);
        Button btn5 = (Button) numericalKeyboard.findViewById(R.id.btn_5);
        Button btn6 = (Button) numericalKeyboard.findViewById(R.id.btn_6);
        Button btn7 = (Button) numericalKeyboard.findViewById(R.id.btn_7);
        Button btn8 = (Button) numericalKeyboard.findViewById(R.id.btn_8);
        Button btn9 = (Button) numericalKeyboard.findViewById(R.id.btn_9);
        Button btnX = (Button) numericalKeyboard.findViewById(R.id.btn_x);
        RelativeLayout btnClear = (RelativeLayout) numericalKeyboard.findViewById(R.id.btn_c);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideNumericalKeyboard();

                llNavigation.setVisibility(View.VISIBLE);

            }
        });

        // Same rule as the portrait 0 key: only "1" becomes "10".
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( cellText.equals("1") )
                    currentEditText.setText( cellText + "0" );

            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "1" );

            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "2" );

            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "3" );

            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "4" );

            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "5" );

            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "6" );

            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "7" );

            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "8" );

            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( (cellText.length() == 0) || (cellText.equals("1")) )
                    currentEditText.setText( cellText + "9" );

            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( cellText.length() > 0 )
                    currentEditText.setText( cellText.substring(0, cellText.length() - 1) );

            }
        });

        btnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellText = currentEditText.getText().toString();
                if ( cellText.isEmpty() || cellText == "" )
                    currentEditText.setText( "X" );
            }
        });

    }

    /**
     * Saves the round to the "hbh_prefs" preferences: the hole to resume from, the supplemental
     * score id, the hole type and one "Hole N" entry per played hole holding "", "X" or the
     * number.
     */
    private void saveRound() {

        SharedPreferences sharedPreferences = getSharedPreferences("hbh_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Turns currentIndex into a hole number. Back nine adds 10 (column 2 is hole 12). Front
        // nine and the 18-hole front half add 1. 18-hole columns 10-18 already equal the hole
        // number. Other cases leave any earlier value in place.
        if (isNineHole() && !isFrontNine())
        {
            editor.putInt("StartingHole", currentIndex + 10);
        }
        else if ((currentIndex < 9 && isFrontNine()) || (currentIndex < 9 && !isNineHole()))
        {
            editor.putInt("StartingHole", currentIndex + 1);
        }
        else if (currentIndex > 8 && !isNineHole())
        {
            editor.putInt("StartingHole", currentIndex);
        }

        // Saved together with the hole type, so the stored scores stay tied to this supplemental
        // score and row layout.
        editor.putLong("SupplementalScoreId", checkInData.getSupplementalScoreId());
        editor.putString("HoleType", checkInData.getHoleType());

        // Keys use real hole numbers, skipping total columns, e.g. back-nine column 0 is stored as
        // "Hole 10".
        if ( !isNineHole() ) // 18 holes
        {
            for(int i=0; i<9; i++) {
                editor.putString ("Hole " + (i + 1), scoreRow[i]);
            }
            for(int i=10; i<19; i++) {
                editor.putString ("Hole " + i, scoreRow[i]);
            }
        } else if ( isNineHole() && isFrontNine() ) {
            for(int i=0; i<9; i++) {
                editor.putString ("Hole " + (i + 1), scoreRow[i]);
            }
        } else if ( isNineHole() && !isFrontNine() ) {
            for(int i=0; i<9; i++) {
                editor.putString ("Hole " + (i + 10), scoreRow[i]);
            }
        }

        // apply() writes in the background, so onStop does not block on disk.
        editor.apply();


    }

    /**
     * Starts the header at "-" until the first recomputeScores writes the total and to-par values.
     */
    private void setupHbhHeader() {
        ConstraintLayout holeByHoleHeader = (ConstraintLayout) findViewById(R.id.holeByHoleHeader);
        holeByHoleHeader.setBackgroundColor(getResources().getColor(R.color.dark_blue_600));

        tvHeaderTotalScoreValue = (TextView)holeByHoleHeader.findViewById(R.id.tvHeaderTotalScoreValue);
        tvHeaderToParValue = (TextView)holeByHoleHeader.findViewById(R.id.tvHeaderToParValue);

        tvHeaderTotalScoreValue.setText("-");
        tvHeaderToParValue.setText("-");
    }

    /**
     * Rebuilds the table from the row arrays for an orientation, keeping the typed scores. scores
     * is re-read, totals are refilled and focus returns to the first empty hole. The watchers on
     * the old cells go away with those views.
     */
    private void recomputeTable( Configuration newConfig ) {
        holeByHoleTable.removeAllViews();
        llFixedColumn.removeAllViews();

        createFixedColumn(newConfig.orientation);

        createRow(0, holeRow, newConfig.orientation); // Hole numbers
        createRow(1, yardageRow, newConfig.orientation); // Yardage
        createRow(2, parRow, newConfig.orientation); // Par
        createRow(3, strokeIndexRow, newConfig.orientation); // Stroke index
        createRow(4, scoreRow, newConfig.orientation); // Score

        scores = getAllChildren(scoreTableRow);

        recomputeScores(true);

        focusOnFirstEmptyEditText(true, null);

    }

    /**
     * Only "front_9" and "back_9" count as nine-hole, and any other hole type gets the 18-hole
     * layout.
     */
    private boolean isNineHole()
    {
        return  checkInData.getHoleType().equals("front_9") ||
                checkInData.getHoleType().equals("back_9");
    }

    private boolean isFrontNine()
    {
        if ( checkInData.getHoleType().equals("front_9") )
            return true;
        else
            return false;
    }

    /**
     * Collects the leaf views under v in order, going into nested ViewGroups.
     */
    private List<View> getAllChildren(View v) {
        return getAllChildren(v, true);
    }

    /**
     * With includingLayouts true, a non-ViewGroup is returned alone and a ViewGroup adds its
     * children's leaves. A ViewGroup with no children adds nothing.
     */
    private List<View> getAllChildren(View v, boolean includingLayouts) {


        // This mode returns only direct children, up to but not including the last one.
        if (!includingLayouts) {
            ViewGroup vg = (ViewGroup)v;
            List<View> views = new ArrayList<View>();
            for (int i = 0; i < vg.getChildCount() - 1; i++) {
                views.add(vg.getChildAt(i));
            }
            return views;
        }

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;

        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll( getAllChildren(child) );

            result.addAll(viewArrayList);
        }

        return result;

    }

    /**
     * Opens HomeActivity after a full post, with a right-to-left slide.
     */
    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Slides the portrait keypad off-screen by anchoring its top to the root's bottom and dropping
     * its bottom anchor. The move is animated on KitKat and later, and older versions just hide
     * it.
     */
    private void hideKeyboard() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.clHoleByHole);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(R.id.keyboard, ConstraintSet.TOP, R.id.clHoleByHole, ConstraintSet.BOTTOM, 0);
        constraintSet.clear(R.id.keyboard, ConstraintSet.BOTTOM);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(constraintLayout);
            constraintSet.applyTo(constraintLayout);
        } else {
            keyboard.setVisibility(View.GONE);
        }

    }

    /**
     * Anchors the keypad's bottom to the root's bottom so it slides up into view, the reverse of
     * hideKeyboard.
     */
    private void showKeyboard() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.clHoleByHole);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(R.id.keyboard, ConstraintSet.BOTTOM, R.id.clHoleByHole, ConstraintSet.BOTTOM, 0);
        constraintSet.clear(R.id.keyboard, ConstraintSet.TOP);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(constraintLayout);
            constraintSet.applyTo(constraintLayout);
        } else {
            keyboard.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Landscape counterpart of hideKeyboard, for the numerical keyboard.
     */
    private void hideNumericalKeyboard() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.clHoleByHole);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(R.id.numerical_keyboard, ConstraintSet.TOP, R.id.clHoleByHole, ConstraintSet.BOTTOM, 0);
        constraintSet.clear(R.id.numerical_keyboard, ConstraintSet.BOTTOM);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(constraintLayout);
            constraintSet.applyTo(constraintLayout);
        } else {
            numericalKeyboard.setVisibility(View.GONE);
        }


    }

    /**
     * Landscape counterpart of showKeyboard, for the numerical keyboard.
     */
    private void showNumericalKeyboard() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.clHoleByHole);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(R.id.numerical_keyboard, ConstraintSet.BOTTOM, R.id.clHoleByHole, ConstraintSet.BOTTOM, 0);
        constraintSet.clear(R.id.numerical_keyboard, ConstraintSet.TOP);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(constraintLayout);
            constraintSet.applyTo(constraintLayout);
        } else {
            numericalKeyboard.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the navigation container and adds a fresh BottomActionBarButtonsFragment, so repeated
     * calls do not stack buttons.
     */
    private void populateBottomActionBarButtons() {
        llNavigation.removeAllViews();
        // On tablets the bar height is fixed at 140 pixels.
        if(HomeActivity.isTablet) {
            ( llNavigation.getLayoutParams() ).height = 140;
        }
        BottomActionBarButtonsFragment bottomActionBarButtonsFragment = new BottomActionBarButtonsFragment();
        getFragmentManager().beginTransaction()
                .add( llNavigation.getId(), bottomActionBarButtonsFragment )
                .commit();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // A result with request code 2 and data opens WebViewActivity with the returned "page_id"
        // and closes this screen.
        if ( requestCode == 2 && data != null)
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("comes_from_menu", false);
            intent.putExtra("comes_from_home", true);
            intent.putExtra("page_id", data.getStringExtra("page_id"));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Builds the post-button tint from the club's red, green and blue strings. If any code is
     * null, the genius_orange resource is used.
     */
    private void setLeagueColor()
    {
        String redCode = selectedClub.getRedCode();
        String greenCode = selectedClub.getGreenCode();
        String blueCode = selectedClub.getBlueCode();

        if ( redCode != null && greenCode != null && blueCode != null )
        {
            leagueColor = Color.rgb(Integer.parseInt( redCode ), Integer.parseInt( greenCode ), Integer.parseInt( blueCode ));
        } else {
            leagueColor = getResources().getColor(R.color.genius_orange);
        }

    }

    /**
     * Confirms posting a card with empty holes. Cancel brings the keypad for the current
     * orientation back and hides the navigation bar again.
     */
    private void showIncompleteScorecardAlert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(HoleByHoleActivity.this)
                .setMessage(getString(R.string.you_are_about_to_post_an_incomplete_score)).setPositiveButton(post_score_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postSupplementalScore();
                    }
                }).setNegativeButton(cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( getResources().getConfiguration().orientation == 2 ) {
                            showNumericalKeyboard();
                        } else {
                            showKeyboard();
                        }
                        llNavigation.setVisibility(View.GONE);
                    }
                }).show();
    }

    /**
     * Same dialog flow as the incomplete-card alert, with the full-round message.
     */
    private void showConfirmationAlert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(HoleByHoleActivity.this)
                .setMessage(getString(R.string.you_are_about_to_post_your_round_score)).setPositiveButton(post_score_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postSupplementalScore();
                    }
                }).setNegativeButton(cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( getResources().getConfiguration().orientation == 2 ) {
                            showNumericalKeyboard();
                        } else {
                            showKeyboard();
                        }
                        llNavigation.setVisibility(View.GONE);
                    }
                }).show();
    }

    /**
     * Back, and the header up button that calls it, asks for confirmation before finish(). Leaving
     * still triggers onStop, which saves the round.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(HoleByHoleActivity.this)
                .setMessage(getString(R.string.about_to_leave_message)).setPositiveButton(getString(R.string.leave_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(cancel_text, null).show();
    }

    /**
     * Every exit through finish() uses the left-to-right slide, the reverse of the home
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

}
