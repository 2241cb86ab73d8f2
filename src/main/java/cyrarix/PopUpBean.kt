/*
 * Groups three PurchasePage entries, keyed holiday, new_user and default in JSON. Each entry falls
 * back to an empty PurchasePage() when its key is missing.
 */
package cyrarix

import com.google.gson.annotations.SerializedName

data class PopUpBean(
    @SerializedName("holiday")
    val holiday: PurchasePage = PurchasePage(),

    @SerializedName("new_user")
    val newUser: PurchasePage = PurchasePage(),

    @SerializedName("default")
    val default: PurchasePage = PurchasePage()
) {
    /**
     * Two instances are equal only when all three pages match under PurchasePage's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PopUpBean) return false
        if (holiday != other.holiday) return false
        if (newUser != other.newUser) return false
        if (default != other.default) return false
        return true
    }
}
