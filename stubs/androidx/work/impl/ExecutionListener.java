/*
 * Stand-in for WorkManager's execution listener (see androidx/work/ListenableWorker.java).
 */
package androidx.work.impl;

import androidx.work.impl.model.WorkGenerationalId;

public interface ExecutionListener {
    void onExecuted(WorkGenerationalId id, boolean needsReschedule);
}
