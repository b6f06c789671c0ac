/*
 * Shows a school home screen: a header with the signed-in user's name, school, class and
 * enrollment date, four shortcut entries, an image banner, and a paged, pull-to-refresh list of
 * moments filtered by a type of 0 or 1. Pull-to-refresh and the filter switch both reset pageNum
 * to 1 and clear moments before calling getMoments, while load-more raises pageNum first;
 * getMoments appends each page to the shared moments list that MomentAdapter shows. Tapping
 * comment on a moment stores it in curMoment and opens an input bar, and sending posts to that
 * moment and adds the comment locally. New moments start from a dialog that opens either the photo
 * picker, whose result returns through onActivityResult, or the camera, whose result returns as an
 * EventBus PhotoMessage; both paths gather paths in photos and open EditMomentActivity. A
 * "MomentRefresh" string event reloads the list.
 */
package com.syvilix.flyelephant.scholl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnRVItemClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.base.MyBaseFragment
import com.syvilix.flyelephant.main.camera.CameraActivity
import com.syvilix.flyelephant.main.camera.SimplePlayer
import com.syvilix.flyelephant.main.entity.BannerEntity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.moment.EditMomentActivity
import com.syvilix.flyelephant.moment.Entity.MomentListEntity
import com.syvilix.flyelephant.moment.Entity.PhotoMessage
import com.syvilix.flyelephant.moment.MomentDetailActivity
import com.syvilix.flyelephant.moment.adapter.MomentAdapter
import com.syvilix.flyelephant.utils.GlideImageLoader
import com.syvilix.flyelephant.utils.SoftKeyBoardListener
import com.syvilix.flyelephant.weight.AddPhotoDialog
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.syvilix.framework.util.DeviceUtils
import com.syvilix.framework.util.TimeUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import android.content.DialogInterface
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_scholl.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the banner's click listener and as a nine-photo layout delegate, and also handles the
 * request codes and EventBus events that the photo and camera flows send back here.
 */
class SchollFragment:MyBaseFragment(),OnBannerListener, BGANinePhotoLayout.Delegate {

    var mAdd: AddPhotoDialog?=null
    private var PRC_PHOTO_PICKER=0
    /**
     * Request code for the photo picker. onActivityResult only accepts this code when the result
     * is RESULT_OK.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    /**
     * Buffer of picked or captured paths for one EditMomentActivity launch. It is cleared right
     * after each launch, so the next pick starts empty.
     */
    var photos= ArrayList<String>()
    var mMomentAdapter: MomentAdapter?=null
    var mCurrentClickNpl: BGANinePhotoLayout?=null

    /**
     * Holds every page loaded so far for the current type. The same list instance is passed to the
     * adapter, so adapter positions match indexes here.
     */
    val moments=mutableListOf<MomentListEntity.RecordsBean>()
    /**
     * The moment that sendCommen posts to. It is set by the comment button and by item clicks.
     */
    var curMoment:MomentListEntity.RecordsBean?=null
    var pageSize=10
    /**
     * Page numbers start at 1. Refresh and the type switch reset this to 1, load-more adds 1, and
     * a failed load-more takes the 1 back.
     */
    var pageNum=1
    /**
     * Moment filter sent with every request: 0 when switch1 is off, 1 when it is on.
     */
    var type:Int=0
    var totalSize=0

    /**
     * autoRefresh runs the onRefresh listener, so the list restarts at page 1. The "MomentRefresh"
     * event also reuses this path.
     */
    override fun onLazyLoad() {
        refreshLayout.autoRefresh()
    }

    /**
     * Banners are fetched once. The moment list, by contrast, reloads through onLazyLoad.
     */
    override fun LoadOnlyOnceData() {
        getBanner()
    }

    override fun setLayoutResouceId(): Int {
       return R.layout.fragment_scholl
    }

