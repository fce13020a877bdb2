package ru.aldevo.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Mutable tab appearance holder. level and order start at -1; every other field starts null.
 */
public class TabStyle implements Cloneable {
    private String subtitle;
    private Drawable iconSelected;
    private String title;
    private ArrayList<TabItem> items;
    private Drawable iconPressed;
    private Drawable iconDisabled;
    private Drawable iconNormal;
    private ArrayList<Integer> indices;
    private String description;
    private int level = -1;
    private int order = -1;

    public Drawable getTopImage() {
        return this.iconPressed;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public void setIconPressed(Drawable icon) {
        this.iconPressed = icon;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public void setIndices(ArrayList<Integer> indices) {
        this.indices = indices;
    }

    public int getOrder() {
        return this.order;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    /**
     * Has no effect; the argument is discarded.
     */
    public void ignoreIcon(Drawable icon) {
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }

    public void setItems(ArrayList<TabItem> items) {
        this.items = items;
    }

    public Drawable getBottomImage() {
        return this.iconDisabled;
    }

    /**
     * Has no effect; order changes only through setOrder.
     */
    public void ignoreOrder(int order) {
    }

    public void setIconDisabled(Drawable icon) {
        this.iconDisabled = icon;
    }

    public void setDescription(String d) {
        this.description = d;
    }

    /**
     * Shallow copy through Object.clone. The clone shares the same items and indices lists and the
     * same Drawable objects, so a change to a list through one copy shows in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public Drawable getProLogo() {
        return this.iconSelected;
    }

    public void setIconSelected(Drawable icon) {
        this.iconSelected = icon;
    }

    public Drawable getLogo() {
        return this.iconNormal;
    }

    public void setIconNormal(Drawable icon) {
        this.iconNormal = icon;
    }

    public int getLevel() {
        return this.level;
    }

    public ArrayList<Integer> getIndices() {
        return this.indices;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getDescription() {
        return this.description;
    }

    public ArrayList<TabItem> getTabItems() {
        return this.items;
    }
}
