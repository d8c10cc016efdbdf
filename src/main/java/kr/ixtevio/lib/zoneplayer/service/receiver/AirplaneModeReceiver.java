/*
 * Tracks airplane mode: while started, ACTION_AIRPLANE_MODE_CHANGED broadcasts update a cached
 * flag and are passed to the listener, and isAirplaneMode combines that flag with the system
 * setting. The static stop returns null so callers can clear their reference in the same
 * assignment.
 */
package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * @class AirplaneModeReceiver
 * @brief 비행기 모드 변경 이벤트 처리
 */
public class AirplaneModeReceiver extends DogBroadcastReceiver {
    private Listener listener;

    private boolean _isAirplaneModeOn = false;

    /**
     * Creates and starts a receiver in one call; keep the result to pass to the static stop.
     */
    public static AirplaneModeReceiver start(Context context, Listener listener) {
        AirplaneModeReceiver receiver = new AirplaneModeReceiver(context);
        receiver.start(listener);
        return receiver;
    }
    public static AirplaneModeReceiver stop(AirplaneModeReceiver receiver) {
        if(receiver!=null) {
            receiver.stop();
        }
        return null;
    }

    public interface Listener {
        void onChangeMode(boolean isAirplaneModeOn);
    }

    public AirplaneModeReceiver(Context context) {
        super(context);
    }
    public synchronized void start(Listener listener) {
        this.listener = listener;
        super.start(getAirplaneModeReceiverIntent());
    }
    public synchronized void stop() {
        this.listener = null;
        super.stop();
    }
    public synchronized void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // The broadcast's "state" extra holds the new mode; a missing extra counts as off.
            boolean isAirplaneModeOn = intent.getBooleanExtra("state", false);
            _isAirplaneModeOn = isAirplaneModeOn;
            this.listener.onChangeMode(isAirplaneModeOn);
        }
    }
    public synchronized boolean isAirplaneMode() {
        // Reports airplane mode when either the setting is non-zero or the last broadcast said on;
        // a missing setting reads as 0. Uses the context held by the base receiver.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0 || _isAirplaneModeOn;
    }
}
