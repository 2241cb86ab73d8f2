// Stand-in for the ad-quality SDK (an ad service, not served): keeps the calls made on tracked objects.
package ralvoto;

import java.util.ArrayList;
import java.util.List;

public final class CallTracker {

    public final List<Object[]> calls = new ArrayList<>();

    public void track(Object self, HookContext context, String name, Object[] args) {
        calls.add(new Object[] {self, context, name, args});
    }
}
