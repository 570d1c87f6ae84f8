/*
 * Declares the REST endpoints that Retrofit turns into calls once NetworkInstance.getServerAPI
 * creates the proxy. Each method returns an unexecuted Call that the caller runs with execute or
 * enqueue, and the Gson converter configured there parses the response. Most methods take the
 * session as a raw Cookie header string. Member, customer, supplemental score, round and foursome
 * ids are filled into the path.
 */
package com.torsaza.Network;

import com.torsaza.Model.CheckInData;
import com.torsaza.Model.Club;
import com.torsaza.Model.CourseData;
import com.torsaza.Model.EventData;
import com.torsaza.Model.ScoreData;
import com.torsaza.Model.Section;
import com.torsaza.Model.UserData;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ServerAPI {

    /**
     * Fetches the user by ggid; unlike the overload below it sends no cookie or credentials, only
     * source and api_version.
     */
    @GET("api/club_product/user")
    Call<UserData> getUserData(@Query("source") String android,
                               @Query("api_version") String version,
                               @Query("ggid") String ggid);

    /**
     * The relative path already contains the gcat_mobile_app=true query, and the id and league_id
     * values are inserted into the path as given.
     */
    @GET("customers/{id}/leagues/{league_id}/buttons?gcat_mobile_app=true")
    Call<JsonArray> getActionBarButtons(@Header("Cookie") String cookie, @Path(value = "id") String id, @Path(value = "league_id") String leagueId);

    /**
     * Logs in with email and password sent as query parameters. It shares its path and return type
     * with the ggid overload, so callers choose between them by argument count.
     */
    @GET("api/club_product/user")
    Call<UserData> getUserData(@Query("email") String email,
                               @Query("source") String android,
                               @Query("api_version") String version,
                               @Query("password") String password);

    @GET("api/club_product/customers/{customerId}/todays_events")
    Call<EventData> getTodaysEvents(@Header("Cookie") String cookie, @Path(value = "customerId") Integer id, @Query("member_id") Long ggid);

    /**
     * Check-in by tee: tee_id, starting_hole, checked_in_at and attester go in the query string.
     * Retrofit leaves out any query argument passed as null.
     */
    @POST("api/club_product/members/{memberId}/check_in")
    Call<CheckInData> checkIn(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Query("tee_id") Long tee_ID, @Query("starting_hole") Integer startTee, @Query("checked_in_at") String checkInTime, @Query("attester") String attestor);

    /**
     * Uses the same check_in path as checkIn, but identifies the event by round_id and returns the
     * raw JSON object.
     */
    @POST("api/club_product/members/{memberId}/check_in")
    Call<JsonObject> checkInEvent(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Query("round_id") Long rid, @Query("checked_in_at") String checkInTime);

    @GET("api/club_product/customers/{customerId}/course_details")
    Call<CourseData> getCourses(@Header("Cookie") String cookie, @Path(value = "customerId") Integer id);

    /**
     * Shares its PUT path with updateSupplementalScore; this one changes tee, attester and
     * starting hole, while the other sets a single hole's score.
     */
    @PUT("api/club_product/members/{memberId}/supplemental_scores/{supplementalScoreId}")
    Call<CheckInData> updateSupplementalScoreDetails(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Path(value = "supplementalScoreId") Long id2,
                                                     @Query("tee_id") Long tee_ID, @Query("attester") String attestor, @Query("starting_hole") Integer startTee);

    @POST("api/club_product/members/{memberId}/supplemental_scores/{supplementalScoreId}/post_score")
    Call<JsonObject> postSupplementalScore(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Path(value = "supplementalScoreId") Long id2,
                                           @Body JsonObject json);

    /**
     * Matches postSupplementalScore in path and parameters; the caller decides which score the
     * JSON body carries.
     */
    @POST("api/club_product/members/{memberId}/supplemental_scores/{supplementalScoreId}/post_score")
    Call<JsonObject> postTotalScore(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Path(value = "supplementalScoreId") Long id2,
                                           @Body JsonObject json);

    @DELETE("api/club_product/members/{memberId}/supplemental_scores/{supplementalScoreId}")
    Call<JsonObject> softDeleteCheckIn(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Path(value = "supplementalScoreId") Long id2);

    @GET("api/club_product/members/{memberId}/supplemental_scores/{supplementalScoreId}")
    Call<ScoreData> getSupplementalScore(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Path(value = "supplementalScoreId") Long id2);

    @GET("api/club_product/members/{memberId}")
    Call<Club> getHandicapIndex(@Header("Cookie") String cookie, @Path(value = "memberId") Long id);

    @PUT("api/club_product/members/{memberId}")
    Call<JsonObject> insertCdhNumber(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Query("cdh_number") Integer cdhNumber);

    @PUT("api/club_product/members/{memberId}/supplemental_scores/{supplementalScoreId}")
    Call<JsonObject> updateSupplementalScore(@Header("Cookie") String cookie, @Path(value = "memberId") Long id, @Path(value = "supplementalScoreId") Long id2, @Query("hole_position") Integer holePosition, @Query("score") Integer score);

    @GET("api/club_product/leagues/{id}/sections")
    Call<ArrayList<Section>> getSections(@Header("Cookie") String cookie, @Path(value = "id") String id);

    @GET("api/rounds/{round_id}/foursomes")
    Call<ArrayList<RetrofitFoursome>> getFoursomes(@Header("Cookie") String cookie, @Path("round_id") String id);

    /**
     * For a list argument Retrofit repeats the parameter once per element. So scores [4, 5] and
     * player_ids [11, 12] produce scores[]=4&scores[]=5&player_ids[]=11&player_ids[]=12.
     */
    @POST("api/holes")
    Call<String> postScore(@Header("Cookie") String cookie, @Query("foursome_id") Long fid, @Query("hole_number") int hole,
                           @Query("scores[]") ArrayList<Integer> scores, @Query("player_ids[]") ArrayList<Long> player_ids);

    /**
     * Posts a foursome's scores as strings, with the foursome id sent as the id query parameter,
     * again as repeated array parameters.
     */
    @POST("api/scores")
    Call<JsonPrimitive> postFoursomeScores(@Header("Cookie") String cookie, @Query("id") Integer fid, @Query("scores[]") List<String> scores, @Query("player_ids[]") List<Long> player_ids);

    /**
     * confirm_scores=true is fixed in the path, so only the two path ids vary between calls.
     */
    @POST("api/rounds/{round_id}/foursomes/{foursome_id}/set_foursome_final_scores?confirm_scores=true")
    Call<JsonPrimitive> confirmFoursomeScores(@Header("Cookie") String cookie, @Path("round_id") Long round_id, @Path("foursome_id") Long foursome_ids);

}
