package pellabex.android.solah;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Fluent builder of an AlertDialog. The setters, build() and show() return this same instance, so
 * a reference kept before build() can dismiss the dialog that is shown. A button click closes the
 * dialog after its listener has run. show() builds the dialog first when build() was not called.
 */
public class SolahDialog {

	/**
	 * The listener gets this wrapper rather than the DialogInterface, so it can reach the
	 * builder's own dismiss.
	 */
	public interface OnClickListener {
		void onClick(SolahDialog dialog);
	}

	private final Context mContext;
	/**
	 * Null until build(). Each build() replaces it, and dismiss() reaches only the latest one.
	 */
	private AlertDialog mDialog;

	private String mTitle;
	private String mMessage;
	private String mPositiveText;
	private OnClickListener mPositiveListener;
	private String mNegativeText;
	private OnClickListener mNegativeListener;
	private String mNeutralText;
	private OnClickListener mNeutralListener;
	private DialogInterface.OnDismissListener mOnDismissListener;

	public SolahDialog(Context context) {
		mContext = context;
	}

	public SolahDialog setTitle(String title) {
		mTitle = title;
		return this;
	}

	public SolahDialog setMessage(String message) {
		mMessage = message;
		return this;
	}

	public SolahDialog setPositiveButton(String text, OnClickListener listener) {
		mPositiveText = text;
		mPositiveListener = listener;
		return this;
	}

	public SolahDialog setNegativeButton(String text, OnClickListener listener) {
		mNegativeText = text;
		mNegativeListener = listener;
		return this;
	}

	public SolahDialog setNeutralButton(String text, OnClickListener listener) {
		mNeutralText = text;
		mNeutralListener = listener;
		return this;
	}

	public SolahDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
		return this;
	}

	/**
	 * Makes the AlertDialog from what has been set so far.
	 */
	public SolahDialog build() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Each part is added only when set. A button whose text is null is not shown, even if it
		// has a listener.
		if (mTitle != null) builder.setTitle(mTitle);
		if (mMessage != null) builder.setMessage(mMessage);
		if (mPositiveText != null) builder.setPositiveButton(mPositiveText, toClickListener(mPositiveListener));
		if (mNegativeText != null) builder.setNegativeButton(mNegativeText, toClickListener(mNegativeListener));
		if (mNeutralText != null) builder.setNeutralButton(mNeutralText, toClickListener(mNeutralListener));
		if (mOnDismissListener != null) builder.setOnDismissListener(mOnDismissListener);
		// Setters called after this point change nothing until build() is called again.
		mDialog = builder.create();
		return this;
	}

	public SolahDialog show() {
		// Builds only the first time. Once a dialog exists, later setters are not picked up by
		// show().
		if (mDialog == null) build();
		mDialog.show();
		return this;
	}

	public void dismiss() {
		// Before build() this does nothing.
		if (mDialog != null) mDialog.dismiss();
	}

	private DialogInterface.OnClickListener toClickListener(final OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener still gives a button, which just closes the dialog.
				if (listener != null) listener.onClick(SolahDialog.this);
			}
		};
	}
}
