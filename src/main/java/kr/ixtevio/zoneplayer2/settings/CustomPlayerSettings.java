/*
 * Player settings subclass whose getMoreMenuQuality override always returns true.
 */
package kr.ixtevio.zoneplayer2.settings;

import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

public class CustomPlayerSettings extends PlayerSettings {

    @Override
    public boolean getMoreMenuQuality() {
        return true;
    }
}
