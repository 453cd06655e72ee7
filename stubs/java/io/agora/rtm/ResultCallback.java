/* Stand-in of the Agora RTM SDK (see AgoraHub). */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
