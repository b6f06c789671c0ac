/*
 * Bottom sheet dialog whose window the constructor pins to the bottom of the screen at full width,
 * with the height of its content and no decor padding, before the dialog is shown. onCreate
 * inflates the layout. Each of the two choice rows calls dismiss and then the matching listener
 * method, while the cancel row only dismisses.
 */
package com.syvilix.flyelephant.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvilix.flyelephant.R;

/**
 * Bottom sheet with "take photo", "choose from album" and cancel; a choice dismisses the sheet
 * and is then reported to the listener.
 */
public class ButtomDialog extends Dialog {

    private OnSelectedLitener onSelectedLitener;

    /**
     * onSelectedLitener must not be null, since both choice clicks call it without a check.
     */
    public ButtomDialog(Context context, OnSelectedLitener onSelectedLitener) {
        super(context, R.style.Dialog);
        this.onSelectedLitener = onSelectedLitener;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor view's padding lets the content reach the edges of the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buttom);
        findViewById(R.id.tv_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so the sheet is already closing even if the callback
                // starts another screen or throws.
                dismiss();
                onSelectedLitener.onTake();
            }
        });
        findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSelectedLitener.onSelect();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnSelectedLitener {
        void onTake();

        void onSelect();
    }
}
