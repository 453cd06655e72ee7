/*
 * Wraps the Agora RTM client as a process-wide singleton that logs in, joins signalling channels,
 * sends and answers call invitations, and turns SDK callbacks into numbered onSignalEvent calls on
 * the callback field it inherits. The instance itself is the listener for client, channel and call
 * events, so login results arrive in its own onSuccess and onFailure. Incoming invitations are
 * posted to a private handler thread with a 500 ms delay before IncomingActivity is launched,
 * which lets a quick cancel withdraw them. A one-thread scheduled executor bounds login retries:
 * login(true) schedules a 60-second task, and a timeout failure is retried only while that task
 * has not finished. mRemoteInvitation and mLocalInvitation keep the latest invitations so that
 * accept, refuse and leave act on them.
 */
package com.brasavel.capsule.ui.video;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 信令
 */
public class RtmManager extends AgoraManager implements RtmClientListener, ResultCallback<Void>,
        RtmChannelListener, RtmCallEventListener {

    /**
     * Account used for every login attempt; login(boolean) will not call the SDK while it is null
     * or empty.
     */
    private String currentAccount;
    /**
     * Handed back unchanged with event 1 when login succeeds or the SDK reports the account as
     * already logged in.
     */
    private String mPushChannel;//诱导登录频道
    private String mPushPeer;//诱导peer
    /**
     * 登录状态
     */
    private int mRtmConnectionState;
    /**
     * Set by initRtmClient; stays null if createInstance throws, in which case getRtmSignal tries
     * to create it again.
     */
    private RtmClient mRtmClient;
    private RtmCallManager mRtmCallManager;
    /**
     * The single channel currently joined; each join overwrites it, and leaveChannel releases it
     * and sets it to null.
     */
    private RtmChannel mRtmChannel;
    /**
     * Latest incoming invitation, stored by onRemoteInvitationReceived; channelInviteAccept and
     * channelInviteRefuse act on this object.
     */
    private RemoteInvitation mRemoteInvitation;
    /**
     * Latest outgoing invitation from inviteUser; leaveChannel cancels it whenever it is non-null.
     */
    private LocalInvitation mLocalInvitation;
    private CallType callType;
    /**
     * Compared with ErrorInfo.getErrorCode() in onFailure: code 8 is answered like a successful
     * login, and code 9 may trigger a retry.
     */
    public static final int LOGIN_ERR_ALREADY_LOGGED_IN = 8;
    public static final int LOGIN_ERR_TIMEOUT = 9;

    /**
     * Attempt counter used only in the log line; starts at 1, reLogin adds 1 per retry, and no
     * code here resets it.
     */
    private int loginCount = 1;

    /**
     * Handle of the 60-second protection task; once it is done, whether it ran or was cancelled,
     * onFailure stops retrying after a timeout.
     */
    private ScheduledFuture timerFuture;

    /**
     * Created on demand by login(boolean); onSuccess shuts it down, so the next login builds a new
     * one.
     */
    private ScheduledThreadPoolExecutor timerExecutor;

    /**
     * 1000 * 60 = 60,000 ms, the window in which timeout failures are retried.
     */
    private static final int LOGIN_TIME_PROTECTED = 1000 * 60;

    private String videoTitle;

    private String videoContent;

    /**
     * Read only when the background notification is built for an incoming call.
     */
    private String getVideoTitle() {
        return videoTitle;
    }

    /**
     * Title for the incoming-call notification; when it is null, showNotification substitutes a
     * fixed title for both the notification and its channel name.
     */
    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    private String getVideoContent() {
        return videoContent;
    }

    /**
     * Text shown as the body of the incoming-call notification.
     */
    public void setVideoContent(String videoContent) {
        this.videoContent = videoContent;
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches Holder, and class
     * initialization guarantees it is built once.
     */
    private static class Holder {
        private static RtmManager instance = new RtmManager();
    }

    /**
     * Starts a dedicated "SignalManager" thread whose looper runs the delayed incoming-call
     * messages.
     */
    private RtmManager() {
        HandlerThread handlerThread = new HandlerThread("SignalManager");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Only message 0 is handled, and it is dropped while App.isVideoing() returns
                // true, so no incoming screen opens in that case.
                if (msg.what == 0 && !App.isVideoing()) {

                    // The invitation put into msg.obj by onRemoteInvitationReceived.
                    RemoteInvitation remoteInvitation = (RemoteInvitation) msg.obj;

                    Intent intent = new Intent();
                    // An activity started from the application context, outside any activity,
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(App.appContext, IncomingActivity.class);
                    // The caller's id is sent under the "invitee" key, next to the channel id.
                    intent.putExtra("channel", remoteInvitation.getChannelId());
                    intent.putExtra("invitee", remoteInvitation.getCallerId());
                    // 1 (voice) when setCallType last stored INCOMING_VOIP_CALL, else 0 (video).
                    intent.putExtra("TYPE", callType == CallType.INCOMING_VOIP_CALL ? 1 : 0);
                    App.appContext.startActivity(intent);

                    // Android 10 and later restrict activity starts from the background, so while
                    // App.appRunBackGround is set the same intent is also offered through a
                    // notification with a full-screen intent.
                    if (App.appRunBackGround && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showNotification(App.appContext, getVideoTitle(), getVideoContent(), intent);
                    }

                }
            }
        };
        // Runs after mHandler is assigned, since invitation callbacks from the client post to that
        // handler.
        initRtmClient();
    }

    public static RtmManager getInstance() {
        return RtmManager.Holder.instance;
    }

    @Override
    public RtmClient getRtmSignal() {
        // Retries creation when an earlier createInstance failed and left the client null.
        if (mRtmClient == null) {
            initRtmClient();
        }
        return mRtmClient;
    }

    private void initRtmClient() {
        try {
            // The instance registers itself as client listener; any exception is printed and
            // swallowed, so the fields may stay null.
            mRtmClient = RtmClient.createInstance(App.appContext, "YOUR_AGORA_APP_ID", this);
            mRtmCallManager = mRtmClient.getRtmCallManager();
            // Registers this object for invitation events, which arrive in the onLocalInvitation
            // and onRemoteInvitation methods.
            mRtmCallManager.setEventListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Read only when the handler builds the incoming-call intent, so it must be set before that
     * message runs, 500 ms after an invitation arrives.
     */
    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    @Override
    public void setAgoraCallBackListener(AgoraCallBack callback) {
        // Replaces the receiver of all signal events; leaveChannel sets it back to null, so a new
        // call must set it again.
        this.callback = callback;
    }

    /**
     * Stores the account and the channel and peer of the push, then logs in with the timer logic.
     */
    @Override
    public void login(String account, String pushChannel, String pushPeer) {
        this.currentAccount = account;//登录账号
        this.mPushChannel = pushChannel;//诱导频道
        this.mPushPeer = pushPeer;//诱导peer
        // Logs in through login(true), which starts the protection timer that bounds the retries
        // after a timeout. A null token is passed.
        login(true);
    }

    /**
     * Retries without restarting the timer, so every retry shares the 60-second window opened by
     * the first login(true).
     */
    private void reLogin() {
        loginCount += 1;
        login(false);
    }

    /**
     * //开始登录,含有定时器逻辑
     */
    private synchronized void login(boolean start) {
        // With an empty account nothing is scheduled or sent; only a log line is written.
        if (!TextUtils.isEmpty(currentAccount)) {
            if (timerExecutor == null || timerExecutor.isShutdown()) {
                // A single worker thread, named rtm-login-timer-1, rtm-login-timer-2 and so on as
                // threads are created.
                timerExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                    private AtomicInteger count = new AtomicInteger(0);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread t = new Thread(r);
                        t.setName("rtm-login-timer-" + count.addAndGet(1));
                        return t;
                    }
                });
                // After shutdownNow in onSuccess, no delayed or periodic task still runs, so no
                // stale timeout is left behind.
                timerExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                timerExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
            }
            // Only a fresh login resets the window; reLogin passes false and keeps the running
            // task.
            if (start) {
                // The previous task is cancelled and the queue drained so that only the new task
                // is pending.
                if (timerFuture != null && !timerFuture.isCancelled()) {
                    timerFuture.cancel(true);
                }
                BlockingQueue<Runnable> queue = timerExecutor.getQueue();
                if (queue != null && !queue.isEmpty()) {
                    Runnable item = queue.poll();
                    while (item != null) {
                        timerExecutor.remove(item);
                        item = queue.poll();
                    }
                }
                // The task only logs; what matters is that it becomes done. Example: login at 0 s,
                // timeouts at 10 s and 20 s are retried, and a timeout reported after 60 s is not.
                timerFuture = timerExecutor.schedule(() -> LogUtils.e("登录声网超时"), LOGIN_TIME_PROTECTED, TimeUnit.MILLISECONDS);
            }
            logger("[" + currentAccount + "]" + "开始第" + loginCount + "次登录");
            // A null token is passed; the result arrives in this object's onSuccess or onFailure.
            mRtmClient.login(null, currentAccount, this);
        } else {
            logger("帐号为空，登录失败");
        }
    }

    @Override
    public void joinChannelAsCreator(String channelId) {
        // This object becomes the channel listener, so member events for this channel reach
        // onMemberJoined and onMemberLeft.
        mRtmChannel = mRtmClient.createChannel(channelId, this);
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                logger("加入[" + channelId + "]频道成功");
                if (callback != null) {
                    // Event 2 carries the success flag, the channel id and the SDK error code, 0
                    // on success.
                    callback.onSignalEvent(2, true, channelId, 0);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                logger("加入[" + channelId + "]频道失败" + errorInfo.toString());
                if (callback != null) {
                    callback.onSignalEvent(2, false, channelId, errorInfo.getErrorCode());
                }
            }
        });
    }

    @Override
    public void joinChannelAsInvitee(String channelId) {
        // Same join as joinChannelAsCreator; the events differ only in leaving out the error code.
        mRtmChannel = mRtmClient.createChannel(channelId, this);
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                logger("加入[" + channelId + "]频道成功");
                if (callback != null) {
                    callback.onSignalEvent(2, true, channelId);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                logger("加入[" + channelId + "]频道失败" + errorInfo.toString());
                if (callback != null) {
                    // Event 2 with false and the channel id, without the error code.
                    callback.onSignalEvent(2, false, channelId);
                }
            }
        });
    }

    @Override
    public void inviteUser(String channelId, String calleeId) {
        // The channel id is set before sending, so the callee's RemoteInvitation carries it, as
        // the incoming handler reads getChannelId.
        mLocalInvitation = mRtmCallManager.createLocalInvitation(calleeId);
        mLocalInvitation.setChannelId(channelId);
        // The send result is only logged; further progress arrives through the onLocalInvitation
        // callbacks.
        mRtmCallManager.sendLocalInvitation(mLocalInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                logger("远端已收到呼叫回调：Invitation received by ");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public boolean isOnLine() {
        return false;
    }

    @Override
    public void leaveChannel(String channelId, String account) {
        logger("即将离开信令频道[" + channelId + "]，结束对[" + account + "]的呼叫");
        // Only a channel that was joined through one of the join methods is left.
        if (mRtmChannel != null) {
            mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    logger("离开信令频道[" + channelId + "]成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    logger("离开信令频道[" + channelId + "]失败" + errorInfo.toString());
                }
            });
            // The channel is released once left, so a new call creates a fresh one.
            mRtmChannel.release();
            mRtmChannel = null;
        }
        // Cancel results arrive asynchronously; callback is cleared at the end of this method, so
        // a later onLocalInvitationCanceled finds no callback unless a new one has been set.
        if (mLocalInvitation != null) {
            mRtmCallManager.cancelLocalInvitation(mLocalInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    logger("结束呼叫成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    logger("结束呼叫失败" + errorInfo.toString());
                }
            });

        }
        // Detaches the current listener from all later signal events.
        callback = null;
    }

    /**
     * 与 Agora RTM 系统的连接状态改变回调
     *
     * @param state  返回 Agora RTM 系统的连接状态
     * @param reason 引起 Agora RTM 系统的连接状态改变的原因
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Each known state is logged; any state, including values not listed, is still stored
        // below.
        switch (state) {
            case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING:
                logger("SDK 正在登录 Agora RTM 系统");
                LogUtils.d("Login ----------->" + "正在登录 Agora RTM 系统");
                break;
            case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                logger("SDK 已登录 Agora RTM 系统");
                LogUtils.d("Login ----------->" + "已登录 Agora RTM 系统");
                break;
            case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                logger("SDK 与 Agora RTM 系统连接由于网络原因出现中断，SDK 正在尝试自动重连 Agora RTM 系统。");
                LogUtils.d("Login ----------->" + "SDK 与 Agora RTM 系统连接由于网络原因出现中断，SDK 正在尝试自动重连");
                break;
            case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                logger("SDK停止登录Agora RTM系统。可能原因：另一实例已经以同一用户ID登录Agora RTM系统");
                LogUtils.d("Login ----------->" + "SDK停止登录Agora RTM系统");
                break;

            case RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED:
                logger("初始状态。SDK 未连接到 Agora RTM 系统。");
                LogUtils.d("Login ----------->" + "SDK 未连接到 Agora RTM 系统");
                break;
        }

        mRtmConnectionState = state;
        logger("mRtmConnectionState : " + mRtmConnectionState);
    }

    /**
     * Only login passes this object as its ResultCallback, so this method handles login success.
     */
    @Override
    public void onSuccess(Void aVoid) {
        LogUtils.d("Login onSuccess----------->");
        logger("登陆成功");
        // Cancelling the task makes isDone true, and shutdownNow drops the executor, so the next
        // login(true) builds both again.
        if (timerFuture != null && !timerFuture.isDone()) {
            logger("取消定时任务");
            timerFuture.cancel(true);
        }
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            logger("取消定时器");
            timerExecutor.shutdownNow();
        }

        if (callback != null) {
            // Event 1 with true hands the stored push channel and peer to the listener.
            callback.onSignalEvent(1, true, mPushChannel, mPushPeer);
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LogUtils.d("Login onFailure:" + errorInfo.getErrorCode() + errorInfo.getErrorDescription());
        // True once the 60 s task has run or been cancelled, which closes the retry window.
        boolean isTimeout = timerFuture != null && timerFuture.isDone();
        switch (errorInfo.getErrorCode()) {
            case LOGIN_ERR_TIMEOUT:
                // Timeouts within the window are retried at once through reLogin, with no delay
                // between attempts.
                if (!isTimeout) {
                    reLogin();
                }
                break;
            // An already logged-in client is reported to the listener the same way as a successful
            // login.
            case LOGIN_ERR_ALREADY_LOGGED_IN:
                if (callback != null) {
                    callback.onSignalEvent(1, true, mPushChannel, mPushPeer);
                }
                break;
            // Other error codes neither retry nor notify the listener.
            default:
                break;
        }

    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
        logger("有新成员加入频道，当前频道成员人数：" + memberCount);
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        logger("频道属性更新回调");
    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
        //用于收到频道内消息时对应的回调
        String member = rtmChannelMember.getUserId();
        logger("收到频道文件消息,RtmChannelMember:" + "channelId=" + rtmChannelMember.getChannelId() + ",UserId = " + member);
    }

    /***
     * 文件消息更新
     */
    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    /***
     * 图片消息更新
     */
    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        logger("远端用户加入频道, channelId="
                + rtmChannelMember.getChannelId()
                + ",UserId = "
                + rtmChannelMember.getUserId());
    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        logger("有成员离开频道, channelId="
                + rtmChannelMember.getChannelId()
                + ",UserId = "
                + rtmChannelMember.getUserId());
        // Event 11 carries only the channel id and is sent when any member leaves the joined
        // channel.
        if (callback != null) {
            callback.onSignalEvent(11, rtmChannelMember.getChannelId());
        }
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        logger("远端已收到呼叫回调：Invitation received by " + localInvitation.getCalleeId());
        if (callback != null) {
            // Event 9 reports that the callee received the invitation, along with the invitation
            // state.
            callback.onSignalEvent(9, localInvitation.getCalleeId(), localInvitation.getCalleeId(), localInvitation.getState());
        }
    }


    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        //远端已接受呼叫回调
        logger("远端已接受呼叫回调：" + "channelID = " + localInvitation.getChannelId() + ", account = " +
                localInvitation.getCalleeId() + ", state = " + localInvitation.getState());
        if (callback != null) {
            // Event 3 carries channel, callee and state; the response string from the callee is
            // logged but not forwarded.
            callback.onSignalEvent(3, localInvitation.getChannelId(), localInvitation.getCalleeId(), localInvitation.getState());
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        //远端已拒绝呼叫回调
        logger("远端已拒绝呼叫回调：" + "channelID = " + localInvitation.getChannelId() + ", account = " +
                localInvitation.getCalleeId() + ", state = " + localInvitation.getState() + ",extra =" + response);
        if (callback != null) {
            // Event 4 for a refusal, with the same arguments as an acceptance.
            callback.onSignalEvent(4, localInvitation.getChannelId(), localInvitation.getCalleeId(), localInvitation.getState());
        }
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        logger("本地已结束呼叫回调：" + "channelID = " + localInvitation.getChannelId() + ", account = " +
                localInvitation.getCalleeId() + ", state = " + localInvitation.getState());
        if (callback != null) {
            // Event 7 is also sent by onRemoteInvitationCanceled, so the listener receives the
            // same code whichever side cancelled.
            callback.onSignalEvent(7, localInvitation.getChannelId(), localInvitation.getCalleeId(), localInvitation.getState());
        }
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        //呼叫失败回调
        logger("呼叫失败回调：" + "channelID = " + localInvitation.getChannelId() + ", account = " +
                localInvitation.getCalleeId() + ", state = " + localInvitation.getState() + ", ecode = " + errorCode);
        if (callback != null) {
            // Event 10 appends the SDK error code to channel, callee and state.
            callback.onSignalEvent(10, localInvitation.getChannelId(), localInvitation.getCalleeId(), localInvitation.getState(), errorCode);
        }
    }

    /**
     * Runs on the SignalManager thread; message 0 means an incoming-call screen is pending.
     */
    private Handler mHandler;

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {

        // Stored before the delay so accept or refuse can act on it; a newer invitation overwrites
        // it.
        this.mRemoteInvitation = remoteInvitation;
        logger("APP收到邀请：channelID = " + remoteInvitation.getChannelId() + ", account = " +
                remoteInvitation.getCallerId() + ", state = " + remoteInvitation.getState() + ", response=" + remoteInvitation.getResponse());

        //延迟打开来电界面，对方取消呼叫时可撤回
        Message msg = mHandler.obtainMessage(0);
        msg.obj = remoteInvitation;
        // Example: if the caller cancels 300 ms after this, onRemoteInvitationCanceled removes the
        // message and the screen never opens.
        mHandler.sendMessageDelayed(msg, 500);

    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {

    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {

    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        logger("手表已取消呼叫邀请：" + "channelID = " + remoteInvitation.getChannelId() + ", account = " +
                remoteInvitation.getCallerId() + ", state = " + remoteInvitation.getState());

        // Removes every pending message 0, not only the one for this invitation.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }

        if (callback != null) {
            LogUtils.e("TAG,callback 不为null");
            // Event 7 with the caller's id in the account position.
            callback.onSignalEvent(7,
                    remoteInvitation.getChannelId(),
                    remoteInvitation.getCallerId(), remoteInvitation.getState());
        }

    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {

    }

    /**
     * Set by the logout callback on success, cleared on failure; starts as false.
     */
    public boolean isLogOutRtm = false;

    @Override
    public Object getSDKVersion() {
        //获取SDKVersion版本号
        if (mRtmClient != null) {
            // The version is static, but it is returned only once a client exists; otherwise the
            // result is null.
            return RtmClient.getSdkVersion();
        }
        return null;
    }

    /**
     * 退出登录为异步操作，返回的是上一次退出的结果
     */
    @Override
    public boolean logout() {
        //退出登录

        mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                isLogOutRtm = true;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                isLogOutRtm = false;
            }
        });

        // Example: the first logout returns false even if it later succeeds; a second call then
        // returns true.
        return isLogOutRtm;

    }

    @Override
    public void getUserAttributes(String account) {
        mRtmClient.getUserAttributes(account, new ResultCallback<List<RtmAttribute>>() {
            @Override
            public void onSuccess(List<RtmAttribute> rtmAttributes) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void channelInviteAccept(String channelId, String peerId, int user, String content) {
        // Acts on the stored invitation, so it must follow onRemoteInvitationReceived; before that
        // mRemoteInvitation is null.
        mRtmCallManager.acceptRemoteInvitation(mRemoteInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void channelInviteRefuse(String channelId, String peerId, int user, String content) {
        // Refuses the same stored invitation that channelInviteAccept would accept.
        mRtmCallManager.refuseRemoteInvitation(mRemoteInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }


    @Override
    public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
        /**
         * RTM SDK 触发此回调，报告接收到来自
         * peerId 指定用户的点对点消息。
         */
    }

    /**
     * 接收点对点图片消息的回调。
     */
    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {

    }

    /***
     * 接收点对点文件消息的回调
     */
    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    @Override
    public void release() {
        // Releases the SDK client, but mRtmClient keeps its reference, so getRtmSignal will not
        // create a new one afterwards.
        mRtmClient.release();
    }

    private void logger(String msg) {
    }


    private static void showNotification(Context context, String title, String content, Intent intent) {
        // Flags are added again because the notification may launch the activity from outside any
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//设置启动模式
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        // FLAG_UPDATE_CURRENT puts this call's extras into a pending intent still left from an
        // earlier call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Current milliseconds as text, so each notification gets its own channel id.
        String channelId = System.currentTimeMillis() + "";
        // For a 13-digit millisecond string, substring(9) keeps the last four digits, so ids run
        // from 0 to 9999 and repeat every 10,000 ms.
        int notifyId = Integer.parseInt(channelId.substring(9));
        // Default notification sound, set on the builder; on Android 8 and later the channel's own
        // settings decide the sound.
        Uri notifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo_notification)   //设置图标
                .setContentTitle(title == null ? "Wiky 4" : title)//设置标题
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(content)//消息内容
                .setWhen(System.currentTimeMillis())//发送时间
                .setAutoCancel(true)//打开程序后图标消失
                .setLights(Color.RED, 1, 1)//LED指示灯
                .setOnlyAlertOnce(false)//是否重复提示
                .setFullScreenIntent(pendingIntent, true)  //点击跳转
                .setSound(notifyUri)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建/更新渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8; this one uses the builder's id and high
            // importance, and a new channel is created on each call.
            NotificationChannel channel = new NotificationChannel(channelId, title == null ? "Wiky 4" : title, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Posts under the id derived from the time, so an earlier notification is replaced only
        // when the four digits match.
        notificationManager.notify(notifyId, builder.build());
    }


    private enum RtmLoginState {
        LOGIN_STATE_LOGGED_OUT,
        LOGIN_STATE_LOGGING,
        LOGIN_STATE_LOGGED_IN
    }


    /**
     * Stored by setCallType; the "TYPE" intent extra carries it as an int, 1 for INCOMING_VOIP_CALL
     * and 0 otherwise.
     */
    public enum CallType {
        INCOMING_VIDEO_CALL,
        INCOMING_VOIP_CALL,
        OUTGOING_VIDEO_CALL,
        OUTGOING_VOIP_CALL
    }


}
