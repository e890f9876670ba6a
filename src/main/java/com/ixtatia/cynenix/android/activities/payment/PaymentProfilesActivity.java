/*
 * Shows the user's saved payment profiles in a swipe-to-delete list and lets them add a card or a
 * PayPal account. On create it builds the list, wires swipe handling and requests a Braintree
 * client token; each resume re-checks whether a name is stored and reloads the profiles from the
 * pay service. Adding PayPal goes through the Braintree fragment, whose nonce callback hands the
 * account to the PayPal controller, and the added profile then comes back to
 * onPaymentProfileAdded, which checks the PIN and may open the details screen prefilled from the
 * nonce. Card adds, detail edits and PIN creation return through onActivityResult under request
 * codes 100, 200 and 1337. Rx subscriptions go into one CompositeDisposable that onDestroy
 * disposes.
 */
package com.ixtatia.cynenix.android.activities.payment;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.activities.CreatePinActivity;
import com.ixtatia.cynenix.android.activities.payment.paypal.PayPalController;
import com.ixtatia.cynenix.android.activities.payment.paypal.PaypalListener;
import com.ixtatia.cynenix.android.adapters.PaymentProfilesAdapter;
import com.ixtatia.cynenix.android.adapters.SimpleItemTouchHelperCallback;
import com.ixtatia.cynenix.android.fragments.dialogs.SelectPaymentMethodDialogFragment;
import com.ixtatia.cynenix.android.models.user.Pin;
import com.ixtatia.cynenix.android.models.v9.AbstractPaymentMethod;
import com.ixtatia.cynenix.android.models.v9.BraintreeClientTokenResponse;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.PersonalData;
import com.ixtatia.cynenix.android.models.v9.PrivateAddress;
import com.ixtatia.cynenix.android.utils.AccountUtils;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import timber.log.Timber;

