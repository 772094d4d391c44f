package com.rentavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentavan.utils.StringUtils;

/**
 * Shows the seek target and the duration while a seek is being set up.
 */
public class JsVideoProgressOverlay extends TextView {
    private long mTargetProgress = 0;

    public JsVideoProgressOverlay(Context context) {
        super(context);
    }

    public JsVideoProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first call after hide starts from currentPosition. Each call moves the target by -dx,
     * kept within 0..duration.
     */
    public void show(long dx, long currentPosition, long duration) {
        if (getVisibility() != VISIBLE) {
            mTargetProgress = currentPosition;
        }
        mTargetProgress = Math.max(0, Math.min(duration, mTargetProgress - dx));
        setText(StringUtils.stringForTime(mTargetProgress) + " / " + StringUtils.stringForTime(duration));
        setVisibility(VISIBLE);
    }

    public long getTargetProgress() {
        return mTargetProgress;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
