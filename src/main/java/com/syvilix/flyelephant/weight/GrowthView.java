/*
 * Builds one dated entry of a growth album. It inflates a layout, splits the entry's date name
 * into two labels, and fills a nine-photo grid with the entry's image URLs. All of this runs once,
 * from the constructor through initView. Photo-grid events go to the owning GrowthAlbumActivity,
 * which is set as the grid's delegate.
 */
package com.syvilix.flyelephant.weight;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.moment.GrowthAlbumEntity;
import com.syvilix.flyelephant.scholl.GrowthAlbumActivity;

import java.util.ArrayList;

public class GrowthView extends LinearLayout {
    private LinearLayout liRoot;
    private View view;
    private GrowthAlbumActivity mContext;
    private GrowthAlbumEntity.DateListBean dateListBean;
    public GrowthView(GrowthAlbumActivity context, GrowthAlbumEntity.DateListBean dateListBean) {
        super(context);
        this.mContext = context;
        this.dateListBean = dateListBean;
        initView();
    }

    public void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_growth, null);
        liRoot = (LinearLayout) view.findViewById(R.id.li_root);
        TextView tvYear = (TextView) view.findViewById(R.id.tv_year);
        TextView tvDay = (TextView) view.findViewById(R.id.tv_day);
        String dateName = dateListBean.getDateName();
        // The labels are cut at fixed positions: the first seven characters, then everything from
        // index 8, so index 7 is skipped. A name shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        tvYear.setText(dateName.substring(0,7));
        tvDay.setText(dateName.substring(8,dateName.length()));

        BGANinePhotoLayout photoGrid = view.findViewById(R.id.ninegridpre);
        photoGrid.setDelegate(mContext);
        ArrayList<String> list = new ArrayList<>();
        // URLs keep the order of getImagesList, and an empty list gives the grid no photos.
        for (GrowthAlbumEntity.DateListBean.ImagesListBean imagesListBean : dateListBean.getImagesList()) {
            list.add(imagesListBean.getImgUrl());
        }
        photoGrid.setData(list);
        // Each call of initView appends another inflated copy to this layout.
        addView(view);

    }
}