    /**
     * The check stops a second registration when initData runs again, since EventBus rejects
     * registering the same subscriber twice.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView(rootView: View?) {

        // The toolbar spacer is sized to the status bar height, so the header content starts below
        // the status bar drawn by ImmersionBar.
        val lp= detail_toolbar.layoutParams
        lp.height= DeviceUtils.getStatusBar(activity)
        detail_toolbar.layoutParams=lp
        ImmersionBar.with(this).reset().navigationBarColor(R.color.maincolor).init()




        val userInfoEntity= MyApplication.getUserInfoEntity()
        tv_stuname.setText(userInfoEntity.name)
        tv_schoolname.setText(userInfoEntity.schoolName)
        // The class label joins genderName and className directly, with no separator.
        tv_classname.setText(userInfoEntity.genderName+userInfoEntity.className)
        // createDate is parsed to milliseconds, then reformatted with a year-month-day pattern and
        // a fixed suffix appended.
        tv_createdate.setText(TimeUtils.millis2String(TimeUtils.string2Millis(userInfoEntity.createDate),"yyyy年MM月dd日")+"入园")

        li_messgae.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(GrowthAlbumActivity::class.java)
            }

        })
        li_attendance.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(AttendanceActivity::class.java)
            }
        })
        li_homework.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(HomeWorkActivity::class.java)
            }
        })
        li_livevideo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(LiveVideoActivity::class.java)
            }
        })

        // Either way the list, page and no-more-data state are reset before refetching, so the
        // filter change never mixes items of type 0 and type 1.
        switch1.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                footer.setNoMoreData(false)
                if (isChecked){
                    type=1
                    moments.clear()
                    mMomentAdapter!!.notifyDataSetChanged()
                    pageNum=1
                    getMoments()
                }else{
                    type=0
                    moments.clear()
                    mMomentAdapter!!.notifyDataSetChanged()
                    pageNum=1
                    getMoments()
                }
            }
        })

        // Only the send action is consumed (returns true); other IME actions return false so
        // default handling continues. Blank or whitespace-only text shows a message and leaves the
        // bar open.
        et_commen.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId== EditorInfo.IME_ACTION_SEND){

                    val info= et_commen.text.toString()
                    if (!TextUtils.isEmpty(info.trim())){
                        // The trimmed text is read before the field is cleared, because
                        // setText("") would otherwise leave nothing to send.
                        val commenText= et_commen.text.toString().trim()
                        et_commen.setText("")
                        commenre.visibility=View.GONE
                        hideInput(et_commen)
                        sendCommen(commenText)
                    }else{
                        showMsg("评论不能为空")
                    }
                    return true
                }
                return false
            }
        })
        mMomentAdapter = MomentAdapter(this, recycler)
        mMomentAdapter!!.setListener(object: MomentAdapter.OnMomentListener {
            override fun onPlayVideo(moment: MomentListEntity.RecordsBean?) {
                val bundle=Bundle()
                bundle.putString("url",moment?.videoUrl)
                bundle.putString("thumb",moment?.thumbnail)
                startActivity(SimplePlayer::class.java,bundle)
            }

            override fun onShare(moment: MomentListEntity.RecordsBean?) {
                // The moment is force-unwrapped here, so a null moment throws.
                MomentDetailActivity.share(requireActivity(), moment!!.id)
            }

            override fun onCommen(moment: MomentListEntity.RecordsBean?) {
                // Saving the moment here is what lets sendCommen later post to the right id.
                curMoment=moment
                commenre.visibility=View.VISIBLE
                showInputTips(et_commen)
            }

        })
        mMomentAdapter!!.setOnRVItemClickListener(object : BGAOnRVItemClickListener {
            override fun onRVItemClick(parent: ViewGroup?, itemView: View?, position: Int) {

                // position indexes moments directly, which works because the adapter was given
                // this same list.
                curMoment=moments[position]!!
                val bundle=Bundle()
                bundle.putInt("mId",curMoment!!.id)
                startActivity(MomentDetailActivity::class.java,bundle)
            }
        })
        recycler.layoutManager= LinearLayoutManager(context)
        recycler.adapter = mMomentAdapter
        // When the last page is reached, the footer stays attached after the final item and shows
        // its no-more-data state.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        refreshLayout.setOnMultiPurposeListener(object :
            SimpleMultiPurposeListener() {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears any no-more-data state left by an earlier load-more, so loading can
                // resume after refresh.
                footer.setNoMoreData(false)
                moments.clear()
                mMomentAdapter!!.notifyDataSetChanged()
                pageNum=1

                getMoments()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                 // pageNum is raised before the request. The error handlers in getMoments lower it
                 // again, so a failed page is not skipped.
                 pageNum=pageNum+1
                 getMoments()
            }
        })


        SoftKeyBoardListener.setListener(
            activity,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {

                }

                // Hiding the keyboard without sending throws away the draft comment and closes the
                // comment bar.
                override fun keyBoardHide(height: Int) {
                    et_commen.setText("")
                    commenre.visibility=View.GONE
                }
            })
        initPotoTaker()
    }
    /**
     * Each tap builds a new AddPhotoDialog. The add button is hidden while the dialog is up and
     * shown again on dismiss. The library path asks for the two storage permissions, and the
     * camera path also asks for CAMERA; each path runs only once every requested permission is
     * granted.
     */
    fun initPotoTaker(){
        tvadd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mAdd=AddPhotoDialog(activity,1,object: AddPhotoDialog.OnSelectedLitener{
                    override fun onSelectPhoto() {
                        requestPermissions(object: MyBaseActivity.OnPermissionGranted{
                            override fun onAllGranted() {
                                selectPhotoFromSystem()
                            }
                        },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }

                    override fun onTakePhoto() {
                        requestPermissions(object: MyBaseActivity.OnPermissionGranted{
                            override fun onAllGranted() {
                                takePhotoFromCamera()
                            }
                        },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                    }


                })

                tvadd.visibility=View.INVISIBLE
                mAdd!!.show()

                mAdd!!.setOnDismissListener(object : DialogInterface.OnDismissListener{
                    override fun onDismiss(dialog: DialogInterface?) {
                        tvadd.visibility=View.VISIBLE
                    }

                })
            }
        })

    }
    fun selectPhotoFromSystem(){
        // Opens the picker with up to 15 selectable photos, no preselected photos, and a null
        // camera directory. The result comes back to onActivityResult under RC_CHOOSE_PHOTO.
        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(activity)
            .cameraFileDir(null)
            .maxChooseCount(15)
            .selectedPhotos(null)
            .pauseOnScroll(false)
            .build()
        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
    }
    fun takePhotoFromCamera(){
        val bundle= Bundle()
        // This tag matches the taget check in Event(PhotoMessage), which is how the camera result
        // finds its way back to this fragment.
        bundle.putString("from","SchollFragment")
        bundle.putInt("mode",1)
        startActivity(CameraActivity::class.java,bundle)
    }

    /**
     * Results from either the picker or the preview are added to photos. Any non-empty result
     * opens EditMomentActivity with type 0, then the buffer is cleared. For example, picking 3
     * photos gives photos.size 3, one launch with those 3 paths, and then size 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode ==Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            photos.addAll( BGAPhotoPickerActivity.getSelectedPhotos(data))
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            photos.addAll(
            BGAPhotoPickerPreviewActivity.getSelectedPhotos(data))
        }
        if (photos.size!=0) {
            var bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putStringArrayList("photos", photos)
            startActivity(EditMomentActivity::class.java, bundle)
            photos.clear()
        }
    }
    //展示输入框tips
    private fun showInputTips(et_text: EditText) {
        //获取焦点
        et_text.isFocusable = true
        //设置可获取焦点
        et_text.isFocusableInTouchMode = true
        //请求获取焦点
        et_text.requestFocus()
        // The soft keyboard is requested only after the field has been made focusable and has
        // asked for focus.
        val inputManager = et_text.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(et_text, 0)
    }

    //隐藏输入框tips
    private fun hideInput(et_text: EditText) {
        // The hide call uses the window token of the fragment's root view rather than the field's
        // own token, so the fragment's view must still exist when this runs.
        val imm = et_text.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        imm.hideSoftInputFromWindow(view!!.windowToken, 0) //强制隐藏键盘
    }

    override fun onClickNinePhotoItem(
        ninePhotoLayout: BGANinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: List<String>?
    ) {
        // Records which nine-photo layout was tapped before requesting permissions. The preview
        // then opens only after both storage permissions are granted.
        setmCurrentClickNpl(ninePhotoLayout)
        requestPermissions(object : MyBaseActivity.OnPermissionGranted{
            override fun onAllGranted() {
                photoPreviewWrapper(true)
            }

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onClickExpand(
        ninePhotoLayout: BGANinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: List<String>?
    ) {
        // Marks the layout as expanded, then flushes its items so the collapsed grid is redrawn
        // with all photos.
        ninePhotoLayout!!.setIsExpand(true)
        ninePhotoLayout.flushItems()
    }

    override fun OnBannerClick(position: Int) {

    }
    /**
     * On success, the pic of each banner is copied into an array of the same size, by index; for
     * example, 3 banners give a 3-element array. An empty response hides the banner area in
     * initBanner. Errors go to showError, and an expired token triggers reLogin.
     */
    fun getBanner(){
        showLoading()
        autoConfigDataRepository.getBanner().subscribe(object :HttpRxObserver<BaseRes<ArrayList<BannerEntity>>>(){
            override fun onHandleSuccess(t: BaseRes<ArrayList<BannerEntity>>?) {
                hideLoading()
                val urls= arrayOfNulls<String>(t!!.data.size)
                for((index,value) in t!!.data.withIndex()){
                    urls.set(index,value.pic)
                }
                initBanner(urls as Array<String>)
            }

            override fun onHttpError(e: MyException?) {
              showError(true,e)
            }

            override fun onServerError(e: ApiException?) {
                showError(true,e)
            }

            override fun onTokenClose() {
                reLogin(true)
            }

        })
    }
    fun initBanner(images:Array<String>){
        // With no images, the whole banner container is hidden and the banner is never started.
        if (images.size==0){
             re_banner.visibility=View.GONE
        }else{
            re_banner.visibility=View.VISIBLE
            banner.setBannerStyle(0)
            //设置图片加载器
            banner.setImageLoader(GlideImageLoader())
            //设置图片集合
            banner.setImages(images.toMutableList())
            //设置banner动画效果
            banner.setBannerAnimation(Transformer.Default)
            //设置自动轮播
            banner.isAutoPlay(true)
            //设置轮播时间
            banner.setDelayTime(3000)
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(6)
            //设置监听
            banner.setOnBannerListener(this)
            //banner设置方法全部调用完毕时最后调用
            banner.start()

            // The custom indicator is attached to the banner's ViewPager only after start() has
            // set the banner up.
            indicator.setUpWidthViewPager(banner.viewPager);
        }
    }
    /**
     * Posts the comment to curMoment's id. On success, every loaded moment with that id gets a new
     * comment at the top of its list, holding the current user's name and the text, and its total
     * rises by 1. The adapter is then refreshed, so the comment appears without reloading the
     * list.
     */
    fun sendCommen(commenText:String){
        showLoading()
        autoConfigDataRepository.publishMomentComment(curMoment!!.id,commenText).subscribe(object : HttpRxObserver<BaseRes<Any>>(){
            override fun onHandleSuccess(t: BaseRes<Any>?) {
                hideLoading()
                showMsg("提交成功")
                for ( i in 0 until moments.size){
                    if (moments[i]!!.id == curMoment!!.id){
                        val newCommen=MomentListEntity.RecordsBean.DynamicCommentsListBean.RecordsBean1();
                        val userInfoEntity=MyApplication.getUserInfoEntity()
                        newCommen.sendName=userInfoEntity.name
                        newCommen.content=commenText
                        moments[i].dynamicCommentsList.records.add(0,newCommen)
                        moments[i].dynamicCommentsList.total++
                    }
                }
                mMomentAdapter!!.notifyDataSetChanged()
            }

            override fun onHttpError(e: MyException?) {
                showError(true,e)
            }

            override fun onServerError(e: ApiException?) {
                showError(true,e)
            }

            override fun onTokenClose() {
                reLogin(true)
            }

        })
    }
    /**
     * For page 1, the refresh spinner is finished and the empty view is shown only when no records
     * came back. For a later page, an empty result puts the footer into its no-more-data state; a
     * non-empty one just ends load-more. For example, with pageSize 10, if page 3 returns 0
     * records, load-more stops until a refresh or a switch toggle calls setNoMoreData(false).
     */
    fun getMoments(){
        autoConfigDataRepository.getMoments(type,pageNum,pageSize).subscribe(object :HttpRxObserver<BaseRes<MomentListEntity>>(){
            override fun onHandleSuccess(t: BaseRes<MomentListEntity>?) {

                if (pageNum==1){
                    refreshLayout.finishRefresh()
                    if(t!!.data.records.size==0){
                        re_nodata.visibility=View.VISIBLE
                    }else{
                        re_nodata.visibility=View.GONE
                    }

                }else {
                    if (t!!.data.records.size != 0) {
                        refreshLayout.finishLoadMore(true)
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                        refreshLayout.finishLoadMore(false)
                    }
                }
                // Records are appended whatever the page number; clearing for page 1 is done by
                // the callers before the request.
                moments.addAll(t!!.data.records)
                mMomentAdapter!!.setData(moments)
                totalSize=t!!.data.total
            }

            override fun onHttpError(e: MyException?) {
                // A failed page is asked for again by the next load-more.
                if (pageNum==1) {
                    refreshLayout.finishRefresh()
                } else {
                    pageNum--
                    refreshLayout.finishLoadMore(false)
                }
                showError(true,e)
            }

            override fun onServerError(e: ApiException?) {
                // Handled the same way as an HTTP error.
                if (pageNum==1) {
                    refreshLayout.finishRefresh()
                } else {
                    pageNum--
                    refreshLayout.finishLoadMore(false)
                }
                showError(true,e)
            }

            // An expired token sends the user to log in again.
            override fun onTokenClose() {
                reLogin(true)
            }

        })
    }
    /**
     * Only messages tagged for this fragment and marked as finished are handled. Type 1 carries a
     * video path and opens the editor in video mode. Any other type adds the single captured photo
     * to photos, opens the editor with type 0, and then clears the buffer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PhotoMessage){
        if(event.taget.equals("SchollFragment")){
            if (event.isTakeDone) {
                val path = event.path
                var bundle = Bundle()
                if (event.type==1) {
                    bundle.putInt("type", 1)
                    bundle.putString("videoPath", path)
                    startActivity(EditMomentActivity::class.java, bundle)
                }else{
                    photos.add(path)
                    bundle.putInt("type", 0)
                    bundle.putStringArrayList("photos", photos)
                    startActivity(EditMomentActivity::class.java, bundle)
                    photos.clear()
                }
            }

        }
    }
    /**
     * A "MomentRefresh" string makes the list reload from page 1 through onLazyLoad; other strings
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: String){
        if (event.equals("MomentRefresh")){
            onLazyLoad()
        }
    }
}
