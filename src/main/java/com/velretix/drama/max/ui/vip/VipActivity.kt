/*
 * Shows the plans that PurchaseManager returns in a list and, on the buy button, starts a Google
 * Play purchase of the selected plan through PurchaseFlow. A tap sets buying and shows a loading
 * dialog the user can't cancel. purchaseListener is registered in initListener and removed in
 * onDestroy; it later dismisses that dialog and turns the reported outcome into a success dialog
 * or an error toast. Success arrives as onPurchaseFailed with error code 0, sent after the user
 * has been made VIP, and only then does the page log the success event and show PaySuccessDialog.
 * The source extra goes into every event logged here.
 */
package com.velretix.drama.max.ui.vip

import analytics.EventTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import anorthic.PurchaseCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.ui.dialog.LoadingDialog
import com.velretix.drama.max.ui.dialog.PaySuccessDialog
import com.velretix.drama.max.util.DialogUtils
import com.velretix.drama.max.widget.ToastHelper
import cyrarix.VipProduct
import databinding.ActivityVipBinding
import dromometer.PurchaseFlow
import dromometer.PurchaseManager
import fibroplasia.PageTracker
import jesuit.PaymentState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import plasminogen.PurchaseRequest
import resigned.VipPriceAdapter

/** The VIP plans page: lists the backend's plans and buys the selected one through Google Play. */
class VipActivity : BaseActivity<ActivityVipBinding>() {

    companion object {
        private const val KEY_SOURCE = "source"

        /** source names the screen that opened the page, for the purchase events. */
        @JvmStatic
        fun start(context: Context, source: String) {
            val intent = Intent(context, VipActivity::class.java).putExtra(KEY_SOURCE, source)
            // A context that is not an Activity has no task to join, so the page needs NEW_TASK to
            // start from it.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /** Draws the currency sign in front of a price smaller than the number: "$4.99" shows a small "$". */
    object PriceFormatter {
        fun format(context: Context, text: String): CharSequence {
            val spannable = SpannableString(text)
            // Matches one or more currency symbols only when a digit follows, optionally after one
            // space: in "US$ 4" only "$" shrinks, while "4.99 €" matches nothing because no digit
            // follows the sign.
            Regex("\\p{Sc}+(?=\\s?\\d)").findAll(text).forEach {
                // range.last is inclusive, so the span ends at last + 1; EXCLUSIVE_EXCLUSIVE keeps
                // text inserted at either edge outside the span.
                spannable.setSpan(RelativeSizeSpan(0.7f), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannable
        }
    }

    /**
     * Read on first use; a missing extra becomes an empty string, which the events then carry.
     */
    private val source by lazy { intent.getStringExtra(KEY_SOURCE).orEmpty() }
    private val adapter = VipPriceAdapter()
    /**
     * Non-null while a purchase runs; buy checks it so that a second tap does not start a second
     * launch.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * The plan of the last launched purchase; it is never cleared, so every later success or
     * failure event names this plan.
     */
    private var buying: VipProduct? = null

    override fun createBinding(): ActivityVipBinding = ActivityVipBinding.inflate(layoutInflater)

    override fun initView() {
        binding.rvPlans.layoutManager = LinearLayoutManager(this)
        binding.rvPlans.adapter = adapter
    }

    override fun initListener() {
        binding.btnClose.setOnClickListener {
            EventTracker.logEvent("7d_vip_close", source)
            PageTracker.track(this, 50)
            finish()
        }
        binding.btnBuy.setOnClickListener { buy() }
        // PurchaseFlow keeps at most one entry per callback, so registering this listener again
        // adds nothing.
        PurchaseFlow.registerListener(purchaseListener)
    }

    override fun initData() {
        lifecycleScope.launch {
            // The backend request runs on the IO dispatcher, and the result comes back to the main
            // thread for submitList.
            val items = withContext(Dispatchers.IO) { PurchaseManager.getPurchaseBean().data.products.items }
            adapter.submitList(items.map(::VipProduct))
        }
    }

    override fun trackPageView() {
        EventTracker.logEvent("7a_vip_page_show", source)
        PageTracker.enterPage("vip_page")
        PageTracker.track(this, 10)
    }

    override fun onDestroy() {
        // PurchaseFlow is a process-wide object, so a listener left registered would keep this
        // finished page reachable and still receive billing results.
        PurchaseFlow.unregisterListener(purchaseListener)
        super.onDestroy()
    }

    private fun buy() {
        // Nothing happens until the adapter has a selected plan.
        val product = adapter.selectedItem() ?: return
        // While the loading dialog shows, a purchase is already in flight.
        if (loadingDialog != null) return
        buying = product
        EventTracker.logEvent("7b_click_purchase", source, product.type, if (product.isDiscounted) "discount" else "default")
        PageTracker.track(this, 30, product.type, product.productType)
        loadingDialog = LoadingDialog.create().apply {
            // The user can't dismiss the dialog; only dismissLoading, called from the
            // purchaseListener callbacks, removes it.
            isCancelable = false
            DialogUtils.show(this, supportFragmentManager)
        }
        PurchaseFlow.launchBilling(this, product.planId, product.productType)
    }

    private fun dismissLoading() {
        // Allows state loss because billing callbacks can arrive while the page is stopped, after
        // its state has been saved.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    private fun fail(reason: String, message: String) {
        ToastHelper.show(message, false)
        // reason is the raw error text for the event; message is the localized text the user sees.
        EventTracker.logEvent("7e_purchase_fail", source, buying?.type.orEmpty(), message = reason)
    }

    private val purchaseListener = object : PurchaseCallback() {
        override fun onPurchaseFailed(
            errorCode: Int,
            errorMsg: String,
            request: PurchaseRequest?,
            productDetails: ProductDetails?,
            purchaseType: String
        ) {
            dismissLoading()
            // Code 0 is how PurchaseFlow reports a granted purchase; NETWORK_ERROR means the
            // billing connection could not be set up.
            when (errorCode) {
                0 -> showPurchaseSuccess()
                PurchaseFlow.NETWORK_ERROR -> fail("network error", getString(R.string.network_error_toast))
                else -> fail(errorMsg, getString(R.string.error))
            }
        }

        override fun onQueryFailed(errorCode: Int, errorMsg: String, productId: String) {
            dismissLoading()
            fail(errorMsg, getString(R.string.error))
        }

        override fun onAcknowledgeFailed(errorCode: Int, errorMsg: String?, productId: String, isAcknowledged: Boolean) {
            dismissLoading()
            // A Google Play sheet the user cancelled only closes the loading dialog; other launch,
            // purchase or acknowledge errors show the generic error.
            if (errorCode != BillingClient.BillingResponseCode.USER_CANCELED) fail(errorMsg.orEmpty(), getString(R.string.error))
        }

        override fun onPurchaseSuccess(result: BillingResult?, purchase: Purchase, productDetail: ProductDetails, purchaseType: String) {
            // Fires when Google Play reports the purchase, before any acknowledgement; the loading
            // dialog stays up until the grant or a failure arrives.
            EventTracker.logEvent("7c_purchase_success_gp", source)
        }
    }

    private fun showPurchaseSuccess() {
        // With no launched plan there is nothing to report.
        val product = buying ?: return
        EventTracker.logEvent("7c_purchase_success", source, product.type, if (product.isDiscounted) "discount" else "default")
        PaymentState.setPaySuccessFlag(true)
        val dialog = PaySuccessDialog.create(product.type)
        // Closing the success dialog closes the VIP page as well.
        dialog.setOnCloseListener { finish() }
        DialogUtils.show(dialog, supportFragmentManager)
    }
}
