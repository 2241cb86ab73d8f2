/*
 * A keyed bag of values: subclasses supply get, while equality, hashing and toString all come from
 * the shared extras map.
 */
package velbetia

abstract class Extras {
    companion object

    object Empty : Extras() {
        override fun <T> get(key: Key<T>): T? = null
    }

    interface Key<T>

    val extras = mutableMapOf<Key<*>, Any?>()

    abstract operator fun <T> get(key: Key<T>): T?


    override fun toString(): String {
        return "CreationExtras(extras=$extras)"
    }
    override fun equals(other: Any?) =
        other is Extras && extras == other.extras

    override fun hashCode(): Int = extras.hashCode()
}
