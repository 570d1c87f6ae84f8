/*
 * Fetches every foursome of one round from the server and turns the JSON into rows for foursomes,
 * players and tees, plus several static caches. getNetworkRequest builds the URL, the request
 * calls back onContentReady with the body, and onContentReady fills the value lists, the per-hole
 * page and banner maps, and the digital scorecard model. buildContentProviderOperations is then
 * expected to run after parsing, replacing the round's stored players, tees and foursomes with the
 * parsed rows unless parsing failed. The static fields are shared by every instance, so the last
 * parse or construction decides what other code sees in them.
 */
package com.alrilio.android.leaguegenius.client;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrilio.android.leaguegenius.model.DigitalScorecardFoursome;
import com.alrilio.android.leaguegenius.model.DigitalScorecardPlayer;
import com.alrilio.android.leaguegenius.network.ContentRequest;
import com.alrilio.android.leaguegenius.network.NetworkRequest;
import com.alrilio.android.leaguegenius.provider.GeniusModel;
import com.alrilio.android.leaguegenius.ui.digital_scorecards.DigitalScorecardsDescriptionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the foursomes of a round, with their players and tees, into
 * content provider operations.
 */
public class FoursomeHandler extends GeniusApi.RemoteHandler implements
        ContentRequest.OnContentReadyListener {
    /**
     * Static map from foursome id to that foursome's map of hole number (1 to 18) to the JSONArray
     * under that key in "mobile_pages"; entries are overwritten per foursome id on each parse and
     * never removed here.
     */
    public static HashMap<Long, HashMap> hole_pages_hash = new HashMap<Long, HashMap>();
    /**
     * Static map from foursome id to its map of hole number (1 to 18) to banner text; a key
     * missing from "mobile_banners" is stored as an empty string because optString is used.
     */
    public static HashMap<Long, HashMap> hole_mobile_banners_hash = new HashMap<Long, HashMap>();

    /**
     * Template whose %d is filled with the round id in getNetworkRequest; the constructor may
     * replace it or append a query string, so it is per instance and not static.
     */
    private String URL_FOURSOMES = GeniusApi.URL_BASE + "rounds/%d/foursomes";

    /**
     * Static, so each new handler replaces the list that other code reads through this field.
     */
    public static List<ContentValues> mFoursomesValues;
    public static List<ContentValues> mPlayersValues;
    /**
     * Replaced with a fresh object at the start of each successful read in onContentReady, and
     * filled only with players of the foursome the scorecard screen is showing.
     */
    public static DigitalScorecardFoursome digitalScorecardFoursome = new DigitalScorecardFoursome();
    private List<ContentValues> mTeesValues;
    private long mRoundId;
    /**
     * Set when a JSONException aborts parsing, so buildContentProviderOperations emits nothing and
     * the stored round data is left as it was.
     */
    private boolean mParseFailed;

    /**
     * activityName must not be null because equals is called on it. For "foursomes_activity" the
     * URL asks for editable data and any checkpoint id is ignored; otherwise a nonzero checkpoint
     * adds a filter, so round 42 with checkpoint 7 requests
     * rounds/42/foursomes?pace_of_play_checkpoint_id=7.
     */
    public FoursomeHandler(long roundId, String activityName, long paceOfPlayCheckPointId) {
		if (activityName.equals("foursomes_activity")) {
			URL_FOURSOMES = GeniusApi.URL_BASE + "rounds/%d/foursomes?can_edit=true";
		} else if (paceOfPlayCheckPointId != 0) {
			URL_FOURSOMES += "?pace_of_play_checkpoint_id=" + paceOfPlayCheckPointId;
		}
        mRoundId = roundId;
        mFoursomesValues = new ArrayList<ContentValues>();
        mPlayersValues = new ArrayList<ContentValues>();
        mTeesValues = new ArrayList<ContentValues>();
    }

    /** {@inheritDoc} */
    @Override
    public List<Uri> getChangeNotificationUris() {
        // Both the foursome table and the round table are notified, since the batch deletes rows
        // through round-scoped URIs and inserts new foursome rows.
        final List<Uri> uris = new ArrayList<Uri>();
        uris.add(GeniusModel.Foursome.CONTENT_URI);
        uris.add(GeniusModel.Round.CONTENT_URI);
        return uris;
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<ContentProviderOperation> buildContentProviderOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // An empty list rather than null, so the caller applies no changes after a failed parse.
        if (mParseFailed) {
            return operations;
        }

        // The three deletes come before every insert so that the round's old players, tees and
        // foursomes are gone before the freshly parsed rows are written; reversing this would
        // delete the new rows.
        final Uri uri = GeniusModel.Round.buildRoundPlayersUri(mRoundId);
        operations.add(ContentProviderOperation.newDelete(uri).build());

        operations.add(ContentProviderOperation.newDelete(GeniusModel.Round.buildRoundTeesUri(mRoundId)).build());

        operations.add(ContentProviderOperation.newDelete(GeniusModel.Round.buildRoundFoursomesUri(mRoundId)).build());

        // Foursome rows are inserted before player rows and tee rows, in the order the server
        // listed them.
        for (ContentValues foursomesValue : mFoursomesValues) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GeniusModel.Foursome.CONTENT_URI)
                    .withValues(foursomesValue);
            operations.add(builder.build());
        }

        for (ContentValues playersValue : mPlayersValues) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GeniusModel.Player.CONTENT_URI)
                    .withValues(playersValue);
            operations.add(builder.build());
        }

        for (ContentValues teesValue : mTeesValues) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GeniusModel.Tee.CONTENT_URI)
                    .withValues(teesValue);
            operations.add(builder.build());
        }
        return operations;
    }

    /** {@inheritDoc} */
    @SuppressLint("DefaultLocale")
    @Override
    public NetworkRequest getNetworkRequest() {
        // Only the round id fills the template; any query string added in the constructor has no
        // format specifier, so it passes through unchanged.
        final String generatedUrl = String.format(URL_FOURSOMES, mRoundId);
        return new ContentRequest(generatedUrl, this);
    }

    /** {@inheritDoc} */
    @Override
    public void onContentReady(String content) {
        // Null or empty content leaves every list, map and flag as it was, including mParseFailed.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            mParseFailed = false;
            // Only the foursome list is cleared here; the player and tee lists keep whatever was
            // added before this call.
            mFoursomesValues.clear();
            
            digitalScorecardFoursome = new DigitalScorecardFoursome();
            
            // Any JSONException from a required field in any foursome or player aborts the whole
            // parse, leaving the rows collected so far in the lists but marking the parse failed.
            final JSONArray foursomes = new JSONArray(content);
            for (int i = 0; i < foursomes.length(); ++i) {
            	final HashMap<Integer,JSONArray> hole_pages_hash_foursome = new HashMap<Integer,JSONArray>();
            	final HashMap<Integer,String> hole_mobile_banners_hash_foursome = new HashMap<Integer,String>();

                final JSONObject rawFoursome = foursomes.getJSONObject(i);
                final JSONObject jsonFoursome = rawFoursome.getJSONObject("foursome");

                final long foursomeId = jsonFoursome.getLong("id");
                final ContentValues foursomeValues = new ContentValues();
                foursomeValues.put("foursome_round_id", mRoundId);
                foursomeValues.put("foursome_id", foursomeId);
                // Booleans are stored as 1 or 0; can_edit, last_hole_mobile, shotgun_hole,
                // foursome_order, course_name, hole and tee_at are required and throw if absent.
                foursomeValues.put("can_edit", jsonFoursome.getBoolean("can_edit") ? 1 : 0);
                foursomeValues.put("last_hole_mobile", jsonFoursome.getInt("last_hole_mobile"));
                foursomeValues.put("shotgun_hole", jsonFoursome.getInt("shotgun_hole"));
                foursomeValues.put("foursome_position", jsonFoursome.getInt("foursome_order"));
                foursomeValues.put("foursome_course_name", jsonFoursome.getString("course_name"));
                foursomeValues.put("foursome_hole", jsonFoursome.getString("hole"));
                foursomeValues.put("tee_time", jsonFoursome.getString("tee_at"));
                // is_completed is optional, so a missing or non-boolean value just leaves the
                // column unset.
                try {
                	foursomeValues.put("is_completed", jsonFoursome.getBoolean("is_completed"));
                } catch(Exception e) {
                	
				}
                if (jsonFoursome.getBoolean("real_time_mode")) {
                	foursomeValues.put("real_time_mode", 1);
                } else {
                	foursomeValues.put("real_time_mode", 0);
                }
                boolean set_pace_of_play = false;
                // The pace_of_play object is read as if its keys were "0", "1", ... up to its key
                // count minus one, and the values are joined in that index order; a missing index,
                // a non-object value or an absent key makes the catch leave the column as an empty
                // string via the flag below.
                try{
                    JSONObject jObject = jsonFoursome.getJSONObject("pace_of_play");
                    jObject.keys();
                    JSONArray jArray = new JSONArray();
                    for(int pot=0;pot<jsonFoursome.getJSONObject("pace_of_play").names().length();pot++){
                         jArray.put(jObject.get(String.valueOf(pot)));
                    }
                	foursomeValues.put("pace_of_play", intArrayToString(jArray, ','));
                	set_pace_of_play = true;
                } catch(Exception e) {
                	
                }
                if (!set_pace_of_play) {
                	foursomeValues.put("pace_of_play", "");
                }
                // extra_holes is read as text and reparsed as an array of objects; their
                // actual_hole_number values are joined, so entries 19 and 20 give "19,20", while
                // an empty array or any error gives "".
                try{
                    JSONArray jArray = new JSONArray(jsonFoursome.getString("extra_holes"));
                    
                    if (jArray.length() == 0) {
                    	foursomeValues.put("extra_holes", "");
                    } else {
                		String extra_holes_str = "";
                		for(int ix = 0; ix < jArray.length(); ++ix) {
                			extra_holes_str += ((JSONObject)jArray.get(ix)).getString("actual_hole_number") + ",";
                		}
                		foursomeValues.put("extra_holes", extra_holes_str.substring(0, extra_holes_str.length() - 1)); //Removed trailing comma
                	}
                } catch(Exception e) {
                	foursomeValues.put("extra_holes", "");
                }
                //Mobile pages
                
                final JSONObject jMobilePages = jsonFoursome.getJSONObject("mobile_pages");
                // All eighteen keys "1" to "18" are required and must hold arrays; a missing hole
                // throws and fails the whole parse.
                final JSONArray j_1 = jMobilePages.getJSONArray("1");
                final JSONArray j_2 = jMobilePages.getJSONArray("2");
                final JSONArray j_3 = jMobilePages.getJSONArray("3");
                final JSONArray j_4 = jMobilePages.getJSONArray("4");
                final JSONArray j_5 = jMobilePages.getJSONArray("5");
                final JSONArray j_6 = jMobilePages.getJSONArray("6");
                final JSONArray j_7 = jMobilePages.getJSONArray("7");
                final JSONArray j_8 = jMobilePages.getJSONArray("8");
                final JSONArray j_9 = jMobilePages.getJSONArray("9");
                final JSONArray j_10 = jMobilePages.getJSONArray("10");
                final JSONArray j_11 = jMobilePages.getJSONArray("11");
                final JSONArray j_12 = jMobilePages.getJSONArray("12");
                final JSONArray j_13 = jMobilePages.getJSONArray("13");
                final JSONArray j_14 = jMobilePages.getJSONArray("14");
                final JSONArray j_15 = jMobilePages.getJSONArray("15");
                final JSONArray j_16 = jMobilePages.getJSONArray("16");
                final JSONArray j_17 = jMobilePages.getJSONArray("17");
                final JSONArray j_18 = jMobilePages.getJSONArray("18");
                
                hole_pages_hash_foursome.put(1, j_1);
                hole_pages_hash_foursome.put(2, j_2);
                hole_pages_hash_foursome.put(3, j_3);
                hole_pages_hash_foursome.put(4, j_4);
                hole_pages_hash_foursome.put(5, j_5);
                hole_pages_hash_foursome.put(6, j_6);
                hole_pages_hash_foursome.put(7, j_7);
                hole_pages_hash_foursome.put(8, j_8);
                hole_pages_hash_foursome.put(9, j_9);
                hole_pages_hash_foursome.put(10, j_10);
                hole_pages_hash_foursome.put(11, j_11);
                hole_pages_hash_foursome.put(12, j_12);
                hole_pages_hash_foursome.put(13, j_13);
                hole_pages_hash_foursome.put(14, j_14);
                hole_pages_hash_foursome.put(15, j_15);
                hole_pages_hash_foursome.put(16, j_16);
                hole_pages_hash_foursome.put(17, j_17);
                hole_pages_hash_foursome.put(18, j_18);
                // The per-foursome map is built fresh for each foursome, so foursomes never share
                // an inner map.
                hole_pages_hash.put(foursomeId, hole_pages_hash_foursome);
                
                final JSONObject jMobileBanners = jsonFoursome.getJSONObject("mobile_banners");
                final String mb_1 = jMobileBanners.optString("1");
                final String mb_2 = jMobileBanners.optString("2");
                final String mb_3 = jMobileBanners.optString("3");
                final String mb_4 = jMobileBanners.optString("4");
                final String mb_5 = jMobileBanners.optString("5");
                final String mb_6 = jMobileBanners.optString("6");
                final String mb_7 = jMobileBanners.optString("7");
                final String mb_8 = jMobileBanners.optString("8");
                final String mb_9 = jMobileBanners.optString("9");
                final String mb_10 = jMobileBanners.optString("10");
                final String mb_11 = jMobileBanners.optString("11");
                final String mb_12 = jMobileBanners.optString("12");
                final String mb_13 = jMobileBanners.optString("13");
                final String mb_14 = jMobileBanners.optString("14");
                final String mb_15 = jMobileBanners.optString("15");
                final String mb_16 = jMobileBanners.optString("16");
                final String mb_17 = jMobileBanners.optString("17");
                final String mb_18 = jMobileBanners.optString("18");
                hole_mobile_banners_hash_foursome.put(1, mb_1);
                hole_mobile_banners_hash_foursome.put(2, mb_2);
                hole_mobile_banners_hash_foursome.put(3, mb_3);
                hole_mobile_banners_hash_foursome.put(4, mb_4);
                hole_mobile_banners_hash_foursome.put(5, mb_5);
                hole_mobile_banners_hash_foursome.put(6, mb_6);
                hole_mobile_banners_hash_foursome.put(7, mb_7);
                hole_mobile_banners_hash_foursome.put(8, mb_8);
                hole_mobile_banners_hash_foursome.put(9, mb_9);
                hole_mobile_banners_hash_foursome.put(10, mb_10);
                hole_mobile_banners_hash_foursome.put(11, mb_11);
                hole_mobile_banners_hash_foursome.put(12, mb_12);
                hole_mobile_banners_hash_foursome.put(13, mb_13);
                hole_mobile_banners_hash_foursome.put(14, mb_14);
                hole_mobile_banners_hash_foursome.put(15, mb_15);
                hole_mobile_banners_hash_foursome.put(16, mb_16);
                hole_mobile_banners_hash_foursome.put(17, mb_17);
                hole_mobile_banners_hash_foursome.put(18, mb_18);
                hole_mobile_banners_hash.put(foursomeId, hole_mobile_banners_hash_foursome);
                
                
                // The tee is optional; without it the foursome row has no tee id and no tee row is
                // queued.
                final JSONObject teeObject = jsonFoursome.optJSONObject("tee");
                if (teeObject != null) {
                    final long teeId = teeObject.getLong("id");
                    foursomeValues.put("foursome_tee_id", teeId);
                    final ContentValues teeValues = new ContentValues();
                    teeValues.put("tee_id", teeId);
                    teeValues.put("tee_name", teeObject.getString("full_name"));
                    // Pars, yardages and handicaps become comma-separated integer strings, with
                    // nulls or non-integers as -1, while hole_labels keeps the array's JSON text.
                    teeValues.put("tee_pars", intArrayToString(teeObject.getJSONArray("par"), ','));
                    teeValues.put("tee_yardages", intArrayToString(teeObject.getJSONArray("yardage"), ','));
                    teeValues.put("tee_handicaps", intArrayToString(teeObject.getJSONArray("handicap"), ','));
                    teeValues.put("hole_labels", String.valueOf(teeObject.getJSONArray("hole_labels")));
                    mTeesValues.add(teeValues);
                }
                // The foursome row is added only after its tee handling, so foursome_tee_id is
                // already in the values when the row is queued.
                mFoursomesValues.add(foursomeValues);

                final JSONArray players = jsonFoursome.getJSONArray("players");
                for (int j = 0; j < players.length(); ++j) {
                    final JSONObject jPlayer = players.getJSONObject(j);
                    final ContentValues playerValues = new ContentValues();
                    playerValues.put("position", jPlayer.getInt("position"));
                    playerValues.put("player_foursome_id", foursomeId);
                    playerValues.put("player_id", jPlayer.getLong("id"));
                    // team_name and team_color are set together; if either is missing, both are
                    // reset to empty strings, even if team_name had been read.
                    try {
                    	playerValues.put("team_name", jPlayer.getString("team_name"));
                        playerValues.put("team_color", jPlayer.getString("team_color"));
					} catch (Exception e) {
						playerValues.put("team_name", "");
	                    playerValues.put("team_color", "");
					}
                    
                    playerValues.put("player_name", jPlayer.getString("name"));
                    playerValues.put("last_name", jPlayer.getString("last_name"));
                    playerValues.put("scores", intArrayToString(jPlayer.getJSONArray("score_array"), ','));
                    playerValues.put("scoring_regime_array", String.valueOf(jPlayer.getJSONArray("scoring_regime_array")));
                    playerValues.put("usga_index", jPlayer.getString("usga_index"));
                    playerValues.put("course_handicap", jPlayer.getString("course_handicap"));
                    // par is optional per player, using optJSONArray; a missing array becomes an
                    // empty string because the helper treats null input as empty.
                    playerValues.put("pars", intArrayToString(jPlayer.optJSONArray("par"), ','));
                    playerValues.put("strokes", intArrayToString(jPlayer.getJSONArray("strokes"), ','));
                    // These three arrays are converted with the float helper, so each element must
                    // be a Double; nulls and other types are written as -1.
                    playerValues.put("dots_by_hole", floatArrayToString(jPlayer.getJSONArray("dots_by_hole"), ','));//Double
                    playerValues.put("half_handicap_by_hole", floatArrayToString(jPlayer.getJSONArray("half_handicap_by_hole"), ','));//Double
                    playerValues.put("combined_dots_by_hole", floatArrayToString(jPlayer.getJSONArray("combined_dots_by_hole"), ','));//Double
                    playerValues.put("player_verified", jPlayer.getString("player_verified"));
                    
                    // The server may send previous_score as null, which getString returns as the
                    // text "null"; that case and a missing key both become "".
                    try {
                        final String s = jPlayer.getString("previous_score");            
                        playerValues.put("previous_score", s.equals("null") ? "" : jPlayer.getString("previous_score"));
    				} catch(Exception e) {
    					playerValues.put("previous_score", "");
    				}
                    
                    // Null entries in extra_scores become -1 so positions are kept, so [4, null,
                    // 5] is stored as "4,-1,5"; an empty array or any error gives "".
                    try{
                    	JSONArray jArray = new JSONArray(jPlayer.getString("extra_scores"));
                        if (jArray.length() == 0) {
                        	playerValues.put("extra_scores", "");
                        } else {
                    		String extra_scores_str = "";
                    		for(int ix = 0; ix < jArray.length(); ++ix) {
                    			if(String.valueOf(jArray.get(ix)).equals("null")) {
                    				extra_scores_str += "-1,";
                    			} else {
	                    			extra_scores_str += jArray.get(ix) + ",";
                    			}
                    		}
                    		playerValues.put("extra_scores", extra_scores_str.substring(0, extra_scores_str.length() - 1)); //Removed trailing comma
                    	}
                    } catch(Exception e) {
                    	playerValues.put("extra_scores", "");
                    }

                    //Build marker scores
                    if (DigitalScorecardsDescriptionActivity.mFoursomeId != 0 && DigitalScorecardsDescriptionActivity.mFoursomeId == foursomeId) {
                        final ArrayList<String> marker_for = new ArrayList<String>();
                        boolean marker_signed = false;
                        boolean player_signed = false;
                        boolean your_marker_signed_as_marker = false;
                        String player_marker = "";
                        // Each marker flag defaults to false and is read on its own, so one
                        // missing flag does not reset the others; all three columns are written
                        // only if the digital_scorecard_markers object exists.
                        try {
	                        final JSONObject markers = jPlayer.getJSONObject("digital_scorecard_markers");
							try {
								marker_signed = markers.getBoolean("marker_signed_score");
							} catch(Exception e) {
								
							}
							try {
								player_signed = markers.getBoolean("player_signed_score");
							} catch(Exception e) {
								
							}
							try {
								your_marker_signed_as_marker = markers.getBoolean("your_marker_signed_as_marker");
							} catch(Exception e) {
								
							}
	                    	playerValues.put("marker_signed_score", marker_signed);
	                    	playerValues.put("player_signed_score", player_signed);
	                    	playerValues.put("your_marker_signed_as_marker", your_marker_signed_as_marker);
							try {
								JSONArray markers_array = markers.getJSONArray("marker_for");
								for(int markers_i = 0; markers_i < markers_array.length(); ++markers_i) {
									marker_for.add(markers_array.get(markers_i).toString());
								}
							} catch(Exception e) {
								// A failure part way through leaves no partial marker_for list;
								// the player is then treated as marker for nobody.
								marker_for.clear();
							}
							try {
								player_marker = markers.getString("player_marker");
							} catch(Exception e) {
								
							}
                        } catch(Exception e) {

                        }
                        
                    	// The current player's id is compared as text with the selected player id.
                    	// That player also fills the foursome-level fields and a notes entry, and
                    	// is added again below as an ordinary player like everyone else in the
                    	// foursome.
                    	if (DigitalScorecardsDescriptionActivity.mCurrentPlayerId.equals(String.valueOf(jPlayer.getLong("id")))) {
                			digitalScorecardFoursome.setShotgunHole(jsonFoursome.getInt("shotgun_hole"));
	                        digitalScorecardFoursome.setFoursomeId(foursomeId);
	                    	if (teeObject != null) {
	                    	digitalScorecardFoursome.setYards(intArrayToString(teeObject.getJSONArray("yardage"), ','));
	                    	digitalScorecardFoursome.setPar(intArrayToString(teeObject.getJSONArray("par"), ','));
	                    	digitalScorecardFoursome.setHoleLabels(teeObject.getJSONArray("hole_labels"));
	                    	}
                    		// Failures building the notes player are ignored, so a missing
                    		// notes_score_array here leaves notes unset without failing the parse.
                    		try {
	                    		final DigitalScorecardPlayer dsp_you = new DigitalScorecardPlayer(playerValues,marker_for,player_marker,intArrayToString(teeObject != null ? teeObject.getJSONArray("handicap") : null, ','));
	                    		dsp_you.setNotesScores(intArrayToString(jPlayer.getJSONArray("notes_score_array"), ','));
	                    		digitalScorecardFoursome.setPlayerNotes(dsp_you);
                    		} catch(Exception e) {
	                    		
	                    	}
                    	}
                    	// Unlike the notes entry above, this is outside any inner try, so a
                    	// missing notes_score_array for a player in the selected foursome fails
                    	// the whole parse.
                    	final DigitalScorecardPlayer dsp = new DigitalScorecardPlayer(playerValues,marker_for,player_marker,intArrayToString(teeObject != null ? teeObject.getJSONArray("handicap") : null, ','));
                    	dsp.setNotesScores(intArrayToString(jPlayer.getJSONArray("notes_score_array"), ','));
                    	digitalScorecardFoursome.addPlayer(dsp);
                    }
                    // Each player row is queued after any scorecard entry is built, so the marker
                    // columns set above are included in the inserted row.
                    mPlayersValues.add(playerValues);
                }
            }
        } catch (JSONException e1) {
            mParseFailed = true;
            Log.e("GTG", "Error parsing JSON", e1);
        }
    }

    /**
     * Joins a JSON array into text with the given separator. A null array gives "", JSON null or
     * any element that is not an Integer gives -1, so [4, null, "x"] gives "4,-1,-1".
     */
    private static String intArrayToString(JSONArray input, char split) throws JSONException {
        final StringBuilder builder = new StringBuilder();
        if (input != null) {
            for (int i = 0; i < input.length(); ++i) {
            	try {
            		Object currentElement = input.get(i);
	                if(JSONObject.NULL.equals(currentElement)) {
	                	builder.append(-1);
	                } else {
	                	builder.append((Integer)currentElement);
	                }
				} catch (Exception e) {
					builder.append(-1);
				}
                builder.append(split);
            }
            // Every element, the last one included, is followed by a separator, so the last
            // character is removed; for an empty array nothing is removed and "" is returned.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }
    
    /**
     * Same as intArrayToString except that elements must be Double to be copied; JSON null or any
     * other type is written as -1, so [1.5, null] gives "1.5,-1".
     */
    private static String floatArrayToString(JSONArray input, char split) throws JSONException {
        final StringBuilder builder = new StringBuilder();
        if (input != null) {
            for (int i = 0; i < input.length(); ++i) {
            	try {
	            	Object currentElement = input.get(i);
	                if(JSONObject.NULL.equals(currentElement)) {
	                	builder.append(-1);
	                } else {
	                	builder.append((Double)currentElement);
	                }
				} catch (Exception e) {
					builder.append(-1);
				}
            	builder.append(split);
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }
    
}
