/*
 * Wraps Android SharedPreferences in static typed getters and setters, with every overload that
 * omits a file name delegating to the default file SP_NAME and every getter that omits a default
 * supplying false, 0 or an empty string. Each write opens an editor, applies one change and
 * commits it synchronously. Objects are stored by Java-serializing them to bytes, Base64-encoding
 * those bytes into a string saved under the key, and read back by reversing both steps, with
 * failures turning into null.
 */
package com.gardevik.glm.mobileattendance.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences工具类
 */
public final class SpUtils {
    /**
     * Default preferences file name used by every overload that takes no spName.
     */
    private static final String SP_NAME = "com.gardevik.glm.sharePrefer";

    public static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(SP_NAME);
    }

    public static SharedPreferences getSharedPreferences(String spName) {
        // MODE_PRIVATE keeps the file readable only by this app; the context comes from
        // AppUtils.getApp().
        return AppUtils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    // -------------------- Boolean --------------------
    public static boolean getBoolean(@NonNull String key) {
        return getBoolean(SP_NAME, key);
    }

    public static boolean getBoolean(@NonNull String spName, @NonNull String key) {
        // A missing key yields false.
        return getBoolean(spName, key, false);
    }

    public static boolean getBoolean(@NonNull String spName, @NonNull String key,
                                     boolean defaultValue) {
        return getSharedPreferences(spName).getBoolean(key, defaultValue);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        putBoolean(SP_NAME, key, value);
    }

    public static void putBoolean(@NonNull String spName, @NonNull String key, boolean value) {
        // commit() writes to disk before returning and its boolean result is dropped, so the value
        // is persisted once this call ends.
        getSharedPreferences(spName).edit().putBoolean(key, value).commit();
    }

    // -------------------- Int --------------------
    public static int getInt(@NonNull String key) {
        return getInt(SP_NAME, key);
    }

    public static int getInt(@NonNull String spName, @NonNull String key) {
        // A missing key yields 0.
        return getInt(spName, key, 0);
    }

    public static int getInt(@NonNull String spName, @NonNull String key, int defaultValue) {
        return getSharedPreferences(spName).getInt(key, defaultValue);
    }

    public static void putInt(@NonNull String key, int value) {
        putInt(SP_NAME, key, value);
    }

    public static void putInt(@NonNull String spName, @NonNull String key, int value) {
        getSharedPreferences(spName).edit().putInt(key, value).commit();
    }


    // -------------------- Long --------------------
    public static long getLong(@NonNull String key) {
        return getLong(SP_NAME, key);
    }

    public static long getLong(@NonNull String spName, @NonNull String key) {
        return getLong(spName, key, 0);
    }

    /**
     * The int default is widened to long, so a default outside the int range cannot be passed
     * here.
     */
    public static long getLong(@NonNull String spName, @NonNull String key, int defaultValue) {
        return getSharedPreferences(spName).getLong(key, defaultValue);
    }

    public static void putLong(@NonNull String key, int value) {
        putLong(SP_NAME, key, value);
    }

    public static void putLong(@NonNull String spName, @NonNull String key, int value) {
        // The int value is widened to long before it is stored.
        getSharedPreferences(spName).edit().putLong(key, value).commit();
    }

    // -------------------- LongRaw --------------------
    public static void putLongRaw(@NonNull String key, Long value) {
        // The boxed Long is unboxed here, so passing null throws NullPointerException.
        getSharedPreferences(SP_NAME).edit().putLong(key, value).commit();
    }

    public static long getLongRaw(@NonNull String key) {
        return getSharedPreferences(SP_NAME).getLong(key, 0);
    }

    // -------------------- Float --------------------
    public static float getFloat(@NonNull String key) {
        return getFloat(SP_NAME, key);
    }

    public static float getFloat(@NonNull String spName, @NonNull String key) {
        return getFloat(spName, key, 0);
    }

    public static float getFloat(@NonNull String spName, @NonNull String key, float defaultValue) {
        return getSharedPreferences(spName).getFloat(key, defaultValue);
    }

    public static void putFloat(@NonNull String key, float value) {
        putFloat(SP_NAME, key, value);
    }

    public static void putFloat(@NonNull String spName, @NonNull String key, float value) {
        getSharedPreferences(spName).edit().putFloat(key, value).commit();
    }

    // -------------------- String --------------------
    public static String getString(@NonNull String key) {
        return getString(SP_NAME, key);
    }

    public static String getString(@NonNull String spName, @NonNull String key) {
        // A missing key yields an empty string, which readObject treats as no stored object.
        return getString(spName, key, "");
    }

    public static String getString(@NonNull String spName, @NonNull String key,
                                   String defaultValue) {
        return getSharedPreferences(spName).getString(key, defaultValue);
    }

    public static void putString(@NonNull String key, String value) {
        putString(SP_NAME, key, value);
    }

    public static void putString(@NonNull String spName, @NonNull String key, String value) {
        // For SharedPreferences, a null value acts like remove for this key.
        getSharedPreferences(spName).edit().putString(key, value).commit();
    }

    // -------------------- Object --------------------
    public static void saveObject(@NonNull String key, Object object) {
        saveObject(SP_NAME, key, object);
    }

    /**
     * The object must be Serializable; otherwise writeObject throws an IOException subtype, the
     * trace is printed and nothing is stored.
     */
    public static void saveObject(@NonNull String spName, @NonNull String key, Object object) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into the text; decoding with the same flag
            // restores the exact bytes.
            String string = new String(Base64.encode(bytes, Base64.DEFAULT));
            putString(spName, key, string);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(baos);
            IoUtils.close(oos);
        }
    }

    @Nullable
    public static <T> T readObject(@NonNull String key) {
        return readObject(SP_NAME, key);
    }

    @Nullable
    public static <T> T readObject(@NonNull String spName, @NonNull String key) {
        String string = getString(spName, key);
        // A missing key or an empty string returns null without touching the decoder.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        T object = null;
        // Decoding runs before the try block, so text that is not valid Base64 raises
        // IllegalArgumentException to the caller instead of returning null.
        byte[] bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            // The cast is unchecked, so a stored type that differs from T only fails where the
            // caller assigns the result.
            object = (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(bais);
            IoUtils.close(ois);
        }
        return object;
    }

    // -------------------- Other --------------------
    public static void remove(@NonNull String key) {
        remove(SP_NAME, key);
    }

    public static void remove(@NonNull String spName, @NonNull String key) {
        getSharedPreferences(spName).edit().remove(key).commit();
    }

    public static void clear(@NonNull String spName) {
        // Removes every key in the named file, not only keys written through this class.
        getSharedPreferences(spName).edit().clear().commit();
    }

}
