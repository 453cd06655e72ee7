package com.brasavel.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons shown at the right of a row swiped left. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addRightMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.width;
        }
        return width;
    }
}
