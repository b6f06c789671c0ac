/*
 * Shows a paged homework list with pull-to-refresh and load-more, keeping the page state in
 * pageNum and pageSize. onRefresh resets to page 1 and empties homeWorks, and onLoadMore
 * increments pageNum. Both then call getHomeWorkList, which appends the returned records, hands
 * the whole list to the adapter and ends the refresh or load-more state. A failed later page rolls
 * pageNum back by one. Tapping an item opens HomeWorkDetailActivity with that record's id, and the
 * nine-photo callbacks request storage permissions before a preview.
 */
package com.syvilix.flyelephant.scholl

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnRVItemClickListener
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.adapter.HomeWorkAdapter
import com.syvilix.flyelephant.scholl.adapter.HomeWorkEntity
import com.syvilix.flyelephant.weight.AddPhotoDialog
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class HomeWorkActivity : MyBaseActivity(), BGANinePhotoLayout.Delegate, BGAOnRVItemClickListener {


    /**
     * Item taps are handled by the listener set on the adapter in initView.
     */
    override fun onRVItemClick(parent: ViewGroup?, itemView: View?, position: Int) {
    }

    var mAdd: AddPhotoDialog? = null
    var mCurrentClickNpl: BGANinePhotoLayout? = null
    var mHomeWorkAdater: HomeWorkAdapter? = null
    /**
     * Holds the total from the latest successful response.
     */
    var totalSize = 0

    override fun doBusiness(mContext: Context) {
        // autoRefresh leads to onRefresh, which loads page 1.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "亲子作业"
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        mHomeWorkAdater = HomeWorkAdapter(this, findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler).setAdapter(mHomeWorkAdater)
        // Lets the footer stay with the content once finishLoadMoreWithNoMoreData has been called.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableFooterFollowWhenNoMoreData(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The no-more-data state is cleared so load-more works again after a refresh.
                findViewById<ClassicsFooter>(R.id.footer).setNoMoreData(false)
                // Clearing before setting pageNum to 1 keeps page 1 from being appended to rows
                // from an earlier load.
                homeWorks.clear()
                mHomeWorkAdater!!.notifyDataSetChanged()
                pageNum = 1
                getHomeWorkList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, because getHomeWorkList reads pageNum when it
                // builds the call.
                pageNum++
                getHomeWorkList()
            }
        })
        mHomeWorkAdater!!.setOnRVItemClickListener(object : BGAOnRVItemClickListener {
            override fun onRVItemClick(parent: ViewGroup?, itemView: View?, position: Int) {
                var bundle = Bundle()
                // position indexes homeWorks directly; this relies on the adapter getting the same
                // list in the same order through setData.
                bundle.putInt("workId", homeWorks.get(position).id)
                startActivity(HomeWorkDetailActivity::class.java, bundle)
            }
        })
    }

    var photos = arrayListOf<String>()
    /**
     * Accumulates every page loaded since the last refresh.
     */
    val homeWorks: MutableList<HomeWorkEntity.RecordsBean> = mutableListOf()
    var pageSize = 10
    var pageNum = 1
    fun getHomeWorkList() {

        autoConfigDataRepository.getHomeWorks(pageNum, pageSize)
                .subscribe(object : HttpRxObserver<BaseRes<HomeWorkEntity>>() {
                    override fun onHandleSuccess(t: BaseRes<HomeWorkEntity>?) {
                        // pageNum tells a refresh (page 1) from a load-more (any later page) when
                        // the response arrives.
                        if (pageNum == 1) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            if (t!!.data.records.size == 0) {
                                findViewById<RelativeLayout>(R.id.re_nodata).visibility = View.VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.re_nodata).visibility = View.GONE
                            }
                        } else {
                            // With 23 records and pageSize 10, pages 1 to 3 return 10, 10 and 3
                            // records; if page 4 comes back empty, the footer switches to
                            // no-more-data.
                            if (t!!.data.records.size != 0) {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                            }

                        }

                        // Runs for every page, and appending an empty page changes nothing; the
                        // adapter always receives the full accumulated list.
                        homeWorks.addAll(t!!.data.records)
                        mHomeWorkAdater!!.setData(homeWorks)
                        totalSize = t.data.total
                    }

                    override fun onHttpError(e: MyException) {
                        // A failed page is asked for again by the next load-more.
                        if (pageNum == 1) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else {
                            // If page 3 fails, pageNum drops back to 2, and the next onLoadMore
                            // raises it to 3 again.
                            pageNum--
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        }
                        showError(true, e)
                    }

                    override fun onServerError(e: ApiException) {
                        // Server errors undo the page step in the same way as HTTP errors.
                        if (pageNum == 1) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else {
                            pageNum--
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        }
                        showError(true, e)
                    }

                    override fun onTokenClose() {
                        reLogin(true)
                    }

                })
    }

    override fun bindLayout(): Int = R.layout.activity_home_work
    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // As in the growth album, the tapped grid is stored before photoPreviewWrapper runs in the
        // grant callback.
        setmCurrentClickNpl(ninePhotoLayout)
        requestPermissions(object : MyBaseActivity.OnPermissionGranted {
            override fun onAllGranted() {
                photoPreviewWrapper(false)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }


    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // flushItems redraws the grid after the expand flag is set.
        ninePhotoLayout!!.setIsExpand(true)
        ninePhotoLayout.flushItems()
    }
}
