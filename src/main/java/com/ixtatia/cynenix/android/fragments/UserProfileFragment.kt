/*
 * Shows the profile screen in two states: signed in, with the user's name, avatar, discount
 * balance and links to account screens; and signed out, with email, Google and Facebook login
 * entry points. It implements Profile.View, and the presenter created in onViewCreated is
 * re-initialised in onResume and after every login result; showUser and showLogin switch the
 * visible layers. The promotion, balance and backend-logout streams share one CompositeDisposable
 * that onPause clears, so they live only while the fragment is resumed. A custom-tabs connection
 * bound in onCreate supplies customTabsIntent for the imprint and FAQ links and is unbound in
 * onDestroy.
 */
package com.ixtatia.cynenix.android.fragments

import android.accounts.AccountManager
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsClient
import android.support.customtabs.CustomTabsIntent
import android.support.customtabs.CustomTabsServiceConnection
import android.support.design.widget.Snackbar
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnFocusChange
import butterknife.OnTextChanged

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.andretietz.retroauth.AuthAccountManager
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.ContactUsActivity
import com.ixtatia.cynenix.android.activities.LegalInformationActivity
import com.ixtatia.cynenix.android.activities.LoggingActivity
import com.ixtatia.cynenix.android.activities.MainActivity
import com.ixtatia.cynenix.android.activities.CynenixLoginActivity
import com.ixtatia.cynenix.android.activities.driverslicense.DriversLicenseStatusActivity
import com.ixtatia.cynenix.android.activities.payment.PaymentProfilesActivity
import com.ixtatia.cynenix.android.activities.user.PersonalDataActivity
import com.ixtatia.cynenix.android.models.v1.DiscountBalancePromotion
import com.ixtatia.cynenix.android.models.v9.DiscountBalanceSummary
import com.ixtatia.cynenix.android.mvp.screens.profile.Profile
import com.ixtatia.cynenix.android.pay.invoicelist.InvoiceListActivity
import com.ixtatia.cynenix.android.settings.SettingsActivity
import com.ixtatia.cynenix.android.sharedpreferences.UserPreferences
import com.ixtatia.cynenix.android.utils.AccountUtils
import com.ixtatia.cynenix.android.utils.DebugUtils
import com.ixtatia.cynenix.android.utils.ValidationUtils
import com.ixtatia.cynenix.android.utils.customchrometab.ChromeTabServiceConnection
import com.ixtatia.cynenix.android.utils.customchrometab.ChromeTabTabsIntent
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer
import com.ixtatia.cynenix.android.views.DiscountPromoView
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.squareup.whorlwind.SharedPreferencesStorage

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody
import retrofit2.Response

import timber.log.Timber

class UserProfileFragment : BaseFragment(), Profile.View {

  companion object {

    private val LOG_TAG = "UserProfileFragment"

    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to these three
     * values.
     */
    private val RT_EMAIL_LOGIN = 1
    private val RT_GOOGLE_LOGIN = 2
    private val RT_FACEBOOK_LOGIN = 3

    /**
     * TAP_NUMBER taps on the logo, each no more than TAP_INTERVAL_IN_SECONDS after the previous
     * one, open the logging screen; see onCynenixClicked.
     */
    private val TAP_INTERVAL_IN_SECONDS = 1
    private val TAP_NUMBER = 10

    // Package name for a custom tabs-compatible browser to be used to host the web content
    private val CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome"
  }

  /**
   * Cleared rather than disposed in onPause, so the same container accepts new subscriptions on
   * the next onResume.
   */
  private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

  /**
   * Null until getPrefs first runs, then reused.
   */
  private var preferences: UserPreferences? = null


  /**
   * Assigned in onViewCreated; onResume and onActivityResult call init on it, so both rely on the
   * view having been created first.
   */
  lateinit var presenter: Profile.Presenter

  /**
   * showUser and showLogin toggle these two layers so only one of them is shown at a time.
   */
  @BindView(R.id.loggedInLayer) lateinit var loggedInLayer: View
  @BindView(R.id.loggedOutLayer) lateinit var loggedOutLayer: View
  /**
   * Faded out and made invisible when the email field gains focus, so loggedOutLayer can slide up
   * by exactly its height.
   */
  @BindView(R.id.googleLoginLayer) lateinit var googleLoginLayer: View
  @BindView(R.id.emailEnterLayer) lateinit var emailEnterLayer: View
  @BindView(R.id.rootLayer) lateinit var rootLayer: RelativeLayout

