/*
 * Stand-in for CameraX's dual-camera surface processor (see androidx/camera/core/SurfaceOutput.java):
 * a its renderer, c and d its GL executor and handler, e the count of input surfaces, h its output
 * surfaces, i and j the two cameras' textures.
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
    public final DualOpenGlRenderer a = new DualOpenGlRenderer();
    public final Executor c;
    public final Handler d;
    public int e;
    public final Map<SurfaceOutput, Surface> h = new HashMap<>();
    public SurfaceTexture i;
    public SurfaceTexture j;
    public int frames;

    public DualSurfaceProcessor(Handler glHandler) {
        d = glHandler;
        c = glHandler::post;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frames++;
    }
}
