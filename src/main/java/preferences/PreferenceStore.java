/*
 * Thin typed wrapper over one private SharedPreferences file. Each getter returns the stored value
 * or the given default, and each setter, remove and clear opens an editor and commits with apply.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store behind SpUtils: one SharedPreferences file, com.gardevik.glm.sharePrefer.
 */
public class PreferenceStore {
    public static final String FILE_NAME = "com.gardevik.glm.sharePrefer";
    /**
     * Opened once in the constructor; every call reads and writes this same instance.
     */
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // Reading a key stored under another type, such as a string read with getInt, throws
        // ClassCastException instead of returning the default.
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
