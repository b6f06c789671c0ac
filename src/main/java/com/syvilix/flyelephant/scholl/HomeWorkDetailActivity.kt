/*
 * Screen for one homework. doBusiness loads its detail, and showDetail fills in the teacher's
 * post. When a submission exists, showDetail also fills in the note and the photos list. photos is
 * the one list behind the editable grid. The picker appends to it, and submit splits it into local
 * paths to upload and http addresses to send unchanged. Once any uploads finish, submitHomeWork
 * sends the note and the addresses and closes the screen on success.
 */
package com.syvilix.flyelephant.scholl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.config.C
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.entity.WorkDetailEntity
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.utils.OssSerevice.OssService
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException

/**
 * One homework ("workId"; 0 when started without it) and the parent's submission: a note and up
 * to nine photos. An earlier submission is shown for editing; only photos picked here are
 * uploaded, the ones already online are sent as they are.
 */
class HomeWorkDetailActivity : MyBaseActivity(), BGANinePhotoLayout.Delegate, BGASortableNinePhotoLayout.Delegate {
    /**
     * Request code that links the picker launch to its result in onActivityResult.
     */
    private val RC_CHOOSE_PHOTO = 1
    var workId = 0
    /**
     * Holds http addresses from an earlier submission together with local paths picked here; the
     * http prefix is what tells them apart.
     */
    var photos: ArrayList<String> = ArrayList()

    override fun bindLayout(): Int = R.layout.activity_homework_detail

    override fun initParams(bundle: Bundle?) {
        // getInt already returns 0 for a missing key; the ?: 0 covers a null bundle.
        workId = bundle?.getInt("workId") ?: 0
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()
        findViewById<TextView>(R.id.tv_title).text = "作业详情"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<BGANinePhotoLayout>(R.id.npl_work_photos).setDelegate(this)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_add_photos).setDelegate(this)
        // The grid gets the empty list before the detail arrives.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_add_photos).setData(photos)
        findViewById<TextView>(R.id.btn_submit).setOnClickListener { submit() }
    }

    override fun doBusiness(mContext: Context?) {
        autoConfigDataRepository.getHomeWorkDetail(workId)
                .subscribe(object : HttpRxObserver<BaseRes<WorkDetailEntity>>() {
                    override fun onHandleSuccess(t: BaseRes<WorkDetailEntity>?) {
                        showDetail(t!!.data)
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

    fun showDetail(work: WorkDetailEntity) {
        ImageLoaderUtil.getInstance().loadCircleImage(this, work.teacherIcon, findViewById<ImageView>(R.id.iv_icon))
        findViewById<TextView>(R.id.tv_name).text = work.teacherName
        findViewById<TextView>(R.id.tv_date).text = work.createDate
        findViewById<TextView>(R.id.tv_content).text = work.workContent
        // The teacher's pictures go to the read-only grid after parse turns the JSON string into
        // addresses.
        findViewById<BGANinePhotoLayout>(R.id.npl_work_photos).setData(parse(work.pictures))
        // -1 means not submitted yet; otherwise the earlier note and photos are shown for editing.
        if (work.studentStatus != null && work.studentStatus != -1) {
            findViewById<EditText>(R.id.et_note).setText(work.note)
            // A null status also counts as not submitted. photos is cleared and refilled rather
            // than replaced, so the grid and submit keep using the same list object.
            photos.clear()
            photos.addAll(parse(work.submitPictures))
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_add_photos).setData(photos)
        }
    }

    // Picture fields hold a JSON array inside a string.
    fun parse(json: String?): ArrayList<String> {
        // Null or empty input gives an empty list. Otherwise ["a","b"] becomes [a, b] in that
        // order.
        if (TextUtils.isEmpty(json)) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    fun submit() {
        val note = findViewById<EditText>(R.id.et_note).text.toString().trim()
        // trim runs first, so a note of only spaces with no photos is rejected before any network
        // call.
        if (note.isEmpty() && photos.isEmpty()) {
            showMsg("内容不能为空")
            return
        }
        showLoading()
        val local = ArrayList(photos.filter { !it.startsWith("http") })
        val urls = ArrayList(photos.filter { it.startsWith("http") })
        // With nothing new to upload, the existing addresses go straight to the server.
        if (local.isEmpty()) {
            submitHomeWork(note, urls)
            return
        }
        OssService(C.OSS_BUCKETNAME).putByList(local, object : OssService.OnUpImageListListener {
            override fun onUpladImageDone(allSuccess: Boolean, successList: ArrayList<String>?, faildList: ArrayList<String>?) {
                if (allSuccess) {
                    // Uploaded addresses are appended after the existing ones. In the example, the
                    // sent order is a.jpg and then the uploaded b.jpg, even though b.jpg came
                    // first in the grid.
                    urls.addAll(successList!!)
                    submitHomeWork(note, urls)
                } else {
                    // A partial upload sends nothing. The whole submit must be repeated, and it
                    // uploads every local photo again.
                    hideLoading()
                    showMsg("您有" + faildList!!.size + "张照片上传失败了，重新提交一下吧")
                }
            }
        })
    }

    fun submitHomeWork(note: String, pictures: ArrayList<String>) {
        autoConfigDataRepository.submitHomeWork(workId, note, pictures)
                .subscribe(object : HttpRxObserver<BaseRes<Any>>() {
                    override fun onHandleSuccess(t: BaseRes<Any>?) {
                        hideLoading()
                        showMsg("提交成功")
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results returned with RESULT_OK for this request code are used. Picked paths are
        // appended after the existing ones, and the grid is refreshed from photos.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            photos.addAll(BGAPhotoPickerActivity.getSelectedPhotos(data))
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_add_photos).setData(photos)
        }
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        // The picker may fill only the free slots: a grid of 9 holding 4 photos allows 5 more. No
        // earlier selection is passed in.
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null)
                .maxChooseCount(sortableNinePhotoLayout!!.maxItemCount - photos.size)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build(), RC_CHOOSE_PHOTO
        )
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>) {
        sortableNinePhotoLayout!!.removeItem(position)
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Tapping a picked photo passes that single path to photoPreviewWrapper.
        photoPreviewWrapper(false, model)
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
    }

    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // The tapped teacher grid is recorded before photoPreviewWrapper is called, and here it is
        // called without a single photo path.
        setmCurrentClickNpl(ninePhotoLayout)
        photoPreviewWrapper(false)
    }

    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // The expand flag is set first, and flushItems then lays out the grid's items again.
        ninePhotoLayout!!.setIsExpand(true)
        ninePhotoLayout.flushItems()
    }
}
