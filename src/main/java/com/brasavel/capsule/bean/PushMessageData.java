/*
 * Holds one push message: its type, push and read flags, name, address, two date strings,
 * coordinates, phone numbers, recording urls, text, message id and holder id. Six fields (ispush,
 * sim, adminMobile, memberMobile, tapeurl and fullTapUrl) have setters but no getters, so they are
 * written but not read through this class. Coordinates are kept as strings rather than numbers.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

public class PushMessageData implements Serializable {
    private int type;
    private int ispush;
    private int isRead;
    private String name;
    private String address;
    /**
     * datatime and date are separate strings, and nothing here relates one to the other.
     */
    private String datatime;
    private String date;
    /**
     * Stored as text, so a caller must parse latitude and longitude before doing any arithmetic
     * with them.
     */
    private String latitude;
    private String longitude;
    private String sim;
    private String adminMobile;
    private String memberMobile;
    private String tapeurl;
    private String fullTapUrl;
    private String msg;
    private long messageId;
    private long holderId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public void setTapeurl(String tapeurl) {
        this.tapeurl = tapeurl;
    }

    public void setFullTapUrl(String fullTapUrl) {
        this.fullTapUrl = fullTapUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }
}
