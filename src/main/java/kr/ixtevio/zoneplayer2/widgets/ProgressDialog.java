/*
 * Shows a wait dialog that the user can't close. getInstance stores the message resource id in the
 * fragment's arguments and turns cancelling off. onCreateDialog reads the id back and builds a row
 * of a spinner and a text inside a titleless Dialog. The caller shows the fragment and dismisses
 * it when its work ends.
 */
package kr.ixtevio.zoneplayer2.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import kr.ixtevio.zoneplayer2.R;

/**
 * 작업(삭제 등)이 끝날 때까지 띄우는 대기 대화상자. 사용자가 닫을 수 없고 호출한 곳이 dismiss 합니다.
 */
public class ProgressDialog extends DialogFragment {
    private static final String ARG_MESSAGE_RES_ID = "message-res-id";

    public ProgressDialog() {
    }

    /**
     * @param messageResId 보여줄 문자열 리소스. 0 이면 기본 대기 메시지(dialog_message_waiting)
     */
    public static ProgressDialog getInstance(int messageResId) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES_ID, messageResId);
        dialog.setArguments(args);
        // With cancelling off, DialogFragment keeps back presses and outside taps from closing the
        // dialog, so only dismiss() ends it.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id comes from the arguments, which are restored when the fragment is recreated, and
        // 0 selects dialog_message_waiting below.
        int messageResId = requireArguments().getInt(ARG_MESSAGE_RES_ID);
        // 24 dp in pixels for this screen, e.g. 72 px at density 3.0, used for the outer padding
        // and as the gap between spinner and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(requireContext()));

        TextView tvMessage = new TextView(requireContext());
        tvMessage.setPadding(padding, 0, 0, 0);
        tvMessage.setText(messageResId != 0 ? messageResId : R.string.dialog_message_waiting);
        layout.addView(tvMessage);

        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
