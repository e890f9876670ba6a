/*
 * Shows a dialog that tracks a ticket purchase and then its download, driven by TicketBookingState
 * events from the host activity. onAttach registers the fragment with either purchase activity,
 * and onTicketBooking turns each event into text and colour changes plus animators that shrink and
 * fade one view while a second animator, passed in as the first one's end action, grows and shows
 * another. onViewCreated hides the download row for one provider and picks the ticket artwork from
 * a holiday check. The three animate helpers build on one another: a basic alpha and scale
 * animator, one that sets a checkbox's state at the end, and one that starts a given animator at
 * the end.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.DirectTicketPurchaseActivity;
import com.ixtatia.cynenix.android.activities.TicketPurchaseActivity;
import com.ixtatia.cynenix.android.listeners.booking.OnTicketBookingStateChangedListener;
import com.ixtatia.cynenix.android.models.booking.TicketBookingState;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.ixtatia.cynenix.android.utils.GeneralExtensionFunctionsKt;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TicketPurchaseLoadingDialogFragment extends BaseDialogFragment implements OnTicketBookingStateChangedListener {

// region ______________________________________ FIELDS ____________________________________________

    @BindView(R.id.ticket_purchase)
    RelativeLayout ticketPurchase;
    @BindView(R.id.img_ticket_art)
    ImageView imgTicketArt;
    @BindView(R.id.ticket_download)
    RelativeLayout ticketDownload;
    @BindView(R.id.check_ticket_download)
    CheckBox checkTicketDownload;
    @BindView(R.id.check_ticket_purchase)
    CheckBox checkTicketPurchase;
    @BindView(R.id.tv_ticket_purchase)
    TextView tvTicketPurchase;
    @BindView(R.id.tv_ticket_download)
    TextView tvTicketDownload;
    @BindView(R.id.progress_ticket_purchase)
    ProgressBar progressTicketPurchase;
    @BindView(R.id.progress_ticket_download)
    ProgressBar progressTicketDownload;
    /**
     * Set in onAttach to the host activity.
     */
    public Context context;

// endregion

