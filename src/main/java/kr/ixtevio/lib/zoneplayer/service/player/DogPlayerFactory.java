/*
 * Picks the concrete player for a launch. An intent whose data URI scheme matches the player's
 * base-scheme string gets a MediaPlayer2 built with false. Otherwise the decoder mode from
 * configuration decides: 0 gives a MediaPlayer2 built with true, and any other value first asks
 * PlayerSettings for a custom player, falling back to ExoPlayer2 when that returns null.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.content.Context;
import android.content.Intent;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

public class DogPlayerFactory {
    public static DogPlayer createDogPlayerCompat(Context context, Intent intent, boolean is_aireplaneMode) {
        if (intent != null && intent.getData() != null && StringUtil.equals(intent.getData().getScheme(), context.getString(R.string.scheme_player_base))) {
            return new MediaPlayer2(context, false, is_aireplaneMode);
        } else {
            return createDogPlayerCompat(context, is_aireplaneMode);
        }
    }

    /**
     * Reads the saved decoder mode through the application context.
     */
    private static DogPlayer createDogPlayerCompat(Context context, boolean is_aireplaneMode) {
        int playerType = ConfigurationManager.getDecoderMode(context.getApplicationContext());
        return createDogPlayerCompat(context, playerType, is_aireplaneMode);
    }

    public static DogPlayer createDogPlayerCompat(Context context, int playerType, boolean is_aireplaneMode) {
        DogPlayer playerCompat = null;
        if (playerType == 0)
            playerCompat = new MediaPlayer2(context, true, is_aireplaneMode);
        else {
            DogPlayer dogPlayer = PlayerSettings.instance().createDogPlayer(context, is_aireplaneMode);
            if (dogPlayer != null) {
                playerCompat = dogPlayer;
            } else
                playerCompat = new ExoPlayer2(context, is_aireplaneMode);
        }
        return playerCompat;
    }
}
