/*
 * Shows the attendance record for one selected day and lets the user move between days. The
 * current day lives in curDay as a yyyy-MM-dd string. The back arrow, forward arrow and date
 * dialog each change curDay, update the date label and call getData. getData loads that day's
 * record through autoConfigDataRepository and fills in the check-in and check-out times, the
 * photos and the temperature. Because getData reads curDay, initView has to set curDay before any
 * fetch uses it.
 */
package com.syvilix.flyelephant.scholl

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.scholl.adapter.ParentAdapter
import com.syvilix.flyelephant.scholl.entity.AttendanceDataEntity
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.weight.DateSelectorDialog
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.syvilix.framework.util.TimeUtils

class AttendanceActivity :MyBaseActivity(){
    /**
     * Built once in initView from the stored user info's parentList; getData never refreshes it.
     */
    var parentAdapter: ParentAdapter?=null
    /**
     * Fixed when initView runs, so it acts as the upper bound for forward navigation; it is
     * compared with curDay as a plain string, which only works because both share the yyyy-MM-dd
     * format.
     */
    var today:String=""
    var curDay:String=""
    override fun doBusiness(mContext: Context?) {
        getData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        today = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")
        curDay = today
        findViewById<TextView>(R.id.tv_date).text = curDay
        ImmersionBar.with(this)
            .statusBarView(R.id.top_view)
            .init()
        findViewById<TextView>(R.id.tv_title).text="宝贝考勤"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_name).text= MyApplication.getUserInfoEntity().name
        ImageLoaderUtil.getInstance().loadCircleImage(this, MyApplication.getUserInfoEntity().portrait, findViewById(R.id.iv_ava), R.mipmap.portrait);
        val parentData = MyApplication.getUserInfoEntity().parentList;
        parentAdapter = ParentAdapter(R.layout.item_parent, parentData);
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter=parentAdapter
        findViewById<RecyclerView>(R.id.recycler).layoutManager=layoutManager

