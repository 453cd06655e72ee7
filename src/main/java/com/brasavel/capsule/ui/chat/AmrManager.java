/*
 * Keeps each user and friend pair's chat history in a local ChatDatabase table in step with the
 * server, and sends outgoing messages through it. Fetching runs from getChatMsgList to
 * GetChatListCallback, which stores each message and, for types 1, 3 and 6, queues a DownloadTask
 * on the diskIO pool keyed by url in mTaskMap. Sending saves a row with state 4 on diskIO, then
 * either sends at once (SendChatMsgCallback) or uploads the file first. In that case
 * SendFileCallback sends with the server file name, and SendChatVoiceCallback writes the result by
 * path; a 401 upload failure refetches the token and uploads again. Steps end in onFinish, which
 * the singleton forwards on the main thread to one registered listener, while the static
 * MAX_CHATMESSAGEID pair is shared between fetches and sends.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.FileApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements OnLoadMessageListener itself so internal steps can call onLoading and onFinish
 * directly; one process-wide instance is reached through getManager.
 */
public class AmrManager implements OnLoadMessageListener {
    /**
     * Highest message id seen in this process. A fetch sets it to the last listed message's id,
     * and a successful text send sets it to the returned id. getChatMsgList never fetches from
     * below it for the friend it was seen with (maxMessageFriendId), so another friend's older
     * messages are still fetched.
     */
    public static long MAX_CHATMESSAGEID = 0;
    /**
     * Friend id that MAX_CHATMESSAGEID belongs to; both are set together in GetChatListCallback
     * and SendChatMsgCallback.
     */
    private static String maxMessageFriendId;

    /**
     * Posts work to the main looper, so listener callbacks reach the UI thread.
     */
    private final Executor mainThread;
    /**
     * Pool for database writes, file sends and download tasks, kept off the main thread.
     */
    private final Executor diskIO;

    private OnLoadMessageListener messageListener;
    /**
     * Download tasks keyed by message url; an entry blocks a second task for the same url until
     * removeDownloadTask drops it.
     */
    private HashMap<String, DownloadTask> mTaskMap = new HashMap<>();
    /**
     * Upload token from the last successful GET_QINIU_TOKEN response, also kept in Hawk under
     * "uptoken".
     */
    private static String token = "";

