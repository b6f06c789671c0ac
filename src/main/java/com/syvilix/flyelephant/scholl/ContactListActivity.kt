/*
 * A screen built on MyBaseActivity's hooks: bindLayout supplies activity_contact, initView fills
 * and wires the title bar, and doBusiness starts the contact-list request. The request reads
 * autoConfigDataRepository.contacts and receives the outcome through an HttpRxObserver, where HTTP
 * and server failures go to showError and an expired token goes to reLogin. The right-hand title
 * text opens PublishNoticeActivity.
 */
package com.syvilix.flyelephant.scholl

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.adapter.NoticeAdapter
import com.syvilix.flyelephant.scholl.entity.NoticeEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException

class ContactListActivity : MyBaseActivity() {
    var noticeAdapter : NoticeAdapter ?= null
    val notices = mutableListOf<NoticeEntity.RecordsBean>()
    override fun doBusiness(mContext: Context) {
        getContactList()
    }

    override fun initParams(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The title and the right-hand label are set in code rather than in the layout.
        findViewById<TextView>(R.id.tv_title).text = "家长通讯录"
        findViewById<TextView>(R.id.tv_right).text = "校园通讯录"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View) {
                startActivity(PublishNoticeActivity::class.java)
            }
        })
    }
    fun getContactList(){
        // The response is typed as BaseRes<Any>, so no concrete entity is bound to it.
        autoConfigDataRepository.contacts
                .subscribe(object : HttpRxObserver<BaseRes<Any>>() {
                    override fun onHandleSuccess(t: BaseRes<Any>?) {

                    }

                    override fun onHttpError(e: MyException) {
                        // HTTP-level and server-level failures are routed the same way, with the
                        // same first argument to showError.
                        showError(true, e)
                    }

                    override fun onServerError(e: ApiException) {
                        showError(true, e)
                    }

                    override fun onTokenClose() {
                        reLogin(true)
                    }

                })
    }
    override fun bindLayout(): Int = R.layout.activity_contact
}
