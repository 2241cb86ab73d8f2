// Stand-in for the ad-quality SDK (an ad service, not served): an object that hands itself to hooks.
package ralvoto;

public interface SelfProvider {
    Object self();
}
