/*
 * Polls the player every 400 ms. A java.util.Timer thread posts each tick onto the given handler.
 * The tick reads duration and current time, forwards each to the listener only when it changes,
 * then runs a capture check that pauses playback while a listed process runs. start cancels any
 * earlier timer, so at most one timer runs per instance.
 */
package kr.ixtevio.lib.zoneplayer.service.player.mod;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.zoneplayer.data.playerdata.SetBoolean;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerEvent;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class ProgressTimer extends CompatMod {

    public interface Listener {
        void changeDuration(long duration, long currentTime);
        void changeCurrentTime(long currentTime);
    }

    public final static int TIMER_DELAY  = 0;
    public final static int TIMER_PERIOD = 400;

    private Handler handler;
    private Context context;
    private Listener listener;

    public ProgressTimer(DogPlayer player, Handler h, Context ctx, Listener lis) {
        super(player);

        handler = h;
        context = ctx;
        listener = lis;
    }

    // variables.

    private long _lastDuration;
    private long _lastCurrentTime;

    /**
     * Resetting makes the next tick re-report any nonzero duration and time; zero stays silent
     * because it equals the reset value.
     */
    public void initVariable() {
        _lastDuration = 0;
        _lastCurrentTime = 0;
    }

    // timer proc.

    private Timer progressTimer;

    public synchronized void start() {
        stop();

        progressTimer = new Timer();
        progressTimer.schedule(new ProgressTimerTask(), TIMER_DELAY, TIMER_PERIOD);
    }

    public synchronized void stop() {
        if (progressTimer != null) {
            // Cancelling does not withdraw runnables already posted to the handler, so one more
            // tick may run after stop.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread does no player work itself; each tick runs on the handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    onTimerTask();
                }
            });
        }
    }

    // Calling on timer task.

    private final String[] detectProcess = {
            // 화면 녹화 어플들
            "com.hecorat.screenrecorder",
            "com.rsupport",
            "com.ahranta.android.scrd.m",
            // 스마트뷰
            "com.samsung.smartviewad",
            "com.samsung.smartview",
    };

    private int count = 0;
    private void onTimerTask() {
        long duration = player2.duration();
        long currentTime = player2.currentTime_real();

        // Handed to the player before the change checks; MediaPlayer2 ignores it.
        player2.setCacheCurrentTime(currentTime);

        /* duration / current 가 변경 되었을 때 한해서, 호출해준다.*/
        if (duration != _lastDuration) {
            _lastDuration = duration;
            // A new duration carries the current time with it and does not suppress the separate
            // time report below.
            listener.changeDuration(duration, currentTime);
        }

        if (currentTime != _lastCurrentTime) {
            _lastCurrentTime = currentTime;
            listener.changeCurrentTime(currentTime);
        }

        SourceData sourceData = player2.getSourceData();
        ZonePlayerData zonePlayerData = null;
        if (sourceData != null) {
            zonePlayerData = sourceData.getZonePlayerData();
        }

        // The source's captureOn overrides configuration: FALSE forces the check, any other
        // non-NONE value skips it, and with no source data or NONE the allow-capture setting
        // decides; returning early also skips the CANCEL event.
        if (zonePlayerData != null && zonePlayerData.captureOn != SetBoolean.NONE) {
            if (zonePlayerData.captureOn == SetBoolean.FALSE) {
                /// false 이면 캡쳐 검사는 무조건 한다.
            } else {
                return;
            }
        } else {
            if (ConfigurationManager.getAllowCapture(context.getApplicationContext()) == true) {
                /// 화면 캡쳐 허용 되면 캡쳐 검사는 하지 않음.
                return;
            }
        }

        // A match pauses and repeats DETECT_CAPTURE on every tick while the process runs; only a
        // tick that finds no match sends CANCEL_DETECT_CAPTURE.
        for (String item : detectProcess) {
            if (Lib.isRunningProcess(context.getApplicationContext(), item) == true) {
                player2.log("Detect capture process: " + item);

                player2.pause();
                player2.setOnDogPlayerEvent(DogPlayerEvent.DETECT_CAPTURE);

                return;
            }
        }

        player2.setOnDogPlayerEvent(DogPlayerEvent.CANCEL_DETECT_CAPTURE);
    }
}
