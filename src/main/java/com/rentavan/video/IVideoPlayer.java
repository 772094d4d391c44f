/*
 * Contract for a playback engine. JsMediaPlayer picks an implementation for each video and opens
 * it on a surface holder with a callback. It then drives play, pause and periodic timer ticks
 * through it.
 */
package com.rentavan.video;

import android.content.Context;
import android.view.SurfaceHolder;

import com.rentavan.listener.OnPlayerCallback;

public interface IVideoPlayer {
    void openVideo(final String path, final SurfaceHolder holder, final Context context, final OnPlayerCallback callback);

    void closeVideo();

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    double getFrameRate();

    long getPlayPosition();

    int getPlaybackState();

    int getPlayerType();

    void handleTimer();
}
