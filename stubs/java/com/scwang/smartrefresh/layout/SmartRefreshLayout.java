// Stand-in for SmartRefreshLayout 1.x: wraps its content (and a ClassicsFooter below it); a pull down refreshes, a pull up or scrolling to the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private OnMultiPurposeListener mListener;
    private ClassicsFooter mFooter;
    private View mContent;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsFooter) {
                mFooter = (ClassicsFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mContent != null) {
            LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            mContent.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (y > oldY && !v.canScrollVertically(1)) {
                    loadMore();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mContent != null) {
            float dy = event.getY() - mDownY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
            // No header follows the finger in this stub: a refresh fires only on release, after a
            // downward move of more than four touch slops with the content at its top, unlike
            // SmartRefreshLayout, which drags and animates a header.
            if (dy > slop && !mContent.canScrollVertically(-1)) {
                refresh();
            } else if (dy < -slop && !mContent.canScrollVertically(1)) {
                loadMore();
            }
        }
        return super.dispatchTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private void refresh() {
        mRefreshing = true;
        mLoading = false;
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (mLoading || mRefreshing || mNoMoreData) {
            return;
        }
        mLoading = true;
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /** Refreshes as a pull down would, on the next main-loop turn (after the caller has set its listener). */
    public boolean autoRefresh() {
        new Handler(Looper.getMainLooper()).post(this::refresh);
        return true;
    }

    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mListener = listener;
    }

    /** Nothing to set: the footer here always sits right under the content. */
    public void setEnableFooterFollowWhenNoMoreData(boolean enabled) {
    }

    public void finishRefresh() {
        mRefreshing = false;
    }

    /**
     * The success flag is ignored here, while the library shows a failed state on the footer when
     * it is false.
     */
    public void finishLoadMore(boolean success) {
        mLoading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        mLoading = false;
        setNoMoreData(true);
    }

    /** No more data stops load-more (and shows the footer) until set back to false. */
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setNoMoreData(noMoreData);
        }
        return this;
    }
}
