/*
 * Stand-in for the sdlv library's menu (the library is not served by the registries reached
 * here): the slide menu buttons for the rows of one adapter view type, see SlideAndDragListView.
 * Only the members the app calls.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    final int viewType;
    private final List<MenuItem> items = new ArrayList<>();

    /**
     * The flag is accepted and not used: this stand-in always shows the buttons beside the row's
     * content.
     */
    public Menu(boolean flag, int viewType) {
        this.viewType = viewType;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    /** The items of one direction, in the order they were added. */
    List<MenuItem> getItems(int direction) {
        List<MenuItem> result = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.direction == direction) {
                result.add(item);
            }
        }
        return result;
    }
}
