/*
 * Signs a user in with a phone number plus either a verification code or a password, chosen by a
 * toggle that swaps the visible input row and sets loginType. A successful login stores the
 * returned token through UserUtils and then chains into getUserInfo(), which saves the profile in
 * MyApplication and opens MainActivity. The screen finishes only after both calls succeed. The
 * code button runs a 60-second countdown held in mdDisposable and stopped in onDestroy. Other
 * links open ChangePwdActivity, or open the user agreement and the privacy policy in WebActivity.
 */
package com.syvilix.flyelephant.main

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.main.entity.LoginResEntity
import com.syvilix.flyelephant.main.entity.UserInfoEntity
import com.syvilix.flyelephant.utils.UserUtils
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.syvilix.framework.util.RegexUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class LoginActivity : MyBaseActivity(){

    //0 验证码登录 1 密码登录
    var loginType = 0

    private var mdDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        if(UserUtils.getPhone() != null && UserUtils.getPhone() != "" && !TextUtils.isEmpty(UserUtils.getPhone())){
            findViewById<EditText>(R.id.et_phone).setText(UserUtils.getPhone())
        }
        findViewById<TextView>(R.id.tv_pwd).setOnClickListener {
            // The toggle is keyed on the label's current text, not on loginType. When the label
            // offers password login, the screen switches to password mode (loginType 1) and the
            // label then offers code login; otherwise it switches back.
            if(findViewById<TextView>(R.id.tv_pwd).getText().equals("密码登录")){
                loginType = 1
                findViewById<TextView>(R.id.tv_pwd).setText("验证码登录")
                findViewById<LinearLayout>(R.id.li_verfycode).visibility = View.GONE
                findViewById<LinearLayout>(R.id.li_pwd).visibility = View.VISIBLE
            }else{
                loginType = 0
                findViewById<TextView>(R.id.tv_pwd).setText("密码登录")
                findViewById<LinearLayout>(R.id.li_verfycode).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.li_pwd).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_changepwd).setOnClickListener {
            startActivity(ChangePwdActivity::class.java)
        }
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            login()
        }
        findViewById<TextView>(R.id.btn_verfy).setOnClickListener {
            sendVerfyCode()
        }
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener {
            // Each link passes a title and a url in the Bundle for WebActivity to display.
            var bundle = Bundle().apply {
                putString("title","用户协议")
                putString("url", "https://www.app-site.example/studentAgreement.htm")
            }
            startActivity(WebActivity::class.java,bundle)
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            var bundle = Bundle().apply {
                putString("title","隐私政策")
                putString("url", "https://www.app-site.example/studentPrivacyAgreement.htm")
            }
            startActivity(WebActivity::class.java,bundle)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_login
    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun doBusiness(mContext: Context?) {

    }

    /**
     * 获取验证码
     */
    fun sendVerfyCode(){
        // The phone is trimmed, must be non-empty and must pass RegexUtils.isMobileExact before
        // any request is sent.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if(phone == null || phone == "" || TextUtils.isEmpty(phone)){
            showMsg("手机号不能为空")
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            showMsg("手机号格式异常，请检查后重试")
            return
        }
        showLoading()
        // This calls sendVerfyCode, not the password-reset endpoint. A closed token here is handed
        // to reLogin(false).
        autoConfigDataRepository.sendVerfyCode(phone).subscribe(object : HttpRxObserver<BaseRes<Any>>() {
            override fun onHandleSuccess(t: BaseRes<Any>) {
                hideLoading()
                showMsg(findViewById<LinearLayout>(R.id.licontent),"发送成功")
                // The countdown starts only after the server confirms the send.
                countDown()
            }

            override fun onHttpError(e: MyException) {
                showError(true, e)
            }

            override fun onServerError(e: ApiException) {
                showError(true, e)
            }

            override fun onTokenClose() {
                reLogin(false)
            }

        })
    }

    /**
     * 登录
     */
    fun login() {
        // All three fields are read, but only the one that matches loginType is checked and sent.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        if (phone == null || phone == "" || TextUtils.isEmpty(phone)) {
            showMsg("手机号不能为空")
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            showMsg("手机号格式异常，请检查后重试")
            return
        }
        // In code mode the code must be exactly 6 characters, so '12345' fails. In password mode
        // only emptiness is checked, with no length rule.
        if (loginType == 0) {
            if (code == null || code == "" || TextUtils.isEmpty(code)) {
                showMsg("验证码不能为空")
                return
            }
            if(code.length != 6){
                showMsg("请输入6位验证码")
                return
            }
        } else {
            if (pwd == null || pwd == "" || TextUtils.isEmpty(pwd)) {
                showMsg("密码不能为空")
                return
            }
        }
        // The push registration ID travels with the login request. If the application holds an
        // empty string, the ID is fetched from JPushInterface for this context instead.
        var registId = MyApplication.getInstance().getRegistId()
        if (registId == "") {
            registId = JPushInterface.getRegistrationID(this)
        }
        showLoading()
        // The unused credential is sent as an empty string: code mode sends (phone, code, "", id)
        // and password mode sends (phone, "", pwd, id).
        autoConfigDataRepository.login(phone,
            if (loginType == 0) code else "",
            if (loginType == 0) "" else pwd, registId
        ).subscribe(object : HttpRxObserver<BaseRes<LoginResEntity>>() {
            override fun onHandleSuccess(t: BaseRes<LoginResEntity>) {
                // The login flag, phone, token and token type are stored before getUserInfo() is
                // called. The loading indicator stays up until getUserInfo answers.
                UserUtils.setIsLogin(true)
                UserUtils.setPhone(phone)
                UserUtils.setUserToken(t.data.token)
                UserUtils.setTokenType(t.data.tokenType)
                getUserInfo()
            }

            override fun onHttpError(e: MyException) {
                showError(true, e)
            }

            override fun onServerError(e: ApiException) {
                showError(true, e)
            }

            override fun onTokenClose() {

            }

        })
    }

    fun getUserInfo(){
        // This is called only from login's success path, after the token is stored. Its
        // hideLoading ends the loader that login() started.
        autoConfigDataRepository.getUserInfo().subscribe(object : HttpRxObserver<BaseRes<UserInfoEntity>>() {
            override fun onHandleSuccess(t: BaseRes<UserInfoEntity>) {
                hideLoading()
                showMsg(findViewById<LinearLayout>(R.id.licontent),"登录成功")
                // The profile is stored in MyApplication before MainActivity starts, and finish()
                // then removes the login screen.
                MyApplication.setUserInfoEntity(t.data)
                startActivity(MainActivity::class.java)
                finish()
            }

            override fun onHttpError(e: MyException) {
                showError(true, e)
            }

            override fun onServerError(e: ApiException) {
                showError(true, e)
            }

            override fun onTokenClose() {

            }

        })
    }

    /**
     * 倒数计时
     */
    private fun countDown() {
        // The button is disabled so no new code can be requested during the countdown.
        findViewById<TextView>(R.id.btn_verfy).setEnabled(false);
        // This emits 0 through 60 at one per second, starting at once, then completes, which gives
        // 60 seconds of countdown on the main thread.
        mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<Long?> {
                override fun accept(t: Long?) {
                    // The label shows 60 - t: the first tick shows (60) and the last shows (0).
                    findViewById<TextView>(R.id.btn_verfy).setText("重新获取(" + (60 - t!!) + ")")
                }

            })
            .doOnComplete {
                // After the final tick, the button is re-enabled and gets its original label back.
                findViewById<TextView>(R.id.btn_verfy).setEnabled(true);
                findViewById<TextView>(R.id.btn_verfy).setText("获取验证码")
            }
            .subscribe()
    }

    override fun onDestroy() {
        // The countdown touches this screen's views, so it ends with the screen.
        mdDisposable?.dispose()
        super.onDestroy()
    }
}
