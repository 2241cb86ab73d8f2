// Stand-in for Bigo Ads' consent options (sg.bigo.ads, not served): the one the app sets.
package sg.bigo.ads;

public enum ConsentOptions {
    CCPA
}
