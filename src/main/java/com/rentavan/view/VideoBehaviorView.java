package com.rentavan.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Turns touches on the player into gestures. The first move of a drag picks its kind: mostly
 * horizontal seeks (1), vertical on the left half sets the brightness (2), on the right half the
 * volume (3). endGesture reports the kind when the finger lifts.
 */
public abstract class VideoBehaviorView extends FrameLayout implements GestureDetector.OnGestureListener {
    /** Milliseconds of video a pixel of horizontal drag moves. */
    private static final long SEEK_MS_PER_PIXEL = 100;
    /** Pixels of vertical drag that move brightness or volume over their whole range. */
    private static final float FULL_RANGE_PIXELS = 500f;

    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    private int mFingerBehavior = 0;
    private int mStartVolume;
    private float mStartBrightness;

    public VideoBehaviorView(Context context) {
        super(context);
        init(context);
    }

    public VideoBehaviorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoBehaviorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mFingerBehavior != 0) {
            endGesture(mFingerBehavior);
            mFingerBehavior = 0;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mFingerBehavior = 0;
        mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mStartBrightness = 0.5f;
        if (getContext() instanceof Activity) {
            float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            // A negative value means the window follows the system's brightness.
            if (brightness >= 0) {
                mStartBrightness = brightness;
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null) {
            return false;
        }
        if (mFingerBehavior == 0) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                mFingerBehavior = 1;
            } else if (e1.getX() < getWidth() / 2f) {
                mFingerBehavior = 2;
            } else {
                mFingerBehavior = 3;
            }
        }
        // Upward drags raise brightness and volume.
        float level = (e1.getY() - e2.getY()) / FULL_RANGE_PIXELS;
        if (mFingerBehavior == 1) {
            updateSeekUI((long) (distanceX * SEEK_MS_PER_PIXEL));
        } else if (mFingerBehavior == 2) {
            float brightness = Math.max(0.01f, Math.min(1f, mStartBrightness + level));
            if (getContext() instanceof Activity) {
                WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
                lp.screenBrightness = brightness;
                ((Activity) getContext()).getWindow().setAttributes(lp);
            }
            updateLightUI(100, (int) (brightness * 100));
        } else {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(level * max)));
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            updateVolumeUI(max, volume);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /** dx in milliseconds: a drag to the right is negative and moves the target forward. */
    public abstract void updateSeekUI(long dx);

    protected abstract void updateLightUI(int max, int current);

    protected abstract void updateVolumeUI(int max, int current);

    protected abstract void endGesture(int behaviorType);
}
