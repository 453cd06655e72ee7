/*
 * Wraps each watch-service call as a static method. The method names its ApiEnum, the type of the
 * answer's object and the request fields, then hands them to BaseApi.post, which does the network
 * work off the main thread. Field names are literal strings paired with values, so the JSON body
 * carries exactly these names in this order. Only alarm create and update pass a tag, the alarm
 * itself, so onApiResult can tell which alarm an answer concerns. updateHolderDetail reads a photo
 * file on the calling thread before posting.
 */
package com.brasavel.capsule.http;

import android.util.Base64;

import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.WatchAudioModelBean;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The watch service's calls. Each answer reaches the callback's onApiResult on the main thread
 * under the call's ApiEnum, with the object type named here.
 */
public class SWHttpApi {

    /**
     * Used where the answer's object is not read. With Object.class, Gson maps whatever shape
     * arrives to plain maps, lists and values.
     */
    private static final Type NONE = Object.class;

    private SWHttpApi() {
    }

    private static Type listOf(Class<?> cls) {
        // Builds the generic type at run time. For example, listOf(HolderBean.class) gives
        // List<HolderBean>, so elements come back as beans rather than maps.
        return TypeToken.getParameterized(List.class, cls).getType();
    }

    // account

    public static void oauth2TokenLogin(BaseApi.Callback cb, String clientId, String clientSecret, String username,
                                        String password, String version, String lang, String timezone, int pushMode) {
        // version, lang and timezone travel here as body fields, separately from the headers set
        // through setHttpData.
        BaseApi.post(cb, ApiEnum.OAUTH2_LOGIN, Oauth2LoginBean.class, null, "clientId", clientId,
                "clientSecret", clientSecret, "username", username, "password", password, "version", version,
                "lang", lang, "timezone", timezone, "pushMode", pushMode);
    }

    public static void getUserInfo(BaseApi.Callback cb, long memberId) {
        // The answer is parsed into the same bean type as the login answer.
        BaseApi.post(cb, ApiEnum.GET_USERINFO, Oauth2LoginBean.class, null, "memberId", memberId);
    }

    public static void register(BaseApi.Callback cb, String username, String password) {
        BaseApi.post(cb, ApiEnum.REGISTER, NONE, null, "username", username, "password", password);
    }

    public static void forgotPassword(BaseApi.Callback cb, String username) {
        BaseApi.post(cb, ApiEnum.FORGOT_PASSWORD, NONE, null, "username", username);
    }

    public static void setUserTel(BaseApi.Callback cb, long memberId, String tel) {
        BaseApi.post(cb, ApiEnum.SET_USER_TEL, NONE, null, "memberId", memberId, "tel", tel);
    }

    // watches

    public static void bindDevice(BaseApi.Callback cb, long memberId, String imei) {
        // The answer's object is the newly bound watch.
        BaseApi.post(cb, ApiEnum.BIND_DEVICE, HolderBean.class, null, "memberId", memberId, "imei", imei);
    }

    public static void getHolderList(BaseApi.Callback cb, long userId) {
        // MainTabActivity stores this answer through DBAdapter.saveHolders.
        BaseApi.post(cb, ApiEnum.GET_HOLDER_LIST, listOf(HolderBean.class), null, "userId", userId);
    }

    public static void getHolderDetail(BaseApi.Callback cb, long monitorId, long holderId) {
        BaseApi.post(cb, ApiEnum.GET_HOLDER_DETAIL, HolderDetailBean.class, null, "monitorId", monitorId,
                "holderId", holderId);
    }

    /** A local photo path in the detail's avatar is sent along as base64; the answer is its address. */
    public static void updateHolderDetail(BaseApi.Callback cb, HolderDetailBean detail) {
        // photo stays null when there is no avatar or the file cannot be read. With Gson's default
        // settings a null map value is left out of the body.
        String photo = null;
        if (detail.getAvatar() != null) {
            try (InputStream in = new FileInputStream(new File(detail.getAvatar()))) {
                // The file is read here on the calling thread, before post hands off to the pool.
                // NO_WRAP keeps the base64 free of line breaks.
                photo = Base64.encodeToString(BaseApi.readAll(in), Base64.NO_WRAP);
            } catch (IOException e) {
                photo = null;
            }
        }
        // The whole detail bean, including its avatar path, is nested as a JSON object under
        // "detail".
        BaseApi.post(cb, ApiEnum.UPDATE_HOLDER_INFO, String.class, null, "detail", detail, "photo", photo);
    }

    public static void getWatchModel(BaseApi.Callback cb, long holderId) {
        BaseApi.post(cb, ApiEnum.GET_WATCH_AUDIO_MODEL, WatchAudioModelBean.class, null, "holderId", holderId);
    }

    public static void setWatchModel(BaseApi.Callback cb, long holderId, int audioType) {
        BaseApi.post(cb, ApiEnum.SET_WATCH_AUDIO_MODEL, NONE, null, "holderId", holderId, "audioType", audioType);
    }

    /** type 1 shuts the watch down, 2 restarts it. */
    public static void remoteShutdown(BaseApi.Callback cb, long userId, long holderId, int type) {
        BaseApi.post(cb, ApiEnum.REMOTE_SHUTDOWN, NONE, null, "userId", userId, "holderId", holderId, "type", type);
    }

    public static void getHolderParams(BaseApi.Callback cb, long userId, long holderId) {
        BaseApi.post(cb, ApiEnum.GET_DEVICE_PARAMS, HolderSetting.class, null, "userId", userId, "holderId", holderId);
    }

