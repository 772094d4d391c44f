/*
 * Full-screen activity that hands almost all work to a web-based frame. On API 23 and below it
 * builds the Crosswalk frame, and on later versions it builds the system WebView frame. Touch and
 * key events reach the frame before the normal view dispatch, and the frame is torn down before
 * the activity itself.
 */
package com.rentavan.japantv;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.rentavan.utils.AppUtils;

public class MainActivity extends AppCompatActivity

{
    private static final String TAG = "MainActivity";
    private MainFrameBase _frame = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and full-screen flags are set here, before the frame sets its content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            _frame = new MainFrameXWalkWeb(getApplicationContext(), this);
        }
        else
        {
            _frame = new MainFrameSysWeb(getApplicationContext(), this);
        }

        boolean isPad = AppUtils.isPad(this.getApplicationContext());
        _frame.onCreate(isPad);
    }


    // 返回 true，事件处理中止，不再传递；返回 false，事件继续传递
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // If the frame returns true, super is skipped and no view receives the touch.
        return _frame.handleTouchEvent(motionEvent) || super.dispatchTouchEvent(motionEvent);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        return _frame.handleKeyEvent(event, action, keyCode) || super.dispatchKeyEvent(event);
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

	@Override
    protected void onDestroy() {
        // The frame is destroyed and dropped before super.onDestroy, so later dispatches cannot
        // reach a destroyed frame.
        if (_frame != null) {
            _frame.onDestroy();
            _frame = null;
        }
        super.onDestroy();
    }
}
