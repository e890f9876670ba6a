package com.ixtatia.cynenix.android.utils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Helper for controlled polling of the observable provided by {@link #getMethodToPoll()}.
 * After an initial delay the method is polled at a fixed interval.
 */
public abstract class PollHelper<T> {
    private static final String TAG = PollHelper.class.getSimpleName();
    //delay between polling
    private final int delay;
    //if set theres polling ongoing
    private Disposable pollSubscription;

    public PollHelper() {
        super();
        // Polling interval in ms, fixed for every instance.
        this.delay = 5000;
    }

    /**
     * The method which should be polled.
     *
     * @return a observable which returns some object
     */
    public abstract Observable<T> getMethodToPoll();

    /**
     * Creates a polling request which starts after an initial delay and repeats periodically.
     *
     * @param jobInitialDelay time in ms before the first poll
     * @param pollingInterval time in ms between the polling intervals
     * @return a new observable polling request
     */

    private Observable<T> createPollingRequest(final long jobInitialDelay, final long pollingInterval) {
        // defer builds a fresh interval for each subscription. switchMap drops a poll still in
        // flight when the next tick arrives. Results are delivered on the main thread.
        return Observable.defer(() -> Flowable.interval(jobInitialDelay, pollingInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .debounce(100, TimeUnit.MILLISECONDS)
                .toObservable()
                .switchMap(aLong -> {
                    LogUtil.d(TAG, "poll!");
                    return getMethodToPoll().retryWhen(new RetryWithDelay(-1, 5000));
                })
                .observeOn(AndroidSchedulers.mainThread())
        );
    }

    /**
     * Starting the polling with this method.
     *
     * @param initialDelay time which will first be waited before it polls (for the first time)
     * @param callback     the callback of polls
     */

    public void start(final int initialDelay, final Consumer<T> callback) {

        // Ignored while a subscription exists; call stop first to restart with a new delay or
        // callback.
        if (pollSubscription == null) {
            LogUtil.d(TAG, "start polling...");
            pollSubscription = createPollingRequest(initialDelay, delay)
                    .filter(polledObject -> polledObject != null)
                    .subscribe(
                            callback);
        }
    }

    /**
     * Stop the polling and cancel all the requests.
     */
    public void stop() {
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
            LogUtil.d(TAG, "stop polling...");
        }
        // Cleared even if already disposed, so start can subscribe again.
        pollSubscription = null;
    }
}
