/*
 * Static helper that lets cleanup code close a resource without a try block of its own.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a RuntimeException thrown by close still reaches the
            // caller.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
