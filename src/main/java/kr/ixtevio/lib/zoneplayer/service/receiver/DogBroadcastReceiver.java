package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base of the player's receivers: each is registered with, and unregistered from, the context it
 * was made with. Through a Base2Activity, registration goes through that activity's
 * registerReceiver.
 */
public abstract class DogBroadcastReceiver extends BroadcastReceiver {
    /**
     * Register and unregister must use this same context. Unregistering through another context
     * throws IllegalArgumentException.
     */
    protected Context context;

    public DogBroadcastReceiver(Context context) {
        this.context = context;
    }

    protected void start(IntentFilter filter) {
        // Each start needs one matching stop(). Until then the context keeps a reference to this
        // receiver.
        context.registerReceiver(this, filter);
    }

    /**
     * Must only follow start(IntentFilter): unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    public void stop() {
        context.unregisterReceiver(this);
    }

    protected IntentFilter getAirplaneModeReceiverIntent() {
        return new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    /**
     * The platform's HDMI plug event and Sony's own; both carry a boolean "state" extra.
     */
    protected IntentFilter getHDMIIntent() {
        IntentFilter filter = new IntentFilter("android.intent.action.HDMI_PLUGGED");
        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        return filter;
    }
}
