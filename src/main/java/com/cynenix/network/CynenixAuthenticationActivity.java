package com.cynenix.network;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.util.Pair;

import com.andretietz.retroauth.AuthAccountManager;
import com.andretietz.retroauth.AuthenticationActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cynenix.network.environment.Environment;
import com.cynenix.network.environment.CynenixEnvironmentManager;
import com.cynenix.network.injection.EnvironmentModule;
import com.cynenix.network.model.EmailLoginType;
import com.cynenix.network.model.ErrorResponse;
import com.cynenix.network.model.FacebookLoginType;
import com.cynenix.network.model.GoogleLoginType;
import com.cynenix.network.model.LoginErrorType;
import com.cynenix.network.model.LoginType;
import com.cynenix.network.model.Token;
import com.cynenix.network.model.UserInfo;
import com.cynenix.tracking.Houston;
import com.squareup.moshi.Moshi;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * This will be the main Activity to use for authorization. Via activity you'll guide the user through
 * the process of registration, login, login via social providers...
 * <p/>
 * Attention: don't forget to add the <activity></activity> block to the manifest!
 */
public abstract class CynenixAuthenticationActivity extends AuthenticationActivity {

    /**
     * This one parser reads the error bodies of every login flow in this activity.
     */
    private final Moshi moshi = new Moshi.Builder().build();

    /**
     * This is created in onCreate, so the login and register methods must not run before it.
     */
    private CynenixLoginService loginService;
    /**
     * This is created in onCreate from this activity, and subclasses can read it after that.
     */
    protected CynenixEnvironmentManager environmentManager;

    /**
     * Helper method to check whether the app was started via login-deep link and
     * extracts the email token from there.
     *
     * @param context                 the Callee's {@link Context}
     * @param intent                  the {@link Intent}
     * @param authenticationActivity  the activity which handles the authentication link
     */
    public static void checkForEmailToken(Context context, Intent intent,
                                          Class<? extends CynenixAuthenticationActivity> authenticationActivity) {
        // The account lookup and the started activity both use this account type from the string
        // resource.
        String accountType = context.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE);

