/*
 * Base activity that fixes the start-up order in onCreate: initParams gets the intent extras, then
 * the layout from bindLayout is set, then setView and doBusiness run with the views in place. It
 * also asks for one runtime permission at a time, keeping the listener in a field until the
 * system's result arrives and turning that result into a state code for it. When destroyed, it
 * unregisters the activity from the default EventBus if it was registered.
 */
package com.syvilix.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity基类: initParams -> setContentView -> setView -> doBusiness
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 0x101;

    //权限申请结果: state 1 已授权, 2 被拒绝, 3 被拒绝且不再询问
    public interface requestPermissionListener {
        void onNext(String name, int state);

        void onComplet();
    }

    private requestPermissionListener permissionListener;

    public abstract int bindLayout();

    public abstract void initParams(Bundle bundle);

    public abstract void setView(Bundle savedInstanceState);

    public abstract void doBusiness(Context mContext);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so subclasses must not touch views here; the extras may be
        // null when the intent carried none.
        initParams(getIntent().getExtras());
        setContentView(bindLayout());
        setView(savedInstanceState);
        doBusiness(this);
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    //申请单个权限, 结果通过onNext回调一次
    public void reqeustPermission(requestPermissionListener listener, String permission) {
        // If the permission is already granted, both callbacks run at once, with no system dialog
        // and no listener stored.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onNext(permission, 1);
            listener.onComplet();
            return;
        }
        // Only one pending request is remembered; a second call before the result arrives replaces
        // the first listener, which then gets no callback.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no waiting listener, are ignored; the
        // permissions array is empty when the request was interrupted.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionListener == null || permissions.length == 0) {
            return;
        }
        requestPermissionListener listener = permissionListener;
        // Cleared before calling back, so a listener that asks again from inside its callback can
        // store itself anew.
        permissionListener = null;
        String name = permissions[0];
        int state;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            state = 1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, name)) {
            state = 2;
        } else {
            state = 3;
        }
        listener.onNext(name, state);
        listener.onComplet();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here means subclasses that register with EventBus need not do so again in
        // their own onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
