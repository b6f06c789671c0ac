/*
 * Lists a user's parent entries, showing each one's name, relation and account in separate text
 * views.
 */
package com.syvilix.flyelephant.scholl.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.entity.UserInfoEntity;

import java.util.List;

public class ParentAdapter extends BaseQuickAdapter<UserInfoEntity.ParentListBean, BaseViewHolder> {
    public ParentAdapter(int layoutResId, List<UserInfoEntity.ParentListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfoEntity.ParentListBean item) {
        helper.setText(R.id.tv_name, item.getName());
        // Wraps the relation in a leading space and parentheses, so a relation R renders as " (R)"
        // beside the name.
        helper.setText(R.id.tv_tip, " (" + item.getRelation() + ")");
        helper.setText(R.id.tv_number, item.getAccount());
    }
}
