package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 네트워크 연결 상태와 Wi-Fi 신호 세기.
 */
public class NetUtil {

    /**
     * 활성 네트워크가 연결되어 있으면 true.
     */
    public static boolean isEnableNetwork3(Context context) {
        // This only reports whether the active network is connected. It does not check that a
        // server is reachable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * 연결된 Wi-Fi 의 RSSI (dBm). Wi-Fi 를 쓸 수 없으면 -127.
     */
    public static int getWifiRSSI3(Context context) {
        // The application context is used so that the WifiManager does not keep an Activity alive.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        // -127 is returned when no connection info is available. It is the value to test for "no
        // Wi-Fi".
        return info != null ? info.getRssi() : -127;
    }
}
