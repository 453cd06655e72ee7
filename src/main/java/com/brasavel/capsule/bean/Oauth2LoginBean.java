/*
 * Holds the fields of a login answer: an access token, alias, file url, upload token, member id
 * and profile fields, all exposed through getters only.
 */
package com.brasavel.capsule.bean;

public class Oauth2LoginBean {
    /**
     * The underscore in the name carries over to its getter, getAccess_token.
     */
    private String access_token;
    private String alias;
    private String fileUrl;
    private String upToken;
    private long memberId;
    private String nickName;
    private String mobile;
    private String avatar;
    private String gender;
    private String tel;

    public String getAccess_token() {
        return access_token;
    }

    public String getAlias() {
        return alias;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUpToken() {
        return upToken;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getTel() {
        return tel;
    }
}
