/* Stand-in of the Agora RTM SDK (see AgoraHub): a signalling channel as one client sees it. */
package io.agora.rtm;

import java.util.List;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            List<RtmChannel> members = AgoraHub.rtmChannel(channelId);
            for (RtmChannel other : members) {
                other.listener.onMemberJoined(new RtmChannelMember(client.userId, channelId));
            }
            members.add(this);
            AgoraHub.ok(callback, null);
        });
    }

    public void leave(ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            List<RtmChannel> members = AgoraHub.rtmChannel(channelId);
            if (members.remove(this)) {
                for (RtmChannel other : members) {
                    other.listener.onMemberLeft(new RtmChannelMember(client.userId, channelId));
                }
            }
            AgoraHub.ok(callback, null);
        });
    }

    /** Frees this instance after leave; a member still in the channel is dropped from it. */
    public void release() {
        AgoraHub.run(() -> AgoraHub.rtmChannel(channelId).remove(this));
    }
}
