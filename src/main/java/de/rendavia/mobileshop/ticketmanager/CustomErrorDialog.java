/*
 * Builds error dialogs, mainly from an HttpResponseStatus. The status code picks a title and
 * message resource. A graphic server message, then a message from an attached ErrorDialogInfo, can
 * replace that text. The ErrorDialogInfo's actions become up to three buttons whose listeners come
 * from DialogAction. Every builder starts from CustomDialog.build, so the default neutral button
 * stays unless an action replaces it.
 */
package de.rendavia.mobileshop.ticketmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import de.rendavia.mobileshop.ticketmanager.dialog.DialogAction;
import de.rendavia.mobileshop.ticketmanager.helper.StringUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.error.DialogActionInfo;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.util.List;

public class CustomErrorDialog extends CustomDialog
{
    private static final String TAG = "CustomErrorDialog";

    /**
     * Row n gives the buttons used for n actions, in action order; for example, two actions map to
     * neutral then positive. The last row serves any larger count.
     */
    private static final int[][] BUTTON_INDICES = new int[][] {
            {},
            {DialogInterface.BUTTON_NEUTRAL},
            {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE},
            {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}
    };

    public static AlertDialog.Builder build(Context c)
    {
        // Starts with the generic error title; setupResponseStatus may replace it with a more
        // specific one.
        return CustomDialog.build(c).setTitle(R.string.error).setIcon(android.R.drawable.ic_dialog_alert);
    }

    public static AlertDialog.Builder build(Context c, HttpResponseStatus status)
    {
        return setupResponseStatus(build(c), c, status);
    }

    public static AlertDialog.Builder build(Context c, CharSequence message)
    {
        return build(c).setMessage(message);
    }

    public static AlertDialog.Builder build(Context c, int message)
    {
        return build(c).setMessage(message);
    }

    private static AlertDialog.Builder setupResponseStatus(AlertDialog.Builder dialog, final Context context, HttpResponseStatus status)
    {
        int errorCode = status.getStatusCode();
        LogCat.v(TAG, "setupResponseStatus: code=" + errorCode + " message=" + status.getStatusCodeMessage());
        int messageRes = 0;

        // Codes 0 to 5 are matched alongside HTTP codes and all share the network-unreachable
        // title; codes not listed, such as 502, fall to the unknown-error texts.
        switch (errorCode)
        {
            case 0:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_network_unreachable;
                break;
            case 1:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_network_no_http_response;
                break;
            case 2:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_network_connection_timeout;
                break;
            case 3:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_network_socket_timeout;
                break;
            case 4:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_network_no_internet;
                // Only the no-internet case gets a button that opens the system Wi-Fi settings. A
                // positive action from setupActions later replaces it, because the builder keeps
                // only the last positive button set.
                dialog.setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(intent);
                    }
                });
                break;
            case 5:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_invalid_signature;
                break;
            case 400:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_request_structure_wrong;
                break;
            case 404:
                dialog.setTitle(R.string.error_network_unreachable_title);
                messageRes = R.string.error_not_found;
                break;
            case 401:
                dialog.setTitle(R.string.error_wrong_auth_title);
                messageRes = R.string.error_wrong_auth;
                break;
            case 409:
                dialog.setTitle(R.string.error_app_version_outdated_title);
                messageRes = R.string.error_app_version_outdated;
                break;
            case 410:
                dialog.setTitle(R.string.error_app_version_outdated_title);
                messageRes = R.string.error_os_version_outdated;
                break;
            case 500:
                dialog.setTitle(R.string.error_internal_server_error_title);
                messageRes = R.string.error_internal_server_error;
                break;
            case 503:
                dialog.setTitle(R.string.error_system_maintenance_title);
                messageRes = R.string.error_system_maintenance;
                break;
            default:
                dialog.setTitle(R.string.error_unknown_error_occured_title);
                messageRes = R.string.error_unknown_error_occured;
                break;
        }

        // Message precedence, lowest to highest: the resource picked above, then a server message
        // that isGraphic accepts, then a non-null message from the error dialog info.
        CharSequence message = messageRes == 0 ? null : context.getText(messageRes);

        if (StringUtils.isGraphic(status.getServerMessage()))
        {
            message = status.getServerMessage();
        }

        if (status.getErrorDialog() != null)
        {
            ErrorDialogInfo errorDialog = status.getErrorDialog();

            if (errorDialog.getMessage() != null)
            {
                message = errorDialog.getMessage();
            }

            // Actions are applied after the switch, so their buttons override the default neutral
            // button and the Wi-Fi button from case 4.
            setupActions(dialog, context, errorDialog.getActions());
        }

        dialog.setMessage(message);

        return dialog;
    }

    private static void setupActions(AlertDialog.Builder dialog, Context context, List<DialogActionInfo> actions)
    {
        // The action count is capped at the table's last row. With five actions, min(5, 3) selects
        // three buttons and actions 3 and 4 are ignored. An empty list selects no buttons.
        int[] indices = BUTTON_INDICES[Math.min(actions.size(), BUTTON_INDICES.length - 1)];
        int i = 0;
        for (int button : indices)
        {
            // i stays below actions.size() because the row length never exceeds the list size.
            DialogActionInfo action = actions.get(i);
            setButton(dialog, button, action.getLabel(), getButtonListener(context, action));
            i++;
        }
    }

    private static void setButton(AlertDialog.Builder builder, int whichButton, CharSequence text, OnClickListener listener)
    {
        switch (whichButton)
        {
            case DialogInterface.BUTTON_POSITIVE:
                builder.setPositiveButton(text, listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                builder.setNegativeButton(text, listener);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                builder.setNeutralButton(text, listener);
                break;
        }
    }

    /**
     * An "action" type resolves its listener from the "identifier" entry of its content map.
     * "cancel" and any other type get a null listener, so the button only closes the dialog.
     */
    private static OnClickListener getButtonListener(Context context, DialogActionInfo actionInfo)
    {
        if ("action".equals(actionInfo.getType()))
        {
            return DialogAction.createFromIdentifier(context, (String) actionInfo.getContent().get("identifier"));
        }
        else if ("cancel".equals(actionInfo.getType()))
        {
            return null;
        }

        return null;
    }

    @Deprecated
    public CustomErrorDialog(Context context, String title, String message)
    {
        super(context, title, message);
    }

    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState)
    {
        // The icon is set before super.onCreate, so it is applied along with the title, message
        // and button that CustomDialog sets there.
        setIcon(android.R.drawable.ic_dialog_alert);

        super.onCreate(savedInstanceState);
    }
}
