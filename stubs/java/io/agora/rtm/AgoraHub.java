/*
 * Stand-in of the Agora RTM (signalling) and RTC (media) SDKs, which no registry serves, written
 * from this app's calls alone: a plain in-process stand-in of the Agora service. This class is the
 * service. It holds the logged-in RtmClients, the RTM channels' members and the RTC channels'
 * engines of this process, so that clients log in by account, invite each other (send, accept,
 * refuse, cancel) and join and leave channels; an RtcEngine joining a channel hears of the engines
 * already there and of their first video frame. No audio or video is carried. Every call runs, and
 * every callback arrives, on one background thread in call order.
 */
package io.agora.rtm;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AgoraHub {
    static final Map<String, RtmClient> clients = new HashMap<>();
    private static final Map<String, List<RtmChannel>> rtmChannels = new HashMap<>();
    private static final Map<String, List<RtcEngine>> rtcChannels = new HashMap<>();
    private static final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "agora-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static int lastUid = 1000;

    private AgoraHub() {
    }

    public static void run(Runnable task) {
        executor.execute(task);
    }

    static List<RtmChannel> rtmChannel(String channelId) {
        return rtmChannels.computeIfAbsent(channelId, k -> new ArrayList<>());
    }

    /** The engines in an RTC channel; call on the hub's thread only. */
    public static List<RtcEngine> rtcChannel(String channel) {
        return rtcChannels.computeIfAbsent(channel, k -> new ArrayList<>());
    }

    public static int newUid() {
        return ++lastUid;
    }

    static <T> void ok(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }
}
