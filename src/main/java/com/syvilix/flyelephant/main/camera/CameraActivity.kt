/*
 * Runs a full-screen camera that takes picture snapshots and, in hold mode, video snapshots, and
 * hands each result to a preview activity. initParams reads "from" and "mode" and registers for
 * EventBus, and initView then wires the controls. In hold mode, pressing starts openAnmia, which
 * shrinks the shutter icon over 800 ms. Lifting before it ends restores the icon and takes a
 * picture. Holding past the end starts a video and a 31-second progress ring, and recording stops
 * when the finger lifts (endProgress) or when the ring fills. Listener sends results on to the
 * preview screens.
 */
package com.syvilix.flyelephant.main.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.weight.CircleBarView
import com.syvilix.framework.util.DeviceUtils
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Mode

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CameraActivity : MyBaseActivity() {
  /**
   * Not read here; forwarded unchanged as the "from" extra to whichever preview activity opens.
   */
  var from: String=""
  /**
   * 0 makes the shutter tap-only for pictures; any other value enables press-and-hold video.
   */
  var mode: Int=0
  private var captureTime: Long = 0
  override fun bindLayout(): Int {
    return R.layout.activity_camera
  }

  /**
   * The bundle must be non-null and hold "from" as a String and "mode" as an Int, or the !! and
   * casts throw. The isRegistered check matters because EventBus throws when the same subscriber
   * registers twice.
   */
  override fun initParams(bundle: Bundle?) {
    from=bundle!!.get("from") as String
    mode=bundle.get("mode") as Int
    if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this)
    }
  }

  override fun doBusiness(mContext: Context?) {

  }

  override fun initView(savedInstanceState: Bundle?) {
    ImmersionBar.with(this).statusBarView(R.id.top_view).init()
    // Binding to this activity lets CameraView open and close the camera with the activity's
    // lifecycle.
    findViewById<CameraView>(R.id.camera).setLifecycleOwner(this)
    findViewById<CameraView>(R.id.camera).addCameraListener(Listener())
    // Camera Actions.
    findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
      override  fun onClick(v: View) {
        finish()
      }
    })
    if (mode==0){
        findViewById<TextView>(R.id.iv_tips).setText("轻触拍照")
        findViewById<RelativeLayout>(R.id.re_record).setOnClickListener(object : View.OnClickListener {
          override  fun onClick(v: View) {
            capturePictureSnapshot()
          }})
    }else{
        findViewById<TextView>(R.id.iv_tips).setText("轻触拍照，按住摄像")
        // Returning true below consumes the press, so this listener keeps receiving the matching
        // ACTION_UP.
        findViewById<RelativeLayout>(R.id.re_record).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    //视频录制开始
                    openAnmia()
                    // openAnmia's end callback reads this flag to decide whether the press became
                    // a hold.
                    isUp = false
                } else if (event.action == MotionEvent.ACTION_UP) {
                    //视频录制结束
                    isUp = true
                    //停止动画拍照
                    if (mValueAnimator!!.isRunning) {
                        closeAnmia()
                        findViewById<CameraView>(R.id.camera).setMode(Mode.VIDEO)
                        capturePictureSnapshot()
                    }
                    //正在录制
                    if (isStartTakeVideo) {
                        //终止录制
                        endProgress()
                    }
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                } else {
                }
                return true
            }
        })
    }
    findViewById<ImageView>(R.id.total).setOnClickListener(object : View.OnClickListener {
      override  fun onClick(v: View) {
        toggleCamera()
      }})
  }


  /**
   * Holds the latest shutter-size animator. openAnmia and closeAnmia each replace it, so the
   * isRunning check on release sees the most recent one.
   */
  var mValueAnimator:ValueAnimator?=null
  /**
   * isUp and isStartTakeVideo are shared between the touch listener and the animator callbacks,
   * which all run on the main thread.
   */
  var isUp=false
  var isStartTakeVideo=false

  /**
   * Shrinks iv_take from 60 dp to 40 dp, converted to pixels. The video starts only if the finger
   * is still down when the shrink ends.
   */
  fun openAnmia() {
    // 拍摄图片动画走完后开始拍摄并且，加载外层进度条
    mValueAnimator = ValueAnimator()
    mValueAnimator!!.setIntValues(DeviceUtils.dip2px(this@CameraActivity, 60f), DeviceUtils.dip2px(this@CameraActivity, 40f))
    mValueAnimator!!.duration = 800
    mValueAnimator!!.addUpdateListener( object : ValueAnimator.AnimatorUpdateListener {
      override  fun onAnimationUpdate(animation: ValueAnimator) {
        // The value is an Int because setIntValues was used. Writing it to both width and height
        // keeps the icon square.
        val currentvalue = animation.animatedValue as Int
        val mParams = findViewById<ImageView>(R.id.iv_take).getLayoutParams() as RelativeLayout.LayoutParams
        mParams.width = currentvalue
        mParams.height = currentvalue
        findViewById<ImageView>(R.id.iv_take).setLayoutParams(mParams)
      }
    })
    mValueAnimator!!.addListener(object : AnimatorListenerAdapter() {
      override  fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        // If the finger already lifted, the ACTION_UP branch has taken the picture and nothing
        // more happens here.
        if (isUp == false) {
          isStartTakeVideo=true
          startProgress()
          findViewById<CameraView>(R.id.camera).setMode(Mode.VIDEO)
          // Each recording targets the same file name in the app's private files directory.
          findViewById<CameraView>(R.id.camera).takeVideoSnapshot(File(filesDir, "video.mp4"))

        }
      }

      override fun onAnimationStart(animation: Animator, isReverse: Boolean) {

      }
    })
    mValueAnimator!!.start()
  }

  /**
   * Mirror of openAnmia, growing iv_take from 40 dp back to 60 dp with no end listener. It is used
   * after a tap and after any recording stops.
   */
  fun closeAnmia(){
    mValueAnimator = ValueAnimator()
    mValueAnimator!!.setIntValues(DeviceUtils.dip2px(this@CameraActivity, 40f), DeviceUtils.dip2px(this@CameraActivity, 60f))
    mValueAnimator!!.duration = 800
    mValueAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
      override fun onAnimationUpdate(animation: ValueAnimator) {
        val currentvalue = animation.animatedValue as Int
        val mParams = findViewById<ImageView>(R.id.iv_take).getLayoutParams() as RelativeLayout.LayoutParams
        mParams.width = currentvalue
        mParams.height = currentvalue
        findViewById<ImageView>(R.id.iv_take).setLayoutParams(mParams)
      }
    })
    mValueAnimator!!.start()
  }

  /**
   * Drives the recording ring. Only startProgress assigns it, and endProgress dereferences it, so
   * endProgress relies on startProgress having run first.
   */
  var pValueAnimator:ValueAnimator?=null

  /**
   * Hides the hint and enlarges the ring to 100 dp and the inner circle to 80 dp. The 0 to 100
   * value then reaches 100, a full ring, after 31000 ms.
   */
  fun startProgress(){
    findViewById<TextView>(R.id.iv_tips).setVisibility(View.GONE)
    val wParams=findViewById<CircleBarView>(R.id.circle_view).getLayoutParams() as RelativeLayout.LayoutParams
    wParams.width = DeviceUtils.dip2px(this@CameraActivity,100f)
    wParams.height = DeviceUtils.dip2px(this@CameraActivity, 100f)
    findViewById<CircleBarView>(R.id.circle_view).setLayoutParams(wParams)
    val wParams2=findViewById<ImageView>(R.id.vic1).getLayoutParams() as RelativeLayout.LayoutParams
    wParams2.width = DeviceUtils.dip2px(this@CameraActivity, 80f)
    wParams2.height = DeviceUtils.dip2px(this@CameraActivity, 80f)
    findViewById<ImageView>(R.id.vic1).setLayoutParams(wParams2)

    pValueAnimator = ValueAnimator()
    pValueAnimator!!.setIntValues( 0, 100)
    pValueAnimator!!.duration = 31000
    pValueAnimator!!.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
      override fun onAnimationUpdate(animation: ValueAnimator) {
        val currentvalue = animation.animatedValue as Int
        findViewById<CircleBarView>(R.id.circle_view).setProgressNum(currentvalue.toFloat(),0)
      }
    })
    pValueAnimator!!.addListener(object :AnimatorListenerAdapter(){
      // Reached when the time limit runs out while the finger is still down. It applies the same
      // resets as endProgress: sizes back to 80/60 dp, flag cleared, shutter regrown, ring zeroed,
      // video stopped.
      override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        findViewById<TextView>(R.id.iv_tips).setVisibility(View.VISIBLE)
        val mParams=findViewById<CircleBarView>(R.id.circle_view).getLayoutParams() as RelativeLayout.LayoutParams
        mParams.width = DeviceUtils.dip2px(this@CameraActivity, 80f)
        mParams.height = DeviceUtils.dip2px(this@CameraActivity, 80f)
        findViewById<CircleBarView>(R.id.circle_view).setLayoutParams(mParams)
        val mParams2=findViewById<ImageView>(R.id.vic1).getLayoutParams() as RelativeLayout.LayoutParams
        mParams2.width = DeviceUtils.dip2px(this@CameraActivity, 60f)
        mParams2.height = DeviceUtils.dip2px(this@CameraActivity, 60f)
        findViewById<ImageView>(R.id.vic1).setLayoutParams(mParams2)
        isStartTakeVideo=false
        closeAnmia()
        findViewById<CircleBarView>(R.id.circle_view).setProgressNum(0f,0)
        findViewById<CameraView>(R.id.camera).stopVideo()
      }

      override fun onAnimationStart(animation: Animator, isReverse: Boolean) {

      }
    })
    pValueAnimator!!.start()
  }

  /**
   * Called on release during recording. It restores the 80 dp ring and 60 dp inner circle and
   * clears isStartTakeVideo. It also cancels the 31 s animator before it fills, zeroes the ring
   * and stops the video, after which CameraView delivers onVideoTaken.
   */
  fun endProgress(){
    findViewById<TextView>(R.id.iv_tips).setVisibility(View.VISIBLE)
    val mParams=findViewById<CircleBarView>(R.id.circle_view).getLayoutParams() as RelativeLayout.LayoutParams
    mParams.width = DeviceUtils.dip2px(this@CameraActivity, 80f)
    mParams.height = DeviceUtils.dip2px(this@CameraActivity, 80f)
    findViewById<CircleBarView>(R.id.circle_view).setLayoutParams(mParams)
    val mParams2=findViewById<ImageView>(R.id.vic1).getLayoutParams() as RelativeLayout.LayoutParams
    mParams2.width = DeviceUtils.dip2px(this@CameraActivity, 60f)
    mParams2.height = DeviceUtils.dip2px(this@CameraActivity, 60f)
    findViewById<ImageView>(R.id.vic1).setLayoutParams(mParams2)
    isStartTakeVideo=false
    closeAnmia()
    pValueAnimator!!.cancel()
    findViewById<CircleBarView>(R.id.circle_view).clearAnimation()
    findViewById<CircleBarView>(R.id.circle_view).setProgressNum(0f,0)
    findViewById<CameraView>(R.id.camera).stopVideo()
  }

  private fun toggleCamera() {
    // Switching lenses is refused while a picture or video is being captured.
    if (findViewById<CameraView>(R.id.camera).isTakingPicture() || findViewById<CameraView>(R.id.camera).isTakingVideo()) return
    findViewById<CameraView>(R.id.camera).toggleFacing()
  }
  private fun capturePictureSnapshot() {
    // Skipping when a picture is already in progress keeps snapshots from overlapping.
    if (findViewById<CameraView>(R.id.camera).isTakingPicture()) return
    findViewById<CameraView>(R.id.camera).takePictureSnapshot()
  }
  /**
   * Receives CameraView callbacks. Results reach the preview screens through static properties on
   * those activities rather than through the Intent, which carries only "from".
   */
  private inner class Listener : CameraListener() {
    /**
     * Notifies that the camera was opened.
     *
     * @param options
     */
    override fun onCameraOpened(options: CameraOptions) {
    }

    override fun onCameraError(exception: CameraException) {
      super.onCameraError(exception)
    }
    override fun onPictureTaken(result: PictureResult) {
      super.onPictureTaken(result)
      /* 视频录制未完成时不显示图片 */if (findViewById<CameraView>(R.id.camera).isTakingVideo()) return
      // Assigned before startActivity so the preview can read the result as soon as it starts.
      PicturePreviewActivity.pictureResult = result
      val intent = Intent(this@CameraActivity, PicturePreviewActivity::class.java)
      intent.putExtra("from",from)
      startActivity(intent)

    }

    override fun onVideoTaken(result: VideoResult) {
      super.onVideoTaken(result)
      // Same hand-off as for pictures: the static result is set first, then the preview is
      // launched with "from".
      VideoPreviewActivity.videoResult = result
      val intent = Intent(this@CameraActivity, VideoPreviewActivity::class.java)
      intent.putExtra("from",from)
      startActivity(intent)
    }

    override fun onVideoRecordingStart() {
      super.onVideoRecordingStart()
    }

    override fun onVideoRecordingEnd() {
      super.onVideoRecordingEnd()
    }

    override fun onExposureCorrectionChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF>?) {
      super.onExposureCorrectionChanged(newValue, bounds, fingers)
    }

    override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF>?) {
      super.onZoomChanged(newValue, bounds, fingers)
    }
  }
  /**
   * Receives every String event on the main thread. Only "Camerafinish" closes this screen, and
   * other strings are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
   fun Event(event: String) {
    if (event=="Camerafinish"){
      finish()
    }
  }
}
