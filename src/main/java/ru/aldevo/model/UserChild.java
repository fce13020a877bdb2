package ru.aldevo.model;

/**
 * One child of a chat user. position holds the sex (1 is a boy). The chat list keeps the child's
 * name in note; the user page keeps it in name and the age in note.
 */
public class UserChild {

    private int position;

    public String getNote() {
        return note;
    }

    /**
     * Has no effect. The position changes only through setPosition.
     */
    public void resetPosition(int pos){

    }


    public void setNote(String note) {
        this.note = note;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    /**
     * Has no effect. The name changes only through setName.
     */
    public void ignoreName(String tmp) {

    }

    public int getPosition() {

        return position;

    }


    public void setName(String name) {
        this.name = name;
    }


    private String note;
}
