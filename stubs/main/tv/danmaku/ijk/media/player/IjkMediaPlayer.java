// Stand-in for ijkplayer's IjkMediaPlayer (a native media player, which no registry serves). It
// decodes nothing: prepareAsync opens the data source's URL on a background thread and reports on
// the main looper, onPrepared when it answers 200 and onError(1, -1004) otherwise; the position is
// the time played since start, paused time excluded. Options are taken and ignored.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.net.HttpURLConnection;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    /**
     * The completion and info listeners are stored but never called here, whereas ijkplayer calls
     * them when playback ends or reports buffering and rendering events.
     */
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private String mDataSource;
    private volatile boolean mReleased;
    private boolean mPlaying;
    private long mPlayedMs;
    private long mStartedAt;

    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    /**
     * The surface is ignored, so nothing is drawn, unlike ijkplayer, which renders video into it.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void prepareAsync() {
        final String source = mDataSource;
        new Thread() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                    conn.setConnectTimeout(5000);
                    code = conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    code = -1;
                }
                final boolean ok = code == 200;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        if (ok) {
                            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                        } else if (mOnErrorListener != null) {
                            mOnErrorListener.onError(IjkMediaPlayer.this, 1, -1004);
                        }
                    }
                });
            }
        }.start();
    }

    public void start() {
        if (!mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlayedMs = getCurrentPosition();
            mPlaying = false;
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        stop();
        mReleased = true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        return mPlaying ? mPlayedMs + SystemClock.elapsedRealtime() - mStartedAt : mPlayedMs;
    }
}
