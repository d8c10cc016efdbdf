/*
 * Request with final fields holding a target status and a WorkManager Data payload, stamped with
 * the app id read from Download9Manager at construction.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.data;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;

public class Download9Request {

    public final Download9Status requestType;
    public final Data data;
    public final String appId;

    public Download9Request(Download9Status requestType, Data data) {
        this.requestType = requestType;
        this.data = data;
        this.appId = Download9Manager.appId();
    }
}
