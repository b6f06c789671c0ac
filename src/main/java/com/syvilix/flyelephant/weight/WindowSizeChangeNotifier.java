package com.syvilix.flyelephant.weight;

/**
 * Holds the callback type for window size changes (PlayVideoActivity implements it).
 */
public class WindowSizeChangeNotifier {

    public interface OnWindowSizeChangedListener {
        void onWindowSizeChanged(int w, int h, int oldw, int oldh);
    }
}
