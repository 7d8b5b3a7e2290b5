/*
 * Stand-in for WorkManager's constraint tracker (see androidx/work/ListenableWorker.java); e is the
 * constraint's current state.
 */
package androidx.work.impl.constraints.trackers;

public class ConstraintTracker<T> {
    public T e;

    public ConstraintTracker(T initialState) {
        e = initialState;
    }
}
