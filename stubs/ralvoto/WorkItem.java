// Stand-in for the ad-quality SDK (an ad service, not served): one item of work for the item processor.
package ralvoto;

public interface WorkItem {
}
