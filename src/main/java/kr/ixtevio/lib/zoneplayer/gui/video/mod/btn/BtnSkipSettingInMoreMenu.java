package kr.ixtevio.lib.zoneplayer.gui.video.mod.btn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.databinding.DialogSeekTimeBinding;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UiMod;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

/**
 * Skip-time entry of the more menu (layout_skip_setting), shown when
 * PlayerSettings.isVisibleSkipSetting() is on. tv_skip_setting shows the seconds that fast-forward
 * and rewind move; a tap opens dialog_seek_time to change them.
 */
public class BtnSkipSettingInMoreMenu extends UiMod {
    /**
     * Same range as the skip-time setting of the app's settings screen: 5 to 60 seconds inclusive.
     */
    private static final int MIN_SKIP_TIME = 5;
    /**
     * Both bounds are accepted: 5 and 60 pass, while 4 and 61 are refused.
     */
    private static final int MAX_SKIP_TIME = 60;

    private final View layoutSkipSetting;
    private final TextView tvSkipSetting;

    public BtnSkipSettingInMoreMenu(Dog2Activity activity, View moreMenu) {
        super(activity);
        this.layoutSkipSetting = moreMenu.findViewById(R.id.layout_skip_setting);
        this.tvSkipSetting = moreMenu.findViewById(R.id.tv_skip_setting);

        // This is read once, so a later change of isVisibleSkipSetting needs a new mod.
        if (PlayerSettings.instance().isVisibleSkipSetting()) {
            layoutSkipSetting.setVisibility(View.VISIBLE);
            layoutSkipSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BtnSkipSettingInMoreMenu.this.activity.hideOverlay();
                    showDialog();
                }
            });
        } else {
            layoutSkipSetting.setVisibility(View.GONE);
        }

        // The text is filled even when the entry is hidden. For example, with a seek time of 10 it
        // shows "10" and then the seconds string, with no space added.
        updateText();
    }

    private void updateText() {
        tvSkipSetting.setText(ConfigurationManager.getFastSeekTime(activity.getApplicationContext())
                + activity.getString(R.string.seconds));
    }

    private void showDialog() {
        // Showing a dialog over a finishing activity can fail for want of a window token, so the
        // tap is dropped.
        if (activity.isFinishing()) {
            return;
        }

        final DialogSeekTimeBinding binding = DialogSeekTimeBinding.inflate(LayoutInflater.from(activity));
        // Starts from the current value, with the cursor after it.
        String current = String.valueOf(ConfigurationManager.getFastSeekTime(activity.getApplicationContext()));
        binding.etInput.setText(current);
        binding.etInput.setSelection(current.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("건너뛰기 시간");
        builder.setView(binding.getRoot());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is checked only after OK, so the dialog closes even when the value is
                // refused.
                setSkipTime(binding.etInput.getText().toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Non-numeric input and values outside 5 to 60 are refused with a toast and change nothing.
     */
    private void setSkipTime(String value) {
        int time;
        try {
            // Surrounding spaces are allowed and "+15" parses. Empty text, decimals and numbers
            // beyond int range give NumberFormatException.
            time = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            activity.toast(activity.getString(R.string.value_actually));
            return;
        }

        if (time < MIN_SKIP_TIME) {
            activity.toast(activity.getString(R.string.value_5sec_over));
            return;
        } else if (time > MAX_SKIP_TIME) {
            activity.toast(activity.getString(R.string.value_60sec_under));
            return;
        }

        // The player stores it in ConfigurationManager, which fast-forward and rewind read on
        // every tap.
        activity.getPlayer().setSkipTime(time);
        // The label is re-read from ConfigurationManager, not from the parsed value.
        updateText();
    }
}
