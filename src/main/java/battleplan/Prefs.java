package battleplan;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;

/** The app's key-value settings, in one preferences file unless another file is named. */
public final class Prefs {

    private static final String FILE = "app_prefs";
    private static final Gson GSON = new Gson();

    private Prefs() {}

    private static SharedPreferences prefs(String file) {
        return Utils.getApp().getSharedPreferences(file == null ? FILE : file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs(null).getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs(null).getString(key, defaultValue);
    }

    /** Stores a string in the named preferences file, or in the app's own file when it is null. */
    public static void putString(String key, String value, String file) {
        prefs(file).edit().putString(key, value).apply();
    }

    /** Stores an object as JSON; with commit true it is written before this returns. */
    public static void putObject(String key, Object value, boolean commit) {
        SharedPreferences.Editor editor = prefs(null).edit().putString(key, GSON.toJson(value));
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static <T> T getObject(String key, T defaultValue, Class<T> type) {
        String json = prefs(null).getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        T value = GSON.fromJson(json, type);
        return value == null ? defaultValue : value;
    }
}
