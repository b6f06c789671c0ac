/*
 * Feedback screen with a text field, a live character counter and a submit button. Submitting
 * trims the text, rejects blank input and sends it through
 * autoConfigDataRepository.submitFeedBack. A success response shows a message and closes the
 * screen, and both error callbacks go to showError.
 */
package com.syvilix.flyelephant.usercenter

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException

class FeedBackActivity : MyBaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_feed_back
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText("意见反馈")
        findViewById<EditText>(R.id.et_content).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Shows the current length over 100, so 37 characters display as "37/100".
                    // This line only updates the counter and does not cut the text.
                    findViewById<TextView>(R.id.tv_length).setText(
                        s!!.length.toString() + "/100"
                    )
                }
            })

        findViewById<TextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendFeedBack()
            }
        })
    }

    fun sendFeedBack(){
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and the user is
        // asked to enter content.
        val trimmedContent: String = content.trim()
        if(trimmedContent.isNullOrEmpty()){
            showMsg("请输入反馈内容")
            return
        }
        // The loading indicator is shown before the request. Only the success path calls
        // hideLoading here.
        showLoading()
        autoConfigDataRepository.submitFeedBack(trimmedContent).subscribe(object :  HttpRxObserver<BaseRes<Any>>(){
            // A token-close notice from the observer is ignored on this screen.
            override fun onTokenClose() {

            }

            override fun onHandleSuccess(t: BaseRes<Any>?) {
                hideLoading()
                showMsg("提交成功")
                // The activity closes only after a successful submit. On error it stays open and
                // keeps the typed text.
                finish()
            }

            override fun onHttpError(e: MyException?) {
                // Both error kinds are passed to showError with the same true flag.
                showError(true,e)
            }

            override fun onServerError(e: ApiException?) {
                showError(true,e)
            }

        })
    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun doBusiness(mContext: Context?) {
    }
}
