package kr.ixtevio.lib.zoneplayer.gui.video.mod.btn;

import android.view.View;
import android.widget.TextView;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UiMod;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

/**
 * Video-quality entry of the more menu (layout_video_quality), shown only when
 * PlayerSettings.getMoreMenuQuality() is on. tv_video_quality shows the current source title; a
 * tap opens the quality choice.
 */
public class BtnQualityInMoreMenu extends UiMod {
    private final View layoutVideoQuality;
    private final View layoutQualityDivide;
    private final TextView tvVideoQuality;

    public BtnQualityInMoreMenu(Dog2Activity activity, View moreMenu) {
        super(activity);
        this.layoutVideoQuality = moreMenu.findViewById(R.id.layout_video_quality);
        this.layoutQualityDivide = moreMenu.findViewById(R.id.layout_quality_devide);
        this.tvVideoQuality = moreMenu.findViewById(R.id.tv_video_quality);

        // This is read once here. A later settings change takes effect only when the mod is
        // rebuilt.
        int visibility = PlayerSettings.instance().getMoreMenuQuality() ? View.VISIBLE : View.GONE;
        layoutVideoQuality.setVisibility(visibility);
        layoutQualityDivide.setVisibility(visibility);

        // The listener is set even while the entry is GONE. It can only fire once the entry is
        // shown.
        layoutVideoQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the decoder entry: open the choice, then hide the overlay, which
                // also dismisses the more menu.
                BtnQualityInMoreMenu.this.activity.dialogVideoQualitySetting();
                BtnQualityInMoreMenu.this.activity.hideOverlay();
            }
        });
    }

    public void setText(String text) {
        // The activity passes the current source title. The text is not checked or formatted here.
        tvVideoQuality.setText(text);
    }
}
