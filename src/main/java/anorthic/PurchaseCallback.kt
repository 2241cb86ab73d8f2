package anorthic

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import plasminogen.PurchaseRequest

/**
 * What the purchase flow tells a screen. onPurchaseFailed carries the purchase's final code: 0 once
 * the purchase is paid and acknowledged (the user is VIP then), else one of PurchaseFlow's error codes.
 */
abstract class PurchaseCallback {

    /** Google Play has sold the product; its acknowledgement starts. */
    open fun onPurchaseStart(productDetails: ProductDetails, purchase: Purchase, purchaseType: String) {}

    abstract fun onPurchaseFailed(
        errorCode: Int,
        errorMsg: String,
        request: PurchaseRequest?,
        productDetails: ProductDetails?,
        purchaseType: String
    )

    open fun onAcknowledged(productType: String, productId: String) {}

    /** Google Play doesn't know the product. */
    open fun onQueryFailed(errorCode: Int, errorMsg: String, productId: String) {}

    /** The purchase ended unacknowledged: cancelled, refused by Google Play, or its acknowledgement failed. */
    open fun onAcknowledgeFailed(errorCode: Int, errorMsg: String?, productId: String, isAcknowledged: Boolean) {}

    /** Google Play reports the product bought. */
    open fun onPurchaseSuccess(result: BillingResult?, purchase: Purchase, productDetail: ProductDetails, purchaseType: String) {}
}
