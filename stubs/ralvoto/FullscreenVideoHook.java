// Stand-in for the ad-quality SDK (an ad service, not served): the hook on Fyber's fullscreen video controllers.
package ralvoto;

public final class FullscreenVideoHook {
}
