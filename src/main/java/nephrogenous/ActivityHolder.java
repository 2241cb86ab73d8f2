package nephrogenous;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

/** A visible activity, held weakly, and the view of its window. */
public final class ActivityHolder {

    private final WeakReference<Activity> activity;

    public ActivityHolder(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** The activity's window view, or null once the activity is gone. */
    public View getView() {
        Activity a = activity.get();
        Window window = a == null ? null : a.getWindow();
        return window == null ? null : window.peekDecorView();
    }
}
