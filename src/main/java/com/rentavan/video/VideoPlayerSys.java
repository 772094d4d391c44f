/*
 * Plays a URL through Android's MediaPlayer behind IVideoPlayer and keeps its own coarse state
 * (IDLE, BUFFERING, READY or ENDED) from MediaPlayer's callbacks. openVideo closes any previous
 * player, builds a new one, wires its prepared, completion, info and error listeners, and starts
 * asynchronous preparation. Those listeners update the state and forward events to the
 * OnPlayerCallback given at open, and every state change also tells that callback whether loading
 * is in progress. While no player is open the transport methods do nothing and the queries answer
 * false or 0.
 */
package com.rentavan.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.rentavan.listener.OnPlayerCallback;
import com.rentavan.utils.AppUtils;

/**
 * Wraps Android's MediaPlayer, with the same local states as VideoPlayerIjk.
 */
public class VideoPlayerSys implements IVideoPlayer {
    private static final String TAG = "VideoPlayerSys";

    @Override
    public int getPlayerType()
    {
        return AppUtils.VIDEOPLAYERTYPE_SYS;
    }

    private OnPlayerCallback onPlayerListener;

    private MediaPlayer player;

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;
    /**
     * Only setCurrentState writes this, so each change also reaches the listener.
     */
    private int curState = STATE_IDLE;

    @Override
    public void openVideo(String url, SurfaceHolder surface, Context context, OnPlayerCallback l)
    {
        onPlayerListener = l;
        // The new listener is stored before the old player is closed, so the IDLE set while
        // closing already reports loading false to it.
        closeVideo();
        if (AppUtils.OUTPUT_DEBUG)
        {
            Log.d(TAG, "open video sys - " + url);
        }

        setCurrentState(STATE_IDLE);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The state becomes READY before the callback runs, so onPrepared arrives after
                // onLoadingChanged(false).
                setCurrentState(STATE_READY);
                if (onPlayerListener != null)
                {
                    onPlayerListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setCurrentState(STATE_ENDED);
                if (onPlayerListener != null)
                {
                    onPlayerListener.onCompletion();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (AppUtils.OUTPUT_DEBUG) {
                    Log.d(TAG, "onInfo: " + what + " , extra: " + extra);
                }
                // Only the start and end of buffering change the state; every other info code is
                // just logged, and returning false leaves it unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setCurrentState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setCurrentState(STATE_READY);
                }
                return false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setCurrentState(STATE_IDLE);
                if (onPlayerListener != null)
                {
                    onPlayerListener.onError(what, extra);
                }
                // Handled, so no completion follows the error.
                return true;
            }
        });
        try {
            // BUFFERING is set before the data source, so the listener sees loading true during
            // preparation; a throw from any of these calls drops back to IDLE.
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
                // An open failure goes through the same onError path as a MediaPlayer error, with
                // what -102 and extra 0.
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
            Log.d(TAG, "close video sys - ");
        }
        // release() is valid in every state, where stop() is not (preparing, error).
        player.release();
        // Clearing the field makes every other method a no-op until the next openVideo.
        player = null;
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
            // 0 matches none of the STATE_ constants, so a caller can tell "no player" apart from
            // IDLE.
            return 0;
        }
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
     * Notifies the listener on every change: true for BUFFERING, false for any other state.
     */
    private void setCurrentState(int state)
    {
        curState = state;
        if (onPlayerListener != null)
        {
            onPlayerListener.onLoadingChanged(state == STATE_BUFFERING);
        }
    }

    @Override
    public double getFrameRate()
    {
        // A fixed value, as for VideoPlayerIjk: MediaPlayer counts no frames.
        return 30.0;
    }

    /**
     * No stall detection here, so -101 is never reported from this player.
     */
    @Override
    public void handleTimer()
    {

    }
}
