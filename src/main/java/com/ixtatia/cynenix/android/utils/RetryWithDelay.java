/*
 * Maps each error from the source to a timer, whose emission makes retryWhen resubscribe, or to
 * Observable.error, which ends the stream.
 */
package com.ixtatia.cynenix.android.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: resubscribes after retryDelayMillis, at most maxRetries times (-1 retries
 * forever). After that the last error is passed on.
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int retryDelayMillis;
    private int retryCount;

    public RetryWithDelay(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            // With maxRetries 2, errors one and two raise the count to 1 and 2 and retry; the
            // third makes it 3 and passes on. At -1 the count is never raised.
            if (maxRetries == -1 || ++retryCount <= maxRetries) {
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(error);
        });
    }
}
