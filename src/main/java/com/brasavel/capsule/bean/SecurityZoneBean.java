/*
 * Holds one safe zone: its id, name, hour range, week days, address, centre coordinates and
 * radius. A zone counts as home when its name equals the localized sec_home string.
 */
package com.brasavel.capsule.bean;

import android.content.Context;

import com.brasavel.capsule.R;

import java.io.Serializable;

public class SecurityZoneBean implements Serializable {
    /**
     * The only field with a setter here.
     */
    private String barrierId;
    private String railName;
    private String startHours;
    private String endHours;
    private String weekTime;
    private String address;
    private double latitude;
    private double longitude;
    private double radius;

    public static boolean isHome(Context context, String name) {
        // Compares against the string in the current locale, so the same name can match in one
        // language and not in another; a null name gives false.
        return context.getString(R.string.sec_home).equals(name);
    }

    public boolean isHome(Context context) {
        return isHome(context, railName);
    }

    public String getBarrierId() {
        return barrierId;
    }

    public void setBarrierId(String barrierId) {
        this.barrierId = barrierId;
    }

    public String getRailName() {
        return railName;
    }

    public String getStartHours() {
        return startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public String getWeekTime() {
        return weekTime;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }
}
