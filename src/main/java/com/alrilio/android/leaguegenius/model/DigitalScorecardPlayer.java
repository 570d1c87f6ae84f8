/*
 * Holds one player's digital scorecard as comma-separated strings of per-hole values that use
 * sentinel codes: -1 for an unplayed or blank hole, -2 (or 0) for a plain "X", and values below
 * -100 for "X" plus a number, so -104 is shown as "X4". The constructor reads a ContentValues row,
 * pads the scores to 21 entries with replaceZero and then derives lastHole from them. setTotals
 * and setTotalStroke sum holes 1-9 as "out" and 10-18 as "in" into fields that the total getters
 * only read, so those getters return stale or zero values until the setters run. notes_scores
 * starts null and must be set through setNotesScores or setNotes before getNotes, getNotesScore or
 * setTotals is called.
 */
package com.alrilio.android.leaguegenius.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;

public class DigitalScorecardPlayer extends DigitalScorecardFoursome {

    /**
     * Stroke totals as strings; they stay null until setTotalStroke has run.
     */
    private String totalStroke, totalStrokeIn, totalStrokeOut;
    private long id;
    private String name;
    /**
     * Comma-separated per-hole codes; the getters take 1-based hole numbers and index entry
     * hole-1.
     */
    private String scores;
    /**
     * 1-based number of the last entry in scores that is not "-1", as set by computeLastHole.
     */
    private int lastHole;
    private String strokes;
    private String combined_dots_by_hole;
    private String scoring_regime_array;
    private int totalScoreIn, totalScoreOut, totalScore;
    private int totalParIn, totalParOut, totalPar;
    private int totalNoteOut, totalNoteIn, totalNote;
    private String notes_scores;
    private boolean marker_signed_score, player_signed_score, your_marker_signed_as_marker;
    public String team_name;
    private ArrayList<String> marker_for;
    private String player_marker;
    private ArrayList<String> par;

    /**
     * The "pars" and "scores" keys must be present, because both values are split without a null
     * check; the marker list is stored by reference, not copied.
     */
    public DigitalScorecardPlayer (ContentValues menu_set, ArrayList<String> marker, String player_marker, String strokes) {
        this.id = menu_set.getAsLong("player_id");
        this.name = menu_set.getAsString("player_name");
        this.strokes = strokes;
        this.combined_dots_by_hole = menu_set.getAsString("combined_dots_by_hole");
        this.scoring_regime_array = menu_set.getAsString("scoring_regime_array");
        this.team_name = menu_set.getAsString("team_name");

        // getAsBoolean returns null for a missing key and unboxing it throws, which is caught, so
        // the flags keep their default false; if marker_signed_score fails, player_signed_score is
        // not read either.
        try {
            this.marker_signed_score = menu_set.getAsBoolean("marker_signed_score");
            this.player_signed_score = menu_set.getAsBoolean("player_signed_score");
        } catch (Exception e) {}

        try {this.your_marker_signed_as_marker = menu_set.getAsBoolean("your_marker_signed_as_marker");} catch (Exception f) {}

        this.marker_for = new ArrayList<String>();
        this.marker_for = marker;
        this.player_marker = player_marker;

        this.par = new ArrayList<String>();
        String p = menu_set.getAsString("pars");
        // Splitting gives one list entry per hole, which getPar(i) reads 1-based.
        this.par = new ArrayList<String>(Arrays.asList(p.split(",")));

        this.scores = menu_set.getAsString("scores");
        // Normalizes the raw scores to 18 holes plus three "-1" entries before lastHole is
        // computed from them.
        this.scores = this.replaceZero (this.scores);

       this.computeLastHole();
    }

    /**
     * Leaves every string field null, so scores, strokes and notes must be set before any getter
     * that splits them is called.
     */
    public DigitalScorecardPlayer () {
        this.marker_signed_score = false;
    }

    /**
     * Expects an array of quoted strings: for ["s","x"], dropping two characters from each end
     * leaves s","x, which splits into s and x, so i = 2 returns x.
     */
    public String getScoringRegimeArray(int i) {
        String s = scoring_regime_array;
        s = s.substring(2, s.length() - 2);
        String[] s2 = s.split("\",\"");
        return s2[i - 1];
    }

    /**
     * Keeps only the first 18 entries (the input needs at least 18), turns each "0" into "-2", and
     * appends "-1,-1,-1", so "4,0,…" becomes "4,-2,…,-1,-1,-1" with 21 entries.
     */
    private String replaceZero(String s) {
        String[] s2 = s.split(",");
        String temp = "";
        for (int i = 0; i < 18; i++) {
            if (s2[i].equals("0")) {
                s2[i] = "-2";
            }
            temp += s2[i] + ",";
        }
        temp += "-1,-1,-1";
        return temp;
    }

    public String getScoringRegimeArray() {
        return scoring_regime_array;
    }

    /**
     * Returns the display form of hole i's score, for example "X" for -2 and "" for -1.
     */
    public String getPlayerScore(int i) {
        String s = this.getScores();
        String[] s2 = s.split(",");
        return this.getScoreValue(s2[i - 1]);
    }

