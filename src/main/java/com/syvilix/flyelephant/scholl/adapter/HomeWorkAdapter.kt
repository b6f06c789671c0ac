/*
 * Binds one homework record per row of a BGA recycler adapter: teacher avatar, name, content,
 * date, a submission label, a checked or unchecked icon and a nine-photo grid. fillData sets every
 * view it touches in both branches of each check, so a recycled row never keeps values from the
 * record shown before it. Taps on the photo grid go to the Delegate the caller passes in, and
 * every row shares that one instance.
 */
package com.syvilix.flyelephant.scholl.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGAImageView
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.utils.ImageLoaderUtil

class HomeWorkAdapter(
    private val delegate: BGANinePhotoLayout.Delegate,
    recyclerView: RecyclerView?
) : BGARecyclerViewAdapter<HomeWorkEntity.RecordsBean>(
    recyclerView,
    R.layout.item_homework
) {
    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        homework: HomeWorkEntity.RecordsBean
    ) {
        val ninePhotoLayout = helper.getView<BGANinePhotoLayout>(R.id.moment_add_ninephoto)
        val tv_content = helper.getView<TextView>(R.id.tv_item_moment_content)
        val tv_name = helper.getView<TextView>(R.id.tv_item_moment_name)
        val tv_date = helper.getView<TextView>(R.id.tv_item_moment_date)
        val iv_checked = helper.getView<ImageView>(R.id.iv_item_checked)
        val iv_icon = helper.getView<BGAImageView>(R.id.iv_item_moment_avatar)
        val notcomit = helper.getView<TextView>(R.id.tv_notcomit)
        val tv_comited = helper.getView<TextView>(R.id.tv_comited)
        // Only a studentStatus of exactly -1 shows the not-submitted label; null, 0, 1 or any
        // other value shows the submitted label instead.
        if (homework.studentStatus == null || homework.studentStatus != -1) {
            notcomit.visibility = View.GONE
            tv_comited.visibility = View.VISIBLE
        } else {
            notcomit.visibility = View.VISIBLE
            tv_comited.visibility = View.GONE
        }

        ImageLoaderUtil.getInstance().loadCircleImage(
            MyApplication.getInstance(),
            homework.teacherIcon, iv_icon
        )
        tv_name.text = homework.teacherName
        // Both null and empty content give "", so the text view is always overwritten on rebind.
        if (homework.workContent != null && !TextUtils.isEmpty(homework.workContent)) {
            tv_content.text = homework.workContent
        } else {
            tv_content.text = ""
        }
        tv_date.text = homework.createDate
        // Only online equal to 1 loads the checked icon; null or any other value loads the
        // unchecked one.
        if (homework.online == null || homework.online != 1) {
            ImageLoaderUtil.getInstance().loadImage(
                MyApplication.getInstance(),
                R.mipmap.unchecked, iv_checked
            )
        } else {
            ImageLoaderUtil.getInstance().loadImage(
                MyApplication.getInstance(),
                R.mipmap.checked, iv_checked
            )
        }
        val imgs = homework.pictures
        // pictures holds a JSON array of strings. For example, ["a.jpg","b.jpg"] becomes a
        // two-item list for the grid; null or empty gives null, and the grid shows nothing.
        val pictures: ArrayList<String>? = Gson().fromJson(
            imgs,
            object : TypeToken<ArrayList<String>>() {}.type
        )

        // The delegate is set again on each bind because the grid view may be a recycled one.
        ninePhotoLayout.setDelegate(delegate)
        ninePhotoLayout.data = pictures

    }
}
