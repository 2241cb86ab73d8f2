package com.velretix.drama.max.data.model

/** A playback speed offered by the speed picker. */
data class VideoSpeedItem(val title: String, val speed: Float)
