/*
 * Extends the SDK liveness screen. When detection succeeds, it picks the highest-scored source
 * image, writes it to a cached PNG and uploads it to the object-storage bucket on a background
 * thread. It then sends the resulting path and the type extra to updatePhoto, and on success opens
 * CollectionSuccessActivity. On a detection timeout it shows a non-cancelable TimeoutDialog and
 * calls onPause. The dialog's callbacks either resume collection or close the screen. The type
 * read in onCreate decides which local photo field is updated and which EventBus string is posted.
 */
package com.syvilix.flyelephant.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.api.AutoConfigDataRepository;
import com.syvilix.flyelephant.api.HttpRxObserver;
import com.syvilix.flyelephant.config.C;
import com.syvilix.flyelephant.main.entity.UserInfoEntity;
import com.syvilix.flyelephant.utils.OssSerevice.OssService;
import com.syvilix.flyelephant.weight.TimeoutDialog;
import com.syvilix.framework.exception.ApiException;
import com.syvilix.framework.exception.MyException;
import com.syvilix.framework.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 活体检测完成后，取质量最好的原图上传阿里云并更新照片
 */

public class FaceLivenessExpActivity extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /**
     * Taken from the application in onCreate; getBestImage uses it only for the updatePhoto call.
     */
    private AutoConfigDataRepository autoConfigDataRepository;
    /**
     * Null until the first timeout and recreated on each one, which is why both dialog callbacks
     * check it before dismissing.
     */
    private TimeoutDialog mTimeoutDialog;
    /**
     * A value of 1 updates the child photo; any other value, including the default 0, updates the
     * parent photo.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoConfigDataRepository = MyApplication.getInstance().getAutoConfigDataSource();
        // A missing "type" extra yields 0, so the parent-photo branch is taken.
        type = getIntent().getIntExtra("type",0);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        // An OK status alone is not enough: the base class's mIsCompletion must also be set before
        // the upload path starts.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            // mViewBg comes from the base class and may be null, so it is checked before being
            // shown.
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * Only the source-image map affects the result. Its entries are sorted by the score in their
     * keys, the top entry's base64 becomes the uploaded image, and the same string is later handed
     * to the success screen.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
        // 获取质量最好的抠图图片
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> infoCropMappingList = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
            Collections.sort(infoCropMappingList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String[] res1 = o1.getKey().split("_");
                    float score1 = Float.valueOf(res1[2]);
                    String[] res2 = o2.getKey().split("_");
                    float score2 = Float.valueOf(res2[2]);

                    return Float.valueOf(score2).compareTo(score1);
                }
            });
        } // end if
        String finalBmpStr;
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            // 获取质量最好的大图
            List<Map.Entry<String, ImageInfo>> infoSrcMappingList = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
            Collections.sort(infoSrcMappingList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    // Each key is split on "_" and its third field parsed as a float score; for a
                    // key like a_b_0.92 the score is 0.92. Comparing score2 against score1 sorts
                    // in descending order. A key with fewer than three fields throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric third field throws
                    // NumberFormatException.
                    String[] res1 = o1.getKey().split("_");
                    float score1 = Float.valueOf(res1[2]);
                    String[] res2 = o2.getKey().split("_");
                    float score2 = Float.valueOf(res2[2]);

                    return Float.valueOf(score2).compareTo(score1);
                }
            });
            // After the descending sort, index 0 holds the highest-scoring source image.
            Map.Entry<String, ImageInfo> mapping = infoSrcMappingList.get(0);
            ImageInfo info = mapping.getValue();
            // 获取 Base64 编码
            finalBmpStr = info.getBase64();
        } else {
            finalBmpStr = null;
        } // end if
        // A new service is built on every call, bound to the configured bucket name.
        OssService ossService = new OssService(
                C.OSS_BUCKETNAME);
        //上传阿里云
        UserInfoEntity userInfoEntity = MyApplication.getUserInfoEntity();
        Bitmap bmp= base64ToBitmap(finalBmpStr);
        long timestamp = System.currentTimeMillis();
        // Every run uses the same cache path, attendance.png.
        String attendancePath = new File(getCacheDir(), "attendance.png").getAbsolutePath();
        boolean saved = BitmapUtils.saveBitmap2file(bmp, attendancePath);
        // The key joins name, id, gender+class and the millisecond timestamp. Gender and class
        // have no separator between them. For example, name A, id 7, gender G, class C1 and
        // timestamp 123 give attendance_A_7_GC1_123.png.
        String objcetKey = "attendance_"+userInfoEntity.getName()+"_"+userInfoEntity.getId()
                +"_"+userInfoEntity.getGenderName()+userInfoEntity.getClassName()+"_"+timestamp
                +".png";
        // If the bitmap cannot be saved, the method returns without uploading and without telling
        // the user.
        if (saved){
            ArrayList<String> localFiles = new ArrayList<>();
            localFiles.add(attendancePath);
            // The upload runs on a fresh thread so the network call stays off the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A single local file is uploaded under objcetKey, and the listener reports
                    // per-file success and failure lists.
                    ossService.putAttendance(
                            localFiles, new OssService.OnUpImageListListener()
                            {
                                @Override
                                public void onUpladImageDone(boolean allSuccess, ArrayList<String> successList, ArrayList<String> faildList)
                                {
                                    if (allSuccess){
                                        // The base path is everything up to and including the last
                                        // "/" of the first uploaded location, with the object key
                                        // appended; for example, a/b/x.png becomes a/b/ followed
                                        // by the key.
                                        String ossBasePath = successList.get(0).substring(0,successList.get(0).lastIndexOf("/")+1);
                                       String fullOssPath = ossBasePath+objcetKey;
                                        // The server receives the rebuilt OSS path together with
                                        // type, which tells it which photo to replace.
                                        autoConfigDataRepository.updatePhoto(fullOssPath,type).safeSubscribe(new HttpRxObserver() {
                                            @Override
                                            protected void onHandleSuccess(Object o) {
                                                // The chosen base64 image is stored in the
                                                // IntentUtils singleton before the success screen
                                                // starts.
                                                IntentUtils.getInstance().setBitmap(finalBmpStr);
                                                Intent intent = new Intent(FaceLivenessExpActivity.this, CollectionSuccessActivity.class);
                                                // With type 1, the user's photo is set and
                                                // ChildRefresh is posted; otherwise, parentPhoto is
                                                // set and PhotoRefresh is posted.
                                                if (type==1){
                                                    MyApplication.getUserInfoEntity().setPhoto(successList.get(0));
                                                    EventBus.getDefault().post("ChildRefresh");
                                                }else {
                                                    MyApplication.getUserInfoEntity().setParentPhoto(successList.get(0));
                                                    EventBus.getDefault().post("PhotoRefresh");
                                                }
                                                // Sends the success screen the name of this activity
                                                // under the destroyType extra.
                                                intent.putExtra("destroyType", "FaceLivenessExpActivity");
                                                startActivity(intent);
                                                finish();
                                                Toast.makeText(FaceLivenessExpActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            protected void onServerError(ApiException e) {
                                                // On a server or HTTP error only a toast is shown;
                                                // the screen stays open and nothing is retried.
                                                Toast.makeText(FaceLivenessExpActivity.this,
                                                        e.getMsg(),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            protected void onHttpError(MyException e) {
                                                Toast.makeText(FaceLivenessExpActivity.this,
                                                        e.getMsg(),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            protected void onTokenClose() {

                                            }
                                        });
                                    } else {
                                        // The SDK reports on its own thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any failed file makes allSuccess false, and the
                                                // user is asked to capture again.
                                                Toast.makeText(FaceLivenessExpActivity.this, "照片上传失败了，请重新采集", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            },
                            objcetKey
                    );
                }
            }).start();
        }
    }

    /**
     * 超时提示
     */
    private void showMessageDialog() {
        // The activity registers itself as listener, so the dialog's two buttons call back into
        // onRecollect and onReturn.
        mTimeoutDialog = new TimeoutDialog(FaceLivenessExpActivity.this);
        mTimeoutDialog.setDialogListener(FaceLivenessExpActivity.this);
        // The dialog can be neither touched away nor cancelled, so the user must choose one of its
        // two actions.
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // onPause is called directly here and paired with the direct onResume call in onRecollect.
        onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRecollect() {
        // The dialog exists only after a timeout, so it may still be null here.
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            // Hides the background that onLivenessCompletion made visible on timeout.
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    //将base64转换成bitmap
    private Bitmap base64ToBitmap(String base64Data) {
        // BitmapFactory.decodeByteArray returns null when the bytes do not form a decodable image.
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
