/*
 * Numbers each error, then either waits and resubscribes or passes the error on.
 */
package com.alvavex.readerlib.http;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * For retryWhen: a request that fails to connect or times out is sent again up to three times,
 * after 1, 2 and 3 seconds. Any other error, or the fourth network failure, is passed on.
 */
public class RetryWhenNetworkException implements Func1<Observable<? extends Throwable>, Observable<?>> {

    /**
     * Three retries; the first wait is 1000 ms and each later wait is 1000 ms longer.
     */
    private final int count = 3;
    private final long delay = 1000;
    private final long increaseDelay = 1000;

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        // range(1, count + 1) yields 1 to 4, so each of up to four errors is paired with its
        // attempt number.
        return errors.zipWith(Observable.range(1, count + 1), new Func2<Throwable, Integer, Attempt>() {
            @Override
            public Attempt call(Throwable throwable, Integer index) {
                return new Attempt(throwable, index);
            }
        }).flatMap(new Func1<Attempt, Observable<?>>() {
            @Override
            public Observable<?> call(Attempt attempt) {
                Throwable e = attempt.throwable;
                boolean network = e instanceof ConnectException
                        || e instanceof SocketTimeoutException
                        || e instanceof TimeoutException;
                // Only network errors numbered 1 to 3 wait. The fourth error, or any other kind of
                // error at any attempt, ends the retries.
                if (network && attempt.index <= count) {
                    // The wait for attempt i is 1000 + (i - 1) * 1000 ms, which gives 1000, 2000
                    // and 3000 ms.
                    return Observable.timer(delay + (attempt.index - 1) * increaseDelay, TimeUnit.MILLISECONDS);
                }
                return Observable.error(e);
            }
        });
    }

    private static class Attempt {
        final Throwable throwable;
        final int index;

        Attempt(Throwable throwable, int index) {
            this.throwable = throwable;
            this.index = index;
        }
    }
}
