/*
 * Wraps one replaceable playback engine and keeps playback position and duration in the current
 * VideoInfo. setPath and setSurfaceHolder must both be called before openVideo, which closes any
 * engine and builds a new one for the video's player type. Seeking stores the target in VideoInfo
 * and reopens the whole video instead of seeking inside the engine. handleTimer copies the engine
 * position into VideoInfo, which the position and duration getters read, so those values only move
 * as the timer is driven.
 */
package com.rentavan.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.rentavan.bean.PlayStatus;
import com.rentavan.bean.VideoInfo;
import com.rentavan.listener.OnPlayerCallback;
import com.rentavan.utils.AppUtils;

public class JsMediaPlayer {

    private static final String TAG = "MediaPlayer";
    private OnPlayerCallback onPlayerListener;
    protected IVideoPlayer player;
    private VideoInfo videoInfo;
    private SurfaceHolder surfaceHolder;
    private Context _context;

    public JsMediaPlayer(Context context) {
        _context = context;
    }

    /**
     * Before any engine exists this reports the Exo type, so a caller's type check treats an
     * unopened player as Exo.
     */
    int getPlayerType(){
        if(player!=null){
            return player.getPlayerType();
        }
        return AppUtils.VIDEOPLAYERTYPE_EXO;
    }

    public void openVideo() {
        if (videoInfo != null && surfaceHolder != null) {
            // Releases the previous engine before a new one replaces it, so at most one engine is
            // open.
            closeVideo();
            if (videoInfo.getPlayerType() == AppUtils.VIDEOPLAYERTYPE_EXO) {
                player = new VideoPlayerExo();
            } else if (videoInfo.getPlayerType() == AppUtils.VIDEOPLAYERTYPE_SYS) {
                player = new VideoPlayerSys();
            } else if (videoInfo.getPlayerType() == AppUtils.VIDEOPLAYERTYPE_IJK) {
                player = new VideoPlayerIjk();
            } else {
                // Unknown types fall back by platform: Android M and older get the system player,
                // newer versions the Exo player.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    player = new VideoPlayerSys();
                } else {
                    player = new VideoPlayerExo();
                }
            }

            // The engine gets whatever listener was set before this call; a listener set later is
            // not passed on.
            player.openVideo(videoInfo.getVideoPath(), surfaceHolder, _context, onPlayerListener);
        } else {
            Log.e(TAG, "failed to open video - path == null || surfaceHolder == null");
        }
    }

    public void start() {
        if (player == null) return;
        player.play();
    }

    public void stop() {
        if (player == null) return;
        player.stop();
    }

    public void pause() {
        if (player == null || videoInfo == null) return;

        // Live streams cannot be paused; for other videos this call toggles between pause and
        // play.
        if (videoInfo.isStreamLive()) return;

        if (player.isPlaying()) {
            if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "pause");
            player.pause();
        } else {
            if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "play");
            player.play();
        }
    }

    public void closeVideo() {
        if (player == null) return;
        player.closeVideo();
        player = null;
    }

    public void setPath(VideoInfo video) {
        videoInfo = video;
    }

    public boolean isPlaying() {
        if (player == null) return false;
        return player.isPlaying();
    }

    /**
     * True only means an engine and a video exist; it does not report whether playback reached the
     * target.
     */
    public boolean seekTo(long pos) {
        if (player == null) return false;
        if (videoInfo == null) return false;
        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "SeekTo: " + pos);
        videoInfo.seekTo(pos);
        openVideo();
        return true;
    }

    /**
     * Reads VideoInfo rather than the engine, and gives 0 until an engine is open.
     */
    public long getDuration() {
        if (player == null) return 0;
        if (videoInfo == null) return 0;
        return videoInfo.getDuration();
    }

    public long getCurrentPosition() {
        if (player == null) return 0;
        if (videoInfo == null) return 0;
        return videoInfo.getCurrentPosition();
    }

    public int getBufferPercentage() {

        // Always 0; buffering progress is not reported.
        return 0;
    }

    public void setOnPlayerListener(OnPlayerCallback onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    /**
     * Leaves playStatus unchanged when no engine or no video is set.
     */
    public void takePlayStatus(PlayStatus playStatus) {
        if (player == null || videoInfo == null) return;
        playStatus.videoId = videoInfo.getVideoId();
        playStatus.videoPath = videoInfo.getVideoPath();
        playStatus.isPlaying = player.isPlaying();
        playStatus.state = player.getPlaybackState();
        playStatus.fps = player.getFrameRate();
        playStatus.duration = getDuration();
        playStatus.currentPos = getCurrentPosition();
    }

    public void handleTimer() {
        if (player != null) {
            player.handleTimer();
            if (videoInfo != null) {
                // In this class, this is the only place where VideoInfo's position is refreshed
                // from the engine.
                videoInfo.updateCurrentPosition(player.getPlayPosition());
            }
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }
}
