/*
 * Stand-in for WorkManager's worker wrapper (see androidx/work/ListenableWorker.java), with the
 * future of the worker's result.
 */
package androidx.work.impl;

import androidx.work.impl.utils.futures.SettableFuture;

public class WorkerWrapper {
    public final SettableFuture<Object> mWorkerResultFuture = SettableFuture.create();
}
