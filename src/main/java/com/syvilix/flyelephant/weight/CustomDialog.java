/*
 * Confirm dialog that keeps the title, content, button texts and click listeners passed to the
 * constructor and applies them to the inflated layout in onCreate. The buttons get the caller's
 * listeners directly, so the dialog neither dismisses itself nor adds any behaviour of its own to
 * a click.
 */
package com.syvilix.flyelephant.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvilix.flyelephant.R;

/**
 * Confirm dialog: a title, an optional content line (hidden when empty) and two buttons whose
 * listeners decide themselves whether to dismiss.
 */
public class CustomDialog extends Dialog {

    private String title;
    private String content;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private String leftText;
    private String rightText;

    public CustomDialog(Context context, String title, String content, View.OnClickListener leftListener,
                        View.OnClickListener rightListener, String leftText, String rightText) {
        super(context, R.style.Dialog);
        this.title = title;
        this.content = content;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        // TextUtils.isEmpty treats null and the empty string alike, and GONE removes the line from
        // the layout instead of leaving a blank gap.
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        TextView btnLeft = findViewById(R.id.btn_left);
        btnLeft.setText(leftText);
        // Listeners receive the clicked button, not the dialog, so to close it they must hold
        // their own reference and call dismiss.
        btnLeft.setOnClickListener(leftListener);
        TextView btnRight = findViewById(R.id.btn_right);
        btnRight.setText(rightText);
        btnRight.setOnClickListener(rightListener);
    }
}
