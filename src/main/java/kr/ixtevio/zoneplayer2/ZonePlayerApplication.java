/*
 * Sets up process-wide configuration before any screen runs. It registers singleton settings for
 * the player, the contents database (constructed with 4) and the downloader, and sets the HTTP
 * client's URL_LIKE flag. It also turns on FCM auto-init, so the messaging token is generated
 * without an explicit request.
 */
package kr.ixtevio.zoneplayer2;

import com.google.firebase.messaging.FirebaseMessaging;

import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.network.CustomHTTPClient;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.settings.ContentsDatabaseSettings;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.zoneplayer2.settings.CustomPlayerSettings;

public class ZonePlayerApplication extends IMGApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		//Plyaer Setting
		PlayerSettings.instance(new CustomPlayerSettings());
		CustomHTTPClient.URL_LIKE = true;

		// Database Setting
		ContentsDatabaseSettings.instance(new ContentsDatabaseSettings(4));

		//Downloader8 Setting
		DownloadService8Settings.instance(new DownloadService8Settings());

		// enable FCM auto init
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
	}
}
