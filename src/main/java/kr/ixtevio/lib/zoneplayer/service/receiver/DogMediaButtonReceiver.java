package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media button broadcasts (android.intent.action.MEDIA_BUTTON, declared in the
 * manifest) and the notification's button broadcasts, and hands each Intent to the listener set
 * by the media session. With no listener set, the broadcast is dropped.
 */
public class DogMediaButtonReceiver extends BroadcastReceiver {

    public interface DogMediaButtonListener {
        void onDogMediaButtonReceiver(Context context, Intent intent);
    }

    /**
     * Static because the system creates a new instance of the manifest receiver for each
     * broadcast. All instances share this listener.
     */
    private static DogMediaButtonListener dogMediaButtonListener;

    public static void setDogMediaButtonListener(DogMediaButtonListener listener) {
        dogMediaButtonListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local, so clearing the listener from another thread cannot cause a null
        // call between the check and the call.
        DogMediaButtonListener listener = dogMediaButtonListener;
        if (listener != null) {
            listener.onDogMediaButtonReceiver(context, intent);
        }
    }
}
