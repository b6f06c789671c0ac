/*
 * Shows a paged list of notices in a pull-to-refresh list, with a title-bar action that opens
 * PublishNoticeActivity. A refresh empties the shared notices list and sets pageNum back to 1, and
 * a load-more raises pageNum; both then call getNoticeList. When a reply arrives, its callbacks
 * read pageNum to decide whether to end the refresh or the load-more, then append the records and
 * notify the adapter. Because pageNum is read at reply time, it has to keep the value the request
 * was made with until that reply comes back.
 */
package com.syvilix.flyelephant.message

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseFragment
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.PublishNoticeActivity
import com.syvilix.flyelephant.scholl.adapter.NoticeAdapter
import com.syvilix.flyelephant.scholl.entity.NoticeEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : MyBaseFragment() {
    // Created in initView over notices, so the later uses with !! rely on initView having run
    // first.
    var noticeAdapter: NoticeAdapter?=null
    // The adapter is built over this same list object, so it is cleared and filled in place and
    // never replaced.
    val notices: MutableList<NoticeEntity.RecordsBean> = java.util.ArrayList()
    var totalSize=0
    var pageSize=10
    // 1-based page index; every callback treats 1 as the first page.
    var pageNum=1
    override fun initData(arguments: Bundle?) {

    }

    override fun LoadOnlyOnceData() {

    }

    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_message
    }

    override fun onLazyLoad() {
        // autoRefresh fires onRefresh below, so the first load goes through the same reset as a
        // manual pull.
        refreshLayout.autoRefresh()
    }

    override fun initView(rootView: View?) {
        ImmersionBar.setTitleBar(activity, detail_toolbar)
        tv_title.text = "消息提醒"
        tv_right.text = "发布提醒"
        tv_right.setOnClickListener {
            startActivity(PublishNoticeActivity::class.java)
        }

        noticeAdapter=NoticeAdapter(R.layout.item_workmsg,notices)
        recycler.layoutManager=LinearLayoutManager(activity)
        recycler.adapter=noticeAdapter

        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Takes the footer out of the no-more-data state that an earlier empty load-more
                // page left, so paging can go on after a refresh.
                footer.setNoMoreData(false)
                notices.clear()
                // The adapter is told at once, so the emptied list shows before the reply arrives.
                noticeAdapter!!.notifyDataSetChanged()
                pageNum = 1
                getNoticeList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, for example from 2 to 3; the error callbacks lower it
                // again.
                pageNum++
                getNoticeList()
            }
        })
    }

    fun getNoticeList(){
        autoConfigDataRepository.getNotice(
            pageNum,
            pageSize
        ).subscribe(object : HttpRxObserver<BaseRes<NoticeEntity>?>() {
            // Both branches assert t!!, so t is smart-cast to non-null for the shared lines after
            // the if.
            override fun onHandleSuccess(t: BaseRes<NoticeEntity>?) {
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
                        // An empty later page marks the end of the data, and the footer keeps that
                        // state until the next refresh.
                        refreshLayout.finishLoadMoreWithNoMoreData()
                        refreshLayout.finishLoadMore(false)
                    }
                }
                notices.addAll(t.data.records)
                noticeAdapter!!.notifyDataSetChanged()
                totalSize = t.data.total
            }

            override fun onHttpError(e: MyException?) {
                // A failed page is asked for again by the next load-more.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh()
                } else {
                    // For example, a failed load-more of page 3 sets pageNum back to 2, so the
                    // next load-more asks for page 3 again.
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

}
