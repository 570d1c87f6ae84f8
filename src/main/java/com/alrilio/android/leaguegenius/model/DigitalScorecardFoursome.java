/*
 * Holds one foursome's digital scorecard: per-hole par, yards and labels as strings, the players,
 * and a "notes" player whose marker-for ids pick out the marker list. Hole getters take 1-based
 * hole numbers. setPar and setYards must be called before setTotals, which caches the out, in and
 * overall sums. setPlayerNotes must be called before createMarkerList. addPlayer also raises a
 * flag when a player's scoring regime contains "x".
 */
package com.alrilio.android.leaguegenius.model;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class DigitalScorecardFoursome {

	/**
	 * Becomes true once any added player's regime contains "x" and is never reset to false.
	 */
	public boolean isScoringRegimeArray = false;
	private ArrayList<String> yards = new ArrayList<String>();
	private ArrayList<String> par = new ArrayList<String>();
	private ArrayList<String> hole_labels = new ArrayList<String>();
	private ArrayList<DigitalScorecardPlayer> mPlayers = new ArrayList<DigitalScorecardPlayer>();
	/**
	 * Stays null until createMarkerList runs.
	 */
	private ArrayList<DigitalScorecardPlayer> mMarkerList;

	private DigitalScorecardPlayer mPlayerNotes;

	private long foursome_id = 0;
	
	private int shotgun_hole = 0;
	private int totalParIn, totalParOut, totalPar;
	private int totalYdsIn, totalYdsOut, totalYds;
	
	/**
	 * Keeps each player whose id, as a string, appears in the notes player's marker-for list; this
	 * throws if setPlayerNotes was not called first.
	 */
	public void createMarkerList() {
		mMarkerList = new ArrayList<DigitalScorecardPlayer>();
		for (DigitalScorecardPlayer player : mPlayers) {
			if (mPlayerNotes.getMarkerFor().contains(
					String.valueOf(player.getId()))) {
				mMarkerList.add(player);
			}
		}
	}

	public void setPlayerNotes(DigitalScorecardPlayer playerNotes) {
		mPlayerNotes = playerNotes;
	}

	public void setPar(String par) {
		// "4,3,5" becomes ["4","3","5"]; parts are not trimmed, so "4, 3" leaves " 3", which
		// setTotals cannot parse.
		this.par = new ArrayList<String>(Arrays.asList(par.split(",")));
	}

	/**
	 * Appends rather than replaces, so calling this twice doubles the labels.
	 */
	public void setHoleLabels(JSONArray holeLabels) throws JSONException {
		for (int i = 0; i < holeLabels.length(); i++) {
			this.hole_labels.add(holeLabels.getString(i));
		}
	}

	public void setShotgunHole(int shotgun_hole) {
		this.shotgun_hole = shotgun_hole;
	}

	public void setYards(String yards) {
		this.yards = new ArrayList<String>(Arrays.asList(yards.split(",")));
	}

	public void addPlayer(DigitalScorecardPlayer player) {
		if (player.getScoringRegimeArray().contains("x")) {
			isScoringRegimeArray = true;
		}
		mPlayers.add(player);
	}

	public void setFoursomeId(long foursomeId) {
		this.foursome_id = foursomeId;
	}

	/**
	 * Needs at least 18 numeric entries in both par and yards. Indexes 0 to 8 sum into the out
	 * totals and 9 to 17 into the in totals, with -1 counted as 0. E.g. all pars 4 except a -1 at
	 * hole 1 gives out 32, in 36 and total 68.
	 */
	public void setTotals() {

		int parValue = 0, parInTotal = 0, parOutTotal = 0;
		int ydsValue = 0, ydsInTotal = 0, ydsOutTotal = 0;
		for (int i = 0; i < 18; i++) {
			if (i < 9) {
				parValue = Integer.valueOf(par.get(i)) == -1 ? 0 : Integer
						.valueOf(par.get(i));
				parOutTotal += parValue;

				ydsValue = Integer.valueOf(yards.get(i)) == -1 ? 0 : Integer
						.valueOf(yards.get(i));
				ydsOutTotal += ydsValue;
			} else {
				parValue = Integer.valueOf(par.get(i)) == -1 ? 0 : Integer
						.valueOf(par.get(i));
				parInTotal += parValue;

				ydsValue = Integer.valueOf(yards.get(i)) == -1 ? 0 : Integer
						.valueOf(yards.get(i));
				ydsInTotal += ydsValue;
			}
		}
		this.totalParIn = parInTotal;
		this.totalParOut = parOutTotal;
		this.totalPar = totalParIn + totalParOut;
		this.totalYdsIn = ydsInTotal;
		this.totalYdsOut = ydsOutTotal;
		this.totalYds = totalYdsIn + totalYdsOut;
	}

	public int getShotgunHole() {
		return shotgun_hole;
	}

	public long getFoursomeId() {
		return foursome_id;
	}

	public DigitalScorecardPlayer getPlayerNotes() {
		return mPlayerNotes;
	}

	/**
	 * Hole 1 maps to index 0; hole 0 or a hole past the list end throws.
	 */
	public String getPar(int hole) {
		return par.get(hole - 1);
	}

	public String getHoleLabel(int hole) {
		return hole_labels.get(hole - 1);
	}

	public String getYards(int hole) {
		return yards.get(hole - 1);
	}
	
	public ArrayList<DigitalScorecardPlayer> getMarkerList() {
		return mMarkerList;
	}

	public ArrayList<DigitalScorecardPlayer> getFoursomePlayers() {
		return mPlayers;
	}

	public int getTotalParIn() {
		return totalParIn;
	}

	public int getTotalParOut() {
		return totalParOut;
	}

	public int getTotalPar() {
		return totalPar;
	}

	public int getTotalYdsIn() {
		return totalYdsIn;
	}

	public int getTotalYdsOut() {
		return totalYdsOut;
	}

	public int getTotalYds() {
		return totalYds;
	}
}
