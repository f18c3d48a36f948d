// Stand-in for Google Play services' OptionalPendingResult (Play services is not on the host).
package com.google.android.gms.common.api;

/** A pending result that may already be done (then get() returns it at once). */
public class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    private final boolean done;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public R get() {
        if (!done) {
            throw new IllegalStateException("Result is not ready");
        }
        return result;
    }
}
