package ru.aldevo.model;

/**
 * One row of the events table. The checked flag is read as isChecked (sync) and checked (list),
 * so both are set. The list shows an event with builtIn 1 without its menu.
 */
public class DiaryEvent {
    public int id;
    public String date;
    public String time;
    public String action;
    public String description;
    public int del;
    public int isChecked;
    public int checked;
    public int month;
    public String dateEdit;
    public int idGroup;
    public int idTemplate;
    public int idChildren;
    public int idServer;
    public int builtIn;

    public DiaryEvent(int id, String date, String time, String action, String description, int del,
                       int isChecked, int month, String dateEdit, int idGroup, int idTemplate,
                       int idChildren, int idServer, int builtIn) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.action = action;
        this.description = description;
        this.del = del;
        this.isChecked = isChecked;
        this.checked = isChecked;
        this.month = month;
        this.dateEdit = dateEdit;
        this.idGroup = idGroup;
        this.idTemplate = idTemplate;
        this.idChildren = idChildren;
        this.idServer = idServer;
        this.builtIn = builtIn;
    }
}
