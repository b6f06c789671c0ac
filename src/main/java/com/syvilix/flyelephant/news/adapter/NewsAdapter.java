/*
 * Shows news list rows: for each record, convert fills the title and time text and loads the
 * picture into the row's image view as a rounded image. The Activity passed in is kept only to
 * hand to the image loader.
 */
package com.syvilix.flyelephant.news.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.news.entity.NewsEntity;
import com.syvilix.flyelephant.utils.ImageLoaderUtil;

import java.util.List;

public class NewsAdapter extends BaseQuickAdapter<NewsEntity.ResultBean.ListBean, BaseViewHolder> {

    private Activity activity;
    public NewsAdapter(int layoutResId, Activity activity, List<NewsEntity.ResultBean.ListBean> data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsEntity.ResultBean.ListBean item) {
        TextView title = helper.getView(R.id.tv_title);
        TextView time = helper.getView(R.id.tv_time);
        ImageView pic = helper.getView(R.id.iv_pic);
        title.setText(item.getTitle());
        time.setText(item.getTime());
        // Uses the shared ImageLoaderUtil instance and passes 12 as the last argument of
        // loadRoundImage.
        ImageLoaderUtil.getInstance().loadRoundImage(activity,item.getPic(),pic,12);
    }
}
