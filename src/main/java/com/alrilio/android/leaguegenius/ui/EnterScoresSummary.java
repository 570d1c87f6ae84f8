/*
 * Shows and edits a multi-player scorecard summary: one or more tables, each with hole, distance,
 * par and handicap rows above one score row per player. Scores are typed on an in-layout numeric
 * keypad instead of the system keyboard. getData reads the tables and players from the Intent,
 * tableSetup builds the views and records each table's score rows in editableTableScores (kept
 * parallel to tables and to llTables' children), and addTextWatchers wires cells so every edit
 * recomputes totals and legend icons and moves focus on. Scores are integer codes (0, -1 and -3
 * shown blank, -2 as "X", -100-n as "Xn"), decoded for display and re-encoded when saving.
 * saveScores posts one comma-separated string per player and updates the local player rows;
 * confirmation and rotation state are handled alongside, and onCreate must call getData,
 * initViews, initKeyboard, setLeagueColor, tableSetup and addTextWatchers in that order.
 */
package com.alrilio.android.leaguegenius.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.client.GeniusApi;
import com.alrilio.android.leaguegenius.model.EnterScoresSummaryTable;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.PopUp;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterScoresSummary extends GeniusActivity {

  /**
   * Table models; index i here matches editableTableScores index i and child i of llTables.
   */
  private List<EnterScoresSummaryTable> tables;
  /**
   * Per table, the score row views in the order createTable built them; getScoreString treats the
   * row index as the player index into players.
   */
  private List<List<LinearLayout>> editableTableScores;
  /**
   * One watcher list per score row, appended by addTextWatchers in table order; a slot is null
   * where the cell was made read-only.
   */
  private List<List<TextWatcher>> tableTextWatchers;
  private List<GeniusModel.Player> players;
  private Button btnUndoChanges;
  private Typeface awesomeFont, proximaNovaFont;
  private TextView tvMenu, tvHole;
  private LinearLayout keyboardLayout, keyboardLayoutLandscape;
  private ConstraintLayout layout;
  private Button btn1;
  private Button btn2;
  private Button btn3;
  private Button btn4;
  private Button btn5;
  private Button btn6;
  private Button btn7;
  private Button btn8;
  private Button btn9;
  private Button btnC;
  private ImageView btnCLandscape;
  private Button btn0;
  private Button btnX;
  private String leagueName;
  private Button btnSaveScores;
  private LinearLayout llTables;
  private ImageView ivRotate, ivLegend;
  private Button viewLeaderboardButton;
  private View summaryHeader, utilitiesHeader;
  private final String SUMMARY_TAG = "SUMMARY_TAG";
  ServerAPI serverAPI;
  /**
   * Row kinds used by createRow and getBackground; SCORE_ROW also marks the fixed-column index
   * before which the black separator goes.
   */
  private final int HOLE_ROW = 0, DISTANCE_ROW = 1, PAR_ROW = 2, HANDICAP_ROW = 3, SCORE_ROW = 4;
  private ProgressDialog progressDialog;
  private String teeType;
  /**
   * Chooses whether the bottom button opens a confirmation dialog or the leaderboard.
   */
  private boolean showConfirmationButton;

  /**
   * These ids are read from the Intent and handed back unchanged when returning to
   * EnterScoresPagerActivity.
   */
  private boolean isFoursomeGgid = false;
  private long foursomeId;
  private int selectedScorecard;
  private int computedLastHole;
  private long roundId;
  private int currentHole;
  /**
   * Toggled by the rotate button and saved in the state bundle so a rebuilt activity reapplies the
   * matching keypad and header sizes.
   */
  private boolean isLandscape = false;
  private int leagueColor;
  /**
   * True only while undoChanges rewrites cells, so the text watchers still recompute but don't
   * move focus.
   */
  private boolean undoChangesActive = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // getData must come first because initViews, setLeagueColor and tableSetup read the fields it
    // fills; initKeyboard must come before setLeagueColor, which colours the buttons it looks up.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enter_scores_summary);
    // Keeps the system keyboard hidden; digits come from the keypad views set up by initKeyboard.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    getSupportActionBar().hide();

    try {
      // getActionBar returns null when there is no framework action bar, so the resulting
      // exception is caught and ignored.
      getActionBar().hide();
    } catch (Exception ex) {

    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      setStatusBar(R.color.white, true);
    }

    getData();
    initViews();
    initKeyboard(1);
    setLeagueColor();
    tableSetup();

    // Watchers go on only after tableSetup, so the text set while building the tables and the
    // first totals don't trigger focus moves.
    for (int i = 0; i < tables.size(); i++) {
      EnterScoresSummaryTable table = tables.get(i);
      addTextWatchers(editableTableScores.get(i), table.getScoringRegimes(), tableTextWatchers, i);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The legend button switches to its active image when tapped, so it is reset here on return
    // from the legend pop-up.
    ivLegend.setImageResource(R.drawable.enter_scores_summary_legend_inactive);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the watchers added in onCreate or onRestoreInstanceState.
    for (int i = 0; i < tables.size(); i++) {
      EnterScoresSummaryTable table = tables.get(i);
      removeTextWatchers(editableTableScores.get(i), table.getScoringRegimes(), tableTextWatchers);
    }
  }

  private boolean isFocus;
  /**
   * Scratch text last written by the keypad listener.
   */
  private String value = "";
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // View widths are only known after layout, so the label column is sized once the window has
    // focus.
    if (!isFocus && hasFocus)
      setFixedColumnWidth();
  }

  /**
   * Makes every table's label column the same width so the tables line up. A first pass finds the
   * widest fixed-column child across all tables; a second pass sizes each label cell from it.
   */
  private void setFixedColumnWidth() {
    int maxWidth = 0;

    for (int i = 0; i < llTables.getChildCount(); i++) {
      LinearLayout llTable = (LinearLayout) llTables.getChildAt(i);
      LinearLayout llContainer = (LinearLayout) llTable.findViewById(R.id.ll_summary_fixed_column);
      llContainer = (LinearLayout) llContainer.getChildAt(0);

      // Children include the separator lines, which also count towards the maximum width.
      for (int j = 0; j < llContainer.getChildCount(); j++) {
        View llRow = llContainer.getChildAt(j);

        if (llRow.getWidth() > maxWidth)
          maxWidth = llRow.getWidth();
      }
    }

    for (int i = 0; i < llTables.getChildCount(); i++) {
      LinearLayout llTable = (LinearLayout) llTables.getChildAt(i);
      LinearLayout llContainer = (LinearLayout) llTable.findViewById(R.id.ll_summary_fixed_column);
      llContainer = (LinearLayout) llContainer.getChildAt(0);

      for (int j = 0; j < llContainer.getChildCount(); j++) {
        LinearLayout llRow = (LinearLayout) llContainer.getChildAt(j);
        // Separator lines have no et_summary_cell, so etCell is null for them and they are
        // skipped.
        EditText etCell = (EditText) llRow.findViewById(R.id.et_summary_cell);

        // A label of a single space gets the full width plus 2 px and no margins. Other labels get
        // maxWidth - 30 with 25 px left and 5 px right margins, which adds back up to maxWidth;
        // for maxWidth 200 that gives a 170 px cell.
        if (etCell != null && etCell.getText().toString().equals(" ")) {
          etCell.setLayoutParams(new LinearLayout.LayoutParams(maxWidth + 2, convertDpToPixel(35)));
        }
        else if (etCell != null && etCell.getText() != null) {
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth - 30, convertDpToPixel(35));
          params.setMargins(25, 0, 5, 0);
          etCell.setLayoutParams(params);
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // The "number_of_holes" key holds the number of tables, and restore rebuilds exactly that
    // many. The label column is shared by every table; course rows, regimes and bullets are kept
    // per table.
    outState.putInt("number_of_holes", tables.size());
    // The nine-hole flag and the label column are taken from the first table only, and restore
    // applies them to every table.
    outState.putBoolean("is_nine_hole", tables.get(0).isNineHole());
    outState.putBoolean("is_landscape", isLandscape);
    outState.putSerializable("table_fixed_column", (Serializable) tables.get(0).getFixedColumn());

    for (int i = 0; i < tables.size(); i++) {
      outState.putSerializable("table_pars" + i, (Serializable) tables.get(i).getPars());
      outState.putSerializable("table_hole_labels" + i, (Serializable) tables.get(i).getHoleLabels());
      outState.putSerializable("table_distances" + i, (Serializable) tables.get(i).getDistances());
      outState.putSerializable("table_handicaps" + i, (Serializable) tables.get(i).getHandicaps());
      outState.putSerializable("table_handicap_bullets" + i, (Serializable) tables.get(i).getHandicapBullets());
      outState.putSerializable("table_scoring_regimes" + i, (Serializable) tables.get(i).getScoringRegimes());
      // Scores are read from the cells rather than the model, so unsaved edits survive a rebuild.
      outState.putSerializable("table_scores" + i, (Serializable) getUpdatedScores(i));
    }

    outState.putBoolean("is_foursome_ggid", isFoursomeGgid);
    outState.putLong("foursome_id", foursomeId);
    outState.putInt("selected_scorecard", selectedScorecard);
    outState.putInt("computed_last_hole", computedLastHole);
    outState.putLong("round_id", roundId);
    outState.putInt("current_hole", currentHole);

    outState.putString("league_name", leagueName);
    outState.putInt("league_color", leagueColor);
    outState.putBoolean("show_confirmation_button", showConfirmationButton);

    outState.putString("tee_type", teeType);
    outState.putSerializable("players", (Serializable) players);
  }

  @Override
  protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // tableSetup and createTable append, so the old views and row lists are cleared first to keep
    // indexes aligned with the rebuilt tables.
    llTables.removeAllViews();
    tables.clear();
    editableTableScores.clear();

    int numberOfHoles = savedInstanceState.getInt("number_of_holes");
    boolean isNineHole = savedInstanceState.getBoolean("is_nine_hole");
    isLandscape = savedInstanceState.getBoolean("is_landscape");
    List<String> fixedColumn = (List<String>) savedInstanceState.getSerializable("table_fixed_column");
    // serverAPI is fetched again because the rebuilt activity may not have run getData.
    serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();

    isFoursomeGgid = savedInstanceState.getBoolean("is_foursome_ggid");
    foursomeId = savedInstanceState.getLong("foursome_id");
    selectedScorecard = savedInstanceState.getInt("selected_scorecard");
    computedLastHole = savedInstanceState.getInt("computed_last_hole");
    roundId = savedInstanceState.getLong("round_id");
    currentHole = savedInstanceState.getInt("current_hole");

    leagueName = savedInstanceState.getString("league_name");
    leagueColor = savedInstanceState.getInt("league_color");
    showConfirmationButton = savedInstanceState.getBoolean("show_confirmation_button");

    teeType = savedInstanceState.getString("tee_type");
    players = (List<GeniusModel.Player>) savedInstanceState.getSerializable("players");

    // Label slots 1 to 3 (distance, par, handicap) are reloaded from resources so they follow the
    // current language.
    fixedColumn.set(1, getResources().getString(R.string.yardage_text));
    fixedColumn.set(2, getResources().getString(R.string.par_text));
    fixedColumn.set(3, getResources().getString(R.string.scorecard_label_handicap));

    // Reapplies the orientation-dependent keypad, header sizes and rotate icon that the rotate
    // button would have set.
    if (isLandscape) {
      initKeyboard(2);
      landscapeHeaderConfiguration();
      ivRotate.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.enter_scores_summary_rotate_device_active));
      keyboardLayout.setVisibility(View.GONE);
      keyboardLayoutLandscape.setVisibility(View.VISIBLE);
    }
    else {
      initKeyboard(1);
      portraitHeaderConfiguration();
      ivRotate.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.enter_scores_summary_rotate_device_inactive));
      keyboardLayout.setVisibility(View.VISIBLE);
      keyboardLayoutLandscape.setVisibility(View.GONE);
    }

    // The "number_of_holes" count is the table count written by onSaveInstanceState.
    for (int i = 0; i < numberOfHoles; i++) {
      List<List<Integer>> scores = (List<List<Integer>>) savedInstanceState.getSerializable("table_scores" + i);
      List<String> holeLabels = (List<String>) savedInstanceState.getSerializable("table_hole_labels" + i);
      List<String> pars = (List<String>) savedInstanceState.getSerializable("table_pars" + i);
      List<String> distances = (List<String>) savedInstanceState.getSerializable("table_distances" + i);
      List<String> handicaps = (List<String>) savedInstanceState.getSerializable("table_handicaps" + i);
      List<List<String>> scoringRegimes = (List<List<String>>) savedInstanceState.getSerializable("table_scoring_regimes" + i);
      List<List<Integer>> handicapBullets = (List<List<Integer>>) savedInstanceState.getSerializable("table_handicap_bullets" + i);

      // Front and back subtotal labels saved in the other language ("Aller"/"Retour" or
      // "Out"/"In") are swapped for the current strings; getScoreString finds subtotal columns by
      // comparing labels with these strings, so stale labels would be sent as scores.
      for (int j = 0; j < holeLabels.size(); j++) {
        if (getLanguage().equals("en")) {
          switch (holeLabels.get(j)) {
            case "Aller":
              holeLabels.set(j, getResources().getString(R.string.out));
              break;
            case "Retour":
              holeLabels.set(j, getResources().getString(R.string.in));
              break;
          }
        }
        else if (getLanguage().equals("fr")) {
          switch (holeLabels.get(j)) {
            case "Out":
              holeLabels.set(j, getResources().getString(R.string.out));
              break;
            case "In":
              holeLabels.set(j, getResources().getString(R.string.in));
              break;
          }
        }
      }
      EnterScoresSummaryTable table = new EnterScoresSummaryTable();
      table.setPars(pars);
      table.setNineHole(isNineHole);
      table.setHoleLabels(holeLabels);
      table.setDistances(distances);
      table.setHandicaps(handicaps);
      table.setFixedColumn(fixedColumn);
      table.setScoringRegimes(scoringRegimes);
      table.setScores(scores);
      table.setHandicapBullets(handicapBullets);
      tables.add(table);
    }

    // Rebinds views and click listeners, then rebuilds the tables from the restored models.
    initViews();
    setLeagueColor();
    tableSetup();

    for (int i = 0; i < tables.size(); i++) {
      EnterScoresSummaryTable table = tables.get(i);
      addTextWatchers(editableTableScores.get(i), table.getScoringRegimes(), tableTextWatchers, i);
    }
  }

  /**
   * Turns one table's cells back into score codes, row by row, including the subtotal and total
   * columns. Empty text becomes 0 and other text goes through getScoreValueFromString, so "X3"
   * becomes -103 and "5" stays 5.
   */
  private List<List<Integer>> getUpdatedScores(int tableNumber) {
    List<List<Integer>> scores = new ArrayList<>();

    for (int i = 0; i < editableTableScores.get(tableNumber).size(); i++) {
      List<Integer> rowScores = new ArrayList<>();

      for (int j = 0; j < editableTableScores.get(tableNumber).get(i).getChildCount(); j++) {
        View cell = editableTableScores.get(tableNumber).get(i).getChildAt(j);
        EditText etSummaryCell = (EditText) cell.findViewById(R.id.et_summary_cell);
        String score = etSummaryCell.getText().toString();

        if (TextUtils.isEmpty(etSummaryCell.getText().toString())) {
          rowScores.add(0);
        }
        else {
          rowScores.add(getScoreValueFromString(score));
        }
      }

      scores.add(rowScores);
    }

    return scores;
  }

  /**
   * Fills the activity's fields from the launching Intent; ids default to 0 when absent.
   */
  private void getData() {
    editableTableScores = new ArrayList<>();
    tableTextWatchers = new ArrayList<>();
    serverAPI = NetworkInstance.getNetworkInstance().getServerAPI();

    isFoursomeGgid = getIntent().getBooleanExtra("is_foursome_ggid", false);
    foursomeId = getIntent().getLongExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", 0L);
    selectedScorecard = getIntent().getIntExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", 0);
    computedLastHole = getIntent().getIntExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", 0);

    roundId = getIntent().getLongExtra("ROUND_ID", 0);
    currentHole = getIntent().getIntExtra("CURRENT_HOLE", 0);
    leagueName = getIntent().getStringExtra("LEAGUE_NAME");
    leagueColor = getIntent().getIntExtra("LEAGUE_COLOR", 0);
    showConfirmationButton = getIntent().getBooleanExtra("SHOW_CONFIRMATION_BUTTON", false);

    // TABLES and PLAYERS_LIST must be present, since onCreate iterates tables and saving iterates
    // players.
    tables = (List<EnterScoresSummaryTable>) getIntent().getSerializableExtra("TABLES");
    players = (List<GeniusModel.Player>) getIntent().getSerializableExtra("PLAYERS_LIST");
    teeType = getIntent().getStringExtra("TEE_TYPE");
  }

  private void initViews() {
    layout = findViewById(R.id.cl_summary);
    summaryHeader = findViewById(R.id.enter_scores_summary_header);
    utilitiesHeader = findViewById(R.id.rl_summary_utilities);
    tvMenu = findViewById(R.id.summary_menu_image);
    tvHole = findViewById(R.id.tv_hole_summary);
    ivRotate = findViewById(R.id.iv_summary_rotate);
    ivLegend = findViewById(R.id.iv_summary_legend);
    llTables = findViewById(R.id.ll_tables);
    viewLeaderboardButton = findViewById(R.id.view_leaderboard_button);

    // Both fonts are loaded from assets on every call, including after a restore.
    awesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
    proximaNovaFont = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");

    tvMenu.setText(getString(R.string.hamburger_icon));
    tvMenu.setTypeface(awesomeFont);
    tvMenu.setTextSize(30);
    tvMenu.setTextColor(Color.BLACK);

    tvHole.setTypeface(proximaNovaFont, Typeface.BOLD);
    String backText = "< " + getString(R.string.back_text);
    tvHole.setText(backText);

    viewLeaderboardButton.setTypeface(proximaNovaFont, Typeface.BOLD);

    // The same button either asks for confirmation before confirming scores or goes straight to
    // the leaderboard.
    if (showConfirmationButton) {
      viewLeaderboardButton.setText(getString(R.string.confirmation_button));
      viewLeaderboardButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showConfirmationDialog();
        }
      });
    }
    else {
      viewLeaderboardButton.setText(getString(R.string.view_leaderboard_button));
      viewLeaderboardButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          goToLeaderboard();
        }
      });
    }

    tvMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDashboard();
      }
    });

    tvHole.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goToEnterScores();
      }
    });

    // Marks the legend button active and opens the pop-up in legend mode; onResume puts the
    // inactive image back.
    ivLegend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ivLegend.setImageResource(R.drawable.enter_scores_summary_legend_active);
        final Intent popUpIntent = new Intent(EnterScoresSummary.this, PopUp.class);
        popUpIntent.putExtra("show_legend", true);
        popUpIntent.putExtra("comes_from_summary", true);
        startGeniusActivity(popUpIntent);
      }
    });

    ivRotate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The orientation switch runs 300 ms after the tap and flips between landscape and
        // portrait. It swaps the keypad layout, header heights and rotate icon, and records
        // isLandscape. setLeagueColor runs after initKeyboard because the save and undo button
        // fields now point at the other layout's buttons.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            if (!isLandscape) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              initKeyboard(2);
              landscapeHeaderConfiguration();
              ivRotate.setImageDrawable(ContextCompat.getDrawable(EnterScoresSummary.this, R.drawable.enter_scores_summary_rotate_device_active));
              keyboardLayout.setVisibility(View.GONE);
              keyboardLayoutLandscape.setVisibility(View.VISIBLE);
              isLandscape = true;
            }
            else {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              initKeyboard(1);
              portraitHeaderConfiguration();
              ivRotate.setImageDrawable(ContextCompat.getDrawable(EnterScoresSummary.this, R.drawable.enter_scores_summary_rotate_device_inactive));
              keyboardLayout.setVisibility(View.VISIBLE);
              keyboardLayoutLandscape.setVisibility(View.GONE);
              isLandscape = false;
            }

            setLeagueColor();
          }
        }, 300);
      }
    });
  }

  /**
   * Asks the server to confirm this foursome's scores for the round. Only a successful response
   * opens the leaderboard; other responses and failures are just logged.
   */
  private void confirmScores() {
    String sessionCookie = GeniusApi.getRecentSessionCookie(this);
    Call<JsonPrimitive> request = serverAPI.confirmFoursomeScores(sessionCookie, roundId, foursomeId);
    request.enqueue(new Callback<JsonPrimitive>() {
      @Override
      public void onResponse(Call<JsonPrimitive> call, Response<JsonPrimitive> response) {
        if (!response.isSuccessful()) {
          Log.d(SUMMARY_TAG, "Confirm scores request not successful");
        }
        else {
          Log.d(SUMMARY_TAG, "Confirm scores request successful");
          goToLeaderboard();
        }
      }

      @Override
      public void onFailure(Call<JsonPrimitive> call, Throwable t) {
        Log.d(SUMMARY_TAG, "Confirm scores request failed");
      }
    });
  }

  /**
   * Returns to the score-entry pager with the same round, foursome, scorecard and hole.
   * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing pager instance in the task.
   */
  private void goToEnterScores() {
    Intent intent = new Intent(this, EnterScoresPagerActivity.class);
    intent.putExtra("com.golfgenius.android.leaguegenius.extra.round_id", roundId);
    intent.putExtra("com.golfgenius.android.leaguegenius.extra.foursome_id", foursomeId);
    intent.putExtra("is_foursome_ggid", isFoursomeGgid);
    intent.putExtra("com.golfgenius.android.leaguegenius.extra.selected_scorecard", selectedScorecard);
    intent.putExtra("com.golfgenius.android.leaguegenius.extra.computed_last_hole", computedLastHole);
    intent.putExtra("com.golfgenius.android.leaguegenius.extra.current_hole", currentHole);
    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_name", leagueName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // These two values come from static fields on EnterScoresPagerActivity rather than from this
    // activity's own state.
    intent.putExtra("com.alrilio.android.leaguegenius.extra.can_manage", EnterScoresPagerActivity.canManage);
    intent.putExtra("com.alrilio.android.leaguegenius.extra.extra_league_ggid_login", EnterScoresPagerActivity.extraLeagueGgidLogin);
    startActivity(intent);
  }

  private void goToLeaderboard() {
    Intent intent = new Intent(this, WebActivity.class);
    intent.putExtra("com.alrilio.android.leaguegenius.extra.title", getString(R.string.leaderboard_title));
    intent.putExtra("com.alrilio.android.leaguegenius.extra.allow_landscape", true);
    intent.putExtra("show_menu", true);
    // The "&is_mobile=true" suffix is appended before formatting, so mLeagueId fills the
    // template's placeholder.
    intent.setData(Uri.parse(String.format(GeniusApi.URL_LEAGUE_LEADERBOARD + "&is_mobile=true", mLeagueId)));
    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
    startActivity(intent);
  }

  /**
   * All tables are built before any totals are computed, because recomputeTotals and
   * recomputeLegends index editableTableScores, which createTable fills.
   */
  private void tableSetup() {
    for (EnterScoresSummaryTable table : tables) {
      View tableView = createTable(table);
      llTables.addView(tableView);
    }

    for (int i = 0; i < tables.size(); i++) {
      recomputeTotals(i);
      recomputeLegends(i);
    }
  }

  /**
   * Inflates one table and stacks its rows in the same order as createFixedColumn: hole, distance,
   * white line, par, white line, handicap, black line, then the score rows with dark gray lines
   * between them. This keeps each label level with its row.
   */
  private View createTable(EnterScoresSummaryTable table) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View tableView = inflater.inflate(R.layout.enter_scores_summary_table, llTables, false);
    List<LinearLayout> rowList = new ArrayList<>();

    LinearLayout llRowContainer = tableView.findViewById(R.id.ll_row_container);
    LinearLayout llFixedColumnContainer = tableView.findViewById(R.id.ll_summary_fixed_column);
    HorizontalScrollView scrollView = tableView.findViewById(R.id.sv_summary_table);
    scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    llFixedColumnContainer.addView(createFixedColumn(table.getFixedColumn()));
    llRowContainer.addView(createRow(table.getHoleLabels(), HOLE_ROW, table.isNineHole()));
    llRowContainer.addView(createRow(table.getDistances(), DISTANCE_ROW, table.isNineHole()));
    llRowContainer.addView(getDelimiterLine(R.color.white, 2));
    llRowContainer.addView(createRow(table.getPars(), PAR_ROW, table.isNineHole()));
    llRowContainer.addView(getDelimiterLine(R.color.white, 2));
    llRowContainer.addView(createRow(table.getHandicaps(), HANDICAP_ROW, table.isNineHole()));
    llRowContainer.addView(getDelimiterLine(R.color.black, 2));

    // Score row i uses score list i, regime list i and bullet list i, so all three lists must be
    // the same length.
    for (int i = 0; i < table.getScores().size(); i++) {
      List<Integer> scores = table.getScores().get(i);
      List<String> scoringRegimes = table.getScoringRegimes().get(i);
      List<String> scoresList = new ArrayList<>();

      // Codes are turned into strings so createRow can decode them through
      // getStringFromScoreValue.
      for (Integer score : scores) {
        scoresList.add(String.valueOf(score));
      }

      LinearLayout llRow = createRow(scoresList, SCORE_ROW, table.isNineHole());
      // Bullets go on before the regimes, so an "empty" or "x" regime can clear them again.
      addHandicapBullets(llRow, table.getHandicapBullets().get(i));
      applyRegimes(llRow, scoringRegimes);
      llRowContainer.addView(llRow);
      rowList.add(llRow);

      if (i != table.getScores().size() - 1) {
        llRowContainer.addView(getDelimiterLine(R.color.dark_gray_ios, 2));
      }
    }

    // Registered in creation order, which keeps editableTableScores parallel to tables.
    editableTableScores.add(rowList);
    return tableView;
  }

  /**
   * Builds the label column. Index 0 has no right border, indexes 1 to 3 get a white border, and
   * later indexes get a dark gray one. The separators match createTable: white after 1 and 2,
   * black before index 4, and dark gray after each later label except the last. With six labels,
   * that gives the four course rows plus two player rows.
   */
  private LinearLayout createFixedColumn(List<String> fixedColumn) {
    LayoutInflater inflater = getLayoutInflater();
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout llColumn = new LinearLayout(this);
    llColumn.setLayoutParams(layoutParams);
    llColumn.setOrientation(LinearLayout.VERTICAL);

    for (int i = 0; i < fixedColumn.size(); i++) {
      View view = inflater.inflate(R.layout.enter_scores_summary_fixed_cell, llColumn, false);
      LinearLayout llFixedCell = view.findViewById(R.id.ll_summary_fixed_cell);

      if (i >= 1 && i <= 3) {
        View rightBorder = getRightBorder(R.color.white);
        llFixedCell.addView(rightBorder);
      }
      else if (i >= 4) {
        View rightBorder = getRightBorder(R.color.dark_gray_ios);
        llFixedCell.addView(rightBorder);
      }

      view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, convertDpToPixel(35)));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, convertDpToPixel(35));
      params.setMargins(25, 0, 5, 0);
      EditText etSummaryCell = view.findViewById(R.id.et_summary_cell);
      etSummaryCell.setLayoutParams(params);
      etSummaryCell.setTypeface(proximaNovaFont);
      etSummaryCell.setText(fixedColumn.get(i));
      etSummaryCell.setEnabled(false);
      // The label index doubles as the row kind, so indexes 4 and above get the default white
      // background.
      view.setBackground(getBackground(i));
      if (i == SCORE_ROW) {
        llColumn.addView(getDelimiterLine(R.color.black, 2));
      }
      llColumn.addView(view);

      if (i >= 1 && i <= 2) {
        llColumn.addView(getDelimiterLine(R.color.white, 2));
      }
      else if (i >= 4 && i != fixedColumn.size() - 1) {
        llColumn.addView(getDelimiterLine(R.color.dark_gray_ios, 2));
      }
    }

    return llColumn;
  }

  /**
   * Builds one row of 45x35 dp cells. A nine-hole row has 10 cells (holes 1-9 and the subtotal at
   * 9). Otherwise there are 21 cells: holes at 0-8 and 10-18, subtotals at 9 and 19, and the total
   * at 20. items must hold at least that many entries, and any extra ones are ignored.
   */
  private LinearLayout createRow(List<String> items, int rowToBeModified, boolean isNineHole) {
    int holeNumber = 0;
    int numberOfHoles = isNineHole ? 10 : 21;
    LayoutInflater inflater = getLayoutInflater();
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout llRow = new LinearLayout(this);
    llRow.setLayoutParams(layoutParams);
    llRow.setOrientation(LinearLayout.HORIZONTAL);

    while (holeNumber < numberOfHoles) {
      String item = items.get(holeNumber);
      View view = inflater.inflate(R.layout.enter_scores_summary_cell, llRow, false);
      view.setLayoutParams(new RelativeLayout.LayoutParams(convertDpToPixel(45), convertDpToPixel(35)));
      EditText finalEtCell = view.findViewById(R.id.et_summary_cell);
      LinearLayout llUnderline = view.findViewById(R.id.et_underline_summary_cell);
      finalEtCell.setTypeface(proximaNovaFont);
      // Non-numeric items such as labels pass through unchanged; numeric ones are decoded, so "-2"
      // is shown as "X".
      finalEtCell.setText(getStringFromScoreValue(item));
      finalEtCell.setGravity(Gravity.CENTER);

      // Returning true consumes the touch, so the EditText's own touch handling doesn't run. The
      // cell just takes focus and puts the cursor after its text.
      finalEtCell.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          finalEtCell.requestFocus();
          finalEtCell.setSelection(finalEtCell.getText().length());
          return true;
        }
      });

      if (rowToBeModified == HOLE_ROW) {
        finalEtCell.setTextColor(ContextCompat.getColor(this, R.color.white));
        finalEtCell.setTypeface(proximaNovaFont, Typeface.BOLD);
      }
      else if (rowToBeModified == SCORE_ROW) {
        finalEtCell.setTypeface(proximaNovaFont, Typeface.BOLD);
      }

      // Only score rows stay enabled with an underline; addTextWatchers can still disable
      // individual score cells.
      if (rowToBeModified != SCORE_ROW) {
        finalEtCell.setEnabled(false);
        llUnderline.setVisibility(View.GONE);
      }

      view.setBackground(getBackground(rowToBeModified));
      llRow.addView(view);
      holeNumber++;
    }

    return llRow;
  }

  /**
   * Applies each cell's regime from getCellState. "empty" clears the text, bullets and icon, and
   * "x" clears them and centres a 15 dp cross image. Any other state leaves the cell as built.
   */
  private void applyRegimes(LinearLayout row, List<String> regimes) {
    String currentState;

    for (int i = 0; i < row.getChildCount(); i++) {
      View cell = row.getChildAt(i);
      EditText etSummaryCell = cell.findViewById(R.id.et_summary_cell);
      ImageView ivSummaryCell = cell.findViewById(R.id.iv_summary_cell);
      TextView tvHandicapBullets = cell.findViewById(R.id.tv_handicap_bullets_summary_cell);
      currentState = getCellState(i, regimes);

      switch (currentState) {
        case "empty":
          etSummaryCell.setText("");
          tvHandicapBullets.setText("");
          ivSummaryCell.setImageDrawable(null);
          break;
        case "x":
          etSummaryCell.setText("");
          tvHandicapBullets.setText("");
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPixel(15), convertDpToPixel(15));
          // -1 is RelativeLayout.TRUE, which turns the rule on.
          params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
          ivSummaryCell.setLayoutParams(params);
          ivSummaryCell.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.scoring_regime_x));
          break;
      }
    }
  }

  /**
   * For a subtotal or total column (9, 19 or 20), returns "x" only when every front-nine regime
   * (0-8) and every back-nine regime (10-18) is "x". Any other value there yields "visible". Other
   * columns return their own regime.
   */
  private String getCellState(int index, List<String> regimes) {
    if (index == 9 || index == 19 || index == 20) {
      for (int i = 0; i < 9; i++) {
        if (!regimes.get(i).equals("x"))
          return "visible";
      }

      // A nine-hole regime list has no index 10, so the exception is caught and the result rests
      // on the front nine alone.
      try {
        for (int i = 10; i < 19; i++) {
          if (!regimes.get(i).equals("x"))
            return "visible";
        }
      }
      catch (IndexOutOfBoundsException ignored) {}

      return "x";
    }

    return regimes.get(index);
  }

  /**
   * Writes each cell's handicap marks. A positive count n gives n bold bullets, and a negative
   * count -n gives n "+" signs at 10 sp, so -2 shows "++". Zero gives empty text, still at 10 sp.
   * The list needs one entry per cell.
   */
  private void addHandicapBullets(LinearLayout row, List<Integer> handicapBullets) {
    for (int i = 0; i < row.getChildCount(); i++) {
      View cell = row.getChildAt(i);
      TextView tvHandicapBullets = cell.findViewById(R.id.tv_handicap_bullets_summary_cell);
      StringBuilder bullets = new StringBuilder();

      if (handicapBullets.get(i) > 0) {
        tvHandicapBullets.setTypeface(proximaNovaFont, Typeface.BOLD);

        for (int j = 0; j < handicapBullets.get(i); j++) {
          bullets.append("\u2022");
        }
      }
      else {
        tvHandicapBullets.setTextSize(10);
        for (int j = 0; j < -handicapBullets.get(i); j++) {
          bullets.append("+");
        }
      }

      tvHandicapBullets.setText(bullets);
    }
  }

  /**
   * height is in pixels, not dp; color is a color resource id.
   */
  private LinearLayout getDelimiterLine(int color, int height) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    LinearLayout llRow = new LinearLayout(this);
    llRow.setLayoutParams(params);
    llRow.setBackgroundColor(ContextCompat.getColor(this, color));
    return llRow;
  }

  /**
   * Maps a stored code to display text. 0, -1 and -3 become empty, and -2 becomes "X". -100 to
   * -109 become "X" plus the last digit, so -103 gives "X3", and -110 or lower become "X" plus the
   * last two digits, so -112 gives "X12". Text that doesn't parse, and other numbers, are returned
   * unchanged.
   */
  private String getStringFromScoreValue(String scoreValue) {
    int score;

    try {
      score =  Integer.parseInt(scoreValue);
    }
    catch (NumberFormatException e) {
      return scoreValue;
    }

    switch (score) {
      case 0:
      case -1:
      case -3:
        return "";
      case -2:
        return "X";
      default:
        if (score <= -100 && score > -110)
          return "X" + scoreValue.substring(scoreValue.length() - 1);
        else if (score <= -110)
          return "X" + scoreValue.substring(scoreValue.length() - 2);
    }

    return scoreValue;
  }

  /**
   * Inverse of getStringFromScoreValue for keypad text: "X" gives -2, "X12" gives -(100 + 12) =
   * -112, and plain digits parse as they are. Text that is neither throws NumberFormatException.
   */
  private int getScoreValueFromString(String scoreString) {
    if (scoreString.equals("X")) {
      return -2;
    }
    else if (scoreString.contains("X")) {
      return -(100 + Integer.parseInt(scoreString.substring(1)));
    }
    else {
      return Integer.parseInt(scoreString);
    }
  }

  /**
   * Gives every cell of each score row a focus listener and a watcher. Cells whose regime lacks
   * "editable" are then disabled, shown in black without an underline, and lose their watcher.
   * Their slot is set to null, so slot j still matches cell j.
   */
  private void addTextWatchers(List<LinearLayout> rows, List<List<String>> regimes, List<List<TextWatcher>> textWatchers, int tableNumber) {
    for (int i = 0; i < regimes.size(); i++) {
      LinearLayout row = rows.get(i);
      List<String> scoresRow = regimes.get(i);
      List<TextWatcher> textWatcherList = new ArrayList<>();
      for (int j = 0; j < row.getChildCount(); j++) {
        View cell = row.getChildAt(j);
        EditText etCell = (EditText) cell.findViewById(R.id.et_summary_cell);
        LinearLayout llUnderline = cell.findViewById(R.id.et_underline_summary_cell);
        TextWatcher textWatcher = getTextWatcher(tableNumber, etCell);
        etCell.setOnFocusChangeListener(getFocusChangeListener(cell, SCORE_ROW));
        etCell.addTextChangedListener(textWatcher);
        textWatcherList.add(textWatcher);

        if (!scoresRow.get(j).contains("editable")) {
          etCell.setEnabled(false);
          etCell.removeTextChangedListener(textWatcher);
          etCell.setTextColor(ContextCompat.getColor(this, R.color.black));
          llUnderline.setVisibility(View.GONE);
          textWatcherList.set(j, null);
        }
      }
      textWatchers.add(textWatcherList);
    }
  }

  /**
   * Removes watchers only from cells whose regime contains "editable", the same cells that kept a
   * non-null slot in addTextWatchers.
   */
  private void removeTextWatchers(List<LinearLayout> rows, List<List<String>> regimes, List<List<TextWatcher>> textWatchers) {
    for (int i = 0; i < rows.size(); i++) {
      LinearLayout row = rows.get(i);
      List<String> regimeRows = regimes.get(i);
      List<TextWatcher> textWatcherList = textWatchers.get(i);
      for (int j = 0; j < row.getChildCount(); j++) {
        View cell = row.getChildAt(j);
        EditText etCell = (EditText) cell.findViewById(R.id.et_summary_cell);
        if (regimeRows.get(j).contains("editable"))
          etCell.removeTextChangedListener(textWatcherList.get(j));
      }
    }
  }

  /**
   * A 2 px wide border filling the cell's height; color is a resource id.
   */
  private View getRightBorder(int color) {
    View border = new View(this);
    border.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
    border.setBackgroundResource(color);
    return border;
  }

  /**
   * A new drawable is made per call, so changing one cell's background doesn't affect others. Hole
   * rows are gray, distance, par and handicap rows light gray, and everything else white.
   */
  private GradientDrawable getBackground(int rowToBeModified) {
    GradientDrawable shape = new GradientDrawable();

    switch (rowToBeModified) {
      case HOLE_ROW:
        shape.setColor(ContextCompat.getColor(this, R.color.match_play_gray));
        break;
      case DISTANCE_ROW:
      case PAR_ROW:
        shape.setColor(ContextCompat.getColor(this, R.color.light_gray_ios));
        break;
      case HANDICAP_ROW:
        shape.setColor(ContextCompat.getColor(this, R.color.light_gray_ios));
        break;
      default:
        shape.setColor(ContextCompat.getColor(this, R.color.white));
    }

    return shape;
  }

  private void openDashboard() {
    Intent intent = new Intent(this, DashboardActivity.class);
    intent.putExtra("com.alrilio.android.leaguegenius.extra.league_id", mLeagueId);
    intent.putExtra("league_name", leagueName);
    intent.putExtra("league_color", leagueColor);
    startGeniusActivity(intent);
  }

  /**
   * Runs after each edit of one cell. It keeps the cursor at the end, refreshes totals and legend
   * icons for the whole table, then moves focus to the next editable cell unless shouldMoveToNext
   * says more digits may follow or undoChanges is running.
   */
  private TextWatcher getTextWatcher(final int tableNumber, final EditText etCell) {
    return new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      public void afterTextChanged(Editable s) {
        etCell.setSelection(etCell.getText().length());
        recomputeTotals(tableNumber);
        recomputeLegends(tableNumber);

        if (shouldMoveToNext(s.toString()) && !undoChangesActive) {
          moveToNext(tableNumber);
        }
      }
    };
  }

  /**
   * Recomputes each row's subtotals and total from the cells, left to right, so each sum is
   * complete when its column is reached. Text that isn't a number, such as empty text or an "X"
   * code, adds nothing. A zero sum shows as blank.
   */
  private void recomputeTotals(int tableNumber) {
    boolean isNineHole = tables.get(tableNumber).isNineHole();

    for (int i = 0; i < editableTableScores.get(tableNumber).size(); i++) {
      LinearLayout llRow = editableTableScores.get(tableNumber).get(i);
      int outTotal = 0, inTotal = 0, finalTotal = 0;
      int outTotalNumberOfErrors = 0, inTotalNumberOfErrors = 0;

      for (int j = 0; j < llRow.getChildCount(); j++) {
        View cell = llRow.getChildAt(j);
        EditText etSummaryCell = (EditText) cell.findViewById(R.id.et_summary_cell);

        // In nine-hole rows an "X" entry is not counted, so the subtotal at column 9 still shows
        // the sum of the numeric holes.
        if (isNineHole && j < 9) {
          try {
            outTotal += Integer.parseInt(etSummaryCell.getText().toString());
          }
          catch (NumberFormatException ignored) {}
        }
        else if (isNineHole && j == 9) {
          if (outTotal == 0)
            etSummaryCell.setText("");
          else
            etSummaryCell.setText(String.valueOf(outTotal));
        }
        else if (!isNineHole && j < 9) {
          try {
            outTotal += Integer.parseInt(etSummaryCell.getText().toString());
          }
          catch (NumberFormatException ignored) {
            // an X score hides the subtotal
            if (etSummaryCell.getText().toString().contains("X"))
              outTotalNumberOfErrors++;
          }
        }
        else if (!isNineHole && j > 9 && j < 19) {
          try {
            inTotal += Integer.parseInt(etSummaryCell.getText().toString());
          }
          catch (NumberFormatException ignored) {
            if (etSummaryCell.getText().toString().contains("X"))
              inTotalNumberOfErrors++;
          }
        }
        else if (!isNineHole && j == 9) {
          // Example: front holes 4, 5 and X3 give an out count of one X, so column 9 goes blank
          // even though 9 was summed.
          if (outTotalNumberOfErrors != 0 || outTotal == 0)
            etSummaryCell.setText("");
          else
            etSummaryCell.setText(String.valueOf(outTotal));
        }
        else if (!isNineHole && j == 19) {
          if (inTotalNumberOfErrors != 0 || inTotal == 0)
            etSummaryCell.setText("");
          else
            etSummaryCell.setText(String.valueOf(inTotal));
        }
        else if (!isNineHole && j == 20) {
          // The total adds both half sums whatever their X counts; with out 36 and in 38 it shows
          // 74 even if one subtotal is blank.
          finalTotal = inTotal + outTotal;
          if (finalTotal == 0)
            etSummaryCell.setText("");
          else
            etSummaryCell.setText(String.valueOf(finalTotal));
        }
      }
    }
  }

  /**
   * Sets each scoring cell's icon from its score, par and handicap bullets, skipping "x" regimes
   * and the subtotal and total columns. If the cell text or the par doesn't parse (for example an
   * "X" code), the cell gets a red circle, and an empty cell gets no icon.
   */
  private void recomputeLegends(int tableNumber) {
    EnterScoresSummaryTable table = tables.get(tableNumber);

    for (int i = 0; i < editableTableScores.get(tableNumber).size(); i++) {
      List<Integer> handicapBullets = table.getHandicapBullets().get(i);
      List<String> regimeRows = table.getScoringRegimes().get(i);
      LinearLayout llRow = editableTableScores.get(tableNumber).get(i);

      for (int j = 0; j < llRow.getChildCount(); j++) {
        View cell =  llRow.getChildAt(j);
        EditText etSummaryCell = cell.findViewById(R.id.et_summary_cell);
        ImageView ivSummaryCell = cell.findViewById(R.id.iv_summary_cell);

        if (regimeRows.get(j).equals("x") || (table.isNineHole() && j == 9)  || (!table.isNineHole() && (j == 9 || j == 19 || j == 20)))
          continue;

        try {
          ivSummaryCell.setImageDrawable(getLegendDrawable(Integer.parseInt(etSummaryCell.getText().toString()), Integer.parseInt(table.getPars().get(j)), handicapBullets.get(j)));
        }
        catch (NumberFormatException e) {
          ivSummaryCell.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_circle));
          if (etSummaryCell.getText().toString().isEmpty())
            ivSummaryCell.setImageDrawable(null);
        }
      }
    }
  }

  /**
   * Compares the score with par plus the cell's handicap bullets. Score 5, par 4 and one bullet
   * give 0, so no icon. Score 3, par 4 and no bullets give -1, a birdie; -2 or lower is an eagle,
   * +1 a bogey and +2 or more a double bogey. A score of -1 gets no icon.
   */
  private Drawable getLegendDrawable(int score, int par, int handicapBullet) {
    int difference = score - par - handicapBullet;
    int drawable = 0;

    if (score == -1)
      return null;

    if (difference == 0)
      return null;

    if (difference <= -2)
      drawable = R.drawable.eagle_circle;
    else if (difference == -1)
      drawable = R.drawable.birdie_circle;
    else if (difference == 1)
      drawable = R.drawable.bogey_circle;
    else if (difference >= 2)
      drawable = R.drawable.double_bogey_circle;

    return ContextCompat.getDrawable(this, drawable);
  }

  /**
   * Walks the table's score rows in row order to find the focused cell, then focuses the next
   * enabled cell after it, which may be in the next row. If no enabled cell follows, nothing
   * changes.
   */
  private void moveToNext(int tableNumber) {
    HorizontalScrollView scrollView = (HorizontalScrollView) llTables.getChildAt(tableNumber).findViewById(R.id.sv_summary_table);
    EditText currentEditText = (EditText) getCurrentFocus();
    EditText nextEditText;
    boolean foundCurrentEditText = false;

    for (LinearLayout row : editableTableScores.get(tableNumber)) {
      for (int j = 0; j < row.getChildCount(); j++) {
        nextEditText = (EditText) row.getChildAt(j).findViewById(R.id.et_summary_cell);

        if (foundCurrentEditText && nextEditText.isEnabled()) {
          nextEditText.requestFocus();
          // Scrolls to (j - 1) times the next cell's right edge in its row; for j = 3 and a right
          // edge of 135 px that is 270 px.
          scrollView.smoothScrollTo((j - 1) * nextEditText.getRight(), 0);
          return;
        }
        else if (nextEditText.equals(currentEditText)) {
          foundCurrentEditText = true;
        }
      }
    }
  }

  /**
   * Returns false when the text, without any "X", is empty or exactly "1", because the keypad can
   * still extend those to "X5" or "12". So "X" and "X1" wait, while "X4", "7" and "12" move on.
   */
  private boolean shouldMoveToNext(String text) {
    if (text.contains("X")) {
      text = text.replace("X", "");
      return !text.equals("1") && !text.isEmpty();
    }

    return !text.equals("1") && !text.isEmpty();
  }

  /**
   * Resets each scoring cell to the table's stored scores, which saveScores refreshes through
   * updateOriginalScores. Codes below -100 become "X" plus (-code - 100), so -112 gives "X12". -2
   * becomes "X", and 0, -1 and -3 become blank. The legend icon is redrawn for non-blank cells.
   */
  private void undoChanges() {
    // setText calls the watchers synchronously, so this flag is seen by every afterTextChanged
    // call in the loop and cleared once they have all run.
    undoChangesActive = true;

    for (int i = 0; i < editableTableScores.size(); i++) {
      EnterScoresSummaryTable table = tables.get(i);

      for (int j = 0; j < editableTableScores.get(i).size(); j++) {
        LinearLayout llRow = editableTableScores.get(i).get(j);
        List<String> regimeRows = table.getScoringRegimes().get(j);

        for (int k = 0; k < llRow.getChildCount(); k++) {
          View cell = llRow.getChildAt(k);
          EditText etSummaryCell = cell.findViewById(R.id.et_summary_cell);
          ImageView ivSummaryCell = cell.findViewById(R.id.iv_summary_cell);
          int scoreValue = tables.get(i).getScores().get(j).get(k);
          int par = Integer.parseInt(tables.get(i).getPars().get(k));
          int handicapBullet = tables.get(i).getHandicapBullets().get(j).get(k);

          // Regime "x" cells and the subtotal and total columns are left as they are;
          // recomputeTotals, run by the watchers, fills the totals.
          if (regimeRows.get(k).equals("x") || (table.isNineHole() && k == 9) || (!table.isNineHole() && (k == 9 || k == 19 || k == 20))) {
            continue;
          }

          if (scoreValue < -100) {
            etSummaryCell.setText("X" + (-scoreValue - 100));
          }
          else if (scoreValue == -2) {
            etSummaryCell.setText("X");
          }
          else if (scoreValue == 0 || scoreValue == -1 || scoreValue == -3) {
            etSummaryCell.setText("");
            continue;
          }
          else {
            etSummaryCell.setText(String.valueOf(scoreValue));
          }

          try {
            ivSummaryCell.setImageDrawable(getLegendDrawable(Integer.parseInt(etSummaryCell.getText().toString()), par, handicapBullet));
          }
          catch (NumberFormatException e) {
            ivSummaryCell.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.red_circle));
            if (etSummaryCell.getText().toString().isEmpty())
              ivSummaryCell.setImageDrawable(null);
          }
        }
      }
    }

    undoChangesActive = false;
  }

  /**
   * Builds one comma-separated score string per player and refreshes each table's undo snapshot.
   * It then posts the strings and rewrites the local player rows on a worker thread.
   * updateOriginalScores runs first, so Undo returns to these values whatever the server answers.
   * The success toast shows only when the server accepts the scores; other results are logged.
   */
  private void saveScores() {
    String sessionCookie = GeniusApi.getRecentSessionCookie(this);
    List<String> scores = new ArrayList<>();
    List<Long> playerIds = new ArrayList<>();

    // Player i's string is built from row i of every table, so players must be in the same order
    // as the score rows.
    for (int i = 0; i < players.size(); i++) {
      playerIds.add(players.get(i).playerId);
      String scoresString = getScoreString(i);
      scores.add(scoresString);
    }

    // sets the original scores to be displayed when tapping undo changes
    for (int i = 0; i < tables.size(); i++) {
      tables.get(i).updateOriginalScores(editableTableScores.get(i));
    }

    Call<JsonPrimitive> request = serverAPI.postFoursomeScores(sessionCookie, 0, scores, playerIds);
    request.enqueue(new Callback<JsonPrimitive>() {
      @Override
      public void onResponse(Call<JsonPrimitive> call, Response<JsonPrimitive> response) {
        if (!response.isSuccessful()) {
          Log.d(SUMMARY_TAG, "Save scores request not successful");
          return;
        }

        Log.d(SUMMARY_TAG, "Save scores request successful");
        Toast.makeText(EnterScoresSummary.this, R.string.edit_score_save_success, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onFailure(Call<JsonPrimitive> call, Throwable t) {
        Log.d(SUMMARY_TAG, "Save scores request failed");
      }
    });

    // The dialog can't be cancelled by the user. updateLocalScores runs on a new thread, and the
    // dismiss is posted back to the main thread through a view.
    progressDialog = ProgressDialog.show(this, null, getString(R.string.dashboard_loading), true, false);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        updateLocalScores();
        viewLeaderboardButton.post(new Runnable() {
          @Override
          public void run() {
            progressDialog.dismiss();
          }
        });
      }
    };

    new Thread(runnable).start();
  }

  /**
   * Writes the same per-player string as the post into the local player rows, matched on this
   * foursome and the player's id.
   */
  private void updateLocalScores() {
    for (int i = 0; i < players.size(); i++) {
      String[] whereClause = {Long.toString(foursomeId), Long.toString(players.get(i).playerId)};
      String scores = getScoreString(i);
      ContentValues values = new ContentValues();
      values.put("scores", scores);
      getContentResolver().update(GeniusModel.Player.CONTENT_URI, values, "player_foursome_id=? AND player_id=?", whereClause);
    }
  }

  /**
   * Joins one player's codes across all tables into a comma-separated string. Columns labelled
   * with the current In, Out or Total strings are skipped. "x" regimes send -1, empty cells 0, and
   * other text its encoded value.
   */
  private String getScoreString(int playerIndex) {
    StringBuilder scoresString = new StringBuilder();
    String inText = getResources().getString(R.string.in);
    String outText = getResources().getString(R.string.out);
    String finalText = getResources().getString(R.string.tvTotalScoreTotal);

    for (int i = 0; i < tables.size(); i++) {
      List<String> areaScores = tables.get(i).getScoringRegimes().get(playerIndex);

      for (int j = 0; j < editableTableScores.get(i).get(playerIndex).getChildCount(); j++) {
        View cell = editableTableScores.get(i).get(playerIndex).getChildAt(j);
        EditText etCell = cell.findViewById(R.id.et_summary_cell);
        String headerText = tables.get(i).getHoleLabels().get(j);

        // Matching is by label text, which is why onRestoreInstanceState relabels the subtotal
        // columns for the current language.
        if (headerText.equals(inText) || headerText.equals(outText) || headerText.equals(finalText)) {
          continue;
        }

        if (areaScores.get(j).equals("x"))
          scoresString.append("-1");
        else if (TextUtils.isEmpty(etCell.getText().toString()))
          scoresString.append("0");
        else
          scoresString.append(getScoreValueFromString(etCell.getText().toString()));

        scoresString.append(",");
      }

      // Pads by tee type. all_18 adds three trailing -1 values and front_9 adds twelve. back_9
      // puts nine -1 values in front of the whole string and three after. teeType must be non-null
      // here.
      if (teeType.equals("all_18"))
        scoresString.append("-1,-1,-1,");
      else if (teeType.equals("front_9"))
        scoresString.append("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,");
      else if (teeType.equals("back_9")) {
        scoresString.insert(0, "-1,-1,-1,-1,-1,-1,-1,-1,-1,");
        scoresString.append("-1,-1,-1,");
      }
    }

    // deletes the last character if it's a comma
    if (scoresString.charAt(scoresString.length() - 1) == ',')
      scoresString.deleteCharAt(scoresString.length() - 1);

    return scoresString.toString();
  }

  /**
   * v is the cell container, not the EditText. On focus the keypad slides in and the bottom button
   * is hidden. From API 21 the system keyboard is suppressed for this cell and the cursor moves to
   * the end. Below 21 the focused cell gets a white background with a 4 px gray stroke, and
   * getBackground restores it when focus leaves.
   */
  private View.OnFocusChangeListener getFocusChangeListener(final View v, final int rowToBeModified) {
    return new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          showKeyboard();
          viewLeaderboardButton.setVisibility(View.GONE);
          EditText etCell = v.findViewById(R.id.et_summary_cell);
          etCell.setShowSoftInputOnFocus(false);
          etCell.setSelection(etCell.getText().length());
        }
        else if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          showKeyboard();
          viewLeaderboardButton.setVisibility(View.GONE);
          GradientDrawable selectedCellShape = new GradientDrawable();
          selectedCellShape.setShape(GradientDrawable.RECTANGLE);
          selectedCellShape.setColor(Color.WHITE);
          selectedCellShape.setStroke(4, ContextCompat.getColor(EnterScoresSummary.this, R.color.match_play_gray));
          v.setBackground(selectedCellShape);
        }
        else if (!hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          v.setBackground(getBackground(rowToBeModified));
        }
      }
    };
  }

  /**
   * Headers take 8% of the layout height in portrait and 12% in landscape.
   */
  private void portraitHeaderConfiguration() {
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(layout);
    constraintSet.constrainPercentHeight(summaryHeader.getId(), 0.08f);
    constraintSet.constrainPercentHeight(utilitiesHeader.getId(), 0.08f);
    constraintSet.applyTo(layout);
  }

  private void landscapeHeaderConfiguration() {
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(layout);
    constraintSet.constrainPercentHeight(summaryHeader.getId(), 0.12f);
    constraintSet.constrainPercentHeight(utilitiesHeader.getId(), 0.12f);
    constraintSet.applyTo(layout);
  }

  /**
   * Slides the keypad container below the bottom of the screen by anchoring its top to the
   * parent's bottom. From KitKat the change is animated; older versions just hide the keypad for
   * the current orientation (1 is portrait).
   */
  private void hideKeyboard() {
    ConstraintLayout cl = findViewById(R.id.cl_summary);
    int orientation = getResources().getConfiguration().orientation;
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(cl);
    constraintSet.connect(R.id.summary_keyboards_layout, ConstraintSet.TOP, R.id.cl_summary, ConstraintSet.BOTTOM, 0);
    constraintSet.clear(R.id.summary_keyboards_layout, ConstraintSet.BOTTOM);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TransitionManager.beginDelayedTransition(cl);
      constraintSet.applyTo(cl);
    } else {
      if (orientation == 1) {
        keyboardLayout.setVisibility(View.GONE);
      }
      else {
        keyboardLayoutLandscape.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Where and when the last touch went down, used to tell a tap from a drag.
   */
  Point startPoint, endPoint;
  long startClickTime = 0;

  /**
   * Hides the keypad after a tap that lands outside both keypad areas, and shows the bottom button
   * again. A tap is an up event within the tap timeout of the down event, at the same view
   * coordinates. The event is always passed on, so the views still receive it.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    Rect rect = new Rect();
    Rect rectLandscape = new Rect();
    keyboardLayout.getGlobalVisibleRect(rect);
    keyboardLayoutLandscape.getGlobalVisibleRect(rectLandscape);
    Point point = new Point();
    Display display = getWindowManager().getDefaultDisplay();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealSize(point);
      // The landscape keypad's hit area is widened to the full display width.
      rectLandscape.right = point.x;
    }

    boolean isOutsideKeyboard = !rect.contains((int) event.getRawX(), (int) event.getRawY());
    boolean isOutsideKeyboardLandscape = !rectLandscape.contains((int) event.getRawX(), (int) event.getRawY());

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startClickTime = System.currentTimeMillis();
        startPoint = new Point((int) event.getX(), (int) event.getY());
      break;
      case MotionEvent.ACTION_UP:
        endPoint = new Point((int) event.getX(), (int) event.getY());
        boolean isTap = (System.currentTimeMillis() - startClickTime) < ViewConfiguration.getTapTimeout();
        boolean isSamePoint = endPoint.equals(startPoint);

        if (isTap && isSamePoint && isOutsideKeyboard && isOutsideKeyboardLandscape) {
          layout.clearFocus();
          hideKeyboard();
          viewLeaderboardButton.setVisibility(View.VISIBLE);
        }
    }

    return super.dispatchTouchEvent(event);
  }

  /**
   * Opposite of hideKeyboard: anchors the keypad's bottom to the parent's bottom so it slides up
   * into view.
   */
  private void showKeyboard() {
    ConstraintLayout cl = findViewById(R.id.cl_summary);
    int orientation = getResources().getConfiguration().orientation;
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(cl);
    constraintSet.connect(R.id.summary_keyboards_layout, ConstraintSet.BOTTOM, R.id.cl_summary, ConstraintSet.BOTTOM, 0);
    constraintSet.clear(R.id.summary_keyboards_layout, ConstraintSet.TOP);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TransitionManager.beginDelayedTransition(cl);
      constraintSet.applyTo(cl);
    } else {
      if (orientation == 1) {
        keyboardLayout.setVisibility(View.VISIBLE);
      }
      else {
        keyboardLayoutLandscape.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Must run after initKeyboard, which sets btnSaveScores and btnUndoChanges. In portrait the save
   * button gets a flat league colour. In landscape the existing backgrounds are recoloured in
   * place, so those buttons' backgrounds must be GradientDrawables.
   */
  private void setLeagueColor() {
    if (!isLandscape) {
      btnSaveScores.setBackgroundColor(leagueColor);
    }
    else {
      GradientDrawable drawable = (GradientDrawable) btnSaveScores.getBackground();
      drawable.setColor(leagueColor);
      btnSaveScores.setTextColor(ContextCompat.getColor(this, R.color.white));
      GradientDrawable drawable1 = (GradientDrawable) btnUndoChanges.getBackground();
      drawable1.setColor(ContextCompat.getColor(this, R.color.white));
    }

    btnUndoChanges.setTextColor(leagueColor);
  }

  /**
   * Continue sends the confirmation request; Cancel just closes the dialog.
   */
  private void showConfirmationDialog() {
    new AlertDialog.Builder(this)
            .setMessage(R.string.alert_dialog_summary_confirmation)
            .setPositiveButton(getString(R.string.ss_unsaved_scores_dialog_continue), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                confirmScores();
              }
            })
            .setNegativeButton(getString(R.string.ss_unsaved_scores_dialog_cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
  }

  /**
   * 1 binds the portrait keypad's buttons and any other value the landscape keypad's, replacing
   * the button fields and their listeners each time. The portrait save button starts gray until
   * setLeagueColor recolours it.
   */
  private void initKeyboard(int value) {
    keyboardLayout = findViewById(R.id.keyboardLayout);
    keyboardLayoutLandscape = findViewById(R.id.keyboardLayout_landscape);

    if (value == 1) {
      btn1 = findViewById(R.id.btn_1);
      btn2 = findViewById(R.id.btn_2);
      btn3 = findViewById(R.id.btn_3);
      btn4 = findViewById(R.id.btn_4);
      btn5 = findViewById(R.id.btn_5);
      btn6 = findViewById(R.id.btn_6);
      btn7 = findViewById(R.id.btn_7);
      btn8 = findViewById(R.id.btn_8);
      btn9 = findViewById(R.id.btn_9);
      btnC = findViewById(R.id.btn_c);
      btn0 = findViewById(R.id.btn_0);
      btnX = findViewById(R.id.btn_x);
      btnUndoChanges = findViewById(R.id.btn_clear_scores);
      btnSaveScores = findViewById(R.id.edit_score_btn_save);
      btnC.setTypeface(proximaNovaFont);
      btnC.setOnClickListener(getKeyboardButtonListener("C"));
    }
    else {
      btn1 = findViewById(R.id.btn_1_landscape);
      btn2 = findViewById(R.id.btn_2_landscape);
      btn3 = findViewById(R.id.btn_3_landscape);
      btn4 = findViewById(R.id.btn_4_landscape);
      btn5 = findViewById(R.id.btn_5_landscape);
      btn6 = findViewById(R.id.btn_6_landscape);
      btn7 = findViewById(R.id.btn_7_landscape);
      btn8 = findViewById(R.id.btn_8_landscape);
      btn9 = findViewById(R.id.btn_9_landscape);
      btnCLandscape = findViewById(R.id.btn_c_landscape);
      btn0 = findViewById(R.id.btn_0_landscape);
      btnX = findViewById(R.id.btn_x_landscape);
      btnUndoChanges = findViewById(R.id.btn_clear_scores_landscape);
      btnSaveScores = findViewById(R.id.btn_verify_scores_landscape);
      btnCLandscape.setOnClickListener(getKeyboardButtonListener("C"));
    }

    if(value == 1) {
      btnSaveScores.setBackgroundColor(ContextCompat.getColor(this, R.color.match_play_gray));
    }

    btn1.setTypeface(proximaNovaFont);
    btn2.setTypeface(proximaNovaFont);
    btn3.setTypeface(proximaNovaFont);
    btn4.setTypeface(proximaNovaFont);
    btn5.setTypeface(proximaNovaFont);
    btn6.setTypeface(proximaNovaFont);
    btn7.setTypeface(proximaNovaFont);
    btn8.setTypeface(proximaNovaFont);
    btn9.setTypeface(proximaNovaFont);
    btnX.setTypeface(proximaNovaFont);
    btn0.setTypeface(proximaNovaFont);
    btnUndoChanges.setTypeface(proximaNovaFont);
    btnSaveScores.setTypeface(proximaNovaFont);

    // The undo button is labelled with the cancel string.
    btnUndoChanges.setText(getString(R.string.cancel_text));
    btn1.setOnClickListener(getKeyboardButtonListener("1"));
    btn2.setOnClickListener(getKeyboardButtonListener("2"));
    btn3.setOnClickListener(getKeyboardButtonListener("3"));
    btn4.setOnClickListener(getKeyboardButtonListener("4"));
    btn5.setOnClickListener(getKeyboardButtonListener("5"));
    btn6.setOnClickListener(getKeyboardButtonListener("6"));
    btn7.setOnClickListener(getKeyboardButtonListener("7"));
    btn8.setOnClickListener(getKeyboardButtonListener("8"));
    btn9.setOnClickListener(getKeyboardButtonListener("9"));
    btn0.setOnClickListener(getKeyboardButtonListener("0"));
    btnX.setOnClickListener(getKeyboardButtonListener("X"));
    btnUndoChanges.setOnClickListener(getKeyboardButtonListener("undo_changes"));
    btnSaveScores.setOnClickListener(getKeyboardButtonListener("save_scores"));
  }

  /**
   * Each key edits the focused EditText, and each setText fires that cell's watcher. "C" deletes
   * the last character. "X" replaces the text with "X" unless it is "1". "0" only extends "1" or
   * "X1" to "10" or "X10", so no score starts with 0. Digits 1 to 9 are appended to "", "1", "X1"
   * or "X", so "1" then 2 gives "12". Otherwise the digit replaces the text, so "4" then 6 gives
   * "6".
   */
  public View.OnClickListener getKeyboardButtonListener(final String sourceBtn) {
    View.OnClickListener Listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (sourceBtn) {
          case "C":
            if (getCurrentFocus() instanceof EditText) {
              EditText editText = (EditText) getCurrentFocus();
              value = editText.getText().toString();

              if (value != null && value.length() > 0)
                value = value.substring(0, value.length() - 1);
              else {
                editText = (EditText) getCurrentFocus();
                value = editText.getText().toString();

                if (value != null && value.length() > 0)
                  value = value.substring(0, value.length() - 1);
              }

              editText.setText(value);
            }

            break;
          case "undo_changes":
            undoChanges();
            break;
          case "save_scores":
            // After saving, focus is cleared and the keypad hidden, so the bottom button
            // reappears.
            saveScores();
            layout.clearFocus();
            hideKeyboard();
            viewLeaderboardButton.setVisibility(View.VISIBLE);
            break;
          case "X":
            if (getCurrentFocus() instanceof EditText) {
              EditText editText = (EditText) getCurrentFocus();

              if (!editText.getText().toString().equals("") && editText.getText().toString().equals("1"))
                break;
              else
                editText.setText("X");
            }

            break;
          case "0":
            if (getCurrentFocus() instanceof EditText) {
              EditText editText = (EditText) getCurrentFocus();

              if (editText.getText().toString().equals("1") || editText.getText().toString().equals("X1")) {
                value = editText.getText().toString() + "0";
                editText.setText(editText.getText().toString() + "0");
              }
            }

            break;
          default:
            if (getCurrentFocus() instanceof EditText) {
              EditText editText = (EditText) getCurrentFocus();

              if (editText.getText().toString().equals("X") && !sourceBtn.equals("0")) {
                value = editText.getText().toString() + sourceBtn;
                editText.setText(value);
              }
              else if (!editText.getText().toString().equals("1") && !editText.getText().toString().equals("") && !editText.getText().toString().equals("X1")) {
                value = "" + sourceBtn;
                editText.setText(value);
              }
              else {
                value = editText.getText().toString() + sourceBtn;
                editText.setText(value);
              }
            }

            break;
        }
      }
    };

    return Listener;
  }

  /**
   * Uses the system display density: 35 dp at 480 dpi gives round(35 × 3) = 105 px.
   */
  public static int convertDpToPixel(float dp) {
    Resources r = Resources.getSystem();
    return Math.round(dp * (r.getDisplayMetrics().densityDpi / 160f));
  }

  /**
   * The empty body means calls to finish() on this activity have no effect.
   */
  @Override
  public void finish() {}

  /**
   * Supplies SUMMARY_TAG as this activity's client tag.
   */
  @Override
  protected String getServiceClientTag() {
    return SUMMARY_TAG;
  }
}
