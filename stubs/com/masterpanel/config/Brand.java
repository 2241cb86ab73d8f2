// Stand-in for the outside "Master Panel" licence layer's Brand helper, which can't be had:
// only the member PromoGateActivity calls. It reads a gate text from the prefs, or the default.
package com.masterpanel.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

public final class Brand {
    private Brand() {}

    public static String pref(SharedPreferences sp, String key, String def) {
        String value = sp.getString(key, null);
        return TextUtils.isEmpty(value) ? def : value;
    }
}
