/*
 * Wraps Glide calls that load a URL, a resource id or a bitmap into an ImageView, optionally
 * cropped to a circle or to a rounded rectangle. One shared instance is created eagerly and handed
 * out by getInstance. It keeps no state, so calls do not affect each other.
 */
package com.syvilix.flyelephant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide: plain, rounded-corner and circle-cropped.
 */
public class ImageLoaderUtil {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final ImageLoaderUtil instance = new ImageLoaderUtil();

    public static ImageLoaderUtil getInstance() {
        return instance;
    }

    //圆角图片, radius in px
    public void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        // CenterCrop runs first so that the corners are rounded on the already cropped image; in
        // the reverse order the cropping could cut the rounded corners away.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    //圆形图片
    public void loadCircleImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    //圆形图片, the placeholder also stands in for a missing or failed image
    public void loadCircleImage(Context context, String url, ImageView imageView, int placeholder) {
        // The same drawable is used while loading and on failure, so a broken URL still shows the
        // placeholder, circle-cropped as well.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()
                .placeholder(placeholder).error(placeholder)).into(imageView);
    }

    public void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public void loadImage(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(bitmap).into(imageView);
    }
}
