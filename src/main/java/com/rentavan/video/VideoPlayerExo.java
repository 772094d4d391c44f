/*
 * Plays an HLS stream from a URL through ExoPlayer onto a given surface and reports its progress
 * to an OnPlayerCallback. openVideo releases any earlier player and builds a new one with
 * extension renderers enabled. It attaches a state listener, an analytics logger and a frame
 * listener, then prepares the stream so it starts by itself once ready. The frame listener counts
 * rendered frames into a shared atomic counter. handleTimer, which the caller must invoke
 * periodically, turns that count into a frames-per-second figure and watches it for stalls.
 * ExoPlayer state changes are mapped onto the callback's loading, prepared and completion events,
 * and most other player events are only logged in debug builds.
 */
package com.rentavan.video;

import android.content.Context;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;

import com.rentavan.listener.OnPlayerCallback;
import com.rentavan.utils.AppUtils;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerExo implements IVideoPlayer {
    private static final String TAG = "VideoPlayerExo";

    @Override
    public int getPlayerType()
    {
        return AppUtils.VIDEOPLAYERTYPE_EXO;
    }

    /**
     * Receives loading, prepared, completion and stall-error events; replaced on each openVideo
     * and null-checked before every call.
     */
    private OnPlayerCallback onPlayerListener;

    /**
     * Null until openVideo and again after closeVideo; every control and query method checks it
     * first and returns a default (false or 0) or does nothing when it is null.
     */
    protected SimpleExoPlayer player;

    /**
     * Frames rendered since the last rate sample; incremented from the frame metadata callback and
     * read-and-cleared in handleTimer with getAndSet, so no frame counted between the read and the
     * reset is lost.
     */
    private final AtomicInteger _frameCount = new AtomicInteger();
    /**
     * Start of the current sampling window in wall-clock milliseconds; moved forward each time
     * handleTimer computes a rate.
     */
    private long _frameStartTime = System.currentTimeMillis();
    /**
     * Last computed frames-per-second value, 0 until the first full window has elapsed.
     */
    private double _videoFrameRate = 0;
    /**
     * Countdown for the low-frame-rate watchdog in handleTimer: -1 means disarmed, and a positive
     * value is the number of low-rate ticks left before an error is reported.
     */
    private int _videoFrameErrorCount = -1;
    @Override
    public void openVideo(String url, SurfaceHolder surface, Context context, OnPlayerCallback l)
    {
        onPlayerListener = l;
        // Releases any player from an earlier call and disarms the watchdog, so each open starts
        // with a single live player.
        closeVideo();
        if (AppUtils.OUTPUT_DEBUG)
        {
            Log.d(TAG, "open video exo - " + url);
        }
        // Frames counted for the previous stream are discarded so they do not inflate the first
        // rate sample.
        _frameCount.set(0);

        // EXTENSION_RENDERER_MODE_ON lets ExoPlayer use extension decoders when present, ordered
        // after the built-in ones.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        player = new SimpleExoPlayer.Builder(context, renderersFactory).build();

        player.setVideoSurface(surface.getSurface());
        // Passing true lets ExoPlayer request and manage audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        // With playWhenReady set, playback begins on its own once prepare has buffered enough, so
        // callers need not call play() after opening.
        player.setPlayWhenReady(true);
        player.addListener(new PlayerEventListener());
        // EventLogger with no track selector logs analytics events to logcat without
        // track-selection details.
        player.addAnalyticsListener(new EventLogger((MappingTrackSelector) null));
        // Each frame about to be rendered bumps _frameCount, which feeds the frame rate and the
        // stall watchdog in handleTimer.
        player.setVideoFrameMetadataListener(new PlayerVideoFrameMetadataListener());

        // Playlists and segments are fetched over HTTP with default settings and parsed as HLS, so
        // the URL must point at an HLS playlist.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(url));

        player.setMediaSource(videoSource);
        // Loading starts asynchronously; every state change after this arrives through
        // PlayerEventListener.
        player.prepare();
    }

    @Override
    public void closeVideo()
    {
        if (player == null)
        {
            return;
        }
        if (AppUtils.OUTPUT_DEBUG)
        {
            Log.d(TAG, "close video exo - ");
        }
        // A released instance cannot be reused, so the field is cleared and the next openVideo
        // builds a new player.
        player.stop();
        player.release();
        player = null;
        // Disarming the watchdog gives the next stream a fresh grace period.
        _videoFrameErrorCount = -1;
    }

    @Override
    public void play()
    {
        if (player == null)
        {
            return;
        }
        player.play();
    }

    @Override
    public void stop()
    {
        if (player == null)
        {
            return;
        }
        player.stop();
    }

    @Override
    public void pause()
    {
        if (player == null)
        {
            return;
        }
        player.pause();
    }

    @Override
    public boolean isPlaying()
    {
        if (player == null)
        {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public int getPlaybackState()
    {
        // Returns 0 with no player, otherwise ExoPlayer's own Player.STATE_* value, 1 to 4.
        if (player == null)
        {
            return 0;
        }
        return player.getPlaybackState();
    }

    @Override
    public long getPlayPosition()
    {
        if (player == null)
        {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    public double getFrameRate()
    {
        // Value last computed by handleTimer; it stays fixed between samples.
        return _videoFrameRate;
    }

    @Override
    public void handleTimer()
    {
        long curTime = System.currentTimeMillis();
        long useTime = curTime - _frameStartTime;
        // The rate is sampled only once at least a second has passed, dividing the frames counted
        // by the real elapsed time; for example 45 frames over 1500 ms gives 45 * 1000 / 1500 = 30
        // fps.
        if (useTime >= 1000)
        {
            _videoFrameRate = ((double)_frameCount.getAndSet(0) * 1000f) / (double)useTime;
            _frameStartTime = curTime;
        }
        // Sampling continues with no player, so the rate falls to 0 after closing, but the
        // watchdog below only runs while a player exists.
        if (player == null)
        {
            return;
        }
        // The watchdog only runs while playback is wanted, so a paused stream that renders no
        // frames never raises an error.
        if (player.getPlayWhenReady())
        {
            // Below 5 fps the first tick arms the countdown at 70 and each later low tick
            // decrements it; at 0 onError(-101, 0) is sent. The next low tick takes it to -1 and
            // the one after re-arms it at 70, so a lasting stall repeats the error about every 72
            // ticks.
            if (_videoFrameRate < 5)
            {
                if (_videoFrameErrorCount == -1)
                {
                    _videoFrameErrorCount = 70;
                }
                else if (--_videoFrameErrorCount == 0)
                {
                    if (AppUtils.OUTPUT_DEBUG)
                    {
                        Log.d(TAG, "fps error ");
                    }
                    if (onPlayerListener != null)
                    {
                        onPlayerListener.onError(-101, 0);
                    }
                }
            }
            else
            {
                // Any tick at 5 fps or more disarms the countdown, so only an unbroken run of
                // low-rate ticks triggers the error.
                _videoFrameErrorCount = -1;
            }
        }
    }
    /**
     * Counts frames only; the timing and format arguments are ignored.
     */
    private class PlayerVideoFrameMetadataListener implements VideoFrameMetadataListener
    {
        @Override
        public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat)
        {
            _frameCount.incrementAndGet();
        }
    }

    /**
     * Maps ExoPlayer state changes onto the callback and logs the remaining events in debug
     * builds; several callbacks are left empty.
     */
    private class PlayerEventListener implements Player.Listener
    {

        @Override
        public void onTracksChanged(Tracks tracks)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onTracksChanged");
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason)
        {

        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason)
        {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onIsLoadingChanged - " + isLoading);
            }
        }

        @Override
        public void onPlaybackStateChanged(int state)
        {
            // Only BUFFERING, READY and ENDED reach the callback; IDLE is just logged.
            if (state == Player.STATE_IDLE)
            {
                if (AppUtils.OUTPUT_DEBUG)
                {
                    Log.d(TAG, "onPlaybackStateChanged - Idle");
                }
            }
            else if (state == Player.STATE_BUFFERING)
            {
                if (AppUtils.OUTPUT_DEBUG)
                {
                    Log.d(TAG, "onPlaybackStateChanged - Buffering");
                }
                if (onPlayerListener != null)
                {
                    onPlayerListener.onLoadingChanged(true);
                }
            }
            else if (state == Player.STATE_READY)
            {
                if (AppUtils.OUTPUT_DEBUG)
                {
                    Log.d(TAG, "onPlaybackStateChanged - Ready");
                }
                // READY is reached again after every rebuffer, so onPrepared can fire more than
                // once per stream, each time followed by clearing the loading flag.
                if (onPlayerListener != null)
                {
                    onPlayerListener.onPrepared();
                    onPlayerListener.onLoadingChanged(false);
                }
            }
            else if (state == Player.STATE_ENDED)
            {
                if (AppUtils.OUTPUT_DEBUG)
                {
                    Log.d(TAG, "onPlaybackStateChanged - Ended");
                }
                if (onPlayerListener != null)
                {
                    onPlayerListener.onCompletion();
                }
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onPlayWhenReadyChanged - " + playWhenReady + ", reason - "
                        + reason);
            }
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onPlaybackSuppressionReasonChanged - " + playbackSuppressionReason);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onIsPlayingChanged - " + isPlaying);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onRepeatModeChanged - " + repeatMode);
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onShuffleModeEnabledChanged - " + shuffleModeEnabled);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onPlayerError - " + error.toString());
            }
        }

        @Override
        public void onPlayerErrorChanged(@Nullable PlaybackException error)
        {
            if (AppUtils.OUTPUT_DEBUG && error != null)
            {
                Log.d(TAG, "onPlayerErrorChanged - " + error.toString());
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onPositionDiscontinuity - " + newPosition);
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onPlaybackParametersChanged - " + playbackParameters.toString());
            }
        }

        @Override
        public void onSeekForwardIncrementChanged(long seekForwardIncrementMs)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onSeekForwardIncrementChanged - " + seekForwardIncrementMs);
            }
        }

        @Override
        public void onSeekBackIncrementChanged(long seekBackIncrementMs)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onSeekBackIncrementChanged - " + seekBackIncrementMs);
            }
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands)
        {

        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onAudioSessionIdChanged - " + audioSessionId);
            }
        }

        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onAudioAttributesChanged - " + audioAttributes.toString());
            }
        }

        @Override
        public void onVolumeChanged(float volume)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onVolumeChanged - " + volume);
            }
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onSkipSilenceEnabledChanged - " + skipSilenceEnabled);
            }
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onDeviceInfoChanged - " + deviceInfo.toString());
            }
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onDeviceVolumeChanged - " + volume);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onVideoSizeChanged - " + videoSize.width + "x" + videoSize.height);
            }
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onSurfaceSizeChanged - " + width + "x" + height);
            }
        }

        @Override
        public void onRenderedFirstFrame()
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onRenderedFirstFrame");
            }
        }

        @Override
        public void onCues(List<Cue> cues)
        {

        }

        @Override
        public void onMetadata(Metadata metadata)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onMetadata - " + metadata.toString());
            }
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onMediaMetadataChanged - " + mediaMetadata.toString());
            }
        }

        @Override
        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata)
        {
            if (AppUtils.OUTPUT_DEBUG)
            {
                Log.d(TAG, "onPlaylistMetadataChanged - " + mediaMetadata.toString());
            }
        }
        /**
         * Events are handled by the individual callbacks above, so the batched form is ignored.
         */
        @Override
        public void onEvents(Player player, Player.Events events)
        {

        }
    }


}
