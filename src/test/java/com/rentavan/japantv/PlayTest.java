/*
 * Drives the app through play requests from the page under Robolectric and checks which player
 * backend opens, what the page is told, and how errors, timeouts, retries and stop behave. Streams
 * come either from a LocalServer serving a playlist or from Robolectric's MediaPlayer, where
 * sysMedia registers duration, preparation delay, errors or exceptions for the exact path the app
 * will open. In these tests the last argument of play goes with the backend asserted: 0 with
 * ExoPlayer, 3 with Ijk and 2 with the system player. Time moves by timer ticks, so many expected
 * values are counts of ticks.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rentavan.bean.VideoInfo;
import com.rentavan.video.VideoPlayerExo;
import com.rentavan.video.VideoPlayerIjk;
import com.rentavan.video.VideoPlayerSys;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** Play, stop and play status. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Replay start in epoch milliseconds; END is one hour later, so a replay spans 3 600 000 ms.
     */
    static final long START = 1_700_000_000_000L;
    static final long END = START + 3_600_000L;

    /** Registers with Robolectric's MediaPlayer the path the app will open for this video. */
    static String sysMedia(String id, String path, long start, long end, int duration, int preparationDelay) {
        // The path opened can differ from the one passed, as replays carry their start in it, so
        // media is keyed by VideoInfo's own path.
        String opened = new VideoInfo(id, "News", "/news", "Evening news", path, start, end, 2).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(opened), new ShadowMediaPlayer.MediaInfo(duration, preparationDelay));
        return opened;
    }

    @Test
    public void autoPlaysHlsWithExoPlayerAndReportsAStalledPicture() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // seg0.ts is never put in files, so it gets 404 and no picture comes; ExoPlayer
            // reports that stall as -101, first after 71 ticks, inside the 80 allowed.
            server.files.put("/live.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n".getBytes());
            AppDriver app = AppDriver.ready();
            app.play("1", server.url("/live.m3u8"), 0, 0, 0);
            assertTrue(app.backend() instanceof VideoPlayerExo);
            assertEquals(View.GONE, app.webView().getVisibility());
            assertEquals(View.VISIBLE, app.player().getVisibility());
            // currentView 1 is the player; stopping sets it back to 0.
            assertEquals(1, app.last("onFireActiveView").getInt("currentView"));
            assertNotNull(app.last("onPlayWaitLoad"));
            assertEquals(-101, app.tickUntil("onPlayError", 80).getInt("what"));
        }
    }

    @Test
    public void ijkPlaysAServedStreamAndReportsOneThatIsNotFound() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // A bare header is enough for Ijk to start playing with no error.
            server.files.put("/live.m3u8", "#EXTM3U\n".getBytes());
            AppDriver app = AppDriver.ready();
            app.play("1", server.url("/live.m3u8"), 0, 0, 3);
            assertTrue(app.backend() instanceof VideoPlayerIjk);
            app.await(() -> app.player().getMediaPlayer().isPlaying());
            assertNull(app.last("onPlayError"));

            // /gone.m3u8 is not in files, so the server answers 404, which reaches the page as
            // what 1.
            app.play("1", server.url("/gone.m3u8"), 0, 0, 3);
            app.await(() -> app.answers("onPlayError").size() > 0);
            assertEquals(1, app.last("onPlayError").getInt("what"));
        }
    }

    @Test
    public void anErrorReachesThePageAndTheVideoIsRetriedTwoTicksLater() throws Exception {
        String path = "http://localhost:8080/news.m3u8";
        String opened = new VideoInfo("1", "News", "/news", "Evening news", path, 0, 0, 2).getVideoPath();
        // Opening this path throws at once, giving -102 with no tick; the exception stays
        // registered, so the retry fails too and a second error is reported.
        ShadowMediaPlayer.addException(DataSource.toDataSource(opened), new IOException("rejected"));
        AppDriver app = AppDriver.ready();
        app.play("1", path, 0, 0, 2);
        assertEquals(-102, app.last("onPlayError").getInt("what"));
        Object first = app.backend();
        // One tick later the same backend is still in place; the retry comes at the second tick
        // with a new system player.
        app.tick(1);
        assertEquals(first, app.backend());
        app.tick(1);
        assertNotSame(first, app.backend());
        assertTrue(app.backend() instanceof VideoPlayerSys);
        assertEquals(2, app.answers("onPlayError").size());
    }

    @Test
    public void aReplayRetriedAfterAnErrorGoesOnFromWhereItPlayed() throws Exception {
        String path = "http://localhost:8080/news.m3u8";
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        // Error what 1, extra 0, after 60 000 ms of the hour-long replay.
        media.scheduleErrorAtOffset(60_000, 1, 0);
        String opened = new VideoInfo("7", "News", "/news", "Evening news", path, START, END, 2).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(opened), media);
        AppDriver app = AppDriver.ready();
        app.play("7", path, START, END, 2);
        app.tickUntil("onPlayError", 400);
        app.tick(1);
        // The tick after the error still holds the position reached, 60 000 ms.
        assertEquals(60_000, app.player().getVideoInfo().getCurrentPosition());
        app.tick(1);
        // The reopened replay's path carries START + 65 000, that is 5 000 ms past the 60 000
        // reached.
        assertTrue(app.player().getVideoInfo().getVideoPath().contains("_" + (START + 65_000) + "-"));
    }

    @Test
    public void aLoadThatNeverEndsTimesOut() throws Exception {
        // A preparation delay of -1 keeps Robolectric's MediaPlayer from ever finishing
        // preparation.
        sysMedia("1", "http://localhost:8080/news.m3u8", 0, 0, 60_000, -1);
        AppDriver app = AppDriver.ready();
        app.play("1", "http://localhost:8080/news.m3u8", 0, 0, 2);
        // 49 ticks pass with no error; the 50th gives the load timeout, -100.
        app.tick(49);
        assertNull(app.last("onPlayError"));
        app.tick(1);
        assertEquals(-100, app.last("onPlayError").getInt("what"));
    }

    /** Play status, then the end of the video. */
    @Test
    public void playStatusFollowsThePlayingReplay() throws Exception {
        // The media lasts 60 000 ms, while the duration the page gets is the replay window, END -
        // START.
        String opened = sysMedia("7", "http://localhost:8080/news.m3u8", START, END, 60_000, 0);
        AppDriver app = AppDriver.ready();
        app.play("7", "http://localhost:8080/news.m3u8", START, END, 2);
        app.tick(5);
        app.page("onGetPlayStatus");
        JSONObject status = app.last("onFireGetPlayStatus");
        assertEquals("7", status.getString("videoId"));
        assertEquals(opened, status.getString("videoPath"));
        assertTrue(status.getBoolean("isPlaying"));
        assertEquals(3, status.getInt("state"));
        assertEquals(3_600_000L, status.getLong("duration"));
        long position = status.getLong("currentPos");
        assertTrue(position > 0);
        app.tick(5);
        app.page("onGetPlayStatus");
        assertTrue(app.last("onFireGetPlayStatus").getLong("currentPos") > position);

        // The 60 000 ms media ends within 300 ticks, and completion is reported with the replay's
        // start.
        assertEquals(START, app.tickUntil("onCompletedPlay", 300).getLong("startTime"));
    }

    @Test
    public void stopReturnsToThePortal() throws Exception {
        sysMedia("1", "http://localhost:8080/news.m3u8", 0, 0, 60_000, 0);
        AppDriver app = AppDriver.ready();
        app.play("1", "http://localhost:8080/news.m3u8", 0, 0, 2);
        // Stop from the page releases the backend and switches back to the web view.
        app.page("onFireRequestStop");
        assertNull(app.backend());
        assertEquals(View.VISIBLE, app.webView().getVisibility());
        assertEquals(View.GONE, app.player().getVisibility());
        assertEquals(0, app.last("onFireActiveView").getInt("currentView"));
        assertFalse(app.player().getMediaPlayer().isPlaying());
    }
}
