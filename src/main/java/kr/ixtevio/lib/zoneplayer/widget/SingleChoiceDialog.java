/*
 * Shows a single-choice list whose items depend on a state number. Decoder and rotation options
 * come from string-array resources; any other state uses the titles passed to getInstance. Picking
 * a row closes the dialog and passes the state and the picked index to the listener. The cancel
 * button only closes it.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.MrlData;
import kr.ixtevio.lib.zoneplayer.interfaces.SingleChoiceDialogListener;

/**
 * 하나를 고르는 목록 대화상자. state 0: 디코더(R.array.decoder_option), 1: 화질(MrlData 의 title),
 * 2: 화면 회전(R.array.rotation_option). 고르면 닫고 onDialog(state, 고른 위치) 를 알립니다.
 */
public class SingleChoiceDialog extends DialogFragment {
    private static final String ARG_STATE = "state";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_ITEMS = "items";

    private SingleChoiceDialogListener listener;

    public SingleChoiceDialog() {
    }

    /**
     * Passes no list, so a state that reads its items from the arguments shows an empty list.
     */
    public static SingleChoiceDialog getInstance(int state, int checked, SingleChoiceDialogListener listener) {
        return getInstance(state, checked, null, listener);
    }

    /**
     * @param mrlList 화질(state 1) 목록. 각 항목의 title 이 보입니다.
     */
    public static SingleChoiceDialog getInstance(int state, int checked, ArrayList<MrlData> mrlList, SingleChoiceDialogListener listener) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        args.putInt(ARG_CHECKED, checked);
        // Only the titles are stored, as a string array that lives in the arguments Bundle. Three
        // MrlData entries become a three-element array in the same order.
        if (mrlList != null) {
            String[] titles = new String[mrlList.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = mrlList.get(i).title;
            }
            args.putStringArray(ARG_ITEMS, titles);
        }
        dialog.setArguments(args);
        // The listener is a plain field, so an instance rebuilt through the empty constructor has
        // no listener, and a click then only closes the dialog.
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int state = args.getInt(ARG_STATE);
        // Index of the row shown as selected; -1 selects no row.
        int checked = args.getInt(ARG_CHECKED);

        CharSequence[] items;
        switch (state) {
            case 0:
                items = getResources().getTextArray(R.array.decoder_option);
                break;
            case 2:
                items = getResources().getTextArray(R.array.rotation_option);
                break;
            default:
                items = args.getStringArray(ARG_ITEMS);
                if (items == null) {
                    items = new CharSequence[0];
                }
                break;
        }

        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the listener runs.
                        dismiss();
                        if (listener != null) {
                            listener.onDialog(state, which);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
