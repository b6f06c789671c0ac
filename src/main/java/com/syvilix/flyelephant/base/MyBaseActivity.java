/*
 * Gives the app's screens a shared base. setView creates the loading dialog, runs the subclass's
 * initView, locks portrait orientation, registers the activity with FinishActivityManager and then
 * fetches the AutoConfigDataRepository; onDestroy unregisters the activity again. Errors go from
 * showError to showDialog and from there to a toast. Permissions are requested one at a time by a
 * self-recursive chain that keeps its state in the index and permissionStatus fields. Login values
 * are read from and removed in the "user" SP store, and photo previews are launched through
 * MyPhotoPreviewActivity's IntentBuilder.
 */
package com.syvilix.flyelephant.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.Toolbar;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.api.AutoConfigDataRepository;
import com.syvilix.flyelephant.main.LoginActivity;
import com.syvilix.flyelephant.moment.MyPhotoPreviewActivity;
import com.syvilix.flyelephant.weight.LoadingDialog;
import com.syvilix.flyelephant.weight.TopPop;
import com.syvilix.framework.BaseActivity;
import com.syvilix.framework.exception.ApiException;
import com.syvilix.framework.exception.ExceptionEngine;
import com.syvilix.framework.exception.MyException;
import com.syvilix.framework.local_storage.SP;
import com.syvilix.framework.util.FinishActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 */
public abstract class MyBaseActivity extends BaseActivity implements IBaseView {

    //权限状态
    private List<Integer> permissionStatus = new ArrayList<>();
    //加载提示
    private LoadingDialog loadingDialog;
    //顶部提示弹框
    TopPop topPop = null;

    //权限请求回调接口
    public interface OnPermissionGranted {
        /**
         * Invoked only when a chain reaches the end of the permission list and no recorded state
         * is 2 or 3.
         */
        void onAllGranted();
    }

    /**
     * Stays null until setView has finished calling initView, so subclasses cannot read it inside
     * initView.
     */
    protected AutoConfigDataRepository autoConfigDataRepository;
    private Toolbar toolbar;

    /**
     * The loading dialog is created before initView so subclasses may call showLoading while
     * building their views; showLoading and hideLoading do nothing while it is still null.
     */
    @Override
    public void setView(Bundle savedInstanceState) {
        //初始化加载进度条
        loadingDialog = new LoadingDialog(this);

        //初始化视图
        initView(savedInstanceState);

        //默认竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //添加到activity管理器中
        FinishActivityManager.getManager().addActivity(this);

        //获取自动配置数据仓库
        MyApplication.getInstance();
        autoConfigDataRepository = MyApplication.getAutoConfigDataSource();

    }

    /**
     * Called from setView after the loading dialog exists but before orientation is set and
     * autoConfigDataRepository is assigned.
     */
    public abstract void initView(Bundle savedInstanceState);

