/*
 * Renders growth-album rows, each a year title over a collapsible list with one GrowthView per
 * date entry. Expansion state lives on the entity's open flag. Tapping the title flips it and
 * notifyDataSetChanged rebinds every row, so convert reads the flag again to pick the arrow icon
 * and whether the children show.
 */
package com.syvilix.flyelephant.scholl.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.moment.GrowthAlbumEntity;
import com.syvilix.flyelephant.scholl.GrowthAlbumActivity;
import com.syvilix.flyelephant.weight.GrowthView;

import java.util.List;

public class GrowthAdapter extends BaseQuickAdapter<GrowthAlbumEntity, BaseViewHolder> {


    private GrowthAlbumActivity context;
    public GrowthAdapter(int layoutResId, List<GrowthAlbumEntity> data, GrowthAlbumActivity context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GrowthAlbumEntity item) {

        final LinearLayout title = helper.getView(R.id.li_title);
        helper.setText(R.id.tv_title, item.getYearName());

        final LinearLayout con = helper.getView(R.id.li_con);
        // Rows are recycled, so old children are cleared before re-adding; without this, a rebind
        // would append a second copy of the date views.
        con.removeAllViews();

        for (GrowthAlbumEntity.DateListBean dateListBean : item.getDateList()) {
            con.addView(new GrowthView(context, dateListBean));
        }

        final ImageView image = helper.getView(R.id.iv_down);
        if (item.isOpen()) {
            image.setImageResource(R.mipmap.up);
            con.setVisibility(View.VISIBLE);
        } else {
            image.setImageResource(R.mipmap.down3);
            con.setVisibility(View.GONE);
        }
         title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setOpen(!item.isOpen());
                // Rebinds the whole list rather than one position, so the visibility branch above
                // runs again with the new flag.
                notifyDataSetChanged();
            }
        });
    }
}
