/*
 * Binds timeline rows of photo or video records: connector lines above and below depend on the
 * row's position, a date label appears only when there is a date, and the body is either a
 * nine-photo grid for type 0 or a rounded video thumbnail for type 1. Grid taps go to the delegate
 * given to the constructor, while thumbnail taps go through mListner, which setListener must set
 * before any taps are passed on.
 */
package com.syvilix.flyelephant.scholl.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.scholl.entity.PhtotEntity
import com.syvilix.flyelephant.utils.ImageLoaderUtil

class ImageAdapter(
    private val delegate: BGANinePhotoLayout.Delegate,
    recyclerView: RecyclerView?
) : BGARecyclerViewAdapter<PhtotEntity.RecordsBean>(
    recyclerView,
    R.layout.item_image
) {
    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        photo: PhtotEntity.RecordsBean
    ) {
        // For five rows, position 0 hides the top line, position 4 hides the bottom line and
        // positions 1 to 3 show both; a single row takes the first branch and keeps its bottom
        // line.
        if (position == 0) {
            helper.setVisibility(R.id.linetop, View.GONE)
            helper.setVisibility(R.id.linebottom, View.VISIBLE)
        } else if (position == mData.size - 1) {
            helper.setVisibility(R.id.linetop, View.VISIBLE)
            helper.setVisibility(R.id.linebottom, View.GONE)
        } else {
            helper.setVisibility(R.id.linetop, View.VISIBLE)
            helper.setVisibility(R.id.linebottom, View.VISIBLE)
        }

        // The date goes into the content text view; a null or empty date hides that view rather
        // than leaving old text.
        if (TextUtils.isEmpty(photo.createDate)) {
            helper.setVisibility(R.id.tv_item_moment_content, View.GONE)
        } else {
            helper.setVisibility(R.id.tv_item_moment_content, View.VISIBLE)
            helper.setText(R.id.tv_item_moment_content, photo.createDate)
        }
        val cardView = helper.getView<CardView>(R.id.iv_cardvideo)
        val ninePhotoLayout = helper.getView<BGANinePhotoLayout>(R.id.moment_add_ninephoto)
        val thumbnailView = helper.getView<ImageView>(R.id.iv_thumbnail)
        if (photo.type == 0) {
            cardView.visibility = View.GONE
            ninePhotoLayout.visibility = View.VISIBLE
            // imgs holds a JSON array of strings, so ["x.jpg"] yields a one-cell grid.
            val imgs = photo.imgs
            val pictures: ArrayList<String> =
                Gson().fromJson(
                    imgs,
                    object : TypeToken<ArrayList<String>>() {}.type
                )

            ninePhotoLayout.setDelegate(delegate)
            ninePhotoLayout.data = pictures
        } else if (photo.type == 1) {
            cardView.visibility = View.VISIBLE
            ninePhotoLayout.visibility = View.GONE
            val thumb = photo.thumbnail
            val videoUrl = photo.videoUrl
            // The thumbnail is loaded with corner radius 20.
            ImageLoaderUtil.getInstance()
                .loadRoundImage(MyApplication.getInstance(), thumb, thumbnailView, 20)
            // The listener captures this record's thumb and videoUrl and is replaced on each bind;
            // an empty videoUrl or an unset listener makes the tap do nothing.
            thumbnailView.setOnClickListener {
                if (!videoUrl.equals("") && mListner != null) {
                    mListner!!.onVideoClick(thumb, videoUrl)
                }
            }
        }
    }

    /**
     * Null until setListener is called; while it is null, thumbnail taps are ignored.
     */
    var mListner: OnVideoListner? = null
    fun setListener(listner: OnVideoListner) {
        mListner = listner
    }

    /**
     * Callback for taps on video thumbnails, given the thumbnail and the video URL of the tapped
     * row.
     */
    interface OnVideoListner {
        fun onVideoClick(thumb: String, videoUrl: String)
    }

}
