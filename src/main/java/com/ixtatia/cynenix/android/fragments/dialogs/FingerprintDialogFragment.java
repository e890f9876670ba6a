/*
 * Shows a fingerprint prompt in a dialog, reads the value stored under the key "pin" from a
 * fingerprint-protected store, and hands the decoded value to the host activity. Each key pushed
 * into readSubject starts a read on the io scheduler. readResult shares those results among five
 * subscriptions: one swaps the icon animation, one updates the text, one resets after recoverable
 * errors, one starts the first animation and one reports success. The subscriptions are attached
 * in onResume, then the shared stream is connected and the key is pushed, and all of them are
 * cleared in onPause. The volatile success flag is written by several subscriptions and read when
 * the scan animation ends, where it decides whether a tick or a cross follows.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.listeners.booking.OnFingerPrintAuthenticationListener;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.squareup.whorlwind.ReadResult;
import com.squareup.whorlwind.ReadResult.ReadState;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Dialog fragment which displays the Android fingerprint scanner UX.
 * When a successful fingerprint scan occurs the host activity is
 * notified with the stored pin; cancelling the dialog notifies it as well.
 */
public class FingerprintDialogFragment extends BaseDialogFragment {

    @BindView(R.id.img_fingerprint)
    ImageView imgFingerprint;

    @BindView(R.id.tv_fingerprint_info)
    TextView tvFingerprint;

    @BindView(R.id.btn_fingerprint_cancel)
    Button btnFingerprintCancel;

    /**
     * Built in onCreate; these stay null if the fragment had no activity at that point, which the
     * null checks further down guard against.
     */
    private AnimatedVectorDrawableCompat showFingerprint;
    private AnimatedVectorDrawableCompat scanFingerprint;
    private AnimatedVectorDrawableCompat fingerprintToTick;
    private AnimatedVectorDrawableCompat fingerprintToCross;

    /**
     * Hot subject that carries the storage key to read; a key pushed before readResult is
     * connected reaches no subscriber and is lost.
     */
    private final PublishSubject<String> readSubject = PublishSubject.create();

    /**
     * switchMap drops a read still in progress when a new key arrives. publish() makes one shared
     * upstream, so no read starts until connect(), and every subscriber added before the key is
     * pushed sees the same results, including the first.
     */
    ConnectableObservable<ReadResult> readResult = readSubject.switchMap(s -> getFingerprintAuthenticator().invoke().read(s).subscribeOn(Schedulers.io()))
            .publish();

    public OnFingerPrintAuthenticationListener onFingerPrintAuthenticationListener;

    /**
     * Written on the main thread and inside stream operators running on io threads, and read in an
     * animation callback; volatile makes each write visible across those threads.
     */
    private volatile boolean success = false;

    private CompositeDisposable disposables = new CompositeDisposable();

    public FingerprintDialogFragment() {
    }

