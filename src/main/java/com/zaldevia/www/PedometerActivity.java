/*
 * Runs a running or cycling workout screen. The user picks a mode and presses start, which shows a
 * 3-2-1 countdown; after that a bound step service and a Baidu location client feed live totals
 * and a map track. Service callbacks go through mCallback, which packs each value into a Message
 * for the main-thread handler that updates the text views. Location fixes go through
 * MyLocationListenner, which moves the map and appends to latLngPointList. The stop button opens a
 * dialog whose confirm action saves the record, tears down location and the service, and opens
 * StopRecordActivity. onResume must run before start is tapped, because it creates the countdown
 * timer and task that the start click schedules.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zenvalor.stat.ZhugeSDK;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.database.ScheduleContract;
import com.zaldevia.www.entity.LatLngPoint;
import com.zaldevia.www.pedometer.PedometerSettings;
import com.zaldevia.www.pedometer.StepService;
import com.zaldevia.www.pedometer.Utils;
import com.zaldevia.www.utils.MaterialDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName PedometerActivity
 * @Description 计步器主页面
 */
public class PedometerActivity extends Activity implements View.OnClickListener {

    /**
     * Set to null in onDestroy, and the location listener checks for null so that fixes arriving
     * after destruction are ignored.
     */
    private MapView bdMapView;
    private BaiduMap baiduMap;
    /** 计步器配置参数的实例 */
    private PedometerSettings mPedometerSettings;
    /** 语音组件 */
    private Utils mUtils;
    /**
     * Default shared preferences, read by initPedometerParams for the speech flag and for the
     * service-running state.
     */
    private SharedPreferences sharedPreferences;
    /** 当前选择的按钮的类型，1 running  2 cycling */
    private int currentSelectedType = 2;
    /** 执行当前的操作（记录，暂停），默认是记录 */
    private int currentRecordState = 3;
    private TextView tvTopBarTitleName;
    private RelativeLayout rlPedometerSelectTypeLayout;
    private RelativeLayout rlPedometerRunningRecordLayout;
    private RelativeLayout rlPedometerStartLayoutContainer;
    private RelativeLayout rlPedometerRunningButtonLayoutContainer;
    private ImageView ivBack;
    private ImageView ivHistoryRecord;
    private ImageView ivRunning;
    private ImageView ivCycling;
    private RelativeLayout rlRunningContainer;
    private RelativeLayout rlCyclingContainer;
    private RelativeLayout rlStartContainer;
    private TextView tvTotalDistanceValue;
    private TextView tvTotalColoriesValue;
    private TextView tvTotalSpeedValue;
    private TextView tvTotalStepValue;
    private TextView tvStartOrPause;
    private RelativeLayout rlContinueContainer;
    private RelativeLayout rlPauseContainer;
    private Chronometer chronometer;

    /** 判断是否暂停的标识，默认false */
    private boolean isPauseState;
    /** 取消，确定提示框 */
    private MaterialDialog materialDialog;
    /** 第一次定位 */
    private boolean isFirstLoc = true;
    /** 百度定位实例 */
    private LocationClient locationClient;

    /**
     * Registered with locationClient in initData; it receives every fix while the client is
     * started.
     */
    private MyLocationListenner locationListener = new MyLocationListenner();

    /** 是否正在运行，默认是未开启计步器服务，false */
    private boolean mIsRunning;
    /** 计步的值，步数，配速，里程，速度，卡路里 */
    private int stepValue, paceValue;
    /**
     * Held in kilometres as a float, but it arrives through Message.arg1 scaled by 1000, because
     * arg1 is an int.
     */
    private float distanceValue;
	private float speedValue;
	private int caloriesValue;

    /** 计步的开始时间 */
    private long startTime;
    /** 判断后台计步service是否连接成功，默认false */
    private boolean isBound = false;

    // 保存经纬度列表
    private ArrayList<LatLngPoint> latLngPointList = new ArrayList<LatLngPoint>();

