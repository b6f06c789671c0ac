// Stand-in for AndroidPicker's SinglePicker: a single-choice list of the items, starting on the first, that reports each pick.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SinglePicker<T> {
    private final ListView mList;
    private OnWheelListener<T> mOnWheelListener;

    public interface OnWheelListener<T> {
        void onWheeled(int index, T item);
    }

    public SinglePicker(Activity activity, T[] items) {
        mList = new ListView(activity);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        mList.setItemChecked(0, true);
        // Only taps are reported, and checking the first row reports nothing, whereas
        // AndroidPicker's wheel reports each item it settles on.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnWheelListener != null) {
                mOnWheelListener.onWheeled(position, items[position]);
            }
        });
    }

    public void setOnWheelListener(OnWheelListener<T> onWheelListener) {
        mOnWheelListener = onWheelListener;
    }

    public View getContentView() {
        return mList;
    }

    // Wheel styling: the list keeps the platform look, so these change nothing.
    public void setLineVisible(boolean lineVisible) {
    }

    public void setUseWeight(boolean useWeight) {
    }

    public void setDividerRatio(float ratio) {
    }

    public void setDividerColor(int color) {
    }

    public void setTextSize(int textSize) {
    }

    public void setTextPadding(int textPadding) {
    }

    public void setTextColor(int textColor) {
    }

    public void setCycleDisable(boolean cycleDisable) {
    }
}
