/* Stand-in of the Agora RTM SDK (see AgoraHub): a type the app names only in listener methods. */
package io.agora.rtm;

public class RtmChannelAttribute {
}
