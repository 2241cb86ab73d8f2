/*
 * Shows a share card for a short play, built from the parcelable passed in by start, and lets the
 * user save it to the gallery or hand it to a share dialog. The cover is loaded as a bitmap, and
 * its dominant colour tints the colour panel and the background. Both buttons go through
 * withCardBitmap, which captures the card view into cachedBitmap once the view has a size; later
 * taps reuse that capture. Saving writes the capture as a JPEG through the media store off the
 * main thread, then reports the outcome with a toast on the main thread.
 */
package com.velretix.drama.max.ui.main.activity

import databinding.ActivityShareBinding
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.model.ShareShortPlayInfo
import com.velretix.drama.max.helper.ColorDetectHelper
import com.velretix.drama.max.ui.dialog.ShareDialog
import com.velretix.drama.max.util.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseActivity<ActivityShareBinding>() {

    companion object {
        private const val EXTRA_DATA = "data"

        /**
         * Puts the info under EXTRA_DATA, the same key shareInfo reads it back with.
         */
        fun start(context: Context, data: ShareShortPlayInfo) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra(EXTRA_DATA, data)
            context.startActivity(intent)
        }
    }

    /**
     * Read on first use; with no extra, a default ShareShortPlayInfo is used so the views still
     * bind.
     */
    private val shareInfo: ShareShortPlayInfo by lazy {
        intent.getParcelableExtra<ShareShortPlayInfo>(EXTRA_DATA) ?: ShareShortPlayInfo()
    }

    /**
     * Set by captureCard after a successful capture. Once set, withCardBitmap returns it without
     * capturing again, so later changes to the card do not appear in saves or shares.
     */
    private var cachedBitmap: Bitmap? = null

    override fun createBinding(): ActivityShareBinding {
        return ActivityShareBinding.inflate(layoutInflater)
    }

    override fun initListener() {
        // Adds the status bar height as top margin so the back button sits below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(binding.backButton)
        binding.backButton.setOnClickListener {
            finish()
        }
        binding.saveButton.setOnClickListener {
            withCardBitmap {
                // Saves the cached capture rather than the callback argument
                val bitmap = cachedBitmap
                if (bitmap == null) {
                    ToastUtils.showShort("Download fail")
                } else {
                    downloadCard(bitmap)
                }
            }
        }
        binding.shareButton.setOnClickListener {
            withCardBitmap { bitmap ->
                val dialog = ShareDialog()
                // The dialog's share text starts with this title.
                dialog.arguments = Bundle().apply { putString("title", shareInfo.title) }
                dialog.setBitmap(bitmap)
                DialogUtils.show(dialog, supportFragmentManager)
            }
        }
    }

    override fun initData() {
        // An empty cover string skips the load, leaving the image and colours as laid out.
        if ((shareInfo.cover.length) > 0) {
            Glide.with(binding.coverImage)
                .asBitmap()
                .load(shareInfo.cover)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        binding.coverImage.setImageBitmap(resource)
                        // Runs in the activity's lifecycle scope, so the colour work stops if the
                        // activity is destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            val color = ColorDetectHelper.detectDominantColor(resource)
                            binding.colorPanel.setColor(color)
                            binding.backgroundView.setBackgroundColor(color)
                        }
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
        binding.titleText.text = shareInfo.title
        binding.descText.text = shareInfo.desc
    }

    /**
     * Passes the cached capture to the callback when there is one. Otherwise it captures now if
     * the card is laid out, or waits for the next layout pass while its width or height is still
     * zero.
     */
    private fun withCardBitmap(callback: (Bitmap?) -> Unit) {
        val cached = cachedBitmap
        if (cached != null) {
            callback(cached)
            return
        }
        val viewWidth = binding.cardView.width
        val viewHeight = binding.cardView.height
        if (viewWidth > 0 && viewHeight > 0) {
            captureCard(viewWidth, viewHeight, callback)
        } else {
            binding.cardView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so the capture runs once rather than on every later layout
                    // pass.
                    binding.cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    captureCard(binding.cardView.width, binding.cardView.height, callback)
                }
            })
        }
    }

    private fun captureCard(
        viewWidth: Int,
        viewHeight: Int,
        listener: (Bitmap?) -> Unit
    ) {
        // From API 26 the pixels are copied from the window with PixelCopy, which reports
        // asynchronously. Older versions read the view's drawing cache synchronously.
        if(Build.VERSION.SDK_INT >= 26){
            val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            val locations = IntArray(2)
            binding.cardView.getLocationInWindow(locations)
            // Window coordinates of the card; for example, a 1080 by 600 card at (0, 200) gives
            // Rect(0, 200, 1080, 800).
            val rect = Rect(locations[0], locations[1], locations[0] + viewWidth, locations[1] + viewHeight)
            // The result is delivered on the main looper, so cachedBitmap and the callback are
            // touched on the UI thread. For any result other than SUCCESS, only a toast is shown.
            PixelCopy.request(window, rect, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    cachedBitmap = bitmap
                    listener(bitmap)
                } else {
                    ToastUtils.showShort("Save photo fail")
                }
            }, Handler(Looper.getMainLooper()))
        } else {
            @Suppress("DEPRECATION")
            binding.cardView.buildDrawingCache()
            @Suppress("DEPRECATION")
            val drawingCache = binding.cardView.drawingCache
            cachedBitmap = drawingCache
            listener(drawingCache)
        }
    }

    private fun downloadCard(bitmap: Bitmap) {
        // Runs on the IO dispatcher because compressing and writing the image block the thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = runCatching {
                // For example, a millisecond count of 12345 gives IMG_12345.jpg, used as the
                // display name on the Q-and-later branch.
                val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                // Below Q the legacy insertImage call is used. It returns null when it cannot
                // store the image, and checkNotNull turns that into a failure for runCatching.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    @Suppress("DEPRECATION")
                    checkNotNull(MediaStore.Images.Media.insertImage(contentResolver, bitmap, "", ""))
                } else {
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    // The entry stays pending while its bytes are being written.
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
                    val uri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
                    )

                    if (uri != null) {
                        contentResolver.openOutputStream(uri)?.use { os ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                        }

                        // 保存成功后清除 IS_PENDING 状态，使文件对其他应用可见
                        contentValues.clear()
                        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                        contentResolver.update(uri, contentValues, null, null)
                    } else {
                        // The media store refused the entry, so nothing was saved.
                        error("insert returned no uri")
                    }
                }
            }

            // An exception thrown in either branch, including the error call, arrives here as a
            // failure. Both toasts switch back to the main thread.
            if(result.isSuccess){
                withContext(Dispatchers.Main){
                    ToastUtils.showShort(DramaMaxApplication.getAppContext().getString(R.string.save_to_gallery))
                }
            } else {
                withContext(Dispatchers.Main){
                    ToastUtils.showShort("Download fail")
                }
            }
        }
    }
}
