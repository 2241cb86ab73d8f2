package com.velretix.drama.max.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velretix.drama.max.aos.R
import databinding.ViewAppRateBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rating.RatingStore
import rate.AppRateHelper

/**
 * The in-app rating bar, shown in the screen's root just above an anchor view. A rating is stored
 * and closing turns it off (RatingStore), so it doesn't show again.
 */
class AppRateCustomView(private val context: Context, private val root: View, private val owner: LifecycleOwner) {

    private val binding = ViewAppRateBinding.inflate(LayoutInflater.from(context))

    init {
        binding.ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (!fromUser || rating < 1) return@setOnRatingBarChangeListener
            // AppRateDialog's rule, on its scale (20–100)
            runCatching { AppRateHelper.rate(context, rating.toInt() * 100 / binding.ratingBar.numStars) }
            binding.rateTitle.setText(R.string.app_rate_thanks)
            binding.ratingBar.setIsIndicator(true)
            owner.lifecycleScope.launch {
                delay(1500)
                dismiss()
            }
        }
        binding.closeButton.setOnClickListener {
            RatingStore.disable()
            dismiss()
        }
    }

    /** Adds the bar to the root, right above the anchor (root must be a vertical LinearLayout holding it). */
    fun show(anchor: View) {
        val parent = root as ViewGroup
        if (binding.root.parent != null) return
        val index = parent.indexOfChild(anchor).takeIf { it >= 0 } ?: parent.childCount
        parent.addView(binding.root, index, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** Takes the bar away once the user has rated or turned it off. */
    fun refresh() {
        if (RatingStore.hasRated() || RatingStore.isDisabled()) dismiss()
    }

    private fun dismiss() {
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
    }
}
