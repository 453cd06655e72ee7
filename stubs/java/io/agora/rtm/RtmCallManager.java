/*
 * Stand-in of the Agora RTM SDK (see AgoraHub): one client's call invitations. Only a pending
 * invitation (received by the callee, not yet answered or cancelled) can be answered or cancelled.
 */
package io.agora.rtm;

public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(this, calleeId);
    }

    /**
     * Invitations never expire here and no failure callback is ever called, whereas the SDK
     * reports a failure when the callee does not answer in time.
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            RtmClient callee = AgoraHub.clients.get(invitation.getCalleeId());
            if (callee == null) {
                AgoraHub.fail(callback, 1, "peer offline");
                return;
            }
            invitation.callee = callee.getRtmCallManager();
            invitation.remote = new RemoteInvitation(invitation, client.userId);
            invitation.state = LocalInvitation.RECEIVED;
            AgoraHub.ok(callback, null);
            invitation.callee.listener.onRemoteInvitationReceived(invitation.remote);
            listener.onLocalInvitationReceivedByPeer(invitation);
        });
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            if (invitation.state != LocalInvitation.RECEIVED) {
                AgoraHub.fail(callback, 1, "not pending");
                return;
            }
            invitation.state = LocalInvitation.CANCELED;
            AgoraHub.ok(callback, null);
            listener.onLocalInvitationCanceled(invitation);
            invitation.callee.listener.onRemoteInvitationCanceled(invitation.remote);
        });
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, LocalInvitation.ACCEPTED, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, LocalInvitation.REFUSED, callback);
    }

    private void answer(RemoteInvitation invitation, int state, ResultCallback<Void> callback) {
        AgoraHub.run(() -> {
            LocalInvitation local = invitation.local;
            if (local.state != LocalInvitation.RECEIVED) {
                AgoraHub.fail(callback, 1, "not pending");
                return;
            }
            local.state = state;
            AgoraHub.ok(callback, null);
            if (state == LocalInvitation.ACCEPTED) {
                // The response is always empty here; the SDK passes what the callee set on its
                // invitation.
                local.caller.listener.onLocalInvitationAccepted(local, "");
                listener.onRemoteInvitationAccepted(invitation);
            } else {
                local.caller.listener.onLocalInvitationRefused(local, "");
                listener.onRemoteInvitationRefused(invitation);
            }
        });
    }
}
