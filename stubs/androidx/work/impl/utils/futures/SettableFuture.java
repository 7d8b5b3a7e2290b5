/*
 * Stand-in for WorkManager's settable future (see androidx/work/ListenableWorker.java).
 */
package androidx.work.impl.utils.futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Unlike WorkManager's own class, which extends its AbstractFuture and also makes setException
 * public, this one builds on androidx.concurrent's AbstractResolvableFuture, so setException stays
 * protected.
 */
public final class SettableFuture<V> extends AbstractResolvableFuture<V> {
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> future) {
        return super.setFuture(future);
    }
}
