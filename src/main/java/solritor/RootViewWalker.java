/*
 * Produces the top-level windows of tracked activities for a view-tree walk. collectRootViews
 * takes each visible activity's root view once and orders the roots by window Z. walk then hands
 * each root to the visitor along with the wrapped walker, which handles that root's subtree.
 */
package solritor;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import canonicals.ActivityTracker;

import nephrogenous.ActivityHolder;

import org.json.JSONObject;

import tutee.BoundsJson;
import tutee.ViewUtils;
import tutee.WindowInfo;

public class RootViewWalker implements ViewWalker {

    private final ViewWalker walker;

    public RootViewWalker(ViewWalker walker) {
        this.walker = walker;
    }

    @Override
    public JSONObject getBounds(View view) {
        // Ignores the view and returns zero-sized bounds with the current window info attached.
        JSONObject bounds = BoundsJson.create(0, 0, 0, 0);
        BoundsJson.attach(bounds, WindowInfo.get());
        return bounds;
    }

    ArrayList<View> collectRootViews() {
        ArrayList<View> sorted = new ArrayList<>();
        {
            ActivityTracker tracker = ActivityTracker.getInstance();
            // With no tracker the walk visits nothing.
            if (tracker == null) {
                return sorted;
            }


            Collection<ActivityHolder> activities = tracker.getActivities();
            // Identity map, so distinct root objects are kept even if equal() says otherwise;
            // sized for the activity count.
            IdentityHashMap<View, View> seenRoots = new IdentityHashMap<>(activities.size() * 2 + 3);
            for (ActivityHolder act : activities) {
                View rootView = act.getView();
                if (rootView != null && ViewUtils.isVisible(rootView)) {
                    rootView = rootView.getRootView();

                    if (rootView == null) {
                        continue;
                    }

                    if (!seenRoots.containsKey(rootView)) {
                        seenRoots.put(rootView, rootView);
                        float z = ViewUtils.getWindowZ(rootView);
                        // 对根View进行排序
                        int index = sorted.size();
                        // Insertion sort from the end keeps roots in ascending Z, and the strict
                        // comparison keeps equal-Z roots in arrival order, e.g. Z 1,0,1 gives 0,
                        // first 1, second 1.
                        while (index > 0 && ViewUtils.getWindowZ(sorted.get(index - 1)) > z) {
                            index -= 1;
                        }
                        sorted.add(index, rootView);
                    }
                }
            }

        }

        return sorted;
    }

    @Override
    public void walk(View root, JSONObject json, Visitor visitor, boolean sortByZ, boolean ignoreDescendantsOnFullIp) {
        // The root argument and sortByZ are not used; every collected root is visited.
        for (View decorView : collectRootViews()) {
            visitor.visit(decorView, this.walker, json, ignoreDescendantsOnFullIp);
        }
    }
}
