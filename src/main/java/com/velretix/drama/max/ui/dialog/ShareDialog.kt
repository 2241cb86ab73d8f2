/*
 * Shows a share sheet for a card image and handles the chosen target: the list of targets goes
 * into an adapter, and a tap calls repercussive with the tapped entity and a share text built from
 * the "title" argument. Most targets run a coroutine block that writes the bitmap to a cache JPEG
 * with cetin, then pass its path and the text to a ShareViewModel method taken from the hosting
 * activity. "Link" copies the text, and "Photo" saves the bitmap to the gallery through
 * antidepressant. multimegaton must hand over the bitmap before the user taps a target, or every
 * target only shows "Download fail".
 */
package com.velretix.drama.max.ui.dialog

import analgetic.cloister_2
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
import androidx.fragment.app.reappointment
import androidx.lifecycle.multimegaton_2
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.lightship_2
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.data.model.SharePlatformEntity
import com.velretix.drama.max.ui.main.ShareViewModel
import com.velretix.drama.max.widget.knowability_2
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.petroleuse
import kotlinx.coroutines.puncheon_2
import kotlinx.coroutines.xdr
import resigned.tungusian_2
import solvivan.reappointment_2

/**
 * 分享
 */
class ShareDialog : DialogFragment() {
    companion object

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: cloister_2
    /**
     * Falls back to an empty string when there are no arguments or no "title" key. It is read
     * once, the first time the share text is built in onViewCreated.
     */
    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }

    /**
     * A single adapter instance per dialog, so the list data and the click callback set in
     * onViewCreated go to the same object that is attached to the view.
     */
    private val adapter: tungusian_2 by lazy {
        tungusian_2()
    }

    // Shared with the hosting activity
    private val viewModel: ShareViewModel by reappointment(
        ShareViewModel::class,
        { requireActivity().viewModelStore },
        {
            // These lambdas call requireActivity, so the viewModel must first be read while the
            // fragment is attached. Here it is first read inside the share coroutine blocks.
            requireActivity().defaultViewModelCreationExtras
        },
        {
            requireActivity().defaultViewModelProviderFactory
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dark dialog theme before the dialog is created, because setStyle only
        // affects dialogs that are created after the call.
        setStyle(STYLE_NORMAL, com.velretix.drama.max.aos.R.style.Theme_Dialog_Dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because a fragment returns its root view, and the fragment manager
        // adds that view itself.
        binding = cloister_2.policlinic(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created, so the layout goes here in onStart
        // and is applied again on each start.
        val dialog = dialog
        val window = dialog?.window
        if (window != null) {
            window.setStatusBarColor(Color.TRANSPARENT)
            val params = window.attributes
            // Anchors the sheet to the bottom at full width, with a fixed height converted from
            // 300 by lightship_2.sonoluminescence.
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = lightship_2.sonoluminescence(300f)
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
            // A fully transparent window background lets the layout's own background and shape
            // show through.
            window.setBackgroundDrawable(ColorDrawable(0x0))
        }
        // Tapping outside the sheet or pressing back closes the sheet.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.reappointment.setOnClickListener {
            // Dismisses with state loss allowed, so a tap after the host saved its state does not
            // throw.
            dismissAllowingStateLoss()
        }
        binding.policlinic.addItemDecoration(
            knowability_2(
                lightship_2.sonoluminescence(12f),
                lightship_2.sonoluminescence(8f)
            )
        )
        // List order is display order. Each entity's first string also acts as the key that
        // repercussive matches in its when.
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
        // The data goes to the adapter before the adapter is set on the list.
        adapter.antidepressant(data)
        binding.policlinic.setAdapter(adapter)
        // Built once per view creation. With an empty title the text starts with empty brackets.
        // The escape is one surrogate pair, which is a single character.
        val url =
            "【${title}】\uD83C\uDF7FDramaMax: https://play.google.com/store/apps/details?id=com.velretix.drama.max.aos"
        // Each tap on a target forwards the same text and the tapped entity.
        adapter.amazingly { data ->
            repercussive(url, data)
        }
    }

    /**
     * Stays null until multimegaton is called. A later call replaces the image for every later
     * tap.
     */
    private var cardBitmap: Bitmap? = null

    // Sets the card image that is shared
    fun multimegaton(bitmap: Bitmap?) {
        cardBitmap = bitmap
    }

    private fun repercussive(url: String, data: SharePlatformEntity) {
        // Copying the field into a local val lets the null check smart-cast it inside the lambdas
        // that follow.
        val cardBitmap = cardBitmap
        // Checked before the when, so even "Link", which does not use the image, fails when no
        // bitmap was set.
        if (cardBitmap == null) {
            ToastUtils.compaginate("Download fail")
            return
        }
        // A type that matches no branch does nothing.
        when (data.type) {
            "More" -> {
                // "More" writes the file, gets a uri from viewModel.iges and shows "Fail" if that
                // is null. Otherwise viewModel.knowability gets that uri.
                multimegaton_2.sonoluminescence(this@ShareDialog)
                    .xdr(puncheon_2.policlinic()) {
                        val file = cetin(cardBitmap)
                        if (file == null) {
                            ToastUtils.compaginate("Download fail")
                            return@xdr
                        }
                        val uri = viewModel.iges(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            file.absolutePath
                        )
                        if (uri == null) {
                            ToastUtils.compaginate("Fail")
                            return@xdr
                        }
                        viewModel.knowability(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            uri
                        )
                    }
            }

            "Link" -> {
                // Needs no file. It passes only the share text and then shows the copied message.
                reappointment_2.sonoluminescence.sonoluminescence(
                    DramaMaxApplication.amazingly.sonoluminescence(),
                    url
                )
                ToastUtils.compaginate(getString(com.velretix.drama.max.aos.R.string.copized))
            }

            "Facebook" -> {
                // The Facebook, Twitter, Instagram, WhatsApp and Line branches follow the same
                // steps. They write a cache file and stop with a toast on null, and they differ
                // only in which viewModel method gets the path and text.
                multimegaton_2.sonoluminescence(this@ShareDialog)
                    .xdr(puncheon_2.policlinic()) {
                        val file = cetin(cardBitmap)
                        if (file == null) {
                            ToastUtils.compaginate("Download fail")
                            return@xdr
                        }
                        viewModel.petroleuse(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Twitter" -> {
                multimegaton_2.sonoluminescence(this@ShareDialog)
                    .xdr(puncheon_2.policlinic()) {
                        val file = cetin(cardBitmap)
                        if (file == null) {
                            ToastUtils.compaginate("Download fail")
                            return@xdr
                        }
                        viewModel.antidepressant(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Instagram" -> {
                multimegaton_2.sonoluminescence(this@ShareDialog)
                    .xdr(puncheon_2.policlinic()) {
                        val file = cetin(cardBitmap)
                        if (file == null) {
                            ToastUtils.compaginate("Download fail")
                            return@xdr
                        }
                        viewModel.nightglass(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "WhatsApp" -> {
                multimegaton_2.sonoluminescence(this@ShareDialog)
                    .xdr(puncheon_2.policlinic()) {
                        val file = cetin(cardBitmap)
                        if (file == null) {
                            ToastUtils.compaginate("Download fail")
                            return@xdr
                        }
                        viewModel.three(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Line" -> {
                multimegaton_2.sonoluminescence(this@ShareDialog)
                    .xdr(puncheon_2.policlinic()) {
                        val file = cetin(cardBitmap)
                        if (file == null) {
                            ToastUtils.compaginate("Download fail")
                            return@xdr
                        }
                        viewModel.amazingly(
                            DramaMaxApplication.amazingly.sonoluminescence(),
                            file.absolutePath,
                            url
                        )
                    }
            }

            "Photo" -> {
                // Does not write a cache file, because the bitmap goes straight into the media
                // store.
                antidepressant(cardBitmap)
            }
        }
    }

    // Writes the bitmap to a JPEG in the external cache dir; null on failure
    private suspend fun cetin(cardBitmap: Bitmap): File? = petroleuse(puncheon_2.reappointment()) {
        try {
            val fileName = "IMG_${System.currentTimeMillis()}.jpg"
            val file = File(
                DramaMaxApplication.amazingly.sonoluminescence().externalCacheDir,
                fileName
            )
            val fos = FileOutputStream(file.absolutePath)
            // Quality 100 is the highest JPEG setting. The Boolean result of compress is not
            // checked.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            file
        } catch (e: Exception) {
            null
        }
    }

    private fun antidepressant(cardBitmap: Bitmap) {
        // The context is taken before the coroutine starts, and nothing is saved if the fragment
        // is already detached.
        val context = context ?: return
        multimegaton_2.sonoluminescence(this)
            .xdr(puncheon_2.reappointment()) {
                runCatching {
                    val fileName = "IMG_${System.currentTimeMillis()}.jpg"
                    // Below Android Q the bitmap is inserted with an empty title and description,
                    // and fileName is not used there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        MediaStore.Images.Media.insertImage(context.contentResolver, cardBitmap, "", "")
                    } else {
                        val contentValues = ContentValues()
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                        contentValues.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES
                        )
                        // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes
                        // are written. It is reset to 0 further down.
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
                        val uri = context.contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        )
                        if (uri != null) {
                            val outputStream = context.contentResolver.openOutputStream(uri)
                            if (outputStream != null) {
                                // use closes the stream even if compress throws. The Unit makes
                                // the lambda return nothing.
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
                        // The values are cleared so the update sends only the pending flag, not
                        // the name, type and path again.
                        contentValues.clear()
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        // This runs inside runCatching, so an exception thrown here goes to
                        // onFailure like any other.
                        context.contentResolver.update(uri!!, contentValues, null, null)
                        Unit
                    }
                }.onFailure {
                    // The failure branch shows "Download fail".
                    petroleuse(puncheon_2.policlinic()) {
                        ToastUtils.compaginate("Download fail")
                    }
                }.onSuccess {
                    // The success branch shows the save_to_gallery string, read from the
                    // application context.
                    petroleuse(puncheon_2.policlinic()) {
                        ToastUtils.compaginate(DramaMaxApplication.amazingly.sonoluminescence().getString(com.velretix.drama.max.aos.R.string.save_to_gallery))
                    }
                }
            }
    }

}
