/*
 * Robolectric tests for ordering a rail ticket: the order screen with its offers and discount
 * card, card entry and its field checks, booking through to the ticket screen, an offer's info
 * text, and the refusals for a bad bonus number and an unpaid purchase. order() logs in, takes the
 * rail trip from the streamed trip search, opens the order screen for that trip's "db" route and
 * waits for both offers. card() drives one round trip through the card screen and hands its result
 * back to the order only when that screen finishes. Before each test a click debounce flag is
 * re-enabled; after each test the billing stub is set back to unpaid.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.DBCreditCardActivity;
import com.ixtatia.cynenix.android.activities.DBOrderActivity;
import com.ixtatia.cynenix.android.activities.DBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.InfoActivity;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.utils.CustomMoshiInstance;
import com.ixtatia.cynenix.android.views.StyleableSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import stubs.backend.Billing;

import static com.ixtatia.cynenix.android.TripSearchTest.open;
import static com.ixtatia.cynenix.android.TripSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-28: rail ticket order, credit card entry, ticket display. */
@RunWith(RobolectricTestRunner.class)
public class DBOrderTest {

    @After
    public void unpaid() {
        // Resets the paid flag that railOrderBooksAndShowsTheTicket sets.
        Billing.setPaid(false);
    }

    /** ButterKnife ignores clicks until a posted runnable runs; one dropped with an earlier test's looper would block them. */
    @Before
    public void clicksEnabled() throws Exception {
        // Reads the field by name via reflection, so this breaks if the library class or field is
        // renamed.
        Field f = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        f.setAccessible(true);
        // The field is static, so the receiver passed is null.
        f.setBoolean(null, true);
    }

    /** The rail trip Hauptbahnhof - Altona as the trip search streams it. */
    static Trip railTrip() throws Exception {
        // The search answers as a server-sent event stream, which is split into lines here.
        String sse = TestLogin.http("GET", "app/v1/trips/search?originPlaceId=station-hbf&destPlaceId=station-altona&departure=true", null);
        // "data: " is six characters long, hence substring(6); the first data line carrying
        // dbParams is parsed, and its first trip is returned.
        for (String line : sse.split("\n"))
            if (line.startsWith("data: ") && line.contains("dbParams"))
                return new CustomMoshiInstance().getTripSearchMoshiInstance(line.substring(6)).get(0);
        // Fails the test when the stream holds no rail trip.
        throw new AssertionError("no rail trip");
    }

    /** The order screen as trip details' Buy opens it for the rail route; waits for the offers. */
    static DBOrderActivity order() throws Exception {
        TestLogin.login();
        Trip trip = railTrip();
        Route rail = null;
        // Keeps the last route whose providerId is "db"; the trip is expected to have one, since
        // rail.uuid is read next.
        for (Route r : trip.routes) if ("db".equals(r.providerId)) rail = r;
        DBOrderActivity a = open(DBOrderActivity.class, DBOrderActivity.createIntent(RuntimeEnvironment.getApplication(), trip, rail.uuid, Integer.MIN_VALUE));
        ViewGroup offers = a.findViewById(R.id.containerTickets);
        // Offers load asynchronously, so the test waits until exactly two are laid out.
        TestBackend.await(() -> offers.getChildCount() == 2);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a missing error into the text "null", so asserts compare strings in
        // every case.
        return String.valueOf(((TextInputLayout) a.findViewById(id)).getError());
    }

    /** Opens the card screen from the order, types the card, taps done and hands a result back. */
    static DBCreditCardActivity card(Activity order, String number, String expiry, String cvc, String holder) {
        order.findViewById(R.id.creditCardContainer).performClick();
        // Takes and removes the pending for-result request, so the same request is not seen again
        // later.
        ShadowActivity.IntentForResult req = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(DBCreditCardActivity.class.getName(), req.intent.getComponent().getClassName());
        DBCreditCardActivity c = open(DBCreditCardActivity.class, req.intent);
        int[] ids = {R.id.detail_credit_card, R.id.detail_valid_until, R.id.detail_cvc, R.id.detail_card_holder};
        String[] values = {number, expiry, cvc, holder};
        // ids and values pair up by index: number, expiry, CVC and holder.
        for (int i = 0; i < ids.length; i++) ((TextInputLayout) c.findViewById(ids[i])).getEditText().setText(values[i]);
        c.findViewById(R.id.done).performClick();
        // When a field fails its check the card screen stays open and the order receives nothing,
        // which the failure tests rely on.
        if (c.isFinishing()) shadowOf(order).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return c;
    }

