/*
 * Stand-in for CameraX's surface request (see SurfaceOutput.java): b is the requested size and f
 * whether the request is for the primary camera; provideSurface answers it.
 */
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class SurfaceRequest {
    public final Size b;
    public final boolean f;
    public Surface surface;
    private Executor executor;
    private Consumer<Result> resultListener;

    public SurfaceRequest(Size resolution, boolean isPrimary) {
        b = resolution;
        f = isPrimary;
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
