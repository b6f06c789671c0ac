/*
 * Lets the user compose a moment from text plus either photos or one video, then publish it for a
 * teacher chosen from a popup. The starting bundle sets `type` and either `photos` or `videoPath`.
 * `initView` draws the screen for the current `type`, and it runs again whenever the picker, the
 * preview or an EventBus `PhotoMessage` changes `type`, `photos` or `videoPath`. Publishing runs
 * in two steps: `publishMoment()` asks for a teacher and uploads the media through `OssService`.
 * `publishMoment(imageUrls)` then sends the post using `type`, `curTeacher`, `thumbnail`,
 * `videoUrl` and the text, so `curTeacher` must be set before that call.
 */
package com.syvilix.flyelephant.moment

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout

import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.config.C
import com.syvilix.flyelephant.main.camera.CameraActivity
import com.syvilix.flyelephant.main.camera.VideoPreviewActivity2
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.main.entity.UserInfoEntity
import com.syvilix.flyelephant.moment.Entity.PhotoMessage
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.utils.OssSerevice.OssService
import com.syvilix.flyelephant.utils.PhotoSaveUtil
import com.syvilix.flyelephant.weight.AddPhotoDialog
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener

import kotlinx.android.synthetic.main.activity_edit_moment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the sortable grid's delegate so the photo grid reports taps and deletes back to this
 * screen.
 */
class EditMomentActivity : MyBaseActivity(), BGASortableNinePhotoLayout.Delegate {
    /**
     * A new dialog is built on each tap of `tvadd`, and it is kept here so its dismiss listener
     * can be attached after `show()`.
     */
    var mAdd: AddPhotoDialog? = null
    /**
     * These request codes let `onActivityResult` tell a gallery pick apart from a preview result.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    /**
     * Set from the popup selection in `publishMoment()`, and the overload dereferences it with
     * `!!`.
     */
    var curTeacher : UserInfoEntity.TeacherClassListBean? = null
    override fun bindLayout(): Int {
        return R.layout.activity_edit_moment
    }


    override fun doBusiness(mContext: Context?) {
    }

    override fun initParams(bundle: Bundle?) {
        // The check keeps this subscriber from being registered a second time for the same
        // activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The bundle must be non-null and carry "type" as an Int. Type 0 reads "photos" as a list
        // of paths. Any other type, including -1, reads "videoPath", which must then be present as
        // a String or the cast fails.
        var type = bundle!!.get("type");
        this.type = type as Int
        if(type == 0){
            photos.addAll(bundle.get("photos") as ArrayList<String>)
        }else{
            videoPath = bundle.get("videoPath") as String
        }
    }

