/*
 * Stand-in for WorkManager's settable future (see androidx/work/ListenableWorker.java); m is
 * setFuture, as the app calls it.
 */
package androidx.work.impl.utils.futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class SettableFuture<V> extends AbstractResolvableFuture<V> {
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    /** Completes with the other future's outcome. */
    public boolean m(ListenableFuture<? extends V> future) {
        return setFuture(future);
    }
}
