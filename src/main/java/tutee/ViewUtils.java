package tutee;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** Visibility and window order of views, for the view walkers. */
public final class ViewUtils {

    private ViewUtils() {}

    public static boolean isVisible(View view) {
        return view.isShown();
    }

    /** The Z order of the view's window: its window type, higher types lying above lower ones. */
    public static float getWindowZ(View view) {
        ViewGroup.LayoutParams params = view.getRootView().getLayoutParams();
        return params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).type : 0f;
    }
}
