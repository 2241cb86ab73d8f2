package hyposecretion

import com.velretix.drama.max.data.model.DramaPlayInfo

/**
 * A followed drama: its id and platform, its stored JSON (a ShortPlay or a DramaInfo by platform)
 * to open it, and what the list shows, refreshed by [bindDetail].
 */
data class DramaItem(
    val id: Long,
    val platform: String,
    val json: String,
    var title: String = "",
    var cover: String = "",
    var desc: String = "",
) {
    fun bindDetail(data: DramaPlayInfo) {
        title = data.name
        cover = data.cover
        desc = data.desc
    }
}
