/*
 * Stand-in for CameraX's camera provider (see androidx/camera/core/SurfaceOutput.java): there is no
 * camera here, so the provider is ready at once.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(new ProcessCameraProvider());
        return future;
    }
}
