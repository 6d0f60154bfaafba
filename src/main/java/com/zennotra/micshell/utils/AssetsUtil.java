/*
 * Answers questions about bundled assets for other code: whether a path exists, and its text, read
 * through FileUtil.
 */
package com.zennotra.micshell.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * True when an asset file or folder of that name exists. A folder is found by its listing, a
     * file by opening it.
     */
    public static boolean fileExists(Context context, String name) {
        try {
            // A folder lists its children. A file, a missing path and an empty folder all list
            // nothing, so they fall through to the open below.
            String[] list = context.getAssets().list(name);
            if (list != null && list.length > 0) {
                return true;
            }
            // Opening succeeds only for a file. A missing path or an empty folder throws here, so
            // both are reported as absent.
            context.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The asset's text as UTF-8, or "" when it cannot be read.
     */
    public static String readFile(Context context, String path) {
        try (InputStream is = context.getAssets().open(path)) {
            return FileUtil.read(is);
        } catch (IOException e) {
            // Unlike FileUtil.read(File), which returns null, a failure here returns an empty
            // string.
            return "";
        }
    }
}
