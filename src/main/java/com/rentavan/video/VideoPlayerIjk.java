/*
 * Plays a stream from a URL through ijkplayer onto a surface and reports to an OnPlayerCallback,
 * keeping its own playback state in curState instead of asking the player. openVideo releases any
 * earlier player, creates and configures a new one, registers listeners for prepared, completion,
 * info and error, then starts preparing asynchronously. Those listeners, openVideo and closeVideo
 * all change state through setCurrentState, which stores the value and tells the callback whether
 * loading is in progress.
 */
package com.rentavan.video;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.rentavan.listener.OnPlayerCallback;
import com.rentavan.utils.AppUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerIjk implements IVideoPlayer {
    private static final String TAG = "VideoPlayerIjk";

    @Override
    public int getPlayerType()
    {
        return AppUtils.VIDEOPLAYERTYPE_IJK;
    }

    private OnPlayerCallback onPlayerListener;

    private IjkMediaPlayer player;

    /**
     * These values match ExoPlayer's Player.STATE_* numbers, so getPlaybackState reports the same
     * codes from either implementation.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;
    /**
     * Changed only through setCurrentState; read by getPlaybackState.
     */
    private int curState = STATE_IDLE;

    @Override
    public void openVideo(String url, SurfaceHolder surface, Context context, OnPlayerCallback l)
    {
        onPlayerListener = l;
        // The listener is stored first, so releasing an earlier player here already reports
        // loading false to the new listener.
        closeVideo();
        if (AppUtils.OUTPUT_DEBUG)
        {
            Log.d(TAG, "open video ijk - " + url);
        }

        setCurrentState(STATE_IDLE);
        player = new IjkMediaPlayer();
        // mediacodec 0 selects software decoding, and framedrop 1 lets video frames be dropped
        // when they fall behind.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop",1 );
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);

        // With start-on-prepared 0 the player waits once prepared, so play() must call start() to
        // begin playback.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 1);
        // A short analyze duration and a small probe size cut the time spent probing the stream
        // before playback can begin.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 1000L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 8);

        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setCurrentState(STATE_READY);
                if (onPlayerListener != null)
                {
                    onPlayerListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                setCurrentState(STATE_ENDED);
                if (onPlayerListener != null)
                {
                    onPlayerListener.onCompletion();
                }
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (AppUtils.OUTPUT_DEBUG) {
                    Log.d(TAG, "onInfo: " + what + " , extra: " + extra);
                }
                if (onPlayerListener != null) {
                    // 701 moves the state to buffering and 702 back to ready, applied only while a
                    // listener is set; other codes are just logged, and the result is false.
                    if (what == 701) {
                        setCurrentState(STATE_BUFFERING);
                    } else if (what == 702) {
                        setCurrentState(STATE_READY);
                    }
                }
                return false;
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The state resets to idle and the codes are passed on unchanged; returning true
                // marks the error as handled.
                setCurrentState(STATE_IDLE);
                if (onPlayerListener != null)
                {
                    onPlayerListener.onError(what, extra);
                }
                return true;
            }
        });
        try {
            // State goes to buffering before setDataSource so the callback shows loading during
            // preparation; if any step throws, the state drops back to idle and onError(-102, 0)
            // is sent instead.
            setCurrentState(STATE_BUFFERING);
            player.setDataSource(url);
            player.setDisplay(surface);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG,"openVideo Exception: " + url + " , err: " + e.toString());
            setCurrentState(STATE_IDLE);
            if (onPlayerListener != null)
            {
                onPlayerListener.onError(-102, 0);
            }
        }
    }

    @Override
    public void closeVideo()
    {
        if (player == null)
        {
            return;
        }
        if (AppUtils.OUTPUT_DEBUG)
        {
            Log.d(TAG, "close video ijk - ");
        }
        player.stop();
        player.release();
        player = null;
        // Also tells the callback that loading has stopped.
        setCurrentState(STATE_IDLE);
    }

    @Override
    public void play()
    {
        if (player == null)
        {
            return;
        }
        player.start();
    }

    @Override
    public void stop()
    {
        if (player == null)
        {
            return;
        }
        player.stop();
    }

    @Override
    public void pause()
    {
        if (player == null)
        {
            return;
        }
        player.pause();
    }

    @Override
    public boolean isPlaying()
    {
        if (player == null)
        {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public int getPlaybackState()
    {
        if (player == null)
        {
            return 0;
        }
        // Returns the tracked curState rather than asking ijkplayer, or 0 when no player exists.
        return curState;
    }

    @Override
    public long getPlayPosition()
    {
        if (player == null)
        {
            return 0;
        }
        return player.getCurrentPosition();
    }


    /**
     * Every call, even one repeating the current state, notifies the callback: true only for
     * buffering, false for idle, ready and ended.
     */
    private void setCurrentState(int state)
    {
        curState =  state;
        if (onPlayerListener != null)
        {
            if (state != STATE_BUFFERING)
            {
                onPlayerListener.onLoadingChanged(false);
            }
            else
            {
                onPlayerListener.onLoadingChanged(true);
            }
        }
    }

    @Override
    public double getFrameRate()
    {
        // A fixed 30 is reported whatever the stream, since no frames are counted for this player.
        return 30.0;
    }

    /**
     * Left empty: no frame rate is sampled and no stall watchdog runs for this player.
     */
    @Override
    public void handleTimer()
    {

    }
}
