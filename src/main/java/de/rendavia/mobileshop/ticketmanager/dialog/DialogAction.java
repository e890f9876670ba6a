/*
 * Turns a dialog button click into a call to the subclass's execute step, passing only the dialog
 * and dropping the button index, while keeping the construction context available to subclasses
 * through its getter.
 */
package de.rendavia.mobileshop.ticketmanager.dialog;

import android.content.Context;
import android.content.DialogInterface;

public abstract class DialogAction implements DialogInterface.OnClickListener {

    private final Context mContext;

    public DialogAction(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        execute(dialogInterface);
    }

    protected abstract void execute(DialogInterface dialogInterface);

    public static DialogAction createFromIdentifier(Context context, String identifier) {
        return null;
    }
}
