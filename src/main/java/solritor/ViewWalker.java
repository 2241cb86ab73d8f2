/*
 * Contract for walking views: getBounds describes a view's rectangle as JSON, and walk hands
 * children to a Visitor.
 */
package solritor;

import android.view.View;

import org.json.JSONObject;

public interface ViewWalker {

    interface Visitor {

        void visit(View root, ViewWalker walker, JSONObject json, boolean ignoreDescendantsOnFullIp);
    }

    JSONObject getBounds(View view);

    void walk(View root, JSONObject json, Visitor visitor, boolean sortByZ, boolean ignoreDescendantsOnFullIp);
}
