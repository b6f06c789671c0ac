/*
 * Plays back a freshly recorded video and lets the user accept it. It uses GSYVideoPlayer together
 * with OrientationUtils for fullscreen rotation. The VideoResult arrives through the companion
 * field, and initView finishes at once if it is null. Accepting posts a "Camerafinish" string and
 * then a PhotoMessage of type 1 over EventBus. Pause, resume and destroy are forwarded to the
 * player, and back presses leave landscape fullscreen before they close the screen.
 */
package com.syvilix.flyelephant.main.camera

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.moment.Entity.PhotoMessage
import com.otaliastudios.cameraview.VideoResult
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_video_preview.*
import org.greenrobot.eventbus.EventBus

class VideoPreviewActivity : MyBaseActivity() {
    companion object {
        /**
         * Static handoff slot for the recorded video, read once in initView.
         */
        var videoResult: VideoResult? = null
    }

    var from = ""
    var orientationUtils: OrientationUtils? = null

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()
        if (videoResult == null) {
            finish()
            return
        }
        // Captured as a non-null local so the click listener below can use it without another
        // assertion.
        val result = videoResult!!
        // A missing "from" extra makes this assertion throw.
        from = intent.getStringExtra("from")!!
        video_player.setUp(result.file.path, true, "")

        video_player.titleTextView.visibility = View.GONE
        video_player.backButton.visibility = View.VISIBLE
        // Must exist before any back press, because onBackPressed dereferences it with !!.
        orientationUtils = OrientationUtils(this, video_player)
        //设置旋转
        video_player.fullscreenButton.setOnClickListener {
            orientationUtils!!.resolveByClick()
        }

        // Turns on touch gestures on the player surface.
        video_player.setIsTouchWiget(true)
        video_player.backButton.setOnClickListener {
            onBackPressed()
        }
        video_player.startPlayLogic()

        iv_back.setOnClickListener {
            finish()
        }
        iv_done.setOnClickListener {
            // The path comes straight from the recorded file, so nothing is copied or saved here.
            val videoPath =result.file.path;
            EventBus.getDefault().post("Camerafinish")
            val photoMessage = PhotoMessage()
            photoMessage.setTaget(from)
            if (videoPath == null || TextUtils.isEmpty(videoPath)) {
                photoMessage.setTakeDone(false)
            } else {
                photoMessage.setTakeDone(true)
                photoMessage.setPath(videoPath)
            }
            // Type 1 marks a video for the EventBus receivers.
            photoMessage.setType(1)
            EventBus.getDefault().post(photoMessage)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        video_player.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        video_player.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every video in the shared GSYVideoManager, not just this player, then detaches
        // the orientation listener.
        GSYVideoManager.releaseAllVideos();
        orientationUtils?.releaseListener();
    }

    override fun onBackPressed() {
        //先返回正常状态
        if (orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            video_player.fullscreenButton.performClick();
            return;
        }
        //释放所有
        video_player.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    override fun doBusiness(mContext: Context?) {

    }

    override fun initParams(bundle: Bundle?) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_video_preview
    }
}
