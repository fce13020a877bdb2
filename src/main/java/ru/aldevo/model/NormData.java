package ru.aldevo.model;

/**
 * One month's norm range for the rates table, with the child's measured value for that month
 * (0 while none was taken). month is the age in months as decimal text.
 */
public class NormData {
    private String month;
    private float min;
    private float max;
    private double value;

    public NormData(String month, float min, float max, double value) {
        this.month = month;
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public String getMonth() {
        return this.month;
    }

    public float getMin() {
        return this.min;
    }

    public float getMax() {
        return this.max;
    }

    public double getValue() {
        return this.value;
    }

    public void setRate(float rate) {
        this.value = rate;
    }
}
