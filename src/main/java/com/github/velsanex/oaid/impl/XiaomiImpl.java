/*
 * Reads the OAID through a system ID provider class that is loaded and instantiated by reflection
 * in the constructor. supported() and doGet both depend on that step having worked. doGet calls
 * the provider's getOAID(Context) and passes a non-empty result to the getter's complete callback;
 * every failure goes to its error callback.
 */
package com.github.velsanex.oaid.impl;

import android.content.Context;

import com.github.velsanex.oaid.IGetter;
import com.github.velsanex.oaid.IOAID;
import com.github.velsanex.oaid.OAIDLog;

import java.lang.reflect.Method;

class XiaomiImpl implements IOAID {
    private final Context context;
    private Class<?> idProviderClass;
    private Object idProviderImpl;

    public XiaomiImpl(Context context) {
        this.context = context;
        // Any failure here is only logged. If forName works but newInstance fails, the class is
        // kept but the instance stays null, so supported() returns false either way.
        try {
            idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
            idProviderImpl = idProviderClass.newInstance();
        } catch (Throwable throwable) {
            OAIDLog.print(throwable);
        }
    }

    @Override
    public boolean supported() {
        return idProviderImpl != null;
    }

    @Override
    public void doGet(final IGetter getter) {
        if (idProviderClass == null || idProviderImpl == null) {
            getter.onOAIDGetError(new NullPointerException("Xiaomi IdProvider not exists"));
            return;
        }
        try {
            String oaid = invokeMethod("getOAID");
            if (oaid != null && oaid.length() > 0) {
                getter.onOAIDGetComplete(oaid);
                return;
            }
            // A null or empty ID is thrown so that it reaches the same catch as reflection
            // failures and is reported as an error.
            throw new RuntimeException("Xiaomi OAID get failed");
        } catch (Throwable throwable) {
            OAIDLog.print(throwable);
            getter.onOAIDGetError(throwable);
        }
    }

    /**
     * Looks up a public method that takes one Context and calls it on the provider instance. Any
     * failure is logged and yields null, which doGet then treats as an error.
     */
    private String invokeMethod(String methodName) {
        try {
            Method method = idProviderClass.getMethod(methodName, Context.class);
            return (String) method.invoke(idProviderImpl, context);
        } catch (Throwable throwable) {
            OAIDLog.print(throwable);
            return null;
        }
    }
}
