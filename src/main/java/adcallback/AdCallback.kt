package adcallback

/** A show callback that also hears when an ad asked for ahead of its scene has loaded. */
interface AdCallback<T> : AdShowCallback<T> {
    fun onAdLoaded()
}
