/*
 * Decides whether the active network allows downloading by ranking its connection type and
 * comparing that rank with the data-download setting read from DownloadService8Settings.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.etc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public class NetworkUtils {

    /**
     * 다운로드가 가능한 네트워크인지 검사하여 반환
     *
     * @param context context
     * @return 다운로드 가능하면 true, 불가능하면 false
     */
    public static boolean canDownload(Context context) {
        // Without a ConnectivityManager nothing can be checked, so the answer is no.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null)
            return false;

        // Rank of the connection: 0 for none or an unlisted type, 1 for any mobile type, and 2 for
        // ethernet, VPN, Wi-Fi or WiMAX.
        int val = 0;

        // A missing network, or one that is present but not available or not connected, keeps rank
        // 0.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            switch(ni.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_VPN:
                    val = 2;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    val = 2;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    val = 1;
                    break;
            }
        }

        boolean enableData = DownloadService8Settings.instance().getEnableDataDownload(context);
        // With data downloads enabled, any rank above 0 passes; otherwise only rank 2 does.
        // Example: a connected mobile network has rank 1, so it passes only when enableData is
        // true.
        return enableData ? val > 0 : val > 1;
    }
}
