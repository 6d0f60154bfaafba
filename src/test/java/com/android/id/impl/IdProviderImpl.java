/*
 * Lets a test choose whether this id provider can be created and which id it returns. Both
 * settings are static and stay in force across tests until reassigned.
 */
package com.android.id.impl;

import android.content.Context;

/** The Xiaomi id provider of a test device: present, absent, or present without an id. */
public class IdProviderImpl {
    public static boolean present = true;
    public static String oaid;

    public IdProviderImpl() {
        if (!present) {
            // An absent provider fails at construction, before any id is asked for.
            throw new IllegalStateException("no id provider on this device");
        }
    }

    public String getOAID(Context context) {
        return oaid;
    }
}
