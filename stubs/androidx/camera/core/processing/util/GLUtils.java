/*
 * Stand-in for CameraX's GL checks (see androidx/camera/core/SurfaceOutput.java).
 */
package androidx.camera.core.processing.util;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GLUtils {
    /** Throws unless the renderer's initialized state is the expected one. */
    public static void checkInitializedOrThrow(AtomicBoolean initialized, boolean expected) {
        if (initialized.get() != expected) {
            throw new IllegalStateException(expected ? "The renderer is not initialized." : "The renderer is already initialized.");
        }
    }

    /** Throws unless this is the GL thread. */
    public static void checkGlThreadOrThrow(Thread glThread) {
        if (Thread.currentThread() != glThread) {
            throw new IllegalStateException("Not on the GL thread.");
        }
    }
}