    /**
     * Local file paths that are shown in the grid and uploaded on publish.
     */
    var photos: ArrayList<String> = ArrayList<String>()
    // -1: text only, 0: photos, 1: video
    var type: Int = -1
    /**
     * Called again after every result and event, so it re-attaches all listeners and redraws from
     * `type`. `savedIn` keeps the bundle for those later calls.
     */
    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = "发布动态"
        tv_right.text = "发布"
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                publishMoment()
            }
        })
        savedIn = savedInstanceState
        // For example, `type` 1 hides the grid and shows a rounded image from a MINI_KIND
        // thumbnail of `videoPath`.
        when (type) {
            0 -> {
                cardVideo.visibility = View.GONE
                snpl_moment_add_photos.visibility = View.VISIBLE
                snpl_moment_add_photos.setData(this.photos)
            }
            1 -> {
                cardVideo.visibility = View.VISIBLE
                snpl_moment_add_photos.visibility = View.GONE
                var thumbnailPath = PhotoSaveUtil.getVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)
                ImageLoaderUtil.getInstance().loadRoundImage(this, thumbnailPath, iv_video, 20)
            }
            else -> {
                // In text-only mode only the video card is hidden, and the grid keeps its current
                // visibility.
                cardVideo.visibility = View.GONE

            }
        }

        snpl_moment_add_photos.setDelegate(this)
        re_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty `videoPath` means there is no video, so tapping the card does nothing.
                if (videoPath != "") {
                    var bundle = Bundle()
                    bundle.putString("from", "EditMomentActivity")
                    bundle.putString("videoPath", videoPath)
                    startActivity(VideoPreviewActivity2::class.java, bundle)
                }
            }
        })
        initPotoTaker()
    }


    /**
     * Gallery picking asks for the storage permissions, and the camera asks for those plus CAMERA.
     * Each path starts only from the `onAllGranted` callback.
     */
    fun initPotoTaker() {
        tvadd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mAdd = AddPhotoDialog(
                    this@EditMomentActivity,
                    0,
                    object : AddPhotoDialog.OnSelectedLitener {
                        override fun onSelectPhoto() {
                            requestPermissions(object : MyBaseActivity.OnPermissionGranted {
                                override fun onAllGranted() {
                                    selectPhotoFromSystem()
                                }
                            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }

                        override fun onTakePhoto() {
                            requestPermissions(object : MyBaseActivity.OnPermissionGranted {
                                override fun onAllGranted() {
                                    takePhotoFromCamera()
                                }
                            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.CAMERA)
                        }
                    })
                // `tvadd` stays hidden while the dialog is open, and the dismiss listener below
                // shows it again.
                tvadd.visibility = View.INVISIBLE
                mAdd!!.show()
                mAdd!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(p0: DialogInterface?) {
                        tvadd.visibility = View.VISIBLE
                    }
                })
            }
        })
    }

    /**
     * Opens the multi-picker with up to 15 choices and nothing preselected. The result returns
     * under `RC_CHOOSE_PHOTO`.
     */
    fun selectPhotoFromSystem() {
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null).maxChooseCount(15)
                .selectedPhotos(null)
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO
        )
    }

    /**
     * Started without a result code. Captured media comes back through a `PhotoMessage` whose
     * target is "EditMomentActivity", which `Event` handles.
     */
    fun takePhotoFromCamera() {
        var bundle = Bundle();
        bundle.putString("from", "EditMomentActivity")
        bundle.putInt("mode", 1)
        startActivity(CameraActivity::class.java, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored and leave the state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                // Picking photos while a video is set switches to photo mode and drops old photos.
                // Only a `type` of 1 is changed here, and `videoPath` keeps its value.
                if (type == 1) {
                    type = 0
                    photos.clear()
                }
                // Picked paths are appended, so 2 existing photos plus 3 picked gives 5.
                photos.addAll(BGAPhotoPickerActivity.getSelectedPhotos(data))
                initView(savedIn)
            } else if (requestCode == RC_PHOTO_PREVIEW) {
                // The preview can also be reached after a video, so the same switch to photo mode
                // applies.
                if (type == 1) {
                    type = 0
                    photos.clear()
                }
                // The preview's selection replaces the photos; none left makes a text-only moment.
                photos = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
                snpl_moment_add_photos.setData(photos)
                if (photos.isEmpty()) {
                    type = -1
                }
            }
        }
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<String>?
    ) {
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<String>?
    ) {

    }

    /**
     * The item is removed from the grid first, and the empty check then reads `photos`.
     */
    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>
    ) {
        snpl_moment_add_photos.removeItem(position)
        if (photos.isEmpty()) {
            type = -1
        }
    }

    /**
     * Both previewed and selected photos start as the grid's current models, opened at the tapped
     * position. The limit is the grid's own maximum, and the result comes back as
     * `RC_PHOTO_PREVIEW`.
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this).previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(snpl_moment_add_photos.maxItemCount)
                .currentPosition(position)
                .isFromTakePhoto(false).build(), RC_PHOTO_PREVIEW
        )
    }

    var savedIn: Bundle? = null
    private var PRC_PHOTO_PICKER = 0
    /**
     * An empty string means no video. `videoUrl` and `thumbnail` are filled by the uploads and
     * stay empty for text and photo posts.
     */
    var videoPath: String = ""
    var videoUrl: String = ""
    var thumbnail: String = ""
    /**
     * Lists teacher names in a popup attached to the publish button. The upload chain starts only
     * after a name is selected.
     */
    fun publishMoment() {
        // The popup position equals the list index, so a selection maps straight back to
        // `teacherClassList[position]` in `onSelect`.
        var teacherNames : Array<String?> = arrayOfNulls(MyApplication.getUserInfoEntity().teacherClassList.size)
        for (i in MyApplication.getUserInfoEntity().teacherClassList.indices){
            teacherNames[i] = MyApplication.getUserInfoEntity().teacherClassList[i].teacherName
        }
        XPopup.Builder(this).hasShadowBg(false)
            .atView(tv_right)
            .asAttachList(
                teacherNames,
                intArrayOf(),
                object : OnSelectListener {
                    override fun onSelect(position: Int, text: String) {
                        showLoading()
                        curTeacher = MyApplication.getUserInfoEntity().teacherClassList[position]
                        // A new uploader is made for each selection, using the bucket constant
                        // from `C`.
                        var ossService = OssService(C.OSS_BUCKETNAME)
                        // A text-only post needs no upload and goes straight to the overload with
                        // an empty URL list.
                        if (type == -1) {
                            var list: ArrayList<String> = ArrayList<String>()
                            publishMoment(list)
                        } else if (type == 0) {
                            // More than 9 photos stops here with a message before any upload, and
                            // loading is hidden.
                            if(photos.size > 9){
                                hideLoading()
                                showMsg("最多只能发布15张照片")
                                return
                            }
                            // The post is sent only when every photo uploads, with `successList`
                            // passed as the URL list. Any failure shows the failed count and sends
                            // nothing.
                            ossService.putByList(
                                photos,
                                object : OssService.OnUpImageListListener {
                                    override fun onUpladImageDone(
                                        allSuccess: Boolean,
                                        successList: java.util.ArrayList<String>?,
                                        faildList: java.util.ArrayList<String>?
                                    ) {
                                        if (allSuccess) {
                                            successList!!.toTypedArray()
                                            publishMoment(successList)
                                        } else {
                                            hideLoading()
                                            showMsg("您有" + faildList!!.size + "张照片上传失败了，重新发布一下吧")
                                        }
                                    }

                                }
                            )
                        } else {
                            // A video post uploads a MINI_KIND frame of the video first as a
                            // one-item list. The uploaded video follows.
                            var list: ArrayList<String> = ArrayList<String>()
                            list.add(PhotoSaveUtil.getVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND))
                            ossService.putByList(
                                list,
                                object : OssService.OnUpImageListListener {
                                    override fun onUpladImageDone(
                                        allSuccess: Boolean,
                                        successList: java.util.ArrayList<String>?,
                                        faildList: java.util.ArrayList<String>?
                                    ) {
                                        if (allSuccess) {
                                            // The first success entry becomes the thumbnail URL
                                            // sent with the post.
                                            thumbnail = successList!!.get(0).toString()
                                            ossService.putVideo(
                                                videoPath,
                                                object : OssService.OnUpVideoListener {
                                                    override fun onUoloadVideoDone(
                                                        success: Boolean,
                                                        url: String?
                                                    ) {
                                                        if (success) {
                                                            // A successful callback must supply a non-null URL
                                                            // here.
                                                            videoUrl = url!!
                                                            var list: ArrayList<String> = ArrayList<String>()
                                                            // The video travels in `videoUrl`, so the image list
                                                            // stays empty.
                                                            publishMoment(list)
                                                        } else {
                                                            hideLoading()
                                                            showMsg("视频上传失败了，重新发布一下吧")
                                                        }
                                                    }

                                                }
                                            )
                                        } else {
                                            // A failed thumbnail upload does not stop publishing:
                                            // the thumbnail is cleared and the video is still
                                            // uploaded.
                                            thumbnail = ""
                                            ossService.putVideo(
                                                videoPath,
                                                object : OssService.OnUpVideoListener {
                                                    override fun onUoloadVideoDone(
                                                        success: Boolean,
                                                        url: String?
                                                    ) {
                                                        if (success) {
                                                            videoUrl = url!!
                                                            var list: ArrayList<String> = ArrayList<String>()
                                                            publishMoment(list)
                                                        } else {
                                                            hideLoading()
                                                            showMsg("视频上传失败了，重新发布一下吧")
                                                        }
                                                    }
                                                }
                                            )
                                        }
                                    }

                                }
                            )
                        }
                    }
                },0,0
            ).show()



    }

    /**
     * The text is checked only here, after any uploads have finished. Blank or whitespace-only
     * content ends with a message and no request.
     */
    fun publishMoment(imageUrls: ArrayList<String>) {
        var content: String = et_content.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            hideLoading()
            showMsg("内容不能为空")
            return
        }
        // On success this hides loading, shows a message and closes the screen. HTTP and server
        // errors go to `showError`, and an expired token goes to `reLogin`.
        autoConfigDataRepository.publishMoment(type, curTeacher!!.teacherId, thumbnail, videoUrl, content,imageUrls)
            .subscribe(object : HttpRxObserver<BaseRes<Any>>() {
                override fun onHandleSuccess(t: BaseRes<Any>) {
                    hideLoading()
                    showMsg("发布成功")
                    finish()
                }

                override fun onHttpError(e: MyException) {
                    showError(true, e)
                }

                override fun onServerError(e: ApiException) {
                    showError(true, e)
                }

                override fun onTokenClose() {
                    reLogin(true)
                }
            })
    }

    override fun onDestroy() {
        // The "MomentRefresh" string is posted on every destroy, whether or not a moment was
        // published.
        EventBus.getDefault().post("MomentRefresh")
        super.onDestroy()
    }

    /**
     * Runs on the main thread and acts only on messages targeted at "EditMomentActivity" with
     * `isTakeDone` set. Type 1 replaces the photos with the video, and type 0 appends one photo
     * while keeping `videoPath`. Any other type clears the video for a text-only post, and the
     * screen is then redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PhotoMessage) {
        if (event.taget == "EditMomentActivity") {
            if (event.isTakeDone) {
                var path = event.path
                when {
                    event.type == 1 -> {
                        type = event.type
                        videoPath = path
                        photos.clear()
                    }
                    event.type == 0 -> {
                        type = event.type
                        photos.add(path)
                    }
                    else -> {
                        type = -1
                        videoPath = ""
                    }
                }
                initView(savedIn)
            }
        }
    }
}
