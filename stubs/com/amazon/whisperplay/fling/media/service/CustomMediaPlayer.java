// Stand-in for the Amazon Fling SDK interface com.amazon.whisperplay.fling.media.service.CustomMediaPlayer
// (the player a TV-side host service implements), which no registry serves.
package com.amazon.whisperplay.fling.media.service;

import java.io.IOException;

/**
 * Declares the calls a host-side player answers, from loading through playback, status and volume;
 * all but setPlayerStyle and the listener methods may throw IOException.
 */
public interface CustomMediaPlayer {

    enum PlayerSeekMode {
        Absolute,
        Relative
    }

    interface StatusListener {
        void onStatusChange(MediaPlayerStatus status, long position);
    }

    void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg) throws IOException;

    void addStatusListener(StatusListener listener);

    void removeStatusListener(StatusListener listener);

    void play() throws IOException;

    void seek(PlayerSeekMode mode, long position) throws IOException;

    void pause() throws IOException;

    void stop() throws IOException;

    void sendCommand(String command) throws IOException;

    MediaPlayerStatus getStatus() throws IOException;

    MediaPlayerInfo getMediaInfo() throws IOException;

    long getPosition() throws IOException;

    long getDuration() throws IOException;

    void setPositionUpdateInterval(long intervalMs) throws IOException;

    boolean isMimeTypeSupported(String mimeType) throws IOException;

    double getVolume() throws IOException;

    void setVolume(double volume) throws IOException;

    boolean isMute() throws IOException;

    void setMute(boolean mute) throws IOException;

    void setPlayerStyle(String styleJson);
}
