/*
 * End-to-end screen tests for the coach search, coach and course details, comments, the tab app's
 * coach list and web pages, all run under Robolectric against one stub server. That server sits in
 * the static server field, which CoachRulesTest also fills and uses through the helpers here.
 * Actions are taps, drags and list scrolls on real views; outcomes are read from the shown texts,
 * started intents and the stub's request log and stored data. Because replies arrive on other
 * threads, checks poll with until(), and counting calls() before an action tells new requests from
 * old ones.
 */
package com.zaldevia.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.geekbean.android.utils.GB_ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zaldevia.www.activity.*;
import com.zaldevia.www.activity.fm.SearchCoachFragment;
import com.zaldevia.www.adapter.CourseAdapter;
import com.zaldevia.www.adapter.CoachSearchAdapter;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.*;
import com.zaldevia.www.global.User;
import com.zaldevia.www.support.Device;
import com.zaldevia.www.utils.CoachTimesDialogUtils;
import com.zaldevia.www.widget.StrArrayWheelView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 to 19: coaches found, their details and comments, the tab app's coach pages, web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachesTest {

    /**
     * Shared by all tests and by CoachRulesTest; its monitor is also the lock the stub answers
     * requests under, which leave() and other tests hold to delay replies.
     */
    static StubServer server;
    /**
     * Phone number of the user signed in through server.loginResult.
     */
    static final String ME = "13900139000";

    @BeforeClass
    public static void backEnd() {
        server = Device.server();
    }

    @After
    public void apiBack() {
        api("");
    }

    /** The app's back end: the server's address with path before every address ("" for none). */
    static void api(String path) {
        // With /gone, every request goes under that prefix and fails; apiBack sets the base
        // address back after each test.
        System.setProperty("zaldevia.api", server.getBaseUrl() + path);
    }

    /** Sets the device's network (null: none) and returns the one it had. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the caller can restore it; passing null leaves the device with no network.
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    static Intent started(Activity from, Class<?> cls) {
        // Consumes the next started intent and checks its target class; if nothing was started,
        // this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Sets up the started screen with its own intent, as the system would.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Signed out: login first; signed in: on (doType 1), then off (0). */
    static void favourite(Activity login, View button, int type, long id) {
        // While signed out, the first tap only leads to the login screen.
        button.performClick();
        started(login, EntranceActivity.class);
        // Signs in directly with the stub's login result.
        User.login(server.loginResult(ME));
        for (String doType : new String[] {"1", "0"}) {
            button.performClick();
            // Waits until the stub's stored favourite matches this tap: on after doType 1, off
            // after doType 0.
            until(() -> server.isFavorite(ME, type, id) == doType.equals("1"));
            assertEquals(doType, param("/service/u/fav/do", "doType"));
            // Lets the reply settle before the next tap.
            Device.settle(300);
        }
    }

    static void until(java.util.function.BooleanSupplier condition) {
        // A 5 s ceiling; a timeout fails the test.
        assertTrue(Device.waitFor(condition, 5000));
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the startup requests settle.
        Device.settle(200);
        return home;
    }

    static void layout(Activity a) throws Exception {
        // Callers run this right before scrolls and drags, and before measured sizes are read.
        Device.png(a.getWindow().getDecorView(), new File("/tmp/coaches-png/" + a.getClass().getSimpleName() + ".png"));
    }

    static List<View> all(View root, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        // Pre-order walk: the root first, then each child's subtree in child order.
        if (which.test(root)) out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), which));
        }
        return out;
    }

    static View text(View root, String s) {
        // The first TextView with exactly this text; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        return all(root, v -> v instanceof TextView && s.equals(((TextView) v).getText().toString())).get(0);
    }

    static String shown(Activity a) {
        // Texts are joined with |, so shows() can check a run of adjacent texts as one substring.
        return String.join("|", Device.texts(a.getWindow().getDecorView()));
    }

    static void shows(Activity a, String text) {
        // On failure, the message is the whole shown text.
        assertTrue(shown(a), shown(a).contains(text));
    }

    static String param(String path, String name) {
        JsonObject p = server.lastParams(path);
        // null when the last request to path lacked name.
        return p.has(name) ? p.get(name).getAsString() : null;
    }

    static long calls(String path) {
        // Matches the end of request lines such as POST /path; the leading space keeps
        // /service/coach/nearby from counting /gone/service/coach/nearby.
        return server.getRequests().stream().filter(r -> r.endsWith(" " + path)).count();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.lvSearch);
    }

    static int rows(ListView lv) {
        // The loading footer is not counted as a row.
        return lv.getCount() - lv.getFooterViewsCount();
    }

    /** As a fling that comes to rest at the end. */
    static void scrollToEnd(Activity a) throws Exception {
        ListView lv = list(a);
        // Selects the last position, lays the window out, then tells the list's own listener that
        // scrolling ended; the cast holds because the list itself implements OnScrollListener.
        lv.setSelection(lv.getCount() - 1);
        layout(a);
        ((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static SearchCoachActivity search(HomeActivity home) {
        home.findViewById(R.id.yjl_layout).performClick();
        SearchCoachActivity s = next(home, SearchCoachActivity.class);
        // Waits for the first page.
        until(() -> rows(list(s)) > 0);
        return s;
    }

    static CoachInfoDetailsActivity openCoach(SearchCoachActivity s, long id) {
        ListView lv = list(s);
        // pos walks the adapter until the coach with this id; an absent id runs past the end and
        // throws.
        int pos = 0;
        while (((UserBean) lv.getAdapter().getItem(pos)).getId() != id) pos++;
        // No row view is passed, so the click goes by position alone.
        lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
        CoachInfoDetailsActivity d = next(s, CoachInfoDetailsActivity.class);
        // The nickname arrives with the details reply.
        until(() -> ((TextView) d.findViewById(R.id.tvNickName)).getText().length() > 0);
        return d;
    }

    static View banner(HomeActivity home, Predicate<BannerBean> which) {
        // The flipper holds three banners once they are loaded; the view whose BannerBean tag
        // matches is returned.
        until(() -> ((ViewGroup) home.findViewById(R.id.bannerFlipper)).getChildCount() == 3);
        return all(home.findViewById(R.id.bannerFlipper), v -> v.getTag() instanceof BannerBean && which.test((BannerBean) v.getTag())).get(0);
    }

    /** Job 13: the home shortcuts and a native banner list the server's coaches, with distances and paging. */
    @Test
    public void findCoachesFromHome() throws Exception {
        // Cleared so the wait below sees the location from this fix.
        PublicDao.bdLocation = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS enabled and the permission granted, the simulated fix reaches the app.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9219);      // at coach 101
        fix.setLongitude(116.4436);
        shadowOf(lm).simulateLocation(fix);
        HomeActivity home = home();
        // The app keeps its location in this static once the fix arrives.
        until(() -> PublicDao.bdLocation != null);

        home.findViewById(R.id.js_layout).performClick();       // 健身: that category, nearest first
        SearchCoachActivity fit = next(home, SearchCoachActivity.class);
        // Four rows; at this fix, the first coach is 0.00km away.
        until(() -> rows(list(fit)) == 4);
        layout(fit);
        shows(fit, "约教练|地区|健身|性别|王强|30|健身|0.00km|150.0元/小时|郑凯");

        SearchCoachActivity all = search(home);                 // 约教练: ten a page, the rest at the end
        assertEquals(10, rows(list(all)));
        scrollToEnd(all);
        until(() -> rows(list(all)) == 12);
        // Scrolling to the end asked for page 2.
        assertEquals("2", param("/service/coach/nearby", "pageNumber"));
        ListView lv = list(all);                                // a coach without an avatar in a used row: the default icon
        // A second adapter gets the first coach plus one without an avatar. Row 0 loads its
        // avatar, then the same row view is reused for row 1, which must drop that image for the
        // default icon.
        CoachSearchAdapter coaches = new CoachSearchAdapter(all);
        coaches.addData(Arrays.asList((UserBean) lv.getAdapter().getItem(0),
                new Gson().fromJson("{\"nickname\":\"新教练\",\"gender\":1,\"coachType\":{\"name\":\"健身\"}}", UserBean.class)));
        View row = coaches.getView(0, null, lv);
        ImageView face = row.findViewById(R.id.coachHeadPortrait);
        until(() -> face.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        coaches.getView(1, row, lv);
        Device.settle(300);
        assertEquals(R.drawable.icon_user_default, shadowOf(face.getDrawable()).getCreatedFromResId());

        home.findViewById(2131296627).performClick();           // 100元约教练
        SearchCoachActivity cheap = next(home, SearchCoachActivity.class);
        until(() -> rows(list(cheap)) == 5);
        // The price goes out as a number string; 100 is checked with no tolerance.
        assertEquals(100, Double.parseDouble(param("/service/coach/nearby", "price")), 0);

        banner(home, b -> "上门私教".equals(b.getTitle())).performClick();
        SearchCoachActivity door = next(home, SearchCoachActivity.class);
        until(() -> rows(list(door)) == 3);
        assertEquals("上门", param("/service/coach/nearby", "services"));

        banner(home, b -> "陪练专区".equals(b.getTitle())).performClick();   // two params: either service
        SearchCoachActivity sparring = next(home, SearchCoachActivity.class);
        until(() -> rows(list(sparring)) == 7);
        assertEquals("陪练,私教", param("/service/coach/nearby", "services"));
    }

    /** Job 14: a coach's details, photos, favourite, call, share and booking. */
    @Test
    public void coachDetails() throws Exception {
        HomeActivity home = home();
        // Coach 101's details.
        CoachInfoDetailsActivity d = openCoach(search(home), 101);
        layout(d);
        for (String t : new String[] {"王强|男30岁|健身|北京朝阳区", "课程单价: 150.0元/小时",
                "授课地点: 朝阳大悦城健身房,三里屯健身中心", "ACE 国际私人教练认证", "上门,减脂,塑形"}) {
            shows(d, t);
        }

        ((AdapterView<?>) d.findViewById(R.id.coverflow)).performItemClick(null, 2, 2);
        // Item 2 of the cover flow opens the photo viewer with all photo URLs and index 2, the
        // third photo.
        Intent pic = started(d, PicActivity.class);
        assertTrue(pic.getStringArrayExtra("tag_arg_1")[2].endsWith("/img/photo-101-3.png"));
        assertEquals(2, pic.getIntExtra("tag_arg_2", -1));

        // Favourite type 1 is a coach.
        favourite(home, d.findViewById(R.id.collection), 1, 101);

        d.findViewById(R.id.callCoach).performClick();
        // Confirming the dialog places the call.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13611110101", dial.getData().toString());   // the coach's own phone

        d.findViewById(R.id.share).performClick();
        // Sharing logs a click_share event for the coach under the MobclickAgent tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent click_share coach")));

        d.findViewById(R.id.advance).performClick();            // booking: a free slot -> the order's confirmation
        Dialog book = ShadowDialog.getLatestDialog();
        assertTrue(book instanceof CoachTimesDialogUtils);
        // Today plus six days, as MM.dd, which is the label tapped in the dialog.
        String lastDay = new SimpleDateFormat("MM.dd").format(System.currentTimeMillis() + 6 * 86_400_000L);
        text(book.getWindow().getDecorView(), lastDay).performClick();   // a whole day: by the hour of the day
        GridView grid = (GridView) all(book.getWindow().getDecorView(), v -> v instanceof GridView).get(0);
        String hours = "";
        // Joins the free (state 1) hours of that day: 10, 14, 19 and 20 give 10141920.
        for (int i = 0; i < grid.getCount(); i++) {
            CoachTimesBean b = (CoachTimesBean) grid.getAdapter().getItem(i);
            if (b.getState() == 1) hours += b.getHour();
        }
        assertEquals("10141920", hours);
        int free = 0;
        while (((CoachTimesBean) grid.getAdapter().getItem(free)).getState() != 1) free++;
        // Time of the first free slot; clicking it opens the order confirmation.
        long time = ((CoachTimesBean) grid.getAdapter().getItem(free)).getTime();
        grid.performItemClick(null, free, free);
        Intent order = started(d, OrderConfirmActivity.class);
        assertEquals("朝阳大悦城健身房", order.getStringExtra("tag_arg_1"));   // venue, time, price, course
        // The time is passed as yyyy-MM-dd HH:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), order.getStringExtra("tag_arg_2"));
        assertEquals(150.0, order.getDoubleExtra("tag_arg_3", 0), 1e-9);
        assertEquals(201L, order.getLongExtra("tag_arg_4", 0));

        ActivityController<CoachInfoDetailsActivity> c = Robolectric.buildActivity(CoachInfoDetailsActivity.class).setup();   // left before a reply
        // This screen has its details before the favourite tap, and the reply to that tap comes
        // after the screen is destroyed.
        until(() -> ((TextView) c.get().findViewById(R.id.tvNickName)).getText().length() > 0);
        leave(c, () -> c.get().findViewById(R.id.collection).performClick(), "/service/u/fav/do");
        // This one is set up inside leave(), so its details reply comes after it is destroyed.
        ActivityController<CoachInfoDetailsActivity> early = Robolectric.buildActivity(CoachInfoDetailsActivity.class);
        leave(early, early::setup, "/api/coach/detail");

        // Set before the next screen is built, and that screen gets no intent extras.
        SearchCoachFragment.userBean = new Gson().fromJson("{id:999,coachType:{name:'健身'}}", UserBean.class);
        CoachInfoDetailsActivity none = Robolectric.buildActivity(CoachInfoDetailsActivity.class).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());   // a coach the server no longer has: no coach
        none.findViewById(R.id.collection).performClick();      // nothing to favourite
    }

    /** The stub answers one request at a time under its lock: the screen is left before path's reply. */
    static void leave(ActivityController<?> screen, Runnable ask, String path) {
        // Counted first, so the wait below sees the request sent by ask.
        long asked = calls(path);
        // While the stub's lock is held, the request waits unanswered until the screen is
        // destroyed.
        synchronized (server) {
            ask.run();
            screen.pause().stop().destroy();
        }
        until(() -> calls(path) > asked);
        // Gives the late reply's callbacks time to run on the destroyed screen; the test passes if
        // none of them throws.
        Device.settle(500);
    }

    static String top(ListView comments) {
        // The newest comment sits at position 0.
        return ((CommentBean) comments.getAdapter().getItem(0)).getComment();
    }

    /** Job 15: the details' comments: first page and good rate, next page, a comment and a reply. */
    @Test
    public void coachComments() throws Exception {
        CoachInfoDetailsActivity d = openCoach(search(home()), 101);
        ListView comments = d.findViewById(R.id.activity_coach_detail_comment_list_container);
        // The first page holds ten comments.
        until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
        assertEquals("70.0%", ((TextView) d.findViewById(R.id.activity_coach_detail_comment_tv_evaluation_value)).getText().toString());

        layout(d);                                              // scrolled to the bottom: the next page
        ScrollView sv = d.findViewById(R.id.layout_coach_comment_sv_container);
        // Scrolling by the child's full measured height reaches the bottom, which asks for the
        // next page.
        sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
        until(() -> comments.getAdapter().getCount() == 12);   // the seed's 12 (this test alone adds to them)

        User.login(server.loginResult(ME));
        TextView input = d.findViewById(R.id.layout_coach_comment_et_input_content);
        // Tapping the comment area opens the input for a comment to the coach.
        d.findViewById(R.id.activity_coach_detail_comment_ll_container).performClick();
        // nanoTime makes the text unique on every run, because the stub keeps the comments.
        String mine = "教练讲得很细 " + System.nanoTime();
        input.setText(mine);
        d.findViewById(R.id.layout_coach_comment_tv_send_comment_content).performClick();
        // After sending, the list reloads its first page with the new comment on top.
        until(() -> comments.getAdapter().getCount() == 10 && mine.equals(top(comments)));
        // Stored newest first and addressed to the coach.
        assertEquals(101, server.getComments(101).get(0).get("toUserId").getAsLong());

        int last = comments.getAdapter().getCount() - 1;        // reply to that comment's author
        // The reply goes to the author of the last row.
        long author = ((CommentBean) comments.getAdapter().getItem(last)).getFromUserId();
        comments.getAdapter().getView(last, null, comments).findViewById(R.id.layout_comment_ll_add_reply_container).performClick();
        input.setText("谢谢回复");
        d.findViewById(R.id.layout_coach_comment_tv_send_comment_content).performClick();
        until(() -> "谢谢回复".equals(top(comments)));
        // The stored reply is addressed to that author.
        assertEquals(author, server.getComments(101).get(0).get("toUserId").getAsLong());
    }

    /** The tab app as a new process starts it (RootFragmentControl keeps the tabs statically). */
    static MainActivity main() throws Exception {
        // Waits for the list's first ten rows.
        MainActivity m = Device.tabApp().get();
        until(() -> mainList(m) != null && mainList(m).getAdapter().getCount() == 10);
        return m;
    }

    static ListView mainList(MainActivity m) {
        return m.findViewById(R.id.listview);
    }

    static void category(MainActivity m, String name, int rows) {
        // The button is found by its text in the tool bar.
        text(m.findViewById(R.id.tool), name).performClick();
        until(() -> mainList(m).getAdapter().getCount() == rows);
    }

    /**
     * Down, a move to the midpoint, then up, 50 ms apart at x 100; 100 to 500 pulls down, and 800
     * to 300 pulls up.
     */
    static void drag(MainActivity m, int fromY, int toY) {
        View pull = m.findViewById(R.id.listview_layout);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Job 16: the tab app's coach list: category buttons, the list per category, refresh and next page. */
    @Test
    public void tabAppCoachList() throws Exception {
        NetworkInfo net = network(null);                        // no network at the start: a pull down ends at once
        // main() is not used here, because it waits for rows that cannot load without a network.
        MainActivity m = Device.tabApp().get();
        layout(m);
        drag(m, 100, 500);
        // The network is restored.
        network(net);
        drag(m, 100, 500);                                      // the next pull loads the categories and the list
        until(() -> mainList(m).getAdapter().getCount() == 10);
        // That category lists two rows.
        category(m, "瑜伽", 2);

        long before = calls("/service/coach/list");             // pulled down at the top: page 1 again
        layout(m);
        drag(m, 100, 500);
        // Also waits for the loading dialog to close, so the next drags start after a finished
        // load.
        until(() -> calls("/service/coach/list") > before && !GB_ToolUtils.isShowing());
        assertEquals("1", param("/service/coach/list", "pageNumber"));
        // coachTypeId 2 is the category picked above.
        assertEquals("2", param("/service/coach/list", "coachTypeId"));

        category(m, "全部", 10);                                 // at the end, pulled up: page 2 added
        // Position 9, the last of ten, is in view before pulling up.
        mainList(m).setSelection(9);
        layout(m);
        drag(m, 800, 300);
        // Page 2 adds two rows.
        until(() -> mainList(m).getAdapter().getCount() == 12);

        mainList(m).setSelection(11);                           // the end in view: layout passes ask nothing
        layout(m);
        long asked = calls("/service/coach/list");
        // A second of idle plus a layout must not send a request.
        Device.settle(1000);
        layout(m);
        assertEquals(asked, calls("/service/coach/list"));
        drag(m, 800, 300);                                      // a pull up asks for the empty page 3 once
        until(() -> calls("/service/coach/list") > asked && !GB_ToolUtils.isShowing());
        Device.settle(1000);
        // Only one request went out in that time.
        assertEquals(asked + 1, calls("/service/coach/list"));
        assertEquals("3", param("/service/coach/list", "pageNumber"));

        layout(m);                                              // no network, then a failed reply: each ends the pull up
        network(null);
        drag(m, 800, 300);
        network(net);
        long failed = calls("/gone/service/coach/list");
        api("/gone");
        drag(m, 800, 300);
        until(() -> calls("/gone/service/coach/list") > failed && !GB_ToolUtils.isShowing());
        api("");
        long pulled = calls("/service/coach/list");
        // After both failures, a pull up still asks again.
        drag(m, 800, 300);
        until(() -> calls("/service/coach/list") > pulled);
    }

    /** Job 17: a row of the tab app's list opens the coach's page; it opens details, comments, a course. */
    @Test
    public void tabAppCoachPages() throws Exception {
        // Ten rows loaded.
        MainActivity m = main();
        category(m, "游泳", 2);
        layout(m);
        // The first row opens the coach page.
        mainList(m).getChildAt(0).performClick();
        CoachEmotionActivity e;
        synchronized (server) {                                 // the poster tapped before the coach arrives
            // next() sets up the screen while the stub holds back its reply.
            e = next(m, CoachEmotionActivity.class);
            e.findViewById(R.id.info_bg).performClick();
        }
        // Once the lock is released, the coach arrives.
        until(() -> shown(e).contains("陈海"));
        shows(e, "陈海|交易次数：150|违约次数：2|教练详情|学员评价|好评率：50.00％|好评（1） 中评（0） 差评（1）");
        shows(e, "详细点评2条>>|原价：¥220.00|¥180.00|（含场地费）|成人蛙泳速成");

        e.findViewById(R.id.btn_detail).performClick();
        CoachDetailActivity detail = next(e, CoachDetailActivity.class);
        until(() -> shown(detail).contains("籍贯：北京西城区|个人标签：前省队游泳运动员"));

        e.findViewById(R.id.btn_comment_detail).performClick();
        CoachCommentActivity c = next(e, CoachCommentActivity.class);
        until(() -> shown(c).contains("好评率：50%|学员评价|跑步的阿花 2024-05-08|好评|终于不怕水了。"));

        ((View) text(e.getWindow().getDecorView(), "成人蛙泳速成").getParent()).performClick();
        // The click on the row holding the course title opened course 205.
        assertEquals(205L, started(e, CourseDetailActivity.class).getLongExtra("tag_arg_1", -1));
    }

    /** Job 18: a course's prices, venues, free times, favourite and call. */
    @Test
    public void courseDetails() throws Exception {
        HomeActivity home = home();
        // Course 201, passed as an intent extra.
        CourseDetailActivity c = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent(home, CourseDetailActivity.class).putExtra("tag_arg_1", 201L)).setup().get();
        // Waits for the course reply.
        until(() -> shown(c).contains("成交量："));
        layout(c);
        shows(c, "减脂私教课|¥150.00|原价：200.00|成交量：");
        shows(c, "|含场地费|一对一授课|约1小时|授课场馆|朝阳大悦城健身房|朝阳大悦城健身房,三里屯健身中心|上课时间|");
        // The second venue in the spinner.
        assertEquals("三里屯健身中心", ((Spinner) c.findViewById(R.id.spinner_venue)).getItemAtPosition(1));

        // The preselected time, in MM.dd HH点 form.
        String first = ((TextView) c.findViewById(R.id.select_time)).getText().toString();
        c.findViewById(R.id.title_time).performClick();         // the wheel: the next day's first hour
        ((StrArrayWheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year)).setCurrentItem(1);
        // Index 1 on the day wheel moves the label to the next day, so its first five characters
        // (MM.dd) differ, and the hour is that day's first, 10.
        String second = ((TextView) c.findViewById(R.id.select_time)).getText().toString();
        assertFalse(second.startsWith(first.substring(0, 5)));
        assertTrue(second, second.endsWith(" 10点"));

        // Favourite type 2 is a course.
        favourite(c, c.findViewById(R.id.btn_favorite), 2, 201);
        // After the favourite changes, the screen's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        SearchCoachFragment.userBean = null;                    // no coach picked in the search screen
        c.findViewById(R.id.btn_submit).performClick();
        // With no coach picked, submitting only shows a toast.
        assertEquals("该教练暂未提供联系方式", ShadowToast.getTextOfLatestToast());

        CourseAdapter courses = new CourseAdapter(c);          // a row without its course opens nothing
        // A list holding a single null course.
        courses.setmListData(Collections.singletonList((CourseBean) null));
        courses.getView(0, null, null).performClick();
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    /** Job 19: an h5 banner, the contact screen and the service tab load the server's pages. */
    @Test
    public void webPages() throws Exception {
        HomeActivity home = home();
        // The banner of type h5 opens the web screen with its title.
        banner(home, b -> "h5".equals(b.getType())).performClick();
        WebActivity web = next(home, WebActivity.class);
        assertEquals("夏季燃脂计划", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        assertPage(web.findViewById(R.id.web_view), "/service/h5/summer", "第二节课半价");

        home.findViewById(R.id.layMenuService).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));   // the menu closes first
        assertPage(next(home, ContactServiceActivity.class).findViewById(R.id.webView), "/service/h5/aboutus", "客服电话");

        // main() sets the tab app up afresh.
        MainActivity m = main();
        m.findViewById(R.id.tabbar_service).performClick();
        Device.settle(200);
        // The service tab's web view loads the same page.
        assertPage(m.findViewById(R.id.webView), "/service/h5/aboutus", "客服电话");
    }

    static void assertPage(WebView view, String path, String content) throws Exception {
        // The last URL the web view was told to load.
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + path, url);
        // Fetches that URL from the stub over real HTTP and checks that its UTF-8 body holds the
        // text.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains(content));
        }
    }
}
