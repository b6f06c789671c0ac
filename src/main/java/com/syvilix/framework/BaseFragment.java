/*
 * Base fragment that inflates the layout id its subclass returns, passes the arguments to initData
 * in onCreate and the inflated view to setView in onViewCreated. It then calls onLazyLoad on the
 * first onResume that finds a view. The lazyLoaded flag is reset whenever a view is created, so a
 * fragment whose view is destroyed and rebuilt loads again. onPause calls unVisible every time,
 * and onDestroy drops any EventBus registration a subclass made. The startActivity helpers build
 * their intents from the activity captured in onAttach.
 */
package com.syvilix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类: 页面可见(onResume)且视图已创建后懒加载一次
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context appContext;
    //当前视图是否已懒加载
    private boolean lazyLoaded = false;

    public abstract int setLayoutResouceId();

    public abstract void initData(Bundle arguments);

    public abstract void LoadOnlyOnceData();

    public abstract void onLazyLoad();

    public abstract void setView(View view);

    public abstract void unVisible();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is set only here, so the startActivity helpers need the fragment to be
        // attached first; a host context that is not an Activity makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(setLayoutResouceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoaded = false;
        setView(view);
    }

    //ViewPager适配器只让当前页进入resumed状态
    @Override
    public void onResume() {
        super.onResume();
        if (!lazyLoaded && getView() != null) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unVisible();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(mActivity, clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
