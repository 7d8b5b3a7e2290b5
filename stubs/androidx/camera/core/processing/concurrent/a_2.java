/*
 * Stand-in for a CameraX lambda class (see androidx/camera/core/SurfaceOutput.java): once the camera
 * is done with an input surface, the texture and surface are released and the count goes down.
 */
package androidx.camera.core.processing.concurrent;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;

public final class a_2 implements Consumer<SurfaceRequest.Result> {
    private final DualSurfaceProcessor processor;
    private final SurfaceTexture texture;
    private final Surface surface;

    public a_2(DualSurfaceProcessor processor, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(SurfaceRequest.Result result) {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        processor.mInputSurfaceCount--;
    }
}
