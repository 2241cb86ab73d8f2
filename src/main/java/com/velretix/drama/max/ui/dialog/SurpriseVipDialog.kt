/*
 * Presents a bottom-anchored subscription offer dialog that loads product configuration, shows an
 * offer price with an optional struck-through original price, and starts billing when the upgrade
 * button is tapped. onViewCreated logs analytics, registers purchaseListener with PurchaseFlow
 * through a lifecycle observer, then runs setupViews and initData in that order. purchaseItem is
 * shared state: a caller may set it through setPurchaseItem, otherwise initData fills it with the
 * weekly product, and the click handler, failure reporting and success tracking all read it.
 * Billing outcomes arrive on purchaseListener, which closes the loading dialog and shows a toast
 * or the success dialog.
 */
package com.velretix.drama.max.ui.dialog

import databinding.SurpriseVipBinding

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import anorthic.PurchaseCallback

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ThreadUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.helper.Logger
import com.velretix.drama.max.ui.vip.VipActivity
import com.velretix.drama.max.util.DialogUtils
import com.velretix.drama.max.widget.FontSizeSpan
import com.velretix.drama.max.widget.ToastHelper

import cyrarix.ProductItem

import dromometer.PurchaseFlow
import dromometer.PurchaseManager

import fibroplasia.PageTracker

import analytics.EventTracker

import jesuit.PaymentState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import plasminogen.PurchaseRequest

import solvivan.ViewEffects
import solvivan.isFastDoubleClick

/**
 * 惊喜折扣弹窗
 *
 * 显示订阅套餐的价格，点击升级按钮发起购买
 */
class SurpriseVipDialog : DialogFragment() {

    /**
     * Assigned in onCreateView; as a lateinit, reading it before then throws.
     */
    private lateinit var binding: SurpriseVipBinding

    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Spinner shown while billing runs; purchaseListener's failure, query and acknowledge
     * callbacks close it through dismissLoadingDialog.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * While null, the upgrade button opens VipActivity instead of starting billing.
     */
    private var purchaseItem: ProductItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned root itself.
        binding = SurpriseVipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so it is pinned to the bottom at full width with a
        // transparent background, leaving the container's own background visible.
        dialog?.window?.apply {
            statusBarColor = Color.TRANSPARENT
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Tapping outside does not close the dialog, so the close button is the on-screen way out.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.logEvent("7a_vip_page_show", "surprise_popup")
        PageTracker.enterPage("surprise_popup")
        PageTracker.track(DramaMaxApplication.getAppContext(), 10)
        // The observer is added after the fragment is already created, so the lifecycle replays
        // onCreate at once and the listener registers immediately; onDestroy unregisters it so
        // PurchaseFlow stops calling into a destroyed fragment.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                Logger.log("SurpriseVipDialog", " unregisterListener == ")
                PurchaseFlow.unregisterListener(purchaseListener)
            }

