package com.velretix.drama.max.helper

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velretix.drama.max.DramaMaxApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The dominant colour of a picture, to tint what surrounds it. */
object ColorDetectHelper {
    private const val SAMPLE = 48
    private val scope = MainScope()

    /** The most common colour among the bitmap's opaque pixels (grouped by near shades, then averaged). */
    suspend fun detectDominantColor(bitmap: Bitmap): Int = withContext(Dispatchers.Default) {
        val small = Bitmap.createScaledBitmap(bitmap, SAMPLE, SAMPLE, true)
        val pixels = IntArray(SAMPLE * SAMPLE)
        small.getPixels(pixels, 0, SAMPLE, 0, 0, SAMPLE, SAMPLE)
        // buckets of 4 bits per channel: count, then the channel sums for the average
        val counts = IntArray(4096)
        val sums = LongArray(4096 * 3)
        for (p in pixels) {
            if (Color.alpha(p) < 128) continue
            val r = Color.red(p); val g = Color.green(p); val b = Color.blue(p)
            val bucket = (r shr 4 shl 8) or (g shr 4 shl 4) or (b shr 4)
            counts[bucket]++
            sums[bucket * 3] += r.toLong(); sums[bucket * 3 + 1] += g.toLong(); sums[bucket * 3 + 2] += b.toLong()
        }
        val best = counts.indices.maxByOrNull { counts[it] } ?: 0
        val n = counts[best]
        if (n == 0) Color.BLACK
        else Color.rgb((sums[best * 3] / n).toInt(), (sums[best * 3 + 1] / n).toInt(), (sums[best * 3 + 2] / n).toInt())
    }

    /** Loads the picture at url and hands its dominant colour to callback on the main thread. */
    fun detectDominantColor(url: String, callback: (Int) -> Unit) {
        Glide.with(DramaMaxApplication.getAppContext()).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                scope.launch { callback(detectDominantColor(resource)) }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    fun isLightColor(color: Int): Boolean = ColorUtils.calculateLuminance(color) > 0.5
}
