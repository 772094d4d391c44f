/*
 * Unit tests of VideoInfo's paths and positions. Live streams keep their path with a swarmId query
 * added and stay at position 0. Replays are reopened as a file named by the seek point. Forward
 * seeks are held short of the end.
 */
package com.rentavan.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paths and seeking that play, keys and touch rest on. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {
    @Test
    public void liveStreamsKeepTheirPathAndAddTheSwarmId() {
        // Start and end time 0 make the stream live; the swarmId query holds the escaped path and
        // is appended with & when a query already exists.
        VideoInfo live = new VideoInfo("1", "News", "/news", "t", "http://host:8/live/a.m3u8", 0, 0, 1);
        assertEquals("http://host:8/live/a.m3u8?swarmId=%2Flive%2Fa.m3u8", live.getVideoPath());
        assertEquals("http://host:8/a.m3u8?k=v&swarmId=%2Fa.m3u8",
                new VideoInfo("1", "News", "/news", "t", "http://host:8/a.m3u8?k=v", 0, 0, 1).getVideoPath());
        live.updateCurrentPosition(5000);
        assertEquals(0, live.getCurrentPosition());
        assertEquals(0, live.getDuration());
    }

    @Test
    public void replaysOpenAtTheSegmentOfTheSeek() {
        VideoInfo replay = new VideoInfo("1", "News", "/news", "t", "http://host:8/a.m3u8", 1_000_000, 4_600_000, 1);
        assertEquals(3_600_000, replay.getDuration());
        // A seek to 25.5 s of a replay starting at 1 000 000 opens from 1 020 000, and the
        // position reports 20 000, the point the new file begins.
        replay.seekTo(25_500);
        assertEquals("http://host:8/news_1020000-4600000.m3u8?swarmId=%2Fa.m3u8", replay.getVideoPath());
        assertEquals(20_000, replay.getCurrentPosition());
        // The player's own position is added to that base: 20 000 + 3000 = 23 000.
        replay.updateCurrentPosition(3000);
        assertEquals(23_000, replay.getCurrentPosition());
    }

    @Test
    public void aForwardSeekStopsOneSegmentBeforeTheEnd() {
        VideoInfo replay = new VideoInfo("1", "News", "/news", "t", "http://host:8/a.m3u8", 1_000_000, 4_600_000, 1);
        assertFalse(replay.forwardSeek(5000));
        assertEquals(5000, replay.getCurrentPosition());
        // 3 585 000 + 5000 = 3 590 000, which is where the seek stops, 10 s short of the 3 600 000
        // duration; a live stream does not move at all.
        replay.seekTo(3_585_000);
        assertFalse(replay.forwardSeek(5000));
        assertEquals(3_590_000, replay.getCurrentPosition());
        VideoInfo live = new VideoInfo("1", "News", "/news", "t", "http://host:8/a.m3u8", 0, 0, 1);
        assertFalse(live.forwardSeek(5000));
        assertEquals(0, live.getCurrentPosition());
    }
}
