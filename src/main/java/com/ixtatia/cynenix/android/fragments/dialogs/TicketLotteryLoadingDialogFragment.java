/*
 * Shows a dialog that plays a chain of GIF animations while a ticket lottery runs, and then shows
 * a won or lost result before it closes itself. The host purchase activity registers the fragment
 * as its listener in onAttach, and each TicketLotteryState it reports goes into a PublishSubject
 * that onCreate creates. A consumer on the main thread turns each state into a timed step. The
 * fragment emits LOTTERY_START itself in onCreateView, and that step emits LOTTERY_ONGOING, so the
 * intro and loop animations play without outside input. onCreateView relies on loadGifResources
 * having run in onCreate, and onDestroy disposes the subject subscription.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.DirectTicketPurchaseActivity;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.TicketPurchaseActivity;
import com.ixtatia.cynenix.android.listeners.booking.OnTicketLotteryStateChangeListener;
import com.ixtatia.cynenix.android.models.booking.TicketLotteryState;
import com.ixtatia.cynenix.android.utils.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TicketLotteryLoadingDialogFragment extends BaseDialogFragment implements OnTicketLotteryStateChangeListener {

// region ______________________________________ FIELDS ____________________________________________

    @BindView(R.id.cont_ticket_lottery)
    LinearLayout contTicketLottery;
    @BindView(R.id.gif_ticket_lottery)
    GifImageView gifImageView;
    @BindView(R.id.tv_ticketlottery_title)
    TextView tvLotteryTitle;
    @BindView(R.id.tv_ticketlottery_message)
    TextView tvLotteryMessage;
    @BindView(R.id.tv_ticketlottery_good_luck)
    TextView tvLotteryGoodLuck;

    /**
     * Subscription of the consumer to the state subject, kept so that onDestroy can dispose it.
     */
    Disposable subLotteryStates;
    /**
     * Carries the states forwarded by the host activity and also the LOTTERY_START and
     * LOTTERY_ONGOING states the fragment emits itself. A PublishSubject delivers only the items
     * emitted after the subscription made in onCreate.
     */
    PublishSubject<TicketLotteryState> pubSubLotteryStates;
    /**
     * The intro GIF, the repeating middle GIF, and the ending GIFs for a win and a loss, all
     * filled by loadGifResources.
     */
    GifDrawable gifLotteryStart, gifLotteryMiddleLoop, gifLotteryEndPositive, gifLotteryEndNegative;
    /**
     * Set in onAttach to the host activity.
     */
    public Context context;

// endregion

