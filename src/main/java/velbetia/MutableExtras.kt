package velbetia

/**
 * [Extras] implementation that allows to modify extras.
 */
class MutableExtras : Extras {

    /**
     * Entries are copied, so later changes to the source map are not seen here.
     */
    constructor(initialExtras: Map<Key<*>, Any?>) : super() {
        extras.putAll(initialExtras)
    }

    constructor(initialExtras: Extras = Empty) : this(initialExtras.extras)

    /**
     * Puts the value with the associated [key].
     */
    fun <T : Any?> put(key: Key<T>, value: T?) {
        extras[key] = value
    }

    /**
     * @return value corresponding to the [key].
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> get(key: Key<T>): T? {
        // A stored null and an absent key both return null.
        return extras[key] as T?
    }
}
