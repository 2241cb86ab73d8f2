package hyposecretion

/** One episode in the episode picker. */
data class EpisodeItem(private val number: Int, private val cover: String, private val name: String) {
    fun id(): Int = number
    fun coverUrl(): String = cover
    fun title(): String = name
    fun episodeNumber(): Int = number
}
