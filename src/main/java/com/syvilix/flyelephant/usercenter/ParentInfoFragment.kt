/*
 * Shows the parent's portrait, attendance photo and name from the app's user info. Tapping either
 * photo row asks for camera and storage permissions, then opens a portrait screen or a face
 * liveness capture screen, passing type 0 to each. LoadOnlyOnceData calls initLicense. initLicense
 * first fills the face SDK's shared config through setFaceConfig, then initializes the SDK, and
 * the init callback sets faceInit, which gates the attendance tap. initData registers the fragment
 * on the default EventBus, so a posted "PhotoRefresh" string reloads both photos.
 */
package com.syvilix.flyelephant.usercenter

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.base.MyBaseFragment
import com.syvilix.flyelephant.config.C
import com.syvilix.flyelephant.face.FaceLivenessExpActivity
import com.syvilix.flyelephant.face.QualityConfigManager
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.weight.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ParentInfoFragment : MyBaseFragment() {
    override fun LoadOnlyOnceData() {
        initLicense()
    }

    /**
     * Only the SDK init callbacks write this flag. It starts false, so attendance taps are ignored
     * until initialization reports success, and again after a failure.
     */
    var faceInit = false
    override fun initView(rootView: View?) {
        ImageLoaderUtil.getInstance().loadCircleImage(
            activity,
            MyApplication.getUserInfoEntity().parentPortrait,
            requireView().findViewById<View>(R.id.iv_ava) as CircleImageView
        )
        ImageLoaderUtil.getInstance().loadCircleImage(
            activity,
            MyApplication.getUserInfoEntity().parentPhoto,
            requireView().findViewById<View>(R.id.iv_attendance) as CircleImageView
        )
        (requireView().findViewById<View>(R.id.tv_name) as TextView).text =
            MyApplication.getUserInfoEntity().parentName
        requireView().findViewById<View>(R.id.li_ava).setOnClickListener {
            // The callback runs only when storage and camera permissions are all granted. It then
            // opens AvaActivity with type 0 in the bundle.
            requestPermissions(
                object : MyBaseActivity.OnPermissionGranted {
                    override fun onAllGranted() {
                        val bundle = Bundle()
                        bundle.putInt("type", 0)
                        startActivity(AvaActivity::class.java, bundle)
                    }

                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
        requireView().findViewById<View>(R.id.li_attendance).setOnClickListener {
            // When faceInit is false, the tap does nothing and shows no message.
            if (faceInit) {
                requestPermissions(
                    object : MyBaseActivity.OnPermissionGranted {
                        override fun onAllGranted() {
                            // The liveness screen gets type 0 as an Intent extra rather than in a
                            // bundle.
                            val intent = Intent(activity, FaceLivenessExpActivity::class.java)
                            intent.putExtra("type", 0)
                            startActivity(intent)
                        }

                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    /**
     * The config is filled before initialize, so the SDK starts with the thresholds and liveness
     * actions set in setFaceConfig.
     */
    private fun initLicense() {
        // 设置初始化配置
        if (!setFaceConfig()) {
            showMsg("采集模块初始化失败")
            return
        }

        // 应用上下文
        // 申请License取得的APPID
        // assets目录下License文件名
        FaceSDKManager.getInstance().initialize(
            appContext, "YOUR_FACE_LICENSE_ID",
            "idl-license.face-android",
            object : IInitCallback {
                // This runs as the SDK callback after initialize. From here on, attendance taps
                // open the liveness screen.
                override fun initSuccess() {
                    faceInit = true
                }

                override fun initFailure(errCode: Int, errMsg: String) {
                    // Any error code resets the flag, so attendance taps are ignored again. The
                    // code and message are not shown to the user.
                    faceInit = false
                }
            })

    }

    /**
     * 从配置文件中读取值赋值给FaceConfig单例
     */
    private fun setFaceConfig(): Boolean {
        // The SDK's own FaceConfig is read, changed in place and handed back at the end. Quality
        // thresholds come from the C.QUALITY_HIGH file, and the remaining values are fixed in this
        // method.
        val config = FaceSDKManager.getInstance().faceConfig
        val instance = QualityConfigManager.getInstance()
        instance.readQualityFile(MyApplication.getContext(), C.QUALITY_HIGH)
        // If readQualityFile leaves config null, the !! on its first use throws a
        // NullPointerException rather than making this method return false.
        val qualityConfig = instance.config
        /**
         * 质量参数，从质量配置文件读取
         */
        // 模糊度阈值
        config.blurnessValue = qualityConfig!!.blur
        // 最小光照阈值
        config.brightnessValue = qualityConfig.minIllum
        // 最大光照阈值
        config.brightnessMaxValue = qualityConfig.maxIllum
        // 左眼遮挡阈值
        config.occlusionLeftEyeValue = qualityConfig.leftEyeOcclusion
        // 右眼遮挡阈值
        config.occlusionRightEyeValue = qualityConfig.rightEyeOcclusion
        // 鼻子遮挡阈值
        config.occlusionNoseValue = qualityConfig.noseOcclusion
        // 嘴巴遮挡阈值
        config.occlusionMouthValue = qualityConfig.mouseOcclusion
        // 左脸遮挡阈值
        config.occlusionLeftContourValue = qualityConfig.leftContourOcclusion
        // 右脸遮挡阈值
        config.occlusionRightContourValue = qualityConfig.rightContourOcclusion
        // 下巴遮挡阈值
        config.occlusionChinValue = qualityConfig.chinOcclusion
        // 头上下偏转角度
        config.headPitchValue = qualityConfig.pitch
        // 头左右偏转角度
        config.headYawValue = qualityConfig.yaw
        // 头旋转角度
        config.headRollValue = qualityConfig.roll

        // 人脸最小检测尺寸
        config.minFaceSize = 200
        // 非人脸阈值
        config.notFaceValue = 0.6f
        // 闭眼阈值
        config.eyeClosedValue = 0.7f
        // 抠图缓存最大数量
        config.setCacheImageNum(3)
        // 活体动作序列
        val actions: MutableList<LivenessTypeEnum> = ArrayList()
        // 设置交互活体检测动作
        actions.add(LivenessTypeEnum.Eye)
        // Because isLivenessRandom is set to false below, the user is asked for the actions in the
        // order added: eye, mouth, head up, head down.
        actions.add(LivenessTypeEnum.Mouth)
        actions.add(LivenessTypeEnum.HeadUp)
        actions.add(LivenessTypeEnum.HeadDown)
        // 设置动作活体时是否随机动作
        config.isLivenessRandom = false
        config.isSound = true
        config.livenessTypeList = actions
        // 抠图的图片缩放比例大小
        config.scale = 1.0f
        // 抠图宽高
        config.setCropHeight(640)
        // Crops come out 480 wide by 640 high, in portrait orientation.
        config.setCropWidth(480)
        // 抠图人脸框大小
        config.enlargeRatio = 1.5f
        // 抠图限制模式
        config.setSecType(0)

        // 检测超时时间（毫秒）
        config.timeDetectModule = 15000L
        // 人脸过远比例
        config.faceFarRatio = 0.4f
        // 人脸过近比例
        config.faceClosedRatio = 1.0f
        // Every path that reaches this point returns true.
        FaceSDKManager.getInstance().setFaceConfig(config)
        return true
    }

    override fun onLazyLoad() {

    }

    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_parentinfo
    }

    /**
     * Runs on the main thread for every String posted to the default EventBus. Only "PhotoRefresh"
     * reloads the two photos from the current user info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(data: String) {
        if (data.equals("PhotoRefresh")) {
            ImageLoaderUtil.getInstance().loadCircleImage(
                activity,
                MyApplication.getUserInfoEntity().parentPortrait,
                requireView().findViewById<View>(R.id.iv_ava) as CircleImageView
            )
            ImageLoaderUtil.getInstance().loadCircleImage(
                activity,
                MyApplication.getUserInfoEntity().parentPhoto,
                requireView().findViewById<View>(R.id.iv_attendance) as CircleImageView
            )
        }
    }

    override fun initData(arguments: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so the check lets initData run
        // again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
