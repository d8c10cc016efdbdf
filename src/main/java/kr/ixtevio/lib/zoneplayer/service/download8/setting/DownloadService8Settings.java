/*
 * Holds the download service's tunable values (logging, buffer size, timeouts, retries, worker
 * count, Wi-Fi-only mode) as overridable methods with fixed defaults, kept in a process-wide
 * instance that the first caller of instance(DownloadService8Settings) installs. It also builds
 * the foreground notification. On Android O and later, createForegroundNotificationChannel must
 * run before startForegroundNotification, because the notification is posted to the channel whose
 * id comes from getForegroundNotificationChannelName.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.setting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class DownloadService8Settings {
	private static DownloadService8Settings INSTANCE;
	
	/**
	 * Returns null until instance(DownloadService8Settings) has installed a value.
	 */
	public static synchronized DownloadService8Settings instance(){
		return INSTANCE;
	}
	
	public static synchronized DownloadService8Settings instance(DownloadService8Settings instance){
		// The first registration wins: later calls keep the stored instance and return it, so
		// passing B after A still returns A.
		if(INSTANCE == null) INSTANCE = instance;
		return INSTANCE;
	}
	
	/** <b>로그 활성화(default: false)</b>
	*/
	public boolean enableLog() {
		return false;
	}
	
	/** <b>디버그 모드(default: false)</b>
	*/
	public boolean isDebugMode() {
		return false;
	}
	
	/**사용자 아이디를 다운로드 파일명에 추가. (Default true)*/
	public boolean hasUserIdInFilename() {
		return true;
	}
	
	public int getBufferedBytes() {
		return 4096;
	}

	/**<b>다운로드모드(false - wifi 연결만, true - 데이터까지)*/
	public boolean getEnableDataDownload(Context context) {
		return false; 
	}
	
	/** 다운로드 읽기 타임아웃. milli seconds
	 * */
	public int getDownloadReadTimeoutMilliSeconds() {
		return 15000;
	}
	
	/** 재시도 횟수. (Default: 0)
	*/
	public int getMaxRetryCount(Context context) {
		return 0;
	}

	/** 재시도 시간 간격. (Default: 10 * 1000)
	*/
	public int getRetrySleepMilliSeconds() {
		return 10 * 1000;
	}

	
	/**재시도 예외처리. 시스템 일시정지가 일어 났을때 재시도 조건.(default: false)*/
	public boolean isSendSysPauseWhenRetry() {
		return false;
	}
	
	/** 다운로드 프로세스 디버깅용. 사용 금지.*/
	public int getDebugSleepMilliSecondsForNextReadBytes() {
		return -1;
	}
	

    
    /** 동시 다운로드 
	 */
	public int getMaxDownloadWorkerCount() {
		return 1;
	}
	
	/** 포그라운드 알림 채널 아이디
	*/
	public int getForegroundNotificationChannelId(Service service) {
		// This int is also used as the notification id passed to startForeground; it is not the
		// channel id string.
		return 2; 
	}

	public String getForegroundNotificationChannelName(Service service) {
		return "ChannelName";
	}

	public String getForegroundNotificationChannelDescription(Service service) {
		return "ChannelDescription";
	}
	
	public String getForegroundNotificationTitle(Service service) {
		return "제목";
	}
	
	public String getForegroundNotificationContentText(Service service) {
		return "내용";
	}
	
	/** Return null for NOT USE.
	 */
	public PendingIntent getForegroundNotificationAppIntent(Context context) {
		return null;
	}
	
	
	
	public void createForegroundNotificationChannel(Service service) {
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The name getter supplies the channel id and the description getter supplies the
			// visible channel name; IMPORTANCE_LOW keeps the notification silent.
			NotificationChannel channel = new NotificationChannel(getForegroundNotificationChannelName(service), getForegroundNotificationChannelDescription(service), NotificationManager.IMPORTANCE_LOW);
	    	NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	    	notificationManager.createNotificationChannel(channel);
		}
	}

	
	public void startForegroundNotification(Service service) {
		PendingIntent appIntent = getForegroundNotificationAppIntent(service);
		
    	Notification notification;
    	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		// This channel id must equal the one created in createForegroundNotificationChannel,
    		// and both take it from getForegroundNotificationChannelName.
    		NotificationCompat.Builder builder = new NotificationCompat.Builder(service, getForegroundNotificationChannelName(service))
		            .setContentTitle(getForegroundNotificationTitle(service))
		            .setContentText(getForegroundNotificationContentText(service))
		            .setPriority(NotificationCompat.PRIORITY_LOW)
		            .setCategory(Notification.CATEGORY_SERVICE)
		            .setAutoCancel(true);
		    if(appIntent != null) builder.setContentIntent(appIntent);
		    notification = builder.build();
    	} else {
    		// Before Android O there are no channels, so a bare Notification with low priority is
    		// used.
    		notification = new Notification();
    		notification.priority = Notification.PRIORITY_LOW;
    	}
        
        // Android Q and later take a foreground service type. DATA_SYNC is passed here, and the
        // service's manifest declaration has to allow that type.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        	service.startForeground(getForegroundNotificationChannelId(service), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);	
        } else {
        	service.startForeground(getForegroundNotificationChannelId(service), notification);
        }
        
	}
	
	
}
