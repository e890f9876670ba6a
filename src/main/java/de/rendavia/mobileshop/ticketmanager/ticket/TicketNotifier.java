/*
 * Shows one Android notification per ticket, whose expanded view is the ticket's Aztec barcode
 * image. While a beacon ticket inspection runs, the barcode is recoloured. Callers pass either a
 * TicketMeta, in which case the template is looked up through TicketPeer, or a meta together with
 * its template. Both paths require the backend's notification feature and an "aztec_barcode"
 * image. Every notification built is remembered, so a new scan result rebuilds the last one under
 * the same id, and it replaces the one on screen. One shared instance is kept in a static field.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import de.rendavia.mobileshop.ticketmanager.helper.EosViewUtils;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.beacon.BeaconColorMapper;
import de.rendavia.mticket.beacon.BeaconScanResult;
import de.rendavia.mticket.beacon.BeaconTicketInspection;
import de.rendavia.mticket.beacon.BeaconTicketInspectionListener;
import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

public class TicketNotifier implements BeaconTicketInspectionListener {
    private static final String TAG = TicketNotifier.class.getSimpleName();
    /**
     * Created lazily by getInstance; the Context passed on later calls is ignored.
     */
    private static TicketNotifier sInstance;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Set by getNotification each time a notification is built; updateLastNotification reads it to
     * rebuild the latest notification.
     */
    private TicketTemplate mLastTicketTemplate;
    private TicketMeta mLastTicketMeta;
    private Context mContext;
    private TicketPeer mTicketPeer;
    /**
     * Non-null only between onTicketInspectionInProgress and onTicketInspectionFinished; while
     * set, getNotification recolours the barcode.
     */
    private BeaconScanResult mBeaconScanResult;

    private TicketNotifier(Context context) {
        // Only the application context is kept, because the static instance lives as long as the
        // process.
        mContext = context.getApplicationContext();
        mNotificationManager = NotificationManagerCompat.from(mContext);
        // Registers as an inspection listener only on API 21+ and when the backend supports beacon
        // inspection; otherwise mBeaconScanResult stays null and barcodes keep their original
        // colours.
        if (BackendManager.getActiveBackend().hasFeatureBeaconTicketInspection()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BeaconTicketInspection.getInstance().addTicketInspectionListener(context, this);
            }
        }
    }

    public static TicketNotifier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TicketNotifier(context);
        }
        return sInstance;
    }

    private boolean isAztecBarcodeImageAvailable(TicketTemplate template) {
        return template.getContent().getImages().containsKey("aztec_barcode");
    }

    private String getAztecBarcode(TicketTemplate template) {
        // Returns an empty string when there is no image; the public sendNotification methods
        // return early in that case before a notification is built.
        return isAztecBarcodeImageAvailable(template) ? template.getContent().getImages().get
                ("aztec_barcode") : "";
    }

    public void sendNotification(TicketMeta meta) {
        // Returns quietly when notifications are disabled for the active backend or no meta is
        // given.
        if (!BackendManager.getActiveBackend().hasFeatureTicketNotifications() || meta == null) {
            return;
        }
        // The peer is built on first use and reused for all later lookups.
        if (mTicketPeer == null) {
            mTicketPeer = new TicketPeer(mContext.getApplicationContext(),
                    DatabaseProvider.getInstance(mContext.getApplicationContext()));
        }
        // Loads the stored ticket by host, ticket id and backend key, then delegates with its
        // template.
        TicketTemplate template = mTicketPeer.getTicketById(meta.getHost(), meta.getTicketId(), meta.getBackendKey())
                .getTemplateObject();
        sendNotification(meta, template);
    }

    public void sendNotification(TicketMeta meta, TicketTemplate template) {
        if (!BackendManager.getActiveBackend().hasFeatureTicketNotifications() || meta == null || template == null ||
                !isAztecBarcodeImageAvailable(template)) {
            return;
        }

        // The id is derived only from the ticket id, so posting again for the same ticket replaces
        // its notification rather than adding a second one.
        int notificationId = getNofitifationId(meta);
        mNotificationManager.notify(notificationId, getNotification(meta, template));
    }

    private void updateLastNotification() {
        if (!BackendManager.getActiveBackend().hasFeatureTicketNotifications() || mLastTicketMeta == null ||
                mLastTicketTemplate == null) {
            return;
        }

        // only refresh the notification while the ticket is still valid
        if (!mLastTicketMeta.isValid(mContext)) {
            return;
        }

        // Posting under the same id as the original notification updates it in place with the new
        // barcode colour.
        int notificationId = getNofitifationId(mLastTicketMeta);
        mNotificationManager.notify(notificationId, getNotification(mLastTicketMeta, mLastTicketTemplate));
    }

    private Notification getNotification(TicketMeta meta, TicketTemplate template) {
        String barcodeBase64 = getAztecBarcode(template);
        // The barcode arrives as a base64 string and is decoded to a Drawable, then converted to a
        // Bitmap that the big-picture style can show.
        Drawable drawable = EosViewUtils.convertBase64ToDrawable(mContext, barcodeBase64);
        Bitmap barcodeBitmap = GraphicUtils.convertDrawableToBitmap(drawable);
        if (mBeaconScanResult != null) {
            int newBarcodeColor = BeaconColorMapper.getColor(mBeaconScanResult.getMajor());
            // A mapped colour of 0 is treated as "no colour for this major", and the barcode is
            // left black; otherwise every black pixel becomes the beacon colour.
            if (newBarcodeColor != 0) {
                barcodeBitmap = GraphicUtils.replaceColor(barcodeBitmap, Color.BLACK, newBarcodeColor);
            }
        }

        int notificationId = getNofitifationId(meta);
        Intent resultIntent = new Intent(mContext, TickeosTicketActivity.class);
        resultIntent.putExtra("ticket_reference", new TicketReference(meta));

        // Using the notification id as the request code gives each ticket its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a repeat for the same ticket refresh the extras instead of
        // keeping stale ones.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        notificationId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The expanded form shows the barcode under the ticket title, with the validity string as
        // summary; the collapsed form shows the same title and text.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(barcodeBitmap)
                .setBigContentTitle(meta.getTitle())
                .setSummaryText(meta.getValidDatetimeString());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(meta.getTitle())
                        .setContentText(meta.getValidDatetimeString())
                        .setContentIntent(resultPendingIntent)
                        .setStyle(bigPictureStyle);

        Notification notification = mBuilder.build();

        // Recorded after building so that a later scan result can rebuild exactly this
        // notification.
        mLastTicketMeta = meta;
        mLastTicketTemplate = template;
        return notification;
    }

    /**
     * The id starts at 305 and, for each char of the ticket id, is multiplied by 31 before the
     * char value is added. For example, "AB" gives (305 * 31 + 65) * 31 + 66 = 295186. The same
     * ticket always maps to the same id.
     */
    private int getNofitifationId(TicketMeta meta) {
        int id = 305;
        char[] idChars = meta.getTicketId().toCharArray();
        for (int i = 0; i < idChars.length; i++) {
            id = 31 * id + idChars[i];
        }
        LogCat.v(TAG, "getNofitifationId()" + id);
        return id;
    }

    @Override
    public void onTicketInspectionInProgress(BeaconScanResult beaconScanResult) {
        // Stored before refreshing so that getNotification sees the new major value when
        // recolouring.
        mBeaconScanResult = beaconScanResult;
        updateLastNotification();
    }

    @Override
    public void onTicketInspectionFinished() {
        // Only clears the state; the notification already on screen keeps its beacon colour until
        // another notification is built.
        mBeaconScanResult = null;
    }
}
