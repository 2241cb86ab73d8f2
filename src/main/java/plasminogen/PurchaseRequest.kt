package plasminogen

/** A purchase Google Play has made, as the purchase flow confirms it. */
data class PurchaseRequest(
    val productId: String,
    val productType: String,
    val purchaseToken: String
)
