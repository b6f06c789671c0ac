/*
 * Lets the user replace an avatar picture, where the type extra from the launch bundle chooses
 * between the portrait field (1) and parentPortrait (any other value) of the shared user info
 * object. A photo comes either from the picker, returning through onActivityResult with
 * RC_CHOOSE_PHOTO or RC_PHOTO_PREVIEW, or from CameraActivity, arriving as a PhotoMessage on
 * EventBus. Both paths turn the file path into a Uri and hand it to startPhotoZoom. The crop
 * result is read back from uritempFile, saved under a Pic folder, shown, and uploaded through
 * OssService. On upload success updateAva sends the remote address to the server, then stores it
 * locally and posts a refresh event string.
 */
package com.syvilix.flyelephant.usercenter

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity

import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.config.C
import com.syvilix.flyelephant.main.camera.CameraActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.moment.Entity.PhotoMessage
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.utils.OssSerevice.OssService
import com.syvilix.flyelephant.weight.ButtomDialog
import com.syvilix.flyelephant.weight.SquareImageView
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AvaActivity : MyBaseActivity() {
    /**
     * Set from the launch bundle: 1 targets the child portrait, and any other value targets
     * parentPortrait, both when loading and when saving.
     */
    var type = 0
    /**
     * Request codes that tell apart the results handled in onActivityResult, so they must stay
     * distinct.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    private val RC_PHOTO_CLIP = 3
    /**
     * Path of the latest picked or captured photo, used right away to build the Uri passed to the
     * crop screen.
     */
    private var selectedStr: String = ""
    private var PRC_PHOTO_PICKER = 0
    override fun initParams(bundle: Bundle?) {
        // The non-null assertion means the activity must be started with a bundle, or this line
        // throws. The registration check stops EventBus from throwing on a second register of the
        // same subscriber.
        type = bundle!!.getInt("type")

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun bindLayout(): Int {
        return R.layout.activity_ava
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "头像"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The right header icon opens a bottom sheet whose two callbacks lead to the camera path
        // or the gallery path.
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            ButtomDialog(this, object : ButtomDialog.OnSelectedLitener {
                override fun onTake() {
                    takePhotoFromCamera()
                }

                override fun onSelect() {
                    selectPhotoFromSystem()
                }
            }
            ).show()
        }

        // Shows the current avatar for the chosen target, with portrait2 as the placeholder
        // resource.
        if (type == 1) {
            ImageLoaderUtil.getInstance().loadCircleImage(
                this,
                MyApplication.getUserInfoEntity().portrait,
                findViewById<SquareImageView>(R.id.iv_ava),
                R.mipmap.portrait2
            )
        } else {
            ImageLoaderUtil.getInstance().loadCircleImage(
                this,
                MyApplication.getUserInfoEntity().parentPortrait,
                findViewById<SquareImageView>(R.id.iv_ava),
                R.mipmap.portrait2
            )
        }


    }

    /**
     * Opens the picker limited to one photo with nothing preselected, and the result comes back
     * with RC_CHOOSE_PHOTO.
     */
    fun selectPhotoFromSystem() {
        val intent = BGAPhotoPickerActivity.IntentBuilder(this)
            .cameraFileDir(null)
            .maxChooseCount(1)
            .selectedPhotos(null)
            .pauseOnScroll(false)
            .build()
        startActivityForResult(intent, RC_CHOOSE_PHOTO)
    }

    /**
     * The capture does not come back through onActivityResult. Instead it arrives as a
     * PhotoMessage, which Event accepts only when its target equals AvaActivity, the same string
     * passed here as from.
     */
    fun takePhotoFromCamera() {
        val bundle = Bundle()
        bundle.putString("from", "AvaActivity")
        bundle.putInt("mode",0)
        startActivity(CameraActivity::class.java, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            selectedStr = BGAPhotoPickerActivity.getSelectedPhotos(data)[0]

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this, packageName + ".provider", File(selectedStr))
                startPhotoZoom(uri)
            } else { //否则使用Uri.fromFile(file)方法获取Uri
                startPhotoZoom(Uri.fromFile(File(selectedStr)))
            }

        } else if (requestCode == RC_PHOTO_PREVIEW) {
            selectedStr =
                BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)[0]

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this, packageName + ".provider", File(selectedStr))
                startPhotoZoom(uri)
            } else { //否则使用Uri.fromFile(file)方法获取Uri
                startPhotoZoom(Uri.fromFile(File(selectedStr)))
            }


        } else if (requestCode == RC_PHOTO_CLIP) {
            // A cancelled crop returns here, and both the shown avatar and the stored data stay
            // unchanged.
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            // The crop screen is told to write to uritempFile rather than return data, so the
            // bitmap is decoded from that Uri, and use closes the stream afterwards.
            val bitmap =
                    contentResolver.openInputStream(uritempFile!!).use { BitmapFactory.decodeStream(it) }

            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val dirpath: String = externalStorageDirectory.path + "/Pic"
            val dir = File(dirpath)
            dir.mkdirs()

            // The millisecond timestamp keeps each saved copy distinct, so a time of 123 gives the
            // name 123ava.png.
            var time = System.currentTimeMillis()
            var file = File(dir.toString() + "/" + time + "ava.png")
            var fos: OutputStream = FileOutputStream(file.path)
            // The bitmap is written as JPEG at quality 100, and the stream is closed before the
            // upload reads the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()

            // The cropped bitmap is shown at once, before the server has accepted it.
            ImageLoaderUtil.getInstance()
                .loadImage(this, bitmap, findViewById<SquareImageView>(R.id.iv_ava))

            //上传裁剪后的图片
            showLoading()
            val ossService = OssService(C.OSS_BUCKETNAME)
            val list = ArrayList<String>()
            list.add(file.path)
            // Only one path is uploaded, so when allSuccsee is true, index 0 of sucessList holds
            // its remote address for updateAva. On failure the loading indicator is hidden and a
            // message appears in the content layout.
            ossService.putByList(list,
                object : OssService.OnUpImageListListener {
                    override fun onUpladImageDone(
                        allSuccsee: Boolean,
                        sucessList: ArrayList<String>?,
                        faildList: ArrayList<String>?
                    ) {
                        if (allSuccsee) {
                            updateAva(sucessList!!.get(0))
                        } else {
                            hideLoading()
                            runOnUiThread {
                                showMsg(
                                    findViewById<LinearLayout>(R.id.licontent),
                                    "照片上传失败了，重新发布一下吧"
                                )
                            }

                        }
                    }

                })

        }
    }

    /**
     * Crop output target, set by startPhotoZoom before the crop starts and read in the
     * RC_PHOTO_CLIP branch. Every crop reuses the same small.jpg path.
     */
    private var uritempFile: android.net.Uri? = null
    //打开截图界面
    fun startPhotoZoom(uri: Uri) {
        // Sends the image to an external crop activity through the implicit crop action. It asks
        // for a square 400 by 400 output written to uritempFile, not returned inside the result
        // intent.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        //兼容华为的aspectX, aspectY由1:1改成9998:9999
        if (Build.MANUFACTURER == "HUAWEI") {
            intent.putExtra("aspectX", 9998)
            intent.putExtra("aspectY", 9999)
        } else {
            //裁剪框比例
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }
        //裁剪后输出图片的尺寸大小(上限为定义px)
        intent.putExtra("outputX", 400)
        intent.putExtra("outputY", 400)
        intent.putExtra("scale", true)
        //兼容Android 7.0的uri读权限问题，
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加临时读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            //需要用ClipData包裹
            intent.clipData = ClipData.newRawUri("output", uri)
            // Both branches pick the same output file, and the newer-platform branch adds only the
            // grant flags and the ClipData wrapper.
            uritempFile =
                    Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/small.jpg")
        } else {
            //图片输出地址
            uritempFile =
                    Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/small.jpg")
        }
        intent.putExtra("output", uritempFile)
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, RC_PHOTO_CLIP)
    }

    /**
     * Runs on the main thread so it can start the crop activity, and it ignores messages meant for
     * other targets or captures that have not finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PhotoMessage) {
        if (event.taget.equals("AvaActivity") && event.isTakeDone) {

            selectedStr = event.path

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this, packageName + ".provider", File(selectedStr))
                startPhotoZoom(uri)
            } else { //否则使用Uri.fromFile(file)方法获取Uri
                startPhotoZoom(Uri.fromFile(File(selectedStr)))
            }

        }
    }

    /**
     * 将新头像地址提交到服务器，并更新本地用户信息
     */
    fun updateAva(ava: String?) {

        /** 网络请求 **/
        autoConfigDataRepository
            .updateAva(ava,type)
            .subscribe(object : HttpRxObserver<BaseRes<Any>>() {
                override fun onTokenClose() {

                }

                // The shared user info is updated only after the server accepts the new address.
                // The posted string, ChildRefresh for type 1 and PhotoRefresh otherwise, tells
                // other EventBus subscribers which picture to reload.
                override fun onHandleSuccess(t: BaseRes<Any>?) {
                    hideLoading()
                    if (type == 1) {
                        MyApplication.getUserInfoEntity().portrait = ava
                        EventBus.getDefault().post("ChildRefresh")
                    } else {
                        MyApplication.getUserInfoEntity().parentPortrait = ava
                        EventBus.getDefault().post("PhotoRefresh")
                    }




                    showMsg("修改成功")
                }

                // Network and server failures both go through showError, and the local user info
                // keeps its old address.
                override fun onHttpError(e: MyException?) {
                    showError(true, e)
                }

                override fun onServerError(e: ApiException?) {
                    showError(true, e)

                }
            })
    }


    override fun doBusiness(mContext: Context?) {

    }
}
