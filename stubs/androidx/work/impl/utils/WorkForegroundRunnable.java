/*
 * Stand-in for WorkManager's foreground runnable (see androidx/work/ListenableWorker.java): its future
 * and the worker it asks for foreground info.
 */
package androidx.work.impl.utils;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

public class WorkForegroundRunnable {
    private final SettableFuture<Void> mFuture = SettableFuture.create();
    public final ListenableWorker mWorker;

    public WorkForegroundRunnable(ListenableWorker worker) {
        mWorker = worker;
    }

    public SettableFuture<Void> getFuture() {
        return mFuture;
    }
}
