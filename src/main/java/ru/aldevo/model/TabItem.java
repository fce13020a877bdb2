package ru.aldevo.model;

import android.graphics.drawable.Drawable;

public class TabItem implements Cloneable {
    private Drawable icon;
    private String label;

    public Drawable getIcon() {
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

    /**
     * Shallow copy through Object.clone: the clone refers to the same Drawable as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
