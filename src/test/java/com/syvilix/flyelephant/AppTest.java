package com.syvilix.flyelephant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.syvilix.flyelephant.main.MainActivity;
import com.syvilix.flyelephant.main.SplashActivity;
import com.syvilix.flyelephant.main.entity.BaseRes;
import com.syvilix.flyelephant.main.entity.LoginResEntity;
import com.syvilix.flyelephant.utils.UserUtils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the backend stand-in, started once for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "parent123";

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = StubServer.start(0);
        System.setProperty("flyelephant.server", server.url());
    }

    /** Runs the main looper until the condition holds, giving the app's network threads time. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the next activity the app starts, and creates it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs action while the server lacks its state's key, so the requests that read it fail, and waits for the app's error message. */
    protected static void failing(String key, Runnable action) {
        JsonElement saved;
        synchronized (server) {
            saved = server.state().remove(key);
        }
        try {
            ShadowToast.reset();
            action.run();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            synchronized (server) {
                server.state().add(key, saved);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own api service, stores the login as LoginActivity does. */
    protected static void saveLogin() {
        HashMap<String, String> body = new HashMap<>();
        body.put("account", PHONE);
        body.put("passWord", PASSWORD);
        body.put("code", "");
        body.put("registrationId", "");
        BaseRes<LoginResEntity> res = MyApplication.apiService.login(body).blockingFirst();
        UserUtils.setIsLogin(true);
        UserUtils.setPhone(PHONE);
        UserUtils.setUserToken(res.getData().getToken());
        UserUtils.setTokenType(res.getData().getTokenType());
    }

    /** Starts the app from its launcher with a stored login and returns the main screen it reaches. */
    protected static MainActivity startLoggedIn() {
        saveLogin();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(3000);
        return next(MainActivity.class);
    }
}
