package ru.aldevo.model;

/**
 * One row of the teeth table. id is the tooth number (as text); period is the child's age label
 * at the tooth's date ("" where the caller does not need it).
 */
public class Tooth {
    public String id;
    public String date;
    public String description;
    public int del;
    public String dateEdit;
    public int idChildren;
    public int idServer;
    public String period;

    public Tooth(String id, String date, String description, int del, String dateEdit,
                 int idChildren, int idServer, String period) {
        this.id = id;
        this.date = date;
        this.description = description;
        this.del = del;
        this.dateEdit = dateEdit;
        this.idChildren = idChildren;
        this.idServer = idServer;
        this.period = period;
    }
}