    public String getNotesScore(int i) {
        String s = this.notes_scores;
        String[] s2 = s.split(",");
        return this.getScoreValue(s2[i - 1]);
    }

    /**
     * Unlike getNotesScore(i), returns the raw stored code without conversion.
     */
    public String getNotes(int i) {
        String s = this.notes_scores;
        String[] s2 = s.split(",");
        return s2[i - 1];
    }

    /**
     * Turns a stored code into display text: -104 gives "X" plus 104 % 10, so "X4", and -115 gives
     * "X" plus 115 % 100, so "X15"; -100 itself is not below -100 and is returned unchanged.
     */
    public String getScoreValue(String s) {
        if (s.equals("")) {
            return "";
        }
        if (s.equals("-1")) {
            return "";
        }
        if (s.equals("-2") || s.equals("0")) {
            return "X";
        }
        if (Integer.valueOf(s) < -100) {
            if (Integer.valueOf(s) < -109) {
                return "X" + String.valueOf(-Integer.parseInt(s) % 100);
            }
            return "X" + String.valueOf(-Integer.parseInt(s) % 10);
        }
        return s;
    }

    public String getNotesScore() {
        return this.notes_scores;
    }

    /**
     * Scans backward over trailing "-1" entries: with holes 1-5 scored and the rest "-1", i stops
     * at index 4 and lastHole is 5; if every entry is "-1", the loop stops at index 0 and lastHole
     * is 1.
     */
    private void computeLastHole() {
        String s = this.getScores();
        String[] s1 = s.split(",");

        int i = s1.length - 1;
        while (s1[i].equals("-1") && i != 0) {
            i--;
        }
        this.lastHole = i+1;
    }

    public ArrayList<String> getPar() {
        return par;
    }

    @Override
    public String getPar(int i) {
        return par.get(i-1);
    }

    public ArrayList<String> getMarkerFor() {
        return marker_for;
    }

    public String getPlayerMarker() {
        return player_marker;
    }

    public boolean marker_signed() {
        return marker_signed_score;
    }

    public boolean player_signed() {
        return player_signed_score;
    }

    public boolean playerMarkerSignedAsMarker() {
        return your_marker_signed_as_marker;
    }

    public int getTotalScoreIn() {
        return totalScoreIn;
    }

