/*
 * Stand-in of the Agora RTC (media) SDK, which no registry serves, written from this app's calls
 * alone; io.agora.rtm.AgoraHub holds its channels. An engine joins and leaves a channel and hears
 * of the others there: who joined, their first video frame (when both ends have video on) and who
 * left. No audio or video is carried: views stay empty and the other calls only answer 0 (OK).
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.AgoraHub;

import java.util.List;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private boolean video;
    private String channel;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Each call makes a new engine, so that one process holds both ends of a call. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int disableVideo() {
        video = false;
        return 0;
    }

    /** A uid of 0 lets the service pick one. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        AgoraHub.run(() -> {
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : AgoraHub.newUid();
            handler.onJoinChannelSuccess(channelName, uid, 0);
            List<RtcEngine> engines = AgoraHub.rtcChannel(channelName);
            for (RtcEngine other : engines) {
                meet(other);
                other.meet(this);
            }
            engines.add(this);
        });
        return 0;
    }

    private void meet(RtcEngine other) {
        handler.onUserJoined(other.uid, 0);
        if (video && other.video) {
            handler.onFirstRemoteVideoDecoded(other.uid, 240, 240, 0);
        }
    }

    public int leaveChannel() {
        AgoraHub.run(() -> {
            if (channel != null && AgoraHub.rtcChannel(channel).remove(this)) {
                for (RtcEngine other : AgoraHub.rtcChannel(channel)) {
                    other.handler.onUserOffline(uid, 0);
                }
            }
            channel = null;
        });
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }
}
