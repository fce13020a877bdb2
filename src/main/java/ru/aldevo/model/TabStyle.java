/*
 * Mutable holder for a skin's look: images, texts, colours, the list of its TabItems and a list of
 * indices. Setters store references as given, so the lists passed to setItems and setIndices stay
 * shared with the caller. ignoreIcon and ignoreOrder discard their arguments.
 */
package ru.aldevo.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A skin's look: its header, body, logo and PRO logo images, the colour saved in the settings
 * (color) and the skin's background colour. Both colours start at -1; every other field starts null.
 */
public class TabStyle implements Cloneable {
    private String subtitle;
    private Drawable proLogo;
    private String title;
    private ArrayList<TabItem> items;
    private Drawable topImage;
    private Drawable bottomImage;
    private Drawable logo;
    private ArrayList<Integer> indices;
    private String description;
    private int color = -1;
    private int backgroundColor = -1;

    public Drawable getTopImage() {
        return this.topImage;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }


    public void setTopImage(Drawable icon) {
        this.topImage = icon;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public void setIndices(ArrayList<Integer> indices) {
        this.indices = indices;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Drops the drawable; none of the logo, proLogo, topImage or bottomImage fields change.
     */
    public void ignoreIcon(Drawable icon) {
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getTabItems.
     */
    public void setItems(ArrayList<TabItem> items) {
        this.items = items;
    }

    public Drawable getBottomImage() {
        return this.bottomImage;
    }

    /**
     * Has no effect; backgroundColor changes only through setBackgroundColor.
     */
    public void ignoreOrder(int order) {
    }

    public void setBottomImage(Drawable icon) {
        this.bottomImage = icon;
    }

    public void setDescription(String d) {
        this.description = d;
    }

    /**
     * A shallow copy: the clone shares items, indices and every Drawable with the original. Adding
     * an item through the clone's getTabItems() therefore also adds it to the original's list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public Drawable getProLogo() {
        return this.proLogo;
    }

    public void setProLogo(Drawable icon) {
        this.proLogo = icon;
    }

    public Drawable getLogo() {
        return this.logo;
    }

    public void setLogo(Drawable icon) {
        this.logo = icon;
    }

    public int getColor() {
        return this.color;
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

    /**
     * Returns the live list, or null before setItems is called.
     */
    public ArrayList<TabItem> getTabItems() {
        return this.items;
    }
}
