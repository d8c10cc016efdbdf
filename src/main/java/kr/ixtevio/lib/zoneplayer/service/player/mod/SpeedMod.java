/*
 * Adjusts playback speed between 0.5 and a maximum fixed at construction (2.0, or 4.0 when the
 * configuration allows), starting from the saved rate. Steps go through the player's
 * setPlaybackSpeed. setPlaybackSpeed here applies the speed to the device and, on success, stores,
 * reports and persists it.
 */
package kr.ixtevio.lib.zoneplayer.service.player.mod;

import android.content.Context;

import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class SpeedMod extends CompatMod {

    public static final float RATE_MIN = 0.5f;
    public static final float RATE_MAX = 2.0f;
    public static final float RATE_MAX_4X = 4.0f;

    public interface Listener {
        void changePlaybackSpeed(float playbackSpeed);
    }

    private Context context;
    private Listener listener;

    public SpeedMod(DogPlayer player, Context ctx, Listener lis) {
        super(player);

        context = ctx;
        listener = lis;

        if (ConfigurationManager.getAllowRate4x(context.getApplicationContext()) == true) {
            _playbackSpeedMax = RATE_MAX_4X;
        } else {
            _playbackSpeedMax = RATE_MAX;
        }

        _currentPlaybackSpeed = ConfigurationManager.getPlayRate(context.getApplicationContext());
    }

    // variables.

    private float _currentPlaybackSpeed = 1.0f;
    private float _playbackSpeedMax;

    // functions.

    public synchronized void setPlaybackSpeedDelta(boolean isNext) {
        // Steps from the player's speed, not the value stored here; out-of-range results are
        // dropped, so at 2.0 with a 2.0 maximum, +0.1 gives 2.1 and nothing changes.
        float currentPlaybackSpeed = player2.getPlaybackSpeed();
        if (isNext == true) {
            currentPlaybackSpeed = currentPlaybackSpeed + 0.1f;
        } else {
            currentPlaybackSpeed = currentPlaybackSpeed - 0.1f;
        }
        try {
            currentPlaybackSpeed = fixFloat(currentPlaybackSpeed);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return;
        }

        if (RATE_MIN <= currentPlaybackSpeed && currentPlaybackSpeed <= _playbackSpeedMax) {
            player2.setPlaybackSpeed(currentPlaybackSpeed);
        }
    }

    /**
     * No range check happens here; the speed is persisted only after the device accepts it, and
     * the persisted value is read back from the player rather than taken from the argument.
     */
    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        try {
            playbackSpeed = fixFloat(playbackSpeed);
            if (player2.setRealPlaybackSpeed(playbackSpeed) == true) {
                _currentPlaybackSpeed = playbackSpeed;
                listener.changePlaybackSpeed(playbackSpeed);
                ConfigurationManager.setPlayRate(context, player2.getPlaybackSpeed());
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public synchronized float getPlaybackSpeed() {
        return _currentPlaybackSpeed;
    }

    /**
     * Rounds by formatting with Lib.formatRateString and parsing back, so float noise from steps
     * like 1.0 + 0.1 collapses to that format's precision; a string Float cannot parse throws,
     * which both callers catch.
     */
    public static float fixFloat(float value) {
        return Float.parseFloat(Lib.formatRateString(value));
    }
}
