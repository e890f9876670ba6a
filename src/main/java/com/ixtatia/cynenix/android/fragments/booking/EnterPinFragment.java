/*
 * Runs the PIN entry step of a booking and, where the device supports it, lets the user store that
 * PIN for fingerprint login. Arguments from newInstance set which containers are shown, and view
 * creation then syncs the consent and fingerprint switch state. Flipping the fingerprint switch
 * animates the layout between plain PIN mode and fingerprint setup mode. onPinComplete verifies
 * the PIN remotely and either reports it to the host activity or stores it and opens the
 * fingerprint dialog. That dialog reports back through onFingerprintDialogDismissed.
 */
package com.ixtatia.cynenix.android.fragments.booking;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.booking.EnterPinActivity;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.fragments.dialogs.FingerprintDialogFragment;
import com.ixtatia.cynenix.android.listeners.booking.OnEnterPinCompleted;
import com.ixtatia.cynenix.android.listeners.booking.OnFingerprintDialogDismissedListener;
import com.ixtatia.cynenix.android.models.user.Pin;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.views.PinView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import okio.ByteString;

import timber.log.Timber;

public class EnterPinFragment extends BaseFragment implements OnFingerprintDialogDismissedListener, PinView.PinListener {
	@BindView(R.id.img_fingerprint_title)
	ImageView imgFingerprint;

	@BindView(R.id.pin_view)
	PinView mPinView;

	@BindView(R.id.viewDescription)
	TextView tvDescription;

	@BindView(R.id.viewDescriptionFingerprint)
	TextView tvDescriptionFingerprint;

	@BindView(R.id.check_hhv_agb)
	CheckBox checkHVV;

	@BindView(R.id.container_hvv_legal)
	LinearLayout containerHVV;

	@BindView(R.id.tog_fingerprint)
	Switch togFingerprint;

	@BindView(R.id.cont_fingerprint)
	RelativeLayout contFingerprint;

	/**
	 * Host activity callback that receives the verified PIN and the consent flag; it is assigned
	 * in onAttach.
	 */
	private OnEnterPinCompleted onEnterPinCompleted;
	/**
	 * Background of containerHVV, whose stroke color shows the consent checkbox state; it is
	 * assigned in onViewCreated before its first use.
	 */
	private GradientDrawable containerDrawable;
	/**
	 * The argument value is overwritten right after view creation by the checkbox state, so the
	 * value passed on reflects checkHVV.
	 */
	private boolean needConsent = false;

	/**
	 * Holds every RxJava subscription started here so onDestroy can dispose them all at once.
	 */
	CompositeDisposable subscriptions = new CompositeDisposable();

