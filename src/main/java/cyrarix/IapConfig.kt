/*
 * Holds two on/off switches that Gson reads from JSON. Both default to true when their key is
 * absent, and equality compares exactly these two flags.
 */
package cyrarix

import com.google.gson.annotations.SerializedName

data class IapConfig(
    @SerializedName("open_af_transaction_observe")
    val openAfTransactionObserve: Boolean = true,

    @SerializedName("open_update_cfg")
    val openUpdateDate: Boolean = true //是否开启定时更新
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IapConfig) return false

        if (openAfTransactionObserve != other.openAfTransactionObserve) return false
        if (openUpdateDate != other.openUpdateDate) return false

        return true
    }
}
