/*
 * Declares the feedback contract for screens (errors, permission requests, dialogs, toasts, the
 * loading indicator and re-login), which MyBaseActivity implements and MyBaseFragment forwards to
 * its host activity.
 */
package com.syvilix.flyelephant.base;

import com.syvilix.framework.BaseView;

public interface IBaseView extends BaseView {
    //显示错误信息
    void showError(boolean show, Exception e);
    //申请权限
    void requestPermissions(MyBaseActivity.OnPermissionGranted onPermissionGranted, String... permission);
    //显示提示信息
    void showNoCloseDialog(String tips, String btnStr);
    //显示对话框
    void showDialog(String tips, String btnStr);
    //显示提示信息
    void showMsg(String msg);
    //显示加载进度条
    void showLoading();
    //结束加载进度条
    void hideLoading();
    //重新登录
    void reLogin(boolean dialogShow);
}
