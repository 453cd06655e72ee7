/*
 * Carries a single device-off alarm flag, read through one getter.
 */
package com.brasavel.capsule.bean;

public class HolderSetting {
    private boolean deviceOffAlarm;

    public boolean isDeviceOffAlarm() {
        return deviceOffAlarm;
    }
}
