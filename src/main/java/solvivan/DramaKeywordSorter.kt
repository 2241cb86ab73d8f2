/*
 * Reorders drama entries by how early the search keywords appear in them. An entry whose name
 * exactly equals the first keyword is taken out and placed at the front. The remaining entries are
 * sorted by a chain of three comparators: keyword position in the name, then in the description,
 * then in the first category or tag name. Each later comparator is used only when the earlier ones
 * tie.
 */
package solvivan

import com.velretix.drama.max.data.model.DramaPlayInfo

fun sortByKeywords(newList: List<DramaPlayInfo>, splitKeywordList: List<String>): List<DramaPlayInfo> {

    //第一个关键词优先级最高
    val firstKeyword = splitKeywordList.firstOrNull()

    //找出第一个关键词对应的剧名
    var matchedByFirstKeyword = firstKeyword?.let { key ->
        newList.firstOrNull { item ->
            item.name == key
        }
    }

    val remainingList = newList.toMutableList()
    // remove drops only the first element equal to the match, so any duplicate entries stay in the
    // list and get sorted.
    matchedByFirstKeyword?.run { remainingList.remove(this) }

    //名称排序对比器
    val nameTextComparator = object : Comparator<DramaPlayInfo> {

        override fun compare(
            dramaPlayInfo1: DramaPlayInfo,
            dramaPlayInfo2: DramaPlayInfo
        ): Int {

            // The key is the earliest case-insensitive index of any keyword, or Int.MAX_VALUE when
            // none match, so non-matches sort last. For example, keywords ["love","war"] and the
            // name "War of Love" give indexes 7 and 0, so the key is 0.
            return compareValuesBy(dramaPlayInfo1, dramaPlayInfo2) { dramaPlayInfo ->
                //关键词在名称中的最小位置
                splitKeywordList.map { keyword ->
                    dramaPlayInfo.name.indexOf(keyword, 0, true)
                }.filter { it >= 0 }.minOrNull() ?: Int.MAX_VALUE
            }
        }
    }

    //描述排序对比器
    val descTextComparator = object : Comparator<DramaPlayInfo> {
        override fun compare(
            dramaPlayInfo1: DramaPlayInfo, dramaPlayInfo2: DramaPlayInfo
        ): Int {

            // Description positions are only consulted when name positions are equal, including
            // when both are Int.MAX_VALUE.
            val nameCompareResult = nameTextComparator.compare(dramaPlayInfo1, dramaPlayInfo2)
            return if (nameCompareResult != 0) {
                nameCompareResult
            } else {
                compareValuesBy(dramaPlayInfo1, dramaPlayInfo2) { dramaPlayInfo ->
                    //关键词在描述中的最小位置
                    splitKeywordList.map { keyword ->
                        dramaPlayInfo.desc.indexOf(keyword, 0, true)
                    }.filter { it >= 0 }.minOrNull() ?: Int.MAX_VALUE
                }
            }
        }
    }

    //对比器
    val comparator = object : Comparator<DramaPlayInfo> {

        override fun compare(
            dramaPlayInfo1: DramaPlayInfo, dramaPlayInfo2: DramaPlayInfo
        ): Int {
            val descCompareResult =
                descTextComparator.compare(dramaPlayInfo1, dramaPlayInfo2)
            return if (descCompareResult != 0) {
                descCompareResult
            } else {
                compareValuesBy(dramaPlayInfo1, dramaPlayInfo2) { dramaPlayInfo ->
                    //取最小序号
                    dramaPlayInfo.run {
                        splitKeywordList.map { keyword ->
                            if (pangleObj != null) {
                                "${pangleObj?.categories?.firstOrNull()?.name}".indexOf(
                                    keyword, 0, true
                                )
                            } else if (jowoObj != null) {
                                "${jowoObj?.tagInfos?.firstOrNull()?.tagName}".indexOf(
                                    keyword, 0, true
                                )
                            } else {
                                // With neither object present, every keyword yields 0. Such
                                // entries therefore rank ahead of any entry whose tag has a later
                                // match or no match.
                                0
                            }
                        }.filter { it >= 0 }.minOrNull() ?: Int.MAX_VALUE
                    }
                }
            }
        }
    }

    // sortedWith is stable, so entries tied on all three keys keep their original relative order.
    val sortedList = remainingList.sortedWith(comparator)

    //加上第一个关键词匹配项，并交给第一个
    return matchedByFirstKeyword?.let { listOf(it) + sortedList } ?: sortedList
}
