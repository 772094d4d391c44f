/*
 * Crosswalk view that passes every key event to its superclass except the back key.
 */
package com.rentavan.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.xwalk.core.XWalkView;

public class JHWalkView extends XWalkView {

    public JHWalkView(Context context) {
        super(context);
    }

    public JHWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JHWalkView(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back events, both down and up, return false without reaching the web content, so they
        // stay unhandled for the enclosing views or activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

}
