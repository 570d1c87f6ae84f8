// Stand-in for the Amazon Fling SDK class com.amazon.whisperplay.fling.media.service.MediaPlayerHostService
// (the Service a TV app extends to host a CustomMediaPlayer), which no registry serves. Nothing is
// published on a network; subclasses only supply the player and its id.
package com.amazon.whisperplay.fling.media.service;

import android.app.Service;

public abstract class MediaPlayerHostService extends Service {

    public abstract CustomMediaPlayer createServiceImplementation();

    public abstract String getPlayerId();
}
