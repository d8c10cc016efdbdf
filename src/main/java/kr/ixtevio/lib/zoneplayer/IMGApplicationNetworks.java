/*
 * Tracks the current network state and airplane mode for the whole app and passes changes on to
 * registered listeners. Both receivers are started once in onCreate with the listener fields
 * below. Those fields store the new value and notify every listener while holding safeLock, the
 * same lock that guards the getters and registration.
 */
package kr.ixtevio.lib.zoneplayer;

import android.app.Application;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.service.receiver.AirplaneModeReceiver;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;

public class IMGApplicationNetworks extends Application {
    public interface OnChangeNetworkListener {
        void onChangeNetworkState(NetworkStateReceiver.NetworkState networkState);
        void onChangeAirplaneMode(boolean airplaneMode);
    }

    public final Object safeLock = new Object();
    protected NetworkStateReceiver networkStateReceiver = null;
    protected AirplaneModeReceiver airplaneModeReceiver = null;
    private final ArrayList<OnChangeNetworkListener> listeners = new ArrayList<>();
    private NetworkStateReceiver.NetworkState networkState = NetworkStateReceiver.NetworkState.INIT;
    private boolean isAirplaneMode = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (null == networkStateReceiver)
            networkStateReceiver = NetworkStateReceiver.start(this, networkStateListener);

        if (null == airplaneModeReceiver) {
            airplaneModeReceiver = AirplaneModeReceiver.start(this, airplaneModeListener);
        }
    }

    public NetworkStateReceiver.NetworkState getNetworkState() {
        synchronized (safeLock) {
            return networkState;
        }
    }

    public boolean isAirplaneMode2() {
        synchronized (safeLock) {
            return isAirplaneMode;
        }
    }

    public void addOnChangeNetworkListener2(OnChangeNetworkListener listener) {
        synchronized (safeLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);

                // A newly added listener gets the current state at once: the network state only
                // after a first real update has replaced INIT, and the airplane flag always.
                // Adding a listener that is already registered does nothing.
                if (networkState != NetworkStateReceiver.NetworkState.INIT)
                    listener.onChangeNetworkState(networkState);

                listener.onChangeAirplaneMode(isAirplaneMode);
            }
        }
    }

    public void removeOnChangeNetworkListener2(OnChangeNetworkListener listener) {
        synchronized (safeLock) {
            listeners.remove(listener);
        }
    }

    NetworkStateReceiver.Listener networkStateListener = networkState -> {
        synchronized (safeLock) {
            IMGApplicationNetworks.this.networkState = networkState;
            // Iterating over a copy lets a listener add or remove listeners from inside its
            // callback without breaking the loop; every callback runs while safeLock is held.
            for (OnChangeNetworkListener listener : new ArrayList<>(listeners)) {
                listener.onChangeNetworkState(networkState);
            }
        }
    };

    AirplaneModeReceiver.Listener airplaneModeListener = isAirplaneMode -> {
        synchronized (safeLock) {
            IMGApplicationNetworks.this.isAirplaneMode = isAirplaneMode;
            for (OnChangeNetworkListener listener : new ArrayList<>(listeners)) {
                listener.onChangeAirplaneMode(isAirplaneMode);
            }
        }
    };
}
