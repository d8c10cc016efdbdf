/*
 * Gives workers the DRM library, the application object and an Android context; the worker reads
 * airplane mode from the application.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.content.Context;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.IMGApplication;

public interface WorkerServiceImpl {
    public LibZoneDRM getLibZoneDRM();
    public IMGApplication getIMGApplication();
    public Context getContext();
}
