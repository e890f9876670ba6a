/*
 * Static builder for informational dialogs: CustomDialog's default builder with an info title and
 * icon. The private constructor blocks instantiation.
 */
package de.rendavia.mobileshop.ticketmanager;

import android.app.AlertDialog;
import android.content.Context;

import de.tickeos.mobileshop.ticketmanager.cynenix.R;

public class CustomInfoDialog
{
    public static AlertDialog.Builder build(Context context)
    {
        return CustomDialog.build(context)
                .setTitle(R.string.info)
                .setIcon(android.R.drawable.ic_dialog_info);
    }

    private CustomInfoDialog()
    {
    }
}
