/*
 * Abstract Android Service base for the download service. It registers itself for network and
 * airplane-mode changes with the IMGApplication on create, removes itself on destroy, and leaves
 * both change handlers abstract. A start command carrying the foreground action starts the
 * foreground notification, which uses the channel created in onCreate. Every start command returns
 * START_STICKY_COMPATIBILITY. canDownload combines airplane mode and connectivity checks for
 * subclasses to gate new work.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.IMGApplicationNetworks;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.NetworkUtils;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;

public abstract class DownloadService8Base extends Service implements WorkerServiceImpl, QueueServiceImpl, IMGApplicationNetworks.OnChangeNetworkListener {
    protected static final String TAG = "DownloadService8";

    // *********************************************************************************************
    // service life cycle
    // *********************************************************************************************
    @Override
    public void onCreate() {
        DSLog.warn(TAG, "      >> service: onCreate [DownloadService8Base]");
        super.onCreate();
        IMGApplication application = getIMGApplication();
        if(application != null) {
            // The listener is registered only when the application context is an IMGApplication;
            // otherwise no change events arrive and only an error is logged.
            application.addOnChangeNetworkListener2(this);
        } else {
            Log.e(TAG, "Not found IMGApplication context");
        }
        // The notification channel is created up front so that a later foreground start has a
        // channel to post to.
        DownloadService8Settings.instance().createForegroundNotificationChannel(this);
    }

    @Override
    public void onDestroy() {
        DSLog.warn(TAG, "      >> service: onDestroy [DownloadService8Base]");
        super.onDestroy();
        IMGApplication application = getIMGApplication();
        if(application != null) {
            application.removeOnChangeNetworkListener2(this);
        } else {
            Log.e(TAG, "Not found IMGApplication context");
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // action starts as an empty string so the equals check below works when the intent or its
        // action is null, as with a sticky restart.
        String action = "";
        boolean isNull = true;
        if(intent != null) {
            isNull = false;
            String tempAction = intent.getAction();
            if(tempAction != null) {
                action = tempAction;
            }
        }
        // The intent field logs true when the intent is null.
        DSLog.log(TAG, "      >> service: onStartCommand flags: " + flags + ", startId: " + startId + ", intent: " + (isNull ? true : false) + ", action: " + action + "");
        // Only this action promotes the service to foreground; any other action, or a null intent,
        // just returns START_STICKY_COMPATIBILITY.
        if("ixtevio.zoneplayer.download8.START_FOREGROUND_SERVICE".equals(action)) {
            onStartForegroundService(intent);
        } else {
            return START_STICKY_COMPATIBILITY;
        }
        return START_STICKY_COMPATIBILITY;
    }

    protected void onStartBackgroundService(Intent intent) {
        DSLog.log(TAG, "      >> service: onStartBackgroundService");
    }

    protected void onStartForegroundService(Intent intent) {
        DownloadService8Settings.instance().startForegroundNotification(this);
    }

    // *********************************************************************************************
    // tools
    // *********************************************************************************************

    public boolean canDownload(){
        IMGApplication application = getIMGApplication();
        // False when there is no IMGApplication, when it reports airplane mode, or when
        // NetworkUtils reports that downloading is not possible.
        return application != null && !application.isAirplaneMode2() && NetworkUtils.canDownload(this);
    }

    public IMGApplication getIMGApplication() {
        // Returns null when the application context is not an IMGApplication, so every caller here
        // null-checks the result.
        if(getApplicationContext() instanceof IMGApplication) {
            return (IMGApplication) getApplicationContext();
        }
        return null;
    }
    public Context getContext() {
        return this;
    }
    // *********************************************************************************************
    // IMGApplicationNetworks.OnChangeNetworkListener override
    // *********************************************************************************************
    public abstract void onChangeAirplaneMode(boolean isAirplaneMode);
    public abstract void onChangeNetworkState(NetworkStateReceiver.NetworkState networkState);

}
