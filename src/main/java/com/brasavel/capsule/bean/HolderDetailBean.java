/*
 * Holds a holder's editable details and can copy them onto a HolderBean. Its avatar display picks
 * a default picture from gender and hands it to GlideUtil together with the avatar address.
 */
package com.brasavel.capsule.bean;

import android.content.Context;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.utils.GlideUtil;

import java.io.Serializable;

public class HolderDetailBean implements Serializable {
    private long holderId;
    private long monitorId;
    private String name;
    private String gender;
    private String height;
    private String weight;
    private String grade;
    private String birthday;
    private String relation;
    private String avatar;
    private String sim;
    private String deviceType;
    /**
     * Has only a getter, with no setter here.
     */
    private boolean admin;

    public long getHolderId() {
        return holderId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Copies name as holderName, gender as sex, and the height, weight, grade, birthday, relation
     * and SIM fields. Avatar, device type, both ids and the admin flag are not copied, so the
     * target keeps its own values for them.
     */
    public void copyTo(HolderBean h) {
        h.setHolderName(name);
        h.setSex(gender);
        h.setHeight(height);
        h.setWeight(weight);
        h.setGrade(grade);
        h.setBirthday(birthday);
        h.setRelation(relation);
        h.setSim(sim);
    }

    public void showHeadOnImageView(Context ctx, ImageView view) {
        // The default picture for a null or unrecognized gender.
        int resId = R.drawable.avatar_1_def;
        // Example: "male" picks the boy drawable, "woman" picks the girl drawable, and anything
        // else keeps the default.
        if ("male".equals(gender)) {
            resId = R.drawable.avatar_1_holder_boy;
        } else if ("woman".equals(gender)) {
            resId = R.drawable.avatar_1_holder_girl;
        }
        // The chosen drawable is passed along with the avatar address.
        GlideUtil.showCriImage(ctx, avatar, view, resId);
    }
}
