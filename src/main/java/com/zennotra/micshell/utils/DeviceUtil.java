/*
 * Builds a one-line JSON description of the device from platform build constants and the secure
 * settings store, for callers that pass it on as text.
 */
package com.zennotra.micshell.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    /**
     * The device's brand, model, Android version and ANDROID_ID as a JSON object string.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            // org.json's put removes a key whose value is null, so an unset ANDROID_ID leaves
            // android_id out rather than writing null.
            info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            // Only a null key or a non-finite number makes put throw; on that path the object
            // built so far is still returned.
            e.printStackTrace();
        }
        return info.toString();
    }
}
