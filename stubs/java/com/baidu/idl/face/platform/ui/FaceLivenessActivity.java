// Stand-in for the Baidu face UI FaceLivenessActivity: collects the camera frames as scored images, or times out, and reports to onLivenessCompletion.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Only the cache count, crop size, timeout and liveness list of FaceConfig steer this stub; it
 * reads no thresholds or head pose limits, unlike the real activity, which detects from the
 * camera.
 */
public class FaceLivenessActivity extends Activity {
    private static Bitmap[] cameraFrames;

    protected boolean mIsCompletion;
    protected View mViewBg;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable detect = this::detect;

    /** The frames the front camera delivers; none means no face comes into view and detection times out. */
    public static void setCameraFrames(Bitmap... frames) {
        cameraFrames = frames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextView prompt = new TextView(this);
        prompt.setText(TextUtils.join(" > ", FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList()));
        root.addView(prompt);
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion) {
            boolean noFrames = cameraFrames == null || cameraFrames.length == 0;
            handler.postDelayed(detect, noFrames ? FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule() : 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(detect);
    }

    /** Keys are "src_<frame>_<score>" and "crop_<frame>_<score>"; values are NO_WRAP base64 PNGs. */
    private void detect() {
        Bitmap[] frames = cameraFrames;
        if (frames == null || frames.length == 0) {
            onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "detection timed out", null, null, 0);
            return;
        }
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        HashMap<String, ImageInfo> cropMap = new HashMap<>();
        HashMap<String, ImageInfo> srcMap = new HashMap<>();
        for (int i = 0; i < Math.min(frames.length, Math.max(1, config.getCacheImageNum())); i++) {
            String score = String.format(Locale.US, "%.4f", score(frames[i]));
            srcMap.put("src_" + i + "_" + score, new ImageInfo(base64(frames[i])));
            cropMap.put("crop_" + i + "_" + score, new ImageInfo(base64(crop(frames[i], config))));
        }
        // Frames always pass as OK with no liveness action checked, whereas the real activity
        // prompts each action.
        onLivenessCompletion(FaceStatusNewEnum.OK, "liveness passed", cropMap, srcMap, config.getLivenessTypeList().size());
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true;
        }
    }

    /** Luminance contrast of the frame in [0, 1]: sharper, better lit frames score higher. */
    private static float score(Bitmap frame) {
        int step = Math.max(1, Math.max(frame.getWidth(), frame.getHeight()) / 64);
        double sum = 0, squares = 0;
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y += step) {
            for (int x = 0; x < frame.getWidth(); x += step) {
                int p = frame.getPixel(x, y);
                double l = 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
                sum += l;
                squares += l * l;
                n++;
            }
        }
        double mean = sum / n;
        return (float) Math.min(1, Math.sqrt(Math.max(0, squares / n - mean * mean)) / 128);
    }

    /** The centre of the frame in the crop aspect ratio, scaled to the crop size. */
    private static Bitmap crop(Bitmap frame, FaceConfig config) {
        // Crops the frame centre, not a detected face; for example, a 640x640 frame with a 480x640
        // crop keeps its centre 480x640.
        int w = frame.getWidth(), h = frame.getHeight();
        int cw = Math.max(1, Math.min(w, h * config.getCropWidth() / config.getCropHeight()));
        int ch = Math.max(1, Math.min(h, w * config.getCropHeight() / config.getCropWidth()));
        Bitmap centre = Bitmap.createBitmap(frame, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return Bitmap.createScaledBitmap(centre, config.getCropWidth(), config.getCropHeight(), true);
    }

    private static String base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
