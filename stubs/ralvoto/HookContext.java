// Stand-in for the ad-quality SDK (an ad service, not served): the context of one hooked call.
package ralvoto;

public final class HookContext {
}
