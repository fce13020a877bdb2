package ru.aldevo.model;

/**
 * One child of a chat user. sex is 1 for a boy; age is the age text the user page shows.
 */
public class UserChild {

    private int sex;

    public String getAge() {
        return age;
    }

    /**
     * Has no effect. The sex changes only through setSex.
     */
    public void resetPosition(int pos){

    }


    public void setAge(String age) {
        this.age = age;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Has no effect. The name changes only through setName.
     */
    public void ignoreName(String tmp) {

    }

    public int getSex() {

        return sex;

    }


    public void setName(String name) {
        this.name = name;
    }


    private String age;
}
