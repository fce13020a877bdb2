package ru.aldevo.model;

/**
 * One row of the vaccination table. The table's header runs Age, Name, Plan, Fact and its
 * adapter fills column 0 from firstText, 1 from fourthText, 2 from thirdText and 3 from
 * secondText, so the texts are returned in that order.
 */
public class DoctorRow {
    private String name;
    private String age;
    private String datePlan;
    private String dateFact;

    public DoctorRow(String name, String age, String datePlan, String dateFact) {
        this.name = name;
        this.age = age;
        this.datePlan = datePlan;
        this.dateFact = dateFact;
    }

    public String firstText() {
        return this.age;
    }

    public String secondText() {
        return this.dateFact;
    }

    public String thirdText() {
        return this.datePlan;
    }

    public String fourthText() {
        return this.name;
    }
}
