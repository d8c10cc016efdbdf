package kr.ixtevio.lib.zoneplayer.service.fragments.intent;

import android.os.Bundle;

import pellabex.android.solah.sys.SolahActivity;
import pellabex.android.solah.sys.paper.PaperCompat;

import kr.ixtevio.lib.zoneplayer.gui.scene.webview.UserWebFragment;

/**
 * Opens a web page in a UserWebFragment over the content of the paper's activity. The tag names
 * the fragment and its back-stack entry, so back closes the page again.
 */
public class WebFragmentIntent {

	private final String tag;
	private final PaperCompat paperCompat;

	/**
	 * Stays null until setWeburl is called. send() then passes a null URL argument.
	 */
	private String weburl = null;

	public WebFragmentIntent(String tag, PaperCompat paperCompat) {
		this.tag = tag;
		this.paperCompat = paperCompat;
	}

	public WebFragmentIntent setWeburl(String weburl) {
		this.weburl = weburl;
		return this;
	}

	public void send() {
		SolahActivity activity = paperCompat.getSolahActivity();

		Bundle args = new Bundle();
		args.putString(UserWebFragment.ARG_WEB_URL, weburl);
		UserWebFragment fragment = new UserWebFragment();
		fragment.setArguments(args);

		// add rather than replace keeps the page below in place. The same tag on the back-stack
		// entry lets back, or popBackStack(tag), remove just this page.
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}
}
