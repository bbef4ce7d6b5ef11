/*
 * Drives the app's analytics client and a standalone EventStore under Robolectric, then reads back
 * what the stub server recorded to check event types, session ids, the upload batch, retry after a
 * failed upload and the daily upload cap. The last test checks Url.getSecurityArr's signature
 * against an MD5 computed here. The server's event list keeps growing across tests, so each test
 * takes its size first, and since() looks only at events from that index on. mark() posts a custom
 * event and waits for it, giving a fresh index. pausedSecondsAgo() rewrites a private static of
 * ZhugeSDK by reflection to fake time spent away from the app.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldevia.www.activity.EntranceActivity;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.support.Device;
import com.zenvalor.stat.ZhugeSDK;
import com.zenvalor.stat.degree37_services.EventStore;
import com.zenvalor.stat.degree37_services.ZGJSONObject;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31 (analytics: ZhugeSDK and its event store) and 32 (request signing). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {

    @BeforeClass
    public static void backEnd() {
        // Called only for its side effect; the server it returns is fetched again wherever it is
        // needed.
        Device.server();
    }

    @Test
    public void startAndTapsPutEventsOnTheServer() {
        StubServer server = Device.server();
        // Index of the first event this test may look at; events left by earlier tests stay in the
        // list.
        int from = server.getEvents().size();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imgToggle).performClick();
        home.findViewById(R.id.layMenuOrder).performClick();   // 未登录：去登录页
        // Setting up the screen the tap started and then pausing it yields a page start (ps) and a
        // page end (pe) event carrying that screen's name.
        Robolectric.buildActivity(EntranceActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().pause();
        HashMap<String, Object> kv = new HashMap<>();
        kv.put("phone", "13900000031");
        // Produces an idf event whose cuid is the given id and whose pr object holds these
        // properties.
        ZhugeSDK.identify(home, "u31", kv);

        // Polls for up to 10 s for the identify event only; the asserts below then expect the menu
        // and page events to be there as well.
        assertTrue(Device.waitFor(() -> find(since(from), "idf", "cuid", "u31") != null, 10000));
        List<JsonObject> events = since(from);
        JsonObject menu = find(events, "cus", "eid", "侧栏");
        JsonObject start = find(events, "ps", "pn", "EntranceActivity");
        JsonObject end = find(events, "pe", "pn", "EntranceActivity");
        JsonObject idf = find(events, "idf", "cuid", "u31");
        assertTrue(menu != null && start != null && end != null);
        assertEquals("13900000031", idf.getAsJsonObject("pr").get("phone").getAsString());
        // The menu tap and the page end fall in one session, so both carry the same positive sid.
        int sid = menu.get("sid").getAsInt();
        assertTrue(sid > 0);
        assertEquals(sid, end.get("sid").getAsInt());

        // The last POST to /APIPOOL/ is an upload: its event field is a JSON string holding the
        // batch with the app key, channel and device id.
        JsonObject upload = server.lastParams("/APIPOOL/");
        assertEquals("event_statis_srv.upload", upload.get("method").getAsString());
        JsonObject batch = JsonParser.parseString(upload.get("event").getAsString()).getAsJsonObject();
        assertEquals("zaldeviaStatKey", batch.get("ak").getAsString());   // 清单的 ZHUGE_APPKEY
        assertEquals("zaldevia", batch.get("cn").getAsString());          // 清单的 ZHUGE_CHANNEL
        assertEquals(ZhugeSDK.config.getDid(), batch.get("did").getAsString());
        // The client also fetched its remote config at some point in this run.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("GET /config.jsp")));
    }

    @Test
    public void aPauseLongerThanTheSessionGapStartsANewSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Session gap in seconds, from the client's config; a pause older than this ends the
        // session.
        int gap = ZhugeSDK.config.getSession_exceed();
        ActivityController<EntranceActivity> screen = Robolectric.buildActivity(EntranceActivity.class).setup();
        screen.pause();
        // The marker waits out the uploads of the setup above, so this screen's first ss event
        // falls before the index.
        int from = mark(app, "会话-开始");

        ZhugeSDK.init(app);            // 会话未过期：不重新初始化
        screen.resume().pause();       // 间隔内：同一会话
        screen.resume().pause();
        // Backdates the last pause by one second more than the gap, so the next resume opens a new
        // session: the first of the two ss events counted below.
        pausedSecondsAgo(gap + 1);
        screen.resume().pause();       // 超过间隔：新会话
        Thread.sleep(1100);            // events of one second are alike to the store (ts, et, sid)
        // The same again for a second new session; the sleep above keeps its events apart from the
        // first one's.
        pausedSecondsAgo(gap + 1);
        screen.resume();
        // uploads run on their own threads and may land out of order
        Device.waitFor(() -> since(from).stream().filter(e -> e.get("et").getAsString().equals("ss")).count() >= 2, 10000);
        // A closing marker, posted once both session starts have arrived.
        mark(app, "会话-结束");

        List<JsonObject> events = since(from);
        List<JsonObject> starts = events.stream().filter(e -> e.get("et").getAsString().equals("ss"))
                .collect(Collectors.toList());
        assertEquals(2, starts.size());
        // find() compares values as strings, so the sid is passed in string form; the first
        // session's se event must carry a dr of zero or more.
        JsonObject end = find(events, "se", "sid", starts.get(0).get("sid").getAsString());
        assertTrue(end != null && end.get("dr").getAsInt() >= 0);
    }

    @Test
    public void eventsStayWhenTheUploadFailsAndLeaveWhenItSucceeds() {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Device.server();
        // A store of its own, under its own name and apart from the client's store, so only this
        // test's event is in it.
        EventStore store = new EventStore(app, "analytics_fail");
        String address = System.getProperty("zaldevia.stat");
        try {
            // Points uploads at a path the stub does not serve; the event is stored and the failed
            // POST is awaited.
            System.setProperty("zaldevia.stat", address + "/down");   // 404
            store.addEvent(app, event("上传失败后重传"));
            assertTrue(Device.waitFor(() -> server.getRequests().contains("POST /down/APIPOOL/"), 5000));
        } finally {
            // Restored in finally, so even a failed wait leaves later tests on the working
            // address.
            System.setProperty("zaldevia.stat", address);
        }
        // Sends again to the working address; the list empties only once an upload succeeds.
        store.send();
        assertTrue(Device.waitFor(() -> store.eventsList().isEmpty(), 5000));
        // Exactly one copy reached the server, so the failed POST recorded nothing.
        assertEquals(1, since(0).stream().filter(e -> "上传失败后重传".equals(eid(e))).count());
    }

    @Test
    public void theDailyUploadCountStopsUploadsUntilTheNextDay() {
        Application app = RuntimeEnvironment.getApplication();
        // Epoch seconds; now - now % 86400 is the start of the current UTC day, e.g. now 177800
        // gives 172800.
        int now = (int) (System.currentTimeMillis() / 1000);
        String full = (ZhugeSDK.config.getUpload_per_day() + 1) + "";
        SharedPreferences today = app.getSharedPreferences("analytics_today", Context.MODE_PRIVATE);
        SharedPreferences yesterday = app.getSharedPreferences("analytics_yesterday", Context.MODE_PRIVATE);
        // upload_size is stored as day-start|count; today's count is set one past the limit.
        today.edit().putString("upload_size", (now - now % 86400) + "|" + full).commit();
        // The same count, but stamped a day earlier, so this store treats it as a past day and
        // starts counting again.
        yesterday.edit().putString("upload_size", (now - 86400) + "|" + full).commit();
        EventStore overToday = new EventStore(app, "analytics_today");
        EventStore newDay = new EventStore(app, "analytics_yesterday");

        overToday.addEvent(app, event("今日已达上限"));
        newDay.addEvent(app, event("新的一天"));   // 同一上传线程，排在后面
        // After one upload on the new day, that store's count reads 1.
        assertTrue(Device.waitFor(() -> yesterday.getString("upload_size", "").endsWith("|1"), 5000));
        assertTrue(newDay.eventsList().isEmpty());
        assertTrue(since(0).stream().anyMatch(e -> "新的一天".equals(eid(e))));
        assertFalse(since(0).stream().anyMatch(e -> "今日已达上限".equals(eid(e))));
        // The capped store keeps its event unsent.
        assertEquals(1, overToday.eventsList().size());
    }

    @Test
    public void signingSortsByItsAlphabetAndAppendsTheLowerCaseMd5() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        String[][] given = {{"id", "3"}, {"pageSize", "10"}, {"name", "张三"}, {"", "x"},
                {"coachId", "7"}, {"page", "1"}, {"fee", "100"}};
        for (String[] p : given) {
            params.add(new NameValuePair(p[0], p[1]));
        }
        // Returns the given pairs with a signature pair appended.
        List<NameValuePair> signed = Url.getSecurityArr(params);

        // All seven given pairs, the empty-named one included, stay in the result, and the sValue
        // pair comes last.
        assertEquals(given.length + 1, signed.size());
        NameValuePair last = signed.get(given.length);
        assertEquals("sValue", last.getName());
        // 字母表 a f c d e h j b k l m n g o p i q r s t u v w x y z；空名不参与
        String expected = "fee=100&coachId=7&name=张三&page=1&pageSize=10&id=3";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(expected.getBytes(StandardCharsets.UTF_8));
        // %032x writes the digest as 32 lowercase hex digits and restores the leading zeros that
        // BigInteger drops.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), last.getValue());
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> since(int from) {
        // A view over the server's list from the index on; an index past the size throws.
        List<JsonObject> all = Device.server().getEvents();
        return all.subList(from, all.size());
    }

    /**
     * Returns the first event of type et whose key has the given value in string form, or null
     * when there is none.
     */
    private static JsonObject find(List<JsonObject> events, String type, String key, String value) {
        for (JsonObject e : events) {
            if (e.get("et").getAsString().equals(type) && e.has(key) && e.get(key).getAsString().equals(value)) {
                return e;
            }
        }
        return null;
    }

    private static String eid(JsonObject e) {
        // null when the event has no eid.
        return e.has("eid") ? e.get("eid").getAsString() : null;
    }

    /** Sends a custom event and waits until it is on the server; the uploads before it are done then. */
    private static int mark(Context context, String name) {
        ZhugeSDK.onEvent(context, name, null);
        assertTrue(Device.waitFor(() -> find(since(0), "cus", "eid", name) != null, 10000));
        return Device.server().getEvents().size();
    }

    /** Moves the last pause back in time, as if the app had been away that long. */
    private static void pausedSecondsAgo(int seconds) throws Exception {
        // preSessionEnd is a static int in epoch seconds; setting it to now minus seconds makes
        // the client see a pause that long ago.
        Field f = ZhugeSDK.class.getDeclaredField("preSessionEnd");
        f.setAccessible(true);
        f.setInt(null, (int) (System.currentTimeMillis() / 1000) - seconds);
    }

    private static ZGJSONObject event(String name) throws RuntimeException {
        try {
            ZGJSONObject e = new ZGJSONObject();
            // A custom event with the fixed sid 32 and the current second as ts, shaped like the
            // client's own events.
            e.put("et", "cus").put("sid", 32).put("ts", (int) (System.currentTimeMillis() / 1000)).put("eid", name);
            return e;
        } catch (org.json.JSONException x) {
            throw new IllegalStateException(x);
        }
    }
}
