package kr.ixtevio.lib.zoneplayer.service.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

/**
 * Device screen helpers for the player: sending the player to the background and reading whether
 * the screen is off.
 */
public class Screen {

    /**
     * Shows the home screen, as the Home key does, so the player activity goes to the background
     * and its onPause decides whether playback goes on.
     */
    public static void goHome(Activity activity) {
        // Like pressing the Home key; the player activity is stopped but not finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK brings up the home screen in its own task instead of stacking it on the
        // player's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Whether the screen-off state can be read on this device (PowerManager.isInteractive, API 20).
     */
    public static boolean canScreenOff() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * True while the screen is off (the device is not interactive).
     */
    public static boolean isScreenOff(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists only from API 20, so check canScreenOff() first; on older devices
        // this call fails.
        return !powerManager.isInteractive();
    }
}
