/*
 * Stand-in for a CameraX lambda class (see androidx/camera/core/SurfaceOutput.java): when an output
 * surface must be let go, the output is closed and its surface leaves the processor and renderer.
 */
package androidx.camera.core.internal;

import android.view.Surface;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.core.util.Consumer;

public final class a_2 implements Consumer<SurfaceOutput.Event> {
    private final DualSurfaceProcessor processor;
    private final SurfaceOutput output;

    public a_2(int kind, DualSurfaceProcessor processor, SurfaceOutput output) {
        this.processor = processor;
        this.output = output;
    }

    @Override
    public void accept(SurfaceOutput.Event event) {
        output.close();
        Surface surface = processor.mOutputSurfaces.remove(output);
        if (surface != null) {
            processor.mGlRenderer.unregisterOutputSurface(surface);
        }
    }
}
