// Stand-in for the ad-quality SDK (an ad service, not served): one tracked status and its last update.
package ralvoto;

import com.ironsource.adqualitysdk.sdk.i.u9a2;
import com.ironsource.adqualitysdk.sdk.i.u9ac;

public final class StatusEntry {

    public volatile u9ac state;
    public volatile u9a2 lastUpdate;

    public void update(u9a2 kind) {
        lastUpdate = kind;
    }
}
