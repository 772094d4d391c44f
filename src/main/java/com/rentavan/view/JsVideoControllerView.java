/*
 * Shows a bar with the current video's title and the media player's position and duration, plus a
 * back button that calls the control listener's onBack. Each show rereads the text from the player
 * and the VideoInfo, then arms a single delayed hide, and toggleDisplay flips between show and
 * hide. setMediaPlayer must be called before show, which reads the player without a null check.
 * End of playback is passed to the listener along with the stored VideoInfo.
 */
package com.rentavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavan.bean.VideoInfo;
import com.rentavan.leotv.R;
import com.rentavan.listener.OnVideoControlListener;
import com.rentavan.utils.StringUtils;
import com.rentavan.video.JsMediaPlayer;

/**
 * The player's bar: title, position and duration, and a back button. It hides by itself a few
 * seconds after each show.
 */
public class JsVideoControllerView extends LinearLayout {
    /**
     * Milliseconds the bar stays up after the last show before mHideRunnable hides it.
     */
    private static final int SHOW_TIMEOUT = 5000;

    private JsMediaPlayer mMediaPlayer;
    private VideoInfo mVideoInfo;
    private OnVideoControlListener mOnVideoControlListener;
    private TextView mTitle;
    private TextView mTime;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public JsVideoControllerView(Context context) {
        super(context);
        init();
    }

    public JsVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_controller, this);
        mTitle = findViewById(R.id.controller_title);
        mTime = findViewById(R.id.controller_time);
        findViewById(R.id.controller_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoControlListener != null) {
                    mOnVideoControlListener.onBack();
                }
            }
        });
    }

    public void setMediaPlayer(JsMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public void setOnVideoControlListener(OnVideoControlListener listener) {
        mOnVideoControlListener = listener;
    }

    public void show() {
        // With no VideoInfo the title is left empty rather than failing.
        mTitle.setText(mVideoInfo != null ? mVideoInfo.getVideoTitle() : "");
        mTime.setText(StringUtils.stringForTime(mMediaPlayer.getCurrentPosition()) + " / "
                + StringUtils.stringForTime(mMediaPlayer.getDuration()));
        setVisibility(VISIBLE);
        // Removing the pending hide before posting restarts the 5 s timeout, so repeated shows
        // extend the display instead of stacking several hides.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        // A pending hide is dropped so it cannot fire later against a bar that was already hidden
        // and shown again.
        removeCallbacks(mHideRunnable);
        setVisibility(GONE);
    }

    public void toggleDisplay() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /** Hands the current video to the listener, which decides what plays next. */
    public void firePlayCompletion() {
        if (mOnVideoControlListener != null) {
            mOnVideoControlListener.onPlayCompletion(mVideoInfo);
        }
    }

    /**
     * Drops a pending hide; the bar keeps whatever visibility it has.
     */
    public void release() {
        removeCallbacks(mHideRunnable);
    }
}
