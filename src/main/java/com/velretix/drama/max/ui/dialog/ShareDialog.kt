/*
 * Shows a bottom sheet of share targets for a card image and a store link. Each tap leads to a
 * clipboard copy, a gallery save or a call into the activity's ShareViewModel. The host must pass
 * the title in the "title" argument and hand in the bitmap through setBitmap. onViewCreated builds
 * the fixed list of eight platforms and the link text, and the adapter's click listener passes
 * both to share. Most share branches first write the bitmap to a cache JPEG through writeCardFile
 * on the IO dispatcher, then pass that path to the view model; Photo goes through saveToGallery,
 * and Link only copies text.
 */
package com.velretix.drama.max.ui.dialog

import databinding.DialogShareBinding
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.data.model.SharePlatformEntity
import com.velretix.drama.max.ui.main.ShareViewModel
import com.velretix.drama.max.widget.SpaceItemDecoration
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resigned.ShareListAdapter

/**
 * 分享
 */
class ShareDialog : DialogFragment() {
    companion object

    /**
     * Assigned in onCreateView and read in onViewCreated, so it must not be touched before the
     * view exists.
     */
    private lateinit var binding: DialogShareBinding
    /**
     * Read once from the arguments on first use. A missing bundle or key gives an empty title, and
     * the link text then starts with empty brackets.
     */
    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }

    /**
     * Created on first use in onViewCreated, and the same instance keeps the click listener set
     * there.
     */
    private val adapter: ShareListAdapter by lazy {
        ShareListAdapter()
    }

    // Shared with the hosting activity
    private val viewModel: ShareViewModel by createViewModelLazy(
        ShareViewModel::class,
        { requireActivity().viewModelStore },
        {
            // The store and the factory both come from the activity, so this dialog gets the same
            // ShareViewModel instance as its host. requireActivity throws if the property is first
            // read while the fragment is detached.
            requireActivity().defaultViewModelProviderFactory
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set here because setStyle only takes effect if it is called before the
        // dialog is created, which happens after onCreate.
        setStyle(STYLE_NORMAL, com.velretix.drama.max.aos.R.style.Theme_Dialog_Dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the DialogFragment attaches the returned root itself.
        binding = DialogShareBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Window changes are made here because the dialog and its window exist only after creation;
     * they turn the dialog into a full-width sheet pinned to the bottom.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        if (window != null) {
            window.setStatusBarColor(Color.TRANSPARENT)
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The 300dp height is converted to pixels at the device density, for example 900 px at
            // density 3.0.
            params.height = SizeUtils.dp2px(300f)
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
            // With a transparent window background, only the layout's own background shows around
            // the sheet.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // A tap outside the sheet or the back key dismisses the dialog.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener {
            // This dismiss variant does not throw if the tap arrives after the fragment's state
            // has been saved.
            dismissAllowingStateLoss()
        }
        // Both spacings are converted from dp to pixels before SpaceItemDecoration receives them.
        binding.shareList.addItemDecoration(
            SpaceItemDecoration(
                SizeUtils.dp2px(12f),
                SizeUtils.dp2px(8f)
            )
        )
        // The list order is the display order. Each entry's first argument is the type string that
        // share matches on, so renaming an entry here needs the same change in share's when.
        val data = mutableListOf<SharePlatformEntity>()
        data.addAll(
            mutableListOf(
                SharePlatformEntity("Photo", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_photo),
                SharePlatformEntity("Link", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_link),
                SharePlatformEntity("Facebook", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_f),
                SharePlatformEntity("Twitter", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_t),
                SharePlatformEntity("Instagram", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_i),
                SharePlatformEntity("WhatsApp", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_w),
                SharePlatformEntity("Line", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_l),
                SharePlatformEntity("More", com.velretix.drama.max.aos.R.mipmap.drama_ic_share_more),
            )
        )
        adapter.setData(data)
        binding.shareList.setAdapter(adapter)
        // Built once from the title each time the view is created, and every branch that sends
        // text sends this same string. For example, a title of Love appears as 【Love】 at the
        // start.
        val url =
            "【${title}】\uD83C\uDF7FDramaMax: https://play.google.com/store/apps/details?id=com.velretix.drama.max.aos"
        // Inside the lambda, data is the tapped entry and shadows the list above.
        adapter.setOnItemClickListener { data ->
            share(url, data)
        }
    }

    /**
     * It is read when an item is tapped, not when the dialog opens, so a bitmap set after the
     * dialog is shown is still used.
     */
    private var cardBitmap: Bitmap? = null

    // Sets the card image that is shared
    fun setBitmap(bitmap: Bitmap?) {
        cardBitmap = bitmap
    }

    private fun share(url: String, platform: SharePlatformEntity) {
        // Copied into a local so the null check below holds inside the coroutines launched later,
        // even if setBitmap replaces the field meanwhile.
        val cardBitmap = cardBitmap
        // With no card set, every option but Link shows "Download fail" and does nothing; Link
        // never uses the bitmap, so it still copies the link.
        if (cardBitmap == null) {
            if (platform.type == "Link") {
                ClipboardUtils.copyText(url)
                ToastUtils.showShort(getString(com.velretix.drama.max.aos.R.string.copized))
            } else {
                ToastUtils.showShort("Download fail")
            }
            return
        }
        // A type not listed here does nothing. The Facebook, Twitter, Instagram, WhatsApp and Line
        // branches follow the same steps: write the file, show a toast and stop if the write
        // fails, otherwise pass the path and link to a view-model method.
        when (platform.type) {
            "More" -> {
                // Launched in lifecycleScope, so a share still in progress is cancelled when the
                // fragment is destroyed.
                lifecycleScope
                    .launch(Dispatchers.Main) {
                        val file = writeCardFile(cardBitmap)
                        if (file == null) {
                            ToastUtils.showShort("Download fail")
                            return@launch
                        }
                        // More turns the path into a Uri through the view model before sharing. A
                        // null Uri shows "Fail" rather than "Download fail", so the two messages
                        // tell the conversion failure apart from the write failure.
                        val uri = viewModel.fileUri(
                            DramaMaxApplication.getAppContext(),
                            file.absolutePath
                        )
                        if (uri == null) {
                            ToastUtils.showShort("Fail")
                            return@launch
                        }
                        viewModel.shareFallback(
                            DramaMaxApplication.getAppContext(),
                            uri
                        )
                    }
            }

            "Link" -> {
                ClipboardUtils.copyText(url)
                ToastUtils.showShort(getString(com.velretix.drama.max.aos.R.string.copized))
            }

            "Facebook" -> {
                lifecycleScope
                    .launch(Dispatchers.Main) {
                        val file = writeCardFile(cardBitmap)
                        if (file == null) {
                            ToastUtils.showShort("Download fail")
                            return@launch
                        }
                        // The file path and the link text are passed together, so the target
                        // receives both the image and the text.
                        viewModel.shareFacebook(
                            DramaMaxApplication.getAppContext(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Twitter" -> {
                lifecycleScope
                    .launch(Dispatchers.Main) {
                        val file = writeCardFile(cardBitmap)
                        if (file == null) {
                            ToastUtils.showShort("Download fail")
                            return@launch
                        }
                        viewModel.shareTwitter(
                            DramaMaxApplication.getAppContext(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Instagram" -> {
                lifecycleScope
                    .launch(Dispatchers.Main) {
                        val file = writeCardFile(cardBitmap)
                        if (file == null) {
                            ToastUtils.showShort("Download fail")
                            return@launch
                        }
                        viewModel.shareInstagram(
                            DramaMaxApplication.getAppContext(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "WhatsApp" -> {
                lifecycleScope
                    .launch(Dispatchers.Main) {
                        val file = writeCardFile(cardBitmap)
                        if (file == null) {
                            ToastUtils.showShort("Download fail")
                            return@launch
                        }
                        viewModel.shareWhatsApp(
                            DramaMaxApplication.getAppContext(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Line" -> {
                lifecycleScope
                    .launch(Dispatchers.Main) {
                        val file = writeCardFile(cardBitmap)
                        if (file == null) {
                            ToastUtils.showShort("Download fail")
                            return@launch
                        }
                        viewModel.shareLineApp(
                            DramaMaxApplication.getAppContext(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Photo" -> {
                // Photo skips writeCardFile and writes straight into the media store.
                saveToGallery(cardBitmap)
            }
        }
    }

    // Writes the bitmap to a JPEG in the external cache dir; null on failure
    private suspend fun writeCardFile(cardBitmap: Bitmap): File? = withContext(Dispatchers.IO) {
        try {
            // The name is a millisecond timestamp, so two writes in the same millisecond get the
            // same name and the second replaces the first.
            val fileName = "IMG_${System.currentTimeMillis()}.jpg"
            val file = File(
                DramaMaxApplication.getAppContext().externalCacheDir,
                fileName
            )
            // Any exception from opening or writing the file is caught below, and the method then
            // returns null.
            val fos = FileOutputStream(file.absolutePath)
            // 100 is the highest JPEG quality on the 0 to 100 scale.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            file
        } catch (e: Exception) {
            null
        }
    }

    private fun saveToGallery(cardBitmap: Bitmap) {
        // If the fragment is detached, the method returns without a toast.
        val context = context ?: return
        lifecycleScope
            .launch(Dispatchers.IO) {
                runCatching {
                    val fileName = "IMG_${System.currentTimeMillis()}.jpg"
                    // Below Android 10 (Q) the legacy insertImage call is used; from Q on, the
                    // code inserts a pending MediaStore row under Pictures and writes into it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // A null result means nothing was saved, so it ends in the failure toast.
                        checkNotNull(MediaStore.Images.Media.insertImage(context.contentResolver, cardBitmap, "", ""))
                    } else {
                        val contentValues = ContentValues()
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        contentValues.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES
                        )
                        // IS_PENDING set to 1 keeps the new row hidden from other apps until the
                        // bytes are written; it is set back to 0 below.
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
                        val uri = context.contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        )
                        if (uri != null) {
                            val outputStream = context.contentResolver.openOutputStream(uri)
                            if (outputStream != null) {
                                outputStream.use { stream ->
                                    cardBitmap.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        100,
                                        stream
                                    )
                                    Unit
                                }
                            }
                        }
                        // The values are cleared so the update changes only IS_PENDING and does
                        // not send the name, type and path again.
                        contentValues.clear()
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        // If insert returned null, the !! throws NullPointerException, which
                        // runCatching catches, and the user then sees the failure toast.
                        context.contentResolver.update(uri!!, contentValues, null, null)
                        // runCatching's value is never read; only success or failure counts.
                        Unit
                    }
                }.onFailure {
                    // Any exception in the save block ends here, including the checkNotNull
                    // failure on older versions.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort("Download fail")
                    }
                }.onSuccess {
                    // The message is read through the application context, so it does not depend
                    // on the fragment still being attached.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(DramaMaxApplication.getAppContext().getString(com.velretix.drama.max.aos.R.string.save_to_gallery))
                    }
                }
            }
    }

}
