/*
 * Carries one alarm id, read through a getter, with no setter here.
 */
package com.brasavel.capsule.bean;

public class AlarmId {
    private long alarmId;

    public long getAlarmId() {
        return alarmId;
    }
}
