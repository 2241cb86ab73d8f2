package ralvoto;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u9ac;

import java.util.HashMap;
import java.util.List;

public final class ProcessItemsTask extends SafeTask {

    public final ItemProcessor manager;
    public final String tag;
    public final Context context;
    public final String key;
    public final List items;
    public final ProcessCallback callback;

    public ProcessItemsTask(ItemProcessor manager,
                            String tag,
                            Context context,
                            String key,
                            List items,
                            ProcessCallback callback) {

        super();
        this.manager = manager;
        this.tag = tag;
        this.context = context;
        this.key = key;
        this.items = items;
        this.callback = callback;

    }

    @Override
    public final void runTask() {

        LogUtil.debug(
                StringFog.decrypt("", ""),
                StringFog.decrypt("", "") + this.tag);

        try {

            // Unchecked cast: an element that is not a WorkItem throws ClassCastException, which
            // the catch below treats like any other failure.
            for (WorkItem item : (List<WorkItem>) items) {
                manager.processItem(
                        context,
                        key,
                        tag,
                        item,
                        callback);
            }

        } catch (Throwable e) {

            StatusRegistry registry = manager.statusRegistry;
            // A null registry skips only the status update; the failure is still recorded and
            // reported.
            if (registry != null) {

                TaskDispatcher.dispatch(
                        new StatusUpdateTask(
                                registry,
                                tag,
                                u9ac.ﻐ
                        )
                );
            }

            HashMap failures = ItemProcessor.getFailures(manager);

            // Record the root cause of the failure under this key.
            Throwable cause = e;
            // Example: a RuntimeException wrapping an IOException stores the IOException's
            // toString(). A later failure under the same key overwrites the earlier entry.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            failures.put(key, cause.toString());

            ErrorReporter.report(
                    StringFog.decrypt("", ""),
                    StringFog.decrypt("", "") + this.tag,
                    e,
                    true,
                    true,
                    false);

        }

    }

}
