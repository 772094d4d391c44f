/*
 * Tests what follows the end of playback. A replay moves on to the next programme in a zipped JSON
 * guide fetched from a local server, and the new path and title are built from that entry. A live
 * stream reopens the same path with a new backend.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.rentavan.bean.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The programme guide, and what follows the end of a video. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    static final String PATH = "http://localhost:8080/news.m3u8";

    /**
     * Builds an in-memory zip holding one entry of UTF-8 JSON; try-with-resources closes the
     * stream, which finishes the archive before the bytes are taken.
     */
    static byte[] guideZip(String entry, String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(json.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void theEndOfAReplayPlaysTheNextProgrammeFromTheMediaServer() throws Exception {
        // The guide's times are in seconds while PlayTest's are in milliseconds.
        long start = PlayTest.START / 1000;
        try (LocalServer server = new LocalServer()) {
            // "Earlier" ends exactly at the replay's start; "Weather" starts 1800 s in, at the
            // replay's end of START + 1 800 000 ms.
            server.files.put("/guide.zip", guideZip("1.json", "[{\"startTime\":" + (start - 3600) + ",\"duration\":3600,\"name\":\"Earlier\"},"
                    + "{\"startTime\":" + (start + 1800) + ",\"duration\":900,\"name\":\"Weather\"}]"));
            PlayTest.sysMedia("2", PATH, PlayTest.START, PlayTest.START + 1_800_000, 1000, 0);
            AppDriver app = AppDriver.ready();
            app.page("onRequestLoadProgramSchedule", "epgUrl", server.url("/guide.zip").substring("http://".length()));
            app.play("2", PATH, PlayTest.START, PlayTest.START + 1_800_000, 2);
            assertEquals(PlayTest.START, app.tickUntil("onCompletedPlay", 10).getLong("startTime"));
            VideoInfo next = app.player().getVideoInfo();
            // Weather's start back in milliseconds, (start + 1800) × 1000; its file runs 900 s,
            // that is 900 000 ms, to its end.
            long begin = (start + 1800) * 1000;
            assertEquals("http://localhost:29000/news_" + begin + "-" + (begin + 900_000) + ".m3u8",
                    next.getVideoPath().substring(0, next.getVideoPath().indexOf('?')));
            // The next title is made of the video id, the channel name and the programme name.
            assertEquals("2 News Weather", next.getVideoTitle());
        }
    }

    @Test
    public void theEndOfALiveStreamPlaysItAgain() throws Exception {
        PlayTest.sysMedia("3", PATH, 0, 0, 1000, 0);
        AppDriver app = AppDriver.ready();
        app.play("3", PATH, 0, 0, 2);
        Object first = app.backend();
        assertEquals("3", app.tickUntil("onCompletedPlay", 10).getString("id"));
        // A different backend object shows that the live stream was opened anew rather than
        // restarted.
        assertNotSame(first, app.backend());
        assertEquals(PATH, app.player().getVideoInfo().getVideoPath().substring(0, PATH.length()));
        assertTrue(app.player().getVideoInfo().isStreamLive());
    }
}
