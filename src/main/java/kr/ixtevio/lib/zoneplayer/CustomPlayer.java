/*
 * Works as a pass-through entry activity: on creation it runs the device check in
 * Lib.checkVirtual, then forwards the launching intent's data URI to the player activity and
 * finishes itself, so it never stays on screen. The player activity class is a process-wide static
 * that defaults to ZonePlayer2Activity. Any Dog2Activity subclass can replace it through
 * setDogPlayerClass, which only affects launches made after the call. The parser and dialog
 * callbacks report failures as toasts, and for the overlay-permission dialog they open the system
 * overlay settings.
 */
package kr.ixtevio.lib.zoneplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserImpl;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.ZonePlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;

public class CustomPlayer extends FragmentActivity
        implements BaseInterface, IntentDataParserListener, PlayerDialog.Listener {
    private static Class<?> CUSTOM_PLAYER_CLASS = null;

    public static <T extends Dog2Activity> void setDogPlayerClass(Class<T> dogPlayerClass) {
        CUSTOM_PLAYER_CLASS = dogPlayerClass;
    }

    @SuppressWarnings({"unchecked", "unused"})
    public static <T extends Dog2Activity> Class<T> getPlayerClass() {
        if (null != CUSTOM_PLAYER_CLASS) {
            return (Class<T>) CUSTOM_PLAYER_CLASS;
        }

        return (Class<T>) (Class<?>) ZonePlayer2Activity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        // When the check fails, the activity finishes before anything is forwarded and shows a
        // toast instead.
        if (!Lib.checkVirtual()) {
            finish();
            Lib.toaster(getApplicationContext(), R.string.toast_detect_virtual);
            return;
        }
        ConfigurationManager.setRestoreHardwareSettings(getApplicationContext(), false);

        Intent intent = getIntent();
        // With no intent or no data URI, nothing is forwarded and the activity just finishes
        // below.
        if (null != intent && null != intent.getData()) {
            int mode = ConfigurationManager.getDecoderMode(this);
            // A URI whose scheme equals the player base scheme string is forwarded unchanged, and
            // setPackage keeps the VIEW intent inside this app.
            if (StringUtil.equals(intent.getData().getScheme(), getString(R.string.scheme_player_base))) {
                Intent playerIntent = new Intent(this, getPlayerClass());
                playerIntent.setAction(Intent.ACTION_VIEW);
                playerIntent.setPackage(getPackageName());
                playerIntent.setData(intent.getData());
                startActivity(playerIntent);
                finish();
                return;
            }

            Intent playerIntent;
            if (mode == 0) {
                playerIntent = new Intent(this, getPlayerClass());
            } else {
                playerIntent = new Intent(this, getPlayerClass());
            }
            playerIntent.setAction(Intent.ACTION_VIEW);
            playerIntent.setPackage(getPackageName());
            playerIntent.setData(intent.getData());
            startActivity(playerIntent);
        }

        finish();
    }

    private ZonePlayerData initData() {
        Intent intent = getIntent();

        IntentDataParserImpl parser = IntentDataParser.instance(getApplicationContext(), intent, this);
        ZonePlayerData data = (ZonePlayerData) parser.parseIntentData();
        return data;
    }

    private void dialogOverlayPermission() {
        if (isFinishing())
            return;

        final PlayerDialog.STATE state = PlayerDialog.STATE.DIALOG_OVERLAY_PERMISSION;
        PlayerDialog dialog = new PlayerDialog(state, this);
        dialog.show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    @Override
    public void onParseFail(int playerIntentDataParserFailReason) {
        Lib.toaster(getApplicationContext(), "파싱 오류: " + playerIntentDataParserFailReason, Toast.LENGTH_LONG);
    }

    @Override
    public void onParseMessage(int code, String value) {
        // Code 1 is reported with the response-error prefix and every other code with the
        // parse-error prefix, both as long toasts.
        if (code == 1) {
            Lib.toaster(getApplicationContext(), "응답 오류: " + value, Toast.LENGTH_LONG);
        } else {
            Lib.toaster(getApplicationContext(), "파싱 오류: " + value, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDialog(PlayerDialog.STATE playerDialogState, int requestCode, int resultCode) {
        if (playerDialogState == PlayerDialog.STATE.DIALOG_OVERLAY_PERMISSION) {
            // A result code of 1 opens the overlay settings screen; the activity finishes in every
            // case, including when the dialog is in another state.
            if (resultCode == 1) {
                showOverlayPermissionWindow();
            }
        }

        finish();
    }

    public void showOverlayPermissionWindow() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, IMGApplication.REQ_CODE_OVERLAY_PERMISSION);
    }
}
