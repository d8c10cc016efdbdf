/*
 * Polls the application's configuration orientation every 200 ms on a Timer thread and tells the
 * listener when it changes. open restarts polling with a new context. close cancels the timer and
 * clears the context, so a run already under way returns early.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PopupOrientationMod {
    // 화면 방향 확인 타이머
    Timer timer;

    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first poll that sees a
     * defined orientation notifies the listener.
     */
    private int orientation;
    private Listener listener;
    Context context = null;

    int baseWidth = 0;
    int baseHeight = 0;

    public PopupOrientationMod(Listener listener) {
        this.timer = null;
        this.listener = listener;
    }

    public synchronized void open(Context context) {
        close();
        this.context = context;

        timer = new Timer();
        timer.schedule(new OrientationTimerTask(), 0L, 200L);
    }
    public synchronized void close() {
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }

        this.context = null;
    }
    /**
     * Runs on the Timer's own thread, so the listener is called off the main thread.
     */
    private synchronized void runTimer() {
        if(context==null) {
            return;
        }

        int orientation = context.getApplicationContext().getResources().getConfiguration().orientation;
        if(this.orientation!=orientation) {
            this.orientation = orientation;
            if(listener != null) {
                listener.onChangeOrientation(orientation);
            }

            Log.v(">>>>>IMGTECH_TEST", "orientation: " + orientation);
        }
    }

    class OrientationTimerTask extends TimerTask {
        public void run() {
            runTimer();
        }
    }

    public interface Listener {
        void onChangeOrientation(int orientation);
    }
}
