/*
 * Reads two identifying strings for the running app: the DL_CHANNEL_ID meta-data value and the
 * version name of the installed package.
 */
package com.zennotra.micshell.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class BuglyChannelUtil {

    /**
     * The channel id from the app's meta-data, the same key the channel SDK reads.
     */
    public static String getBuglyChannel(Context context) {
        return XmlUtil.getStringValue(context, "DL_CHANNEL_ID");
    }

    public static String getBuglyAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup of the app's own package name failing is only logged, and the caller gets
            // an empty string.
            e.printStackTrace();
            return "";
        }
    }
}
