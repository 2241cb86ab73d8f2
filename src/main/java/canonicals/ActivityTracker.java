/*
 * Keeps a list of started activities, each wrapped in an ActivityHolder. init registers the single
 * instance for the Application's lifecycle callbacks. onActivityStarted adds an entry and
 * onActivityStopped removes it. getActivities hands out a copy taken under the same lock. All
 * other lifecycle callbacks are ignored.
 */
package canonicals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

import nephrogenous.ActivityHolder;

/** Learns the visible activities from the Application's lifecycle callbacks. */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Being volatile lets getInstance read the field without taking the lock that init holds.
     */
    private static volatile ActivityTracker instance;

    private final ArrayList<ActivityHolder> visible = new ArrayList<>();

    private ActivityTracker() {}

    /** Starts tracking; until then there is no tracker and getInstance() is null. */
    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new ActivityTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public synchronized Collection<ActivityHolder> getActivities() {
        // A copy, so callers can iterate it while lifecycle callbacks keep changing the list.
        return new ArrayList<>(visible);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        visible.add(new ActivityHolder(activity));
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Besides the stopped activity's entry, any entry whose getActivity() returns null is
        // dropped too.
        visible.removeIf(holder -> holder.getActivity() == null || holder.getActivity() == activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
