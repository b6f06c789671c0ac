/*
 * Builds one dot view per adapter page and recolours all of them whenever the attached ViewPager
 * selects a page: the selected dot is white and the rest are half-transparent white. Attaching a
 * new pager first detaches the listener from the old one and clears the dots, so only one pager
 * drives the row at a time. The dot count is read once, when the pager is attached.
 */
package com.syvilix.flyelephant.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the given pager; the dot of the current page is highlighted.
 */
public class BannerIndicator extends LinearLayout {

    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setUpWidthViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(listener);
        }
        viewPager = pager;
        removeAllViews();
        // A null pager, or one without an adapter, leaves the row empty and unlistened.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        // 6 dp in pixels, for example 18 px at density 3, with 9 px margins on each side, which
        // leaves 18 px between neighbouring dots.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        pager.addOnPageChangeListener(listener);
        // Colours the dots for the page already showing, since onPageSelected fires only on later
        // changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // 0x80FFFFFF is white at half alpha; a fresh drawable is made for every dot on every
            // selection.
            drawable.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            getChildAt(i).setBackground(drawable);
        }
    }
}
