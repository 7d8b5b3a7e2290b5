/*
 * Stand-in for CameraX's dual-camera surface processor (see androidx/camera/core/SurfaceOutput.java):
 * its renderer, GL executor and handler, the count of input surfaces, its output surfaces and the
 * two cameras' textures.
 */
package androidx.camera.core.processing.concurrent;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import androidx.camera.core.SurfaceOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class DualSurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final DualOpenGlRenderer mGlRenderer = new DualOpenGlRenderer();
    public final Executor mGlExecutor;
    public final Handler mGlHandler;
    public int mInputSurfaceCount;
    public final Map<SurfaceOutput, Surface> mOutputSurfaces = new HashMap<>();
    public SurfaceTexture mPrimarySurfaceTexture;
    public SurfaceTexture mSecondarySurfaceTexture;
    public int frames;

    public DualSurfaceProcessor(Handler glHandler) {
        mGlHandler = glHandler;
        mGlExecutor = glHandler::post;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frames++;
    }
}
