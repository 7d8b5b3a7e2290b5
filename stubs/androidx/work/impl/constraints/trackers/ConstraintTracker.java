/*
 * Stand-in for WorkManager's constraint tracker (see androidx/work/ListenableWorker.java), holding the
 * constraint's current state.
 */
package androidx.work.impl.constraints.trackers;

public class ConstraintTracker<T> {
    private T currentState;

    public ConstraintTracker(T initialState) {
        currentState = initialState;
    }

    public T getState() {
        return currentState;
    }
}
