/*
 * Shows the homework-submit screen: it sets the title, sizes the top_view status-bar placeholder
 * through ImmersionBar, and opens HomeWorkDetailActivity when card_bigtype is tapped; doBusiness
 * and initParams do nothing.
 */
package com.syvilix.flyelephant.scholl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity

class HomeWorkSubmitActivity : MyBaseActivity()  {
    override fun doBusiness(mContext: Context) {
    }

    override fun initParams(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "提交作业"
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()
        findViewById<CardView>(R.id.card_bigtype).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // No bundle is passed, so HomeWorkDetailActivity gets no workId extra from this
                // path.
                startActivity(HomeWorkDetailActivity::class.java)
            }
        })
    }

    override fun bindLayout(): Int = R.layout.activity_home_work_submit
}
