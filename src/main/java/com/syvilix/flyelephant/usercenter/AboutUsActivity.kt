/*
 * Shows a static about-us screen. Its only runtime work is setting the header title text, and it
 * reads no launch parameters and loads no data.
 */
package com.syvilix.flyelephant.usercenter

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity

class AboutUsActivity : MyBaseActivity() {
    override fun initParams(bundle: Bundle?) {

    }

    override fun bindLayout(): Int = R.layout.activity_about_us

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
    }

    override fun doBusiness(mContext: Context?) {
    }
}
