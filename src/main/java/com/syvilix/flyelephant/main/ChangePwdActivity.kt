/*
 * Lets a user set a new password for a phone number by first requesting a verification code and
 * then submitting it with the new password. The phone field is filled from the stored phone when
 * one exists. When the server confirms the code was sent, a 60-second countdown locks the code
 * button. The change button checks all four fields on the device before calling
 * autoConfigDataRepository.changePwd, and the screen closes once the server accepts. The countdown
 * subscription is held in mdDisposable so onDestroy can stop it.
 */
package com.syvilix.flyelephant.main

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.utils.UserUtils
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException
import com.syvilix.framework.util.RegexUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class ChangePwdActivity : MyBaseActivity(){

    /**
     * Holds the running countdown subscription. Each countDown() call replaces it, and onDestroy
     * disposes it.
     */
    private var mdDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).setText("修改密码")
        // The field is filled only when a non-empty phone is stored; otherwise et_phone keeps
        // whatever the layout gives it.
        if(UserUtils.getPhone() != null && UserUtils.getPhone() != "" && !TextUtils.isEmpty(UserUtils.getPhone())){
            findViewById<EditText>(R.id.et_phone).setText(UserUtils.getPhone())
        }

        findViewById<TextView>(R.id.btn_verfy).setOnClickListener {
            sendVerfyCode()
        }

        findViewById<Button>(R.id.btn_changepwd).setOnClickListener {
            changePwd()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_change_pwd
    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun doBusiness(mContext: Context?) {

    }

    /**
     * 获取验证码
     */
    fun sendVerfyCode(){
        // The input is trimmed before the checks, so a field holding only spaces gets the
        // empty-phone message rather than the format message.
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
        // The callbacks end the request in different ways: success hides the loader, confirms the
        // send and starts countDown(), both error paths go through showError(true, e), and
        // onTokenClose does nothing here.
        autoConfigDataRepository.sendVerfyCodePwd(phone).subscribe(object : HttpRxObserver<BaseRes<Any>>() {
            override fun onHandleSuccess(t: BaseRes<Any>) {
                hideLoading()
                showMsg(findViewById<RelativeLayout>(R.id.licontent),"发送成功")
                // The countdown starts only after the server confirms the send, so a failed
                // request leaves the code button usable.
                countDown()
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
     * 设置密码
     */
    fun changePwd() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val confirmPwd = findViewById<EditText>(R.id.et_confirmpwd).text.toString().trim()
        // The checks run in a fixed order and stop at the first failure, so each tap shows one
        // message: phone, phone format, code, code length, password, confirmation, match, then
        // length.
        if (phone == null || phone == "" || TextUtils.isEmpty(phone)) {
            showMsg("手机号不能为空")
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            showMsg("手机号格式异常，请检查后重试")
            return
        }
        if (code == null || code == "" || TextUtils.isEmpty(code)) {
            showMsg("验证码不能为空")
            return
        }
        // The code must be exactly six characters, so both '12345' and '1234567' are rejected.
        if(code.length != 6){
            showMsg("请输入6位验证码")
            return
        }
        if (pwd == null || pwd == "" || TextUtils.isEmpty(pwd)) {
            showMsg("密码不能为空")
            return
        }
        if(confirmPwd == null || confirmPwd == "" || TextUtils.isEmpty(confirmPwd)){
            showMsg("请输入确认密码")
            return
        }
        // Equality is checked before length, so entering '1234' in both fields passes the match
        // check and then fails the 8..16 range.
        if(!pwd!!.equals(confirmPwd)){
            showMsg("两次输入密码不一致，请重试")
            return
        }
        // The range is inclusive: 8 and 16 characters pass, while 7 and 17 fail. Both fields were
        // trimmed, so surrounding spaces are not counted.
        if(pwd.length !in 8..16){
            showMsg("密码长度为8-16位，请重试")
            return
        }
        showLoading()
        autoConfigDataRepository.changePwd(phone,code,pwd).subscribe(object : HttpRxObserver<BaseRes<Any>>() {
            override fun onHandleSuccess(t: BaseRes<Any>) {
                hideLoading()
                showMsg(findViewById<RelativeLayout>(R.id.licontent),"修改成功，请重新登录")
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
        // The button is disabled first so no new code can be requested while the countdown runs.
        findViewById<TextView>(R.id.btn_verfy).setEnabled(false);
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first value at once and then
        // one per second, and completes after 60. Observing on the main thread lets the callbacks
        // update views.
        mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<Long?> {
                override fun accept(t: Long?) {
                    // The label shows 60 - t: t=0 gives (60) and t=60 gives (0), so it counts down
                    // over 60 seconds.
                    findViewById<TextView>(R.id.btn_verfy).setText("重新获取(" + (60 - t!!) + ")")
                }

            })
            .doOnComplete {
                // This runs once after the last tick and restores the button's enabled state and
                // its original label.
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
