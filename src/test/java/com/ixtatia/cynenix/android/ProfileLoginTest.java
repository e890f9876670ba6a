/*
 * Robolectric tests of login, registration and account handling reached from the main screen's
 * profile tab, run against the backend stub on localhost port 8089. Tests reach the tab through
 * profileTab and tap with click, so work posted by a tap runs before the next check. They follow
 * the flow between screens by popping started intents from activity shadows and building each next
 * activity by hand from that intent. Results go back to the caller through receiveResult. Backend
 * answers are awaited with TestBackend.await, and account state is read through AccountManager and
 * the app's account wrappers.
 */
package com.ixtatia.cynenix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.andretietz.retroauth.AuthAccountManager;
import com.cynenix.account.CynenixAccountManager;
import com.ixtatia.cynenix.android.activities.ContactUsActivity;
import com.ixtatia.cynenix.android.activities.CynenixLoginActivity;
import com.ixtatia.cynenix.android.activities.EmailResultActivity;
import com.ixtatia.cynenix.android.activities.LoggingActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.TCRegistrationActivity;
import com.ixtatia.cynenix.android.activities.driverslicense.DriversLicenseStatusActivity;
import com.ixtatia.cynenix.android.activities.payment.PaymentProfilesActivity;
import com.ixtatia.cynenix.android.activities.user.PersonalDataActivity;
import com.ixtatia.cynenix.android.pay.invoicelist.InvoiceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.ixtatia.cynenix.android.DBOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42-48: profile tab, log in / register, e-mail link, terms, result screens, authenticator, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileLoginTest {
    /**
     * The application shared by every helper and test for intents, resources and preferences.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's account type from resources, used to find accounts and to ask the authenticator
     * for a new one.
     */
    final String type = app.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE);

    @Before
    public void device() throws Exception {
        // Every test needs the backend stub running and the Facebook SDK set up before any screen
        // is built.
        TestBackend.start();
        TestLogin.facebookInit();
        // no Custom Tabs browser on this device: links go to the plain browser intent
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /**
     * Builds a fresh main screen and selects tab index 2, the profile tab. The result screen also
     * returns to tab_pos 2.
     */
    static MainActivity profileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the starts made while the screen opened means a test's first
        // getNextStartedActivity sees only what its own taps started.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Taps and lets the main looper run: ButterKnife ignores taps until its posted re-enable has run. */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void idle() {
        // Drains the main looper after each test so queued work does not run during the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the backend still takes this access token. */
    static boolean authorized(String token) {
        try {
            // Calls the stub's current-user endpoint with the token. A 200 means the token is
            // still accepted, and any other code counts as rejected.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8089/user/v1/users/me").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            return c.getResponseCode() == 200;
        } catch (java.io.IOException e) {
            // A connection failure is rethrown unchecked, so it surfaces as an error rather than
            // as a rejected token.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches the string exactly.
     * contentEquals also compares spanned text, and the search returns at the first match.
     */
    static boolean shown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (shown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The message of the most recently shown alert dialog.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Pops the next started activity and asserts its target class. The intent is returned so
     * callers can read extras or build that screen from it.
     */
    static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Focus, type and tap as the user does on the profile tab; returns the login screen started for result. */
    static CynenixLoginActivity emailLogin(MainActivity main, String email) {
        EditText field = main.findViewById(R.id.textEmail);
        // Focus comes before typing, in the order the user does it on the screen.
        field.requestFocus();
        field.setText(email);
        // The looper runs so the typed text is handled before the button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.button_email_login));
        // The login screen is started for result, so it is taken from the for-result queue and
        // then built by hand from its intent.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CynenixLoginActivity.class, login).setup().get();
    }

    @Test
    public void profileTabOfALoggedInUserLeadsToItsScreens() throws Exception {
        String email = TestLogin.login();
        MainActivity main = profileTab();
        // A stored login must show the logged-in layer and hide the logged-out one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loggedInLayer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loggedOutLayer).getVisibility());
        assertEquals(email, text(main, R.id.username_user));
        // The balance comes from the backend later, so the test waits for the stub's value, which
        // starts with "5.00 ".
        TestBackend.await(() -> text(main, R.id.profile_discount_balance_summary).startsWith("5.00 "));
        // The environment info row must stay hidden here.
        assertEquals(View.GONE, main.findViewById(R.id.about_environment).getVisibility());

        // Parallel arrays: tapping rows[i] must start screens[i], so the payment row at index 1
        // opens PaymentProfilesActivity.
        int[] rows = {R.id.profile_personal_data, R.id.profile_payment, R.id.profile_driver, R.id.profile_contact_us, R.id.profile_invoices};
        Class<?>[] screens = {PersonalDataActivity.class, PaymentProfilesActivity.class, DriversLicenseStatusActivity.class,
                ContactUsActivity.class, InvoiceListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            next(main, screens[i]);
        }
        click(main.findViewById(R.id.buttonFAQ));
        assertEquals(app.getString(R.string.url_faq), shadowOf(main).getNextStartedActivity().getDataString());

        // The logo's one click plus the first nine touch-ups start nothing. Only after the tenth
        // touch-up does the logging screen open. The event times run from t+500 to t+5000 ms, 500
        // ms apart.
        View logo = main.findViewById(R.id.profile_cynenix_logo);
        click(logo);
        long t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 10; i++) {
            assertNull(shadowOf(main).peekNextStartedActivity());
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        next(main, LoggingActivity.class);
    }

    @Test
    public void knownUserGetsTheLoginMailAndTheLastEmailIsPrefilled() throws Exception {
        String email = TestLogin.login();
        // Logging in and then removing the active account leaves a known user who is logged out,
        // whose e-mail the app can still prefill.
        new CynenixAccountManager(app).removeActiveAccount(null);
        MainActivity main = profileTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loggedOutLayer).getVisibility());
        // The logged-out layer's promo view appears only after the backend answers.
        TestBackend.await(() -> main.findViewById(R.id.promoView).getVisibility() == View.VISIBLE);
        EditText field = main.findViewById(R.id.textEmail);
        // With a malformed address the e-mail login button stays disabled.
        field.setText("not-an-address");
        assertFalse(main.findViewById(R.id.button_email_login).isEnabled());
        CynenixLoginActivity login = emailLogin(main, email);
        // The login screen finishes once the backend has accepted the address.
        TestBackend.await(login::isFinishing);
        Intent check = next(login, EmailResultActivity.class);
        // For a known user the result screen gets evt "login", and the link mailed by the stub
        // ends with the same evt parameter.
        assertEquals("login", check.getStringExtra("evt"));
        assertTrue(TestLogin.link(email).endsWith("&evt=login"));

        // A new main screen must prefill the last e-mail once the field gains focus.
        MainActivity again = profileTab();
        EditText prefilled = again.findViewById(R.id.textEmail);
        prefilled.requestFocus();
        assertEquals(email, prefilled.getText().toString());
    }

    @Test
    public void newUserIsLedThroughTheTermsToRegistrationAndTheMailedLinkLogsHimIn() throws Exception {
        // The nanoTime suffix makes the address new to the backend on every run.
        String email = "new" + System.nanoTime() + "@example.com";
        MainActivity main = profileTab();
        CynenixLoginActivity login = emailLogin(main, email);
        // For an unknown address the login screen starts the terms screen for result once the
        // backend answers.
        TestBackend.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult tc = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(TCRegistrationActivity.class.getName(), tc.intent.getComponent().getClassName());
        TCRegistrationActivity terms = Robolectric.buildActivity(TCRegistrationActivity.class, tc.intent).setup().get();
        click(terms.findViewById(R.id.registration_submit));
        // Robolectric does not route results between built activities, so the terms screen's
        // result is handed to the login screen by hand.
        shadowOf(login).receiveResult(tc.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        TestBackend.await(login::isFinishing);

        Activity check = Robolectric.buildActivity(EmailResultActivity.class, next(login, EmailResultActivity.class)).setup().get();
        assertEquals(app.getString(R.string.email_result_register_title), text(check, R.id.email_result_title));
        assertEquals(email, text(check, R.id.email_result_email));
        click(check.findViewById(R.id.email_result_check));
        // No mail app is installed here, so tapping "check mail" must show the not-found alert.
        assertEquals(app.getString(R.string.mailclient_not_found), alert());
        check.onBackPressed();
        // Back from the result screen opens the main screen on the profile tab, index 2.
        assertEquals(2, next(check, MainActivity.class).getIntExtra("tab_pos", 0));

        // the system opens the link as a new main screen
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(TestLogin.link(email)))).setup().get();
        // The link intent is passed on to the login screen, which completes the login once it is
        // built.
        Intent finish = next(linked, CynenixLoginActivity.class);
        Robolectric.buildActivity(CynenixLoginActivity.class, finish).setup();
        TestBackend.await(() -> new CynenixAccountManager(app).isLoggedIn());
        Account account = new AuthAccountManager(app).getActiveAccount(type);
        assertEquals(email, account.name);
        // The backend's user id is stored in the account's user data and starts with "u".
        assertTrue(AccountManager.get(app).getUserData(account, "user_id").startsWith("u"));
        assertEquals(View.VISIBLE, profileTab().findViewById(R.id.loggedInLayer).getVisibility());
    }

    @Test
    public void googleAndFacebookSignInAnswerAsTheyDoOffline() {
        MainActivity main = profileTab();
        click(main.findViewById(R.id.buttonGoogleSignIn));
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        // A copy of the Google intent starts the login screen, which then tries to reach Play
        // services.
        CynenixLoginActivity login = Robolectric.buildActivity(CynenixLoginActivity.class, new Intent(google.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no Play services here: the library shows its error dialog, and cancelling it fails the connection
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed connection finishes the login screen. Its result code goes back to the main
        // screen without data.
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(google.intent, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen must then show the Google failure text somewhere in its views.
        assertTrue(shown(main.getWindow().getDecorView(), app.getString(R.string.google_service_failure)));

        click(main.findViewById(R.id.buttonFacebookSignIn));
        ShadowActivity.IntentForResult facebook = shadowOf(main).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(CynenixLoginActivity.class, facebook.intent).setup().get();
        // On start the login screen at once launches a Facebook SDK activity for result.
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        assertTrue(sdk.intent.getComponent().getClassName().startsWith("com.facebook."));
        // When the SDK activity is cancelled, the login screen must go back to its e-mail form
        // with the loader hidden.
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.emailLoginLayer).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_loader_layer).getVisibility());
    }

    @Test
    public void termsScreenReturnsTheConsentWithItsTypeAndLinksTheTerms() {
        // The terms screen is given the e-mail login type it was opened for.
        Intent intent = TCRegistrationActivity.Companion.createIntent(app, new com.cynenix.network.model.EmailLoginType("a@example.com"));
        TCRegistrationActivity terms = Robolectric.buildActivity(TCRegistrationActivity.class, intent).setup().get();
        android.text.Spanned legal = (android.text.Spanned) ((TextView) terms.findViewById(R.id.registration_legal_text)).getText();
        StringBuilder urls = new StringBuilder();
        // Collects every link span in the legal text, so the terms and privacy URLs can be found
        // whatever their order.
        for (android.text.style.URLSpan span : legal.getSpans(0, legal.length(), android.text.style.URLSpan.class)) urls.append(span.getURL()).append(' ');
        assertTrue(urls.toString().contains(app.getString(R.string.url_legal)));
        assertTrue(urls.toString().contains(app.getString(R.string.url_privacy)));
        // Cancelling still returns the login type with its e-mail, so the caller knows which login
        // was declined.
        click(terms.findViewById(R.id.registration_cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        assertEquals("a@example.com", ((com.cynenix.network.model.EmailLoginType) shadowOf(terms).getResultIntent().getSerializableExtra("type")).email);
    }

    @Test
    public void systemAddAccountOpensTheLoginScreen() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Binds the authentication service with the authenticator action and drives it through the
        // AIDL stub, as AccountManager does.
        android.os.IBinder binder = Robolectric.buildService(com.cynenix.network.CynenixAuthenticationService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator"));
        // A one-element array lets the anonymous callback store the bundle it is given.
        android.os.Bundle[] answer = new android.os.Bundle[1];
        android.accounts.IAccountAuthenticator.Stub.asInterface(binder).addAccount(new android.accounts.IAccountAuthenticatorResponse.Stub() {
            public void onResult(android.os.Bundle value) { answer[0] = value; }
            public void onRequestContinued() { }
            public void onError(int errorCode, String errorMessage) { }
        }, type, app.getString(R.string.com_cynenix_auth_TOKEN_TYPE), null, null);
        // The authenticator answers with an intent under KEY_INTENT, which must resolve to the
        // login screen.
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(CynenixLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(login, 0).activityInfo.name);
        CynenixLoginActivity screen = Robolectric.buildActivity(CynenixLoginActivity.class, login).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emailLoginLayer).getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndAFailedRefreshDropsTheAccount() throws Exception {
        TestLogin.login();
        MainActivity main = profileTab();
        TestBackend.await(() -> text(main, R.id.profile_discount_balance_summary).startsWith("5.00 "));
        // The debug button spoils the access token. A new profile tab then makes a request that
        // needs a refresh.
        click(main.findViewById(R.id.invalidateAccessToken));
        MainActivity refreshed = profileTab();
        TestBackend.await(() -> text(refreshed, R.id.profile_discount_balance_summary).startsWith("5.00 "));
        Account account = new AuthAccountManager(app).getActiveAccount(type);
        // The stored token must differ from the invalid marker, showing a refresh replaced it.
        assertFalse("invalid-access-token".equals(AccountManager.get(app).peekAuthToken(account, app.getString(R.string.com_cynenix_auth_TOKEN_TYPE))));

        // With both tokens spoiled the refresh fails. The next profile tab's request must then
        // remove the account entirely.
        click(refreshed.findViewById(R.id.invalidateAccessToken));
        click(refreshed.findViewById(R.id.invalidateRefreshToken));
        profileTab();
        TestBackend.await(() -> !new CynenixAccountManager(app).isLoggedIn());
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
    }

    @Test
    public void logoutTellsTheBackendAndWipesTheAccount() throws Exception {
        TestLogin.login();
        Account account = new AuthAccountManager(app).getActiveAccount(type);
        // The token is read before logging out, so the backend can be asked afterwards whether it
        // still accepts it.
        String token = AccountManager.get(app).peekAuthToken(account, app.getString(R.string.com_cynenix_auth_TOKEN_TYPE));
        // A stored PIN in the finger_print preferences must be wiped by logout.
        app.getSharedPreferences("finger_print", 0).edit().putString("pin", "stored").commit();
        MainActivity main = profileTab();
        click(main.findViewById(R.id.username_logout));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the first item of the logout popup by calling its listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Waits until the backend rejects the old token, showing that logout reached it.
        TestBackend.await(() -> !authorized(token));
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
        assertTrue(app.getSharedPreferences("finger_print", 0).getAll().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loggedOutLayer).getVisibility());
    }
}
