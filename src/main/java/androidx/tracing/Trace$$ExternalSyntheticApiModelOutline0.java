/*
 * Groups static one-line helpers, each wrapping a single platform or library call: creating a
 * surface transaction, a named surface sync group or a file-system exception, and setting a decode
 * color space or a time bar's gesture-exclusion rectangles.
 */
package androidx.tracing;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.view.SurfaceControl;
import android.window.SurfaceSyncGroup;

import androidx.media3.ui.DefaultTimeBar;

import java.nio.file.FileSystemException;
import java.util.List;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static SurfaceControl.Transaction m() {
        return new SurfaceControl.Transaction();
    }

    public static SurfaceSyncGroup m(String str) {
        return new SurfaceSyncGroup(str);
    }

    public static FileSystemException m_2(String str) {
        return new FileSystemException(str);
    }

    public static void m_3() {
    }

    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        // Changes the caller's options object in place, and nothing is returned.
        options.inPreferredColorSpace = colorSpace;
    }

    public static void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }
}