        // The email is only present while an email login is pending. loginWithEmail stores it and
        // onCreate removes it after success. Without it there is nothing to pair a token with, so
        // the link is ignored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String email = preferences.getString("email", null);
        AuthAccountManager manager = new AuthAccountManager((Application) context.getApplicationContext());
        if (email == null) {
            return;
        }
        // An existing account for this email wins over the link. It is made active and no token
        // exchange starts.
        Account account = manager.getAccountByName(accountType, email);
        if (account != null) {
            manager.setActiveAccount(account.type, account.name);
            return;
        }
        // Both token and evt must be in the link's query. evt is only checked for presence, and
        // its value is not passed on.
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            String emailToken = data.getQueryParameter("token");
            String evt = data.getQueryParameter("evt");
            if (emailToken != null && evt != null) {
                // The activity is started with the token, and its onCreate exchanges that token
                // for an access token.
                Intent i = new Intent(context, authenticationActivity);
                i.putExtra("email_token", emailToken);
                i.putExtra("accountType", accountType);
                context.startActivity(i);
            }
        }
    }

    /** Login intent for the activity registered for action, with the account and token type. */
    public static Intent createLoginIntent(String action, String accountType, String tokenType) {
        return new Intent(action).putExtra("accountType", accountType).putExtra("tokenType", tokenType);
    }

    /**
     * This reads the whole body once. Any failure, including a null body, yields a placeholder, so
     * building an error message does not throw.
     */
    private static String resolveBody(ResponseBody errorBody) {
        try {
            return errorBody.string();
        } catch (Exception e) {
            return "<Could not read responsebody>";
        }
    }

    /**
     * Helper method to create a Registration or Login service
     *
     * @param version     the apps' {@link Version}
     * @param environment the wanted {@link Environment}
     * @param application the application
     * @return the LoginService
     */
    public static CynenixLoginService createLoginService(Version version, Environment environment, Application application) {
        // Each call builds a separate Retrofit service. The environment's client is copied via
        // newBuilder, so the X-UNIQUEIDENTIFIER header and the 2-second connect and read timeouts
        // apply only to this service. The device id is looked up twice: once for that client and
        // once for the header.
        return new Retrofit.Builder()
                .baseUrl(environment.endpoint)
                .addConverterFactory(MoshiConverterFactory.create())
                .client(EnvironmentModule.client(
                        version,
                        environment,
                        getDeviceID(application),
                        application)
                        .newBuilder()
                        .addInterceptor(new HeaderInterceptor(Collections.singletonMap("X-UNIQUEIDENTIFIER", getDeviceID(application))))
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .readTimeout(2, TimeUnit.SECONDS)
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(CynenixLoginService.class);
    }

    /**
     * Helper method to resolve the device_id of the device. It tries Google's Adid first, and if
     * this is not available, it takes Android's id.
     * If this is also not available, it takes a fixed string.
     *
     * @param context needed to retrieve those informations
     * @return the device_id
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        // The order is advertising id, then ANDROID_ID, then a constant. Every device without
        // either id shares the same constant.
        try {
            // Any exception from the advertising id lookup falls through to ANDROID_ID instead of
            // reaching the caller.
            String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (adId != null) return adId;
        } catch (Exception ignored) {
            // nope, not available...
        }
        // ...fallback here
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) return androidId;
        // ...otherwise fallback again to a constant device_id
        return "invalid-device-id";
    }

    /**
     * info must not be null here, because its userId is sent to identify. The logged-in state is
     * set before the event is tracked, and the user is identified last.
     */
    static void trackLogin(UserInfo info, String type) {
        Houston.setCustomDimension(4, "Logged in");
        Houston.setProfileAttribute("Logged in", "True");
        Houston.trackEvent("Logged in")
            .add("Method", type)
            .over();
        Houston.identify(info.userId);

    }
    /**
     * Unlike trackLogin, info may be null here. Email registration has no user yet, so identify is
     * skipped and only the registered and logged-in state is tracked.
     */
    static void trackRegistered(UserInfo info, String type) {
        Houston.setProfileAttribute("Registered", "True");
        Houston.trackEvent("Registered")
            .add("Method", type)
            .over();
        Houston.setCustomDimension(4, "Logged in");
        Houston.setProfileAttribute("Logged in", "True");
        if (info != null) {
            Houston.identify(info.userId);
        }
    }

    /**
     * The environment manager and login service are set up on every create, before the early
     * returns, so the login and register methods work even when no email token was passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.environmentManager = new CynenixEnvironmentManager(this);
        this.loginService = createLoginService(getClientVersion(), environmentManager.getDefaultEnvironment(), this.getApplication());
        // This extra is only set when the activity is started from checkForEmailToken. A plain
        // start ends here.
        String extraEmailToken = getIntent().getStringExtra("email_token");
        if (extraEmailToken == null) {
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The email saved by loginWithEmail is the username for the token exchange. Without it no
        // exchange is attempted.
        final String email = preferences.getString("email", null);
        if (email == null) {
            return;
        }

        // This exchanges the mailed token for an access token, then loads the user with it. zip
        // keeps both values, so the account gets the token and the user together. The requests run
        // on io and the result is delivered on the main thread.
        this.loginService
                .aquireAccessToken("email_token", email, extraEmailToken, getDeviceID(this))
                .subscribeOn(Schedulers.io())
                .flatMap(token ->
                        Single.zip(
                                Single.just(token),
                                this.loginService.getUser(String.format("Bearer %s", token.token)),
                                Pair::create)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenAndUserPair -> {
                    trackLogin(tokenAndUserPair.second, "Email");
                    // Clearing the pending email makes later calls to checkForEmailToken return
                    // early.
                    preferences.edit().remove("email").apply();
                    // No profile image is known for email logins, so null is passed.
                    createAndroidAccount(email, tokenAndUserPair.second, tokenAndUserPair.first, null);
                }, e -> {
                    Houston.trackEvent("Log in fail")
                        .add("Method", "Email")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * Can be called when a user wants to login via email. A server request is sent to the server,
     * which then sends an Email to the given address.
     *
     * @param email the users' email
     */
    protected void loginWithEmail(String email) {
        // The email is stored before the request so the deep-link return in onCreate can pair the
        // mailed token with it. Preferences persist, so this works even if the app is restarted in
        // between.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("email", email).apply();
        // A successful response only means the mail was sent. No token is returned here.
        loginService.emailLogin(EmailRequest.newBuilder()
                .email(email)
                .deviceId(getDeviceID(this))
                .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        onLoginEmailSent();
                    } else {
                        // Only 4xx and 5xx bodies are parsed for a known error code. Other
                        // unsuccessful codes go straight to the generic error below.
                        if (response.code() >= 400) {
                            try {
                                // Malformed JSON raises an IOException, which is tracked and
                                // handed to onError.
                                ErrorResponse errorResponse = moshi.adapter(ErrorResponse.class).fromJson(
                                        resolveBody(response.errorBody()));
                                // An unknown code yields null and falls through to the generic
                                // error.
                                LoginErrorType errorType = LoginErrorType.findErrorType(errorResponse.code);
                                if (errorType != null) {
                                    // The subclass decides. Returning true switches to email
                                    // registration with no consents.
                                    if (onLoginError(errorType, new EmailLoginType(email))) {
                                        registerWithEmail(email, null);
                                    }
                                    // A known error is handled only by onLoginError and is not
                                    // tracked as a login failure.
                                    return;
                                }
                            } catch (IOException e) {
                                Houston.trackEvent("Log in fail")
                                    .add("Method", "Email")
                                    .add("Error message", e.getMessage())
                                    .over();
                                onError(e);
                                return;
                            }
                        }
                        // For example, a 500 with an unknown error code gives "Invalid Server HTTP
                        // Response: 500 on login!".
                        String msg = String.format("Invalid Server HTTP Response: %d on login!",
                                response.code());
                        Houston.trackEvent("Log in fail")
                            .add("Method", "Email")
                            .add("Error message", msg)
                            .over();
                        onError(new Exception(msg));
                    }
                }, e -> {
                    Houston.trackEvent("Log in fail")
                        .add("Method", "Email")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * Can be used to acquire an access token by logging in via Google
     *
     * @param email          the email of the user
     * @param id_token       the googleid token received via the google api
     * @param profileImgUrl  the explicit url to the users' profile image
     */
    protected void loginWithGoogle(String email, String id_token, String profileImgUrl) {
        // The client locale is sent as Locale.toString(), such as "de_DE", not as a language tag.
        this.loginService
                .googleLogin(
                        "google_id_token",
                        id_token,
                        getDeviceID(this),
                        Locale.getDefault().toString()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        // A 2xx without a body, such as 204 or 205, leaves the token null.
                        Token token = response.body();
                        // this should N E V E R happen!
                        if (token == null) {
                            String msg = String.format("Could not resolve access token out of response: %s", resolveBody(response.raw().body()));
                            Houston.trackEvent("Log in fail")
                                .add("Method", "Google")
                                .add("Error message", msg)
                                .over();
                            return;
                        }

                        // The user is loaded in a second request with the new token, and only then
                        // is the account created.
                        this.loginService.getUser(String.format("Bearer %s", token.token))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(userInfo -> {
                                    trackLogin(userInfo, "Google");
                                    createAndroidAccount(email, userInfo, token, profileImgUrl);
                                }, this::onError);
                    } else {
                        if (response.code() >= 400) {
                            try {
                                // This adapter is lenient, unlike the one in the email flow, so
                                // slightly malformed JSON can still yield an error code.
                                ErrorResponse errorResponse = moshi.adapter(ErrorResponse.class).lenient().
                                        fromJson(resolveBody(response.errorBody()));
                                LoginErrorType errorType = LoginErrorType.findErrorType(errorResponse.code);
                                if (errorType != null) {
                                    // Returning true registers with the same Google data and no
                                    // consents instead.
                                    if (onLoginError(errorType, new GoogleLoginType(email, id_token, profileImgUrl))) {
                                        registerWithGoogle(email, id_token, profileImgUrl, null);
                                    }
                                    return;
                                }
                            } catch (IOException e) {
                                Houston.trackEvent("Log in fail")
                                    .add("Method", "Google")
                                    .add("Error message", e.getMessage())
                                    .over();
                                onError(e);
                                return;
                            }

                        }
                        String msg = String.format("Invalid Server HTTP Response: %d on login!",
                                response.code());
                        Houston.trackEvent("Log in fail")
                            .add("Method", "Google")
                            .add("Error message", msg)
                            .over();
                        onError(new Exception(msg));
                    }
                }, e -> {
                    Houston.trackEvent("Log in fail")
                        .add("Method", "Google")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * Can be used to acquire an access token by logging in via facebook
     *
     * @param email               the email of the user
     * @param facebookAppId       the facebook app id of the facebook app
     * @param facebookAccessToken the access token received from the facebook api
     * @param profileImageUrl     the explicit url to the users' profile image
     */
    public void loginWithFacebook(final String email, String facebookAppId, String facebookAccessToken, String profileImageUrl) {
        // This follows the same flow as loginWithGoogle. The app id is sent alongside the access
        // token, and both are passed on if onLoginError asks for registration.
        this.loginService
                .facebookLogin(
                        "facebook_access_token",
                        facebookAccessToken,
                        facebookAppId,
                        getDeviceID(this),
                        Locale.getDefault().toString()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        Token token = response.body();
                        // this should N E V E R happen!
                        if (token == null) {
                            String msg = String.format("Could not resolve access token out of response: %s", resolveBody(response.raw().body()));
                            Houston.trackEvent("Log in fail")
                                .add("Method", "Facebook")
                                .add("Error message", msg)
                                .over();
                            return;
                        }

                        this.loginService.getUser(String.format("Bearer %s", token.token))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        userInfo -> {
                                            trackLogin(userInfo, "Facebook");
                                            createAndroidAccount(email, userInfo, token, profileImageUrl);
                                        },
                                        this::onError
                        );
                    } else {
                        if (response.code() >= 400) {
                            try {
                                ErrorResponse errorResponse = moshi.adapter(ErrorResponse.class).lenient().
                                        fromJson(resolveBody(response.errorBody()));
                                LoginErrorType errorType = LoginErrorType.findErrorType(errorResponse.code);
                                if (errorType != null) {
                                    // The FacebookLoginType carries everything needed to retry as
                                    // a registration.
                                    if (onLoginError(errorType, new FacebookLoginType(
                                            email,
                                            facebookAppId,
                                            facebookAccessToken,
                                            profileImageUrl
                                    ))) {
                                        registerWithFacebook(email, facebookAppId,
                                                facebookAccessToken, profileImageUrl, null);
                                    }
                                    return;
                                }
                            } catch (IOException e) {
                                Houston.trackEvent("Log in fail")
                                    .add("Method", "Facebook")
                                    .add("Error message", e.getMessage())
                                    .over();
                                onError(e);
                                return;
                            }

                        }
                        String msg = String.format("Invalid Server HTTP Response: %d on login!",
                                response.code());
                        Houston.trackEvent("Log in fail")
                            .add("Method", "Facebook")
                            .add("Error message", msg)
                            .over();
                        onError(new Exception(msg));
                    }
                }, e -> {
                    Houston.trackEvent("Log in fail")
                        .add("Method", "Facebook")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * @param email       the email of the user
     * @param consentFlow the accepted or not accepted {@link Consent}s
     * @see #registerWithEmail(String, List)
     * <p>
     * This method is for registration only, to receive an access token call
     * {@link #loginWithEmail(String)}
     */
    protected void registerWithEmail(String email, List<Consent> consentFlow) {
        // Consents may be null, which is what the login fallbacks pass. The time zone is sent as
        // its ID, such as "Europe/Berlin", and the locale as, for example, "de_DE".
        RegistrationRequest registrationRequest = RegistrationRequest.newBuilder()
                .email(email)
                .deviceId(getDeviceID(this))
                .locale(Locale.getDefault().toString())
                .timeZone(TimeZone.getDefault().getID())
                .consents(consentFlow)
                .build();
        loginService.emailRegistration(registrationRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Success only means a confirmation mail was sent. No token comes back, so the
                    // user is tracked as registered without user info.
                    if (response.isSuccessful()) {
                        onRegistrationEmailSent();
                        trackRegistered(null, "Email");
                    } else {
                        // Locale.US keeps the status code in ASCII digits whatever the device
                        // locale is.
                        String msg = String.format(Locale.US, "Invalid Server HTTP Response: %d on registration!",
                                response.code());
                        Houston.trackEvent("Register fail")
                            .add("Method", "Email")
                            .add("Error message", msg)
                            .over();
                        onError(new Exception(msg));
                    }
                }, e -> {
                    Houston.trackEvent("Register fail")
                        .add("Method", "Email")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * @param email       the email of the user
     * @param googleId    the google id token of the user
     * @param imageUrl    (optional) the explicit url to the users' profile image
     * @param consentFlow the accepted or not accepted {@link Consent}s
     * @see #registerWithGoogle(String, String, String, List)
     * <p>
     * This method is for registration only, to receive an access token call
     * {@link #loginWithGoogle(String, String, String)}
     */
    protected void registerWithGoogle(String email, String googleId, String imageUrl,
                                      List<Consent> consentFlow) {
        // The email is not part of the request. It only names the local account after success.
        // googleId is sent as the Google id token.
        RegistrationRequest request = RegistrationRequest.newBuilder()
                .googleIdToken(googleId)
                .deviceId(getDeviceID(this))
                .locale(Locale.getDefault().toString())
                .timeZone(TimeZone.getDefault().getID())
                .consents(consentFlow)
                .build();
        loginService.googleRegistration(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Unlike email registration, the server answers with a token, so the account
                    // is created right away.
                    if (response.isSuccessful()) {
                        Token token = response.body();
                        if (token == null) {
                            String msg = String.format("Could not resolve access token out of response: %s", resolveBody(response.raw().body()));
                            Houston.trackEvent("Register fail")
                                .add("Method", "Google")
                                .add("Error message", msg)
                                .over();
                            return;
                        }

                        this.loginService.getUser(String.format("Bearer %s", token.token))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(userInfo -> {
                                    trackRegistered(userInfo, "Google");
                                    createAndroidAccount(email, userInfo, token, imageUrl);
                                }, e -> {
                                    // A failure while loading the user counts as a registration
                                    // failure here.
                                    Houston.trackEvent("Register fail")
                                        .add("Method", "Google")
                                        .add("Error message", e.getMessage())
                                        .over();
                                    onError(e);
                                });
                    } else {
                        String msg = String.format(Locale.US, "Invalid Server HTTP Response: %d on registration!",
                                response.code());
                        Houston.trackEvent("Register fail")
                            .add("Method", "Google")
                            .add("Error message", msg)
                            .over();
                        onError(new Exception(msg));
                    }
                }, e -> {
                    Houston.trackEvent("Register fail")
                        .add("Method", "Google")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * @param email              the email of the user
     * @param facebookId         the facebook app id
     * @param accessToken        the facebook access token received from the facebook api
     * @param profileImageUrl    (optional) the explicit url to the users' profile image
     * @param consentFlowWrapper the accepted or not accepted {@link Consent}s
     * @see #registerWithFacebook(String, String, String, String, List)
     * <p>
     * This method is for registration only, to receive an access token call
     * {@link #loginWithFacebook(String, String, String, String)}
     */
    protected void registerWithFacebook(String email, String facebookId, String accessToken,
                                        String profileImageUrl,
                                        List<Consent> consentFlowWrapper) {
        // facebookId is sent as the app id and accessToken as the Facebook token. The email only
        // names the local account.
        RegistrationRequest request = RegistrationRequest.newBuilder()
                .facebookIdToken(accessToken)
                .appId(facebookId)
                .deviceId(getDeviceID(this))
                .locale(Locale.getDefault().toString())
                .timeZone(TimeZone.getDefault().getID())
                .consents(consentFlowWrapper)
                .build();
        loginService.facebookRegistration(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        Token token = response.body();
                        if (token == null) {
                            String msg = String.format("Could not resolve access token out of response: %s", resolveBody(response.raw().body()));
                            Houston.trackEvent("Register fail")
                                .add("Method", "Facebook")
                                .add("Error message", msg)
                                .over();
                            return;
                        }

                        this.loginService.getUser(String.format("Bearer %s", token.token))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(userInfo -> {
                                    trackRegistered(userInfo, "Facebook");
                                    createAndroidAccount(email, userInfo, token, profileImageUrl);
                                }, e -> {
                                    Houston.trackEvent("Register fail")
                                        .add("Method", "Facebook")
                                        .add("Error message", e.getMessage())
                                        .over();
                                    onError(e);
                                });
                    } else {
                        String msg = String.format(Locale.US, "Invalid Server HTTP Response: %d on registration!",
                                response.code());
                        Houston.trackEvent("Register fail")
                            .add("Method", "Facebook")
                            .add("Error message", msg)
                            .over();
                        onError(new Exception(msg));
                    }
                }, e -> {
                    Houston.trackEvent("Register fail")
                        .add("Method", "Facebook")
                        .add("Error message", e.getMessage())
                        .over();
                    onError(e);
                });
    }

    /**
     * Stores the user information to the accountmanager, and finalizes the authentication,
     * creating a new AndroidAccount.
     */
    private void createAndroidAccount(final String email, UserInfo userInfo, Token token, final String profileImgUrl) {
        // The account is keyed by the email the user signed in with, which is also the name
        // checkForEmailToken looks up.
        Account account = createOrGetAccount(email);
        // set authentication token
        String type = getString(R.string.com_cynenix_auth_TOKEN_TYPE);
        // The token and refresh token are stored first, and all data is stored before
        // finalizeAuthentication ends the authentication.
        storeToken(account, type, token.token, token.refreshToken);
        // set additional information
        storeUserData(account, "device_id", getDeviceID(this));
        storeUserData(account, "user_id", userInfo.userId);
        // user_name keeps the email used to sign in, while "email" holds the server's value, so
        // the two may differ.
        storeUserData(account, "user_name", email);
        storeUserData(account, "email", userInfo.email);
        storeUserData(account, "first-name", userInfo.firstname);
        storeUserData(account, "last-name", userInfo.lastname);
        // Address fields are only written when the server sent an address. The other user fields
        // are written as given, null included.
        if (userInfo.address != null) {
            storeUserData(account, "street", userInfo.address.streetAddress);
            storeUserData(account, "postalcode", userInfo.address.postalCode);
            storeUserData(account, "city", userInfo.address.city);
            storeUserData(account, "country_code", userInfo.address.countryCode);
        }
        storeUserData(account, "phone", userInfo.phoneNumber);
        // The profile image is only written when the caller passed one, which email logins never
        // do.
        if (profileImgUrl != null) {
            storeUserData(account, "profile_image_url", profileImgUrl);
        }
        storeUserData(account, "birthdate", userInfo.birthDate);
        // onSuccessfulLogin runs only after finalizeAuthentication, so the account exists when
        // subclasses are notified.
        finalizeAuthentication(account);
        onSuccessfulLogin();
    }

    /**
     * @return this returns the version of the app calling this api
     */
    protected abstract Version getClientVersion();

    /**
     * this will be called if an error occurred
     *
     * @param throwable the throwable which occurred
     */
    protected abstract void onError(Throwable throwable);

    /**
     * this will be called when a request to login via email has been sent and the internet was available
     */
    protected abstract void onLoginEmailSent();

    /**
     * this will be called after a successful login, once the account has been created.
     * Override this one to be informed about success
     */
    protected void onSuccessfulLogin() {
    }

    /**
     * this will be called when a request to register via email has been sent and the internet was avlailalble
     */
    protected abstract void onRegistrationEmailSent();

    /**
     * will be called when something went wrong while logging in
     *
     * @param errorType the type of the error
     * @param type      the loginType which should be resolved
     * @return whether the user should be registered with the given login type instead
     */
    protected abstract boolean onLoginError(LoginErrorType errorType, LoginType type);
}
