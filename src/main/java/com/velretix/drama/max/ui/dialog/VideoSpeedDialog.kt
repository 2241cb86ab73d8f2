/*
 * newInstance stores the current speed in the arguments. onViewCreated lists SPEEDS as rows
 * labelled like "0.75x" with that speed marked, and a tap hands the row's item to the listener and
 * closes the dialog. Closing without a pick reports nothing.
 */
package com.velretix.drama.max.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.VideoSpeedItem
import databinding.DialogVideoOptionsBinding
import resigned.PlaybackSpeedAdapter

/** The speed picker; a pick is reported and closes it. */
class VideoSpeedDialog : DialogFragment() {

    private lateinit var binding: DialogVideoOptionsBinding
    /**
     * A plain field, so after the system recreates the dialog a pick goes to the default no-op.
     */
    private var onSpeedSelected: (VideoSpeedItem) -> Unit = {}

    fun setOnSpeedSelected(listener: (VideoSpeedItem) -> Unit) {
        onSpeedSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogVideoOptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.setText(R.string.player_speed)
        val adapter = PlaybackSpeedAdapter()
        // requireArguments throws unless arguments were set, as newInstance does; if the bundle
        // lacks the key, 1f is used. A speed outside SPEEDS, such as 1.75, equals no row's value.
        adapter.setData(SPEEDS.map { VideoSpeedItem("${it}x", it) }, requireArguments().getFloat(ARG_SPEED, 1f))
        adapter.setSpeedClickListener {
            onSpeedSelected(it)
            dismissAllowingStateLoss()
        }
        binding.rvOptions.layoutManager = LinearLayoutManager(context)
        binding.rvOptions.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        private const val ARG_SPEED = "speed"
        /**
         * Labels come from Float.toString, so 1.0f shows as "1.0x" and 2.0f as "2.0x".
         */
        private val SPEEDS = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

        fun newInstance(currentSpeed: Float): VideoSpeedDialog =
            VideoSpeedDialog().apply { arguments = Bundle().apply { putFloat(ARG_SPEED, currentSpeed) } }
    }
}
