package com.velretix.drama.max.ui

import android.content.Context
import android.content.Intent
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.main.fragment.ShortReelItemFragment
import com.velretix.drama.max.ui.player.BasePlayerFragment
import com.velretix.drama.max.ui.player.JowoPlayerFragment
import databinding.ActivityShortPlayerBinding
import j.drama.play.jowosdk.entity.response.DramaInfo

/**
 * The player screen: it plays one drama, a short-play one or a JOWO one, from the episode and
 * second its [PlayerConfig] gives, on the player page of that drama's source.
 */
class ShortPlayerActivity : BaseActivity<ActivityShortPlayerBinding>() {

    private lateinit var config: PlayerConfig
    private var shortPlay: ShortPlay? = null
    private var dramaInfo: DramaInfo? = null

    override fun createBinding() = ActivityShortPlayerBinding.inflate(layoutInflater)

    override fun initData() {
        config = intent.getParcelableExtra(EXTRA_CONFIG) ?: PlayerConfig()
        shortPlay = intent.getStringExtra(EXTRA_PANGLE)?.let { GsonUtils.fromJson(it, ShortPlay::class.java) }
        dramaInfo = intent.getStringExtra(EXTRA_JOWO)?.let { GsonUtils.fromJson(it, DramaInfo::class.java) }
        currentShortPlay = shortPlay
        onboarding = config.showEpisodeDialog
        if (supportFragmentManager.findFragmentById(R.id.player_container) == null) {
            val page = createPage() ?: return finish()
            supportFragmentManager.beginTransaction().replace(R.id.player_container, page).commit()
        }
        // Back offers the recommendations first, as the page's own back button does.
        onBackPressedDispatcher.addCallback(this) {
            (supportFragmentManager.findFragmentById(R.id.player_container) as? BasePlayerFragment)?.showRecommend() ?: finish()
        }
    }

    /** The player page of the drama's source, at the configured episode and second; null without a drama. */
    private fun createPage(): Fragment? {
        shortPlay?.let {
            return ShortReelItemFragment.newInstance().apply {
                restoreState(config.episode, config.playTimesInSecond, it)
                setEntrance(config.entrance)
                setHot(config.isHotDrama)
            }
        }
        return dramaInfo?.let { JowoPlayerFragment.newInstance(it, config.episode, config.playTimesInSecond, config.entrance) }
    }

    /** Whether this opening allows the surprise VIP offer; an opening without ads has none. */
    fun canShowSurprise(): Boolean = config.showAd && !isFinishing

    fun exitPlayer() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (currentShortPlay === shortPlay) currentShortPlay = null
    }

    /** How often the surprise VIP offer has been shown. */
    class SurpriseState {
        private var count = 0
        fun surpriseCount(): Int = count
        fun setSurpriseCount(count: Int) {
            this.count = count
        }
    }

    companion object {
        private const val EXTRA_CONFIG = "player_config"
        private const val EXTRA_PANGLE = "pangle_drama"
        private const val EXTRA_JOWO = "jowo_drama"

        private var currentShortPlay: ShortPlay? = null
        private var onboarding = false

        /** Shared by every player page of the process, so the offer shows at most once. */
        val surpriseState = SurpriseState()

        /** Opens the player on [pangleDrama] (a short-play drama) or else on [jowoDrama]. */
        fun start(context: Context, config: PlayerConfig, pangleDrama: ShortPlay? = null, jowoDrama: DramaInfo? = null) {
            val intent = Intent(context, ShortPlayerActivity::class.java)
                .putExtra(EXTRA_CONFIG, config)
                .putExtra(EXTRA_PANGLE, pangleDrama?.let { GsonUtils.toJson(it) })
                .putExtra(EXTRA_JOWO, jowoDrama?.let { GsonUtils.toJson(it) })
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** The short-play drama the player shows, or null. */
        fun currentShortPlay(): ShortPlay? = currentShortPlay

        /** Whether the episode list opens by itself when the page starts (PlayerConfig.showEpisodeDialog). */
        fun shouldShowOnboarding(): Boolean = onboarding

        fun setShouldShowOnboarding(show: Boolean) {
            onboarding = show
        }
    }
}
