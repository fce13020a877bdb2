package ru.aldevo.model;

/**
 * One child in the diary's child spinner: the local id and the name. toString gives the name,
 * which is what the spinner's ArrayAdapter shows.
 */
public class ChildItem {
    private String id;
    private String name;

    public ChildItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
