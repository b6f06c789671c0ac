/*
 * Screen for filing a leave request: the user picks an approver from the logged-in user's teacher
 * class list, a leave type, a remark, and a start and end time, then submits. initView wires every
 * control, and each choice is kept in the activity's fields (curClass, type, startTime, endTime).
 * The submit handler checks those fields and, if all are set, publisNotice sends them to the
 * repository. Each time picker checks the value the other picker has already set, so a start later
 * than the end is refused.
 */
package com.syvilix.flyelephant.scholl

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.main.entity.UserInfoEntity
import com.syvilix.flyelephant.weight.DateTimePickerDialog
import com.syvilix.flyelephant.weight.SingleSelectorDialog
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.syvilix.framework.util.TimeUtils

class PublishLeaveActivity : MyBaseActivity() {
    /**
     * Stays null until an approver is picked; submit refuses to proceed while it is null, and
     * publisNotice relies on that with !!.
     */
    var curClass: UserInfoEntity.TeacherClassListBean? = null
    /**
     * Index into the two-entry type list (0 = 事假, 1 = 病假); the default 0 matches the label set
     * before any dialog opens, and the value is sent as type + 1.
     */
    var type = 0
    /**
     * An empty string means "not chosen yet"; the submit checks and both pickers' cross-checks
     * test for emptiness, and the stored text is later parsed with TimeUtils.string2Millis.
     */
    var startTime = ""
    var endTime = ""

    override fun bindLayout(): Int = R.layout.activity_leave

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "请假"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Names are built in the same order as teacherClassList, so a dialog position indexes the
        // matching entry directly.
        val teacherNames =
            Array(MyApplication.getUserInfoEntity().teacherClassList.size) { "" }
        for (i in 0 until MyApplication.getUserInfoEntity().teacherClassList.size) {
            teacherNames[i] = MyApplication.getUserInfoEntity().teacherClassList[i].teacherName
        }
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only displays the current length against 50, e.g. 12 characters shows "12/50";
                // it does not itself cut input.
                findViewById<TextView>(R.id.tv_length).text = s!!.length.toString() + "/50"
            }

        })
        findViewById<LinearLayout>(R.id.li_teacher).setOnClickListener {
            val dialog = SingleSelectorDialog(this, teacherNames,
                object : SingleSelectorDialog.OnSelectedLitener {
                    override fun onSelected(position: Int, selected: String) {
                        // position is valid for teacherClassList because teacherNames was filled
                        // index by index from that list.
                        curClass = MyApplication.getUserInfoEntity().teacherClassList[position]
                        findViewById<TextView>(R.id.tv_teacher).text = curClass!!.teacherName
                    }
                })
            dialog.show()
        }
        findViewById<TextView>(R.id.tv_type).text = "事假"
        findViewById<LinearLayout>(R.id.li_type).setOnClickListener {
            val types = arrayOf("事假", "病假")
            val dialog = SingleSelectorDialog(this, types, object : SingleSelectorDialog.OnSelectedLitener {
                override fun onSelected(position: Int, selected: String) {
                    type = position
                    findViewById<TextView>(R.id.tv_type).text = selected
                }
            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.li_starttime).setOnClickListener {
            val dialog = DateTimePickerDialog(this, object : DateTimePickerDialog.OnSelectedLitener {
                override fun onSelected(selected: String?) {
                    //如果结束时间不为空，开始时间不能晚于结束时间
                    if (endTime.isNotEmpty()) {
                        val endLong = TimeUtils.string2Millis(endTime)
                        val startLong = TimeUtils.string2Millis(selected)
                        // Only a strictly later start is refused, so equal start and end are
                        // accepted; on refusal the return leaves the previous startTime and its
                        // label unchanged.
                        if (startLong > endLong) {
                            showMsg("开始时间不能晚于结束时间")
                            return
                        } else {
                            startTime = selected!!
                            findViewById<TextView>(R.id.tv_start).text = startTime
                        }
                    } else {
                        startTime = selected!!
                        findViewById<TextView>(R.id.tv_start).text = startTime
                    }
                }
            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.li_endtime).setOnClickListener {
            val dialog = DateTimePickerDialog(this, object : DateTimePickerDialog.OnSelectedLitener {
                override fun onSelected(selected: String?) {
                    //如果开始时间不为空，结束时间不能早于开始时间
                    if (startTime.isNotEmpty()) {
                        val endLong = TimeUtils.string2Millis(selected)
                        val startLong = TimeUtils.string2Millis(startTime)
                        // Same strict rule from the other side: picking an end earlier than the
                        // stored start shows the message and keeps the old endTime.
                        if (startLong > endLong) {
                            showMsg("开始时间不能晚于结束时间")
                            return
                        } else {
                            endTime = selected!!
                            findViewById<TextView>(R.id.tv_end).text = endTime
                        }
                    } else {
                        endTime = selected!!
                        findViewById<TextView>(R.id.tv_end).text = endTime
                    }
                }
            })
            dialog.show()
        }
        // Checks run in a fixed order (approver, remark, start time, end time); the first one that
        // fails shows its message and stops, so at most one message appears per tap.
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            if (curClass == null) {
                showMsg("请选择审批人")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(content)) {
                showMsg("请输入备注")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(startTime)) {
                showMsg("请选择开始时间")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(endTime)) {
                showMsg("请选择结束时间")
                return@setOnClickListener
            }
            publisNotice(content)
        }
    }

    /**
     * Sends the selected teacher's id, the 1-based type, the trimmed remark and both time strings;
     * on success it hides the loading view, reports success and closes the screen, while errors go
     * to showError and an expired token to reLogin.
     */
    fun publisNotice(content: String) {
        showLoading()
        autoConfigDataRepository.publishNotice(
            1, curClass!!.teacherId,
            type + 1, content, startTime, endTime
        ).subscribe(object : HttpRxObserver<BaseRes<Any>>() {
            override fun onHandleSuccess(t: BaseRes<Any>) {
                hideLoading()
                showMsg("发布成功")
                finish()
            }

            override fun onHttpError(e: MyException) {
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

    /**
     * No data is loaded here; everything the screen needs comes from MyApplication's user info in
     * initView.
     */
    override fun doBusiness(mContext: Context) {

    }

    override fun initParams(bundle: Bundle?) {
    }
}
