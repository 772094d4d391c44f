/*
 * Drives VideoPlayerExo's timer by hand against a URL that nothing serves, so no picture ever
 * comes, and checks when the stall error -101 is reported: after 71 ticks and again 72 ticks
 * later, at 143, while play is wanted, and not at all in 150 ticks once paused.
 */
package com.rentavan.video;

import static org.junit.Assert.assertEquals;

import com.rentavan.listener.OnJsPlayerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stall count behind ExoPlayer's -101. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerExoTest {
    @Test
    public void aStalledPictureIsReportedEvery72TicksWhilePlayWhenReady() {
        List<Integer> errorTicks = new ArrayList<>();
        // An array so the callback can read the current tick; any other error is recorded as its
        // code and would break the expected list.
        int[] tick = {0};
        VideoPlayerExo exo = new VideoPlayerExo();
        exo.openVideo("http://localhost:1/none.m3u8", new ShadowSurfaceView.FakeSurfaceHolder(),
                RuntimeEnvironment.getApplication(), new OnJsPlayerCallback() {
                    @Override
                    public void onError(int what, int extra) {
                        errorTicks.add(what == -101 ? tick[0] : what);
                    }
                });
        for (tick[0] = 1; tick[0] <= 143; tick[0]++) {
            exo.handleTimer();
        }
        assertEquals(Arrays.asList(71, 143), errorTicks);

        exo.pause();
        for (tick[0] = 1; tick[0] <= 150; tick[0]++) {
            exo.handleTimer();
        }
        assertEquals(2, errorTicks.size());
        exo.closeVideo();
    }
}
