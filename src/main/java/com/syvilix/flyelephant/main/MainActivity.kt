/*
 * Builds the five-tab home screen, where index i of the title array, both icon arrays and the
 * fragments list together describe one tab. initView creates the fragments, turns the arrays into
 * tab entities, hands the fragments to a pager adapter and selects index 2 on both pager and tab
 * bar. Tab taps drive the pager through the listener, and no pager listener is set here, so only
 * that direction is wired.
 */
package com.syvilix.flyelephant.main

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.TabEntity
import com.syvilix.flyelephant.message.MessageFragment
import com.syvilix.flyelephant.moment.AlbumFragment
import com.syvilix.flyelephant.news.NewsFragment
import com.syvilix.flyelephant.scholl.SchollFragment
import com.syvilix.flyelephant.usercenter.UserCenterFragment
import com.syvilix.framework.adapter.MyPagerAdapter

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : MyBaseActivity() {
    // Must stay the same length as the icon arrays and the fragments list, and in the same order.
    private  val mTitles = arrayOf("育儿", "相册","校园","消息","我的")
    private val mIconUnselectIds = intArrayOf(
       R.mipmap.trends,
       R.mipmap.album,
       R.mipmap.scholl,
       R.mipmap.message,
       R.mipmap.my
    )
    // Its indices drive the loop in initView, so this array sets how many tab entities are built.
    private val mIconSelectIds = intArrayOf( R.mipmap.trends1,
                                             R.mipmap.album1,
                                             R.mipmap.scholl1,
                                             R.mipmap.message1,
                                             R.mipmap.my1)
    private val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()

    private lateinit var mypagerAdapter: MyPagerAdapter
    private lateinit var fragments: ArrayList<Fragment>

    private lateinit var newsFragment: NewsFragment
    private lateinit var albumFragment: AlbumFragment
    private lateinit var schollFragment: SchollFragment
    private lateinit var messageFragment: MessageFragment
    private lateinit var userCenterFragment: UserCenterFragment

    override fun initParams(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {

        initFragment()

        for ( i  in mIconSelectIds.indices){
            // Indexing mTitles and mIconUnselectIds by the selected-icon indices throws if either
            // array is shorter than mIconSelectIds.
            mTabEntities.add(i,TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }

        mypagerAdapter = MyPagerAdapter(supportFragmentManager)
        mypagerAdapter.setFragments(fragments)

        tab_main_viewpager.adapter = mypagerAdapter
        // With five pages, a page has at most four neighbours, so a limit of 5 keeps every
        // fragment alive once created.
        tab_main_viewpager.offscreenPageLimit = 5
        commonTabLayout.setTabData(mTabEntities)

        // Both are set to 2 so that at launch the pager shows SchollFragment and the tab bar
        // highlights the matching tab.
        tab_main_viewpager.currentItem = 2
        commonTabLayout.currentTab = 2

        commonTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                tab_main_viewpager.currentItem = position
            }
            override fun onTabReselect(position: Int) {
            }
        })

    }

    // The add order here is the page order, so it must match the order of the titles and icons.
    fun initFragment(){
        newsFragment = NewsFragment()
        albumFragment = AlbumFragment()
        schollFragment = SchollFragment()
        messageFragment = MessageFragment()
        userCenterFragment = UserCenterFragment()
        fragments = ArrayList<Fragment>()
        fragments.add(newsFragment)
        fragments.add(albumFragment)
        fragments.add(schollFragment)
        fragments.add(messageFragment)
        fragments.add(userCenterFragment)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_main
    }

    override fun doBusiness(mContext: Context?) {
    }
}
