/*
 * Stand-in for WorkManager's foreground runnable (see androidx/work/ListenableWorker.java): c is its
 * future, x the worker it asks for foreground info.
 */
package androidx.work.impl.utils;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

public class WorkForegroundRunnable {
    public final SettableFuture<Void> c = SettableFuture.create();
    public final ListenableWorker x;

    public WorkForegroundRunnable(ListenableWorker worker) {
        x = worker;
    }
}
