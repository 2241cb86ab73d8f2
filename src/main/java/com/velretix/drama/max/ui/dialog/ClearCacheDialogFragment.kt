/*
 * Shows a bottom sheet that measures and clears two caches: the short-play SDK's video cache and
 * Glide's image disk cache. When the view is created, both sizes are computed on the IO dispatcher
 * and written back on the main thread, and both checkboxes start checked. Tapping a row flips its
 * checkbox. Clearing switches the clear button's visible child to an in-progress state, deletes
 * the chosen caches off the main thread, then shows a done state and a toast, dismisses after a
 * pause and calls onFinished.
 */
package com.velretix.drama.max.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.PSSDK
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.widget.ToastHelper
import databinding.DialogClearCacheBinding
import solvivan.setClickEffectEnabled
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClearCacheDialogFragment : DialogFragment() {

    private lateinit var binding: DialogClearCacheBinding
    /**
     * Called only after a clear completes and the dialog is dismissed, not on cancel; it defaults
     * to a no-op.
     */
    private var onFinished: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleDialogTransparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogClearCacheBinding.inflate(inflater)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only once the dialog is shown, so the full-width,
        // bottom-anchored sizing is applied here rather than in onCreate.
        val window = dialog?.window
        if (window != null) {
            window.statusBarColor = Color.TRANSPARENT
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The size check runs in the background and fills in the size labels later, so the labels
        // stay as inflated until it finishes.
        checkCacheSize()

        // 默认勾选都
        binding.videoCacheCheckBox.isChecked = true
        binding.imageCacheCheckBox.isChecked = true

        binding.imageCacheLayout.setOnClickListener { toggleImageCache() }
        binding.videoCacheLayout.setOnClickListener { toggleVideoCache() }
        binding.clearCacheButton.setClickEffectEnabled(true)
        binding.clearCacheButton.setOnClickListener { onClearClick() }

        binding.cancelButton.setClickEffectEnabled(true)
        binding.cancelButton.setOnClickListener { onCancelClick() }
    }

    private fun toggleImageCache() {
        binding.imageCacheCheckBox.isChecked = !binding.imageCacheCheckBox.isChecked
    }

    private fun toggleVideoCache() {
        binding.videoCacheCheckBox.isChecked = !binding.videoCacheCheckBox.isChecked
    }

    private fun onCancelClick() {
        dismissAllowingStateLoss()
    }

    private fun onClearClick() {
        // With neither box checked, tapping clear does nothing and the dialog stays open.
        if (binding.imageCacheCheckBox.isChecked || binding.videoCacheCheckBox.isChecked) {
            showTab(1) // 清理中
            // The choices are captured at tap time, so toggling a box while clearing is in
            // progress has no effect on what gets deleted.
            val clearVideo = binding.videoCacheCheckBox.isChecked
            val clearImage = binding.imageCacheCheckBox.isChecked
            clearCache(clearVideo, clearImage)
        }
    }

    private fun checkCacheSize() {
        lifecycleScope.launch(Dispatchers.IO) {
            var videoCache = 0L
            // If this directory is missing or is not a directory, the video size stays 0.
            val videoCacheDir = File(DramaMaxApplication.getAppContext().cacheDir, "pssdk/" + "pssdk_video_cache")
            if (videoCacheDir.isDirectory) {
                videoCache = getFolderSize(videoCacheDir)
            }

            val imageCache = getImageCacheSize()
            withContext(Dispatchers.Main) {
                binding.imageCacheSizeText.text = formatSize(imageCache)
                binding.videoCacheSizeText.text = formatSize(videoCache)
            }
        }
    }

    /**
     * Adds up file sizes recursively; a null from listFiles (not a directory, or an I/O error)
     * counts as 0.
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        val files = file.listFiles()
        if (files != null) {
            for (node in files) {
                size += if (node.isDirectory) getFolderSize(node) else node.length()
            }
        }
        return size
    }

    private fun getImageCacheSize(): Long {
        var cache: Long = 0
        val imageCacheDir = File(DramaMaxApplication.getAppContext().cacheDir.toString() + File.separator + "image_manager_disk_cache")
        if (!imageCacheDir.exists()) return 0
        // walk() also yields the root and every subdirectory, so their length() values are added
        // alongside the files.
        for (f in imageCacheDir.walk().iterator()) {
            cache += f.length()
        }
        return cache
    }

    private fun formatSize(size: Long): String {
        // 1,572,864 bytes becomes 1.5MB; exactly 1,073,741,824 bytes stays "1024.0MB" because the
        // GB check is strict; sizes under 1 MB show as e.g. 0.3MB.
        var cacheSize = Math.abs(size).toDouble()
        val unit: String
        if (cacheSize > 1024 * 1024 * 1024) {
            cacheSize /= (1024 * 1024 * 1024).toDouble()
            unit = "GB"
        } else {
            cacheSize /= (1024 * 1024).toDouble()
            unit = "MB"
        }
        // Falls back to "0" if formatting fails
        var text = "0"
        runCatching {
            text = String.format(Locale.getDefault(), "%.1f", cacheSize)
        }
        return text + unit
    }

    private fun clearCache(isClearVideo: Boolean, isClearImage: Boolean) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (isClearVideo) {
                PSSDK.clearLocalCache()
            }
            if (isClearImage) {
                Glide.get(DramaMaxApplication.getAppContext()).clearDiskCache()
            }
            // Keeps the in-progress state visible for at least half a second, even when deletion
            // finishes instantly.
            delay(500)
            withContext(Dispatchers.Main) {
                showTab(2) // 清理完成提示
                ToastHelper.show(binding.clearCacheButton.context.getString(R.string.clear_cache_success_tip), true)
                // This suspends the main-thread coroutine without blocking it, leaving the done
                // state and toast on screen for 800 ms before closing.
                delay(800)
                dismissAllowingStateLoss()
                onFinished()
            }
        }
    }

    /**
     * Treats the clear button's children as tabs: only the child at index tab is visible. An index
     * outside the child range hides all of them.
     */
    private fun showTab(tab: Int) {
        val count = binding.clearCacheButton.childCount
        for (i in 0 until count) {
            binding.clearCacheButton.getChildAt(i).visibility = if (i == tab) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun newInstance() = ClearCacheDialogFragment()
    }
}
