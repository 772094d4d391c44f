/*
 * Callbacks for playback completion or error, loading start and stop, and a back action.
 */
package com.rentavan.listener;

import com.rentavan.bean.VideoInfo;

public interface OnVideoControlListener
{
    void onPlayCompletion(VideoInfo info);
    void onPlayError(int what, int extra);
    void onPlayWaitLoad();
    void onPlayStopLoad();
    void onBack();
}
