package ru.aldevo.model;

/**
 * Mutable paging values. The ints default to 0 and the Strings to null. Setters store values
 * unchecked, so index, offset and count are not kept within total or maxItems.
 */
public class PagerState {
    private int total;
    private int index;
    private int count;
    private int offset;
    private String title;
    private int maxItems;
    private String subtitle;

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }

    public int getTotal() {
        return this.total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Has no effect. The title changes only through setTitle.
     */
    public void ignoreTitle(String title) {

    }

    public int getCount() {
        return this.count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }


    public void setTitle(String t) {
        this.title = t;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setIndex(int idx) {
        this.index = idx;
    }


    /**
     * Has no effect. The subtitle changes only through setSubtitle.
     */
    public void ignoreSubtitle(String subtitle) {
    }

    public int getIndex() {
        return this.index;
    }

    public void setMaxItems(int itemCount) {
        this.maxItems = itemCount;
    }

    public String getTitle() {
        return this.title;
    }

    public int getMaxItems() {
        return this.maxItems;
    }

    // Child-record names (ChildrenActivity), mapped as in sync/ChildrenUpload: count=id, title=name,
    // subtitle=birthday, maxItems=sex, offset=id_server, index=is_main, total=del.
    public void setId(int id) {
        setCount(id);
    }

    public void setName(String name) {
        setTitle(name);
    }

    public void setBirthday(String birthday) {
        setSubtitle(birthday);
    }

    public void setSex(int sex) {
        setMaxItems(sex);
    }

    public void setPhoto(String photo) {
        ignoreSubtitle(photo);
    }

    public void setDateEdit(String dateEdit) {
        ignoreTitle(dateEdit);
    }

    public void setIdServer(int idServer) {
        setOffset(idServer);
    }

    public void setIsMain(int isMain) {
        setIndex(isMain);
    }

    public void setDel(int del) {
        setTotal(del);
    }
}
