package kr.ixtevio.lib.zoneplayer.gui.video.mod.btn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UiMod;

/**
 * Help entry of the more menu (layout_help). It is shown only when the activity's
 * custom_IsVisibleHelpButton() says so; a tap lays the help screen (R.layout.layout_help) over the
 * player and calls custom_OnClickHelpButton(). The help screen's close button removes it again.
 */
public class BtnHelpMod extends UiMod {
    private final View layoutHelpMenu;
    private View helpView;

    public BtnHelpMod(Dog2Activity activity, View moreMenu) {
        super(activity);
        // This is looked up in the more menu. The help screen itself is added to the activity's
        // root layout.
        this.layoutHelpMenu = moreMenu.findViewById(R.id.layout_help);

        if (activity.custom_IsVisibleHelpButton()) {
            layoutHelpMenu.setVisibility(View.VISIBLE);
            layoutHelpMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay, and with it the more menu, goes away before the help screen
                    // covers the player.
                    BtnHelpMod.this.activity.hideOverlay();
                    showHelp();
                    // This runs on every tap, even when showHelp returned early because a help
                    // screen was already up.
                    BtnHelpMod.this.activity.custom_OnClickHelpButton();
                }
            });
        } else {
            layoutHelpMenu.setVisibility(View.GONE);
        }
    }

    private void showHelp() {
        // Only one help screen at a time.
        if (helpView != null) {
            return;
        }

        RelativeLayout rootLayout = activity.getRootLayout();
        // The view is not attached here, so the parent is used only to read layout attributes.
        // addView below adds it at full size.
        helpView = LayoutInflater.from(activity).inflate(R.layout.layout_help, rootLayout, false);
        // Touches on the help screen stay there instead of reaching the player's gestures beneath.
        helpView.setClickable(true);
        helpView.findViewById(R.id.help_layout_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHelp();
            }
        });
        // It is added last among the root's children, so it draws above the player.
        rootLayout.addView(helpView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void closeHelp() {
        if (helpView != null) {
            activity.getRootLayout().removeView(helpView);
            // Clearing this lets the next tap build a new help screen.
            helpView = null;
        }
    }
}
