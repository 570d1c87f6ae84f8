/*
 * Holds one LiveData list of foursomes for a round and hands loading and score posting to the
 * repository from FoursomeRepository.getInstance(). init must run before any other call, and the
 * callers pass this same LiveData to be filled.
 */
package com.alrilio.android.leaguegenius.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alrilio.android.leaguegenius.model.RetrofitFoursome;
import com.alrilio.android.leaguegenius.repository.FoursomeRepository;

import java.util.ArrayList;

public class FoursomeViewModel extends ViewModel {
    private FoursomeRepository mFoursomeRepository;
    private MutableLiveData<ArrayList<RetrofitFoursome>> mFoursomes;
    private String mRoundId;
    private String mCookies;
    private Context mContext;

    public void init(Context context, String roundId, String cookies) {
        // mFoursomes doubles as the init flag, so a later init with another round or cookies keeps
        // the first values.
        if(mFoursomes != null) { //already initialized
            return;
        }
        mContext = context;
        mFoursomeRepository = FoursomeRepository.getInstance();
        mFoursomes = new MutableLiveData<>();
        mRoundId = roundId;
        mCookies = cookies;
    }

    public LiveData<ArrayList<RetrofitFoursome>> getFoursomes() {
        return mFoursomes;
    }

    /**
     * Before init the repository field is null, so this throws.
     */
    public void callFoursomes() {
        mFoursomeRepository.callFoursomes(mFoursomes, mRoundId, mCookies);
    }

    public void getSavedFoursomes() {
        mFoursomeRepository.getSavedFoursomes(mFoursomes);
    }

    /**
     * The cookies stored by init go with each score.
     */
    public void postScore(Long scorecardId, int holeNumber, ArrayList<Long> path, ArrayList<Integer> grossScores) {
        mFoursomeRepository.postScore(mCookies, scorecardId, holeNumber, path, grossScores);
    }
}
