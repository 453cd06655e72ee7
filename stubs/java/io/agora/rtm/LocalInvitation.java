/* Stand-in of the Agora RTM SDK (see AgoraHub): a call invitation as its sender sees it. */
package io.agora.rtm;

public class LocalInvitation {
    /** States, shared with the RemoteInvitation made from this one. */
    static final int IDLE = 0, RECEIVED = 1, ACCEPTED = 2, REFUSED = 3, CANCELED = 4;

    final RtmCallManager caller;
    private final String calleeId;
    private String channelId;
    RtmCallManager callee;
    RemoteInvitation remote;
    int state = IDLE;

    LocalInvitation(RtmCallManager caller, String calleeId) {
        this.caller = caller;
        this.calleeId = calleeId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public int getState() {
        return state;
    }
}
