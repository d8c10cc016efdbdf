/*
 * Settings screen that loads stored preferences into switches and labels when its view is built,
 * then writes each change back through ConfigurationManager or PreferenceUtil from one
 * checked-change handler. Row taps open single-choice or text-entry dialogs, which report back
 * through the two onDialog callbacks keyed by an index: 0 is decoder and 2 is rotation for single
 * choice, while 1 is the admin code and 2 is skip time for text entry. Repeated taps on the
 * version row are tracked by a flag, a counter and a delayed handler message, and enough taps in
 * time open the admin-code dialog. A matching code toggles admin mode and shows or hides the admin
 * section. The external storage switch is reverted while a download is active or when the file
 * manager rejects the change.
 */
package kr.ixtevio.zoneplayer2.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.EditTextDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.SingleChoiceDialogListener;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.EditTextDialog;
import kr.ixtevio.lib.zoneplayer.widget.SingleChoiceDialog;
import kr.ixtevio.zoneplayer2.AppInterface;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;
import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;

public class SettingsFragment extends Fragment implements View.OnClickListener, IBackPressedListener
        , CompoundButton.OnCheckedChangeListener, BaseInterface, AppInterface
        , SingleChoiceDialogListener
        , EditTextDialogListener
{
    /**
     * Passed with the device UUID to Lib.getAdminCode, and the result is compared with the text
     * typed into the admin-code dialog.
     */
    static final String ADMIN_CODE = "92984070";

    /**
     * Set by the first tap on the version row and cleared, together with the tap counter, when the
     * delayed reset message arrives.
     */
    boolean isAdminModeTry;
    int countAdminModeTryTouch;
    /**
     * RESET_ADMIN_MODE is the message code the handler reacts to, and OK_ADMIN_MODE is how many
     * taps after the first are needed. RESET_TIME is the window in milliseconds, measured from the
     * first tap.
     */
    static final int RESET_ADMIN_MODE = 0;
    static final int OK_ADMIN_MODE = 7;
    static final int RESET_TIME = 4000;

    /**
     * Clears the tap state so the next tap on the version row starts a new sequence. It handles
     * only RESET_ADMIN_MODE messages.
     */
    private Handler resetAdminModeHandler = new Handler() {
        public void handleMessage(Message m)
        {
            if(m.what == RESET_ADMIN_MODE) {
                isAdminModeTry = false;
                countAdminModeTryTouch = 0;
            }
        }
    };

    private Switch swPush;
    private Switch swUseCell;
    Switch swDebug;
    Switch swPlayEndAlert;
    private Switch swDownloadNotification;
    private Switch swPlayRate4x;
    private TextView tvSkipTime;
    private TextView tvRotation;
    /**
     * The admin-only switches are looked up and given listeners only when initView runs in admin
     * mode. Otherwise they stay null and never match in onCheckedChanged.
     */
    private Switch swMiracastAllow;
    private Switch swCaptureAllow;
    private Switch swDRMAuthOK;
    private Switch swHttpMode;
    private Switch swScreenLock;
    private Switch swExtSD;
    private Switch swPreSSL;

    TextView tvVersion;
    TextView tvDeviceID;

    private View viewDecoder;
    private View viewSkipTime;
    private View viewRotation;
    private View viewAdmin;
    View viewVersion;
    View ivSend;

    private TextView tvDecoder;
    private TextView tvUsableSize;

    /**
     * Keeps the last countdown toast so it can be cancelled before the next one is shown, which
     * stops countdown messages from queueing up.
     */
    Toast toastAdminMode;

    MainActivity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    /**
     * Views are matched by reference against the fields bound in initView, so a view not listed
     * here is ignored.
     */
    @Override
    public void onClick(View v) {
        if(v == viewDecoder) {
            dialogDecoderSetting();
        }
        else if (v == viewRotation) {
            dialogRotationSetting();
        }
        else if (v == viewSkipTime) {
            dialogSkipSetting();
        }
        else if (v == viewVersion) {
            doAdminMode();
        }
        else if (v == ivSend) {
            sendSMS();
        }
    }

    /**
     * Each switch is matched by identity. Because initView sets every initial checked state before
     * attaching this listener, loading the stored values does not write them back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == swPush) {
            PreferenceUtil.getInstance(getContext()).putBoolean("use-push", isChecked);
        } else if (buttonView == swUseCell) {
            ConfigurationManager.setAllowDataNetwork(getContext(), isChecked);
        } else if (buttonView == swDownloadNotification) {
            ConfigurationManager.setUseDownloadNotification(getContext(), isChecked);
        } else if (buttonView == swPlayEndAlert) {
            ConfigurationManager.setPlayEndAlert(getContext(), isChecked);
        } else if (buttonView == swExtSD) {
            // 다운로드 중에는 저장소 변경 불가, 스위치를 원래 상태로 되돌림
            if(DownloadService4.getActiveDownload() != null) {
                // Changing storage during a download is refused. The revert on the next line is
                // made from inside this listener, and CompoundButton does not notify listeners
                // again from within its own listener call, so the revert does not run this branch
                // a second time.
                dialogDownloadStatus();

                swExtSD.setChecked(!isChecked);
            } else {
                // 외장 다운로드 Path가 없는 경우는 false 상태는 반환

                if (ContentFileManager.getInstance(getActivity()).setUseExtSDCard(isChecked)) {
                    ConfigurationManager.setUseExtSDCard(getContext(), isChecked);
                    ContentFileManager.getInstance(getActivity()).initialize();
                    setStorageSize();
                }
                else {
                    // On rejection the stored flag is forced to false and the switch is turned
                    // off, whichever way the user toggled it.
                    ConfigurationManager.setUseExtSDCard(getContext(), false);
                    if (getActivity() != null) {
                        Lib.toaster(getActivity(), R.string.dialog_message_no_ext_sd);
                    }
                    swExtSD.setChecked(false);
                }
            }
        }
        else if (buttonView == swDebug) {
            ConfigurationManager.setDebug(getContext(), isChecked);
        } else if (buttonView == swMiracastAllow) {
            ConfigurationManager.setAllowMiracast(getContext(), isChecked);
        } else if (buttonView == swCaptureAllow) {
            ConfigurationManager.setAllowCapture(getContext(), isChecked);
        } else if (buttonView == swPlayRate4x) {
            ConfigurationManager.setAllowRate4x(getContext(), isChecked);
        } else if (buttonView == swDRMAuthOK) {
            ConfigurationManager.setAllowNonDRMAuth(getContext(), isChecked);
        } else if (buttonView == swHttpMode) {
            ConfigurationManager.setHttpConnectingMode(getContext(), isChecked);
        } else if (buttonView == swScreenLock) {
            // 화면 잠금 스위치는 동작 없음
        } else if (buttonView == swPreSSL) {
            ConfigurationManager.setPreviousSSlMode(getContext(), isChecked);
        }
    }

    /**
     * The value of which is both the stored setting and the position in the label array. For
     * example, picking the second decoder option stores 1 and shows decoder_option[1]. Array order
     * must therefore match the stored mode values.
     */
    @Override
    public void onDialog(int index, int which) {
        if(index == 0) {
            ConfigurationManager.setDecoderMode(getContext(), which);
            tvDecoder.setText(getResources().getStringArray(R.array.decoder_option)[which]);
        } else if (index == 2) {
            ConfigurationManager.setRotation(getContext(), which);
            tvRotation.setText(getResources().getStringArray(R.array.rotation_option)[which]);
        }
    }

    @Override
    public void onDialog(int index, String value) {
        // admin code index
        if(index == 1) {
            //관리자 코드 적용
            if(getActivity() != null && (
                    StringUtil.equals(Lib.getAdminCode(Lib.getDeviceUUID(getActivity()), ADMIN_CODE), value))
            ) {
                // A correct code toggles admin mode: while admin it turns admin off and hides the
                // admin section, and otherwise it turns admin on and shows it. A wrong code does
                // nothing.
                if(ConfigurationManager.getIsAdmin(getActivity())) {
                    ConfigurationManager.setIsAdmin(getContext(), false);
                    Lib.toaster(getActivity(), R.string.message_un_administrator);
                    viewAdmin.setVisibility(View.GONE);
                } else {
                    ConfigurationManager.setIsAdmin(getContext(), true);
                    Lib.toaster(getActivity(), R.string.message_change_administrator);
                    viewAdmin.setVisibility(View.VISIBLE);
                }
            }
        } else if(index == 2) {
            // The skip time must parse as an int and fall within 5 to 60 seconds inclusive. For
            // example, "abc" or "" fails parsing, "3" is below 5, "61" is above 60, and "30" is
            // stored as 30. Each rejection shows a toast and returns without saving.
            int time = 0;
            try {
                time = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Lib.toaster(getContext(), R.string.value_actually);
                return;
            }

            if(time < 5) {
                Lib.toaster(getContext(), R.string.value_5sec_over);
                return;
            } else if(time > 60) {
                Lib.toaster(getContext(), R.string.value_60sec_under);
                return;
            }

            ConfigurationManager.setFastSeekTime(getContext(), time);

            if(tvSkipTime != null) {
                // The label is built from the text as typed, not from the parsed number.
                tvSkipTime.setText(value + getResources().getString(R.string.seconds));
            }
        }
    }

    /**
     * Back navigation is handed to the activity's home handling. The activity is read again from
     * getActivity() rather than from the field.
     */
    @Override
    public void onBackPressed() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.goHomeProcess();
        }
    }

    /**
     * Binds every view, loads each stored value, and then attaches the listener, in that order for
     * each control. setStorageSize runs after the storage switch is loaded so the label matches
     * the stored choice.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        swPush = view.findViewById(R.id.sw_push);
        swUseCell = view.findViewById(R.id.sw_use_data);
        viewDecoder = view.findViewById(R.id.layout_decoder);
        viewSkipTime = view.findViewById(R.id.layout_skip_time);
        viewRotation = view.findViewById(R.id.layout_rotation);
        tvDecoder = view.findViewById(R.id.tv_decoder_option);
        tvSkipTime = view.findViewById(R.id.tv_skip_time);
        tvRotation = view.findViewById(R.id.tv_rotation);
        swDownloadNotification = view.findViewById(R.id.sw_download_notification);
        swPlayEndAlert = view.findViewById(R.id.sw_play_end_alert);
        tvUsableSize = view.findViewById(R.id.tv_avail_size);
        swExtSD = view.findViewById(R.id.sw_use_extSD);
        swHttpMode = view.findViewById(R.id.sw_http_mode);
        swScreenLock = view.findViewById(R.id.sw_use_screenlock);

        swPreSSL = view.findViewById(R.id.sw_pre_ssl);
        swPreSSL.setChecked(ConfigurationManager.getPreviousSSlMode(getContext()));
        swPreSSL.setOnCheckedChangeListener(this);

        swPush.setChecked(PreferenceUtil.getInstance(getContext()).getBoolean("use-push", false));
        swPush.setOnCheckedChangeListener(this);

        swUseCell.setChecked(ConfigurationManager.getAllowDataNetwork(getContext()));
        swUseCell.setOnCheckedChangeListener(this);

        viewDecoder.setOnClickListener(this);
        // The stored decoder mode is used directly as an array index, so it must lie within
        // decoder_option.
        tvDecoder.setText(getResources().getStringArray(R.array.decoder_option)[ConfigurationManager.getDecoderMode(getContext())]);

        viewSkipTime.setOnClickListener(this);

        // Shows the stored seek time followed by the localized "seconds" string, for example 10
        // followed by that string.
        tvSkipTime.setText(ConfigurationManager.getFastSeekTime(getContext()) + getResources().getString(R.string.seconds));

        viewRotation.setOnClickListener(this);
        tvRotation.setText(getResources().getTextArray(R.array.rotation_option)[ConfigurationManager.getRotation(getContext())]);

        swDownloadNotification.setChecked(ConfigurationManager.getUseDownloadNotification(getContext()));
        swDownloadNotification.setOnCheckedChangeListener(this);

        swPlayEndAlert.setChecked(ConfigurationManager.getPlayEndAlert(getContext()));
        swPlayEndAlert.setOnCheckedChangeListener(this);

        swExtSD.setChecked(ConfigurationManager.getUseExtSDCard(getContext()));
        swExtSD.setOnCheckedChangeListener(this);

        setStorageSize();

        swDebug = view.findViewById(R.id.sw_debug);
        swDebug.setChecked(ConfigurationManager.getDebug(getContext()));
        swDebug.setOnCheckedChangeListener(this);

        viewAdmin = view.findViewById(R.id.layout_admin);
        // The admin switches are bound only when admin mode is on at the time the view is created.
        if(ConfigurationManager.getIsAdmin(getContext())) {
            viewAdmin.setVisibility(View.VISIBLE);
            swMiracastAllow = view.findViewById(R.id.sw_miracast_allow);
            swMiracastAllow.setChecked(ConfigurationManager.getAllowMiracast(getContext()));
            swMiracastAllow.setOnCheckedChangeListener(this);

            swCaptureAllow = view.findViewById(R.id.sw_capture_allow);
            swCaptureAllow.setChecked(ConfigurationManager.getAllowCapture(getContext()));
            swCaptureAllow.setOnCheckedChangeListener(this);

            swPlayRate4x = view.findViewById(R.id.sw_play_rate_4x);
            swPlayRate4x.setChecked(ConfigurationManager.getAllowRate4x(getContext()));
            swPlayRate4x.setOnCheckedChangeListener(this);

            swDRMAuthOK = view.findViewById(R.id.sw_drm_auth_ok);
            swDRMAuthOK.setChecked(ConfigurationManager.getAllowNonDRMAuth(getContext()));
            swDRMAuthOK.setOnCheckedChangeListener(this);
        }

        // Version and device ID are filled only when a context is attached, and tvVersion and
        // tvDeviceID stay null otherwise.
        if(getContext() != null) {
            tvVersion = view.findViewById(R.id.tv_version);
            tvVersion.setText(Lib.getAppVersionName(getContext()));
            tvDeviceID = (TextView) view.findViewById(R.id.tv_device_id);
            tvDeviceID.setText("ID: "+Lib.getDeviceUUID(getContext()));
        }

        viewVersion = view.findViewById(R.id.layout_version);
        viewVersion.setOnClickListener(this);

        ivSend = view.findViewById(R.id.iv_send);
        ivSend.setOnClickListener(this);

        swHttpMode.setChecked(ConfigurationManager.getHttpConnectingMode(getContext()));
        swHttpMode.setOnCheckedChangeListener(this);

        return view;
    }

    void toggleAccount()
    {
        if(activity != null) {
            if (StringUtil.isNotBlank(PreferenceUtil.getInstance(getContext()).getString("user-id", ""))) {
                HomeFragment.needLogoutAfterPageLoaded = true;
                activity.switchFragment(1,null);
            } else {
                activity.switchFragment(1,null);
            }
        }
    }

    void clearCookies(Context context)
    {
        HomeFragment.needLogoutAfterPageLoaded = true;
    }

    private void dialogLogout()
    {
        if (getFragmentManager() == null) {
            return;
        }

        CustomDialog dialog = CustomDialog.getInstance(1003, new BaseDialogListener() {
            @Override
            public void onDialog(int which, int info, int selected) {
                if (selected == 1) { // 로그아웃
                    if (Lib.isNetworkAvailable(activity)) {
                        PreferenceUtil.getInstance(getContext()).putString("user-id", "");  // 로그아웃 상태로 변경
                        clearCookies(activity);
                        Lib.toaster(activity, R.string.message_logout);
                    }
                    else {
                        Lib.toaster(activity, R.string.message_logout_on_network, Toast.LENGTH_LONG);
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), "download-dialog");
    }

    /**
     * The first tap sets the flag and schedules the reset 4000 ms later. Every later tap inside
     * that window goes to counting(). The window is not extended by later taps.
     */
    private void doAdminMode()
    {
        if(isAdminModeTry) {
            counting();
        } else {
            isAdminModeTry = true;
            resetAdminModeHandler.sendEmptyMessageDelayed(RESET_ADMIN_MODE, RESET_TIME);
        }
    }

    /**
     * Returns before counting when no fragment manager is available, so such taps do not count.
     */
    private void counting()
    {
        if(getFragmentManager() == null) {
            return;
        }

        // Taps 1 to 6 after the first show a countdown of OK_ADMIN_MODE minus the count. For
        // example, a count of 2 shows 5. On the seventh counted tap the admin-code dialog opens.
        countAdminModeTryTouch++;
        if(countAdminModeTryTouch < OK_ADMIN_MODE) {
            if(toastAdminMode != null) {
                toastAdminMode.cancel();
                toastAdminMode = null;
            }
            toastAdminMode = Toast.makeText(getActivity(),
                    getResources().getString(R.string.message_admin_count_0)
                    + (OK_ADMIN_MODE - countAdminModeTryTouch)
                    + getResources().getString(R.string.message_admin_count_1)
                    ,Toast.LENGTH_SHORT);
            toastAdminMode.show();
        } else {
            if(toastAdminMode != null) {
                toastAdminMode.cancel();
                toastAdminMode = null;
            }
            // Index 1 routes the entered text to the admin-code branch of onDialog(int, String).
            EditTextDialog.getInstance(1, this)
                    .show(getFragmentManager(), "EDIT_TEXT_DIALOG");
        }
    }

    /**
     * Opens an SMS composer with no recipient and the device UUID as the message body. Any
     * exception from starting the activity, such as no app handling the intent, is caught and
     * printed.
     */
    void sendSMS()
    {
        if(getContext() == null) {
            return;
        }

        try {
            // 1. Uri 설정
            Uri mUri = Uri.parse("sms:");
            // 2. SENDTO 액션 인텐트 생성
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
            mIntent.putExtra("sms_body", Lib.getDeviceUUID(getContext()));	// 전송할 문자

            // 3. 액티비티 실행
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts byte counts to gigabytes by dividing by 2^30 = 1073741824. For example, 32212254720
     * usable bytes becomes 30 before Lib.formatFloat formats it. The localized usable and total
     * words are concatenated into the format pattern, and the three %s slots take the storage
     * name, the usable size and the total size.
     */
    private void setStorageSize() {
        String storageStr = ConfigurationManager.getUseExtSDCard(getContext()) ? getString(R.string.settings_external_storage) : getString(R.string.settings_internal_storage);
        if (tvUsableSize != null) {
            tvUsableSize.setText(String.format("%s %s GB " + getString(R.string.settings_usable) + " / " + getString(R.string.settings_total) + " %s GB"
                    , storageStr
                    , Lib.formatFloat(ContentFileManager.getInstance(getActivity()).getCurrentUsableSpace() / (float)1073741824L)
                    , Lib.formatFloat(ContentFileManager.getInstance(getActivity()).getCurrentTotalSpace() / (float)1073741824L))
            );
        }

    }

    /**
     * Index 0 with the current mode preselected sends the choice back to the decoder branch of
     * onDialog(int, int).
     */
    private void dialogDecoderSetting() {
        if (getActivity() != null && getFragmentManager() != null) {
            SingleChoiceDialog dialog = SingleChoiceDialog.getInstance(0, ConfigurationManager.getDecoderMode(getContext()), this);
            dialog.show(getFragmentManager(), "SINGLE_CHOICE_DIALOG");
        }
    }

    /**
     * Index 2 here goes to the rotation branch of onDialog(int, int). The text dialog also uses
     * index 2 for skip time, but it arrives through the String overload.
     */
    private void dialogRotationSetting() {
        if (getActivity() != null && getFragmentManager() != null) {
            SingleChoiceDialog dialog = SingleChoiceDialog.getInstance(2, ConfigurationManager.getRotation(getContext()), this);
            dialog.show(getFragmentManager(), "SINGLE_CHOICE_DIALOG");
        }
    }

    /**
     * The text-entry result comes back to onDialog(int, String) with index 2, where it is
     * validated before being saved.
     */
    private void dialogSkipSetting() {
        if (getFragmentManager() == null) {
            return;
        }
        EditTextDialog.getInstance(2, this)
                .show(getFragmentManager(), "EDIT_TEXT_DIALOG");
    }

    /**
     * Uses the activity's support fragment manager and returns early when the fragment is
     * detached.
     */
    private void dialogDownloadStatus() {
        if (getActivity() == null) {
            return;
        }

        CustomDialog dialog = CustomDialog.getInstance(38,
                0,
                getString(R.string.message_unable_change_storage),
                null);
        dialog.show(getActivity().getSupportFragmentManager(), "download-dialog");

    }

}
