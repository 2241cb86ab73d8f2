/*
 * Shares an image file with a specific social or messaging app, falling back to a generic chooser.
 * Each share method first turns the path into a content Uri through fileUri. If that gives null,
 * it shows a short toast and stops. Otherwise it launches, inside viewModelScope, an ACTION_SEND
 * intent that carries the Uri plus a text extra and is pinned to one app package. If starting that
 * activity throws, the user is asked to install the app, and shareFallback offers the same image
 * through a chooser. No state is kept between calls.
 */
package com.velretix.drama.max.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.util.ShareIntent
import kotlinx.coroutines.launch
import java.io.File

class ShareViewModel : ViewModel() {

    /**
     * The content string travels as EXTRA_TEXT beside the image stream, so the receiving app
     * decides whether to show it.
     */
    fun shareWhatsApp(context: Context, path: String, content: String) {
        // The run block returns from shareWhatsApp itself, so a path that cannot be mapped never
        // launches a coroutine.
        val uri = fileUri(context, path) ?: run {
            ToastUtils.showShort("Fail")
            return
        }
        // The body has no suspending calls; viewModelScope only ties the launch to the ViewModel,
        // so nothing starts once it has been cleared.
        viewModelScope.launch {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            // NEW_TASK lets startActivity work even when the passed Context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                content
            )
            // With a package set, the intent resolves only to that app, so a missing app makes
            // startActivity throw, which the catch below handles.
            intent.setPackage("com.whatsapp")
            try {
                // Assigning flags replaces every flag added earlier, leaving only NEW_TASK on the
                // intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showLong("Please install Whats app first")
                shareFallback(context, uri)
            }
        }
    }

    /**
     * Unlike the other share methods, this one sends the url argument as the text extra.
     */
    fun shareFacebook(context: Context, path: String, url: String) {
        val uri = fileUri(context, path) ?: run {
            ToastUtils.showShort("Fail")
            return
        }
        viewModelScope.launch {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                url
            )
            intent.setPackage("com.facebook.katana")
            try {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showLong("Please install facebook first")
                shareFallback(context, uri)
            }
        }
    }

    fun shareInstagram(context: Context, path: String, content: String) {
        val uri = fileUri(context, path) ?: run {
            ToastUtils.showShort("Fail")
            return
        }
        viewModelScope.launch {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                content
            )
            intent.setPackage("com.instagram.android")
            try {
                // Flags are not reassigned here, so the NEW_TASK flag added above is what the
                // intent carries.
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showLong("Please install Instagram first")
                shareFallback(context, uri)
            }
        }
    }

    fun shareTwitter(context: Context, path: String, content: String) {
        val uri = fileUri(context, path) ?: run {
            ToastUtils.showShort("Fail")
            return
        }
        viewModelScope.launch {
            // Here the try also covers building the intent, so any failure while constructing it
            // also reaches the fallback.
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, content)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "image/*"
                intent.setPackage("com.twitter.android")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // This grants the Twitter app read access to the FileProvider Uri for the launched
                // activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showLong("Please install Twitter first")
                shareFallback(context, uri)
            }
        }
    }

    fun shareLineApp(context: Context, path: String, content: String) {
        val uri = fileUri(context, path) ?: run {
            ToastUtils.showShort("Fail")
            return
        }
        viewModelScope.launch {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                content
            )
            intent.setPackage("jp.naver.line.android")
            try {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showLong("Please install Line app first")
                shareFallback(context, uri)
            }
        }
    }

    /**
     * Returns null for an empty path, or when getUriForFile throws, for example because the file
     * lies outside the paths the provider exposes.
     */
    fun fileUri(context: Context, path: String): Uri? {
        return if (path.isEmpty()) {
            null
        } else try {
            // The authority is the package name plus ".provider"; for package
            // "com.velretix.drama.max" that is "com.velretix.drama.max.provider", which must match
            // the provider declared in the manifest.
            FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
        } catch (t: Throwable) {
            null
        }
    }

    fun shareFallback(context: Context, uri: Uri) {
        try {
            ShareIntent.Builder(context)
                .type("image/*")
                .stream(uri)
                .title(context.getString(R.string.app_name))
                .chooser().start()
        } catch (t: Throwable) {
            /* Do nothing */
        }
    }
}
