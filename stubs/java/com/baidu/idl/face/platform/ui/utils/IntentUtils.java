// Stand-in for the Baidu face UI IntentUtils: hands a base64 image from one screen to the next.
package com.baidu.idl.face.platform.ui.utils;

public class IntentUtils {
    private static final IntentUtils instance = new IntentUtils();
    private String bitmap;

    public static IntentUtils getInstance() {
        return instance;
    }

    public void setBitmap(String base64) {
        bitmap = base64;
    }

    public String getBitmap() {
        return bitmap;
    }
}
