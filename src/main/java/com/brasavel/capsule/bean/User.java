/*
 * Holds the signed-in account, which App.setUser stores and App.getUser reads back. Nickname,
 * avatar, gender and alias have setters only here.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * The int id that App.startMain passes to the holder list request.
     */
    private int id;
    private String mobile;
    private String password;
    private String tel;
    private String nickName;
    private String avatar;
    private String gender;
    private String alias;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
