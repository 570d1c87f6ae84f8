/*
 * Fetches the foursomes of one tournament round through a Retrofit service, keeps the last
 * non-null response in memory and pushes it into LiveData that the caller supplies. getInstance
 * gives every caller the same repository, so all callers share the cached list. callFoursomes
 * refreshes the cache asynchronously, and getSavedFoursomes replays it without a network call.
 * postScore sends one hole's scores and then edits the matching cached foursome in place; until a
 * fetch succeeds the cache is null, and both of these methods tolerate that.
 */
package com.alrilio.android.leaguegenius.repository;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.torsaza.Network.NetworkInstance;
import com.torsaza.Network.ServerAPI;
import com.alrilio.android.leaguegenius.model.RetrofitFoursome;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FoursomeRepository {

    private static FoursomeRepository instance;
    private ArrayList<RetrofitFoursome> mFoursomes;

    /**
     * Obtained once, when the single instance is constructed, and reused for every request.
     */
    private ServerAPI retrofitService = NetworkInstance.getNetworkInstance().getServerAPI();

    public static FoursomeRepository getInstance(){
        if (instance == null) {
            instance = new FoursomeRepository();
        }
        return instance;
    }

    // delivers the cached foursomes, if any
    public void getSavedFoursomes(MutableLiveData<ArrayList<RetrofitFoursome>> foursomes){
        if (mFoursomes != null) {
            foursomes.setValue(mFoursomes);
        }
    }

    /**
     * The request passes roundId before tournId; the result arrives later on the callback, so the
     * LiveData changes only after this method has returned.
     */
    public void callFoursomes(final MutableLiveData<ArrayList<RetrofitFoursome>> foursomes, String tournId, String roundId) {

        retrofitService.getFoursomes(roundId, tournId).enqueue(new Callback<ArrayList<RetrofitFoursome>>() {
            @Override
            public void onResponse(Call<ArrayList<RetrofitFoursome>> call, Response<ArrayList<RetrofitFoursome>> response) {
                Log.v("Foursome Call", "success");
                // A null body leaves both the cache and the LiveData as they were.
                if(response.body() != null) {
                    // caching the foursomes
                    mFoursomes = response.body();
                    // posting foursomes
                    foursomes.setValue(mFoursomes);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<RetrofitFoursome>> call, Throwable t) {
                // Failures are only logged, so observers keep whatever value they already had.
                Log.v("Foursome Call", "failure");
            }
        });
    }

    public void postScore(String key, Long foursomeId, int activeHole, ArrayList<Long> golferIds, ArrayList<Integer> grossScores){

        // The cache is patched only after a successful HTTP response arrives.
        // Nothing changes on a network failure.
        retrofitService.postScore(key, foursomeId, activeHole, grossScores, golferIds).enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.isSuccessful()) {
                Log.e("Score Post", "error status " + response.code());
                return;
            }

            // a first score of zero is stored as -1
            if (grossScores.get(0) == 0) {
                grossScores.set(0,-1);
            }

            // The cached id is compared as a string, so the long is converted first: 42 becomes
            // "42". activeHole is one-based, so hole 1 patches index 0. Every matching entry is
            // updated, and a null cache skips the loop entirely.
            for (int i = 0; mFoursomes != null && i < mFoursomes.size() ; i++) {
                if (mFoursomes.get(i).getFoursome().getId().equals(String.valueOf(foursomeId))) {
                    mFoursomes.get(i).getFoursome().updateScores(activeHole-1,golferIds,grossScores);
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            Log.e("Score Post", "failure", t);
        }
        });
    }
}
