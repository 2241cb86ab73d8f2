/*
 * Shows a full-screen dialog that pages through recommended dramas in a ViewPager2, moving to the
 * next page every 40 seconds and wrapping back to the first. When its view is created it requests
 * a native ad, builds the recommendation list from the current play's categories, and dismisses
 * itself at once if that list is empty. A "continue_play" event marks the dialog as continued
 * before dismissing it. onDismiss then skips the not-continued callback and calls only the dismiss
 * callback. The from_back argument, set through newInstance, decides whether the close button
 * shows and whether touching outside cancels.
 */
package com.velretix.drama.max.ui.dialog

import databinding.DialogRecommendShortBinding

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.event.IntentEvent
import com.velretix.drama.max.event.EventIntentLiveData
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.fragment.ItemRecommendShortFragment
import com.velretix.drama.max.ui.player.ItemJowoFragment
import com.velretix.drama.max.ad.handler.AdHandler
import com.velretix.drama.max.widget.CustomSnapTransformer
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd

import nativetemplates.NativeTemplateStyle
import androidx.viewpager2.adapter.FragmentStateAdapter
import transformer.ScaleInTransformer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecommendShortDialog : DialogFragment() {

    /**
     * Called from onDismiss only while continuePlayed is still false; it defaults to a no-op, so
     * it is never null.
     */
    private var onNotContinued: (() -> Unit) = {}
    private var onDismissed : (() -> Unit)? = null
    /**
     * Set to true only by a "continue_play" event; onDismiss reads it to decide whether
     * onNotContinued runs.
     */
    private var continuePlayed = false;
    private lateinit var binding: DialogRecommendShortBinding;

    /**
     * Read lazily from the arguments, so it is false when the dialog was built without
     * newInstance.
     */
    private val fromBack : Boolean by lazy {
        arguments?.getBoolean("from_back", false) ?: false
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Filled once the recommendation list loads; its size bounds the wraparound in
     * autoSwitchRunnable.
     */
    private val dramaList = mutableListOf<DramaPlayInfo>()

    /**
     * Example: with 3 dramas and page 2 showing, 2 + 1 = 3 reaches the size, so the pager returns
     * to page 0. While the list is still empty, every next index is at least the size 0, so it
     * also goes to 0.
     */
    private val autoSwitchRunnable = Runnable {
        val nextItem = (binding.viewPager.currentItem + 1).let {
            if (it >= dramaList.size) {
                0 // 循环播放
            } else {
                it
            }
        }
        // A page change here fires onPageSelected, which restarts the 40-second timer.
        binding.viewPager.setCurrentItem(nextItem)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.velretix.drama.max.aos.R.style.recommend_short_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         binding = DialogRecommendShortBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(autoSwitchRunnable)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Inside runCatching, an exception from onNotContinued also skips onDismissed, and no
     * exception from either listener leaves onDismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        runCatching {
            if(!continuePlayed) {
                onNotContinued.invoke()
            }
            onDismissed?.invoke()
        }
    }

    /**
     * Sizing the window to the screen, with a transparent background and status bar, makes the
     * dialog cover the whole screen. This runs after onViewCreated, so its cancel-on-outside-touch
     * value, which is false only when fromBack, is the one in effect. Back cancels in both cases.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if(null != window){
            window.statusBarColor = Color.TRANSPARENT
            val params = window.attributes
            params.width = ScreenUtils.getScreenWidth()
            params.height = ScreenUtils.getScreenHeight()
            window.attributes = params
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCanceledOnTouchOutside(!fromBack)
        dialog?.setCancelable(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadNativeAd()

        binding.closeButton.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val compositePageTransformer = CompositePageTransformer().apply {
            addTransformer(ScaleInTransformer(0.82f))
            addTransformer(CustomSnapTransformer())
        }

        binding.viewPager.setPageTransformer(compositePageTransformer)

        // 每次切换页面后重新计时，40秒后切换到下一个
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                scheduleAutoSwitch()
            }
        })


        binding.viewPager.viewTreeObserver.addOnGlobalLayoutListener(object :  ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if(binding.viewPager.width <= 0 ||binding.viewPager.height <= 0) {
                    return
                }

                // Removing the listener after the first layout with a non-zero size makes the
                // padding be computed only once.
                binding.viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // 左右留出内边距，使相邻页面部分可见
                val pageWidth = binding.viewPager.width.toFloat()
                val itemWidth = pageWidth * 0.9f
                // Example: a pager 1000 wide gives an item width of 900. If
                // ScreenUtils.getScreenWidth() is also 1000, the padding is (1000 - 900) / 2 =
                // 50 plus SizeUtils.dp2px(11f).
                val padding = (((ScreenUtils.getScreenWidth() - itemWidth) / 2)).toInt() + SizeUtils.dp2px(11f)
                if(padding > 0) {
                    // ViewPager2's first child is its internal RecyclerView. Padding it with
                    // clipToPadding off lets the neighbouring pages show in the padded area.
                    val recyclerView = binding.viewPager.getChildAt(0) as RecyclerView
                    recyclerView.setPadding(padding, 0, padding, 0)
                    recyclerView.clipToPadding = false
                }
            }
        })

        // Categories default to an empty list when there is no current play. An empty result
        // records the dialog as not continued before dismissing, so onDismiss calls
        // onNotContinued.
        lifecycleScope.launch(Dispatchers.Main) {
            val categories = ShortPlayerActivity.currentShortPlay()?.categories ?: arrayListOf()
            val limitList  = ConfigManager.generatePlayRecommendList(categories)

            if(limitList.isEmpty()) {
                continuePlayed = false
                dismissAllowingStateLoss()
                return@launch
            }

            // dramaList keeps the items for the auto-switch runnable, while the adapter receives
            // limitList itself.
            dramaList.addAll(limitList)

            binding.viewPager.adapter = DramaPagerAdapter(this@RecommendShortDialog, limitList, fromBack)
        }

        // Starts the first countdown before the adapter is set; the runnable copes with an empty
        // list by choosing page 0.
        scheduleAutoSwitch()
        observeEvents()

        // not from back
        if(!fromBack) {
            // When not from back, the close button is hidden, leaving back and an outside touch as
            // the ways to close.
            binding.closeButton.visibility = View.INVISIBLE
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
        }

        binding.gradientView.post {
            applyGradient()
        }
    }

    /**
     * Both ends of the gradient sit at the same y, so the colour changes only across the view's
     * width. It is posted from onViewCreated so that the width is already measured.
     */
    private fun applyGradient() {
        val colors = intArrayOf(
            Color.parseColor("#FFBBFFF8"),
            Color.parseColor("#FFFFFFFF"),
            Color.parseColor("#FFFFB9F6"),
        )
        val w = binding.gradientView.width.toFloat()
        val shader = LinearGradient(0f, w / 2, w, w / 2, colors, null, Shader.TileMode.CLAMP)
        binding.gradientView.paint.shader = shader
    }

    private fun observeEvents() {
        // Uses the fragment as lifecycle owner. Every action other than "continue_play" is ignored
        // by onPlayEvent.
        EventIntentLiveData.getLiveEvent().observe(this) { event ->
            onPlayEvent(event)
        }
    }

    private fun onPlayEvent(event : IntentEvent<*>) {
        if(event.action == "continue_play") {
            continuePlayed = true
            dismissAllowingStateLoss()
        }
    }

    private fun loadNativeAd() {
        // A new ad is requested only when a cached ad exists and its mediation adapter is not the
        // Facebook one. Otherwise nothing is loaded.
        val ad = AdHandler.nativeImpl().adList().value?.firstOrNull()?.loadedAdObject as NativeAd?
        if(null != ad) {
            if (ad.responseInfo?.mediationAdapterClassName != "com.google.ads.mediation.facebook.FacebookMediationAdapter") {
                // The request needs an attached activity; when there is none, nothing is
                // requested. The loaded ad is handed to onAdLoaded.
                activity?.let {
                    AdHandler.nativeImpl().loadAd(it, "ad_scenes_exit_dialog", this, binding.adView) { res ->
                        onAdLoaded(res)
                    }
                }
            }
        }
    }

    /**
     * Applies a default template style, clears any previous ad from the view, and then shows the
     * new one.
     */
    private fun onAdLoaded(ad: NativeAd) {
        var style = NativeTemplateStyle.Builder().build()
        binding.adView.setStyles(style)
        binding.adView.destroyNativeAdIfNeed()
        binding.adView.setNativeAd(ad)

    }

    /**
     * Each call replaces the earlier listener; it only has an effect if set before the dialog is
     * dismissed.
     */
    fun setNotContinuedListener(listener: () -> Unit) {
        this.onNotContinued = listener
    }

    fun setDismissListener(listener: () -> Unit) {
        this.onDismissed = listener
    }

    /**
     * Removing before posting keeps at most one pending switch. Each page change therefore
     * restarts the 40,000 ms countdown instead of stacking another one.
     */
    private fun scheduleAutoSwitch() {
        handler.removeCallbacks(autoSwitchRunnable)
        handler.postDelayed(autoSwitchRunnable, 40000)
    }

    class DramaPagerAdapter(dialog: Fragment, private val dramaList: List<DramaPlayInfo>, private val fromBack: Boolean) :
        FragmentStateAdapter(dialog) {
        override fun getItemCount(): Int = dramaList.size

        /**
         * The page fragment depends on which object is set. pangleObj wins when both are present,
         * and when neither is present the page is a plain, empty Fragment.
         */
        override fun createFragment(position: Int): Fragment {
            val info = dramaList[position]
            val pangle = info.pangleObj
            val jowo = info.jowoObj
            if(null != pangle) {
                return ItemRecommendShortFragment().apply { setShortPlay(pangle, fromBack) }
            }

            if(null != jowo) {
                return ItemJowoFragment().apply { setDramaInfo(jowo, fromBack) }
            }

            return Fragment()
        }
    }

    companion object {
        /**
         * Stores fromBack in the arguments, which is the only way the lazy fromBack field can
         * become true.
         */
        fun newInstance(fromBack: Boolean): RecommendShortDialog {
            val dialog = RecommendShortDialog()
            val bundle = Bundle()
            bundle.putBoolean("from_back", fromBack)
            dialog.arguments = bundle
            return dialog
        }
    }

}
