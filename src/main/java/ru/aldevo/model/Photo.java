package ru.aldevo.model;

/**
 * One row of the photos table. path is the local file; the server keeps the picture as
 * images/diary_photos/<id_server>.jpg, so fileName (the list's thumbnail name without ".jpg") is
 * the server id. The date is read as data and date, the main flag as isMain and main (ints, so
 * putExtra/getIntExtra carry them), the child id as idChildren and idChildrenServer.
 */
public class Photo {
    public int id;
    public String data;
    public String date;
    public String path;
    public String fileName;
    public String description;
    public int del;
    public String dateEdit;
    public String extra;
    public int idServer;
    public int idChildren;
    public int idChildrenServer;
    public int isMain;
    public int main;

    public Photo(int id, String data, String path, String description, int del, String dateEdit,
                 int idServer, int idChildren, int isMain) {
        this.id = id;
        this.data = data;
        this.date = data;
        this.path = path;
        this.fileName = Integer.toString(idServer);
        this.description = description;
        this.del = del;
        this.dateEdit = dateEdit;
        this.extra = dateEdit;
        this.idServer = idServer;
        this.idChildren = idChildren;
        this.idChildrenServer = idChildren;
        this.isMain = isMain;
        this.main = isMain;
    }
}
