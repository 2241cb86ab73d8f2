/*
 * Tests the share card in ShareActivity. shareCard writes a one-colour JPEG cover to the cache,
 * opens the activity with a ShareShortPlayInfo for the first catalogue drama, and waits for the
 * cover to load. Saving is checked through Robolectric's MediaStore: the image's row is queried
 * back, and its bytes are captured through a registered output stream. Sharing is checked through
 * the package manager shadow with checkActivities on. A missing target app falls back to a system
 * chooser; once an activity for the target is registered, the send goes to that package with the
 * image as a content URI from the app's provider.
 */
package com.velretix.drama.max.ui.main.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.plays
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.velretix.drama.max.data.model.ShareShortPlayInfo
import com.velretix.drama.max.ui.dialog.ShareDialog
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The text of the latest toast (utilcodex's toasts carry a view of their own). */
fun latestToast(): String? {
    // Walks the toast's view depth first, collecting the text of every TextView; joinToString
    // joins several with commas, e.g. "A, B".
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    // Null when no toast was shown or the latest toast has no view.
    return ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareActivityTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { server = startSdkServer() }

    @After fun tearDown() { server.stop() }

    /** The share card of a catalogue drama, with a local file for its cover. */
    private fun shareCard(): ShareActivity {
        // first() throws if the feed comes back empty.
        val play = plays { PSSDK.requestFeedList(1, 1, it) }.first()
        val cover = File(app.cacheDir, "cover.jpg")
        // A 90 by 160 bitmap of one colour, compressed at quality 90, gives the activity a real
        // file to decode.
        val bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }
        cover.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(app, ShareActivity::class.java)
            .putExtra("data", ShareShortPlayInfo(cover.path, play.title, play.desc))
        val activity = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        // Polls until the cover is a BitmapDrawable, meaning the file was decoded into the image
        // view.
        until("the cover") { activity.binding.coverImage.drawable is BitmapDrawable }
        assertEquals(play.title, activity.binding.titleText.text.toString())
        return activity
    }


    @Test fun saveWritesTheCardAsAJpegIntoMediaStore() {
        val activity = shareCard()
        // Robolectric's MediaStore numbers its first image 1; its bytes land here
        val jpeg = ByteArrayOutputStream()
        // Writes to that URI go into jpeg, which the byte checks at the end read.
        shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg)

        activity.binding.saveButton.performClick()
        // Polls for the exact tip text; any other toast keeps the wait going.
        until("the saved tip") { latestToast() == "Saved to gallery" }

        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The name must be IMG_, digits and .jpg, e.g. IMG_42.jpg.
            assertTrue(it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).matches(Regex("IMG_\\d+\\.jpg")))
            assertEquals("image/jpeg", it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)))
            // published once written
            assertEquals(0, it.getInt(it.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)))
        }
        val bytes = jpeg.toByteArray()
        // FF D8 is the JPEG start-of-image marker, and requiring more than 1000 bytes guards
        // against an empty write.
        assertTrue("a JPEG", bytes.size > 1000 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())
    }

    @Test fun shareSendsTheCardToTheAppOrFallsBackToTheChooser() {
        val activity = shareCard()
        val app = shadowOf(app)
        // With checkActivities on, startActivity throws for an intent that no registered activity
        // resolves, so a missing target app really fails to launch and the fallback runs.
        app.checkActivities(true)
        val pm = shadowOf(this.app.packageManager)
        val chooser = ComponentName("android", "ChooserActivity")
        pm.addActivityIfNotPresent(chooser)
        // The chooser is registered for ACTION_CHOOSER with the default category, so the fallback
        // intent resolves and is recorded instead of throwing.
        pm.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        activity.binding.shareButton.performClick()
        until("the share dialog") { activity.supportFragmentManager.fragments.any { it is ShareDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(com.velretix.drama.max.aos.R.id.share_list)
        fun tap(platform: Int) {
            // measure(0, 0) is UNSPECIFIED in both directions; the layout then binds the rows so
            // the holder at platform exists.
            list.measure(0, 0); list.layout(0, 0, 1080, 1000)
            list.findViewHolderForAdapterPosition(platform)!!.itemView.performClick()
        }

        // WhatsApp missing: its toast, then the system chooser with the image
        tap(5)
        // peek leaves the intent queued for the nextStartedActivity read on the next line.
        until("the chooser") { app.peekNextStartedActivity() != null }
        val fallback = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, fallback.action)
        // The chooser wraps the original send in EXTRA_INTENT, and that intent's EXTRA_STREAM must
        // be a content URI.
        val stream = fallback.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)

        // Twitter missing: its toast, then the same chooser with the image, for any app
        tap(3)
        until("the Twitter fallback") { app.peekNextStartedActivity() != null }
        assertEquals("Please install Twitter first", latestToast())
        val twitterFallback = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, twitterFallback.action)
        // A null package on the wrapped intent leaves the chooser open to any app rather than
        // pinned to one.
        assertNull(twitterFallback.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)

        // Twitter installed: the card goes to it
        val twitter = ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity")
        pm.addActivityIfNotPresent(twitter)
        pm.addIntentFilterForActivity(twitter, IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tap(3)
        until("the share to Twitter") { app.peekNextStartedActivity() != null }
        assertEquals("com.twitter.android", app.nextStartedActivity.`package`)

        // WhatsApp installed: the card goes to it, with the drama's link text
        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")
        pm.addActivityIfNotPresent(whatsApp)
        pm.addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tap(5)
        until("the share to WhatsApp") { app.peekNextStartedActivity() != null }
        val send = app.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.whatsapp", send.`package`)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image must come from the app's provider authority, with the file name as its last
        // segment, e.g. IMG_42.jpg.
        assertEquals("content://com.velretix.drama.max.aos.provider", "${image.scheme}://${image.authority}")
        assertTrue(image.lastPathSegment!!.matches(Regex("IMG_\\d+\\.jpg")))
        // Only the opening of the text is checked: the card's title in corner brackets.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("【${activity.binding.titleText.text}】"))

        // no card: the dialog's failure tip
        dialog.setBitmap(null)
        tap(5)
        until("the failure tip") { latestToast() == "Download fail" }
    }
}
