package ru.aldevo.model;

/**
 * One vaccination with the child's plan and fact dates ("yyyy-MM-dd" or null). The dates are read
 * as datePlan/dateFact and as planDate/factDate, so both are set.
 */
public class Vaccination {
    public int id;
    public String name;
    public String tip;
    public String age;
    public int days;
    public String datePlan;
    public String planDate;
    public String dateFact;
    public String factDate;
    public int del;
    public String dateEdit;
    public String lang;
    public int idChildren;
    public int idChildrenServer;

    public Vaccination(int id, String name, String tip, String age, int days, String datePlan,
                       String dateFact, int del, String dateEdit, String lang, int idChildren,
                       int idChildrenServer) {
        this.id = id;
        this.name = name;
        this.tip = tip;
        this.age = age;
        this.days = days;
        this.datePlan = datePlan;
        this.planDate = datePlan;
        this.dateFact = dateFact;
        this.factDate = dateFact;
        this.del = del;
        this.dateEdit = dateEdit;
        this.lang = lang;
        this.idChildren = idChildren;
        this.idChildrenServer = idChildrenServer;
    }
}
