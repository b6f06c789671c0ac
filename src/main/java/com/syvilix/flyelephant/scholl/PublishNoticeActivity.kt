/*
 * Lets the user pick one entry from the logged-in user's teacherClassList and send it a short text
 * notice. initView builds the picker names, wires a popup list whose selection sets curClass,
 * keeps a character counter in step with the text box, and only allows submitting once an entry is
 * picked and the text is not blank. publisNotice then shows loading and calls the repository; on
 * success it closes the screen, error callbacks go to showError and a closed token goes to
 * reLogin. curClass is the only state shared between the picker and the submit path.
 */
package com.syvilix.flyelephant.scholl

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.main.entity.UserInfoEntity
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.android.synthetic.main.activity_message_send.*

class PublishNoticeActivity : MyBaseActivity() {

    // Set only by the picker's onSelect and null until then; the submit handler checks for null
    // before publisNotice dereferences it with !!.
    var curClass: UserInfoEntity.TeacherClassListBean? = null
    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = "发布提醒"
        iv_back.setOnClickListener { finish() }
        // Teacher names offered in the recipient picker
        var teacherNames = Array<String?>(MyApplication.getUserInfoEntity().teacherClassList.size) { null }
        // Slot i of teacherNames holds the name of list entry i, so a picker position maps straight
        // back to the same entry in teacherClassList.
        for (i in 0 until MyApplication.getUserInfoEntity().teacherClassList.size) {
            teacherNames[i] = MyApplication.getUserInfoEntity().teacherClassList.get(i).teacherName
        }
        li_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                XPopup.Builder(this@PublishNoticeActivity)
                    .atView(tv_select)
                    .asAttachList(teacherNames, IntArray(0),
                        object : OnSelectListener {
                            override fun onSelect(position: Int, text: String) {
                                // Looks the entry up by position at select time, so the list must
                                // still have the length and order it had when teacherNames was
                                // built.
                                curClass = MyApplication.getUserInfoEntity().teacherClassList.get(position)
                                tv_select.text = curClass!!.teacherName
                            }
                        }, 0, 0).show()
            }

        })
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 100, so 37 characters gives "37/100"; it only
                // shows the count and does not limit the text.
                tv_length.text = "${s!!.length}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming makes whitespace-only input count as empty, so it gets the second
                // message rather than being sent.
                val content = et_content.text.toString().trim()
                if (curClass == null) {
                    showMsg("请选择接收人")
                } else if (TextUtils.isEmpty(content)) {
                    showMsg("请输入提醒内容")
                } else {
                    publisNotice(content)
                }
            }

        })


    }

    fun publisNotice(content: String) {
        showLoading()
        // Only teacherId and the trimmed content come from the screen; the other arguments are
        // fixed values passed as they stand.
        autoConfigDataRepository.publishNotice(2, curClass!!.teacherId, 0, content, "", "").subscribe(object :
            HttpRxObserver<BaseRes<Any>>() {
            override fun onHandleSuccess(t: BaseRes<Any>) {
                // On success the loading indicator is cleared, a message shown and the activity
                // closed; both error callbacks pass true to showError.
                hideLoading()
                showMsg("发布成功")
                finish()
            }

            override fun onHttpError(e: MyException?) {
                showError(true, e)
            }

            override fun onServerError(e: ApiException?) {
                showError(true, e)
            }

            override fun onTokenClose() {
                reLogin(true)
            }

        })
    }

    override fun bindLayout(): Int {
        return R.layout.activity_message_send
    }

    override fun initParams(bundle: Bundle?) {
    }

    override fun doBusiness(mContext: Context?) {
    }

}
