/*
 * Reads values from the application's manifest meta-data. The Bundle is cached in a static field
 * after the first successful lookup. Each typed getter casts the raw value, or returns a fallback
 * when the key is absent.
 */
package com.zennotra.micshell.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XmlUtil {

    private static Bundle metaData;

    public static String getStringValue(Context context, String key) {
        Object obj = getValue(context, key);
        if (obj != null) {
            return String.valueOf(obj);
        }

        return null;
    }

    public static boolean getBooleanValue(Context context, String key) {
        Object obj = getValue(context, key);
        if (obj != null) {
            // A value of another type, such as a string, makes this cast throw ClassCastException.
            return (Boolean) obj;
        }

        return false;
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        Object obj = getValue(context, key);
        if (obj != null) {
            // A meta-data value that is not an Integer, such as a float, makes this cast throw
            // ClassCastException.
            return (Integer) obj;
        }

        return defaultValue;
    }

    private static Object getValue(Context context, String key) {
        Bundle mataData = getMetaData(context);
        if (mataData != null) {
            return mataData.get(key);
        }

        return null;
    }

    private static Bundle getMetaData(Context context) {
        // Only a non-null Bundle is cached. If the lookup failed or the manifest has no meta-data,
        // the lookup is repeated on each call.
        if (metaData != null) {
            return metaData;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // `metaData` is null when the manifest declares no meta-data entries.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaData;
    }
}
