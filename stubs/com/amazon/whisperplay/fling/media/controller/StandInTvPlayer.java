// Stand-in for a TV reached through the Amazon Fling SDK: an in-memory RemoteMediaPlayer named
// "Living Room TV". It keeps the last media source and a state; every future is already complete
// when returned.
package com.amazon.whisperplay.fling.media.controller;

import android.util.Log;

import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus.MediaCondition;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus.MediaState;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An in-memory player that stores the last source and switches to Playing or ReadyToPlay by
 * autoPlay, while getStatus reports that state with condition Good; getAsync calls its listener at
 * once on the caller's thread, and cancel never succeeds.
 */
class StandInTvPlayer implements RemoteMediaPlayer {

    private static final String TAG = "StandInTvPlayer";

    private final String mName;
    private String mSource;
    private MediaState mState = MediaState.NoSource;

    StandInTvPlayer(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public AsyncFuture<Void> setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg) {
        synchronized (this) {
            mSource = source;
        }
        Log.i(TAG, mName + " loads " + source);
        changeState(autoPlay ? MediaState.Playing : MediaState.ReadyToPlay);
        return new Done<Void>(null, null);
    }

    @Override
    public synchronized AsyncFuture<MediaPlayerStatus> getStatus() {
        return new Done<MediaPlayerStatus>(new MediaPlayerStatus(mState, MediaCondition.Good), null);
    }

    private synchronized void changeState(MediaState state) {
        mState = state;
    }

    /** A future that is complete from the start, holding either a value or a failure. */
    private static class Done<V> implements AsyncFuture<V> {
        private final V mValue;
        private final Throwable mFailure;

        Done(V value, Throwable failure) {
            mValue = value;
            mFailure = failure;
        }

        @Override
        public void getAsync(FutureListener<V> listener) {
            listener.futureIsNow(this);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() throws ExecutionException {
            if (mFailure != null) {
                throw new ExecutionException(mFailure);
            }
            return mValue;
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
