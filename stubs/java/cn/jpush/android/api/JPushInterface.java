/*
 * Stand-in for the push SDK's JPushInterface, which no registry serves: a plain stand-in of a push
 * service. It holds only the names of the broadcast and of the extras that this app's push
 * receiver and PushMsgUtils read; nothing here connects to a push server.
 */
package cn.jpush.android.api;

public class JPushInterface {
    /** The broadcast that carries a custom (data) message to the app. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The message's extra fields, as a JSON object in a string. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private JPushInterface() {
    }
}
