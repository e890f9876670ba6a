/*
 * Robolectric tests for push messages. They build GCM-style receive broadcasts, send them ordered
 * through the app's receivers, and then run the OrderNotificationService the receiver started, so
 * its handling happens within the test. A message must appear inside a visible main screen or,
 * after that screen has paused, as a notification. A message with no extras must start no service,
 * and a registration test checks that the device's push token reaches the backend stub.
 */
package com.ixtatia.cynenix.android;

import android.app.*;
import android.content.*;

import com.ixtatia.cynenix.android.activities.*;
import com.ixtatia.cynenix.android.receiver.*;
import com.ixtatia.cynenix.android.services.OrderNotificationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.ixtatia.cynenix.android.ConnectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 63 and 65: a push message reaching the app, and the broadcast fan-out. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void device() {
        // TestSync.device prepares the shared device state before each test.
        TestSync.device();
    }

    /**
     * Puts title and body into an aps alert JSON under the "data" extra. They are inserted without
     * escaping, so they must not contain quotes or backslashes.
     */
    static Intent push(String title, String body) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data",
                "{\"aps\":{\"alert\":{\"title\":\"" + title + "\",\"body\":\"" + body + "\"}}}");
    }

    /** The message as GCM broadcasts it (ordered); then the service the receiver starts, run as the system runs it. */
    static Intent deliver(Intent message) {
        // The message is sent as an ordered broadcast, the way GCM delivers it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(message, null);
        idle(10);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the service start; handleIntent runs the service's work here
        // and now. Null is returned when no service was started.
        if (service != null) Robolectric.buildIntentService(OrderNotificationService.class, service).create().handleIntent();
        return service;
    }

    static int notifications() {
        // The number of notifications currently posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void mainScreenRegistersTheDeviceWithTheBackend() throws Exception {
        TestBackend.start();
        TestSync.playServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GCM_PREFERENCES", Context.MODE_PRIVATE);
        // Waits until the OS version is stored and the stub's record for this device ID holds the
        // same push token the app saved.
        TestBackend.await(() -> prefs.contains("LAST_OS_VERSION") && TestSync.call("GET", "_stub/push/0123456789abcdef")
                .contains("\"pushToken\":\"" + prefs.getString("PUSH_TOKEN", null) + "\""));
        // The stored device ID must be the one whose stub record was queried above.
        assertEquals("0123456789abcdef", prefs.getString("DEVICE_ID", null));
        assertEquals("5.2.0B21010", prefs.getString("LAST_APP_VERSION", null));
        assertEquals(android.os.Build.VERSION.RELEASE, prefs.getString("LAST_OS_VERSION", null));
    }

    @Test
    public void pushOnAnOpenScreenIsShownInPlace() throws Exception {
        TestBackend.start();
        // A visible main screen must show the message in place and post no notification.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle(100);
        deliver(push("Taxi", "Your taxi has arrived at the main entrance"));
        idle(100);
        assertNotNull(find(main.getWindow().getDecorView(), "Your taxi has arrived at the main entrance"));
        assertEquals(0, notifications());
    }

    @Test
    public void pushAfterTheMainScreenPausedBecomesANotificationOpeningTheApp() throws Exception {
        TestBackend.start();
        // With the main screen paused, the message must become a notification whose tap intent
        // opens the main screen.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        deliver(push("Taxi", "Your taxi has arrived at the main entrance"));
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Taxi", shadowOf(n).getContentTitle().toString());
        assertEquals("Your taxi has arrived at the main entrance", shadowOf(n).getBigText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutExtrasOrDataIsDropped() {
        // With no screen marked as current, nothing can show the message in place.
        CynenixApp.Companion.clearCurrentViewClass();
        // No extras at all: the receiver starts no service. An extra but no data: the service runs
        // and posts nothing.
        assertNull(deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")));
        assertNotNull(deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm")));
        assertEquals(0, notifications());
    }

    @Test
    public void compositeReceiverHandsTheBroadcastToTheMatchingReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        // onReceive is called directly, and the composite receiver must pass the message on to the
        // receiver that starts the notification service with its data.
        new CompositeBroadcastReceiver().onReceive(app, push("Bike", "Return the bike by 18:00").setClass(app, CompositeBroadcastReceiver.class));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OrderNotificationService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("data").contains("Return the bike by 18:00"));
    }
}
