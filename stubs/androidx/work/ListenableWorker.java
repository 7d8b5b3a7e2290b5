/*
 * Stand-in for WorkManager (androidx.work), whose internals the app's merged callbacks touch but the
 * served work-runtime keeps private: the worker base with the members the app calls.
 */
package androidx.work;

import android.content.Context;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext) {
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /** A worker that runs in the foreground overrides this; by default it fails. */
    public ListenableFuture<Object> getForegroundInfoAsync() {
        ResolvableFuture<Object> future = ResolvableFuture.create();
        future.setException(new IllegalStateException("This worker gives no foreground info."));
        return future;
    }
}
