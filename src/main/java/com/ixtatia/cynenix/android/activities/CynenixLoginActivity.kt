/*
 * Runs a login screen that offers Google, Facebook and email sign-in, gathers each method's
 * credentials and hands them to the inherited loginWith methods. Facebook results arrive through
 * the callback registered on facebookCallbackManager, which onActivityResult consults first.
 * Google sign-in waits on googleApiSubject until the API client connects, then returns under
 * request code 1045. When a login fails, onLoginError opens a registration screen, and its answer
 * under request code 1145 becomes the matching registerWith call. Companion intents carry a
 * "login_type" extra so that loginViaIntent can start a method without user input, while three
 * layouts switch between a loader and the input forms.
 */
package com.ixtatia.cynenix.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.utils.snack
import com.ixtatia.cynenix.android.utils.ValidationUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.provider
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.cynenix.network.CynenixAuthenticationActivity
import com.cynenix.network.Version
import com.cynenix.network.model.EmailLoginType
import com.cynenix.network.model.FacebookLoginType
import com.cynenix.network.model.GoogleLoginType
import com.cynenix.network.model.LoginErrorType
import com.cynenix.network.model.LoginType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Arrays
import java.util.Collections

import org.json.JSONException

import timber.log.Timber

/**
 * Implements the Google API connection callbacks so that a connected client can be published to
 * googleApiSubject, and a failed connection can close the screen.
 */
