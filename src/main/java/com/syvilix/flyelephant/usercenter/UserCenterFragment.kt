/*
 * Builds the user center screen: the parent's portrait and name, the app version, and rows for
 * settings, update check, feedback, about, logout and two web pages. The update row calls
 * autoConfigDataRepository.checkUpdate and compares the returned versionCode with the installed
 * one. Errors go to showError, and token expiry goes to reLogin. Logout clears the stored user
 * through UserUtils.exit, posts "finish" on the default EventBus, then opens LoginActivity.
 * Registering on EventBus in initData lets an "InfoRefresh" string reload the portrait.
 */
package com.syvilix.flyelephant.usercenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseFragment
import com.syvilix.flyelephant.main.LoginActivity
import com.syvilix.flyelephant.main.WebActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.utils.UserUtils
import com.syvilix.flyelephant.weight.CircleImageView
import com.syvilix.flyelephant.weight.CustomDialog
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.syvilix.framework.util.AppUtils
import com.syvilix.framework.util.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @describe:我的
 * */
class UserCenterFragment : MyBaseFragment() {

    /**
     * This holds the logout dialog so its own button listeners can dismiss it. Each logout tap
     * replaces it with a new dialog.
     */
    var customDialog: CustomDialog?=null
    override fun initView(rootView: View?) {
        // The extra argument R.mipmap.portrait differs from R.mipmap.portrait2, which the
        // InfoRefresh handler passes.
        ImageLoaderUtil.getInstance().loadCircleImage(activity,
            MyApplication.getUserInfoEntity().parentPortrait,requireView().findViewById<View>(R.id.iv_ava) as CircleImageView,R.mipmap.portrait)
        (requireView().findViewById<View>(R.id.tv_name) as TextView).text= MyApplication.getUserInfoEntity().parentName
        ImmersionBar.setTitleBar(
            activity,
            requireView().findViewById<Toolbar>(R.id.detail_toolbar) //解决状态栏和布局重叠问题
        )
        requireView().findViewById<View>(R.id.iv_more).setOnClickListener {
            startActivity(InfoSetActivity::class.java)
        }
        requireView().findViewById<View>(R.id.li_update).setOnClickListener {
            // The loading view is hidden only in the success handler. The error and token paths
            // call showError and reLogin with true instead.
            showLoading()
            autoConfigDataRepository.checkUpdate().subscribe(object : HttpRxObserver<BaseRes<Map<String, Any>>>() {
                override fun onHandleSuccess(t: BaseRes<Map<String, Any>>?) {
                    hideLoading()
                    // The answer comes untyped, so versionCode is read as a number.
                    val version = t!!.data
                    // For example, a server versionCode of 12 against an installed 11 shows the
                    // new-version toast with versionName. An equal or lower code shows the
                    // up-to-date toast.
                    if ((version["versionCode"] as Number).toInt() > AppUtils.getVersionCode(MyApplication.getInstance())) {
                        ToastUtils.showShort(context, "发现新版本 V " + version["versionName"])
                    } else {
                        ToastUtils.showShort(context, "当前已是最新版本！")
                    }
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
        requireView().findViewById<View>(R.id.li_feedback).setOnClickListener {
            startActivity(FeedBackActivity::class.java)
        }
        requireView().findViewById<View>(R.id.li_about).setOnClickListener {
            startActivity(AboutUsActivity::class.java)
        }
        (requireView().findViewById<View>(R.id.tv_version) as TextView).text=
            "V "+AppUtils.getVersionName(MyApplication.getInstance())

        requireView().findViewById<View>(R.id.btn_logout).setOnClickListener {
            customDialog=
                CustomDialog(activity, "确定要注销吗？", "", View.OnClickListener {
                    // The cancel button only closes the dialog and keeps the user signed in.
                    customDialog!!.dismiss()
                }, View.OnClickListener {
                    // 清空个人信息
                    UserUtils.exit()
                    customDialog!!.dismiss()
                    // Subscribers receive the "finish" string. This fragment's own handler ignores
                    // it, since it reacts only to "InfoRefresh".
                    EventBus.getDefault().post("finish")
                    val intent=Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                }, "取消","退出"
                )
            customDialog!!.show()
        }
        // The agreement row and the privacy row below both open WebActivity, passing a title and
        // the page address in the bundle.
        requireView().findViewById<View>(R.id.li_protol).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "用户协议")
            bundle.putString("url", "https://www.app.example/studentAgreement.htm")
            startActivity(WebActivity::class.java, bundle)
        }
        requireView().findViewById<View>(R.id.li_private).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "隐私政策")
            bundle.putString("url", "https://www.app.example/studentPrivacyAgreement.htm")
            startActivity(WebActivity::class.java, bundle)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(data:String){
        if(data.equals("InfoRefresh")){
            ImageLoaderUtil.getInstance().loadCircleImage(activity,
                MyApplication.getUserInfoEntity().parentPortrait,requireView().findViewById<View>(R.id.iv_ava) as CircleImageView,R.mipmap.portrait2)

        }
    }
    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_usercenter
    }

    override fun LoadOnlyOnceData() {

    }

    override fun onLazyLoad() {

    }

    override fun initData(arguments: Bundle?) {
        // The same guard as in the other fragment: EventBus throws on a second register of the
        // same object, so repeated initData calls stay harmless.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }
}