    public int getTotalScoreOut() {
        return totalScoreOut;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public long getId () {return this.id;}
    public String getName () {return this.name;}
    public String getScores () {
        return this.scores;
    }

    public String getScores (int i) {
        String s = this.getScores();
        String[] s2 = s.split(",");
        return s2[i-1];
    }
    public int getLastHole() {
        return this.lastHole;
    }

    public String getStrokes() {
        return strokes;
    }
    public String getCombinedDotsByHole() {
        return combined_dots_by_hole;
    }
    /**
     * Indexes the split array directly, so unlike the other per-hole getters this one is 0-based.
     */
    public String getCombinedDotsByHole(int i) {
        String[] s = combined_dots_by_hole.split(",");
        return s[i];
    }
    public String getStrokes(int i) {
        String s = strokes;
        String[] s2 = s.split(",");
        return s2[i-1];
    }
    public String getTotalStrokeIn() { return this.totalStrokeIn; }
    public String getTotalStrokeOut() { return this.totalStrokeOut; }
    public String getTotalStroke() { return this.totalStroke; }

    /**
     * Sums strokes for holes 1-9 into out and 10-18 into in, counting -1 as 0; strokes needs at
     * least 18 numeric entries.
     */
    public void setTotalStroke() {
        int out = 0, in = 0;
        for (int i = 0; i < 18; i++) {
            if (i < 9) {
                int x = Integer.valueOf(this.getStrokes(i+1));
                if (x == -1) {
                    x = 0;
                }
                out += x;
            } else {
                int x = Integer.valueOf(this.getStrokes(i+1));
                if (x == -1) {
                    x = 0;
                }
                in += x;
            }
        }
        this.totalStrokeOut = String.valueOf(out);
        this.totalStrokeIn = String.valueOf(in);
        this.totalStroke = String.valueOf(in+out);
    }

    @Override
    public int getTotalParIn() {
        return this.totalParIn;
    }

    @Override
    public int getTotalParOut() {
        return this.totalParOut;
    }

    @Override
    public int getTotalPar() {
        return this.totalPar;
    }

    public void setMarkerFor(ArrayList<String> s) {
        this.marker_for = s;
    }
    public void setPlayerMarker(String s) {
        this.player_marker = s;
    }
    public void setMarkerSignedScore(boolean x) {
        this.marker_signed_score = x;
    }
    public void setPlayerSignedScore(boolean x) {
        this.player_signed_score = x;
    }
    public void setYourMarkerSignedAsMarker(boolean x) {
        this.your_marker_signed_as_marker = x;
    }

    /**
     * Sums the score codes, notes and pars for holes 1-9 into the out totals and 10-18 into the in
     * totals, after converting each code to a stroke count; notes_scores must already be set.
     */
    @Override
    public void setTotals() {
        int in_score = 0, out_score = 0, in_note = 0, out_note = 0, in_par = 0, out_par = 0;
        for (int i = 0; i < 18; i++) {

            String temp = "";
            String temp2 = "";
            int temp3 = 0;

            String curr = getScores(i + 1);
            String notes = getNotes(i + 1);
            temp3 = Integer.valueOf(getPar(i + 1));
            if (temp3 == -1) {
                temp3 = 0;
            }

            // Blank-code mapping: "0" and "-2" (a plain X) each count as 1 and "-1" counts as 0,
            // while -104 counts as -(-104 % 100) = 4.
            if (curr.equals("0")) {
                temp = "1";
            } else if (curr.equals("-1")) {
                temp = "0";
            } else if (curr.equals("-2")) {
                temp = "1";
            } else if (Integer.valueOf(curr) < -100) {
                temp = String.valueOf(-(Integer.valueOf(curr) % 100));
            } else {
                temp = curr;
            }

            // The < -100 test runs before the "-2" test, but the two cannot overlap; "-1" or an
            // empty note counts as 0.
            if (notes.equals("-1") || notes.equals("")) {
                temp2 = "0";
            } else if (Integer.valueOf(notes) < -100) {
                temp2 = String.valueOf(-(Integer.valueOf(notes) % 100));
            } else if (notes.equals("-2")) {
                temp2 = "1";
            } else {
                temp2 = notes;
            }

            // Index i is 0-based here, so holes 1-9 go to out and holes 10-18 go to in.
            if (i < 9) {
                out_score += Integer.valueOf(temp);
                out_note += Integer.valueOf(temp2);
                out_par += temp3;
            } else {
                in_score += Integer.valueOf(temp);
                in_note += Integer.valueOf(temp2);
                in_par += temp3;
            }
        }
        this.totalScoreIn = in_score;
        this.totalScoreOut = out_score;
        this.totalScore = in_score + out_score;
        this.totalNoteOut = out_note;
        this.totalNoteIn = in_note;
        this.totalNote = in_note + out_note;
        this.totalParIn = in_par;
        this.totalParOut = out_par;
        this.totalPar = in_par + out_par;
    }

    public int getTotalNoteIn () {return this.totalNoteIn;}
    public int getTotalNoteOut () {return this.totalNoteOut;}
    public int getTotalNote () {return this.totalNote;}

    /**
     * Pads the notes through replaceZero the same way the constructor pads scores.
     */
    public void setNotesScores(String s) {
        this.notes_scores = replaceZero (s);
    }

    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name)  {
        this.name = name;
    }
    public void setScores (String s) {
        this.scores = s;
    }
    /**
     * Encodes display values: "X" becomes -2 and "X4" becomes -100 - 4 = -104; the list must be
     * non-empty because the trailing comma is cut off with substring.
     */
    public void setScores(ArrayList<String> s) {
        String temp = "";
        for (int j = 0; j < s.size(); j++) {
            if (s.get(j).contains("X")) {
                if (s.get(j).equals("X")) {
                    temp += "-2,";
                } else {
                    temp += String.valueOf(-100 - (Integer.valueOf(s.get(j).replace("X", "")))) + ",";
                }
            } else {
                temp += s.get(j) + ",";
            }

        }
        temp = temp.substring(0, temp.length() - 1);
        this.scores = temp;
    }
    /**
     * Same encoding as setScores(ArrayList), except that a "0" note is stored as "-1", so it
     * counts as blank rather than as an X.
     */
    public void setNotes(ArrayList<String> s) {
        String temp = "";
        for (int j = 0; j < s.size(); j++) {
            if (s.get(j).contains("X")) {
                if (s.get(j).equals("X")) {
                    temp += "-2,";
                } else {
                    temp += String.valueOf(-100 - (Integer.valueOf(s.get(j).replace("X", "")))) + ",";
                }
            } else {
                if (s.get(j).equals("0")) {
                    temp += "-1,";
                } else {
                    temp += s.get(j) + ",";
                }
            }
        }
        temp = temp.substring(0, temp.length() - 1);
        this.notes_scores = temp;
    }

    /**
     * Replaces the entry for 1-based hole n and joins the entries again; the stored scores must
     * already have at least n entries.
     */
    public void setScores(String s, int n) {
        String[] s2 = this.scores.split(",");
        s2[n-1] = s;
        this.scores = "";
        for (int i = 0; i < s2.length; i++) {
            this.scores += s2[i] + ",";
        }
        this.scores = this.scores.substring(0, this.scores.length()-1);
    }

    /**
     * Replaces the note for 1-based hole n in the same way; notes_scores must be set first.
     */
    public void setNotesScores(String s, int n) {
        String[] s2 = this.notes_scores.split(",");
        s2[n-1] = s;
        this.notes_scores = "";
        for (int i = 0; i < s2.length; i++) {
            this.notes_scores += s2[i] + ",";
        }
        this.notes_scores = this.notes_scores.substring(0, this.notes_scores.length()-1);
    }
}
