package com.alrilio.android.leaguegenius.utils;

import com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;
import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.service.DeviceStatus;
import com.alrilio.android.leaguegenius.ui.LaunchShowsActivity;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * Receives one player's status answer: records it, with the time it arrived, in
 * LaunchShowsActivity.deviceStatusHash under the player's name, and sets the row's icon the way
 * a fresh status does (a check while "Playing", none otherwise). A failed request records
 * nothing, so the player's status goes stale.
 */
public class FireTvStatusListener implements RemoteMediaPlayer.FutureListener<MediaPlayerStatus> {

    private final String mDeviceName;
    private final LaunchShowsActivity mActivity;

    public FireTvStatusListener(String deviceName, LaunchShowsActivity activity) {
        mDeviceName = deviceName;
        mActivity = activity;
    }

    @Override
    public void futureIsNow(Future<MediaPlayerStatus> result) {
        MediaPlayerStatus status;
        try {
            status = result.get();
        } catch (Exception e) {
            return;
        }
        if (status == null || status.getState() == null) {
            return;
        }
        String state = status.getState().toString();
        LaunchShowsActivity.deviceStatusHash.put(mDeviceName, new DeviceStatus(mDeviceName, state, new Date()));
        mActivity.setStatusIcon(mDeviceName, "Playing".equals(state) ? R.drawable.sign_check : 0, false);
    }
}
