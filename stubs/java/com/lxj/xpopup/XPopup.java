// Stand-in for XPopup: Builder(...).atView(anchor).asAttachList(...) gives a list popup under the anchor whose pick calls back.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    public static class Builder {
        private final Context mContext;
        private View mAtView;

        public Builder(Context context) {
            mContext = context;
        }

        /** The popup here never dims the screen. */
        public Builder hasShadowBg(Boolean hasShadowBg) {
            return this;
        }

        public Builder atView(View atView) {
            mAtView = atView;
            return this;
        }

        /** Rows show data as text (no icons, default layouts); picking row i calls onSelect(i, data[i]) and closes the popup. */
        public ListPopupWindow asAttachList(final String[] data, int[] iconIds, final OnSelectListener selectListener,
                                            int bindLayoutId, int bindItemLayoutId) {
            final ListPopupWindow popup = new ListPopupWindow(mContext);
            popup.setAnchorView(mAtView);
            popup.setModal(true);
            popup.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, data));
            popup.setOnItemClickListener((parent, view, position, id) -> {
                popup.dismiss();
                selectListener.onSelect(position, data[position]);
            });
            return popup;
        }
    }
}
