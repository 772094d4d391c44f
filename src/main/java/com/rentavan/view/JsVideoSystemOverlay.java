/*
 * Shows a volume or brightness level as a whole percentage of its maximum, and hides on request.
 */
package com.rentavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the volume or brightness level while a side drag changes it.
 */
public class JsVideoSystemOverlay extends TextView {
    public enum SystemType { VOLUME, BRIGHTNESS }

    public JsVideoSystemOverlay(Context context) {
        super(context);
    }

    public JsVideoSystemOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(SystemType type, int max, int current) {
        String name = (type == SystemType.VOLUME) ? "Volume" : "Brightness";
        // Integer division truncates, so current 7 of max 15 gives 700 / 15 = 46%; a max of 0
        // would throw ArithmeticException.
        setText(name + " " + (current * 100 / max) + "%");
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
