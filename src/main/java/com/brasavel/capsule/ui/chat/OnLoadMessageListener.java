/*
 * Declares two no-argument callbacks, onLoading and onFinish, with no return value.
 */
package com.brasavel.capsule.ui.chat;

public interface OnLoadMessageListener {
    void onLoading();

    void onFinish();
}
