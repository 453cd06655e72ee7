/*
 * Holds one alarm: its id, name, display text, repeat rule and flag, on/off status and its time in
 * epoch milliseconds. Ordering ignores the date, so a sorted list reads as a daily timetable.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;
import java.util.Calendar;

/** Sorts by the clock time (hour and minute) of alarmTime, whatever its day. */
public class AlarmInfoBean implements Serializable, Comparable<AlarmInfoBean> {
    private long alarmId;
    private String alarmName;
    /**
     * Has a setter only here; compareTo does not use it.
     */
    private String alarmTimeStr;
    private String repeatExpression;
    /**
     * Epoch milliseconds; compareTo reduces it to minutes past midnight.
     */
    private long alarmTime;
    private int repeatFlag;
    private boolean status;

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmTimeStr(String alarmTimeStr) {
        this.alarmTimeStr = alarmTimeStr;
    }

    public String getRepeatExpression() {
        return repeatExpression;
    }

    public void setRepeatExpression(String repeatExpression) {
        this.repeatExpression = repeatExpression;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int compareTo(AlarmInfoBean o) {
        // Example: 07:30 on one day gives 450, and 06:00 on a later day gives 360, so the
        // later-dated 06:00 alarm sorts first. Times in the same minute compare as 0, whatever
        // their seconds.
        return Integer.compare(minuteOfDay(alarmTime), minuteOfDay(o.alarmTime));
    }

    private static int minuteOfDay(long time) {
        // Uses the device's default time zone, so the order can change when the zone changes.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
