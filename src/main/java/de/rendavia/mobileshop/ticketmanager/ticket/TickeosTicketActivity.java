/*
 * Displays one stored ticket. showTicket checks that the ticket exists with a template before
 * starting the activity with a TicketReference extra. onCreate looks the ticket up again, loads
 * its meta data and template, optionally verifies the signature, and finishes early when any step
 * fails. It then builds a header view above a TicketPager and sends a notification for the ticket.
 * Header and pager get their data in onResume, together with the day's color.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mobileshop.ticketmanager.helper.SignatureVerifier;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.services.resources.FileUtils;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one stored ticket: its header (clock, counters, animations) above its template pages.
 */
public class TickeosTicketActivity extends Activity {

    private static final String TAG = TickeosTicketActivity.class.getSimpleName();

    /**
     * The TicketReference of the ticket to show; TicketNotifier uses the same key.
     */
    public static final String EXTRA_TICKET_REFERENCE = "ticket_reference";

    private static final int DEFAULT_HEADER_HEIGHT_DP = 50;

    private TicketMeta mMeta;
    private TicketTemplate mTemplate;
    private TicketHeaderView mHeaderView;
    private TicketPager mPager;

    /**
     * The ticket is not stored, or has no template yet.
     */
    public static class TicketNotFoundException extends Exception {
        public TicketNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Checking before starting means a caller learns of a missing ticket through the exception,
     * not through an activity that opens and closes at once.
     */
    public static void showTicket(Context context, TicketIdentification ticketIdentification)
            throws TicketNotFoundException {
        Ticket ticket = findTicket(context, ticketIdentification);
        if (ticket == null || !ticket.hasTemplate()) {
            throw new TicketNotFoundException("No ticket with template for " + ticketIdentification);
        }
        Intent intent = new Intent(context, TickeosTicketActivity.class);
        intent.putExtra(EXTRA_TICKET_REFERENCE, new TicketReference(ticketIdentification));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, since there is no task to put it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The lookup uses the host, the ticket id and the key of the backend that is active at call
     * time.
     */
    private static Ticket findTicket(Context context, TicketIdentification identification) {
        TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
        return ticketPeer.getTicketById(identification.getHost(), identification.getTicketId(),
                BackendManager.getActiveBackend().getKey());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TicketReference reference = getIntent().getParcelableExtra(EXTRA_TICKET_REFERENCE);
        // A missing extra is treated like a missing ticket. The ticket is read again because it
        // may have changed since showTicket checked it.
        Ticket ticket = reference == null ? null : findTicket(this, reference);
        if (ticket == null || !ticket.hasTemplate()) {
            LogCat.e(TAG, "onCreate: no ticket with template for " + reference);
            finish();
            return;
        }
        // The meta data is looked up by ticket id alone, unlike the ticket itself.
        mMeta = new TicketMetaPeer(this, DatabaseProvider.getInstance(this)).getTicketById(reference.getTicketId());
        mTemplate = ticket.getTemplateObject();
        if (mMeta == null || mTemplate == null) {
            finish();
            return;
        }

        // The verifier is only built when the active backend asks for verification; a failed check
        // closes the screen with a message.
        if (BackendManager.getActiveBackend().shouldVerifyTicketSignature()
                && !new SignatureVerifier(this).verifyTicketSignature(ticket, mMeta, mTemplate)) {
            Toast.makeText(this, R.string.error_invalid_signature, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setTitle(mMeta.getTitle());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Only the template type "vdv" gets the VDV header; any other type, null included, gets
        // the Eos header.
        mHeaderView = "vdv".equals(mTemplate.getContent().getType())
                ? new TicketHeaderViewVDV(this) : new TicketHeaderViewEos(this);
        // The height is in dp and is converted to pixels; templates without a header use 50 dp.
        int headerHeight = mTemplate.getContent().getHeader() != null
                ? mTemplate.getContent().getHeader().getHeight() : DEFAULT_HEADER_HEIGHT_DP;
        root.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                GraphicUtils.convertDipToPix(headerHeight, this)));
        mPager = new TicketPager(this);
        // A height of 0 with weight 1 gives the pager all the space left below the header.
        root.addView(mPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        TicketNotifier.getInstance(this).sendNotification(mMeta, mTemplate);
    }

    /**
     * Configured on every resume, so the header follows the ticket's state (future, valid, warn,
     * expired) when the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mMeta stays null when onCreate returned before loading it, and then there is nothing to
        // configure.
        if (mMeta != null) {
            mHeaderView.configure(mMeta, mTemplate);
            mPager.configure(this, mMeta, mTemplate, getDynamicColor());
        }
    }

    /**
     * Today's color from the host's template color file, a JSON object of "yyyy-MM-dd" dates to
     * colors. Null if there is none.
     */
    private String getDynamicColor() {
        // The color file belongs to the ticket's host; with no file nothing is read.
        File colorFile = TicketSyncService.getTicketTemplateColorFile(this, mMeta.getHost());
        if (!colorFile.exists()) {
            return null;
        }
        try {
            Map<String, String> colors = GsonUtils.getGson().fromJson(
                    FileUtils.readToString(new FileInputStream(colorFile)),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            // Locale.US keeps the formatted date in the ASCII yyyy-MM-dd form of the file's keys,
            // whatever the device language.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(ServiceUtils.getCurrentCalendar(this).getTime());
            // Gson returns null for an empty file, so colors is checked; a date missing from the
            // map also gives null.
            return colors == null ? null : colors.get(today);
        } catch (Exception e) {
            LogCat.stackTrace(TAG, "getDynamicColor", e);
            return null;
        }
    }
}
