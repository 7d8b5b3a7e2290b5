/*
 * Stand-in for CameraX's surface request (see SurfaceOutput.java): the requested size and whether
 * the request is for the primary camera; provideSurface answers it.
 */
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class SurfaceRequest {
    private final Size mResolution;
    private final boolean mIsPrimary;
    public Surface surface;
    private Executor executor;
    private Consumer<Result> resultListener;

    public SurfaceRequest(Size resolution, boolean isPrimary) {
        mResolution = resolution;
        mIsPrimary = isPrimary;
    }

    public Size getResolution() {
        return mResolution;
    }

    public boolean isPrimary() {
        return mIsPrimary;
    }

    public void provideSurface(Surface surface, Executor executor, Consumer<Result> resultListener) {
        this.surface = surface;
        this.executor = executor;
        this.resultListener = resultListener;
    }

    /** The camera is done with the surface: its provider hears so on its executor. */
    public void close() {
        executor.execute(() -> resultListener.accept(new Result()));
    }

    public static final class Result {
    }
}
