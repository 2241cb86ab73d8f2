/*
 * Has the same three-slot shape as PopUpBean: holiday, new_user and default pages. Each one
 * defaults to an empty PurchasePage() when the JSON lacks its key.
 */
package cyrarix

import com.google.gson.annotations.SerializedName

data class PurchasePageBean(

    @SerializedName("holiday")
    val holiday: PurchasePage = PurchasePage(),

    @SerializedName("new_user")
    val newUser: PurchasePage = PurchasePage(),

    @SerializedName("default")
    val default: PurchasePage = PurchasePage()
) {
    /**
     * Two instances are equal only if the holiday, newUser and default pages each match under
     * PurchasePage's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchasePageBean) return false
        if (holiday != other.holiday) return false
        if (newUser != other.newUser) return false
        if (default != other.default) return false
        return true
    }
}
