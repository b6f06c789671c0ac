// Stand-in for the Baidu face SDK FaceSDKManager: holds the FaceConfig; there is no licence service, so initialize always refuses.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

import java.io.IOException;

public class FaceSDKManager {
    public static final int ERROR_LICENSE_FILE = 1;
    public static final int ERROR_LICENSE_SERVICE = 2;

    private static final FaceSDKManager instance = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        try {
            // Only checks that the asset opens; unlike the real SDK, it never verifies the
            // licence, so initSuccess is never called.
            context.getAssets().open(licenseFileName).close();
        } catch (IOException e) {
            callback.initFailure(ERROR_LICENSE_FILE, "licence file not found in assets: " + licenseFileName);
            return;
        }
        callback.initFailure(ERROR_LICENSE_SERVICE, "no licence service to verify licence " + licenseId);
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
