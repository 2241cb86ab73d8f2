/*
 * Shows a bottom-anchored rating prompt whose image and tip text depend on an episode count passed
 * through the fragment arguments. newInstance stores the count, episodes reads it lazily, and
 * onViewCreated calls initView to pick the artwork, wire the close and rating listeners, and log a
 * show event. A committed rating logs a click, waits 800 ms, passes the score to AppRateHelper,
 * and then dismisses the dialog. onStart lays the window out full width at the bottom with a
 * transparent background, and onDismiss runs the stored callback, which is empty by default.
 */
package com.velretix.drama.max.ui.dialog

import analytics.EventTracker

import databinding.DialogAppRateBinding

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.widget.CommonRatingBar

import rate.AppRateHelper

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import solvivan.onSingleClick
import solvivan.setClickEffectEnabled

class AppRateDialog: DialogFragment() {

    /**
     * Assigned in onCreateView, so initView may only run after the view has been inflated.
     */
    private lateinit var binding: DialogAppRateBinding

    companion object {
        fun newInstance(episode: Int): AppRateDialog {
            return AppRateDialog().apply {
                arguments = Bundle().apply {
                    // The key must match the one read in readEpisodes.
                    putInt("episodes", episode)
                }
            }
        }
    }

    private val episodes: Int by lazy {
        readEpisodes()
    }

    private var onDismissCallback: () -> Unit = { }

    private fun readEpisodes(): Int {
        // A null bundle and a bundle without the key both give 0, which falls to the else branch
        // in initView.
        return arguments?.getInt("episodes") ?: 0
    }

    private fun initView() {
        // Only 15, 30 and 45 have their own art and tip. Any other count, such as 20 or 0, uses
        // the fourth pair.
        when (episodes) {
            15 -> {
                binding.ivImage.setImageResource(R.mipmap.drama_img_pop_start1)
                binding.tvTip.text = getString(R.string.rate_us_tip6)
            }

            30 -> {
                binding.ivImage.setImageResource(R.mipmap.drama_img_pop_start2)
                binding.tvTip.text = getString(R.string.rate_us_tip7)
            }
            45 -> {
                binding.ivImage.setImageResource(R.mipmap.drama_img_pop_start3)
                binding.tvTip.text = getString(R.string.rate_us_tip8)
            }
            else -> {
                binding.ivImage.setImageResource(R.mipmap.drama_img_pop_start4)
                binding.tvTip.text = getString(R.string.rate_us_tip9)
            }
        }

        binding.closeButton.setClickEffectEnabled(true)
        binding.closeButton.onSingleClick {
            // The state-loss variant lets the close button dismiss even after the fragment's state
            // has been saved.
            dismissAllowingStateLoss()
        }

        binding.ratingBar.setOnCommonRatingBarListener(object : CommonRatingBar.OnRatingListener {
            override fun onRatingCommitted(progress: Int) {
                EventTracker.logEvent("3_play_page_rate_click")
                // The coroutine is tied to the fragment's lifecycle. If the fragment is destroyed
                // during the delay, neither rate nor dismiss runs.
                this@AppRateDialog.lifecycleScope.launch {
                    delay(800L)
                    try {
                        // Passes the application context rather than the fragment's own context.
                        AppRateHelper.rate(DramaMaxApplication.getAppContext(), progress)
                    } catch (e: Throwable) {
                        // Failures are ignored; the dialog is closed either way.
                    }
                    dismissAllowingStateLoss()
                }
            }

            override fun onRatingChanged(progress: Int) {

            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogAppRateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            statusBarColor = Color.TRANSPARENT
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning attributes is what applies the edited gravity and size to the window.
            attributes = params
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Tapping outside or pressing back also closes the dialog, and onDismiss still runs the
        // callback.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        EventTracker.logEvent("3_play_page_rate_show")
    }
}
