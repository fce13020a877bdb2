/*
 * Pairs an icon and a label with an int type; getImage returns the icon set through setIcon. clone
 * is Object's shallow copy, so the copy shares the same Drawable, and a change to that drawable's
 * state shows in both items.
 */
package ru.aldevo.model;

import android.graphics.drawable.Drawable;

public class TabItem implements Cloneable {
    private Drawable icon;
    private String label;
    private int type;

    public Drawable getImage() {
        return this.icon;
    }


    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String s) {
        this.label = s;
    }

    public String getLabel() {
        return this.label;
    }

    // The main-screen button this item skins (ib + type)
    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
