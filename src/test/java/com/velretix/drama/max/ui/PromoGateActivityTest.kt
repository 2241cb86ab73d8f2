/*
 * Drives PromoGateActivity under Robolectric. The tests check the texts the gate shows, that a
 * typed or empty activation code is refused without leaving the gate or starting another activity,
 * that Close finishes it, and that texts fetched by GatePromoConfigFetcher from a local HTTP
 * server reach the screen and the "promo_cfg" prefs. Verification answers asynchronously, so
 * statusAfter polls the status view while running the main looper.
 */
package com.velretix.drama.max.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.velretix.drama.max.aos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PromoGateActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so onCreate and the fetch it
     * starts have run before any test reads a view.
     */
    private fun start() = Robolectric.buildActivity(PromoGateActivity::class.java).setup().get()

    private fun PromoGateActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks, then checks every 20 ms for up to 15 s whether the status has left "Verificando...".
     * Each idleMainLooper runs the results posted to the main thread. On timeout it returns
     * "Verificando...", so the test's assertion fails showing that text.
     */
    private fun PromoGateActivity.statusAfter(click: () -> Unit): String {
        click()
        val status = findViewById<TextView>(R.id.license_status)
        val end = System.currentTimeMillis() + 15_000
        while (status.text.toString() == "Verificando..." && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return status.text.toString()
    }

    @Test fun gateShowsItsTexts() {
        val gate = start()
        assertEquals("DramaMax · Master Panel", gate.text(R.id.promo_title))
        assertEquals("Activación Master Panel", gate.text(R.id.promo_badge))
        assertEquals("Ingresa el código entregado por tu proveedor.", gate.text(R.id.promo_bullet1))
        assertEquals("Cerrar", gate.text(R.id.promo_close))
        assertEquals("Activar", gate.text(R.id.promo_activate))
        assertEquals("Código de activación", gate.findViewById<EditText>(R.id.license_input).hint.toString())
        assertFalse(gate.isFinishing)
    }

    @Test fun typedCodeIsRefusedAndTheGateStays() {
        val gate = start()
        gate.findViewById<EditText>(R.id.license_input).setText("DM-2026-TRIAL")
        val status = gate.statusAfter { gate.findViewById<Button>(R.id.promo_activate).performClick() }
        assertEquals("Código inválido o vencido", status)
        assertFalse(gate.isFinishing)
        assertNull(shadowOf(gate).nextStartedActivity)
        // A refusal stores no expiry, so license_exp keeps its default of 0, but it does record a
        // positive failure time.
        assertEquals(0L, gate.getSharedPreferences("license", 0).getLong("license_exp", 0L))
        assertTrue(gate.getSharedPreferences("license", 0).getLong("last_verify_fail_ts", 0L) > 0L)
    }

    @Test fun emptyCodeIsRefused() {
        val gate = start()
        // Nothing is typed, so the input is sent empty.
        val status = gate.statusAfter { gate.findViewById<Button>(R.id.promo_activate).performClick() }
        assertEquals("Código inválido o vencido", status)
        assertNull(shadowOf(gate).nextStartedActivity)
    }

    @Test fun closeFinishesTheTask() {
        val gate = start()
        gate.findViewById<Button>(R.id.promo_close).performClick()
        assertTrue(gate.isFinishing)
        assertNull(shadowOf(gate).nextStartedActivity)
    }

    @Test fun fetchedTextsReachThePrefsAndTheScreen() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only the query api=promo&app=dramamax gets the config, and any other query gets "{}". So
        // the assertions below hold only if the fetcher builds exactly that query from the URL and
        // the "dramamax" argument.
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.query == "api=promo&app=dramamax")
                """{"title":"Panel","activate":"Go","invalid":"No"}""" else "{}"
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val gate = start()
            Thread.sleep(300) // onCreate's own fetch clears the prefs first
            // Port 0 above let the OS pick a free port, and server.address.port gives it here.
            // Calling run() on the test thread makes the fetch finish before the next line, and
            // idleMainLooper then applies what it posted to the views.
            GatePromoConfigFetcher(gate, "http://127.0.0.1:${server.address.port}/cfg", "dramamax", 4000).run()
            ShadowLooper.idleMainLooper()
            assertEquals("Panel", gate.text(R.id.promo_title))
            assertEquals("Go", gate.text(R.id.promo_activate))
            // The answer carries no value for the close button, so it keeps its default text.
            assertEquals("Cerrar", gate.text(R.id.promo_close))
            assertEquals("No", gate.getSharedPreferences("promo_cfg", 0).getString("invalid", null))
        } finally {
            server.stop(0)
        }
    }
}
