/*
 * Holds the activity and player handed to a mod, so subclasses can reach them through protected
 * fields.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

public class BaseMod {

    protected Dog2Activity activity;
    protected DogPlayer player2;

    public BaseMod(Dog2Activity activity, DogPlayer player2) {
        this.activity = activity;
        this.player2 = player2;
    }

}
