/*
 * Builds a bounds object with x, y, width and height, and attaches the window details to it under
 * the key "window". Being static-only, it takes no instances.
 */
package tutee;

import org.json.JSONException;
import org.json.JSONObject;

/** A view's screen bounds as JSON. */
public final class BoundsJson {

    private BoundsJson() {}

    /**
     * Putting ints with fixed keys does not fail, so the checked JSONException is rethrown
     * unchecked and callers need no try block.
     */
    public static JSONObject create(int x, int y, int width, int height) {
        try {
            return new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Modifies bounds in place and adds the window object by reference rather than copying it.
     */
    public static void attach(JSONObject bounds, JSONObject window) {
        try {
            bounds.put("window", window);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
