/*
 * Reports how many pixels a display cutout covers at the top of a window, so content can be placed
 * below it, through one shared instance.
 */
package com.zennotra.micshell.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

public class NotchTools {
    /**
     * Built eagerly when the class loads, so every call to getFullScreenTools returns this same
     * object.
     */
    private static final NotchTools sFullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return sFullScreenTools;
    }

    /**
     * The display cutout's top inset in pixels, 0 without a cutout or before API 28.
     */
    public int getNotchHeight(Activity activity, Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        // Root insets are null while the decor view is not attached to a window, so that case also
        // gives 0, the same as a missing cutout.
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