            override fun onCreate(owner: LifecycleOwner) {
                Logger.log("SurpriseVipDialog", " registerListener == ")
                PurchaseFlow.registerListener(purchaseListener)
            }
        })
        // setupViews runs first, then initData reads the description text from the inflated
        // layout.
        setupViews()
        initData()
    }

    /**
     * Takes effect on the shown price only if called before initData runs, because initData
     * replaces purchaseItem only when it is null; a later call still changes what the upgrade
     * button buys.
     */
    fun setPurchaseItem(purchaseItem: ProductItem) {
        this.purchaseItem = purchaseItem
    }

    private fun setupViews() {
        // 设置渐变背景
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(0xFF2C57F1.toInt(), 0xFF6E9CF5.toInt(), 0xFF8EBDF4.toInt(), 0xFFA4D5F3.toInt(), 0xFFCBF6F3.toInt(), 0xFFFFFFFF.toInt())
        )
        // Six colour stops running top to bottom replace the container's layout background.
        binding.container.background = gradientDrawable

        binding.btnClose.setOnClickListener {
            EventTracker.logEvent("7d_vip_close", "surprise_popup")
            PageTracker.track(DramaMaxApplication.getAppContext(), 50)
            // dismissAllowingStateLoss lets the close work even after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
        ViewEffects.pulse(binding.upgradeButton)
        binding.upgradeButton.setOnClickListener {
            // Repeated taps in quick succession are ignored so billing is not launched twice.
            if (it.isFastDoubleClick()) return@setOnClickListener
            val item = purchaseItem
            if (item != null) {
                val type = if (item.isDiscount) "discount" else "default"
                EventTracker.logEvent("7b_click_purchase", "surprise_popup", item.productId, type)
                PageTracker.track(DramaMaxApplication.getAppContext(), 30, item.productId, item.productType)
                showLoading()
                // Billing needs the host activity; the plan id and product type come from the
                // selected item.
                activity?.let { act ->
                    PurchaseFlow.launchBilling(act, item.planId, item.productType)
                }
            } else {
                activity?.let { act -> VipActivity.start(act, "surprise_popup") }
            }
        }
    }

    private fun initData() {
        // 获取商品配置后回到主线程更新价格
        lifecycleScope.launch(Dispatchers.IO) {
            val purchaseBeanResponse = PurchaseManager.getPurchaseBean()

            withContext(Dispatchers.Main) {
                // The match ignores case, so a product id of "WEEK" also counts as the weekly
                // plan.
                val weekItem = purchaseBeanResponse.data.products.items.find {
                    it.productId.equals("week", ignoreCase = true)
                }
                var discountPrice = ""
                var originPrice = ""
                // The weekly plan is the offer unless one was set.
                if (purchaseItem == null) purchaseItem = weekItem

                // A discount price is used only when isDiscount is set and offerPrice is
                // non-empty; an empty originPrice falls back to a dollar sign plus priceAmount,
                // e.g. 9.99 gives "$9.99".
                purchaseItem?.let { product ->
                    discountPrice = if (product.isDiscount && product.offerPrice.isNotEmpty()) {
                        product.offerPrice
                    } else ""
                    originPrice = product.originPrice.ifEmpty { "$${product.priceAmount}" }
                }

                // 没有折扣价时改用周套餐的价格，且不显示划线价
                if (discountPrice.isEmpty() && weekItem != null) {
                    // Example: a weekly item with empty originPrice and priceAmount 4.99 yields
                    // "4.99" with no symbol, which setPriceText then shows unstyled because its
                    // first character is a digit.
                    discountPrice = weekItem.originPrice.ifEmpty {
                        weekItem.priceAmount.toString()
                    }
                    originPrice = ""
                }

                // 显示折扣价
                if (discountPrice.isNotEmpty()) {
                    // If no price was found, the layout's own text stays in place.
                    setPriceText(discountPrice, binding.tvSubOfferPrice)
                }

                // 显示原价（划线价）
                if (originPrice.isNotEmpty()) {
                    // Assigning flags replaces any paint flags already set, keeping only
                    // strike-through and anti-aliasing.
                    binding.tvOriginPrice.paint.flags =
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    binding.tvOriginPrice.visibility = View.VISIBLE
                    binding.tvOriginPrice.text = originPrice
                }
            }
        }
        // The description text marks its link with {g} and {/g}; if either tag is missing, indexOf
        // returns -1, setSpan throws, and runCatching leaves the original text unchanged.
        runCatching {
            val content = binding.tvDescription.text.toString()
            val startTag = "{g}"
            val endTag = "{/g}"
            val startIndex = content.indexOf(startTag)
            val endIndex = content.indexOf(endTag)
            val text =
                content.replace(startTag, "").replace(endTag, "")
            val spannable = SpannableStringBuilder(text)
            // The end position shifts left by the removed start tag: "a{g}bc{/g}" gives startIndex
            // 1 and endIndex 6, the text becomes "abc", and the span covers 1 to 3, i.e. "bc".
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex - startTag.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                linkSpan,
                startIndex,
                endIndex - startTag.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Without LinkMovementMethod the ClickableSpan would never receive taps.
            binding.tvDescription.movementMethod = LinkMovementMethod.getInstance()
            binding.tvDescription.text = spannable
        }
    }
    /**
     * Initialised during construction, so it exists before initData attaches it to the
     * description.
     */
    private val linkSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            runCatching {
                // The new-task flag lets the store subscriptions page open as its own task; if no
                // app handles the intent, startActivity throws and the toast below is shown.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.parse("https://play.google.com/store/account/subscriptions")
                }
                startActivity(intent)
            }.onFailure {
                ToastHelper.show("Please install Google Play first", false)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The link is drawn in its own colour without the default underline.
            ds.color = Color.parseColor("#59B0FF")
            ds.isUnderlineText = false
        }
    }
    private fun showLoading() {
        // Not cancelable, so the user cannot dismiss it while billing is in progress; hosting it
        // in childFragmentManager ties it to this dialog.
        loadingDialog = LoadingDialog.create().apply {
            isCancelable = false
            DialogUtils.show(this, this@SurpriseVipDialog.childFragmentManager)
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    /**
     * Logs an empty product id when no item was selected.
     */
    private fun reportPurchaseFail(reason: String) {
        val item = purchaseItem
        EventTracker.logEvent(
            "7e_purchase_fail",
            "surprise_popup",
            item?.productId ?: "",
            message = reason
        )
    }

    private val purchaseListener = object : PurchaseCallback() {
        override fun onPurchaseStart(productDetails: ProductDetails, purchase: Purchase, purchaseType: String) {
            super.onPurchaseStart(productDetails, purchase, purchaseType)

        }

        override fun onPurchaseFailed(errorCode: Int,
            errorMsg: String,
            request: PurchaseRequest?,
            productDetails: ProductDetails?,
            purchaseType: String) {
            dismissLoadingDialog()
            // Each listed code closes the loading dialog, shows a toast and logs a failure reason;
            // codes not listed only close the loading dialog.
            when (errorCode) {
                // A code of 0 is routed to the success path, showing the success dialog.
                0 -> {
                    showPurchaseSuccess()
                }

                -1002 -> {
                    ToastHelper.show(
                        getString(R.string.network_error_toast),
                        false
                    )
                    // Track network error
                    reportPurchaseFail("network error")
                }

                -1004 -> {
                    ToastHelper.show(
                        getString(R.string.error),
                        false
                    )
                    // Track generic error
                    reportPurchaseFail("error")
                }

                -1003, -1001 -> {
                    ToastHelper.show(
                        getString(R.string.error),
                        false
                    )
                    // Track IAP token error
                    reportPurchaseFail("iap token error")

                }

            }
        }

        override fun onAcknowledged(productType: String, productId: String) {
            super.onAcknowledged(productType, productId)
            // Toasts are posted to the UI thread because billing callbacks may arrive elsewhere.
            ThreadUtils.runOnUiThread {
                showConnectionError()
            }
            dismissLoadingDialog()
        }

        override fun onQueryFailed(
            errorCode: Int,
            errorMsg: String,
            productId: String

        ) {
            super.onQueryFailed(errorCode, errorMsg, productId)
            dismissLoadingDialog()
        }
        override fun onAcknowledgeFailed(
            errorCode: Int,
            errorMsg: String?,
            productId: String,
            isAcknowledged: Boolean
        ) {
            super.onAcknowledgeFailed(errorCode, errorMsg, productId, isAcknowledged)
            // The failure message is logged as the reason, or an empty string when it is null.
            ThreadUtils.runOnUiThread {
                showPurchaseResult(errorCode)
            }
            dismissLoadingDialog()
            reportPurchaseFail(errorMsg.orEmpty())
        }

        override fun onPurchaseSuccess(
            result: BillingResult?,
            purchase: Purchase,
            productDetail: ProductDetails,
            purchaseType: String
        ) {
            super.onPurchaseSuccess(result, purchase, productDetail, purchaseType)
            // Only logs an event here; the success dialog is shown from showPurchaseSuccess.
            EventTracker.logEvent(
                "7c_purchase_success_gp",
                "surprise_popup"
            )
        }
        private fun showPurchaseResult(responseCode: Int) {
            // A user cancel gets a short "Cancel" toast; any other acknowledge error gets the
            // retry message.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                ToastHelper.show(
                    "Cancel",
                    false
                )
            } else {
                ToastHelper.show(
                    "VIP purchase fail, please try again",
                    false
                )
            }
        }

        private fun showConnectionError() {
            ToastHelper.show(
                "Can't connect to Google Play, check your network and try again.",
                false
            )
        }
    }

    private fun showPurchaseSuccess() {
        val item = purchaseItem
        val source = if (item != null) {
            "surprise_popup"
        } else {
            "surprise_popup"
        }
        // type is empty when no item is selected, otherwise it matches the click event's discount
        // or default label.
        val type = if (item != null) {
            if (item.isDiscount) "discount" else "default"
        } else ""
        EventTracker.logEvent(
            "7c_purchase_success",
            source,
            item?.productId ?: "",
            type
        )
        // The success flag is set before the success dialog is shown.
        PaymentState.setPaySuccessFlag(true)
        val dialog = PaySuccessDialog.create("week")
        // Closing the success dialog also closes this offer dialog.
        dialog.setOnCloseListener {
            dismissAllowingStateLoss()
        }
        DialogUtils.show(dialog, childFragmentManager)
    }

    /**
     * 设置价格文本，对数字前的货币符号部分应用字号样式
     */
    private fun setPriceText(price: String, textView: TextView) {
        // digitStart is -1 when there is no digit and 0 when the price starts with one; both show
        // plain text. For "$4.99" it is 1, so only "$" gets the FontSizeSpan.
        val digitStart = price.indexOfFirst { it.isDigit() }
        if (digitStart <= 0) {
            textView.text = price
            return
        }

        val spannable = SpannableStringBuilder(price)
        // 对货币符号部分应用字号样式
        spannable.setSpan(
            FontSizeSpan( 72),
            0,
            digitStart,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }
}
