/*
 * Turns one push message, given as a key/value map, into app actions chosen by its "cmd" value.
 * The holder is looked up from "holderId" or "from_key", and the title and body come from an
 * optional "notification" JSON string. Depending on the command, the code shows a status-bar
 * notification, sends refresh broadcasts, opens the main or SOS screen, or starts or cancels an
 * incoming call through RtmManager. All notifications go through showNotification, with an id
 * derived from the holder id and a type. The SOS alarm is skipped inside a do-not-disturb window
 * stored as "HH:mm-HH:mm" in AppSetDB.
 */
package com.brasavel.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.SOSDialogNoAddressActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.video.RtmManager;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the push message utility class
 */
public class PushMsgUtils {

    /**
     * Log tag used by printBundle.
     */
    private static final String TAG = PushMsgUtils.class.getName();
    /**
     * Base offset that createNotifyId adds to every notification id. It is public and mutable, so
     * changing it shifts every id created after the change.
     */
    public static int notifyId = 10;

    /**
     * 根据推送消息的cmd类型处理推送消息
     */

    public static void handleChatMsg(Context context, Map<String, String> map) {
        // Zero, the fallback value passed here, matches no case, so such a message takes the
        // default voice-chat branch.
        int type = StringUtil.toInt(map.get("cmd"), 0);
        // type of message
        long hiderId = StringUtil.toLong(map.get("holderId"), 0);
        // A holder id of 0 counts as absent, and the sender key is tried instead. If both are 0,
        // the lookup below runs with id 0.
        if (hiderId == 0) {
            hiderId = StringUtil.toLong(map.get("from_key"), 0);
        }
        // The holder may be null when it is not stored locally. Cases 50, 51, 55 and 56 check for
        // null before reading its imei, but cases 12 and 14 attach it to their broadcasts as it
        // is.
        HolderBean currentHiderBean = DBAdapter.getHolderById(context,
                hiderId);
        String notification = map.get("notification");
        String title = "";
        String body = "";
        String name = "";
        if (notification != null) {
            try {
                JSONObject notificationObj = new JSONObject(notification);
                // The keys are read in this order; the sound is optional, and getString throws on
                // a missing body or title, which leaves both title and body empty.
                notificationObj.optString("sound");
                body = notificationObj.getString("body");
                title = notificationObj.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
                title = "";
                body = "";
            }
        }

        name = map.get("name");
        if (TextUtils.isEmpty(name) && currentHiderBean != null) {
            name = currentHiderBean.getHolderName();
        }
        // Shared by cases 12 and 14, which build the same "refresh_position" broadcast.
        Intent handleIntent = null;
        // The default label is written first, but Java takes it only when no case matches.
        // Commands 5, 12, 14, 19, 28, 29, 35, 50, 51, 53, 55 and 56 have their own branches, and
        // every other value is treated as voice chat.
        switch (type) {

            default:// voice chat
                // The holder's chat list is refreshed before the notification is posted and the
                // tab is marked.
                AmrManager.getManager().getChatMsgList(context,
                        String.valueOf(hiderId), true);
                // Type 2 is passed instead of the received cmd, so for holder 100 the id is 10 +
                // 100 + 2 = 112, and a newer chat push for the same holder replaces the older one.
                notifyToStartMain(context, 2, title, body, hiderId);
                MainTabActivity mainTabActivity = (MainTabActivity) App
                        .getActivity(MainTabActivity.class);
                // A new-message mark is set only when the visible screen is not this holder's
                // chat. Any failed condition here, including no running main activity, leads to
                // the mark.
                if (mainTabActivity != null
                        && mainTabActivity.getmCurrentHolder() != null
                        && mainTabActivity.isChatFragmentVisibale()
                        && mainTabActivity.getmCurrentHolder().getHolderId() == hiderId) {
                    // 当前正在查看该设备的聊天界面，不标记新消息
                } else {
                    NotificationCenter.setTabNew(context, 2, true,
                            hiderId);
                }
                break;

            // The list refresh and notification come before the dialog request. The notification
            // uses type 0, so its id is 10 + holderId.
            case 5: // start to follow watch
                sendBroadcast2RefreshDeviceList(context);
                addFllower(context, 0, title, body, hiderId);
                showDailog(context, title, body);
                break;
            case 12: // start to track location

                // Posted with type 0, which gives the same id as the follow notification of case 5
                // for the same holder, so one replaces the other.
                notifyToStartMain(context, 0, title, body, hiderId);
                handleIntent = new Intent();
                handleIntent.setAction("refresh_position");
                handleIntent.putExtra("current_holder", currentHiderBean);
                context.sendBroadcast(handleIntent);
                break;
            // Order matters here: receivers refresh the position first, then the alarm sound
            // starts on its own thread, and then the SOS screen opens with the holder id. Chat
            // messages are reloaded last.
            case 14: // SOS
                handleIntent = new Intent();
                handleIntent.setAction("refresh_position");
                handleIntent.putExtra("current_holder", currentHiderBean);
                context.sendBroadcast(handleIntent);
                playVoice(context);
                Intent intent = new Intent(context, SOSDialogNoAddressActivity.class);
                // NEW_TASK is required because the context may not be an Activity, and Android
                // refuses to start an activity from such a context without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("holderId", hiderId);
                context.startActivity(intent);
                AmrManager.getManager().getChatMsgList(context, String.valueOf(hiderId), true);
                break;
            // Membership-style commands that only need the device list refreshed, with no
            // notification.
            case 19:
            case 35:
                sendBroadcast2RefreshDeviceList(context);
                break;
            case 28:
                sendBroadcast2RefreshDeviceList(context);
                // Unlike the other branches, this one passes the received cmd, so the id is 10 +
                // holderId + 28.
                notifyToStartMain(context, type, title, body, hiderId);
                break;
            case 29:
                sendBroadcast2RefreshDeviceList(context);
                break;
            case 50:
                // Receivers are told about the incoming call before the call session is set up.
                // With an unknown holder, the imei passed on is null.
                context.sendBroadcast(new Intent("incoming_video"));
                StartInComingActivity(0, context, map.get("channel"), currentHiderBean == null ? null : currentHiderBean.getImei(), title, body);
                break;
            case 51:
                Log.e("IncomingActivity","收到 对方取消视频通话通知");
                // A device not stored here has no imei, and no call of it can be matched.
                if (currentHiderBean != null)
                    CancelVideo(context,0,map.get("channel"), currentHiderBean.getImei());
                break;
            // Type 2 is reused, so for the same holder this notification and a voice-chat
            // notification share one id and replace each other.
            case 53: // fallen off
                notifyToStartMain(context, 2, title, body, hiderId);
                break;
            case 55:
                // Voice-call variant of case 50: call type 1 and no "incoming_video" broadcast.
                StartInComingActivity(1, context, map.get("channel"), currentHiderBean == null ? null : currentHiderBean.getImei(), title, body);
                break;
            case 56:
                // Cancels a voice call (type 1), the counterpart of case 51 for video.
                if (currentHiderBean != null)
                    CancelVideo(context,1,map.get("channel"), currentHiderBean.getImei());
                break;
        }

    }

