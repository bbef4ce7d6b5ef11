/*
 * Checks paging, the filter wheels, late or failed replies and a course's time wheel on the coach
 * search and course screens, built on CoachesTest's static helpers. Those helpers read
 * CoachesTest.server, so this class fills that field before its tests, and apiBack resets the back
 * end address after every test. Request checks count calls before an action, wait for the count to
 * grow, then read the last parameters the stub saw.
 */
package com.zaldevia.www;

import android.app.Dialog;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.activity.SearchCoachActivity;
import com.zaldevia.www.support.Device;
import com.zaldevia.www.widget.wheel.WheelView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;

import static com.zaldevia.www.CoachesTest.list;
import static com.zaldevia.www.CoachesTest.rows;
import static com.zaldevia.www.CoachesTest.until;
import static org.junit.Assert.*;

/** The rules under jobs 13 to 18: paging, filters, time slots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachRulesTest {

    @BeforeClass
    public static void backEnd() {
        // CoachesTest's own @BeforeClass does not run for this class, so its static server is set
        // here.
        CoachesTest.server = Device.server();
    }

    @After
    public void apiBack() {
        CoachesTest.api("");
    }

    static String sent(String name) {
        // The last value sent for name to the nearby search, or null when the request lacked it.
        return CoachesTest.param("/service/coach/nearby", name);
    }

    /** Picks an entry of the wheel the label opens. */
    static void pick(SearchCoachActivity s, int label, int index) {
        s.findViewById(label).performClick();
        // The wheel the label opened is the newest dialog; tapping complete applies the chosen
        // index.
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheelContent)).setCurrentItem(index);
        wheel.findViewById(R.id.complete).performClick();
    }

    /** Picks an entry of the wheel the label opens; checks the parameter sent and the rows shown. */
    static void filter(SearchCoachActivity s, int label, int index, String name, String value, int count) {
        // Counted first, so the wait sees a new search and not an older one.
        long before = CoachesTest.calls("/service/coach/nearby");
        pick(s, label, index);
        until(() -> CoachesTest.calls("/service/coach/nearby") > before);
        assertEquals(value, sent(name));
        // Any filter change starts again from page 1.
        assertEquals("1", sent("pageNumber"));
        // The rows update only after the reply, so the wait allows for that.
        Device.settle(200);
        until(() -> rows(list(s)) == count);
    }

    /** Pages go on only after a non-empty one; each wheel sets its filter from page 1 and index 0 clears it. */
    @Test
    public void pagingAndFilters() throws Exception {
        SearchCoachActivity s = CoachesTest.search(CoachesTest.home());
        CoachesTest.scrollToEnd(s);
        // Two pages: 10 rows, then 2.
        until(() -> rows(list(s)) == 12);
        // Page 2 was not empty, but page 3 keeps coming back empty, so the page number stays at 3
        // and both scrolls ask for it.
        for (int i = 0; i < 2; i++) {          // page 3 is empty: asked for again
            long before = CoachesTest.calls("/service/coach/nearby");
            CoachesTest.scrollToEnd(s);
            until(() -> CoachesTest.calls("/service/coach/nearby") > before);
            assertEquals("3", sent("pageNumber"));
        }
        assertEquals(12, rows(list(s)));
        CoachesTest.api("/gone");                               // a failed page ends the load: the next scroll asks again
        CoachesTest.scrollToEnd(s);
        // The failure shows as a toast ending in the failed address.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("/gone/service/coach/nearby"));
        CoachesTest.api("");
        long before = CoachesTest.calls("/service/coach/nearby");
        CoachesTest.scrollToEnd(s);
        // Back on the working address, scrolling asks again.
        until(() -> CoachesTest.calls("/service/coach/nearby") > before);

        // Index 2 of the sex wheel sends gender 0, and the list is replaced by 5 rows.
        filter(s, R.id.tvSex, 2, "gender", "0", 5);             // 女: the list replaced
        filter(s, R.id.tvArea, 2, "nativePlace", "上海", 0);     // nobody: no rows
        assertEquals("暂无最新数据", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // Index 0 drops nativePlace from the request and resets the label.
        filter(s, R.id.tvArea, 0, "nativePlace", null, 5);
        assertEquals("地区", ((TextView) s.findViewById(R.id.tvArea)).getText().toString());
        filter(s, R.id.tvType, 1, "coachTypeId", "1", 1);       // 健身 and 女
        filter(s, R.id.tvSex, 0, "gender", null, 4);
        // With every filter cleared, the first page comes back with 10 rows.
        filter(s, R.id.tvType, 0, "coachTypeId", null, 10);
    }

    /** Replies that fail, or come after the screen was left: the coaches are asked for all the same, nothing breaks. */
    @Test
    public void failedAndLateReplies() {
        long failed = CoachesTest.calls("/gone/service/coach/nearby");
        CoachesTest.api("/gone");                               // the categories fail
        // Only the nearby call is awaited; the loading dialog must also close even though the
        // categories failed.
        Robolectric.buildActivity(SearchCoachActivity.class).setup();
        until(() -> CoachesTest.calls("/gone/service/coach/nearby") > failed && !ShadowDialog.getLatestDialog().isShowing());
        CoachesTest.api("");

        long banners = CoachesTest.calls("/service/banner"), nearby = CoachesTest.calls("/service/coach/nearby");
        // The stub answers under this same lock, so both requests wait until their screens are
        // destroyed.
        synchronized (CoachesTest.server) {                     // the server answers once both screens are left
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
            ActivityController<SearchCoachActivity> c = Robolectric.buildActivity(SearchCoachActivity.class).setup();
            pick(c.get(), R.id.tvArea, 2);                      // 上海: nobody
            c.pause().stop().destroy();
        }
        // Both requests were served after their screens were gone; the settle lets the late
        // callbacks run, and the test passes if none of them throws.
        until(() -> CoachesTest.calls("/service/banner") > banners && CoachesTest.calls("/service/coach/nearby") > nearby);
        Device.settle(500);
    }

    static long at(int day, int hour) {
        // Epoch ms of hour:00 local time, day days from today; at(1, 14) is tomorrow at 14:00.
        return LocalDate.now().plusDays(day).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String slot(int day, int hour, int state) {
        // A time slot in the reply's JSON form; state 1 marks a free slot, as the test below
        // shows.
        return "{\"time\":" + at(day, hour) + ",\"state\":" + state + "}";
    }

    /** The course's time wheel offers only free slots. */
    @Test
    public void courseTimesOnlyFree() {
        CourseDetailActivity c = Robolectric.buildActivity(CourseDetailActivity.class).setup().get();
        // The reply goes straight to the success callback with request code 1: tomorrow at 10 busy
        // (0), tomorrow at 14 free, and the day after at 9 free.
        c.GB_requestDidSuccess(new GB_Response("{\"code\":0,\"result\":{\"isFav\":0,\"course\":{\"photos\":[],\"times\":["
                + slot(1, 10, 0) + "," + slot(1, 14, 1) + "," + slot(2, 9, 1) + "]}}}"), 1);
        // The first free slot, tomorrow at 14, is preselected in MM.dd HH点 form.
        assertEquals(new SimpleDateFormat("MM.dd HH点").format(at(1, 14)),
                ((TextView) c.findViewById(R.id.select_time)).getText().toString());
    }
}
