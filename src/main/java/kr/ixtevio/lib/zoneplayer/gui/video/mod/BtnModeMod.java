/*
 * Keeps the play-mode icon of Dog2Activity in step with the play-mode setting: it starts hidden,
 * onSource picks the wifi or file image, and show and hide fade it in and out only while
 * PlayerSettings reports play mode on, otherwise forcing it gone.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

public class BtnModeMod {
    private Dog2Activity activity;
    private AppCompatImageView modeBtn;
    public BtnModeMod(Dog2Activity activity) {
        this.activity = activity;
        // May be null when the layout has no such view, so every method checks it first.
        this.modeBtn = activity.findViewById(R.id.iv_mode);
        if (this.modeBtn != null) {
            modeBtn.setVisibility(View.GONE);
            modeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
    /**
     * Only changes the image; visibility is left to show and hide unless play mode is off.
     */
    public void onSource(boolean isWifi) {
        if (modeBtn != null) {
            if (PlayerSettings.instance().getUsePlayMode()) {
                if (isWifi)
                    modeBtn.setImageResource(R.drawable.ic_mode_wifi);
                else
                    modeBtn.setImageResource(R.drawable.ic_mode_file);
            } else {
                modeBtn.setVisibility(View.GONE);
            }
        }
    }

    public void show() {
        if (modeBtn != null) {
            if (PlayerSettings.instance().getUsePlayMode()) {
                modeBtn.startAnimation(activity.getAnimationFadeIn());
                modeBtn.setVisibility(View.VISIBLE);
            } else
                modeBtn.setVisibility(View.GONE);
        }
    }
    public void hide() {
        if (modeBtn != null) {
            if (PlayerSettings.instance().getUsePlayMode()) {
                modeBtn.startAnimation(activity.getAnimationFadeOut());
                // INVISIBLE keeps the icon's layout space, unlike the GONE used when play mode is
                // off.
                modeBtn.setVisibility(View.INVISIBLE);
            } else {
                modeBtn.setVisibility(View.GONE);
            }
        }

    }
}
