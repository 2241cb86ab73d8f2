package ralvoto;

import com.ironsource.adqualitysdk.sdk.i.u9a2;
import com.ironsource.adqualitysdk.sdk.i.u9ac;

public final class StatusUpdateTask extends SafeTask {

    public final StatusRegistry registry;
    public final String tag;
    public final u9ac status;

    public StatusUpdateTask(StatusRegistry registry,
                            String tag,
                            u9ac status) {

        super();
        this.registry = registry;
        this.tag = tag;
        this.status = status;

    }

    @Override
    public final void runTask() {

        StatusEntry entry = registry.find(tag);
        // When no entry matches the tag, the task does nothing.
        if (entry != null) {

            entry.state = status;

            entry.update(
                    u9a2.ﻏ);

        }

    }
}
