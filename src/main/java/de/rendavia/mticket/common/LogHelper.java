/*
 * Builds LogMessage records for four ticket events and persists them through a LogMessageTable
 * that is created on demand. Each record gets a fixed message code, a German text, key/value
 * parameters and device parameters. The factory methods only assemble messages, and saveLogMessage
 * is the step that stores one. The table is kept in a static field, created from the context
 * passed on the first save.
 */
package de.rendavia.mticket.common;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.KeyValueParam;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.response.LogMessageTable;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogHelper {

    /**
     * These codes are passed to setMessageCode and identify which event each message records.
     */
    private static final String TICKET_DOWNLOAD_CONFIRM_CODE = "ticket_download_confirm";
    private static final String TICKET_DISPLAY_FAILURE_CODE = "ticket_display_failure";
    private static final String TICKET_CERTIFICATE_EXPIRED_CODE = "ticket_certificate_expired";
    private static final String TICKET_SIGNATURE_FAILURE_CODE = "ticket_signature_failure";
    /**
     * Used with Locale.US so the certificate expiry is written with ASCII digits in a fixed
     * year-month-day time layout.
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Created on the first saveLogMessage call and reused afterwards, so contexts passed in later
     * calls are not used for it.
     */
    private static LogMessageTable store;

    /**
     * Utility methods class.
     */
    private LogHelper() {
    }

    public static LogMessage createTicketDownloadConfirmLog(String host, TicketTemplate template) {
        LogMessage log = new LogMessage();

        // Only this factory calls setHost; the other three do not.
        log.setHost(host);
        log.setMessageCode(TICKET_DOWNLOAD_CONFIRM_CODE);
        log.setMessage("Ticket " + template.getPurchaseId() + " wurde erfolgreich heruntergeladen.");
        log.addParam(new KeyValueParam("ticket_id", template.getPurchaseId()));
        log.addDeviceParams();

        return log;
    }

    public static LogMessage createTicketDisplayFailureLog(String ticketId, String message) {
        LogMessage log = new LogMessage();

        log.setMessageCode(TICKET_DISPLAY_FAILURE_CODE);
        log.setMessage(message);
        log.addParam(new KeyValueParam("ticket_id", ticketId));
        log.addDeviceParams();

        return log;
    }

    public static LogMessage createTicketCertificateExpiredLog(X509Certificate x509Certificate) {
        LogMessage log = new LogMessage();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);

        log.setMessageCode(TICKET_CERTIFICATE_EXPIRED_CODE);
        log.setMessage("Zertifikat ist abgelaufen");
        // getName() gives the subject distinguished name in RFC 2253 string form.
        log.addParam(new KeyValueParam("certificate_identifier", x509Certificate.getSubjectX500Principal().getName()));
        // getNotAfter is the end of the certificate's validity period, formatted with
        // DATE_FORMAT_PATTERN.
        log.addParam(new KeyValueParam("expired_date", dateFormat.format(x509Certificate.getNotAfter())));
        log.addDeviceParams();

        return log;
    }

    public static LogMessage createTicketSignatureFailure(String message, String ticketId, X509Certificate x509Certificate, String data, String signature) {
        LogMessage log = new LogMessage();

        log.setMessageCode(TICKET_SIGNATURE_FAILURE_CODE);
        log.setMessage("Signaturprüfung ist fehlgeschlagen: " + message);
        log.addParam(new KeyValueParam("ticket_id", ticketId));
        // A missing certificate is still recorded, as the literal text "null", so this parameter
        // is present in every signature-failure message.
        if (x509Certificate != null) {
            log.addParam(new KeyValueParam("certificate_identifier", x509Certificate.getSubjectX500Principal().getName()));
        } else {
            log.addParam(new KeyValueParam("certificate_identifier", "null"));
        }
        // The checked data and signature strings are stored exactly as passed in.
        log.addParam(new KeyValueParam("data", data));
        log.addParam(new KeyValueParam("signature", signature));
        log.addDeviceParams();

        return log;
    }

    public static void saveLogMessage(Context applicationContext, LogMessage logMessage) {
        if (store == null) {
            store = new LogMessageTable(applicationContext, DatabaseProvider.getInstance(applicationContext));
        }
        // Each call writes one message through the shared store.
        store.save(logMessage);
    }

    private static LogMessageTable getStore(Context applicationContext) {
        if (store == null) {
            store = new LogMessageTable(applicationContext, DatabaseProvider.getInstance(applicationContext));
        }
        return store;
    }
}
