/*
 * Opens PDF files in an external viewer, either from a given URI or after fetching a URL through
 * the system download manager into the app's external downloads directory. A downloaded file is
 * named after the last path segment of the URL and reused on later calls without downloading
 * again. While a download runs, a modal spinner is shown. A broadcast receiver registered before
 * the download is enqueued dismisses it, unregisters itself and opens the file when the download
 * succeeded.
 */
package de.rendavia.mobileshop.ticketmanager.helper;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import de.rendavia.mticket.common.LogCat;

import java.io.File;
import java.util.List;

public class PdfHelper {

    private static final String TAG = PdfHelper.class.getSimpleName();
    private static final String MIME_TYPE_PDF = "application/pdf";

    public static boolean isPdfReaderInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file need not exist; only the URI and PDF MIME type are used to ask which activities
        // could handle viewing.
        intent.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")), MIME_TYPE_PDF);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static final void openPDF(Context context, Uri pdfFilePath) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfFilePath, MIME_TYPE_PDF);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogCat.v(TAG, e.getClass().getSimpleName() + " in openPDF: " + e.getMessage());
        }
    }

    public static void downloadAndOpenPDF(final Context context, final String url) {

        // A URL ending in /tickets/abc.pdf yields abc.pdf; a query string stays part of the name,
        // and a trailing slash yields an empty name.
        final String filename = url.substring(url.lastIndexOf("/") + 1);

        final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);

        // An existing file with this name is opened directly and no download is started.
        if (tempFile.exists()) {
            PdfHelper.openPDF(context, Uri.fromFile(tempFile));
        } else {

            // Indeterminate spinner, shown until the completion broadcast is handled.
            final ProgressDialog progress = ProgressDialog.show(context, "Bitte warten", "Lade PDF-Datei herunter ...", true);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url) );
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);

            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // Listen when download has completed
            context.registerReceiver( new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {

                    // Once the dialog has been dismissed, later completion broadcasts are ignored
                    // here.
                    if (!progress.isShowing()) {
                        return;
                    }

                    // Unregistering on the first handled broadcast limits the receiver to a single
                    // completion.
                    receiverContext.unregisterReceiver(this);
                    progress.dismiss();

                    // The id from the broadcast selects the row whose status decides whether to
                    // open the file; on any other status nothing opens, and the dialog is already
                    // gone.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            PdfHelper.openPDF(receiverContext, Uri.fromFile( tempFile));
                        }
                    }
                    c.close();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // Enqueued only after the receiver is registered, so the completion cannot arrive
            // before anyone listens for it.
            dm.enqueue(request);
        }
    }
}
