/*
 * Drives VipActivity against a loopback server whose base URL is written into the app settings
 * before each activity starts, and checks the listed plans and both outcomes of buying. The first
 * test leaves PurchaseFlow's default billing client in place, and the buy ends in the
 * network-error toast with the user not VIP and native ads still on. The second swaps in
 * PaidBilling through PurchaseFlow.newClient, so the purchase completes and is acknowledged at
 * once. VipInfoManager then reports VIP, native ads are off and the success dialog shows.
 * PaidBilling implements only the calls that flow makes, and every other override throws.
 */
package com.velretix.drama.max.ui.vip

import android.content.Intent
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.ui.dialog.LoadingDialog
import com.velretix.drama.max.vip.VipInfoManager
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import com.android.billingclient.api.*
import com.velretix.drama.max.ad.handler.AdHandler
import com.velretix.drama.max.ui.dialog.PaySuccessDialog
import dromometer.PurchaseFlow

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = LoopbackServer.start(0)
        // commit, unlike apply, writes before returning, so the value is stored before the
        // activity is built.
        app.getSharedPreferences("app_settings", 0).edit().putString("api_base_url", server.baseUrl() + "/app/").commit()
    }

    @After fun tearDown() { server.stop() }

    private fun start() = Robolectric.buildActivity(VipActivity::class.java, Intent(app, VipActivity::class.java).putExtra("source", "test"))
        .setup().get()

    /**
     * Child index, not adapter position: it matches plan order only while the list is unscrolled,
     * and the waits require more than one attached child before rows are read.
     */
    private fun VipActivity.row(i: Int) = binding.rvPlans.getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test fun listsThePlansAndAnUnpaidPurchaseLeavesTheUserWithAds() {
        val activity = start()
        until("plans") { activity.binding.rvPlans.adapter!!.itemCount == 3 && activity.binding.rvPlans.childCount > 1 }
        assertEquals("$1.99", activity.row(0).text(R.id.tv_price))
        assertEquals("$4.99", activity.row(0).text(R.id.tv_origin_price))
        assertEquals("Monthly VIP", activity.row(1).text(R.id.tv_title))
        assertEquals("$ 12.99", activity.row(1).text(R.id.tv_price))

        // Selects the monthly plan before buying.
        activity.row(1).performClick()
        activity.binding.btnBuy.performClick()
        until("billing's answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.network_error_toast), ShadowToast.getTextOfLatestToast())
        // No LoadingDialog may be left over after the failed purchase.
        assertEquals(null, activity.supportFragmentManager.fragments.firstOrNull { it is LoadingDialog })
        assertFalse(VipInfoManager.instance.state().isVip())
        assertTrue(AdHandler.nativeImpl().isEnabled())
    }

    @Test fun anAcknowledgedPurchaseMakesTheUserVipWithoutAds() {
        // Every billing client the flow creates from here on is a PaidBilling bound to the flow's
        // purchase listener.
        PurchaseFlow.newClient = { _, listener -> PaidBilling(listener) }
        try {
            val activity = start()
            until("plans") { activity.binding.rvPlans.adapter!!.itemCount == 3 && activity.binding.rvPlans.childCount > 1 }
            activity.binding.btnBuy.performClick()
            until("paid") { activity.supportFragmentManager.fragments.any { it is PaySuccessDialog } }
            assertTrue(VipInfoManager.instance.state().isVip())
            assertFalse(AdHandler.nativeImpl().isEnabled())
            val success = activity.supportFragmentManager.fragments.first { it is PaySuccessDialog }
            // The tip is formatted with "week", matching the weekly product PaidBilling sells.
            assertEquals(activity.getString(R.string.vip_pay_success_tip, "week"), success.requireView().text(R.id.tv_content))
            success.requireView().findViewById<View>(R.id.btn_close).performClick()
            // Closing the success dialog finishes the activity.
            assertTrue(activity.isFinishing)
        } finally {
            PurchaseFlow.newClient = google
        }
    }
}

private val google = PurchaseFlow.newClient

/** Google Play answering paid: it sells the asked product at once and acknowledges it. Tests only. */
private class PaidBilling(private val listener: PurchasesUpdatedListener) : BillingClient() {
    /**
     * One OK result reused for every answer this fake gives.
     */
    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
    /**
     * False until startConnection; isReady and getConnectionState read it.
     */
    private var ready = false
    private val productId = "dramamax_vip_week"

    override fun isReady() = ready
    /**
     * Answers setup synchronously with OK, so the flow never waits on a connection.
     */
    override fun startConnection(l: BillingClientStateListener) { ready = true; l.onBillingSetupFinished(ok) }
    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) {
        // 4990000 micros is $4.99, since micros are millionths of the currency unit, and
        // billingPeriod P1W is the ISO 8601 one-week period.
        val json = """{"productId":"$productId","type":"subs","title":"VIP","name":"VIP","description":"",
            "subscriptionOfferDetails":[{"basePlanId":"base","offerIdToken":"offer-token","offerTags":[],
            "pricingPhases":[{"priceAmountMicros":4990000,"priceCurrencyCode":"USD","formattedPrice":"$4.99",
            "billingPeriod":"P1W","recurrenceMode":1,"billingCycleCount":0}]}]}"""
        // ProductDetails has no public constructor, so its JSON constructor is reached by
        // reflection.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)
        l.onProductDetailsResponse(ok, listOf(details))
    }
    override fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult {
        // The purchase comes back unacknowledged, so the app has to call acknowledgePurchase,
        // which answers OK at once.
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"$productId","productIds":["$productId"],"purchaseState":0,
            "purchaseToken":"token-1","acknowledged":false}""", "signature")
        // The update is delivered inside launchBillingFlow, before it returns OK.
        listener.onPurchasesUpdated(ok, mutableListOf(purchase))
        return ok
    }
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = l.onAcknowledgePurchaseResponse(ok)
    /**
     * 2 and 0 are the library's CONNECTED and DISCONNECTED connection states.
     */
    override fun getConnectionState() = if (ready) 2 else 0
    override fun endConnection() { ready = false }
    /**
     * Any call to the overrides from here down throws IllegalStateException, failing the test if
     * the flow reaches one.
     */
    override fun isFeatureSupported(f: String): BillingResult = error("unused")
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener): BillingResult = error("unused")
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener): BillingResult = error("unused")
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener): BillingResult = error("unused")
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = error("unused")
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = error("unused")
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = error("unused")
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = error("unused")
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = error("unused")
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = error("unused")
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = error("unused")
    override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) = error("unused")
    override fun queryPurchasesAsync(p: QueryPurchasesParams, l: PurchasesResponseListener) = error("unused")
    override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = error("unused")
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = error("unused")
}
