/*
 * Shows a bottom-anchored, full-width dialog holding a one-column wheel over the given strings,
 * and reports the chosen index and string. The constructor stores the array and sizes the window,
 * and onCreate builds the picker through init. The wheel listener records the current position in
 * curIndex. Confirm reads datas at that position, hands the index and string to the
 * OnSelectedLitener and closes the dialog.
 */
package com.syvilix.flyelephant.weight;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.syvilix.flyelephant.R;
import com.syvilix.framework.util.DeviceUtils;

public class SingleSelectorDialog extends Dialog {


    private Activity context;
    private OnSelectedLitener onSelectedLitener;
    private View view;
    private TextView btnCancel;
    private TextView btnConfirm;
    String[] datas;
    /**
     * This value starts at 0 and changes only when onWheeled fires, and confirm uses whatever it
     * holds. With an empty array, that lookup throws ArrayIndexOutOfBoundsException.
     */
    private int curIndex=0;
    public SingleSelectorDialog(Activity context,String[] datas,OnSelectedLitener onSelectedLitener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.onSelectedLitener = onSelectedLitener;
        this.datas = datas;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        //去掉这句， 设置background 时，4个角不是纯圆角
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        //布局填充整个屏幕宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //布局的高度根据里面的内容适当的高
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so only the two buttons dismiss the dialog.
        this.setCancelable(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_selector, null);
        btnCancel = view.findViewById(R.id.nest_back);
        btnConfirm = view.findViewById(R.id.nest_confirm);
        final SinglePicker picker = new SinglePicker(context, datas);
        picker.setLineVisible(true);
        picker.setUseWeight(true);
        picker.setDividerRatio(0);
        picker.setDividerColor(Color.parseColor("#F0F0F0"));
        picker.setTextSize(18);
        // dip2px converts 20 dp into pixels for the device's screen density.
        picker.setTextPadding(DeviceUtils.dip2px(context,20));
        picker.setTextColor(0xFF335FFF);
        // With cycling off, the wheel stops at the first and last items instead of wrapping
        // around.
        picker.setCycleDisable(true);
        picker.setOnWheelListener(new SinglePicker.OnWheelListener<String>() {
            @Override
            public void onWheeled(int index, String item) {
                curIndex = index;
            }
        });
        ViewGroup viewGroup = view.findViewById(R.id.wheelview_container);
        viewGroup.addView(picker.getContentView());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read from the same array the picker shows, so the string matches
                // the selected wheel row.
                String result = datas[curIndex];
                onSelectedLitener.onSelected(curIndex,result);
                dismiss();

            }
        });
        setContentView(view);
    }


    /**
     * The callback receives both the position in datas and the string found there.
     */
    public interface OnSelectedLitener {
        void onSelected(int index,String result);

    }
}
