/*
 * Base for UI helpers bound to the player activity. The constructor casts the given Base2Activity
 * to Dog2Activity, so any other subtype throws ClassCastException, and both helpers delegate to
 * that activity.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.view.View;

import kr.ixtevio.lib.zoneplayer.gui.video.activity.Base2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;

public class UiMod {
	protected Dog2Activity activity;
	
	public UiMod(Base2Activity activity) {
		this.activity = (Dog2Activity) activity;
	}
	
	protected <T extends View> T findViewById(int resID) {
		return activity.findViewById(resID);
	}

	protected void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}
}
