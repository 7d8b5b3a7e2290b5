/*
 * Stand-in for WorkManager's constraint listener (see androidx/work/ListenableWorker.java).
 */
package androidx.work.impl.constraints;

public interface ConstraintListener<T> {
    void onConstraintChanged(T newValue);
}