    //显示提示信息
    @Override
    public void showMsg(final String msg) {
        // runOnUiThread lets this be called from a background thread, such as a network callback,
        // while the toast itself is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //显示顶部提示信息,建议使用弹窗替代
    public void showMsg(final View view, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new TopPop is created on every call and stored in topPop, so onDestroy can
                // only close the most recent one.
                topPop = new TopPop(MyBaseActivity.this, msg);
                topPop.showAtLocation(view, Gravity.TOP, 0, 0);
            }
        });
    }

    /**
     * 显示错误信息
     * @param show 是否显示错误信息
     * @param e 异常
     */
    @Override
    public void showError(boolean show, Exception e) {
        // The loading indicator is hidden even when show is false, so callers can use this just to
        // end loading after a failure.
        hideLoading();
        if (show) {
            String msg = "网络异常，请稍后重试";
            // An ApiException supplies its own text. A MyException keeps the default network text
            // only for the five listed codes (for example TIMEOUT_ERROR) and gets an empty string
            // for any other code. Every other exception type also gets an empty string.
            if (e instanceof ApiException) {
                msg = ((ApiException) e).getMsg();
            } else if (e instanceof MyException) {
                int code = ((MyException) e).getCode();
                switch (code) {
                    case ExceptionEngine.CONNECT_ERROR:
                    case ExceptionEngine.TIMEOUT_ERROR:
                    case ExceptionEngine.NETWORK_ERROR:
                    case ExceptionEngine.HTTP_ERROR:
                    case ExceptionEngine.UNKNOWN:
                        break;
                    default:
                        msg = "";
                        break;
                }
            } else {
                msg = "";
            }
            // The empty string is still passed on; showDialog shows every message as a toast
            // through showMsg and does not use the button text.
            showDialog(msg, "我知道了");
        }
    }

    /**
     * Position in the permission array for the chain in progress. It is shared by every call, so a
     * second requestPermissions started before a chain ends continues from this position instead
     * of from zero.
     */
    private int index = 0;

    /**
     * 申请权限
     * @param onPermissionGranted 权限申请结果
     * @param permission 权限列表
     */
    @Override
    public void requestPermissions(final OnPermissionGranted onPermissionGranted, final String... permission) {
        // Each step asks for one permission through reqeustPermission and recurses on the reply.
        // With permissions A and B both answered with state 1, index goes from 0 to 1 to 2, and
        // the third call reaches the else branch.
        if (index < permission.length) {
            reqeustPermission(new requestPermissionListener() {
                @Override
                public void onNext(String name, int state) {
                    permissionStatus.add(state);
                    // Any state other than 1 ends the chain here: index and the recorded states
                    // are reset, and onAllGranted is not called.
                    if(state == 1){
                        index = index + 1;
                        requestPermissions(onPermissionGranted,permission);
                    }else{
                        index = 0;
                        permissionStatus.clear();
                    }
                }

                @Override
                public void onComplet() {
                    Log.e("tag","tag");
                }
            },permission[index]);
        }else{
            // At the end of the list, index returns to 0 and the recorded states are cleared, so
            // the next chain starts fresh.
            index = 0;
            // Only recorded states 2 and 3 block the callback here; the values are whatever
            // reqeustPermission reported.
            if(!permissionStatus.contains(2) && !permissionStatus.contains(3)){
                onPermissionGranted.onAllGranted();
            }
            permissionStatus.clear();
        }
    }


    //去应用设置页面
    public static void toSelfSetting() {
        // The method is static and starts the activity from the application context, hence
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity outside an
        // activity context.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 on, the standard app-details settings action is used with a package: URI. At
        // API 8 and below, the settings app's InstalledAppDetails screen is opened by class name,
        // with the package passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", MyApplication.getContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", MyApplication.getContext().getPackageName());
        }
        MyApplication.getContext().startActivity(intent);
    }


    /**
     * 显示提示信息
     * @param tips 提示文字
     * @param btnStr 按钮文字
     */
    @Override
    public void showDialog(String tips, String btnStr) {
        showMsg(tips);
    }

    /**
     * 显示不可关闭的提示信息
     * @param tips
     * @param btnStr
     */
    @Override
    public void showNoCloseDialog(String tips, String btnStr) {
    }

    //隐藏输入法
    public void hidden(EditText editText) {
        // Hiding needs the window token of the view bound to the input method, which is taken from
        // editText.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //与输入法绑定的view
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //显示加载进度条
    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    //结束加载进度条
    @Override
    public void hideLoading() {
        // The isShowing check means calling this when nothing is shown does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //重新登陆
    @Override
    public void reLogin(boolean dialogShow) {
        hideLoading();
        // The saved token is removed in both cases. Only when dialogShow is false is LoginActivity
        // opened; otherwise the user just sees a toast.
        removeToken();
        if (dialogShow) {
            showMsg("您的账号已在其它设备登录，请重新登录");
        } else {
            startActivity(LoginActivity.class);
        }
    }

    /**
     * 图片预览封装
     */
    protected BGANinePhotoLayout mCurrentClickNpl = null;

    public void photoPreviewWrapper(boolean showSave, String path) {
        // Saved images go to an Images folder on external storage; an exception while creating it
        // is only logged, and the preview still opens.
        File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Images");
        try {
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        MyPhotoPreviewActivity.IntentBuilder photoPickerPreviewIntentBuilder = new MyPhotoPreviewActivity.IntentBuilder(this);
        photoPickerPreviewIntentBuilder.saveImgDir(downloadDir);
        photoPickerPreviewIntentBuilder.previewPhoto(path); // 当前预览的图片路径
        photoPickerPreviewIntentBuilder.setShowSave(showSave);
        startActivity(photoPickerPreviewIntentBuilder.build());
    }

    public void photoPreviewWrapper(boolean showSave) {
        // Needs the nine-photo layout set through setmCurrentClickNpl; without one, nothing is
        // opened.
        if (mCurrentClickNpl == null) {
            return;
        }
        File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Images");
        try {
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        // With one image, only the clicked item is previewed. With several, all images open at the
        // clicked position. With zero items, no photo is given to the builder, but the preview
        // activity is still started.
        MyPhotoPreviewActivity.IntentBuilder photoPickerPreviewIntentBuilder = new MyPhotoPreviewActivity.IntentBuilder(this);
        photoPickerPreviewIntentBuilder.saveImgDir(downloadDir);

        // 图片预览
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            photoPickerPreviewIntentBuilder.previewPhoto(mCurrentClickNpl.getCurrentClickItem()); // 当前预览的图片路径
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            photoPickerPreviewIntentBuilder.previewPhotos(mCurrentClickNpl.getData()) // 所有图片
                    .currentPosition(mCurrentClickNpl.getCurrentClickItemPosition()); // 当前预览图片的索引
        }
        photoPickerPreviewIntentBuilder.setShowSave(showSave);
        startActivity(photoPickerPreviewIntentBuilder.build());
    }

    /**
     * 获取token
     *
     * @return token,没有时返回空字符串
     */
    public String getToken() {
        // The store is read twice, and a null from SP becomes an empty string, so callers get no
        // null from this method.
        return SP.getInstance("user", MyApplication.getContext()).getString("token") == null ? "" : SP.getInstance("user", MyApplication.getContext()).getString("token");
    }


    public String getPhone() {
        return SP.getInstance("user", MyApplication.getContext()).getString("phone") == null ? "" : SP.getInstance("user", MyApplication.getContext()).getString("phone");
    }

    /**
     * Only the token is removed; the phone number and user id stay saved.
     */
    private void removeToken() {
        SP.getInstance("user", MyApplication.getContext()).remove("token");
    }

    public String getSavedUserId() {
        return SP.getInstance("user", MyApplication.getContext()).getString("user_id") == null ? "" : SP.getInstance("user", MyApplication.getContext()).getString("user_id");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last TopPop from showMsg(View, String) so it does not outlive the activity,
        // then removes the activity from the manager it joined in setView.
        if (topPop != null && topPop.isShowing()) topPop.dissable();
        FinishActivityManager.getManager().finishActivity(this);
    }

    public AutoConfigDataRepository getAutoConfigDataRepository() {
        return autoConfigDataRepository;
    }

    /**
     * MyBaseFragment.setmCurrentClickNpl writes here, so a fragment's preview uses the layout
     * stored on its activity.
     */
    public void setmCurrentClickNpl(BGANinePhotoLayout mCurrentClickNpl) {
        this.mCurrentClickNpl = mCurrentClickNpl;
    }

    public BGANinePhotoLayout getmCurrentClickNpl() {
        return mCurrentClickNpl;
    }

}
