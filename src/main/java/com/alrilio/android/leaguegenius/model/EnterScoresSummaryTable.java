/*
 * Serializable model for the score-entry summary grid: per-hole labels, distances, pars and
 * handicaps, plus per-player rows of integer scores and scoring regimes. updateOriginalScores
 * reads the edited cells back from the on-screen rows into scores, with the same encoding as the
 * digital scorecard: -1 for holes whose regime is "x", 0 for empty cells, -2 for "X" and -(n +
 * 100) for "X<n>". isEmpty then reports whether any real score has been entered.
 */
package com.alrilio.android.leaguegenius.model;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrilio.android.leaguegenius.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnterScoresSummaryTable implements Serializable {

    private List<String> holeLabels;
    private List<String> distances;
    private List<String> pars;
    private List<String> handicaps;
    private List<List<Integer>> handicapBullets;
    private List<List<Integer>> scores;
    private List<List<String>> scoringRegimes;
    private boolean isNineHole;
    private List<String> fixedColumn;

    /**
     * Treats 0 (empty cell) and -1 ("x" hole) as no entry, so a table with only these values, or
     * with no rows, is empty.
     */
    public boolean isEmpty() {
        for (List<Integer> playerIntegers : this.scores) {
            for (int score : playerIntegers) {
                if (score != 0 && score != -1)
                    return false;
            }
        }
        return true;
    }

    /**
     * Row i must line up with scoringRegimes entry i, and child j with regime j; each child view
     * must contain an R.id.et_summary_cell EditText. The scores list is rebuilt and replaced, not
     * edited in place.
     */
    public void updateOriginalScores(List<LinearLayout> listOfRows) {
        List<List<Integer>> updatedScoresList = new ArrayList<>();
        for (int i = 0; i < listOfRows.size(); i++) {
            List<Integer> playerScores = new ArrayList<>();
            // Get the current row out of the list of rows
            LinearLayout row = listOfRows.get(i);
            // Loop through the hole cells in that row and get the text from the EditText underneath
            for (int j = 0; j < row.getChildCount(); j++) {
                EditText editText = (EditText) row.getChildAt(j).findViewById(R.id.et_summary_cell);
                // An "x" hole gets -1, an empty cell 0, otherwise the value entered in the EditText
                if (this.scoringRegimes.get(i).get(j).equals("x")) {
                    playerScores.add(-1);
                    continue;
                } else if (TextUtils.isEmpty(editText.getText().toString())) {
                    playerScores.add(0);
                    continue;
                } else {
                    playerScores.add(getScoreValueFromString(editText.getText().toString()));
                }
            }
            updatedScoresList.add(playerScores);
        }
        this.scores = updatedScoresList;
    }

    /**
     * For example, "X3" gives -103 and "X" gives -2; any text that is neither an X form nor an
     * integer makes parseInt throw NumberFormatException.
     */
    private int getScoreValueFromString(String s) {
        if (s.equals("X"))
            return -2;
        else if (s.contains("X")) {
            // "X<n>" is stored as -(n + 100)
            int x = Integer.parseInt(s.substring(1));
            return -(x + 100);
        } else {
            return Integer.parseInt(s);
        }
    }

    // Setters and Getters
    public boolean isNineHole() {
        return isNineHole;
    }

    public void setNineHole(boolean nineHole) {
        isNineHole = nineHole;
    }

    public List<String> getHoleLabels() {
        return holeLabels;
    }

    public void setHoleLabels(List<String> holeLabels) {
        this.holeLabels = holeLabels;
    }

    public List<String> getDistances() {
        return distances;
    }

    public void setDistances(List<String> distances) {
        this.distances = distances;
    }

    public List<String> getPars() {
        return pars;
    }

    public void setPars(List<String> pars) {
        this.pars = pars;
    }

    public List<String> getHandicaps() {
        return handicaps;
    }

    public void setHandicaps(List<String> handicaps) {
        this.handicaps = handicaps;
    }

    public List<List<Integer>> getHandicapBullets() {
        return handicapBullets;
    }

    public void setHandicapBullets(List<List<Integer>> handicapBullets) {
        this.handicapBullets = handicapBullets;
    }

    public List<List<Integer>> getScores() {
        return scores;
    }

    public void setScores(List<List<Integer>> scores) {
        this.scores = scores;
    }

    public List<List<String>> getScoringRegimes() {
        return scoringRegimes;
    }

    public void setScoringRegimes(List<List<String>> scoringRegimes) {
        this.scoringRegimes = scoringRegimes;
    }

    public List<String> getFixedColumn() {
        return fixedColumn;
    }

    public void setFixedColumn(List<String> fixedColumn) {
        this.fixedColumn = fixedColumn;
    }
}
