/*
 * Declares a base type for a call and signalling backend, whose subclasses implement login,
 * channel join and leave, invitations and release, while it holds one callback they can use to
 * report events.
 */
package com.brasavel.capsule.ui.video;

import io.agora.rtm.RtmClient;

public abstract class AgoraManager {
    /**
     * Null until setAgoraCallBackListener is called; each later call replaces the previous
     * listener, so only one is held at a time.
     */
    protected AgoraCallBack callback;

    public void setAgoraCallBackListener(AgoraCallBack callback) {
        this.callback = callback;
    }
    public abstract boolean isOnLine();

    public abstract Object getSDKVersion();

    public abstract RtmClient getRtmSignal() ;

    public abstract void release() ;

    // 登录
    public abstract void login(String account, String pushChannel, String pushPeer);

    // 登出
    public abstract boolean logout();

    // 被呼叫
    public abstract void joinChannelAsInvitee(String channelId) ;

    // 呼叫
    public abstract void joinChannelAsCreator(String channel) ;

    public abstract void leaveChannel(String channelName, String account) ;

    public abstract void inviteUser(String channelName, String account);

    public abstract void getUserAttributes(String account);

    public abstract void channelInviteAccept(String channelId, String account, int uid, String extra);

    public abstract void channelInviteRefuse(String channelId, String account, int uid, String extra);

    // SDK回调接口
    public interface AgoraCallBack {
        /**
         * One method carries every event: eventType selects the kind, and args holds any number of
         * values of any type.
         */
        void onSignalEvent(int eventType, Object... args);
    }
}
