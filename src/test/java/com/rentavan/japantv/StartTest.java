/*
 * Checks a cold start: the activity opens full screen with no action bar, picks MainFrameSysWeb,
 * shows the Loading overlay and starts the media server, then waits for the player's surface
 * before loading the first host.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentavan.leotv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsFullScreenAndLoadsFirstHostOnceSurfaceExists() {
        // A new process: the media server is the app's one per process.
        MainFrameBase._mediaServer = null;
        AppDriver app = new AppDriver();
        assertFalse(app.activity.getSupportActionBar().isShowing());
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(app.frame instanceof MainFrameSysWeb);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.sw_initialize_view).getVisibility());
        assertEquals("Loading", ((TextView) app.activity.findViewById(R.id.sw_initialize_info)).getText().toString());
        // Clearing the static server field first makes sure it is started in this test, so its
        // first log line is this start.
        assertEquals("stand-in started on port 29000", ShadowLog.getLogsForTag("JHMediaServer").get(0).msg);

        // Two ticks without a surface load nothing; one tick after it exists loads the first host.
        app.tick(2);
        assertNull(app.loadedUrl());
        app.createSurface();
        app.tick(1);
        assertEquals("http://node-a.example:9900?openInAPK=1", app.loadedUrl());
    }
}
