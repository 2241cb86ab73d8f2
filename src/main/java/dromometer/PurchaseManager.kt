package dromometer

import com.velretix.drama.max.data.post
import cyrarix.PurchaseBean
import cyrarix.PurchasePage
import java.util.Locale

/** The plans on sale, from the app's backend (`purchase/page`). */
object PurchaseManager {

    /** Blocking: call it off the main thread. An empty page when the backend can't be reached. */
    fun getPurchaseBean(): PurchaseBean =
        PurchaseBean(post("purchase/page", mapOf("language" to Locale.getDefault().language), PurchasePage::class.java) ?: PurchasePage())
}
