/*
 * Tracks system UI visibility for Yesterday2Activity. It ignores unchanged flags, shows the
 * overlay for 8000 ms when the system bars reappear while the overlay is hidden and the activity
 * is not finishing, and records the latest flags on the activity.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        private final Yesterday2Activity activity;

        SystemUiVisibilityListener(Yesterday2Activity activity){
            this.activity = activity;
        }
        @Override
        public void onSystemUiVisibilityChange(int vis) {
            if (vis == activity.mUiVisibility) {
                return;
            }
            if (vis == View.SYSTEM_UI_FLAG_VISIBLE && !activity.mShowing && !activity.isFinishing()) {
                activity.showOverlay(8000);
            }
            activity.mUiVisibility = vis;
        }
    }
