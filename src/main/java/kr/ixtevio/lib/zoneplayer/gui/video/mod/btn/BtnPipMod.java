package kr.ixtevio.lib.zoneplayer.gui.video.mod.btn;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UiMod;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

/**
 * Popup-player button: iv_pip in the header, shown and hidden with the overlay, and the
 * layout_popup_player entry of the more menu. Both ask the activity for the popup player as a user
 * action, which shows the overlay-permission dialog when the permission is missing.
 */
public class BtnPipMod extends UiMod {
    private final AppCompatImageView pipBtn;
    private final View layoutPopupPlayer;
    private final View viewPopupPlayerBottom;

    public BtnPipMod(Dog2Activity activity, View moreMenu) {
        super(activity);
        // iv_pip sits in the header, so it is found through the mod rather than in moreMenu.
        this.pipBtn = findViewById(R.id.iv_pip);
        this.layoutPopupPlayer = moreMenu.findViewById(R.id.layout_popup_player);
        this.viewPopupPlayerBottom = moreMenu.findViewById(R.id.view_popup_player_bottom);

        View.OnClickListener popupPlayerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClickedPopupPlayer closes the more menu itself.
                BtnPipMod.this.activity.onClickedPopupPlayer(true);
            }
        };

        // The header button starts hidden like the rest of the overlay; show() reveals it.
        pipBtn.setVisibility(isUsePopupPlayer() ? View.INVISIBLE : View.GONE);
        pipBtn.setOnClickListener(popupPlayerListener);

        // The menu entry and its bottom divider always share one visibility.
        int menuVisibility = isUsePopupPlayer() ? View.VISIBLE : View.GONE;
        layoutPopupPlayer.setVisibility(menuVisibility);
        viewPopupPlayerBottom.setVisibility(menuVisibility);
        layoutPopupPlayer.setOnClickListener(popupPlayerListener);
    }

    /**
     * The popup needs Android 8 or later (isEnablePopupPlayer) and the menu turned on in settings.
     */
    private boolean isUsePopupPlayer() {
        // show() and hide() check this on every call. The more-menu entry only follows the value
        // read in the constructor.
        return activity.isEnablePopupPlayer() && PlayerSettings.instance().getUsePopupPlayerMenu();
    }

    public void show() {
        if (isUsePopupPlayer()) {
            // The fade starts before the view turns visible, so the first frame is already
            // animated.
            pipBtn.startAnimation(activity.getAnimationFadeIn());
            pipBtn.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the header closes the gap when the popup is off.
            pipBtn.setVisibility(View.GONE);
        }
    }

    public void hide() {
        if (isUsePopupPlayer()) {
            pipBtn.startAnimation(activity.getAnimationFadeOut());
            // INVISIBLE keeps the button's space so the header does not shift while it fades.
            pipBtn.setVisibility(View.INVISIBLE);
        } else {
            pipBtn.setVisibility(View.GONE);
        }
    }
}