    @Test
    public void railOrderBooksAndShowsTheTicket() throws Exception {
        TestBackend.start();
        // This test books with billing set to paid; badBahnBonusAndUnpaidOrderAreRefused leaves it
        // unpaid and expects the purchase to fail.
        Billing.setPaid(true);
        DBOrderActivity a = order();
        assertEquals(a.getString(R.string.db_order_rights_text),
                ((Spanned) ((TextView) a.findViewById(R.id.txtRights)).getText()).getSpans(0, 99, URLSpan.class)[0].getURL());
        ViewGroup offers = a.findViewById(R.id.containerTickets);
        assertTrue(texts(offers).contains("Flexpreis") && texts(offers).contains("Sparpreis"));
        // The first offer is selected before anything is tapped, and the total shows its name.
        assertTrue(text(a, R.id.txtTotalPrice).contains("Flexpreis"));
        offers.getChildAt(1).performClick();
        String saver = text(a, R.id.txtTotalPrice);
        assertTrue(saver.contains("Sparpreis"));
        ((StyleableSpinner) a.findViewById(R.id.spinDBCard)).onItemClick(null, null, 3, 3);
        TestBackend.await(() -> !text(a, R.id.txtTotalPrice).contains("Sparpreis"));

        card(a, "4111111111111111", "1230", "123", "Erika Mustermann");
        // After a valid card is entered, the container shows the card brand.
        assertTrue(texts(a.findViewById(R.id.creditCardContainer)).contains("Visa"));
        a.findViewById(R.id.btnBook).performClick();
        TestBackend.await(() -> {
            // peek leaves the intent queued, so the loop can poll repeatedly;
            // getNextStartedActivity below then consumes it.
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && DBTicketDetailsActivity.class.getName().equals(i.getComponent().getClassName());
        });
        DBTicketDetailsActivity t = open(DBTicketDetailsActivity.class, shadowOf(a).getNextStartedActivity());
        ImageView img = t.findViewById(R.id.imgTicket);
        // The ticket image loads asynchronously; a non-zero intrinsic width shows it holds a real
        // image.
        TestBackend.await(() -> img.getDrawable() != null);
        assertTrue(img.getDrawable().getIntrinsicWidth() > 0);
        assertEquals(t.getString(R.string.db_ticket_disclaimer), text(t, R.id.txtDisclaimer));
    }

    @Test
    public void offerInfoShowsItsLegalText() throws Exception {
        DBOrderActivity a = order();
        ((ViewGroup) a.findViewById(R.id.containerTickets)).getChildAt(0).findViewById(R.id.imgInfo).performClick();
        InfoActivity info = open(InfoActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("Flexpreis", info.getTitle().toString());
        assertTrue(text(info, R.id.txtInfo).startsWith("Flexpreis: Hauptbahnhof - Altona"));
    }

    @Test
    public void creditCardFieldsAreCheckedAsTheCodeChecksThem() throws Exception {
        TestBackend.start();
        DBOrderActivity a = order();
        // A 14-digit number, a two-digit CVC and an empty holder, with expiry "1220", fail every
        // one of the four checks, so the card screen stays open.
        DBCreditCardActivity c = card(a, "41111111111111", "1220", "12", "");
        assertFalse(c.isFinishing());
        String wrongCard = c.getString(R.string.error_ksfields_creditcard_not_right_card);
        assertEquals(wrongCard, error(c, R.id.detail_credit_card));
        assertEquals(c.getString(R.string.error_ksfields_creditcard_invalid_date), error(c, R.id.detail_valid_until));
        assertEquals(c.getString(R.string.error_ksfields_creditcard_invalid_cvc), error(c, R.id.detail_cvc));
        assertEquals(c.getString(R.string.error_ksfields_paymentmethod_missing_owner), error(c, R.id.detail_card_holder));
        // 16 digits, but no accepted card type
        c = card(a, "6011111111111117", "1230", "123", "Erika Mustermann");
        assertFalse(c.isFinishing());
        assertEquals(wrongCard, error(c, R.id.detail_credit_card));

        // booking without a card asks for one
        a.findViewById(R.id.btnBook).performClick();
        String ask = a.getString(R.string.dialog_no_payment_profile_message);
        TestBackend.await(() -> texts(a.getWindow().getDecorView()).contains(ask));
    }

    @Test
    public void badBahnBonusAndUnpaidOrderAreRefused() throws Exception {
        TestBackend.start();
        DBOrderActivity a = order();
        card(a, "5500000000000004", "1230", "123", "Erika Mustermann");
        EditText bonus = a.findViewById(R.id.edit_bahnbonus);
        bonus.setText("1234");
        a.findViewById(R.id.btnBook).performClick();
        // The bonus field error is set during the click itself, with no wait on the backend.
        assertEquals(a.getString(R.string.error_bahnbonus_invalid), String.valueOf(bonus.getError()));

        // Clearing the bonus lets booking go ahead, and it then fails as unpaid.
        bonus.setText("");
        a.findViewById(R.id.btnBook).performClick();
        String failed = a.getString(R.string.error_purchase_failed);
        TestBackend.await(() -> texts(a.getWindow().getDecorView()).contains(failed));
        // Drains every started activity; only the card screen may appear, so no ticket screen was
        // opened.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            assertEquals(DBCreditCardActivity.class.getName(), i.getComponent().getClassName());
    }
}
