/*
 * Robolectric tests that drive the app's order flow against the back end reached through
 * Device.server(): booking a coach time, the confirm page, payment, the two order lists, and the
 * order details in each state. The helpers chain together. confirm builds a confirm page, submit
 * clicks it and reads the order number from the details intent it starts, open builds the details
 * page for that number, and state reads the order's state id from the back end. The tests share
 * static state: the logged-in user, the coach beans the fragments read, and the slot counter.
 * Payment results are checked by counting logged Umeng events, and PayTask.setNextResultStatus
 * sets the status of the next payment.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_DateUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldevia.www.activity.CoachInfoDetailsActivity;
import com.zaldevia.www.activity.EntranceActivity;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.activity.MyOrderActivity;
import com.zaldevia.www.activity.fm.CoachDetailsFragment;
import com.zaldevia.www.activity.fm.SearchCoachFragment;
import com.zaldevia.www.entity.CoachTimesBean;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.support.Device;
import com.zaldevia.www.utils.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 to 22: confirm and pay an order, the order lists, the order's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
    /**
     * The login phone. After login, the confirm page's mobile field holds this number, which both
     * the first test and the login-result test check.
     */
    static final String PHONE = "13800138000";

    @BeforeClass
    public static void backEnd() {
        // Runs once before any test. Orders pile up on this server across tests, so tests count
        // the orders before acting and compare against that count instead of expecting fixed
        // totals.
        Device.server();
    }

    /** The coach as the search list gives it (SearchCoachFragment.userBean). */
    static UserBean coach(long id) {
        // Starts from the shared parameter list and adds only coachId, the same request a coach
        // detail page would send.
        List<GB_NameObjectPair> arr = Url.getArr();
        arr.add(new GB_NameObjectPair("coachId", id + ""));
        // A one-element array so the anonymous listener can hand back the reply. A failed request
        // leaves it null, so the wait below fails after 5000 ms.
        String[] reply = new String[1];
        HttpUtils.startPostAsyncRequest(Url.getCoachDetail(), arr, 1, new GB_OnNetWorkListener() {
            public void GB_requestDidSuccess(GB_Response r, int tag) { reply[0] = r.getResultStr(); }
            public void GB_requestDidFailed(int tag) { }
        });
        assertTrue(Device.waitFor(() -> reply[0] != null, 5000));
        // Takes the "user" member of the reply's data, the shape the search list keeps in
        // SearchCoachFragment.userBean.
        return GB_JsonUtils.getBean(Response.getData(reply[0]), "user", UserBean.class);
    }

    @Test
    public void bookingDialogCommitsTheOrderAndPays() {
        login();
        // CoachInfoDetailsActivity reads this static coach on start.
        SearchCoachFragment.userBean = coach(104);
        // Cleared so the wait below sees this page's own load and not a bean left by an earlier
        // test.
        CoachDetailsFragment.coachObjBean = null;
        Activity coach = Robolectric.buildActivity(CoachInfoDetailsActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> CoachDetailsFragment.coachObjBean != null, 5000));
        coach.findViewById(R.id.advance).performClick();
        // The booking dialog is found as the latest shown dialog, and its views are searched by
        // text and class.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picking the venue loads the time grid. This venue name must later appear on the confirm
        // page and in the stored order.
        find(dialog, "月坛体育中心").performClick();
        GridView grid = find(dialog, GridView.class);
        // Walks the grid to the first time whose state is 1, the one that can be booked. The loop
        // relies on such a time existing.
        int free = 0;
        while (((CoachTimesBean) grid.getAdapter().getItem(free)).getState() != 1) free++;
        grid.performItemClick(null, free, free);
        // The booking dialog starts the confirm page. Its tag_arg_2 extra carries the chosen time,
        // which is checked on the page and in the order.
        Intent intent = started(coach, OrderConfirmActivity.class);
        String time = intent.getStringExtra(coach.getString(R.string.tag_arg_2));
        Activity page = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
        List<String> texts = Device.texts(page.getWindow().getDecorView());
        // The failure message lists every text on the page, so a missing label shows what was
        // rendered instead.
        assertTrue(texts.toString(), texts.containsAll(List.of("预约时间：" + time, "地点：月坛体育中心", "应付金额：¥180.00", PHONE)));
        ((EditText) page.findViewById(R.id.remark)).setText("自带泳镜");
        int before = Device.server().getOrders().size();

        Activity detail = open(submit(page));
        List<JsonObject> orders = Device.server().getOrders();
        assertEquals(before + 1, orders.size());
        // Orders are appended, so the new one sits at the index equal to the earlier count.
        JsonObject order = orders.get(before);
        assertEquals(time, order.get("courseTime").getAsString());
        assertEquals("月坛体育中心", order.get("courseVenue").getAsString());
        assertEquals("自带泳镜", order.get("remark").getAsString());
        assertEquals("待付款", order.getAsJsonObject("orderState").get("name").getAsString());
        assertEquals(order.get("orderNo").getAsString(), detail.getIntent().getStringExtra(detail.getString(R.string.tag_arg_1)));
        assertEquals("待付款", text(detail, R.id.order_status));
        assertEquals(1, umeng("click_back-zhifubao"));   // the stand-in answered "cancelled"
    }

    @Test
    public void confirmAsksLoginFirstThenThePhoneAndWeChatIsNotYetOpen() {
        User.logout();
        Activity page = confirm(205, 180);
        int before = Device.server().getOrders().size();
        page.findViewById(R.id.btn_submit).performClick();
        // Submitting while logged out must ask for login through EntranceActivity with
        // Config.REQUEST_LOGIN_CODE before any order is made.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EntranceActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(Config.REQUEST_LOGIN_CODE, asked.requestCode);
        login();
        EditText mobile = page.findViewById(R.id.mobile);
        // Both the login and the register result must refill the mobile field. It is cleared each
        // time so the check proves the result wrote it.
        for (int result : new int[] {HomeActivity.LOGIN_INFO_RESULT, HomeActivity.REGISTER_INFO_RESULT}) {
            mobile.setText("");
            shadowOf(page).receiveResult(asked.intent, result, null);
            assertEquals(PHONE, mobile.getText().toString());
        }

        mobile.setText("");
        page.findViewById(R.id.btn_submit).performClick();
        // An empty mobile is refused with a toast before anything is sent.
        assertEquals(page.getString(R.string.alert_mobile_null), ShadowToast.getTextOfLatestToast());
        mobile.setText("13911112222");
        page.findViewById(R.id.layout_wechat).performClick();
        page.findViewById(R.id.btn_submit).performClick();
        // Choosing WeChat gives only the wait toast. After settling for 500 ms the order count is
        // unchanged, so no late request created an order.
        assertEquals(page.getString(R.string.alert_await), ShadowToast.getTextOfLatestToast());
        Device.settle(500);
        assertEquals(before, Device.server().getOrders().size());
    }

    @Test
    public void payIsTwoStepAndEveryResultCodeOpensTheDetails() {
        login();
        Activity page = confirm(205, 180);
        int before = Device.server().getOrders().size();
        String no = submit(page);                                   // order first, then pay (6001)
        assertEquals(1, umeng("click_back-zhifubao"));
        // Applies to the next payment only. Without it, the first submit got the cancel result and
        // logged click_back-zhifubao.
        PayTask.setNextResultStatus("9000");
        // Submitting the same page again pays the order it already made instead of creating a
        // second one, as the count of before plus one confirms.
        assertEquals(no, submit(page));                             // the same order is paid again
        assertEquals(1, umeng("click_ok pay"));
        assertEquals(before + 1, Device.server().getOrders().size());
        assertEquals(0, state(no));                                 // only the back end's notice pays

        // setCoursePrice returns the old price. The finally block restores it, so a failed
        // assertion cannot leave course 206 free for later tests.
        double price = Device.server().setCoursePrice(206, 0);
        try {
            Activity free = confirm(206, 0);
            assertEquals(View.GONE, free.findViewById(R.id.pay_layput).getVisibility());
            int paying = umeng("select_zhifubao");
            String freeNo = submit(free);
            // A zero total skips payment and lands directly in state 3.
            assertEquals(3, state(freeNo));
            assertEquals(paying, umeng("select_zhifubao"));          // no payment for a zero total
        } finally {
            Device.server().setCoursePrice(206, price);
        }
    }

    @Test
    public void bothListsShowTheOrderAndReloadAfterItChanges() {
        login();
        String no = submit(confirm(207, 200));
        Activity main = AccountsTest.meTab();
        ListView me = main.findViewById(R.id.listview);
        // Row 1 of the "me" tab list opens OrderListActivity.
        me.getAdapter().getView(1, null, me).performClick();
        Intent intent = started(main, OrderListActivity.class);
        checkList(Robolectric.buildActivity(OrderListActivity.class, intent).setup().get(), no);

        no = submit(confirm(207, 200));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layMenuOrder).performClick();
        // Lets the menu's closing run for 300 ms, since MyOrderActivity starts only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the menu closes first
        intent = started(home, MyOrderActivity.class);
        checkList(Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get(), no);
    }

    /** The newest row is the order; it opens the details; cancelling there reloads the list. */
    private void checkList(Activity list, String no) {
        View root = list.getWindow().getDecorView();
        // Waits until the list has loaded from the back end and shows the course name.
        assertTrue(Device.waitFor(() -> Device.texts(root).contains("网球进阶"), 5000));
        ListView view = list.findViewById(R.id.listview);
        // Row 0 is the newest order, the one just submitted, which is still unpaid.
        assertEquals("待付款", text(view.getAdapter().getView(0, null, view), R.id.state));
        view.getAdapter().getView(0, null, view).performClick();
        // The row starts the details for a result, so the list can reload when the details report
        // a change.
        ShadowActivity.IntentForResult row = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(no, row.intent.getStringExtra(list.getString(R.string.tag_arg_1)));
        // The details are built directly from the number, because Robolectric does not run the
        // started intent.
        Activity detail = open(no);
        detail.findViewById(R.id.cancel_btn).performClick();
        // Cancelling an unpaid order gives state 21 and sets RESULT_OK on the details page.
        assertTrue(Device.waitFor(() -> state(no) == 21 && shadowOf(detail).getResultCode() == Activity.RESULT_OK, 5000));
        // Feeding that result back to the list is what triggers its reload.
        shadowOf(list).receiveResult(row.intent, shadowOf(detail).getResultCode(), null);
        // getCount is checked first so that getView is not asked for row 0 while the reloaded list
        // is still empty.
        assertTrue(Device.waitFor(() -> view.getAdapter().getCount() > 0
                && "已取消".equals(text(view.getAdapter().getView(0, null, view), R.id.state)), 5000));
    }

    @Test
    public void detailsChangeThePayTypePayShowTheCodeAndCancel() throws Exception {
        login();
        String no = submit(confirm(208, 100));
        Activity detail = open(no);
        // An unpaid order shows both the pay-type choice and the pay button.
        assertTrue(shown(detail, R.id.layout_pay) && shown(detail, R.id.layout_submit_pay));
        detail.findViewById(R.id.layout_wechat).performClick();
        detail.findViewById(R.id.layout_submit_pay_btn).performClick();
        assertTrue(Device.waitFor(() -> detail.getString(R.string.alert_await).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Choosing WeChat still saves payType 2 on the back end, even though payment then stops at
        // the wait toast.
        assertEquals(2, Device.server().getOrder(no).get("payType").getAsInt());
        int cancelled = umeng("click_back-zhifubao");
        detail.findViewById(R.id.layout_alipay).performClick();
        detail.findViewById(R.id.layout_submit_pay_btn).performClick();
        assertTrue(Device.waitFor(() -> umeng("click_back-zhifubao") == cancelled + 1, 5000));   // Alipay answered: cancelled
        assertEquals(1, Device.server().getOrder(no).get("payType").getAsInt());
        assertEquals("待付款", text(detail, R.id.order_status));

        PayTask.setNextResultStatus("9000");
        // The back end marks the order paid. A 9000 result on the phone alone leaves it in state
        // 0, as the pay test showed.
        Device.server().pay(no);                                     // Alipay's notice to the back end
        detail.findViewById(R.id.layout_submit_pay_btn).performClick();
        assertTrue(Device.waitFor(() -> "已预约".equals(text(detail, R.id.order_status)), 5000));
        assertTrue(shown(detail, R.id.layout_code) && !shown(detail, R.id.layout_pay));
        Bitmap code = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] px = new int[w * h];
        code.getPixels(px, 0, w, 0, 0, w, h);
        // The bitmap's ARGB pixels go through HybridBinarizer to QRCodeReader. The decoded text
        // must equal the order's qr value, URL-encoded as UTF-8.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals(URLEncoder.encode(Device.server().getOrder(no).get("qr").getAsString(), "UTF-8"), read);
        // The course time is about 72 hours ahead (see confirm), so the countdown shows 2 or 3
        // days depending on the minute the test runs.
        assertTrue(text(detail, R.id.code_juli_time), Device.waitFor(() -> text(detail, R.id.code_juli_time).matches("距离上课时间还有：[23]天.*秒"), 3000));

        detail.findViewById(R.id.cancel_btn).performClick();
        assertTrue(Device.waitFor(() -> "已取消，退款中".equals(text(detail, R.id.order_status)), 5000));
        // Cancelling a booked order far from its start gives state 22, which shows a refund in
        // progress.
        assertEquals(22, state(no));
        assertFalse(shown(detail, R.id.layout_code) || shown(detail, R.id.layout_submit_cancel));
        // RESULT_OK lets a list that opened these details reload.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void eachStateShowsWhatItAllows() {
        login();
        // The order of these layouts matches the order of the 1/0 flags in each assertShows call.
        int[] parts = {R.id.layout_pay, R.id.layout_submit_cancel, R.id.layout_code, R.id.layout_impr, R.id.layout_result};
        String no = submit(confirm(210, 130));
        assertShows(open(no), parts, 1, 1, 0, 0, 0);                 // 0 待付款: pay or cancel
        // The back end moves the order from 0 to 3, and attend then moves it to 5.
        Device.server().pay(no);
        assertShows(open(no), parts, 0, 1, 1, 0, 0);                 // 3 已预约: the code, cancel
        Device.server().attend(no);
        assertShows(open(no), parts, 0, 0, 0, 1, 0);                 // 5 待评价: the comment form
        // A seeded order that is already in state 6, with a comment and impressions.
        Activity done = open("20240420140502");                      // 6 已评价 (seed)
        assertShows(done, parts, 0, 0, 0, 0, 1);
        assertEquals("课程已完成，并给予了好评", text(done, R.id.result_title));
        assertEquals("李老师很温柔，肩颈轻松多了。", text(done, R.id.result_comment));
        assertTrue(Device.texts(done.findViewById(R.id.result_impr_content)).contains("耐心"));
    }

    private static void assertShows(Activity a, int[] parts, int... shown) {
        for (int i = 0; i < parts.length; i++) {
            // The failure message is the layout's resource entry name, so a mismatch names the
            // part shown or hidden wrongly.
            assertEquals(a.getResources().getResourceEntryName(parts[i]), shown[i] == 1, shown(a, parts[i]));
        }
    }

    @Test
    public void bookedOrderCancelsWithAFeeNearTheStartAndIsReportedAfterIt() {
        login();
        long now = System.currentTimeMillis(), hour = 3600_000L;
        String near = submit(confirm(209, 80));
        Device.server().pay(near);
        // With the start one hour away, a cancel falls inside the two-hour window, so the notice
        // about the deduction is shown and the result is state 23 rather than 22.
        Device.server().setCourseTime(near, now + hour);
        Activity detail = open(near);
        assertEquals("课前两小时取消课程扣款20％", text(detail, R.id.alert));
        detail.findViewById(R.id.cancel_btn).performClick();
        assertTrue(Device.waitFor(() -> state(near) == 23, 5000));

        String past = submit(confirm(209, 80));
        Device.server().pay(past);
        // A start one hour in the past: the order can no longer be cancelled and offers a report
        // form instead.
        Device.server().setCourseTime(past, now - hour);
        Activity late = open(past);
        assertEquals("未上课", text(late, R.id.order_status));
        assertTrue(shown(late, R.id.layout_leave_message) && !shown(late, R.id.layout_submit_cancel));
        late.findViewById(R.id.leave_message_btn).performClick();
        // An empty report message is refused with a toast and is not sent.
        assertEquals(late.getString(R.string.alert_leave_message_null), ShadowToast.getTextOfLatestToast());
        ((EditText) late.findViewById(R.id.leave_message_edittext)).setText("教练没有来");
        late.findViewById(R.id.leave_message_btn).performClick();
        assertTrue(Device.waitFor(() -> "已上报".equals(text(late, R.id.order_status)), 5000));
        assertEquals(7, state(past));
        // The report text must reach the back end as the "message" parameter of the report call.
        assertEquals("教练没有来", Device.server().lastParams("/service/u/order/report").get("message").getAsString());
    }

    @Test
    public void commentSendsRatingImpressionTextAndUploadedPhotos() {
        login();
        String no = submit(confirm(211, 95));
        Device.server().pay(no);
        Device.server().attend(no);
        Activity detail = open(no);
        View send = detail.findViewById(R.id.layout_submit_comment_btn);
        send.performClick();
        // Checks run in a fixed order: comment text, then rating type, then impression. Each toast
        // names the first thing still missing.
        assertEquals(detail.getString(R.string.alert_comment_null), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.impr_comment_edittext)).setText("动作讲得很清楚");
        send.performClick();
        assertEquals(detail.getString(R.string.alert_type_null), ShadowToast.getTextOfLatestToast());
        ((View) find(detail.findViewById(R.id.impr_type_content), "中评").getParent()).performClick();
        send.performClick();
        assertEquals(detail.getString(R.string.alert_impr_null), ShadowToast.getTextOfLatestToast());
        ((View) find(detail.findViewById(R.id.impr_impr_content), "准时").getParent()).performClick();

        detail.findViewById(R.id.id_arg_1).performClick();                 // add a photo: 相册, then crop
        // Item 1 of the chooser is the album, which starts ACTION_PICK for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image is sent on to the crop action, and the crop result's "data" extra is
        // the photo that gets added.
        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Adding the photo must grow the photo row to two children.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.impr_photo_content)).getChildCount());

        send.performClick();
        // A longer 8000 ms wait, since sending includes uploading the photo.
        assertTrue(Device.waitFor(() -> "已评价".equals(text(detail, R.id.order_status)), 8000));
        JsonObject order = Device.server().getOrder(no), comment = order.getAsJsonObject("comment");
        // The "中评" choice is stored as type 1.
        assertEquals(1, comment.get("type").getAsInt());
        assertEquals("动作讲得很清楚", comment.get("comment").getAsString());
        assertEquals("准时", order.getAsJsonArray("imps").get(0).getAsJsonObject().get("name").getAsString());
        String url = comment.getAsJsonArray("photos").get(0).getAsJsonObject().get("url").getAsString();
        // Uploads are keyed by the URL's path after the server's base URL. A decoded width of 150
        // shows that the cropped bitmap's bytes were uploaded.
        byte[] sent = Device.server().getUploads().get(url.substring(Device.server().getBaseUrl().length()));
        assertEquals(150, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        assertEquals("课程已完成，并给予了中评", text(detail, R.id.result_title));
    }

    // ---------------------------------------------------------------- helpers

    static void login() {
        // Logs in with the back end's own login result for PHONE, so later requests are made as
        // this user.
        User.login(Device.server().loginResult(PHONE));
    }

    /**
     * Counts up across all tests and never resets, so each confirm page gets a distinct hour and
     * two orders never ask for the same time.
     */
    static int slot;

    /** The confirm page as the booking dialog starts it, for a free time of its own. */
    static Activity confirm(long courseId, double price) {
        // Rounds now down to the hour, adds 72 hours plus slot, then half an hour. At 10:20 with
        // slot 0 this gives 10:30 three days later, 72h10m away. At 10:50 it gives the same 10:30,
        // 71h40m away.
        long hour = 3600_000L, time = (System.currentTimeMillis() / hour + 72 + slot++) * hour + hour / 2;
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OrderConfirmActivity.class)
                .putExtra(app.getString(R.string.tag_arg_1), "")
                .putExtra(app.getString(R.string.tag_arg_2), GB_DateUtils.getStringByFormat("yyyy-MM-dd HH:mm:ss", time))
                .putExtra(app.getString(R.string.tag_arg_3), price)
                .putExtra(app.getString(R.string.tag_arg_4), courseId);
        return Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
    }

    /** Submits on the confirm page; returns the order number of the details it opens. */
    static String submit(Activity page) {
        while (shadowOf(page).getNextStartedActivity() != null) ;   // the list is shared: drop older ones
        page.findViewById(R.id.btn_submit).performClick();
        // The order number comes from the details intent's tag_arg_1, which the first test checks
        // against the back end's orderNo.
        return started(page, OrderDetailActivity.class).getStringExtra(page.getString(R.string.tag_arg_1));
    }

    /** The next activity of that class started (the started list is shared by all activities). */
    static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        // Polls for up to 5000 ms, since the activity may start only after an asynchronous reply.
        assertTrue(cls.getName(), Device.waitFor(() -> {
            // Intents of other classes are consumed and dropped. The loop stops at the first
            // match, so later intents stay in the list.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    static Activity open(String no) {
        Context app = RuntimeEnvironment.getApplication();
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra(app.getString(R.string.tag_arg_1), no)).setup().get();
        // The status text is empty until the order has loaded, so this waits for the page's data,
        // not just its layout.
        assertTrue(Device.waitFor(() -> !text(detail, R.id.status).isEmpty(), 5000));
        return detail;
    }

    static long state(String no) {
        // The back end's numeric state id, such as 0, 3, 5, 21 or 22 in these tests.
        return Device.server().getOrder(no).getAsJsonObject("orderState").get("id").getAsLong();
    }

    static String text(Object in, int id) {
        // Works on an activity or a view. The target must be a TextView, otherwise the cast
        // throws.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** How often the app logged the Umeng event in this test. */
    static int umeng(String event) {
        // The trailing space in the prefix keeps an event from also counting events whose names
        // only begin with it.
        return (int) ShadowLog.getLogsForTag("MobclickAgent").stream().filter(l -> l.msg.startsWith("onEvent " + event + " ")).count();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Object what) {
        // A Class matches views of that type; anything else matches a TextView whose text equals
        // it exactly.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return (T) view;
        }
        // A depth-first search in child order that returns the first match, or null if nothing in
        // the tree matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }
}
