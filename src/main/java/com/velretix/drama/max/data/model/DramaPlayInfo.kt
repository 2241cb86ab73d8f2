package com.velretix.drama.max.data.model

import com.bytedance.sdk.shortplay.api.ShortPlay
import j.drama.play.jowosdk.entity.response.DramaInfo

/** A drama of either platform, as the lists show it. */
data class DramaPlayInfo(
    val id: String = "",
    val name: String = "",
    val desc: String = "",
    val cover: String = "",
    val platform: DramaPlatform = DramaPlatform.PANGLE,
    val pangleObj: ShortPlay? = null,
    val jowoObj: DramaInfo? = null,
) {
    /** The drama's platform and id: ids of the two SDKs may coincide. */
    val uniqueId: String get() = "${platform.title}-$id"

    /** One of the drama's categories (short-play) or tags (JOWO), picked once at random; empty when it has none. */
    val randomDramaTag: String by lazy {
        (pangleObj?.categories?.map { it.name } ?: jowoObj?.tagInfos?.map { it.tagName }).orEmpty().filterNotNull().randomOrNull().orEmpty()
    }
}

fun DramaInfo.cover(): String = cover.orEmpty()

fun ShortPlay.toDramaPlayInfo() = DramaPlayInfo(
    id = id.toString(),
    name = title.orEmpty(),
    desc = desc.orEmpty(),
    cover = coverImage.orEmpty(),
    platform = DramaPlatform.PANGLE,
    pangleObj = this,
)

fun DramaInfo.toDramaPlayInfo() = DramaPlayInfo(
    id = vid.toString(),
    name = name.orEmpty(),
    desc = description.orEmpty(),
    cover = cover(),
    platform = DramaPlatform.JOWO,
    jowoObj = this,
)

/** The ids of the PANGLE dramas, in order. */
fun List<RecommendDramaItem>.getPangleList(): List<Long> =
    filter { it.provider == DramaPlatform.PANGLE.title }.map { it.dramaId }

/** The vids of the JOWO dramas, in order. */
fun List<RecommendDramaItem>.getJowoList(): List<Int> =
    filter { it.provider == DramaPlatform.JOWO.title }.map { it.dramaId.toInt() }
