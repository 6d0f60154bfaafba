/*
 * Checks that the id source built on IdProviderImpl reports the provider's id, an error for an
 * empty id, and unsupported plus an error when the provider cannot be created.
 */
package com.github.velsanex.oaid.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.id.impl.IdProviderImpl;
import com.github.velsanex.oaid.IGetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XiaomiImplTest {

    /**
     * The builder is read as soon as doGet returns, so the test relies on doGet calling the getter
     * before returning; a later callback would leave the result empty.
     */
    private static String get(XiaomiImpl impl) {
        StringBuilder result = new StringBuilder();
        impl.doGet(new IGetter() {
            public void onOAIDGetComplete(String oaid) {
                result.append("id ").append(oaid);
            }

            public void onOAIDGetError(Throwable error) {
                result.append("error ").append(error.getMessage());
            }
        });
        return result.toString();
    }

    @Test
    public void reportsTheIdOrTheError() {
        // The provider flags are static, so they are set here rather than assumed from an earlier
        // test.
        IdProviderImpl.present = true;
        IdProviderImpl.oaid = "oaid-1";
        XiaomiImpl impl = new XiaomiImpl(RuntimeEnvironment.getApplication());
        assertTrue(impl.supported());
        assertEquals("id oaid-1", get(impl));
        // The same instance is reused: an empty id reaches onOAIDGetError instead of being passed
        // on as an id.
        IdProviderImpl.oaid = "";
        assertEquals("error Xiaomi OAID get failed", get(impl));

        // Cleared before a new instance is built, so the instance meets a provider whose
        // constructor throws.
        IdProviderImpl.present = false;
        impl = new XiaomiImpl(RuntimeEnvironment.getApplication());
        assertFalse(impl.supported());
        assertEquals("error Xiaomi IdProvider not exists", get(impl));
    }
}
