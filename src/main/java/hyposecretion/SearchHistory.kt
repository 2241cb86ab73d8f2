package hyposecretion

/** A search the user made; id is given when it is saved. */
data class SearchHistory(
    val id: Long = 0,
    val keyword: String = "",
    val time: Long = 0,
)
