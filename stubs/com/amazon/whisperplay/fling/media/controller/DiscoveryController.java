// Stand-in for the Amazon Fling SDK class com.amazon.whisperplay.fling.media.controller.DiscoveryController,
// which no registry serves. Instead of searching the network it always "finds" one TV, the
// in-memory StandInTvPlayer "Living Room TV" (one per process, so it keeps what was flung to it),
// and reports it to the listener on the main thread.
package com.amazon.whisperplay.fling.media.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DiscoveryController {

    public interface IDiscoveryListener {
        void playerDiscovered(RemoteMediaPlayer player);

        void playerLost(RemoteMediaPlayer player);

        void discoveryFailure();
    }

    static final StandInTvPlayer LIVING_ROOM_TV = new StandInTvPlayer("Living Room TV");

    private final Handler mHandler;

    public DiscoveryController(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void start(String playerId, final IDiscoveryListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.playerDiscovered(LIVING_ROOM_TV);
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