// region ______________________________________ METHODS ___________________________________________

    public static TicketLotteryLoadingDialogFragment newInstance(String providerId) {
        // The provider id is stored under the key that onViewCreated reads back, and "ssb" is used
        // there when it is missing.
        final TicketLotteryLoadingDialogFragment f = new TicketLotteryLoadingDialogFragment();
        final Bundle args = new Bundle();
        args.putString("com.ixtatia.cynenix.android.PROVIDER_ID", providerId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only TicketPurchaseActivity and DirectTicketPurchaseActivity get the listener set. Under
        // any other host, outside states never arrive, so only the self-emitted START and ONGOING
        // steps run.
        this.context = getActivity();
        if (this.context instanceof TicketPurchaseActivity) {
            ((TicketPurchaseActivity) this.context).setOnTicketLotteryStateChangeListener(this);
        } else if (this.context instanceof DirectTicketPurchaseActivity) {
            ((DirectTicketPurchaseActivity) this.context).setOnTicketLotteryStateChangeListener(this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load Gif resources
        loadGifResources();

        // Set up observer pattern for lottery state changes
        pubSubLotteryStates = PublishSubject.create();
        // observeOn makes the consumer run on the main thread whatever thread calls onNext, so it
        // can touch views.
        subLotteryStates = pubSubLotteryStates.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(getLotteryStateChangeObserver());     // Subscriber: Event stream

        // Looks the container up in the activity's view hierarchy. If it is not found there,
        // onResume looks it up again in the fragment's own view.
        setContainerView(getActivity().findViewById(R.id.cont_ticket_lottery));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492968, container, false);
        // Fills the annotated view fields, so it must run before gifLotteryStart is put into
        // gifImageView below.
        ButterKnife.bind(this, view);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Explicitly stop GIF to show first frame.
        gifLotteryStart.stop();
        // The intro GIF stays frozen on its first frame until the LOTTERY_START timer starts it
        // 500 ms later.
        gifImageView.setImageDrawable(gifLotteryStart);

        // Start loading indicator
        pubSubLotteryStates.onNext(TicketLotteryState.LOTTERY_START);

        return view;
    }

    /**
     * Loads all Gif resource files.
     */
    private void loadGifResources() {
        // All four drawables share one try block. The first IOException skips the drawables after
        // it, and the exception is only logged.
        try {
            gifLotteryStart = new GifDrawable(getResources(), 2131230817);
            gifLotteryMiddleLoop = new GifDrawable(getResources(), 2131230816);
            gifLotteryEndPositive = new GifDrawable(getResources(), 2131230815);
            gifLotteryEndNegative = new GifDrawable(getResources(), 2131230814);
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Subscriber: Lottery State Stream
     *
     * @return Returns action of the subscription on the stream.
     */
    private Consumer<TicketLotteryState> getLotteryStateChangeObserver() {

        // Each case schedules a one-shot timer whose callback runs on the main thread. These timer
        // subscriptions are separate from subLotteryStates. States not listed in the switch have
        // no effect.
        return state -> {
            switch (state) {

                // After 500 ms the intro GIF starts and LOTTERY_ONGOING is emitted, which feeds
                // the next case through the same subject.
                case LOTTERY_START:
                    // Delay on purpose for final apperance effect of the dialog
                    Flowable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((duration) -> {
                                gifLotteryStart.start();
                                pubSubLotteryStates.onNext(TicketLotteryState.LOTTERY_ONGOING);
                            });
                    break;

                case LOTTERY_ONGOING:
                    // The loop GIF replaces the intro 370 ms after ONGOING is handled, which is
                    // 500 + 370 = 870 ms after LOTTERY_START. A loop count of 65535 keeps it
                    // repeating until an ending GIF replaces it.
                    Flowable.timer(370, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((duration) -> {
                                gifLotteryMiddleLoop.setLoopCount(65535);
                                gifLotteryStart.setSpeed(1.2f);
                                gifImageView.setImageDrawable(gifLotteryMiddleLoop);
                            });
                    break;

                // A win waits 2000 ms, then plays the positive ending at 0.6 speed and queues the
                // final texts.
                case LOTTERY_WON:
                    // Show positive end for the lottery dialog
                    Flowable.timer(2000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((duration) -> {
                                gifLotteryEndPositive.setSpeed(0.6f);
                                gifImageView.setImageDrawable(gifLotteryEndPositive);
                                // The text delay is the GIF's duration plus 1100 ms. For a 1500 ms
                                // GIF the texts appear 2600 ms after the swap and dismissal
                                // follows 2000 ms later, which is 6600 ms after LOTTERY_WON
                                // arrives.
                                setFinalText(gifLotteryEndPositive.getDuration() + 1100, 2131822442, 2131822441);
                            });
                    break;

                // Same timing as the win branch, but with the negative ending GIF and the loss
                // texts.
                case LOTTERY_LOST:
                    // Show negative end for the lottery dialog
                    Flowable.timer(2000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((duration) -> {
                                gifLotteryEndNegative.setSpeed(0.6f);
                                gifImageView.setImageDrawable(gifLotteryEndNegative);
                                setFinalText(gifLotteryEndNegative.getDuration() + 1100, 2131822438, 2131822437);
                            });
                    break;

                // The failure text and colour are applied at once, since the consumer is already
                // on the main thread. The clearing of the message and the dismissal 400 ms later
                // then follow on Flowable.timer's default computation scheduler.
                case PURCHASE_FAILED:
                    tvLotteryTitle.setText(getString(2131822701));
                    tvLotteryTitle.setTextColor(ContextCompat.getColor(getActivity(), 2131099699));
                    tvLotteryMessage.setText("");
                    Flowable.timer(400, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((duration) -> dismiss());
                    break;
            }
        };
    }

    /**
     * Accepts string resource ids: [0]: headline [1]: content
     *
     * @param textResources String resource ids. [0]: headline [1]: content
     */
    private void setFinalText(long delayInMillisec, int... textResources) {
        // textResources must hold at least two ids, the headline first and then the message. Fewer
        // ids throw inside the timer callback.
        Flowable.timer(delayInMillisec, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((duration) -> {
                    tvLotteryTitle.setText(textResources[0]);
                    tvLotteryMessage.setText(textResources[1]);
                    // INVISIBLE hides the view but keeps its space in the layout.
                    tvLotteryGoodLuck.setVisibility(View.INVISIBLE);
                    // Schedules the close 2000 ms after the final texts appear.
                    dismissDialog(2000);
                });
    }

    private void dismissDialog(long delayInMillisec) {
        // Both the success path and the error path call dismiss only when isAdded() is true, so a
        // timer that fires after the fragment has left its activity does nothing.
        Flowable.timer(delayInMillisec, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(duration -> {
                        if (isAdded()) {
                            dismiss();
                        }
                }, throwable -> {
                    if (isAdded()) {
                        dismiss();
                    }
                });
    }

    /**
     * Has an empty body, but binding sets a click listener on the container, which makes it
     * clickable and lets it take taps.
     */
    @OnClick(R.id.cont_ticket_lottery)
    void onContClick() {
    }

    /**
     * Likewise takes taps on the GIF view without any effect.
     */
    @OnClick(R.id.gif_ticket_lottery)
    void onGifClicked() {
    }

    @Override
    protected void applyStyle() {
        // The dialog has no title bar and uses the theme resource passed as the second argument.
        setStyle(STYLE_NO_TITLE, 2131886341);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receive all arguments used for all lottery dialog calls
        String providerId = getArguments().getString("com.ixtatia.cynenix.android.PROVIDER_ID", "ssb");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup if able to perform touch events
        if (getContainerView() == null) {
            // Falls back to the fragment's own view when onCreate found no container in the
            // activity.
            setContainerView(getView().findViewById(R.id.cont_ticket_lottery));
        }
        // Registers the container with MainActivity.class while the dialog is visible, and onPause
        // clears it again.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), MainActivity.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove instance for touch events.
        CynenixApp.Companion.clearCurrentViewClass();
    }

    @Override
    public void onDestroy() {
        // Ends delivery to the consumer. Any later onTicketLotteryStateChange goes into a subject
        // with no subscriber.
        subLotteryStates.dispose();
        super.onDestroy();
    }

    @Override
    public void onTicketLotteryStateChange(TicketLotteryState state) {
        // Entry point for the host activity. It pushes the state into the subject, and the
        // consumer then handles it on the main thread.
        pubSubLotteryStates.onNext(state);
    }
}
// endregion
