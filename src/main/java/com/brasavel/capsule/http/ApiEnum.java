/*
 * Lists every call the app posts to the watch service, each with its path relative to the service
 * address. BaseApi.open appends getPath() to an address that already ends in "/", so paths carry
 * no leading slash; FileApi adds a query string after UPLOAD_FILE's path. The constant also comes
 * back in callbacks, so handlers can tell the answers apart.
 */
package com.brasavel.capsule.http;

/**
 * The watch service's calls; each carries the path it is posted to under the service address.
 */
public enum ApiEnum {
    OAUTH2_LOGIN("oauth2/token"),
    GET_USERINFO("member/info"),
    REGISTER("member/register"),
    FORGOT_PASSWORD("member/password/reset"),
    SET_USER_TEL("member/tel"),
    BIND_DEVICE("holder/bind"),
    GET_HOLDER_LIST("holder/list"),
    GET_HOLDER_DETAIL("holder/detail"),
    UPDATE_HOLDER_INFO("holder/update"),
    CANCEL_FOLLOW("holder/unfollow"),
    UNBOUND_DEVICE("holder/unbind"),
    GET_WATCH_AUDIO_MODEL("watch/audio/get"),
    SET_WATCH_AUDIO_MODEL("watch/audio/set"),
    REMOTE_SHUTDOWN("watch/power"),
    GET_DEVICE_PARAMS("watch/params/get"),
    SET_DEVICE_PARAM("watch/params/set"),
    SET_MOVE_REMIND("watch/remind/move"),
    SET_STATIC_OPEN("watch/remind/static"),
    HOLDERALARM_GET("alarm/list"),
    HOLDERALARM_CREATE("alarm/create"),
    HOLDERALARM_UPDATE("alarm/update"),
    HOLDERALARM_DELETE("alarm/delete"),
    HOLDERALARM_UPDATESTATUS("alarm/status"),
    ADD_SECURITY_ZONE("zone/add"),
    EDIT_SECURITY_ZONE("zone/edit"),
    GET_SECURITY_ZONE_LIST("zone/list"),
    GET_CHAT_LIST("chat/list"),
    SEND_CHAT_MSG("chat/send"),
    SEND_CHAT_MSG2("chat/send2"),
    GET_QINIU_TOKEN("file/token"),
    UPLOAD_FILE("file/upload");

    /**
     * Relative path; it is joined directly after serverUrl.
     */
    private final String path;

    ApiEnum(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
