/*
 * Runs two Robolectric tests of the PIN screens against the local test backend: creating a PIN
 * from the personal data screen, and entering a PIN that the server checks. Each test starts the
 * backend, logs in, then drives activities through two helpers. open runs an activity's lifecycle
 * and drains the main looper. type puts digits into a PinView's hidden input. Started-for-result
 * activities are not launched by Robolectric, so the tests open them from the captured intent and
 * hand their results back by hand.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixtatia.cynenix.android.activities.CreatePinActivity;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.activities.user.PersonalDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 and 23: enter a PIN (checked on the server), create a PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Before
    public void backend() throws Exception {
        // Runs before each test so every test talks to a freshly started backend.
        TestBackend.start();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() drives create, start and resume, and visible() attaches the window so that views
        // can be found and clicked.
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Drains work the activity posted during startup, so assertions see its initial state.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Types a PIN into the PinView with the given id, as the soft keyboard would. */
    static void type(Activity a, int pinView, String pin) {
        ((EditText) a.findViewById(pinView).findViewById(R.id.view_pin_hidden_input)).setText(pin);
        // Lets the PinView's reaction to the new text, such as a mismatch dialog or finishing, run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createPinTwiceFromPersonalDataStoresItOnTheBackend() throws Exception {
        TestLogin.login();
        PersonalDataActivity personal = open(PersonalDataActivity.class, PersonalDataActivity.createIntent(RuntimeEnvironment.getApplication()));
        View wrapper = personal.findViewById(R.id.pd_pin_wrapper);
        // The wrapper's visibility changes after the screen's asynchronous load, so the test waits
        // for it instead of asserting at once.
        TestBackend.await(() -> wrapper.getVisibility() == View.VISIBLE);
        personal.findViewById(R.id.personal_data_setpin).performClick();
        // Robolectric only records the started intent; the test opens CreatePinActivity itself
        // with that same intent.
        ShadowActivity.IntentForResult request = shadowOf(personal).getNextStartedActivityForResult();
        CreatePinActivity create = open(CreatePinActivity.class, request.intent);
        assertEquals(create.getString(R.string.title_create_pin), create.getSupportActionBar().getTitle());

        // Two different PINs, 2468 then 1357, must keep the screen open and show the mismatch
        // dialog.
        type(create, R.id.pinView1, "2468");
        type(create, R.id.pinView2, "1357");
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.create_pin_mismatch), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handling before the PINs are typed again.
        shadowOf(Looper.getMainLooper()).idle();

        type(create, R.id.pinView1, "2468");
        type(create, R.id.pinView2, "2468");
        assertTrue(create.isFinishing());
        assertEquals("2468", shadowOf(create).getResultIntent().getStringExtra("cynenix_pin"));
        // The result is delivered back to the personal data screen by hand, with the create
        // screen's own code and data.
        shadowOf(personal).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        TestBackend.await(() -> wrapper.getVisibility() == View.GONE);
        assertTrue(TestSync.http("GET", "user/v1/users/me/pin/exists", null).contains("true"));
    }

    @Test
    public void enterPinIsCheckedOnTheServer() throws Exception {
        TestLogin.login();
        // Sets the server-side PIN to 1234, sent as a JSON number.
        TestSync.http("PUT", "user/v1/users/me/pin", "{\"pin\":1234}");
        EnterPinActivity enter = open(EnterPinActivity.class, EnterPinActivity.createIntent(RuntimeEnvironment.getApplication(), "vvs", false));
        assertEquals(View.GONE, enter.findViewById(R.id.container_hvv_legal).getVisibility());
        assertEquals("Enter your PIN/Use fingerprint", DBOrderTest.text(enter, R.id.viewDescription) + "/" + DBOrderTest.text(enter, R.id.viewDescriptionFingerprint));

        // A wrong PIN brings up an error dialog only after the server answers, so the test waits
        // for it. The hidden input is then cleared for a new try.
        type(enter, R.id.pin_view, "9999");
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(enter.getString(R.string.enter_pin_wrong_pin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((EditText) enter.findViewById(R.id.view_pin_hidden_input)).getText().toString());
        assertFalse(enter.isFinishing());

        // The correct PIN finishes with RESULT_OK and returns the PIN as an extra. No fingerprint
        // fragment is left attached.
        type(enter, R.id.pin_view, "1234");
        TestBackend.await(enter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
        assertEquals("1234", shadowOf(enter).getResultIntent().getStringExtra("com.ixtatia.cynenix.android.PIN"));
        assertNull(enter.getSupportFragmentManager().findFragmentByTag("fingerprintManager"));
    }
}
