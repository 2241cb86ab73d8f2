/*
 * Shows one short-play drama as a card inside a dialog. setShortPlay stores the drama as JSON,
 * along with the from-back flag, in the fragment's arguments. onCreateView reads them back, fills
 * the card and wires Play to start the player and dismiss the parent dialog. The argument keys,
 * the entrance name and bindStay live in the companion because ItemJowoFragment reuses them, so
 * both kinds of card read and behave alike.
 */
package com.velretix.drama.max.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.event.EventIntentLiveData
import com.velretix.drama.max.event.IntentEvent
import com.velretix.drama.max.ui.ShortPlayerActivity
import databinding.ItemRecommendDramaBinding
import solvivan.onSingleClick

/**
 * One short-play drama in the recommend dialog: "Play" opens it in the player and closes the
 * dialog; from the player's back, "Keep watching" returns to the drama playing.
 */
class ItemRecommendShortFragment : Fragment() {

    /**
     * Must run before the view is created, because onCreateView calls requireArguments, which
     * throws when no arguments were set. It returns this so it can chain right after construction.
     */
    fun setShortPlay(play: ShortPlay, fromBack: Boolean): ItemRecommendShortFragment {
        arguments = Bundle().apply {
            putString(ARG_PLAY, GsonUtils.toJson(play))
            putBoolean(ARG_FROM_BACK, fromBack)
        }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ItemRecommendDramaBinding.inflate(inflater, container, false)
        // The drama is rebuilt from its JSON argument rather than kept in a field, so a fragment
        // recreated from its saved arguments still has it.
        val play = GsonUtils.fromJson(requireArguments().getString(ARG_PLAY), ShortPlay::class.java)
        binding.tvTitle.text = play.title
        binding.tvDesc.text = play.desc
        Glide.with(binding.ivCover).load(play.coverImage).into(binding.ivCover)
        // The dismiss works only when this card is hosted by a DialogFragment's child manager.
        // Under any other parent the safe cast yields null, and the player still opens.
        binding.playButton.onSingleClick {
            ShortPlayerActivity.start(it.context, PlayerConfig(entrance = ENTRANCE), pangleDrama = play)
            (parentFragment as? DialogFragment)?.dismissAllowingStateLoss()
        }
        bindStay(binding, requireArguments().getBoolean(ARG_FROM_BACK))
        return binding.root
    }

    companion object {
        /**
         * ItemJowoFragment also writes and reads these two keys, so renaming them changes both
         * cards.
         */
        const val ARG_PLAY = "play"
        const val ARG_FROM_BACK = "from_back"
        /**
         * Passed as the player's entrance for dramas started from either recommend card.
         */
        const val ENTRANCE = "recommend_dialog"

        /** "Keep watching" shows only when the dialog came from the player's back; it resumes that drama. */
        fun bindStay(binding: ItemRecommendDramaBinding, fromBack: Boolean) {
            binding.stayButton.visibility = if (fromBack) View.VISIBLE else View.GONE
            // The click listener is set even when the button is hidden. Resuming is left to
            // whatever observes EventIntentLiveData for "continue_play".
            binding.stayButton.onSingleClick { EventIntentLiveData.post(IntentEvent<Any>("continue_play")) }
        }
    }
}
