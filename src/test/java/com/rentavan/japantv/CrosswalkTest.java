/*
 * Runs the app as Android 6.0 and checks that MainActivity builds the Crosswalk frame and loads
 * the first portal host there. It then checks that load progress reaches the progress bar and that
 * the web view appears once the page reports its core loaded. It also checks that a file request
 * is answered and that BACK is left unhandled by the web view.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.rentavan.leotv.R;
import com.rentavan.utils.JHWalkView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The Crosswalk frame on Android 6.0 and below. */
@RunWith(RobolectricTestRunner.class)
public class CrosswalkTest {
    /**
     * SDK_INT is a static field, so it is set back to 35 after each test to keep the Android 6
     * value from leaking into other tests.
     */
    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void theCrosswalkFrameServesThePortalOnAndroid6() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        // The SDK must be lowered before the activity is built, because the frame type is fixed
        // when it is created.
        AppDriver app = new AppDriver();
        assertTrue(app.frame instanceof MainFrameXWalkWeb);
        app.createSurface();
        app.tick(1);
        JHWalkView web = app.activity.findViewById(R.id.xw_webview);
        assertEquals(PortalTest.FIRST_HOST, web.getUrl());
        // Progress from the web view's resource client is mirrored in the startup progress bar: 60
        // in, 60 shown.
        web.getResourceClient().onProgressChanged(web, 60);
        assertEquals(60, ((ProgressBar) app.activity.findViewById(R.id.xw_initialize_progress)).getProgress());

        app.page("onP2PCoreLoadCompleted");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.xw_initialize_view).getVisibility());
        // A file absent from storage is answered with the textContent given, here "none".
        app.page("onFireLoadData", "fileName", "missing.txt", "textContent", "none");
        assertEquals("none", AppDriver.answer(web.getLastScript()).optString("fileContent"));
        assertFalse(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
