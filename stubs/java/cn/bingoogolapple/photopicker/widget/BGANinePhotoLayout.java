// Stand-in for BGAPhotoPicker's BGANinePhotoLayout: a grid of image URLs (loaded with Glide) that reports taps to its Delegate.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BGANinePhotoLayout extends LinearLayout {
    private static final int MAX_COLLAPSED = 9;
    private ArrayList<String> mData = new ArrayList<>();
    private Delegate mDelegate;
    private boolean mIsExpand;
    private int mCurrentClickItemPosition;

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);

        void onClickExpand(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
        mData = photos == null ? new ArrayList<String>() : photos;
        setVisibility(mData.isEmpty() ? GONE : VISIBLE);
        flushItems();
    }

    public ArrayList<String> getData() {
        return mData;
    }

    public int getItemCount() {
        return mData.size();
    }

    public String getCurrentClickItem() {
        return mData.get(mCurrentClickItemPosition);
    }

    public int getCurrentClickItemPosition() {
        return mCurrentClickItemPosition;
    }

    public void setIsExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }

    /** Rebuilds the cells: at most nine while collapsed (the ninth then shows "+n" and asks to expand), all once expanded. */
    public void flushItems() {
        int size = mData.size();
        int shown = mIsExpand ? size : Math.min(size, MAX_COLLAPSED);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < shown; i++) {
            final int position = i;
            final boolean expand = !mIsExpand && size > MAX_COLLAPSED && i == MAX_COLLAPSED - 1;
            FrameLayout cell = photoCell(getContext(), mData.get(i));
            if (expand) {
                TextView more = label(getContext(), "+" + (size - MAX_COLLAPSED), Gravity.CENTER);
                more.setBackgroundColor(0x80000000);
                more.setTextColor(0xFFFFFFFF);
                more.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cell.addView(more);
            }
            cell.setOnClickListener(v -> {
                mCurrentClickItemPosition = position;
                if (mDelegate == null) {
                    return;
                }
                if (expand) {
                    mDelegate.onClickExpand(this, v, position, mData.get(position), mData);
                } else {
                    mDelegate.onClickNinePhotoItem(this, v, position, mData.get(position), mData);
                }
            });
            cells.add(cell);
        }
        // One photo gets a half-width cell in a two-column row here, whereas the real layout shows
        // a lone photo as a single larger image instead of a grid.
        fillGrid(this, cells, size == 1 || size == 2 || size == 4 ? 2 : 3);
    }

    /** A square cell showing the image at url (nothing when url is null). */
    static FrameLayout photoCell(Context context, String url) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        cell.setPadding(3, 3, 3, 3);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (url != null) {
            Glide.with(context).load(url).into(image);
        }
        return cell;
    }

    static TextView label(Context context, String text, int gravity) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    /** Lays the cells out in rows of the given number of equal columns. */
    static void fillGrid(LinearLayout grid, List<View> cells, int columns) {
        grid.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(grid.getContext());
                row.setWeightSum(columns);
                grid.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(cells.get(i), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
