/*
 * Shows the photo just taken and lets the user confirm or discard it. The PictureResult is handed
 * over through the companion field rather than the intent. initView checks that field, decodes it
 * into the preview and wires the buttons. Confirming saves the bitmap to a file and posts a
 * PhotoMessage for whoever listens on EventBus.
 */
package com.syvilix.flyelephant.main.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.moment.Entity.PhotoMessage
import com.syvilix.flyelephant.utils.PhotoSaveUtil
import com.otaliastudios.cameraview.PictureResult
import kotlinx.android.synthetic.main.activity_picture_preview.*
import org.greenrobot.eventbus.EventBus

class PicturePreviewActivity : MyBaseActivity() {

    /**
     * Shared static handoff slot: a null value makes initView close the activity at once.
     */
    companion object {
        var pictureResult: PictureResult? = null
    }

    var bitmap: Bitmap? = null
    var from = ""

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()
        if (pictureResult == null) {
            finish()
            return
        }
        // The caller must put a "from" extra in the intent; without it the non-null assertion
        // throws.
        from = intent.getStringExtra("from")!!


        try {
            // Decoding is capped at 1000x1000 and delivers its result through the callback, which
            // also keeps the bitmap for saving.
            pictureResult!!.toBitmap(1000, 1000) {
                bitmap=it
                image.setImageBitmap(it)
            }
        } catch (e: UnsupportedOperationException) {
            // When the result cannot be turned into a bitmap, a solid green placeholder is shown
            // instead.
            image.setImageDrawable(ColorDrawable(Color.GREEN))
        }

        iv_back.setOnClickListener {
            finish()
        }
        iv_done.setOnClickListener {
            // The file name is made unique per press by appending the current time in
            // milliseconds.
            val imagePath = PhotoSaveUtil.saveBitmap(
                bitmap,
                "FlyElephantParent_" + System.currentTimeMillis()
            )
            EventBus.getDefault().post("Camerafinish")
            val photoMessage = PhotoMessage()
            photoMessage.setTaget(from)
            // A null or empty path reports the capture as not done, so no path is attached.
            if (imagePath == null || TextUtils.isEmpty(imagePath)) {
                photoMessage.setTakeDone(false)
            } else {
                photoMessage.setTakeDone(true)
                photoMessage.setPath(imagePath)
            }
            // Type 0 marks a photo; the video screens use 1 and 2.
            photoMessage.setType(0)
            EventBus.getDefault().post(photoMessage)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Kept across configuration changes so the recreated activity still finds the picture in
        // initView.
        if (!isChangingConfigurations) {
            pictureResult = null
        }
    }

    override fun doBusiness(mContext: Context?) {

    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_picture_preview
    }
}
