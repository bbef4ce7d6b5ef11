/*
 * Shows one course fetched from the server and lets the user mark it as a favourite, pick one of
 * its offered day-and-hour slots, and phone the user held in SearchCoachFragment.userBean.
 * onCreate binds the views first, then posts a detail request; a successful reply fills
 * courseBean, favoriteBean and shareBean and hands off to setDataSource. setDataSource fills the
 * views and builds the day and hour lookup tables that the time picker and setCurrentTimeValue
 * read. Favourite clicks post a request whose code tells the success callback which state to
 * store.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_DateUtils;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.activity.fm.SearchCoachFragment;
import com.zaldevia.www.adapter.ArrayWheelAdapter;
import com.zaldevia.www.adapter.CourseDetailCoverFlowAdapter;
import com.zaldevia.www.entity.CourseBean;
import com.zaldevia.www.entity.CoursePhotoBean;
import com.zaldevia.www.entity.CourseTimeBean;
import com.zaldevia.www.entity.FavoriteBean;
import com.zaldevia.www.entity.ShareBean;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.widget.StrArrayWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the network listener for its own requests, so both callbacks tell replies apart only by
 * requestCode: 1 is course detail, 2 is removing the favourite and 3 is adding it.
 */
public class CourseDetailActivity extends BaseActivity implements GB_OnNetWorkListener, View.OnClickListener {

    private FancyCoverFlow coverflow;
    private CourseDetailCoverFlowAdapter adapter;

    private TextView priceNow;
    private TextView priceOriginal;
    private TextView sellCount;
    private Button btnFavorite;
    private TextView money;
    private TextView type;
    private TextView time;

    private ImageView iconMoney;
    private TextView venue;
    private TextView profile;
    private TextView result;
    private RelativeLayout profileLayout;
    private RelativeLayout resultLayout;
    private ImageView arrowProfile;
    private ImageView arrowResult;

    /**
     * Stays -1 when the launching intent carries no id, and that value is still sent in the detail
     * request.
     */
    private long courseId;
    /**
     * Set only by a successful code-1 reply and null until then; the favourite click checks
     * courseBean for null before posting.
     */
    private CourseBean courseBean;
    private FavoriteBean favoriteBean;
    private ShareBean shareBean;
    private TextView selectTime;
    //可选时间
    private String[] timeDays;
    /**
     * Maps each "MM.dd" day label to its distinct "HH" hour labels, in the order they first
     * appear; the wheel indexes point into these arrays.
     */
    private Map<String, String[]> timeDaysMap;
    /**
     * Keyed by getDayTimeFlag ("MM.dd_HH") to the original timestamp; if two offered timestamps
     * share a day and hour, the later one in the list wins.
     */
    private Map<String, Long> timeDaysValue;
    //选择时间
    private long timeValue = -1;

    /**
     * Seeded with the first venue when the spinner is built and then updated on each spinner
     * choice; stays null when the course lists no venues.
     */
    private String venueValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        MobclickAgent.onEvent(this,"show_classxiangqing");

