/*
 * Robolectric tests drive HomeActivity and MainActivity against the shared back end and check
 * three rules. The header swaps between the login entry and the portrait as login, register and
 * settings results arrive. Gated menu items and Me rows send a signed-out user to
 * EntranceActivity. An update is offered only when the server's latest code is above the app's.
 * HomeTest's static helpers do the clicking, clock moving and started-intent polling. Tests that
 * raise the server's latest version set it back to 1 in finally, so later tests see no offer.
 */
package com.zaldevia.www;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevia.www.activity.EntranceActivity;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.global.User;
import com.zaldevia.www.support.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.zaldevia.www.HomeTest.click;
import static com.zaldevia.www.HomeTest.dialogText;
import static com.zaldevia.www.HomeTest.later;
import static com.zaldevia.www.HomeTest.next;
import static com.zaldevia.www.HomeTest.screenOf;
import static com.zaldevia.www.HomeTest.signIn;
import static com.zaldevia.www.HomeTest.tabApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under jobs 1, 2 and 28: the header's states, the gated items, the version comparison. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRulesTest {

    @BeforeClass
    public static void backEnd() {
        // Runs once before any test, so the first activity's startup requests have a server to
        // reach.
        Device.server();
    }

    @Test
    public void headerFollowsLoginRegisterAndSettingsResults() {
        // The test expects a signed-out start: the login/register entry shows and the portrait
        // header is hidden.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View entry = home.findViewById(R.id.layLoginRegister), head = home.findViewById(R.id.layHeadPortrait);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.GONE, head.getVisibility());

        // The menu opens its screens 300 ms late, so the clock is moved on before next polls for
        // the started intent.
        click(home, R.id.layLoginRegister);
        later(300);
        Intent login = next(home);
        assertEquals(EntranceActivity.class.getName(), screenOf(login));
        // The account is signed in before LOGIN_INFO_RESULT is delivered, so when HomeActivity
        // handles it the user info is there to fill the header and nickname.
        signIn(false);
        shadowOf(home).receiveResult(login, HomeActivity.LOGIN_INFO_RESULT, new Intent());
        Device.settle(50);
        assertEquals(View.GONE, entry.getVisibility());
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals("小林", ((TextView) home.findViewById(R.id.nikeName)).getText().toString());

        // the same 30001 means "registered" for the login request and "logged out" for settings
        click(home, R.id.layLoginRegister);
        later(300);
        // A register result shows a success dialog and leaves the activity running.
        shadowOf(home).receiveResult(next(home), HomeActivity.REGISTER_INFO_RESULT, new Intent());
        assertTrue(dialogText().contains("注册成功"));
        assertFalse(home.isFinishing());

        click(home, R.id.layMenuSetting);
        later(300);
        // Logging out before QUIT_INFO_RESULT arrives is what the settings screen leaves behind;
        // HomeActivity then starts a new HomeActivity and finishes itself.
        User.logout();
        shadowOf(home).receiveResult(next(home), HomeActivity.QUIT_INFO_RESULT, new Intent());
        assertEquals(HomeActivity.class.getName(), screenOf(next(home)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void gatedItemsAskForLoginWhenSignedOut() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int id : new int[] {R.id.layMenuOrder, R.id.layMenuMessage, R.id.layMenuCollection, R.id.layMenuFeedback}) {
            // Each item click closes the side menu, so the toggle reopens it on every pass.
            click(home, R.id.imgToggle);
            click(home, id);
            later(300);
            assertEquals(EntranceActivity.class.getName(), screenOf(next(home)));
        }
        // A fresh tab app, so no other test's signed-in fragments are reused.
        ActivityController<MainActivity> c = tabApp();
        MainActivity main = c.get();
        try {
            main.findViewById(R.id.tabbar_me).performClick();
            Device.settle(100);
            ListView list = main.findViewById(R.id.listview);
            BaseAdapter rows = (BaseAdapter) list.getAdapter();
            assertEquals(6, rows.getCount());   // no logout row
            // Rows 1 to 4 are the gated ones; row 5 is the version check, which needs no login and
            // answers with a toast because the server's latest code equals the app's.
            for (int row = 1; row <= 4; row++) {
                rows.getView(row, null, list).performClick();
                assertEquals(EntranceActivity.class.getName(), screenOf(next(main)));
            }
            rows.getView(5, null, list).performClick();
            assertTrue(Device.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            // Torn down in finally, so a failed assertion still stops and destroys the activity
            // before the next test.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void onlyANewerVersionCodeIsOffered() throws Exception {
        StubServer server = Device.server();
        try {
            server.setLatestVersion(1);   // the same code as the app's
            // The request count is taken before building, so only requests made after this point
            // are searched.
            int asked = server.getRequests().size();
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertTrue(Device.waitFor(() -> server.getRequests().subList(asked, server.getRequests().size())
                    .contains("POST /service/u/android/version"), 5000));
            // Gives any offer time to appear before checking that none is showing.
            Device.settle(500);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d == null || !d.isShowing());
            // Version 2 is above the app's code, so the next check must offer an update; toasts
            // are cleared so the final assertNull proves no "latest version" toast appeared.
            server.setLatestVersion(2);
            ShadowToast.reset();
            ActivityController<MainActivity> c = tabApp();
            try {
                // The tab app checks on start and shows the offer; dismissing it lets the later
                // wait see only the dialog the Me row opens.
                assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
                MainActivity main = c.get();
                main.findViewById(R.id.tabbar_me).performClick();
                Device.settle(100);
                ListView list = main.findViewById(R.id.listview);
                ((BaseAdapter) list.getAdapter()).getView(5, null, list).performClick();
                // the progress dialog shows first; the offer follows it
                assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));
                assertNull(ShadowToast.getTextOfLatestToast());
            } finally {
                c.pause().stop().destroy();
            }
        } finally {
            // Restores the default so other tests get the "already latest" answer.
            server.setLatestVersion(1);
        }
    }
}