class CynenixLoginActivity : CynenixAuthenticationActivity(), LazyKodeinAware, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Suspension is ignored. The subject keeps the last connected client, so later subscribers
     * still receive that client.
     */
    override fun onConnectionSuspended(cause: Int) = Unit

    /**
     * Resolved lazily through Kodein. getClientVersion calls this provider on each request rather
     * than caching one value.
     */
    val version: () -> Version by provider()
    override val kodein = LazyKodein(appKodein)

    private lateinit var facebookCallbackManager: CallbackManager
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * A BehaviorSubject replays the latest client to each new subscriber. A Google click after
     * onConnected proceeds at once, and a click before it waits until onConnected emits.
     */
    val googleApiSubject: BehaviorSubject<GoogleApiClient> = BehaviorSubject.create<GoogleApiClient>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492904)

        kodein()
        setupToolbar()

        facebookCallbackManager = CallbackManager.Factory.create()
        // The callback is registered before loginViaIntent runs further down, because the
        // "facebook" branch there can start a Facebook login whose result must find this callback.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {

            override fun onSuccess(loginResult: LoginResult) {
                val currentAccessToken = loginResult.accessToken
                // Fetches the user's profile with the fresh token. The lambda runs when the Graph
                // response arrives and extracts the picture URL and email address.
                val request = GraphRequest.newMeRequest(currentAccessToken, GraphRequest.GraphJSONObjectCallback { jsonObject, response ->

                    var pictureUrl: String? = null
                    try {
                        // A failure here calls the activity's own onError through the qualified
                        // this, which only shows a snackbar. pictureUrl stays null and the login
                        // still proceeds.
                        pictureUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url")
                    } catch (e: JSONException) {
                        this@CynenixLoginActivity.onError(e)
                    }

                    var emailString: String? = null
                    try {
                        emailString = jsonObject.getString("email")
                    } catch (e: JSONException) {
                        // Unqualified, this onError resolves to the callback's
                        // onError(FacebookException), which ends the activity with an error
                        // result.
                        onError(FacebookException(e))
                    }

                    if (emailString != null) {
                        Adjust.getDefaultInstance().trackEvent(AdjustEvent(getString(2131820679)))
                        // The Facebook token is passed on before logOut clears the SDK's current
                        // access token, so the token value is already captured.
                        loginWithFacebook(emailString, getString(2131821216), currentAccessToken.token, pictureUrl)
                        LoginManager.getInstance().logOut()
                    } else {
                        onError(FacebookException("Your account has not been verified!"))
                    }
                })

                val parameters = Bundle()
                // These fields must include email and picture, because the Graph callback above
                // reads both of them from the response.
                parameters.putString("fields", "name,email,picture,verified")
                request.parameters = parameters
                request.executeAsync()

            }

            override fun onCancel() {
                Timber.w("User canceled Login!")
                // After a cancel, the loader is hidden and both input layers are shown again, so
                // the user can pick another method.
                findViewById<LinearLayout>(R.id.login_loader_layer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.login_layer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.VISIBLE
            }

            override fun onError(error: FacebookException) {
                Timber.e(error)

                findViewById<ProgressBar>(R.id.login_progress_indicator).visibility = View.GONE
                findViewById<LinearLayout>(R.id.login_layer).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.INVISIBLE

                // The caller gets the Facebook error text in the "facebook_error" extra, with
                // RESULT_OK as the result code rather than a cancel code.
                val returnIntent = Intent()
                val facebookError = error.message
                returnIntent.putExtra("facebook_error", facebookError)
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        })

        // The ID token requested here is what loginWithGoogle receives in onActivityResult.
        // Without requestIdToken, the null check there fails and the login ends.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(2131821611))
                .requestScopes(Scope(Scopes.EMAIL))
                .build()

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle. Once
        // connected, onConnected pushes the client into googleApiSubject.
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()

        // Runs only after both SDKs are set up, because each branch of loginViaIntent depends on
        // either the Facebook callback or the Google subject.
        loginViaIntent(intent)

        findViewById<View>(R.id.buttonGoogleLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // take(1) completes the subscription after one client, so each click launches at
                // most one sign-in intent. The UI work is moved back to the main thread.
                googleApiSubject
                        .subscribeOn(Schedulers.io())
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ googleApiClient ->
                            findViewById<LinearLayout>(R.id.login_loader_layer).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.login_layer).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.GONE
                            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
                            startActivityForResult(signInIntent, 1045)
                        })
            }
        })

        findViewById<Button>(R.id.buttonEmailLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<LinearLayout>(R.id.login_loader_layer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.login_layer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.GONE
                loginWithEmail(findViewById<AutoCompleteTextView>(R.id.textEmail).text.toString())
            }
        })

        findViewById<AutoCompleteTextView>(R.id.textEmail).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Re-evaluated on every keystroke, so the email button is enabled only while the
                // current text passes ValidationUtils.isValidEmail.
                findViewById<Button>(R.id.buttonEmailLogin).isEnabled = ValidationUtils.isValidEmail(sequence)
            }
        })

        val facebook = findViewById<View>(R.id.btnFacebookLogin)
        facebook.setOnClickListener {
            findViewById<LinearLayout>(R.id.login_loader_layer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.login_layer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.GONE

            // Requests the same permissions as the "facebook" branch of loginViaIntent. The result
            // returns through onActivityResult to the registered callback.
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("email", "public_profile", "user_friends"))
        }
    }

    /**
     * Starts a login from the extras set by the companion factories. An unknown "login_type" value
     * leaves the loader showing, and no login starts.
     */
    fun loginViaIntent(intent: Intent) {
        if (intent.hasExtra("login_type")) {
            findViewById<LinearLayout>(R.id.login_loader_layer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.login_layer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.GONE

            when (intent.getStringExtra("login_type")) {
                "google" -> {
                    googleApiSubject
                            .subscribeOn(Schedulers.io())
                            .take(1)
                            .subscribe({ googleApiClient ->
                                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 1045)
                            })
                }
                "email" -> {
                    loginWithEmail(intent.getStringExtra("email"))
                }
                "facebook" -> {
                    Adjust.getDefaultInstance().trackEvent(AdjustEvent(getString(2131820679)))
                    LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            Arrays.asList("email", "public_profile", "user_friends"))
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.login_loader_layer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.login_layer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.emailLoginLayer).visibility = View.VISIBLE
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.login_toolbar)
        setSupportActionBar(toolbar)
        // home button at toolbar
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            // remove title from toolbar
            ab.title = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass the activity result back to the Facebook SDK
        if (facebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return
        }

        when (requestCode) {
            1045 -> {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result.isSuccess) {
                    val acct = result.signInAccount

                    // Collecting the account, email and ID token lets a single check cover all
                    // three values, which makes the !! operators below hold. For example, an
                    // account without an ID token skips the login, sets result 1048 and finishes.
                    val resultProperties = listOf(acct, acct?.email, acct?.idToken)
                    if (resultProperties.all { it != null }) {
                        loginWithGoogle(acct!!.email!!, acct.idToken!!, acct.photoUrl?.toString())

                        // The client is signed out after the credentials have been handed to
                        // loginWithGoogle.
                        Auth.GoogleSignInApi.signOut(googleApiClient)

                        return

                    }
                }

                setResult(1048)

                findViewById<ProgressBar>(R.id.login_progress_indicator).visibility = View.INVISIBLE
                Timber.d("Google login failed!")
                finish()
            }
            1145 -> {
                if (resultCode == RESULT_OK) {
                    // If data is null or the "type" extra is missing, loginType is null, no branch
                    // matches, and nothing is registered.
                    val loginType = data?.getSerializableExtra("type") as LoginType?
                    // 0: Google, 1: e-mail, 2: Facebook
                    when (loginType?.type) {
                        0 -> {
                            // Each cast depends on the type code matching its subclass. A code
                            // outside 0 to 2 matches no branch.
                            val googleLoginType = loginType as GoogleLoginType
                            registerWithGoogle(googleLoginType.email, googleLoginType.googleIdToken, googleLoginType.userImageUrl, Collections.emptyList())
                        }
                        1 -> {
                            val emailLoginType = loginType as EmailLoginType
                            registerWithEmail(emailLoginType.email, Collections.emptyList())
                        }
                        2 -> {
                            val facebookLoginType = loginType as FacebookLoginType
                            registerWithFacebook(facebookLoginType.email, facebookLoginType.appId, facebookLoginType.token, facebookLoginType.imageUrl, Collections.emptyList())
                        }
                    }
                }
            }
        }
    }

    override fun onLoginEmailSent() {
        startActivity(EmailResultActivity.createCheckOnLoginIntent(this))
        finish()
    }

    /**
     * Every login error, whatever its kind, opens registration for the same login type. The
     * outcome comes back in onActivityResult under request code 1145.
     */
    override fun onLoginError(error: LoginErrorType, type: LoginType): Boolean {
        startActivityForResult(TCRegistrationActivity.createIntent(this, type), 1145)
        return false
    }

    override fun onRegistrationEmailSent() {
        // Tracked only when the registration email is sent, after the user has gone through the
        // registration flow.
        Adjust.trackEvent(AdjustEvent(getString(2131820685)))
        startActivity(EmailResultActivity.createCheckOnRegisterIntent(this))
        finish()
    }

    override fun onError(error: Throwable) {
        // Every error, whatever the throwable, shows the same snackbar text, and the activity
        // stays open.
        findViewById<LinearLayout>(R.id.cont_login_activity).snack(getString(2131821858), Snackbar.LENGTH_LONG)
    }

    override fun getClientVersion() = version()

    override fun onConnected(bundle: Bundle?) {
        googleApiSubject.onNext(googleApiClient)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Without a connection, googleApiSubject would never emit, so the screen closes instead of
        // leaving Google sign-in waiting.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // enableAutoManage may already have disconnected the client, so disconnect is called only
        // while it is still connected.
        if (googleApiClient.isConnected) googleApiClient.disconnect()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The toolbar's up button, enabled in setupToolbar, closes the screen with any
                // shared-element transition.
                supportFinishAfterTransition()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Shared base for the three factories below. Each factory adds the "login_type" extra that
         * loginViaIntent switches on.
         */
        private fun createBaseIntent(context: Context): Intent
                = CynenixAuthenticationActivity.createLoginIntent(
                context.getString(2131820918),
                context.getString(2131820917),
                context.getString(2131820919)
        )

        fun createEmailIntent(context: Context, email: String)
                = createBaseIntent(context).apply {
            putExtra("login_type", "email")
            putExtra("email", email)
        }

        fun createGoogleIntent(context: Context)
                = createBaseIntent(context).apply {
            putExtra("login_type", "google")
        }

        fun createFacebookIntent(context: Context)
                = createBaseIntent(context).apply {
            putExtra("login_type", "facebook")
        }
    }
}
