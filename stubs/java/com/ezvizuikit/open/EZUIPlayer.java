// Stand-in for the Ezviz EZUIKit EZUIPlayer: a player view without a stream decoder; it checks the kit, token and ezopen URL and reports through the callback.
package com.ezvizuikit.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class EZUIPlayer extends RelativeLayout {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PLAY = 3;
    public static final int STATUS_PAUSE = 4;

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    private final TextView surface;
    private View loadingView;
    private EZUIPlayerCallBack callBack;
    private String url;
    private float ratio;
    private int status = STATUS_INIT;
    private final Runnable opener = this::open;

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new TextView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Width to height ratio used when setSurfaceSize is given a height of 0; ignored when not positive. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSurfaceSize(int width, int height) {
        if (height == 0 && ratio > 0) {
            height = (int) (width / ratio);
        }
        surface.setLayoutParams(new LayoutParams(width, height == 0 ? LayoutParams.WRAP_CONTENT : height));
    }

    /** Shown while a play attempt is opening the stream. */
    public void setLoadingView(View loadingView) {
        if (this.loadingView != null) {
            removeView(this.loadingView);
        }
        this.loadingView = loadingView;
        loadingView.setVisibility(GONE);
        addView(loadingView);
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUrl(String url) {
        this.url = url;
        status = STATUS_INIT;
        // The URL is shown as text in this stub, while the EZUIKit player decodes and renders the
        // camera stream in this view.
        surface.setText(url);
        if (callBack != null) {
            callBack.onPrepared();
        }
    }

    public void startPlay() {
        if (status == STATUS_START || status == STATUS_PLAY) {
            return;
        }
        status = STATUS_START;
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        post(opener);
    }

    private void open() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        String error = null;
        if (EZUIKit.appKey == null || EZUIKit.appKey.isEmpty()) {
            error = "EZUIKit not initialised with an app key";
        } else if (EZUIKit.accessToken == null || EZUIKit.accessToken.isEmpty()) {
            error = "no access token";
        } else if (url == null || !url.startsWith("ezopen://")) {
            error = "not an ezopen URL: " + url;
        }
        // Success here rests only on the app key, token and URL checks, and no stream is opened,
        // so onVideoSizeChange, onPlayTime and onPlayFinish are never called, unlike EZUIKit,
        // which reports them during playback.
        status = error == null ? STATUS_PLAY : STATUS_STOP;
        if (callBack == null) {
            return;
        }
        if (error == null) {
            callBack.onPlaySuccess();
        } else {
            callBack.onPlayFail(new EZUIError(error));
        }
    }

    public void pausePlay() {
        if (status == STATUS_PLAY) {
            status = STATUS_PAUSE;
        }
    }

    public void stopPlay() {
        removeCallbacks(opener);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        status = STATUS_STOP;
    }

    public void releasePlayer() {
        stopPlay();
        callBack = null;
    }

    public int getStatus() {
        return status;
    }
}
