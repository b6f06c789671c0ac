// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: a footer line shown only once there is no more data.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ClassicsFooter extends TextView {
    private boolean mNoMoreData;

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("没有更多数据了");
        setVisibility(GONE);
    }

    /** Also sets the state of the enclosing layout, so false lets load-more run again. */
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            setVisibility(noMoreData ? VISIBLE : GONE);
            if (getParent() instanceof SmartRefreshLayout) {
                ((SmartRefreshLayout) getParent()).setNoMoreData(noMoreData);
            }
        }
        return true;
    }
}