    // 进入地图之前的倒数动画
    private TextView tvCountdownValue;
    private RelativeLayout rlCountdownContainer;
    private Animation animationOut;
    private Animation animationIn;
    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Next digit the countdown shows; message 10 displays it and then decrements it, and message
     * 11 puts it back to 3.
     */
    private int count = 3;

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread, where views may be touched. Codes 5, 7, 8 and 9 carry step,
     * distance, speed and calories from mCallback; codes 10 and 11 come from the countdown task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    stepValue = msg.arg1;
                    tvTotalStepValue.setText("" + stepValue);
                    break;
                case 7:
                    // Reverses the ×1000 scaling done in mCallback, keeping three decimals: 2.3456
                    // km is sent as 2345 and shown from 2.345.
                    distanceValue = msg.arg1 / 1000f;
                    if (distanceValue <= 0) {
                        tvTotalDistanceValue.setText("0.0");
                    } else {
                        // The tiny addend makes sure at least four characters exist before the
                        // cut: 1.0 becomes "1.000001" and shows "1.00", 2.345 shows "2.34", and
                        // 12.5 shows "12.5".
                        tvTotalDistanceValue.setText(
                                (distanceValue + 0.000001f + "").substring(0, 4));
                    }
                    break;
                case 8:
                    speedValue = msg.arg1 / 1000f;
                    if (speedValue <= 0) {
                    	tvTotalSpeedValue.setText("0.00");
                    } else {
                    	// Same scaling and cut as distance, with a larger addend: 3.0 becomes
                    	// "3.0001" and shows "3.00".
                    	tvTotalSpeedValue.setText(
                                (speedValue + 0.0001f + "").substring(0, 4));
                    }
                    break;
                case 9:
                    // Calories were truncated to a whole number in mCallback before being sent.
                    caloriesValue = msg.arg1;
                    if (caloriesValue <= 0) {
                    	tvTotalColoriesValue.setText("0");
                    } else {
                    	tvTotalColoriesValue.setText("" + caloriesValue);
                    }
                    break;

                // 倒计时显示
                case 10:
                    // Plays the outgoing animation on the current digit and attaches the incoming
                    // one for the text set next.
                    tvCountdownValue.startAnimation(animationOut);
                    tvCountdownValue.setAnimation(animationIn);
                    // Post-decrement: starting from the "3" that case 11 restores, ticks show 3,
                    // 2, 1 while count drops to 0, and the tick that reads "1" sends message 11.
                    tvCountdownValue.setText("" + count--);
                    break;

