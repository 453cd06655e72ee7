package com.brasavel.capsule.ui.video;

import com.brasavel.capsule.base.App;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The media side of a call: the process's one RtcEngine. Its events reach the listener, off the
 * main thread, as 1 joined (success, channel), 2 first remote video frame (uid), 4 the other side
 * is in (start the countdown) and 6 the other side left.
 */
public class MediaManager extends IRtcEngineEventHandler {
    private static final MediaManager instance = new MediaManager();
    private RtcEngine rtcEngine;
    private MediaCallback listener;

    public interface MediaCallback {
        void onMediaEvent(int event, Object... data);
    }

    public static MediaManager getInstance() {
        return instance;
    }

    public void setMediaListener(MediaCallback listener) {
        this.listener = listener;
    }

    public synchronized RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            rtcEngine = RtcEngine.create(App.appContext, "YOUR_AGORA_APP_ID", this);
        }
        return rtcEngine;
    }

    /** 0 a video call, 1 a voice call. */
    public void enableVideo(int type) {
        if (type == 0) {
            getRtcEngine().enableVideo();
        } else {
            getRtcEngine().disableVideo();
        }
    }

    public void joinChannel(String channelId) {
        getRtcEngine().joinChannel(null, channelId, "", 0);
    }

    public void leaveChannel() {
        getRtcEngine().leaveChannel();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        report(1, true, channel);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        report(4);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        report(2, uid);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        report(6);
    }

    private void report(int event, Object... data) {
        MediaCallback l = listener;
        if (l != null) {
            l.onMediaEvent(event, data);
        }
    }
}