  @BindView(R.id.cont_user_profile_rows) lateinit var contUserProfileRows: LinearLayout
  @BindView(R.id.profile_discount_balance_summary) lateinit var textDiscountBalanceSummary: TextView

  /**
   * Debug controls that overwrite the stored tokens with placeholder values; see
   * onInvalidateAccessToken.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  @BindView(R.id.invalidateAccessToken) lateinit var textInvalidateAccessToken: TextView

  @Suppress("MemberVisibilityCanBePrivate")
  @BindView(R.id.invalidateRefreshToken) lateinit var textInvalidateRefreshToken: TextView
  @BindView(R.id.buttonLegal) lateinit var buttonLegal: TextView
  @BindView(R.id.buttonImprint) lateinit var buttonImprint: TextView
  @BindView(R.id.buttonFAQ) lateinit var buttonFAQ: TextView
  @BindView(R.id.buttonFeedback) lateinit var buttonFeedback: TextView
  @BindView(R.id.username_icon) lateinit var imgUser: RoundedImageView
  @BindView(R.id.about_container) lateinit var aboutContainer: LinearLayout
  @BindView(R.id.signature_container) lateinit var signatureContainer: LinearLayout
  @BindView(R.id.promoView) lateinit var promoView: DiscountPromoView

  @BindView(R.id.editTextEmail) lateinit var textEmail: EditText
  @BindView(R.id.buttonEmailLogin) lateinit var buttonEmailLogin: Button
  @BindView(R.id.buttonFacebookLogin) lateinit var buttonFacebookLogin: Button
  @BindView(R.id.buttonGoogleLogin) lateinit var buttonGoogleLogin: Button
  @BindView(R.id.emailLoginLayer) lateinit var emailLoginLayer: View

  lateinit var customTabsServiceConnection: CustomTabsServiceConnection

  /**
   * Stays null until the custom-tabs service connects with a session; until then the link handlers
   * fall back to a plain ACTION_VIEW intent.
   */
  internal var customTabsIntent: CustomTabsIntent? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    customTabsServiceConnection = object : ChromeTabServiceConnection() {


      override fun onCustomTabsServiceConnected(componentName: ComponentName,
                                                customTabsClient: CustomTabsClient) {
        super.onCustomTabsServiceConnected(componentName, customTabsClient)


        // isAdded guards getString and context, which fail or return null once the fragment has
        // left its activity; the connection can arrive after that.
        if (customTabsSession != null && isAdded) {

          // Only the imprint URL is pre-warmed; the FAQ link opens without this hint.
          customTabsSession!!.mayLaunchUrl(Uri.parse(getString(R.string.url_imprint_customTabs)),
                                           null,
                                           null)

          customTabsIntent = ChromeTabTabsIntent.getTabsIntent(customTabsSession, context)

        }
      }
    }

    // The bind result is ignored; if binding fails, onCustomTabsServiceConnected never runs and
    // customTabsIntent stays null.
    CustomTabsClient.bindCustomTabsService(activity,
                                           CUSTOM_TAB_PACKAGE_NAME,
                                           customTabsServiceConnection)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Binding must come first, because underlineTextViews and the presenter callbacks read the
    // @BindView fields.
    ButterKnife.bind(this, view)

    val textAppVersion = view.findViewById(R.id.profile_app_version) as TextView
    // For example, app version 3.2.1 with version code 412 becomes "3.2.1 (412)" and is shown as
    // "v3.2.1 (412)".
    val versionText =
      String.format(
          Locale.getDefault(), "%s (%d)", DebugUtils.getAppVersion(activity),
          DebugUtils.getVersionCode(activity))
    textAppVersion.text = "v$versionText"
    underlineTextViews()

    val textViewEnvironment = view.findViewById(R.id.about_environment) as TextView
    textViewEnvironment.visibility = View.GONE
    textViewEnvironment.paintFlags = Paint.UNDERLINE_TEXT_FLAG or textViewEnvironment.paintFlags

