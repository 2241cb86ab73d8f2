package rate

import rating.RatingStore

/** Whether the player may offer the rate dialog: not once the user has rated or turned it off. */
object AppRateHelper {
    fun shouldShow(): Boolean = !RatingStore.hasRated() && !RatingStore.isDisabled()
}
