package ethionamide

import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.toDramaPlayInfo
import history.WatchHistoryRepository
import hyposecretion.DramaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The followed dramas (the follows the player records) and each one's details from its platform. */
object DramaRepository {

    class Detail(val data: DramaPlayInfo)

    /** The followed dramas, newest first, as they were when followed. */
    suspend fun loadFollowList(): List<DramaItem> = withContext(Dispatchers.IO) {
        WatchHistoryRepository.followList().map {
            DramaItem(it.dramaId, it.platform, it.content, it.seriesTitle.orEmpty(), it.coverUrl.orEmpty())
        }
    }

    /** A followed drama's current details, or null when its platform doesn't give them. */
    suspend fun loadDetail(id: Long): Detail? {
        val platform = withContext(Dispatchers.IO) {
            WatchHistoryRepository.followList().firstOrNull { it.dramaId == id }?.platform
        } ?: return null
        val info = suspendCoroutine<DramaPlayInfo?> { cont ->
            if (platform == DramaPlatform.JOWO.title) {
                ConfigManager.requestJowoDrama(id.toInt()) { cont.resume(it?.toDramaPlayInfo()) }
            } else {
                ConfigManager.requestShortPlay(id) { cont.resume(it?.toDramaPlayInfo()) }
            }
        }
        return info?.let { Detail(it) }
    }
}
