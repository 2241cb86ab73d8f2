package rate

import android.content.Context
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.widget.ToastHelper
import rating.RatingStore
import utilities.StoreUtils

/** Whether the player may offer the rate dialog: not once the user has rated or turned it off. */
object AppRateHelper {
    fun shouldShow(): Boolean = !RatingStore.hasRated() && !RatingStore.isDisabled()

    /**
     * Rates on the 20–100 scale: below 80 shows the result tip, 80 and above opens the app's store
     * page. The rating is saved unless opening the store throws, which reaches the caller.
     */
    fun rate(context: Context, progress: Int) {
        if (progress < 80) {
            ToastHelper.show(context.getString(R.string.rate_result_tip), false)
        } else {
            StoreUtils.openStore(context, "com.velretix.drama.max.aos")
        }
        RatingStore.saveRating(progress)
    }
}
