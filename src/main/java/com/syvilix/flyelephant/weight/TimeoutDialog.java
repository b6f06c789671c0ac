/*
 * Dialog with two buttons that call the listener's onRecollect or onReturn. It never dismisses
 * itself, so the listener has to do that. The listener is set separately through setDialogListener
 * and can be set or replaced at any time, because each click reads the field when it happens.
 */
package com.syvilix.flyelephant.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syvilix.flyelephant.R;

/**
 * Shown when face detection times out: "recollect" or "return", reported to the listener, which
 * dismisses the dialog itself.
 */
public class TimeoutDialog extends Dialog {

    private OnTimeoutDialogClickListener listener;

    public TimeoutDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timeout);
        findViewById(R.id.btn_recollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing and the dialog stays open.
                if (listener != null) listener.onRecollect();
            }
        });
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onReturn();
            }
        });
    }

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }
}
