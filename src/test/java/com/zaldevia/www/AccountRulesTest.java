/*
 * Robolectric tests of the account rules, run against the stub server and helpers that
 * AccountsTest owns. One test checks the once-a-minute code limit, which is driven through
 * PublicDao.codeTimeData so that no real minute has to pass. Others check the login error dialogs
 * and the lock after five misses. The last two check that an expired token logs out and asks for
 * login, in the Home app and in the tab app, while other errors only show a message. Server
 * request counts are compared before and after each step, because the server's log is shared by
 * every test.
 */
package com.zaldevia.www;

import android.widget.ListView;
import android.widget.Button;

import com.zaldevia.www.activity.EntranceActivity;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.User;
import com.zaldevia.www.support.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.zaldevia.www.AccountsTest.click;
import static com.zaldevia.www.AccountsTest.count;
import static com.zaldevia.www.AccountsTest.follow;
import static com.zaldevia.www.AccountsTest.home;
import static com.zaldevia.www.AccountsTest.newPhone;
import static com.zaldevia.www.AccountsTest.newUser;
import static com.zaldevia.www.AccountsTest.shows;
import static com.zaldevia.www.AccountsTest.signIn;
import static com.zaldevia.www.AccountsTest.srv;
import static com.zaldevia.www.AccountsTest.toast;
import static com.zaldevia.www.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountRulesTest {

    /**
     * Sets AccountsTest.srv, which the static helpers use; without it they would see a null
     * server.
     */
    @BeforeClass
    public static void backEnd() {
        AccountsTest.backEnd();
    }

    @Test
    public void aCodeIsSentAtMostOnceAMinute() {
        String phone = newPhone();
        // Backdating the number's last send by 30 s makes the app treat a code as already sent,
        // with about 30 seconds left to wait.
        PublicDao.codeTimeData.put(phone, System.currentTimeMillis() - 30_000);
        // Only the difference matters, since the server's request log keeps requests from earlier
        // tests.
        long sends = count("/activeCode/phone");
        RegMobileActivity mobile = Robolectric.buildActivity(RegMobileActivity.class).setup().get();
        type(mobile, R.id.edit_mobile, phone);
        click(mobile, R.id.btn_right);   // sent 30 s ago: straight on, nothing sent
        RegCodeActivity code = follow(mobile, RegCodeActivity.class);
        Button btn = code.findViewById(R.id.btn_code);
        // 60 minus 30 gives 30 seconds left; the pattern allows 27 to 30 because ticks can pass
        // during the 2 s wait.
        assertTrue(Device.waitFor(() -> btn.getText().toString().matches("(2[7-9]|30)秒后重发"), 2000));
        // A tap while the countdown runs must not reach the server.
        click(code, R.id.btn_code);
        assertEquals(sends, count("/activeCode/phone"));
        click(mobile, R.id.btn_right);   // tapped twice: two countdowns for the number
        Button twice = follow(mobile, RegCodeActivity.class).findViewById(R.id.btn_code);

        // Moving the send time back past 60 s makes the next tick of both countdowns finish.
        PublicDao.codeTimeData.put(phone, System.currentTimeMillis() - 60_500);   // the wait is over
        assertTrue(Device.waitFor(() -> btn.getText().toString().equals("获取验证码"), 3000));
        assertTrue(Device.waitFor(() -> twice.getText().toString().equals("获取验证码"), 3000));
        // A finished countdown removes the number from codeTimeData, which clears the way for the
        // next send.
        assertFalse(PublicDao.codeTimeData.containsKey(phone));
        click(code, R.id.btn_code);
        // Type 1 is the code kind this flow asks for; the wait lasts until the server has issued
        // it.
        assertTrue(Device.waitFor(() -> srv.getCode(phone, 1) != null, 5000));
        assertEquals(sends + 1, count("/activeCode/phone"));
        // The new send stores a fresh time, so the next tap falls inside the minute again.
        assertTrue(PublicDao.codeTimeData.containsKey(phone));
        click(code, R.id.btn_code);
        // The same count confirms that the immediate second tap was blocked.
        assertEquals(sends + 1, count("/activeCode/phone"));
    }

    @Test
    public void loginCodesShowTheirMessages() throws Exception {
        EntranceActivity e = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        type(e, R.id.etPhone, "13800138001");   // seeded, never activated
        type(e, R.id.etPsw, "123456");
        click(e, R.id.btnLogin);
        assertTrue(shows("用户未激活"));

        String phone = newUser("111111");
        type(e, R.id.etPhone, phone);
        type(e, R.id.etPsw, "999999");
        // Each of the first four wrong passwords shows the generic message; the fifth shows the
        // lock message instead.
        for (int i = 0; i < 4; i++) {
            click(e, R.id.btnLogin);
            assertTrue(shows("用户名或密码有误"));
        }
        click(e, R.id.btnLogin);   // the fifth miss locks the account
        assertTrue(shows("账户被锁定"));
        type(e, R.id.etPsw, "111111");
        // The correct password after the lock must still reach the server, shown by the login
        // count going up, yet still be refused.
        long logins = count("/account/login");
        click(e, R.id.btnLogin);
        assertTrue(Device.waitFor(() -> count("/account/login") > logins, 5000));
        // Gives the response time to replace the dialog before its text is read.
        Device.settle(300);
        assertEquals("账户被锁定", AccountsTest.dialogText());
        assertFalse(User.isLogin());
        assertFalse(e.isFinishing());
    }

    @Test
    public void anExpiredTokenLogsOutWhereOtherErrorsOnlyTell() throws Exception {
        String phone = newUser("111111");
        signIn(phone);
        // Home must exist so that its shadow records the login screen started when the token
        // expires.
        HomeActivity home = home();
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        // The account password is 111111, so 000000 gives a plain wrong-password error: a toast,
        // and nothing else changes.
        type(edit, R.id.edit_oldpwd, "000000");
        type(edit, R.id.edit_newpwd, "222222");
        type(edit, R.id.edit_renewpwd, "222222");
        click(edit, R.id.btn_submit);
        assertTrue(toast("原密码错误"));
        assertTrue(User.isLogin());
        assertFalse(edit.isFinishing());
        // No login screen was started from Home for this ordinary error.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());

        // The server now rejects this token, so the next request fails as expired rather than as a
        // wrong password.
        srv.expireToken(User.getTokenId());
        type(edit, R.id.edit_oldpwd, "111111");
        click(edit, R.id.btn_submit);
        assertTrue(Device.waitFor(() -> !User.isLogin(), 5000));
        // The login screen is started from Home for a result, using the request code Home handles
        // on return.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EntranceActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(Config.REQUEST_LOGIN_CODE, login.requestCode);
        // The rejected change left the server's password as it was.
        assertEquals("111111", srv.getUser(phone).get("password").getAsString());
    }

    @Test
    public void anExpiredTokenInTheTabAppAsksForLoginThere() throws Exception {
        String phone = newUser("333333");
        signIn(phone);
        PublicDao.fActivity = null;                 // the tab app alone: no HomeActivity in this process
        MainActivity main = AccountsTest.meTab();
        ListView list = main.findViewById(R.id.listview);
        // The adapter object is kept so that a rebuild of the me tab can be seen as a new object.
        Object before = list.getAdapter();
        srv.expireToken(User.getTokenId());
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        type(edit, R.id.edit_oldpwd, "333333");
        type(edit, R.id.edit_newpwd, "444444");
        type(edit, R.id.edit_renewpwd, "444444");
        click(edit, R.id.btn_submit);
        assertTrue(Device.waitFor(() -> !User.isLogin(), 5000));
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EntranceActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(Config.REQUEST_LOGIN_CODE, login.requestCode);

        // Login state is restored first, as the login screen would do before it returns.
        signIn(phone);                               // the login screen's own result comes back
        // Delivers the login screen's result to MainActivity, which must handle it itself because
        // no HomeActivity exists.
        shadowOf(main).receiveResult(login.intent, HomeActivity.LOGIN_INFO_RESULT, null);
        assertNotSame(before, list.getAdapter());   // the me tab is rebuilt for the new login
    }
}