    public static FingerprintDialogFragment newInstance() {
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFingerPrintAuthenticationListener or this cast throws
        // ClassCastException; for a context that is not an Activity the listener stays unset.
        if (context instanceof Activity) {
            onFingerPrintAuthenticationListener = (OnFingerPrintAuthenticationListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves all four drawables null, which setupFingerprintLayout and the
        // subscriptions check before using them.
        if (getActivity() == null) {
            return;
        }

        showFingerprint = AnimatedVectorDrawableCompat.create(getActivity(), 2131231337);
        scanFingerprint = AnimatedVectorDrawableCompat.create(getActivity(), 2131231268);
        fingerprintToTick = AnimatedVectorDrawableCompat.create(getActivity(), 2131230937);
        fingerprintToCross = AnimatedVectorDrawableCompat.create(getActivity(), 2131230936);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(2131492957, container, false);
        ButterKnife.bind(this, view);
        // Replaces the params from inflation so the root fills its parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @OnClick(R.id.btn_fingerprint_cancel)
    void onFingerprintCancel() {
        // Relies on onAttach having set the listener; the host is told of the cancel before the
        // dialog goes away.
        onFingerPrintAuthenticationListener.onFingerPrintDialogCancelled();
        dismiss();
    }

    @Override
    protected void applyStyle() {
        setStyle(1, 2131886341);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFingerprintLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() disposes every read, UI subscription and pending success timer, but unlike
        // dispose() it leaves the container open so onResume can add to it again. The readResult
        // connection is in here too, so the next onResume starts a fresh read.
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the clear in onPause: each return to the foreground rebuilds the
        // subscriptions and re-reads the key.
        setupFingerprintFlow();
    }

    private void setupFingerprintLayout() {
        // The fingerprint UI is set up only from API 23 (M) on and when the store reports secure
        // storage; otherwise the image and text keep the visibility set by the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getFingerprintAuthenticator().invoke().canStoreSecurely()) {
            imgFingerprint.setVisibility(View.VISIBLE);
            tvFingerprint.setVisibility(View.VISIBLE);
            // Animation callbacks are wired only when all four drawables exist, that is, when
            // onCreate ran with an activity.
            if (showFingerprint != null && fingerprintToCross != null && scanFingerprint != null && fingerprintToTick != null) {
                imgFingerprint.setImageDrawable(showFingerprint);
                showFingerprint.start();
                fingerprintToCross.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                    }

                    @Override
                    public void onAnimationStart(Drawable drawable) {
                        super.onAnimationStart(drawable);
                        fingerprintToCross.setTint(DeprecationUtils.getColor(getActivity(), com.ixtatia.datetimepicker.R.color.black));
                    }
                });
                scanFingerprint.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        // When the scan animation ends, success picks what follows: a tinted tick
                        // after a good read, a cross otherwise. The flag is then flipped, so after
                        // a tick it reads false again.
                        if (success) {
                            fingerprintToTick.setTint(DeprecationUtils.getColor(getActivity(), 2131099696));
                            imgFingerprint.setImageDrawable(fingerprintToTick);
                            fingerprintToTick.start();
                        } else {
                            imgFingerprint.setImageDrawable(fingerprintToCross);
                            fingerprintToCross.start();
                        }
                        success = !success;
                    }

                    @Override
                    public void onAnimationStart(Drawable drawable) {
                        super.onAnimationStart(drawable);
                    }
                });
                imgFingerprint.setImageDrawable(showFingerprint);
                showFingerprint.start();
            }
        }
    }

    public void setupFingerprintFlow() {
        // Runs only when a value is stored under "pin" and the store is secure, so a user with no
        // stored value gets no read and no subscriptions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getFingerprintSharedStorage().invoke().get("pin") != null
                && getFingerprintAuthenticator().invoke().canStoreSecurely()) {
            // Order matters. Subscribers are attached first, then connect() links the shared
            // stream to readSubject, and only then is the key pushed. Pushing it before connect
            // would lose it, and subscribing after the push could miss the first result.
            disposables.add(getFingerprintInitiationSubscription());
            disposables.add(getSuccessfulFingerprintScanSubscription());
            disposables.add(getFingerprintIconAnimationUpdateSubscription());
            disposables.add(getFingerprintAuthUpdateTextSubscription());
            disposables.add(getFingerprintAuthErrorRecoverySubscription());
            // The connection disposable goes into the same container, so onPause also stops the
            // read itself.
            disposables.add(readResult.connect());
            readSubject.onNext("pin");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Disposable getFingerprintInitiationSubscription() {
        // take(1) followed by filter starts the animation only if the very first result is READY;
        // a first result in any other state ends this subscription with no effect.
        return readResult.take(1)
                .filter(readResult -> readResult.readState == ReadState.READY)
                // If the protected store is ready, start the fingerprint animation
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(readResult -> {
                    if (showFingerprint == null) {
                        return;
                    }
                    imgFingerprint.setImageDrawable(showFingerprint);
                    showFingerprint.start();
                }, e -> Timber.tag(FingerprintDialogFragment.class.getSimpleName()).e(e));
    }

    /**
     * switchMap cancels a pending reset when a newer result arrives during the 1300 ms wait.
     * Example: a RECOVERABLE_ERROR at 0 ms shows the cross, and at 1300 ms the show animation
     * replays; if a READY arrives at 500 ms, that reset never happens. UNRECOVERABLE_ERROR is
     * never reset.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Disposable getFingerprintAuthErrorRecoverySubscription() {
        // Authorization and recoverable errors reset the fingerprint scan UI
        // to a non error state after a delay.
        return readResult.switchMap(it ->
                // Read the result and get the state
                Observable.just(it.readState)
                        // If the state has been authorization_error or recoverable_error
                        .filter(readState -> {
                            // This side effect runs for every result, not only the two error
                            // states the filter keeps, so success is cleared on each emission.
                            success = false;
                            return readState == ReadState.AUTHORIZATION_ERROR || readState == ReadState.RECOVERABLE_ERROR;
                        })
                        // Delay before we reset the state
                        .delay(1300, TimeUnit.MILLISECONDS)
        )
                // Post a show animation now we've delayed the error
                .map(readState -> showFingerprint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    // Replaces the cross that the icon subscription showed for the same error.
                    imgFingerprint.setImageDrawable(show);
                    show.start();
                }, e -> Timber.tag(FingerprintDialogFragment.class.getSimpleName()).e(e));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Disposable getFingerprintAuthUpdateTextSubscription() {
        // A message carried by the result takes precedence over the per-state string; NEEDS_AUTH
        // and READY map to the same string.
        return readResult.map(it -> {
                    if (it.message != null) return it.message;
                    switch (it.readState) {
                        case NEEDS_AUTH:
                            return getString(2131821270);
                        case UNRECOVERABLE_ERROR:
                            return getString(2131821201);
                        case AUTHORIZATION_ERROR:
                            return getString(2131821198);
                        case RECOVERABLE_ERROR:
                            return getString(2131821200);
                        case READY:
                            return getString(2131821270);
                        default:
                            // A state not listed here throws, the error handler logs it, and this
                            // subscription ends, so the text stops updating until the next
                            // onResume.
                            throw new IllegalArgumentException("Unknown state: " + it.readState);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                // Update the text
                .subscribe(tvFingerprint::setText,
                        e -> Timber.tag(FingerprintDialogFragment.class.getSimpleName()).e(e));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Disposable getFingerprintIconAnimationUpdateSubscription() {
        // Picks an animation per state: the show animation while waiting for auth, the scan
        // animation on READY, and the cross for all three error states. The error states also
        // clear success, so a later scan end shows a cross rather than a tick.
        return readResult.map(it -> {
                    switch (it.readState) {
                        case NEEDS_AUTH:
                            return showFingerprint;
                        case UNRECOVERABLE_ERROR:
                        case AUTHORIZATION_ERROR:
                        case RECOVERABLE_ERROR:
                            success = false;
                            return fingerprintToCross;
                        case READY:
                            return scanFingerprint;
                        default:
                            throw new IllegalArgumentException("Unknown state: " + it.readState);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    imgFingerprint.setImageDrawable(drawable);
                    drawable.start();
                }, e -> Timber.tag(FingerprintDialogFragment.class.getSimpleName()).e(e));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Disposable getSuccessfulFingerprintScanSubscription() {
        // skip(1) ignores the first emission; after that, only READY results that carry a value
        // count as a successful read.
        return readResult
                // Skip the initial state
                .skip(1)
                // Filter on the only meaningful state, `value` has returned
                .filter(r -> r.value != null && r.readState == ReadState.READY)
                // Get the result value
                .map(r -> r.value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    // Set before the scan animation starts, so its end callback chooses the tick.
                    success = true;
                    if (scanFingerprint == null) {
                        return;
                    }
                    imgFingerprint.setImageDrawable(scanFingerprint);
                    scanFingerprint.start();
                    // The listener gets the value decoded as UTF-8 one second later, which leaves
                    // time for the scan and tick animations. The timer is kept in disposables, so
                    // if onPause runs before it fires, the call is cancelled.
                    disposables.add(Flowable.timer(1000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(timerTick -> onFingerPrintAuthenticationListener.onFingerPrintAuthenticationCompleted(p.utf8(), false)));
                }, e -> Timber.tag(FingerprintDialogFragment.class.getSimpleName()).e(e));
    }
}
