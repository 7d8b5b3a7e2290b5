/*
 * Stand-in for CameraX's dual-camera renderer (see androidx/camera/core/SurfaceOutput.java): a
 * renderer draws nothing here; it keeps its output surfaces, its GL thread (a, c) and the two
 * cameras' texture names (n, o).
 */
package androidx.camera.core.processing.concurrent;

import android.view.Surface;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DualOpenGlRenderer {
    public final AtomicBoolean a = new AtomicBoolean(false);
    public Thread c;
    public int n;
    public int o;
    public final Set<Surface> outputSurfaces = new HashSet<>();

    /** Starts on the calling thread, which becomes the GL thread, with two texture names. */
    public void init(int primaryTextureName, int secondaryTextureName) {
        c = Thread.currentThread();
        n = primaryTextureName;
        o = secondaryTextureName;
        a.set(true);
    }

    public void g(Surface surface) {
        outputSurfaces.add(surface);
    }

    public void unregisterOutputSurface(Surface surface) {
        outputSurfaces.remove(surface);
    }
}
