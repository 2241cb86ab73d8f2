/*
 * setResolutionData must be called before showing; it stores the list and the current resolution,
 * and onViewCreated builds one row per entry. Each row carries its list index as the speed value,
 * so a click maps back to resolutions[index]. The dismiss listener runs on every close, including
 * after a pick.
 */
package com.velretix.drama.max.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ss.ttvideoengine.Resolution
import com.velretix.drama.max.data.model.VideoSpeedItem
import databinding.DialogVideoOptionsBinding
import resigned.PlaybackSpeedAdapter

/** The resolution picker, listing the episode's resolutions with the current one marked. */
class VideoResolutionDialog : DialogFragment() {

    private lateinit var binding: DialogVideoOptionsBinding
    /**
     * A null value, or a resolution not in the list, makes indexOf return -1. That is passed on as
     * -1f, which equals no row's value.
     */
    private var current: Resolution? = null
    private var resolutions: List<Resolution> = emptyList()
    private var onResolutionSelected: (Resolution) -> Unit = {}
    private var onDismiss: () -> Unit = {}

    fun setResolutionData(current: Resolution?, list: List<Resolution>) {
        this.current = current
        resolutions = list
    }

    fun setOnResolutionSelected(listener: (Resolution) -> Unit) {
        onResolutionSelected = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogVideoOptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "Resolution"
        // One row per resolution, keyed by its position, so the speed list's rows serve here too.
        val adapter = PlaybackSpeedAdapter()
        // Index 2 is carried as 2.0f; floats hold small integers exactly, so toInt() on click
        // gives back 2.
        adapter.setData(resolutions.mapIndexed { i, r -> VideoSpeedItem(r.name, i.toFloat()) }, resolutions.indexOf(current).toFloat())
        adapter.setSpeedClickListener {
            onResolutionSelected(resolutions[it.speed.toInt()])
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

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, so after a pick it follows onResolutionSelected.
        onDismiss()
    }
}