        findViewById<ImageView>(R.id.iv_last).setOnClickListener {
            // Parses curDay to millis, subtracts 86,400,000 ms (one day) and formats it back. The
            // forward icon then switches to right1 because a later day is now reachable.
            curDay = TimeUtils.millis2String(TimeUtils.string2Millis(curDay, "yyyy-MM-dd") - 24 * 60 * 60 * 1000, "yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_date).text = curDay
            getData()
            findViewById<ImageView>(R.id.iv_nest).setImageResource(R.mipmap.right1)
        }
        // Step one day forward, never past today
        findViewById<ImageView>(R.id.iv_nest).setOnClickListener {
            // There are three cases. If the next day is today, it moves there and sets the right
            // icon. If curDay is already today, it stays put and only resets the icon. Otherwise
            // it moves one day forward with the icon unchanged.
            if (TimeUtils.millis2String(TimeUtils.string2Millis(curDay, "yyyy-MM-dd") + 24 * 60 * 60 * 1000, "yyyy-MM-dd") == today) {
                curDay = TimeUtils.millis2String(TimeUtils.string2Millis(curDay, "yyyy-MM-dd") + 24 * 60 * 60 * 1000, "yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_date).text = curDay
                getData()
                findViewById<ImageView>(R.id.iv_nest).setImageResource(R.mipmap.right)
            } else if (curDay == today) {
                findViewById<ImageView>(R.id.iv_nest).setImageResource(R.mipmap.right)
            } else {
                curDay = TimeUtils.millis2String(TimeUtils.string2Millis(curDay, "yyyy-MM-dd") + 24 * 60 * 60 * 1000, "yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_date).text = curDay
                getData()
            }
        }

        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            DateSelectorDialog(this@AttendanceActivity, object : DateSelectorDialog.OnSelectedLitener {
                override fun onSelected(selected: String) {
                    curDay=selected;
                    findViewById<TextView>(R.id.tv_date).text = curDay
                    // Uses the same icon rule as the arrows, so the forward arrow only looks
                    // active when the picked day is not today.
                    if (curDay == today) {
                        findViewById<ImageView>(R.id.iv_nest).setImageResource(R.mipmap.right)
                    } else {
                        findViewById<ImageView>(R.id.iv_nest).setImageResource(R.mipmap.right1)
                    }
                   getData()
                }
            }).show()
        }
        findViewById<TextView>(R.id.btn_leave).setOnClickListener {
            startActivity(PublishLeaveActivity::class.java)
        }
    }

    fun getData() {
        // The loading indicator is hidden only in onHandleSuccess; the error paths go to showError
        // instead.
        showLoading()
        autoConfigDataRepository.getAttendanceData(curDay).subscribe(object :HttpRxObserver<BaseRes<AttendanceDataEntity>>(){
            override fun onHandleSuccess(t: BaseRes<AttendanceDataEntity>) {
                hideLoading()
                // For a value shaped like date, space, time, only the text from the first space
                // onward is shown, with the leading space kept.
                if (t.data.checkStartTime!=null && !TextUtils.isEmpty(t.data.checkStartTime)){
                    findViewById<TextView>(R.id.tv_starttime).text = "签到时间:"+t.data.checkStartTime.substring(t.data.checkStartTime.indexOf(" "), t.data.checkStartTime.length);
                }else{
                    findViewById<TextView>(R.id.tv_starttime).setText("未签到");

                }

                if (t.data.checkEndTime!=null && !TextUtils.isEmpty(t.data.checkEndTime)){
                    findViewById<TextView>(R.id.tv_endtime).text = "签退时间:"+t.data.checkEndTime.substring(t.data.checkEndTime.indexOf(" "), t.data.checkEndTime.length);
                }else{
                    findViewById<TextView>(R.id.tv_endtime).setText("未签退");
                }

                // The photo loads with portrait2 as the placeholder image.
                ImageLoaderUtil.getInstance().loadCircleImage(baseContext, t.data.checkStartPhoto,findViewById(R.id.iv_start), R.mipmap.portrait2);
                // The click listener is set again on each fetch, so it captures this response's t.
                // If there is no check-in photo, a tap does nothing. If there is one, a tap asks
                // for storage read and write permissions and opens the preview only once both are
                // granted.
                findViewById<ImageView>(R.id.iv_start).setOnClickListener {
                    if (t.data.checkStartPhoto!=null&& !TextUtils.isEmpty(t.data.checkStartPhoto)){
                        requestPermissions(object : MyBaseActivity.OnPermissionGranted {
                            override fun onAllGranted() {

                                photoPreviewWrapper(true,t.data.checkStartPhoto)
                            }

                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);

                    }
                }
                ImageLoaderUtil.getInstance().loadCircleImage(baseContext, t.data.checkEndPhoto,findViewById(R.id.iv_end), R.mipmap.portrait2);
                // Behaves like the check-in photo listener, but uses checkEndPhoto.
                findViewById<ImageView>(R.id.iv_end).setOnClickListener {
                    if (t.data.checkEndPhoto!=null&& !TextUtils.isEmpty(t.data.checkEndPhoto)){
                        requestPermissions(object : MyBaseActivity.OnPermissionGranted {
                            override fun onAllGranted() {

                                photoPreviewWrapper(true,t.data.checkEndPhoto)
                            }

                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);

                    }




                }

                // The temperature is concatenated as received, with no null check or formatting.
                findViewById<TextView>(R.id.tv_temp).text = "今日体温 "+t.data.temperature + "°C";



            }

            // Network-level failures and server-reported errors are passed to showError in the
            // same way.
            override fun onHttpError(e: MyException?) {
                showError(true,e)
            }

            override fun onServerError(e: ApiException?) {
                showError(true,e)
            }

            // An expired token sends the user to log in again rather than showing an error.
            override fun onTokenClose() {
                reLogin(true)
            }


        })
    }

    /**
     * Supplies the content view that the base class inflates, which holds every view id looked up
     * in this activity.
     */
    override fun bindLayout(): Int {
        return R.layout.activity_attendance
    }

    /**
     * The screen takes no extras; all of its input comes from MyApplication's user info and the
     * date controls.
     */
    override fun initParams(intent: Bundle?) {

    }

}
