/*
 * Keeps one SharedPreferences-backed helper per file name in a static map, and creates the shared
 * "jowospUtils" helper lazily once a context is set. Every accessor checks for missing preferences
 * and then does nothing or returns an empty string.
 */
package offense;

import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

public final class PrefsUtils {
    /**
     * Keyed by preferences file name; the concurrent map lets the first lookup in getInstance skip
     * the lock.
     */
    public static final ConcurrentHashMap<String, PrefsUtils> instances = new ConcurrentHashMap();
    public SharedPreferences preferences;

    public PrefsUtils(String name) {
        // Without a context the preferences field stays null, which is why each method below tests
        // it.
        if (ContextHolder.context != null) {
            this.preferences = ContextHolder.context.getSharedPreferences(name, 0);
        }
    }

    public static PrefsUtils getInstance() {
        PrefsUtils instance = instances.get("jowospUtils");
        // With no context yet this returns null and stores nothing, so a later call made after the
        // context is set still creates the instance.
        if (instance == null && ContextHolder.context != null) {
            synchronized (PrefsUtils.class) {
                // Checked again under the lock so two racing threads create only one instance.
                instance = instances.get("jowospUtils");
                if (instance == null) {
                    instance = new PrefsUtils("jowospUtils");
                    instances.put("jowospUtils", instance);
                }
            }
        }
        return instance;
    }

    public final void setTimestamp(long time) {
        if (this.preferences != null) {
            this.preferences.edit().putLong("b", time).apply();
        }
    }

    public final String getString(String key, String defValue) {
        // With no preferences this returns an empty string, not defValue.
        return this.preferences != null ? this.preferences.getString(key, defValue) : "";
    }

    public final void putString(String key, String value) {
        if (this.preferences != null) {
            this.preferences.edit().putString(key, value).apply();
        }
    }
}
