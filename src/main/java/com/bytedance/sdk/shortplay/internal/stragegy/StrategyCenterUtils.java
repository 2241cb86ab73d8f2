/*
 * Keeps server-sent settings as strings in a private prefs file and reads them back with caller
 * defaults. initStrategyCenter posts to the strategy path. When the answer carries a data object,
 * it writes every key of that object as a string in one apply. getString and getLong read those
 * prefs through the SDK context, so a read before the fetch lands, or with no context, gives what
 * is already stored or the default.
 */
package com.bytedance.sdk.shortplay.internal.stragegy;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.shortplay.internal.ConsoleLogger;
import com.bytedance.sdk.shortplay.internal.NetClient;
import com.bytedance.sdk.shortplay.internal.PSSDKInternal;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The SDK's cloud strategy: string values kept in the "pssdk_strategy" prefs. Until the server's
 * strategy arrives, a key answers what the prefs already hold, or the caller's default.
 */
public class StrategyCenterUtils {

    private static final String PREFS = "pssdk_strategy";
    static final String PATH = "/sdk/strategy";

    private static SharedPreferences prefs() {
        Context context = PSSDKInternal.getContext();
        // Null while the SDK has no context; getString then answers the caller's default.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getString(key, def);
    }

    public static long getLong(String key, long def) {
        try {
            // Values are stored as strings, so numbers are parsed here; a stored "abc" falls back
            // to def rather than throwing.
            return Long.parseLong(getString(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Fetches the strategy from the SDK's server and stores each value. */
    public static void initStrategyCenter(Context context) {
        NetClient.getInstance().post(PATH, new JSONObject(), new NetClient.RequestJSONResultListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ConsoleLogger.w("strategy fetch fail, " + exception.getMessage());
            }

            @Override
            public boolean onSuccess(Response response, JSONObject data) {
                JSONObject strategy = data.optJSONObject("data");
                if (strategy == null) {
                    return false;
                }
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                for (Iterator<String> it = strategy.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // String.valueOf turns a number 30 into "30" and a nested object into its JSON
                    // text, so getLong can only parse plain numbers back.
                    editor.putString(key, String.valueOf(strategy.opt(key)));
                }
                editor.apply();
                return false;
            }
        }, null);
    }
}
