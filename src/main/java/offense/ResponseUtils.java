/*
 * Treats a JSON API response as a success only when its "code" is 0 and its "message" is
 * "success", and on failures advances a stored three-state "hu" value in the shared preferences.
 */
package offense;

import org.json.JSONObject;

public abstract class ResponseUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isSuccessResponse(String responseData) {
        boolean ret = true;
        if (responseData == null || responseData.length() == 0) {
            ret = false;
            // A null or empty body counts as a failure and still advances the status.
            rotateStatus();
            return ret;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("message", "");
            // Only a non-zero code advances the status, so {"code":0,"message":"ok"} returns false
            // and leaves "hu" unchanged.
            if (code != 0) {
                rotateStatus();
            }
            if (code != 0 || !msg.equals("success")) {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            rotateStatus();
        }
        return ret;
    }

    public static void rotateStatus() {
        // Cycles empty or "C" to "P", "P" to "S", and any other stored value, "S" included, back
        // to "C".
        String status = PrefsUtils.getInstance().getString("hu", "");
        if (isEmpty(status) || status.equals("C")) {
            PrefsUtils.getInstance().putString("hu", "P");
        } else if (status.equals("P")) {
            PrefsUtils.getInstance().putString("hu", "S");
        } else {
            PrefsUtils.getInstance().putString("hu", "C");
        }
    }
}