    public static void setHolderParam(BaseApi.Callback cb, long userId, long holderId, int index, boolean value,
                                      String extra) {
        // index selects which parameter is set; extra may be null and is then omitted.
        BaseApi.post(cb, ApiEnum.SET_DEVICE_PARAM, NONE, null, "userId", userId, "holderId", holderId,
                "index", index, "value", value, "extra", extra);
    }

    public static void setMoveRemind(BaseApi.Callback cb, long holderId, String open) {
        BaseApi.post(cb, ApiEnum.SET_MOVE_REMIND, NONE, null, "holderId", holderId, "open", open);
    }

    public static void setStaticOpen(BaseApi.Callback cb, long holderId, String open, String startHours,
                                     String endHours) {
        BaseApi.post(cb, ApiEnum.SET_STATIC_OPEN, NONE, null, "holderId", holderId, "open", open,
                "startHours", startHours, "endHours", endHours);
    }

    // alarms

    public static void holderAlarmGet(BaseApi.Callback cb, long memberId, long holderId) {
        BaseApi.post(cb, ApiEnum.HOLDERALARM_GET, listOf(AlarmInfoBean.class), null, "memberId", memberId,
                "holderId", holderId);
    }

    public static void createHolderAlarm(BaseApi.Callback cb, long memberId, long holderId, AlarmInfoBean alarm) {
        // The alarm goes both in the body and as the tag, so it returns as onApiResult's
        // requestTag; the answer's object is the new alarm's id.
        BaseApi.post(cb, ApiEnum.HOLDERALARM_CREATE, AlarmId.class, alarm, "memberId", memberId,
                "holderId", holderId, "alarm", alarm);
    }

    public static void updateHolderAlarm(BaseApi.Callback cb, long memberId, long holderId, AlarmInfoBean alarm) {
        BaseApi.post(cb, ApiEnum.HOLDERALARM_UPDATE, NONE, alarm, "memberId", memberId, "holderId", holderId,
                "alarm", alarm);
    }

    public static void holderAlarmDelete(BaseApi.Callback cb, long memberId, long holderId, long alarmId) {
        BaseApi.post(cb, ApiEnum.HOLDERALARM_DELETE, NONE, null, "memberId", memberId, "holderId", holderId,
                "alarmId", alarmId);
    }

    public static void holderAlarmUpdateStatus(BaseApi.Callback cb, long memberId, long holderId, long alarmId,
                                               boolean status) {
        BaseApi.post(cb, ApiEnum.HOLDERALARM_UPDATESTATUS, NONE, null, "memberId", memberId, "holderId", holderId,
                "alarmId", alarmId, "status", status);
    }

    // safety zones; the answer is the zone's barrier id

    public static void setSecurityZone(BaseApi.Callback cb, long holderId, long userId, double latitude,
                                       double longitude, String remarks, int radius, String address,
                                       String weekTime, String startHours, String endHours) {
        // A null barrierId makes editorSecurityZone choose the add call.
        editorSecurityZone(cb, holderId, userId, latitude, longitude, remarks, radius, address, weekTime,
                startHours, endHours, null);
    }

    public static void editorSecurityZone(BaseApi.Callback cb, long holderId, long userId, double latitude,
                                          double longitude, String remarks, int radius, String address,
                                          String weekTime, String startHours, String endHours, String barrierId) {
        // A null barrierId posts ADD_SECURITY_ZONE, and any non-null value posts
        // EDIT_SECURITY_ZONE with that id in the body.
        BaseApi.post(cb, barrierId == null ? ApiEnum.ADD_SECURITY_ZONE : ApiEnum.EDIT_SECURITY_ZONE, String.class,
                null, "holderId", holderId, "userId", userId, "latitude", latitude, "longitude", longitude,
                "remarks", remarks, "radius", radius, "address", address, "weekTime", weekTime,
                "startHours", startHours, "endHours", endHours, "barrierId", barrierId);
    }

    public static void getSecurityZoneList(BaseApi.Callback cb, long holderId) {
        BaseApi.post(cb, ApiEnum.GET_SECURITY_ZONE_LIST, listOf(SecurityZoneBean.class), null, "holderId", holderId);
    }

    // chat

    /** The watch's messages to the user newer than startMsgId. */
    public static void getChatList2(BaseApi.Callback cb, long userId, long friendId, long startMsgId) {
        BaseApi.post(cb, ApiEnum.GET_CHAT_LIST, listOf(ChatMsgBean.class), null, "userId", userId,
                "friendId", friendId, "startMsgId", startMsgId);
    }

    public static void sendChatMsg(BaseApi.Callback cb, ChatMsgBean msg) {
        // Same body as sendChatMsg2; only the path differs.
        BaseApi.post(cb, ApiEnum.SEND_CHAT_MSG, ChatMsgBean.class, null, "msg", msg);
    }

    /** For Android watches. */
    public static void sendChatMsg2(BaseApi.Callback cb, ChatMsgBean msg) {
        BaseApi.post(cb, ApiEnum.SEND_CHAT_MSG2, ChatMsgBean.class, null, "msg", msg);
    }

    public static void getQiNiuToken(BaseApi.Callback cb) {
        // With no parameters the map is empty, so the body is "{}"; the answer's object is read as
        // a String.
        BaseApi.post(cb, ApiEnum.GET_QINIU_TOKEN, String.class, null);
    }
}
