/*
 * Binds each comment record into a list row; BaseQuickAdapter calls convert for every row it
 * binds.
 */
package com.syvilix.flyelephant.moment.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.moment.Entity.MomentDetailEntity;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<MomentDetailEntity.DynamicCommentsListBean.RecordsBean, BaseViewHolder> {

    public CommentAdapter(int layoutResId, List<MomentDetailEntity.DynamicCommentsListBean.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentDetailEntity.DynamicCommentsListBean.RecordsBean item) {
        // Appends a colon after the sender, so a sender name X shows as "X:" in front of the
        // separate content view.
        helper.setText(R.id.tv_name, item.getSendName() + ":");
        helper.setText(R.id.tv_content, item.getContent());
    }
}
