package pellabex.android.solah.sys.paper;

import pellabex.android.solah.sys.SolahActivity;

/**
 * A paper (a screen part) living in a SolahActivity. PaperSetting.create builds subclasses through
 * this (SolahActivity) constructor.
 */
public class PaperCompat {
	/**
	 * Fixed for the paper's lifetime; subclasses reach the activity only through getSolahActivity.
	 */
	private final SolahActivity mSolahActivity;

	public PaperCompat(SolahActivity solahActivity) {
		mSolahActivity = solahActivity;
	}

	public SolahActivity getSolahActivity() {
		return mSolahActivity;
	}
}
