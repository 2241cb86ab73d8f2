package jesuit

import android.content.Context
import com.velretix.drama.max.DramaMaxApplication

/** Remembers, in the prefs "payment_state", that a payment went through. */
object PaymentState {

    fun setPaySuccessFlag(success: Boolean) {
        DramaMaxApplication.getAppContext().getSharedPreferences("payment_state", Context.MODE_PRIVATE)
            .edit().putBoolean("pay_success", success).apply()
    }
}
