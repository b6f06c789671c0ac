/*
 * A full-width, non-focusable popup that shows one line of text from layout_toast at 60 dp high
 * and closes itself two seconds after showAtLocation. The constructor inflates the view once, and
 * setMessage fills the text and reapplies the content and size settings, so the text can change
 * later. showAtLocation stores a new Handler and Runnable in popHandler and runnable, and dissable
 * uses them to cancel the pending close before dismissing.
 */
package com.syvilix.flyelephant.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvilix.flyelephant.R;

import io.reactivex.disposables.Disposable;

public class TopPop extends PopupWindow {
    Handler popHandler;
    Runnable runnable;
    //上下文
    private Context mContext;
    private Disposable mdDisposable;
    //pop布局
    private View mPopView;
    //内容TextView
    private TextView textView;

    public TopPop(final Context context, String s) {
        //初始化
        this.mContext = context;
        mPopView = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        textView = mPopView.findViewById(R.id.txtToastMessage);
        //设置内容
        setMessage(s);
        //设置动画
        this.setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * 设置内容
     *
     * @param s 文字内容
     */
    public void setMessage(String s) {
        textView.setText(s);
        //设置PopupWindow的View
        this.setContentView(mPopView);
        //设置其宽度属性、高度属性
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(dip2px(mContext, 60));
        //不获取焦点
        this.setFocusable(false);
        //背景透明
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //dp转px
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 1.33 gives
        // 79.8 + 0.5 = 80.3, which becomes 80.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //popup自动弹回
        popHandler = new Handler();
        // Each call replaces popHandler and runnable, so dissable can cancel only the most
        // recently posted close.
        popHandler.postDelayed(runnable = new Runnable() {
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    public void dissable() {
        if (popHandler != null && runnable != null)
            popHandler.removeCallbacks(runnable);
        dismiss();
    }
}
