/*
 * Plays a video stream full screen with the EZUIKit player, using a token and URL taken from the
 * launching intent. onCreate reads the extras, starts an orientation listener and then calls
 * setupVideo, which initialises the kit, installs a loading view and a callback, and sets the URL;
 * playback starts once the player reports it is prepared. onStop records whether the player was
 * active and stops it, onResume restarts it once, and onDestroy disables the listener and releases
 * the player. The player surface is resized on configuration and window-size changes, depending on
 * whether the display is wider than tall.
 */
package com.syvilix.flyelephant.scholl

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.ezvizuikit.open.EZUIError
import com.ezvizuikit.open.EZUIKit
import com.ezvizuikit.open.EZUIPlayer
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.weight.WindowSizeChangeNotifier

import java.util.Calendar

class PlayVideoActivity : Activity(), WindowSizeChangeNotifier.OnWindowSizeChangedListener {

    var url = ""
    var token = ""
    var mOrientationDetector: MyOrientationDetector? = null
    private var width = 0
    private var height = 0
    /**
     * Set by onStop when the player was not already stopped, and cleared by onResume, so playback
     * restarts only once after the activity returns.
     */
    var isResumePlay = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_play_video)
        val bundle = intent.extras
        // The token is handed to EZUIKit and the url to the player in setupVideo, so both must be
        // read before setupVideo runs below.
        token = bundle?.get("token") as String
        url = bundle?.get("url") as String
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The detector must exist before setupVideo, because setSurfaceSize dereferences it with
        // !!.
        mOrientationDetector = MyOrientationDetector(this)
        mOrientationDetector!!.enable()
        setupVideo()

    }

    override fun onResume() {
        super.onResume()
        if (isResumePlay) {
            isResumePlay = false
            findViewById<EZUIPlayer>(R.id.player_ui).startPlay()
        }
    }

    override fun onStop() {
        super.onStop()
        // The status is checked before stopPlay, since after stopping it would no longer show
        // whether anything was playing.
        if (findViewById<EZUIPlayer>(R.id.player_ui).status != EZUIPlayer.STATUS_STOP) {
            isResumePlay = true
        }
        findViewById<EZUIPlayer>(R.id.player_ui).stopPlay()
    }

    override fun onPause() {
        super.onPause()
        findViewById<EZUIPlayer>(R.id.player_ui).pausePlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This relies on onCreate having created the detector.
        mOrientationDetector!!.disable()
        findViewById<EZUIPlayer>(R.id.player_ui).releasePlayer()
    }

    fun setupVideo() {
        //获取屏幕宽高 用于设置播放器宽高比
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        // The ratio is width over height, e.g. a 1080x1920 portrait display gives 0.5625.
        findViewById<EZUIPlayer>(R.id.player_ui)
            .setRatio(metric.widthPixels.toFloat() / metric.heightPixels)


        // Initialisation and the access token come before setUrl further down, so the URL is set
        // with the credentials already in place.
        EZUIKit.initWithAppKey(MyApplication.getInstance(), "YOUR_EZVIZ_APP_KEY")
        EZUIKit.setAccessToken(token)

        //给播放器设置Loading 界面，开始播放视频后播放器会自动显示
        findViewById<EZUIPlayer>(R.id.player_ui).setLoadingView(initProgressBar())
        findViewById<EZUIPlayer>(R.id.player_ui)
            .setCallBack(object : EZUIPlayer.EZUIPlayerCallBack {
                override fun onPlaySuccess() {
                    // The layout's own loading overlay is hidden on success and on failure alike,
                    // so it never stays over the player.
                    findViewById<RelativeLayout>(R.id.re_loading).visibility = View.GONE
                }

                override fun onPlayTime(calendar: Calendar) {
                }

                override fun onPlayFinish() {
                }

                override fun onPlayFail(ezuiError: EZUIError) {
                    findViewById<RelativeLayout>(R.id.re_loading).visibility = View.GONE
                }

                override fun onVideoSizeChange(width: Int, height: Int) {
                }

                override fun onPrepared() {
                    // Playback starts only when the player reports it is prepared after setUrl,
                    // not directly from setupVideo.
                    findViewById<EZUIPlayer>(R.id.player_ui).startPlay()
                }
            })
        findViewById<EZUIPlayer>(R.id.player_ui)
            .setUrl(url)
        setSurfaceSize()
    }

    private fun initProgressBar(): View {
        // Builds a black, full-size container with a centred indeterminate progress bar drawn with
        // the progress drawable.
        val rl = RelativeLayout(this)
        rl.setBackgroundColor(Color.BLACK)
        rl.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        val progressBar = ProgressBar(this)
        val drawable =
            resources.getDrawable(R.drawable.progress)
        progressBar.indeterminateDrawable = drawable
        rl.addView(progressBar, params)
        return rl
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setSurfaceSize()
    }

    private fun setSurfaceSize() {
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        // In portrait with width still 0, the surface gets the full display width and a height of
        // 0, e.g. setSurfaceSize(1080, 0).
        if (!mOrientationDetector!!.isWideScrren()) {
            if (width == 0) {
                findViewById<EZUIPlayer>(R.id.player_ui).setSurfaceSize(metric.widthPixels, 0)
            } else {
                findViewById<EZUIPlayer>(R.id.player_ui).setSurfaceSize(
                    metric.widthPixels, height
                            * metric.widthPixels / width
                )
            }
        } else {
            // When the display is wider than tall, the surface fills the whole display.
            findViewById<EZUIPlayer>(R.id.player_ui).setSurfaceSize(
                metric.widthPixels,
                metric.heightPixels
            )
        }
    }

    override fun onWindowSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Guards against a size callback that arrives before the player view can be found.
        if (findViewById<EZUIPlayer>(R.id.player_ui) != null) {
            setSurfaceSize()
        }
    }

    inner class MyOrientationDetector(context: Context) : OrientationEventListener(context) {
        private var mLastOrientation = 0
        private val mWindowManager: WindowManager
        fun isWideScrren(): Boolean {
            val dis = mWindowManager.defaultDisplay
            val point = Point()
            dis.getSize(point)
            return point.x > point.y
        }

        /**
         * Runs on every sensor reading, but acts only when the angle moves into a different
         * 90-degree bucket.
         */
        override fun onOrientationChanged(orientation: Int) {
            val curOrientation = getCurentOrientationEx(orientation)
            if (curOrientation != mLastOrientation) {
                mLastOrientation = curOrientation
                val req = requestedOrientation
                // Only a fixed portrait or landscape request is switched to SENSOR, so rotation
                // follows the device again; any other requested orientation is left unchanged.
                if (req == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || req == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
        }

        /**
         * Buckets the angle: 30 gives 0, 100 gives 90, 200 gives 180 and 300 gives 270; an unknown
         * reading of -1 is below 45 and so gives 0.
         */
        private fun getCurentOrientationEx(orientation: Int): Int {
            if (orientation >= 315 || orientation < 45) {
                return 0
            }
            if (orientation >= 45 && orientation < 135) {
                return 90
            }
            if (orientation >= 135 && orientation < 225) {
                return 180
            }
            return 270
        }

        init {
            // isWideScrren uses this window manager to read the current display size.
            mWindowManager = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }
}
