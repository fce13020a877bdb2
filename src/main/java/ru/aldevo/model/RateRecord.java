package ru.aldevo.model;

/**
 * One row of the rates table. Callers read the same values under several names, so the
 * constructor sets them all: data/date, rost/height/growth, ves/weight, idChildren/
 * idChildrenServer (whichever child id the caller passes) and period/age (the age label).
 */
public class RateRecord {
    public int id;
    public String data;
    public String date;
    public float rost;
    public float height;
    public float growth;
    public float ves;
    public float weight;
    public float head;
    public float body;
    public int del;
    public String dateEdit;
    public int idChildren;
    public int idChildrenServer;
    public int idServer;
    public String period;
    public String age;

    public RateRecord(int id, String data, float rost, float ves, float head, float body, int del,
                      String dateEdit, int idChildren, int idServer, String period) {
        this.id = id;
        this.data = data;
        this.date = data;
        this.rost = rost;
        this.height = rost;
        this.growth = rost;
        this.ves = ves;
        this.weight = ves;
        this.head = head;
        this.body = body;
        this.del = del;
        this.dateEdit = dateEdit;
        this.idChildren = idChildren;
        this.idChildrenServer = idChildren;
        this.idServer = idServer;
        this.period = period;
        this.age = period;
    }
}
