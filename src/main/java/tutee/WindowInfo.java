package tutee;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** The size and density of the screen that the walked windows lie on. */
public final class WindowInfo {

    private WindowInfo() {}

    public static JSONObject get() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        try {
            return new JSONObject().put("width", metrics.widthPixels).put("height", metrics.heightPixels)
                    .put("density", metrics.density);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
