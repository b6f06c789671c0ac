/*
 * Draws a row of five star images. The first N use star_s2 and the rest use star_s1, where N is
 * the given score. The double constructor first rounds the score half up through getInt, and both
 * constructors then call the shared initView. The size is given in dp and converted to pixels for
 * each star.
 */
package com.syvilix.flyelephant.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvilix.flyelephant.R;
import com.syvilix.framework.util.DeviceUtils;

import java.math.BigDecimal;

public class StarView extends LinearLayout {
    private LinearLayout liRoot;
    private View view;
    private Context mContext;
    private int mFraction;
    private int mSize;
    public StarView(Context context, int fraction,int size) {
        super(context);
        this.mContext = context;
        this.mFraction = fraction;
        this.mSize = size;
        initView();

    }

    public StarView(Context context, double fraction,int size) {
        super(context);
        this.mContext = context;
        this.mFraction = getInt(fraction);
        this.mSize = size;
        initView();
    }

    public void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_star, null);
        liRoot = (LinearLayout) view.findViewById(R.id.li_root);

        int px = DeviceUtils.dip2px(mContext, mSize);
        // With mFraction 3, stars 0 to 2 get star_s2 and stars 3 to 4 get star_s1. A value of 5 or
        // more fills all five, and 0 or less fills none.
        for (int i = 0; i < 5; i++) {
            ImageView img = new ImageView(mContext);
            if(i<mFraction){
                img.setImageResource(R.mipmap.star_s2);
            }else{
                img.setImageResource(R.mipmap.star_s1);
            }
            LayoutParams layoutParams = new LayoutParams(px, px);
            // A 3 dp gap follows each star, the last one included.
            layoutParams.rightMargin = DeviceUtils.dip2px(mContext,3);
            img.setLayoutParams(layoutParams);
            // Inserting at index i keeps the stars in loop order, ahead of any children the layout
            // already had.
            liRoot.addView(img, i);
        }
        addView(view);
    }

    /**
     * Rounds to the nearest whole number, with halves going away from zero: 3.5 gives 4, 2.49
     * gives 2 and -0.5 gives -1. new BigDecimal(double) uses the exact binary value, so a double
     * stored just under .5 rounds down, and a result outside the int range makes parseInt throw
     * NumberFormatException.
     */
    public   int getInt(double f) {
        BigDecimal bd = new BigDecimal(f);
        BigDecimal bd2 = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return Integer.parseInt(bd2.toString());
    }

}
