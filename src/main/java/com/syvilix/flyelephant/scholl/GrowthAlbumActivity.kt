/*
 * Shows a growth album in a RecyclerView, filled from the shared growths list by pull-to-refresh.
 * doBusiness calls autoRefresh, whose onRefresh callback empties the list and calls getGrowthList.
 * A successful response replaces growths, marks the first entry open and switches the no-data
 * view. The activity is passed to GrowthAdapter and implements BGANinePhotoLayout.Delegate, so
 * photo taps ask for storage permissions before a preview, and expand taps expand the grid.
 * Load-more does nothing, and getGrowthList takes no page arguments.
 */
package com.syvilix.flyelephant.scholl

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.moment.GrowthAlbumEntity
import com.syvilix.flyelephant.scholl.adapter.GrowthAdapter
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class GrowthAlbumActivity : MyBaseActivity(), BGANinePhotoLayout.Delegate {
    /**
     * Passed to GrowthAdapter in initView; the code changes it in place and then calls
     * notifyDataSetChanged.
     */
    val growths: MutableList<GrowthAlbumEntity> = mutableListOf()
    var growthAdapter: GrowthAdapter? = null
    override fun doBusiness(mContext: Context) {
        growths.clear()
        // autoRefresh leads to onRefresh below, which performs the actual load.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "成长相册"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // The third argument is this activity, which is the BGANinePhotoLayout.Delegate receiving
        // the row photo callbacks below.
        growthAdapter = GrowthAdapter(R.layout.item_growthal, growths, this)
        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler).setAdapter(growthAdapter)
        // Passes false to setEnableFooterFollowWhenNoMoreData; the load-more handler never loads
        // anything here.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableFooterFollowWhenNoMoreData(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Old rows are removed and the adapter is told before the request, so stale
                // entries are gone while the new list loads.
                growths.clear()
                growthAdapter!!.notifyDataSetChanged()
                getGrowthList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
    }

    fun getGrowthList() {
        autoConfigDataRepository.growth
                .subscribe(object : HttpRxObserver<BaseRes<List<GrowthAlbumEntity>>>() {
                    override fun onHandleSuccess(t: BaseRes<List<GrowthAlbumEntity>>?) {
                        // The spinner is stopped first on success, HTTP error and server error
                        // alike.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // With an empty response, the no-data view is shown and growths stays
                        // empty from the clear in onRefresh.
                        if (t!!.data.size == 0) {
                            findViewById<RelativeLayout>(R.id.re_nodata).visibility = View.VISIBLE
                        } else {
                            findViewById<RelativeLayout>(R.id.re_nodata).visibility = View.GONE
                            // The list is replaced, not appended to, so it holds exactly the
                            // response.
                            growths.clear()
                            growths.addAll(t.data)
                            // Safe only in this non-empty branch; with three entries, index 0 is
                            // set open and the other two keep the isOpen value the response gave
                            // them.
                            growths.get(0).isOpen = true
                            growthAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onHttpError(e: MyException) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        showError(true, e)
                    }

                    override fun onServerError(e: ApiException) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        showError(true, e)
                    }

                    override fun onTokenClose() {
                        reLogin(true)
                    }

                })
    }

    override fun bindLayout(): Int = R.layout.activity_growth_album
    var photos = arrayListOf<String>()
    private val RC_CHOOSE_PHOTO = 1//相册相机
    private val RC_PHOTO_PREVIEW = 2 //预览照片
    private var PRC_PHOTO_PICKER = 0 //选择照片

    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // The tapped grid is recorded before the permission request, because photoPreviewWrapper
        // runs later in the grant callback.
        setmCurrentClickNpl(ninePhotoLayout)
        requestPermissions(object : MyBaseActivity.OnPermissionGranted {
            override fun onAllGranted() {
                photoPreviewWrapper(false)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    }

    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // The expand flag alone does not redraw; flushItems rebuilds the grid so the hidden photos
        // appear.
        ninePhotoLayout!!.setIsExpand(true)
        ninePhotoLayout.flushItems()
    }
}
