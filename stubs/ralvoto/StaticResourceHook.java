// Stand-in for the ad-quality SDK (an ad service, not served): the hook on HyBid's VAST static resources.
package ralvoto;

public final class StaticResourceHook {
}
