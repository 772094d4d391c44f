/*
 * Implements every video-control callback with an empty body, so any playback, loading or back
 * event passed to it is ignored.
 */
package com.rentavan.listener;

import com.rentavan.bean.VideoInfo;

public class OnJsVideoControlListener implements OnVideoControlListener {
    @Override
    public void onPlayCompletion(VideoInfo info) {

    }

    @Override
    public void onPlayError(int what, int extra) {

    }

    @Override
    public void onPlayWaitLoad() {

    }

    @Override
    public void onPlayStopLoad() {

    }

    @Override
    public void onBack() {

    }
}
