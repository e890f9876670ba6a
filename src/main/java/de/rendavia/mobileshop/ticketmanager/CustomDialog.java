/*
 * Base for the app's alert dialogs in two styles. Static helpers return an AlertDialog.Builder
 * preset with a neutral button labelled R.string.dialog_set. In the older subclass style,
 * constructors store title, message and listener in fields that onCreate copies onto the dialog,
 * so setOnClickListener only takes effect if called before the dialog is first shown.
 */
package de.rendavia.mobileshop.ticketmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import de.tickeos.mobileshop.ticketmanager.cynenix.R;

public abstract class CustomDialog extends AlertDialog
        implements DialogInterface.OnClickListener
{
    @Deprecated
    protected CharSequence mTitle = "";
    @Deprecated
    protected CharSequence mMessage = "";
    @Deprecated
    protected OnClickListener mOnClickListener;

    /**
     * The neutral button gets a null listener, so pressing it just closes the dialog; the error
     * and info builders chain their title and icon onto this result.
     */
    public static AlertDialog.Builder build(Context context)
    {
        return setDefaultButton(new Builder(context), R.string.dialog_set, null);
    }

    public static AlertDialog.Builder setDefaultButton(AlertDialog.Builder builder, int text, OnClickListener listener)
    {
        return builder.setNeutralButton(text, listener);
    }

    @Deprecated
    public CustomDialog(Context context, String message)
    {
        super(context);
        mMessage = message;
        // The dialog is its own default listener, and its onClick below does nothing.
        mOnClickListener = this;
    }

    @Deprecated
    public CustomDialog(Context context, CharSequence title, CharSequence message)
    {
        super(context);
        mMessage = message;
        mTitle = title;
        mOnClickListener = this;
    }

    @Deprecated
    public CustomDialog(Context context, int titleRes, String message)
    {
        this(context, context.getText(titleRes), message);
    }

    @Deprecated
    public CustomDialog(Context context, int titleRes, int messageRes)
    {
        this(context, context.getText(titleRes), context.getText(messageRes));
    }

    @Deprecated
    public void setOnClickListener(OnClickListener listener)
    {
        mOnClickListener = listener;
    }

    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitle(mTitle);
        setMessage(mMessage);

        // This is set before super.onCreate so the positive button is part of the layout the
        // superclass builds from it.
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getText(R.string.dialog_set), mOnClickListener);
        super.onCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
