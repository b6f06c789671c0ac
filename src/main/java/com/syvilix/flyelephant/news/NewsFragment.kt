/*
 * Shows a paged list of parenting news and opens a tapped item in NewsDetailActivity. The first
 * visible load calls autoRefresh, whose onRefresh clears the list, resets the offset and calls
 * getNews; each load-more raises the offset by num before calling it. getNews's callbacks use
 * start == 0 to tell a refresh reply from a load-more reply, close the matching refresh or
 * load-more state and append the returned items to datas. The listener and the callbacks share
 * start, num and datas, so a load-more step is undone when its request fails.
 */
package com.syvilix.flyelephant.news

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseFragment
import com.syvilix.flyelephant.news.adapter.NewsAdapter
import com.syvilix.flyelephant.news.entity.NewsEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

/**
 * 功能： 育儿资讯列表
 */
class NewsFragment : MyBaseFragment() {
    var mNewsAdapter: NewsAdapter? = null
    /**
     * Offset of the next page: 0 means a refresh, and each load-more raises it by num, giving 0,
     * 10, 20 and so on.
     */
    var start: Int = 0
    var totalSize = 0
    /**
     * The list handed to the adapter; item clicks read it by position, so it must stay in step
     * with what the adapter shows.
     */
    val datas: MutableList<NewsEntity.ResultBean.ListBean> = ArrayList()
    var num = 10


    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_news
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun LoadOnlyOnceData() {
    }

    override fun onLazyLoad() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh();
    }

    override fun initView(rootView: View?) {
        ImmersionBar.setTitleBar(activity, requireView().findViewById<Toolbar>(R.id.detail_toolbar))

        requireView().findViewById<TextView>(R.id.tv_title).text = "育儿"

        mNewsAdapter = NewsAdapter(R.layout.item_news, activity, datas)

        // Passes the tapped item's title and content under the keys that NewsDetailActivity reads
        // in initParams.
        mNewsAdapter!!.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle();
            bundle.putString("title", datas[position].title);
            bundle.putString("content", datas[position].content);
            startActivity(NewsDetailActivity::class.java, bundle)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mNewsAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableFooterFollowWhenNoMoreData(true) // 没有更多数据时 Footer 跟随内容
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears any earlier no-more-data state so that load-more works again after a
                // refresh.
                requireView().findViewById<ClassicsFooter>(R.id.footer).setNoMoreData(false);

                datas.clear();
                mNewsAdapter!!.notifyDataSetChanged()
                start = 0
                getNews()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The offset is raised before the request, so the callbacks see start > 0 and
                // treat the reply as a page to append.
                start += num;
                getNews()

            }
        })
    }

    fun getNews() {
        autoConfigDataRepository.getNews(num, start).subscribe(object : HttpRxObserver<NewsEntity>() {
            override fun onHandleSuccess(t: NewsEntity) {
                if (start == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // An empty first page shows the no-data view, and a page with any items hides
                    // it.
                    if (t.result.list.size == 0) {
                        requireView().findViewById<RelativeLayout>(R.id.re_nodata).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.re_nodata).visibility = View.GONE
                    }
                } else {
                    if (t.result.list.size != 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)

                    } else {
                        // An empty later page marks the end of the list, so the footer stops
                        // asking for more.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    }
                }

                // Items are appended after both refresh and load-more; onRefresh has already
                // cleared datas, so a refresh starts from an empty list.
                datas.addAll(t.result.list)
                mNewsAdapter!!.notifyDataSetChanged()
                totalSize = 1000;

            }

            override fun onHttpError(e: MyException?) {
                // A failed page is asked for again by the next load-more.
                if (start == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    // For example, a request that fails at 20 leaves start at 10, and the next
                    // load-more raises it to 20 again.
                    start -= num
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
                showError(true, e)
            }

            override fun onServerError(e: ApiException?) {
                if (start == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    // Server errors are handled the same way as HTTP errors: the refresh or
                    // load-more state is closed, start is rolled back for a load-more, and the
                    // error is shown.
                    start -= num
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
                showError(true, e)
            }

            override fun onTokenClose() {

            }
        })
    }
}
