/*
 * Robolectric tests of the account flows: routing on the start screen, registration with an SMS
 * code and a club, login, password reset, choosing a club, logout and token expiry. Each test
 * drives real activities through the JobTestBase helpers against the test server. Results are
 * passed between screens by hand with shadowOf(...).receiveResult, because Robolectric records
 * started Intents instead of running the target screens. Time is controlled by a MovableClock
 * returned from clock().
 */
package cn.net.evvotor.scu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.controller.AccountController;
import cn.net.evvotor.scu.jpush.JPushProcess;
import cn.net.evvotor.scu.ui.activities.ForgetPwActivity;
import cn.net.evvotor.scu.ui.activities.LoginActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.MemberSaleActivity;
import cn.net.evvotor.scu.ui.activities.RegisterSuccessActivity;
import cn.net.evvotor.scu.ui.activities.ResetPwActivity;
import cn.net.evvotor.scu.ui.activities.ResetPwSuccessActivity;
import cn.net.evvotor.scu.ui.activities.SelectClubActivity;
import cn.net.evvotor.scu.ui.activities.SetUserClubActivity;
import cn.net.evvotor.scu.ui.activities.SettingActivity;
import cn.net.evvotor.scu.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends JobTestBase {
    /**
     * Tests shift this clock's offset to make time pass, as the token-expiry test does.
     */
    private final MovableClock clock = new MovableClock();

    @Override
    protected Clock clock() {
        return clock;
    }

    @Test
    public void startShowsLoginWhenLoggedOutAndHomeOrClubChoiceWhenLoggedIn() {
        SplashActivity splash = launch(SplashActivity.class);
        // Advances the main looper five seconds so that any delayed work of the splash screen has
        // run before its buttons are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // While logged out, both the register and the login buttons lead to LoginActivity, and the
        // login screen offers a link to registration.
        click(splash, "注册");
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        click(splash, "登录");
        Intent login = next(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(texts(launch(LoginActivity.class, login)).contains("没有账号？去注册"));

        // An account with no club is sent to club selection, while an account with a club goes
        // straight to the home screen.
        login("13800000004");
        assertEquals(SetUserClubActivity.class.getName(), next(launch(SplashActivity.class)).getComponent().getClassName());
        // Logs out so that the second login replaces the first account.
        AccountController.getInstance().logout();
        login(MEMBER);
        assertEquals(MainActivity.class.getName(), next(launch(SplashActivity.class)).getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCodeAndClubThenLogIn() throws Exception {
        // The "reg" extra opens LoginActivity for registration, where an SMS code is required.
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("reg", true));
        type(login, R.id.edtUserName, "13800000003");
        login.findViewById(R.id.btnSendSms).performClick();
        // The send is asynchronous, so the test polls for the success toast before it fetches the
        // code with sms().
        waitFor(() -> "短信验证码已发送".equals(toast()));
        type(login, R.id.edtVerification, sms("13800000003"));
        type(login, R.id.edtPassword, "654321");
        login.findViewById(R.id.btnSubmit).performClick();
        // A newly registered account has no club yet, so submitting continues to
        // SelectClubActivity.
        Intent toClub = next(login);
        assertEquals(SelectClubActivity.class.getName(), toClub.getComponent().getClassName());

        SelectClubActivity select = launch(SelectClubActivity.class, toClub);
        click(select, "运动汇: 五四店");
        click(select, "下一步");
        Intent toResult = next(select);
        assertTrue(toResult.getBooleanExtra("isSuccess", false));

        RegisterSuccessActivity result = launch(RegisterSuccessActivity.class, toResult);
        assertTrue(texts(result).contains("注册成功"));
        assertEquals("注册", ((TextView) result.findViewById(R.id.txvTitle)).getText().toString());
        // The success screen finishes by itself. Its result code goes back to SelectClubActivity,
        // which then finishes. That screen's result Intent goes to LoginActivity, which then opens
        // the home screen.
        waitFor(result::isFinishing);
        shadowOf(select).receiveResult(toResult, shadowOf(result).getResultCode(), null);
        assertTrue(select.isFinishing());
        shadowOf(login).receiveResult(toClub, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The club chosen during registration ends up on the logged-in user.
        assertEquals("运动汇: 五四店", AccountController.getInstance().getLoginUser().getClubName());
    }

    @Test
    public void logInOpensHomeAndSetsPushAlias() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUserName, MEMBER);
        type(login, R.id.edtPassword, "123456");
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // A successful login also finishes LoginActivity.
        assertTrue(login.isFinishing());
        assertEquals("张伟", AccountController.getInstance().getLoginUser().getRealName());
        // The push alias is set in the background after login, so the test polls the stored flag
        // rather than asserting it at once.
        waitFor(() -> prefs().isJPushSetAlias());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsInWithTheNewOne() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The forgot-password link opens ForgetPwActivity, whose result later comes back to this
        // login screen.
        login.findViewById(R.id.txvForget).performClick();
        Intent toForget = next(login);
        ForgetPwActivity forget = launch(ForgetPwActivity.class, toForget);
        type(forget, R.id.edtUserName, MEMBER);
        forget.findViewById(R.id.btnSendSms).performClick();
        waitFor(() -> "短信验证码已发送".equals(toast()));
        type(forget, R.id.edtVerification, sms(MEMBER));
        click(forget, "下一步");
        Intent toReset = next(forget);
        assertEquals(ResetPwActivity.class.getName(), toReset.getComponent().getClassName());

        ResetPwActivity reset = launch(ResetPwActivity.class, toReset);
        type(reset, R.id.edtPassword, "abc789");
        reset.findViewById(R.id.txvSubmit).performClick();
        Intent toDone = next(reset);
        ResetPwSuccessActivity done = launch(ResetPwSuccessActivity.class, toDone);
        assertTrue(texts(done).contains("重置成功"));
        assertEquals("重置密码", ((TextView) done.findViewById(R.id.txvTitle)).getText().toString());
        waitFor(done::isFinishing);
        shadowOf(reset).receiveResult(toDone, shadowOf(done).getResultCode(), null);
        // Results travel back down the chain. The reset screen hands its result to the forgot
        // screen, which finishes. The forgot screen's result goes to login, which opens the home
        // screen with the new password already typed in.
        shadowOf(forget).receiveResult(toReset, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertTrue(forget.isFinishing());
        shadowOf(login).receiveResult(toForget, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("abc789", ((EditText) login.findViewById(R.id.edtPassword)).getText().toString());
    }

    @Test
    public void memberWithoutClubChoosesOne() {
        // Logs in an account that has no club yet.
        login("13800000004");
        SetUserClubActivity set = launch(SetUserClubActivity.class);
        click(set, "马术俱乐部");
        click(set, "下一步");
        assertEquals(MainActivity.class.getName(), next(set).getComponent().getClassName());
        // Choosing the equestrian club stores club type 2 on the user, and logging in again still
        // reports that club.
        assertEquals(Integer.valueOf(2), AccountController.getInstance().getLoginUser().getClubType());
        AccountController.getInstance().logout();
        login("13800000004");
        assertEquals("马术俱乐部", AccountController.getInstance().getLoginUser().getClubName());
    }

    @Test
    public void clubListThatFailsToLoadIsToldToTheMember() {
        login("13800000004");
        // Stopping the test server makes the club list request fail, and the screen reports this
        // with a network error toast.
        server.stop();
        launch(SetUserClubActivity.class);
        waitFor(() -> "网络不给力".equals(toast()));
    }

    @Test
    public void logOutReturnsToLoginAndDeletesPushAlias() {
        login(MEMBER);
        // Sets the alias directly and waits for the flag, so that the logout check starts from a
        // known set state.
        JPushProcess.setAlias(RuntimeEnvironment.getApplication());
        waitFor(() -> prefs().isJPushSetAlias());
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, "退出登录");
        Intent toLogin = started(setting);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Logout starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen is left
        // on the back stack.
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AccountController.getInstance().isLogin());
        // The alias is deleted asynchronously, hence the wait.
        waitFor(() -> !prefs().isJPushSetAlias());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        // Submit is tapped with one more field filled each time, so the error moves from field to
        // field. A null started(...) shows that no screen was opened.
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("手机号码不能为空", error(login, R.id.edtUserName));
        type(login, R.id.edtUserName, MEMBER);
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("密码不能为空", error(login, R.id.edtPassword));
        // txvSwitch shows the SMS code row, after which submit also requires a code.
        login.findViewById(R.id.txvSwitch).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lnlVerification).getVisibility());
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("短信验证码不能为空", error(login, R.id.edtVerification));
        assertNull(started(login));

        ForgetPwActivity forget = launch(ForgetPwActivity.class);
        forget.findViewById(R.id.btnSendSms).performClick();
        assertEquals("手机号码不能为空", error(forget, R.id.edtUserName));
        type(forget, R.id.edtUserName, MEMBER);
        click(forget, "下一步");
        assertEquals("短信验证码不能为空", error(forget, R.id.edtVerification));
        assertNull(started(forget));

        // ResetPwActivity launched without extras still refuses an empty password.
        ResetPwActivity reset = launch(ResetPwActivity.class);
        reset.findViewById(R.id.txvSubmit).performClick();
        assertEquals("密码不能为空", error(reset, R.id.edtPassword));
        assertNull(started(reset));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUserName, MEMBER);
        type(login, R.id.edtPassword, "000000");
        login.findViewById(R.id.btnSubmit).performClick();
        // The toast carries the error text the server returned, and no screen is opened.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertNull(started(login));
        assertFalse(AccountController.getInstance().isLogin());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("reg", true));
        type(login, R.id.edtUserName, "13900000099");
        login.findViewById(R.id.btnSendSms).performClick();
        waitFor(() -> "短信验证码已发送".equals(toast()));
        // Picks whichever of "111111" and "222222" differs from the real code. If the code is
        // 111111, "222222" is typed; otherwise "111111" is typed. The entered code is always
        // wrong.
        type(login, R.id.edtVerification, sms("13900000099").equals("111111") ? "222222" : "111111");
        type(login, R.id.edtPassword, "654321");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(started(login));
    }

    @Test
    public void expiredTokenIsRefreshedUntilThirtyDays() {
        login(MEMBER);
        // After three hours the token can still be refreshed, so the sales page loads and shows no
        // toast. After 31 days the refresh is refused and the user is asked to log in again.
        clock.offset = Duration.ofHours(3);
        MemberSaleActivity sale = launch(MemberSaleActivity.class);
        waitFor(() -> texts(sale).contains("赵顾问"));
        assertNull(toast());

        clock.offset = Duration.ofDays(31);
        launch(MemberSaleActivity.class);
        waitFor(() -> "登录已过期，请重新登录".equals(toast()));
    }

    private static SCUAppSharePreference prefs() {
        return new SCUAppSharePreference(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error as a String, or null when no error is set, so that assertEquals
     * can compare it with a string literal.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
