/*
 * Robolectric tests walk the home screen, side menu, tab app, profile editing, favourites,
 * messages, feedback, cache clearing and update download against one shared back end, each from a
 * fresh activity. The static helpers are also used by HomeRulesTest. signIn logs the test account
 * in and hands its info to MyApplication. later moves the main looper's clock. next polls for the
 * next started intent. shown lays a view out at 720 by 1280 and collects its texts. Tests that
 * change shared server state (avatar, nickname, favourite coach, latest version) put it back in
 * finally, because later tests read the same account.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.geekbean.android.GB_GeekBeanStatic;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevia.www.activity.BasicInfoActivity;
import com.zaldevia.www.activity.ContactServiceActivity;
import com.zaldevia.www.activity.FeedBackActivity;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.activity.MyCollectionActivity;
import com.zaldevia.www.activity.MyCollectionCoachActivity;
import com.zaldevia.www.activity.MyMessageInfoActivity;
import com.zaldevia.www.activity.MyOrderActivity;
import com.zaldevia.www.activity.SettingActivity;
import com.zaldevia.www.activity.UpdateNikenameActivity;
import com.zaldevia.www.adapter.CoachCollectionAdapter;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.fragment.RootMeFragment;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.options.RootFragmentType;
import com.zaldevia.www.support.Device;
import com.zaldevia.www.utils.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3 and 23 to 28, each from its start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * The account the server knows; used to sign in and to look up the user's server-side record.
     */
    static final String PHONE = "13800138000";

    @BeforeClass
    public static void backEnd() {
        Device.server();
    }

    /** Signs the test account in as the login screens do (portrait download when asked). */
    static void signIn(boolean portrait) {
        // This must run before an activity is built, because HomeActivity picks its header state
        // during setup.
        User.login(Device.server().loginResult(PHONE));
        ((MyApplication) RuntimeEnvironment.getApplication()).setUserInfo(User.getInfo(), portrait);
    }

    /** Moves the main looper's clock on (the menu opens screens 300 ms late, banners flip every 3 s). */
    static void later(long ms) {
        // Only tasks due within ms run; anything posted with a longer delay stays queued for a
        // later call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent next(Activity a) {
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity
        // consumes what it returns, so successive calls give successive intents. If none appears
        // within 3000 ms, the result stays null.
        Intent[] got = {null};
        Device.waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null, 3000);
        return got[0];
    }

    static String screenOf(Intent i) {
        // Throws if the intent is null or implicit (no component), so it fits only explicit screen
        // launches.
        return i.getComponent().getClassName();
    }

    /** Lays the screen out (so lists make their rows) and returns its texts. */
    static List<String> shown(View root) {
        // Exact measure specs give the same 720 by 1280 size whatever the content, which is what
        // makes a ListView create its rows under Robolectric.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return Device.texts(root);
    }

    static List<String> shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or it is hidden, so callers' contains
        // checks fail instead of throwing.
        return d == null || !d.isShowing() ? "" : String.join("|", shown(d.getWindow().getDecorView()));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The tab app as a new process starts it (RootFragmentControl's static fragments may sit in other tests' tab apps). */
    static ActivityController<MainActivity> tabApp() throws Exception {
        return Device.tabApp();
    }

    static int res(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void homeShowsBannersHeaderVersionCheckAndLocation() throws Exception {
        StubServer server = Device.server();
        // Passing true asks for the portrait download that is checked below.
        signIn(true);
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hc.get();
        ViewFlipper flipper = home.findViewById(R.id.bannerFlipper);
        android.view.ViewGroup dots = home.findViewById(R.id.mNumLayout);
        // Banners arrive asynchronously; three banners must give three dots, with the first one
        // pressed.
        assertTrue(Device.waitFor(() -> flipper.getChildCount() == 3, 5000));
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.guide_press, res(dots.getChildAt(0).getBackground()));
        assertTrue(flipper.isFlipping());
        // 3100 ms passes the 3 s flip interval once, so exactly one flip has happened and child 1
        // is shown.
        later(3100);
        assertEquals(1, flipper.getDisplayedChild());
        // Robolectric's ViewAnimator flips without animations; start the in-animation as showOnly does.
        flipper.getCurrentView().startAnimation(flipper.getInAnimation());
        // The dots follow the in-animation, so once it has run, dot 1 is pressed and dot 0 is back
        // to default.
        later(1000);
        assertEquals(R.drawable.guide_press, res(dots.getChildAt(1).getBackground()));
        assertEquals(R.drawable.guide_defualt, res(dots.getChildAt(0).getBackground()));

        assertEquals(View.VISIBLE, home.findViewById(R.id.layHeadPortrait).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layLoginRegister).getVisibility());
        assertEquals("小林", ((TextView) home.findViewById(R.id.nikeName)).getText().toString());
        MyApplication app = (MyApplication) home.getApplication();
        // The portrait downloads in the background; after it lands, settle lets the ImageView take
        // the same bitmap instance.
        assertTrue(Device.waitFor(() -> app.getUserInfo().getHeadPortrait() != null, 5000));
        Device.settle(50);
        android.widget.ImageView portrait = home.findViewById(R.id.headPortrait);
        assertEquals(app.getUserInfo().getHeadPortrait(), ((BitmapDrawable) portrait.getDrawable()).getBitmap());

        // The version request carries the app's own code, 1.
        JsonObject asked = server.lastParams("/service/u/android/version");
        assertEquals(1, asked.get("vcode").getAsInt());
        assertTrue(app.mLocationClient.isStarted());
        // Simulates returning from a child screen; the location client must still be running
        // afterwards.
        hc.pause().stop().restart().start().resume();   // back from a child screen
        assertTrue(app.mLocationClient.isStarted());
    }

    @Test
    public void sideMenuOpensEachScreenAndBackClosesThenLeaves() {
        signIn(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.zaldevia.www.widget.SlideMenuView menu = home.findViewById(R.id.slideMenuView);
        // Pairs each menu item with the screen it must open.
        Object[][] items = {
                {R.id.layMenuPedometerLine, PedometerActivity.class}, {R.id.layMenuOrder, MyOrderActivity.class},
                {R.id.layMenuMessage, MyMessageInfoActivity.class}, {R.id.layMenuCollection, MyCollectionCoachActivity.class},
                {R.id.layMenuFeedback, FeedBackActivity.class}, {R.id.layMenuService, ContactServiceActivity.class},
                {R.id.layMenuSetting, SettingActivity.class}};
        for (Object[] item : items) {
            click(home, R.id.imgToggle);
            assertTrue(menu.isOpen());
            click(home, (Integer) item[0]);
            assertFalse(menu.isOpen());
            later(300);
            assertEquals(((Class<?>) item[1]).getName(), screenOf(next(home)));
        }
        // The back presses run in order: the first closes the open menu, the second only shows the
        // exit warning toast, and the third finishes.
        click(home, R.id.imgToggle);
        home.onBackPressed();
        assertFalse(menu.isOpen());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertEquals("再点击一次，将会退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void tabAppSwitchesTabsAndMeRowsOpenTheirScreens() throws Exception {
        signIn(false);
        ActivityController<MainActivity> c = tabApp();
        MainActivity main = c.get();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        try {
            // While the tab app runs, exactly one location listener is registered; after destroy
            // the check at the end expects none.
            assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
            int orange = main.getResources().getColor(R.color.app_orange_color);
            int grey = main.getResources().getColor(R.color.a_root_tabbar_default_color);
            android.widget.RadioButton tabMain = main.findViewById(R.id.tabbar_main), tabMe = main.findViewById(R.id.tabbar_me),
                    tabService = main.findViewById(R.id.tabbar_service);
            tabMe.performClick();
            Device.settle(100);
            assertEquals(orange, tabMe.getCurrentTextColor());
            assertEquals(grey, tabMain.getCurrentTextColor());
            // Index 1 is the top compound drawable; the selected tab uses its H resource and the
            // others their N resource.
            assertEquals(RootFragmentType.ROOTFRAGMENT_TYPE_ME.getH(), res(tabMe.getCompoundDrawables()[1]));
            assertEquals(RootFragmentType.ROOTFRAGMENT_TYPE_MAIN.getN(), res(tabMain.getCompoundDrawables()[1]));
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RootMeFragment);
            List<String> texts = shown(main);
            // texts.toString() is the failure message, so a failure shows what was actually on
            // screen.
            assertTrue(texts.toString(), texts.containsAll(List.of("小林", "我的订单", "我的消息", "我的收藏", "修改密码", "检查版本")));

            ListView list = main.findViewById(R.id.listview);
            // the rows are inflated without a parent, so their height must hold without layout params
            assertTrue(list.getChildAt(1).getHeight() >= 48 * main.getResources().getDisplayMetrics().density);
            BaseAdapter rows = (BaseAdapter) list.getAdapter();
            // Rows 1 to 4 map to these screens in order; row 5 is the version check.
            Class<?>[] screens = {OrderListActivity.class, MyMessageActivity.class, MyFavoriteActivity.class, EditPasswordActivity.class};
            for (int i = 0; i < screens.length; i++) {
                rows.getView(i + 1, null, list).performClick();
                assertEquals(screens[i].getName(), screenOf(next(main)));
            }
            rows.getView(5, null, list).performClick();
            assertTrue(Device.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));

            tabService.performClick();
            Device.settle(100);
            assertEquals(orange, tabService.getCurrentTextColor());
            assertEquals(grey, tabMe.getCurrentTextColor());
            assertEquals(RootFragmentType.ROOTFRAGMENT_TYPE_ME.getN(), res(tabMe.getCompoundDrawables()[1]));
            tabMain.performClick();
            Device.settle(100);
            assertEquals(orange, tabMain.getCurrentTextColor());
            // The main tab loads its list from the server, so its content is waited for.
            assertTrue(Device.waitFor(() -> shown(main).contains("王强"), 5000));
        } finally {
            c.pause().stop().destroy();
        }
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void basicInfoTakesCropsAndUploadsThePortraitAndRenames() throws Exception {
        StubServer server = Device.server();
        // Keeps the original avatar so finally can restore it.
        String avatar = server.getUser(PHONE).get("avatar").getAsString();
        signIn(false);
        BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        try {
            click(info, R.id.activity_basic_info_headPortrait);
            View takePhoto = ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto);
            takePhoto.performClick();
            // A cancelled camera result must not go on to start a crop.
            shadowOf(info).receiveResult(next(info), Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(info).getNextStartedActivity());   // nothing to crop
            takePhoto.performClick();
            Intent camera = next(info);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Writes a red 640 px PNG where the camera intent asked for its output, as a camera
            // app would.
            writePng(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, Color.RED);
            shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
            Intent crop = next(info);
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The crop output is a blue 200 px image; the uploaded pixel must be blue, which
            // proves the cropped file is sent, not the red photo.
            writePng(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200, Color.BLUE);
            shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
            assertTrue(Device.waitFor(() -> dialogText().contains("上传图像成功"), 8000));
            String url = server.getUser(PHONE).get("avatar").getAsString();
            assertNotEquals(avatar, url);
            assertEquals(url, User.getInfo().getAvatar());
            // Uploads are keyed by URL path, so the new avatar URL's path finds the bytes sent.
            byte[] file = server.getUploads().get(new URL(url).getPath());
            Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length);
            assertEquals(Color.BLUE, sent.getPixel(100, 100));

            // a gallery crop that comes back only as the data extra, with no portrait file
            Intent gallery = pickFromGallery(info);
            ((MyApplication) info.getApplication()).getUserInfo().getHeadPortraitFile().delete();
            Bitmap green = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            green.eraseColor(Color.GREEN);
            // With the portrait file deleted, only the data extra's green bitmap can produce the
            // upload checked below.
            shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", green));
            assertTrue(Device.waitFor(() -> !url.equals(server.getUser(PHONE).get("avatar").getAsString()), 8000));
            file = server.getUploads().get(new URL(server.getUser(PHONE).get("avatar").getAsString()).getPath());
            assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length).getPixel(100, 100));

            // the upload address answers a code other than 0 (the server has no such address)
            gallery = pickFromGallery(info);
            // The zaldevia.api property is the base address the app sends to; pointing it at an
            // unknown path makes the upload fail.
            System.setProperty("zaldevia.api", server.getBaseUrl() + "/gone");
            try {
                shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, null);
            } finally {
                System.setProperty("zaldevia.api", server.getBaseUrl());
            }
            assertTrue(Device.waitFor(() -> dialogText().contains("上传图像失败"), 8000));

            click(info, R.id.activity_basic_info_nikeName);
            Intent rename = next(info);
            // Starts the rename screen with the intent that BasicInfoActivity launched.
            UpdateNikenameActivity nick = Robolectric.buildActivity(UpdateNikenameActivity.class, rename).setup().get();
            TextView field = nick.findViewById(R.id.etNikeName);
            assertEquals("小林", field.getText().toString());
            // The surrounding spaces must not reach the server: the stored nickname is checked
            // without them.
            field.setText(" 林小二 ");
            click(nick, R.id.btnComplete);
            assertTrue(Device.waitFor(nick::isFinishing, 5000));
            assertEquals("林小二", server.getUser(PHONE).get("nickname").getAsString());
            // Robolectric does not route results between activities, so the rename screen's result
            // is handed back by hand.
            shadowOf(info).receiveResult(rename, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
            assertEquals("林小二", ((TextView) info.findViewById(R.id.nikeName)).getText().toString());
            assertTrue(dialogText().contains("更新昵称成功"));
        } finally {
            // Restores the nickname and avatar so later tests see the account as it was.
            restoreProfile("小林", avatar);
        }
    }

    static Intent pickFromGallery(BasicInfoActivity info) {
        click(info, R.id.activity_basic_info_headPortrait);
        // The btnPhotograph button opens the gallery pick; the intent it starts is returned for
        // the caller to answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPhotograph).performClick();
        return next(info);
    }

    /**
     * uri.getPath() is written as a plain file path, so this works only for file URIs; PNG is
     * lossless, so each pixel keeps its exact colour.
     */
    static void writePng(android.net.Uri uri, int size, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(new File(uri.getPath()))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts the shared test account's profile back through the server's own update address. */
    static void restoreProfile(String nickname, String avatar) throws Exception {
        // Needs a signed-in token, and checks only for status 200 without reading the body.
        JsonObject body = new JsonObject();
        body.addProperty("tokenId", User.getTokenId());
        body.addProperty("nickname", nickname);
        body.addProperty("avatar", avatar);
        HttpURLConnection conn = (HttpURLConnection) new URL(Device.server().getBaseUrl() + "/service/u/myInfo/update").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    @Test
    public void favouritesListWhatTheUserAdded() {
        signIn(false);
        // The coach screen lists a coach; the other two list a course.
        for (Class<? extends Activity> screen : List.of(MyFavoriteActivity.class, MyCollectionActivity.class, MyCollectionCoachActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            String expected = screen == MyCollectionCoachActivity.class ? "李静" : "减脂私教课";
            assertTrue(screen.getSimpleName(), Device.waitFor(() -> shown(a).contains(expected), 5000));
            pullsAgainAfterFailedRefreshes(a, "/service/u/fav/list");
        }
        Activity a = Robolectric.buildActivity(MyCollectionCoachActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> shown(a).contains("李静"), 5000));
        ListView list = a.findViewById(R.id.listview);
        CoachCollectionAdapter rows = (CoachCollectionAdapter) list.getAdapter();
        View row = rows.getView(0, null, list);
        ImageView portrait = row.findViewById(R.id.coachHeadPortrait);
        // The coach portrait loads asynchronously and must replace the default icon.
        assertTrue(Device.waitFor(() -> res(portrait.getDrawable()) != R.drawable.icon_user_default, 5000));
        JsonObject bare = new Gson().toJsonTree(rows.getItem(0)).getAsJsonObject();
        // The item round-trips through Gson with its avatar dropped and goes back into the
        // adapter. Rebinding the recycled row must reset the portrait to the default icon rather
        // than keep the loaded image.
        bare.remove("avatar");                                     // a coach with no portrait, on the recycled row
        rows.addDataPreClear(List.of(new Gson().fromJson(bare, UserBean.class)));
        rows.getView(0, row, list);
        assertEquals(R.drawable.icon_user_default, res(portrait.getDrawable()));
        // Removes coach 102 on the server with doType 0, so a pull must empty the list; finally
        // adds it back with doType 1.
        favCoach(102, 0);                                          // the last coach removed elsewhere
        try {
            pull(a);
            assertTrue(Device.waitFor(() -> rows.getCount() == 0, 5000));
        } finally {
            favCoach(102, 1);
        }
    }

    @Test
    public void messagesListTheUsersMessages() {
        signIn(false);
        for (Class<? extends Activity> screen : List.of(MyMessageActivity.class, MyMessageInfoActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // The user's message must appear and the second message text must not.
            assertTrue(screen.getSimpleName(), Device.waitFor(() -> shown(a).contains("订单20240518093001已上课，请评价教练。"), 5000));
            assertFalse(shown(a).contains("欢迎使用约教练。"));
            pullsAgainAfterFailedRefreshes(a, "/service/u/messages");
        }
    }

    /** Pulls with no network, then with the back end unreachable: the next pull still loads. */
    static void pullsAgainAfterFailedRefreshes(Activity a, String path) {
        // The first pull runs with no active network and the second with the API pointed at an
        // unreachable address; the network and address are restored before the checks.
        ConnectivityManager cm = GB_GeekBeanStatic.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(a);
        shadowOf(cm).setActiveNetworkInfo(up);
        String api = System.getProperty("zaldevia.api");
        System.setProperty("zaldevia.api", "http://127.0.0.1:1");
        pull(a);
        System.setProperty("zaldevia.api", api);
        assertTrue(Device.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A third pull must send a new request, which proves the failed refreshes left the list
        // able to pull again.
        long before = asked(path);
        pull(a);
        assertTrue(Device.waitFor(() -> asked(path) > before, 5000));
    }

    static long asked(String path) {
        // Recorded requests read "METHOD path", so matching the suffix " " + path counts any
        // method.
        return Device.server().getRequests().stream().filter(r -> r.endsWith(" " + path)).count();
    }

    /** Drags the laid-out list down from its top. */
    static void pull(Activity a) {
        // Layout comes first so the list has a position to receive touches.
        shown(a);
        ListView list = a.findViewById(R.id.listview);
        // A down at y 10 and an up at y 500 100 ms later make a 490 px downward drag with no move
        // events.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    static void favCoach(long id, int doType) {
        // Posts straight through the app's HttpUtils on the test thread and fails the test unless
        // the server reports success.
        List<GB_NameObjectPair> arr = Url.getArr();
        arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
        arr.add(new GB_NameObjectPair("coachId", id + ""));
        arr.add(new GB_NameObjectPair("doType", doType + ""));
        assertTrue(Response.isSuccessStr(HttpUtils.getResponseFromJsonPostUrl(Url.getFavDo(), arr, "UTF-8").getResultStr()));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        StubServer server = Device.server();
        signIn(false);
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        int before = server.getFeedback().size();
        TextView content = fb.findViewById(R.id.feedbackContent);
        // Content of spaces only must record nothing on the server and leave the screen open.
        content.setText("   ");
        click(fb, R.id.btnSubmit);
        Device.settle(500);
        assertEquals(before, server.getFeedback().size());
        assertFalse(fb.isFinishing());
        content.setText("希望增加夜间课程");
        click(fb, R.id.btnSubmit);
        assertTrue(Device.waitFor(fb::isFinishing, 5000));
        // A sent feedback finishes the screen with FEEDBACK_RESULT and stores the content under
        // the account's user id.
        assertEquals(HomeActivity.FEEDBACK_RESULT, shadowOf(fb).getResultCode());
        JsonObject last = server.getFeedback().get(server.getFeedback().size() - 1);
        assertEquals("希望增加夜间课程", last.get("content").getAsString());
        assertEquals(server.getUser(PHONE).get("id").getAsLong(), last.get("userId").getAsLong());
    }

    @Test
    public void settingsClearTheImageCache() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageLoader loader = ImageLoader.getInstance();
        // Seeds both the disk and memory caches; the memory key carries the _4x4 size suffix.
        loader.getDiskCache().save("http://cache.test/a.png", b);
        loader.getMemoryCache().put("http://cache.test/a.png_4x4", b);
        assertTrue(loader.getDiskCache().get("http://cache.test/a.png").exists());
        // Clearing is checked with no wait, so both caches must be empty when the click returns.
        click(s, R.id.rlClearCache);
        assertFalse(loader.getDiskCache().get("http://cache.test/a.png").exists());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertTrue(dialogText().contains("清除成功"));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndNotInstalledUnsigned() throws Exception {
        StubServer server = Device.server();
        // A latest code of 2, above the app's 1, makes HomeActivity offer the update on start.
        server.setLatestVersion(2);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
            android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
            assertTrue(shadowOf(offer).getMessage().toString().contains("新增教练评论"));
            // Counted before the click, so only the download request it causes is looked for.
            int asked = server.getRequests().size();
            offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Device.waitFor(() -> server.getRequests().subList(asked, server.getRequests().size())
                    .contains("GET /download/zaldevia-2.apk"), 5000));
            // The download lands in the GeekBean temp path, named after the version.
            File apk = new File(com.geekbean.android.utils.GB_FileUtils.getGeekBeanTempPath(), "zaldevia-2.apk");
            assertTrue(Device.waitFor(apk::exists, 5000));
            // After the download, no install screen may be started.
            Device.settle(300);
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            server.setLatestVersion(1);
        }
    }
}
