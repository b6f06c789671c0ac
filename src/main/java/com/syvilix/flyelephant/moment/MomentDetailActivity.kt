/*
 * Shows one moment in detail and lets the user comment on it or share it. The id read in
 * initParams drives every request: getMomentDetail loads the post, passes it to showView for the
 * header and media, and refills the comments list that CommentAdapter renders. sendCommen posts
 * typed text and puts a local copy at the top of that same list. The comment bar opens when the
 * comment label is tapped and closes after sending or whenever the soft keyboard hides. Tapping a
 * photo asks for storage permissions before a preview opens.
 */
package com.syvilix.flyelephant.moment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvilix.flyelephant.MyApplication
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.api.HttpRxObserver
import com.syvilix.flyelephant.base.MyBaseActivity
import com.syvilix.flyelephant.config.Environment
import com.syvilix.flyelephant.main.camera.SimplePlayer
import com.syvilix.flyelephant.main.entity.BaseRes
import com.syvilix.flyelephant.moment.Entity.MomentDetailEntity
import com.syvilix.flyelephant.moment.adapter.CommentAdapter
import com.syvilix.flyelephant.utils.ImageLoaderUtil
import com.syvilix.flyelephant.utils.SoftKeyBoardListener
import com.syvilix.framework.exception.ApiException
import com.syvilix.framework.exception.MyException

class MomentDetailActivity : MyBaseActivity(), BGANinePhotoLayout.Delegate {
    companion object {
        /** Shares a moment the same way from the feed and from its detail. */
        fun share(context: Context, id: Int) {
            // Builds a plain-text send intent tied to one app package, so only that app can
            // receive it. The link prefix depends on whether the app runs in the DEBUG
            // environment, and the id is added as a query parameter.
            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage("com.tencent.mm")
            intent.type = "text/plain";
            //分享网址
            val share_url= if(MyApplication.getEnvironment()==Environment.DEBUG){
                "http://203.0.113.10/ms-student/"
            }else{
                "https://www.school-app.example/gateway/ms-student/"
            }
            // For id 42 the text ends in send/detail?id=42 after the chosen prefix.
            intent.putExtra(Intent.EXTRA_TEXT,share_url+"send/detail?id="+id)
            context.startActivity(intent)
        }
    }

    /**
     * Holds -1 only until initParams runs. After that it is the id used by the detail load, the
     * comment post and the share link.
     */
    var mId = -1
    var commentAdapter: CommentAdapter? = null
    /**
     * One list instance backs the adapter for the whole activity. Both requests change it in place
     * and never replace it, so the adapter keeps seeing the same list.
     */
    val comments = mutableListOf<MomentDetailEntity.DynamicCommentsListBean.RecordsBean>()
    override fun initParams(bundle: Bundle?) {
        // Needs an Int extra under "mId". A null bundle, a missing key or a value of another type
        // throws here, before any view is set up.
        mId = bundle!!.get("mId") as Int
    }

