/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is sent to the API server
 * as a form post, and the outcome is kept in the REGISTER_PUSH_TOKEN setting. Data messages are
 * read for title, text, url and image. When an image url is given, the image is downloaded, and a
 * system notification is posted that opens the url, or the main screen, when tapped. Settings go
 * through PreferenceUtil under the keys in AppInterface.
 */
package kr.ixtevio.zoneplayer2;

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
import android.provider.Browser;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.network.CustomHTTPClient;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.zoneplayer2.data.APIInterface;
import kr.ixtevio.zoneplayer2.data.dto.PushToken;
import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomFireBaseMessagingService extends FirebaseMessagingService implements AppInterface {

	public CustomFireBaseMessagingService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Firebase calls this whenever the device's registration token is issued or rotated, and the
	 * new token goes straight to server registration.
	 */
	@Override
	public void onNewToken(@NonNull String s) {
		super.onNewToken(s);
		registerPushToken(s);
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			// Only the data map is used; the keys read from it are title, text, url and image.
			handlePushMessage(remoteMessage.getData());

		}
	}

	/**
	 * 푸시 토큰 갱신 또는 획득.
	 */
	private void registerPushToken(String pushToken) {
		// The new token is compared with the one saved under PUSH_TOKEN, so an unchanged token
		// sends no request.
		if(StringUtil.equals(PreferenceUtil.getInstance(getApplicationContext()).getString(AppInterface.PreferenceKey.PUSH_TOKEN, ""), pushToken)){
			// 이미 삽입되었기에 버린다.
			return;
		}
		// These are the same six fields that registerPushTokenOverHttp puts in its parameter map:
		// app id, device UUID, model name, OS, an active flag and the token.
		MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart(KEY_APPLICATION_ID, Lib.getAppId(getApplicationContext()))
				.addFormDataPart(KEY_DEVICE_ID, Lib.getDeviceUUID(getApplicationContext()))
				.addFormDataPart(KEY_DEVICE_NAME, Lib.getModelName())
				.addFormDataPart(KEY_DEVICE_OS, "Android")
				.addFormDataPart(KEY_ACTIVE, "true")
				.addFormDataPart(KEY_PUSH_TOKEN, pushToken)
				.build();
		// The call is asynchronous; the base url comes from the url_api string resource, and the
		// only result the callbacks record is the REGISTER_PUSH_TOKEN flag.
		CustomHTTPClient.getRetrofit(getString(R.string.url_api)).create(APIInterface.class).postPushToken(requestBody)
				.enqueue(new Callback<PushToken>() {
					@Override
					public void onResponse(@NonNull Call<PushToken> call, @NonNull Response<PushToken> response) {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Retrofit treats only 2xx codes as successful; any other status leaves
						// the flag as it was.
						if (response.isSuccessful()) {
							Lib.log(Objects.requireNonNull(response.body()).toString());
							PreferenceUtil.getInstance(getApplicationContext()).putBoolean(PreferenceKey.REGISTER_PUSH_TOKEN, true);
						}
					}

					@Override
					public void onFailure(@NonNull Call<PushToken> call, @NonNull Throwable t) {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A failed attempt is recorded as not done, so it is tried again.
						PreferenceUtil.getInstance(getApplicationContext()).putBoolean(PreferenceKey.REGISTER_PUSH_TOKEN, false);
					}
				});
	}

	/**
	 * Sends the same registration as a blocking request through HttpUtil. On success it stores
	 * both the flag and the token, so a later registerPushToken with that token returns early. It
	 * must not run on the main thread.
	 */
	private void registerPushTokenOverHttp(String pushToken) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_APPLICATION_ID, Lib.getAppId(getApplicationContext()));
		params.put(KEY_DEVICE_ID, Lib.getDeviceUUID(getApplicationContext()));
		params.put(KEY_DEVICE_NAME, Lib.getModelName());
		params.put(KEY_DEVICE_OS, "Android");
		params.put(KEY_ACTIVE, "true");
		params.put(KEY_PUSH_TOKEN, pushToken);

		// The configured mode picks the OkHttp-based get2, whose setup can throw the two security
		// exceptions caught below, or the plain get.
		if (ConfigurationManager.getHttpConnectingMode(getApplicationContext())) {
			try {
				OkHttpResponse response = HttpUtil.with().get2(getString(R.string.url_api) + "/api/device/", null, params);
				// A response counts as success when it exists and its status is below 300: 200 or
				// 204 pass, while 302 or 404 store nothing.
				if (response != null && response.getHttpStatusCode() < 300) {
					PreferenceUtil.getInstance(getApplicationContext()).putBoolean(PreferenceKey.REGISTER_PUSH_TOKEN, true);
					PreferenceUtil.getInstance(getApplicationContext()).putString(PreferenceKey.PUSH_TOKEN, pushToken);
				}
				if(response != null && response.getHttpStatusCode() < 300){
					PreferenceUtil.getInstance(getApplicationContext()).putBoolean(PreferenceKey.REGISTER_PUSH_TOKEN, true);
					PreferenceUtil.getInstance(getApplicationContext()).putString(PreferenceKey.PUSH_TOKEN, pushToken);
				}

			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				// When these exceptions are thrown, neither the flag nor the token is written.
				e.printStackTrace();
			}
		} else {
			// This path declares no checked exceptions; a null response or a status of 300 or
			// above stores nothing.
			SimpleHttpResponse response = HttpUtil.with().get(getString(R.string.url_api) + "/api/device/", null, params);
			if(response != null && response.getHttpStatusCode() < 300){
				PreferenceUtil.getInstance(getApplicationContext()).putBoolean(PreferenceKey.REGISTER_PUSH_TOKEN, true);
				PreferenceUtil.getInstance(getApplicationContext()).putString(PreferenceKey.PUSH_TOKEN, pushToken);
			}
		}
	}

	/**
	 * Push 메세지 핸들링 루틴을 진행한다.
	 */
	private void handlePushMessage(Map<String,String> map) {
		// The title falls back to the app name, while message, url and imageUrl stay null when
		// their key is missing or blank. A null url later makes a tap open MainActivity.
		String title;
		String message = null;
		String url = null;
		String imageUrl = null;
		Bitmap bitmap = null;
		String defTitle = getString(R.string.app_name);

		if (StringUtil.isNotBlank(map.get(KEY_TITLE))) {
			title = new String(Objects.requireNonNull(map.get(KEY_TITLE)).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		} else {
			title = defTitle;
		}

		if (StringUtil.isNotBlank(map.get(KEY_TEXT))) {
			message = new String(Objects.requireNonNull(map.get(KEY_TEXT)).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}


		if (StringUtil.isNotBlank(map.get(KEY_URL))) {
			url = new String(Objects.requireNonNull(map.get(KEY_URL)).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}

		if (StringUtil.isNotBlank(map.get(KEY_IMAGE))) {
			imageUrl = new String(Objects.requireNonNull(map.get(KEY_IMAGE)).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}


		// 이미지 푸시 인지를 나누어 본다.
		if (StringUtil.isNotBlank(imageUrl)) {
			// 이미지 푸시
			try {
				// The image is fetched on the calling thread before the notification is posted. An
				// IOException leaves the bitmap null, and decodeStream also returns null for data
				// it cannot decode.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				// 완전한 이미지 푸시
				sendNotification2(getApplicationContext(), title, message, bitmap, url);

			} else {
				// 이미지를 로드할 수 없는 경우 일반 푸시로 띄운다.
				sendNotification2(getApplicationContext(), title, message, null, url);
			}

		} else {
			// 일반 푸시
			sendNotification2(getApplicationContext(), title, message, null, url);
		}
	}

	/**
	 * Builds the tap intent, picks an expanded style and posts the notification. On Android O and
	 * later it first makes sure the channel named by notification_channel_id exists.
	 */
	private void sendNotification2(Context context, String title, String message, Bitmap bigBitmap, String url) {
		Intent viewIntent = null;
		if (url != null) {
			try {
				viewIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// Adding BROWSABLE and clearing the component and selector stop a pushed intent:
				// URI from naming a specific target, so only activities that accept browsable
				// links can receive it.
				viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				viewIntent.setComponent(null);
				viewIntent.setSelector(null);
				// The app id extra tells a receiving browser which app opened the link.
				viewIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		if (viewIntent == null) {
			// Without a url (or with an unparsable one) a tap opens the app's main screen.
			viewIntent = new Intent(context, MainActivity.class);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its intent
		// data each time; FLAG_IMMUTABLE is required when targeting Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The channel id has to match the channel created below, or the notification is not shown
		// on Android O and later.
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
						.setSmallIcon(R.drawable.ic_stat_name)
						.setContentTitle(title)
						.setContentText(message)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(contentIntent);
		// With a picture, the expanded view shows the image under the app name, with the title as
		// summary. Otherwise BigTextStyle shows the full message text.
		if (bigBitmap != null) {
			// Big Picture Style
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));
			bigPictureStyle.bigPicture(bigBitmap);
			bigPictureStyle.setSummaryText(title);
			notificationBuilder.setContentText(message);
			notificationBuilder.setStyle(bigPictureStyle);
		} else {
			// Default Notification
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));
			bigTextStyle.bigText(message);
			notificationBuilder.setContentText(message);
			notificationBuilder.setStyle(bigTextStyle);

		}

		NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		if (notificationManager != null) {
			// Creating a channel that already exists does not reset the importance the user chose,
			// so doing it on every push is harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(channel);
			}

			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		}
	}

	private void startMessageAlertActivity(String ticker, String title, String message) {

	}


	/**
	 * Posts a notification for the fields given to setData, chosen by msg.arg1: 300 and above
	 * gives a plain notification, 200–299 shows the app's status icon as a big picture (e.g. arg1
	 * = 250), and 199 or less posts nothing.
	 */
	private class PushContentsHandler extends Handler {
		String ticker, title, message, url, badge;
		public void setData(String ticker, String title, String message, String url, String badge) {
			this.ticker = ticker;
			this.title = title;
			this.message = message;
			this.url = url;
			this.badge = badge;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 > 399) {
				// 일반 푸시
				sendNotification2(getApplicationContext(), title, message, null, url);
			} else if (msg.arg1 > 299) {
				sendNotification2(getApplicationContext(), title, message, null, url);
			} else if (msg.arg1 > 199) {
				// 아이콘 푸시
				Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_stat_name);
				// Big Picture 푸시
				sendNotification2(getApplicationContext(), title, message, bitmap, url);
			}
		}
	}


}
