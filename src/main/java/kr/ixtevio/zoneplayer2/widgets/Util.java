/*
 * Shows Material snackbars through its own static reference, separate from SnackbarUtil's, so
 * dismissing here does not affect snackbars shown there. Each snack overload calls getSnack, which
 * dismisses a previous snackbar still on screen and then builds a new one with the library's
 * default styling. Action overloads add the action on the shared field before showing.
 */
package kr.ixtevio.zoneplayer2.widgets;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class Util {
    /**
     * Holds the latest snackbar; it is reset to null only after a dismiss, so isSnack relies on
     * isShown rather than on null alone.
     */
    private static Snackbar snackbar = null;

    private static Snackbar getSnack(View view, String msg, int time) {
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
        return snackbar = Snackbar.make(view, msg, time);
    }

    private static Snackbar getSnack(View view, int msgResId, int time) {
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
        return snackbar = Snackbar.make(view, msgResId, time);
    }

    public static boolean isSnack() {
        if(snackbar != null && snackbar.isShown())
            return true;

        return false;
    }

    public static void snack(View view, String msg, int time) {
        getSnack(view, msg, time).show();
    }

    public static void snack(View view, int msgResId, int time) {
        getSnack(view, msgResId, time).show();
    }

    public static void snack(View view, String msg, int time, String actionMsg, View.OnClickListener clickListener) {
        // Called for its side effect of setting the field that the next lines read.
        getSnack(view, msg, time);
        snackbar.setAction(actionMsg, clickListener);
        snackbar.show();
    }

    public static void snack(View view, int msgResId, int time, String actionMsg, View.OnClickListener clickListener) {
        getSnack(view, msgResId, time);
        snackbar.setAction(actionMsg, clickListener);
        snackbar.show();
    }

    public static void snack(View view, String msg, int time, int actionMsgResId, View.OnClickListener clickListener) {
        getSnack(view, msg, time);
        snackbar.setAction(actionMsgResId, clickListener);
        snackbar.show();
    }

    public static void snack(View view, int msgResId, int time, int actionMsgResId, View.OnClickListener clickListener) {
        getSnack(view, msgResId, time);
        snackbar.setAction(actionMsgResId, clickListener);
        snackbar.show();
    }

    /**
     * Does nothing when no snackbar is showing.
     */
    public static void dismissSnack() {
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
