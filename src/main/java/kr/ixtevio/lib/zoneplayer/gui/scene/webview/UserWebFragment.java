package kr.ixtevio.lib.zoneplayer.gui.scene.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import pellabex.android.solah.sys.SolahActivity;
import pellabex.android.solah.sys.fragment.SolahFragment;
import pellabex.android.solah.sys.paper.PaperCompat;

import kr.ixtevio.lib.zoneplayer.databinding.ActivityPlayerWebBinding;

//web page screen: activity_player_web's web view with its loading bar, driven by UserChromeClient
public class UserWebFragment extends SolahFragment {

	/**
	 * Request code of the file choosers UserChromeClient starts; the activity hands results with
	 * this code to UserChromeClient.patchActivityResult.
	 */
	private static final int INPUT_FILE_REQUEST_CODE = 1;

	/**
	 * Argument key of the page the fragment opens (set by WebFragmentIntent).
	 */
	public static final String ARG_WEB_URL = "weburl";

	private ProgressBar mProgressBar;
	private PaperCompat mPaperCompat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToParent is false because onCreateView only returns the view. The framework adds
		// it to the container itself.
		ActivityPlayerWebBinding binding = ActivityPlayerWebBinding.inflate(inflater, container, false);
		mProgressBar = binding.pbLoad;

		WebView webView = binding.wvMain;
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this web view instead of going to another app.
		webView.setWebViewClient(new WebViewClient());
		// The chrome client gets the fragment so it can report loading progress and start file
		// choosers with INPUT_FILE_REQUEST_CODE.
		webView.setWebChromeClient(new UserChromeClient(this, webView));

		// With no arguments or no ARG_WEB_URL, nothing is loaded and the web view stays blank.
		String url = getArguments() != null ? getArguments().getString(ARG_WEB_URL) : null;
		if (url != null) {
			webView.loadUrl(url);
		}
		return binding.getRoot();
	}

	public SolahActivity getSolahActivity() {
		// This is null before attach. The cast throws if the host is not a SolahActivity.
		return (SolahActivity) getActivity();
	}

	/**
	 * The paper of the activity this fragment is shown in; made on first use.
	 */
	public PaperCompat getPaperCompat() {
		// The paper is built on the first call, which must come after attach. It is then kept for
		// the fragment's life.
		if (mPaperCompat == null) {
			mPaperCompat = new PaperCompat(getSolahActivity());
		}
		return mPaperCompat;
	}

	public void setProgressVisibility(boolean visible) {
		// mProgressBar is set in onCreateView, so calling this earlier throws a
		// NullPointerException.
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the bar with the page's loading progress (0 to 100).
	 */
	public void setProgressValue(int value) {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(value);
	}

	public int getInputFileRequestCode() {
		return INPUT_FILE_REQUEST_CODE;
	}
}
