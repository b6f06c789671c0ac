/*
 * Previews an existing video from a path passed in the start bundle and offers a delete action.
 * Playback, rotation and lifecycle handling follow the same GSYVideoPlayer pattern as the record
 * preview. initParams fills videoPath and from, and initView relies on both. Deleting posts a
 * PhotoMessage of type 2 with no path, and the receiver uses the "from" target to act on it.
 */
package com.syvilix.flyelephant.main.camera

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.moment.Entity.PhotoMessage
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_video_preview2.*
import org.greenrobot.eventbus.EventBus

class VideoPreviewActivity2 : MyBaseActivity() {
    var videoPath = ""
    var from = ""
    var orientationUtils: OrientationUtils? = null

    override fun initParams(bundle: Bundle?) {
        // The bundle must be non-null and hold both keys as Strings; otherwise the assertion or
        // the casts throw.
        videoPath = bundle!!.get("videoPath") as String
        from = bundle.get("from") as String
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(R.id.top_view).init()

        // Uses the path set in initParams, so that method has to run before this one.
        video_player.setUp(videoPath, true, "")
        video_player.titleTextView.visibility = View.GONE
        video_player.backButton.visibility = View.VISIBLE
        // Created here and needed by the fullscreen button and by onBackPressed.
        orientationUtils = OrientationUtils(this, video_player)
        //设置旋转
        video_player.fullscreenButton.setOnClickListener {
            orientationUtils!!.resolveByClick()
        }

        video_player.setIsTouchWiget(true)
        video_player.backButton.setOnClickListener {
            onBackPressed()
        }

        video_player.startPlayLogic()

        iv_back.setOnClickListener {
            finish()
        }
        iv_delete.setOnClickListener {
            val photoMessage = PhotoMessage()

            // Done is set to true even though no path is attached; type 2 tells receivers this is
            // a delete request.
            photoMessage.setTakeDone(true)
            photoMessage.setTaget(from)
            photoMessage.setType(2)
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
        // Global release of all videos in GSYVideoManager, followed by removal of the orientation
        // listener.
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


    override fun bindLayout(): Int {
        return R.layout.activity_video_preview2
    }
}
