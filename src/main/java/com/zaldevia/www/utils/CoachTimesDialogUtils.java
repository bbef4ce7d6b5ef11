/*
 * Bottom dialog for booking a coach. When constructed, it reads the courses of the coach held
 * statically by CoachDetailsFragment; it builds its whole layout in code and rebuilds the venue
 * and day tabs whenever a course is chosen. Course times are grouped by MM.dd day into a map that
 * is also handed to the grid adapter, which is then told which day to display. Tapping a free slot
 * opens the order confirmation screen with venue, time, price and course id, then closes the
 * dialog.
 */
package com.zaldevia.www.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geekbean.android.utils.GB_DateUtils;
import com.zaldevia.www.OrderConfirmActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.activity.fm.CoachDetailsFragment;
import com.zaldevia.www.adapter.CoachTimesAdapter;
import com.zaldevia.www.entity.CoachObjBean;
import com.zaldevia.www.entity.CoachTimesBean;
import com.zaldevia.www.entity.CourseObjBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 立即预约：选课程、地点、日期，再点一个空闲时段进入订单确认页。
 * 数据取自 CoachDetailsFragment.coachObjBean 的课程（地点、单价、时段），界面在代码里搭建。
 */
public class CoachTimesDialogUtils extends Dialog {

    private final Context context;
    private final List<String> days = new ArrayList<String>();
    /**
     * Maps a day label to that day's time slots; days keeps the labels in first-seen order because
     * Hashtable has no order.
     */
    private final Hashtable<String, List<CoachTimesBean>> coachTimesRecord = new Hashtable<String, List<CoachTimesBean>>();
    private List<CourseObjBean> courses = new ArrayList<CourseObjBean>();
    private CourseObjBean course;
    /**
     * Current venue; reset to the course's first venue on each course change and updated by the
     * venue tabs.
     */
    private String venue = "";
    private LinearLayout courseRows; // 地点、日期两行，随课程重建
    private GridView gridView;
    private TextView noTimesView;
    private CoachTimesAdapter adapter;

