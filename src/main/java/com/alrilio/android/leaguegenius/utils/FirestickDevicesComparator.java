package com.alrilio.android.leaguegenius.utils;

import com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer;

import java.util.Comparator;

/**
 * Orders players by name, ignoring case.
 */
public class FirestickDevicesComparator implements Comparator<RemoteMediaPlayer> {

    @Override
    public int compare(RemoteMediaPlayer first, RemoteMediaPlayer second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
