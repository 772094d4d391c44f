/*
 * View that stacks a video surface, a loading spinner, seek and system overlays, an ads notice and
 * a controller, and drives a JsMediaPlayer through them. setPathAndPlay hands the video to the
 * player and the controller, then reopens playback. surfaceCreated supplies the holder the player
 * needs, and the player callback starts playback once prepared and toggles the loading state. An
 * outside caller must call fireEventTimer periodically to count down the loading timeout and
 * refresh the position. setOnVideoControlListener must be called before any loading change or
 * error, since those paths call the listener without a null check.
 */
package com.rentavan.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavan.bean.PlayStatus;
import com.rentavan.bean.VideoInfo;
import com.rentavan.leotv.R;
import com.rentavan.listener.OnPlayerCallback;
import com.rentavan.listener.OnVideoControlListener;
import com.rentavan.utils.AppUtils;
import com.rentavan.view.JsVideoControllerView;
import com.rentavan.view.JsVideoProgressOverlay;
import com.rentavan.view.JsVideoSystemOverlay;
import com.rentavan.view.VideoBehaviorView;

// video view
public class JsPlayer extends VideoBehaviorView {
    private static final String TAG = "JHPlayer";

    private SurfaceView surfaceView;
    private View loadingView;
    private JsVideoControllerView mediaController;
    private JsVideoProgressOverlay progressView;
    private JsVideoSystemOverlay systemView;
    private JsMediaPlayer mMediaPlayer;
    private OnVideoControlListener _onVideoControlListener;
    private TextView mNoticeAds;
    /**
     * Makes the controller appear at the first loading spinner after each setPathAndPlay; the
     * first showLoading clears it.
     */
    private boolean _firstPlayFlag = true;
    /**
     * Loading countdown in timer ticks. It is positive while armed, -1 after hideLoading, and 0 at
     * start or right after a timeout fires; the next tick from 0 drops it to -1.
     */
    private int _loadingTimerCount = 0;

    /**
     * Captured when the surface is created and restored when the device returns to portrait.
     */
    private int initWidth, initHeight; // default width and height

    public JsPlayer(Context context) {
        super(context);
        init(context);
    }

