/*
 * Reports a download to the item's downURL. sendDownUrl passes the item's URL, site, user and
 * extra info to sendDownloadCallback. That method issues a GET on a new background thread, sending
 * those values and device details as request headers. The caller does not wait and gets no result;
 * the response is only logged.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;

public class ModDownUrlWorker extends ModWorker {

    public ModDownUrlWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item) {
        super(service, serviceWorker, item);
    }

    public void sendDownUrl()
    {

        sendDownloadCallback(rd.downURL, rd.siteID, rd.userID, rd.extInfo);
    }

    /**
     * Returns as soon as the thread starts, so the request's outcome and any exceptions stay on
     * that thread.
     */
    protected void sendDownloadCallback(String downURL, String siteId, String userId, String extInfo) {
        new Thread(new Runnable() {
            @Override public void run() {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("site-id", siteId);
                headerMap.put("user-id", userId);

                try {
                    // A blank extInfo is sent as an empty string. The value is URL-encoded as
                    // UTF-8 so it fits in a header; for example, "a b" becomes "a+b". If encoding
                    // throws, the ext-info header is left out.
                    String strExt_info = "";
                    if (StringUtil.isNotBlank(extInfo))
                        strExt_info = extInfo;
                    String str_ext_info = URLEncoder.encode(strExt_info, "UTF-8");
                    headerMap.put("ext-info", str_ext_info);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                headerMap.put("device-id", Lib.getDeviceUUID(service.getContext()));
                headerMap.put("device-model", Lib.getModelName());
                headerMap.put("device-os", "Android");
                headerMap.put("os-version", Lib.getOsName());
                headerMap.put("app-version", Lib.getAppVersionName(service.getContext()));
                OkHttpResponse response = null;
                try {
                    // If either security exception is thrown, response stays null and nothing is
                    // logged.
                    response = HttpUtil.with().get2(downURL, null, headerMap, null);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Only the body is inspected: non-blank text logs "download ok" and a blank body
                // logs "download". The HTTP status code is not examined.
                if ((response != null) && (response.getHttpResponseBody() != null))
                {
                    String strResponse = new String(response.getHttpResponseBody());
                    if (StringUtil.isNotBlank(strResponse)) {
                        Lib.log("download ok");
                        return;
                    }

                    Lib.log("download");
                }
            }
        }).start();
    }
    @Override
    public void close() {

    }
}
