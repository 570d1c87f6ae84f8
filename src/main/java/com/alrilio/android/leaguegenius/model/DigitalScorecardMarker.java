/*
 * Gson-mapped signing state for one player on a digital scorecard: the ids this player marks for,
 * the player's own marker, and three flags for who has signed. The @SerializedName keys match the
 * JSON field names, and Serializable lets an instance travel in a Bundle or Intent.
 */
package com.alrilio.android.leaguegenius.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DigitalScorecardMarker implements Serializable {

	/**
	 * Player ids are held as strings; Gson leaves this null when the key is absent.
	 */
	@SerializedName("marker_for")
	List<String> markerFor;

	/**
	 * The boolean fields default to false when their keys are missing from the JSON.
	 */
	@SerializedName("marker_signed_score")
	boolean markerSignedScore;

	@SerializedName("player_marker")
	String playerMarker;

	@SerializedName("player_signed_score")
	boolean playerSignedScore;

	@SerializedName("your_marker_signed_as_marker")
	boolean yourMarkerSignedAsMarker;

	public List<String> getMarkerFor() {
		return markerFor;
	}

	public void setMarkerFor(List<String> markerFor) {
		this.markerFor = markerFor;
	}

	public boolean isMarkerSignedScore() {
		return markerSignedScore;
	}

	public void setMarkerSignedScore(boolean markerSignedScore) {
		this.markerSignedScore = markerSignedScore;
	}

	public String getPlayerMarker() {
		return playerMarker;
	}

	public void setPlayerMarker(String playerMarker) {
		this.playerMarker = playerMarker;
	}

	public boolean isPlayerSignedScore() {
		return playerSignedScore;
	}

	public void setPlayerSignedScore(boolean playerSignedScore) {
		this.playerSignedScore = playerSignedScore;
	}

	public boolean isYourMarkerSignedAsMarker() {
		return yourMarkerSignedAsMarker;
	}

	public void setYourMarkerSignedAsMarker(boolean yourMarkerSignedAsMarker) {
		this.yourMarkerSignedAsMarker = yourMarkerSignedAsMarker;
	}
}
