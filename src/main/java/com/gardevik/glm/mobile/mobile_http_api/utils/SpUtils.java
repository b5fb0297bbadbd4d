/*
 * Wraps one lazily created PreferenceStore with typed get and put helpers, plus helpers that store
 * Java-serialized objects as Base64 strings. Every overload that takes a store name passes it to
 * getSharedPreferences, which ignores it and returns the same store, so all keys share one
 * namespace. Shorter overloads fill in SP_NAME and defaults of empty string, 0, 0.0F or false.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import android.text.TextUtils;
import android.util.Base64;

import preferences.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SpUtils {
    public static final String SP_NAME = "com.gardevik.glm.sharePrefer";
    /**
     * Shared by every method; stays null until the first call to getInstance or
     * getSharedPreferences builds it from the application object.
     */
    static PreferenceStore appPreferences;

    public static PreferenceStore getInstance() {
        if (SpUtils.appPreferences == null) {
            appPreferences = new PreferenceStore(AppUtils.getApp());
        }
        return appPreferences;
    }

    /**
     * The spName argument is not used; every name maps to the same store instance.
     */
    public static PreferenceStore getSharedPreferences(String spName) {
        if (appPreferences == null) {
            appPreferences = new PreferenceStore(AppUtils.getApp());
        }
        return appPreferences;
    }

    public static PreferenceStore getSharedPreferences() {
        return getSharedPreferences(SP_NAME);
    }

    /**
     * 根据Key从SharedPreferences中读取对象
     */
    public static <T> T readObject(String spName, String key) {
        // Reverses saveObject: the stored string is Base64-decoded and read back with Java
        // deserialization. An empty or missing value returns null, and any decode or class failure
        // is printed and also yields null.
        String objBase64 = getString(spName, key);

        if (TextUtils.isEmpty(objBase64)) {
            return null;
        } else {
            byte[] base64Bytes = Base64.decode(objBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked, so a wrong T shows up as ClassCastException at the
                // caller's assignment, not here.
                return (T) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(bais);
                IoUtils.close(ois);
            }
        }
        return null;
    }

    public static <T> T readObject(String key) {
        return readObject(SP_NAME, key);
    }


    /**
     * Serializes the object, Base64-encodes it with DEFAULT flags and stores the text under the
     * key. An object that cannot be serialized throws an IOException, which is printed and leaves
     * the key unchanged.
     */
    public static void saveObject(String spName, String key, Object obj) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String objBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            putString(spName, key, objBase64);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(baos);
            IoUtils.close(oos);
        }
    }

    public static void saveObject(String key, Object obj) {
        saveObject(SP_NAME, key, obj);
    }

    public static String getString(String key) {
        return getString(SP_NAME, key);
    }

    public static String getString(String spName, String key, String defaultValue) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static String getString(String spName, String key) {
        // A missing key reads as an empty string, which readObject treats as no object.
        return getString(spName, key, "");
    }


    public static void putString(String key, String value) {
        putString(SP_NAME, key, value);
    }

    public static void putString(String spName, String key, String value) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        sharedPreferences.putString(key, value);
    }


    public static int getInt(String spName, String key, int defaultValue) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static int getInt(String key) {
        // A missing key reads as 0.
        return getInt(SP_NAME, key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt(SP_NAME, key, defaultValue);
    }

    public static void putInt(String spName, String key, int value) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        sharedPreferences.putInt(key, value);
    }

    public static void putInt(String key, int value) {
        putInt(SP_NAME, key, value);
    }




    public static boolean getBoolean(String spName, String key, boolean defaultValue) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String spName, String key) {
        return getBoolean(spName, key, false);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(SP_NAME, key);
    }

    public static void putBoolean(String spName, String key, boolean value) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        sharedPreferences.putBoolean(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(SP_NAME, key, value);
    }


    /**
     * The default is declared int and widened to long when passed on.
     */
    public static long getLong(String spName, String key, int defaultValue) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static long getLong(String spName, String key) {
        return getLong(spName, key, 0);
    }

    public static long getLong(String key) {
        return getLong(SP_NAME, key);
    }

    public static void putLong(String spName, String key, long value) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        sharedPreferences.putLong(key, value);
    }

    public static void putLong(String key, long value) {
        putLong(SP_NAME, key, value);
    }

    /**
     * Same lookup as getLong(key): the one shared store, with default 0.
     */
    public static long getLongRaw(String key) {
        return getSharedPreferences(SP_NAME).getLong(key, 0L);
    }

    /**
     * The boxed Long is unboxed when passed on, so a null value throws NullPointerException.
     */
    public static void putLongRaw(String key, Long value) {
        getSharedPreferences(SP_NAME).putLong(key, value);
    }


    public static float getFloat(String spName, String key, float defaultValue) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public static float getFloat(String spName, String key) {
        return getFloat(spName, key, 0.0F);
    }

    public static float getFloat(String key) {
        return getFloat(SP_NAME, key);
    }

    public static void putFloat(String spName, String key, float value) {
        PreferenceStore sharedPreferences = getSharedPreferences(spName);
        sharedPreferences.putFloat(key, value);
    }

    public static void putFloat(String key, float value) {
        putFloat(SP_NAME, key, value);
    }


    /**
     * 清空SharedPreferences
     */
    public static void clear(String spName) {
        // Every name reaches the same store, so this empties all keys, including those written by
        // DynamicFrequencyUtil.
        getSharedPreferences(spName).clear();
    }


    /**
     * 移除某个键值对
     */
    public static void remove(String key) {
        remove(SP_NAME, key);
    }

    public static void remove(String spName, String key) {
        // The key is removed from the single shared store; the spName argument has no effect.
        PreferenceStore sharedPreferences = getSharedPreferences(SP_NAME);
        sharedPreferences.remove(key);
    }

}
