package ru.aldevo.model;

/**
 * One row of the notes table. date holds the note's "yyyy-MM-dd HH:mm" (or ""), as the notes
 * screen writes it; idChildren is the child id the caller passes (the server id in NotesUpload).
 */
public class DiaryNote {
    public int id;
    public String date;
    public String time;
    public String description;
    public int del;
    public int isRemind;
    public String dateEdit;
    public int idChildren;
    public int idServer;

    public DiaryNote(int id, String date, String time, String description, int del, int isRemind,
                     String dateEdit, int idChildren, int idServer) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.description = description;
        this.del = del;
        this.isRemind = isRemind;
        this.dateEdit = dateEdit;
        this.idChildren = idChildren;
        this.idServer = idServer;
    }
}
