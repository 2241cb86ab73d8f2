/*
 * Saves the two hot lists as JSON under drama_cache in the app's files folder and reads them back
 * for offline use. Each save replaces the whole file. A read gives null if the file is missing or
 * its text doesn't parse.
 */
package cache

import com.blankj.utilcode.util.GsonUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.data.model.HotJowoList
import com.velretix.drama.max.data.model.HotReelList
import java.io.File

/** The hot lists kept on disk for when the app is offline. */
object DramaCacheManager {

    private fun file(name: String) = File(DramaMaxApplication.getAppContext().filesDir, "drama_cache/$name.json")

    private fun save(name: String, data: Any) {
        val file = file(name)
        // The folder must exist before writeText can create the file on the first save.
        file.parentFile?.mkdirs()
        file.writeText(GsonUtils.toJson(data))
    }

    private fun <T> read(name: String, type: Class<T>): T? {
        val file = file(name)
        return if (file.exists()) runCatching { GsonUtils.fromJson(file.readText(), type) }.getOrNull() else null
    }

    fun saveHotJowoList(list: HotJowoList) = save("hot_jowo", list)

    fun readHotJowoList(): HotJowoList? = read("hot_jowo", HotJowoList::class.java)

    fun saveHotReelList(list: HotReelList) = save("hot_reel", list)

    fun readHotReelList(): HotReelList? = read("hot_reel", HotReelList::class.java)
}
