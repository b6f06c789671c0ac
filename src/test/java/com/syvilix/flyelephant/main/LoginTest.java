/*
 * Drives the login, password-change, agreement and logout flows through real activities against
 * the shared server. The tests check toasts, popup messages, dialogs and the stored login. Before
 * each test, a TestScheduler is installed as the RxJava computation scheduler and removed
 * afterwards, so the countdowns move only when a test advances them. The server's last issued code
 * for a phone lets tests finish the sms steps. Server state is shared between tests, and some
 * tests change it, such as PHONE2's password.
 */
package com.syvilix.flyelephant.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.utils.UserUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** Resume at start, log in by code or password, change password, agreement pages, log out. */
public class LoginTest extends AppTest {
    /**
     * Account used for sms login and password changes, so PHONE's password stays fixed for the
     * other tests.
     */
    private static final String PHONE2 = "13800000002";
    /** Clock of the code countdowns, so none ticks on into another test. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void virtualClock() {
        // Routes every request for the computation scheduler to the virtual clock, so timers on it
        // move only when the test triggers or advances that clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    /** Lets the screens' last network answers land in this test rather than in the next one. */
    @After
    public void settle() throws InterruptedException {
        // Five rounds of a 100 ms sleep followed by an idle give background responses about half a
        // second to post and run on the main looper.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null restores RxJava's default computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void resumeSavedSessionOnSchoolTab() {
        MainActivity main = startLoggedIn();
        // The main pager must open on index 2, and the student name must later arrive from the
        // server.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.tab_main_viewpager)).getCurrentItem());
        waitFor(() -> "乐乐".equals(text(main, R.id.tv_stuname)));
    }

    @Test
    public void startWithoutLoginOrWithRefusedTokenGoesToLogin() {
        // Runs once with no stored login, then again with a stored token the server refuses; both
        // runs must end on the login screen.
        startLoggedOut();
        UserUtils.setIsLogin(true);
        UserUtils.setUserToken("refused");
        UserUtils.setTokenType("student");
        startLoggedOut();
    }

