/*
 * Looks up resource ids by name at runtime in the app's own package, for layouts, view ids and
 * styles, so callers need no generated R constants.
 */
package com.zennotra.micshell.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesUtil {

    public static int getLayoutId(Context context, String resName) {
        return getId(context, "layout", resName);
    }

    public static int getViewId(Context context, String resName) {
        return getId(context, "id", resName);
    }

    public static int getStyleId(Context context, String resName) {
        return getId(context, "style", resName);
    }

    private static int getId(Context context, String defType, String resName) {
        Resources resources = context.getResources();
        // Returns 0 when no resource has this name and type.
        return resources.getIdentifier(resName, defType, context.getPackageName());
    }
}
