package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Result of a SingleChoiceDialog: state is the dialog kind it was opened with (0 decoder,
 * 1 quality, 2 rotation), which the chosen position.
 */
public interface SingleChoiceDialogListener {
    /**
     * Read which against state's choices, because the same position differs per dialog.
     */
    void onDialog(int state, int which);
}