    @Test
    public void loginBySmsCode() {
        LoginActivity login = startLoggedOut();
        TextView verfy = login.findViewById(R.id.btn_verfy);
        // The code button checks in order: an empty phone, a 10-digit number, then an unregistered
        // number, after which the button is still enabled.
        click(verfy);
        waitForToast("手机号不能为空");
        type(login, R.id.et_phone, "1380000000");
        click(verfy);
        waitForToast("手机号格式异常，请检查后重试");
        type(login, R.id.et_phone, "13900000000");
        click(verfy);
        waitForToast("该手机号未注册");
        assertTrue(verfy.isEnabled());
        type(login, R.id.et_phone, PHONE2);
        click(verfy);
        // Success shows in a popup window rather than a Toast, which pop reads.
        waitFor(() -> "发送成功".equals(pop()));
        // triggerActions runs the first tick at virtual time 0, showing 60; 59 more seconds bring
        // the label to 1, and the 60th second restores the label and enables the button again.
        clock.triggerActions();
        waitFor(() -> "重新获取(60)".equals(verfy.getText().toString()) && !verfy.isEnabled());
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        waitFor(() -> "重新获取(1)".equals(verfy.getText().toString()) && !verfy.isEnabled());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitFor(() -> "获取验证码".equals(verfy.getText().toString()) && verfy.isEnabled());
        View go = login.findViewById(R.id.btn_login);
        click(go);
        waitForToast("验证码不能为空");
        type(login, R.id.et_code, "12345");
        click(go);
        waitForToast("请输入6位验证码");
        String code = server.lastCode(PHONE2);
        // Only the first digit of the real code changes: a leading 1 becomes 2 and anything else
        // becomes 1, so 123456 becomes 223456, keeping the length right but the code wrong.
        type(login, R.id.et_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(go);
        waitForToast("验证码错误或已失效");
        type(login, R.id.et_code, code);
        click(go);
        next(MainActivity.class);
        assertEquals("登录成功", pop());
        assertEquals(PHONE2, UserUtils.getPhone());
        assertEquals("student", UserUtils.getTokenType());
        assertFalse(UserUtils.getUserToken().isEmpty());
        // A fresh start from the splash screen must skip login and reach the main screen with the
        // stored session.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(3000);
        next(MainActivity.class);
    }

    @Test
    public void loginByPassword() {
        LoginActivity login = startLoggedOut();
        View pwdRow = login.findViewById(R.id.li_pwd), codeRow = login.findViewById(R.id.li_verfycode);
        // tv_pwd switches between the password row and the code row, and its label names the other
        // mode.
        click(login.findViewById(R.id.tv_pwd));
        assertEquals("验证码登录", text(login, R.id.tv_pwd));
        assertTrue(pwdRow.isShown() && !codeRow.isShown());
        click(login.findViewById(R.id.tv_pwd));
        assertEquals("密码登录", text(login, R.id.tv_pwd));
        assertTrue(!pwdRow.isShown() && codeRow.isShown());
        passwordLogin(login, PHONE, "");
        waitForToast("密码不能为空");
        passwordLogin(login, PHONE, PASSWORD + "x");
        waitForToast("账号或密码错误");
        // With the server's schools entry removed, the requests that read it fail even with the
        // right password; failing waits for the error toast and puts the entry back, and the
        // loading dialog must then be closed.
        failing("schools", () -> passwordLogin(login, PHONE, PASSWORD));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        passwordLogin(login, PHONE, PASSWORD);
        next(MainActivity.class);
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        LoginActivity login = startLoggedOut();
        // Suffixes from System.nanoTime keep the passwords from repeating ones left in the shared
        // server state.
        String old = "old" + System.nanoTime() % 100000000, neu = "new" + System.nanoTime() % 100000000;
        // Setting old and then new lets the test show that old is rejected afterwards.
        changePwd(login, old);
        changePwd(login, neu);
        passwordLogin(login, PHONE2, old);
        waitForToast("账号或密码错误");
        passwordLogin(login, PHONE2, neu);
        next(MainActivity.class);
    }

    @Test
    public void changePasswordChecksInOrder() {
        click(startLoggedOut().findViewById(R.id.tv_changepwd));
        ChangePwdActivity change = next(ChangePwdActivity.class);
        assertEquals("修改密码", text(change, R.id.tv_title));
        // Each row holds a phone, code, password, confirmation and the expected toast. Row 7 fails
        // on the mismatch even though its six-letter passwords are also too short, so matching is
        // checked before length. The last row passes those checks and fails on the code 000000.
        String[][] steps = {{"", "", "", "", "手机号不能为空"}, {"12345678901", "", "", "", "手机号格式异常，请检查后重试"},
                {PHONE2, "", "", "", "验证码不能为空"}, {PHONE2, "12345", "", "", "请输入6位验证码"},
                {PHONE2, "123456", "", "", "密码不能为空"}, {PHONE2, "123456", "abcdefgh", "", "请输入确认密码"},
                {PHONE2, "123456", "abcdef", "abcdeg", "两次输入密码不一致，请重试"},
                {PHONE2, "123456", "abcdef", "abcdef", "密码长度为8-16位，请重试"},
                {PHONE2, "000000", "abcdefgh", "abcdefgh", "验证码错误或已失效"}};
        for (String[] s : steps) {
            type(change, R.id.et_phone, s[0]);
            type(change, R.id.et_code, s[1]);
            type(change, R.id.et_pwd, s[2]);
            type(change, R.id.et_confirmpwd, s[3]);
            click(change.findViewById(R.id.btn_changepwd));
            waitForToast(s[4]);
        }
    }

    @Test
    public void agreementAndPrivacyPages() {
        LoginActivity login = startLoggedOut();
        web(login, R.id.tv_protocol, "用户协议", "https://www.app-site.example/studentAgreement.htm");
        web(login, R.id.tv_privacy, "隐私政策", "https://www.app-site.example/studentPrivacyAgreement.htm");
        // The main screen's user-centre entries open the same titles on a different host.
        MainActivity main = startLoggedIn();
        web(main, R.id.li_protol, "用户协议", "https://www.app.example/studentAgreement.htm");
        web(main, R.id.li_private, "隐私政策", "https://www.app.example/studentPrivacyAgreement.htm");
    }

    @Test
    public void logOutFromUserCentre() {
        MainActivity main = startLoggedIn();
        // The cancel button closes the dialog, keeps the login and starts no activity.
        click(main.findViewById(R.id.btn_logout));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要注销吗？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("取消", ((TextView) ask.findViewById(R.id.btn_left)).getText().toString());
        click(ask.findViewById(R.id.btn_left));
        assertFalse(ask.isShowing());
        assertTrue(UserUtils.isLogin());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The confirm button opens the login screen and clears the flag and token, while the next
        // launch still fills in the last phone.
        click(main.findViewById(R.id.btn_logout));
        ask = ShadowDialog.getLatestDialog();
        assertEquals("退出", ((TextView) ask.findViewById(R.id.btn_right)).getText().toString());
        click(ask.findViewById(R.id.btn_right));
        next(LoginActivity.class);
        assertFalse(UserUtils.isLogin());
        assertEquals("", UserUtils.getUserToken());
        assertEquals(PHONE, text(startLoggedOut(), R.id.et_phone));
    }

    /**
     * Starts from the splash screen with no accepted login and expects the login screen after the
     * 3000 ms idle.
     */
    private static LoginActivity startLoggedOut() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(3000);
        return next(LoginActivity.class);
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String pop() {
        // Returns the message text of the latest popup window, or null if none has been shown;
        // earlier popups are not seen.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : ((TextView) p.getContentView().findViewById(R.id.txtToastMessage)).getText().toString();
    }

    private static void passwordLogin(LoginActivity login, String phone, String pwd) {
        // Switches to password mode only when getLoginType is 0, so repeated calls do not toggle
        // back to code mode.
        if (login.getLoginType() == 0) click(login.findViewById(R.id.tv_pwd));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        click(login.findViewById(R.id.btn_login));
    }

    /** From the login screen: tv_changepwd, a code for PHONE2, the new password twice, back at login. */
    private static void changePwd(LoginActivity login, String pwd) {
        click(login.findViewById(R.id.tv_changepwd));
        ChangePwdActivity change = next(ChangePwdActivity.class);
        type(change, R.id.et_phone, PHONE2);
        View verfy = change.findViewById(R.id.btn_verfy);
        click(verfy);
        // Waiting for the disabled button shows the code was sent before it is read from the
        // server.
        waitFor(() -> !verfy.isEnabled());
        assertEquals("发送成功", pop());
        type(change, R.id.et_code, server.lastCode(PHONE2));
        type(change, R.id.et_pwd, pwd);
        type(change, R.id.et_confirmpwd, pwd);
        click(change.findViewById(R.id.btn_changepwd));
        // The change screen finishes itself on success while the login screen below it stays open,
        // so later passwordLogin calls reuse that login screen.
        waitFor(change::isFinishing);
        assertEquals("修改成功，请重新登录", pop());
        assertFalse(login.isFinishing());
    }

    private static void web(Activity from, int id, String title, String url) {
        click(from.findViewById(id));
        WebActivity web = next(WebActivity.class);
        assertEquals(title, text(web, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
