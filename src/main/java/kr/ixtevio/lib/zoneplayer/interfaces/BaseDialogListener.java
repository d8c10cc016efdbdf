package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Result of a CustomDialog: what is the dialog id, arg the value the dialog was opened with (for
 * example the list position to delete), status the button (1 positive).
 */
public interface BaseDialogListener {
    /**
     * Only status 1 marks the positive button. Check it before acting on arg.
     */
    void onDialog(int what, int arg, int status);
}