public class PaymentProfilesActivity extends ActionBarBaseActivity
        implements BraintreeCancelListener,
        PaymentMethodNonceCreatedListener,
        PaypalListener,
        PaymentProfilesAdapter.PaymentProfilesListener,
        SelectPaymentMethodDialogFragment.AddPaymentController {

    @BindView(R.id.profiles_loading)
    View progressView;
    @BindView(R.id.profiles_empty)
    View profilesEmpty;
    @BindView(R.id.profiles_root)
    View rootView;
    @BindView(R.id.profiles_list)
    RecyclerView profilesList;
    /**
     * Null until a client token arrives and the fragment is built; startPaypal treats null as
     * "token not ready" and fetches a new one.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Kept apart from the composite so a later token fetch can dispose a still-pending first
     * request.
     */
    private Disposable braintreeTokenDisposable;
    private PaymentProfilesAdapter adapter;
    /**
     * Set only by the PayPal nonce callback; when non-null, onPaymentProfileAdded uses it for the
     * name, phone and billing address of the new profile.
     */
    private PayPalAccountNonce paypalNonce;
    /**
     * Stored with personalData so both survive the round trip through the PIN screen and can be
     * passed to the details screen afterwards.
     */
    private PaymentProfile createdProfile;
    private PersonalData personalData;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Only ever switched from false to true in this instance; while false, a newly added PayPal
     * profile leads to the details screen.
     */
    private boolean hasPersonalData = false;

    PayPalController payPalController;

    public static Intent createIntent(Context context) {
        return new Intent(context, PaymentProfilesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setupActionBar();


        // The controller gets the pay service and this activity as its listener.
        payPalController = new PayPalController(getCynenixClassicSdk().invoke().getPayService(),
                this);
        profilesList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PaymentProfilesAdapter(this);
        profilesList.setAdapter(adapter);
        // Must follow the adapter assignment above, because the swipe callback is built from the
        // adapter field.
        setupSwipeToDelete();
        // Fetched up front so the Braintree fragment is usually ready by the time the user picks
        // PayPal.
        getBraintreeTokenAsync();
        setContainerView(findViewById(R.id.scv_payment_profiles));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkIfUserHasPersonalData();
        // The lookup in onCreate may have found nothing, so it is repeated before the container is
        // registered as the current view.
        if (getContainerView() == null) {
            setContainerView(findViewById(R.id.scv_payment_profiles));
        }
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), PaymentProfilesActivity.class);
        // Reloads on every resume, including the return from the details and add screens.
        getPaymentProfiles();
    }

    private void setupSwipeToDelete() {
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(profilesList);
    }

    private void checkIfUserHasPersonalData() {
        // Any non-empty first and last name counts as personal data being present.
        if (!AccountUtils.getUserFirstAndLastName(getAccountManager().invoke()).equals("")) {
            hasPersonalData = true;
        }
    }

    @OnClick(R.id.profile_add_btn)
    public void addPaymentMethod() {
        // This activity is the dialog's AddPaymentController, so its addCreditCardClick and
        // addPaypalClick start the two add flows.
        SelectPaymentMethodDialogFragment.Companion.newInstance()
                .show(getSupportFragmentManager(), "Add Payment Method");
    }

    private void getBraintreeTokenAsync() {
        // A token failure goes to showError; an InvalidArgumentException is only logged, leaving
        // braintreeFragment null so a later PayPal tap fetches again.
        braintreeTokenDisposable = getCynenixClassicSdk().invoke().getPayService()
                .newClientToken(new BraintreeClientTokenResponse())
                .compose(new ObservableIoTransformer<>())
                .subscribe(
                        braintreeClientTokenResponse -> {
                            try {
                                braintreeFragment = BraintreeFragment.newInstance(this, braintreeClientTokenResponse.getClientToken());
                            } catch (InvalidArgumentException e) {
                                LogUtil.e(this.getClass().getSimpleName(), e.getMessage());
                            }
                        },
                        this::showError
                );
        subscriptions.add(braintreeTokenDisposable);
    }

    private void getBraintreeTokenBlocking() {
            // Disposes the earlier request so its callback cannot replace braintreeFragment after
            // this one.
            if (braintreeTokenDisposable != null) {
                braintreeTokenDisposable.dispose();
            }
             Disposable disposable = getCynenixClassicSdk().invoke().getPayService()
                    .newClientToken(new BraintreeClientTokenResponse())
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(
                            braintreeClientTokenResponse -> {
                                try {
                                    braintreeFragment = BraintreeFragment.newInstance(this, braintreeClientTokenResponse.getClientToken());
                                    // The fragment was just created, so startPaypal takes its
                                    // non-null branch and calls the PayPal billing agreement
                                    // directly.
                                    startPaypal(braintreeFragment);
                                } catch (InvalidArgumentException e) {
                                    LogUtil.e(this.getClass().getSimpleName(), e.getMessage());
                                    showError(e);
                                }
                                // Hides the progress dialog opened by addPaypalClick, whether or
                                // not the fragment could be built.
                                hideLoading();
                            },
                            this::showError
                    );
            subscriptions.add(disposable);
        }

    @Override
    public void showError(Throwable throwable) {
        // Closes any open progress dialog before the error snackbar is shown and the error is
        // logged.
        hideLoading();
        Snackbar.make(rootView, 2131821555, Snackbar.LENGTH_LONG).show();
        LogUtil.e("PaymentProfileActivity", throwable.getMessage(), throwable);
    }

    @Override
    public void onPaymentProfileAdded(PaymentProfile profile) {
        // The profile is listed for every source; the steps below run only for the PayPal flow.
        addToRecyclerView(profile);
        if (paypalNonce != null) {
            PrivateAddress privateAddress = null;
            // Without a billing address on the nonce, the personal data carries a null address.
            if (paypalNonce.getBillingAddress() != null) {
                privateAddress = new PrivateAddress.Builder()
                        .postalCode(paypalNonce.getBillingAddress().getPostalCode())
                        .city(paypalNonce.getBillingAddress().getLocality())
                        .streetAddress(paypalNonce.getBillingAddress().getStreetAddress())
                        .countryCode("DE")
                        .build();
            }

            createdProfile = profile;
            personalData = new PersonalData.Builder()
                    .firstname(paypalNonce.getFirstName())
                    .lastname(paypalNonce.getLastName())
                    .privateAddress(privateAddress)
                    .phonenumber(paypalNonce.getPhone())
                    .build();

            // With a PIN, the details screen opens only when no name is stored; without one, the
            // PIN screen opens first and the details screen follows from the 1337 result.
            subscriptions.add(getCynenixClassicSdk().invoke().getUserService().hasPin()
                    .compose(new ObservableIoTransformer<>())
                    .subscribe(pinResponse -> {
                        if (pinResponse.hasPin()) {
                            hideLoading();
                            if (!hasPersonalData) {
                                startActivity(PaymentProfileDetailsActivity.Companion.createIntent(this, createdProfile,
                                        personalData));
                            }
                        } else {
                            hideLoading();
                            startPinActivity();
                        }
                    }, this::showError));
        }
    }

    private void startPinActivity() {
        // Request code 1337 is matched in onActivityResult to save the entered PIN.
        startActivityForResult(CreatePinActivity.createIntent(this), 1337);
    }

    private void startPaypal(BraintreeFragment fragment)
    {
        PayPalRequest request = new PayPalRequest()
                .billingAgreementDescription(getString(2131822260))
                .localeCode(getResources().getConfiguration().locale.getCountry());
         // A null fragment means the token has not arrived or building failed, so a fresh token is
         // fetched and PayPal starts from its callback.
         if (fragment == null)
         {
             getBraintreeTokenBlocking();
         }
         else
         {
             PayPal.requestBillingAgreement(fragment, request);
         }
    }

    @Override
    public void onProfileSelected(PaymentProfile profile, ImageView imageView, int position) {
        // Shared-element transition on "profile_image"; request 200 brings edits or removals back
        // from the details screen.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, "profile_image");
        ActivityCompat.startActivityForResult(this, PaymentProfileDetailsActivity.Companion.createIntent(this, profile, position), 200, options.toBundle());
    }

    @Override
    public void onProfileDismissed(PaymentProfile profile, int position) {
        // Both cancelling and a failed delete call notifyDataSetChanged so the swiped row is
        // redrawn in place.
        UIUtils.showConfirmDialog(this,
                getString(2131822194),
                2131821427,
                com.ixtatia.datetimepicker.R.string.cancel,
                (dialog, which) -> {
                    UIUtils.showProgressDialog(this);
                    Disposable disposable = getCynenixClassicSdk().invoke().getPayService()
                            .deletePaymentProfile(profile.getId())
                            .compose(new ObservableIoTransformer<>())
                            .subscribe(response -> {
                                        // The row is removed only after the server has confirmed
                                        // the deletion.
                                        removeProfile(position);
                                    }, e -> {
                                        Log.e("ERROR", String.valueOf(e.getMessage()));
                                        UIUtils.hideProgressDialog(this);
                                        adapter.notifyDataSetChanged();
                                        showError(e);
                                    }
                            );
                    subscriptions.add(disposable);
                },
                (dialog, which) -> adapter.notifyDataSetChanged()
        );

    }

    /**
     * Used after a confirmed server deletion and when the details screen returns cancelled with a
     * position.
     */
    private void removeProfile(int position) {
        adapter.deleteProfile(position);
        UIUtils.hideProgressDialog(this);
        Snackbar snackbar = Snackbar.make(rootView, getString(2131822200), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundResource(2131099699);
        snackbar.show();
        // Once the last row is removed, the empty state replaces the list.
        if (adapter.getItemCount() == 0) {
            profilesList.setVisibility(View.GONE);
            profilesEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void getPaymentProfiles() {
        Disposable disposable = getCynenixClassicSdk().invoke().getPayService()
                .getMyPaymentProfiles()
                .compose(new ObservableIoTransformer<>())
                .retryWhen(observable -> observable.flatMap(Observable::error))
                .subscribe(this::showPaymentProfiles, e ->
                {
                    Timber.e(e);
                    progressView.setVisibility(View.GONE);
                    // An OperationCanceledException only hides the spinner; any other error shows
                    // a dialog whose dismissal closes the activity.
                    if (!(e instanceof OperationCanceledException)) {
                        UIUtils.showAlertDialog(this, getString(2131822252),
                                dialog -> finish());
                    }
                });
        subscriptions.add(disposable);
    }

    private void showPaymentProfiles(List<PaymentProfile> paymentProfiles) {
        progressView.setVisibility(View.GONE);

        // An empty result clears the adapter before the list is hidden.
        if (paymentProfiles.isEmpty()) {
            adapter.clear();
            profilesList.setVisibility(View.GONE);
            profilesEmpty.setVisibility(View.VISIBLE);
            return;
        }

        // A non-empty result replaces the adapter contents and swaps the empty view for the list.
        adapter.setPaymentProfileList(paymentProfiles);
        profilesList.setVisibility(View.VISIBLE);
        profilesEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaymentProfile newPaymentProfile;
        // Request codes: 100 from the card add screen, 200 from the details screen, 1337 from the
        // PIN screen.
        switch (requestCode) {
            case 100:
                // A profile is appended only when the result is OK and carries a non-null profile
                // extra.
                if (resultCode == RESULT_OK && data != null) {
                    newPaymentProfile = data.getParcelableExtra("payment_profile");
                    if (newPaymentProfile != null) {
                        addToRecyclerView(newPaymentProfile);
                    }
                }
                break;
            case 200: {
                if (resultCode == RESULT_OK && data != null) {
                    newPaymentProfile = data.getParcelableExtra("payment_profile");
                    boolean needReload = data.getBooleanExtra("need_reload", false);
                    // When a reload is requested, the list is cleared and fetched again from the
                    // server.
                    if (needReload) {
                        adapter.clear();
                        getPaymentProfiles();
                    }
                    // The returned profile is written at the returned position, which defaults to
                    // 0 when the extra is absent.
                    int profileIndex = data.getIntExtra("payment_profile_position", 0);
                    adapter.editPaymentProfile(newPaymentProfile, profileIndex);
                } else if (resultCode == RESULT_CANCELED && data != null) {
                    // A cancelled result carrying a position means the profile is removed from the
                    // list; the default -1 skips removal.
                    int ratingIndex = data.getIntExtra("payment_profile_position", -1);
                    if (ratingIndex >= 0) {
                        removeProfile(ratingIndex);
                    }
                }
                break;
            }
            case 1337:
                if (resultCode == RESULT_OK) {
                    // The PIN travels as a string and is parsed to an int, e.g. "1234" becomes
                    // 1234.
                    int pin = Integer.valueOf(data.getStringExtra("cynenix_pin"));
                    Pin postPin = new Pin(pin);
                    subscriptions.add(getCynenixClassicSdk().invoke().getUserService().setPin(postPin)
                            .compose(new ObservableIoTransformer<>())
                            .subscribe(pinResponse -> {
                                // After the PIN is saved, the profile and personal data kept from
                                // onPaymentProfileAdded open the details screen when no name is
                                // stored.
                                if (!hasPersonalData) {
                                    startActivity(PaymentProfileDetailsActivity.Companion.createIntent(this,
                                        createdProfile, personalData));
                                }
                            }, throwable -> {
                                // Every error is shown to the user.
                                if (throwable != null) {
                                    showError(throwable);
                                }
                            }));
                }
                break;
            default:
        }

    }

    /**
     * Appends the profile, shows the list, confirms the add by payment type and scrolls to the
     * last row, e.g. index 2 for three items.
     */
    private void addToRecyclerView(PaymentProfile profile) {
        adapter.addPaymentProfile(profile);
        profilesList.setVisibility(View.VISIBLE);
        profilesEmpty.setVisibility(View.GONE);
        showSuccessSnackbar(profile.getPaymentMethod().getType());
        profilesList.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void showSuccessSnackbar(AbstractPaymentMethod.Type typeOfProfile) {
        // Only PayPal accounts and credit cards get a success message; other types show nothing.
        switch (typeOfProfile) {
            case PayPalAccount:
                Snackbar.make(rootView, getString(2131822262), Snackbar.LENGTH_LONG).show();
                break;
            case CreditCard:
                Snackbar.make(rootView, getString(2131822292), Snackbar.LENGTH_LONG).show();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the composite cancels every pending request, so no callback touches views
        // after destruction.
        if (subscriptions != null) {
            subscriptions.dispose();
        }
        // The token request is also in the composite; the isDisposed check skips a second dispose.
        if (braintreeTokenDisposable != null && !braintreeTokenDisposable.isDisposed()) {
            braintreeTokenDisposable.dispose();
        }
        // The PayPal controller keeps its own subscriptions and releases them here.
        if (payPalController !=null)
            payPalController.unsubscribe();
    }

    private void showLoading() {
        UIUtils.showProgressDialog(this);
    }

    private void hideLoading() {
        UIUtils.hideProgressDialog(this);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Only PayPal nonces are handled; other nonce types are ignored.
        if (paymentMethodNonce instanceof PayPalAccountNonce) {
            paypalNonce = (PayPalAccountNonce) paymentMethodNonce;
            payPalController.addPaymentMethod(paypalNonce);
        }
    }

    @Override
    public void onCancel(int requestCode) {
        // A cancelled Braintree flow only closes the progress dialog shown when PayPal was chosen.
        hideLoading();
    }

    @Override
    public void addCreditCardClick() {
        Intent intent = AddPaymentProfileActivity.createIntent(this);
        // Request 100; the new profile returns in the "payment_profile" extra.
        startActivityForResult(intent, 100);
    }

    @Override
    public void addPaypalClick() {
        // The progress dialog stays up until the token callback, a cancel or an error hides it.
        showLoading();
        startPaypal(braintreeFragment);
    }

    @Override
    protected int getLayoutId() {
        return 2131492909;
    }

    @Override
    public int getTitleResId() {
        return 2131822253;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }
}
