/*
 * Builds a dialog without a title from a shared popup layout, with the message and buttons chosen
 * by a numeric id. getInstance stores the id, an extra integer and an optional message in the
 * arguments. onCreateDialog reads them back into fields and fills the layout. The button handlers
 * and onCancel then pass the id and the extra integer back to the listener with a result code. Ids
 * given a cancel or close label get two buttons; all others get one.
 */
package kr.ixtevio.zoneplayer2.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.databinding.DialogPopupBinding;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.zoneplayer2.R;

/**
 * 앱 공통 팝업(lib 의 dialog_popup 레이아웃). 대화상자 id 마다 메시지와 버튼이 정해지며, 결과는
 * onDialog(id, arg, result) 로 알립니다: 1 = 예(확인), -1 = 아니오, 2 = 취소(뒤로가기/바깥 터치).
 */
public class CustomDialog extends DialogFragment {
    private static final int RESULT_POSITIVE = 1;
    private static final int RESULT_NEGATIVE = -1;
    private static final int RESULT_CANCEL = 2;

    private static final String ARG_ID = "dialog-id";
    private static final String ARG_ARG = "dialog-arg";
    private static final String ARG_MESSAGE = "dialog-message";

    /**
     * Set from the arguments in onCreateDialog, before any button press or cancel can happen. mArg
     * is never read here; it is only handed back to the listener.
     */
    private int mId;
    private int mArg;
    private String mMessage;
    /**
     * 리스너는 인자로 저장할 수 없으므로 다시 만들어진 대화상자는 결과를 알리지 않습니다.
     */
    private BaseDialogListener mListener;

    public CustomDialog() {
    }

    /**
     * The shorter forms use 0 for the extra integer and null for the message.
     */
    public static CustomDialog getInstance(int id, BaseDialogListener listener) {
        return getInstance(id, 0, null, listener);
    }

    public static CustomDialog getInstance(int id, int arg, BaseDialogListener listener) {
        return getInstance(id, arg, null, listener);
    }

    /**
     * @param msg 보여줄 메시지. 삭제 확인(16)에서는 삭제할 항목의 이름("그룹", "강좌", "강의")입니다.
     */
    public static CustomDialog getInstance(int id, int arg, String msg, BaseDialogListener listener) {
        CustomDialog dialog = new CustomDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putInt(ARG_ARG, arg);
        // A null message is stored too; the cases in onCreateDialog decide what to show instead.
        args.putString(ARG_MESSAGE, msg);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        mId = args.getInt(ARG_ID);
        mArg = args.getInt(ARG_ARG);
        mMessage = args.getString(ARG_MESSAGE);

        DialogPopupBinding binding = DialogPopupBinding.inflate(LayoutInflater.from(requireContext()));

        // tv_button_0 은 왼쪽(아니오/취소), tv_button_1 은 오른쪽(예/확인) 버튼
        int positive = R.string.ok;
        // 0 means no left button; any other value is the label resource for it.
        int negative = 0;

        switch (mId) {
            case 16: // DIALOG_DOWNLOAD_DELETE_ITEM
                // A missing name becomes an empty string, so the format call still gets its
                // argument.
                binding.tvMessage.setText(getString(R.string.dialog_message_delete_item, mMessage != null ? mMessage : ""));
                negative = R.string.cancel;
                break;
            case 20: // DIALOG_INVALID_CERT_TERM
                binding.tvMessage.setText(R.string.dialog_message_invalid_cert_term);
                break;
            case 23: // DIALOG_NO_DOWNLOAD
                binding.tvMessage.setText(R.string.dialog_message_no_download);
                break;
            case 25: // DIALOG_NO_EXT_SDCARD
                binding.tvMessage.setText(R.string.dialog_message_no_ext_sd);
                break;
            case 27: // DIALOG_CONFIRM_DELETE_ACTIVE_DOWNLOAD
                binding.tvMessage.setText(R.string.dialog_confirm_delete_download);
                negative = R.string.cancel;
                break;
            case 28: // DIALOG_CONFIRM_DELETE_ALL
                binding.tvMessage.setText(R.string.dialog_message_cancel_all);
                negative = R.string.cancel;
                break;
            case 29: // DIALOG_CONFIRM_DELETE_ITEM
                binding.tvMessage.setText(R.string.dialog_confirm_delete);
                negative = R.string.cancel;
                break;
            case 31: // DIALOG_UNUSABLE_SPACE
                binding.tvMessage.setText(R.string.dialog_unusable_space);
                break;
            case 32: // DIALOG_EXIST_ACTIVE_DOWNLOAD
                binding.tvMessage.setText(R.string.dialog_exist_active_download);
                break;
            case 33: // DIALOG_NO_NETWORK: 예 = 다시 시도
                binding.tvMessage.setText(R.string.network_error);
                positive = R.string.retry;
                negative = R.string.cancel;
                break;
            case 34: // DIALOG_MEDIA_MOUNT_ERROR
                binding.tvMessage.setText(R.string.dialog_media_mount_error);
                break;
            case 1001: // 업데이트 안내: 예 = 스토어로 이동, 아니오 = 앱 종료
                // Shows the given message as it is, with no fallback text.
                binding.tvMessage.setText(mMessage);
                positive = R.string.update;
                negative = R.string.close;
                break;
            case 1003: // 로그아웃 확인
                binding.tvMessage.setText(R.string.message_logout_alert);
                negative = R.string.cancel;
                break;
            // A blank message falls back to the common title string, so every id still shows some
            // text.
            default:
                // 21 DRM 오류, 30 다운로드 개수, 35 저장소 불일치, 38 다운로드 중 등은 호출한 곳이 메시지를 줍니다.
                binding.tvMessage.setText(StringUtil.isNotBlank(mMessage) ? mMessage : getString(R.string.dialog_title_common));
                break;
        }

        binding.tvButton1.setText(positive);
        binding.tvButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(RESULT_POSITIVE);
            }
        });

        // When negative is still 0, only the right button shows; GONE also removes the left button
        // from the layout.
        if (negative != 0) {
            binding.tvButton0.setText(negative);
            binding.tvButton0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(RESULT_NEGATIVE);
                }
            });
        } else {
            binding.tvButton0.setVisibility(View.GONE);
        }

        Dialog dialog = new Dialog(requireContext());
        // Window features can only be requested before content is set, so the title is removed
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        return dialog;
    }

    /**
     * A back press or a touch outside ends up here as a cancel. A button goes through report
     * instead, and its dismiss does not call onCancel, so each close is reported only once.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDialog(mId, mArg, RESULT_CANCEL);
        }
    }

    /**
     * The dialog is closed before the listener runs; with no listener, a button press only closes
     * it.
     */
    private void report(int result) {
        dismiss();
        if (mListener != null) {
            mListener.onDialog(mId, mArg, result);
        }
    }
}
