// Stand-in for the Amazon Fling SDK interface com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer
// (a discovered TV player driven through futures), which no registry serves.
package com.amazon.whisperplay.fling.media.controller;

import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;

import java.util.concurrent.Future;

public interface RemoteMediaPlayer {

    interface FutureListener<V> {
        void futureIsNow(Future<V> future);
    }

    interface AsyncFuture<V> extends Future<V> {
        void getAsync(FutureListener<V> listener);
    }

    String getName();

    AsyncFuture<Void> setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg);

    AsyncFuture<MediaPlayerStatus> getStatus();
}
