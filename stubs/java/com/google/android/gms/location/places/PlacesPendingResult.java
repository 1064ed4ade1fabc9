// Stand-in for the old Places API (its pending results): computes the result on the thread that awaits it or sets a callback.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

final class PlacesPendingResult<R extends Result> extends PendingResult<R> {
    private final Callable<R> task;
    private R result;
    private boolean canceled;

    PlacesPendingResult(Callable<R> task) {
        this.task = task;
    }

    @Override
    public synchronized R await() {
        if (result == null) {
            try {
                result = task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /** The timeout is left to the HTTP client. */
    @Override
    public R await(long time, TimeUnit unit) {
        return await();
    }

    /** The callback runs later on the main thread, as with a client built on the main looper. */
    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        final R r = await();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onResult(r);
                }
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
