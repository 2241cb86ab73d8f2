package com.velretix.drama.max.vip

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velretix.drama.max.DramaMaxApplication

/**
 * Whether the user is VIP. It is kept in the prefs `vip_info` and published as LiveData; it turns on
 * only when the purchase flow reports an acknowledged purchase, through [VipState.setVip].
 */
class VipInfoManager private constructor() {

    private val state = VipState()

    fun state(): VipState = state

    companion object {
        @JvmStatic
        val instance: VipInfoManager by lazy { VipInfoManager() }
    }
}

class VipState internal constructor() {

    private val data = MutableLiveData<Boolean>()

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("vip_info", Context.MODE_PRIVATE)

    fun isVip(): Boolean = prefs().getBoolean(KEY_VIP, false)

    /** The VIP flag; it emits the stored value to new observers and every change after. */
    fun liveData(): LiveData<Boolean> {
        if (Looper.myLooper() == Looper.getMainLooper() && data.value != isVip()) data.value = isVip()
        return data
    }

    /** Called by the purchase flow once a purchase is acknowledged (true). */
    fun setVip(vip: Boolean) {
        prefs().edit().putBoolean(KEY_VIP, vip).apply()
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = vip else data.postValue(vip)
    }

    private companion object {
        const val KEY_VIP = "is_vip"
    }
}
