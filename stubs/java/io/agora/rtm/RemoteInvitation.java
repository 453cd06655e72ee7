/* Stand-in of the Agora RTM SDK (see AgoraHub): a call invitation as its receiver sees it. */
package io.agora.rtm;

public class RemoteInvitation {
    final LocalInvitation local;
    private final String callerId;

    RemoteInvitation(LocalInvitation local, String callerId) {
        this.local = local;
        this.callerId = callerId;
    }

    public String getChannelId() {
        return local.getChannelId();
    }

    public String getCallerId() {
        return callerId;
    }

    public int getState() {
        return local.state;
    }

    /** No response text is carried. */
    public String getResponse() {
        return "";
    }
}
