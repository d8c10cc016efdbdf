/*
 * Pauses playback with a message when play passes scheduled alert points. addAlertPlayItem turns
 * the data's comma-separated alert spec into a sorted array of millisecond positions. start() then
 * runs a timer every 7000 ms that checks whether any position lies between the previously seen
 * play time and the current one. On a hit it pauses the player, stops the timer and shows a dialog
 * whose OK button resumes both. stopTimer records how much of the current interval was left, so
 * resumeTimer keeps the same cadence.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.util.Log;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.dialog.PlayerSolahDialog;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

public class AlertPlayMod {
    private Yesterday2Activity activity;
    /**
     * Despite the name, this is in milliseconds and is used as both the first delay and the period
     * of the timer.
     */
    private int intervalSeconds = 7000;
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Time left in the interval when the timer was stopped; 0 makes start() use the full interval
     * as the first delay.
     */
    private long mRemainingTime = 0;
    /**
     * Start of the window searched on each tick; it moves forward only on ticks that do not return
     * early.
     */
    private Long prevPlayTime = 0L;
    ScheduledFuture<?> scheduledFuture = null;
    private String alertMsg = "";
    Integer[] finalIntArray;

    public AlertPlayMod(Yesterday2Activity activity) {
        this.activity = activity;
    }

    public void addAlertPlayItem(ZonePlayerData zpd) {

        DogPlayer player2 = activity.getPlayer();
        if (player2 == null || zpd == null) return;

        String alertArray = zpd.alertPlay;
        alertMsg = zpd.alertPlayMsg;

        if (StringUtil.isBlank(alertArray)) {
            return;
        }

        // Duration and every computed position are in milliseconds. Plain numbers in the spec are
        // seconds and are multiplied by 1000, while "%" entries are a share of the duration.
        double duration = player2.duration();
        String alertPlayArray[] = alertArray.split(",");
        Integer[] alertTimeArray = new Integer[alertPlayArray.length];
        boolean replaced = false;
        for (int i = 0; i < alertPlayArray.length; i++) {
            // Only the digits are kept, so "R10%" parses to 10, and the letters and sign just pick
            // the mode below.
            Integer alertTime = Integer.parseInt(alertPlayArray[i].replaceAll("[^0-9]", ""));

            // An R entry fills a fresh array with repeats and drops any positions parsed before
            // it. With a 600000 ms duration, "R10%" gives 10 points from 60000 to 600000, and
            // "R120" gives 600000 / 120000 = 5 points, one every 120000 ms.
            if (alertPlayArray[i].contains("R")) {
                int repeateTime = 0;
                replaced = true;
                if (alertPlayArray[i].contains("%")) {
                    alertTimeArray = new Integer[100 / alertTime];
                    for (int k = 1; k <= 100 / alertTime; k++) {
                        alertTimeArray[repeateTime] = ((int) (alertTime * k / 100.0 * duration));
                        repeateTime++;
                    }
                } else {
                    alertTimeArray = new Integer[(int) (duration / (alertTime * 1000))];
                    for (int k = 1; k <= duration / (alertTime * 1000); k++) {
                        alertTimeArray[repeateTime] = alertTime * 1000 * k;
                        repeateTime++;
                    }

                }


            } else {
                // Before any R entry, the slot matches the spec index; after one, the array grows
                // by one and the value goes at its end. With 600000 ms, "30" yields 30000 and
                // "50%" yields 300000.
                int idx = i;
                if (replaced) {
                    alertTimeArray = Arrays.copyOf(alertTimeArray, alertTimeArray.length + 1);
                    idx = alertTimeArray.length - 1;
                }
                if (alertPlayArray[i].contains("%")) {
                    alertTimeArray[idx] = (int) (alertTime / 100.0 * duration);
                    continue;
                }
                alertTimeArray[idx] = alertTime * 1000;
            }
        }

        // Sorted so binarySearch can halve the range.
        Arrays.sort(alertTimeArray);
        finalIntArray = alertTimeArray;
    }

    public void start() {
        DogPlayer player2 = activity.getPlayer();
        if (player2 == null || finalIntArray == null || finalIntArray.length <= 0) {
            return;
        }
        // A cancelled Timer cannot be reused, so each start creates a new one.
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("===============>","start");
                // Within the last 10 s of the media, the timer is stopped and its remaining time
                // cleared, so resumeTimer will not restart it.
                if (player2.currentTime() > player2.duration() - 10000)
                    resetTimer();
                else {
                    if (prevPlayTime != null) {
                        // With points {30000, 60000}, prevPlayTime 25000 and current 32000, 30000
                        // falls inside the window and the dialog is raised. prevPlayTime then
                        // moves to 32000, so that point does not fire again.
                        final int check = binarySearch(prevPlayTime, player2.currentTime());
                        // No point in the window: return without moving prevPlayTime, so a later
                        // tick still catches a point passed while jumping ahead.
                        if (check == -1) return;
                        if (check == 1) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    player2.pause();
                                    // Stopping here also saves the unused part of the interval for
                                    // resumeTimer.
                                    stopTimer();
                                    PlayerSolahDialog.create(activity)
                                            .setMessage(alertMsg.isEmpty() ? "확인 후 수강을 계속 진행하십시오." : alertMsg)
                                            .setPositiveButton(activity.getString(R.string.ok), d -> {
                                                player2.play();
                                                resumeTimer();
                                            })
                                            .setOnDismissListener(i -> {
                                            })
                                            .build()
                                            .show();
                                }
                            });
                        }
                    }
                    prevPlayTime = player2.currentTime();
                }
            }
        };


        // A resume waits only the leftover part of the interrupted interval, then continues every
        // intervalSeconds.
        long delay = mRemainingTime > 0 ? mRemainingTime : intervalSeconds;
        mTimer.schedule(mTask, delay, intervalSeconds);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        if (mTask != null) {
            long currentTime = System.currentTimeMillis();
            long taskScheduledTime = mTask.scheduledExecutionTime();
            // scheduledExecutionTime is the time the latest run was scheduled for, so stopping
            // 3000 ms after a tick leaves 7000 - 3000 = 4000 ms.
            mRemainingTime = (intervalSeconds - (currentTime - taskScheduledTime));
        }
        Log.e("===============>","stop");

    }

    public void resumeTimer() {
        if (mRemainingTime > 0) {
            start();
        }

    }

    public void resetTimer() {
        stopTimer();
        mRemainingTime = 0;
    }


    /**
     * Returns 1 if any sorted point lies in [previousTime, currentTime] inclusive, else -1. Each
     * step drops the half that lies wholly below or above the window.
     */
    public int binarySearch(long previousTime, long currentTime) {
        int lo = 0;
        int hi = finalIntArray.length - 1;
        int m;
        while (lo <= hi) {
            m = (hi - lo) / 2 + lo;
            if (finalIntArray[m] >= previousTime && finalIntArray[m] <= currentTime) {
                return 1;
            }
            if (finalIntArray[m] < previousTime) {
                lo = m + 1;
            } else if (finalIntArray[m] > currentTime) {
                hi = m - 1;
            }
        }
        return -1;
    }

}
