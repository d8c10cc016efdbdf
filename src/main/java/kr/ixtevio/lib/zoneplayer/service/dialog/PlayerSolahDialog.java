/*
 * A SolahDialog subclass whose only addition is a static create factory that calls the Context
 * constructor.
 */
package kr.ixtevio.lib.zoneplayer.service.dialog;

import android.content.Context;

import pellabex.android.solah.SolahDialog;

public class PlayerSolahDialog extends SolahDialog {

    public static PlayerSolahDialog create(Context context) {
        return new PlayerSolahDialog(context);
    }

    public PlayerSolahDialog(Context context) {
        super(context);
    }
}
