package ru.aldevo.model;

/**
 * One row of the feedback table. The list reads text/image/date/direction, the sync reads
 * message/src/dateEdit/isAdmin, so both sets are filled: direction is 1 for a message written by
 * the admin side.
 */
public class FeedbackMessage {
    public int id;
    public String message;
    public String text;
    public String src;
    public String image;
    public String dateEdit;
    public String date;
    public int isAdmin;
    public int direction;
    public int idUser;
    public int del;

    public FeedbackMessage(int id, String message, String src, String dateEdit, int isAdmin,
                           int idUser, int del) {
        this.id = id;
        this.message = message;
        this.text = message;
        this.src = src;
        this.image = src;
        this.dateEdit = dateEdit;
        this.date = dateEdit;
        this.isAdmin = isAdmin;
        this.direction = isAdmin;
        this.idUser = idUser;
        this.del = del;
    }
}
