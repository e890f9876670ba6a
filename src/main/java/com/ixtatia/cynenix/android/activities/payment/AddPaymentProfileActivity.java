/*
 * Adds a credit card as a payment profile through a chain of asynchronous steps. onCreate fetches
 * a Braintree client token and builds a BraintreeFragment from it, and validate then tokenizes the
 * entered card. Braintree answers through onPaymentMethodNonceCreated or onError. A nonce is
 * registered as a payment method, together with the invoice address when one is set, and then
 * turned into a payment profile. After that the user's PIN is checked: with a PIN the activity
 * finishes, and without one the PIN creation screen (request code 100) is opened and the PIN saved
 * first. Every server request is added to the shared subscriptions, which a cancelled progress
 * dialog clears and onDestroy disposes.
 */
package com.ixtatia.cynenix.android.activities.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ixtatia.cynenix.android.activities.BaseFragmentHostActivity;
import com.ixtatia.cynenix.android.activities.CreatePinActivity;
import com.ixtatia.cynenix.android.fragments.paymentprofile.AddCreditCartFragment;
import com.ixtatia.cynenix.android.fragments.paymentprofile.PaymentProfileController;
import com.ixtatia.cynenix.android.models.booking.BookingErrorMapper;
import com.ixtatia.cynenix.android.models.user.Pin;
import com.ixtatia.cynenix.android.models.v9.Address;
import com.ixtatia.cynenix.android.models.v9.BraintreeClientTokenResponse;
import com.ixtatia.cynenix.android.models.v9.BraintreeObject;
import com.ixtatia.cynenix.android.models.v9.CreditCard;
import com.ixtatia.cynenix.android.models.v9.CreditCardMethod;
import com.ixtatia.cynenix.android.models.v9.PaymentMethodApiRequest;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.PaymentProfileRequest;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.cynenix.network.errors.CynenixApiException;
import com.cynenix.network.errors.CynenixHttpException;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import timber.log.Timber;

/**
 * Activity for adding a credit card payment profile.
 */