    // The model gets the cached preferences, and the presenter is attached to this view here so
    // that onResume's init call has a view to update.
    presenter = Profile.Presenter(Profile.ProfileModel(activity, getPrefs()), accountManager.invoke())
    presenter.attachView(this)

  }

  /**
   * OR-ing keeps the flags already set on each view and adds only the underline.
   */
  private fun underlineTextViews() {
    buttonLegal.paintFlags = buttonLegal.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    buttonImprint.paintFlags = buttonImprint.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    buttonFAQ.paintFlags = buttonFAQ.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    buttonFeedback.paintFlags = buttonFeedback.paintFlags or Paint.UNDERLINE_TEXT_FLAG
  }


  override fun onResume() {
    super.onResume()
    // Runs on every resume, so coming back from the login or data screens re-applies the current
    // signed-in or signed-out state.
    presenter.init()

    // Requires the host to be MainActivity. A promotion that is not a DiscountBalancePromotion
    // fails the cast and reaches the error callback, which hides the promo view.
    disposables.add(
    (activity as MainActivity)
        .promotion
        .cast(DiscountBalancePromotion::class.java)
        .subscribe({ promotion ->
                     promoView.setDiscountPromotion(promotion, true)
                     promoView.visibility = View.VISIBLE
                   },
                   {
                     promoView.visibility = View.GONE
                   }))



  }


  /**
   * clear() disposes every pending subscription, including a backend logout still in flight, but
   * keeps the container reusable.
   */
  override fun onPause() {
    super.onPause()

    /**
     * clear the cache of subscription
     */
    disposables.clear()
  }

  /**
   * A null imageUrl leaves the current avatar untouched; a failed load shows the default user
   * icon. Feedback stays hidden until showLogin or the logout menu shows it again.
   */
  override fun showUser(username: String?, imageUrl: String?) {
    loggedInLayer.visibility = View.VISIBLE
    contUserProfileRows.visibility = View.VISIBLE
    loggedOutLayer.visibility = View.GONE

    val textViewUser = loggedInLayer.findViewById(R.id.username_user) as TextView
    textViewUser.text = username

    imageUrl?.let { Picasso.with(activity).load(it).error(R.drawable.ic_user_icon_24dp).into(imgUser) }

    buttonFeedback.visibility = View.GONE
  }

  override fun showDiscountBalanceSummary() {
    // The loading text stays until the request either succeeds or fails.
    textDiscountBalanceSummary.setText(R.string.loading_with_dots)

    val payDiscountsService = cynenixClassicSdk.invoke().payDiscountsService

    // Each failure ends in handleDiscountBalanceSummaryError, which shows the retry-later text.
    val disposable = payDiscountsService.discountBalanceSummary
        .compose(ObservableIoTransformer<DiscountBalanceSummary>())
        .retryWhen({ errors -> errors.flatMap { error -> Observable.error<Any>(error) } })
        .subscribe({ displayDiscountBalanceSummary(it) },
                   { handleDiscountBalanceSummaryError(it) }
                  )

    disposables.add(disposable)
  }

  /**
   * Has three outcomes: no summary shows the generic discounts text, a zero amount shows the
   * nothing-left text, and any other amount is formatted. compareTo is used because BigDecimal
   * equals would treat 0.00 and 0 as different.
   */
  private fun displayDiscountBalanceSummary(summary: DiscountBalanceSummary) {
    if (summary.hasSummary()) {
      if (summary.summary.amountLeft.compareTo(BigDecimal.ZERO) == 0) {
        textDiscountBalanceSummary.text = getText(R.string.payment_promo_balance_not_left)
        return
      }

      val currency = summary.summary.currency

      // The currency symbol is appended to the pattern as literal text. Two fraction digits are
      // the maximum from "##", and setting the minimum to 2 forces exactly two. For example, 5.5
      // becomes "5.50 " plus the symbol, 12 becomes "12.00 ", and 3.456 is rounded to "3.46 ".
      val pattern = "0.## " + currency.symbol

      val decimalFormat = DecimalFormat(pattern)
      decimalFormat.minimumFractionDigits = 2
      val amount = decimalFormat.format(summary.summary.amountLeft)

      val textBalance = resources.getString(R.string.payment_promo_balance_left, amount)

      val text = SpannableString(textBalance)
      // Bolds the first amount.length characters, which covers the amount only when the string
      // resource puts it at the very start.
      text.setSpan(StyleSpan(Typeface.BOLD), 0, amount.length, 0)

      textDiscountBalanceSummary.text = text
    }
    else {
      textDiscountBalanceSummary.text = getText(R.string.payment_promo_discounts_available)
    }
  }

  private fun handleDiscountBalanceSummaryError(e: Throwable) {
    Timber.e(e)

    textDiscountBalanceSummary.setText(R.string.error_retry_later)
  }

  /**
   * A null email leaves whatever is already in the field.
   */
  override fun prefillEmail(email: String?) {
    if (email != null) {
      textEmail.setText(email)
    }
  }


  @OnClick(R.id.buttonEmailLogin)
  fun onEmailLogin() {
    presenter.mailLogin(textEmail.text.toString())
  }

  /**
   * Re-evaluated on every edit, so clearing the field or typing an invalid address disables the
   * button again.
   */
  @OnTextChanged(R.id.editTextEmail)
  fun onEmailChanged(text: CharSequence) {
    buttonEmailLogin.isEnabled = ValidationUtils.isValidEmail(text)
  }

  /**
   * These account-row handlers each open a single screen through that activity's createIntent
   * factory.
   */
  @OnClick(2131297014)
  fun onProfilePaymentClicked() {
    startActivity(PaymentProfilesActivity.createIntent(context))
  }

  @OnClick(2131297015)
  fun onPersonalDataClicked() {
    startActivity(PersonalDataActivity.createIntent(context))
  }

  @OnClick(2131297007)
  fun onProfileDriverClicked() {
    startActivity(DriversLicenseStatusActivity.createIntent(context))
  }

  @OnClick(2131297005)
  fun onProfileContactUsClicked() {
    startActivity(ContactUsActivity.createIntent(context))
  }

  /**
   * On focus, loggedOutLayer slides up while the Google layer fades out; the layer is made
   * invisible only when the slide ends. On blur, the slide runs back and the Google layer becomes
   * visible and fades in only after that. The presenter is told about both changes, and the
   * keyboard is hidden only on blur.
   */
  @OnFocusChange(R.id.editTextEmail)
  fun onEmailFocusChanged(gainFocus: Boolean) {
    if (gainFocus) {
      loggedOutLayer.animate()
          .translationY(-googleLoginLayer.height.toFloat())
          .setInterpolator(DecelerateInterpolator())
          .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              googleLoginLayer.visibility = View.INVISIBLE
            }
          })
      // Runs at the same time as the slide above, not after it.
      googleLoginLayer.animate()
          .alpha(0f)
      emailEnterLayer.visibility = View.VISIBLE
    }
    else {
      loggedOutLayer.animate()
          .translationY(0f)
          .setInterpolator(DecelerateInterpolator())
          .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              googleLoginLayer.visibility = View.VISIBLE
              // The fade-in starts only after the slide back has finished, so the layer reappears
              // once there is room for it.
              googleLoginLayer.animate().alpha(1f)
            }
          })
      emailEnterLayer.visibility = View.INVISIBLE
    }
    presenter.emailFieldFocus(gainFocus)

    if (!gainFocus) {
      hideKeyboard(textEmail)
    }
  }




  /**
   * The presenter handles the request; startGoogleLogin and startFacebookLogin are the View
   * methods that launch the login flows.
   */
  @OnClick(R.id.buttonGoogleLogin)
  fun onGoogleLoginClicked() {
    presenter?.googleLoginRequested()
  }


  @OnClick(R.id.buttonFacebookLogin)
  fun onFacebookLoginClicked() {
    presenter?.facebookLoginRequested()
  }

  /**
   * Uses the custom tab once the connection has produced one; otherwise any app that handles
   * ACTION_VIEW for the URL opens it.
   */
  @OnClick(R.id.buttonImprint)
  fun onImprintClicked() {
    /**
     * Custom Tab is used for web links when available
     */
    if (customTabsIntent != null) {
      customTabsIntent!!.launchUrl(activity, Uri.parse(getString(R.string.url_imprint_customTabs)))
    }
    else {
      startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.url_imprint_customTabs))))
    }
  }

  @OnClick(R.id.buttonFAQ)
  fun onFAQClicked() {
    /**
     * Custom Tab is used for web links when available
     */
    if (customTabsIntent != null) {
      customTabsIntent!!.launchUrl(activity, Uri.parse(getString(R.string.url_faq)))
    }
    else {
      startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.url_faq))))
    }
  }




  @OnClick(R.id.buttonLegal)
  fun onLegalClicked() {
    startActivity(LegalInformationActivity.createIntent(context))

  }

  @OnClick(R.id.buttonFeedback)
  fun onFeedbackClicked() {
    startActivity(ContactUsActivity.createIntent(context))

  }

  /**
   * Builds UserPreferences from the activity on the first call and returns that same instance
   * afterwards.
   */
  private fun getPrefs(): UserPreferences {
    if (preferences == null) {
      preferences = UserPreferences(activity)
    }
    return preferences!!
  }


  @OnClick(R.id.about_environment)
  fun onEnvironmentClick() {
    startActivity(SettingsActivity.createIntent(activity))
  }

  /**
   * The click only installs the touch listener, so counting starts with the next touches. Because
   * the listener returns true on ACTION_UP, later taps no longer reach the click handler. Starting
   * at 1, each quick release increments the count up to 10; the tenth quick release resets it to 1
   * and opens LoggingActivity. A release more than 1000 ms after the previous one resets the count
   * to 1 without counting that tap.
   */
  @OnClick(R.id.about_cynenix_logo)
  fun onCynenixClicked(view: View) {
    view.setOnTouchListener(object : View.OnTouchListener {
      private var tapCount: Int = 1
      private var previousEventTime: Long = 0

      override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_UP == event.action) {
          val eventTime = event.eventTime
          if (tapCount == 1
              || eventTime - previousEventTime <= TimeUnit.SECONDS.toMillis(
            TAP_INTERVAL_IN_SECONDS.toLong())) {
            if (tapCount < TAP_NUMBER) {
              tapCount++
            }
            else {
              tapCount = 1
              startActivity(LoggingActivity.createIntent(activity))
            }
          }
          else {//eventTime - previousEventTime > TAP_INTERVAL_IN_SECONDS
            tapCount = 1
          }

          previousEventTime = eventTime

          return true
        }

        return false
      }
    })
  }



  /**
   * Does nothing when there is no active account. Otherwise it replaces the stored access token
   * with a placeholder string in the platform AccountManager.
   */
  @OnClick(R.id.invalidateAccessToken)
  fun onInvalidateAccessToken() {
    val authManager = authManager.invoke() as AuthAccountManager
    val account = authManager.getActiveAccount(getString(R.string.account_type))
    if (account != null) {
      val accountManager = android.accounts.AccountManager.get(activity)
      accountManager.setAuthToken(account,
                                  getString(R.string.auth_token_type),
                                  "invalid-access-token")

      customSnack(rootLayer, "Access Token invalidated!")
    }
  }

  @OnClick(R.id.invalidateRefreshToken)
  fun onInvalidateRefreshToken() {
    val authManager = authManager.invoke() as AuthAccountManager
    val account = authManager.getActiveAccount(getString(R.string.account_type))
    if (account != null) {
      val accountManager = android.accounts.AccountManager.get(activity)
      // The refresh token type is the access token type plus "_refresh"; for example, "abc"
      // becomes "abc_refresh".
      val refreshTokenType = String.format("%s_refresh", getString(R.string.auth_token_type))
      accountManager.setAuthToken(account, refreshTokenType, "invalid-refresh-token")

      customSnack(rootLayer, "Refresh Token invalidated!")
    }
  }

  @OnClick(R.id.cont_invoice_completed_rows)
  fun onInvoiceListClicked() {
    startActivity(InvoiceListActivity.createIntent(context))
    Adjust.trackEvent(AdjustEvent(getString(R.string.event_invoice_completed)))
  }


  /**
   * Feedback becomes visible as soon as the menu opens, even if logout is not chosen. The only
   * menu item is matched by comparing its title with the same string resource.
   */
  @OnClick(R.id.logoutButton)
  fun onLogoutClicked(view: View) {
    buttonFeedback.visibility = View.VISIBLE

    val popupMenu = PopupMenu(context, view)
    popupMenu.menu.add(R.string.profile_logout)
    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
      override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.title == getString(R.string.profile_logout)) {
          // Fingerprint storage is cleared first. The access token is then read before the local
          // account is removed, so the backend call still has it. That call runs asynchronously
          // and its result is only logged, so local logout never waits for it or depends on it.
          val sharedStorage = fingerprintSharedStorage.invoke() as SharedPreferencesStorage
          sharedStorage.clear()
          val authManager = authManager.invoke() as AuthAccountManager
          val account = authManager.getActiveAccount(getString(R.string.account_type))

          // perform BE logout
          if (account != null) {
            val accessToken = AccountManager.get(context).peekAuthToken(account, getString(R.string.auth_token_type))

            if (accessToken != null) {
              // Kept in disposables, so pausing the fragment before the call completes disposes
              // it.
              disposables.add(
                  cynenixClassicSdk.invoke().userService
                      .performLogoutString(accessToken)
                      .compose(ObservableIoTransformer<Response<ResponseBody>>())
                      .subscribe(
                          { _ -> Timber.i("User logged out successfully in BE!") },
                          { e -> Timber.e(e, "User was NOT logged out successfully in BE!") })
                                )
            }

            AccountUtils.logout(activity)
            accountManager.invoke().removeActiveAccount(null)
          }

          // The Realm wipe is asynchronous, and showLogin runs without waiting for it. The
          // listener returns true whichever item was clicked.
          realm.invoke()
              .executeTransactionAsync({ realm ->
                                         realm.deleteAll()
                                       })
          showLogin()
        }
        return true
      }
    })
    popupMenu.show()
  }

  /**
   * Every layer's visibility is set explicitly, so the screen ends up in the same signed-out
   * layout whatever state it was in before.
   */
  override fun showLogin() {

    buttonFeedback.visibility = View.VISIBLE

    loggedInLayer.visibility = View.INVISIBLE
    loggedOutLayer.visibility = View.VISIBLE
    googleLoginLayer.visibility = View.VISIBLE
    emailEnterLayer.visibility = View.INVISIBLE
    emailLoginLayer.visibility = View.VISIBLE
    signatureContainer.visibility = View.VISIBLE
    contUserProfileRows.visibility = View.INVISIBLE

  }

  /**
   * Nothing is launched while the fragment has no context. The request code lets onActivityResult
   * recognise the result.
   */
  override fun startEmailLogin(enteredEmail: String) {
    context?.let {
      startActivityForResult(CynenixLoginActivity.createEmailIntent(it, enteredEmail), RT_EMAIL_LOGIN)
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // Releases the connection bound in onCreate.
    activity?.unbindService(customTabsServiceConnection)
  }

  override fun startGoogleLogin() {
    context?.let {
      startActivityForResult(CynenixLoginActivity.createGoogleIntent(it), RT_GOOGLE_LOGIN)
    }
  }

  override fun startFacebookLogin() {
    context?.let {
      startActivityForResult(CynenixLoginActivity.createFacebookIntent(it), RT_FACEBOOK_LOGIN)
    }
  }

  /**
   * RESULT_OK for any of the three login codes refreshes the favourite places; any other result
   * for those codes shows the failure snackbar. For example, RT_EMAIL_LOGIN with RESULT_CANCELED
   * shows the snackbar. Other request codes only trigger presenter.init, which runs in every case.
   */
  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (resultCode == Activity.RESULT_OK) {
      val isFacebookLogin = requestCode == RT_FACEBOOK_LOGIN
      val isGoogleLogin = requestCode == RT_GOOGLE_LOGIN
      val isEmailLogin = requestCode == RT_EMAIL_LOGIN
      if (isFacebookLogin || isGoogleLogin || isEmailLogin) {
        updateFavoritePlaces()
      }
    }
    else {
      val isFacebookLogin = requestCode == RT_FACEBOOK_LOGIN
      val isGoogleLogin = requestCode == RT_GOOGLE_LOGIN
      val isEmailLogin = requestCode == RT_EMAIL_LOGIN
      if (isGoogleLogin || isFacebookLogin || isEmailLogin) {
        customSnack(rootLayer, R.string.google_service_failure)
      }
    }

    presenter.init()
  }

  /**
   * Shows a short snackbar on the given layout with the fixed background and action colours.
   */
  private fun customSnack(layout: RelativeLayout,
                          message: String) {
    val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_SHORT)
    val view = snackbar.view

    @Suppress("DEPRECATION")
    view.setBackgroundColor(resources.getColor(R.color.color_grey_0c1015))

    @Suppress("DEPRECATION")
    snackbar.setActionTextColor(resources.getColor(R.color.color_primary))

    snackbar.show()
  }

  /**
   * Resolves the string resource and delegates to the String overload.
   */
  private fun customSnack(layout: RelativeLayout, resource: Int) {
    customSnack(layout, getString(resource))
  }


  /**
   * Fetches the current favorite places for this user and persists them in the database.
   */
  private fun updateFavoritePlaces() {
    // This subscription is not added to disposables, so pausing the fragment does not cancel it.
    // copyToRealmOrUpdate inserts new places and overwrites existing ones with the same primary
    // key.
    favoritesServiceHelper.invoke().getFavoritePlacesAsRealm()
        .subscribe(
            { places ->
              with(realm.invoke()) {
                executeTransaction {
                  copyToRealmOrUpdate(places)
                }
              }
            },
            {
              Timber.e(it)
            })
  }



  /**
   * Layout resource for this fragment's view.
   */
  override fun getLayoutId(): Int {
    return R.layout.fragment_user_profile
  }
}
