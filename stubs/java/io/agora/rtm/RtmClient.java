/* Stand-in of the Agora RTM SDK (see AgoraHub): one user's signalling connection. */
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RtmClient {
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    /** The account while logged in, else null. */
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /**
     * Context and appId are ignored, so this never throws, though the SDK's createInstance may.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        return new RtmClient(listener);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /** Fails with code 8 while this client is logged in. */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            if (this.userId != null) {
                AgoraHub.fail(callback, 8, "already logged in");
                return;
            }
            this.userId = userId;
            AgoraHub.clients.put(userId, this);
            // The SDK reports a connecting state first; this stub goes straight to connected, with
            // reason 0.
            listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED, 0);
            AgoraHub.ok(callback, null);
        });
    }

    public void logout(ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            AgoraHub.clients.remove(userId, this);
            userId = null;
            listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED, 0);
            AgoraHub.ok(callback, null);
        });
    }

    public void release() {
        logout(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    /** Nobody here sets attributes, so the list is empty. */
    public void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> callback) {
        AgoraHub.run(() -> AgoraHub.ok(callback, new ArrayList<>()));
    }
}
