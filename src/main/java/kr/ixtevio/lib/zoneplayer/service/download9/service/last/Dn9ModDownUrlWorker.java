/*
 * Reports a finished download by sending a GET to rd.downURL, with site, user, extra information
 * and device details in the request headers. fork calls sendDownloadCallback once with values from
 * rd. The response body is only logged, so the outcome never changes the ok result.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.last;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;

public class Dn9ModDownUrlWorker extends Download9Mod {
    public Dn9ModDownUrlWorker(Download9Worker worker) {
        super(worker);
    }

    @Override
    public Download9Result fork() {
        Download9Result result = super.fork();
        if (isFail(result)) return result;

        sendDownloadCallback(rd.downURL, rd.siteID, rd.userID, rd.extInfo);

        return ok();
    }

    protected void sendDownloadCallback(String downURL, String siteID, String userID, String extInfo) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("site-id", siteID);
        header.put("user-id", userID);
        try {
            // A null or blank extInfo is sent as an empty ext-info header rather than being left
            // out.
            if (! StringUtil.isNotBlank(extInfo)) {
                extInfo = "";
            }
            // Encoding keeps the value safe for a header; for example, "a b&c" is sent as
            // "a+b%26c".
            extInfo = URLEncoder.encode(extInfo, "UTF-8");
            header.put("ext-info", extInfo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        header.put("device-id", Lib.getDeviceUUID(getContext()));
        header.put("device-model", Lib.getModelName());
        header.put("device-os", "Android");
        header.put("os-version", Lib.getOsName());
        header.put("app-version", Lib.getAppVersionName(getContext()));

        OkHttpResponse response = null;
        try {
            // If get2 throws either security exception, response stays null and nothing is logged.
            response = HttpUtil.with().get2(downURL, null, header, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if (response != null) {
            byte[] body = response.getHttpResponseBody();
            if (body != null) {
                // The body is decoded with the platform default charset; only whether it is blank
                // decides which log line is written.
                String output = new String(body);
                if (StringUtil.isNotBlank(output)) {
                    // 다운로드 카운트 콜백 성공
                    Lib.log("download ok");
                } else {
                    Lib.log("download");
                    // callback response is blank.
                }
            }
        }
    }

    @Override
    public void close() {
    }
}
