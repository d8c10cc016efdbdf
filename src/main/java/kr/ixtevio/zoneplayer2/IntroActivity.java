/*
 * Shows a full-screen intro, then decides where the app goes next. IntroAsyncTask starts
 * push-token registration on a worker thread and waits 600 ms. Back on the main thread it opens
 * MainActivity when the "is-intro" preference is set and media permissions are granted, and
 * GuideActivity otherwise. versionCheck is a separate path: it asks the API for the latest version
 * and may show update dialog 1001, whose result onDialog turns into a store launch or a close. The
 * "register-push-token" and "push-token" preferences are shared state that both token-registration
 * methods write.
 */
package kr.ixtevio.zoneplayer2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.network.CustomHTTPClient;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.zoneplayer2.data.APIInterface;
import kr.ixtevio.zoneplayer2.data.dto.AppVersion;
import kr.ixtevio.zoneplayer2.data.dto.PushToken;
import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IntroActivity extends AppCompatActivity implements AppInterface, BaseDialogListener {
	public static boolean INTRO = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		removeControlBar();
		// The task is run on the thread-pool executor, so it does not queue behind other
		// AsyncTasks on the default serial executor.
		new IntroAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDialog(int dialogId, int function, int result) {
		// 1001 is the id dialogUpdate gives the dialog. A result of 1 opens the store page, and
		// any other result closes the intro without going on.
		if (dialogId == 1001) {
			boolean isRequired = (result == 1);
			if (isRequired) {
				updateStore();
			} else {
				finish();
			}
		}
	}

	//상태바 제거
	private void removeControlBar() {
		// These flags hide both the status bar and the navigation bar. IMMERSIVE_STICKY lets a
		// swipe show the bars briefly before they hide again. The LAYOUT_ flags lay the content
		// out as if the bars were absent, so the view does not resize when they appear.
		final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
	}

	//main
	void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing removes the intro from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	void startGuideActivity() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * 버전 정보
	 */
	void versionCheck() {
		// The map stays empty, so the version request carries no parameters.
		HashMap<String, String> parameters = new HashMap<>();

		final Retrofit retrofit = CustomHTTPClient.getRetrofit(getString(R.string.url_api));
		final APIInterface service = retrofit.create(APIInterface.class);
		Call<AppVersion> call = service.getAppVersion(parameters);

		call.enqueue(new Callback<AppVersion>() {
			@Override
			public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
				if (response.isSuccessful()) {
					AppVersion data = response.body();
					if (data != null && StringUtil.isNotBlank(data.lastVersion)) {
						// When the response has a non-blank lastVersion and Lib.isLowerReqVersion
						// reports true for it, the update dialog takes the place of navigation.
						// The return keeps startMainActivity from running.
						if (Lib.isLowerReqVersion(getApplicationContext(), data.lastVersion)) {
							dialogUpdate(data.updateMessage);
							return;
						}
					}
				}
				// A failed response, an empty body or a blank version also reaches this point, and
				// goes to the main screen after a 200 ms pause.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startMainActivity();
			}

			@Override
			public void onFailure(Call<AppVersion> call, Throwable throwable) {
				// A network failure does not stop the launch; it goes straight to the main screen
				// with no pause.
				startMainActivity();
			}
		});
	}

	//push token
	private void startRegisterPushToken() {
		// The flag becomes true only after the server accepts a token. Once it is set, later
		// launches skip the token fetch entirely.
		boolean savePushToken = PreferenceUtil.getInstance(getApplicationContext()).getBoolean("register-push-token", false);

		if (savePushToken) {
			return;
		}

		// getToken is asynchronous, so the background task does not wait for the result or for
		// registration to finish.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Lib.log("Fetching FCM registration token failed: " + task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						// A blank token is not sent, and the flag stays false, so the next launch
						// tries again.
						if (StringUtil.isNotBlank(token)) {
							registerPushToken(token);
						}
					}
				});
	}

	/**
	 * Posts the same device fields as registerPushToken to /api/device/ and gets the response back
	 * directly, so the caller waits for it. A null response counts as failure, and any status
	 * below 300 counts as success.
	 */
	private void sendPushTokenToServer(String pushToken) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("application_id", Lib.getAppId(getApplicationContext()));
		parameters.put("device_id", Lib.getDeviceUUID(getApplicationContext()));
		parameters.put("device_name", Lib.getModelName());
		parameters.put("device_os", "Android");
		parameters.put("active", "true");
		parameters.put("push_token", pushToken);

		SimpleHttpResponse res = HttpUtil.with().post(getString(R.string.url_api) + "/api/device/", null, parameters);

		if (res != null && res.getHttpStatusCode() < 300) {
			PreferenceUtil.getInstance(getApplicationContext()).putBoolean("register-push-token", true);
			PreferenceUtil.getInstance(getApplicationContext()).putString("push-token", pushToken);
		}
	}

	private void registerPushToken(String pushToken) {
		// A multipart form carrying the app id, device UUID, model name, OS, active flag and
		// token.
		MultipartBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("application_id", Lib.getAppId(getApplicationContext()))
				.addFormDataPart("device_id", Lib.getDeviceUUID(getApplicationContext()))
				.addFormDataPart("device_name", Lib.getModelName())
				.addFormDataPart("device_os", "Android")
				.addFormDataPart("active", "true")
				.addFormDataPart("push_token", pushToken)
				.build();

		final Retrofit retrofit = CustomHTTPClient.getRetrofit(getString(R.string.url_api));
		final APIInterface service = retrofit.create(APIInterface.class);
		Call<PushToken> call = service.postPushToken(requestBody);
		call.enqueue(new Callback<PushToken>() {
			@Override
			public void onResponse(Call<PushToken> call, Response<PushToken> response) {
				try {
					// Waits 600 ms before writing the result to preferences; the failure path
					// waits the same amount.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (response.isSuccessful()) {
					PushToken data = response.body();
					// Any successful status marks the device as registered, even with a null body.
					// The stored token is replaced only when the body carries a non-null
					// push_token.
					PreferenceUtil.getInstance(getApplicationContext()).putBoolean("register-push-token", true);
					if ((data != null ? data.push_token : null) != null) {
						PreferenceUtil.getInstance(getApplicationContext()).putString("push-token", data.push_token);
					}
				}
			}

			@Override
			public void onFailure(Call<PushToken> call, Throwable throwable) {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// On failure both values are reset, so the next launch fetches a token and
				// registers again.
				PreferenceUtil.getInstance(getApplicationContext()).putBoolean("register-push-token", false);
				PreferenceUtil.getInstance(getApplicationContext()).putString("push-token", "");
			}
		});
	}

	/**
	 * Builds a Locale from the given language string and applies it to this activity's Resources,
	 * which affects strings loaded after the call.
	 */
	public void setLocaleConfiguration(String selectedLocale) {
		Locale locale = new Locale(selectedLocale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);
	}

	/**
	 * Call Update Store
	 */
	private void updateStore() {
		// The intro finishes before the store opens, so coming back from the store does not show
		// it again.
		finish();
		if (getPackageName() == null) {
			return;
		}
		// The store address is the url_play_store string with the package name appended directly
		// after it.
		Uri uri = Uri.parse(getResources().getString(R.string.url_play_store) + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Call Update Dialog
	 */
	private void dialogUpdate(String message) {
		// -1 is passed as the function value. The dialog's result comes back through onDialog
		// under id 1001.
		CustomDialog dialog = CustomDialog.getInstance(1001, -1, message, this);
		dialog.show(getSupportFragmentManager(), "download-dialog");
	}

	public boolean checkPermission() {
		return checkPermissionWES(getApplicationContext());
	}

	public static boolean checkPermissionWES(Context context) {
		// Below API level 33 the check passes without asking, because the READ_MEDIA_* permissions
		// start at that level.
		if (Build.VERSION.SDK_INT < 33) {
			return true;
		}
		int readImages = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
		int readVideo = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
		int readAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
		// The check passes only when all three media permissions are granted.
		return readImages == PackageManager.PERMISSION_GRANTED &&
				readVideo == PackageManager.PERMISSION_GRANTED &&
				readAudio == PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * Returns the permissions that checkPermissionWES tests. Below API 33 the array is empty, so a
	 * request made with it asks for nothing.
	 */
	public static String[] getPermissionsArrayWES() {
		List<String> permissionsList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= 33) {
			permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
			permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
			permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
		}

		return permissionsList.toArray(new String[0]);
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute runs on the main thread, which is
	 * why navigation happens only in onPostExecute.
	 */
	private class IntroAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... v) {
			//push token
			startRegisterPushToken();

			// This pause sets the minimum time the intro is shown; it is not a wait for token
			// registration.
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			boolean isIntro = PreferenceUtil.getInstance(getApplicationContext()).getBoolean("is-intro", false);
			// If the intro has not been completed, or any one of the three media permissions is
			// missing, the guide is shown instead.
			if (isIntro && checkPermission()) {
				startMainActivity();
			} else {
				startGuideActivity();
			}
		}
	}



}
