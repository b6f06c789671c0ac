/*
 * Shows the signed-in user's child profile from MyApplication.getUserInfoEntity() and lets the
 * user change the avatar or the attendance photo. LoadOnlyOnceData starts the face SDK setup:
 * setFaceConfig writes quality thresholds and liveness actions into the SDK config, and the
 * initialize callback then sets faceInit. The attendance row opens the liveness activity only
 * after faceInit is true and the storage and camera permissions are granted. initData subscribes
 * the fragment to EventBus String events, and "ChildRefresh" reloads both images.
 */
package com.syvilix.flyelephant.usercenter

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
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
import com.syvilix.flyelephant.main.entity.UserInfoEntity
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.weight.CircleImageView
import com.syvilix.framework.util.TimeUtils

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChildInfoFragment :MyBaseFragment(){
    /**
     * Only the face SDK initialize callback sets this. It stays false until initSuccess runs, and
     * while it is false the attendance row ignores taps.
     */
    var faceInit:Boolean = false;

    /**
     * Starts the face SDK setup through initLicense.
     */
    override fun LoadOnlyOnceData(){
        initLicense()
    }

    /**
     * The isRegistered check stops a repeated initData call from registering twice, which EventBus
     * would reject with an exception.
     */
    override fun initData(arguments: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView(rootView: View?) {
        // The text fields below use this one snapshot, while each image load reads
        // MyApplication.getUserInfoEntity() again.
        var userinfo: UserInfoEntity = MyApplication.getUserInfoEntity()

        ImageLoaderUtil.getInstance().loadCircleImage(
            activity,
            MyApplication.getUserInfoEntity().portrait,
            requireView().findViewById<View>(R.id.iv_ava) as CircleImageView
        )
        ImageLoaderUtil.getInstance().loadCircleImage(
            activity,
            MyApplication.getUserInfoEntity().photo,
            requireView().findViewById<View>(R.id.iv_attendance) as CircleImageView
        )

        requireView().findViewById<TextView>(R.id.tv_name).text =MyApplication.getUserInfoEntity().name
        // The stored birthday string is turned into millis and reformatted as yyyy-MM-dd, so any
        // time part is dropped from the display.
        requireView().findViewById<TextView>(R.id.tv_birthday).text =
            TimeUtils.millis2String(TimeUtils.string2Millis(userinfo.birthday), "yyyy-MM-dd")

        requireView().findViewById<TextView>(R.id.tv_createdate).text =
            TimeUtils.millis2String(TimeUtils.string2Millis(userinfo.createDate), "yyyy-MM-dd")

        // Gender name and class name are joined with no separator.
        requireView().findViewById<TextView>(R.id.tv_class).text =userinfo.genderName+userinfo.className

        requireView().findViewById<TextView>(R.id.tv_relationship).text =userinfo.relation

        requireView().findViewById<LinearLayout>(R.id.li_ava).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // All three permissions are requested together. AvaActivity starts only from
                    // onAllGranted, with type set to 1 in the bundle.
                    requestPermissions(object :MyBaseActivity.OnPermissionGranted{
                        override fun onAllGranted() {
                            var bundle =Bundle()
                            bundle.putInt("type",1)
                            startActivity(AvaActivity::class.java,bundle)
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.li_attendance).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // If face init is still pending or has failed, the tap does nothing and shows
                    // no message.
                    if(faceInit){
                        requestPermissions(object :MyBaseActivity.OnPermissionGranted{
                            override fun onAllGranted() {
                                // The liveness activity gets type=1 as an Intent extra.
                                var intent =Intent(activity, FaceLivenessExpActivity::class.java)
                                intent.putExtra("type",1)
                                startActivity(intent)
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    }

                }
            })
    }

    override fun onLazyLoad() {

    }

    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_childinfo
    }



    /**
     * 初始化Licence方式 离线授权 需要授权文件。
     * assets目录下对应的包名的授权文件
     */
    private fun initLicense() {
        // The config is written before initialize is called. If setFaceConfig reports failure, a
        // message is shown, the SDK is never initialized and faceInit stays false.
        if (!setFaceConfig()) {
            showMsg("采集模块初始化失败")
            return
        }
        // 应用上下文
        // 应用licence
        // assets目录下licence文件名
        FaceSDKManager.getInstance().initialize(
            appContext,
            "FlyElephant-face-android",
            "idl-license.face-android",
            object: IInitCallback {
                // Enables the attendance row's click handler.
                override fun initSuccess() {
                    faceInit=true
                }

                // The error code and message are ignored, so the attendance row simply stays
                // inactive.
                override fun initFailure(errCode: Int, errMsg: String) {
                    faceInit=false
                }
            }
        )
    }

    /**
     * Reads the SDK's current face config and fills its quality fields from the C.QUALITY_NORMAL
     * quality file. It then adds fixed detection, liveness, crop and timeout settings, writes the
     * config back and returns true.
     */
    private fun setFaceConfig(): Boolean {
        val config = FaceSDKManager.getInstance().faceConfig

        // 质量配置获取
        val manager = QualityConfigManager.getInstance()
        // The quality file must be read before manager.config is taken, so that the thresholds
        // below come from that file.
        manager.readQualityFile(MyApplication.getContext(), C.QUALITY_NORMAL)
        val qualityConfig = manager.config

        // 模糊度
        config.blurnessValue = qualityConfig.blur
        // 最低光照
        config.brightnessValue = qualityConfig.minIllum
        // 最高光照
        config.brightnessMaxValue = qualityConfig.maxIllum
        // 左眼遮挡
        config.occlusionLeftEyeValue = qualityConfig.leftEyeOcclusion
        // 右眼遮挡
        config.occlusionRightEyeValue = qualityConfig.rightEyeOcclusion
        // 鼻子遮挡
        config.occlusionNoseValue = qualityConfig.noseOcclusion
        // 嘴巴遮挡
        config.occlusionMouthValue = qualityConfig.mouseOcclusion
        // 左脸颊遮挡
        config.occlusionLeftContourValue = qualityConfig.leftContourOcclusion
        // 右脸颊遮挡
        config.occlusionRightContourValue = qualityConfig.rightContourOcclusion
        // 下巴遮挡
        config.occlusionChinValue = qualityConfig.chinOcclusion
        // 头部姿态角度 俯仰角度，抬头、低头
        config.headPitchValue = qualityConfig.pitch
        // 头部姿态角度 偏航角度，左、右旋转
        config.headYawValue = qualityConfig.yaw
        // 头部姿态角度 翻滚角度，平面内旋转
        config.headRollValue = qualityConfig.roll
        // 人脸最小检测尺寸
        config.minFaceSize = 200
        // 人脸检测阈值
        config.notFaceValue = 0.6f

        // 闭眼阈值
        config.eyeClosedValue = 0.7f
        // 设置缓存图片张数
        config.cacheImageNum = 3

        // 设置活体动作
        val livenessList: MutableList<LivenessTypeEnum> = ArrayList()
        // There are four liveness actions. Because isLivenessRandom is false, the user is asked
        // for them in this order: eye, mouth, head up, head down.
        livenessList.add(LivenessTypeEnum.Eye)
        livenessList.add(LivenessTypeEnum.Mouth)
        livenessList.add(LivenessTypeEnum.HeadUp)
        livenessList.add(LivenessTypeEnum.HeadDown)
        config.livenessTypeList = livenessList

        // 设置动作活体是否随机 true为随机 、false 为顺序
        config.isLivenessRandom = false
        // 设置开启提示音
        config.isSound = true


        // 原图缩放系数
        config.scale = 1f
        // 抠图高
        config.cropHeight = 640
        // 抠图宽
        config.cropWidth = 480
        // 抠图放大比例
        config.enlargeRatio = 1.5f
        // 加密类型
        config.secType = 0
        // 设置超时时间
        config.timeDetectModule = 15000
        // 人脸远距离比率
        config.faceFarRatio = 0.4f
        // 人脸近距离比率
        config.faceClosedRatio = 1.0f

        // Assigns the filled config back to the SDK singleton before initialize runs.
        FaceSDKManager.getInstance().faceConfig = config
        return true
    }

    /**
     * Runs on the main thread because it touches views. Every String posted on the default
     * EventBus arrives here, but only "ChildRefresh" does anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(data: String) {
        when(data){
            "ChildRefresh" ->{
                // The avatar reload passes R.mipmap.portrait2 as an extra argument, which the
                // attendance photo reload below does not.
                ImageLoaderUtil.getInstance().loadCircleImage(
                    activity,
                    MyApplication.getUserInfoEntity().portrait,
                    requireView().findViewById<View>(R.id.iv_ava) as CircleImageView
                    ,R.mipmap.portrait2
                )
                ImageLoaderUtil.getInstance().loadCircleImage(
                    activity,
                    MyApplication.getUserInfoEntity().photo,
                    requireView().findViewById<View>(R.id.iv_attendance) as CircleImageView
                )
            }

        }

    }

}
