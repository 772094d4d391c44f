/*
 * Checks how show moves the seek target: from hidden it starts at the position, while shown it
 * goes on from the last target, and it stays within 0 and the duration.
 */
package com.rentavan.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seek target that keys and drags move. */
@RunWith(RobolectricTestRunner.class)
public class JsVideoProgressOverlayTest {
    @Test
    public void theTargetStartsAtThePositionAndStaysWithinTheVideo() {
        JsVideoProgressOverlay overlay = new JsVideoProgressOverlay(RuntimeEnvironment.getApplication());
        overlay.hide();
        // From hidden: 60 000 − (−30 000) = 90 000.
        overlay.show(-30_000, 60_000, 120_000);
        assertEquals(90_000, overlay.getTargetProgress());
        // Still shown, so from 90 000: 90 000 + 60 000 = 150 000, held at the 120 000 end.
        overlay.show(-60_000, 0, 120_000);
        assertEquals(120_000, overlay.getTargetProgress());
        // 120 000 − 300 000 is below 0, so 0.
        overlay.show(300_000, 0, 120_000);
        assertEquals(0, overlay.getTargetProgress());
        overlay.hide();
        // Hidden again, so from the position: 50 000 − 10 000 = 40 000, shown as 00:40 of 02:00.
        overlay.show(10_000, 50_000, 120_000);
        assertEquals(40_000, overlay.getTargetProgress());
        assertEquals("00:40 / 02:00", overlay.getText().toString());
    }
}
