package trifacial

/** Tells whether an install source names a real channel: not empty, organic or unknown to AppsFlyer. */
object SourceChecker {

    private val notChannels = setOf("organic", "non-organic", "af value null")

    fun isValid(source: String?): Boolean =
        !source.isNullOrBlank() && source.trim().lowercase() !in notChannels
}
