/*
 * Robolectric tests for the connections list: the login prompt when logged out, a synced rental
 * shown as a ticket row that can be swiped away and restored, the clearing of stored connections
 * and orders, and the error shown when a sync fails. Every test runs TestSync.device() first and
 * resets the billing stub to unpaid afterwards, so no test sees another's state. The static
 * helpers find, first, start, idle, rows and swipe are package-visible and reused by other test
 * classes. Tests first set up backend state, then open a screen, then wait on the main looper for
 * the result.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.ixtatia.cynenix.android.activities.*;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.provider.*;
import com.ixtatia.cynenix.android.views.TicketView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.function.Predicate;

import stubs.backend.Billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39-41: my connections, the sync that fills them and the stores behind them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Before
    public void device() {
        // Runs before every test, ahead of any login or sync a test sets up.
        TestSync.device();
    }

    @After
    public void unpaid() {
        // Clears a paid flag that a test may have set, so it cannot leak into the next test.
        Billing.setPaid(false);
    }

    static MainActivity connectionsTab() {
        // Goes through start, so the main looper has already run its pending tasks when the
        // activity is returned.
        return (MainActivity) start(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 1));
    }

    /** Logs in and rents a bike at the station, as the booking screens do. */
    static void rentBike(String station) throws Exception {
        // Order matters: the session from login and the paying state must exist before the order
        // request is sent.
        TestLogin.login();
        TestSync.paying();
        // The station id is spliced verbatim into the JSON body, so it must be a plain id with no
        // quote characters.
        TestSync.http("POST", "app/v1/orders/mobilitypoint", "{\"mobilityPoint\":{\"id\":\"" + station + "\"}}");
    }

    /**
     * Depth-first, pre-order search that returns the first shown view passing p, or null when none
     * does. Since isShown is false under any hidden ancestor, nothing in a hidden subtree can
     * match.
     */
    static View find(View root, Predicate<View> p) {
        if (root.isShown() && p.test(root)) return root;
        // The instanceof check sits in the loop condition, so a leaf view ends the loop at once
        // without a cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), p);
            if (v != null) return v;
        }
        return null;
    }

    static View find(View root, String text) {
        // contentEquals compares characters only, so styled text still matches a plain string.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    static <T extends View> T first(View root, Class<T> cls) {
        return cls.cast(find(root, cls::isInstance));
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Activity start(Intent intent) {
        try {
            // The activity class is looked up from the intent's component, so the intent must name
            // an explicit component.
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            idle(0);
            return a;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    static int rows(Uri uri) {
        // A null projection and selection count every row at the URI; try-with-resources closes
        // the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void loggedOutTabAsksForLoginAndLeadsToTheProfileTab() throws Exception {
        TestBackend.start();
        // where a bike station's "Return bike" hosts the list
        Activity host = start(ConnectionsActivity.createIntent(RuntimeEnvironment.getApplication()));
        host.findViewById(R.id.myconnections_btnLogin).performClick();
        // In the standalone host, the login button starts MainActivity instead of switching tabs.
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), profile.getComponent().getClassName());
        // A default of 0 is used, so a missing tab_pos extra fails this check.
        assertEquals(2, profile.getIntExtra("tab_pos", 0));
        MainActivity main = connectionsTab();
        assertEquals(main.getString(R.string.ks_offers_account_text), ((TextView) main.findViewById(R.id.myconnections_txt)).getText().toString());
        main.findViewById(R.id.myconnections_btnLogin).performClick();
        // Inside MainActivity, the same button selects tab 2 in place rather than starting an
        // activity.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.main_tablayout)).getSelectedTabPosition());
    }

    @Test
    public void syncedRentalIsListedSwipedAwayWithUndoAndOpensItsOrder() throws Exception {
        rentBike("nb-schanzenpark");
        MainActivity main = connectionsTab();
        assertTrue(TestSync.run());
        RecyclerView list = main.findViewById(R.id.myconnections_list);
        // The list fills asynchronously after the sync, so the test waits until a TicketView is
        // shown.
        TestBackend.await(() -> first(list, TicketView.class) != null);
        int rows = list.getAdapter().getItemCount();
        // Swipes the second laid-out child, aimed at the vertical centre of that row.
        View row = list.getChildAt(1);
        swipe(list, row.getTop() + row.getHeight() / 2f);
        idle(1000);
        // One swipe removes two adapter items, and undo must bring both back.
        assertEquals(rows - 2, list.getAdapter().getItemCount());
        // The undo action is found by its text anywhere in the window, not inside the list.
        find(main.getWindow().getDecorView(), main.getString(R.string.ks_undo)).performClick();
        idle(1000);
        assertEquals(rows, list.getAdapter().getItemCount());
        TicketView ticket = first(list, TicketView.class);
        assertEquals("Schanzenpark", ((TextView) ticket.findViewById(R.id.ticket_place_text)).getText().toString());
        ticket.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LegDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("nextbike", ((Order) open.getSerializableExtra("order")).provider);
    }

    @Test
    public void newBookingClearsTheStoredConnectionsAndTheirOrders() throws Exception {
        rentBike("nb-alsterufer");
        MainActivity main = connectionsTab();
        TestSync.run();
        // Waits until the sync has stored exactly one order and one connection.
        TestBackend.await(() -> rows(OrdersProvider.ORDERS_URI) == 1 && rows(ConnectionsProvider.CONNECTIONS_URI) == 1);
        // Only builds the intent without starting it; the asserts below show that building it
        // already empties both stores.
        MainActivity.createIntent(main, 0, 1);
        assertEquals(0, rows(ConnectionsProvider.CONNECTIONS_URI));
        assertEquals(0, rows(OrdersProvider.ORDERS_URI));
    }

    @Test
    public void failedSyncShowsAnError() throws Exception {
        TestLogin.login();
        MainActivity main = connectionsTab();
        // Logging out on the server makes the next sync fail.
        TestSync.http("POST", "user/v1/auth/logout", null);
        TestSync.run();
        // Passes once the sync error text is shown anywhere in the window.
        TestBackend.await(() -> find(main.getWindow().getDecorView(), main.getString(R.string.msg_server_sync_error)) != null);
    }

    static void swipe(RecyclerView list, float y) {
        // Feeds events straight to the touch listener registered on the list, bypassing normal
        // dispatch.
        View.OnTouchListener touch = shadowOf(list).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        float w = list.getWidth();
        // Presses near the left edge at the row's height; all events share the down time t.
        touch.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Eight moves, 20 ms apart, each 10% of the width further right: with a width of 1000 they
        // run from x=110 to x=810 by t+160.
        for (int i = 1; i <= 8; i++)
            touch.onTouch(list, MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10 + w * 0.1f * i, y, 0));
        // Lifts at the last move's x, 40 ms later, which completes a rightward swipe of 80% of the
        // width.
        touch.onTouch(list, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + w * 0.8f, y, 0));
    }
}
