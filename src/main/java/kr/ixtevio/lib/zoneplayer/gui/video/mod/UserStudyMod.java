/*
 * Measures how long a lecture plays, both as wall time and as time scaled by playback speed, and
 * reports it on a schedule. start() cancels any running timers. It then starts a 400 ms tick that
 * posts to the handler and adds to the counters in the given ZonePlayerData. If the configured
 * period is above the minimum, it also starts a second timer that builds a JSON study record,
 * saves progress through the activity and broadcasts it. stop() cancels both timers, and a send
 * may zero the counters afterwards.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.zoneplayer.biz.UserCallbackService;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.Debug;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStudyMod {

	public static final String TAG = "UserStudyMod";
	
	/**
	 * Seconds added per tick; it matches PERIOD_RATE_TIME (400 ms), so each tick adds the time
	 * that elapsed since the last one.
	 */
	public static final float UNIT_RATE_TIME = 0.4f;
	public static final int PERIOD_RATE_TIME = 400;
	
	
	
	private Yesterday2Activity activity;
	
	Timer timer = null,
		  rateTimer = null;
	
	public UserStudyMod(Yesterday2Activity activity) {
		this.activity = activity;
	}
	
	public synchronized void start(ZonePlayerData data){
		// Stopping first means a repeated start never leaves an earlier pair of timers running
		// alongside the new ones.
		stop();
		
		this.timer = new Timer();
		this.timer.schedule(new RateTimerTask(data), PERIOD_RATE_TIME, PERIOD_RATE_TIME);
		
		// The period is in seconds, and 0 means periodic sending is off.
		int timePeriod = this.getStudyTimePeriod();
		if(timePeriod > 0){
			this.rateTimer = new Timer();
			// Seconds are converted to milliseconds, so a period of 60 fires every 60000 ms.
			this.rateTimer.schedule(new RateStudyTimeListenerTask(data), timePeriod * 1000, timePeriod * 1000);
		}
	}
	
	public synchronized void stop(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		if(rateTimer != null){
			rateTimer.cancel();
			rateTimer = null;
		}
	}
	
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs this object;
	 * counting runs there rather than on the Timer thread.
	 */
	private Handler handler = new Handler();
	private class RateTimerTask extends TimerTask {
		private ZonePlayerData data;
		
		public RateTimerTask(ZonePlayerData data){			
			this.data = data;
		}
		
		@Override
		public void run() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					DogPlayer player = activity.getPlayer();
					if(player != null && player.isPlaying()){
						// The player's own study counter only advances while playing, and
						// countStudyTime repeats that check for the data counters.
						player.getStudyMod().addStudyTime();
					}
					countStudyTime(data);
				}
			});
		}
	}
	
	public int getStudyTimePeriod(){
		int period = PlayerSettings.instance().getStudyTimeListenerPeriod();
		
		// A period at or below the minimum turns sending off; with a minimum of 10, a period of 10
		// gives 0.
		if(period <= PlayerSettings.instance().getStudyTimeListenerMinPeriod()) period = 0;
		// This clamps a negative period that got past the minimum check.
		if(period <= 0) period = 0;
								
		return period;
	}
	
	
	
	public synchronized String getNormalTime(ZonePlayerData data){
		PlayerSettings.SendTimeType type = PlayerSettings.instance().getStudyTimeListenerSendTimeType();
		
		switch(type){
		case MINUTES:
			// The stored seconds are converted to minutes before formatting.
			return Lib.getFormatDouble((data.mNormalTime / 60));
		case SECONDS:
			return Lib.formatRateString(data.mNormalTime);
		} 
			
		// Any send type other than the two handled yields an empty string.
		return "";
	}
	
	public synchronized String getRateTime(ZonePlayerData data){
		PlayerSettings.SendTimeType type = PlayerSettings.instance().getStudyTimeListenerSendTimeType();
		
		switch(type){
		case MINUTES:
			return Lib.getFormatDouble((data.mRateTime / 60));
		case SECONDS:
			return Lib.formatRateString(data.mRateTime);
		} 
			
		return "";
	}
	
	public synchronized void clearStudyTime(ZonePlayerData data){
		if(data == null) return;
		
		data.mNormalTime = 0;
		data.mRateTime = 0;	
	}	
	
	public synchronized void countStudyTime(ZonePlayerData data){
		DogPlayer player = activity.getPlayer();
		// With no player, nothing is counted for that tick.
		if(player == null) return;
		
		if(player.isPlaying()){
		
			data.mNormalTime += UNIT_RATE_TIME;
			
			float rate = player.getPlaybackSpeed();
			// Time is scaled by speed: at 1.5x, one tick adds 0.4 to mNormalTime and 0.6 to
			// mRateTime.
			data.mRateTime += rate * UNIT_RATE_TIME;
		}
	}
	
	public synchronized void sendRateStudyTimeListenerTask(boolean isFinished, ZonePlayerData data){
		// The send runs on its own thread so the caller is not blocked by the save and broadcast.
		new Thread(new SendThread(isFinished, data)).start();
	}
	
	public class SendThread implements Runnable {
		private boolean isFinished;
		private ZonePlayerData data;
		
		public SendThread(boolean isFinished, ZonePlayerData data) {
			this.isFinished = isFinished;
			this.data = data;
		}

		@Override
		public void run() {
			_sendRateStudyTimeListenerTask(isFinished, data);
		}		
	} 
	
	/**
	 * Nothing is sent if data or player is missing or if periodic sending is disabled. The timer
	 * task calls this directly on the Timer thread.
	 */
	private void _sendRateStudyTimeListenerTask(boolean isFinished, ZonePlayerData data){
		DogPlayer player = activity.getPlayer();
		if(data == null ||
		   player == null) return;
				
		if(getStudyTimePeriod() <= 0 ) return;
				
		long progressTime = player.getStudyMod().getMaxTime();
		String strProgressTime = "";
		// A progress time of zero or less is sent as an empty string.
		if(progressTime > 0)
			strProgressTime = Long.toString(progressTime);
		
		boolean isPlaying = player.isPlaying();
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("course-id", data.courseID);
			json.put("lecture-id", data.lectureID);
			json.put("normal-time", getNormalTime(data));
			// "base-time" carries the same value as "normal-time".
			json.put("base-time", getNormalTime(data));
			json.put("rate-time", getRateTime(data));
			// The player's time is divided by 1000 here and in the next field.
			json.put("play-cur-time", player.currentTime() / 1000);
			json.put("current-position", player.currentTime() / 1000);
			json.put("progress-time", strProgressTime);
			json.put("bookmark-list", activity.makeBookmarkList());
			// A finished send always reports not playing, whatever the player state.
			json.put("is-playing", isFinished ? false : isPlaying);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Duration, position and progress are divided by 1000 before saving; the study time is
		// passed unchanged.
		activity.saveLMSInfoToLocalDB(	player.duration() / 1000, 
										player.currentTime() / 1000,
										player.getStudyMod().getStudyTime(),
										progressTime / 1000);
		
		UserCallbackService.sendActionStudyHistoryBroadcast(activity, json.toString());
		
		
		
		if(Debug.isDebugable(activity)) Log.v(TAG, "send study info: " + json.toString());
		

		
		
		// 전송후 초기화		
		if(PlayerSettings.instance().getStudyTimeListenerIsClearAfterSended())
			clearStudyTime(data);
	}
	
	private class RateStudyTimeListenerTask extends TimerTask {
		private ZonePlayerData data;
		
		public RateStudyTimeListenerTask(ZonePlayerData data){
			this.data = data;
		}
		
		@Override
		public void run() {
			// Scheduled sends always report the lecture as not finished.
			_sendRateStudyTimeListenerTask(false, data);
		}
	}	
}
