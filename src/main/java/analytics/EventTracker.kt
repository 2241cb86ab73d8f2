package analytics

import com.velretix.drama.max.helper.Logger

/** The app's one event tracker. There is no analytics server: each event is written to the log. */
object EventTracker {
    private const val TAG = "EventTracker"

    @JvmStatic
    @JvmOverloads
    fun logEvent(
        event: String,
        source: String? = null,
        productId: String? = null,
        type: String? = null,
        entrance: String? = null,
        message: String? = null,
    ) {
        val params = listOf("source" to source, "productId" to productId, "type" to type,
            "entrance" to entrance, "message" to message)
            .filter { !it.second.isNullOrEmpty() }
            .joinToString(", ") { "${it.first}=${it.second}" }
        Logger.log(TAG, if (params.isEmpty()) event else "$event {$params}")
    }
}
