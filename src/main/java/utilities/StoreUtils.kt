package utilities

import android.content.Context
import android.content.Intent
import android.net.Uri

object StoreUtils {
    /** Opens the app's page in the store app; a new task, so any context can start it. */
    @JvmStatic
    fun openStore(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
