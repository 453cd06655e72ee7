/*
 * Holds one holder record of the kind DBAdapter saves and reads: ids, name, device type code,
 * admin flag, SIM, sex, avatar, body data, reminder fields and IMEI. The ids, device type, admin
 * flag and IMEI have getters only, while the other fields also have setters. isAdmin and isBoy
 * turn two raw fields into booleans.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

public class HolderBean implements Serializable {
    /**
     * Has only a getter, with no setter here.
     */
    private long holderId;
    private String holderName;
    /**
     * Kept as a string, the same form that App.hasChat, isAndroidDevice and isBabyK7 compare
     * against.
     */
    private String devicetype;
    /**
     * Raw int value; isAdmin() maps it to a boolean.
     */
    private int isAdmin;
    private long monitorId;
    private String sim;
    private String sex;
    private String fullAvatar;
    private String height;
    private String weight;
    private String grade;
    private String birthday;
    private String relation;
    private String isMoveRemind;
    private String staticOpen;
    private String startHours;
    private String endHours;
    private String imei;

    public long getHolderId() {
        return holderId;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public boolean isAdmin() {
        // Only 1 counts; 0, 2 or any other value gives false.
        return isAdmin == 1;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    /** "male", "woman" or null (unknown). */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isBoy() {
        // Example: "woman", null or "Male" all give false, because the match is exact and
        // case-sensitive.
        return "male".equals(sex);
    }

    public String getFullAvatar() {
        return fullAvatar;
    }

    public void setFullAvatar(String fullAvatar) {
        this.fullAvatar = fullAvatar;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    public void setIsMoveRemind(String isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    public String getStaticOpen() {
        return staticOpen;
    }

    public void setStaticOpen(String staticOpen) {
        this.staticOpen = staticOpen;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getImei() {
        return imei;
    }
}
