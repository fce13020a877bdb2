package ru.aldevo.model;

/**
 * One row of feedback_users (the admin's list of users who wrote). The screen reads
 * idUser/isPayed, the list userId/pro/lastEdit/count/deleted, so both sets are filled.
 */
public class FeedbackUser {
    public int id;
    public int idUser;
    public int userId;
    public String account;
    public String dateEdit;
    public String lastEdit;
    public String message;
    public int cnt;
    public int count;
    public int del;
    public int deleted;
    public int isPayed;
    public int pro;

    public FeedbackUser(int id, int idUser, String account, String dateEdit, String message, int cnt,
                        int del, int isPayed) {
        this.id = id;
        this.idUser = idUser;
        this.userId = idUser;
        this.account = account;
        this.dateEdit = dateEdit;
        this.lastEdit = dateEdit;
        this.message = message;
        this.cnt = cnt;
        this.count = cnt;
        this.del = del;
        this.deleted = del;
        this.isPayed = isPayed;
        this.pro = isPayed;
    }
}