    override fun doBusiness(mContext: Context?) {
        // Starts the only detail load. The comment list stays empty until it succeeds.
        getMomentDetail()
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tv_title).setText("动态")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        // The adapter gets the shared comments list itself, so changing that list and calling
        // notifyDataSetChanged is how the screen is refreshed.
        commentAdapter = CommentAdapter(R.layout.item_commen, comments)
        var linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).setAdapter(commentAdapter)
        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(linearLayoutManager)
        findViewById<TextView>(R.id.tv_commen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.li_commen).visibility = View.VISIBLE
                // Shows the hidden input bar first, then focuses its field and asks for the
                // keyboard.
                showInputTips(findViewById<EditText>(R.id.et_commen))
            }
        })
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            share(this, mId)
        }
        findViewById<EditText>(R.id.et_commen).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's send action is consumed. It returns true even when the text
                // is empty and only a message is shown. Other actions return false and are left to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Trimming makes input with only spaces count as empty.
                    val text = findViewById<EditText>(R.id.et_commen).text.toString().trim()
                    if (!TextUtils.isEmpty(text)) {
                        // The text has already been copied into a local value, so clearing the
                        // field here does not affect what sendCommen receives.
                        findViewById<EditText>(R.id.et_commen).setText("")
                        findViewById<LinearLayout>(R.id.li_commen).visibility = View.GONE
                        hideInput(findViewById<EditText>(R.id.et_commen))
                        sendCommen(text)
                    } else {
                        showMsg("评论不能为空")
                    }
                    return true
                }
                return false
            }
        })
        findViewById<BGANinePhotoLayout>(R.id.npl_item_moment_photos)
                .setDelegate(this@MomentDetailActivity)
        // Any way the keyboard closes, including back or a tap elsewhere, throws away the unsent
        // draft and hides the input bar.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardHide(height: Int) {
                findViewById<EditText>(R.id.et_commen).setText("")
                findViewById<LinearLayout>(R.id.li_commen).visibility = View.GONE
            }

            override fun keyBoardShow(height: Int) {
            }
        })
    }

    private fun showInputTips(et_text: EditText) {
        // Focus is enabled before requestFocus so the field can take focus and the keyboard has a
        // target.
        et_text.setFocusable(true)
        et_text.setFocusableInTouchMode(true)
        et_text.requestFocus()
        var imm = et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_text, 0)
    }

    private fun hideInput(et_text: EditText) {
        val imm = et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_text, InputMethodManager.HIDE_NOT_ALWAYS)
        // Uses the field's window token, so it hides the keyboard for this window.
        imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0)
    }

    fun getMomentDetail() {
        // The loading indicator is hidden only in the success path. HTTP and server failures go to
        // showError, and an expired token goes to reLogin.
        showLoading()
        autoConfigDataRepository.getMomentDetail(mId)
                .subscribe(object : HttpRxObserver<BaseRes<MomentDetailEntity>>() {
                    override fun onHandleSuccess(t: BaseRes<MomentDetailEntity>) {
                        hideLoading()
                        showView(t.getData())
                        comments.clear()
                        // Replaces all previous entries with the server's records, including any
                        // comment sendCommen added locally.
                        comments.addAll(t.getData().getDynamicCommentsList().getRecords())
                        commentAdapter!!.notifyDataSetChanged()
                    }

                    override fun onHttpError(e: MyException) {
                        showError(true, e)
                    }

                    override fun onServerError(e: ApiException) {
                        showError(true, e)
                    }

                    override fun onTokenClose() {
                        reLogin(true)
                    }
                })
    }

    fun showView(moment: MomentDetailEntity) {
        // A type of -1 hides both media views and 0 shows the photo grid. Any other value,
        // including null, shows the video card. For example, a null type leads to the video
        // branch.
        if (moment.getType() != null && moment.getType() == -1) {
            findViewById<CardView>(R.id.cardVideo).visibility = View.GONE
            findViewById<BGANinePhotoLayout>(R.id.npl_item_moment_photos).visibility = View.GONE
        } else if (moment.getType() != null && moment.getType() == 0) {
            findViewById<CardView>(R.id.cardVideo).visibility = View.GONE
            findViewById<BGANinePhotoLayout>(R.id.npl_item_moment_photos).visibility = View.VISIBLE
            var photoData = moment.getPictures()
            // The pictures field is a JSON array string that is parsed into a list of URLs. For
            // example, ["a.jpg","b.jpg"] becomes two grid items.
            var photoUrls = Gson().fromJson(photoData, object : TypeToken<ArrayList<String>>() {}.type) as ArrayList<String>
            findViewById<BGANinePhotoLayout>(R.id.npl_item_moment_photos)
                    .setData(photoUrls)
        } else {
            findViewById<CardView>(R.id.cardVideo).visibility = View.VISIBLE
            findViewById<BGANinePhotoLayout>(R.id.npl_item_moment_photos).visibility = View.GONE
            var thumbnail = moment.getThumbnail()
            var videoUrl = moment.getVideoUrl()
            ImageLoaderUtil.getInstance().loadRoundImage(MyApplication.getInstance(), thumbnail, findViewById<ImageView>(R.id.iv_video), 20)
            findViewById<RelativeLayout>(R.id.re_video).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With an empty video URL the tap does nothing. Otherwise the player gets the
                    // URL and thumbnail under the keys "url" and "thumb".
                    if (!videoUrl.equals("")) {
                        var bundle = Bundle()
                        bundle.putString("url", moment.getVideoUrl())
                        bundle.putString("thumb", moment.getThumbnail())
                        startActivity(SimplePlayer::class.java, bundle)
                    }
                }
            })

        }
        // Name, text, date and avatar are filled in for every type, after whichever media branch
        // ran.
        findViewById<TextView>(R.id.tv_name).setText(moment.getSendName())
        findViewById<TextView>(R.id.tv_content).setText(moment.getContent())
        findViewById<TextView>(R.id.tv_createdate).setText(moment.getCreateDate())
        ImageLoaderUtil.getInstance().loadCircleImage(MyApplication.getInstance(), moment.getParentPortrait(), findViewById<BGAImageView>(R.id.iv_item_moment_avatar))
    }


    fun sendCommen(commenText: String) {
        // Shares its loading and error handling with getMomentDetail. The list is changed only
        // after the server accepts the comment.
        showLoading()
        autoConfigDataRepository.publishMomentComment(mId, commenText)
                .subscribe(object : HttpRxObserver<BaseRes<Any>>() {
                    override fun onHandleSuccess(t: BaseRes<Any>) {
                        hideLoading()
                        showMsg("提交成功")
                        // The local record carries only the current user's name and the comment
                        // text. Inserting it at index 0 shows it at the top without reloading the
                        // detail.
                        var bean = MomentDetailEntity.DynamicCommentsListBean.RecordsBean()
                        bean.setSendName(MyApplication.getUserInfoEntity().getName())
                        bean.setContent(commenText)
                        comments.add(0, bean)
                        commentAdapter!!.notifyDataSetChanged()
                    }

                    override fun onHttpError(e: MyException) {
                        showError(true, e)
                    }

                    override fun onServerError(e: ApiException) {
                        showError(true, e)
                    }

                    override fun onTokenClose() {
                        reLogin(true)
                    }
                })
    }

    override fun bindLayout(): Int {
        return R.layout.activity_moment_detail
    }

    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // Keeps the tapped grid in the inherited field before permissions are requested. The
        // preview opens only when both storage permissions are granted.
        mCurrentClickNpl = ninePhotoLayout
        requestPermissions(object : MyBaseActivity.OnPermissionGranted {
            override fun onAllGranted() {
                photoPreviewWrapper(true)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // Marks the grid as expanded. flushItems then redraws it so the hidden photos appear.
        ninePhotoLayout!!.setIsExpand(true)//展开
        ninePhotoLayout!!.flushItems()
    }
}
