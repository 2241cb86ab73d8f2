/*
 * Visits the direct children of one ViewGroup, either in child order or grouped by ascending Z,
 * and reports a view's on-screen bounds. Deeper levels are left to the visitor, which receives
 * this walker back.
 */
package solritor;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import tutee.BoundsJson;

public class ViewTreeWalker implements ViewWalker {

    /**
     * Reused by every getBounds call as the target of getLocationOnScreen.
     */
    private final int[] location = new int[2];

    private void walkSortedByZ(ViewGroup group, JSONObject json, ViewWalker.Visitor visitor, boolean ignoreDescendantsOnFullIp) {
        // Children with the same Z share a bucket and keep child order; buckets run by ascending
        // Z, e.g. Z 2,0,2 visits child 1, then 0, then 2.
        HashMap<Float, ArrayList<View>> viewsAtZIndex = new HashMap<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ArrayList<View> viewsAtZ = viewsAtZIndex.get(child.getZ());
            if (viewsAtZ == null) {
                viewsAtZ = new ArrayList<>();
                viewsAtZIndex.put(child.getZ(), viewsAtZ);
            }
            viewsAtZ.add(child);
        }

        ArrayList<Float> zValues = new ArrayList<>(viewsAtZIndex.keySet());
        Collections.sort(zValues);

        for (float z : zValues) {
            for (View child : viewsAtZIndex.get(z)) {
                visitor.visit(child, this, json, ignoreDescendantsOnFullIp);
            }
        }
    }

    private void walkChildren(ViewGroup group, JSONObject json, ViewWalker.Visitor visitor, boolean ignoreDescendantsOnFullIp) {
        for (int i = 0; i < group.getChildCount(); i++) {
            visitor.visit(group.getChildAt(i), this, json, ignoreDescendantsOnFullIp);
        }
    }

    @Override
    public JSONObject getBounds(View view) {
        // A null view gets zero bounds instead of a lookup.
        if (view == null) {
            return BoundsJson.create(0, 0, 0, 0);
        }

        final int width = view.getWidth();
        final int height = view.getHeight();
        view.getLocationOnScreen(location);
        return BoundsJson.create(location[0], location[1], width, height);
    }

    @Override
    public void walk(View root, JSONObject json, Visitor visitor, boolean sortByZ, boolean ignoreDescendantsOnFullIp) {
        // Leaf views have no children, so nothing is visited.
        if (!(root instanceof ViewGroup)) {
            return;
        }

        final ViewGroup group = (ViewGroup) root;
        if (sortByZ) {
            walkSortedByZ(group, json, visitor, ignoreDescendantsOnFullIp);
        } else {
            walkChildren(group, json, visitor, ignoreDescendantsOnFullIp);
        }
    }
}
