/*
 * Shows SurpriseVipDialog in a bare FragmentActivity with only the app backend pointed at a
 * loopback server. It checks the weekly plan's discounted and original prices and its renewal
 * text. Upgrade must start a purchase that ends unpaid, showing the network error toast, starting
 * no activity and granting no VIP. Close must remove the dialog. Unlike the player tests, it
 * starts LoopbackServer directly and stores only the app_settings URL.
 */
package com.velretix.drama.max.ui.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.util.DialogUtils
import com.velretix.drama.max.vip.VipInfoManager
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SurpriseVipDialogTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() {
        // Port 0 lets the system pick a free port, and baseUrl is read after start.
        server = LoopbackServer.start(0)
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
            .putString("api_base_url", server.baseUrl() + "/app/").commit()
    }

    @After fun tearDown() { server.stop() }

    @Test fun offersTheWeeklyPlanAtItsDiscountBuysItUnpaidAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = SurpriseVipDialog()
        DialogUtils.show(dialog, activity.supportFragmentManager)
        until("the dialog") { dialog.view != null }
        val view = dialog.requireView()
        val price = view.findViewById<TextView>(R.id.tv_sub_offer_price)
        // The price is polled rather than read once, since the view can exist before its text
        // becomes $1.99.
        until("the weekly price") { price.text.toString() == "$1.99" }
        val origin = view.findViewById<TextView>(R.id.tv_origin_price)
        // Pairing the text with the visibility checks both in one assertion.
        assertEquals("$4.99" to View.VISIBLE, origin.text.toString() to origin.visibility)
        assertEquals("Renews every week, cancel anytime in Google Play subscriptions.",
            view.findViewById<TextView>(R.id.tv_description).text.toString())

        // The weekly plan is bought here rather than the VIP page opened; with no Play Store it ends unpaid.
        view.findViewById<View>(R.id.upgrade_button).performClick()
        until("billing's answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.network_error_toast), ShadowToast.getTextOfLatestToast())
        // No activity started and VIP stays off, so the failed purchase neither opened another
        // page nor granted VIP.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(VipInfoManager.instance.state().isVip())

        view.findViewById<View>(R.id.btn_close).performClick()
        until("closed") { !dialog.isAdded }
    }
}
