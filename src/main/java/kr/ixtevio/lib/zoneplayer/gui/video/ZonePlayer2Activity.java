package kr.ixtevio.lib.zoneplayer.gui.video;

import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;

/**
 * The player activity started by CustomPlayer (and by the foreground-service notification) when no
 * custom subclass of Dog2Activity is registered. All behaviour comes from Dog2Activity; it only
 * turns on the help entry of the more menu.
 */
public class ZonePlayer2Activity extends Dog2Activity {
    @Override
    public boolean custom_IsVisibleHelpButton() {
        // This is the only override. Returning true makes BtnHelpMod show the help entry and wire
        // its tap.
        return true;
    }
}
