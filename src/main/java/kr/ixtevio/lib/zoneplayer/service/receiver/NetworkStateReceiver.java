/*
 * Turns connectivity, Wi-Fi state and RSSI broadcasts into NetworkState events for one listener.
 * Connectivity broadcasts pick WIFI, MOBILE or NONE_NETWORK, and repeats of the current state are
 * dropped. While on WIFI, the other broadcasts compare the signal against the PlayerSettings
 * threshold and treat a weak signal as a loss of network. A loss is reported only after the
 * PlayerSettings wait time, only if it still holds then, and only once until a WIFI or MOBILE
 * event is sent again.
 */
package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.NetUtil;

/**
 * @class NetworkStateReceiver
 * @brief 네트워크 상태 변화 처리
 * Wi-Fi 및 모바일 네트워크 변화 이벤트 전송
 */
public class NetworkStateReceiver extends DogBroadcastReceiver {
    public enum NetworkState {
        INIT(-1), NONE_NETWORK(0), MOBILE(1), WIFI(2);

        private int state;
        NetworkState(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }
    }

    private NetworkState currentNetworkState = NetworkState.INIT;
    /**
     * Set when NONE_NETWORK has been sent; callNotNoneNetworkEvent clears it, so the next loss can
     * be reported again.
     */
    private boolean isSendedNoneNetwork;

    /**
     * Last RSSI handled in the WIFI state; 9999 (NO_RSSI_VALUE) means none yet, so a real reading
     * after a state change differs from it and is processed.
     */
    private int lastRSSI = 9999;
    /**
     * Whether the Wi-Fi signal is at or above the threshold; it matters only while
     * currentNetworkState is WIFI.
     */
    private boolean isEnableWifiSignal = false;

    public interface Listener {
        void onChangeNetworkState(NetworkState networkState);
    }

    private Listener listener;

    public static NetworkStateReceiver start(Context context, Listener listener) {
        NetworkStateReceiver receiver = new NetworkStateReceiver(context);
        receiver.start(listener);
        return receiver;
    }

    public static NetworkStateReceiver stop(NetworkStateReceiver receiver) {
        if(receiver!=null) {
            receiver.stop();
        }
        return null;
    }

    private static final int NO_RSSI_VALUE = 9999;      // RSSI 값이 없을 때 사용하는 값

    private Handler handler;

    public NetworkStateReceiver(Context context) {
        super(context);

        // A Handler built with no arguments binds to the constructing thread's Looper, so the
        // receiver must be created on a thread that has one; the delayed no-network checks run
        // there.
        handler = new Handler();
    }
    public synchronized void start(Listener listener) {
        this.listener = listener;

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        super.start(intentFilter);
    }
    public synchronized void stop() {
        this.listener = null;
        super.stop();
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if(listener==null) {
            return;
        }

        // A null intent or action becomes "", which falls through to the RSSI branch.
        String action = (intent != null) ? intent.getAction() : "";
        if (action == null) {
            action = "";
        }

        // The RSSI is read on every broadcast but used only by the non-connectivity branch.
        int rssi = NetUtil.getWifiRSSI3(context);

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network maps to NONE_NETWORK; any type name other than WIFI or MOBILE
            // leaves the state unchanged.
            NetworkInfo networkInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;

            if (networkInfo == null) {
                callNetworkStateListener(NetworkState.NONE_NETWORK);
            } else {
                String networkType = networkInfo.getTypeName();
                if (networkType != null) {
                    if (networkType.equals("WIFI")) {
                        callNetworkStateListener(NetworkState.WIFI);
                    } else if (networkType.equals("MOBILE")) {
                        callNetworkStateListener(NetworkState.MOBILE);
                    }
                }
            }
        } else {
            callWifiRSSIListener(rssi);
        }
    }
    private synchronized void callNetworkStateListener(NetworkState networkState) {
        // A repeat of the current state is dropped, so the listener hears each transition once;
        // each accepted state resets lastRSSI and sets the signal flag to true only for WIFI.
        if(currentNetworkState==networkState) {
            return;
        }

        switch(networkState) {
            case WIFI:
                lastRSSI = NO_RSSI_VALUE;
                isEnableWifiSignal = true;

                currentNetworkState = networkState;
                callNotNoneNetworkEvent(NetworkState.WIFI);
                break;
            case MOBILE:
                lastRSSI = NO_RSSI_VALUE;
                isEnableWifiSignal = false;

                currentNetworkState = networkState;
                callNotNoneNetworkEvent(NetworkState.MOBILE);
                break;
            case NONE_NETWORK:
                lastRSSI = NO_RSSI_VALUE;
                isEnableWifiSignal = false;

                currentNetworkState = networkState;
                callNoneNetworkEvent();
                break;
        }
    }
    private synchronized void callWifiRSSIListener(int rssi) {
        // Outside WIFI the signal values are just reset. In WIFI, crossing the threshold flips
        // isEnableWifiSignal: with a threshold of -75, a reading of -80 schedules a delayed
        // NONE_NETWORK check, and a following -70 sends WIFI at once and clears
        // isSendedNoneNetwork, so the pending check finds the signal back and sends nothing.
        switch(currentNetworkState) {
            case INIT:
            case MOBILE:
            case NONE_NETWORK:
                lastRSSI = NO_RSSI_VALUE;
                isEnableWifiSignal = false;
                break;
            case WIFI:
                if(lastRSSI==rssi) {
                    return;
                }

                if(rssi >= PlayerSettings.instance().getEnableWifiRSS()) {
                    if(isEnableWifiSignal==false) {
                        isEnableWifiSignal = true;
                        callNotNoneNetworkEvent(NetworkState.WIFI);
                    }
                } else {
                    if(isEnableWifiSignal) {
                        isEnableWifiSignal = false;
                        callNoneNetworkEvent();
                    }
                }

                lastRSSI = rssi;

                break;
        }
    }

    /**
     * 지정된 대기 시간 후 네트워크 없음 이벤트 처리
     */
    private synchronized void callNoneNetworkEvent() {
        // Each call posts a separate delayed check; several losses within the wait time post
        // several checks, but isSendedNoneNetwork lets only one of them notify.
        handler.postDelayed(() -> _callNoneNetworkEvent(), PlayerSettings.instance().getWaitTimeForNoneNetwork());
    }

    /**
     * 여전히 네트워크가 없으면 NONE_NETWORK 이벤트를 한 번만 전송
     */
    private synchronized void _callNoneNetworkEvent() {
        // The loss still holds when there is no network at all or when Wi-Fi is below the
        // threshold; if the state recovered during the wait, nothing is sent.
        if (((currentNetworkState == NetworkState.NONE_NETWORK)) ||
            ((currentNetworkState == NetworkState.WIFI) && !isEnableWifiSignal)) {

            if (listener != null && isSendedNoneNetwork==false) {
                isSendedNoneNetwork = true;
                listener.onChangeNetworkState(NetworkState.NONE_NETWORK);
            }
        }
    }

    /**
     * NONE_NETWORK 이외의 네트워크 상태 이벤트 전송
     * @param networkState
     */
    private synchronized void callNotNoneNetworkEvent(NetworkState networkState) {
        // NONE_NETWORK is never sent from here; it goes only through the delayed path.
        if(NetworkState.NONE_NETWORK != networkState) {
            isSendedNoneNetwork = false;

            if(listener!=null) {
                listener.onChangeNetworkState(networkState);
            }
        }
    }

}
