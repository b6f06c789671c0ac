// Stand-in for BGAPhotoPicker's BGASortableNinePhotoLayout: an editable photo grid (tap, delete badge, "+" cell) reporting to its Delegate; no drag-sorting.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BGASortableNinePhotoLayout extends LinearLayout {
    private static final int COLUMNS = 3;
    private static final int MAX_ITEM_COUNT = 9;
    private ArrayList<String> mData = new ArrayList<>();
    private Delegate mDelegate;

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refresh();
    }

    /** Adopts the list itself (not a copy); removeItem removes from it. */
    public void setData(ArrayList<String> photos) {
        mData = photos == null ? new ArrayList<String>() : photos;
        refresh();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void removeItem(int position) {
        mData.remove(position);
        refresh();
    }

    public int getMaxItemCount() {
        return MAX_ITEM_COUNT;
    }

    /**
     * The delete badge on every photo and the "+" cell below nine photos are always shown here,
     * whereas the real layout can turn editing and the plus cell off.
     */
    private void refresh() {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            FrameLayout cell = BGANinePhotoLayout.photoCell(getContext(), mData.get(i));
            cell.setOnClickListener(v -> {
                if (mDelegate != null) {
                    mDelegate.onClickNinePhotoItem(this, v, position, mData.get(position), mData);
                }
            });
            View delete = BGANinePhotoLayout.label(getContext(), "×", Gravity.TOP | Gravity.END);
            delete.setOnClickListener(v -> {
                if (mDelegate != null) {
                    mDelegate.onClickDeleteNinePhotoItem(this, v, position, mData.get(position), mData);
                }
            });
            cell.addView(delete);
            cells.add(cell);
        }
        if (mData.size() < MAX_ITEM_COUNT) {
            FrameLayout add = BGANinePhotoLayout.photoCell(getContext(), null);
            add.addView(BGANinePhotoLayout.label(getContext(), "+", Gravity.CENTER));
            add.setOnClickListener(v -> {
                if (mDelegate != null) {
                    mDelegate.onClickAddNinePhotoItem(this, v, mData.size(), mData);
                }
            });
            cells.add(add);
        }
        BGANinePhotoLayout.fillGrid(this, cells, COLUMNS);
    }
}
