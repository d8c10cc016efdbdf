/*
 * Checks on a background timer whether the current user may keep playing, by sending a GET request
 * that carries user, device and content details to the zone's DRM URL. When the server refuses, it
 * pauses playback and shows a blocking error dialog. start cancels any earlier timer and schedules
 * a DRMTimerTask. That task builds the URL with makeDRMURL, fetches it on the Timer thread and
 * posts the parsed reply through the shared Handler, so player and dialog calls run on the thread
 * that built this object. Showing the dialog stops the timer, and dismissing it finishes the
 * activity.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDRMMod implements PlayerDialog.Listener {

	private Timer timer = null;
	private ContentsDatabaseImpl cb;
	private Yesterday2Activity activity;
	/**
	 * Bound to the looper of the thread that runs the constructor; timer results are posted
	 * through it.
	 */
	private Handler handler = new Handler();

	public UserDRMMod(Yesterday2Activity activity, ContentsDatabaseImpl cb) {
		this.activity = activity;
		this.cb = cb;
	}

	public synchronized void start(ZonePlayerData zone) {
		// Cancels any earlier timer so repeated calls never leave two checks running.
		stop();

		String drmTimeString = zone.drmTime;
		if (StringUtil.isNotBlank(drmTimeString)) {
			drmTimeString = drmTimeString.trim();
	
			int drmTime = 0;
			try {
				drmTime = Integer.parseInt(drmTimeString);
			} catch (NumberFormatException e) {
				// 아무 처리하지 않는다.
			}
	
			DRMTimerTask drmTimerTask = new DRMTimerTask(activity, zone);
			timer = new Timer();
			// An unparseable value also ends up as 0, giving a single check after 10 s. Otherwise
			// the period is clamped to at least 10 s: "5" gives a check every 10 s, and "30" gives
			// one every 30 s.
			if (drmTime == 0) {
				timer.schedule(drmTimerTask, 10000);
			} else {
				timer.schedule(drmTimerTask, 10000, (drmTime < 10 ? 10 : drmTime) * 1000);
			}
		}
	}

	/**
	 * Does nothing when no timer is set. A cancelled Timer cannot be rescheduled, so start always
	 * creates a new one.
	 */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns null unless zone, userID and drmURL are all present.
	 */
	private String makeDRMURL(ZonePlayerData zone) {
		String url = null;
		if (zone != null && StringUtil.isNotBlank(zone.userID) && StringUtil.isNotBlank(zone.drmURL)) {
			String drmURL = zone.drmURL;

			// Appends with "&" when the base URL already has a query string, and with "?"
			// otherwise.
			String ars = "?";
			if (drmURL.contains("?")) {
				ars = "&";
			}

			String profileDrmID = "";
			if (StringUtil.isNotBlank(zone.drmID)) {
				try {
					profileDrmID = URLEncoder.encode(zone.drmID, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					profileDrmID = zone.drmID;
				}
			}

			String extInfo = "";
			if (StringUtil.isNotBlank(zone.extInfo)) {
				try {
					extInfo = URLEncoder.encode(zone.extInfo, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					extInfo = zone.extInfo;
				}
			}

			String deviceinfo = Lib.getDeviceUUID(activity.getApplicationContext());
			// The encoded drm ID fills two parameters, and the device UUID fills two more. mode is
			// DRM only when isLocalPlay is "1".
			url = zone.drmURL + ars
					+ "site-id=" + zone.siteID
			        + "&user-id=" + zone.userID
			        + "&drm-id=" + profileDrmID
			        + "&drmauthid=" + profileDrmID
			        + "&ext-info=" + extInfo
			        + "&deviceinfo=" + deviceinfo
			        + "&device-id=" + deviceinfo
			        + "&device-model=" + Lib.getModelName()
			        + "&device-os=Android"
			        + "&os-version=" + Lib.getOsName()
			        + "&app-version=" + Lib.getAppVersionName(activity.getApplicationContext())
			        + "&status=1"
			        + "&time-stamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ "&mode=" + (StringUtil.equals(zone.isLocalPlay, "1") ? "DRM" : "STREAMING");
		}
		
		return url;
	}

	private void parseDRMPlainResponse(String response) {
		// Only a plain-text body of "0", after trimming, counts as a refusal; any other text is
		// ignored.
		if (response != null && response.trim().equals("0")) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialogDRMError(null);
				}
			});
		}
	}

	private void parseDRMResponse(JSONObject json) {
		DogPlayer player = activity.getPlayer();
		if (json != null) {
			try {
				String code = json.has("code") ? json.getString("code") : null;
				String message = json.has("message") ? json.getString("message") : null;

				// A missing code or any code other than "1" stops a playing player and shows the
				// server's message.
				if (!StringUtil.equals(code, "1")) {
					if (player != null && player.isPlaying()) {
						player.stop(true);
					}
					dialogDRMError(message);
				}
			} catch (JSONException e) {
				// Malformed fields fall back to the default error text.
				dialogDRMError(null);
			}
		}
	}

	public void dialogDRMError(String message) {
		DogPlayer player = activity.getPlayer();
		// Returns early for a finishing activity so no dialog is attached to it.
		if (activity.isFinishing()) return;
		
		if (player != null) {
			player.pause();
		}

		PlayerDialog dialog = null;
		if (StringUtil.isNotBlank(message)) {
			dialog = new PlayerDialog(PlayerDialog.STATE.DIALOG_DRM_ERROR, 0, message, this);
		} else {
			dialog = new PlayerDialog(PlayerDialog.STATE.DIALOG_DRM_ERROR, 0, activity.getResources().getString(R.string.dialog_message_drm_error), this);
		}
		dialog.show(activity.getSupportFragmentManager(), "ZONEPLAYER_DIALOG");

		// Stopping the timer prevents further checks from stacking more dialogs.
		stop();
	}

	@Override
	public void onDialog(PlayerDialog.STATE which, int fragmentID, int flags) {
		if (which == PlayerDialog.STATE.DIALOG_DRM_ERROR) {
			// Dismissing the DRM error dialog always ends playback by finishing the activity.
			activity.finishActivity();
		}
	}

	private class DRMTimerTask extends TimerTask {

		private Context context;
		private ZonePlayerData data;

		public DRMTimerTask(Context context, ZonePlayerData data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public void run() {

			final Yesterday2Activity activity = (Yesterday2Activity) context;
			final ZonePlayerData zone = data;
			// Skips this run while the completion dialog is showing or the activity is closing,
			// but the timer keeps firing.
			if (zone == null || 
					activity.isPlayCompleteDialog() || 
					activity.isWillBeFinish()) return;

			String drmURL = makeDRMURL(zone);
			String response = SafeNetwork.httpGet(context, drmURL, zone.cookie);
			// An empty reply is ignored, so a periodic timer simply retries on its next run.
			if (!StringUtil.isNotBlank(response)) return;

			JSONObject json = null;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				// A body that is not JSON is checked as plain text instead.
				parseDRMPlainResponse(response);
				return;
			}
			final JSONObject result = json;
			handler.post(new Runnable() {
				@Override
				public void run() {
					parseDRMResponse(result);
				}
			});
		}
	}
}
