/*
 * Stand-in for WorkManager's processor (see androidx/work/ListenableWorker.java): tells its
 * listeners that a work has run.
 */
package androidx.work.impl;

import androidx.work.impl.model.WorkGenerationalId;

import java.util.ArrayList;
import java.util.List;

public class Processor {
    private final List<ExecutionListener> outerListeners = new ArrayList<>();

    public void addExecutionListener(ExecutionListener listener) {
        outerListeners.add(listener);
    }

    /** The work has run; each listener hears of it. */
    public void runOnExecuted(WorkGenerationalId id, boolean needsReschedule) {
        for (ExecutionListener listener : new ArrayList<>(outerListeners)) {
            listener.onExecuted(id, needsReschedule);
        }
    }
}