    public JsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JsPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // init the player view
    private void init(Context context) {
        // Inflating with this view as root makes the layout's children findable below.
        LayoutInflater.from(getContext()).inflate(R.layout.video_view, this);

        surfaceView = findViewById(R.id.video_surface);
        loadingView = findViewById(R.id.video_loading);
        progressView = findViewById(R.id.video_progress_overlay);
        systemView = findViewById(R.id.video_system_overlay);
        mediaController = findViewById(R.id.video_controller);
        mNoticeAds = findViewById(R.id.notice_ads);

        // Must run after mediaController is looked up, since it uses it. It must also run before
        // the surface callback is added, so mMediaPlayer exists when surfaceCreated runs.
        initPlayer(context);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "surfaceCreated");
                initWidth = getWidth();
                initHeight = getHeight();
                if (mMediaPlayer != null) {
                    // openVideo only logs an error until a holder has been set here.
                    mMediaPlayer.setSurfaceHolder(surfaceHolder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                if (AppUtils.OUTPUT_DEBUG)
                    Log.d(TAG, "surfaceChanged - format " + format + " , " + width + "x" + height);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "surfaceDestroyed");
            }
        });
    }

    // player init
    private void initPlayer(Context context) {
        mMediaPlayer = new JsMediaPlayer(context);
        mMediaPlayer.setOnPlayerListener(new OnPlayerCallback() {
            @Override
            public void onPrepared() {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "PlayerCallback:onPrepared");
                // Playback starts automatically once the engine reports it is prepared.
                mMediaPlayer.start();
            }

            @Override
            public void onCompletion() {
                Log.d(TAG, "PlayerCallback:onCompletion");
                mediaController.firePlayCompletion();
            }

            @Override
            public void onError(int what, int extra) {
                // -101 is ignored while the loading timer is still running
                if (what == -101 && _loadingTimerCount != -1) return;
                // A -101 is also dropped at the initial count of 0, before any loading; once
                // hideLoading sets -1, a -101 arrives here like any other code.
                firePlayError(what, extra);
            }

            @Override
            public void onLoadingChanged(boolean isShowLoading) {
                Log.d(TAG, "PlayerCallback:onLoadingChanged - " + isShowLoading);
                if (isShowLoading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        });
        mediaController.setMediaPlayer(mMediaPlayer);
    }

    // counts down the loading timeout and drives the player timer
    public void fireEventTimer(final int timeCount) {
        // Trace with LoadingShowTimeOut 50: showLoading sets 50, and the 50th tick reaches 0,
        // hides loading (count -1) and skips handleTimer for that tick. Starting from 0, one tick
        // moves the count to -1 without firing.
        if (_loadingTimerCount >= 0) {
            if (--_loadingTimerCount == 0) {
                hideLoading();
                // Exo engines are not reported as failed on timeout; other engines get error -100.
                if (mMediaPlayer.getPlayerType() != AppUtils.VIDEOPLAYERTYPE_EXO){
                    firePlayError(-100, 0);
                }
                return;
            }
        }

        // Runs on every tick except the one where the timeout fires.
        if (mMediaPlayer != null) mMediaPlayer.handleTimer();
    }

    // start play
    public void startPlay() {
        // Closes any engine and hides the surface, which is then shown again before opening.
        stopPlay();

        surfaceView.setVisibility(View.VISIBLE);
        mMediaPlayer.openVideo();
    }

    public void stopPlay() {

        mMediaPlayer.closeVideo();

        surfaceView.setVisibility(View.GONE);
    }

    // play Video
    public void setPathAndPlay(final VideoInfo video) {
        if (video == null) return;

        _firstPlayFlag = true;

        mMediaPlayer.setPath(video);
        // The controller keeps the VideoInfo that getVideoInfo and retryPlay read back.
        mediaController.setVideoInfo(video);

        // Clears any seek overlay left from the previous video.
        progressView.hide();
        startPlay();
    }

    public VideoInfo getVideoInfo() {
        return mediaController.getVideoInfo();
    }

    public void takePlayStatus(PlayStatus playStatus) {
        if (mMediaPlayer == null) return;
        mMediaPlayer.takePlayStatus(playStatus);
    }

    public void onDestroy() {
        mMediaPlayer.closeVideo();
        mediaController.release();
    }

    //////////////////////////////////////////////////////////////////////

    // update Notice ads
    public void updateNoticeAds(String value) {
        mNoticeAds.setText(value);
        // value must not be null; an empty string hides the notice and any other text shows it.
        if (value.isEmpty()) {
            mNoticeAds.setVisibility(View.GONE);
        } else {
            mNoticeAds.setVisibility(View.VISIBLE);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // base override
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap shows or hides the controller before the base gesture handling.
        mediaController.toggleDisplay();
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void endGesture(int behaviorType) {
        // As the logs label them, type 1 ends a bottom gesture and applies the pending seek, while
        // types 2 and 3 end left or right gestures and hide the volume or brightness overlay.
        // Other types are ignored.
        switch (behaviorType) {
            case 1:
                Log.d(TAG, "endGesture: bottom");
                applySeekUI();
                break;
            case 2:
            case 3:
                Log.d(TAG, "endGesture: left right");
                systemView.hide();
                break;
        }
    }

    @Override
    public void updateSeekUI(long dx) {
        // The progress overlay gets the drag offset with the current position and duration to show
        // the seek target, and the controller is shown alongside it.
        progressView.show(dx, mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
        mediaController.show();
    }

    public void applySeekUI() {
        // Both overlays stay visible when seekTo refuses because no engine or no video is set.
        if (mMediaPlayer.seekTo(progressView.getTargetProgress())) {
            progressView.hide();
            mediaController.hide();
        }
    }

    @Override
    protected void updateVolumeUI(int max, int current) {
        systemView.show(JsVideoSystemOverlay.SystemType.VOLUME, max, current);
    }

    @Override
    protected void updateLightUI(int max, int current) {
        systemView.show(JsVideoSystemOverlay.SystemType.BRIGHTNESS, max, current);
    }

    // set the player's callback
    public void setOnVideoControlListener(OnVideoControlListener onVideoControlListener) {
        _onVideoControlListener = onVideoControlListener;
        mediaController.setOnVideoControlListener(onVideoControlListener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the size captured at surface creation; any other orientation fills the
        // parent.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getLayoutParams().width = initWidth;
            getLayoutParams().height = initHeight;
        } else {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void showLoading() {
        _onVideoControlListener.onPlayWaitLoad();

        if (_firstPlayFlag) {
            mediaController.show();
        }
        _firstPlayFlag = false;

        loadingView.setVisibility(View.VISIBLE);
        // Arms the timeout; each later fireEventTimer call counts it down until hideLoading
        // disarms it.
        _loadingTimerCount = JsGlobalConfig.LoadingShowTimeOut;
    }

    private void hideLoading() {
        _onVideoControlListener.onPlayStopLoad();

        loadingView.setVisibility(View.GONE);
        // -1 disarms the countdown and lets -101 errors reach the listener.
        _loadingTimerCount = -1;
    }

    private void firePlayError(int what, int extra) {
        // Logs the position at failure before forwarding both codes to the listener.
        Log.d(TAG, "PlayerCallback:onError - [" + what + "," + extra + "] - pos " + mMediaPlayer.getCurrentPosition());
        _onVideoControlListener.onPlayError(what, extra);
    }

    public JsMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void pause() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.pause();
    }

    public void retryPlay() {
        Log.d(TAG, "retry play");

        // If forwardSeek(5000) returns true, the listener handles the replay as a completion; if
        // it returns false, or there is no video, the current video is reopened instead.
        boolean isRepeat = false;
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null)
            isRepeat = videoInfo.forwardSeek(5000);
        //发送OnPlayCompletion 消息自己处理重播
        if (isRepeat) {
            _onVideoControlListener.onPlayCompletion(videoInfo);
        } else {
            mMediaPlayer.openVideo();
        }
    }
}
