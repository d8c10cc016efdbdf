/*
 * Forwards each ACTION_ACL_CONNECTED broadcast, which is sent when a link to a Bluetooth device is
 * established, to the listener given at construction. Nothing is received until start registers
 * that filter.
 */
package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothReceiver extends DogBroadcastReceiver {
    private Context context;
    private OnReceiveListener onReceiveListener;

    public BluetoothReceiver(Context context, OnReceiveListener onReceiveListener){
        super(context);
        this.context = context;
        this.onReceiveListener = onReceiveListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, received broadcasts are simply dropped.
        if(onReceiveListener!=null) {
            onReceiveListener.onReceive(context, intent);
        }
    }

    public void start() {
        super.start(new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
    }

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }
}
