package com.rentavan.japantv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentavan.leotv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: MainActivity under Robolectric, with the host doing only its part
 * (creating the player's surface and running the main looper while the app's own timer ticks).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Action bar showing: " + activity.getSupportActionBar().isShowing()
                + ", full screen: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", overlay: " + ((TextView) activity.findViewById(R.id.sw_initialize_info)).getText());
        AppDriver.createSurface(activity);
        WebView web = activity.findViewById(R.id.sw_web_view);
        for (int i = 0; i < 50 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Portal URL loaded: " + shadowOf(web).getLastLoadedUrl());
    }
}
