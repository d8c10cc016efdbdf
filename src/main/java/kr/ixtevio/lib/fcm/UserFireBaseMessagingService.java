/*
 * Receives Firebase Cloud Messaging callbacks, keeps the latest registration token in preferences,
 * and turns each data-message payload into a system notification. onMessageReceived passes a
 * non-empty data map to handlePushMessage. That method reads the title, body, url and image keys,
 * falls back to the app name for the title, and downloads the image when one is given.
 * sendNotification2 then builds a notification that opens the main activity with the target URL.
 * It uses a big-picture layout when a bitmap was decoded and a big-text layout otherwise.
 */
package kr.ixtevio.lib.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import kr.ixtevio.lib.util.PreferenceUtil;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.intent.interfaces.AppInterface;
import kr.ixtevio.lib.zoneplayer.service.settings.SceneSettings;
import kr.ixtevio.lib.zoneplayer.service.settings.StringSettings;

/**
 * FireBase Cloud Message 서비스 모듈
 * 
 */
public class UserFireBaseMessagingService extends FirebaseMessagingService implements AppInterface {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		// The stored value under "token" is written only when it differs from the new token, so a
		// repeated token causes no preference write.
		String oldToken = PreferenceUtil.getInstance(getApplicationContext()).getString("token", "");
		if (!StringUtil.equals(oldToken, token)) {
			PreferenceUtil.getInstance(getApplicationContext()).putString("token", token);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// A message with an empty data map produces no notification, even if it carries
		// notification fields, because only the data map is read.
		if (remoteMessage.getData().size() > 0) {
			Map<String, String> remoteMessageMap = remoteMessage.getData();

			handlePushMessage(remoteMessageMap);
		}
	}

	private void handlePushMessage(Map<String, String> remoteMessageMap) {
		String title = "";
		title = SceneSettings.instance().getAppName();
		if (StringUtil.isNotBlank(remoteMessageMap.get("title"))) {
			// Encoding to UTF-8 and decoding with the same charset returns the same text for
			// ordinary strings, so the title is effectively the payload value as received.
			title = new String(Objects.requireNonNull(remoteMessageMap.get("title")).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}
		String message = null;
		if (StringUtil.isNotBlank(remoteMessageMap.get("body"))) {
			message = new String(Objects.requireNonNull(remoteMessageMap.get("body")).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}
		String targetUrl = null;
		if (StringUtil.isNotBlank(remoteMessageMap.get("url"))) {
			targetUrl = new String(Objects.requireNonNull(remoteMessageMap.get("url")).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}
		String pictureUrl = null;
		if (StringUtil.isNotBlank(remoteMessageMap.get("image"))) {
			pictureUrl = new String(Objects.requireNonNull(remoteMessageMap.get("image")).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}

		Bitmap bitmap = null;
		if (StringUtil.isNotBlank(pictureUrl)) {
			try {
				URL url = new URL(pictureUrl);
				// The image is fetched and decoded synchronously in this callback, so a slow
				// download delays the notification until it finishes or fails.
				InputStream inputStream = (InputStream) url.getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed download or an undecodable image leaves bitmap null, and the notification
			// falls back to the big-text layout.
			if (bitmap != null) {
				sendNotification2(getApplicationContext(), title, message, bitmap, targetUrl);
			} else {
				sendNotification2(getApplicationContext(), title, message, null, targetUrl);
			}
		} else {
			sendNotification2(getApplicationContext(), title, message, null, targetUrl);
		}
	}

	private void sendNotification2(Context context, String title, String message, Bitmap image, String targetUrl) {
		StringSettings stringSettings = StringSettings.instance();

		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, so its extras are replaced by the newest targetUrl; FLAG_IMMUTABLE stops
		// the receiving side from altering the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getMainActivityIntent(context, targetUrl), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The builder's channel id must match the channel created below, otherwise the
		// notification is not shown on Android 8.0 and later.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(stringSettings.app_notification_channel_id()))
				.setSmallIcon(SceneSettings.instance().getFireBaseMessagingServiceNotificationSmallIconId())
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		// With an image, the message goes to the summary under the picture; without one,
		// BigTextStyle lets a long body expand past one line.
		if (image != null) {
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(title);
			bigPictureStyle.bigPicture(image);
			bigPictureStyle.setSummaryText(message);
			builder.setContentText(message);
			builder.setStyle(bigPictureStyle);
		} else {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(title);
			bigTextStyle.bigText(message);
			builder.setContentText(message);
			builder.setStyle(bigTextStyle);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Notification channels exist only from API 26, and creating a channel that already
			// exists with this id only refreshes its name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						getString(stringSettings.app_notification_channel_id()),
						SceneSettings.instance().getAppName(),
						NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(channel);
			}

			// Every push uses the fixed id 2048, so a new message replaces the notification still
			// shown instead of stacking.
			notificationManager.notify(2048, builder.build());
		}
	}

	Intent getMainActivityIntent(Context context, String targetUrl) {
		Intent intent = new Intent(context, SceneSettings.instance().getFireBaseMessagingServiceMainActivity());
		intent.putExtra("intent_key", "web_view_resume");
		intent.putExtra("web_view_url", targetUrl);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity, delivering the
		// URL through onNewIntent rather than stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	void startMainActivity(Context context, String targetUrl) {
		Intent intent = new Intent(context, SceneSettings.instance().getFireBaseMessagingServiceMainActivity());
		intent.putExtra("intent_key", "web_view_resume");
		intent.putExtra("web_view_url", targetUrl);
		// FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a service context,
		// which has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * setData stores the five values on the handler, and handleMessage does nothing with incoming
	 * messages.
	 */
	private class PushContentsHandler extends Handler {
		String ticker;
		String title;
		String message;
		String url;
		String badge;

		public void setData(String ticker, String title, String message, String url, String badge) {
			this.ticker = ticker;
			this.title = title;
			this.message = message;
			this.url = url;
			this.badge = badge;
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}
}
