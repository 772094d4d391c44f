/*
 * Plain public-field holder for a player's state, video, playing flag, frame rate, duration and
 * position.
 */
package com.rentavan.bean;

public class PlayStatus {

    public int state;
    public String videoId = "";
    public String videoPath = "";
    public boolean isPlaying = false;
    public double fps = 0;
    public long duration = 0;
    public long currentPos = 0;

}
