/*
 * Shows class photo records page by page in a pull-to-refresh list, and handles clicks on videos
 * and on nine-photo grids. Paging runs through the shared pageNum and photoBeans: a refresh
 * empties photoBeans and sets pageNum to 1, and a load-more raises pageNum. In both cases
 * getPhoto's callbacks use pageNum to choose between ending the refresh and ending the load-more.
 * Each successful reply adds to photoBeans and hands the whole list to the adapter through
 * setData. A grid-photo click stores the clicked grid and opens the preview only once both storage
 * permissions are granted, while an expand click redraws that grid in its expanded state.
 */
package com.syvilix.flyelephant.moment

import android.Manifest
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.base.MyBaseFragment
import com.syvilix.flyelephant.main.camera.SimplePlayer
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.moment.Entity.MomentListEntity
import com.syvilix.flyelephant.scholl.adapter.ImageAdapter
import com.syvilix.flyelephant.scholl.entity.PhtotEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import kotlinx.android.synthetic.main.fragment_album.*

class AlbumFragment: MyBaseFragment(), BGANinePhotoLayout.Delegate {

    // Created in initView, and the !! uses in the refresh and reply callbacks rely on that.
    var mImageAdapter: ImageAdapter? = null
    private val RC_PHOTO_PREVIEW = 2
    private val RC_CHOOSE_PHOTO = 1
    private var PRC_PHOTO_PICKER = 0
    // Holds every page loaded since the last refresh; onRefresh empties it.
    val photoBeans: MutableList<PhtotEntity.RecordsBean> = java.util.ArrayList()

    var totalSize = 0
    var pageSize = 10
    // 1-based page index; every callback treats 1 as the first page.
    var pageNum = 1
    var curMoment: MomentListEntity.RecordsBean? =null
    override fun onLazyLoad() {
        // autoRefresh fires onRefresh, so the first load goes through the same reset as a manual
        // pull.
        refreshLayout.autoRefresh()
    }

    override fun initData(arguments: Bundle?) {
    }

    override fun LoadOnlyOnceData() {
    }

    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_album
    }

    override fun initView(rootView: View?) {
        ImmersionBar.setTitleBar(activity, detail_toolbar)
        tv_title.text = "班级相册"


        // The fragment itself is passed in, and it implements BGANinePhotoLayout.Delegate with the
        // click methods at the end of this class.
        mImageAdapter = ImageAdapter(this,recycler)
        mImageAdapter!!.setListener(object :ImageAdapter.OnVideoListner{
            // The video address and its thumbnail go to SimplePlayer under the keys "url" and
            // "thumb".
            override fun onVideoClick(thumb: String, videoUrl: String) {
                val bundle = Bundle()
                bundle.putString("url",videoUrl)
                bundle.putString("thumb",thumb)
                startActivity(SimplePlayer::class.java, bundle)
            }
        })
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mImageAdapter


        // Keeps the footer showing once the last page is reached.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Takes the footer out of the no-more-data state that finishLoadMoreWithNoMoreData
                // set, so paging can go on after a refresh.
                footer.setNoMoreData(false)
                photoBeans.clear()
                // The adapter is told at once, so the emptied list shows before the reply arrives.
                mImageAdapter!!.notifyDataSetChanged()
                pageNum = 1
                getPhoto()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, for example from 1 to 2; the error callbacks lower it
                // again.
                pageNum++
                getPhoto()
            }
        })
    }

    fun getPhoto(){
        autoConfigDataRepository.getPhotos(

            pageNum,
            pageSize
        ).subscribe(object : HttpRxObserver<BaseRes<PhtotEntity>?>() {
            // Both branches assert t!!, so t is smart-cast to non-null for the shared lines after
            // the if.
            override fun onHandleSuccess(t: BaseRes<PhtotEntity>?) {
                // First page finishes the refresh and toggles the empty view; later pages finish loading more
                if (pageNum == 1) {
                    refreshLayout.finishRefresh()
                    if (t!!.data.records.size==0){
                        re_nodata.visibility = View.VISIBLE
                    }else{
                        re_nodata.visibility = View.GONE
                    }
                } else {
                    if (t!!.data.records.size != 0) {
                        refreshLayout.finishLoadMore(true)
                    } else {
                        // An empty later page ends paging, and the footer shows no more data until
                        // the next refresh resets it.
                        refreshLayout.finishLoadMoreWithNoMoreData()
                        refreshLayout.finishLoadMore(false)
                    }
                }
                photoBeans.addAll(t.data.records)
                // The full accumulated list is passed each time, not only the new page.
                mImageAdapter!!.setData(photoBeans)
                totalSize = t.data.total
            }

            override fun onHttpError(e: MyException?) {
                // A failed page is asked for again by the next load-more.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh()
                } else {
                    // For example, a failed load-more of page 2 sets pageNum back to 1, so the
                    // next load-more asks for page 2 again.
                    pageNum--
                    refreshLayout.finishLoadMore(false)
                }
                showError(true, e)
            }

            override fun onServerError(e: ApiException) {
                // Same page handling as onHttpError, here for an ApiException.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh()
                } else {
                    pageNum--
                    refreshLayout.finishLoadMore(false)
                }
                showError(true, e)
            }

            override fun onTokenClose() {
                reLogin(true)
            }
        })
    }


    override fun onClickNinePhotoItem(
        ninePhotoLayout: BGANinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: List<String>?
    ) {
        // The grid is stored before the permission request, so it is already set when
        // photoPreviewWrapper(true) runs from onAllGranted.
        setmCurrentClickNpl(ninePhotoLayout)
        // Write and read access to external storage are both requested, and the preview is started
        // only from onAllGranted.
        requestPermissions(object : MyBaseActivity.OnPermissionGranted {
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
        // The expand flag is set first, and flushItems then has the grid rebuild its items with
        // that flag in place.
        ninePhotoLayout!!.setIsExpand(true)
        ninePhotoLayout!!.flushItems()
    }

}