public class AddPaymentProfileActivity extends BaseFragmentHostActivity
    implements BraintreeErrorListener, PaymentMethodNonceCreatedListener, PaymentProfileController {

  /**
   * Assigned only in the success callback of the client token request; validate hands it to
   * Card.tokenize.
   */
  private BraintreeFragment braintreeFragment;
  private BraintreeClientTokenResponse clientToken;
  /**
   * Written to the result intent on success and saved under "payment_profile" in the instance
   * state, so it survives recreation while the PIN screen is open.
   */
  @Nullable private PaymentProfile paymentProfile;

  /**
   * Holds every server request, so cancelling the progress dialog or destroying the activity stops
   * the pending ones together.
   */
  private final CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * Set through setInvoiceAddress; when non-null at nonce time, the address is also created and
   * its id linked to the new profile.
   */
  private Address invoiceAddress;

  public static Intent createIntent(final Context context) {
    return new Intent(context, AddPaymentProfileActivity.class);
  }

  @Override
  public Fragment getFragment() {
    return AddCreditCartFragment.newInstance();
  }

  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restores the profile saved by onSaveInstanceState, so a result arriving from the PIN screen
    // after recreation can still return it.
    if (savedInstanceState != null) {
      paymentProfile = savedInstanceState.getParcelable("payment_profile");
    }

    // A new client token is requested on every onCreate, including after recreation; errors from
    // the request show the generic error dialog.
    Disposable disposable = getCynenixClassicSdk().invoke()
                                                 .getPayService()
                                                 .newClientToken(new BraintreeClientTokenResponse())
                                                 .compose(new ObservableIoTransformer<>())
                                                 .subscribe(
                                                     clientToken -> {
                                                       // Stored first because the fragment creation below
                                                       // reads the token back from this field.
                                                       this.clientToken = clientToken;
                                                       try {
                                                         // The fragment attaches to this activity, whose
                                                         // listener interfaces receive the tokenize result
                                                         // (onPaymentMethodNonceCreated) or failure
                                                         // (onError).
                                                         braintreeFragment = BraintreeFragment.newInstance(this,
                                                             AddPaymentProfileActivity.this.clientToken.getClientToken());
                                                       }
                                                       catch (final InvalidArgumentException e) {
                                                         // An invalid token is logged and reported, and
                                                         // braintreeFragment keeps its previous value.
                                                         LogUtil.e(getClass().getSimpleName(), e.getMessage());
                                                         showError(getString(2131821440), e, false);
                                                       }
                                                     },
                                                     e -> showError(getString(2131821440),
                                                         e,
                                                         false)
                                                 );
    subscriptions.add(disposable);
  }

  @Override
  public void validate(final CreditCard validationCard) {
    // The progress dialog stays until a nonce leads to a finished profile or an error path hides
    // it; cancelling it only clears server requests, not the Braintree tokenize call.
    showLoading(2131822290);

    // Umlauts are replaced first and the result is then sanitized, and that is the name sent as
    // cardholder.
    String sanitizedOwnerName = StringUtils.sanitize(StringUtils.replaceUmlaut(validationCard.ownerName));
    // Tokenizing is asynchronous and returns nothing here; the nonce or error arrives later
    // through the Braintree listener callbacks.
    Card.tokenize(braintreeFragment, new CardBuilder().cardNumber(validationCard.cardNumber)
                                                      .expirationDate(validationCard.expirationDate
                                                          .toMMYYWithSeparator())
                                                      .cardholderName(sanitizedOwnerName)
                                                      .cvv(validationCard.cvc));
  }

  /**
   * Picks the message by exception type, in this order: an API exception's own message, a parsed
   * HTTP error body, then an API exception wrapped as the cause. Anything else only prints the
   * stack trace and shows no dialog.
   */
  private void handleCreationError(final Throwable t) {
    Timber.e(t);

    if (t instanceof CynenixApiException && t.getMessage() != null) {
      showError(t.getMessage(), t, false);
    }
    else if (t instanceof CynenixHttpException) {
      // The HTTP exception message is treated as a JSON error body and parsed with Moshi into
      // BookingErrorMapper.
      String message = ((CynenixHttpException) t).getMessage();
      try {
        BookingErrorMapper errorMapper = getMoshi().invoke()
                                                    .getMoshi()
                                                    .adapter(BookingErrorMapper.class)
                                                    .fromJson(message);

        // For example, a body whose code is "DEFAULT_PROFILE_WITHOUT_PAYMENT" gets a confirm
        // dialog that can open the website, and any other code gets the generic failure message.
        switch (errorMapper.code) {
          // this error code gets a special handling: the dialog offers to open the website
          case "DEFAULT_PROFILE_WITHOUT_PAYMENT":
            showError(getString(2131822271), t, true);
            break;
          default:
            showError(getString(2131822270), t, false);
            break;
        }
      }
      catch (IOException e1) {
        // An unparseable error body is printed, and the generic error dialog is shown.
        e1.printStackTrace();
        showError(getString(2131822270), t, false);
      }
    }
    else if (t.getCause() instanceof CynenixApiException && t.getCause() != null &&
           t.getCause().getMessage() != null) {
      showError(t.getCause().getMessage(), t, false);
    }
    else {
      t.printStackTrace();
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull final Bundle outState) {
    super.onSaveInstanceState(outState);
    // The profile may still be null here if the process is saved before creation succeeds.
    outState.putParcelable("payment_profile", paymentProfile);
  }

  @Override
  public void setInvoiceAddress(final Address address) {
    // Only read when the nonce arrives, so it must be set before the card is tokenized to be
    // included.
    this.invoiceAddress = address;
  }

  /**
   * Stores the added payment profile and checks whether the user already has a PIN.
   */
  private void onPaymentProfileAdded(final PaymentProfile paymentProfile) {
    // Stored before the PIN check so that successfullyAdded and saved instance state both see it.
    this.paymentProfile = paymentProfile;
    subscriptions.add(getCynenixClassicSdk().invoke()
                                           .getUserService()
                                           .hasPin()
                                           .compose(new ObservableIoTransformer<>())
                                           .subscribe(
                                               hasPinResponse -> {
                                                 // With a PIN the Adjust event is tracked and the
                                                 // activity finishes; without one the progress dialog
                                                 // is hidden before the PIN screen opens.
                                                 if (hasPinResponse.hasPin()) {
                                                   Adjust.trackEvent(new AdjustEvent(
                                                       getString(2131820669)));
                                                   successfullyAdded();
                                                 }
                                                 else {
                                                   hideLoading();
                                                   startPinActivity();
                                                 }
                                               },
                                               t -> showError(getString(2131821440),
                                                   t,
                                                   false)
                                           ));
  }

  private void startPinActivity() {
    // Request code 100 is the one onActivityResult matches for the PIN result.
    startActivityForResult(CreatePinActivity.createIntent(this), 100);
  }

  private void successfullyAdded() {
    hideLoading();
    // The caller receives the new profile in the "payment_profile" extra with RESULT_OK.
    Intent result = new Intent();
    result.putExtra("payment_profile", paymentProfile);
    setResult(RESULT_OK, result);
    finish();
  }

  /**
   * Cancelling the dialog disposes every pending subscription. The CompositeDisposable itself
   * stays usable, so requests added to it afterwards still run.
   */
  private void showLoading(@StringRes final int result) {
    // Both branches make the same call, because a zero id is passed as 0 either way; the dialog is
    // cancelable, and cancelling it clears the pending subscriptions.
    if (result != 0) {
      UIUtils.showProgressDialog(this, dialog -> subscriptions.clear(), true, result, null);
    }
    else {
      UIUtils.showProgressDialog(this, dialog -> subscriptions.clear(), true, 0, null);
    }
  }

  private void hideLoading() {
    UIUtils.hideProgressDialog(this);
  }

  /**
   * Shows error message. If t is not null it is logged.
   */
  private void showError(@NonNull final String unalteredErrorMessage, @Nullable final Throwable t, boolean openUrl) {
    if (t != null) {
      Timber.e(t);
    }
    // Hides any progress dialog first, so the error dialog is not shown beneath it.
    hideLoading();

    if (openUrl) {
      // The OK button launches an ACTION_VIEW intent for the web page; cancel has no listener and
      // just closes the dialog.
      UIUtils.showConfirmDialog(this, unalteredErrorMessage, android.R.string.ok, android.R.string.cancel, (dialog, which) -> {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.mobility-app.example"));
        startActivity(intent);
      }, null);
    }
    else {
      UIUtils.showAlertDialog(this, unalteredErrorMessage, null);
    }
  }


  /**
   * Handles the result of the PIN creation screen.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (resultCode == RESULT_OK) {
      if (requestCode == 100) {
        // The "cynenix_pin" extra must hold a decimal string, for example "1234" gives 1234, or
        // Integer.valueOf throws.
        Integer pinCodeValue = Integer.valueOf(intent.getStringExtra("cynenix_pin"));
        Pin pin = new Pin(pinCodeValue);
        // Saving the PIN is the last step; its failures go through handleCreationError, so HTTP
        // error bodies are mapped to messages.
        subscriptions.add(getCynenixClassicSdk().invoke()
                                               .getUserService()
                                               .setPin(pin)
                                               .compose(new ObservableIoTransformer<>())
                                               .subscribe(setPinResponse -> {
                                                 successfullyAdded();
                                               }, e -> handleCreationError(e)));
      }
    }
    else {
      // A PIN screen closed without success is reopened at once, so the profile result is only
      // returned once a PIN exists.
      if (requestCode == 100) {
        startActivityForResult(CreatePinActivity.createIntent(this), 100);
      }
    }
  }

  @Override
  public void onPaymentMethodNonceCreated(final PaymentMethodNonce paymentMethodNonce) {
    // Only the nonce string of the tokenized card is passed on.
    onPaymentNonceAvailable(paymentMethodNonce.getNonce());
  }

  private void onPaymentNonceAvailable(final String paymentMethodNonce) {
    BraintreeObject braintreeObject = new BraintreeObject();
    braintreeObject.setPaymentMethodNonce(paymentMethodNonce);
    PaymentMethodApiRequest apiRequest = new PaymentMethodApiRequest(braintreeObject);

    Disposable subscription;
    // With an invoice address, zip runs the method and address requests and combines their first
    // results into one profile request; a failure of either shows the card error. For example,
    // last chars "1111" give the label "**** 1111".
    if (invoiceAddress != null) {
      subscription = Observable.zip(
          getCynenixClassicSdk().invoke().getPayService().addPaymentMethod(apiRequest),
          getCynenixClassicSdk().invoke().getPayService().addAddress(invoiceAddress),
          (method, address) -> {
            // The cast expects the server to return a credit card method for a card nonce.
            CreditCardMethod creditCard = (CreditCardMethod) method;
            return new PaymentProfileRequest(address.getId(),
                "**** " + creditCard.getLastChars(),
                method.id,
                method.discountable);
          })
                               .compose(new ObservableIoTransformer<>())
                               .subscribe(
                                   this::createPaymentProfileWithAddress,
                                   e -> showError(getString(2131822219),
                                       e,
                                       false)
                               );
    }
    else {
      // Without an invoice address, the profile is built later by createPaymentProfile with no
      // address id.
      subscription = getCynenixClassicSdk().invoke()
                                          .getPayService()
                                          .addPaymentMethod(apiRequest)
                                          .compose(new ObservableIoTransformer<>())
                                          .subscribe(method -> {
                                                       CreditCardMethod creditCard = (CreditCardMethod) method;
                                                       createPaymentProfile(method.id, creditCard.getLastChars());
                                                     },
                                              e -> showError(getString(2131822219),
                                                  e,
                                                  false)
                                          );
    }
    subscriptions.add(subscription);
  }

  /**
   * Sends a request already built by the zip combiner; success continues to the PIN check.
   */
  private void createPaymentProfileWithAddress(final PaymentProfileRequest paymentProfileRequest) {
    Disposable subscription = getCynenixClassicSdk().invoke()
                                                   .getPayService()
                                                   .addPaymentProfile(paymentProfileRequest)
                                                   .compose(new ObservableIoTransformer<>())
                                                   .subscribe(
                                                       paymentProfile -> onPaymentProfileAdded(paymentProfile),
                                                       e -> showError(getString(2131822219),
                                                           e,
                                                           false)
                                                   );
    subscriptions.add(subscription);
  }

  private void createPaymentProfile(final String id, final String lastChars) {
    final String transformedId = id;
    final String value = "**** " + lastChars;
    // The address id is null and discountable is always true here; for example, lastChars "4242"
    // gives the label "**** 4242".
    PaymentProfileRequest request = new PaymentProfileRequest(null, value, transformedId, true);

    Disposable subscription = getCynenixClassicSdk().invoke()
                                                   .getPayService()
                                                   .addPaymentProfile(request)
                                                   .compose(new ObservableIoTransformer<>())
                                                   .subscribe(
                                                       paymentProfile -> onPaymentProfileAdded(paymentProfile),
                                                       e -> showError(getString(2131822219),
                                                           e,
                                                           false)
                                                   );
    subscriptions.add(subscription);
  }

  @Override
  public void onError(final Exception error) {
    // An ErrorWithResponse without a creditCard field error only hides the progress dialog and
    // shows nothing; any other exception shows the generic message.
    hideLoading();
    if (error instanceof ErrorWithResponse) {
      ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;

      if (errorWithResponse.errorFor("creditCard") != null) {
        UIUtils.showAlertDialog(this, getString(2131822219), null);
      }
    }
    else {
      UIUtils.showAlertDialog(this, getString(2131821440), null);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (subscriptions != null) {
      // After dispose, the composite disposes anything added to it at once, so callbacks arriving
      // later cannot start new requests.
      subscriptions.dispose();
    }
  }
}
