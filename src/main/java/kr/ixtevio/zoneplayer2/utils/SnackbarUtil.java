/*
 * Shows Material snackbars through one shared static reference, so this class keeps at most one of
 * its snackbars visible: every snack overload goes through getSnack, which dismisses a still-shown
 * previous snackbar before creating the next. Overloads taking an action set it on that shared
 * field after getSnack returns, then show it. Only the resource-id message path restyles the
 * snackbar with a white background and gray text. isSnack and dismissSnack act on the same field.
 */
package kr.ixtevio.zoneplayer2.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import kr.ixtevio.zoneplayer2.R;

public class SnackbarUtil {
    /**
     * Last created snackbar; it is set to null only right after a dismiss here, so after a timeout
     * it can stay set, and isShown decides visibility.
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

        snackbar = Snackbar.make(view, msgResId, time);

        // white background with gray text
        View view1 = snackbar.getView();
        view1.setBackgroundResource(R.color.white);
        // snackbar_text is the message TextView inside the Material snackbar layout.
        TextView tv = view1.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.GRAY);

        return snackbar;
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
        // getSnack assigns the static field, which the next two lines then use.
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

    public static void dismissSnack() {
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