    /**
     * Compares the foreground activity's class name with the main tab. If it is not in front, the
     * main tab is started first so that a receiver exists when the refresh broadcast is sent right
     * after. A null name also takes the restart path.
     */
    private static void sendBroadcast2RefreshDeviceList(Context context) {
        // 检查前台是否运行，如果后台运行直接全部重新刷选
        String name = Utility.getRunningActivityName(context);
        if (MainTabActivity.class.getName().equals(name)) {
            context.sendBroadcast(new Intent(
                    "com.brasavel.capsule.REFRESH_DEVICE_LIST"));
        } else {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            context.sendBroadcast(new Intent(
                    "com.brasavel.capsule.REFRESH_DEVICE_LIST"));
        }
    }

    /**
     * Same foreground check as the device-list refresh. The follow dialog's text travels as
     * "notification_title" and "notification_content" extras.
     */
    private static void showDailog(Context context, String title,
                                   String body) {
        // 检查前台是否运行，如果后台运行直接全部重新刷选
        String name = Utility.getRunningActivityName(context);
        if (MainTabActivity.class.getName().equals(name)) {
            context.sendBroadcast(new Intent("showaddfllowdialog")
                    .putExtra("notification_title", title)
                    .putExtra("notification_content", body));
        } else {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            context.sendBroadcast(new Intent("showaddfllowdialog")
                    .putExtra("notification_title", title)
                    .putExtra("notification_content", body));
        }
    }

