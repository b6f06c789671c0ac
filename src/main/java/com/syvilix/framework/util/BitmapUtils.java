/*
 * Writes a bitmap to a file path as a PNG.
 */
package com.syvilix.framework.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap工具
 */
public class BitmapUtils {

    //保存为PNG文件, 成功返回true
    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        // try-with-resources closes the stream on every path; PNG is lossless, so the quality of
        // 100 is ignored, and an IOException returns false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
