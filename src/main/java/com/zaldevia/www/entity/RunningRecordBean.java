package com.zaldevia.www.entity;

/**
 * 运动记录对象
 */
public class RunningRecordBean {

    /**
     * These fields mirror the running_cycling_record columns. recordTime is a long, matching the
     * INTEGER column.
     */
    public String recordDuration; //记录时长
    public String recordMileage; //记录里程
    public String recordCalories; //记录消耗
    public String recordSpeed; //记录秒速
    public long recordTime; //记录时间年月日
    public int recordCurrentSelectedType; //当前模式
    public String recordStep; //步数
}
