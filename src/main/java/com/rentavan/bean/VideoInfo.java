/*
 * Describes one channel stream and builds the URL to play it, treating a start time of zero or
 * less as live and any later start as a recorded span. The constructor parses the path once for
 * its host, port and path part, and the path part becomes the swarm id. Seeks set a
 * segment-aligned offset that getVideoPath adds into the recorded URL, while updateCurrentPosition
 * stores the player's position measured from that offset.
 */
package com.rentavan.bean;

import android.net.Uri;

import com.rentavan.utils.AppUtils;

public class VideoInfo {
	/** 节目频道id**/
	private String id;
	/** 节目频道名称**/
	private String chName;
	/** 节目路径#m3u8中的前缀**/
	private String pre;
	/** 节目标题**/
	private String title;

	private String host;
	private int port;

	private String path;
	private String swarmId;

    private int playerType;


	/** 回看节目的开始时间,0：标识直播频道**/
	private long startTimeVal;
	/** 回看节目的结束时间,0：标识直播频道**/
	private long endTimeVal;
	/** 回看节目的跳转位置**/
	private long seekPosition;
	/** 回看节目的当前播放时间**/
	private long currentPosition;

	public VideoInfo(String id, String chName, String pre, String title, String path, long startTime, long endTime, int playerType) {
		this.id = id;
		this.chName = chName;
		this.pre = pre;
		this.title = title;
		this.path = path;
		this.startTimeVal = startTime;
		this.endTimeVal = endTime;
		this.playerType = playerType;

		// Uri.getPort gives -1 when the path has no explicit port, and getVideoPath then leaves
		// the port out.
		Uri uri = Uri.parse(path);
		swarmId = uri.getPath();
		this.host = uri.getHost();
		this.port = uri.getPort();

		this.seekPosition = 0;
		this.currentPosition = 0;
	}

	public String getVideoId() {
		return this.id;
	}

	public String getVideoChName() {
		return this.chName;
	}

	public String getVideoPre() {
		return this.pre;
	}

    public String getVideoTitle() {
        return this.title;
    }

	/**
	 * Construct VodPath.
	 */
	public String getVideoPath(){

		if (this.startTimeVal <= 0 ) {
			int v = this.path.indexOf("?");
			// A '?' after position 0 means a query already exists, so swarmId is joined with '&'
			// instead.
			if(v>0)
				return this.path+"&swarmId="+AppUtils.encodeURIComponent(this.swarmId);
			else
				return this.path+"?swarmId="+AppUtils.encodeURIComponent(this.swarmId);
		}
		else {
			// Example: pre "/ch1", start 1000, seek 0, end 5000 gives "/ch1_1000-5000.m3u8" on the
			// parsed host, followed by the swarmId query.
			long startTimeOnSeek = this.startTimeVal+this.seekPosition;
			return "http://" + this.host + (this.port < 0 ? "" : ":" + this.port) + this.pre+"_"+startTimeOnSeek+"-"+this.endTimeVal+ ".m3u8"+"?swarmId="+AppUtils.encodeURIComponent(this.swarmId);
		}
	}

	/** 
	 * 直播流的开始播放时间，单位：毫秒
	 */
	public long getStartTime() {
		return this.startTimeVal;
	}

	/** 
	 * 直播流的结束播放时间，单位：毫秒
	 */
	public long getEndTime() {
		return this.endTimeVal;
	}


	public boolean isStreamLive()
	{
		return  (this.startTimeVal<=0);
	}


	public int getPlayerType()
	{
		return  playerType;
	}

	/**
	 * 直播流的时长，若时长为0，代表流为直播流
	 */
	public long getDuration() {
		if (this.startTimeVal <= 0 )
			return 0;
		return (this.endTimeVal-this.startTimeVal);
	}


	public void updateCurrentPosition(long posMS)
	{
		this.currentPosition = posMS;
	}

	/**
	 * 直播流的播放当前时间，若时长为0，代表流为直播流，否则为录像流
	 */
	public long getCurrentPosition() {
		if (this.startTimeVal <= 0 )
			return 0;
		// Player positions count from the seek point, so they are added to it; until the player
		// reports a positive value, only the seek point is returned.
		return (this.currentPosition > 0 ? this.seekPosition+this.currentPosition : this.seekPosition);
	}


	public void seekTo(long posMS)
	{
		// Integer division floors the position to a segment boundary, so 2.5 segments seeks to the
		// start of segment 2.
		long segmentpos = (posMS/AppUtils.SEGMENT_DURATION);
		this.seekPosition = (segmentpos*AppUtils.SEGMENT_DURATION);
	}

	public boolean forwardSeek(long deltaMS)
	{
		if (this.isStreamLive())
			return false;

		long curPos = getCurrentPosition();
		// With a duration of 10 segments and a position of 8, 10 - 9 = 1 is not above one segment,
		// so the seek clamps to the last segment's start; at position 5 it moves ahead by deltaMS.
		long needStamps = getDuration() - (curPos+AppUtils.SEGMENT_DURATION);
		if (needStamps > AppUtils.SEGMENT_DURATION)
		{
			this.seekPosition = curPos + deltaMS;
		}
		else
		{
			this.seekPosition = getDuration() - AppUtils.SEGMENT_DURATION;
		}
		return false;
	}

}