	public static EnterPinFragment newInstance(String vehicleProvider, boolean needsConsent) {

		Bundle args = new Bundle();
		args.putSerializable("com.ixtatia.cynenix.android.PROVIDER", vehicleProvider);
		args.putBoolean("com.ixtatia.cynenix.android.NEED_CONSENT", needsConsent);
		EnterPinFragment fragment = new EnterPinFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnEnterPinCompleted and be an EnterPinActivity, or these casts
		// throw ClassCastException.
		onEnterPinCompleted = (OnEnterPinCompleted) context;
		((EnterPinActivity)getActivity()).onFingerPrintDialogDismissedListener = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		// Binding here registers the checked-change listeners, so later setChecked calls in
		// onViewCreated already reach the handlers.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments, or with a null provider, both containers keep their layout
		// visibility.
		if(getArguments() != null) {
			String vehicleProvider = getArguments().getString("com.ixtatia.cynenix.android.PROVIDER");
			needConsent = getArguments().getBoolean("com.ixtatia.cynenix.android.NEED_CONSENT", false);
            if (vehicleProvider != null) {
                // A string switch on the hash code that only takes the first branch when the
                // string really equals "hvv"; a hash match on another string falls through to
                // default.
                switch (vehicleProvider.hashCode()) {
                    case 103720:
                        if (vehicleProvider.equals("hvv")) {

                            // For "hvv", needing consent shows the legal container and hides the
                            // fingerprint option; otherwise the reverse.
                            containerHVV.setVisibility(needConsent ? View.VISIBLE : View.GONE);
                            contFingerprint.setVisibility(needConsent ? View.GONE : View.VISIBLE);

                            break;
                        }
                    default:
                        containerHVV.setVisibility(View.GONE);
                        contFingerprint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

		mPinView.setPinListener(this);

		// The 500 ms delay lets the view attach before the keyboard is requested.
		mPinView.postDelayed(mPinView::openSoftKeyboard, 500);

		// Must run before the next line, which strokes this drawable.
		containerDrawable = (GradientDrawable) containerHVV.getBackground();

		setHVVLegalKonturBackgroundOnCheck(checkHVV.isChecked());

		// Without fingerprint hardware the switch stays unchecked and its container is hidden.
		if(!getFingerprintManagerCompat().invoke().isHardwareDetected()) {
			contFingerprint.setVisibility(View.GONE);
			return;
		}
		if (getFingerprintAuthenticator().invoke().canStoreSecurely()) {
			// With a PIN already stored, checking the switch fires onFingerprintActivated(true),
			// which opens the fingerprint dialog at once.
			if(getFingerprintSharedStorage().invoke().get("pin") != null) {
				togFingerprint.setChecked(true);
			}
		} else {
			contFingerprint.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard and the switch container, then adds a non-cancelable fingerprint dialog;
	 * commitAllowingStateLoss lets this run from async callbacks after state is saved.
	 */
	private void addFingerPrintManagerFragment() {
		hideForcefullyTheKeyboard();
		contFingerprint.setVisibility(View.GONE);
		FingerprintDialogFragment fragmentFingerprintDialog = FingerprintDialogFragment.newInstance();
		fragmentFingerprintDialog.setCancelable(false);
		getFragmentManager().beginTransaction().add(fragmentFingerprintDialog, "fingerprintManager").commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		mPinView.openSoftKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideForcefullyTheKeyboard();
	}

	private void hideForcefullyTheKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

	@OnCheckedChanged(R.id.check_hhv_agb)
	void onOptOutCheckBoxChanged(boolean isChecked) {
		setHVVLegalKonturBackgroundOnCheck(isChecked);
	}

	/**
	 * Three cases: checked with no stored PIN enters setup mode, checked with a stored PIN opens
	 * the dialog, and unchecked clears storage and restores PIN mode.
	 */
	@OnCheckedChanged(R.id.tog_fingerprint)
	void onFingerprintActivated(boolean checked) {
		if(checked && getFingerprintSharedStorage().invoke().get("pin") == null) {
			// Setup mode moves the PIN view down 162 px, slides tvDescription off to x = -1600 and
			// brings the fingerprint text and image to x = 0.
			animateTranslationXYInOut(200, 162f, new AccelerateDecelerateInterpolator(), -1600f, 0f);
			mPinView.openSoftKeyboard();
		} else if(checked && getFingerprintSharedStorage().invoke().get("pin") != null) {
			addFingerPrintManagerFragment();
		} else {
			getFingerprintSharedStorage().invoke().clear();
			// The reverse move: PIN view back to y = 0, tvDescription to x = 0, and the
			// fingerprint text and image out to x = 1600.
			animateTranslationXYInOut(200, 0f, new AccelerateDecelerateInterpolator(), 0f, 1600f);
		}
	}

	/**
	 * x[0] is the target for tvDescription and x[1] for both fingerprint views, so callers must
	 * pass at least two values.
	 */
	private void animateTranslationXYInOut(long duration, float y, Interpolator interpolator, float... x) {

		mPinView.animate().setDuration(duration).translationY(y).setInterpolator(interpolator).start();

		tvDescription.animate().setDuration(duration).translationX(x[0]).setInterpolator(interpolator).start();
		tvDescriptionFingerprint.animate().setDuration(duration).translationX(x[1]).setInterpolator(interpolator).start();

		imgFingerprint.animate().setDuration(duration).translationX(x[1]).setInterpolator(interpolator).start();
	}

    @Override
    public int getLayoutId() {
        return 2131492992;
    }


    @Override
	public void onPinComplete(final String pin) {

		// Verifies the PIN remotely, drops null responses and handles the result in the
		// subscriber.
		subscriptions.add(getCynenixClassicSdk().invoke().getUserService()
				.verifyPin(new Pin(Integer.valueOf(pin)))
				.filter(verifyPinResponse -> verifyPinResponse != null)
				.compose(new ObservableIoTransformer<>())
				.subscribe(verifyPinResponse -> {
					if (verifyPinResponse.checkResult) {

						// description not moved aside: no fingerprint setup in progress
						if(tvDescription.getTranslationX() == 0f) {
							// Plain mode: hand the verified PIN and the current consent flag to
							// the host activity.
							onEnterPinCompleted.onEnterPinCompleted(pin, needConsent);

						} else {

							if(!getFingerprintManagerCompat().invoke().isHardwareDetected()) {
								return;
							}
							if(getFingerprintAuthenticator().invoke().canStoreSecurely()) {

								subscriptions.add(Observable.just(pin)
										.compose(new ObservableIoTransformer<>())
										.subscribe(s -> {
											// Stores the PIN as UTF-8 under "pin", which the
											// switch and onViewCreated later test for, and then
											// opens the fingerprint dialog.
											getFingerprintAuthenticator().invoke().write("pin", ByteString.encodeUtf8(s));
											addFingerPrintManagerFragment();
										}, error -> {
											Timber.e(error, "Fingerprint write error");
											mPinView.clearPin();
											UIUtils.showAlertDialog(getActivity(), getString(2131821204), null);
										}));
							}
						}
					} else {
						// A wrong PIN clears the input and shows an alert.
						mPinView.clearPin();
						UIUtils.showAlertDialog(getActivity(), getString(2131821204), null);
					}
				}, error -> {
					// Network or verification errors only clear the input and log, with no dialog.
					mPinView.clearPin();
					Timber.e(error, "Fingerprint error");
				}));
	}

	@Override
	public void onFingerprintDialogDismissed() {
		mPinView.openSoftKeyboard();
		contFingerprint.setVisibility(View.VISIBLE);
		mPinView.clearPin();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(subscriptions != null) {
			subscriptions.dispose();
		}
	}

	/**
	 * Keeps needConsent equal to the checkbox state and sets a 4 px stroke in one of two colors on
	 * the legal container.
	 */
	private void setHVVLegalKonturBackgroundOnCheck(boolean isChecked) {
		if(isChecked) {
			needConsent = true;
			containerDrawable.setStroke(4, DeprecationUtils.getColor(getActivity(), 2131099696));
		} else {
			needConsent = false;
			containerDrawable.setStroke(4, DeprecationUtils.getColor(getActivity(), 2131099706));
		}
	}
}
