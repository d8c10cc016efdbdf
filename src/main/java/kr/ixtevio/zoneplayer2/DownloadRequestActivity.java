/*
 * Activity with no screen that receives a download link. It finishes at once, saves the launching
 * intent's data string to default SharedPreferences on a pool thread, and then opens a scheme URI
 * built from resources and limited to this app's package. The static getter and setter share one
 * preference key, so other components can read the saved request.
 */
package kr.ixtevio.zoneplayer2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

public class DownloadRequestActivity extends AppCompatActivity {

	private static final String URL_DOWNLOAD_REQ = "url_download_req";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only marks the activity for closing; the task started after it still reads this
		// activity's intent and starts the next screen.
		finish();
		new DownloadRequestAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void setDownloadReq(Context context, String data) {
		SharedPreferences reference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = reference.edit();
		editor.putString(URL_DOWNLOAD_REQ, data);
		editor.apply();
	}

	public static String getDownloadReq(Context context) {
		SharedPreferences reference = PreferenceManager.getDefaultSharedPreferences(context);
		return reference.getString(URL_DOWNLOAD_REQ, "");
	}

	private void startMainActivity() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getString(R.string.scheme_zone_player))
				.authority(getString(R.string.host_download_working));
		try {
			// The built URI has only a scheme and a host. setPackage keeps its resolution inside
			// this app.
			Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setPackage(getPackageName());
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}


	private class DownloadRequestAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// 요청 데이터를 저장함
			Intent intent = getIntent();
			DownloadRequestActivity.setDownloadReq(getApplicationContext(), intent.getDataString());
			return null;
		}

		/**
		 * onPostExecute runs on the main thread after the request has been saved, so the opened
		 * screen can read it through getDownloadReq.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// 다운로드 작업 스킴으로 이동
			startMainActivity();
		}
	}
}
