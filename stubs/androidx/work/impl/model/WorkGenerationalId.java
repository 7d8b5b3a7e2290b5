/*
 * Stand-in for WorkManager's work id (see androidx/work/ListenableWorker.java).
 */
package androidx.work.impl.model;

public final class WorkGenerationalId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationalId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }
}