// region ______________________________________ METHODS ___________________________________________

    public static TicketPurchaseLoadingDialogFragment newInstance(String providerId) {
        // The key differs from the lottery dialog's key and must match the one read in
        // onViewCreated, where "hvv" is the default.
        final TicketPurchaseLoadingDialogFragment f = new TicketPurchaseLoadingDialogFragment();
        final Bundle args = new Bundle();
        args.putString("com.ixtatia.cynenix.android.activities.PROVIDER_ID", providerId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the two purchase activity types register this dialog for booking events.
        this.context = getActivity();
        if (this.context instanceof TicketPurchaseActivity) {
            ((TicketPurchaseActivity) this.context).setOnTicketBookingStateChangedListener(this);
        } else if (this.context instanceof DirectTicketPurchaseActivity) {
            ((DirectTicketPurchaseActivity) this.context).setOnTicketBookingStateChangedListener(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492969, container, false);
        ButterKnife.bind(this, view);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void applyStyle() {
        setStyle(STYLE_NO_TITLE, 2131886341);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String selectedProvider = getArguments().getString("com.ixtatia.cynenix.android.activities.PROVIDER_ID", "hvv");
        // For provider "vvs" the download row is hidden with GONE, which also removes its space
        // from the layout.
        if (selectedProvider.equals("vvs")) {
            ticketDownload.setVisibility(View.GONE);
        }

        // isHolidayTime is checked with two pairs of integer resources. If either pair returns
        // true the first image resource is used, otherwise the second.
        if (GeneralExtensionFunctionsKt.isHolidayTime(getResources().getInteger(2131361829),
                getResources().getInteger(2131361862))
                ||
                GeneralExtensionFunctionsKt.isHolidayTime(getResources().getInteger(2131361832),
                        getResources().getInteger(2131361859))) {
            imgTicketArt.setImageResource(2131623937);
        } else {
            imgTicketArt.setImageResource(2131231120);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //remove instance for touch events
        CynenixApp.Companion.clearCurrentViewClass();
    }

    public ViewPropertyAnimator animateAlphaScale(View view, long duration, float x, float y, float alpha, Interpolator interpolator) {
        // Returns a configured animator without calling start(). scaleX and scaleY take separate
        // targets.
        return view.animate().setDuration(duration).scaleX(x).scaleY(y).alpha(alpha).setInterpolator(interpolator);
    }

    public ViewPropertyAnimator animateAlphaScaleWithEndAction(View view, long duration, float x, float y, float alpha, Interpolator interpolator, boolean checked) {
        // The checked state is set only when the view is a CheckBox. Other views just animate.
        return animateAlphaScale(view, duration, x, y, alpha, interpolator).withEndAction(() -> {
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(checked);
            }
        });
    }

    public ViewPropertyAnimator animateAlphaScaleWithAnimationEndAction(View view, long duration, float x, float y, float alpha, Interpolator interpolator, ViewPropertyAnimator propertyAnimator) {
        // Passes the given animator's start as the end action of this view's animation.
        return animateAlphaScale(view, duration, x, y, alpha, interpolator).withEndAction(propertyAnimator::start);
    }

    @Override
    public void onTicketBooking(TicketBookingState event) {

        switch (event) {

            // Shows the failure text in the error colour at once and dismisses after 400 ms. Any
            // timer error is logged through Timber.
            case PURCHASE_FAILED:
                tvTicketPurchase.setText(getString(2131822701));
                tvTicketPurchase.setTextColor(ContextCompat.getColor(getActivity(), 2131099699));
                Flowable.timer(400, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((duration) -> dismiss(), throwable -> Timber.e(throwable, "Timer failed"));
                break;

            case PURCHASED:
                tvTicketPurchase.setTextColor(DeprecationUtils.getColor(getActivity(), 2131099708));
                // The purchase progress bar goes to half scale and zero alpha over 100 ms, and the
                // nested animator brings the purchase checkbox to full scale and alpha over 200 ms
                // and checks it at the end.
                animateAlphaScaleWithAnimationEndAction(progressTicketPurchase, 100, .5f, .5f, 0f,
                        new AccelerateInterpolator(),
                        animateAlphaScaleWithEndAction(checkTicketPurchase, 200, 1f, 1f, 1f,
                                new AccelerateInterpolator(), true))
                        .start();
                break;

            case ABORTED:
                // Closes at once without any animation.
                dismiss();
                break;

            case DOWNLOAD_STARTED:
                tvTicketDownload.setTextColor(ContextCompat.getColor(getContext(), 2131099706));
                tvTicketDownload.setText(getString(2131821729));
                // Reverses the usual direction: the download checkbox shrinks and fades while the
                // download progress bar grows in. The checkbox's checked state is left unchanged.
                animateAlphaScaleWithAnimationEndAction(checkTicketDownload, 100, .5f, .5f, 0f,
                        new AccelerateInterpolator(),
                        animateAlphaScale(progressTicketDownload, 200, 1f, 1f, 1f,
                                new AccelerateInterpolator()))
                        .start();
                break;

            case DOWNLOAD_FAILED:
                // Shows the download checkbox again but unchecks it at the end, and the row text
                // switches to the failure wording and colour.
                animateAlphaScaleWithAnimationEndAction(progressTicketDownload, 100, .5f, .5f, 0f,
                        new AccelerateInterpolator(),
                        animateAlphaScaleWithEndAction(checkTicketDownload, 200, 1f, 1f, 1f,
                                new AccelerateInterpolator(), false))
                        .start();
                tvTicketDownload.setTextColor(ContextCompat.getColor(getContext(), 2131099699));
                tvTicketDownload.setText(getString(2131821152));
                break;

            case DOWNLOADED:
                tvTicketDownload.setTextColor(DeprecationUtils.getColor(getActivity(), 2131099708));
                // Same shape as PURCHASED, but both steps take 50 ms and act on the download row.
                animateAlphaScaleWithAnimationEndAction(progressTicketDownload, 50, .5f, .5f, 0f,
                        new AccelerateInterpolator(),
                        animateAlphaScaleWithEndAction(checkTicketDownload, 50, 1f, 1f, 1f,
                                new AccelerateInterpolator(), true))
                        .start();
                break;
        }
    }
// endregion
}
