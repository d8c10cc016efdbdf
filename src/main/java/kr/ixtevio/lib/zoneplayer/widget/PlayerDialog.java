/*
 * Builds the zone player's alert dialogs as a dialog fragment whose content depends on a STATE
 * value set through its constructors. onCreateDialog switches on that state to pick the message,
 * title and buttons, and each button handler dismisses the fragment before reporting the state, a
 * code and a choice constant to the Listener. onCancel reports a back-press or outside-touch
 * separately, using DIALOG_CANCEL or a positive choice depending on the state. The state, code,
 * message and listener live only in fields and are never written to the Bundle.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import pellabex.android.solah.sys.fragment.SolahDialogFragment;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;

public class PlayerDialog extends SolahDialogFragment {
    public static final String DIALOG_TAG = "ZONEPLAYER_DIALOG";

    /**
     * Choice values passed as the third argument of Listener.onDialog: -1 negative, 0 neutral, 1
     * positive, and 2 when the dialog was cancelled rather than answered by a button.
     */
    public static final int DIALOG_CHOICE_NEGATIVE = -1;
    public static final int DIALOG_CHOICE_NEUTRAL = 0;
    public static final int DIALOG_CHOICE_POSITIVE = 1;
    public static final int DIALOG_CANCEL = 2;

    private STATE state;
    /**
     * Defaults to 0. It appears in the DIALOG_DATA_INFO_ERROR text and the error-finish prefix,
     * and it is passed to the listener only by DIALOG_USE_TIME_LIMIT; every other callback sends
     * 0.
     */
    private int code = 0;
    private String message;
    private Listener listener;

    /**
     * Leaves state null, so onCreateDialog shows the fixed error dialog and onCancel reports
     * nothing.
     */
    public PlayerDialog() {}

    public PlayerDialog(STATE state) {
        this.state = state;
    }

    public PlayerDialog(STATE state, Listener listener) {
        this.state = state;
        this.listener = listener;
    }

    public PlayerDialog(STATE state, int code, Listener listener) {
        this.state = state;
        this.code = code;
        this.listener = listener;
    }

    /**
     * The message is shown as-is by the states that read it (continue, DRM error, play alert,
     * use-time limit), and as the error-finish body when it is not blank.
     */
    public PlayerDialog(STATE state, int code, String message, Listener listener) {
        this.state = state;
        this.code = code;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // With no state, the title and body are hard-coded literals rather than resources, and OK
        // only dismisses without touching the listener, which may be null here.
        if (state == null) {
            builder.setTitle("오류")
                    .setMessage("상태가 유효하지 않습니다")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                        }
                    });
        } else {
            // Every button handler below calls listener without a null check, so any non-null
            // state needs the constructor that takes a Listener.
            switch (state) {
                case DIALOG_DATA_INFO_ERROR:
                    // The code fills the format placeholder in the resource text, so the same
                    // resource shows a different number for each failing request.
                    builder.setMessage(String.format(getResources().getString(R.string.dialog_message_data_info_error), code));
                    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing first closes the dialog before the listener runs, so a
                            // listener that opens another dialog or finishes the screen does not
                            // act with this one still showing.
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;

                case DIALOG_FINISH_YES_NO:
                    builder.setTitle(R.string.dialog_title_finish_yes_no);
                    builder.setMessage(R.string.dialog_message_finish_yes_no);
                    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    // Cancel here only dismisses and notifies no one, and onCancel does not list
                    // this state either, so the caller hears only about the finish choice.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                        }
                    });
                    break;

                case DIALOG_CONTINUE_YES_NO:
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.play_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    // Unlike finish-yes-no, both buttons report back, with negative telling the
                    // listener the user chose to start from the beginning.
                    builder.setNegativeButton(R.string.play_first, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
                        }
                    });
                    break;

                case DIALOG_UPDATE_YES_NO:
                    builder.setMessage(R.string.dialog_message_update_yes_no);
                    builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
                        }
                    });
                    break;

                case DIALOG_NETWORK_FAIL:
                    builder.setMessage(R.string.dialog_message_network_fail);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;

                case DIALOG_MIRACAST_DETECT:
                    builder.setMessage(R.string.dialog_message_miracast_detect);
                    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;

                case DIALOG_DRM_ERROR:
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;

                case DIALOG_PLAY_ALERT:
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
                        }
                    });
                    break;

                case DIALOG_DETECT_CAPTURE:

                    // Reads the resource through getResources() instead of passing the id; the
                    // result shown is the same text.
                    builder.setMessage(getResources().getString(R.string.dialog_message_detect_capture));
                    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;

                case DIALOG_OVERLAY_PERMISSION:
                    builder.setMessage(getResources().getString(R.string.dialog_overlay_permission));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_NEGATIVE);
                        }
                    });
                    break;

                case DIALOG_USE_TIME_LIMIT:
                    builder.setTitle(R.string.dialog_title_common);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            // The only handler that forwards the constructor's code instead of 0,
                            // so the listener can tell which limit fired; a cancel of this state
                            // still reports code 0.
                            listener.onDialog(state, code, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;

                // Placing default on the error-finish case makes any state without its own branch
                // fall into the generic error layout; every current enum value has an explicit
                // case.
                default:
                case DIALOG_ERROR_FINISH:
                    builder.setTitle(R.string.dialog_title_common);
                    // Both branches prefix the enum name and code, e.g. state DIALOG_ERROR_FINISH
                    // with code 7 and message "x" gives "[DIALOG_ERROR_FINISH:7] x"; a null, empty
                    // or blank message falls back to the resource text.
                    if (StringUtil.isNotBlank(message))
                        builder.setMessage("[" + state + ":" + code + "] " + message);
                    else
                        builder.setMessage("[" + state + ":" + code + "] " + getResources().getString(R.string.dialog_message_error_finish));
                    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerDialog.this.dismiss();
                            listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                        }
                    });
                    break;
            }
        }

        // create() only builds the dialog; the fragment base class shows it and owns its lifecycle
        // from here.
        return builder.create();
    }

    @Override
    public void onStop() {
        // Only delegates; no dialog state is cleared when the fragment stops.
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A null state has no listener contract, so a cancel of the fallback dialog is silent.
        if (state == null)
            return;

        // Finish-yes-no and overlay-permission have no case, so cancelling them reports nothing,
        // matching finish-yes-no's silent cancel button; overlay-permission's cancel button, by
        // contrast, does report a negative choice.
        switch (state) {
            case DIALOG_DATA_INFO_ERROR:
            case DIALOG_CONTINUE_YES_NO:
            case DIALOG_USE_TIME_LIMIT:
            case DIALOG_NETWORK_FAIL:
            case DIALOG_MIRACAST_DETECT:
            case DIALOG_DRM_ERROR:
            case DIALOG_PLAY_ALERT:
            case DIALOG_DETECT_CAPTURE:
            case DIALOG_UPDATE_YES_NO:
                // Unlike the button handlers, this path tolerates a missing listener, since a
                // cancel can arrive for a dialog built without one.
                if (listener != null)
                    listener.onDialog(state, 0, DIALOG_CANCEL);
                break;
            case DIALOG_ERROR_FINISH:
                // Its only button is finish, so a cancel reports that button.
                if (listener != null)
                    listener.onDialog(state, 0, DIALOG_CHOICE_POSITIVE);
                break;
        }

    }

    /**
     * Receives the state that produced the dialog, a code (0 except for the use-time limit), and
     * one of the choice constants.
     */
    public interface Listener {
        void onDialog(STATE state, int code, int choice);
    }

    /**
     * Each state carries a fixed numeric id that differs from its ordinal, e.g. DIALOG_DRM_ERROR
     * has ordinal 7 but value 21, so callers needing a stable number should use getValue rather
     * than ordinal().
     */
    public enum STATE {
        DIALOG_FINISH_YES_NO(2),
        DIALOG_ERROR_FINISH(4),
        DIALOG_CONTINUE_YES_NO(5),
        DIALOG_UPDATE_YES_NO(8),
        DIALOG_DATA_INFO_ERROR(10),
        DIALOG_NETWORK_FAIL(11),
        DIALOG_MIRACAST_DETECT(12),
        DIALOG_DRM_ERROR(21),
        DIALOG_PLAY_ALERT(24),
        DIALOG_DETECT_CAPTURE(26),            // 캡쳐 감지
        DIALOG_OVERLAY_PERMISSION(42),
        DIALOG_USE_TIME_LIMIT(43)
        ;

        /**
         * Set once per constant by the private constructor and never changed.
         */
        private final int value;

        private STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
