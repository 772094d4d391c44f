/*
 * Drives a TV-style app shell that switches between a web page and a video player view. It loads
 * the page from a rotating list of server hosts and exchanges JSON command strings with it. A 200
 * ms timer posts to _timerHandler, and onTimer steps through the startup phases: first it waits
 * for the player surface, then it opens the current host under a timeout that moves on to the next
 * host, and finally it runs periodic work once the page reports it has loaded. Remote keys, player
 * callbacks relayed through _playCompletedHandler, and page commands all update the shared fields
 * _currentView, _startupPhase and the counters. onInit must leave _playView and the initialize_*
 * views non-null, because onCreate uses them right after it returns.
 */
package com.rentavan.japantv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rentavan.bean.PlayStatus;
import com.rentavan.bean.VideoInfo;
import com.rentavan.jni.JHMediaServer;
import com.rentavan.listener.OnVideoControlListener;
import com.rentavan.utils.AppInnerDownloader;
import com.rentavan.utils.AppUtils;
import com.rentavan.video.JsGlobalConfig;
import com.rentavan.video.JsMediaPlayer;
import com.rentavan.video.JsPlayer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFrameBase {

	protected final static String TAG = "MainFrameBase";

	protected Context _appContext;
	protected AppCompatActivity _appActivity;
	protected String _machineId;
	protected String _systemInfo;
	/**
	 * Sent to the page inside the JHInitConfig payload; the page can overwrite it through
	 * onSetEnvVariant.
	 */
	protected boolean _firstRunApk = true;
	protected String _noticeAds = "";
	/**
	 * Counts BACK presses within a short window; onHandleKeyDown exits the app once it reaches 4.
	 */
	protected int _markExitCount = 0;

	/**
	 * True when the running seek was started with DPAD_RIGHT; updatePlaySeek uses it to pick the
	 * sign of each step.
	 */
	protected boolean _playSeekDirect;

	/**
	 * Static, so one server instance is started once and shared by every instance of this class;
	 * onCompletedPlay builds playlist URLs against the same port 29000 it listens on.
	 */
	protected static JHMediaServer _mediaServer;

	/**
	 * Raw ';'-separated host text as received from the page; it is persisted to the WebServerList
	 * file and re-parsed at startup.
	 */
	protected String _webServerListText = "";

	/**
	 * Set by showInitializing and cleared by hideInitializing; while set, DPAD_CENTER goes to
	 * gotoTestWeburl and BACK does not leave the play view.
	 */
	protected boolean _showingInitializeView = false;
	protected View initialize_view = null;
	protected TextView initialize_info = null;
	protected View initialize_loading = null;
	protected ProgressBar initialize_progress = null;
	protected Button browse_button = null;

	/**
	 * Ordered candidate hosts built by parseWebServersText; gotoCurrentWebHost reads the entry at
	 * _webServerListIndex, so the list must not be empty when it runs.
	 */
	protected ArrayList<String> _webServerList = new ArrayList<String>();
	protected int _webServerListIndex = 0;
	/**
	 * Counted down once every two timer ticks (about 400 ms each) by checkOpenWebTimeOut; reaching
	 * 0 switches host, while 0 or -1 means no timeout is pending.
	 */
	protected int _openWebTimeOutCount = 0;
	/**
	 * Number of host switches caused by timeouts; once it reaches the list size, the browse button
	 * is shown.
	 */
	protected int _webServerTryCount = 0;

	protected java.util.Timer _mainTimer = new java.util.Timer();
	protected java.util.TimerTask _mainTimerTask = null;
	protected int _timerCount = 0;
	protected String _currentLoadingResUrl = "/";

	protected boolean _isDevPad = true;

	protected int _currentView = AppUtils.ACTIVEVIEW_WEB;


	/**
	 * Moves INIT_PLAY to OPEN_WEB in onTimer and to FINISH in fireP2PCoreLoadCompleted; only
	 * FINISH runs onFireEventTime.
	 */
	protected int _startupPhase = AppUtils.STARTUPPHASE_INIT_PLAY;

	/**
	 * Timer ticks left before retryPlay; onPlayError sets it to 2, so a retry happens about 400 ms
	 * after an error.
	 */
	protected int _playRetryCount = 0;
	/**
	 * Code of the UP/DOWN key currently held on the play view, or 0; onFireEventTime repeats it to
	 * the page while it is non-zero.
	 */
	protected int _keyDownOnPlayViewCode = 0;
	protected long _keyDownOnPlayViewStartTime = 0;
	protected long _lastClearWebCacheTimestamp = 0;

	/**
	 * Last user or playback activity; used to detect two idle minutes in the web view.
	 */
	protected long _lastActiveTimestamp = System.currentTimeMillis();
	protected long  _playLoadingTimestamp = 0;
	/**
	 * Elapsed time reported by the page through onSetEnvVariant, compared against the same
	 * 12-minute limit as _updateWebReportTimestamp.
	 */
	protected long  _webElapseReportTime = 0;
	protected long  _updateWebReportTimestamp = System.currentTimeMillis();

	protected JsPlayer _playView;

	public MainFrameBase(Context context, AppCompatActivity activity) {
		_appContext = context;
		_appActivity = activity;
	}

	/**
	 * Order matters here. onInit must run before the listener is attached to _playView, and the
	 * server list must be read before the timer can reach gotoCurrentWebHost.
	 */
	public void onCreate(boolean isDevPad) {
		_isDevPad = isDevPad;

		// The encoded machine info is kept for JHInitConfig, and a further encryption of it serves
		// as the token sent to the page.
		_systemInfo = AppUtils.getMachineIdEnc(this._appContext);
		_machineId = AppUtils.encryptStringSimple(_systemInfo);
		Log.d(TAG, "====================AppStart===================[Ver:" + BuildConfig.VERSION_CODE + "][SDK Level:"+ Build.VERSION.SDK_INT+"][MN:" + _machineId+"]");
		if(AppUtils.OUTPUT_DEBUG){
			Log.d(TAG, _systemInfo);
		}

		this.onInit(isDevPad);

		if(browse_button != null){
			browse_button.setVisibility(View.GONE);
		}

		String testWebUrl = "";
		// A test URL previously saved by the page through onSetEnvVariant overrides the built-in
		// AppUtils.TestWebUrl. A missing or unreadable file leaves the built-in value in place.
		try {
			testWebUrl = AppUtils.readFileData(_appContext, "TestWebUrl.txt");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		if(testWebUrl != null && testWebUrl.length() > 0){
			AppUtils.TestWebUrl = testWebUrl;
		}
		Log.d(TAG, "TestWebUrl:" + AppUtils.TestWebUrl);

		//set play view callback
		_playView.setOnVideoControlListener(new OnVideoControlListener() {
			@Override
			public void onBack() {
				setActiveView_web();
			}
			@Override
			public void onPlayCompletion(VideoInfo videoInfo) {
				Message msg = new Message();
				msg.what = EVENT_onCompletedPlay;
				msg.obj = videoInfo;
				_playCompletedHandler.sendMessage(msg);
			}
			@Override
			public void onPlayError(int what, int extra) {
				Message msg = new Message();
				msg.what = EVENT_onPlayError;
				msg.obj = what;
				_playCompletedHandler.sendMessage(msg);
			}
			@Override
			public void onPlayWaitLoad(){
				Message msg = new Message();
				msg.what = EVENT_onPlayWaitLoad;
				_playCompletedHandler.sendMessage(msg);
			}
			@Override
			public void onPlayStopLoad(){
				Message msg = new Message();
				msg.what = EVENT_onPlayStopLoad;
				_playCompletedHandler.sendMessage(msg);
			}
		});

		this.readWebServerList();

		//init epg server
		if (_mediaServer == null){
			if(AppUtils.OUTPUT_DEBUG) {
				Log.d(TAG, "startupPhase-apk:init server");
			}
			_mediaServer = new JHMediaServer();
			_mediaServer.setEnableLog(AppUtils.OUTPUT_DEBUG ? 1 : 0);
			_mediaServer.start(29000);
		}

		//init player
		if (AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "startupPhase-apk:init player");
		}
		// Starts in play-view mode so that onTimer waits for the player surface before opening any
		// web host.
		_currentView = AppUtils.ACTIVEVIEW_PLAY;
		_startupPhase = AppUtils.STARTUPPHASE_INIT_PLAY;

		_mainTimerTask = new java.util.TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = EVENT_TIMER;
				_timerHandler.sendMessage(msg);
			}
		};
		// First run is immediate, then every 200 ms. The task only posts EVENT_TIMER, so all timer
		// work runs on the thread that owns _timerHandler.
		_mainTimer.schedule(_mainTimerTask, 0, 200);

		// Progress 0 shows the progress bar rather than the indeterminate spinner, because only -1
		// selects the spinner.
		this.showInitializing("Loading", 0);
	}

	/**
	 * Cancelling the Timer stops further EVENT_TIMER posts. The static _mediaServer is left
	 * running.
	 */
	public void onDestroy() {
		Log.d(TAG, "--------------------AppQuit-------------------");
		if (_mainTimerTask != null) {
			_mainTimerTask.cancel();
			_mainTimerTask = null;
		}
		_mainTimer.cancel();
		if (_playView != null) {
			_playView.onDestroy();
			_playView = null;
		}
	}
	/**
	 * Hook for subclasses to create _playView and the initialize_* views before onCreate uses
	 * them.
	 */
	public void onInit(boolean isDevPad) {
		if(AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "onInit ");
		}
	}

	protected void loadUrl(String url) {
		if (AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "loadUrl: " + url);
		}
	}
	protected void setWebViewVisibility(int vs) {
		if (AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "setWebViewVisibility: " + vs);
		}
	}
	/**
	 * Every JSON message meant for the page passes through here; in this class it only logs.
	 */
	protected void fireWebviewJavaCallback(String msg) {
		if (AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "fireWebviewJavaCallback - dummy: " + msg);
		}
	}

	/**
	 * eventCode 0 is key down and 1 is key up; any other value is ignored. Every call counts as
	 * user activity, even an ignored one.
	 */
	public boolean handleKeyEvent(KeyEvent event, int eventCode, int keyCode) {
		_lastActiveTimestamp = System.currentTimeMillis();

		if (eventCode == 0) {
			return onHandleKeyDown(event, keyCode);
		}
		if (eventCode == 1) {
			return onHandleKeyUp(event, keyCode);
		}
		return false;
	}
	public boolean handleTouchEvent(MotionEvent touchEvent) {
		_lastActiveTimestamp = System.currentTimeMillis();
		return false;
	}

	protected boolean onHandleKeyDown(KeyEvent event, int keyCode) {
		if (AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "onHandleKeyDown: " + keyCode);
		}

		// overlay
		if (_showingInitializeView && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { //ok(browse_button)
			this.gotoTestWeburl();
			return true;
		}
		// In the web view, BACK is forwarded to the page; in the play view, it returns to the web
		// view unless the overlay is showing. Either way it feeds the exit counter.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(_currentView == AppUtils.ACTIVEVIEW_WEB){
				onFireKeydown(keyCode, _currentView, _playView.getVideoInfo());
			}
			else{
				if(!this.isShowingInitializeView()) {
					this.setActiveView_web();
				}
			}
			//web back
			if(_markExitCount >= 4){
				_appActivity.finish();
				System.exit(0);
			}
			else{
				if(_markExitCount == 3){
					Toast.makeText(_appContext, "Press again to exit\nもう一度押すと終了します\n한 번 더 누르면 종료됩니다\n再按一次将退出", Toast.LENGTH_LONG).show();
				}
				_markExitCount++;
				final java.util.Timer timer = new java.util.Timer();
				timer.schedule(new java.util.TimerTask() {
					public void run() {
						_markExitCount = 0;
						timer.cancel();
					}
				}, 4000);
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP){
			if(_currentView == AppUtils.ACTIVEVIEW_PLAY){
				// Only the first key-down sends the key to the page and starts the 1200 ms repeat
				// clock; system key repeats just refresh the held code.
				if(_keyDownOnPlayViewCode == 0){
					_keyDownOnPlayViewStartTime = System.currentTimeMillis();
					onFireKeydown(keyCode, _currentView, _playView.getVideoInfo());
				}
				_keyDownOnPlayViewCode = keyCode;
				return true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			if(_currentView == AppUtils.ACTIVEVIEW_PLAY){
				//direction right means: KEYCODE_DPAD_RIGHT
				_playSeekReleaseTime = 0;
				this.startPlaySeek(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
				return true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU) {
			showSystemConfig();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if(_currentView == AppUtils.ACTIVEVIEW_PLAY){
				_playView.pause();
				return true;
			}
		}

		return false;
	}
	/**
	 * Releasing UP/DOWN stops the repeat in onFireEventTime. Releasing LEFT/RIGHT only records the
	 * time, and updatePlaySeek ends the seek 500 ms later.
	 */
	protected boolean onHandleKeyUp(KeyEvent event, int keyCode) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP){
			_keyDownOnPlayViewCode = 0;
			_keyDownOnPlayViewStartTime = 0;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			if(_currentView == AppUtils.ACTIVEVIEW_PLAY){
				//direction right means: KEYCODE_DPAD_RIGHT
				_playSeekReleaseTime = System.currentTimeMillis();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Runs every 200 ms once startup has finished. Time-based checks compare timeTick with stored
	 * timestamps, and count-based ones use _timerCount.
	 */
	protected void onFireEventTime(long timeTick){
		if(_timerCount % 2 == 0) {
			checkOpenWebTimeOut();
		}

		this.updatePlaySeek();

		_playView.fireEventTimer(_timerCount);

		// Example: onPlayError sets 2, the next tick makes it 1, and the tick after that makes it
		// 0 and calls retryPlay.
		if(_playRetryCount > 0){
			_playRetryCount--;
			if(_playRetryCount == 0){
				_playView.retryPlay();
			}
		}
		if(_keyDownOnPlayViewCode > 0){
			// A held UP/DOWN key is re-sent to the page every 1200 ms; the start time is moved
			// forward so that each repeat waits a full interval.
			if(timeTick - _keyDownOnPlayViewStartTime >= 1200){
				_keyDownOnPlayViewStartTime = timeTick;
				onFireKeydown(_keyDownOnPlayViewCode, _currentView, _playView.getVideoInfo());
			}
		}
		// SEGMENT_DURATION is compared against a millisecond difference here, so a value the page
		// sets through onSetEnvVariant acts as milliseconds.
		if(timeTick - _lastClearWebCacheTimestamp >= AppUtils.SEGMENT_DURATION){
			_lastClearWebCacheTimestamp = timeTick;
			this.clearWebCache();
		}
		// Time in the play view always counts as activity. In the web view, two idle minutes send
		// onFireOperationFree with the idle duration, then the clock restarts.
		if(_currentView == AppUtils.ACTIVEVIEW_PLAY){
			_lastActiveTimestamp = timeTick;
		}
		else{
			if(timeTick - _lastActiveTimestamp >= 2 * 60 * 1000)
			{
				this.onFireOperationFree(timeTick-_lastActiveTimestamp);
				_lastActiveTimestamp = timeTick;
			}
		}

		// 6 * 120 * 1000 is 720000 ms, or 12 minutes. The host is reloaded if the page has not
		// updated its report for that long, or if it reports an elapsed time at least that large.
		// gotoCurrentWebHost resets both values, so a reload does not repeat at once.
		if((timeTick-_updateWebReportTimestamp) >= (6 * 120 * 1000)){
			if(AppUtils.OUTPUT_DEBUG) {
				Log.d(TAG, "long time to update reportTimestamp");
			}
			this.gotoCurrentWebHost();
		}
		else if(_webElapseReportTime >= (6 * 120 * 1000)){
			if(AppUtils.OUTPUT_DEBUG) {
				Log.d(TAG, "long time to report server");
			}
			this.gotoCurrentWebHost();
		}
	}
	protected static final int EVENT_TIMER = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * TimerTask thread only posts here.
	 */
	protected Handler _timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case EVENT_TIMER:
					onTimer();  //200ms
					break;
			}
		}
	};
	protected void onTimer() {
		// Logs roughly once per 2 seconds; _timerCount / 5 gives the elapsed seconds at 200 ms per
		// tick.
		if(_timerCount % 10 == 0 && AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "onTimer:" + _timerCount / 5);
		}
		if(_startupPhase == AppUtils.STARTUPPHASE_FINISH){
			this.onFireEventTime(System.currentTimeMillis());
		}
		else if(_startupPhase == AppUtils.STARTUPPHASE_INIT_PLAY){
			// The web host opens only after the player exposes a surface holder. Until then, this
			// branch repeats on every tick.
			if(_playView.getMediaPlayer() != null && _playView.getMediaPlayer().getSurfaceHolder() != null){
				//play page inited!
				if(AppUtils.OUTPUT_DEBUG) {
					Log.d(TAG, "startupPhase-apk:open web");
				}
				_startupPhase = AppUtils.STARTUPPHASE_OPEN_WEB;
				this.gotoCurrentWebHost();
			}
		}
		else if(_startupPhase == AppUtils.STARTUPPHASE_OPEN_WEB) {
			// During OPEN_WEB this is the only work done; the timeout countdown uses every other
			// tick, as it also does after FINISH.
			if(_timerCount % 2 == 0) {
				this.checkOpenWebTimeOut();
			}
		}

		_timerCount++;
	}

	/**
	 * Example: a timeout count of 25 expires after 25 decrements, about 10 seconds at 400 ms each,
	 * and then moves to the next host. Values of 0 or below are never decremented, which is how -1
	 * disables the timeout.
	 */
	protected void checkOpenWebTimeOut(){
		if(_openWebTimeOutCount > 0){
			_openWebTimeOutCount--;
			if(_openWebTimeOutCount == 0){
				//web load timeout.
				Log.e(TAG, "web open timeout idx: " + _webServerListIndex);
				this.gotoNextWebHost();
			}
		}
	}

	/**
	 * Resets any pending retry so that an old error cannot restart the new video. The current
	 * notice text is reapplied, and the page is told the play view is active.
	 */
	protected void onRequestPlay(String id, String chName, String pre, String title, String path, long startTime, long endTime, int playerType) {
		if(AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "request play : id- " + id + " , pre- " + pre + " , title- " + title + " , path- " + path+ " , startTime- " + startTime+ " , playerType- " + playerType);
		}

		_currentView = AppUtils.ACTIVEVIEW_PLAY;
		_playRetryCount = 0;
		this.setWebViewVisibility(View.GONE);
		_playView.setVisibility(View.VISIBLE);
		_playView.setPathAndPlay(new VideoInfo(id, chName, pre, title, path, startTime, endTime, playerType));
		_playView.updateNoticeAds(_noticeAds);

		this.notifyActiveView();
	}
	protected static final int EVENT_onCompletedPlay = 0, EVENT_onPlayError = 1, EVENT_onPlayWaitLoad = 2, EVENT_onPlayStopLoad = 3;
	/**
	 * Runs the player callbacks on the handler's thread. For errors, msg.obj holds the boxed
	 * "what" code that onCreate's listener put there.
	 */
	protected Handler _playCompletedHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case EVENT_onCompletedPlay:
					VideoInfo videoInfo = (VideoInfo)msg.obj;
					onCompletedPlay(videoInfo);
					break;
				case EVENT_onPlayError:
					int what = (int)msg.obj;
					onPlayError(what);
					break;
				case EVENT_onPlayWaitLoad:
					onPlayWaitLoad();
					break;
				case EVENT_onPlayStopLoad:
					onPlayStopLoad();
					break;
			}
		}
	};
	/**
	 * The page is told first. A finished recorded item then chains to the next schedule item of
	 * the same channel, while a live stream is simply requested again.
	 */
	protected void onCompletedPlay(VideoInfo videoInfo){
		if(videoInfo == null){
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onCompletedPlay");
			json.put("id", videoInfo.getVideoId());
			json.put("chName", videoInfo.getVideoChName());
			json.put("pre", videoInfo.getVideoPre());
			json.put("title", videoInfo.getVideoTitle());
			json.put("path", videoInfo.getVideoPath());
			json.put("startTime", videoInfo.getStartTime());
			json.put("endTime", videoInfo.getEndTime());
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "json ex: " + ex.toString());
		}

		if(!videoInfo.isStreamLive()) {
			if(AppUtils.OUTPUT_DEBUG) {
				Log.d(TAG, "play over : " + videoInfo.getVideoPath());
			}
			try {
				//get epg
				long startTimeStamp = videoInfo.getStartTime() / 1000;
				String epgItem = _mediaServer.getNextEpgItem(Integer.parseInt(videoInfo.getVideoId()) - 1, (int) startTimeStamp);
				JSONObject epgItemJson = new JSONObject(epgItem);
				long timeStampBegin = epgItemJson.optLong("startTime") * 1000;    //millisecond
				long timeStampEnd = timeStampBegin + epgItemJson.optLong("duration") * 1000;
				String playUrl = "http://localhost:29000" + videoInfo.getVideoPre() + "_" + timeStampBegin + "-" + timeStampEnd + ".m3u8";
				String itemName = videoInfo.getVideoId() + " " + videoInfo.getVideoChName() + " " + epgItemJson.optString("name");

				this.onRequestPlay(videoInfo.getVideoId(), videoInfo.getVideoChName(), videoInfo.getVideoPre(), itemName,
						playUrl, timeStampBegin, timeStampEnd, videoInfo.getPlayerType());
				return;
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else {
			//stream live
			this.onRequestPlay(videoInfo.getVideoId(), videoInfo.getVideoChName(), videoInfo.getVideoPre(), videoInfo.getVideoTitle(),
					videoInfo.getVideoPath(), videoInfo.getStartTime(), videoInfo.getEndTime(), videoInfo.getPlayerType());
		}
	}
	protected void onFireOperationFree(long duration) {
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onFireOperationFree");
			json.put("duration", duration);
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "json ex: " + ex.toString());
		}
	}
	/**
	 * Only the six listed keys reach the page; any other key code yields an empty description and
	 * sends nothing. Without video info, the id "-1" and start time 0 are sent.
	 */
	protected void onFireKeydown(int keyCode, int currentView, VideoInfo videoInfo) {
		String keyDesp = "";
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			keyDesp = "UP";
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			keyDesp = "DOWN";
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			keyDesp = "LEFT";
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			keyDesp = "RIGHT";
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			keyDesp = "BACK";
		}
		else if(keyCode == KeyEvent.KEYCODE_ENTER){
			keyDesp = "ENTER";
		}
		if(keyDesp.isEmpty()){
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onFireKeydown");
			json.put("keyCode", keyDesp);
			json.put("currentView", currentView);
			if(videoInfo != null) {
				json.put("videoId", videoInfo.getVideoId());
				json.put("videoStartTime", videoInfo.getStartTime());
			}
			else{
				json.put("videoId", "-1");
				json.put("videoStartTime", 0);
			}
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "json ex: " + ex.toString());
		}
	}
	/**
	 * Errors outside the play view are dropped. A retry already counting down is not restarted, so
	 * repeated errors do not postpone it.
	 */
	protected void onPlayError(int what) {
		if(_currentView != AppUtils.ACTIVEVIEW_PLAY) {
			return;
		}

		if(_playRetryCount <= 0){
			_playRetryCount = 2;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onPlayError");
			json.put("what", what);
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "json ex: " + ex.toString());
		}
	}
	protected void onPlayWaitLoad() {
		if(_currentView != AppUtils.ACTIVEVIEW_PLAY) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onPlayWaitLoad");
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "json ex: " + ex.toString());
		}
	}
	protected void onPlayStopLoad() {
		if(_currentView != AppUtils.ACTIVEVIEW_PLAY) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onPlayStopLoad");
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "json ex: " + ex.toString());
		}
	}

	/**
	 * Progress updates only redraw the overlay while it is showing, so late updates after load
	 * completion are ignored.
	 */
	protected void updateWebLoadProgress(int progress) {
		if (_playView == null) {
			return;
		}
		if (this.isShowingInitializeView()) {
			this.showInitializing("Loading", progress);
		}
	}

	/**
	 * Seek state shared by the key handlers and the timer: the active flag, the key-release time
	 * (0 while held), the last step time and the seek start time.
	 */
	protected boolean _playSeeking = false;
	protected long _playSeekReleaseTime = 0;
	protected long _playSeekLastTimestamp = 0, _playSeekStartTimestamp = System.currentTimeMillis();
	/**
	 * Only one seek runs at a time, and only when the player reports a positive duration. The last
	 * step time is zeroed so that the immediate updatePlaySeek call applies the first step at
	 * once.
	 */
	protected void startPlaySeek(boolean forward){
		if(_playSeeking){
			return;
		}
		if(_playView == null){
			return;
		}
		JsMediaPlayer jsMediaPlayer = _playView.getMediaPlayer();
		if(jsMediaPlayer == null){
			return;
		}
		if(jsMediaPlayer.getDuration() <= 0)
		{
			return;
		}
		_playSeekDirect = forward;
		_playSeeking = true;
		_playSeekLastTimestamp = 0;
		_playSeekStartTimestamp = System.currentTimeMillis();
		this.updatePlaySeek();
	}
	/**
	 * Applies the accumulated seek offset to the player through applySeekUI, then clears the seek
	 * state.
	 */
	protected void stopPlaySeek(){
		if(!_playSeeking){
			return;
		}
		if(_playView == null){
			return;
		}
		_playView.applySeekUI();
		_playSeeking = false;
		_playSeekLastTimestamp = 0;
	}
	/**
	 * Steps the seek preview once per second, with a sign chosen by _playSeekDirect. Steps are 30
	 * s during the first 3 seconds, 120 s from 3 to 6 seconds, and 300 s after that. Example:
	 * holding for 7 seconds gives steps at about 0, 1, 2 (30 s each), 3, 4, 5 (120 s each) and 6
	 * (300 s), 750 s in total.
	 */
	protected void updatePlaySeek(){
		if(!_playSeeking){
			return;
		}
		// The seek ends 500 ms after the key is released; a new key-down before then resets the
		// release time and continues the same seek.
		if(_playSeekReleaseTime != 0 && System.currentTimeMillis() - _playSeekReleaseTime >= 500){
			this.stopPlaySeek();
			return;
		}
		if(_playView == null){
			return;
		}
		long nowTimestamp = System.currentTimeMillis();
		if(nowTimestamp - _playSeekLastTimestamp >= 1000){
			_playSeekLastTimestamp = nowTimestamp;
			if(nowTimestamp - _playSeekStartTimestamp >= 6 * 1000){
				if(!_playSeekDirect) {
					//fast 300 secondes
					_playView.updateSeekUI(300 * 1000L);
				}
				else{
					//fast 300 secondes
					_playView.updateSeekUI(-300 * 1000L);
				}
			}
			else if(nowTimestamp - _playSeekStartTimestamp >= 3 * 1000){
				if(!_playSeekDirect) {
					//fast 120 secondes
					_playView.updateSeekUI(120 * 1000L);
				}
				else{
					//fast 120 secondes
					_playView.updateSeekUI(-120 * 1000L);
				}
			}
			else{
				if(!_playSeekDirect) {
					//fast 30 secondes
					_playView.updateSeekUI(30 * 1000L);
				}
				else{
					//fast 30 secondes
					_playView.updateSeekUI(-30 * 1000L);
				}
			}
		}
	}
	/**
	 * The web view is made visible even when there is no player; only the player stop and the page
	 * notification depend on _playView.
	 */
	protected void setActiveView_web() {
		_currentView = AppUtils.ACTIVEVIEW_WEB;
		setWebViewVisibility(View.VISIBLE);
		if (_playView == null) {
			return;
		}
		_playView.stopPlay();
		_playView.setVisibility(View.GONE);
		this.notifyActiveView();
	}

	protected void notifyActiveView() {
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "onFireActiveView");
			json.put("currentView", _currentView);
			this.fireWebviewJavaCallback(json.toString());
		}
		catch(JSONException ex){
			Log.e(TAG, "notifyActiveView ex: " + ex.toString());
		}
	}

	/**
	 * Called when the page reports it has loaded, or when the test URL is opened. The view switch
	 * happens only during OPEN_WEB, so a later call does not hide a playing video. Setting -1
	 * turns off the host timeout.
	 */
	protected void fireP2PCoreLoadCompleted(){
		this.hideInitializing();
		if (_startupPhase == AppUtils.STARTUPPHASE_OPEN_WEB) {
			_currentView = AppUtils.ACTIVEVIEW_WEB;
			setWebViewVisibility(View.VISIBLE);
			_playView.setVisibility(View.GONE);
		}
		_startupPhase = AppUtils.STARTUPPHASE_FINISH;
		_openWebTimeOutCount = -1;
	}
	/**
	 * Dispatches page commands by name, reading arguments from the query parameters of data.
	 * Unknown commands are ignored. Most replies go back through fireWebviewJavaCallback.
	 */
	protected void onWebviewJsCallback(String cmd, Uri data, String msg) {
		//callback from webview js
		if (AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "onWebviewJsCallback:" + msg);
		}
		if (cmd.equals("onP2PCoreLoadCompleted")) {
			if(AppUtils.OUTPUT_DEBUG) {
				Log.d(TAG, "startupPhase-apk:finish [ver-" + data.getQueryParameter("webVer") + "]" + data.getQueryParameter("webWidth") + "x" + data.getQueryParameter("webHeight"));
			}
			fireP2PCoreLoadCompleted();
		}
		else if (cmd.equals("onSetEnvVariant")) {
			// Each setting changes only when its parameter is present and non-empty, except
			// noticeAds, which an empty value clears. A non-numeric SEGMENT_DURATION or
			// eplaseReportTime throws out of this method.
			String firstRunApkParam = data.getQueryParameter("firstRunApk");
			if(firstRunApkParam != null && firstRunApkParam.length() > 0){
				_firstRunApk = Boolean.parseBoolean(firstRunApkParam);
			}
			String noticeAds = data.getQueryParameter("noticeAds");
			if(noticeAds != null) {
				_noticeAds = AppUtils.decodeURIComponent(noticeAds);
				if (_playView != null) {
					_playView.updateNoticeAds(_noticeAds);
				}
			}

			String outputDebug = data.getQueryParameter("OUTPUT_DEBUG");
			if(outputDebug != null && outputDebug.length() > 0){
				AppUtils.OUTPUT_DEBUG = Boolean.parseBoolean(outputDebug);
			}
			String fragDur = data.getQueryParameter("SEGMENT_DURATION");
			if(fragDur != null && fragDur.length() > 0){
				AppUtils.SEGMENT_DURATION = Integer.parseInt(fragDur);
			}
			String elapseReportTimeStr = data.getQueryParameter("eplaseReportTime");
			if(elapseReportTimeStr != null && elapseReportTimeStr.length() > 0){
				// Receiving a report also resets the 12-minute staleness clock checked in
				// onFireEventTime.
				_webElapseReportTime = (long)Double.parseDouble(elapseReportTimeStr);
				_updateWebReportTimestamp = System.currentTimeMillis();
			}
			String testWebUrl = data.getQueryParameter("TestWebUrl");
			if(testWebUrl != null && testWebUrl.length() > 0){
				AppUtils.TestWebUrl = testWebUrl;
				try {
					AppUtils.writeFileData(_appContext, "TestWebUrl.txt", testWebUrl);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		else if (cmd.equals("onRequestPlay")) {
			String id = data.getQueryParameter("id");
			String chName = data.getQueryParameter("chName");
			String pre = data.getQueryParameter("pre");
			String title = data.getQueryParameter("title");
			String path = data.getQueryParameter("path");
			String startTime = data.getQueryParameter("startTime");
			String endTime = data.getQueryParameter("endTime");
			String playerType = data.getQueryParameter("playerType");
			// A missing playerType defaults to 0. A missing path or time throws inside the try, so
			// nothing plays, but the call still counts as activity.
			if (playerType == null) {
				playerType = "0";
			}
			try {
				this.onRequestPlay(id, chName, pre, title, URLDecoder.decode(path, "UTF-8"), Long.parseLong(startTime),
						Long.parseLong(endTime), Integer.parseInt(playerType));
			}
			catch(Exception ex){
				ex.printStackTrace();
			}

			_lastActiveTimestamp = System.currentTimeMillis();
		}
		else if (cmd.equals("onFireRequestStop")) {
			if(_currentView != AppUtils.ACTIVEVIEW_WEB) {
				setActiveView_web();
			}
		}
		else if(cmd.equals("onUpdateWebServers")) {
			// The new text replaces the list and is persisted. The index is then wrapped into the
			// new size so that it stays a valid position.
			String servers = data.getQueryParameter("servers");
			try {
				_webServerListText = servers;
				this.parseWebServersText(servers);
				this.writeWebServerList();
				_webServerListIndex = _webServerListIndex % _webServerList.size();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if(cmd.equals("onFireSaveData")) {
			// Rejects names that are empty or that do not resolve to a path below the app's files
			// directory.
			String fileName = data.getQueryParameter("fileName");
			String fileContent = data.getQueryParameter("textContent");
			if(fileName == null || fileName.isEmpty()){
				return;
			}
			if(!isInsideDataFolder(fileName)){
				return;
			}
			try{
				AppUtils.writeFileData(_appContext, fileName, fileContent);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else if(cmd.equals("onFireLoadData")) {
			String fileName = data.getQueryParameter("fileName");
			if(fileName == null || fileName.isEmpty()){
				return;
			}
			if(!isInsideDataFolder(fileName)){
				return;
			}
			String defValue = data.getQueryParameter("textContent");
			try{
				String fileContent = null;
				// Two reserved names return generated JSON encoded as Base64 instead of file
				// contents. Any other name reads a stored file, and a missing result falls back to
				// the textContent parameter.
				if(fileName.equals("SystemInformation")){
					JSONObject json = AppUtils.getSystemInformation(_appContext);
					fileContent = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
				}
				else if(fileName.equals("JHInitConfig")){
					JSONObject json = new JSONObject();
					json.put("token", _machineId);
					json.put("apkVer", BuildConfig.VERSION_CODE);
					json.put("sysInfo", _systemInfo);
					json.put("firstRunApk", _firstRunApk);
					fileContent = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
				}
				else {
					fileContent = AppUtils.readFileData(_appContext, fileName);
				}
				try {
					if(fileContent == null){
						fileContent = defValue;
					}
					JSONObject json = new JSONObject();
					json.put("cmd", "onFireLoadData");
					json.put("fileName", fileName);
					json.put("fileContent", fileContent);
					this.fireWebviewJavaCallback(json.toString());
				}
				catch(JSONException ex){
					Log.e(TAG, "json ex: " + ex.toString());
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else if(cmd.equals("onGetPlayStatus")) {
			// takePlayStatus always returns an object; without a player, the fields keep the
			// defaults of a new PlayStatus.
			PlayStatus ps = this.takePlayStatus();
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "onFireGetPlayStatus");
				json.put("videoId", ps.videoId);
				json.put("videoPath", ps.videoPath);
				json.put("isPlaying", ps.isPlaying);
				json.put("state", ps.state);
				json.put("fps", ps.fps);
				json.put("duration", ps.duration);
				json.put("currentPos", ps.currentPos);
				this.fireWebviewJavaCallback(json.toString());
			}
			catch(JSONException ex){
				Log.e(TAG, "json ex: " + ex.toString());
			}
		}
		else if(cmd.equals("onRequireQuitApp")) {
			_appActivity.finish();
			System.exit(0);
		}
		else if(cmd.equals("onRequireRestartWeb")) {
			this.gotoCurrentWebHost();
			_openWebTimeOutCount = -1;
		}
		else if(cmd.equals("onRequestLoadProgramSchedule")) {
			String epgUrl = data.getQueryParameter("epgUrl");
			if(epgUrl == null || epgUrl.isEmpty()){
				return;
			}
			if(!epgUrl.startsWith("http")){
				epgUrl = "http://" + epgUrl;
			}
			if(_mediaServer != null) {
				if (AppUtils.OUTPUT_DEBUG) {
					Log.d(TAG, "load epg: " + epgUrl);
				}
				_mediaServer.loadEpgZip(epgUrl);
			}
			else{
				if (AppUtils.OUTPUT_DEBUG) {
					Log.d(TAG, "load epg [object is null]: " + epgUrl);
				}
			}
		}
		else if(cmd.equals("onShowSystemConfig")) {
			this.showSystemConfig();
		}
		else if(cmd.equals("onDownloadApk")) {
			String urlLink = data.getQueryParameter("urlLink");
			if(urlLink == null || urlLink.isEmpty()){
				return;
			}
			AppInnerDownloader.downLoadApk(_appActivity,  urlLink, "JH");
		}
	}

	/**
	 * Absolute names are refused. Otherwise both paths are canonicalized, which resolves ".." and
	 * links, and the result must start with the base path plus a separator. Example: "a/b.txt"
	 * passes, while "../x" and "." fail, because "." resolves to the base itself.
	 */
	private boolean isInsideDataFolder(String fileName) {
		if (new File(fileName).isAbsolute()) {
			return false;
		}
		try {
			File base = _appContext.getFilesDir().getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}
		catch (IOException ex) {
			return false;
		}
	}

	/**
	 * The player is stopped and the web view restored before the system Settings screen is opened.
	 */
	protected void showSystemConfig(){
		this.setActiveView_web();

		Intent intentConfig = new Intent(android.provider.Settings.ACTION_SETTINGS);
		_appActivity.startActivity(intentConfig);
	}

	/**
	 * Wraps around the list. Example: with 3 hosts, index 2 goes to 0. After as many
	 * timeout-driven switches as there are hosts, the browse button appears so the user can open
	 * the test URL.
	 */
	protected void gotoNextWebHost(){
		_webServerListIndex = (_webServerListIndex + 1) % _webServerList.size();
		this.gotoCurrentWebHost();
		_webServerTryCount++;
		if(_webServerTryCount >= _webServerList.size()){
			//browser view
			if(browse_button != null){
				browse_button.setVisibility(View.VISIBLE);
			}
		}
	}
	protected void gotoCurrentWebHost(){
		if(AppUtils.OUTPUT_DEBUG) {
			Log.d(TAG, "web open host idx: " + _webServerListIndex + " / " + _webServerList.size());
		}
		_openWebTimeOutCount = JsGlobalConfig.LoadingWebTimeOut;
		_webElapseReportTime = 0;
		_updateWebReportTimestamp = System.currentTimeMillis();
		String url = _webServerList.get(_webServerListIndex);
		if(!url.startsWith("http")){
			url = "http://" + url;
		}
		if(url.indexOf("?") > 0){
			url += "&";
		}
		else{
			url += "?";
		}
		url += "openInAPK=1";
		this.loadUrl(url);
	}

	protected PlayStatus takePlayStatus(){
		PlayStatus playStatus = new PlayStatus();
		if(_playView == null){
			return playStatus;
		}
		_playView.takePlayStatus(playStatus);
		return playStatus;
	}

	/**
	 * Order of candidates: the built-in default (when non-empty), then each non-empty
	 * ';'-separated entry after decryption, then AppUtils.webServerList. Example: "a;;b" adds two
	 * decrypted entries.
	 */
	protected void parseWebServersText(String data){
		_webServerList.clear();
		if(AppUtils.DefaultWebServers.length() > 0) {
			_webServerList.add(AppUtils.DefaultWebServers);
		}
		if(data != null && data.length() > 0) {
			String[] serv = data.split(";");
			for (int idx = 0; idx < serv.length; idx++) {
				if (serv[idx].isEmpty()) {
					continue;
				}
				String server = AppUtils.decryptString(serv[idx]);
				_webServerList.add(server);
			}
		}
		for(int idx=0; idx<AppUtils.webServerList.size(); idx++){
			_webServerList.add(AppUtils.webServerList.get(idx));
		}
	}
	/**
	 * A missing file gives an empty string, so the list then holds only built-in hosts.
	 */
	protected void readWebServerList(){
		_webServerListText = AppUtils.readFileData(_appContext, "WebServerList");
		if (_webServerListText == null) {
			_webServerListText = "";
		}
		this.parseWebServersText(_webServerListText);
	}
	protected void writeWebServerList(){
		AppUtils.writeFileData(_appContext, "WebServerList", _webServerListText);
	}

	protected boolean isShowingInitializeView(){
		return _showingInitializeView;
	}
	/**
	 * A progress of -1 shows the indeterminate spinner; any other value shows the bar set to that
	 * value. The overlay views must already exist.
	 */
	protected void showInitializing(String message, int progress) {
		_showingInitializeView = true;
		if (progress == -1) {
			initialize_progress.setVisibility(View.GONE);
			initialize_loading.setVisibility(View.VISIBLE);
			initialize_info.setText(message);
		} else {
			initialize_progress.setVisibility(View.VISIBLE);
			initialize_loading.setVisibility(View.GONE);
			initialize_info.setText(message);
			initialize_progress.setProgress(progress);
		}
		initialize_view.setVisibility(View.VISIBLE);
	}
	protected void hideInitializing(){
		_showingInitializeView = false;
		initialize_view.setVisibility(View.GONE);
		initialize_info.setText("");
	}
	/**
	 * Does nothing unless the browse button exists and is visible, which gotoNextWebHost arranges
	 * after every host has timed out. It then skips the normal load handshake and finishes startup
	 * directly.
	 */
	protected void gotoTestWeburl() {
		if(browse_button == null){
			return;
		}
		if(browse_button.getVisibility() != View.VISIBLE){
			return;
		}
		this.loadUrl(AppUtils.TestWebUrl);
		fireP2PCoreLoadCompleted();
	}

	/**
	 * Hook called every SEGMENT_DURATION milliseconds from onFireEventTime; empty in this class.
	 */
	protected void clearWebCache(){
	}

	protected View.OnClickListener onClickListener_browse_button  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoTestWeburl();
		}
	};
}
