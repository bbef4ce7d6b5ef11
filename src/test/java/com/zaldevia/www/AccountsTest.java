/*
 * Robolectric tests that drive the account screens from their start against a stub server. They
 * cover Home header login, registration, resetting and changing the password, quitting, and the
 * me-tab logout, plus the older LoginActivity screens. The static helpers here are shared with
 * AccountRulesTest. follow() takes the next activity a screen started, checks its class and builds
 * it from the same intent, saving the intent in started and the controller in opened. back() later
 * hands the child's result to the parent as the system would. Tests share the server, User and
 * PublicDao state, so most of them register fresh random numbers through newUser.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevia.www.activity.EntranceActivity;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.activity.RegisterActivity;
import com.zaldevia.www.activity.ResetPswActivity;
import com.zaldevia.www.activity.SettingActivity;
import com.zaldevia.www.activity.UpdatePswActivity;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.support.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 12: the account screens from their starts against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
    /**
     * Set once per class by backEnd and shared by every test and by AccountRulesTest.
     */
    static StubServer srv;
    /**
     * Random numbers keep each test's users apart on the shared server.
     */
    static final Random RND = new Random();

    @BeforeClass
    public static void backEnd() {
        srv = Device.server();
    }

    /** What follow() last opened, for handing results back. */
    static Intent started;
    /**
     * The last controller, so a test can destroy a finished screen and stop its timers.
     */
    static ActivityController<? extends Activity> opened;

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Runs the main looper 400 ms ahead, so starts that Home posts after a delay have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // Home opens screens 300 ms on
        assertTrue(Device.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000));
        // getNextStartedActivity consumes the start, so a later follow sees only newer starts.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Built with the started intent itself, so the new screen gets the caller's extras.
        opened = Robolectric.buildActivity(cls, started).setup();
        return cls.cast(opened.get());
    }

    /** Hands child's result to parent, as the system does when child finishes. */
    static void back(Activity parent, Intent sent, Activity child) {
        // The child must finish within 5 s; its result code and data then go to the parent's
        // onActivityResult with the original intent.
        assertTrue(Device.waitFor(child::isFinishing, 5000));
        shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Device.settle(50);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The 50 ms settle lets work posted by the click handler run before the test goes on.
        Device.settle(50);
    }

    /**
     * Reads tv_content of the latest dialog, or null when there is no dialog or the dialog has no
     * such view.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null ? null : d.findViewById(R.id.tv_content);
        return tv == null ? null : tv.getText().toString();
    }

    static boolean shows(String text) {
        // Polls for up to 5 s, so the check still passes when the dialog comes after a server
        // reply.
        return Device.waitFor(() -> text.equals(dialogText()), 5000);
    }

    static boolean toast(String text) {
        return Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static long count(String path) {
        // Counts every recorded request path ending in path since the server started, across all
        // tests.
        return srv.getRequests().stream().filter(r -> r.endsWith(path)).count();
    }

    static String newPhone() {
        // "15" plus nine zero-padded digits always makes 11 digits; nextInt giving 42 yields
        // 15000000042.
        return "15" + String.format("%09d", RND.nextInt(1_000_000_000));
    }

    static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(srv.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the body completes the request, and HttpURLConnection throws here on an error
        // status, so a rejected setup step fails the test.
        c.getInputStream().readAllBytes();
    }

    /** A user of the test's own, registered straight at the server. */
    static String newUser(String psw) throws Exception {
        // The phone is DES-encoded with Url.getDesStr, the same encoding the app sends.
        String phone = newPhone(), des = Url.getDesStr(phone);
        // Asks for a type 1 code, then registers with the code read back from the server.
        post("/service/activeCode/phone", "{\"phone\":\"" + des + "\",\"type\":1}");
        // substring(7) of the 11 digits is the last four, so 15000000042 gets nickname n0042;
        // job12 relies on this.
        post("/service/u/account/reg", "{\"phone\":\"" + des + "\",\"code\":\"" + srv.getCode(phone, 1)
                + "\",\"password\":\"" + Url.getDesStr(psw) + "\",\"nickname\":\"n" + phone.substring(7) + "\"}");
        return phone;
    }

    static void signIn(String phone) {
        // Sets login state straight from the server's login result, skipping the screens.
        User.login(srv.loginResult(phone));
        ((MyApplication) RuntimeEnvironment.getApplication()).setUserInfo(User.getInfo(), false);
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives Home's startup work 200 ms to run before the test uses it.
        Device.settle(200);
        return home;
    }

    static EntranceActivity entrance(HomeActivity home) {
        // The header opens the login screen after a delay, which follow() idles past.
        home.findViewById(R.id.layLoginRegister).performClick();
        return follow(home, EntranceActivity.class);
    }

    static MainActivity meTab() {
        MainActivity main = Device.tabApp().get();
        // The me tab's list is built after this click, hence the settle.
        main.findViewById(R.id.tabbar_me).performClick();
        Device.settle(200);
        return main;
    }

    static View meRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listview);
        // getView with a null convertView builds the row afresh from the adapter, so its buttons
        // can be clicked off-screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Code by SMS, then the new password twice; UpdatePswActivity's result handed back. */
    static void newPassword(ResetPswActivity reset, String phone, String psw) {
        type(reset, R.id.etPhone, phone);
        click(reset, R.id.btnValidate);
        assertTrue(shows("获取验证码成功"));
        // Type 3 is the code kind that the reset flow asks for.
        type(reset, R.id.etValidatePsw, srv.getCode(phone, 3));
        click(reset, R.id.btnNext);
        UpdatePswActivity upd = follow(reset, UpdatePswActivity.class);
        Intent toUpd = started;
        type(upd, R.id.update_psw_new, psw);
        type(upd, R.id.update_psw_confirm, psw);
        click(upd, R.id.update_psw_submit);
        // UpdatePswActivity's result goes back to the reset screen, which the caller then hands
        // on.
        back(reset, toUpd, upd);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void job4_logInFromTheHomeHeader() {
        PublicDao.baiduChannelId = PublicDao.baiduUserId = null;   // a fresh process, its start's bind on its way
        HomeActivity home = home();
        EntranceActivity e = entrance(home);
        Intent toLogin = started;
        TextView phone = e.findViewById(R.id.etPhone), psw = e.findViewById(R.id.etPsw);

        // With an empty phone and focus on the password field, tapping login moves focus back to
        // the phone field.
        psw.requestFocus();
        click(e, R.id.btnLogin);
        assertTrue(phone.hasFocus());
        // Ten digits fail the phone format check before any request is made.
        type(e, R.id.etPhone, "1380013800");
        click(e, R.id.btnLogin);
        assertTrue(shows("请检查手机号码格式"));
        type(e, R.id.etPhone, "13800138000");
        // A valid phone with no password moves focus to the password field.
        phone.requestFocus();
        click(e, R.id.btnLogin);
        assertTrue(psw.hasFocus());
        // 1234567 is not the seeded password, so the server replies with the wrong-password
        // message.
        type(e, R.id.etPsw, "1234567");
        click(e, R.id.btnLogin);   // the app's start has bound push: the first tap logs in
        assertTrue(shows("用户名或密码有误"));
        assertFalse(User.isLogin());
        PublicDao.baiduChannelId = PublicDao.baiduUserId = null;   // push ids lost: this tap only binds anew
        click(e, R.id.btnLogin);
        // No progress dialog is showing, so this tap only rebound push and sent no login.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(e, R.id.etPsw, "123456");
        // This second tap, with the right password, logs in and finishes the screen with a result.
        click(e, R.id.btnLogin);
        back(home, toLogin, e);
        assertEquals(HomeActivity.LOGIN_INFO_RESULT, shadowOf(e).getResultCode());
        assertTrue(srv.isTokenValid(User.getTokenId()));   // User.getTokenId is null when logged out
        // The channelId sent with the login must be the one the bind just produced.
        assertEquals(PublicDao.baiduChannelId, srv.lastParams("/service/u/account/login").get("channelId").getAsString());
        assertEquals("小林", ((MyApplication) home.getApplication()).getUserInfo().getNickname());
        // Home's header shows the application's user info after the result comes back.
        assertEquals("小林", ((TextView) home.findViewById(R.id.nikeName)).getText().toString());
    }

    /** On the login screen that caller opened: 注册新用户, the SMS code, a password; results handed back. */
    static String register(Activity caller) {
        // The caller must already have started the login screen before register is called.
        EntranceActivity e = follow(caller, EntranceActivity.class);
        Intent toLogin = started;
        click(e, R.id.btnRegister);
        RegisterActivity reg = follow(e, RegisterActivity.class);
        Intent toReg = started;
        String phone = newPhone();
        type(reg, R.id.etPhone, phone);
        click(reg, R.id.tvValidateCode);
        assertTrue(shows("获取验证码成功"));
        type(reg, R.id.etValidatePsw, srv.getCode(phone, 1));
        type(reg, R.id.etPsw, "abc123");
        PublicDao.baiduChannelId = PublicDao.baiduUserId = null;   // push ids lost: this tap only binds anew
        click(reg, R.id.btnRegister);
        // No progress dialog is showing, so this tap only rebound push and did not register.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(reg, R.id.btnRegister);
        // Results go back in the order the system would give them: registration to the login
        // screen, then the login screen to the caller.
        back(e, toReg, reg);
        back(caller, toLogin, e);
        assertEquals("abc123", srv.getUser(phone).get("password").getAsString());
        assertTrue(srv.isTokenValid(User.getTokenId()));
        return phone;
    }

    @Test
    public void job5_registerFromTheLoginScreen() {
        PublicDao.baiduChannelId = PublicDao.baiduUserId = null;   // a fresh process, its start's bind on its way
        HomeActivity home = home();
        // The header click starts the login screen that register follows.
        home.findViewById(R.id.layLoginRegister).performClick();
        String phone = register(home);
        assertTrue(shows("注册成功"));
        assertEquals(srv.getUser(phone).get("nickname").getAsString(),
                ((TextView) home.findViewById(R.id.nikeName)).getText().toString());

        // Logged out, the me tab's portrait opens the login screen instead of the profile.
        User.logout();                                   // the tab app: the me tab's portrait asks for login
        MainActivity main = meTab();
        meRow(main, 0).findViewById(R.id.avatar).performClick();
        ListView list = main.findViewById(R.id.listview);
        Object before = list.getAdapter();
        register(main);
        assertNotSame(before, list.getAdapter());       // the me tab is rebuilt: 退出登录 shows
    }

    @Test
    public void job6_resetForgottenPasswordThenLogIn() throws Exception {
        String phone = newUser("111111");
        HomeActivity home = home();
        EntranceActivity e = entrance(home);
        click(e, R.id.btnForgetPsw);
        ResetPswActivity reset = follow(e, ResetPswActivity.class);
        Intent toReset = started;
        newPassword(reset, phone, "222222");
        // The reset screen's result makes the login screen show the success dialog.
        back(e, toReset, reset);
        assertTrue(shows("新密码设置成功"));

        type(e, R.id.etPhone, phone);
        type(e, R.id.etPsw, "222222");
        click(e, R.id.btnLogin);
        assertTrue(Device.waitFor(User::isLogin, 5000));
        assertEquals(phone, User.getInfo().getPhone());
    }

    @Test
    public void job6_changePasswordFromSettingsForcesNewLogin() throws Exception {
        String phone = newUser("111111");
        signIn(phone);
        HomeActivity home = home();
        click(home, R.id.layMenuSetting);
        SettingActivity set = follow(home, SettingActivity.class);
        Intent toSet = started;
        click(set, R.id.rlUpdatePsw);
        ResetPswActivity reset = follow(set, ResetPswActivity.class);
        Intent toReset = started;
        newPassword(reset, phone, "333333");
        back(set, toReset, reset);
        back(home, toSet, set);

        // A password change from settings ends the login, and Home then opens the login screen.
        assertFalse(User.isLogin());
        EntranceActivity e = follow(home, EntranceActivity.class);
        type(e, R.id.etPhone, phone);
        type(e, R.id.etPsw, "333333");
        click(e, R.id.btnLogin);
        // A login from this screen starts a new HomeActivity rather than only returning a result.
        follow(e, HomeActivity.class);
        assertTrue(User.isLogin());
    }

    @Test
    public void job7_quitInSettings() throws Exception {
        signIn(newUser("111111"));
        // The token is kept so that the test can check the server invalidated it on quit.
        String token = User.getTokenId();
        HomeActivity home = home();
        click(home, R.id.layMenuSetting);
        SettingActivity set = follow(home, SettingActivity.class);
        Intent toSet = started;
        click(set, R.id.btnQuit);
        back(home, toSet, set);
        assertFalse(User.isLogin());
        assertFalse(srv.isTokenValid(token));
        // After quitting, Home restarts itself, and the fresh one shows the login and register
        // header.
        HomeActivity fresh = follow(home, HomeActivity.class);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.layLoginRegister).getVisibility());
    }

    @Test
    public void job7_logoutRowOfTheMeTab() throws Exception {
        signIn(newUser("111111"));
        String token = User.getTokenId();
        MainActivity main = meTab();
        int rows = ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount();
        // The logout row is the list's last row, and it asks for confirmation first.
        meRow(main, rows - 1).findViewById(R.id.logout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> !User.isLogin(), 5000));
        assertFalse(srv.isTokenValid(token));
        // After logout the list is rebuilt one row shorter, without the logout row.
        assertEquals(rows - 1, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void job8_olderLoginWaitsForThePushBind() {
        // Lets the start's push bind finish before the ids are cleared to mimic a process where it
        // never came.
        Device.settle(50);   // the start's bind, then a process where it has not come
        PublicDao.baiduChannelId = PublicDao.baiduUserId = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_username, "13800138000");
        type(login, R.id.edit_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen registers itself as the push listener and waits for the bind before
        // sending.
        assertEquals(login, PublicDao.baiduListener);   // waiting for the bind
        assertTrue(Device.waitFor(login::isFinishing, 5000));
        assertTrue(toast("登录成功"));
        assertTrue(User.isLogin());
        com.google.gson.JsonObject sent = srv.lastParams("/service/u/account/login");
        assertEquals(PublicDao.baiduUserId, sent.get("userId").getAsString());
        // 32 upper-case hex characters: the phone travels DES-encoded, as the next check confirms.
        assertTrue(sent.get("phone").getAsString().matches("[0-9A-F]{32}"));   // DES, which the server reads back
        assertEquals(Url.getDesStr("13800138000"), sent.get("phone").getAsString());
        assertEquals(Url.getDesStr("123456"), sent.get("password").getAsString());
    }

    @Test
    public void job9_olderRegisterSendsOneCodeAMinute() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_reg);
        RegMobileActivity mobile = follow(login, RegMobileActivity.class);
        String phone = newPhone();
        type(mobile, R.id.edit_mobile, phone);
        click(mobile, R.id.btn_right);
        RegCodeActivity code = follow(mobile, RegCodeActivity.class);
        // The server recorded this code when the number screen sent it.
        String sent = srv.getCode(phone, 1);
        long sends = count("/activeCode/phone");
        // Still within 60 s of the send, so the resend tap sends nothing.
        click(code, R.id.btn_code);   // within 60 s: nothing sent
        click(code, R.id.btn_back);
        assertTrue(code.isFinishing());
        // Destroys the closed code screen, so its countdown does not keep running.
        opened.destroy();
        click(mobile, R.id.btn_right);   // nor from the number screen
        code = follow(mobile, RegCodeActivity.class);
        // Neither the resend tap nor going on again from the number screen sent a code.
        assertEquals(sends, count("/activeCode/phone"));

        type(code, R.id.edit_code, sent);
        type(code, R.id.edit_password, "abc123");
        type(code, R.id.edit_nickname, "阿九");
        click(code, R.id.btn_right);
        assertTrue(Device.waitFor(code::isFinishing, 5000));
        assertTrue(toast("注册成功"));
        Device.settle(1500);   // the closed screen's countdown must not tick on
        // A finished registration closes the whole chain, login screen included.
        assertTrue(mobile.isFinishing() && login.isFinishing());
        assertEquals("阿九", User.getInfo().getNickname());
        assertEquals("abc123", srv.getUser(phone).get("password").getAsString());
    }

    @Test
    public void job10_olderForgottenPassword() throws Exception {
        String phone = newUser("111111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_forget);
        ForgetMobileActivity mobile = follow(login, ForgetMobileActivity.class);
        type(mobile, R.id.edit_mobile, phone);
        click(mobile, R.id.btn_right);
        ForgetCodeActivity code = follow(mobile, ForgetCodeActivity.class);
        click(code, R.id.btn_back);   // back and on again within the minute: no new code
        // Destroys the first code screen, as in job9, so only the later screens count down.
        opened.destroy();
        long sends = count("/activeCode/phone");
        click(mobile, R.id.btn_right);
        code = follow(mobile, ForgetCodeActivity.class);
        click(mobile, R.id.btn_right);   // tapped twice: two countdowns, the minute runs out
        ForgetCodeActivity twice = follow(mobile, ForgetCodeActivity.class);
        // Backdating the send ends the countdown on its next tick, so the button returns to its
        // first label.
        PublicDao.codeTimeData.put(phone, System.currentTimeMillis() - 60_500);
        assertTrue(Device.waitFor(() -> ((TextView) twice.findViewById(R.id.btn_code)).getText().toString().equals("获取验证码"), 3000));
        // An ended countdown only resets the label; it never sends a code by itself.
        assertEquals(sends, count("/activeCode/phone"));
        // The code from the first send, type 3 for a forgotten password, is still the valid one.
        type(code, R.id.edit_code, srv.getCode(phone, 3));
        type(code, R.id.edit_password, "444444");
        click(code, R.id.btn_right);
        assertTrue(toast("密码重置成功，请重新登录"));
        Device.settle(1500);
        assertTrue(code.isFinishing() && mobile.isFinishing());
        // Only the reset screens close; the login screen stays open so the user can log in with
        // the new password.
        assertFalse(login.isFinishing());

        type(login, R.id.edit_username, phone);
        type(login, R.id.edit_password, "444444");
        click(login, R.id.btn_login);
        assertTrue(Device.waitFor(User::isLogin, 5000));
    }

    @Test
    public void job11_olderChangePasswordFromTheMeTab() throws Exception {
        String phone = newUser("111111");
        signIn(phone);
        MainActivity main = meTab();
        // Row 4 of the me tab opens the password change screen.
        meRow(main, 4).performClick();
        EditPasswordActivity edit = follow(main, EditPasswordActivity.class);
        type(edit, R.id.edit_oldpwd, "111111");
        type(edit, R.id.edit_newpwd, "555555");
        type(edit, R.id.edit_renewpwd, "555555");
        click(edit, R.id.btn_submit);
        assertTrue(Device.waitFor(edit::isFinishing, 5000));
        assertEquals("555555", srv.getUser(phone).get("password").getAsString());
    }

    @Test
    public void job12_expiredTokenLogsOutAndAsksForLogin() throws Exception {
        signIn(newUser("111111"));
        HomeActivity home = home();
        click(home, R.id.layMenuSetting);
        SettingActivity set = follow(home, SettingActivity.class);
        // With the token expired, the quit request fails as expired, and the user is still logged
        // out.
        srv.expireToken(User.getTokenId());
        click(set, R.id.btnQuit);
        assertTrue(Device.waitFor(() -> !User.isLogin(), 5000));
        EntranceActivity e = follow(home, EntranceActivity.class);
        Intent asked = started;
        String other = newUser("222222");            // logging in there refreshes the home header
        type(e, R.id.etPhone, other);
        type(e, R.id.etPsw, "222222");
        click(e, R.id.btnLogin);
        back(home, asked, e);
        Device.settle(100);
        // The header shows the new user's nickname, n plus the last four digits, once the login
        // result is handled.
        assertEquals("n" + other.substring(7), ((TextView) home.findViewById(R.id.nikeName)).getText().toString());
    }
}
