/*
 * Info screen that puts ParentInfoFragment and ChildInfoFragment in a NoScrollViewPager. Two text
 * tabs switch pages and swap the highlight colour. The back arrow finishes the activity. onDestroy
 * posts "InfoRefresh" on the default EventBus.
 */
package com.syvilix.flyelephant.usercenter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.weight.NoScrollViewPager
import com.syvilix.framework.adapter.MyPagerAdapter

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class InfoSetActivity : MyBaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_info_set
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the toolbar for the immersive status bar and sets the navigation bar to the app's
        // main colour.
        ImmersionBar.with(this).titleBar(R.id.ll_toolbar).navigationBarColor(R.color.maincolor)
            .init()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Must run before the adapter is built, because setFragments dereferences fragments with
        // !!.
        initFragment()
        mypagerAdapter = MyPagerAdapter(supportFragmentManager)
        mypagerAdapter!!.setFragments(fragments!!)
        findViewById<NoScrollViewPager>(R.id.tab_main_viewpager).adapter =mypagerAdapter
        // The limit of 3 is above the two pages, so neither fragment's view is destroyed when
        // switching tabs.
        findViewById<NoScrollViewPager>(R.id.tab_main_viewpager).offscreenPageLimit = 3
        findViewById<TextView>(R.id.tv_workmsg).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Page 0 is ParentInfoFragment. The active tab turns white and the other turns
                // texta8.
                findViewById<NoScrollViewPager>(R.id.tab_main_viewpager).currentItem=0
                findViewById<TextView>(R.id.tv_workmsg).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.tv_momentmsg).setTextColor(resources.getColor(R.color.texta8))
            }
        })
        findViewById<TextView>(R.id.tv_momentmsg).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Page 1 is ChildInfoFragment, with the highlight colours swapped.
                findViewById<NoScrollViewPager>(R.id.tab_main_viewpager).currentItem=1
                findViewById<TextView>(R.id.tv_workmsg).setTextColor(resources.getColor(R.color.texta8))
                findViewById<TextView>(R.id.tv_momentmsg).setTextColor(resources.getColor(R.color.white))
            }
        })
    }

    /**
     * These fields are null until initFragment fills them, which initView does before the adapter
     * reads them.
     */
    private var fragments: ArrayList<Fragment>? = null//存放模块Fragment
    private var mypagerAdapter: MyPagerAdapter? = null//viewpager适配器
    //两个模块fragment
    private var parentInfoFragment: ParentInfoFragment? = null
    private var childInfoFragment: ChildInfoFragment? = null
    /**
     * 添加fragment
     */
    fun initFragment() {
        parentInfoFragment = ParentInfoFragment()
        childInfoFragment = ChildInfoFragment()
        fragments= ArrayList<Fragment>()
        // List order sets the page index (0 parent, 1 child) that the tab click handlers rely on.
        fragments!!.add(parentInfoFragment!!)
        fragments!!.add(childInfoFragment!!)
    }

    override fun initParams(bundle: Bundle?) {
    }

    override fun doBusiness(mContext: Context?) {
    }

    override fun onDestroy() {
        // Posted before super.onDestroy. ChildInfoFragment's handler takes no action for this
        // string, since it only handles "ChildRefresh".
        EventBus.getDefault().post("InfoRefresh")
        super.onDestroy()
    }
}