    public CoachTimesDialogUtils(Context context) {
        super(context);
        this.context = context;
        CoachObjBean coach = CoachDetailsFragment.coachObjBean;
        // Read once at construction; a null coach or course list leaves the empty list, which
        // shows the no-course message.
        if (coach != null && coach.getCourses() != null) {
            courses = coach.getCourses();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView at the end of onCreate, or the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("预约时间");
        title.setTextSize(18);
        title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        title.setGravity(Gravity.CENTER);
        int pad = DensityHelper.dip2px(context, 12);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        if (courses.isEmpty()) {
            root.addView(createEmptyView("该教练暂无可预约的课程"));
        } else {
            // 多个课程时可选课程，否则用唯一的课程
            String[] courseNames = new String[courses.size()];
            for (int i = 0; i < courseNames.length; i++) {
                courseNames[i] = courses.get(i).getName();
            }
            // A single course needs no tabs; selectCourse(0) below picks it.
            if (courseNames.length > 1) {
                root.addView(createTabs(courseNames, new OnTabSelected() {
                    @Override
                    public void onSelected(int index) {
                        selectCourse(index);
                    }
                }));
            }
            // Holder for the venue and day tab rows; selectCourse clears and refills it while the
            // course tabs above persist.
            courseRows = new LinearLayout(context);
            courseRows.setOrientation(LinearLayout.VERTICAL);
            root.addView(courseRows);

            gridView = new GridView(context);
            gridView.setNumColumns(4);
            int gap = DensityHelper.dip2px(context, 1);
            gridView.setHorizontalSpacing(gap);
            gridView.setVerticalSpacing(gap);
            gridView.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
            gridView.setPadding(0, gap, 0, gap);
            // The adapter gets the same map object that selectCourse fills.
            adapter = new CoachTimesAdapter(context, coachTimesRecord);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CoachTimesBean item = (CoachTimesBean) adapter.getItem(position);
                    // State 1 marks a free slot; any other value is treated as busy.
                    if (item.getState() == 1) {
                        toOrderConfirm(item);
                    } else {
                        Toast.makeText(context, "该时段教练忙碌，请选择空闲时段", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            root.addView(gridView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            noTimesView = createEmptyView("该课程暂无可预约的时间");
            root.addView(noTimesView);
            // Runs only after gridView, noTimesView and adapter exist, because selectCourse uses
            // all three.
            selectCourse(0);
        }

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);

        setContentView(root);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width plus bottom gravity makes the dialog sit as a sheet at the bottom of
        // the screen.
        params.width = ScreenUtils.getScreenWidth(context);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    /** 选中课程：按它的授课地点（逗号分隔）和时段（按日期分组）重建地点、日期选项，默认各选第一个 */
    private void selectCourse(int index) {
        course = courses.get(index);
        courseRows.removeAllViews();

        // Split on commas without trimming, so "A,B" gives two tabs with A preselected, and "A, B"
        // keeps the space in " B"; a null list yields one blank venue and no venue row.
        final String[] venues = course.getVenues() == null ? new String[] { "" } : course.getVenues().split(",");
        venue = venues[0];
        if (venues.length > 1) {
            courseRows.addView(createTabs(venues, new OnTabSelected() {
                @Override
                public void onSelected(int i) {
                    venue = venues[i];
                }
            }));
        }

        days.clear();
        // Both are cleared before regrouping, so slots from the previous course never linger.
        coachTimesRecord.clear();
        if (course.getTimes() != null) {
            for (CoachTimesBean bean : course.getTimes()) {
                // Slots are grouped by MM.dd: slots at 05.03 10:00, 05.03 14:00 and 05.04 09:00
                // give days 05.03 and 05.04, with the first holding two slots.
                String day = GB_DateUtils.getStringByFormat("MM.dd", bean.getTime());
                // setDay writes the label back into the course's own bean.
                bean.setDay(day);
                if (!coachTimesRecord.containsKey(day)) {
                    days.add(day);
                    coachTimesRecord.put(day, new ArrayList<CoachTimesBean>());
                }
                coachTimesRecord.get(day).add(bean);
            }
        }
        // With no slots, the grid is hidden, the no-time message is shown instead, and no day row
        // is added.
        gridView.setVisibility(days.isEmpty() ? View.GONE : View.VISIBLE);
        noTimesView.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        if (!days.isEmpty()) {
            courseRows.addView(createTabs(days.toArray(new String[days.size()]), new OnTabSelected() {
                @Override
                public void onSelected(int i) {
                    adapter.notifyData(days.get(i));
                }
            }));
            // Shows the first day, matching the tab that createTabs highlights by default.
            adapter.notifyData(days.get(0));
        }
    }

    private TextView createEmptyView(String text) {
        TextView empty = new TextView(context);
        int pad = DensityHelper.dip2px(context, 24);
        empty.setText(text);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(pad, pad, pad, pad);
        return empty;
    }

    /** 订单确认页：tag_arg_1 地点，tag_arg_2 时间，tag_arg_3 单价，tag_arg_4 课程ID */
    private void toOrderConfirm(CoachTimesBean item) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        // venue is read at tap time, so it reflects the last venue tab chosen.
        intent.putExtra(context.getString(R.string.tag_arg_1), venue);
        intent.putExtra(context.getString(R.string.tag_arg_2),
                GB_DateUtils.getStringByFormat("yyyy-MM-dd HH:mm:ss", item.getTime()));
        // A null course price is sent as 0.
        intent.putExtra(context.getString(R.string.tag_arg_3),
                course.getPrice() == null ? 0d : course.getPrice().doubleValue());
        intent.putExtra(context.getString(R.string.tag_arg_4), course.getId());
        context.startActivity(intent);
        // Dismissed after starting the screen so the dialog does not stay over it.
        dismiss();
    }

    private interface OnTabSelected {
        void onSelected(int index);
    }

    /** 一行可横向滚动的选项，第一个默认选中 */
    private View createTabs(String[] labels, final OnTabSelected listener) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = DensityHelper.dip2px(context, 8);
        row.setPadding(pad, 0, pad, pad);
        final int selectedColor = context.getResources().getColor(R.color.app_orange_color);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(labels[i]);
            tab.setTextSize(15);
            tab.setPadding(pad * 2, pad, pad * 2, pad);
            // The first tab starts highlighted, matching the default selections that callers make.
            tab.setTextColor(i == 0 ? selectedColor : Color.rgb(0x66, 0x66, 0x66));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every child of row is a TextView added in this loop, so the cast holds; all
                    // are recoloured so only the tapped tab is highlighted.
                    for (int j = 0; j < row.getChildCount(); j++) {
                        ((TextView) row.getChildAt(j)).setTextColor(
                                j == index ? selectedColor : Color.rgb(0x66, 0x66, 0x66));
                    }
                    // Tapping the already selected tab still invokes the listener, which reapplies
                    // the same choice.
                    listener.onSelected(index);
                }
            });
            row.addView(tab);
        }
        scrollView.addView(row);
        return scrollView;
    }
}
