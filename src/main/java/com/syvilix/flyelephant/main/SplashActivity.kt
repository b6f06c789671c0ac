/*
 * Shows a splash for three seconds and then routes the user: a logged-in user has their profile
 * fetched from the server before MainActivity opens, and anyone else goes to LoginActivity.
 * getUserInfo subscribes to the repository call. Success stores the data in MyApplication and
 * opens MainActivity, while each failure callback opens LoginActivity. Every route finishes the
 * splash, so Back does not return to it.
 */
package com.syvilix.flyelephant.main

import android.content.Context
import android.os.Bundle
import android.os.Handler

import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.main.entity.UserInfoEntity
import com.syvilix.flyelephant.utils.UserUtils
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException

class SplashActivity : MyBaseActivity() {
    override fun initParams(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun doBusiness(mContext: Context?) {
            // The no-argument Handler posts to the Looper of the thread running doBusiness, so the
            // delayed block runs on that thread.
            val handler = Handler()
            handler.postDelayed({
                // Nothing opens once the user has left the splash with Back.
                if (isFinishing) return@postDelayed
                if (UserUtils.isLogin()) {
                    //已登录 获取最新的userInfo
                    getUserInfo()
                } else {
                    //跳转到 LoginActivity
                    startActivity(LoginActivity::class.java)
                    finish()
                }
            }, 3000)
    }

    fun getUserInfo(){
        autoConfigDataRepository.getUserInfo()
                .subscribe(object : HttpRxObserver<BaseRes<UserInfoEntity>>(){
                    override fun onHandleSuccess(t: BaseRes<UserInfoEntity>?) {
                        // t!! throws if a success arrives with no body; the profile is stored in
                        // MyApplication before MainActivity opens.
                        MyApplication.setUserInfoEntity(t!!.data)
                        startActivity(MainActivity::class.java)
                        finish()
                    }

                    // Each failure callback, like the logged-out branch, opens LoginActivity and
                    // finishes the splash.
                    override fun onHttpError(e: MyException) {
                        startActivity(LoginActivity::class.java)
                        finish()
                    }

                    override fun onServerError(e: ApiException) {
                        startActivity(LoginActivity::class.java)
                        finish()
                    }

                    override fun onTokenClose() {
                        startActivity(LoginActivity::class.java)
                        finish()
                    }

                })
    }

    override fun bindLayout(): Int {
        return R.layout.activity_splash
    }
}
