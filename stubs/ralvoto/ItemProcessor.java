// Stand-in for the ad-quality SDK (an ad service, not served): hands each work item to its callback,
// keeps the status registry and the failures recorded per key.
package ralvoto;

import android.content.Context;

import java.util.HashMap;

public final class ItemProcessor {

    public final StatusRegistry statusRegistry;
    private final HashMap<String, String> failures = new HashMap<>();

    public ItemProcessor(StatusRegistry statusRegistry) {
        this.statusRegistry = statusRegistry;
    }

    public void processItem(Context context, String key, String tag, WorkItem item, ProcessCallback callback) {
        callback.onItem(key, tag, item);
    }

    public static HashMap getFailures(ItemProcessor processor) {
        return processor.failures;
    }
}