    private AmrManager() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Core size is cpuCount - 1 clamped to 2..4 and the maximum is cpuCount * 2 + 1; with 8
        // CPUs that gives 4 core and 17 max threads. Extra threads start only once the 128-slot
        // queue is full, and with the queue full and all threads busy, execute rejects the task.
        diskIO = new ThreadPoolExecutor(Math.max(2, Math.min(cpuCount - 1, 4)), cpuCount * 2 + 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(128), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Numbered names tell the pool threads apart in logs and traces.
                return new Thread(r, "AmrManager Executor #" + mCount.getAndIncrement());
            }
        });
        mainThread = new MainThreadExecutor();
    }

    /**
     * Holder idiom: the instance is built on the first getManager call, and the JVM's class
     * initialisation makes that single creation thread-safe.
     */
    public static AmrManager getManager() {
        return InstanceHolder.sManager;
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops forwarding.
     */
    public void setOnLoadMessageListener(OnLoadMessageListener listener) {
        messageListener = listener;
    }

    @Override
    public void onLoading() {
        if (messageListener != null) {
            // Listeners get onLoading and onFinish on the main thread even when these are called
            // from pool or network threads. The field is read again when the callback runs, since
            // the listener may have been cleared by then.
            mainThread.execute(() -> {
                if (messageListener != null) {
                    messageListener.onLoading();
                }
            });
        }
    }

    /**
     * Same main-thread forwarding as onLoading.
     */
    @Override
    public void onFinish() {
        if (messageListener != null) {
            mainThread.execute(() -> {
                if (messageListener != null) {
                    messageListener.onFinish();
                }
            });
        }
    }

    // 从服务器读取消息

    public void getChatMsgList(final Context c, String friendId, boolean isNet) {
        // Without a logged-in user, or for friend id "0", nothing is fetched.
        User user = App.getUser(c);
        if (user == null || "0".equals(friendId)) {
            return;
        }
        long startMsgId = queryLastMsgId(c, String.valueOf(user.getId()), String.valueOf(friendId));
        // The start id is the larger of the local last id and MAX_CHATMESSAGEID, when that was seen
        // with this friend. With a local id of 120 and MAX_CHATMESSAGEID of 150, fetching starts
        // at 150.
        if (TextUtils.equals(friendId, maxMessageFriendId) && startMsgId < MAX_CHATMESSAGEID) {
            startMsgId = MAX_CHATMESSAGEID;
        }
        // With isNet false the start id is computed but nothing is requested. The callback gets
        // flag true, so server message types are kept as sent.
        if (isNet) {
            SWHttpApi.getChatList2(new GetChatListCallback(c, String.valueOf(user.getId()), friendId, true), user.getId(), StringUtil.toLong(friendId, 0L), startMsgId);
        }
    }

    /**
     * Reads msg_id from the newest row by time in the pair's table; with no database or no rows it
     * returns 0, so the fetch starts from the beginning.
     */
    private long queryLastMsgId(Context context, String from, String to) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(context, from, to);
        long lastMsgId = 0;
        if (db != null) {
            String last_msgid = "";
            Cursor cursor = db.query(new String[]{"msg_id"}, null, null, "time DESC limit 2", null);
            if (cursor != null && cursor.moveToNext()) {
                last_msgid = cursor.getString(cursor.getColumnIndex("msg_id"));
            }
            if (cursor != null) {
                cursor.close();
            }

            if (last_msgid != "") {
                lastMsgId = Long.parseLong(last_msgid);
            }
        }
        return lastMsgId;
    }

    public long countUnreadMsg(Context context, String from, String to) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(context, from, to);

        // Counts rows with state 3, which updateInMessageById sets once a download other than type
        // 6 has a path.
        Cursor c = db.query(new String[]{"msg_id"}, "state=?", new String[]{"3"}, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * If the row already points at an existing file, the network is skipped and the row is updated
     * with the duration read from that file; otherwise a download is queued.
     */
    public void download(Context c, ChatMsgBean msgBean) {
        if (msgBean == null || TextUtils.isEmpty(msgBean.getUrl())) {
            return;
        }

        String uri = checkFileExists(c, msgBean);

        if (StringUtil.isEmpty(uri)) {
            // The url check keeps repeated calls for one message from queueing duplicate tasks.
            if (mTaskMap.get(msgBean.getUrl()) == null) {
                DownloadTask task = new DownloadTask(msgBean);
                mTaskMap.put(msgBean.getUrl(), task);
                // The task is looked up again when it runs, so removeDownloadTask between queueing
                // and running stops it from running.
                diskIO.execute(() -> {
                    if (mTaskMap.get(msgBean.getUrl()) != null) {
                        mTaskMap.get(msgBean.getUrl()).run();
                    }
                });
            }
        } else {
            msgBean.setLength(Utility.getFileDuration(uri));
            LogUtils.e("文件已经下载，不需要重新下载，直接更新状态");
            updateInMessageById(c, msgBean);
        }
    }


    /**
     * Returns the stored path only when the row for this msg_id has a non-empty path and that file
     * exists on disk; every other case, including no database, gives null.
     */
    private String checkFileExists(Context c, ChatMsgBean msgBean) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, msgBean.getFrom(), msgBean.getTo());
        if (db == null) {
            return null;
        }
        String uri = "";
        Cursor cursor = db.query(new String[]{"_id", "path"}, "msg_id = ?", new String[]{msgBean.getMessageId()}, null, null);
        if (cursor != null && cursor.moveToNext()) {
            uri = cursor.getString(cursor.getColumnIndex("path"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!TextUtils.isEmpty(uri)) {
            File file = new File(uri);
            if (file.exists()) {
                return uri;
            }
        }
        return null;
    }

    /**
     * 发消息（发送的是文本，图片，和普通语音文件）
     *
     * @param c             context
     * @param newmsg        消息内容
     * @param androidDevice 是否是安卓watch
     */
    public void sendMessage(Context c, ChatMsgBean newmsg, boolean androidDevice, String prefix) {
        // The whole send runs on diskIO because it starts with a database write.
        diskIO.execute(() -> {
            //保存发送中的消息到数据库
            newmsg.setState(4);
            // Saving before any network call makes the row exist at state 4. On insert the bean
            // gets its row id, so every later save of this bean updates the same row.
            saveOutMessageToDb(c, newmsg);
            this.onLoading();
            // A type 1 message with a local file and no text is uploaded first. With prefix "v"
            // the placeholder name is "v_", then the yyMMddHHmmss time, then ".amr".
            // SendFileCallback.onSuccess later replaces it with the server's file name.
            if (newmsg.getMsgType() == 1
                    && !StringUtil.isEmpty(newmsg.getPath()) && StringUtil.isEmpty(newmsg.getMsg())) {
                String prefixFilename = prefix
                        + "_"
                        + CommonUtils.time2Date(System.currentTimeMillis(),
                        "yyMMddHHmmss") + ".amr";
                newmsg.setMsg(prefixFilename);
                FileApi.uploadFileAsync(new SendFileCallback(newmsg, androidDevice),
                        newmsg.getPath(), newmsg.getPath());
            } else {
                // Every other case is sent directly, and SendChatMsgCallback records the result.
                sendChatMessage(c, newmsg, androidDevice);
            }
        });
    }

    /**
     * 发图片文件
     *
     * @param prefix 图片前缀
     */
    public void upLocalImageView(Context c, ChatMsgBean newmsg, boolean androidDevice, String prefix) {
        // Same steps as the upload branch of sendMessage, taken without checking the message type,
        // path or text.
        diskIO.execute(() -> {
            newmsg.setState(4);
            saveOutMessageToDb(c, newmsg);
            this.onLoading();
            String prefixFilename = prefix
                    + "_"
                    + CommonUtils.time2Date(System.currentTimeMillis(),
                    "yyMMddHHmmss") + ".amr";
            newmsg.setMsg(prefixFilename);
            FileApi.uploadFileAsync(new SendFileCallback(newmsg, androidDevice),
                    newmsg.getPath(), newmsg.getPath());
        });
    }

    /**
     * 发送聊天消息到服务器
     */
    private void uploadVoiceFile(Context c, ChatMsgBean newmsg, boolean androidDevice) {
        sendChatMessage(c, newmsg, androidDevice);
    }


    /**
     * androidDevice picks sendChatMsg2 over sendChatMsg; both report to the same callback type.
     */
    private void sendChatMessage(Context c, ChatMsgBean newmsg, boolean androidDevice) {
        if (androidDevice) {
            SWHttpApi.sendChatMsg2(new SendChatMsgCallback(c, newmsg), newmsg);
        } else {
            SWHttpApi.sendChatMsg(new SendChatMsgCallback(c, newmsg), newmsg);
        }
    }

    /**
     * 保存消息到数据库，新发出的消息生成一个id记录下来
     *
     * @param c      context
     * @param newmsg 消息内容
     * @return 是否存储成功
     */
    @WorkerThread
    private boolean saveOutMessageToDb(Context c, ChatMsgBean newmsg) {
        // Outgoing rows are stored with direction 1. A bean that already has a row id updates that
        // row; otherwise a row is inserted and its id stored in the bean.
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, newmsg.getFrom(), newmsg.getTo());
        if (db == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("direction", 1);
        cv.put("msg_id", newmsg.getMessageId());
        cv.put("time", newmsg.getMsgTime());
        cv.put("path", newmsg.getPath());
        cv.put("length", newmsg.getLength());
        cv.put("type", newmsg.getMsgType());
        cv.put("msg", newmsg.getMsg());
        cv.put("state", newmsg.getState());

        int result;
        if (newmsg.getId() > 0) {
            result = db.update(cv, "_id = ?", new String[]{newmsg.getId() + ""});
        } else {
            // The returned row id is narrowed to int before it is kept as the bean's id.
            result = (int) db.insert(cv);
            newmsg.setId(result);
        }
        return result > 0;
    }

    /**
     * 修改发消息的状态
     */
    public void updateMessageStateByMsgId(Context c, String from, String to, String msgId, int sendState) {
        // Changes the state of every row in the pair's table that has this msg_id.
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, from, to);
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("state", sendState);
        db.update(cv, "msg_id = ?", new String[]{msgId});
    }

    /**
     * 修改发消息的状态
     */
    public void updateMessageStateById(Context c, String from, String to, long id, int sendState) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, from, to);
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("state", sendState);
        db.update(cv, "_id = ?", new String[]{id + ""});
    }


    /**
     * Drops the pair's table. Afterwards queryLastMsgId gives 0, so the next fetch starts from 0
     * unless MAX_CHATMESSAGEID was seen with this friend.
     */
    public void clearMessage(Context context, String from, String to) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(context, from, to);
        if (db != null) {
            db.dropTable();
        }
    }


    /**
     * 更新接收到的消息到数据库
     *
     * @param c       context
     * @param message 消息内容
     * @return 是否成功
     */
    @WorkerThread
    private boolean saveInMessageToDb(Context c, ChatMsgBean message) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, message.getFrom(), message.getTo());
        if (db == null) {
            return false;
        }

        ChatMsgBean.MessageDetail md = null;
        // Types 4, 8, 10 and 20 carry a JSON detail in msg, parsed into MessageDetail; other types
        // keep only the raw msg.
        switch (message.getMsgType()) {
            case 4:
            case 8:
            case 10:
            case 20:
                md = JsonUtil.toBean(message.getMsg(), ChatMsgBean.MessageDetail.class);
                break;
            default:
                break;
        }

        ContentValues cv = new ContentValues();
        cv.put("msg_id", message.getMessageId());
        cv.put("direction", 0);
        cv.put("time", message.getMsgTime());
        cv.put("msg", message.getMsg());
        cv.put("type", message.getMsgType());
        cv.put("url", message.getUrl());
        if (md != null) {
            cv.put("latitude", md.getLatitude());
            cv.put("longitude", md.getLongitude());
            cv.put("reportTime", md.getReportTime());
            cv.put("title", md.getTitle());
            cv.put("address", md.getAddress());
            cv.put("content", md.getContent());
            // The boolean target flag is stored as 1 or 0.
            if (md.isTarget()) {
                cv.put("target", 1);
            } else {
                cv.put("target", 0);
            }
            cv.put("contentUrl", md.getUrl());
        }

        // Types 1, 3 and 6 are the ones GetChatListCallback downloads; they start at state 0 until
        // updateInMessageById sets the result. Every other type is stored at state 2 at once.
        if (message.getMsgType() == 1 || message.getMsgType() == 3 || message.getMsgType() == 6) {
            cv.put("state", 0);
        } else {
            cv.put("state", 2);
        }

        // The insert result is not checked; once the database is open, the method returns true.
        db.insert(cv);

        LogUtils.e("接收到的文件存入数据库++msgId=" + message.getMessageId());
        return true;
    }


    /**
     * Writes a download's outcome. An empty path sets state 1 so the message can be fetched again.
     * Type 6 gets state 2 with the path, and other types get state 3 with path and length;
     * onFinish follows in each case.
     */
    void updateInMessageById(Context c, ChatMsgBean message) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, message.getFrom(), message.getTo());
        if (db == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        if (StringUtil.isEmpty(message.getPath())) {
            // 下载失败，需要点击重新获取
            cv.put("state", 1);
        } else {
            if (message.getMsgType() == 6) {
                cv.put("state", 2);
                cv.put("path", message.getPath());
            } else {
                cv.put("state", 3);
                cv.put("path", message.getPath());
                cv.put("length", message.getLength());
            }
        }
        db.update(cv, "msg_id = ?", new String[]{message.getMessageId() + ""});
        onFinish();
    }

    /**
     * Deletes every row whose time equals the given value exactly; true only if at least one row
     * went.
     */
    public boolean deleteMessage(Context c, String from, String to, long time) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(c, from, to);
        int delete = 0;
        if (db != null) {
            delete = db.delete("time = ?", new String[]{String.valueOf(time)});
        }
        return delete > 0;
    }

    /**
     * After removal the same url can be queued again by download.
     */
    public void removeDownloadTask(String url) {
        mTaskMap.remove(url);
    }

    /**
     * Outgoing uploads are matched by their local path. State 5 also writes the server msg_id, and
     * any other state is stored as 6.
     */
    public void updateOutMessageByPath(ChatMsgBean messageBean) {
        if (messageBean == null || StringUtil.isEmpty(messageBean.getPath())) {
            return;
        }
        ChatDatabase db = ChatDbFactory.createDbWrapper(App.appContext, messageBean.getFrom(), messageBean.getTo());
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        if (messageBean.getState() == 5) {
            cv.put("msg_id", String.valueOf(messageBean.getMessageId()));
            cv.put("state", 5);
            LogUtils.e("发送语音状态更新至数据库");
        } else {
            cv.put("state", 6);
        }
        db.update(cv, "path = ?", new String[]{messageBean.getPath()});
        onFinish();
    }


    private static class InstanceHolder {
        private static AmrManager sManager = new AmrManager();
    }

    private class GetChatListCallback extends BaseApi.SampleCallback {

        private Context mContext;
        private String mFrom;
        private String mTo;
        /**
         * A false flag would force every fetched message to type 1; getChatMsgList always passes
         * true.
         */
        private boolean mFlag;

        GetChatListCallback(Context context, String from, String to, boolean flag) {
            mContext = context;
            mFrom = from;
            mTo = to;
            mFlag = flag;
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum ae, ReturnBean<?> ret, Object extra) {
            if (success) {
                List<ChatMsgBean> list = (List<ChatMsgBean>) ret.getObject();
                if (list == null || list.size() <= 0) {
                    AmrManager.this.onFinish();
                    return;
                }
                // Each message stores its row and then either downloads or calls onFinish, so the
                // listener may get several onFinish calls per fetch.
                for (ChatMsgBean messageBean : list) {
                    messageBean.setFrom(mFrom);
                    messageBean.setTo(mTo);
                    if (!mFlag) {
                        messageBean.setMsgType(1);
                    }
                    int messageType = messageBean.getMsgType();
                    saveInMessageToDb(mContext, messageBean);
                    if ((messageType == 1
                            || messageType == 6 || messageType == 3)) {
                        download(mContext, messageBean);
                    } else {
                        AmrManager.this.onFinish();
                    }
                }
                // The id pair is updated only after every message in the list has been stored and
                // dispatched.
                MAX_CHATMESSAGEID = Long.parseLong(list.get(list.size() - 1).getMessageId());
                maxMessageFriendId = mTo;
            } else {
                AmrManager.this.onFinish();
            }

        }

        @Override
        public void onFailure(Exception e, ApiEnum ae, Object extra) {
        }
    }

    public class SendChatMsgCallback extends BaseApi.SampleCallback {
        private Context context;
        private ChatMsgBean msgBean;

        SendChatMsgCallback(Context c, ChatMsgBean msg) {
            context = c;
            this.msgBean = msg;
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum ae, ReturnBean<?> ret, Object extra) {
            boolean flag = false;
            // A null result shows a timeout toast and leaves flag false, so the row ends at state
            // 6.
            if (ret == null) {
                ToastUtil.show(App.appContext, R.string.timeout);
            } else {
                ChatMsgBean chat = (ChatMsgBean) ret.getObject();
                if (chat != null) {
                    flag = true;
                    msgBean.setMessageId(chat.getMsgId());
                    MAX_CHATMESSAGEID = Long.parseLong(msgBean.getMessageId());
                    maxMessageFriendId = msgBean.getTo();
                }
            }

            // A returned chat sets state 5 and the server id; otherwise state 6. The bean's row id
            // makes this save update the row written at state 4.
            msgBean.setState(flag ? 5 : 6);
            saveOutMessageToDb(context, msgBean);
            AmrManager.this.onFinish();

        }

        @Override
        public void onFailure(Exception e, ApiEnum ae, Object extra) {
        }

    }

    /**
     * Handles two results for uploaded files: the send after upload, and the token refetch after a
     * 401 upload failure.
     */
    class SendChatVoiceCallback extends BaseApi.SampleCallback {

        private AmrManager manager;
        private ChatMsgBean msgBean;
        private boolean androidDeviceFlag;

        public SendChatVoiceCallback(AmrManager am, ChatMsgBean msg, boolean androidDevice) {
            manager = am;
            msgBean = msg;
            androidDeviceFlag = androidDevice;
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum ae, ReturnBean<?> ret, Object extra) {
            if (manager == null) {
                return;
            }

            // The token response carries a string, not a ChatMsgBean, so its object is read as a
            // message only for other calls.
            if (ret == null) {
                ToastUtil.show(App.appContext, R.string.timeout);
            } else if (ae != ApiEnum.GET_QINIU_TOKEN) {
                ChatMsgBean chat = (ChatMsgBean) ret.getObject();
                if (chat != null) {
                    msgBean.setMessageId(chat.getMsgId());
                }
            }
            switch (ae) {
                case SEND_CHAT_MSG:
                case SEND_CHAT_MSG2:
                    // Only types 1 and 6 are written back by path here.
                    msgBean.setState(success ? 5 : 6);
                    if (msgBean.getMsgType() == 1
                            || msgBean.getMsgType() == 6) {
                        LogUtils.e("处理语音数据");
                        manager.updateOutMessageByPath(msgBean);
                    }
                    if (manager != null) {
                        // Clearing manager makes any later result on this callback return at the
                        // top.
                        manager = null;
                    }
                    break;
                case GET_QINIU_TOKEN:
                    if (success) {
                        // The new token is kept in the field and in Hawk, then the upload is
                        // retried. If that retry fails with 401 again, the refetch cycle repeats.
                        token = (String) ret.getObject();
                        Hawk.put("uptoken", token);
                        FileApi.uploadFileAsync(new SendFileCallback(msgBean, androidDeviceFlag), msgBean.getPath(), msgBean.getPath());
                    } else {
                        msgBean.setState(6);
                        manager.updateOutMessageByPath(msgBean);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(Exception e, ApiEnum ae, Object extra) {
        }

    }

    /**
     * Receives the file upload result and turns a success into the chat send.
     */
    class SendFileCallback implements BaseApi.Callback {

        private ChatMsgBean msgBean;
        private boolean androidDeviceFlag;

        public SendFileCallback(ChatMsgBean msg, boolean androidDevice) {
            msgBean = msg;
            androidDeviceFlag = androidDevice;
        }

        @Override
        public void onFailure(Exception e, ApiEnum ae, Object bean) {
            LogUtils
                    .e("发送语聊文件失败回调:" + e);

            // 上传凭证失效时重新获取七牛token后再上传
            if ("401".equals(e.getMessage())) {
                SWHttpApi.getQiNiuToken(new SendChatVoiceCallback(getManager(), msgBean,
                        androidDeviceFlag));
            } else {
                msgBean.setState(6);
                updateOutMessageByPath(msgBean);
            }

        }

        @Override
        public void onSuccess(Object ret, ApiEnum ae, Object bean) {
            if (ret == null) {
                return;
            }

            // The response is expected as JSON with a "file" key. That name becomes the message
            // text sent to the server.
            Map map = JsonUtil.json2Object(ret.toString());
            LogUtils.e("onSuccess:----------->");
            String file = (String) map.get("file");
            LogUtils.e("发送语聊文件成功回调:" + file);
            msgBean.setMsg(file);
            // Uses the same device choice as sendChatMessage, carrying the flag into the send
            // callback.
            if (androidDeviceFlag) {
                SWHttpApi.sendChatMsg2(new SendChatVoiceCallback(getManager(), msgBean, true), msgBean);
            } else {
                SWHttpApi.sendChatMsg(new SendChatVoiceCallback(getManager(), msgBean, false), msgBean);
            }

        }

    }

    /**
     * Posting always queues the command on the main looper, so it runs later even when called from
     * the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
