/*
 * launcherName parses the manifest with a DOM parser from a path relative to the working
 * directory. It returns the first activity that declares the LAUNCHER category. start writes the
 * loopback server's URL into three SharedPreferences files before the activity is built, then runs
 * the main looper until idle. Only then does it draw the decor view into a bitmap and walk the
 * visible views for text. The test must therefore run from the project root, with target/ present.
 */
package com.velretix.drama.max

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import loopback.LoopbackServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The app's start in Robolectric (README): starts the launcher activity that the manifest names,
 * with the loopback server from stubs/ standing for the servers it calls, saves a PNG of its
 * screen to target/screen.png and prints the texts it shows.
 * Run alone with `mvn -q test -Dtest=StartApp`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun launcherName(): String {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File("src/main/AndroidManifest.xml"))
        val activities = doc.getElementsByTagName("activity")
        for (i in 0 until activities.length) {
            val activity = activities.item(i) as org.w3c.dom.Element
            val categories = activity.getElementsByTagName("category")
            for (j in 0 until categories.length) {
                // The default factory isn't namespace-aware, so the attribute is matched by its
                // literal name "android:name".
                if ((categories.item(j) as org.w3c.dom.Element).getAttribute("android:name") == "android.intent.category.LAUNCHER") {
                    return activity.getAttribute("android:name")
                }
            }
        }
        // error throws IllegalStateException, which fails the test.
        error("no launcher activity in the manifest")
    }

    private fun texts(view: View, out: MutableList<String>) {
        // A hidden view's whole subtree is skipped, including any visible children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // An empty text falls back to an EditText's hint; blank results are dropped.
            val text = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) view.hint?.toString().orEmpty() else "" }
            if (text.isNotBlank()) out += text
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test fun start() {
        val server = LoopbackServer.start(0)
        // Points the SDKs' host settings at the loopback server.
        RuntimeEnvironment.getApplication().getSharedPreferences("pssdk_strategy", 0).edit()
            .putString("app_request_host", server.baseUrl()).commit()
        // commit writes synchronously, so every URL is stored before the activity is created and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("jowospUtils", 0).edit()
            .putString("api_base_url", server.baseUrl() + "/jowo/").commit()
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
            .putString("api_base_url", server.baseUrl() + "/app/").commit()
        val name = launcherName()
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        // Posted startup work runs first, so the drawing and the text walk see the screen after it
        // settles.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when layout gave the decor
        // view none.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The quality of 100 has no effect for the lossless PNG format.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shown = mutableListOf<String>()
        texts(root, shown)
        println("started $name (${root.width}x${root.height}), screen saved to target/screen.png")
        shown.forEach { println("  text: $it") }
        server.stop()
    }
}
