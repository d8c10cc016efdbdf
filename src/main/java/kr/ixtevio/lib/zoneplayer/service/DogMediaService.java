/*
 * Runs an Android service that the static helpers start as a foreground service on Android O and
 * later, or as a plain started service before O, tagging each intent with a matching action.
 * onStartCommand dispatches on that action. The foreground path shows a low-priority notification
 * built from PlayerSettings, the background path calls an empty protected hook, and the stop
 * action leaves the foreground state and stops the service. onCreate creates the notification's
 * channel first, and bound clients share one LocalBinder.
 */
package kr.ixtevio.lib.zoneplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

public class DogMediaService extends Service {

	public static final String ACTION_START_FOREGROUND_SERVICE = "kr.ixtevio.lib.zoneplayer.ACTION_START_FOREGROUND_SERVICE";
	public static final String ACTION_START_BACKGROUND_SERVICE = "kr.ixtevio.lib.zoneplayer.ACTION_START_BACKGROUND_SERVICE";
	public static final String ACTION_STOP_FOREGROUND_SERVICE = "kr.ixtevio.lib.zoneplayer.ACTION_STOP_FOREGROUND_SERVICE";

	/**
	 * On O and later, startForegroundService obliges the service to call startForeground soon
	 * after, which the foreground action does in onStartCommand.
	 */
	public static void startService(Context context)
	{
		Intent intent = new Intent(context, DogMediaService.class);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent.setAction(ACTION_START_FOREGROUND_SERVICE);
			context.startForegroundService(intent);
		} else {
			intent.setAction(ACTION_START_BACKGROUND_SERVICE);
			context.startService(intent);
		}
	}

	public static void stopService(Context context)
	{
		context.stopService(new Intent(context, DogMediaService.class));
	}

	/**
	 * Wraps the service instance handed to it; onBind creates one and returns the same one to
	 * every client.
	 */
	public class LocalBinder extends Binder
	{
		private DogMediaService service;
		public LocalBinder(DogMediaService service) {
			this.service=service;
		}
		
	}
	
	private IBinder ibinder = null;
	
	@Override
	public void onCreate() {
		log("onCreate");
		super.onCreate();
		createNotificationChannel();
	}
	
	
	@Override
	public void onDestroy() {
		log("onDestroy");
		stopForeground(true);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system delivers when it restarts a sticky service, leaves the
		// action empty, so none of the branches below match.
		String strIntentAction="";
		boolean isNullIntent=true;
	
		if(intent==null)
		{			
		}
		else
		{
			isNullIntent=false;
			strIntentAction=intent.getAction();
		}
		
		log("onStartCommand flags: "+flags + ", startId: "+startId + ", intent: " + isNullIntent + ", action: " + strIntentAction);
		
		if(ACTION_START_BACKGROUND_SERVICE.equals(strIntentAction)) {
			onStartBackgroundService(intent);
		}
		else if(ACTION_START_FOREGROUND_SERVICE.equals(strIntentAction)) {
			onStartForegroundService(intent);
		}
		else if(ACTION_STOP_FOREGROUND_SERVICE.equals(strIntentAction)){
			// Stopping this way needs this action sent through a start call; the static
			// stopService above stops the service without it.
			stopForeground(true);
            stopSelf();
		}

		return START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		log("onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

		
	@Override
	public synchronized IBinder onBind(Intent intent) {
		log("onBind");
		if(ibinder==null)
		{
			ibinder = new LocalBinder(this);
		}
		
		return ibinder;
	}

	@Override
	public void onRebind(Intent intent) {
		log("onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log("onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Empty hook for the pre-O start path; a subclass may override it.
	 */
	protected void onStartBackgroundService(Intent intent)
	{
	}

	protected void onStartForegroundService(Intent intent)
	{
		PendingIntent intentApp = PlayerSettings.instance().getForegroundServiceAppIntent(this);
		Notification notification;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// This channel id must match the one created in createNotificationChannel, or on O and
			// later the notification has no channel to post to.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channelId2")
				.setContentTitle(PlayerSettings.instance().getForegroundServiceAppName(this))
				.setContentText(PlayerSettings.instance().getForegroundServiceAppContents(this))
				.setSmallIcon(PlayerSettings.instance().getForegroundServiceAppIcon(this))
				.setPriority(Notification.PRIORITY_LOW)
				.setCategory(Notification.CATEGORY_SERVICE);
			if (intentApp != null) {
				builder.setContentIntent(intentApp);
			}
			notification = builder.build();
		} else {
			// Before O there are no channels, so a bare Notification with only its priority set is
			// used.
			notification = new Notification();
			notification.priority = Notification.PRIORITY_LOW;
		}
		// The three-argument startForeground, available from Q, also passes a foreground service
		// type; both branches use notification id 2.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			startForeground(2, notification, 2);
		} else {
			startForeground(2, notification);
		}
    }

    /**
     * Channels exist only from O onward, and creating one that already exists does not duplicate
     * it, so calling this in every onCreate is harmless.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
		    NotificationChannel channel = new NotificationChannel("channelId2", "Foreground Service Channel", NotificationManager.IMPORTANCE_LOW);
		    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    manager.createNotificationChannel(channel);
        }
	}

    private void log(String strLog)
	{
		Log.v(">>>>>>", "[DogMediaService] " + strLog);
	}
}
