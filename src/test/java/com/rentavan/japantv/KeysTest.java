/*
 * Tests remote keys through AppDriver. BACK on the portal is passed to the page until repeated
 * presses bring an exit prompt and then end the process. A held UP repeats its report on the 200
 * ms timer, and a held RIGHT grows its seek step, which is applied shortly after release. OK
 * pauses replays but not live streams, and BACK on the player closes it and returns to the portal.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.rentavan.leotv.R;
import com.rentavan.view.JsVideoProgressOverlay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Remote keys, and BACK on the player. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    static final String PATH = "http://localhost:8080/news.m3u8";

    /**
     * Registers video 5 with a duration of 3 600 000 ms and plays it with player type 2; a start
     * and end of 0 make it live.
     */
    static AppDriver playing(long start, long end) {
        PlayTest.sysMedia("5", PATH, start, end, 3_600_000, 0);
        AppDriver app = AppDriver.ready();
        app.play("5", PATH, start, end, 2);
        return app;
    }

    @Test
    public void backOnThePortalTellsThePageThenExitsAfterRepeatedPresses() {
        AppDriver app = AppDriver.ready();
        for (int i = 0; i < 3; i++) {
            app.press(KeyEvent.KEYCODE_BACK);
        }
        JSONObject key = app.last("onFireKeydown");
        assertEquals("BACK", key.optString("keyCode"));
        // With no video playing, the key is reported with videoId -1.
        assertEquals("-1", key.optString("videoId"));
        assertEquals(3, app.answers("onFireKeydown").size());
        // Three presses bring no toast; the fourth shows the exit prompt and the fifth ends the
        // process with status 0.
        assertNull(ShadowToast.getLatestToast());
        app.press(KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Press again to exit"));
        assertEquals(0, AppDriver.exitStatusOf(() -> app.press(KeyEvent.KEYCODE_BACK)));
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void upHeldOnThePlayerRepeatsEveryOnePointTwoSeconds() {
        AppDriver app = playing(0, 0);
        app.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("UP", app.last("onFireKeydown").optString("keyCode"));
        assertEquals("5", app.last("onFireKeydown").optString("videoId"));
        // Six 200 ms ticks make 1.2 s with no repeat yet; the seventh tick brings the second
        // report.
        app.tick(6);
        assertEquals(1, app.answers("onFireKeydown").size());
        app.tick(1);
        assertEquals(2, app.answers("onFireKeydown").size());
        app.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        // After release, ten more ticks add no report.
        app.tick(10);
        assertEquals(2, app.answers("onFireKeydown").size());
    }

    @Test
    public void rightHeldOnAReplaySeeksInGrowingStepsAppliedAfterRelease() {
        AppDriver app = playing(PlayTest.START, PlayTest.END);
        JsVideoProgressOverlay overlay = app.activity.findViewById(R.id.video_progress_overlay);
        assertTrue(app.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The first press alone moves the target 30 s from position 0, and the overlay shows it
        // against the hour-long duration.
        assertEquals(30_000, overlay.getTargetProgress());
        assertEquals("00:30 / 1:00:00", overlay.getText().toString());
        // 31 ticks span 6.2 s of holding, so the steps add up to 3 × 30 + 3 × 120 + 300 = 750 s.
        app.tick(31);
        // 30 s at 0, 1 and 2 s, 120 s at 3, 4 and 5 s, 300 s at 6 s
        assertEquals(750_000, overlay.getTargetProgress());
        app.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two ticks after release the path still begins at START; two more and it begins 750 000
        // ms later, so the seek lands a short delay after release.
        app.tick(2);
        assertTrue(app.player().getVideoInfo().getVideoPath().contains("_" + PlayTest.START + "-"));
        app.tick(2);
        assertTrue(app.player().getVideoInfo().getVideoPath().contains("_" + (PlayTest.START + 750_000) + "-"));
        assertFalse(overlay.isShown());
    }

    @Test
    public void okPausesAndResumesAReplayButNotALiveStream() {
        AppDriver app = playing(PlayTest.START, PlayTest.END);
        assertTrue(app.player().getMediaPlayer().isPlaying());
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(app.player().getMediaPlayer().isPlaying());
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.player().getMediaPlayer().isPlaying());

        // Switching to a live stream of the same id: OK now leaves it playing.
        PlayTest.sysMedia("5", PATH, 0, 0, 3_600_000, 0);
        app.play("5", PATH, 0, 0, 2);
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.player().getMediaPlayer().isPlaying());
    }

    @Test
    public void backOnThePlayerReturnsToThePortal() {
        AppDriver app = playing(0, 0);
        app.press(KeyEvent.KEYCODE_BACK);
        assertEquals(0, app.last("onFireActiveView").optInt("currentView"));
        // No backend remains after BACK, so the player was closed rather than hidden.
        assertNull(app.backend());
    }
}
