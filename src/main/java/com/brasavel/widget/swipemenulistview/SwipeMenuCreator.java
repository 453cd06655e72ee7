/*
 * Fills the new SwipeMenu that SwipeMenuListView builds on each touch-down over a row.
 */
package com.brasavel.widget.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
