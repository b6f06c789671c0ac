/*
 * Shows live streams in a two-column grid, fetched page by page from autoConfigDataRepository, and
 * opens PlayVideoActivity for a tapped stream. Pull-to-refresh empties lives and resets pageNum to
 * 1, and load-more raises pageNum. getLiveList then appends the returned page to lives and ends
 * whichever refresh or load-more gesture is pending. Because pageNum is shared between the
 * listener and the callbacks, every callback reads it to tell whether the response answers a
 * refresh or a load-more. Tapping a stream first requests a token and only then starts playback,
 * passing the token and the stream url in a Bundle.
 */
package com.syvilix.flyelephant.scholl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.adapter.LiveVideoAdapter
import com.syvilix.flyelephant.scholl.entity.LiveToeknEntity
import com.syvilix.flyelephant.scholl.entity.LiveVideoEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class LiveVideoActivity : MyBaseActivity() {
    var liveAdapter: LiveVideoAdapter? = null
    var totalSize = 0
    /**
     * Number of records asked for in each getLiveList request.
     */
    var pageSize = 10
    /**
     * One-based page index. The value 1 marks the request as a refresh, and anything higher marks
     * it as a load-more.
     */
    var pageNum = 1
    /**
     * Holds the token from the last successful getLiveToken call, which is forwarded to
     * PlayVideoActivity.
     */
    var liveToken:String = ""
    /**
     * This same list instance backs liveAdapter, so changing it and calling notifyDataSetChanged
     * redraws the grid.
     */
    val lives  = mutableListOf<LiveVideoEntity.RecordsBean>()
    override fun doBusiness(mContext: Context?) {
        // autoRefresh starts a refresh that goes through the onRefresh listener set in initView,
        // so page 1 loads without a pull gesture.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun bindLayout(): Int {
        return R.layout.activity_live_video
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text="宝贝直播"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
             finish()
        }

        // The adapter is handed lives itself, which is why the paging code edits lives rather than
        // the adapter's data.
        liveAdapter = LiveVideoAdapter(R.layout.item_live,
            lives
        )
        liveAdapter!!.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The tapped position indexes lives directly, and a token is fetched before
                // playback can start.
                getLiveToken(lives[position].url)
            }
        })
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this@LiveVideoActivity,2)
        findViewById<RecyclerView>(R.id.recycler).adapter = liveAdapter



        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableFooterFollowWhenNoMoreData(true)// 没有更多数据时底部跟随内容
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object :
            SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears any earlier no-more-data state on the footer so load-more works again
                // after a refresh.
                findViewById<ClassicsFooter>(R.id.footer).setNoMoreData(false)
                // The grid is emptied before page 1 is requested, so stale items are not shown
                // while the request runs.
                lives.clear()
                liveAdapter!!.notifyDataSetChanged()
                pageNum=1
                getLiveList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is raised before the request, and the error callbacks lower it again.
                pageNum++
                getLiveList()
            }
        })

    }



    override fun initParams(bundle: Bundle?) {

    }
    fun getLiveList(){
        autoConfigDataRepository.getLiveList(pageNum,pageSize)
            .subscribe(object :HttpRxObserver<BaseRes<LiveVideoEntity>>(){
            override fun onHandleSuccess(t: BaseRes<LiveVideoEntity>) {
                // A page-1 response belongs to a refresh, so only the refresh gesture is finished
                // here.
                if( pageNum == 1){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // An empty first page shows the re_nodata placeholder instead of an empty
                    // grid.
                    if(t!!.data!!.records.size==0){
                        findViewById<RelativeLayout>(R.id.re_nodata).visibility=View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.re_nodata).visibility=View.GONE
                    }
                }else{
                    // Only an empty later page ends paging. For example, with 23 records and
                    // pageSize 10, pages 2 and 3 return 10 and 3 items, and only page 4 returns 0
                    // and sets no-more-data.
                    if( t!!.data!!.records.size!= 0){
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    }
                }
                // Records are appended in every branch, so an empty page adds nothing.
                lives.addAll((t!!.data.records))
                liveAdapter!!.notifyDataSetChanged()
                totalSize=t!!.data!!.total

            }

            override fun onHttpError(e: MyException) {
                // A failed page is asked for again by the next load-more.
                if (pageNum == 1) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    pageNum--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
                showError(true,e)
            }

            // Server-side errors roll back paging the same way HTTP errors do.
            override fun onServerError(e: ApiException) {
                if (pageNum == 1) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    pageNum--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
                showError(true,e)
            }

            // An expired session sends the user to log in again instead of showing the error.
            override fun onTokenClose() {
                reLogin(true)
            }
        })
    }
     fun getLiveToken(url: String){
         // The loading indicator stays up until the token response arrives.
         showLoading()
         autoConfigDataRepository.liveToken
             .subscribe(object :HttpRxObserver<BaseRes<LiveToeknEntity>>(){
                 override fun onHandleSuccess(t: BaseRes<LiveToeknEntity>) {
                     hideLoading()
                     // The token and url go to PlayVideoActivity under the keys "token" and "url".
                     liveToken=t.data.token
                     var bundle = Bundle()
                     bundle.putString("token",liveToken)
                     bundle.putString("url",url)
                     startActivity(PlayVideoActivity::class.java,bundle)

                 }

                 override fun onHttpError(e: MyException) {
                     showError(true,e)
                 }

                 override fun onServerError(e: ApiException) {
                     showError(true,e)
                 }

                 override fun onTokenClose() {
                     reLogin(true)
                 }
             })
    }


}
