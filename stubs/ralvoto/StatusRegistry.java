// Stand-in for the ad-quality SDK (an ad service, not served): the status entries, by tag.
package ralvoto;

import java.util.HashMap;
import java.util.Map;

public final class StatusRegistry {

    private final Map<String, StatusEntry> entries;

    public StatusRegistry(Map<String, StatusEntry> entries) {
        this.entries = new HashMap<>(entries);
    }

    public StatusEntry find(String tag) {
        return entries.get(tag);
    }
}
