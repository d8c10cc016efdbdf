/*
 * Shows a message overlay with up to two buttons inside a caller-supplied ViewGroup, and keeps at
 * most one such dialog alive through the static instance. with() removes any existing dialog
 * without calling its listener, creates a new one and lets init fill the text, wire the handlers
 * and add it to the root view. A button press, or a press on the layout_dialog view, removes the
 * view and clears instance. The buttons then report through onDialog with the caller's state and
 * code, and the layout press reports through onCancel. removeSelf dismisses from outside with no
 * callback.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;

public class PopupDialog extends FrameLayout {
    private static PopupDialog instance = null;
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    View layoutDialog;
    TextView tvMessage, tvBtn0, tvBtn1;
    PopupDialogListener listener;
    ViewGroup rootView;

    public interface PopupDialogListener {
        void onDialog(int state, int code, int btnIdx);
        void onCancel();
    }

    public PopupDialog(Context context) {
        super(context);
        init();
    }

    public PopupDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        inflate(getContext(), R.layout.dialog_popup, this);
        // -1 is MATCH_PARENT for both dimensions, so the overlay fills the root view; being
        // clickable, it consumes touches that would otherwise reach views beneath it.
        setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        setClickable(true);
        layoutDialog = findViewById(R.id.layout_dialog);
        tvMessage = findViewById(R.id.tv_message);
        tvBtn0 = findViewById(R.id.tv_button_0);
        tvBtn1 = findViewById(R.id.tv_button_1);
    }

    void init(final int state, final int code, String message, String button0, String button1, ViewGroup rootView, PopupDialogListener listener) {
        if (StringUtil.isNotBlank(message)) {
            tvMessage.setText(message);
        }

        // with() assigns instance to this object just before calling init, so these static-field
        // writes set this dialog's own root view and listener.
        this.instance.rootView = rootView;
        this.instance.listener = listener;

        layoutDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reacts on ACTION_DOWN only and returns true so the press is consumed; the null
                // checks skip removal when the dialog was already dismissed.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if(instance != null && instance.rootView != null) {
                        if (instance.listener != null) {
                            instance.listener.onCancel();
                        }
                        instance.rootView.removeView(instance);
                        instance = null;
                    }
                    return true;
                }
                return false;
            }
        });

        // Each button is made visible and wired only when its text is non-blank; button 0 reports
        // RESULT_OK and button 1 RESULT_CANCEL as btnIdx.
        if (StringUtil.isNotBlank(button0)) {
            TextView tvBtn = findViewById(R.id.tv_button_0);
            tvBtn.setText(button0);
            tvBtn.setVisibility(VISIBLE);
            tvBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.rootView.removeView(instance);

                    // Clearing instance before the callback keeps a dialog the listener opens
                    // through with().
                    PopupDialogListener l = instance.listener;
                    instance = null;
                    if (l != null) {
                        l.onDialog(state, code, RESULT_OK);
                    }
                }
            });
        }
        if (StringUtil.isNotBlank(button1)) {
            TextView tvBtn = findViewById(R.id.tv_button_1);
            tvBtn.setText(button1);
            tvBtn.setVisibility(VISIBLE);
            tvBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.rootView.removeView(instance);

                    PopupDialogListener l = instance.listener;
                    instance = null;
                    if (l != null) {
                        l.onDialog(state, code, RESULT_CANCEL);
                    }
                }
            });
        }

        // Adding to the root view is the last step, after the text and handlers are in place.
        rootView.addView(instance);
    }

    /**
     * Dismisses the current dialog without notifying its listener; does nothing when none is
     * shown.
     */
    public static void removeSelf() {
        if (instance != null) {
            instance.rootView.removeView(instance);
            instance = null;
        }
    }

    public static PopupDialog with(Context context, int state, int code, String message, String button0, String button1, ViewGroup rootView, PopupDialogListener listener) {
        // A null context returns null before anything is touched, so an existing dialog stays
        // shown.
        if (context == null)
            return null;

        if (instance != null) {
            instance.rootView.removeView(instance);
            // The old listener is dropped so the replaced dialog can no longer report to it.
            instance.listener = null;
            instance = null;
        }

        instance = new PopupDialog(context);
        instance.init(state, code, message, button0, button1, rootView, listener);

        return instance;
    }
}
