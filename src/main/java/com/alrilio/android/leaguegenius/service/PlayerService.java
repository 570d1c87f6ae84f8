/*
 * Hosts the fling media player: each createServiceImplementation call returns a new Player, the
 * player is advertised under a fixed id, and onBind returns null.
 */
package com.alrilio.android.leaguegenius.service;

import android.content.Intent;
import android.os.IBinder;

import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerHostService;

public class PlayerService extends MediaPlayerHostService {
    @Override
    public CustomMediaPlayer createServiceImplementation() {
        CustomMediaPlayer player = new Player();
        return player;
    }

    @Override
    public String getPlayerId() {
        return "com.alrilio.android.leaguegenius";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
