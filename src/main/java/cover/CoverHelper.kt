package cover

import com.bytedance.sdk.shortplay.api.ShortPlay

/** The cover image of a short play. */
object CoverHelper {

    fun getCover(shortPlay: ShortPlay): String = shortPlay.coverImage.orEmpty()
}
