/*
 * Shows the collected face photo under a fixed success title. The photo comes as a base64 string
 * held by IntentUtils, and either back control closes the screen.
 */
package com.syvilix.flyelephant.face;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.base.MyBaseActivity;

/**
 * Shown after the attendance photo is stored: the collected face (base64 handed over through
 * IntentUtils) and a button back. The caller has already closed itself ("destroyType").
 */
public class CollectionSuccessActivity extends MyBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_collection_success;
    }

    @Override
    public void initParams(Bundle bundle) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_title)).setText("采集成功");
        // When IntentUtils holds no image, the photo view keeps its layout default and only the
        // title and buttons do anything.
        String base64 = IntentUtils.getInstance().getBitmap();
        if (base64 != null) {
            // The string is decoded with Base64.DEFAULT. BitmapFactory then builds the bitmap from
            // the whole byte array.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        // The title-bar arrow and the return button share this one listener, so both simply finish
        // the screen.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(back);
        findViewById(R.id.btn_return).setOnClickListener(back);
    }

    @Override
    public void doBusiness(Context mContext) {
    }
}
