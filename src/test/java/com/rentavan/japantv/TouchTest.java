/*
 * Plays a replay through KeysTest.playing and sends touches to the activity to check the player's
 * gestures: a tap toggles the controller, a horizontal drag seeks when the finger lifts, and
 * vertical drags set volume on the right and brightness on the left. touch stamps each event with
 * the current uptime and then idles the app, so each event is handled before the next is sent.
 * drag is a down and two moves that end at the target with no up, so a test can check the overlay
 * while the finger is still down and lift it itself.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentavan.leotv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Touch on the player, and the controller's back. */
@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    private AppDriver app;

    private void playReplay() {
        app = KeysTest.playing(PlayTest.START, PlayTest.END);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        app.idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
    }

    @Test
    public void aTapTogglesTheControllerWithTheTitle() {
        playReplay();
        View controller = app.activity.findViewById(R.id.video_controller);
        // Hidden first so the tap's toggle starts from a known state.
        controller.setVisibility(View.GONE);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertTrue(controller.isShown());
        // The controller shows the title of the playing video.
        assertEquals("Evening news", ((TextView) app.activity.findViewById(R.id.controller_title)).getText().toString());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertFalse(controller.isShown());
    }

    @Test
    public void aHorizontalDragSeeksWhenTheFingerLifts() {
        playReplay();
        drag(50, 200, 250, 200);
        View overlay = app.activity.findViewById(R.id.video_progress_overlay);
        // The progress overlay shows during the drag; the seek waits for the lift, which also
        // hides it.
        assertTrue(overlay.isShown());
        touch(MotionEvent.ACTION_UP, 250, 200);
        assertFalse(overlay.isShown());
        // 200 pixels to the right at 100 ms a pixel, from position 0
        assertTrue(app.player().getVideoInfo().getVideoPath().contains("_" + (PlayTest.START + 20_000) + "-"));
    }

    @Test
    public void verticalDragsSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        playReplay();
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at a known 2 so the drag's result can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        View overlay = app.activity.findViewById(R.id.video_system_overlay);
        // x 300 lies on the right side, so this vertical drag sets volume.
        drag(300, 400, 300, 200);
        // 200 of 500 pixels up: 40 % of the 15 steps
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(overlay.isShown());
        assertTrue(((TextView) overlay).getText().toString().startsWith("Volume"));
        touch(MotionEvent.ACTION_UP, 300, 200);
        assertFalse(overlay.isShown());

        // x 20 lies on the left side, so this 100-pixel drag up sets brightness instead.
        drag(20, 400, 20, 300);
        assertEquals(0.7f, app.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(((TextView) overlay).getText().toString().startsWith("Brightness"));
    }

    @Test
    public void theControllersBackReturnsToThePortal() {
        playReplay();
        // The controller's back acts like stop: the web view shows again and currentView returns
        // to 0.
        app.activity.findViewById(R.id.controller_back).performClick();
        app.idle();
        assertEquals(View.VISIBLE, app.webView().getVisibility());
        assertEquals(0, app.last("onFireActiveView").optInt("currentView"));
    }
}
