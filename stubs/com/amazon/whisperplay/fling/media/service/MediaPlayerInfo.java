// Stand-in for the Amazon Fling SDK class com.amazon.whisperplay.fling.media.service.MediaPlayerInfo
// (description of the loaded media), which no registry serves. The app only names the type.
package com.amazon.whisperplay.fling.media.service;

public class MediaPlayerInfo {
}
