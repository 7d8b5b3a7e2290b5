/*
 * Stand-in for CameraX's dual-camera renderer (see androidx/camera/core/SurfaceOutput.java): a
 * renderer draws nothing here; it keeps its output surfaces, its GL thread and the two cameras'
 * texture names.
 */
package androidx.camera.core.processing.concurrent;

import android.view.Surface;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DualOpenGlRenderer {
    public final AtomicBoolean mInitialized = new AtomicBoolean(false);
    public Thread mGlThread;
    public int mPrimaryExternalTextureId;
    public int mSecondaryExternalTextureId;
    public final Set<Surface> outputSurfaces = new HashSet<>();

    /** Starts on the calling thread, which becomes the GL thread, with two texture names. */
    public void init(int primaryTextureName, int secondaryTextureName) {
        mGlThread = Thread.currentThread();
        mPrimaryExternalTextureId = primaryTextureName;
        mSecondaryExternalTextureId = secondaryTextureName;
        mInitialized.set(true);
    }

    public void registerOutputSurface(Surface surface) {
        outputSurfaces.add(surface);
    }

    public void unregisterOutputSurface(Surface surface) {
        outputSurfaces.remove(surface);
    }
}
