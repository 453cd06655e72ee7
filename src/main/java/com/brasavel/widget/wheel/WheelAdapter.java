/*
 * Row count and row text for a WheelView; null text draws nothing.
 */
package com.brasavel.widget.wheel;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
