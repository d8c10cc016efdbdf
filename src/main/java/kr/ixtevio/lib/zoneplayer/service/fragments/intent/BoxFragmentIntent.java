package kr.ixtevio.lib.zoneplayer.service.fragments.intent;

import pellabex.android.solah.sys.SolahActivity;
import pellabex.android.solah.sys.fragment.SolahFragment;

/**
 * Base of the storage-box fragment intents. It is made either from an activity and the fragment
 * class to open, or from a tag and the fragment that sends it; the story activity is that
 * activity, or the activity the fragment is attached to.
 */
public class BoxFragmentIntent {
	private final SolahActivity storyActivity;
	private final Class<?> targetClass;
	private final String tag;
	private final SolahFragment storyFragment;

	/**
	 * Activity form: tag and story fragment stay null.
	 */
	public BoxFragmentIntent(SolahActivity storyActivity, Class<?> targetClass) {
		this.storyActivity = storyActivity;
		this.targetClass = targetClass;
		this.tag = null;
		this.storyFragment = null;
	}

	/**
	 * Fragment form: the activity is not stored. It is read from the fragment when asked.
	 */
	public BoxFragmentIntent(String tag, SolahFragment storyFragment) {
		this.storyActivity = null;
		this.targetClass = null;
		this.tag = tag;
		this.storyFragment = storyFragment;
	}

	/**
	 * With the fragment constructor, the fragment must be attached to a SolahActivity.
	 */
	public SolahActivity getStoryActivity() {
		if (storyActivity != null) {
			return storyActivity;
		}
		// Read at call time, so it follows the fragment's current attachment. The cast throws
		// ClassCastException for an activity of any other type.
		return (SolahActivity) storyFragment.getActivity();
	}
}