                // 倒计时结束，开始计步
                case 11:
                    // Hides the overlay and restores count and text to 3, so the next countdown
                    // starts at the same point.
                    tvCountdownValue.setVisibility(View.GONE);
                    rlCountdownContainer.setVisibility(View.GONE);
                    count = 3;
                    tvCountdownValue.setText("3");
                    // A cancelled Timer or an already scheduled TimerTask cannot be scheduled
                    // again, so both are cleared for onResume to rebuild.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (countdownTask != null) {
                        countdownTask.cancel();
                        countdownTask = null;
                    }
                    // The step service starts only once the countdown ends; the chronometer base
                    // is set to now, so it shows 00:00 at that moment.
                    startPedometer();
                    startTime = System.currentTimeMillis();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    break;
                case 12:
                    tvCountdownValue.setText("" + count);
                    break;
            }
        }
    };

    /**
     * On connect, casts the binder to StepService.StepBinder, registers mCallback so updates reach
     * the handler, and has the service reload its settings.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            stepService = ((StepService.StepBinder) service).getService();
            stepService.registerCallback(mCallback);
            stepService.reloadSettings();
        }

        public void onServiceDisconnected(ComponentName className) {
            // 意外情况将会调用：service崩溃或者被kill掉
            stepService = null;
        }
    };

    /**
     * Null until onServiceConnected runs and again after an unexpected disconnect;
     * resetPedometerValues checks it for that reason.
     */
    private StepService stepService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initData and registEvent use the views it looks up.
        setContentView(R.layout.activity_pedometer);

        // Logs the page visit to both analytics services.
        MobclickAgent.onEvent(this, "计步器主页");
        ZhugeSDK.onEvent(this, "计步器主页", null);

        initView();
        initData();
        registEvent();
    }

    private void initView() {
        // 百度地图MapView实例
        bdMapView = (MapView) findViewById(R.id.bmapView);

        // 标题
        tvTopBarTitleName = (TextView) findViewById(R.id.pedometer_main_activity_tv_top_bar_title_name);
        // 选择类型
        rlPedometerSelectTypeLayout = (RelativeLayout) findViewById(R.id.pedometer_main_activity_select_type_layout);
        // 运动数据
        rlPedometerRunningRecordLayout = (RelativeLayout) findViewById(R.id.pedometer_running_state_record_layout);
        // 开始按钮
        rlPedometerStartLayoutContainer = (RelativeLayout) findViewById(R.id.pedometer_main_activity_start_button_layout);
        // 暂停，继续按钮
        rlPedometerRunningButtonLayoutContainer = (RelativeLayout) findViewById(R.id.pedometer_running_state_button_layout);
        // 返回
        ivBack = (ImageView) findViewById(R.id.pedometer_main_activity_top_bar_bt_back);
        // 历史记录
        ivHistoryRecord = (ImageView) findViewById(R.id.pedometer_main_activity_top_bar_bt_record_time);
        // 跑步
        ivRunning = (ImageView) findViewById(R.id.pedometer_main_activity_iv_running);
        // 自行车
        ivCycling = (ImageView) findViewById(R.id.pedometer_main_activity_iv_cycling);
        // 跑步选择
        rlRunningContainer = (RelativeLayout) findViewById(R.id.pedometer_main_activity_rl_running_container);
        // 自行车选择
        rlCyclingContainer = (RelativeLayout) findViewById(R.id.pedometer_main_activity_rl_cycling_container);
        // 开始记录运动
        rlStartContainer = (RelativeLayout) findViewById(R.id.pedometer_main_activity_rl_start_container);
        // 总路程值
        tvTotalDistanceValue = (TextView) findViewById(R.id.running_record_activity_tv_distance_value);
        // 消耗卡路里值
        tvTotalColoriesValue = (TextView) findViewById(R.id.running_record_activity_tv_total_colories_value);
        // 速度值
        tvTotalSpeedValue = (TextView) findViewById(R.id.running_record_activity_tv_speed_value);
        // 运动步数值
        tvTotalStepValue = (TextView) findViewById(R.id.running_record_activity_tv_total_step_value);
        // 暂停，记录
        tvStartOrPause = (TextView) findViewById(R.id.running_record_activity_tv_start_pause_name);
        // 继续记录
        rlContinueContainer = (RelativeLayout) findViewById(R.id.running_record_rl_continue);
        // 暂停记录
        rlPauseContainer = (RelativeLayout) findViewById(R.id.running_record_rl_pause);
        // 总共时间值的chronometer实例
        chronometer = (Chronometer) findViewById(R.id.running_record_activity_chronometer_value);


        // 进入地图之前的倒数动画
        rlCountdownContainer = (RelativeLayout) findViewById(R.id.pedometer_main_activity_rl_countdown_container);
        tvCountdownValue = (TextView) findViewById(R.id.pedometer_main_activity_tv_countdown_value);
        // Loaded once and reused on every countdown tick.
        animationOut = AnimationUtils.loadAnimation(this, R.anim.countdown_anim_out);
        animationIn = AnimationUtils.loadAnimation(this, R.anim.countdown_anim_in);
    }

    private void initData() {

        // 去掉百度缩放按钮
        int count = bdMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = bdMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
            }
        }
        baiduMap = bdMapView.getMap();
        // The my-location layer must be on for setMyLocationData in the listener to draw anything.
        baiduMap.setMyLocationEnabled(true);

        // 定位初始化
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 10000 ms, so a track point is added about every 10 s; the
        // 10000-point cap in the listener therefore covers about 100000 s, roughly 27.8 hours.
        option.setScanSpan(10000);
        locationClient.setLocOption(option);

        // 初始化计步器参数
        initPedometerParams();

        // 使用dialog
        initMaterialDialog();

    }

    /**
     * @MethodName initPedometerParams
     * @Description 初始化计步器参数
     */
    private void initPedometerParams() {
        mUtils = Utils.getInstance();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // mIsRunning is taken from the saved settings; it decides which branch startPedometer
        // takes.
        mPedometerSettings = new PedometerSettings(sharedPreferences);
        mUtils.setSpeak(sharedPreferences.getBoolean("speak", false));

        // Read from preferences if the service was running on the last onPause
        mIsRunning = mPedometerSettings.isServiceRunning();
    }

    // 使用dialog
    private void initMaterialDialog() {

        // Built once here and only shown by the stop button, so the listeners below read the
        // activity's state at the moment of the click.
        materialDialog = new MaterialDialog(this);

        if (materialDialog != null) {
            materialDialog.setMessage("确定要保存这次记录吗?").setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();

                    MobclickAgent.onEvent(PedometerActivity.this, "click_save");

                    // Stores the formatted strings from the views, so a distance is saved as, for
                    // example, "2.34" rather than the raw float.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_STEP,
                            tvTotalStepValue.getText().toString().trim());
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_SPEED,
                            tvTotalSpeedValue.getText().toString().trim());
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_CALORIES,
                            tvTotalColoriesValue.getText().toString().trim());
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_MILEAGE,
                            tvTotalDistanceValue.getText().toString().trim());
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_DURATION,
                            chronometer.getText().toString().trim());
                    // Wall-clock milliseconds captured when the countdown finished.
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_TIME, startTime);
                    contentValues.put(ScheduleContract.RunningCyclingRecordColumns.RECORD_CURRENT_SELECTED_TYPE, currentSelectedType);
                    // 增加这条数据到数据库
                    insertRecordToDatabase(contentValues);

                    // 重置计步器参数
                    initPedometerParams();

                    // 关闭定位
                    locationClient.stop();

                    // 取消绑定计步器服务
                    unbindStepService();

                    // 停止服务
                    stopStepService();

                    // 将界面切换到初始状态
                    switchToInitState();

                    // 跳转到记录总结页面
                    Intent intent = new Intent(PedometerActivity.this, StopRecordActivity.class);
                    // These parses read the views before resetPedometerValues at the end zeroes
                    // them; switchToInitState leaves the values untouched. For example, "2.34"
                    // becomes 2.34f.
                    intent.putExtra("stepValue", Integer.parseInt(tvTotalStepValue.getText().toString().trim()));
                    intent.putExtra("distanceValue",
                            Float.parseFloat(tvTotalDistanceValue.getText().toString().trim()));
                    intent.putExtra("coloriesValue", Integer.parseInt(tvTotalColoriesValue.getText().toString().trim()));
                    intent.putExtra("speedValue", Float.parseFloat(tvTotalSpeedValue.getText().toString().trim()));
                    intent.putExtra("timeValue", chronometer.getText().toString().trim());
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("currentSelectedType", currentSelectedType);
                    // Hands the whole track to the summary page; a new list is created right
                    // after, so the next workout does not append to the one passed on.
                    intent.putExtra("latLngPointList", latLngPointList);
                    startActivity(intent);
                    // 下一次运动从新的轨迹开始
                    latLngPointList = new ArrayList<LatLngPoint>();
                    // Makes the next workout's first fix zoom the map again.
                    isFirstLoc = true;
                    // 下一次运动从记录状态开始
                    isPauseState = false;
                    // Restores the button label to pause, matching the not-paused state set just
                    // above.
                    tvStartOrPause.setText(R.string.running_record_activity_pause_title_name);

                    // 重置计步器数据
                    resetPedometerValues();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only logs the event and closes the dialog; the workout keeps running.
                    MobclickAgent.onEvent(PedometerActivity.this, "click_cancel");

                    materialDialog.dismiss();
                }
            });
        }
    }

    protected void insertRecordToDatabase(ContentValues contentValues) {
        // Inserts the record through the content resolver at the running/cycling record URI.
        getContentResolver().insert(ScheduleContract.RunningCyclingRecord.CONTENT_URI, contentValues);
    }

    /**
     * @MethodName registEvent
     * @Description 注册点击事件
     */
    private void registEvent() {
        // All these clickable views route to onClick, which switches on the view id.
        ivBack.setOnClickListener(this);
        ivHistoryRecord.setOnClickListener(this);
        rlRunningContainer.setOnClickListener(this);
        rlCyclingContainer.setOnClickListener(this);
        rlStartContainer.setOnClickListener(this);
        rlContinueContainer.setOnClickListener(this);
        rlPauseContainer.setOnClickListener(this);

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
            }
        });
    }

    /**
     * @see View.OnClickListener#onClick(View v)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pedometer_main_activity_top_bar_bt_back:
                finish();
                break;
            case R.id.pedometer_main_activity_top_bar_bt_record_time:

                // 友盟统计
                MobclickAgent.onEvent(this, "click_history");
                ZhugeSDK.onEvent(this, "点击运动历史记录", null);

                Intent intent = new Intent(this, HistoryRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.running_record_rl_continue:
                // Toggles pause. When resuming, the base is rebuilt from the displayed time so the
                // clock continues from its shown value: "05:30" gives a base of now minus 330000
                // ms.
                if (isPauseState) {
                    isPauseState = false;
                    tvStartOrPause.setText(R.string.running_record_activity_pause_title_name);
                    chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString().trim()));
                    chronometer.start();// 开始
                } else {
                    MobclickAgent.onEvent(this, "click_go on");
                    // Only the chronometer is stopped here; the step service and the location
                    // client are left running.
                    isPauseState = true;
                    tvStartOrPause.setText(R.string.running_record_activity_continue_title_name);
                    chronometer.stop();// 停止
                }

                break;
            case R.id.running_record_rl_pause:

                MobclickAgent.onEvent(this, "click_stop");

                // Opens the save confirmation; saving and teardown happen in its positive button.
                materialDialog.show();
                break;
            case R.id.pedometer_main_activity_rl_running_container:

                // 友盟统计
                MobclickAgent.onEvent(this, "click_run");

                ZhugeSDK.onEvent(this, "点击行走/跑步记步状态", null);
                // switchButton only acts when the mode actually changes.
                switchButton(1);

                break;
            case R.id.pedometer_main_activity_rl_cycling_container:

                // 友盟统计
                MobclickAgent.onEvent(this, "click_riding");

                ZhugeSDK.onEvent(this, "点击自行车记不状态", null);
                switchButton(2);

                break;
            case R.id.pedometer_main_activity_rl_start_container:

                // 友盟统计
                MobclickAgent.onEvent(this, "click_start");

                ZhugeSDK.onEvent(this, "点击开始记步按钮", null);

                // Shows the countdown overlay and runs the task at once and then every 1000 ms.
                // Location starts and the layout switches right away, before counting begins.
                rlCountdownContainer.setVisibility(View.VISIBLE);
                tvCountdownValue.setVisibility(View.VISIBLE);
                countdownTimer.schedule(countdownTask, 0, 1000);

                // 开始定位
                locationClient.start();

                switchToRunningState();

                break;
            default:
                break;
        }
    }

    /**
     * @MethodName startPedometer
     * @Description 开启计步器
     */
    public void startPedometer() {
        // Three cases: not running and a new start, so start and bind; already running, so only
        // bind to the surviving service; not running and not a new start, so nothing happens.
        if (!mIsRunning && mPedometerSettings.isNewStart()) {
            // First time running
            startStepService();
            bindStepService();
        } else if (mIsRunning) {
            bindStepService();
        }
    }

    /**
     * @MethodName switchToRunningState
     * @Description 切换到正在运行状态
     */
    private void switchToRunningState() {
        // Hides mode selection and the start button, and shows the live figures and the pause/stop
        // buttons.
        rlPedometerSelectTypeLayout.setVisibility(View.GONE);
        rlPedometerRunningRecordLayout.setVisibility(View.VISIBLE);
        rlPedometerStartLayoutContainer.setVisibility(View.GONE);
        rlPedometerRunningButtonLayoutContainer.setVisibility(View.VISIBLE);
        setCurrentSelectedType();
    }

    /**
     * @MethodName switchToInitState
     * @Description 切换到初始状态
     */
    private void switchToInitState() {
        // Reverses switchToRunningState, bringing back the mode choice and the start button.
        rlPedometerSelectTypeLayout.setVisibility(View.VISIBLE);
        rlPedometerRunningRecordLayout.setVisibility(View.GONE);
        rlPedometerStartLayoutContainer.setVisibility(View.VISIBLE);
        rlPedometerRunningButtonLayoutContainer.setVisibility(View.GONE);
        setCurrentSelectedType();
    }

    /**
     * @MethodName setCurrentSelectedType
     * @Description 设置当前选择的按钮的类型
     */
    private void setCurrentSelectedType() {
        // Titles the top bar by mode; any value other than 1 or 2 leaves the title unchanged.
        if (currentSelectedType == 1) {
            tvTopBarTitleName.setText(getResources().getString(R.string.pedometer_main_activity_select_running_text));
        } else if (currentSelectedType == 2) {
            tvTopBarTitleName.setText(getResources().getString(R.string.pedometer_main_activity_select_cycling_text));
        }
    }

    /**
     * @MethodName resetPedometerValues
     * @Description 重置计步器的值
     */
    private void resetPedometerValues() {
        // Uses the same zero strings that the handler shows for non-positive values.
        tvTotalDistanceValue.setText("0.0");
        tvTotalColoriesValue.setText("0");
        tvTotalSpeedValue.setText("0.00");
        tvTotalStepValue.setText("0");

        // 计步服务可能还未连接
        if (stepService != null) {
            stepService.resetValues();
        }

    }

    /**
     * @param selectType 选择的类型
     * @MethodName switchButton
     * @Description 切换选择的模式
     */
    private void switchButton(int selectType) {
        // The same-mode checks avoid resetting icons that are already in the right state.
        switch (selectType) {
            case 1:
                if (currentSelectedType != 1) {
                    setRunningSelected();
                }
                break;
            case 2:
                if (currentSelectedType != 2) {
                    setCyclingSelected();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @MethodName setRunningSelected
     * @Description 设置跑步选中的状态
     */
    private void setRunningSelected() {
        // Swaps both icons so exactly one looks selected, then records the choice.
        ivRunning.setImageResource(R.drawable.pedometer_main_activity_running_icon_selected);
        ivCycling.setImageResource(R.drawable.pedometer_main_activity_cycling_icon);
        currentSelectedType = 1;
    }

    /**
     * @MethodName setCyclingSelected
     * @Description 设置自行车选中的状态
     */
    private void setCyclingSelected() {
        // Mirror of setRunningSelected for cycling.
        ivCycling.setImageResource(R.drawable.pedometer_main_activity_cycling_icon_selected);
        ivRunning.setImageResource(R.drawable.pedometer_main_activity_running_icon);
        currentSelectedType = 2;
    }

    @Override
    protected void onResume() {
        // The MapView must be told about lifecycle changes so the map can resume rendering.
        bdMapView.onResume();

        // Recreated lazily, because message 11 cancels and clears them after each countdown.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread and decides from the digit currently shown; it
                    // posts to the handler rather than touching views itself. Any value other than
                    // a number of 1 or more sends nothing.
                    if (Integer.parseInt(tvCountdownValue.getText().toString().trim()) > 1) {
                        handler.sendEmptyMessage(10);
                    } else if (Integer.parseInt(tvCountdownValue.getText().toString().trim()) == 1) {
                        handler.sendEmptyMessage(11);
                    }
                }
            };
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unbinds while hidden; the service was started with startService, so it keeps running
        // unbound.
        bdMapView.onPause();
        unbindStepService();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 倒计时未结束时取消计时器
        if (countdownTimer != null) {
            // Stops a countdown that was still in progress when the activity was destroyed.
            countdownTimer.cancel();
        }
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        bdMapView.onDestroy();
        // Nulling the map view makes MyLocationListenner drop any fix that arrives after
        // destruction.
        bdMapView = null;
        super.onDestroy();
    }

    /**
     * 启动计步服务
     */
    private void startStepService() {
        // Guards against starting the service twice; mIsRunning also controls unbindStepService.
        if (!mIsRunning) {
            mIsRunning = true;
            startService(new Intent(this, StepService.class));
        }
    }

    /**
     * 绑定计步服务，连接成功后回调 onServiceConnected
     */
    private void bindStepService() {
        // The two flags are separate bits, so adding them equals OR-ing them; isBound records
        // whether the bind request was accepted.
        isBound = bindService(new Intent(this, StepService.class), serviceConnection, Context.BIND_AUTO_CREATE
                + Context.BIND_DEBUG_UNBIND);
    }

    private void unbindStepService() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, so both flags
        // must be true first.
        if (mIsRunning && isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    private void stopStepService() {
        if (serviceConnection != null) {
            stopService(new Intent(this, StepService.class));
        }
        // Cleared so that the next startPedometer call takes the fresh-start branch again,
        // provided isNewStart allows it.
        mIsRunning = false;

    }

    /**
     * Bridges service updates to the handler. Message.arg1 only carries an int, so float values
     * are multiplied by 1000 here and divided back in the handler.
     */
    private StepService.ICallback mCallback = new StepService.ICallback() {
        public void stepsChanged(int value) {
            handler.sendMessage(handler.obtainMessage(5, value, 0));
        }

        public void paceChanged(int value) {
            handler.sendMessage(handler.obtainMessage(6, value, 0));
        }

        public void distanceChanged(float value) {
            // A distance of 1.2345 is sent as 1234; the fourth decimal is lost in the int cast.
            handler
                    .sendMessage(handler.obtainMessage(7, (int) (value * 1000), 0));
        }

        public void speedChanged(float value) {
            handler.sendMessage(handler.obtainMessage(8, (int) (value * 1000), 0));
        }

        public void caloriesChanged(float value) {
            // Calories are truncated, not rounded: 45.9 is sent as 45.
            handler.sendMessage(handler.obtainMessage(9, (int) (value), 0));
        }
    };

    /**
     * @包名 com.zaldevia.www
     * @ClassName MyLocationListenner
     * @Description 定位监听器
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || bdMapView == null) {
                return;
            }
            // Uses the fix's accuracy radius for the halo, with a constant heading of 100 degrees.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // The first fix of a workout also sets zoom 18 before centring; later fixes only pan
            // to the new point.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                // Points are kept only while fewer than 10000 are stored, which bounds the list
                // passed to StopRecordActivity.
                if (latLngPointList != null && latLngPointList.size() < 10000) {
                    latLngPointList.add(new LatLngPoint(location.getLatitude(), location.getLongitude()));
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().zoom(18.0f).build()));
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
            } else {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                if (latLngPointList != null && latLngPointList.size() < 10000) {
                    latLngPointList.add(new LatLngPoint(location.getLatitude(), location.getLongitude()));
                }
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    /**
     * @param strTime
     * @return 计时器的基准时间，即当前开机时长减去已显示的时长
     * @MethodName convertStrTimeToLong
     * @Description 将显示的字符串时间转换成time类型，也就是说将chronometer的时间转换成long型
     */
    protected long convertStrTimeToLong(String strTime) {
        // Accepts "MM:SS" or "H:MM:SS": "1:02:03" gives 3723000 ms. Any other shape leaves 0,
        // which makes the base now and the display 00:00.
        String[] timeArry = strTime.split(":");
        long longTime = 0;
        if (timeArry.length == 2) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
        } else if (timeArry.length == 3) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60 + Integer.parseInt(timeArry[1]) * 1000 * 60
                    + Integer.parseInt(timeArry[2]) * 1000;
        }
        return SystemClock.elapsedRealtime() - longTime;
    }

}
