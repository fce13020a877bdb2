/*
 * Holds an index and an ordered list of SlideItems; getItems returns the list itself, not a copy,
 * so callers' changes show here.
 */
package ru.aldevo.intro.slide;

import java.util.ArrayList;

public class SlideGroup {
    private int index;
    private ArrayList<SlideItem> items = new ArrayList<SlideItem>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void addItem(SlideItem item) {
        items.add(item);
    }

    public ArrayList<SlideItem> getItems() {
        return items;
    }

}
