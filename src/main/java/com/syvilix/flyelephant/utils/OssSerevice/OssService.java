/*
 * Wraps the app's shared OSS client to upload images and videos into one bucket, and to download
 * or persist objects there. putByList and putAttendance reset the counters and result lists, store
 * the listener, then start one asyncPutImage per path. Each completion callback updates the shared
 * counts under the instance lock, and the callback that completes the batch hands over the success
 * URLs and the failed paths. putVideo runs a single resumable upload and reports one URL. A
 * batch's state lives in instance fields, so the counters always describe the batch that was
 * started last.
 */
package com.syvilix.flyelephant.utils.OssSerevice;

import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ImagePersistRequest;
import com.alibaba.sdk.android.oss.model.ImagePersistResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class OssService {

    /**
     * Local paths of images that could not be uploaded in the current batch; each batch method
     * assigns a fresh list, so a list already handed to a listener keeps its contents.
     */
    private ArrayList<String> faildList = new ArrayList<>();
    /**
     * Public URLs of the images uploaded in the current batch, in the order the uploads completed
     * rather than the input order.
     */
    private ArrayList<String> successList = new ArrayList<>();
    private OnUpImageListListener mOnUpImageListListener = null;


    /**
     * imageCount is the batch size, and the batch is finished when successCount plus failCount
     * equals it; for example, 3 images with 2 successes and 1 failure reach 3 and report
     * isAllSuccess as false.
     */
    private  int imageCount = 0;
    private  int successCount = 0;
    private  int failCount = 0;

    private  String mBucket;
    /**
     * Client taken from MyApplication; every request here goes through it, to mBucket unless
     * imagePersist names its own buckets.
     */
    public OSS mOss;

    public interface OnUpImageListListener{
        void onUpladImageDone(boolean isAllSuccess, ArrayList<String> successList,ArrayList<String> faildList);
    }

    public interface OnUpVideoListener{
        void onUoloadVideoDone(boolean isSuccess,String uploadPath);
    }

    public OssService(String bucketName) {
        mOss = MyApplication.getOss();
        mBucket = bucketName;
    }

    /**
     * Later requests use the new bucket; success callbacks read mBucket when they run, so a
     * presigned URL uses whatever bucket is set at that moment.
     */
    public void  setBucketName(String bucketName){
        mBucket = bucketName;
    }

    /**
     * 批量上传
     * @param localFiles 本地图片路径列表
     * @param onUpImageListListener 上传监听器
     */
    public void putByList(ArrayList<String> localFiles, OnUpImageListListener onUpImageListListener){
        // With an empty list nothing is uploaded and the listener is never called, because no
        // callback runs to compare the counts.
        imageCount = localFiles.size();
        successCount = failCount = 0;
        successList = new ArrayList<>();
        faildList = new ArrayList<>();
        mOnUpImageListListener = onUpImageListListener;
        // Each path starts an independent asynchronous upload with a generated key, and the loop
        // returns before any of them finish.
        for (String file : localFiles){
            asyncPutImage(file,"");
        }
    }


    /**
     * 上传考勤
     * @param localFiles 本地图片路径列表
     * @param onUpImageListListener 上传监听器
     * @param objcetKey Object的命名
     */
    public void putAttendance(ArrayList<String> localFiles, OnUpImageListListener onUpImageListListener,String objcetKey){
        imageCount = localFiles.size();
        successCount = failCount = 0;
        successList = new ArrayList<>();
        faildList = new ArrayList<>();
        mOnUpImageListListener = onUpImageListListener;
        for (String file : localFiles){
            // The same non-empty key is passed for every file in the list.
            asyncPutImage(file,objcetKey);
        }
    }

    /**
     * 异步上传图片
     * @param localFile 本地图片路径
     * @param objcetKey Object的命名,如果传入空字符串命名默认自定义命名
     */
    public void asyncPutImage(String localFile,String objcetKey){
        // A separate final variable is needed because the anonymous callback can only capture
        // effectively final locals, and objcetKey is reassigned below.
        final String finalObjcetKey;
        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            // A missing file counts as a failed upload, so the list still completes.
            synchronized (this) {
                faildList.add(localFile);
                failCount++;
                if ((successCount + failCount) == imageCount && mOnUpImageListListener != null ){
                    mOnUpImageListListener.onUpladImageDone(false,successList,faildList);
                }
            }
            return;
        }
        long time = System.currentTimeMillis();
        // objcetKey must not be null; an empty string selects a generated key such as
        // teacher_<phone>_<millis>_<nanos>.png, with the phone taken from UserUtils.
        if (objcetKey.isEmpty() || objcetKey.equals("")){
            objcetKey = "teacher_" + UserUtils.getPhone() + "_" + time + "_" + System.nanoTime() + ".png";
            finalObjcetKey = objcetKey;
        }else {
            finalObjcetKey = objcetKey;
        }
        // The file at localFile becomes the object named by finalObjcetKey in mBucket.
        PutObjectRequest put = new PutObjectRequest(mBucket, finalObjcetKey, localFile);

        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // On success the caller receives a public URL for the key, while a failure records
                // the local path instead.
                String url = mOss.presignPublicObjectURL(mBucket, finalObjcetKey);
                // Callbacks come on the SDK's threads, so the counting is synchronized.
                synchronized (OssService.this) {
                    successList.add(url);
                    successCount++;
                    // The listener fires once, when successes plus failures reach imageCount;
                    // isAllSuccess is true only if every one of them succeeded.
                    if ((successCount + failCount) == imageCount && mOnUpImageListListener != null){
                        mOnUpImageListListener.onUpladImageDone(successCount == imageCount,successList,faildList);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                synchronized (OssService.this) {
                    // Callers receive the local path for each failure; the exception details are
                    // not passed on.
                    faildList.add(localFile);
                    failCount++;

                    if ((successCount + failCount) == imageCount && mOnUpImageListListener != null ){
                        mOnUpImageListListener.onUpladImageDone(false,successList,faildList);
                    }
                }
            }
        });

    }

    /**
     * 上传视频
     * @param localPath 本地视屏文件地址
     * @param onUpVideoListener 上传视屏回调
     */
    public void putVideo(String localPath,final OnUpVideoListener onUpVideoListener){

        // The resumable upload keeps its progress record in this directory on external storage,
        // which is created if absent, so an interrupted upload can continue from that record.
        String recordDir = Environment.getExternalStorageDirectory().getPath() + "/oss_record/" ;
        File recordDirFile = new File(recordDir);
        if (!recordDirFile.exists()) {
            recordDirFile.mkdirs();
        }
        long time = System.currentTimeMillis();
        // Video keys have no nanoTime part, so the pattern is teacher_<phone>_<millis>.mp4.
        final String objcetKey = "teacher_" + UserUtils.getPhone() + "_" + time + ".mp4";

        ResumableUploadRequest request = new ResumableUploadRequest(mBucket, objcetKey, localPath, recordDir);
        // 可选操作
        request.setDeleteUploadOnCancelling(false);
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {

            }
        });
        mOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                String url = mOss.presignPublicObjectURL(mBucket, objcetKey);
                // The listener gets true with the public URL on success, or false with an empty
                // string on failure, and runs on the SDK's callback thread.
                onUpVideoListener.onUoloadVideoDone(true,url);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                onUpVideoListener.onUoloadVideoDone(false,"");
            }
        });
    }

    /**
     * 异步下载图片
     * @param objcetKey 在OSS中的Object命名
     */
    public void asyncGetImage(final String objcetKey){
        long time = System.currentTimeMillis();
        OSSLog.logDebug("get start");
        // A null or empty key ends the call with only a warning, and nothing is reported because
        // this method takes no listener.
        if (objcetKey == null || objcetKey.equals("")) {
            Log.w("AsyncGetImage", "ObjectNull");
            return;
        }

        // 创建下载文件的请求
        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(mBucket, objcetKey);

        // 下载设置
        get.setCRC64(OSSRequest.CRC64Config.YES);
        // 设置进度回调
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Percentage of bytes received; for example, 512 of 2048 gives 25.
                long mProgress = (currentSize * 100) / totalSize;
            }
        });
        OSSLog.logDebug("asyncGetObject");



        mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 获取的内容流
                InputStream inputStream = result.getObjectContent();
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Either exception may be null, so each is checked before use. A client error
                // prints its stack trace, and a service error logs its code, request id, host id
                // and raw message.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    clientExcepion.toString();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    serviceException.toString();
                }
            }
        });
    }

    public void imagePersist(String fromBucket, String fromKey, String toBucket, String toKey, String action){
        // The source and target buckets and keys come from the arguments rather than mBucket, and
        // the action string goes to the SDK unchanged. Neither callback does anything, so callers
        // get no result.
        ImagePersistRequest request = new ImagePersistRequest(fromBucket,fromKey,toBucket,toKey,action);
        mOss.asyncImagePersist(request, new OSSCompletedCallback<ImagePersistRequest, ImagePersistResult>() {
            @Override
            public void onSuccess(ImagePersistRequest request, ImagePersistResult result) {
            }

            @Override
            public void onFailure(ImagePersistRequest request, ClientException clientException, ServiceException serviceException) {

            }
        });
    }
}
