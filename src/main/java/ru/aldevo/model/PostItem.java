package ru.aldevo.model;

/**
 * One post in a list. The search screen reads id/name/isHtml/isPro, the list adapter
 * title/pro/type/level, so both sets are filled: title=name, pro=isPro, type=tip,
 * level=idParent.
 */
public class PostItem {
    public String id;
    public String name;
    public String title;
    public int isHtml;
    public int isPro;
    public int pro;
    public int idParent;
    public int level;
    public int tip;
    public int type;

    public PostItem(String id, String name, int isHtml, int isPro, int idParent, int tip) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.isHtml = isHtml;
        this.isPro = isPro;
        this.pro = isPro;
        this.idParent = idParent;
        this.level = idParent;
        this.tip = tip;
        this.type = tip;
    }
}
