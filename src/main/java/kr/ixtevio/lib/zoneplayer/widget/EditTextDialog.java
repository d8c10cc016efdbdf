/*
 * Dialog fragment with one text field whose layout is picked by an index stored in its arguments.
 * getInstance stores the index and keeps the listener in a field; onCreateDialog reads the index
 * back, inflates the matching layout, and on OK passes the index and the raw text to the listener.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.databinding.DialogEdittextBinding;
import kr.ixtevio.lib.zoneplayer.databinding.DialogSeekTimeBinding;
import kr.ixtevio.lib.zoneplayer.interfaces.EditTextDialogListener;

/**
 * 글자 입력 대화상자. index 1: 관리자 코드(dialog_edittext), 2: 건너뛰기 시간 초(dialog_seek_time).
 * 확인을 누르면 onDialog(index, 입력한 글자) 를 알리고, 값의 검사는 받는 쪽이 합니다.
 */
public class EditTextDialog extends DialogFragment {
    /**
     * Only this index selects the seek-time layout; every other index, including unknown ones,
     * uses the plain text layout.
     */
    private static final int INDEX_SKIP_TIME = 2;

    private static final String ARG_INDEX = "index";

    /**
     * Not saved in the arguments, so an instance recreated by the framework through the empty
     * constructor has a null listener and OK then reports nothing.
     */
    private EditTextDialogListener listener;

    /**
     * Public no-argument constructor needed for the framework to recreate the fragment.
     */
    public EditTextDialog() {
    }

    public static EditTextDialog getInstance(int index, EditTextDialogListener listener) {
        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without getInstance, since only
        // getInstance sets the arguments.
        final int index = requireArguments().getInt(ARG_INDEX);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view;
        final EditText etInput;
        if (index == INDEX_SKIP_TIME) {
            DialogSeekTimeBinding binding = DialogSeekTimeBinding.inflate(inflater);
            view = binding.getRoot();
            etInput = binding.etInput;
        } else {
            DialogEdittextBinding binding = DialogEdittextBinding.inflate(inflater);
            view = binding.getRoot();
            etInput = binding.etInput;
        }

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The text is passed as typed, possibly empty; the listener decides
                            // whether it is valid.
                            listener.onDialog(index, etInput.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
