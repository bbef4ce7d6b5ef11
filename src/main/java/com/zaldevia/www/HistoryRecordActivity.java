/*
 * Shows the saved running and cycling records, newest first. initData queries the records content
 * provider on a worker thread, fills the static recordList and posts NOTIFY_LIST_DATA. The handler
 * then builds a new HistoryAdapter on the UI thread and attaches it to the list. The back image
 * finishes the screen.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvalor.stat.ZhugeSDK;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.adapter.HistoryAdapter;
import com.zaldevia.www.database.ScheduleContract;
import com.zaldevia.www.entity.RunningRecordBean;
import com.zaldevia.www.utils.TaskManager;

import java.util.ArrayList;

public class HistoryRecordActivity extends Activity implements View.OnClickListener {

    /**
     * Message code the worker sends once loading is done; it is the only case the handler acts on.
     */
    private static final int NOTIFY_LIST_DATA = 1001;
    private ImageView ivBack;
    private ListView historyListView;

    /**
     * Static, so one list is shared by every instance of this screen; each load clears it before
     * refilling it.
     */
    private static ArrayList<RunningRecordBean> recordList = new ArrayList<RunningRecordBean>();
    private HistoryAdapter historyAdapter;

    /**
     * Created during field setup on the main thread, so it handles messages on the UI thread,
     * where the ListView may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case NOTIFY_LIST_DATA:
                    // A fresh adapter over the shared list is set each time loading finishes.
                    historyAdapter = new HistoryAdapter(HistoryRecordActivity.this,recordList);
                    historyListView.setAdapter(historyAdapter);
                    historyAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_history_record);
        // Logs a screen-open event with both analytics SDKs.
        MobclickAgent.onEvent(this,"运动历史记录界面");
        ZhugeSDK.onEvent(this, "运动历史记录界面", null);
        initView();
        initData();
        registEvent();
    }

    private void initView(){
        ivBack = (ImageView)findViewById(R.id.history_record_activity_top_bar_bt_back);
        historyListView = (ListView)findViewById(R.id.histroy_record_ll_list);
    }

    private void initData(){
        // The query runs on a thread handed to TaskManager, which keeps database work off the UI
        // thread.
        TaskManager.getInstance().addTask(new Thread(new Runnable() {
            @Override
            public void run() {
                if(recordList!=null && recordList.size()>0){
                    recordList.clear();
                }
                // Sorting by record_time DESC puts the newest record first.
                Cursor cursor = getContentResolver().query(ScheduleContract.RunningCyclingRecord.CONTENT_URI,null,null,null,ScheduleContract.RunningCyclingRecordColumns.RECORD_TIME + " DESC");
                // Each row becomes one RunningRecordBean, and columns are looked up by name.
                // Duration, mileage, calories, speed and step are read as strings, the time as a
                // long and the selected type as an int.
                while (cursor.moveToNext()){
                    RunningRecordBean runningRecordBean = new RunningRecordBean();
                    runningRecordBean.recordDuration = cursor.getString(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_DURATION));
                    runningRecordBean.recordMileage = cursor.getString(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_MILEAGE));
                    runningRecordBean.recordCalories = cursor.getString(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_CALORIES));
                    runningRecordBean.recordSpeed = cursor.getString(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_SPEED));
                    runningRecordBean.recordStep = cursor.getString(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_STEP));
                    runningRecordBean.recordTime = cursor.getLong(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_TIME));
                    runningRecordBean.recordCurrentSelectedType = cursor.getInt(cursor.getColumnIndex(ScheduleContract.RunningCyclingRecordColumns.RECORD_CURRENT_SELECTED_TYPE));
                    recordList.add(runningRecordBean);
                }
                // The cursor is closed before the UI is notified, once every row has been copied.
                cursor.close();
                handler.sendEmptyMessage(NOTIFY_LIST_DATA);
            }
        }));
    }

    private void registEvent(){
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.history_record_activity_top_bar_bt_back:
                // Closes this screen only; no result is returned.
                finish();
                break;
        }
    }
}
