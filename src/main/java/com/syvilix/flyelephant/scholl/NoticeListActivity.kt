/*
 * Shows notices in a vertical list, fetched page by page, with a title-bar button that opens
 * PublishNoticeActivity. Paging follows the same pattern as the live list. A refresh clears
 * notices and requests page 1, and a load-more raises pageNum and requests the next page.
 * getNoticeList appends each page to notices, which the adapter shares, and ends the pending
 * gesture. The shared pageNum is read by every callback to choose between the refresh and
 * load-more branches, and the error paths lower it after a failed load-more.
 */
package com.syvilix.flyelephant.scholl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.adapter.NoticeAdapter
import com.syvilix.flyelephant.scholl.entity.NoticeEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class NoticeListActivity : MyBaseActivity() {
    var noticeAdapter: NoticeAdapter? = null
    var totalSize = 0
    /**
     * Number of records requested for each page.
     */
    var pageSize = 10
    /**
     * One-based page index. Page 1 means a refresh response.
     */
    var pageNum = 1
    /**
     * Shared with noticeAdapter, so edits here appear after notifyDataSetChanged.
     */
    val notices  = mutableListOf<NoticeEntity.RecordsBean>()
    override fun doBusiness(mContext: Context?) {
        // Triggers the onRefresh listener below, so the first page loads when the screen opens.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun bindLayout(): Int {
        // The layout must provide every id looked up in this class, including refreshLayout,
        // footer, recycler and re_nodata.
        return R.layout.activity_growth_album
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text="消息提醒"
        findViewById<TextView>(R.id.tv_right).text="发布提醒"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
          finish()
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // Opens the screen for publishing a notice. Returning here does not reload the list
            // unless the user refreshes.
            startActivity(PublishNoticeActivity::class.java)
        }
        noticeAdapter = NoticeAdapter(R.layout.item_workmsg,
            notices
        )
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this@NoticeListActivity)
        findViewById<RecyclerView>(R.id.recycler).adapter = noticeAdapter

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableFooterFollowWhenNoMoreData(true)// 没有更多数据时底部跟随内容
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object :
            SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets the footer so that, after a refresh, load-more is possible again even if
                // paging had earlier ended.
                findViewById<ClassicsFooter>(R.id.footer).setNoMoreData(false)
                notices.clear()
                noticeAdapter!!.notifyDataSetChanged()
                pageNum=1
                getNoticeList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before requesting, and the error callbacks decrease it
                // if the request fails.
                pageNum++
                getNoticeList()
            }
        })
    }

    override fun initParams(bundle: Bundle?) {

    }
    fun getNoticeList(){
        autoConfigDataRepository.getNotice(pageNum,pageSize)
            .subscribe(object :HttpRxObserver<BaseRes<NoticeEntity>>(){
            override fun onHandleSuccess(t: BaseRes<NoticeEntity>) {
                // Page 1 answers a refresh, so only the refresh gesture is finished, and re_nodata
                // is shown when that page is empty.
                if( pageNum == 1){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    if(t!!.data!!.records.size==0){
                        findViewById<RelativeLayout>(R.id.re_nodata).visibility=View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.re_nodata).visibility=View.GONE
                    }
                }else{
                    // Paging ends only on an empty page. With 12 notices and pageSize 10, page 2
                    // returns 2 and page 3 returns 0, and only then is no-more-data set.
                    if( t!!.data!!.records.size!= 0){
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    }
                }
                // Appended in every branch, so the list grows in page order after the records
                // loaded so far.
                notices.addAll((t!!.data.records))
                noticeAdapter!!.notifyDataSetChanged()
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

            override fun onServerError(e: ApiException) {
                // Server errors undo a failed load-more the same way HTTP errors do.
                if (pageNum == 1) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    pageNum--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
                showError(true,e)
            }

            // A closed session leads to reLogin rather than an error message.
            override fun onTokenClose() {
                reLogin(true)
            }
        })
    }


}
