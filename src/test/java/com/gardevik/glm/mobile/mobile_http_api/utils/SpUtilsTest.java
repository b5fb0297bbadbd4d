/*
 * Checks that SpUtils getters return the caller's default for keys never written, and that once a
 * long is written with putLong, its value is returned instead of the default.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {
    @Test
    public void missingKeysReadAsTheGivenDefault() {
        assertEquals(7L, SpUtils.getLong(SpUtils.SP_NAME, "NO_SUCH_LONG", 7));
        assertEquals(2.5f, SpUtils.getFloat(SpUtils.SP_NAME, "NO_SUCH_FLOAT", 2.5f), 0f);
        assertEquals("x", SpUtils.getString(SpUtils.SP_NAME, "NO_SUCH_STRING", "x"));
        SpUtils.putLong("SOME_LONG", 42L);
        // Same default of 7 as above, but the key now exists, so 42 is returned.
        assertEquals(42L, SpUtils.getLong(SpUtils.SP_NAME, "SOME_LONG", 7));
    }
}
