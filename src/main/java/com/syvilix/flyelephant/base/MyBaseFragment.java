/*
 * Lets fragments offer the same IBaseView feedback as their host by delegating most calls to the
 * MyBaseActivity found in onAttach. onAttach must run first: it sets myBaseActivity and copies the
 * host's repository and current photo layout. Any delegating call made before attachment finds
 * myBaseActivity null.
 */
package com.syvilix.flyelephant.base;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.api.AutoConfigDataRepository;
import com.syvilix.framework.BaseFragment;
import com.syvilix.framework.local_storage.SP;
import com.syvilix.framework.util.ToastUtils;

/**
 * Fragment基类
 */
public abstract class MyBaseFragment extends BaseFragment implements IBaseView {

    public boolean isLocation = false;
    public MyBaseActivity myBaseActivity;
    protected AutoConfigDataRepository autoConfigDataRepository;
    /**
     * Copied from the host once in onAttach; later setmCurrentClickNpl calls update the activity's
     * field, not this one.
     */
    protected BGANinePhotoLayout mCurrentClickNpl = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyBaseActivity; any other activity makes this cast throw
        // ClassCastException.
        myBaseActivity = (MyBaseActivity) getActivity();
        appContext = mActivity.getApplicationContext();
        // The repository is copied as it is at attach time, and the activity assigns it in its own
        // setView.
        autoConfigDataRepository = myBaseActivity.getAutoConfigDataRepository();
        mCurrentClickNpl = myBaseActivity.getmCurrentClickNpl();
        LoadOnlyOnceData();
    }

    public abstract void initView(View view);

    @Override
    public void unVisible() {
    }

    @Override
    public void setView(View view) {
        initView(view);
    }

    /**
     * 显示提示信息
     */
    @Override
    public void showMsg(String msg) {
        // Uses ToastUtils with the application context instead of the activity's own showMsg.
        ToastUtils.showShort(MyApplication.getContext(), msg);
    }

    /**
     * 显示顶部提示信息
     *
     * @param msg
     */
    public void showMsg(View view, String msg) {
        // Delegated because the activity owns topPop and closes it in onDestroy.
        myBaseActivity.showMsg(view, msg);
    }

    @Override
    public void showError(boolean show, Exception e) {
        myBaseActivity.showError(show, e);
    }

    @Override
    public void requestPermissions(MyBaseActivity.OnPermissionGranted onPermissionGranted, String... permission) {
        // Runs the activity's chain, so the fragment and its activity share one index and one
        // status list.
        myBaseActivity.requestPermissions(onPermissionGranted, permission);
    }

    @Override
    public void showNoCloseDialog(String tips, String btnStr) {
        myBaseActivity.showNoCloseDialog(tips, btnStr);
    }

    @Override
    public void showDialog(String tips, String btnStr) {
        myBaseActivity.showDialog(tips, btnStr);
    }

    @Override
    public void showLoading() {
        myBaseActivity.showLoading();
    }

    @Override
    public void hideLoading() {
        myBaseActivity.hideLoading();
    }

    @Override
    public void reLogin(boolean dialogShow) {
        myBaseActivity.reLogin(dialogShow);
    }

    public String getToken() {
        return myBaseActivity.getToken();
    }

    public void photoPreviewWrapper(boolean showSave) {
        // The preview uses the activity's current photo layout, the one set through
        // setmCurrentClickNpl.
        myBaseActivity.photoPreviewWrapper(showSave);
    }

    public void photoPreviewWrapper(boolean showSave, String path) {
        myBaseActivity.photoPreviewWrapper(showSave, path);
    }

    public String getUserId() {
        return myBaseActivity.getSavedUserId();
    }

    public String getPhone() {
        // Same read as the activity's getPhone: a missing phone number becomes an empty string.
        return SP.getInstance("user", MyApplication.getContext()).getString("phone") == null ? "" : SP.getInstance("user", MyApplication.getContext()).getString("phone");
    }

    public void setmCurrentClickNpl(BGANinePhotoLayout mCurrentClickNpl){
        myBaseActivity.setmCurrentClickNpl(mCurrentClickNpl);
    }
}