    /**
     * In this overload, the heading comes from getNotifyTitle(type), and the given title becomes
     * the notification's text.
     */
    private static void notifyToStartMain(Context context, int type,
                                          String title, long holderId) {
        Intent ii = new Intent(context, MainTabActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // setFlags replaces the flag added on the line above, leaving only SINGLE_TOP.
        // showNotification later adds CLEAR_TOP.
        ii.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ii.putExtra("holderId", holderId);
        ii.putExtra("cmd", type);
        showNotification(context, createNotifyId(holderId, type),
                getNotifyTitle(context, type), title, 0, ii);
    }

    private static void notifyToStartMain(Context context, int type,
                                          String title, String body, long hiderId) {
        Intent ii = new Intent(context, MainTabActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ii.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ii.putExtra("holderId", hiderId);
        ii.putExtra("cmd", type);
        showNotification(context, createNotifyId(hiderId, type), title,
                body, 0, ii);
    }

    /**
     * Posts the follow notification that opens the main tab with the holder id and the type as
     * extras.
     */
    private static void addFllower(Context context, int type, String title,
                                   String body, long hiderId) {
        Intent ii = new Intent(context, MainTabActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ii.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ii.putExtra("holderId", hiderId);
        ii.putExtra("cmd", type);
        showNotification(context, createNotifyId(hiderId, type), title,
                body, 0, ii);
    }

    /**
     * The sum is cast to int, so holder ids beyond the int range wrap. Different pairs can share
     * an id: holder 100 with type 2 and holder 102 with type 0 both give 112.
     */
    private static int createNotifyId(long holderId, int type) {
        return (int) (notifyId + holderId + type);
    }

    /**
     * Plays nothing inside the do-not-disturb window. If the "fore ring" setting is on, a muted
     * music stream is raised first. Otherwise the alarm plays only when the phone is not muted.
     */
    private static void playVoice(Context context) {
        // 是否处于免扰时段
        if (isNotPlayVoice(context)) {
            return;
        }
        if (isVoice(context)) {
            LogUtils.d("静音播放SOS通知音");
            PushMsgUtils.setVoice(context);
            PushMsgUtils.playSOS(context);
        } else {
            LogUtils.d("播放SOS通知音");
            if (!CommonUtils.isPhoneMute(context)) {
                PushMsgUtils.playSOS(context);
            }
        }
    }

    /**
     * Builds a type-14 record from the map and hands it to SOSDialogActivity as the serializable
     * "messagedata" extra. "datatime" fills both the datatime and the date fields.
     */
    private static void handleSos(Context context, Map<String, String> map) {
        playVoice(context);
        Intent intent = new Intent(context, SOSDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();

        PushMessageData data = new PushMessageData();
        data.setType(14);
        data.setName(map.get("name"));
        data.setAddress(map.get("address"));
        data.setDatatime(map.get("datatime"));
        data.setDate(map.get("datatime"));
        data.setLatitude(map.get("latitude"));
        data.setMessageId(StringUtil.toLong(map.get("logMessageId"), 0));
        data.setLongitude(map.get("longitude"));
        data.setHolderId(StringUtil.toLong(map.get("holderId"), 0));

        bundle.putSerializable("messagedata", data);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 显示通知栏消息
     */
    private static void showNotification(Context context, int notifyId,
                                         String title, String msg, int remoteViewsId, Intent ii) {
        // Together with SINGLE_TOP from the callers, a tap reuses the main tab and clears
        // activities above it.
        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id doubles as the request code, so each id gets its own pending intent.
        // FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, notifyId, ii, PendingIntent.FLAG_ONE_SHOT);

        // One channel id from resources serves every notification posted here.
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentText(msg).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setLights(Color.RED, 1, 1)
                        .setOnlyAlertOnce(true)
                        .setSound(defaultSoundUri)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(contentIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel takes its visible name from the title of the notification being posted.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        // Posting with an id already in use replaces that notification rather than adding a new
        // one.
        mNotificationManager.notify(notifyId, notificationBuilder.build());
    }

    /**
     * 保存推送数据
     */
    private static void savePushPacket(Context context, int type,
                                       Map<String, String> map, String desc) {
        // Copies the map's fields into a pushed, unread record of the given type. A missing
        // "datatime" is replaced by the current time in "yyyy-MM-dd HH:mm:ss".
        PushMessageData messageData = new PushMessageData();
        messageData.setAddress(map.get("address"));
        String date = map.get("datatime");
        if (TextUtils.isEmpty(date)) {
            date = StringUtil.getFormatDate(System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss");
        }
        messageData.setDate(date);
        messageData.setLatitude(map.get("latitude"));
        messageData.setLongitude(map.get("longitude"));
        messageData.setName(map.get("name"));
        messageData.setSim(map.get("sim"));
        messageData.setAdminMobile(map.get("frmobile"));
        messageData.setMemberMobile(map.get("tomobile"));
        messageData
                .setHolderId(StringUtil.toLong(map.get("holderId"), 0));
        messageData.setMessageId(StringUtil.toLong(
                map.get("logMessageId"), 0));
        messageData.setTapeurl(map.get("tapeurl"));
        messageData.setFullTapUrl(map.get("fullTtapUrl"));
        messageData.setIspush(1);
        messageData.setIsRead(0);
        messageData.setType(type);
        messageData.setMsg(desc);

        // 已存在相同消息时不重复存储
        if (!DBAdapter.isHasPushMessage(context, messageData)) {
            DBAdapter.savePushData(context, messageData);
        }
    }

    /**
     * 是否处于免扰时段
     *
     * @param context
     * @return 不处于时段返回false；否则返回true
     */
    private static boolean isNotPlayVoice(Context context) {
        // 如果没有开启，返回false
        if (!AppSetDB.isAppDisturb(context)) {
            return false;
        }
        // Adding a day changes only the date. The hour and minute read below stay those of the
        // current time.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        // Expected form is "HH:mm-HH:mm", for example "22:00-07:00". Any other number of parts
        // turns the window off.
        String disturbTime = AppSetDB.getDisturbTime(context);
        String[] time = disturbTime.split("-");

        // 如果按照"-"拆分后，出现拆分数量不为2，返回false
        if (time.length != 2) {
            return false;
        }

        int[] startTimeArray = PushMsgUtils.createTimeArray(time[0]);
        int[] endTimeArray = PushMsgUtils.createTimeArray(time[1]);

        // 如果出现空的返回false
        if (startTimeArray == null || endTimeArray == null) {
            return false;
        }

        // 开始与结束相同表示全天免扰，返回true
        if (PushMsgUtils.intEquals(startTimeArray, endTimeArray)) {
            return true;
        }

        int[] nowArray = new int[2];
        nowArray[0] = cal.get(Calendar.HOUR_OF_DAY);
        nowArray[1] = cal.get(Calendar.MINUTE);

        // startTimeArray >= endTimeArray: 免扰时段跨越零点
        if (PushMsgUtils.compareTimeArray(startTimeArray, endTimeArray)) {
            // now time >= start time or now time <= end time
            if (PushMsgUtils.compareTimeArray(nowArray, startTimeArray)
                    || PushMsgUtils.compareTimeArray(endTimeArray, nowArray)) {
                return true;
            }
        }
        // startTimeArray < endTimeArray: 免扰时段在同一天内
        else {
            // now time >= start time and now time <= end time
            if (PushMsgUtils.compareTimeArray(nowArray, startTimeArray)
                    && PushMsgUtils.compareTimeArray(endTimeArray, nowArray)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断2个整型数组的值是否一样
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean intEquals(int[] a, int[] b) {
        // Returns true for the same array, including two nulls. A single null argument throws
        // NullPointerException at the length check.
        if (a == b) {
            return true;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按照":"把字符串分隔成整型数组
     *
     * @param string
     * @return
     */
    public static int[] createTimeArray(String string) {
        // "08:05" splits into "08" and "05", loses one leading zero each, and gives {8, 5}.
        // "08:05:00" or "0805" gives null.
        String[] times = string.split(":");
        // 如果不是分隔成2份的，返回null
        if (times.length != 2) {
            return null;
        }
        int[] timesNumbers = new int[2];
        // 如果以"0"开头的，例如"08", 这里就需要重新处理成8
        if (times[0].startsWith("0")) {
            timesNumbers[0] = StringUtil.toInt(
                    times[0].substring(1, times[0].length()), 0);
        } else {
            timesNumbers[0] = StringUtil.toInt(times[0], 0);
        }
        if (times[1].startsWith("0")) {
            timesNumbers[1] = StringUtil.toInt(
                    times[1].substring(1, times[1].length()), 0);
        } else {
            timesNumbers[1] = StringUtil.toInt(times[1], 0);
        }
        return timesNumbers;
    }

    /**
     * 时间比较
     *
     * @param leftTime  比较的时间
     * @param rightTime 原始时间
     * @return leftTime >= rightTime 返回true 否则false
     */
    public static boolean compareTimeArray(int[] leftTime, int[] rightTime) {
        // Compares hour first, then minute, so equal times count as later-or-equal: 07:30 against
        // 07:30 gives true, 07:29 against 07:30 gives false.
        if (leftTime == null || rightTime == null) {
            return false;
        }
        // leftTime hour > rightTime hour
        if (leftTime[0] > rightTime[0]) {
            return true;
        }
        // leftTime hour == rightTime hour
        else if (leftTime[0] == rightTime[0]) {
            // leftTime miniute >= rightTime miniute
            if (leftTime[1] >= rightTime[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored "fore ring" setting, which decides whether playVoice raises the volume.
     */
    private static boolean isVoice(Context context) {
        return AppSetDB.isForeRing(context);
    }

    private static void setVoice(Context context) {
        AudioManager audioMgr = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.d("当前声音：" + streamVolume + "最大声音：" + streamMaxVolume);
        // The alarm plays on the music stream, which is raised to its maximum only when it is at 0.
        if (streamVolume == 0) {
            // The flags value 0 changes the volume without showing any volume UI.
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0);
        }
    }

    /**
     * 播放sos报警铃声
     */
    private static void playSOS(final Context context) {
        // Runs on a new thread so that the fixed 500 ms wait for loading does not block the
        // caller.
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                // Up to 10 simultaneous streams on the music stream, the same stream setVoice
                // raises.
                SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

                soundPool.load(context, R.raw.cs_alarm, 1);
                try {
                    // 等待铃声加载完成后播放
                    Thread.sleep(500);
                    // Full left and right volume, priority 1, loop count 3 and normal rate, so the
                    // alarm repeats three times after the first play.
                    soundPool.play(1, 1, 1, 1, 3, 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 判断时间是否在某个时间范围内
     *
     * @param time
     * @param start
     * @param end
     * @return
     */
    public static boolean between(String time, String start, String end) {
        // Strips '-', whitespace and ':' and compares the results as numbers, so "08:30" between
        // "08:00" and "17:00" is 830 within 800..1700. This works only when all three strings
        // share one format. Text that is not numeric makes Long.valueOf throw
        // NumberFormatException.
        long t = Long.valueOf(time.replaceAll("[-\\s:]", ""));
        long s = Long.valueOf(start.replaceAll("[-\\s:]", ""));
        long e = Long.valueOf(end.replaceAll("[-\\s:]", ""));
        return t >= s && e >= t;
    }

    /**
     * 根据推送消息type获取相应的通知栏标题
     */
    private static String getNotifyTitle(Context context, int type) {
        // Maps a command type to a heading string. Unknown types get the notification_move_switch
        // string.
        String title = "";
        switch (type) {
            case 12:
                title = context.getString(R.string.message_track_locaiton);
                break;
            case 14:
                title = context.getString(R.string.message_type_sos);
                break;
            case 17:
                title = context.getString(R.string.message_type_elect);
                break;
            case 4:
                title = context.getString(R.string.message_type_apply_attention);
                break;
            case 5:
                title = context.getString(R.string.invite_focused);
                break;
            case 52:
                title = context.getString(R.string.message_type_pic_uploaded);
                break;
            case 2:
                title = context.getString(R.string.voice_chat);
                break;
            case 13:
                title = context.getString(R.string.message_record);
                break;
            case 15:
                title = context.getString(R.string.message_type_fence);
                break;
            case 53:
                title = context.getString(R.string.message_type_fallen_off);
                break;
            default:
                title = context.getString(R.string.notification_move_switch);
                break;
        }
        return title;
    }

    // print the Bundle
    private static String printBundle(Bundle bundle) {
        // Writes one line per bundle key. The notification id is read as an int and the connection
        // flag as a boolean, and the extra JSON is expanded into one line per JSON key. Every
        // other key is read as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
                sb.append("\nkey:" + key + ", value:"
                        + bundle.getBoolean(key));
            else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra is logged and skipped, and malformed JSON is logged without
                // stopping the loop.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(
                            bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey
                                + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Does nothing while any call or voice session flag on App is set, or when the channel is
     * empty. Otherwise the call type, title and content are set before login, so the session
     * already has them when it starts with the user's mobile, the channel and the imei.
     */
    private static void StartInComingActivity(int call_type, Context context, String channel, String imei, String title, String content) {
        Log.e("PushPublicUtils", String.valueOf(channel));
        if(App.isInVideoCalls() || App.isInVoice() || App.isInVoiceCalls() || App.isVideoing() || App.isVoiceing())
            return;
        if(!TextUtils.isEmpty(channel)) {
            if(call_type == 0) {
                RtmManager.getInstance().setCallType(RtmManager.CallType.INCOMING_VIDEO_CALL);
            } else {
                RtmManager.getInstance().setCallType(RtmManager.CallType.INCOMING_VOIP_CALL);
            }

            RtmManager.getInstance().setVideoTitle(title);
            RtmManager.getInstance().setVideoContent(content);
            RtmManager.getInstance().login(App.getUser(context).getMobile(),channel,imei);
        }
    }

    /**
     * Cancels only while a video or voice session is active. The channel and imei extras let the
     * receiver check which call the cancel refers to, with type 0 meaning video and anything else
     * voice.
     */
    private static void CancelVideo(Context context,int type,String channel,String imei) {
        if(!App.isVideoing() && !App.isVoiceing())
            return;
        Intent intent = new Intent();
        if(type == 0)
            intent.setAction("cancel_video");
        else
            intent.setAction("cancel_voice");
        intent.putExtra("channel",channel);
        intent.putExtra("imei",imei);
        context.sendBroadcast(intent);
    }

}
