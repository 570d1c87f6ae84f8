/*
 * Supplies the media player object behind PlayerService for the fling media service library. Each
 * CustomMediaPlayer method returns at once without acting: commands and setters ignore their
 * arguments, and getStatus and getMediaInfo return null. Position, duration and volume read 0, and
 * the MIME and mute queries return false. Status listeners are not stored, so none is ever
 * notified.
 */
package com.alrilio.android.leaguegenius.service;

import android.media.MediaPlayer;

import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;

import java.io.IOException;

public class Player implements CustomMediaPlayer {

    private MediaPlayer mPlayer;

    @Override
    public void setMediaSource(String s, String s1, boolean b, boolean b1) throws IOException {

    }

    @Override
    public void addStatusListener(StatusListener statusListener) {

    }

    @Override
    public void play() throws IOException {

    }

    @Override
    public void seek(PlayerSeekMode playerSeekMode, long l) throws IOException {

    }

    @Override
    public void pause() throws IOException {

    }

    @Override
    public void stop() throws IOException {

    }

    @Override
    public void sendCommand(String s) throws IOException {

    }

    /**
     * Callers must handle a null status, since no status object is ever built.
     */
    @Override
    public MediaPlayerStatus getStatus() throws IOException {
        return null;
    }

    @Override
    public MediaPlayerInfo getMediaInfo() throws IOException {
        return null;
    }

    @Override
    public long getPosition() throws IOException {
        return 0;
    }

    @Override
    public long getDuration() throws IOException {
        return 0;
    }

    @Override
    public void setPositionUpdateInterval(long l) throws IOException {

    }

    @Override
    public void removeStatusListener(StatusListener statusListener) {

    }

    /**
     * Every MIME type is reported as unsupported.
     */
    @Override
    public boolean isMimeTypeSupported(String s) throws IOException {
        return false;
    }

    @Override
    public double getVolume() throws IOException {
        return 0;
    }

    @Override
    public void setVolume(double v) throws IOException {

    }

    @Override
    public boolean isMute() throws IOException {
        return false;
    }

    @Override
    public void setMute(boolean b) throws IOException {

    }

    @Override
    public void setPlayerStyle(String s) {

    }
}
