/*
 * Robolectric checks for the profile's info screens. The contact screen must hand over a mail
 * chooser carrying the user, battery and device ID. The legal screen must start browser intents
 * for its three links and open the tracking screen. The tracking switch must keep its off state
 * for a new screen instance, and the logging screen must write log lines to a file and share them.
 * Each test opens its screen through open, taps views by id and then reads the intents the shadows
 * recorded, so no second activity really runs.
 */
package com.ixtatia.cynenix.android;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.ixtatia.cynenix.android.activities.ContactUsActivity;
import com.ixtatia.cynenix.android.activities.LegalInformationActivity;
import com.ixtatia.cynenix.android.activities.LoggingActivity;
import com.ixtatia.cynenix.android.activities.TrackingActivity;
import com.ixtatia.cynenix.android.sharedpreferences.UserTrackingSharedPreferences;
import com.ixtatia.cynenix.android.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 57-60: contact mail, legal links, tracking opt-out, debug log capture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoTest {
    /**
     * Robolectric's application for the current test, used as the context for intents, settings,
     * broadcasts and resource strings.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * With the Custom Tabs service unbindable, link taps fall back to a plain ACTION_VIEW intent,
     * which is what the legal test asserts on.
     */
    @Before
    public void device() {
        // no Custom Tabs browser on this device: links go to the plain browser intent
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void stopLogging() {
        // Closing logging keeps LogUtil from staying enabled into the next test. Draining the main
        // looper afterwards runs anything still queued before the next test starts.
        LogUtil.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() creates, starts and resumes the activity. The looper is then drained so posted work
     * is done before the test taps anything.
     */
    static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void contactBuildsTheSupportMailWithTheDeviceFacts() throws Exception {
        String email = TestLogin.login();
        // A fixed Android ID and a sticky battery broadcast at level 80 give the mail body known
        // values to assert. A sticky broadcast stays available to anyone who reads it later.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        ContactUsActivity contact = open(ContactUsActivity.class, ContactUsActivity.Companion.createIntent(app));
        contact.findViewById(R.id.tv_drop_us_a_line).performClick();
        // The tap starts a chooser, so the real mail intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // Only the first recipient is compared, against the address kept in string resources.
        assertEquals(app.getString(R.string.contact_us_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("cynenix 5.2.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message, so a failed check prints the whole text.
        assertTrue(text, text.contains("User: " + email) && text.contains("Battery: 80") && text.contains("Android ID: a1b2c3d4e5f60718"));
    }

    @Test
    public void legalInformationOpensItsThreeLinksAndTheTrackingScreen() {
        LegalInformationActivity legal = open(LegalInformationActivity.class, LegalInformationActivity.createIntent(app));
        // The two arrays are parallel: the row at index i must open the URL resource at index i,
        // so the privacy row at index 1 must open url_privacy.
        int[] rows = {R.id.legal_agb, R.id.legal_privacy, R.id.legal_licenses};
        int[] urls = {R.string.url_terms, R.string.url_privacy, R.string.url_licenses};
        for (int i = 0; i < rows.length; i++) {
            legal.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own tap started.
            Intent view = shadowOf(legal).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(app.getString(urls[i]), view.getDataString());
        }
        legal.findViewById(R.id.legal_tracking).performClick();
        assertEquals(TrackingActivity.class.getName(), shadowOf(legal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingOptOutIsStoredForTheNextStart() {
        TrackingActivity tracking = open(TrackingActivity.class, TrackingActivity.createIntent(app));
        SwitchCompat toggle = tracking.findViewById(R.id.tracking_button);
        // On fresh preferences the switch starts checked, meaning tracking is on by default.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // A new preferences object reads the value back, so the off state must have reached
        // storage and not only the switch.
        assertFalse(new UserTrackingSharedPreferences(app).getUserTracking());
        // A second instance stands in for the next app start and must show the stored off state.
        TrackingActivity again = open(TrackingActivity.class, TrackingActivity.createIntent(app));
        assertFalse(((SwitchCompat) again.findViewById(R.id.tracking_button)).isChecked());
    }

    @Test
    public void loggingCapturesTheLogAndSharesTheFile() throws Exception {
        LoggingActivity logging = open(LoggingActivity.class, LoggingActivity.createIntent(app));
        View send = logging.findViewById(R.id.submit);
        // Sending stays disabled until logging has been turned on.
        assertFalse(send.isEnabled());
        logging.findViewById(R.id.enable_logging).performClick();
        // The toggle's effects are checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LogUtil.isEnabled() && send.isEnabled());
        LogUtil.i("ProfileInfoTest", "captured line");
        // The test polls instead of reading at once, because the line may reach the file later
        // than the call returns.
        TestBackend.await(() -> LogUtil.getLogFile().length() > 0 && read().contains("captured line"));
        // Besides the test's own line, the file must carry the app's version line.
        assertTrue(read(), read().contains("Cynenix v5.2.0 #21010"));
        send.performClick();
        // The application's shadow records starts from any context, so it catches the share
        // chooser whichever context started it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("captured line"));

        // A second tap turns logging off and must disable sending again.
        logging.findViewById(R.id.enable_logging).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LogUtil.isEnabled() || send.isEnabled());
    }

    /**
     * Reads the whole log file as UTF-8. A missing or unreadable file returns an empty string, so
     * a waiting condition stays false instead of throwing.
     */
    static String read() {
        try {
            return new String(java.nio.file.Files.readAllBytes(LogUtil.getLogFile().toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