        // initFrame must run first because it reads courseId and creates the cover-flow adapter
        // that the detail reply later fills.
        initFrame();
        initData();
    }

    private void initFrame() {
        // The id is read under the key from R.string.tag_arg_1, falling back to -1.
        courseId = getIntent().getLongExtra(getString(R.string.tag_arg_1), -1);

        Nav.setBackBtn(this, null);

        coverflow = (FancyCoverFlow) findViewById(R.id.coverflow);
        coverflow.setReflectionEnabled(false);
        coverflow.setReflectionGap(0);
        coverflow.setReflectionRatio(0.05f);
        adapter = new CourseDetailCoverFlowAdapter(this);
        coverflow.setAdapter(adapter);
        priceNow = (TextView) findViewById(R.id.price_now);
        priceOriginal = (TextView) findViewById(R.id.price_original);
        sellCount = (TextView) findViewById(R.id.sell_count);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        btnFavorite.setOnClickListener(this);
        money = (TextView) findViewById(R.id.money);
        type = (TextView) findViewById(R.id.type);
        time = (TextView) findViewById(R.id.time);

        iconMoney = (ImageView) findViewById(R.id.icon_money);
        venue = (TextView) findViewById(R.id.venue);
        profile = (TextView) findViewById(R.id.profile);
        result = (TextView) findViewById(R.id.result);
        arrowProfile = (ImageView) findViewById(R.id.arrow_profile);
        arrowResult = (ImageView) findViewById(R.id.arrow_result);
        selectTime = (TextView) findViewById(R.id.select_time);

        profileLayout = (RelativeLayout) findViewById(R.id.layout_profile);
        resultLayout = (RelativeLayout) findViewById(R.id.layout_result);
        profileLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void initData() {
        // Without a network nothing is requested and the views stay empty.
        if (GB_NetWorkUtils.checkNetWork()) {
            // Avoids opening a second progress dialog when one is already showing.
            if (!GB_ToolUtils.isShowing()) {
                GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
            }
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("courseId", courseId + ""));
            // The token is added only for logged-in users; anonymous users still get the details.
            if (User.isLogin()) {
                arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            }
            // Request code 1 routes the reply to the detail branch of GB_requestDidSuccess.
            HttpUtils.startPostAsyncRequest(Url.getCourseDetail(), arr, 1, this);
        }
    }

    /**
     * Runs only after a successful code-1 reply and dereferences courseBean, favoriteBean and the
     * course's photo and time lists directly.
     */
    private void setDataSource() {
        Nav.setTitle(courseBean.getName(), this);
        List<String> list = new ArrayList<>();
        for (CoursePhotoBean bean : courseBean.getPhotos()) {
            list.add(bean.getUrl());
        }
        this.adapter.setmDataList(list);
        this.adapter.notifyDataSetChanged();
        // The cover flow is hidden while the listener below steps through every photo with
        // animated selections, one step per callback. With 3 photos: select 0, callback i=0
        // selects 1, i=1 selects 2, i=2 is the last so the view is shown and reset to item 0. Once
        // it is visible, later selections skip the stepping.
        coverflow.setVisibility(View.INVISIBLE);
        coverflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (coverflow.getVisibility() == View.INVISIBLE) {
                    if (i < adapter.getmDataList().size() - 1) {
                        coverflow.setSelection(i + 1, true);
                    } else {
                        coverflow.setVisibility(View.VISIBLE);
                        // Clears any item click listener when the stepping ends.
                        coverflow.setOnItemClickListener(null);
                        coverflow.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // With zero or one photo there is nothing to step through, so the view is shown at once.
        if (list.size() > 1) {
            coverflow.setSelection(0, true);
        } else {
            coverflow.setVisibility(View.VISIBLE);
        }
        // The filled icon is used when isFav is 1 and the outline icon for any other value.
        btnFavorite.setCompoundDrawablesWithIntrinsicBounds(favoriteBean.getIsFav() == 1 ? R.drawable.icon_course_detail_did_favorite : R.drawable.icon_course_detail_dis_favorite, 0, 0, 0);
        priceNow.setText("¥" + Response.getCurrentPrice(courseBean.getPrice()));
        priceOriginal.setText("原价：" + Response.getCurrentPrice(courseBean.getOldPrice()));
        // Strikes through the original price; setFlags replaces the paint's existing flags rather
        // than adding to them.
        priceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        sellCount.setText("成交量：" + courseBean.getDealCount());

        // The site-fee icon and text are shown only when getIsSiteFee() is 1.
        if (courseBean.getIsSiteFee() == 1) {
            iconMoney.setVisibility(View.VISIBLE);
            money.setVisibility(View.VISIBLE);
        } else {
            iconMoney.setVisibility(View.GONE);
            money.setVisibility(View.GONE);
        }
        // Type 1 shows one-to-one teaching and any other value shows one-to-many.
        type.setText(courseBean.getType() == 1 ? "一对一授课" : "一对多授课");
        time.setText("约" + courseBean.getCourseTime() + "小时");

        venue.setText(courseBean.getVenues());
        profile.setText(courseBean.getIntroduce());
        result.setText(courseBean.getResults());

        // Venues come as one comma-separated string; the spinner is only populated when that
        // string is not blank.
        if (GB_ToolUtils.isNotBlank(courseBean.getVenues())) {
            final String[] strs = courseBean.getVenues().split(",");
            Spinner spinner = (Spinner) findViewById(R.id.spinner_venue);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_spinner, strs);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    venueValue = strs[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Gives venueValue the first entry right away, so it has a value even before the
            // spinner reports a selection.
            venueValue = strs[0];
        }

        // Builds the picker tables from times whose state is 1. Example: slots 09.01 10h, 09.01
        // 14h and 09.02 10h give days ["09.01","09.02"], hours 09.01 to ["10","14"] and 09.02 to
        // ["10"], and value keys "09.01_10", "09.01_14" and "09.02_10".
        List<String> days = new ArrayList<>();
        Map<String, List<String>> map = new HashMap<>();
        timeDaysValue = new HashMap<>();
        for (CourseTimeBean b : courseBean.getTimes()) {
            if (b.getState() == 1) {
                String day = getDay(b.getTime());
                String time = getTime(b.getTime());
                if (map.containsKey(day)) {
                    List<String> times = map.get(day);
                    // A repeated hour on the same day is not listed twice, but its timestamp below
                    // still overwrites the earlier one.
                    if (!times.contains(time)) {
                        times.add(time);
                    }
                } else {
                    days.add(day);
                    List<String> times = new ArrayList<>();
                    times.add(time);
                    map.put(day, times);
                }
                timeDaysValue.put(getDayTimeFlag(day, time), b.getTime());
            }
        }
        // The day order comes from the days list, not the HashMap, so days keep their first-seen
        // order from the server's list.
        timeDays = new String[days.size()];
        int i;
        for (i = 0; i < days.size(); i++) {
            timeDays[i] = days.get(i);
        }
        // Each hour array copies its list in insertion order, so hour indexes match the order the
        // times arrived.
        timeDaysMap = new HashMap<>();
        Iterator<Map.Entry<String, List<String>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> entry = iter.next();
            String[] strs = new String[entry.getValue().size()];
            for (i = 0; i < entry.getValue().size(); i++) {
                strs[i] = entry.getValue().get(i);
            }
            timeDaysMap.put(entry.getKey(), strs);
        }

        // Preselects the first day and its first hour so selectTime shows a slot before the picker
        // is opened; setCurrentTimeValue only acts when its guards pass.
        setCurrentTimeValue(0, 0);
        // The picker click is attached only now, once the tables it reads exist.
        findViewById(R.id.title_time).setOnClickListener(this);
    }

    @Override
    public void GB_requestDidFailed(int requestCode) {
        // On failure the dialog is dismissed and nothing else changes; there is no retry.
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestCode) {
        GB_ToolUtils.dismissProgressDialog();
        // Replies that fail Response.checkStr are ignored after the dialog is dismissed.
        if (Response.checkStr(response.getResultStr())) {
            if (requestCode == 1) {
                // The course is parsed from the "course" key, while the favourite and share beans
                // are parsed from the same data object without a key.
                courseBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), "course", CourseBean.class);
                favoriteBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), FavoriteBean.class);
                shareBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), ShareBean.class);
                setDataSource();
            } else if (requestCode == 2 || requestCode == 3) {
                // Code 2 was sent for a removal, so the stored state becomes 0; code 3 was sent
                // for an add and sets 1.
                if (requestCode == 2) {
                    favoriteBean.setIsFav(0);
                } else if (requestCode == 3) {
                    favoriteBean.setIsFav(1);
                }
                // RESULT_OK tells the launching screen the favourite state changed.
                setResult(Activity.RESULT_OK);
                btnFavorite.setCompoundDrawablesWithIntrinsicBounds(favoriteBean.getIsFav() == 1 ? R.drawable.icon_course_detail_did_favorite : R.drawable.icon_course_detail_dis_favorite, 0, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_profile:
                // Each header toggles its text between GONE and VISIBLE and flips its arrow; the
                // analytics event fires only when expanding.
                if (profile.getVisibility() == View.GONE) {
                    ZhugeSDK.onEvent(this,"点击课程简介",null);
                    profile.setVisibility(View.VISIBLE);
                    arrowProfile.setImageResource(R.drawable.arrow_top);
                } else {
                    profile.setVisibility(View.GONE);
                    arrowProfile.setImageResource(R.drawable.arrow_bottom);
                }
                break;
            case R.id.layout_result:
                if (result.getVisibility() == View.GONE) {
                    ZhugeSDK.onEvent(this,"点击预期效果",null);
                    result.setVisibility(View.VISIBLE);
                    arrowResult.setImageResource(R.drawable.arrow_top);
                } else {
                    result.setVisibility(View.GONE);
                    arrowResult.setImageResource(R.drawable.arrow_bottom);
                }
                break;
            case R.id.btn_favorite:
            	ZhugeSDK.onEvent(this,"点击收藏",null);
            	// Posting needs a loaded course, a login (User.checkLogin) and a network; if any
            	// check fails the click only logs the event.
            	if (GB_ToolUtils.isNotNull(courseBean) && User.checkLogin(this) && GB_NetWorkUtils.checkNetWork()) {
                    if (!GB_ToolUtils.isShowing()) {
                        GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_exe_ing), this);
                    }
                    List<GB_NameObjectPair> arr = Url.getArr();
                    arr.add(new GB_NameObjectPair("type", "2"));
                    arr.add(new GB_NameObjectPair("courseId", courseBean.getId() + ""));
                    arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
                    // doType is the opposite of the current state. Example: isFav 1 sends doType 0
                    // with request code 2, and the callback then stores 0; isFav 0 sends doType 1
                    // with code 3.
                    arr.add(new GB_NameObjectPair("doType", (favoriteBean.getIsFav() == 1 ? 0 : 1) + ""));

                    // The extra analytics event is sent only when adding a favourite.
                    if (favoriteBean.getIsFav() == 0){
                        MobclickAgent.onEvent(this,"click_collect");
                    }

                    HttpUtils.startPostAsyncRequest(Url.getFavDo(), arr, (favoriteBean.getIsFav() == 1 ? 2 : 3), this);
                }
                break;
            case R.id.title_time:
                // The picker opens only when all three time tables pass the blank checks.
                if (!GB_ToolUtils.isBlank(timeDays) && !GB_ToolUtils.isBlank(timeDaysMap) && !GB_ToolUtils.isBlank(timeDaysValue)) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle("选择时间")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The button only dismisses the dialog, because the wheel
                                    // listeners already applied each change to timeValue.
                                    dialogInterface.dismiss();
                                }
                            })
                            .create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View pickerView = inflater.inflate(R.layout.app_date_picker, null);
                    // The date-picker layout's year and month wheels are reused as the day wheel
                    // and the hour wheel.
                    final StrArrayWheelView dayWheelView = (StrArrayWheelView) pickerView.findViewById(R.id.year);
                    dayWheelView.setAdapter(new ArrayWheelAdapter<String>(timeDays));
                    dayWheelView.setCyclic(false);
                    dayWheelView.setLabel(null);
                    final StrArrayWheelView timeWheelView = (StrArrayWheelView) pickerView.findViewById(R.id.month);
                    timeWheelView.setCyclic(false);
                    timeWheelView.setLabel("点");
                    // 12dp is converted to pixels and written into each wheel's TEXT_SIZE field.
                    int textSize = GB_DeviceUtils.dp2px(this, 12);
                    dayWheelView.TEXT_SIZE = textSize;
                    timeWheelView.TEXT_SIZE = textSize;
                    // The current timeValue is turned back into its labels so that indexOf can
                    // place both wheels on the selected slot.
                    String day = getDay(timeValue);
                    String time = getTime(timeValue);
                    timeWheelView.setAdapter(new ArrayWheelAdapter<String>(timeDaysMap.get(day)));
                    dayWheelView.setCurrentItem(Arrays.asList(timeDays).indexOf(day));
                    timeWheelView.setCurrentItem(Arrays.asList(timeDaysMap.get(day)).indexOf(time));

                    // A day change swaps the hour wheel to that day's hours, resets it to the
                    // first hour and recomputes timeValue from the new pair.
                    StrArrayWheelView.OnWheelChangedListener dayListener = new StrArrayWheelView.OnWheelChangedListener() {
                        @Override
                        public void onChanged(StrArrayWheelView wheel, int oldValue, int newValue) {
                            synchronized (CourseDetailActivity.this) {
                                timeWheelView.setAdapter(new ArrayWheelAdapter<String>(timeDaysMap.get(timeDays[newValue])));
                                timeWheelView.setCurrentItem(0, false);
                                setCurrentTimeValue(newValue, timeWheelView.getCurrentItem());
                            }
                        }
                    };
                    // An hour change keeps the current day index and recomputes timeValue.
                    StrArrayWheelView.OnWheelChangedListener timeListener = new StrArrayWheelView.OnWheelChangedListener() {
                        @Override
                        public void onChanged(StrArrayWheelView wheel, int oldValue, int newValue) {
                            synchronized (CourseDetailActivity.this) {
                                setCurrentTimeValue(dayWheelView.getCurrentItem(), newValue);
                            }
                        }
                    };
                    dayWheelView.addChangingListener(dayListener);
                    timeWheelView.addChangingListener(timeListener);

                    dialog.setView(pickerView);
                    dialog.show();
                }
                break;
            case R.id.btn_submit:
                // The number comes from the static SearchCoachFragment.userBean, not from the
                // course.
                final UserBean userBean = SearchCoachFragment.userBean;
                // A null user or an empty phone shows a toast instead of calling.
                if (userBean != null && !userBean.getPhone().equals("")){
                	ZhugeSDK.onEvent(this,"点给教练拨打电话",null);
                    // ACTION_CALL dials directly without a confirmation screen, and Android allows
                    // it only with the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userBean.getPhone()));
                    startActivity(intent);
                }else{
                    Toast.makeText(CourseDetailActivity.this, "该教练暂未提供联系方式", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Gives the day label, e.g. "09.01"; getTime gives the 24-hour hour, e.g. "14"; getDayTimeFlag
     * joins them as "09.01_14".
     */
    private String getDay(long time) {
        return GB_DateUtils.getStringByFormat("MM.dd", time);
    }

    private String getTime(long time) {
        return GB_DateUtils.getStringByFormat("HH", time);
    }

    private String getDayTimeFlag(String day, String time) {
        return day + "_" + time;
    }

    /**
     * di indexes timeDays and ti indexes that day's hour array; the pair is mapped to its
     * timestamp, which is shown as "MM.dd HH点".
     */
    private void setCurrentTimeValue(int di, int ti) {
        if (!GB_ToolUtils.isBlank(timeDays) && !GB_ToolUtils.isBlank(timeDaysMap) && !GB_ToolUtils.isBlank(timeDaysValue)) {
            String day = timeDays[di];
            String time = timeDaysMap.get(day)[ti];
            timeValue = timeDaysValue.get(getDayTimeFlag(day, time));
            selectTime.setText(GB_DateUtils.getStringByFormat("MM.dd HH点", timeValue));
        }
    }
}
