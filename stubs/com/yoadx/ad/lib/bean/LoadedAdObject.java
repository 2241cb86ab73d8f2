// Stand-in for the yoadx ad library's loaded-ad wrapper (can't be had): the ad network's ad object
// and the data the app gave when asking for it. The stand-in library never loads one.
package com.yoadx.ad.lib.bean;

public final class LoadedAdObject<T> {

    private final Object loadedAdObject;
    private final T data;

    public LoadedAdObject(Object loadedAdObject, T data) {
        this.loadedAdObject = loadedAdObject;
        this.data = data;
    }

    /** The ad network's ad, e.g. a Mobile Ads NativeAd. */
    public Object getLoadedAdObject() {
        return loadedAdObject;
    }
}
