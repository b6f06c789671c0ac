/*
 * Binds each moment record into an item_moment row of a RecyclerView: author portrait and name,
 * text, a photo grid or a video thumbnail or neither, the creation date, and a preview of at most
 * two comments. Picture lists arrive as a JSON string and are parsed with Gson into the nine-photo
 * grid, whose delegate is the SchollFragment passed in. Comment, share and video taps go to the
 * OnMomentListener that was set, and do nothing while none is set.
 */
package com.syvilix.flyelephant.moment.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.moment.Entity.MomentListEntity
import com.syvilix.flyelephant.scholl.SchollFragment
import com.syvilix.flyelephant.utils.ImageLoaderUtil

import java.util.ArrayList

/**
 * The fragment is kept only to serve as the delegate of every row's photo grid.
 */
class MomentAdapter(private val delegate: SchollFragment, recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<MomentListEntity.RecordsBean>(recyclerView, R.layout.item_moment) {


    //点击事件
    var mListener: OnMomentListener? = null

    /**
     * Each callback receives the record of the row that was tapped.
     */
    interface OnMomentListener {
        fun onCommen(moment: MomentListEntity.RecordsBean?)
        fun onShare(moment: MomentListEntity.RecordsBean?)
        fun onPlayVideo(moment: MomentListEntity.RecordsBean?)
    }

    /**
     * Does the same as assigning mListener directly; until one of these runs, taps on comment,
     * share and video do nothing.
     */
    fun setListener(listener: OnMomentListener) {
        this.mListener = listener
    }

    /**
     * Called for every bound row, and rows are reused, so each branch below sets the visibility of
     * both media containers so that a reused row does not keep the previous record's state.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, moment: MomentListEntity.RecordsBean) {
    //获取控件对象
    var ninePhotoLayout = helper.getView(R.id.npl_item_moment_photos) as BGANinePhotoLayout
    var ivPortrait = helper.getView(R.id.riv_item_moment_portrait) as ImageView
    var reVideo = helper.getView(R.id.ll_re_video) as RelativeLayout
    var tvContent = helper.getView(R.id.tv_item_moment_content) as TextView
    var tvParentName = helper.getView(R.id.tv_moment_parentname) as TextView
    var ivVideoThumb = helper.getView(R.id.ivThumb) as ImageView
    val liComment = helper.getView(R.id.licomment) as LinearLayout
    val tvSeeAll = helper.getView(R.id.tv_seeall) as TextView
    val ivShare = helper.getView(R.id.ivShare) as ImageView
    val tvComment = helper.getView(R.id.tvComment) as TextView

    val cardVideo = helper.getView(R.id.iv_cardvideo) as CardView

    ImageLoaderUtil.getInstance()
        .loadCircleImage(MyApplication.getInstance(),moment.parentPortrait,ivPortrait)
    //设置数据
    tvParentName.text = moment.parentName
    // Null or empty content clears the text rather than leaving the previous record's text in a
    // reused row.
    if (moment.content != null && !TextUtils.isEmpty(moment.content)){
        tvContent.text = moment.content
    } else {
        tvContent.text = ""
    }

    //根据type来设置文字和图片/视频
    if (moment.type == -1){//无图片 无视频
        reVideo.visibility = View.GONE
        ninePhotoLayout.visibility = View.GONE
    }else if (moment.type == 0){//有图片
        reVideo.visibility = View.GONE
        ninePhotoLayout.visibility = View.VISIBLE
        // The pictures field holds a JSON array of strings, so ["a.jpg","b.jpg"] becomes a
        // two-item list; the TypeToken keeps the generic element type that Gson needs.
        var items = Gson().fromJson<ArrayList<String>>(
            moment.pictures,
            object : TypeToken<ArrayList<String>>() {}.type
        )
        ninePhotoLayout.setDelegate(delegate)
        ninePhotoLayout.data = items

    }else {//有视频
        reVideo.visibility = View.VISIBLE
        ninePhotoLayout.visibility = View.GONE
        // Any type other than -1 and 0 is treated as a video; only the thumbnail is shown, loaded
        // with rounded corners of radius 20.
        var thumbnail = moment.thumbnail
        var videoUrl = moment.videoUrl
        //缩略图
        ImageLoaderUtil.getInstance().loadRoundImage(MyApplication.getInstance(),thumbnail,ivVideoThumb,20)
    }
    helper.setText(R.id.tv_item_moment_createDate,moment.createDate)

    //留言内容
    if (moment.dynamicCommentsList.total == 0){
        // A total of zero hides the whole comment block, so the inner rows are not touched.
        liComment.visibility = View.GONE
    }else {
        liComment.visibility = View.VISIBLE
        // The preview reads records by index, so records must hold at least as many entries as the
        // smaller of total and 2. For example, a total of 5 takes the last branch, which shows
        // records 0 and 1 and the "see all" link.
        if (moment.dynamicCommentsList.total == 1){
            tvSeeAll.visibility = View.GONE

            helper.getView<LinearLayout>(R.id.lic1).visibility = View.VISIBLE
            helper.getView<LinearLayout>(R.id.lic2).visibility = View.GONE
            // A colon is appended to the sender name to separate it from the comment text.
            helper.getView<TextView>(R.id.tv_p1).text = moment.dynamicCommentsList.records.get(0).sendName+":"
            helper.getView<TextView>(R.id.tv_c1).text = moment.dynamicCommentsList.records.get(0).content
        }else if(moment.dynamicCommentsList.total == 2){
            tvSeeAll.visibility = View.GONE

            helper.getView<LinearLayout>(R.id.lic1).visibility = View.VISIBLE
            helper.getView<LinearLayout>(R.id.lic2).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_p1).text = moment.dynamicCommentsList.records.get(0).sendName+":"
            helper.getView<TextView>(R.id.tv_c1).text = moment.dynamicCommentsList.records.get(0).content
            helper.getView<TextView>(R.id.tv_p2).text = moment.dynamicCommentsList.records.get(1).sendName+":"
            helper.getView<TextView>(R.id.tv_c2).text = moment.dynamicCommentsList.records.get(1).content

        }else{
            // More than two comments exist, so the link to the full list is shown.
            tvSeeAll.visibility = View.VISIBLE

            helper.getView<LinearLayout>(R.id.lic1).visibility = View.VISIBLE
            helper.getView<LinearLayout>(R.id.lic2).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_p1).text = moment.dynamicCommentsList.records.get(0).sendName+":"
            helper.getView<TextView>(R.id.tv_c1).text = moment.dynamicCommentsList.records.get(0).content
            helper.getView<TextView>(R.id.tv_p2).text = moment.dynamicCommentsList.records.get(1).sendName+":"
            helper.getView<TextView>(R.id.tv_c2).text = moment.dynamicCommentsList.records.get(1).content

        }
    }

        //点击事件
        //评论、分享、播放视频
        tvComment.setOnClickListener(object: View.OnClickListener{
            // Listeners are set again on every bind and capture this row's moment, so a tap
            // reports the record that is currently shown.
            override fun onClick(p0: View?) {
                mListener?.onCommen(moment)
            }
        })
        ivShare.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                mListener?.onShare(moment)
            }
        })

        // The video card listener is attached for every type, but the card only shows when the
        // video branch makes its container visible.
        cardVideo.setOnClickListener{
            mListener?.onPlayVideo(moment)
        }

}
}
