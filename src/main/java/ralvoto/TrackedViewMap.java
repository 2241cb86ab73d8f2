package ralvoto;

import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TrackedViewMap extends WeakHashMap implements SelfProvider {

    public final CallTracker tracker;
    public final HookContext chain;

    public TrackedViewMap(CallTracker tracker,
                          WeakHashMap weakHashMap,
                          HookContext chain) {

        // Both fields are set before putAll, so a put reached while copying the entries already
        // has a tracker and a context.
        this.tracker = tracker;
        this.chain = chain;
        putAll(weakHashMap);

    }

    @Override
    public final Object put(Object key,
                            Object value) {

        // Keys must be Views and values WeakReferences; any other type throws ClassCastException
        // before tracking, and nothing is stored.
        View view = (View) key;
        WeakReference reference = (WeakReference) value;

        tracker.track(
                this,
                chain,
                StringFog.decrypt("", ""),
                new Object[]{view, reference});

        return super.put(view, reference);

    }

    @Override
    public final Object self() {
        return this;
    }
}
