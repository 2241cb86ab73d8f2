package recommend

/** A tag the user picked, sent to ask for recommendations. */
data class RecommendTag(
    val id: String,
    val tag: String,
)
