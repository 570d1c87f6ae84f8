// Stand-in for the Amazon Fling SDK class com.amazon.whisperplay.fling.media.service.MediaPlayerStatus
// (a player's state and condition), which no registry serves.
package com.amazon.whisperplay.fling.media.service;

/**
 * Holds a state and condition fixed at construction, returned unchanged by the getters.
 */
public class MediaPlayerStatus {

    public enum MediaState {
        NoSource,
        PreparingMedia,
        ReadyToPlay,
        Playing,
        Paused,
        Seeking,
        Finished,
        Error
    }

    public enum MediaCondition {
        Good,
        WarningContent,
        WarningBandwidth,
        ErrorContent,
        ErrorChannel,
        ErrorUnknown
    }

    private final MediaState mState;
    private final MediaCondition mCondition;

    public MediaPlayerStatus(MediaState state, MediaCondition condition) {
        mState = state;
        mCondition = condition;
    }

    public MediaState getState() {
        return mState;
    }

    public MediaCondition getCondition() {
        return mCondition;
    }
}
