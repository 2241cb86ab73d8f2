/*
 * setData must be called before showing. onViewCreated copies the stored DramaPlayInfo's name and
 * description into the text views and has Glide load its cover. onStart makes the window a
 * full-width sheet at the bottom of the screen.
 */
package com.velretix.drama.max.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.velretix.drama.max.data.model.DramaPlayInfo
import databinding.DialogVideoSynopsisBinding

/** The drama's cover, title and introduction. */
class VideoSynopsisDialog : DialogFragment() {

    private lateinit var binding: DialogVideoSynopsisBinding
    /**
     * Starts as an empty DramaPlayInfo. The value from setData isn't saved, so a dialog recreated
     * by the system shows this default.
     */
    private var info = DramaPlayInfo()

    fun setData(info: DramaPlayInfo) {
        this.info = info
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogVideoSynopsisBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = info.name
        binding.tvIntro.text = info.desc
        // Glide.with(view) ties the request to the lifecycle of the fragment or activity that
        // holds the view.
        Glide.with(binding.ivCover).load(info.cover).into(binding.ivCover)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        fun newInstance(): VideoSynopsisDialog = VideoSynopsisDialog()
    }
}
