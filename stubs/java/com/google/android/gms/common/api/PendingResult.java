// Stand-in for Google Play services' PendingResult (Play services is not on the host): a result delivered later.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Holds a result worked out when the call was made; callbacks get it on the main looper. */
public class PendingResult<R extends Result> {
    protected final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
