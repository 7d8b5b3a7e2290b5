/*
 * Stand-in for CameraX (androidx.camera), which cannot be had here with these members open and
 * needs a GL renderer: a surface output with the members the app calls.
 */
package androidx.camera.core;

import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public interface SurfaceOutput {
    /** The surface to draw into; the listener hears when it must be let go. */
    Surface getSurface(Executor executor, Consumer<Event> listener);

    void close();

    final class Event {
    }
}
