package com.syvilix.flyelephant.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;

import com.syvilix.flyelephant.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes bitmaps as JPEG files into the app's external pictures folder (no storage permission
 * needed; inside the FileProvider's external path).
 */
public class PhotoSaveUtil {

    /**
     * @return the saved file's absolute path, or "" when there is no bitmap or the write fails
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Saves the video's first frame (scaled to at most 512 px for MINI_KIND) and returns its path,
     * or "" when no frame can be read. The file is named after the video, so repeated calls reuse it.
     */
    public static String getVideoThumbnail(String videoPath, int kind) {
        Bitmap frame;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame != null && kind == MediaStore.Video.Thumbnails.MINI_KIND) {
            float scale = 512f / Math.max(frame.getWidth(), frame.getHeight());
            if (scale < 1) {
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
            }
        }
        return saveBitmap(frame, "thumb_" + new File(videoPath).getName());
    }
}
