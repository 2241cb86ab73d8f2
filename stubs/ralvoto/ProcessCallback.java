// Stand-in for the ad-quality SDK (an ad service, not served): told of each item the processor handles.
package ralvoto;

public interface ProcessCallback {
    void onItem(String key, String tag, WorkItem item);
}
