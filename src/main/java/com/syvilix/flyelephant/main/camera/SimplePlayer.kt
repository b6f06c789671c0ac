/*
 * Video screen built on GSYVideoPlayer. The url is set up in initView, but playback waits for a
 * tap on the cover view. OrientationUtils is created in initView and drives the fullscreen button.
 * onBackPressed checks it, so back first leaves landscape before the screen closes. Pause, resume
 * and destroy are forwarded to the player and to the shared video manager.
 */
package com.syvilix.flyelephant.main.camera

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Plays the video of the "url" extra. The "thumb" extra (may be null) is shown as a cover until
 * the cover is tapped, which starts playback.
 */
class SimplePlayer : MyBaseActivity() {
    var url = ""
    var thumb: String? = null
    var orientationUtils: OrientationUtils? = null

    override fun initParams(bundle: Bundle?) {
        url = bundle?.getString("url") ?: ""
        thumb = bundle?.getString("thumb")
    }

    override fun initView(savedInstanceState: Bundle?) {
        val player = findViewById<StandardGSYVideoPlayer>(R.id.video_player)
        player.setUp(url, true, "")
        player.titleTextView.visibility = View.GONE
        player.backButton.visibility = View.VISIBLE
        player.backButton.setOnClickListener {
            onBackPressed()
        }
        orientationUtils = OrientationUtils(this, player)
        player.fullscreenButton.setOnClickListener {
            orientationUtils!!.resolveByClick()
        }
        player.setIsTouchWiget(true)

        Glide.with(this).load(thumb).into(findViewById<ImageView>(R.id.iv_thumb))
        // The cover stays up until tapped. The tap hides it and starts playback, so nothing plays
        // before then.
        findViewById<View>(R.id.re_cover).setOnClickListener {
            it.visibility = View.GONE
            player.startPlayLogic()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases every video held by GSYVideoManager, not only this player's. The
        // orientation listener is then detached.
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
    }

    override fun onBackPressed() {
        //先返回正常状态
        if (orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<StandardGSYVideoPlayer>(R.id.video_player).fullscreenButton.performClick()
            return
        }
        // Callbacks are cleared before finishing, so player events stop reaching this closing
        // activity.
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).setVideoAllCallBack(null)
        super.onBackPressed()
    }

    override fun doBusiness(mContext: Context?) {
    }

    override fun bindLayout(): Int {
        return R.layout.activity_simple_player
    }
}
