/*
 * Told by WheelView when a touch on it starts and when it ends.
 */
package com.brasavel.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
