/*
 * Stand-in for WorkManager's worker wrapper (see androidx/work/ListenableWorker.java); s1 is the
 * future of the worker's result.
 */
package androidx.work.impl;

import androidx.work.impl.utils.futures.SettableFuture;

public class WorkerWrapper {
    public final SettableFuture<Object> s1 = SettableFuture.create();
}
