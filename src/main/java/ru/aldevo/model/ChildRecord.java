package ru.aldevo.model;

/**
 * One row of the children table. The ints default to 0 and the Strings to null. Setters store
 * values unchecked; photo and date_edit are not kept.
 */
public class ChildRecord {
    private int del;
    private int isMain;
    private int id;
    private int idServer;
    private String name;
    private int sex;
    private String birthday;

    public String getBirthday() {
        return this.birthday;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public void setBirthday(String s) {
        this.birthday = s;
    }

    public int getDel() {
        return this.del;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Has no effect; date_edit is not kept.
     */
    public void setDateEdit(String dateEdit) {

    }

    public int getId() {
        return this.id;
    }

    public void setIdServer(int idServer) {
        this.idServer = idServer;
    }


    public void setName(String t) {
        this.name = t;
    }

    public int getIdServer() {
        return this.idServer;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }


    /**
     * Has no effect; the photo is not kept.
     */
    public void setPhoto(String photo) {
    }

    public int getIsMain() {
        return this.isMain;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getName() {
        return this.name;
    }

    public int getSex() {
        return this.sex;
    }
}
