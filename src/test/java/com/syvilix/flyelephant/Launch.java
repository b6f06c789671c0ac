/*
 * Launches the splash screen under the shared test setup and waits for the login screen. It then
 * prints the screen's class name, followed by each visible non-empty text or hint in view-tree
 * order.
 */
package com.syvilix.flyelephant;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilix.flyelephant.main.LoginActivity;
import com.syvilix.flyelephant.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start command of the README: launches SplashActivity and prints the screen it reaches and its texts. */
public class Launch extends AppTest {
    @Test
    public void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's virtual clock by 3000 ms, so any delayed start from the
        // splash screen runs.
        idleFor(3000);
        Activity screen = next(LoginActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, and an empty TextView prints its hint instead.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
