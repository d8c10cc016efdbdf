package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Result of an EditTextDialog: index is the dialog kind it was opened with, value the text
 * entered.
 */
public interface EditTextDialogListener {
    /**
     * value arrives as plain text. Parsing and range checks are the receiver's job.
     */
    void onDialog(int index, String value);
}
