package shortplay

import com.bytedance.sdk.shortplay.api.ShortPlay

/** Small reads of a short-play drama. */
object ShortPlayUtil {

    fun coverUrl(play: ShortPlay): String = play.coverImage.orEmpty()

    /** The short-play SDK serves portrait episodes; ShortPlay carries no other orientation. */
    fun isVerticalVideo(play: ShortPlay): Boolean = true
}
