/*
 * Lists live-video records, putting each record's name into the row's tv_location text view; no
 * other field of the record is shown.
 */
package com.syvilix.flyelephant.scholl.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.scholl.entity.LiveVideoEntity;

import java.util.List;

public class LiveVideoAdapter extends BaseQuickAdapter<LiveVideoEntity.RecordsBean, BaseViewHolder> {
    public LiveVideoAdapter(int layoutResId, List<LiveVideoEntity.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveVideoEntity.RecordsBean item) {
        TextView name = helper.getView(R.id.tv_location);
        name.setText(item.getName());
    }
}
