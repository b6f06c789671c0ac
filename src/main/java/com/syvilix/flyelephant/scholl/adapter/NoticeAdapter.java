/*
 * Renders one list of mixed records. A type of 1 shows the leave layout with its approval result,
 * start and end times, leave kind and note. Any other type shows the notice layout with a received
 * state, send time and receiver. Both layouts sit in each row, and convert toggles them on every
 * bind because a recycled row may hold either kind. Label colours come from the MyApplication
 * singleton's resources.
 */
package com.syvilix.flyelephant.scholl.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.scholl.entity.NoticeEntity;

import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter<NoticeEntity.RecordsBean, BaseViewHolder> {
    public NoticeAdapter(int layoutResId, List<NoticeEntity.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NoticeEntity.RecordsBean item) {
        // Fetched before the branch because the notice path must hide result, which a recycled
        // leave row may have left visible.
        TextView result = helper.getView(R.id.tv_result);
        TextView state = helper.getView(R.id.tv_state);

        if (item.getType() == 1) {  //请假
            helper.getView(R.id.li_notice).setVisibility(View.GONE);
            helper.getView(R.id.li_leave).setVisibility(View.VISIBLE);

            LinearLayout li_teachernote = helper.getView(R.id.li_teachernote);
            TextView tv_teachernote = helper.getView(R.id.tv_teachernote);

            // Statuses 0 and 1 share the "暂未处理" (not yet handled) label, 2 is "已通过" (approved) and
            // 3 is "未通过" (rejected); only status 3 shows the teacher note box, filled from the
            // refusal text.
            switch (item.getStatus()) {
                case 0:
                case 1:
                    result.setVisibility(View.VISIBLE);
                    result.setText("暂未处理");
                    result.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.FF4C3F));
                    li_teachernote.setVisibility(View.GONE);
                    break;
                case 2:
                    result.setVisibility(View.VISIBLE);
                    li_teachernote.setVisibility(View.GONE);
                    result.setText("已通过");
                    result.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.c00CB7E));
                    break;
                case 3:
                    result.setVisibility(View.VISIBLE);
                    li_teachernote.setVisibility(View.VISIBLE);
                    tv_teachernote.setText(item.getRefuse());
                    result.setText("未通过");
                    result.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.FF4C3F));
                    break;
            }
            helper.setText(R.id.tv_startime, "开始时间:  " + item.getAskOffStartTime());
            helper.setText(R.id.tv_endtime, "结束时间:  " + item.getAskOffEndTime());
            // The null check comes first because comparing the boxed value with 1 unboxes it; an
            // askOffType of 1 reads as personal leave, while any other value and null both read as
            // sick leave.
            if (item.getAskOffType() != null) {
                if (item.getAskOffType() == 1) {
                    helper.setText(R.id.tv_title, "请假类型:事假");
                } else {
                    helper.setText(R.id.tv_title, "请假类型:病假");
                }
            } else {
                helper.setText(R.id.tv_title, "请假类型:病假");
            }
            helper.setText(R.id.tv_note, item.getNote());
        } else {
            // For notices, the title view carries the note text instead of a leave type.
            helper.setText(R.id.tv_title, item.getNote());
            helper.getView(R.id.li_notice).setVisibility(View.VISIBLE);
            helper.getView(R.id.li_leave).setVisibility(View.GONE);
            result.setVisibility(View.GONE);

            // Only status 2 counts as "已查收" (checked); 0, 1 and 3 all show "未查收" with the FF4C3F
            // colour resource.
            switch (item.getStatus()) {
                case 0:
                case 1:
                    state.setText("未查收");
                    state.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.FF4C3F));
                    break;
                case 2:
                    state.setText("已查收");
                    state.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.c00CB7E));
                    break;
                case 3:
                    state.setText("未查收");
                    state.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.FF4C3F));
                    break;
            }
            helper.setText(R.id.tv_createdate, "发送时间:  " + item.getCreateDate());
            helper.setText(R.id.tv_name, "接收人:  " + item.getTeacherName());
        }
    }
}
