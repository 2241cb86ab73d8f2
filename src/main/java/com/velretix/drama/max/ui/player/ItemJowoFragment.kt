/*
 * Shows one JOWO drama as a card in the recommend dialog, working the same way as
 * ItemRecommendShortFragment. setDramaInfo stores the drama as JSON in the arguments, using that
 * class's keys. onCreateView reads it back, fills title, description and cover, and wires Play to
 * open the player and dismiss the parent dialog. Keep watching is bound through the shared
 * bindStay.
 */
package com.velretix.drama.max.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.fragment.ItemRecommendShortFragment
import databinding.ItemRecommendDramaBinding
import j.drama.play.jowosdk.entity.response.DramaInfo
import solvivan.onSingleClick

/** One JOWO drama in the recommend dialog, as ItemRecommendShortFragment is for a short-play one. */
class ItemJowoFragment : Fragment() {

    /**
     * Must run before the view is created, because onCreateView calls requireArguments, which
     * throws when no arguments were set.
     */
    fun setDramaInfo(drama: DramaInfo, fromBack: Boolean): ItemJowoFragment {
        arguments = Bundle().apply {
            // The key is shared with the short-play card; each card parses the stored JSON as its
            // own drama type.
            putString(ItemRecommendShortFragment.ARG_PLAY, GsonUtils.toJson(drama))
            putBoolean(ItemRecommendShortFragment.ARG_FROM_BACK, fromBack)
        }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ItemRecommendDramaBinding.inflate(inflater, container, false)
        val drama = GsonUtils.fromJson(requireArguments().getString(ItemRecommendShortFragment.ARG_PLAY), DramaInfo::class.java)
        binding.tvTitle.text = drama.name
        binding.tvDesc.text = drama.description
        Glide.with(binding.ivCover).load(drama.cover).into(binding.ivCover)
        binding.playButton.onSingleClick {
            // Only jowoDrama is passed, so the player opens this drama with PlayerConfig's default
            // episode and position.
            ShortPlayerActivity.start(it.context, PlayerConfig(entrance = ItemRecommendShortFragment.ENTRANCE), jowoDrama = drama)
            (parentFragment as? DialogFragment)?.dismissAllowingStateLoss()
        }
        // Shared with the short-play card, so Keep watching shows and acts the same on both.
        ItemRecommendShortFragment.bindStay(binding, requireArguments().getBoolean(ItemRecommendShortFragment.ARG_FROM_BACK))
        return binding.root
    }
}
