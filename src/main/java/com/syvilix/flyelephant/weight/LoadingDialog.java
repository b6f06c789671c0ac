package com.syvilix.flyelephant.weight;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.syvilix.flyelephant.R;

/**
 * Spinner shown while a request runs. Being a Dialog, dismiss may be called from any thread.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
