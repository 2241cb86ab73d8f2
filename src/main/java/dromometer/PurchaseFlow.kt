/*
 * Keeps one billing client, connected on demand, and runs a purchase as a chain of callbacks.
 * launchBilling connects, queries the product's details, stores them in current and opens the
 * Google Play sheet on the UI thread. Google Play answers in onPurchasesUpdated, which
 * acknowledges each purchased item if needed and then grants VIP through grant. Results go to
 * every registered PurchaseCallback on the main thread. A granted purchase is reported as
 * onPurchaseFailed with code 0, and launch, purchase and acknowledge errors all arrive as
 * onAcknowledgeFailed.
 */
package dromometer

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import anorthic.PurchaseCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.velretix.drama.max.vip.VipInfoManager
import plasminogen.PurchaseRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Buys a plan through Google Play Billing and makes the user VIP once Google Play has acknowledged
 * the purchase. Every outcome reaches the registered callbacks.
 */
object PurchaseFlow : PurchasesUpdatedListener {

    /** Google Play can't be reached (no Play Store, no service, no network). */
    const val NETWORK_ERROR = -1002

    /**
     * Copy-on-write, so a callback can unregister itself while notify is looping without
     * disturbing the loop.
     */
    private val listeners = CopyOnWriteArrayList<PurchaseCallback>()

    /** Makes the billing client; Google Play's own by default. */
    internal var newClient: (Context, PurchasesUpdatedListener) -> BillingClient = { context, listener ->
        BillingClient.newBuilder(context).setListener(listener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }

    /**
     * Reused only while ready; connect replaces a client that is not ready with a new one.
     */
    private var client: BillingClient? = null

    /** The product being bought, and its type. */
    private var current: Pair<ProductDetails, String>? = null

    private val main = Handler(Looper.getMainLooper())

    /** Callbacks run on the main thread, whichever thread Google Play answers on. */
    private fun notify(call: (PurchaseCallback) -> Unit) {
        // listeners is read when the post runs, not when notify is called, so a listener removed
        // in between is not called.
        main.post { listeners.forEach(call) }
    }

    fun registerListener(listener: PurchaseCallback) {
        // addIfAbsent compares with equals, so registering the same callback twice keeps a single
        // entry.
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: PurchaseCallback) {
        listeners.remove(listener)
    }

    /** Starts buying Google Play's product planId of productType ("subs" or "inapp"). */
    fun launchBilling(activity: Activity, planId: String, productType: String) {
        // The long-lived client is built from the application context; the Activity itself is used
        // only to show the sheet.
        connect(activity.applicationContext) { billing, setup ->
            if (setup.responseCode != BillingResponseCode.OK) {
                // A failed setup is reported as NETWORK_ERROR whatever its own response code was,
                // together with its debug message.
                notify { it.onPurchaseFailed(NETWORK_ERROR, setup.debugMessage, null, null, productType) }
                return@connect
            }
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(planId).setProductType(productType).build()
            val query = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            billing.queryProductDetailsAsync(query) { result, detailsList ->
                val details = detailsList.firstOrNull()
                // A failed query and an empty details list both end as onQueryFailed, carrying the
                // query's response code.
                if (result.responseCode != BillingResponseCode.OK || details == null) {
                    notify { it.onQueryFailed(result.responseCode, result.debugMessage, planId) }
                    return@queryProductDetailsAsync
                }
                val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                // A subscription takes the first offer token Google Play lists; one-time products
                // have no offer details, so no token is set.
                details.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
                // Stored before the sheet opens because onPurchasesUpdated takes the details and
                // type from here; each new launchBilling overwrites it.
                current = details to productType
                // launchBillingFlow has to run on the UI thread, and the query callback is not
                // guaranteed to arrive there.
                activity.runOnUiThread {
                    val launch = billing.launchBillingFlow(
                        activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
                    )
                    if (launch.responseCode != BillingResponseCode.OK) {
                        // A sheet that can't open is reported as an acknowledge failure, with
                        // isAcknowledged false.
                        notify { it.onAcknowledgeFailed(launch.responseCode, launch.debugMessage, planId, false) }
                    }
                }
            }
        }
    }

    private fun connect(context: Context, ready: (BillingClient, BillingResult) -> Unit) {
        val billing = client?.takeIf { it.isReady } ?: newClient(context, this).also { client = it }
        if (billing.isReady) {
            // An already ready client gets a locally built OK result, synchronously and on the
            // caller's thread.
            ready(billing, BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build())
            return
        }
        billing.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                ready(billing, result)
            }

            override fun onBillingServiceDisconnected() {
                // With the client cleared, the next launchBilling builds and connects a new one.
                client = null
            }
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Updates that arrive while current is null are ignored, since there are no details to
        // report them with.
        val (details, type) = current ?: return
        // A cancelled sheet arrives here as USER_CANCELED, reported the same way as any other
        // purchase error.
        if (result.responseCode != BillingResponseCode.OK) {
            notify { it.onAcknowledgeFailed(result.responseCode, result.debugMessage, details.productId, false) }
            return
        }
        // Only purchases in the PURCHASED state go on; pending ones get no callback here.
        purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            notify { it.onPurchaseSuccess(result, purchase, details, type) }
            val request = PurchaseRequest(details.productId, type, purchase.purchaseToken)
            // An already acknowledged purchase is granted at once, without another acknowledge
            // call.
            if (purchase.isAcknowledged) {
                grant(request, details)
                return@forEach
            }
            notify { it.onPurchaseStart(details, purchase, type) }
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client?.acknowledgePurchase(params) { ack ->
                if (ack.responseCode == BillingResponseCode.OK) {
                    grant(request, details)
                } else {
                    notify { it.onAcknowledgeFailed(ack.responseCode, ack.debugMessage, details.productId, false) }
                }
            }
        }
    }

    private fun grant(request: PurchaseRequest, details: ProductDetails) {
        // The VIP flag is stored before the posted callbacks run, so listeners that read
        // VipInfoManager already see true.
        VipInfoManager.instance.state().setVip(true)
        // Code 0 on onPurchaseFailed is the success signal VipActivity checks for; the request and
        // details go with it.
        notify { it.onPurchaseFailed(0, "", request, details, request.productType) }
    }
}
